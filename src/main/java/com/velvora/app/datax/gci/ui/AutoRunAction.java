/*
 * Runs a whole task once per task object, marking it with a ran property and keeping the inherited
 * progress bar indeterminate while task.start() executes.
 */
package com.velvora.app.datax.gci.ui;

import com.velvora.are.ARE;
import com.velvora.are.task.Task;

public class AutoRunAction extends SingleModeAction{
	private Task task = null;

	public AutoRunAction(){
		super("自动运行任务");
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public void run() {
		boolean ran = task.getProperty("ran", false);
		if(ran){
			ARE.getLog().warn("该任务已经做过自动运行，不允许再次运行，除非重新启动程序！");
			return;
		}
		// The mark is set before starting, so a second call during or after this run is refused.
		task.setProperty("ran", "true");
		getProgressBar().setIndeterminate(true);
		ARE.getLog().info("开始自动运行任务......");
		task.start();
		ARE.getLog().info("自动任务运行结束！");
		getProgressBar().setIndeterminate(false);
	}

}
