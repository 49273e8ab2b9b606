package com.fenmeto.everymail.journal.error;

/**
 * The mail server refused the credentials.
 */
public class AuthenticationException extends ExchangeSyncException {

	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}
}
