/*
 * Static string helpers for re-decoding text between charsets and for turning null into an empty
 * string. Others remove Chinese characters, digits or ASCII letters together with spaces, and
 * expand bracketed placeholder tokens back into punctuation.
 */
package com.velvora.app.account.acc;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTool {

	/**
	 * 转码
	 * 
	 * @param sInfo
	 * @param sCodeOld
	 * @param sCodeNew
	 * @return
	 */
	public static String changeStringCode(String sInfo, String sCodeOld,
			String sCodeNew) {
		String sReString = "";
		try {
			// An empty source charset means the platform default encodes the bytes; in both
			// branches the bytes are decoded with sCodeNew, and an unknown charset name leaves the
			// empty result.
			if (sCodeOld.equals("")) {
				sReString = new String(sInfo.getBytes(), sCodeNew);
			} else {
				sReString = new String(sInfo.getBytes(sCodeOld), sCodeNew);
			}
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return sReString;
	}

	/**
	 * 如果为空，则赋空值
	 * 
	 * @return
	 */
	public static String doNull(String sI) {
		String sVar = sI;
		if (sI == null) {
			sVar = "";
		}
		return sVar;
	}

	/**
	 * 删除中文字符
	 * 
	 * @param sRemark
	 * 
	 */
	public static String replaceChinese(String sRemark) {
		String aa = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(aa);
		Matcher m = p.matcher(sRemark);
		while (m.find()) {
			// Each match removes every occurrence of that character, and spaces go afterwards,
			// e.g. "价格 12元" becomes "12"; only U+4E00 to U+9FA5 is matched, so full-width
			// punctuation stays.
			sRemark = sRemark.replace(m.group(), "");
		}
		sRemark = sRemark.replace(" ", "");
		return sRemark;
	}

	/**
	 * 删除数字
	 * 
	 * @param sRemark
	 * 
	 */
	public static String replaceNum(String sRemark) {
		String aa = "[0-9]";
		Pattern p = Pattern.compile(aa);
		Matcher m = p.matcher(sRemark);
		while (m.find()) {
			// For example "A 1b2" becomes "Ab": only ASCII digits 0-9 and then ordinary spaces are
			// removed, so tabs and full-width digits remain.
			sRemark = sRemark.replace(m.group(), "");
		}
		sRemark = sRemark.replace(" ", "");
		return sRemark;
	}

	/**
	 * 删除英文
	 * 
	 * @param sRemark
	 * 
	 */
	public static String replaceChar(String sRemark) {
		String aa = "[A-Z]|[a-z]";
		Pattern p = Pattern.compile(aa);
		Matcher m = p.matcher(sRemark);
		// Matches ASCII letters only, so accented and full-width letters are kept; e.g. "ab 中c"
		// becomes "中".
		while (m.find()) {
			sRemark = sRemark.replace(m.group(), "");
		}
		sRemark = sRemark.replace(" ", "");
		return sRemark;
	}

	/**
	 * 特殊字符的转换
	 * 
	 * @return
	 */
	public static String replaceSpecialChar(String str) {
		String sNewStr = "";
		if (str == null || str.length() == 0) {
			return sNewStr;
		}
		// Tokens are replaced one after another, and no output character is 【, so a replacement
		// never forms a new token; e.g. "a【DH】b【AT】c" becomes "a,b@c", 【DYH】 gives two apostrophes
		// and 【HCH】 a CRLF pair.
		sNewStr = str;
		// 逗号：【DH】
		sNewStr = sNewStr.replace("【DH】", ",");
		// #：【JH】
		sNewStr = sNewStr.replace("【JH】", "#");
		// (：【ZKH】
		sNewStr = sNewStr.replace("【ZKH】", "(");
		// )：【YKH】
		sNewStr = sNewStr.replace("【YKH】", ")");
		// 换行符：【HCH】
		sNewStr = sNewStr.replace("【HCH】", "\r\n");
		// &：【ADH】
		sNewStr = sNewStr.replace("【ADH】", "&");
		// @：【AT】
		sNewStr = sNewStr.replace("【AT】", "@");
		// !：【GTH】
		sNewStr = sNewStr.replace("【GTH】", "!");
		// %：【BFH】
		sNewStr = sNewStr.replace("【BFH】", "%");
		// ~：【BLH】
		sNewStr = sNewStr.replace("【BLH】", "~");
		// +：【JIAH】
		sNewStr = sNewStr.replace("【JIAH】", "+");
		// ''：【DYH】
		sNewStr = sNewStr.replace("【DYH】", "''");

		return sNewStr;
	}

}
