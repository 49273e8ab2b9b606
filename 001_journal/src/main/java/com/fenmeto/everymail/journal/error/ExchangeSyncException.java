/*
 * Base checked exception for these errors. It adds a retry flag that starts false and changes only
 * through setRetry.
 */
package com.fenmeto.everymail.journal.error;

public class ExchangeSyncException extends Exception {

	private boolean retry = false;

	private static final long serialVersionUID = -6806804783322409588L;
	
	public ExchangeSyncException() {
	}

	public ExchangeSyncException(String message) {
		super(message);
	}

	public ExchangeSyncException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Calls cause.getMessage() before super, so a null cause throws NullPointerException here.
	 */
	public ExchangeSyncException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public boolean isRetry() {
		return retry;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}

}
