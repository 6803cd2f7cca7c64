/* Stand-in for the platform batch engine's target (com.velvora.task.Target): the units of one step, run in order. */
package com.velvora.task;

import java.util.ArrayList;
import java.util.List;

public class Target extends TaskObject {
	protected Task task;
	protected final List<ExecuteUnit> units = new ArrayList<ExecuteUnit>();

	public Task getTask() { return task; }
	public void setTask(Task task) { this.task = task; }
	protected TaskObject getParent() { return task; }
	public List<ExecuteUnit> getUnits() { return units; }

	public void addUnit(ExecuteUnit unit) {
		unit.setTarget(this);
		units.add(unit);
	}
}
