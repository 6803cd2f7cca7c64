/* Stand-in for the platform batch engine's common base (com.velvora.task): a named element of a task file with properties and attributes. */
package com.velvora.task;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public abstract class TaskObject {
	protected String name = "";
	protected String describe = "";
	protected final Properties properties = new Properties();
	protected final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescribe() { return describe; }
	public void setDescribe(String describe) { this.describe = describe; }
	public void setProperty(String key, String value) { properties.setProperty(key, value); }
	public Properties getProperties() { return properties; }
	public Object getAttribute(String key) { return attributes.get(key); }
	public void setAttribute(String key, Object value) { attributes.put(key, value); }

	/** This element's property, else its parent's. */
	public String getProperty(String key) {
		String value = properties.getProperty(key);
		if (value == null && getParent() != null) value = getParent().getProperty(key);
		return value;
	}

	public String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}

	protected abstract TaskObject getParent();
}
