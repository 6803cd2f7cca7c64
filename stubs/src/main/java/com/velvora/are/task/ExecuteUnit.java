/* Stand-in for the older platform batch engine's unit (com.velvora.are.task.ExecuteUnit): execute() returns 1 (done) or 2 (failed). */
package com.velvora.are.task;

import com.velvora.are.ARE;

public abstract class ExecuteUnit extends TaskObject {
	public static final int STATUS_UNEXECUTED = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILURE = 2;

	protected Target target;
	/** Names of the units this unit hands on to (the task file's route elements). */
	protected String[] routes = new String[0];

	public ExecuteUnit() { logger = ARE.getLog(); }

	public Target getTarget() { return target; }
	public void setTarget(Target target) { this.target = target; }
	public int getRouteCount() { return routes.length; }

	public abstract int execute();
}
