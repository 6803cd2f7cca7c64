/*
 * Stand-in for the KFT payment gateway SDK's transport (shared by KftService and GBPService): the request DTO's fields
 * become a JSON message, signed over its "key=value" pairs in key order (field signatureInfo), posted to the gateway
 * address given at construction (from the settings, KFT_ServicesIP); the JSON answer is read into the result DTO.
 */
package com.lycheepay.gateway.client;

import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lycheepay.gateway.client.security.KeystoreSignProvider;
import com.velvora.stub.HttpJson;

public abstract class GatewayClient {
	private final KeystoreSignProvider signProvider;
	private final String gatewayUrl;
	private final String charset;
	private int connectionTimeoutSeconds;
	private int responseTimeoutSeconds;

	protected GatewayClient(KeystoreSignProvider signProvider, String gatewayUrl, String charset, String unused) {
		this.signProvider = signProvider;
		this.gatewayUrl = gatewayUrl;
		this.charset = charset == null || charset.isEmpty() ? "UTF-8" : charset;
	}

	public void setConnectionTimeoutSeconds(int seconds) {
		this.connectionTimeoutSeconds = seconds;
	}

	public void setResponseTimeoutSeconds(int seconds) {
		this.responseTimeoutSeconds = seconds;
	}

	protected <T> T call(Object request, Class<T> resultType) throws GatewayClientException {
		try {
			JSONObject msg = (JSONObject) JSON.toJSON(request);
			StringBuilder text = new StringBuilder();
			for (Map.Entry<String, Object> e : new TreeMap<String, Object>(msg).entrySet()) {
				if (e.getValue() == null) continue;
				if (text.length() > 0) text.append('&');
				text.append(e.getKey()).append('=').append(e.getValue() instanceof String ? e.getValue() : JSON.toJSONString(e.getValue()));
			}
			msg.put("signatureInfo", signProvider.sign(text.toString(), charset));
			return HttpJson.post(gatewayUrl, msg).toJavaObject(resultType);
		} catch (Exception e) {
			throw new GatewayClientException("KFT gateway call failed: " + e.getMessage(), e);
		}
	}
}
