/*
 * Both methods parse with a new SimpleDateFormat on each call, so no formatter state is shared
 * between calls. When the input does not parse, they return it unchanged.
 */
package com.orange.common.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's "yyyy-MM-dd HH:mm:ss" times. A time in another form is returned as it is.
 */
public class DateFormater {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 刚刚 / N分钟前 / N小时前 / N天前, and the date itself from 30 days on.
	 */
	public static String format2Recent(String time) {
		Date date;
		try {
			// parse needs only a matching start, so any text after the seconds is ignored.
			date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		// A future time gives a negative diff, which falls into the first branch.
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			// Division truncates: 119 seconds gives 1 minute.
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			// This covers up to 29 days; from exactly 30 days on, the date is shown instead.
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static String format2Type(String time, String pattern) {
		try {
			Date date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
			return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

}
