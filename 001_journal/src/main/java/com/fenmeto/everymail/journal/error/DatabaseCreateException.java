/*
 * Checked subtype of ExchangeSyncException with no added state, letting callers catch it
 * separately. The cause-only constructor copies the cause's message.
 */
package com.fenmeto.everymail.journal.error;

public class DatabaseCreateException extends ExchangeSyncException {

	private static final long serialVersionUID = -7803408810676176964L;

	public DatabaseCreateException() {
	}

	public DatabaseCreateException(String message, Throwable cause) {
		super(message, cause);
	}

	public DatabaseCreateException(String message) {
		super(message);
	}

	public DatabaseCreateException(Throwable cause) {
		super(cause);
	}

	
}
