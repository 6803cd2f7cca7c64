/*
 * Wraps a list of TaskDef entries, stored as given and not copied. @Valid makes a validator check
 * every TaskDef, and through TaskDef's own @Valid lists, every TaskButton and Variable as well.
 */
package com.velvora.app.bpm.cs.dto.querytaskdefs;

import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

public class QueryTaskDefsRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	@Description("流程节点列表")
	@Valid
	private List<TaskDef> taskDefs;

	public List<TaskDef> getTaskDefs() {
		return taskDefs;
	}

	public void setTaskDefs(List<TaskDef> taskDefs) {
		this.taskDefs = taskDefs;
	}

	@Override
	public String toString() {
		return "QueryTaskDefsRsp(taskDefs=" + this.getTaskDefs() + ")";
	}
	
	
}
