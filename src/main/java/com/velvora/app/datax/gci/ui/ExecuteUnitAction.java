/*
 * Runs one unit of a task, chosen by target and unit name, after checking that a selection exists,
 * that the unit allows manual execution and that the business dates are known.
 */
package com.velvora.app.datax.gci.ui;

import com.velvora.are.ARE;
import com.velvora.are.task.ExecuteUnit;
import com.velvora.are.task.Task;

public class ExecuteUnitAction extends SingleModeAction{
	private Task task = null;
	private String target = null;
	private String unit = null;

	public ExecuteUnitAction(){
		super("手工执行特定功能");
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void run() {
		if(task == null || target == null || unit == null){
			ARE.getLog().warn("没有选中可执行的任务和单元！");
			return;
		}
		ExecuteUnit u = task.getTarget(target).getUnit(unit);
		// allowManualExecute defaults to false, so a unit without this property is refused.
		if(!u.getProperty("allowManualExecute", false)){
			ARE.getLog().warn(new StringBuffer().append("单元[").append(target).append(".").append(unit)
					.append("]不允许单独自行！").toString());
			return;
		}
		// 业务日期未确定时，只允许运行初始化单元
		if(ARE.getProperty("bizDate") == null || ARE.getProperty("inputDate") == null){
			// Either bizDate or inputDate being null is enough to block every unit except the one
			// named InitGCISession.
			if(!u.getName().equals("InitGCISession")){
				ARE.getLog().error("程序无法确定业务日期，请确认<-初始化程序运行环境[InitGCISession]->单元已经成功运行！");
				return;
			}
		}
		// The progress bar stays indeterminate from here until executeUnit returns.
		getProgressBar().setIndeterminate(true);
		ARE.getLog().info(new StringBuffer().append("单元[").append(u.getDescribe())
				.append("]开始运行......").toString());
		task.executeUnit(target, unit);
		ARE.getLog().info(new StringBuffer().append("单元[").append(u.getDescribe())
				.append("]运行结束！").toString());
		getProgressBar().setIndeterminate(false);
	}

}
