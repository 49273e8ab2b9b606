/*
 * Stand-in for the maker's utility library (com.fenmeto.net.dns), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.net.dns;

/**
 * Address helpers.
 */
public final class DNSUtils {

	private DNSUtils() {
	}

	/** True for a dotted-quad IPv4 literal such as 10.0.0.1; false for IPv6 literals and host names. */
	public static boolean isIPv4Address(String s) {
		if (s == null) {
			return false;
		}
		String[] parts = s.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (part.length() == 0 || part.length() > 3) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				if (part.charAt(i) < '0' || part.charAt(i) > '9') {
					return false;
				}
			}
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
