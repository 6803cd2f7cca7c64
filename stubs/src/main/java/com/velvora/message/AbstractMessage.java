/* Stand-in for the platform's message base class (com.velvora.message.AbstractMessage): keeps the fields and child
 * messages of a Message; subclasses say how to pack, unpack and print. */
package com.velvora.message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMessage implements Message {
	private String messageId;
	private final Map<String, Field> childField = new LinkedHashMap<String, Field>();
	private final Map<String, Object> childMessage = new LinkedHashMap<String, Object>();

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@SuppressWarnings("unchecked")
	public void setMessage(String id, Message message) {
		List<Message> list = (List<Message>) childMessage.get(id);
		if (list == null) {
			list = new ArrayList<Message>();
			childMessage.put(id, list);
		}
		list.add(message);
	}

	@SuppressWarnings("unchecked")
	public Message getSingleMessage(String id) {
		List<Message> list = (List<Message>) childMessage.get(id);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public void setField(String name, Field field) {
		childField.put(name, field);
	}

	public Field getField(String name) {
		return childField.get(name);
	}

	public Field getSingleField(String path) {
		Message m = this;
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length - 1 && m != null; i++) {
			m = m.getSingleMessage(parts[i]);
		}
		return m == null ? null : m.getField(parts[parts.length - 1]);
	}

	public Map<String, Field> getChildField() {
		return childField;
	}

	public Map<String, Object> getChildMessage() {
		return childMessage;
	}
}
