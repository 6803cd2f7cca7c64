/*
 * Computes and checks MD5 digests as lowercase hexadecimal strings through Apache Commons Codec.
 * The String overloads turn text into bytes and hand them to the byte-array overload, so every
 * path ends in DigestUtils.md5Hex; the charset is UTF-8 unless the caller names another. verify
 * recomputes the digest of the text and compares it with the expected value. The forms without a
 * charset catch UnsupportedEncodingException and return an empty string or false instead of
 * throwing.
 */
package com.velvora.app.account.acc;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5Util {

	/**
	 * Hashes the UTF-8 bytes of the text; if the delegate raised UnsupportedEncodingException, the
	 * empty string set below would be returned in place of a digest.
	 */
	public static String md5(String data) {
		String ss = "";
		try {
			ss = MD5Util.md5(data, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ss;
	}

	/**
	 * Text with non-ASCII characters gives different digests under different charsets, for example
	 * Chinese text under UTF-8 (three bytes per character) and GBK (two bytes), so the sender and
	 * the checker must use the same charset; null data fails in getBytes with a
	 * NullPointerException.
	 */
	public static String md5(String data, Charset encoding) throws UnsupportedEncodingException {
		byte[] b = data.getBytes(encoding);
		return MD5Util.md5(b);
	}

	public static String md5(byte[] data) {
		// md5Hex always returns 32 lowercase hexadecimal characters, one pair for each byte of the
		// 16-byte digest.
		return DigestUtils.md5Hex(data);
	}

	/**
	 * Returns false both when the digests differ and when the UTF-8 check throws
	 * UnsupportedEncodingException.
	 */
	public static boolean verify(String data, String md5) {
		try {
			return MD5Util.verify(data, md5, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean verify(String data, String md5, Charset encoding)
			throws UnsupportedEncodingException {
		String md5Calc = MD5Util.md5(data, encoding);
		if (md5Calc != null) {
			// String.equals is case-sensitive, so an expected digest written in uppercase hex
			// never matches the lowercase output of md5Hex.
			return md5Calc.equals(md5);
		}
		return false;
	}

	/**
	 * Builds a fixed JSON sample, checks it against a stored digest, then prints the computed
	 * digest and repeats the comparison; it is an instance method named Main, not the static entry
	 * point, so it runs only when called on an MD5Util object.
	 */
	public void Main() {
		// The digest covers the exact characters of this concatenated literal, including the keys
		// split across line breaks, so reformatting, reordering or retyping any field changes the
		// printed MD5.
		String ss = "{\"product_type\":\"1000200\",\"anshuo_loan_accept_id\":"
				+ "\"BA20121213000450\",\"lufax_loan_req_id\":\"19\","
				+ "\"lufax_borrower_username\":\"testuser\",\"identitycard_type"
				+ "\":\"Ind01\",\"identitycard_no\":\"110101199001010011\",\"nam"
				+ "e\":\"张三\",\"sex\":\"2\",\"moile_no\":\"5550100\",\"email\""
				+ ":\"\",\"granting_accno\":\"88888888\",\"bank_code\":\"789789"
				+ "789\",\"cur\":\"01\",\"rate\":0.0,\"capital\":100000.0,\"loan_te"
				+ "rm\":12,\"loan_term_flag\":\"020\",\"loan_state\":\"3800\",\""
				+ "loan_purpose\":\"50\",\"gage_rate\":0.0,\"gage_amount\":0.0,\"ref"
				+ "er_fee\":0.0,\"fee1\":0.0,\"loan_plan\":["
				+ "{\"payment_accno\":\"55\",\"rpterm\":1,\"wrpdte\":\"20130318000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8121.6,\"aint\":466.67,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.27},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":2,\"wrpdte\":\"20130418000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8159.5,\"aint\":428.77,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.27},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":3,\"wrpdte\":\"20130518000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8197.58,\"aint\":390.69,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.27},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":4,\"wrpdte\":\"20130618000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8235.84,\"aint\":352.43,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.27},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":5,\"wrpdte\":\"20130718000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8274.27,\"aint\":314.0,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.27},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":6,\"wrpdte\":\"20130818000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8312.88,\"aint\":275.39,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.269999999999},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":7,\"wrpdte\":\"20130918000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8351.68,\"aint\":236.59,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.27},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":8,\"wrpdte\":\"20131018000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8390.65,\"aint\":197.62,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.27},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":9,\"wrpdte\":\"20131118000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8429.81,\"aint\":158.46,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.269999999999},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":10,\"wrpdte\":\"20131218000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8469.15,\"aint\":119.12,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.27},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":11,\"wrpdte\":\"20140118000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8508.67,\"aint\":79.6,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.27},"
				+ "{\"payment_accno\":\"55\",\"rpterm\":12,\"wrpdte\":\"20140218000000\",\"rate\":0.055999999999999994,\"orate\":0.0,\"capital\":8548.37,\"aint\":39.89,\"oint\":0.0,\"insureamount\":2000.0,\"fee1\":3000.0,\"fee2\":0.0,\"rrpdte\":\"\",\"total_amount\":10588.26}"
				+ "],\"value_date\":\"20130218000000\",\"due_date\":\"20140218000000\",\"monthly_repay_d"
				+ "ay\":\"18\",\"total_insurance_amount\":24000.0,\"total_interes"
				+ "t_amount\":3059.23,\"total_repay_amount\":127059.23}";

		// verify here and the md5-then-equals steps below make the same comparison in two ways, so
		// the two printed booleans should agree.
		System.out.println("比较 " + MD5Util.verify(ss, "dc746377eafa297fa4c2265b2f1f11d2"));
		ss = MD5Util.md5(ss);
		System.out.println("-----------");
		System.out.println("MD5: " + ss);
		System.out.println(ss.equals("dc746377eafa297fa4c2265b2f1f11d2"));
	}

}
