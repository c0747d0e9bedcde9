/*
 * Places the named album in the shared Pictures directory of external storage; nothing is created
 * here.
 */
package com.alvilio.tsua.photo.frames;

import android.os.Environment;

import java.io.File;

/**
 * The album under the public Pictures folder.
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), albumName);
	}
}
