/*
 * Carries a request to send a task back one step within a process instance, with an explicit
 * partition value held apart from the instance identifier. It names the instance, the task and the
 * tenant, plus two flags that shape how the return is handled. Both flags are primitive booleans,
 * so a request that never sets them sends false.
 */
package com.velvora.app.bpm.cs.dto.taskbackstep;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * @描述 环节退回（带分区字段）
 */
public class TaskBackStepExtReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Required with no declared length limit. As the partition field it must be set, even though
     * processInstanceId also identifies the instance.
     */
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

    /**
     * The tenant here allows up to 100 characters, while the take-back requests allow 50.
     */
    @Description("业务系统号")
    @NotEmpty
    @Length(max = 100)
    private String tenantId;

    /**
     * Per its description, decides whether a handler is set when the return lands on a task-pool
     * node.
     */
    @Description("如果是退回到任务池节点时是否设置处理人")
    private boolean poolUserSeted;

    /**
     * Per its description, resubmits to the person who started the return.
     */
    @Description(value = "重新提交给发起退回的人")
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

    public void setPoolUserSeted(final boolean poolUserSeted) {
        this.poolUserSeted = poolUserSeted;
    }

    public void setRecommit(final boolean recommit) {
        this.recommit = recommit;
    }

    public String toString() {
        return "TaskBackStepExtReq(partitionField=" + this.getPartitionField() + ", processInstanceId=" + this.getProcessInstanceId() + ", taskId=" + this.getTaskId() + ", tenantId=" + this.getTenantId() + ", poolUserSeted=" + this.isPoolUserSeted() + ", recommit=" + this.isRecommit() + ")";
    }
}
