/*
 * Holds what starting a process instance produced: the instance id, the current task, and the
 * definition identifiers. Only processInstId is declared non-empty. The task and definition fields
 * are optional and, like the id, capped at 100 characters.
 */
package com.velvora.app.bpm.cs.dto.createprocessinst;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * @Description 创建流程实例出参
 */
public class CreateProcessInstRsp implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The one required output; a response without it fails the non-empty check.
     */
    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    private String processInstId;

    @Description("任务号")
    @Length(max = 100)
    private String taskId;

    @Description("流程任务名称")
    @Length(max = 100)
    private String taskName;

    /**
     * Named processDefId and procDefKey here, unlike processDefinitionId and processDefinitionKey
     * in CreateProcessInstReq, so code that maps between the two classes must pair them by
     * meaning, not by name.
     */
    @Description("流程定义号")
    @Length(max = 100)
    private String processDefId;

    @Description("流程配置编号")
    @Length(max = 100)
    private String procDefKey;

    /**
     * Holds the node definition number, which is separate from taskId, the id of the task itself.
     */
    @Description("节点定义号")
    @Length(max = 100)
    private String taskDefKey;

    public String getProcessInstId() {
        return processInstId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public String getProcDefKey() {
        return procDefKey;
    }

    public String getTaskDefKey() {
        return taskDefKey;
    }

    public void setProcessInstId(final String processInstId) {
        this.processInstId = processInstId;
    }

    public void setTaskId(final String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(final String taskName) {
        this.taskName = taskName;
    }

    public void setProcessDefId(final String processDefId) {
        this.processDefId = processDefId;
    }

    public void setProcDefKey(final String procDefKey) {
        this.procDefKey = procDefKey;
    }

    public void setTaskDefKey(final String taskDefKey) {
        this.taskDefKey = taskDefKey;
    }

    /**
     * Built from the getters, so all six fields appear.
     */
    public String toString() {
        return "CreateProcessInstRsp(processInstId=" + this.getProcessInstId() + ", taskId=" + this.getTaskId() + ", taskName=" + this.getTaskName() + ", processDefId=" + this.getProcessDefId() + ", procDefKey=" + this.getProcDefKey() + ", taskDefKey=" + this.getTaskDefKey() + ")";
    }
}
