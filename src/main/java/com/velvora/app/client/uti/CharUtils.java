/*
 * Tells whether a string contains at least one character from a fixed set of CJK and punctuation
 * Unicode blocks.
 */
package com.velvora.app.client.uti;

/**
 * 字符判断工具。
 */
public class CharUtils {
	/** 字符串中含有中文字符（CJK 统一表意字符及其标点）时为 true。 */
	public boolean isChinese(String str) {
		if (str == null) return false;
		for (char c : str.toCharArray()) {
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
			// General punctuation and full-width forms count too, so "a…" returns true.
			if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
				return true;
		}
		return false;
	}
}
