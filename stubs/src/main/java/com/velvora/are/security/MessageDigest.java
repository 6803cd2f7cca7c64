/* Stand-in for the platform's digest helper (com.velvora.are.security.MessageDigest): hands on to java.security. */
package com.velvora.are.security;

import java.nio.charset.StandardCharsets;

public class MessageDigest {
	/** the digest (algorithm e.g. MD5, SHA-256) of the text's UTF-8 bytes, as upper-case hex. */
	public static String getDigestAsUpperHexString(String algorithm, String text) throws java.security.NoSuchAlgorithmException {
		byte[] d = java.security.MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}
}
