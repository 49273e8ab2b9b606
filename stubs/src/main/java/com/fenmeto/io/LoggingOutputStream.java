/*
 * Stand-in for the maker's utility library (com.fenmeto.io), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.io;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An output stream that writes each line to a log4j logger, so that standard out and standard
 * error can be sent to the log. A line that equals a key of the overrides is logged at that key's
 * level instead of the default one. Empty lines are skipped.
 */
public class LoggingOutputStream extends OutputStream {

	private final Logger logger;
	private final Level level;
	private final Map<String, Level> overrides;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	/** Set while a record is logged: an appender that writes back into this stream is ignored. */
	private boolean logging;

	public LoggingOutputStream(Logger logger, Level level, Map<String, Level> overrides) {
		this.logger = logger;
		this.level = level;
		this.overrides = overrides;
	}

	@Override
	public synchronized void write(int b) {
		if (logging) {
			return;
		}
		if (b == '\n') {
			flush();
		} else {
			line.write(b);
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		for (int i = off; i < off + len; i++) {
			write(b[i]);
		}
	}

	/** Logs the bytes written since the last line, if they hold more than white space. */
	@Override
	public synchronized void flush() {
		if (logging || line.size() == 0) {
			return;
		}
		String text = line.toString();
		line.reset();
		if (text.endsWith("\r")) {
			text = text.substring(0, text.length() - 1);
		}
		if (text.trim().length() == 0) {
			return;
		}
		Level lineLevel = overrides == null ? null : overrides.get(text.trim());
		logging = true;
		try {
			logger.log(lineLevel != null ? lineLevel : level, text);
		} finally {
			logging = false;
		}
	}

	@Override
	public synchronized void close() {
		flush();
	}
}
