/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and writes ISO 8601 date-times.
 */
public final class ISO8601DateParser {

	/** Date, optional time with optional seconds and fraction, optional zone. */
	private static final Pattern ISO8601 = Pattern.compile(
		"(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?"
			+ "\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	private ISO8601DateParser() {
	}

	/**
	 * Parses yyyy-MM-dd'T'HH:mm:ss with an optional fraction of a second, and a zone of Z, ±hh,
	 * ±hhmm or ±hh:mm. Without a zone the default time zone is used.
	 */
	public static Date parse(String s) throws ParseException {
		if (s == null) {
			throw new ParseException("No date to parse", 0);
		}
		Matcher m = ISO8601.matcher(s.trim());
		if (!m.matches()) {
			throw new ParseException("Not an ISO 8601 date [" + s + "]", 0);
		}
		TimeZone zone = TimeZone.getDefault();
		String offset = m.group(8);
		if (offset != null) {
			zone = TimeZone.getTimeZone(offset.equals("Z") ? "UTC" : "GMT" + offset);
		}
		Calendar cal = new GregorianCalendar(zone);
		cal.setLenient(false);
		cal.clear();
		cal.set(number(m, 1), number(m, 2) - 1, number(m, 3), number(m, 4), number(m, 5), number(m, 6));
		String fraction = m.group(7);
		if (fraction != null) {
			cal.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
		}
		try {
			return cal.getTime();
		} catch (IllegalArgumentException e) {
			throw new ParseException("Invalid ISO 8601 date [" + s + "]", 0);
		}
	}

	private static int number(Matcher m, int group) {
		String value = m.group(group);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/** The date as UTC text: yyyy-MM-dd'T'HH:mm:ss'Z'. */
	public static String getIsoDate(Date d) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(d);
	}
}
