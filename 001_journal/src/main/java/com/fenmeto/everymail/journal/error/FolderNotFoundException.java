package com.fenmeto.everymail.journal.error;

/**
 * The folder is not on the mail server.
 */
public class FolderNotFoundException extends ExchangeSyncException {

	private static final long serialVersionUID = 1L;

	public FolderNotFoundException() {
	}

	public FolderNotFoundException(String message) {
		super(message);
	}

	public FolderNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public FolderNotFoundException(Throwable cause) {
		super(cause);
	}
}
