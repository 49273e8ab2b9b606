package com.fenmeto.everymail.journal.error;

/**
 * A failure of a WebDAV request to the mail server.
 */
public class WebDavException extends ExchangeSyncException {

	private static final long serialVersionUID = 1L;

	public WebDavException() {
	}

	public WebDavException(String message) {
		super(message);
	}

	public WebDavException(String message, Throwable cause) {
		super(message, cause);
	}

	public WebDavException(Throwable cause) {
		super(cause);
	}
}
