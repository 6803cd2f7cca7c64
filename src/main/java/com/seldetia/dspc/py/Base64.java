package com.seldetia.dspc.py;

/** Base64 text of an uploaded image's bytes (CreditPhoneImageToBase64 stores the photo this way). */
public class Base64 {
	public String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
