/*
 * Stand-in for the maker's utility library (com.fenmeto.io), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream into another, telling read failures from write failures.
 */
public final class StreamPipe {

	private static final int DEFAULT_BUFFER_SIZE = 4096;

	private StreamPipe() {
	}

	/** Copies in to out until the end of in, then flushes out. Neither stream is closed. */
	public static long pipe(InputStream in, OutputStream out) throws ReadException, WriteException {
		return pipe(in, out, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Copies in to out through a buffer of bufferSize bytes until the end of in, then flushes out.
	 * Neither stream is closed. Returns the number of bytes copied.
	 */
	public static long pipe(InputStream in, OutputStream out, int bufferSize) throws ReadException, WriteException {
		byte[] buffer = new byte[bufferSize > 0 ? bufferSize : DEFAULT_BUFFER_SIZE];
		long total = 0;
		while (true) {
			int read;
			try {
				read = in.read(buffer);
			} catch (IOException e) {
				throw new ReadException("Read failed after " + total + " bytes", e);
			}
			if (read < 0) {
				break;
			}
			try {
				out.write(buffer, 0, read);
			} catch (IOException e) {
				throw new WriteException("Write failed after " + total + " bytes", e);
			}
			total += read;
		}
		try {
			out.flush();
		} catch (IOException e) {
			throw new WriteException("Flush failed after " + total + " bytes", e);
		}
		return total;
	}
}
