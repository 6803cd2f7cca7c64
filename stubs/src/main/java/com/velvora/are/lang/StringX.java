/* Stand-in for the platform's string helper (com.velvora.are.lang.StringX). */
package com.velvora.are.lang;

public class StringX {
	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True for null, "" or only blanks. */
	public static boolean isSpace(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String trimEnd(String s) {
		if (s == null) return null;
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
		return s.substring(0, end);
	}
}
