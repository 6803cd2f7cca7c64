/* Stand-in for the platform's value conversions (com.velvora.are.util.DataConvert): null and blank read as "" or 0. */
package com.velvora.are.util;

import java.text.DecimalFormat;

public class DataConvert {
	public static String toString(Object o) {
		return o == null ? "" : o.toString();
	}

	public static double toDouble(Object o) {
		String s = toString(o).trim().replace(",", "");
		return s.length() == 0 ? 0 : Double.parseDouble(s);
	}

	public static double toDouble(double d) {
		return d;
	}

	public static int toInt(Object o) {
		String s = toString(o).trim().replace(",", "");
		if (s.length() == 0) return 0;
		return s.indexOf('.') >= 0 ? (int) Double.parseDouble(s) : Integer.parseInt(s);
	}

	public static int toInt(double d) {
		return (int) d;
	}

	/** Money with thousands separators and two decimals, e.g. 1,234.50. */
	public static String toMoney(Object o) {
		return new DecimalFormat("#,##0.00").format(toDouble(o));
	}

	public static String toMoney(double d) {
		return new DecimalFormat("#,##0.00").format(d);
	}

	/** The text of a value read from a request or a row, trimmed; "" for null (callers pass names, numbers, dates). */
	public static String toRealString(Object o) {
		return toString(o).trim();
	}

	/** The value as a string, or the given default where it is null or blank (006 account). */
	public static String toString(Object o, String def) {
		String s = toString(o);
		return s.trim().length() == 0 ? def : s;
	}
}
