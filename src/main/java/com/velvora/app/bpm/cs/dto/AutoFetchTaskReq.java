/*
 * Carries the inputs for automatically claiming a task: who will handle it, their organisation,
 * the process definition and node to draw from, the tenant, and a list of object types. It is a
 * plain mutable holder with no logic beyond its accessors. tenantId is the only field marked
 * @NotEmpty, and assignee and orgId each carry a 50-character @Length limit.
 */
package com.velvora.app.bpm.cs.dto;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.util.Arrays;

/**
 * 自动认领任务入参
 */
public class AutoFetchTaskReq {
	/**
	 * 处理人编号
	 */
	@Description("处理人编号")
	@Length(max = 50)
	private String assignee;
	
	/**
	 * 机构号
	 */
    @Description("机构号")
    @Length(max = 50)
    private String orgId;
    
    /**
     * 流程定义编号
     */
    @Description("流程定义编号")
    private String processDefinitionId;
    
    /**
     * 节点定义号
     */
    @Description("节点定义号")
    private String taskDefinitionKey;
    
    /**
     * 业务系统号
     */
    @Description("业务系统号")
    @NotEmpty
    private String tenantId;
    
    /**
     * 对象类型
     */
    @Description("对象类型")
    private String[] objectType;

    public String getAssignee() {
        return assignee;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public String getTaskDefinitionKey() {
        return taskDefinitionKey;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String[] getObjectType() {
        return objectType;
    }

    public void setAssignee(final String assignee) {
        this.assignee = assignee;
    }

    public void setOrgId(final String orgId) {
        this.orgId = orgId;
    }

    public void setProcessDefinitionId(final String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public void setTaskDefinitionKey(final String taskDefinitionKey) {
        this.taskDefinitionKey = taskDefinitionKey;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Stores the caller's array reference as given and accepts null, so later changes to that
     * array are seen through getObjectType and toString.
     */
    public void setObjectType(final String[] objectType) {
        this.objectType = objectType;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints the array's contents, so {"A","B"} shows as [A, B] and a null
        // array as null, rather than the type-and-hash text an array's own toString gives.
        return "AutoFetchTaskReq(assignee=" + this.getAssignee() + ", orgId=" + this.getOrgId() + ", processDefinitionId=" + this.getProcessDefinitionId() + ", taskDefinitionKey=" + this.getTaskDefinitionKey() + ", tenantId=" + this.getTenantId() + ", objectType=" + Arrays.deepToString(this.getObjectType()) + ")";
    }
}
