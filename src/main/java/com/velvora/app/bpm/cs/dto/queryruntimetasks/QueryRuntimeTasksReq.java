/*
 * Request bean that carries the filters and paging for a query of runtime tasks. Its filters cover
 * the assignee and organisation, the tenant, the process definition, instance, node or task, the
 * business objects, groups and phases, time bounds and process variables. Each field pairs a
 * @Description label with constraint annotations, and the query annotations mark which fields give
 * sort order, first record and page size. A caller fills it through the setters and gets the same
 * references back from the getters. toString renders every instance field for logs.
 */
package com.velvora.app.bpm.cs.dto.queryruntimetasks;

import com.velvora.amps.acsc.annotation.DatePattern;
import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.annotation.Range;
import com.velvora.amps.acsc.query.annotation.QueryBegin;
import com.velvora.amps.acsc.query.annotation.QueryOrderBy;
import com.velvora.amps.acsc.query.annotation.QueryPageSize;
import com.velvora.amps.acsc.query.annotation.QueryRule;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.ProcessVariable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.validation.Valid;

/**
 * When the request names no order, the class-level rule sorts by objectNo descending and sets no
 * grouping.
 */
@QueryRule(groupBy = {}, orderBy = "objectNo DESC")
public class QueryRuntimeTasksReq implements Serializable{

    // Fixed version id; a receiver whose class declares a different value rejects the serialized
    // form.
    private static final long serialVersionUID = 1L;
    @Description("处理人编号")
    @Length(max = 50)
    private String assignee;
    
    @Description("处理人所属机构")
    @Length(max = 50)
    private String orgId;
	
    // tenantId is the only string field marked @NotEmpty, so every request must name the tenant.
    // The other string filters are optional and limited only by length.
    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;
    
    // Boxed Boolean, so null (not sent) stays distinct from an explicit false.
    @Description("是否包含任务池")
    private Boolean containsPoolTask;
    
    @Description("流程定义编号")
    @Length(max = 100)
    private String processDefinitionId;
    
    @Description("流程配置编号")
    @Length(max = 100)
    private String processDefinitionKey;
	
    @Description("节点定义号")
    @Length(max = 100)
    private String taskDefinitionKey;
    
    @Description("流程实例号")
    @Length(max = 100)
    private String processInstanceId;
    
    @Description("流程任务号")
    @Length(max = 100)
    private String taskId;
    
    // objectType, groupNo and phaseType are arrays so one request can list several values per
    // filter, while objectNo takes a single value.
    @Description("对象类型")
    private String[] objectType;
    
    @Description("对象编号")
    @Length(max = 100)
    private String objectNo;
    
    @Description("流程分组编号")
    private String[] groupNo;
    
    @Description("阶段类型")
    private String[] phaseType;
    
    // Marked @QueryOrderBy, so this array is the field the query framework reads as the sort
    // order, alongside the class-level objectNo DESC rule.
    @Description("排序数组")
    @QueryOrderBy
    private String[] orderBy;
    
	// begin and pageSize are both @NotEmpty, so every request states its page. Each is an integer
	// of up to 10 digits with no fractional part.
	@Description("开始记录")
	@Digits(length = 10, scale = 0)
	@NotEmpty
	@QueryBegin
	private Integer begin;
    
	// The range allows 1 to 50 records per page, so 50 passes and 0 or 51 fails the check.
	@Description("条数")
	@Digits(length = 10, scale = 0)
	@Range(min = 1, max = 50)
	@NotEmpty
	@QueryPageSize
	private Integer pageSize;
	
	// Time bounds are strings checked against the pattern yyyy/MM/dd HH:mm:ss, 19 characters with
	// slashes between date parts, not typed dates.
	@Description("任务创建在此之前")
	@DatePattern("yyyy/MM/dd HH:mm:ss")
	private String taskCreatedBefore;
	
	@Description("任务创建在此之后")
	@DatePattern("yyyy/MM/dd HH:mm:ss")
	private String taskCreatedAfter;
	
	@Description("到期时间在此之前")
	@DatePattern("yyyy/MM/dd HH:mm:ss")
	private String dueBefore;

	// @Valid cascades validation into each ProcessVariable in the list; a null list itself is not
	// a violation under Bean Validation.
	@Description("流程参数")
	@Valid
	private List<ProcessVariable> processVariables;
	
	
	// Alias-qualified column names kept as public constants. Being static, they are neither
	// serialized nor printed by toString.
	public static final String ObjectNo = "E.ObjectNo";
	public static final String CreateTime = "RES.CREATE_TIME_";
	public static final String TaskDefKey = "RES.TASK_DEF_KEY_";
	public static final String Priority = "RES.PRIORITY_";

