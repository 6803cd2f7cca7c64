/*
 * Carries the filters and paging for a query of pool tasks. The tenant id is required, and the
 * filters for assignee, organisation, business object, process definition and task node are
 * optional. The class-level QueryRule sets objectNo descending as the default ordering. The
 * QueryBegin and QueryPageSize tags mark the fields that hold the page window.
 */
package com.velvora.app.bpm.cs.dto.querypooltasks;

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
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 查询任务池任务列表 请求体
 */
@Getter
@Setter
@ToString
@QueryRule(
        groupBy = {},
        orderBy = "objectNo DESC"
)
public class QueryPoolTasksReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("处理人编号")
    @Length(max = 50)
    private String assignee;
    @Description("机构号")
    @Length(max = 50)
    private String orgId;
    // tenantId is the only required filter field; begin and pageSize are the other fields marked
    // NotEmpty.
    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    // for biz
    @Description("对象类型")
    private String[] objectType;
    @Description("对象编号")
    @Length(max = 100)
    private String objectNo;
    @Description("流程分组编号")
    private String[] groupNo;
    @Description("阶段类型")
    private String[] phaseType;

    @Description("流程配置编号")
    @Length(max = 100)
    private String processDefinitionKey;
    @Description("流程定义编号")
    @Length(max = 100)
    private String processDefinitionId;
    @Description("节点定义号")
    @Length(max = 100)
    private String taskDefinitionKey;

    @Description("排序数组")
    @QueryOrderBy
    private String[] orderBy;

    @Description("开始记录")
    @Digits(length = 10, scale = 0)
    @NotEmpty
    @QueryBegin
    private Integer begin;
    // The required page size is limited to 1 through 50, so a request for 51 rows falls outside
    // the declared range; both paging fields are whole numbers of up to 10 digits.
    @Description("条数")
    @Digits(length = 10, scale = 0)
    @Range(min = 1,max = 50)
    @NotEmpty
    @QueryPageSize
    private Integer pageSize;

    // Valid applies each ProcessVariable's own constraints to every element of the list.
    @Description("流程参数")
    @Valid
    private List<ProcessVariable> processVariables;

    // These qualified column names with table prefixes E and RES are kept as string constants
    // beside the request fields.
    public static final String ObjectNo = "E.ObjectNo";

    public static final String CreateTime = "RES.CREATE_TIME_";

    public static final String TaskDefKey = "RES.TASK_DEF_KEY_";

    public static final String Priority = "RES.PRIORITY_";

}
