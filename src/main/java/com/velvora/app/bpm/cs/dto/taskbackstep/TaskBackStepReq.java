/*
 * Carries a request to send a task back one step, without a separate partition value, because the
 * process instance identifier is the partition field. Otherwise it matches TaskBackStepExtReq
 * field for field. The exception is that recommit and poolUserSeted are declared in the opposite
 * order, which also swaps their order in toString.
 */
package com.velvora.app.bpm.cs.dto.taskbackstep;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * @描述 环节退回
 */
public class TaskBackStepReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Required, at most 100 characters, and marked as the partition field.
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
    @Length(max = 100)
    private String tenantId;

    /**
     * A primitive boolean that reads false when never set. Per its description, it returns the
     * task to the person who started the return.
     */
    @Description(value = "重新提交给发起退回的人")
    private boolean recommit;

    /**
     * A primitive boolean that defaults to false. Per its description, it decides whether to set a
     * handler when the return targets a task-pool node.
     */
    @Description("如果是退回到任务池节点时是否设置处理人")
    private boolean poolUserSeted;

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public boolean isRecommit() {
        return recommit;
    }

    public boolean isPoolUserSeted() {
        return poolUserSeted;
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

    public void setRecommit(final boolean recommit) {
        this.recommit = recommit;
    }

    public void setPoolUserSeted(final boolean poolUserSeted) {
        this.poolUserSeted = poolUserSeted;
    }

    public String toString() {
        return "TaskBackStepReq(processInstanceId=" + this.getProcessInstanceId() + ", taskId=" + this.getTaskId() + ", tenantId=" + this.getTenantId() + ", recommit=" + this.isRecommit() + ", poolUserSeted=" + this.isPoolUserSeted() + ")";
    }

}
