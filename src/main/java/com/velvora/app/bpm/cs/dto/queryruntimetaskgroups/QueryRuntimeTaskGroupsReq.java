/*
 * Describes a request for pending-task counts grouped by process and task node. The request
 * filters by assignee, organization, tenant, object, flow and phase types, process definition key
 * and data range. The @QueryRule grouping and ordering keys name the four definition fields that
 * identify a TaskGroup.
 */
package com.velvora.app.bpm.cs.dto.queryruntimetaskgroups;

import com.velvora.amps.acsc.annotation.ItemScope;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.query.annotation.QueryRule;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 查询任务待办任务信息请求
 */
@QueryRule( groupBy = { 
                       "processDefinitionId",
                       "taskDefinitionKey",
                       "taskDefinitionName",
                       "processDefinitionName"
                }, orderBy = { 
                        "processDefinitionId",
                        "taskDefinitionKey",
                        "taskDefinitionName",
                        "processDefinitionName"
                 })
@ToString
public class QueryRuntimeTaskGroupsReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Getter
    @Setter
    @Description("处理人编号")
    @Length(max = 50)
    private String assignee;

    @Getter
    @Setter
    @Description("处理人所属机构")
    @Length(max = 50)
    private String orgId;
    
    @Getter
    @Setter
    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;
    
    // This and the next two array filters carry no length or @NotEmpty constraints, so any number
    // of values, including none, may be passed.
    @Getter
    @Setter
    @Description("对象类型")
    private String[] objectType;
    
    @Getter
    @Setter
    @Description("流程类型")
    private String[] groupNo;

    @Getter
    @Setter
    @Description("阶段类型")
    private String[] phaseType;

    @Getter
    @Setter
    @Description("流程配置编号")
    private String processDefinitionKey;
    
    // This is a required code from @ItemScope: 01 for only pending tasks, 02 for only task-pool
    // tasks, or 03 for all. Its 5-character cap is looser than these two-character codes.
    @Getter@Setter
    @Description("数据范围")
    @NotEmpty
    @Length(max = 5)
    @ItemScope(value = { "01", "02", "03" },
               name = { "仅待处理任务", "仅任务池任务", "全部" })
    private String dataRangeType;
}
