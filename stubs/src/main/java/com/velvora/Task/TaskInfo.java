/* Stand-in for the platform scheduler's program entry (com.velvora.Task): one program of a scheduled task, with its class, its interval in seconds and its attributes. */
package com.velvora.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskInfo {
	private final String className;
	private final long interval;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public TaskInfo(String className, long interval) {
		this.className = className;
		this.interval = interval;
	}

	public String getClassName() { return className; }
	public long getInterval() { return interval; }
	public String getAttribute(String name) { return attributes.get(name); }
	public void setAttribute(String name, String value) { attributes.put(name, value); }
}
