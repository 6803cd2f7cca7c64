/* Stand-in for the platform scheduler's program base (com.velvora.Task.ExecProgram.ExecAbstract): run() is called once per interval; ti holds the program's settings from TaskConfig.xml. */
package com.velvora.Task.ExecProgram;

import com.velvora.Task.TaskInfo;

public abstract class ExecAbstract implements Runnable {
	protected TaskInfo ti;

	public void setTaskInfo(TaskInfo ti) { this.ti = ti; }
	public TaskInfo getTaskInfo() { return ti; }

	public abstract void run();
}
