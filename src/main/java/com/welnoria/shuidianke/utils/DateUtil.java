/*
 * Parses API time strings to compare them, and falls back when parsing fails.
 */
package com.welnoria.shuidianke.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times as the API writes them: "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {
	/** Messages this close together share one time header. */
	private static final long CLOSE_ENOUGH = 60 * 1000;

	private static Date parse(String time) throws ParseException {
		// A new formatter for each call, since one SimpleDateFormat must not be shared between
		// threads. Times are read in the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
	}

	/** Whether the two times lie within a minute of each other; false when either is unreadable. */
	public static boolean isCloseEnough(String time1, String time2) {
		try {
			// Times 30 s apart give 30000 < 60000, which is true; times exactly 60 s apart give
			// false.
			return Math.abs(parse(time1).getTime() - parse(time2).getTime()) < CLOSE_ENOUGH;
		} catch (Exception e) {
			return false;
		}
	}

	/** Orders times from earliest to latest; unreadable times compare as text. */
	public static int compareTime(String time1, String time2) {
		try {
			return parse(time1).compareTo(parse(time2));
		} catch (Exception e) {
			// String.valueOf turns null into "null", so a null input does not throw here. For this
			// fixed-width format, text order matches time order.
			return String.valueOf(time1).compareTo(String.valueOf(time2));
		}
	}
}
