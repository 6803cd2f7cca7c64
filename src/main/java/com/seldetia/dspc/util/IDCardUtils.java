/*
 * Validates resident ID numbers and reads the sex digit. IDCardValidate returns the text "true" or
 * an error message.
 */
package com.seldetia.dspc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * @Info 身份证号校验: 15位或18位, 出生日期有效, 18位校验码正确
 */
public class IDCardUtils {

	private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/**
	 * 校验身份证号
	 * @param IDStr 身份证号
	 * @return 有效返回"true", 否则返回错误信息
	 */
	public static String IDCardValidate(String IDStr) {
		if (IDStr == null) {
			return "身份证号码不能为空";
		}
		String id = IDStr.trim().toUpperCase();
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		// A 15-digit number is widened by inserting 19 before its birth date, so 110105800101123
		// becomes 11010519800101123.
		String body = id.length() == 18 ? id.substring(0, 17) : id.substring(0, 6) + "19" + id.substring(6, 15);
		if (!body.matches("\\d{17}")) {
			return "身份证号码除最后一位外都应为数字";
		}
		String birth = body.substring(6, 14);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		fmt.setLenient(false);
		try {
			// Strict parsing rejects dates like 19990230, and dates after now or before 19000101
			// also fail.
			if (fmt.parse(birth).getTime() > System.currentTimeMillis() || birth.compareTo("19000101") < 0) {
				return "身份证出生日期不在有效范围";
			}
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHT[i];
			}
			// The weighted digit sum modulo 11 indexes CHECK, so a remainder of 2 requires a final
			// X.
			if (id.charAt(17) != CHECK[sum % 11]) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "true";
	}

	/**
	 * 根据身份证号取性别: 顺序码末位奇数为男, 偶数为女
	 */
	public static String getSexFromId(String IDStr) {
		String id = IDStr.trim();
		// The 17th digit of an 18-digit number, or the last of a 15-digit one, decides: odd gives
		// male.
		char c = id.length() == 18 ? id.charAt(16) : id.charAt(id.length() - 1);
		return (c - '0') % 2 == 1 ? "男" : "女";
	}
}
