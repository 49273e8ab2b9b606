package com.fenmeto.everymail.journal.error;

/**
 * The contact is not on the mail server.
 */
public class ContactNotFoundException extends ExchangeSyncException {

	private static final long serialVersionUID = 1L;

	public ContactNotFoundException() {
	}

	public ContactNotFoundException(String message) {
		super(message);
	}

	public ContactNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public ContactNotFoundException(Throwable cause) {
		super(cause);
	}
}
