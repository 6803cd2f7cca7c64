/*
 * Same send-back request as AnyBackTaskExtReq but without the separate partition field: the
 * process instance id is itself tagged as the partition field. It is a serializable bean whose
 * annotations declare the checks, with accessors that only read and write fields.
 */
package com.velvora.app.bpm.cs.dto.anybacktask;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class AnyBackTaskReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Serves both as the instance id and as the partition value, so it is declared non-empty with
     * at most 100 characters.
     */
    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    @PartitionField
    private String processInstanceId;

    @Description("流程任务号")
    @NotEmpty
    @Length(max = 100)
    private String taskId;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Description("退回到的节点号")
    @NotEmpty
    @Length(max = 50)
    private String backToNode;

    /**
     * Defaults to false when the caller omits it, as recommit does, since both are primitives.
     */
    @Description("如果是退回到任务池节点时是否设置处理人")
    private boolean poolUserSeted;

    @Description("重新提交给发起退回的人")
    private boolean recommit;

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getBackToNode() {
        return backToNode;
    }

    public boolean isPoolUserSeted() {
        return poolUserSeted;
    }

    public boolean isRecommit() {
        return recommit;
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

    public void setBackToNode(final String backToNode) {
        this.backToNode = backToNode;
    }

    public void setPoolUserSeted(final boolean poolUserSeted) {
        this.poolUserSeted = poolUserSeted;
    }

    public void setRecommit(final boolean recommit) {
        this.recommit = recommit;
    }

    /**
     * Lists all six fields in declaration order, and null values print as "null".
     */
    public String toString() {
        return "AnyBackTaskReq(processInstanceId=" + this.getProcessInstanceId() + ", taskId=" + this.getTaskId() + ", tenantId=" + this.getTenantId() + ", backToNode=" + this.getBackToNode() + ", poolUserSeted=" + this.isPoolUserSeted() + ", recommit=" + this.isRecommit() + ")";
    }
}
