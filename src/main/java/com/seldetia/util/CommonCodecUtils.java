/*
 * Computes an HMAC-SHA1 over UTF-8 text and turns bytes into Base64 text for signatures.
 */
package com.seldetia.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * @Info 签名编码工具: HmacSHA1 与 Base64
 */
public class CommonCodecUtils {

	public static byte[] HmacSha1(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		// A null key or data throws NullPointerException from getBytes.
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return mac.doFinal(data.getBytes("UTF-8"));
	}

	public static String Base64Encode(byte[] data) {
		return new String(Base64.encodeBase64(data));
	}
}
