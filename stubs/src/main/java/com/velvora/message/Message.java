/* Stand-in for the platform's message model (com.velvora.message.Message): a named message holding named fields and,
 * under each id, a list of child messages; used by the telemarketing SOAP messages. */
package com.velvora.message;

import java.util.Map;

public interface Message {
	String getMessageId();

	void setMessageId(String messageId);

	/** adds a child message under id (several may share one id). */
	void setMessage(String id, Message message);

	/** the first child message under id, or null. */
	Message getSingleMessage(String id);

	void setField(String name, Field field);

	Field getField(String name);

	/** a field found by a path of child message ids ending in the field name, e.g. "header/SERVICE_CODE". */
	Field getSingleField(String path);

	/** the fields by name, in the order they were set. */
	Map<String, Field> getChildField();

	/** the child messages: for each id an ArrayList of Message, in the order they were set. */
	Map<String, Object> getChildMessage();

	Message pack() throws Exception;

	Message unpack(Object obj) throws Exception;
}
