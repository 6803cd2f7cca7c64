/*
 * Counts calendar days between two dates given as strings.
 */
package com.velvora.app.pbc.pidr.common;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * 日期工具
 */
public class DateUtils {

	/** endDate 与 beginDate 相差的天数（endDate 在前为负）；日期可带分隔符，如 2020/01/31、2020-01-31、20200131 */
	public static int betweenDays(String beginDate, String endDate) {
		return (int) ChronoUnit.DAYS.between(parse(beginDate), parse(endDate));
	}

	private static LocalDate parse(String date) {
		// Non-digits are stripped, so "2020/01/31" becomes "20200131". Fewer than 8 digits then
		// fails in substring, and LocalDate.of rejects an invalid date such as month 13.
		String d = date.replaceAll("[^0-9]", "");
		return LocalDate.of(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)), Integer.parseInt(d.substring(6, 8)));
	}
}
