/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtility {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private DateUtility() {
	}

	/**
	 * The offset in calendar days of date from today, in the default time zone: -1 for yesterday,
	 * 0 for today, 1 for tomorrow, and so on.
	 */
	public static int isToday(Date date) {
		long millis = startOfDay(date) - startOfDay(new Date());
		// Days around a daylight saving change are an hour short or long, which the rounding absorbs.
		return (int) Math.round(millis / (double) DAY);
	}

	private static long startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
