/* Stand-in for the older platform batch engine's common base (com.velvora.are.task.TaskObject): a named element of a task file with properties. */
package com.velvora.are.task;

import java.util.Properties;

import com.velvora.are.log.Log;

public abstract class TaskObject {
	protected String name = "";
	protected String describe = "";
	/** The element's own properties, as written in the task file. */
	protected Properties extendProperties = new Properties();
	protected Log logger;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescribe() { return describe; }
	public void setDescribe(String describe) { this.describe = describe; }

	public void setProperty(String key, String value) { extendProperties.setProperty(key, value); }
	public String getProperty(String key) { return extendProperties.getProperty(key); }

	public String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}

	public boolean getProperty(String key, boolean defaultValue) {
		String value = getProperty(key);
		return value == null || value.trim().length() == 0 ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
	}

	public int getProperty(String key, int defaultValue) {
		String value = getProperty(key);
		return value == null || value.trim().length() == 0 ? defaultValue : Integer.parseInt(value.trim());
	}

	/** Names of the element's own properties. */
	public String[] getProperties() {
		return extendProperties.stringPropertyNames().toArray(new String[0]);
	}
}
