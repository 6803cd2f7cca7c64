/*
 * Response wrapper holding one list of TaskInstance entries. The list reference is stored and
 * returned as given, so caller and holder share it, and it stays null until set.
 */
package com.velvora.app.bpm.cs.dto.histasksbyprocessinst;

import com.velvora.aecd.common.constant.PartitionMergeType;
import com.velvora.amps.acsc.partition.annotation.PartitionMerge;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.TaskInstance;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

public class BackToTasksRsp implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@Description("任务列表")
	@Valid
	@PartitionMerge(PartitionMergeType.APPEND)
	private List<TaskInstance> tasks;
	
	public List<TaskInstance> getTasks() {
		return tasks;
	}

	public void setTasks(List<TaskInstance> tasks) {
		this.tasks = tasks;
	}

	@Override
	public String toString() {
		return "BackToTasksRsp(tasks=" + this.getTasks() + ")";
	}
}
