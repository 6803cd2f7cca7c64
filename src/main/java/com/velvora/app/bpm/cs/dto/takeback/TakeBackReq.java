/*
 * Carries a plain take-back request for a process instance, with the acting user and tenant. Here
 * the process instance identifier itself is the partition field, so no separate partition value is
 * needed.
 */
package com.velvora.app.bpm.cs.dto.takeback;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class TakeBackReq implements Serializable {

	private static final long serialVersionUID = 1L;

	@Description("流程实例号")
	@NotEmpty
	@Length(max = 100)
	@PartitionField
	private String processInstanceId;

	/**
	 * Not marked NotEmpty, so a request may omit the user; the only declared rule is a
	 * 50-character maximum.
	 */
	@Description("用户号")
	@Length(max = 50)
	private String userId;

	@Description("业务系统号")
	@NotEmpty
	@Length(max = 50)
	private String tenantId;

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public String getUserId() {
		return userId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setProcessInstanceId(final String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * Concatenates the fields directly, so unset values print as null.
	 */
	public String toString() {
		return "TakeBackReq(processInstanceId=" + this.getProcessInstanceId() + ", userId=" + this.getUserId() + ", tenantId=" + this.getTenantId() + ")";
	}
}
