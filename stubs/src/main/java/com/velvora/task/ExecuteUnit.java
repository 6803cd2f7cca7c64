/* Stand-in for the platform batch engine's unit (com.velvora.task.ExecuteUnit): execute() returns 1 (done) or 2 (failed). */
package com.velvora.task;

import java.lang.reflect.Method;
import java.util.Properties;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;

public abstract class ExecuteUnit extends TaskObject {
	public static final int STATUS_UNEXECUTED = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILURE = 2;

	protected Target target;
	protected Log logger = ARE.getLog();

	/** The target and properties TaskBuilder hands the unit it is creating (read by the unit's field initialisers). */
	static final ThreadLocal<Object[]> CREATING = new ThreadLocal<Object[]>();

	protected ExecuteUnit() {
		Object[] creating = CREATING.get();
		CREATING.remove();
		if (creating == null) return;
		target = (Target) creating[0];
		properties.putAll((Properties) creating[1]);
	}

	public Target getTarget() { return target; }
	public void setTarget(Target target) { this.target = target; }
	public Task getTask() { return target.getTask(); }
	protected TaskObject getParent() { return target; }

	public abstract int execute();

	/** Sets each unit property on this unit's bean setter of the same name, its ${name}s expanded. */
	public void transferUnitProperties() {
		Properties expanded = new Properties();
		for (String key : properties.stringPropertyNames())
			expanded.setProperty(key, expand(properties.getProperty(key)));
		transferObjectProperties(this, expanded);
	}

	/** The value with each ${name} replaced by the task's property name (else the ARE setting, e.g. fileDate). */
	protected String expand(String value) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\{(\\w+)\\}").matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = getTask().getProperty(m.group(1));
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(v == null ? "" : v));
		}
		return m.appendTail(sb).toString();
	}

	/** Same as transferUnitProperties. */
	public void transferProperties() {
		transferUnitProperties();
	}

	/** Sets each unit property on the given object's bean setter of the same name. */
	public void transferObjectProperties(Object o) {
		transferObjectProperties(o, properties);
	}

	protected static void transferObjectProperties(Object o, Properties props) {
		if (o == null) return;
		for (String key : props.stringPropertyNames()) {
			String setter = "set" + key.substring(0, 1).toUpperCase() + key.substring(1);
			for (Method m : o.getClass().getMethods()) {
				if (!m.getName().equals(setter) || m.getParameterTypes().length != 1) continue;
				try {
					Class<?> t = m.getParameterTypes()[0];
					String v = props.getProperty(key);
					if (t == String.class) m.invoke(o, v);
					else if (t == int.class || t == Integer.class) m.invoke(o, Integer.valueOf(v.trim()));
					else if (t == boolean.class || t == Boolean.class) m.invoke(o, Boolean.valueOf(v.trim()));
					else if (t == long.class || t == Long.class) m.invoke(o, Long.valueOf(v.trim()));
					else if (t == double.class || t == Double.class) m.invoke(o, Double.valueOf(v.trim()));
					else continue;
					break;
				} catch (Exception e) {
					throw new IllegalArgumentException("cannot set property " + key + " on " + o.getClass().getName(), e);
				}
			}
		}
	}

	// the status of the unit's last run, as producers record it
	protected int executeStatus = STATUS_UNEXECUTED;
	public int getExecuteStatus() { return executeStatus; }
	public void setExecuteStatus(int executeStatus) { this.executeStatus = executeStatus; }
}
