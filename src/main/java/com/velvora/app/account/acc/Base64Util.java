package com.velvora.app.account.acc;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Base64 of the account-system messages (UTF-8 text).
 */
public class Base64Util {
	public String encode(String text) throws UnsupportedEncodingException {
		return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
	}
}
