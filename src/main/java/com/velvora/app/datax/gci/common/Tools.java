/*
 * Date and serial-number string helpers: handleDate normalises date text, toCalendar parses its
 * digits through handleDate, and getDateCount subtracts two such Calendars field by field with
 * borrowing.
 */
package com.velvora.app.datax.gci.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期、流水号等通用处理
 */
public class Tools {

	/** 格式化日期为 yyyy/MM/dd；null 返回 null */
	public static String formatDate(Date date) {
		if (date == null) return null;
		return new SimpleDateFormat("yyyy/MM/dd").format(date);
	}

	/**
	 * 整理日期：type "0" 将 yyyyMMdd 变为 yyyy/MM/dd；type "1" 去掉分隔符得到 yyyyMMdd
	 */
	public static String handleDate(String date, String type) {
		if (date == null) return null;
		// Strips every non-digit, so yyyy-MM-dd and yyyy/MM/dd text both become yyyyMMdd; type "0"
		// reformats only when exactly eight digits remain, and any other type or length returns
		// the bare digits.
		String digits = date.replaceAll("[^0-9]", "");
		if ("0".equals(type) && digits.length() == 8)
			return digits.substring(0, 4) + "/" + digits.substring(4, 6) + "/" + digits.substring(6, 8);
		return digits;
	}

	/**
	 * 两日期间隔的年、月、日数
	 * @return {年, 月, 日}
	 */
	public static int[] getDateCount(String beginDate, String endDate) {
		Calendar b = toCalendar(beginDate);
		Calendar e = toCalendar(endDate);
		int years = e.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		int months = e.get(Calendar.MONTH) - b.get(Calendar.MONTH);
		int days = e.get(Calendar.DAY_OF_MONTH) - b.get(Calendar.DAY_OF_MONTH);
		// A negative day difference borrows a month and adds the length of the month before the
		// end date, or the begin day if that is larger; begin day 31, end day 1 and a 30-day
		// previous month give -30 + 31 = 1.
		if (days < 0) {
			months--;
			Calendar m = (Calendar) e.clone();
			m.add(Calendar.MONTH, -1);
			days += Math.max(m.getActualMaximum(Calendar.DAY_OF_MONTH), b.get(Calendar.DAY_OF_MONTH));
		}
		// A negative month difference borrows a year, so -3 months becomes 9 with years reduced by
		// one.
		if (months < 0) {
			years--;
			months += 12;
		}
		return new int[] { years, months, days };
	}

	private static Calendar toCalendar(String date) {
		String d = handleDate(date, "1");
		Calendar c = Calendar.getInstance();
		c.clear();
		// Needs at least eight digits after stripping; fewer throw
		// StringIndexOutOfBoundsException, and a null date fails here on d.substring.
		c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1, Integer.parseInt(d.substring(6, 8)));
		return c;
	}

	/** 流水号：前缀 + 左补0到 length 位的序号 */
	public static String CrtSerialNo(String prefix, int length, String index) {
		return prefix + specifyLengthLeftFill(index, length, "0");
	}

	/** 以 fill 左补 s 到 length 位 */
	public static String specifyLengthLeftFill(String s, int length, String fill) {
		StringBuffer sb = new StringBuffer(s == null ? "" : s);
		while (sb.length() < length) sb.insert(0, fill);
		return sb.toString();
	}
}
