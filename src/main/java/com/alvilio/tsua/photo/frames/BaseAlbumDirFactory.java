package com.alvilio.tsua.photo.frames;

import android.os.Environment;

import java.io.File;

/**
 * The album under the DCIM folder of external storage.
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	private static final String CAMERA_DIR = "/DCIM/";

	@Override
	public File getAlbumStorageDir(String albumName) {
		// Built by joining strings, so an album name "X" gives <external storage>/DCIM/X.
		return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
	}
}
