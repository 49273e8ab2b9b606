/*
 * Handles any throwable by printing its stack trace to standard error.
 */
package com.fenmeto.everymail.journal.payload.error;

public final class ErrorHandler {

	public final static void handleException(Throwable e) {
		e.printStackTrace();
	}
	
}
