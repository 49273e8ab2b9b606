/*
 * Signals connection failures and can carry a numeric error code plus a flag marking its message
 * as already user-ready. ErrorHandler.getNetErrorMessage returns the message directly when the
 * flag is set, and otherwise treats a positive code as an HTTP status to explain.
 */
package com.fenmeto.everymail.journal.error;

public class ConnectionException extends ExchangeSyncException {

	private static final long serialVersionUID = 2283698120492780662L;

	/**
	 * Stays zero when no code is given. getNetErrorMessage only treats codes above zero as HTTP
	 * responses.
	 */
	private int errorCode;

	private boolean netExceptionExtracted = false;

	public ConnectionException() {
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionException(String message) {
		super(message);
	}

	/**
	 * Delegates to ExchangeSyncException(Throwable), which reads the cause's message, so a null
	 * cause throws NullPointerException.
	 */
	public ConnectionException(Throwable cause) {
		super(cause);
	}

	public ConnectionException(int code) {
		this.errorCode = code;
	}
	
	public ConnectionException(String message, Throwable cause, int code) {
		super(message, cause);
		this.errorCode = code;
	}

	public ConnectionException(String message, int code) {
		super(message);
		this.errorCode = code;
	}

	public ConnectionException(Throwable cause, int code) {
		super(cause);
		this.errorCode = code;
	}

	public ConnectionException(String message, Throwable cause, boolean netExceptionExtracted) {
		super(message, cause);
		this.netExceptionExtracted = netExceptionExtracted;
	}

	public ConnectionException(String message, boolean netExceptionExtracted) {
		super(message);
		this.netExceptionExtracted = netExceptionExtracted;
	}

	
	/**
	 * Chains through the three-argument constructor and then sets the flag. When the flag is true,
	 * getNetErrorMessage ignores the code.
	 */
	public ConnectionException(String message, Throwable cause, int code, boolean netExceptionExtracted) {
		this(message, cause, code);
		this.netExceptionExtracted = netExceptionExtracted;
	}
	
	public ConnectionException(String message, int code, boolean netExceptionExtracted) {
		this(message, code);
		this.netExceptionExtracted = netExceptionExtracted;
	}	
	
	public int getErrorCode() {
		return errorCode;
	}

	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isNetExceptionExtracted() {
		return netExceptionExtracted;
	}

	
	public void setNetExceptionExtracted(boolean netExceptionExtracted) {
		this.netExceptionExtracted = netExceptionExtracted;
	}

	

}
