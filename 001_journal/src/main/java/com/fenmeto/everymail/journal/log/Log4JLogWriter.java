package com.fenmeto.everymail.journal.log;

import com.fenmeto.everymail.journal.interfaces.ILogWriter;

import org.apache.log4j.Logger;

/**
 * Writes the log messages through log4j; needs no start.
 */
public class Log4JLogWriter implements ILogWriter {

	private static Logger logger = Logger.getLogger(Log4JLogWriter.class);

	public void logInfo(String message) {
		logger.info(message);
	}

	public void logWarn(String message) {
		logger.warn(message);
	}

	public void logError(String message) {
		logger.error(message);
	}

	public void finish() {
	}

	public void start() {
	}
}
