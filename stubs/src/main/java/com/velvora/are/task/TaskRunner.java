/*
 * Stand-in for the older platform batch engine's start (com.velvora.are.task): initialises ARE from etc/are.xml,
 * runs the task file given as the first argument and exits 0 when every unit succeeded.
 */
package com.velvora.are.task;

import com.velvora.are.ARE;

public class TaskRunner {
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: com.velvora.are.task.TaskRunner etc/task/<name>.xml [are.xml]");
			System.exit(64);
		}
		ARE.init(args.length > 1 ? args[1] : ARE.DEFAULT_CONFIG);
		int status = TaskBuilder.buildTaskFromXML(args[0]).start();
		System.exit(status == ExecuteUnit.STATUS_SUCCESS ? 0 : status);
	}
}
