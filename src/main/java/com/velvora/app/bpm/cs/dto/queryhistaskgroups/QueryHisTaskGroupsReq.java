/*
 * Request DTO that carries the handler identity (assignee, orgId, tenantId) and optional filters
 * for a query over historic tasks grouped by process and task definition. The class-level
 * QueryRule names the same four keys for both grouping and ordering. None of those keys is a field
 * of this request, so they refer to columns of the grouped result. Callers fill it through
 * setters, and toString prints every field, with arrays shown element by element.
 */
package com.velvora.app.bpm.cs.dto.queryhistaskgroups;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.query.annotation.QueryRule;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 查询历史分组申请bean
 *
 */
@QueryRule(groupBy = {"processDefinitionId", "taskDefinitionKey", "taskDefinitionName", "processDefinitionName"}, orderBy = {"processDefinitionId", "taskDefinitionKey", "taskDefinitionName", "processDefinitionName"})
public class QueryHisTaskGroupsReq implements Serializable {

    private static final long serialVersionUID = 1L;

    // Each of the three identity fields is declared NotEmpty with at most 50 characters, so a
    // request without one of them breaks the declared constraints.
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

    // The 200-character limit is declared on this array field, while phaseType declares no length
    // limit.
    @Description("对象类型")
    @Length(max = 200)
    private String[] objectType;

    @Description("阶段类型")
    private String[] phaseType;

    @Description("流程配置编号")
    @Length(max = 100)
    private String processDefinitionKey;


    public String getAssignee() {
        return this.assignee;
    }

    public String getOrgId() {
        return this.orgId;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    // Returns the stored array itself rather than a copy, so a caller who changes its elements
    // changes this request too.
    public String[] getObjectType() {
        return this.objectType;
    }

    public String[] getPhaseType() {
        return this.phaseType;
    }

    public String getProcessDefinitionKey() {
        return this.processDefinitionKey;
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

    public void setObjectType(final String[] objectType) {
        this.objectType = objectType;
    }

    public void setPhaseType(final String[] phaseType) {
        this.phaseType = phaseType;
    }

    public void setProcessDefinitionKey(final String processDefinitionKey) {
        this.processDefinitionKey = processDefinitionKey;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints the array contents, or "null" for a null array, instead of
        // the default type-and-hash text.
        return "QueryHisTaskGroupsReq(assignee=" + this.getAssignee() + ", orgId=" + this.getOrgId()
                + ", tenantId=" + this.getTenantId() + ", objectType=" + Arrays.deepToString(this.getObjectType())
                + ", phaseType=" + Arrays.deepToString(this.getPhaseType()) + ", processDefinitionKey="
                + this.getProcessDefinitionKey() + ")";
    }
}
