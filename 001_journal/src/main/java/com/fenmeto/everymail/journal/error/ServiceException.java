package com.fenmeto.everymail.journal.error;

/**
 * A failure inside a service.
 */
public class ServiceException extends ExchangeSyncException {

	private static final long serialVersionUID = 1L;

	public ServiceException() {
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
