/*
 * Stand-in for the platform batch engine's producer unit (com.velvora.task.producer): open() readies the items; for
 * each item the unit sets the task argument (property argument, else the producer's own name for it) and runs the
 * units named in property units (classes, comma-separated; each set up from <class>.<name> properties), with the
 * listeners named in property listeners told of each item's run (taskStart, once the argument is set) and of each unit. Returns 1 when every run succeeded, else 2.
 */
package com.velvora.task.producer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;
import com.velvora.task.listener.TaskEventListener;

public abstract class Producer extends ExecuteUnit {

	public abstract void open() throws Exception;

	/** The next item, or null at the end. */
	protected abstract Object nextItem() throws Exception;

	protected abstract String argumentName();

	public void close() {
	}

	private List<Object> create(String names) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (String n : names.split("\\s*,\\s*")) {
			if (n.length() == 0) continue;
			Object o = Class.forName(n).getDeclaredConstructor().newInstance();
			Properties p = new Properties();
			for (String key : properties.stringPropertyNames())
				if (key.startsWith(n + ".")) p.setProperty(key.substring(n.length() + 1), properties.getProperty(key));
			if (o instanceof ExecuteUnit) {
				ExecuteUnit u = (ExecuteUnit) o;
				u.setName(o.getClass().getSimpleName());
				for (String key : p.stringPropertyNames()) u.setProperty(key, p.getProperty(key));
				u.setTarget(getTarget());
			} else {
				transferObjectProperties(o, p);
			}
			list.add(o);
		}
		return list;
	}

	public int execute() {
		int status = STATUS_SUCCESS;
		try {
			transferUnitProperties();
			List<Object> units = create(getProperty("units", ""));
			List<Object> listeners = create(getProperty("listeners", ""));
			open();
			String argument = getProperty("argument", argumentName());
			for (Object item = nextItem(); item != null; item = nextItem()) {
				getTask().setArgument(argument, item);
				for (Object l : listeners) ((TaskEventListener) l).taskStart(getTask());
				for (Object o : units) {
					ExecuteUnit u = (ExecuteUnit) o;
					for (Object l : listeners) ((TaskEventListener) l).unitStart(u, 0);
					int s;
					try {
						s = u.execute();
					} catch (RuntimeException e) {
						ARE.getLog().error("unit " + u.getName() + " failed", e);
						s = STATUS_FAILURE;
					}
					u.setExecuteStatus(s);
					getTask().setLastUnitExecuteStatus(s);
					for (Object l : listeners) ((TaskEventListener) l).unitEnd(u, s);
					if (s != STATUS_SUCCESS) status = STATUS_FAILURE;
				}
			}
		} catch (Exception e) {
			ARE.getLog().error(getName() + " failed", e);
			status = STATUS_FAILURE;
		} finally {
			close();
		}
		return status;
	}
}
