/* Stand-in for the platform's number formatting (com.velvora.awe.util.FormatHelp): java.text.DecimalFormat patterns. */
package com.velvora.awe.util;

import java.text.DecimalFormat;

public class FormatHelp {
	public static String formatLong(String pattern, long value) {
		return new DecimalFormat(pattern).format(value);
	}

	public static String formatDouble(String pattern, double value) {
		return new DecimalFormat(pattern).format(value);
	}
}
