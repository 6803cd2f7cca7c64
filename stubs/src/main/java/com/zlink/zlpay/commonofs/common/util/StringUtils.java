/* Stand-in for the ZL payment channel SDK's string helper (com.zlink.zlpay.commonofs.common.util.StringUtils). */
package com.zlink.zlpay.commonofs.common.util;

public class StringUtils {
	public static boolean isEmpty(String s) { return s == null || s.length() == 0; }
	public static boolean isNotEmpty(String s) { return !isEmpty(s); }
	public static boolean isBlank(String s) { return s == null || s.trim().length() == 0; }
	public static boolean isNotBlank(String s) { return !isBlank(s); }
}
