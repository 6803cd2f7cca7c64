/*
 * Sends a GET request to the given URL with a 30-second connect and 60-second read timeout, reads
 * the whole response body, decodes it as UTF-8 and parses it into a JSONObject, closing the stream
 * and connection even on failure.
 */
package com.velvora.app.service.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 呼叫中心接口：以 GET 请求调用给定地址（CALL_URL/CALL_LUYIN_URL 拼好的参数），返回应答的 JSON 对象。
 */
public class CallPhoneServer {
	public static JSONObject doGet(String sUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			return new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