	public String getAssignee() {
		return assignee;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public Boolean getContainsPoolTask() {
		return containsPoolTask;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public String getTaskDefinitionKey() {
		return taskDefinitionKey;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public String getTaskId() {
		return taskId;
	}

	public String[] getObjectType() {
		return objectType;
	}

	public String getObjectNo() {
		return objectNo;
	}

	public String[] getGroupNo() {
		return groupNo;
	}

	public String[] getPhaseType() {
		return phaseType;
	}

	public String[] getOrderBy() {
		return orderBy;
	}

	public Integer getBegin() {
		return begin;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public String getTaskCreatedBefore() {
		return taskCreatedBefore;
	}

	public String getTaskCreatedAfter() {
		return taskCreatedAfter;
	}

	public String getDueBefore() {
		return dueBefore;
	}

	public List<ProcessVariable> getProcessVariables() {
		return processVariables;
	}

	public void setAssignee(final String assignee) {
		this.assignee = assignee;
	}

	public void setOrgId(final String orgId) {
		this.orgId = orgId;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

	public void setContainsPoolTask(final Boolean containsPoolTask) {
		this.containsPoolTask = containsPoolTask;
	}

	public void setProcessDefinitionId(final String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setProcessDefinitionKey(final String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}

	public void setTaskDefinitionKey(final String taskDefinitionKey) {
		this.taskDefinitionKey = taskDefinitionKey;
	}

	public void setProcessInstanceId(final String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setTaskId(final String taskId) {
		this.taskId = taskId;
	}

	// The setter keeps the caller's array itself, so changing that array later changes what
	// getObjectType returns. The same holds for groupNo, phaseType and orderBy.
	public void setObjectType(final String[] objectType) {
		this.objectType = objectType;
	}

	public void setObjectNo(final String objectNo) {
		this.objectNo = objectNo;
	}

	public void setGroupNo(final String[] groupNo) {
		this.groupNo = groupNo;
	}

	public void setPhaseType(final String[] phaseType) {
		this.phaseType = phaseType;
	}

	public void setOrderBy(final String[] orderBy) {
		this.orderBy = orderBy;
	}

	public void setBegin(final Integer begin) {
		this.begin = begin;
	}

	public void setPageSize(final Integer pageSize) {
		this.pageSize = pageSize;
	}

	public void setTaskCreatedBefore(final String taskCreatedBefore) {
		this.taskCreatedBefore = taskCreatedBefore;
	}

	public void setTaskCreatedAfter(final String taskCreatedAfter) {
		this.taskCreatedAfter = taskCreatedAfter;
	}

	public void setDueBefore(final String dueBefore) {
		this.dueBefore = dueBefore;
	}

	public void setProcessVariables(final List<ProcessVariable> processVariables) {
		this.processVariables = processVariables;
	}

	// Arrays go through Arrays.deepToString so their elements show instead of an identity hash,
	// and a null array prints as null. The processVariables list prints through its own toString.
	@Override
	public String toString() {
		return "QueryRuntimeTasksReq(assignee=" + getAssignee() + ", orgId=" + getOrgId() + ", tenantId=" + getTenantId()
				+ ", containsPoolTask=" + getContainsPoolTask() + ", processDefinitionId=" + getProcessDefinitionId()
				+ ", processDefinitionKey=" + getProcessDefinitionKey() + ", taskDefinitionKey=" + getTaskDefinitionKey()
				+ ", processInstanceId=" + getProcessInstanceId() + ", taskId=" + getTaskId() + ", objectType="
				+ Arrays.deepToString(getObjectType()) + ", objectNo=" + getObjectNo() + ", groupNo="
				+ Arrays.deepToString(getGroupNo()) + ", phaseType=" + Arrays.deepToString(getPhaseType())
				+ ", orderBy=" + Arrays.deepToString(getOrderBy()) + ", begin=" + getBegin() + ", pageSize="
				+ getPageSize() + ", taskCreatedBefore=" + getTaskCreatedBefore() + ", taskCreatedAfter="
				+ getTaskCreatedAfter() + ", dueBefore=" + getDueBefore() + ", processVariables="
				+ getProcessVariables() + ")";
	}
	
	
}
