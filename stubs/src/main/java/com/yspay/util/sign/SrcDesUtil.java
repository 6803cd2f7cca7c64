/*
 * Stand-in for the YS payment SDK's extra-data sealer (com.yspay.util.sign.SrcDesUtil): the channel's DES sealing is not
 * reproduced; encryptExtraData carries the data Base64-encoded (UTF-8) for the merchant.
 */
package com.yspay.util.sign;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.yspay.util.ApiException;

public class SrcDesUtil {
	public static String encryptExtraData(String merchantNo, String data) throws ApiException {
		if (merchantNo == null || data == null) throw new ApiException("merchantNo and data are required");
		return Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
	}
}
