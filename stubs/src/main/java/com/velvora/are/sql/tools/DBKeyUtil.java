/* Stand-in for the platform's key maker (com.velvora.are.sql.tools.DBKeyUtil): random UUIDs and time-based serial numbers. */
package com.velvora.are.sql.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class DBKeyUtil {
	private static long last = 0;

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** yyyyMMddHHmmssSSS plus a three-digit counter, unique within this process. */
	public static synchronized String getSerialNo() {
		long now = System.currentTimeMillis() * 1000;
		last = Math.max(now, last + 1);
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(last / 1000)) + String.format("%03d", last % 1000);
	}
}
