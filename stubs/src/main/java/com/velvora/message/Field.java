/* Stand-in for the platform's message field (com.velvora.message.Field): a name and a value. */
package com.velvora.message;

public interface Field {
	String getName();

	void setName(String name);

	Object getValue();

	void setValue(Object value);

	/** the value as text, null when there is none. */
	String getStringValue();
}
