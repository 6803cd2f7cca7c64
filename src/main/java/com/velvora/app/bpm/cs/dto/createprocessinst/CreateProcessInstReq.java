/*
 * Holds the input for starting a process instance: which definition to use, the business object it
 * concerns, who starts it and from which organization, the tenant, and optional typed variables.
 * Neither processDefinitionKey nor processDefinitionId is declared non-empty, while the other five
 * strings are. Each entry of processVariables is checked against its own ProcessVariable
 * annotations through @Valid.
 */
package com.velvora.app.bpm.cs.dto.createprocessinst;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

/**
 * @Description 创建流程实例入参
 */
public class CreateProcessInstReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * No annotation requires this field or processDefinitionId to be set, so a request may carry
     * both of them, one of them or neither.
     */
    @Description("流程配置编号")
    @Length(max = 100)
    private String processDefinitionKey;

    @Description("流程定义编号")
    @Length(max = 100)
    private String processDefinitionId;

    @Description("对象类型")
    @NotEmpty
    @Length(max = 100)
    private String objectType;

    @Description("对象编号")
    @NotEmpty
    @Length(max = 100)
    private String objectNo;

    @Description("流程发起人")
    @NotEmpty
    @Length(max = 50)
    private String startUser;

    @Description("发起机构")
    @NotEmpty
    @Length(max = 50)
    private String startOrg;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Description("流程参数")
    @Valid
    private List<ProcessVariable> processVariables;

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

    public List<ProcessVariable> getProcessVariables() {
        return processVariables;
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
     * Stores the caller's list reference as it is, so later changes to that list show through this
     * request.
     */
    public void setProcessVariables(final List<ProcessVariable> processVariables) {
        this.processVariables = processVariables;
    }

    /**
     * processVariables prints through List.toString, which renders each entry with
     * ProcessVariable.toString.
     */
    public String toString() {
        return "CreateProcessInstReq(processDefinitionKey=" + this.getProcessDefinitionKey() + ", processDefinitionId=" + this.getProcessDefinitionId() + ", objectType=" + this.getObjectType() + ", objectNo=" + this.getObjectNo() + ", startUser=" + this.getStartUser() + ", startOrg=" + this.getStartOrg() + ", tenantId=" + this.getTenantId() + ", processVariables=" + this.getProcessVariables() + ")";
    }
}
