/*
 * Log sink with info, warning and error levels, plus start and finish calls.
 */
package com.fenmeto.everymail.journal.interfaces;

public interface ILogWriter {
	
	public void logInfo(String message);

	public void logWarn(String message);

	public void logError(String message);
	
	public void finish();

	public void start();
}
