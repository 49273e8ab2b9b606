/*
 * Stand-in for the maker's utility library (com.fenmeto.io), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * A pass-through stream whose average throughput is held to a number of bits per second by
 * sleeping between writes. A rate of 0 or less does not limit the stream.
 */
public class ThrottledOutputStream extends FilterOutputStream {

	private final long bitsPerSecond;
	/** At most this many bytes go out between two checks of the rate: about a tenth of a second. */
	private final int chunk;
	private long start = -1;
	private long bytes;

	public ThrottledOutputStream(OutputStream out, long bitsPerSecond) throws IOException {
		super(out);
		this.bitsPerSecond = bitsPerSecond;
		this.chunk = (int) Math.max(1, Math.min(64 * 1024, bitsPerSecond / 80));
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		sent(1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (bitsPerSecond <= 0) {
			out.write(b, off, len);
			return;
		}
		while (len > 0) {
			int n = Math.min(len, chunk);
			out.write(b, off, n);
			sent(n);
			off += n;
			len -= n;
		}
	}

	/** Counts the bytes sent and sleeps until the average rate is back within the limit. */
	private void sent(int n) throws IOException {
		if (bitsPerSecond <= 0) {
			return;
		}
		long now = System.currentTimeMillis();
		if (start < 0) {
			start = now;
		}
		bytes += n;
		long due = start + bytes * 8 * 1000 / bitsPerSecond;
		if (due > now) {
			try {
				Thread.sleep(due - now);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("Interrupted while throttling");
			}
		}
	}
}
