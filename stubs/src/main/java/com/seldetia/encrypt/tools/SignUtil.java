/* Stand-in for the signing tools library's digest helper (com.seldetia.encrypt.tools.SignUtil): SHA-256, lower-case hex. */
package com.seldetia.encrypt.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class SignUtil {
	public static String genDigestBySha256(String text) throws Exception {
		return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
	}

	public static String genDigestBySha256(File file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) md.update(buf, 0, n);
		}
		return hex(md.digest());
	}

	static String hex(byte[] d) {
		StringBuilder sb = new StringBuilder();
		for (byte b : d) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
