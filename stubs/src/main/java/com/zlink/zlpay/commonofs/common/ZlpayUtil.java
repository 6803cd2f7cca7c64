/*
 * Stand-in for the ZL payment channel SDK's message helper (com.zlink.zlpay.commonofs.common.ZlpayUtil). The channel's
 * certificate encryption is not reproduced: encryptData carries the data Base64-encoded (UTF-8), signData is the
 * SHA-256 hex digest of data + key, and parseResponse reads a Base64 answer back to text (a plain answer is returned as
 * it is). The messages go to the channel address from the settings (a service on this machine).
 */
package com.zlink.zlpay.commonofs.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class ZlpayUtil {
	public static String encryptData(String data, String certPath) {
		return Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
	}

	public static String signData(String data, String pfxPath, String key) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((data + (key == null ? "" : key)).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String parseResponse(String response, String cerPath, String pfxPath, String key) {
		if (response == null) return null;
		try {
			return new String(Base64.getDecoder().decode(response.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException notBase64) {
			return response;
		}
	}
}
