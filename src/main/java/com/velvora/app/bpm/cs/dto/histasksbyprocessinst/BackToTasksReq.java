/*
 * Request payload naming one process instance, one task within it and one tenant. Each value is a
 * String stored as given by plain getters and setters, with no checks in the class itself.
 * Constraints sit only in the field annotations.
 */
package com.velvora.app.bpm.cs.dto.histasksbyprocessinst;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.acsc.query.annotation.QueryRule;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

@QueryRule(groupBy = {}, orderBy = {})
public class BackToTasksReq implements Serializable{
	private static final long serialVersionUID = 1L;
	
	// Only this field carries @PartitionField; taskId and tenantId do not.
	@Description("流程实例号")
	@NotEmpty
	@PartitionField
	@Length(max=100)
	private String processInstanceId;
	
	@Description("流程任务号")
	@NotEmpty
	@Length(max=100)
	private String taskId;
	
	@Description("业务系统号")
	@NotEmpty
	@Length(max=50)
	private String tenantId;
	
	public String getProcessInstanceId() {
		return processInstanceId;
	}
	
	public String getTaskId() {
		return taskId;
	}
	
	public String getTenantId() {
		return tenantId;
	}
	
	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
	
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String toString() {
		// toString reads through the getters, so an unset field prints as the text "null".
		return "BackToTasksReq(processInstanceId=" + this.getProcessInstanceId() + ", taskId=" + this.getTaskId()
				+ ", tenantId=" + this.getTenantId() + ")";
	}
	
}
