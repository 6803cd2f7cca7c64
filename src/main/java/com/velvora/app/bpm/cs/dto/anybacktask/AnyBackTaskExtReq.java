/*
 * Carries the input for sending a running process task back to an earlier node, as a serializable
 * bean of annotated fields with plain getters and setters and no logic of its own. Unlike
 * AnyBackTaskReq, which tags processInstanceId as its partition field, this class takes the
 * partition value as a separate required field, so the partition value need not be the process
 * instance id. The annotations declare the checks, and the accessors only read and write fields.
 */
package com.velvora.app.bpm.cs.dto.anybacktask;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * @Description 回退功能扩展 = 通用回退 + 分区字段
 */
public class AnyBackTaskExtReq implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Description("分区字段")
    @NotEmpty
    @PartitionField
    private String partitionField;

    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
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
     * Primitive, so an unset flag reads false rather than null; the same holds for recommit.
     */
    @Description("如果是任务池时是否设置处理人")
    private boolean poolUserSeted;

    @Description("重新提交给发起退回的人")
    private boolean recommit;

    public String getPartitionField() {
        return partitionField;
    }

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

    public void setPartitionField(final String partitionField) {
        this.partitionField = partitionField;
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
     * Builds the text through the getters, so every field appears, and null values print as
     * "null".
     */
    public String toString() {
        return "AnyBackTaskExtReq(partitionField=" + this.getPartitionField() + ", processInstanceId=" + this.getProcessInstanceId() + ", taskId=" + this.getTaskId() + ", tenantId=" + this.getTenantId() + ", backToNode=" + this.getBackToNode() + ", poolUserSeted=" + this.isPoolUserSeted() + ", recommit=" + this.isRecommit() + ")";
    }
}
