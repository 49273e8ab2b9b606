package com.fenmeto.everymail.journal.error;

/**
 * The message is not on the mail server.
 */
public class MessageNotFoundException extends ExchangeSyncException {

	private static final long serialVersionUID = 1L;

	public MessageNotFoundException() {
	}

	public MessageNotFoundException(String message) {
		super(message);
	}

	public MessageNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public MessageNotFoundException(Throwable cause) {
		super(cause);
	}
}
