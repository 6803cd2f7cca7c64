/*
 * Starts the accounting batch: initialises the runtime from args[0] or etc/are.xml, then builds
 * and starts the task named by accTaskFile, logging fatally on failure.
 */
package com.velvora.app.datax.gci;

import com.velvora.are.ARE;
import com.velvora.task.Task;
import com.velvora.task.TaskBuilder;

public class PloanBatchAcc {
	public static void main(String[] args) {
		if(args.length > 0) ARE.init(args[0]);
		else ARE.init("etc/are.xml");
		String taskFile = ARE.getProperty("accTaskFile");
		if(taskFile == null) ARE.getLog().fatal("没有定义任务配置文件！");
		Task task = TaskBuilder.buildTaskFromXML(taskFile);
		if(task != null)
			task.start();
		else
			ARE.getLog().fatal("创建任务失败！");
	}
}
