/*
 * Stand-in for the platform's default password encryption (com.velvora.awe.util.encrypt.AWEDefaultEncryptFactory):
 * SHA-256 of the GBK bytes, lower-case hex, the form the project's own sign-in check (SHALogonValidate) compares.
 */
package com.velvora.awe.util.encrypt;

import java.security.MessageDigest;

public class AWEDefaultEncryptFactory {
	public static String encrypt(char[] password) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest(new String(password).getBytes("GBK"))) hex.append(String.format("%02x", b & 0xFF));
		return hex.toString();
	}
}
