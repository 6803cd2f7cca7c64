/* Stand-in for the older platform batch engine's target (com.velvora.are.task.Target): the units of one step, run in order. */
package com.velvora.are.task;

import java.util.ArrayList;
import java.util.List;

public class Target extends TaskObject {
	protected Task task;
	protected boolean enabled = true;
	protected String currentUnit = null;
	protected final List<ExecuteUnit> units = new ArrayList<ExecuteUnit>();

	public Task getTask() { return task; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public int getUnitCount() { return units.size(); }
	public String getCurrentUnit() { return currentUnit; }
	public ExecuteUnit[] getUnits() { return units.toArray(new ExecuteUnit[0]); }

	public void addUnit(ExecuteUnit unit) {
		unit.setTarget(this);
		units.add(unit);
	}

	public ExecuteUnit getUnit(String name) {
		for (ExecuteUnit u : units)
			if (u.getName().equals(name)) return u;
		return null;
	}

	/** Runs the enabled target's units in order, stopping at the first that does not return 1. */
	public int execute() {
		int status = ExecuteUnit.STATUS_SUCCESS;
		if (!enabled) return status;
		for (ExecuteUnit u : units) {
			status = task.runUnit(u);
			if (status != ExecuteUnit.STATUS_SUCCESS) break;
		}
		currentUnit = null;
		return status;
	}
}
