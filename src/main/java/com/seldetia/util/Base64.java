package com.seldetia.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of bytes and back: CreateContractDoc encodes the file path, file id and print copies it hands to the
 * print page, RealtTimePrinter decodes them again.
 */
public class Base64 {
	public static String base64Encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] base64Decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
