/*
 * Stand-in for the older platform batch engine's task (com.velvora.are.task.Task): runs its targets' units in file
 * order, stopping at the first unit that does not return 1; one unit can be run by hand. Task properties fall back
 * to the ARE properties.
 */
package com.velvora.are.task;

import java.util.ArrayList;
import java.util.List;

import com.velvora.are.ARE;

public class Task extends TaskObject {
	protected final List<Target> targets = new ArrayList<Target>();
	protected boolean parallelRun = false;
	protected boolean traceOn = false;
	protected int lastUnitExecuteStatus = ExecuteUnit.STATUS_UNEXECUTED;

	public String getProperty(String key) {
		String value = super.getProperty(key);
		return value == null ? ARE.getProperty(key) : value;
	}

	public boolean isParallelRun() { return parallelRun; }
	public boolean isTraceOn() { return traceOn; }
	public void setTraceOn(boolean traceOn) { this.traceOn = traceOn; }
	public int getTargetCount() { return targets.size(); }
	public Target[] getTargets() { return targets.toArray(new Target[0]); }
	public int getLastUnitExecuteStatus() { return lastUnitExecuteStatus; }

	public void addTarget(Target target) {
		target.task = this;
		targets.add(target);
	}

	public Target getTarget(String name) {
		for (Target t : targets)
			if (t.getName().equals(name)) return t;
		return null;
	}

	/** Runs every target; returns the status of the last unit run. */
	public int start() {
		for (Target t : targets)
			if (t.execute() != ExecuteUnit.STATUS_SUCCESS) break;
		return lastUnitExecuteStatus;
	}

	/** Runs one unit by hand; returns its status. */
	public int executeUnit(String target, String unit) {
		return runUnit(getTarget(target).getUnit(unit));
	}

	int runUnit(ExecuteUnit u) {
		u.getTarget().currentUnit = u.getName();
		ARE.getLog().info("task " + name + " unit " + u.getName() + " start");
		try {
			lastUnitExecuteStatus = u.execute();
		} catch (RuntimeException e) {
			ARE.getLog().error("unit " + u.getName() + " failed", e);
			lastUnitExecuteStatus = ExecuteUnit.STATUS_FAILURE;
		}
		ARE.getLog().info("task " + name + " unit " + u.getName() + " status " + lastUnitExecuteStatus);
		return lastUnitExecuteStatus;
	}
}
