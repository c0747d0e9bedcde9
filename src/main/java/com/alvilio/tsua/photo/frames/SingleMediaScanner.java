package com.alvilio.tsua.photo.frames;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to index a saved file, and also the path given third when it is set, so
 * that they show up in the gallery.
 */
public class SingleMediaScanner {

	public SingleMediaScanner(Context context, File file, String otherPath) {
		// The scan starts here; the object keeps nothing. A null otherPath scans only the file.
		String[] paths = otherPath == null ? new String[] { file.getAbsolutePath() }
				: new String[] { file.getAbsolutePath(), otherPath };
		MediaScannerConnection.scanFile(context, paths, null, null);
	}
}
