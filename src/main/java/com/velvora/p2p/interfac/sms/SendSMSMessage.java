package com.velvora.p2p.interfac.sms;

import com.velvora.p2p.interfac.SMSMessageFoctory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one SMS: the template with each ${name} replaced by its parameter, posted with the phone number to the
 * gateway of the SMS settings (sms.url).
 */
public class SendSMSMessage {

	/** the text sent. */
	public String execute(String templet, String phone, Map<String, Object> parameters) throws Exception {
		String text = templet;
		for (Map.Entry<String, Object> e : parameters.entrySet()) {
			text = text.replace("${" + e.getKey() + "}", String.valueOf(e.getValue()));
		}
		String url = SMSMessageFoctory.getConstant("sms.url");
		if (url == null || url.length() == 0) throw new Exception("sms.url is not set in the SMS settings");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setConnectTimeout(10000);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(("phone=" + URLEncoder.encode(phone, "UTF-8") + "&content=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
		} finally {
			out.close();
		}
		if (conn.getResponseCode() != 200) throw new Exception("SMS gateway answered HTTP " + conn.getResponseCode());
		return text;
	}
}
