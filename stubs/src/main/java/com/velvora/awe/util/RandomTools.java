/* Stand-in for the platform's name helper (com.velvora.awe.util.RandomTools): a time stamp to make file names unique. */
package com.velvora.awe.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RandomTools {
	public static String getTimeString() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}
}
