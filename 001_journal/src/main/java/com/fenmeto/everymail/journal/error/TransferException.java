package com.fenmeto.everymail.journal.error;

/**
 * A failure while handing an item to the archive server.
 */
public class TransferException extends ExchangeSyncException {

	private static final long serialVersionUID = 1L;

	public TransferException() {
	}

	public TransferException(String message) {
		super(message);
	}

	public TransferException(String message, Throwable cause) {
		super(message, cause);
	}

	public TransferException(Throwable cause) {
		super(cause);
	}
}
