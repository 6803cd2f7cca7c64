/* Stand-in for the platform's key/value pair (com.velvora.are.util.Property), shown in lists and trees by toString(). */
package com.velvora.are.util;

public class Property {
	private Object key;
	private Object value;
	/** 0: key=value; 1: the value (the key when there is no value). */
	private byte displayFormat = 0;

	public Property(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() { return key; }
	public Object getValue() { return value; }
	public void setValue(Object value) { this.value = value; }

	public Property setDisplayFormat(byte displayFormat) {
		this.displayFormat = displayFormat;
		return this;
	}

	public String toString() {
		if (displayFormat == 1) return value == null || value.toString().length() == 0 ? String.valueOf(key) : value.toString();
		return key + "=" + value;
	}
}
