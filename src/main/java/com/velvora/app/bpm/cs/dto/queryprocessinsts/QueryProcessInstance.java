/*
 * One process instance as returned by a query: identifiers, starter and starting organisation,
 * business object type and number, start and end times, current node, phase and handler, and an
 * active flag. The fields marked @NotEmpty are the identifying ones plus startTime. endTime and
 * the current-node, phase, handler and active fields lack that mark.
 */
package com.velvora.app.bpm.cs.dto.queryprocessinsts;

import com.velvora.amps.acsc.annotation.DatePattern;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionServiceId;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @description: 流程实例
 **/
@Getter
@Setter
@ToString
public class QueryProcessInstance implements Serializable{
    private static final long serialVersionUID = 1L;

    @Description("子服务编号")
    @PartitionServiceId
    private List<Integer> subServiceIds;

    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    private String processInstanceId;

    @Description("流程定义号")
    @NotEmpty
    @Length(max = 100)
    private String processDefinitionId;

    @Description("流程发起人")
    @NotEmpty
    @Length(max = 50)
    private String startUser;

    @Description("流程发起机构")
    @NotEmpty
    @Length(max = 50)
    private String orgId;

    @Description("对象类型")
    @NotEmpty
    @Length(max = 200)
    private String objectType;

    @Description("对象编号")
    @NotEmpty
    @Length(max = 100)
    private String objectNo;

    @Description("分区字段")
    @Length(max = 100)
    private String partitionField;

    @Description("创建时间")
    @NotEmpty
    @Length(max = 20)
    @DatePattern(value = "yyyy/MM/dd HH:mm:ss")
    private String startTime;

    @Description("结束时间")
    @Length(max = 20)
    @DatePattern(value = "yyyy/MM/dd HH:mm:ss")
    private String endTime;

    @Description("当前节点号")
    @Length(max = 50)
    private String curTaskDefId;

    @Description("当前节点名")
    @Length(max = 50)
    private String curTaskDefName;

    @Description("当前阶段类型")
    @Length(max = 50)
    private String curPhaseType;

    @Description("当前处理人")
    @Length(max = 50)
    private String curUser;

    @Description("是否激活")
    private Boolean isActive;
}
