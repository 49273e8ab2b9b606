/*
 * Stand-in for the maker's utility library (com.fenmeto.io), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.io;

/**
 * A failure to write to the output side of a copy.
 */
public class WriteException extends Exception {

	private static final long serialVersionUID = 1L;

	public WriteException(String message, Throwable cause) {
		super(message, cause);
	}
}
