/* Stand-in for the platform's date helper (com.velvora.are.lang.DateX): the platform writes dates as yyyy/MM/dd. */
package com.velvora.are.lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateX {
	public static final String DEFAULT_FORMAT = "yyyy/MM/dd";

	public static String format(Date date) {
		return format(date, DEFAULT_FORMAT);
	}

	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static Date parse(String date) throws ParseException {
		return parse(date, DEFAULT_FORMAT);
	}

	public static Date parse(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date);
	}
}
