/*
 * Describes where a process task stands: the instance, task and process configuration it belongs
 * to, the current node and phase type, the previous node and phase type, the next node, and
 * whether it was sent back. The fields are independent and unvalidated. String fields stay null
 * until they are set, while backFlag, being a primitive boolean, starts as false.
 */
package com.velvora.app.bpm.cs.dto;

import com.velvora.amps.arem.annotation.Description;

/**
 * 流程任务属性
 */
public class TaskProps {
    
    /**
	 * 流程实例编号
	 */
    @Description("流程实例号")
	private String procInstId;
	
	/**
	 * 任务编号
	 */
    @Description("流程任务号")
	private String taskId;
	
	/**
	 * 流程配置编号
	 */
    @Description("流程配置编号")
	private String procDefKey;
	
	/**
	 * 当前节点编号
	 */
    @Description("当前节点号")
	private String curNodeId;
	
	/**
	 * 当前阶段类型
	 */
    @Description("当前阶段类型")
	private String curPhaseType;
	
	/**
	 * 上一个节点编号
	 */
    @Description("上一步节点号")
	private String lastNodeId;
	
	/**
	 * 上一步阶段类型
	 */
    @Description("上一步阶段类型")
	private String lastPhaseType;
	
	/**
	 * 下一步节点编号
	 */
    @Description("下一步节点号")
	private String nextNodeId;
	
	/**
	 * 是否退回的
	 */
    @Description("是否退回的")
	private boolean backFlag;
    
    public String getProcInstId() {
        return procInstId;
    }
        
    public String getTaskId() {
        return taskId;
    }
            
    public String getProcDefKey() {
        return procDefKey;
    }
        
    public String getCurNodeId() {
        return curNodeId;
    }
        
    public String getCurPhaseType() {
        return curPhaseType;
    }
    
    public String getLastNodeId() {
        return lastNodeId;
    }
        
    public String getLastPhaseType() {
        return lastPhaseType;
    }
        
    public String getNextNodeId() {
        return nextNodeId;
    }
        
    /**
     * Uses the is prefix because backFlag is a primitive boolean. It can never be null, so an
     * unset flag reads as false rather than unknown.
     */
    public boolean isBackFlag() {
        return backFlag;
    }

    public void setProcInstId(final String procInstId) {
        this.procInstId = procInstId;
    }

    public void setTaskId(final String taskId) {
        this.taskId = taskId;
    }

    public void setProcDefKey(final String procDefKey) {
        this.procDefKey = procDefKey;
    }

    public void setCurNodeId(final String curNodeId) {
        this.curNodeId = curNodeId;
    }

    public void setCurPhaseType(final String curPhaseType) {
        this.curPhaseType = curPhaseType;
    }

    public void setLastNodeId(final String lastNodeId) {
        this.lastNodeId = lastNodeId;
    }

    public void setLastPhaseType(final String lastPhaseType) {
        this.lastPhaseType = lastPhaseType;
    }

    /**
     * The next step is tracked by node only; unlike the current and previous steps, it has no
     * phase-type field.
     */
    public void setNextNodeId(final String nextNodeId) {
        this.nextNodeId = nextNodeId;
    }

    public void setBackFlag(final boolean backFlag) {
        this.backFlag = backFlag;
    }
    
    @Override
    public String toString() {
        // Prints every field in declaration order, with null Strings shown as null and backFlag as
        // true or false. For example, an empty instance ends with nextNodeId=null,
        // backFlag=false).
        return "TaskProps(procInstId=" + this.getProcInstId() + ", taskId=" + this.getTaskId() + ", procDefKey=" + this.getProcDefKey() + ", curNodeId=" + this.getCurNodeId() + ", curPhaseType=" + this.getCurPhaseType() + ", lastNodeId=" + this.getLastNodeId() + ", lastPhaseType=" + this.getLastPhaseType() + ", nextNodeId=" + this.getNextNodeId() + ", backFlag=" + this.isBackFlag() + ")";
    }
}
