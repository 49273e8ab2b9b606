/*
 * Checked exception that EmbeddedJetty throws for configuration, address, start and stop failures,
 * keeping the underlying cause when there is one.
 */
package com.fenmeto.web.jetty.error;

public class EmbeddedJettyException extends Exception {
	private static final long serialVersionUID = -2197210523822711055L;

	public EmbeddedJettyException() {
	}

	public EmbeddedJettyException(String message) {
		super(message);
	}

	public EmbeddedJettyException(Throwable cause) {
		super(cause);
	}

	public EmbeddedJettyException(String message, Throwable cause) {
		super(message, cause);
	}
}
