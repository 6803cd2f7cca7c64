/*
 * Escapes a string so it can sit inside a JavaScript string literal by prefixing quotes,
 * backslashes and slashes with a backslash and writing tab, form feed and line breaks as escape
 * sequences.
 */
package com.velvora.impl.szpab.utils;

public class JavaScriptUtils {
	public JavaScriptUtils() {
	}

	/**
	 * javaScriptEscape
	 * 
	 * 转换文本中所有可能影响JavaScript编译的特殊字符.
	 * 
	 * 可能导致JAVASCRIPT错误的特殊字符，如单双引号，回车符，换行符，需统一在前面加上转义字符'\'，
	 * 回车符，换行符替换为字符串"\n"。
	 * 
	 * @param source
	 *            修改前字符串
	 * @return String 修改后字符串
	 */
	static public String javaScriptEscape(String source) {
		// Null comes back as null, and empty input gives an empty string.
		if (source == null) {
			return source;
		}
		StringBuffer buffer = new StringBuffer(source.length());
		char oldNextChar = 0;
		for (int i = 0; i < source.length(); i++) {
			char temp = source.charAt(i);
			if (temp == '\"') {
				buffer.append("\\\"");
			} else if (temp == '\'') {
				buffer.append("\\'");
			} else if (temp == '\\') {
				buffer.append("\\\\");
			} else if (temp == '/') {
				buffer.append("\\/");
			} else if (temp == '\t') {
				buffer.append("\\t");
			} else if (temp == '\n') {
				// A CR followed directly by LF gives a single \n, because the CR already wrote it.
				// A lone LF or lone CR each gives \n, so a\r\nb becomes a\nb.
				if (oldNextChar != '\r') {
					buffer.append("\\n");
				}
			} else if (temp == '\r') {
				buffer.append("\\n");
			} else if (temp == '\f') {
				buffer.append("\\f");
			} else {
				buffer.append(temp);
			}
			oldNextChar = temp;
		}

		return buffer.toString();
	}
}
