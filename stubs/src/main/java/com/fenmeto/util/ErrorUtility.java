/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

/**
 * Error helpers.
 */
public final class ErrorUtility {

	private ErrorUtility() {
	}

	/**
	 * A hex MD5 digest of the class names and stack frames of the cause chain, so the same error
	 * gives the same hash whatever its message.
	 */
	public static String getExceptionHash(Throwable e) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			md.update(t.getClass().getName().getBytes("UTF-8"));
			for (StackTraceElement frame : t.getStackTrace()) {
				md.update(frame.toString().getBytes("UTF-8"));
			}
		}
		return new String(Hex.encodeHex(md.digest()));
	}

	/** True when e or any throwable of its cause chain is an instance of type. */
	public static boolean isCausedBy(Throwable e, Class<?> type) {
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (type.isInstance(t)) {
				return true;
			}
		}
		return false;
	}
}
