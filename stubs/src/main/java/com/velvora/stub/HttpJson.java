/* Helper of the SDK stand-ins in stubs/: posts a JSON message to an address from the settings and reads the JSON answer. */
package com.velvora.stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class HttpJson {
	public static JSONObject post(String url, Object message) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(JSON.toJSONString(message).getBytes("UTF-8"));
		}
		int code = conn.getResponseCode();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) body.write(buf, 0, n);
			in.close();
		}
		if (code >= 400) throw new Exception("HTTP " + code + " from " + url + ": " + body.toString("UTF-8"));
		return JSON.parseObject(body.toString("UTF-8"));
	}
}
