/*
 * Holds the three string keys of a node query: process definition id, node key and tenant id, each
 * declared @NotEmpty. The class runs no checks itself, so its setters store any value, null
 * included, and the rules apply only where the annotations are processed.
 */
package com.velvora.app.bpm.cs.dto.querytaskdefprops;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class QueryTaskDefPropsReq implements Serializable{

	private static final long serialVersionUID = 1L;

	@Description("流程定义号")
	@NotEmpty
	@Length(max = 100)
	private String processDefinitionId;
	
	/**
	 * The node key and the tenant id allow 50 characters, half of the 100 allowed for
	 * processDefinitionId.
	 */
	@Description("节点定义号")
	@NotEmpty
	@Length(max = 50)
	private String taskDefinitionKey;
	
	@Description("业务系统号")
	@NotEmpty
	@Length(max = 50)
	private String tenantId;

	
	
	
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public String getTaskDefinitionKey() {
		return taskDefinitionKey;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setTaskDefinitionKey(String taskDefinitionKey) {
		this.taskDefinitionKey = taskDefinitionKey;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * A null field prints as the text null, so an empty request prints as
	 * QueryTaskDefPropsReq(processDefinitionId=null, taskDefinitionKey=null, tenantId=null).
	 */
	@Override
	public String toString() {
		return "QueryTaskDefPropsReq(processDefinitionId=" + this.getProcessDefinitionId() + ", taskDefinitionKey="
				+ this.getTaskDefinitionKey() + ", tenantId=" + this.getTenantId() + ")";
	}

	

}
