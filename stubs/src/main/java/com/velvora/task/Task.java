/*
 * Stand-in for the platform batch engine's task (com.velvora.task.Task): runs the units of its targets in file order
 * and stops at the first unit that does not return 1. Task properties fall back to the ARE properties.
 */
package com.velvora.task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.velvora.are.ARE;

public class Task extends TaskObject {
	protected final List<Target> targets = new ArrayList<Target>();
	protected final Map<String, Object> arguments = new LinkedHashMap<String, Object>();
	protected int lastUnitExecuteStatus = ExecuteUnit.STATUS_UNEXECUTED;

	protected TaskObject getParent() { return null; }

	public String getProperty(String key) {
		String value = super.getProperty(key);
		return value == null ? ARE.getProperty(key) : value;
	}

	public List<Target> getTargets() { return targets; }

	public void addTarget(Target target) {
		target.setTask(this);
		targets.add(target);
	}

	public Object getArgument(String key) { return arguments.get(key); }
	public void setArgument(String key, Object value) { arguments.put(key, value); }
	public int getLastUnitExecuteStatus() { return lastUnitExecuteStatus; }

	/** Runs every unit; returns the status of the last unit run. */
	public int start() {
		for (Target target : targets) {
			for (ExecuteUnit unit : target.getUnits()) {
				ARE.getLog().info("task " + name + " unit " + unit.getName() + " start");
				try {
					lastUnitExecuteStatus = unit.execute();
				} catch (RuntimeException e) {
					ARE.getLog().error("unit " + unit.getName() + " failed", e);
					lastUnitExecuteStatus = ExecuteUnit.STATUS_FAILURE;
				}
				ARE.getLog().info("task " + name + " unit " + unit.getName() + " status " + lastUnitExecuteStatus);
				if (lastUnitExecuteStatus != ExecuteUnit.STATUS_SUCCESS) return lastUnitExecuteStatus;
			}
		}
		return lastUnitExecuteStatus;
	}

	// producers record the status of each unit they run (016/019 PoolListener read it)
	public void setLastUnitExecuteStatus(int status) { this.lastUnitExecuteStatus = status; }
}
