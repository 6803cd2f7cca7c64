/*
 * Validates identity numbers of 15 or 18 characters and reads birth date, age and sex from them.
 * CheckLisince checks the length and the embedded birth date through checkDate, and for
 * 18-character IDs only the check character through checkPersonId. It returns the strings "true"
 * or "false". The static getters read fixed positions of the 18-character layout, and main runs
 * these steps on a sample ID.
 */
package com.velvora.app.LoanTransaction;

import java.util.Calendar;

public class CheckIdCard {
	private String ID;

	public static void main(String[] args) {
		String ID = "110101199001010023";
		CheckIdCard c = new CheckIdCard();
		c.setID(ID);
		if (c.CheckLisince() == "true") {
			System.out.println(ID + "-----------------------身份证合法");
			if (getSex(ID) == "1") {
				System.out.println("该身份证对应的性别为：男");
			}

			if (getSex(ID) == "2") {
				System.out.println("该身份证对应的性别为：女");
			}

			System.out.println("年龄：" + getAge(ID));
			System.out.println("出生日期：" + getBirthday(ID));
		} else {
			System.out.println(ID + "*****************身份证不合法");
		}
	}

	/**
	 * A null ID is treated as empty and fails the length check. A 15-character ID holds a
	 * two-digit year at positions 6–11, so "19" is prefixed to make eight digits. An 18-character
	 * ID holds the full year, month and day at positions 6–13.
	 */
	public String CheckLisince() {
		String checkedValue = getID();
		if (checkedValue == null)
			checkedValue = "";
		checkedValue = checkedValue.trim();

		if (checkedValue.length() != 15 && checkedValue.length() != 18)
			return "false";
		String dateValue;
		if (checkedValue.length() == 15) {
			dateValue = "19" + checkedValue.substring(6, 12);
		} else {
			dateValue = checkedValue.substring(6, 14);
		}
		if (!checkDate(dateValue))
			return "false";
		if (checkedValue.length() == 18) {
			if (!checkPersonId(checkedValue))
				return "false";
		}
		return "true";
	}

	/**
	 * Accepts eight digits (year, month, day) or fourteen (adding hour, minute, second). A
	 * non-digit character makes Integer.parseInt throw NumberFormatException instead of returning
	 * false. maxDay is indexed directly by month, so slot 0 is unused, and February allows 29
	 * until the leap-year test below.
	 */
	public static boolean checkDate(String sDate) {
		int maxDay[] = new int[] { 0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31,
				30, 31 };
		sDate = sDate.trim();
		if (sDate.length() != 8 && sDate.length() != 14)
			return false;
		int year = Integer.parseInt(sDate.substring(0, 4).trim());
		int month = Integer.parseInt(sDate.substring(4, 6).trim());
		int day = Integer.parseInt(sDate.substring(6, 8).trim());

		if (year < 1900)
			return false;
		if (month < 1 || month > 12)
			return false;
		if (day > maxDay[month] || day == 0)
			return false;
		// February 29 passes only in leap years. 1996 (divisible by 4, not by 100) and 2000
		// (divisible by 400) pass; 1900 and 2001 return false.
		if (day == 29 && month == 2) {
			if ((year % 4) != 0 || (year % 100) == 0) {
				if ((year % 4) != 0 || (year % 400) != 0) {
					return false;
				}
			}
		}
		if (sDate.length() == 14) {
			int hour = Integer.parseInt(sDate.substring(8, 10));
			int miniute = Integer.parseInt(sDate.substring(10, 12));
			int second = Integer.parseInt(sDate.substring(12, 14));

			if (hour > 23 || hour < 0)
				return false;
			if (miniute > 59 || miniute < 0)
				return false;
			if (second > 59 || second < 0)
				return false;
		}
		return true;
	}

	/**
	 * Multiplies each of the first 17 digits by its weight, takes the sum mod 11, and compares the
	 * last character with strJiaoYan at that index. A remainder of 2 requires a final uppercase
	 * "X"; lowercase "x" does not match.
	 */
	public static boolean checkPersonId(String personId) {
		String[] strJiaoYan = { "1", "0", "X", "9", "8", "7", "6", "5", "4",
				"3", "2" };
		int[] intQuan = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2,
				1 };
		int intTemp = 0;
		for (int i = 0; i < (personId.length() - 1); i++) {
			intTemp += Integer
					.parseInt(personId.substring(i, i + 1)) * intQuan[i];
		}
		intTemp %= 11;
		return personId.substring(personId.length() - 1).equals(
				strJiaoYan[intTemp]);
	}

	/**
	 * Reads the second-to-last character, which is the sex digit in the 18-character layout: odd
	 * gives "1", even gives "2".
	 */
	public static String getSex(String sCertID) {
		int genderDigit = Integer.parseInt(sCertID.substring(sCertID.length() - 2,
				sCertID.length() - 1));

		String SEX;
		if (genderDigit % 2 == 0)
			SEX = "2";
		else
			SEX = "1";
		return SEX;
	}

	public static String getBirthday(String sCertID) {
		String sBirthday = (sCertID.substring(6, 10) + "/"
				+ sCertID.substring(10, 12) + "/" + sCertID.substring(12, 14));
		return sBirthday;
	}

	/**
	 * Uses only the calendar year, so month and day are ignored.
	 */
	public static int getAge(String sCertID) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int bornYear = Integer.parseInt(sCertID.substring(6, 10));
		int age = year - bornYear;
		return age;
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}
}
