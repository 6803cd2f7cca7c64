/*
 * Request DTO for a paged query over one handler's historic task instances. The required identity
 * fields and paging fields (begin, pageSize) come with optional filters on process and task ids,
 * object data, group numbers, process variables, and creation or end time windows. The class-level
 * QueryRule declares no grouping and a default order of objectNo descending. The orderBy field is
 * marked QueryOrderBy to carry sort terms supplied by the caller. Five public constants hold
 * alias-qualified column names.
 */
package com.velvora.app.bpm.cs.dto.queryhistasks;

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
 * 查询历史节点申请bean
 *
 */
@QueryRule(groupBy = {}, orderBy = "objectNo DESC")
public class QueryHisTasksReq implements Serializable {

    private static final long serialVersionUID = 1L;

    // Each of assignee, orgId and tenantId is declared NotEmpty with up to 50 characters; the
    // optional id filters below allow up to 100.
    @Description("处理人编号")
    @NotEmpty
    @Length(max = 50)
    private String assignee;

    @Description("处理人所属机构")
    @NotEmpty
    @Length(max = 50)
    private String orgId;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Description("流程配置编号")
    @Length(max = 100)
    private String processDefinitionKey;

    @Description("流程定义号")
    @Length(max = 100)
    private String processDefinitionId;

    @Description("节点定义号")
    @Length(max = 100)
    private String taskDefinitionKey;

    @Description("流程实例号")
    @Length(max = 100)
    private String processInstanceId;

    @Description("任务实例号")
    @Length(max = 100)
    private String taskId;

    // Unlike the group request, objectType here declares no length limit.
    @Description("对象类型")
    private String[] objectType;

    // This field is declared without private, so classes in the same package can read and write it
    // directly as well as through its accessors.
    @Description("阶段类型")
    String[] phaseType;

    @Description("对象编号")
    @Length(max = 100)
    private String objectNo;

    // Several group numbers can be passed at once; like the other arrays, toString prints it
    // element by element.
    @Description("流程分组编号")
    private String[] groupNo;

    // Each element is one sort term; the QueryOrderBy annotation marks this array as the ordering
    // input, next to the objectNo DESC declared on the class.
    @Description("排序数组")
    @QueryOrderBy
    private String[] orderBy;

    // Declared as required, with at most 10 integer digits and no fraction; QueryBegin marks it as
    // the starting record of the requested page.
    @Description("开始记录")
    @Digits(length = 10, scale = 0)
    @NotEmpty
    @QueryBegin
    private Integer begin;

    // Required page size, declared in the range 1 to 50, so a value of 0 or 51 falls outside the
    // constraint; QueryPageSize pairs it with begin to bound one page.
    @Description("条数")
    @Digits(length = 10, scale = 0)
    @Range(min = 1, max = 50)
    @NotEmpty
    @QueryPageSize
    private Integer pageSize;

    // Valid cascades validation into each ProcessVariable, so the constraints declared on that
    // class apply to every element of the list.
    @Description("流程参数")
    @Valid
    private List<ProcessVariable> processVariables;

    // The four time bounds are strings rather than date objects, and each must match yyyy/MM/dd
    // HH:mm:ss: a four-digit year, slash separators and a 24-hour clock with seconds. A before and
    // after pair can be set together to bound a window on creation time or end time.
    @Description("任务创建在此之前")
    @DatePattern("yyyy/MM/dd HH:mm:ss")
    private String taskCreatedBefore;

    @Description("任务创建在此之后")
    @DatePattern("yyyy/MM/dd HH:mm:ss")
    private String taskCreatedAfter;

    @Description("任务结束在此之前")
    @DatePattern("yyyy/MM/dd HH:mm:ss")
    private String taskEndBefore;

    @Description("任务结束在此之后")
    @DatePattern("yyyy/MM/dd HH:mm:ss")
    private String taskEndAfter;

    // Column expressions qualified by the HPI or RES alias; they are plain public strings and are
    // not tied to any field of this object.
    public static final String ObjectNo = "HPI.ObjectNo";
    public static final String StartTime = "RES.START_TIME_";
    public static final String EndTime = "RES.END_TIME_";
    public static final String Priority = "RES.PRIORITY_";
    public static final String TaskDefKey = "RES.TASK_DEF_KEY_";

