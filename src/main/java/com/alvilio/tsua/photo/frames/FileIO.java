package com.alvilio.tsua.photo.frames;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Named files in one folder: a stream to write one, and the file itself.
 */
public interface FileIO {
	/**
	 * The caller closes the stream.
	 */
	OutputStream writeFile(String fileName) throws IOException;

	File returnFile(String fileName);
}
