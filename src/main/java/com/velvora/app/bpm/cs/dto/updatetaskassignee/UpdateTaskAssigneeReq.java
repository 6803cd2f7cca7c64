/*
 * Carries a request to change who handles a pending task, naming the process instance, the task in
 * it, the tenant (business system) and the new assignee. Callers fill it through setters and
 * readers use getters. Each field is required and length-capped by its annotations.
 */
package com.velvora.app.bpm.cs.dto.updatetaskassignee;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * @description: 变更待办实例请求参数
 */
public class UpdateTaskAssigneeReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Capped at 100 characters. Of the four fields, only this one is tagged as the partition
     * field, so requests are split by process instance.
     */
    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    @PartitionField
    private String processInstanceId;

    @Description("任务实例号")
    @NotEmpty
    @Length(max = 100)
    private String taskId;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Description("变更的处理人")
    @NotEmpty
    @Length(max = 50)
    private String assignee;

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setProcessInstanceId(final String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public void setTaskId(final String taskId) {
        this.taskId = taskId;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setAssignee(final String assignee) {
        this.assignee = assignee;
    }

    /**
     * Builds the text through the getters, so an unset field prints as the word null rather than
     * failing.
     */
    public String toString() {
        return "UpdateTaskAssigneeReq(processInstanceId=" + this.getProcessInstanceId() + ", taskId=" + this.getTaskId() + ", tenantId=" + this.getTenantId() + ", assignee=" + this.getAssignee() + ")";
    }
}