    // Accessors return the stored references directly, so a caller can change the arrays and the
    // list it gets back, and those changes show up in this request.
    public String getAssignee() {return this.assignee;}

    public String getOrgId() {
        return this.orgId;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public String getProcessDefinitionKey() {
        return this.processDefinitionKey;
    }

    public String getProcessDefinitionId() {
        return this.processDefinitionId;
    }

    public String getTaskDefinitionKey() {
        return this.taskDefinitionKey;
    }

    public String getProcessInstanceId() {
        return this.processInstanceId;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String[] getObjectType() {
        return this.objectType;
    }

    public String[] getPhaseType() {
        return this.phaseType;
    }

    public String getObjectNo() {
        return this.objectNo;
    }

    public String[] getGroupNo() {
        return this.groupNo;
    }

    public String[] getOrderBy() {
        return this.orderBy;
    }

    public Integer getBegin() {
        return this.begin;
    }

    public Integer getPageSize() {
        return this.pageSize;
    }

    public List<ProcessVariable> getProcessVariables() {
        return this.processVariables;
    }

    public String getTaskCreatedBefore() {
        return this.taskCreatedBefore;
    }

    public String getTaskCreatedAfter() {
        return this.taskCreatedAfter;
    }

    public String getTaskEndBefore() {
        return this.taskEndBefore;
    }

    public String getTaskEndAfter() {
        return this.taskEndAfter;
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

    public void setProcessDefinitionKey(final String processDefinitionKey) {
        this.processDefinitionKey = processDefinitionKey;
    }

    public void setProcessDefinitionId(final String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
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

    public void setObjectType(final String[] objectType) {
        this.objectType = objectType;
    }

    public void setPhaseType(final String[] phaseType) {
        this.phaseType = phaseType;
    }

    public void setObjectNo(final String objectNo) {
        this.objectNo = objectNo;
    }

    public void setGroupNo(final String[] groupNo) {
        this.groupNo = groupNo;
    }

    // Stores the caller's array as it is, so later changes to that array change the sort terms
    // held here.
    public void setOrderBy(final String[] orderBy) {
        this.orderBy = orderBy;
    }

    public void setBegin(final Integer begin) {
        this.begin = begin;
    }

    public void setPageSize(final Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setProcessVariables(final List<ProcessVariable> processVariables) {
        this.processVariables = processVariables;
    }

    public void setTaskCreatedBefore(final String taskCreatedBefore) {
        this.taskCreatedBefore = taskCreatedBefore;
    }

    public void setTaskCreatedAfter(final String taskCreatedAfter) {
        this.taskCreatedAfter = taskCreatedAfter;
    }

    public void setTaskEndBefore(final String taskEndBefore) {
        this.taskEndBefore = taskEndBefore;
    }

    public void setTaskEndAfter(final String taskEndAfter) {
        this.taskEndAfter = taskEndAfter;
    }

    @Override
    public String toString() {
        // Arrays are expanded with deepToString and the list uses its own toString, so the output
        // shows every element; a null field prints as null.
        return "QueryHisTasksReq(assignee=" + this.getAssignee() + ", orgId=" + this.getOrgId()
                + ", tenantId=" + this.getTenantId() + ", processDefinitionKey=" + this.getProcessDefinitionKey()
                + ", processDefinitionId=" + this.getProcessDefinitionId() + ", taskDefinitionKey="
                + this.getTaskDefinitionKey() + ", processInstanceId=" + this.getProcessInstanceId()
                + ", taskId=" + this.getTaskId() + ", objectType=" + Arrays.deepToString(this.getObjectType())
                + ", phaseType=" + Arrays.deepToString(this.getPhaseType()) + ", objectNo=" + this.getObjectNo()
                + ", groupNo=" + Arrays.deepToString(this.getGroupNo()) + ", orderBy="
                + Arrays.deepToString(this.getOrderBy()) + ", begin=" + this.getBegin() + ", pageSize="
                + this.getPageSize() + ", processVariables=" + this.getProcessVariables() + ", taskCreatedBefore="
                + this.getTaskCreatedBefore() + ", taskCreatedAfter=" + this.getTaskCreatedAfter()
                + ", taskEndBefore=" + this.getTaskEndBefore() + ", taskEndAfter=" + this.getTaskEndAfter() + ")";
    }
}
