/*
 * Request for the input parameters of a process definition within one tenant.
 */
package com.velvora.app.bpm.cs.dto.getprocessdefinputparas;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class GetProcessDefInputParasReq implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Neither processDefinitionKey nor processDefinitionId is marked not empty, so a request may
	 * carry either one, both or neither. Only tenantId is required. Both definition fields are
	 * limited to 100 characters and tenantId to 50.
	 */
	@Description("流程配置编号")
	@Length(max = 100)
	private String processDefinitionKey;

	@Description("流程定义编号")
	@Length(max = 100)
	private String processDefinitionId;

	@Description("业务系统号")
	@NotEmpty
	@Length(max = 50)
	private String tenantId;

	public String getProcessDefinitionKey(){
		return processDefinitionKey;
	}
	
	public String getProcessDefinitionId(){
		return processDefinitionId;
	}
	
	public String getTenantId(){
		return tenantId;
	}

	
	public void setProcessDefinitionKey(final String processDefinitionKey){
		this.processDefinitionKey=processDefinitionKey;
	}
	
	public void setProcessDefinitionId(final String processDefinitionId){
		this.processDefinitionId=processDefinitionId;
	}
	
	public void setTenantId(final String tenantId){
		this.tenantId=tenantId;
	}


@Override
	public String toString() {
		// Prints all three fields in declaration order, with null for any left unset, for example
		// processDefinitionKey=null when only the id was given.
		return "GetProcessDefInputParasReq(processDefinitionKey=" + this.getProcessDefinitionKey() + ", processDefinitionId=" + this.getProcessDefinitionId() + ", tenantId=" + this.getTenantId() + ")";
	}
}
