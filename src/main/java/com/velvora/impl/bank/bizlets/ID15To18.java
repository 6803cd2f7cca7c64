/*
 * Turns a 15-character identity number into 18 characters when flag is "1". It inserts "19" after
 * the first six characters, sums the 17 digits times fixed weights, and appends the table
 * character at the sum modulo 11. An 18-character input is upper-cased; other lengths, other flags
 * and any exception, such as a non-digit or a null flag, return the input unchanged.
 */
package com.velvora.impl.bank.bizlets;

/**
 * 15位18位身份证号码之间的转换
 * 
 */
public class ID15To18 {

	public static String changeID(String flag, String s) {
		try {
			String result = "";
			if (!flag.equals("1")) {
				return s;
			}

			if (s == null) {
				return "";
			}
			if (s.length() != 15 && s.length() != 18) {
				return s;
			}

			if (s.length() == 18) {
				result = s.toUpperCase();
			}

			if (s.length() == 15) {
				int aiW[] = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };
				char acValue[] = { 0x31, 0x30, 0x58, 0x39, 0x38, 0x37, 0x36, 0x35,
						0x34, 0x33, 0x32 };
				String l = s.substring(0, 6) + "19" + s.substring(6, 15);

				int wi = 0; // 遍历符
				int ai[] = new int[17];
				for (int i = 0; i < 17; i++) {
					String subL = l.substring(i, i + 1);
					int subI = Integer.parseInt(subL);
					ai[i] = subI;
				}

				int total = 0;
				for (int i = 0; i < 17; i++) {
					total += (ai[i] * aiW[wi]);
					wi += 1;
				}

				int mod = total % 11;
				return l + acValue[mod];
			}
			return result;
		} catch (Exception e) {
			return s;
		}
	}

}
