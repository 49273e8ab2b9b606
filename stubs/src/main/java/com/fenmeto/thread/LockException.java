/*
 * Stand-in for the maker's utility library (com.fenmeto.thread), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.thread;

/**
 * A lock that could not be acquired: the wait timed out or was interrupted.
 */
public class LockException extends Exception {

	private static final long serialVersionUID = 1L;

	public LockException(String message) {
		super(message);
	}

	public LockException(String message, Throwable cause) {
		super(message, cause);
	}
}
