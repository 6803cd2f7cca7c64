package com.velvora.app.accounting.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic of the accounting engine on "yyyy/MM/dd" strings. Term units are the engine's codes
 * (ACCOUNT_CONSTANTS): 010 days, 020 months, 030 years.
 */
public class DateTools {

	/** date moved by intPeriod term units (010 day, 020 month, 030 year). */
	public static String getRelativeDate(String date, String termUnit, int intPeriod) throws Exception {
		Calendar c = calendar(date);
		if ("010".equals(termUnit)) c.add(Calendar.DATE, intPeriod);
		else if ("020".equals(termUnit)) c.add(Calendar.MONTH, intPeriod);
		else if ("030".equals(termUnit)) c.add(Calendar.YEAR, intPeriod);
		else throw new Exception("期限单位不正确：" + termUnit);
		return format(c.getTime());
	}

	public static Date getDate(String date) throws ParseException {
		return new SimpleDateFormat("yyyy/MM/dd").parse(date);
	}

	public static String getDateTime(Date date, String formatter) {
		return new SimpleDateFormat(formatter).format(date);
	}

	/** days from date1 to date2 (negative when date2 is earlier). */
	public static int getDays(String date1, String date2) throws ParseException {
		return (int) Math.round((getDate(date2).getTime() - getDate(date1).getTime()) / 86400000.0);
	}

	/** last day of the month of date. */
	public static String getEndDateOfMonth(String date) throws ParseException {
		Calendar c = calendar(date);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c.getTime());
	}

	public static boolean monthEnd(String date) throws ParseException {
		return date.equals(getEndDateOfMonth(date));
	}

	/** whole months from date1 to date2 (a month not complete is not counted). */
	public static int getMonths(String date1, String date2) throws ParseException {
		int months = monthsBetween(date1, date2);
		String back = shift(date2, Calendar.MONTH, -months);
		return back.compareTo(date1) < 0 ? months - 1 : months;
	}

	/** months from date1 to date2, a month begun counting as a whole one. */
	public static int getUpMonths(String date1, String date2) throws ParseException {
		int months = getMonths(date1, date2);
		return shift(date1, Calendar.MONTH, months).compareTo(date2) < 0 ? months + 1 : months;
	}

	/** whole years from date1 to date2. */
	public static int getYears(String date1, String date2) throws ParseException {
		return getMonths(date1, date2) / 12;
	}

	private static int monthsBetween(String date1, String date2) throws ParseException {
		Calendar a = calendar(date1), b = calendar(date2);
		return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
	}

	private static String shift(String date, int field, int n) throws ParseException {
		Calendar c = calendar(date);
		c.add(field, n);
		return format(c.getTime());
	}

	private static Calendar calendar(String date) throws ParseException {
		Calendar c = Calendar.getInstance();
		c.setTime(getDate(date));
		return c;
	}

	private static String format(Date d) {
		return new SimpleDateFormat("yyyy/MM/dd").format(d);
	}
}
