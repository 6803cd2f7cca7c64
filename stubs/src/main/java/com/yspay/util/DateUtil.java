/* Stand-in for the YS payment SDK's date helper (com.yspay.util.DateUtil). */
package com.yspay.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public class DateUtil {
	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** A random number of the given count of digits. */
	public static long getRandom(int digits) {
		long low = (long) Math.pow(10, digits - 1);
		return ThreadLocalRandom.current().nextLong(low, low * 10);
	}
}
