package com.seldetia.filestore.impl;

import java.util.HashMap;
import java.util.Map;

import com.velvora.are.ARE;

/**
 * Publishes a topic message ({"topic": ..., "jsonString": ...}) to the message centre at the ARE
 * setting DR_SENDURL, through TLSendMessage. Returns true when the centre answered.
 */
public class SendInformation {
	private static SendInformation instance;

	private SendInformation() {
	}

	public static SendInformation getInstance() {
		if (instance == null) instance = new SendInformation();
		return instance;
	}

	public static boolean sendMessages(String topic, String value) {
		Map<String, String> message = new HashMap<String, String>();
		message.put("topic", topic);
		message.put("jsonString", value);
		return sendMessages(message);
	}

	public static boolean sendMessages(Map<String, String> message) {
		String url = ARE.getProperty("DR_SENDURL");
		if (url == null || url.length() == 0) {
			ARE.getLog().warn("DR_SENDURL not set, message not sent: " + message);
			return false;
		}
		return TLSendMessage.getInstance().sendMessages(new HashMap<String, Object>(message), url) != null;
	}
}
