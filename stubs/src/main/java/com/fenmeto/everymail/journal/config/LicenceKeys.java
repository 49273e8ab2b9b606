/*
 * Stand-in for the licence key checks. The licence key specification is not in the sources, so
 * this stand-in accepts no key: every predicate returns false, and the licence check stays in
 * force.
 */
package com.fenmeto.everymail.journal.config;

/**
 * Licence key predicates. This stand-in accepts no key.
 */
public class LicenceKeys {

	private LicenceKeys() {
	}

	/** Accepts no key: always false. */
	public static boolean isLicenceKey(String key) {
		return false;
	}

	/** Accepts no key: always false. */
	public static boolean isEvalKey(String key) {
		return false;
	}

	/** Accepts no key: always false. */
	public static boolean isMaintenanceKey(String key) {
		return false;
	}

	/** Accepts no key: always false. */
	public static boolean isSystemMaintenanceKey(String key) {
		return false;
	}
}
