/*
 * Stand-in for the SMS gateway client (com.seldetia.notice.MessageSendUtil): sendSMS posts JSON {username, password,
 * mobile, content} to the gateway address in the ARE property SMS_SendUrl (this machine) and returns the gateway's
 * answer text (field "result"; "OK..." when the message was taken), or "ERROR:<reason>" when it cannot be reached.
 */
package com.seldetia.notice;

import java.util.LinkedHashMap;
import java.util.Map;

import com.velvora.are.ARE;
import com.velvora.stub.HttpJson;

public class MessageSendUtil {
	public static String username;
	public static String password;

	public static String sendSMS(String mobile, String content) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("username", username);
		m.put("password", password);
		m.put("mobile", mobile);
		m.put("content", content);
		try {
			return HttpJson.post(ARE.getProperty("SMS_SendUrl", "http://localhost:18090/sms/send"), m).getString("result");
		} catch (Exception e) {
			ARE.getLog().error("SMS gateway send failed", e);
			return "ERROR:" + e.getMessage();
		}
	}
}
