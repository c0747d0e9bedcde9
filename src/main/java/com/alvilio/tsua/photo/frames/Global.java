package com.alvilio.tsua.photo.frames;

import android.graphics.Bitmap;

import java.io.File;

/**
 * State shared by Home and Editor1: the album folder factory, the last captured photo and the
 * album folder it went to.
 */
public class Global {
	/**
	 * Null until set. AndroidFileIO and every album lookup dereference it, so it must be set
	 * first.
	 */
	public static AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	public static int counter = 0;
	public static Bitmap bmp;
	public static String mCurrentPhotoPath;
	public static File AlbumPath;
	public static String _FbText;
}
