/*
 * Request payload naming a process instance and a tenant, plus an optional Boolean flag. Values
 * are stored without checks, and constraints are left to the field annotations. processInstanceId
 * is the only @PartitionField.
 */
package com.velvora.app.bpm.cs.dto.histasksbyprocessinst;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.acsc.query.annotation.QueryRule;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

@QueryRule(groupBy = {}, orderBy = {})
public class HisTasksByProcessinstReq implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@Description("流程实例号")
	@NotEmpty
	@PartitionField
	@Length(max=100)
	private String processInstanceId;
	
	@Description("业务系统号")
	@NotEmpty
	@Length(max=50)
	private String tenantId;

	// A boxed Boolean with no constraint annotations, so it has three states: true, false, or null
	// when the caller leaves it out. Reading it into a primitive boolean while it is null throws
	// NullPointerException.
	@Description("包括开始，结束，网关等所有数据")
	private Boolean allActInsts;
	
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public Boolean getAllActInsts() {
		return allActInsts;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setAllActInsts(Boolean allActInsts) {
		this.allActInsts = allActInsts;
	}

	@Override
	public String toString() {
		return "HisTasksByProcessinstReq(processInstanceId=" + this.getProcessInstanceId() + ", tenantId="
				+ this.getTenantId() + ", allActInsts=" + this.getAllActInsts() + ")";
	}
	
	
}
