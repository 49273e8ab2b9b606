package com.fenmeto.everymail.journal.web.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Reads a temporary file and deletes it when the stream is closed.
 */
public class FileDeleteInputStream extends FileInputStream {

	private static Logger logger = Logger.getLogger(FileDeleteInputStream.class);

	private final File file;

	public FileDeleteInputStream(File file) throws FileNotFoundException {
		super(file);
		this.file = file;
	}

	/**
	 * Closes the stream, then deletes the file.
	 */
	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			if (file.exists() && !file.delete()) {
				logger.warn("Failed to delete file [" + file.getAbsolutePath() + "]");
			}
		}
	}
}
