/*
 * Formats the current moment as strings in fixed patterns, using the JVM's default time zone and
 * locale. Each method builds its own GregorianCalendar and SimpleDateFormat on every call, so no
 * formatter is shared between calls or threads. Only toLen10slash moves the calendar, back one
 * day, before formatting.
 */
package com.velvora.impl.szpab.esb;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FormatDate {
	public static String toFullDate() {
		// Uses a 12-hour clock (hh) followed by the locale's AM/PM marker (a), with the Chinese
		// year, month and day characters after the date parts.
		String formatString = "yyyy 年MM 月dd 日 a hh:mm:ss";
		Calendar calendar = new GregorianCalendar();
		SimpleDateFormat date = new SimpleDateFormat(formatString);

		return date.format(calendar.getTime());
	}

	public static String toLongDate() {
		String formatString = "yyyy 年MM 月dd 日";
		Calendar calendar = new GregorianCalendar();
		SimpleDateFormat date = new SimpleDateFormat(formatString);

		return date.format(calendar.getTime());
	}

	public static String toLen10() {
		String formatString = "yyyy-MM-dd";
		Calendar calendar = new GregorianCalendar();
		SimpleDateFormat date = new SimpleDateFormat(formatString);

		return date.format(calendar.getTime());
	}

	public static String toLen10_slash() {
		String formatString = "yyyy/MM/dd";
		Calendar calendar = new GregorianCalendar();
		SimpleDateFormat date = new SimpleDateFormat(formatString);

		return date.format(calendar.getTime());
	}

	public static String toLen10slash() {
		String formatString = "yyyy/MM/dd";
		Calendar calendar = new GregorianCalendar();
		SimpleDateFormat date = new SimpleDateFormat(formatString);
		// Subtracts one day. On the 1st of a month the day becomes 0, which the lenient calendar
		// rolls back to the last day of the previous month, adjusting month and year with it.
		calendar.set(calendar.DATE, (calendar.get(calendar.DATE) - 1));

		return date.format(calendar.getTime());
	}

	public static String toLen8() {
		String formatString = "yyyyMMdd";
		Calendar calendar = new GregorianCalendar();
		SimpleDateFormat date = new SimpleDateFormat(formatString);

		return date.format(calendar.getTime());
	}

	public static String toLen6() {
		// Uses a two-digit year, so the result is six digits.
		String formatString = "yyMMdd";
		Calendar calendar = new GregorianCalendar();
		SimpleDateFormat date = new SimpleDateFormat(formatString);

		return date.format(calendar.getTime());
	}

	public static String toTimes9() {
		// Gives 24-hour time plus milliseconds as nine digits, which getReqSerialno uses as its
		// time part.
		String formatString = "HHmmssSSS";
		Calendar calendar = new GregorianCalendar();
		SimpleDateFormat date = new SimpleDateFormat(formatString);

		return date.format(calendar.getTime());
	}

	public static String toFullTimes() {
		String formatString = "yyyy-MM-dd HH:mm:ss";
		Calendar calendar = new GregorianCalendar();
		SimpleDateFormat date = new SimpleDateFormat(formatString);

		return date.format(calendar.getTime());
	}
}
