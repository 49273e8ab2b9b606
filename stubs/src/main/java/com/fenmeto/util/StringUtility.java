/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * String helpers: random ids and stack traces.
 */
public final class StringUtility {

	private static final String LETTERS_AND_DIGITS =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private StringUtility() {
	}

	/** A unique id of hex digits, safe in a file name. */
	public static String makeGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A random string of length characters from [A-Za-z0-9]. */
	public static String makeRandomBasicLatinString(int length) {
		return RandomStringUtils.random(length, LETTERS_AND_DIGITS);
	}

	/** A random string of length letters and digits. */
	public static String makeRandomTextOnlyString(int length) {
		return RandomStringUtils.random(length, LETTERS_AND_DIGITS);
	}

	/** A random string of length letters and digits, none of them in excluded. */
	public static String makeRandomTextOnlyString(int length, char[] excluded) {
		StringBuilder pool = new StringBuilder();
		for (char c : LETTERS_AND_DIGITS.toCharArray()) {
			if (!ArrayUtils.contains(excluded, c)) {
				pool.append(c);
			}
		}
		return RandomStringUtils.random(length, pool.toString());
	}

	/** The text that printStackTrace writes. */
	public static String stackTraceToString(Throwable t) {
		return ExceptionUtils.getStackTrace(t);
	}
}
