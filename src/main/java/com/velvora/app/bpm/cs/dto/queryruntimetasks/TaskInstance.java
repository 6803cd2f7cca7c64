/*
 * Response bean that describes one runtime task. It holds the task's id and name, the assignee and
 * organisation, and the business object it belongs to. It also holds the process instance,
 * definition and node it sits on, timing fields, delegation and ownership, priority, and a
 * free-form map of related business data. Field annotations declare which values must be present
 * and how long they may be, and @PartitionServiceId marks the sub-service id list for the
 * partition framework. QueryRuntimeTasksRsp holds these in its task list.
 */
package com.velvora.app.bpm.cs.dto.queryruntimetasks;

import com.velvora.amps.acsc.annotation.DatePattern;
import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionServiceId;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TaskInstance implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Description("子服务编号")
	@PartitionServiceId
	private List<Integer> subServiceIds;
	
	/**
	 * taskId and name are both required and capped at 100 characters.
	 */
	@Description("任务号")
	@NotEmpty
	@Length(max = 100)
	private String taskId;
	
	@Description("任务名")
	@NotEmpty
	@Length(max = 100)
	private String name;
	
    @Description("处理人编号")
    @Length(max = 50)
    private String assignee;
    
    @Description("处理人所属机构")
    @Length(max = 50)
    private String orgId;
    
    /**
     * Each task has a single objectType and objectNo, both required, while the request filters on
     * an array of object types.
     */
    @Description("对象类型")
    @NotEmpty
    @Length(max = 100)
    private String objectType;
    
    @Description("对象编号")
    @NotEmpty
    @Length(max = 100)
    private String objectNo;
	
    /**
     * partitionField has only a length cap, so it may be absent.
     */
    @Description("分区字段")
    @Length(max = 100)
    private String partitionField;
    
    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    private String processInstanceId;
    
    @Description("流程定义号")
    @NotEmpty
    @Length(max = 100)
    private String processDefinitionId;
    
    /**
     * taskDefinitionKey is capped at 50 characters here, while the request accepts up to 100 for
     * the same filter.
     */
    @Description("节点定义号")
    @NotEmpty
    @Length(max = 50)
    private String taskDefinitionKey;
    
    @Description("阶段类型")
    @Length(max = 50)
    private String phaseType;
    
    /**
     * Primitive boolean, so a task built without setting it reads as false rather than null. Its
     * getter is isPoolTaskFlag, not a get-prefixed name.
     */
    @Description("是否池任务")
    private boolean poolTaskFlag;
    
    /**
     * actType has no length or presence check.
     */
    @Description("活动类型")
    private String actType;
    
    /**
     * Time strings use yyyy/MM/dd HH:mm:ss, which is 19 characters, so the max length of 20 leaves
     * one spare. startTime is the only required time field.
     */
    @Description("创建时间")
    @NotEmpty
    @Length(max = 20)
    @DatePattern("yyyy/MM/dd HH:mm:ss")
    private String startTime;
    
    @Description("认领时间")
    @Length(max = 20)
    @DatePattern("yyyy/MM/dd HH:mm:ss")
    private String claimTime;
    
    @Description("结束时间")
    @Length(max = 20)
    @DatePattern("yyyy/MM/dd HH:mm:ss")
    private String endTime;
    
    /**
     * delegationState and owner are capped at 20 characters, shorter than the 50 allowed for
     * assignee and orgId.
     */
    @Description("委派状态")
    @Length(max = 20)
    private String delegationState;
    
    @Description("所属人")
    @Length(max = 20)
    private String owner;
    
    /**
     * Boxed Integer of up to 10 digits, so a task may carry no priority at all.
     */
    @Description("优先级")
    @Digits(length = 10, scale = 0)
    private Integer priority;
    
    @Description("到期日期")
    @Length(max = 20)
    @DatePattern("yyyy/MM/dd HH:mm:ss")
    private String dueDate;
    
    /**
     * Untyped map with no validation; its values are whatever objects the producer places there.
     */
    @Description("关联的业务信息")
    private Map<String, Object> relaBusinessInfo;

	public List<Integer> getSubServiceIds() {
		return subServiceIds;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getName() {
		return name;
	}

	public String getAssignee() {
		return assignee;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getObjectNo() {
		return objectNo;
	}

	public String getPartitionField() {
		return partitionField;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public String getTaskDefinitionKey() {
		return taskDefinitionKey;
	}

	public String getPhaseType() {
		return phaseType;
	}

	public boolean isPoolTaskFlag() {
		return poolTaskFlag;
	}

	public String getActType() {
		return actType;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getClaimTime() {
		return claimTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getDelegationState() {
		return delegationState;
	}

	public String getOwner() {
		return owner;
	}

	public Integer getPriority() {
		return priority;
	}

	public String getDueDate() {
		return dueDate;
	}

	public Map<String, Object> getRelaBusinessInfo() {
		return relaBusinessInfo;
	}

	public void setSubServiceIds(final List<Integer> subServiceIds) {
		this.subServiceIds = subServiceIds;
	}

	public void setTaskId(final String taskId) {
		this.taskId = taskId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setAssignee(final String assignee) {
		this.assignee = assignee;
	}

	public void setOrgId(final String orgId) {
		this.orgId = orgId;
	}

	public void setObjectType(final String objectType) {
		this.objectType = objectType;
	}

	public void setObjectNo(final String objectNo) {
		this.objectNo = objectNo;
	}

	public void setPartitionField(final String partitionField) {
		this.partitionField = partitionField;
	}

	public void setProcessInstanceId(final String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setProcessDefinitionId(final String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setTaskDefinitionKey(final String taskDefinitionKey) {
		this.taskDefinitionKey = taskDefinitionKey;
	}

	public void setPhaseType(final String phaseType) {
		this.phaseType = phaseType;
	}

	public void setPoolTaskFlag(final boolean poolTaskFlag) {
		this.poolTaskFlag = poolTaskFlag;
	}

	public void setActType(final String actType) {
		this.actType = actType;
	}

	public void setStartTime(final String startTime) {
		this.startTime = startTime;
	}

	public void setClaimTime(final String claimTime) {
		this.claimTime = claimTime;
	}

	public void setEndTime(final String endTime) {
		this.endTime = endTime;
	}

	public void setDelegationState(final String delegationState) {
		this.delegationState = delegationState;
	}

	public void setOwner(final String owner) {
		this.owner = owner;
	}

	public void setPriority(final Integer priority) {
		this.priority = priority;
	}

	public void setDueDate(final String dueDate) {
		this.dueDate = dueDate;
	}

	public void setRelaBusinessInfo(final Map<String, Object> relaBusinessInfo) {
		this.relaBusinessInfo = relaBusinessInfo;
	}

	/**
	 * Prints every field, reading the flag through isPoolTaskFlag. subServiceIds and
	 * relaBusinessInfo render through their collection toString, and null fields print as null.
	 */
	@Override
	public String toString() {
		return "TaskInstance(subServiceIds=" + getSubServiceIds() + ", taskId=" + getTaskId() + ", name=" + getName()
				+ ", assignee=" + getAssignee() + ", orgId=" + getOrgId() + ", objectType=" + getObjectType()
				+ ", objectNo=" + getObjectNo() + ", partitionField=" + getPartitionField() + ", processInstanceId="
				+ getProcessInstanceId() + ", processDefinitionId=" + getProcessDefinitionId()
				+ ", taskDefinitionKey=" + getTaskDefinitionKey() + ", phaseType=" + getPhaseType()
				+ ", poolTaskFlag=" + isPoolTaskFlag() + ", actType=" + getActType() + ", startTime=" + getStartTime()
				+ ", claimTime=" + getClaimTime() + ", endTime=" + getEndTime() + ", delegationState="
				+ getDelegationState() + ", owner=" + getOwner() + ", priority=" + getPriority() + ", dueDate="
				+ getDueDate() + ", relaBusinessInfo=" + getRelaBusinessInfo() + ")";
	}
    
    
}
