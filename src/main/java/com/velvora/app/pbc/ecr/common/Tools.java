/*
 * Checks whether a year-month-day string falls on its month's last day, keeping only its digits
 * and comparing the day against the calendar's actual month length.
 */
package com.velvora.app.pbc.ecr.common;

import java.util.Calendar;

/**
 * ECR工具类
 */
public class Tools {
	/**
	 * 日期（yyyy/MM/dd，或其它分隔符、无分隔符的年月日）是否为当月最后一天
	 */
	public static boolean isLastDayOfMonth(String date) {
		// Needs at least eight digits in yyyyMMdd order, or substring throws.
		String d = date.replaceAll("\\D", "");
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months are zero-based, hence the minus one.
		c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1, Integer.parseInt(d.substring(6, 8)));
		return c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
