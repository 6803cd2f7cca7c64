/*
 * Stand-in for the platform's batch start (com.velvora.task.TaskRunner): initialises ARE from etc/are.xml, runs the task
 * file given as the first argument and exits with the last unit's status (0 when every unit succeeded).
 */
package com.velvora.task;

import com.velvora.are.ARE;

public class TaskRunner {
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: TaskRunner etc/task/<name>.xml [are.xml]");
			System.exit(64);
		}
		ARE.init(args.length > 1 ? args[1] : ARE.DEFAULT_CONFIG);
		Task task = TaskBuilder.buildTaskFromXML(args[0]);
		if (task == null) System.exit(66);
		int status = task.start();
		System.exit(status == ExecuteUnit.STATUS_SUCCESS ? 0 : status);
	}
}
