/*
 * Checked subtype of ExchangeSyncException with no added state, so it can be caught on its own.
 * The cause-only constructor reuses the cause's message.
 */
package com.fenmeto.everymail.journal.error;

public class DatabaseVersionException extends ExchangeSyncException {

	private static final long serialVersionUID = -8810437043046916481L;

	public DatabaseVersionException() {
	}

	public DatabaseVersionException(String message, Throwable cause) {
		super(message, cause);
	}

	public DatabaseVersionException(String message) {
		super(message);
	}

	public DatabaseVersionException(Throwable cause) {
		super(cause);
	}

	
}
