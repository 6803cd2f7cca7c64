/*
 * Holds two keys, process definition id and tenant id, the same ones QueryTaskDefPropsReq carries,
 * minus the node key.
 */
package com.velvora.app.bpm.cs.dto.querytaskdefs;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class QueryTaskDefsReq implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This field is named procDefId here but processDefinitionId in QueryTaskDefPropsReq. Both
	 * allow 100 characters, and tenantId allows 50 in both classes.
	 */
	@Description("流程定义编号")
	@Length(max=100)
	@NotEmpty
	private String procDefId;
	
	@Description("业务系统号")
	@NotEmpty
	@Length(max=50)
	private String tenantId;

	public String getProcDefId() {
		return procDefId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String toString() {
		return "QueryTaskDefsReq(procDefId=" + this.getProcDefId() + ", tenantId=" + this.getTenantId() + ")";
	}
	
	
}
