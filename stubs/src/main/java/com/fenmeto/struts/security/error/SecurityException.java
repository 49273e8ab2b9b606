/*
 * Stand-in for the maker's Struts security library (com.fenmeto.struts.security), which is not in
 * the sources: written from its callers, with only the members they use.
 */
package com.fenmeto.struts.security.error;

/**
 * Thrown when the security configuration is missing or cannot be read.
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecurityException(String message) {
		super(message);
	}
}
