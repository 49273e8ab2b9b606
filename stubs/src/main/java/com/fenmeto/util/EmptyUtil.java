/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null and emptiness checks.
 */
public final class EmptyUtil {

	private EmptyUtil() {
	}

	/** True for null or blank. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}

	/** A null check only. */
	public static boolean isEmpty(Object o) {
		return o == null;
	}
}
