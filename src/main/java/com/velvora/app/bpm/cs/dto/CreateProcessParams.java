/*
 * Holds the inputs for starting a process instance: the process configuration key and definition
 * id, the type and number of the business object it concerns, the starting user and organisation,
 * the tenant, and a BusinessObject. None of these fields carries a validation annotation here.
 * Each setter overwrites its field and each getter returns it unchanged, so any field left unset
 * stays null.
 */
package com.velvora.app.bpm.cs.dto;

import com.velvora.amps.arem.annotation.Description;
import com.velvora.amps.arpe.businessobject.BusinessObject;

/**
 * 创建流程入参
 */
public class CreateProcessParams {

    /**
     * 流程配置编号
     */
    @Description("流程配置编号")
    private String processDefinitionKey;

    /**
     * 流程定义编号
     */
    @Description("流程定义编号")
    private String processDefinitionId;

    /**
     * 对象类型
     */
    @Description("对象类型")
    private String objectType;

    /**
     * 对象编号
     */
    @Description("对象编号")
    private String objectNo;

    /**
     * 流程发起人
     */
    @Description("流程发起人")
    private String startUser;

    /**
     * 发起机构
     */
    @Description("发起机构")
    private String startOrg;

    /**
     * 业务系统号
     */
    @Description("业务系统号")
    private String tenantId;

    /**
     * 创建流程实例时的业务对象
     */
    private BusinessObject createBusinessObject;

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getObjectNo() {
		return objectNo;
	}

	public String getStartUser() {
		return startUser;
	}

	public String getStartOrg() {
		return startOrg;
	}

	public String getTenantId() {
		return tenantId;
	}

	public BusinessObject getCreateBusinessObject() {
		return createBusinessObject;
	}

	public void setProcessDefinitionKey(final String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}

	public void setProcessDefinitionId(final String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setObjectType(final String objectType) {
		this.objectType = objectType;
	}

	public void setObjectNo(final String objectNo) {
		this.objectNo = objectNo;
	}

	public void setStartUser(final String startUser) {
		this.startUser = startUser;
	}

	public void setStartOrg(final String startOrg) {
		this.startOrg = startOrg;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * Keeps the reference passed in, so getCreateBusinessObject later returns the same object the
	 * caller holds.
	 */
	public void setCreateBusinessObject(final BusinessObject createBusinessObject) {
		this.createBusinessObject = createBusinessObject;
	}

	@Override
	public String toString() {
		// String concatenation calls toString on createBusinessObject, so that part of the text
		// depends on BusinessObject. A null field, like any null String here, appears as the word
		// null.
		return "CreateProcessParams(processDefinitionKey=" + this.getProcessDefinitionKey() + ", processDefinitionId=" + this.getProcessDefinitionId() + ", objectType=" + this.getObjectType() + ", objectNo=" + this.getObjectNo() + ", startUser=" + this.getStartUser() + ", startOrg=" + this.getStartOrg() + ", tenantId=" + this.getTenantId() + ", createBusinessObject=" + this.getCreateBusinessObject() + ")";
	}
}
