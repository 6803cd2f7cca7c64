/*
 * Stand-in for the signing tools library's serial numbers (com.seldetia.encrypt.tools.SerialNoTools): a trade serial
 * number is the prefix, the time to the millisecond and a three-digit counter (unique within this JVM).
 */
package com.seldetia.encrypt.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SerialNoTools {
	private static int counter = 0;

	public static synchronized String getTradeSerialNo(String prefix) {
		counter = (counter + 1) % 1000;
		return (prefix == null ? "" : prefix) + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%03d", counter);
	}
}
