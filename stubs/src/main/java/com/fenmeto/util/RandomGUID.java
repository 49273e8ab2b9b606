/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.util.UUID;

/**
 * Random GUIDs, from java.util.UUID.
 */
public final class RandomGUID {

	private static final RandomGUID instance = new RandomGUID();

	private RandomGUID() {
	}

	public static RandomGUID getInstance() {
		return instance;
	}

	/** A random GUID in the usual 8-4-4-4-12 hex form. */
	public String getRandomGUID() {
		return UUID.randomUUID().toString();
	}

	/** A random GUID of hex digits only, safe in any file name; never throws. */
	public String getRandomGUIDSafe() {
		return getRandomGUID().replace("-", "");
	}
}
