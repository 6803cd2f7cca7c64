/*
 * Holds one user's ID with two task counts, undone and done.
 */
package com.seldetia.dspc.entity;

public class TaskInfo{

	private static final long serialVersionUID = -8293588252490448559L;
	private String userId;
	/**
	 * Counts are primitive ints, so a default-built instance reports 0 for both while userId stays
	 * null.
	 */
	private int undoTask;
	private int doneTask; 
	/** 默认构造函数 */
	public TaskInfo() {
	}
	public TaskInfo(
			String userId,
    		int  undoTask,
    		int  doneTask
    		){
	this.userId = userId ;
	this.undoTask = undoTask ;
	this.doneTask = doneTask ;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getUndoTask() {
		return undoTask;
	}
	public void setUndoTask(int undoTask) {
		this.undoTask = undoTask;
	}
	public int getDoneTask() {
		return doneTask;
	}
	public void setDoneTask(int doneTask) {
		this.doneTask = doneTask;
	}
	

}
