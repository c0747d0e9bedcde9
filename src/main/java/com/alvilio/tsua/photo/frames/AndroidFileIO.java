/*
 * Hands out files and write streams inside the app's album folder, which the constructor resolves
 * once.
 */
package com.alvilio.tsua.photo.frames;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps its files in the app's album folder, the one that Editor1.SavePic makes.
 */
public class AndroidFileIO implements FileIO {
	private final File albumDir;

	public AndroidFileIO(Context context) {
		// Global.mAlbumStorageDirFactory starts as null and must be set before this constructor
		// runs.
		albumDir = Global.mAlbumStorageDirFactory.getAlbumStorageDir(context.getString(R.string.app_name));
	}

	@Override
	public OutputStream writeFile(String fileName) throws IOException {
		// Creates or truncates the named file; the caller closes the stream.
		return new FileOutputStream(returnFile(fileName));
	}

	@Override
	public File returnFile(String fileName) {
		return new File(albumDir, fileName);
	}
}
