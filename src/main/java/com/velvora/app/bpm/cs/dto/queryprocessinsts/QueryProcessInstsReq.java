/*
 * Paged search request for one tenant's process instances, filtered by starter, organisation,
 * object type and number, group, definition key, phase, variable conditions and start or finish
 * time windows. begin and pageSize carry the paging markers, with pageSize ranged 1 to 50. orderBy
 * carries the sort marker, alongside a class rule that sorts by objectNo descending. histFlag is
 * described as querying the historical instance table.
 */
package com.velvora.app.bpm.cs.dto.queryprocessinsts;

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

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@QueryRule(groupBy = {}, orderBy = "objectNo DESC")
public class QueryProcessInstsReq implements Serializable {
    private static final long serialVersionUID = 1L;

    @Description(value = "发起人")
    @NotEmpty
    @Length(max = 50)
    private String startUser;

    @Description(value = "发起机构")
    @NotEmpty
    @Length(max = 50)
    private String startOrg;

    @Description(value = "业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    // Array fields such as objectType, groupNo and phaseType accept several values and have no
    // length bound.
    @Description(value = "对象类型")
    private String[] objectType;

    @Description(value = "对象编号")
    @Length(max = 100)
    private String objectNo;

    @Description(value = "流程分组编号")
    private String[] groupNo;

    @Description(value = "流程配置编号")
    @Length(max = 100)
    private String processDefinitionKey;

    @Description(value = "阶段类型")
    private String[] phaseType;

    @Description(value = "排序数组")
    @QueryOrderBy
    private String[] orderBy;

    @Description(value = "开始记录")
    @Digits(length = 10, scale = 0)
    @NotEmpty
    @QueryBegin
    private Integer begin;

    @Description("条数")
    @Digits(length = 10, scale = 0)
    @Range(min = 1, max = 50)
    @NotEmpty
    @QueryPageSize
    private Integer pageSize;

    @Description("流程参数")
    @Valid //开启校验递归
    private List<ProcessVariable> processVariables;

    @Description("从历史实例表查询")
    private Boolean histFlag;

    // All four time bounds use the same text pattern as an instance's startTime and endTime, so a
    // returned time string fits as a bound.
    @Description(value = "创建时间在此之前")
    @DatePattern(value = "yyyy/MM/dd HH:mm:ss")
    private String startedBefore;

    @Description(value = "创建时间在此之后")
    @DatePattern(value = "yyyy/MM/dd HH:mm:ss")
    private String startedAfter;

    @Description(value = "结束时间在此之前")
    @DatePattern(value = "yyyy/MM/dd HH:mm:ss")
    private String finishedBefore;

    @Description(value = "结束时间在此之后")
    @DatePattern(value = "yyyy/MM/dd HH:mm:ss")
    private String finishedAfter;

    // Static constants are left out of the Lombok getters, setters and toString, and they are not
    // serialized.
    public static final String StartTime = "RES.START_TIME_";
    public static final String EndTime = "RES.END_TIME_";
    public static final String ObjectNo = "RES.ObjectNo";
    public static final String ObjectTypeAndObjectNo = "RES.BUSINESS_KEY_";
}
