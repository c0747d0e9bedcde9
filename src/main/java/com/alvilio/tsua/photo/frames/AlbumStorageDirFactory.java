package com.alvilio.tsua.photo.frames;

import java.io.File;

/**
 * Tells where the album folder of a given name lies on external storage.
 */
public abstract class AlbumStorageDirFactory {
	/**
	 * Returns the folder only and does not create it, so it may not exist yet.
	 */
	public abstract File getAlbumStorageDir(String albumName);
}
