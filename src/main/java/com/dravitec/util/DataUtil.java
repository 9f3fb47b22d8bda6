/*
 * Works on dates given as strings that start with yyyy-MM-dd. Both public methods cut the string
 * to its first ten characters and parse it. One shifts the date by whole days and returns it in
 * the same form; the other returns the weekday as a single character.
 */
package com.dravitec.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具
 */
public class DataUtil {

	/**
	 * Indexed by DAY_OF_WEEK minus SUNDAY, so position 0 is Sunday.
	 */
	private static final String WEEK = "日一二三四五六";

	/**
	 * @param date a string that starts with a yyyy-MM-dd date
	 * @param n    days before that date; -1 gives the next day
	 * @return that day as yyyy-MM-dd
	 */
	public static String beforTheDay(String date, int n) {
		// A new format per call, so no SimpleDateFormat is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse(format, date));
		// n is subtracted, so n = 1 turns 2026-12-16 into 2026-12-15 and n = -1 into 2026-12-17;
		// month and year boundaries are handled by Calendar.
		calendar.add(Calendar.DAY_OF_MONTH, -n);
		return format.format(calendar.getTime());
	}

	/**
	 * @return the weekday of the yyyy-MM-dd date, one of 日一二三四五六
	 */
	public static String getWeek(String date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA), date));
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so day is 0 to 6, e.g. a Wednesday
		// gives 3.
		int day = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		return WEEK.substring(day, day + 1);
	}

	private static java.util.Date parse(SimpleDateFormat format, String date) {
		try {
			// Any time after the date is cut off, e.g. 2026-12-16 07:00:00 parses as 2026-12-16; a
			// trimmed string shorter than ten characters throws StringIndexOutOfBoundsException.
			return format.parse(date.trim().substring(0, 10));
		} catch (ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
	}
}
