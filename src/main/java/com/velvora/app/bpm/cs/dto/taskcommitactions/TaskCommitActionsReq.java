/*
 * Input for fetching a task's commit actions. It carries the same identifying fields as
 * TaskCommitReq (partitionField, process instance and task ids, tenant id, definition ids, object
 * type and number, process variables) but has no commitAction or actionUsers. Every String field
 * is @NotEmpty, and only processInstanceId, taskId and tenantId have @Length caps of 100, 100 and
 * 50. processVariables is @Valid, so each ProcessVariable is validated. The class-level @QueryRule
 * gives empty groupBy and orderBy lists.
 */
package com.velvora.app.bpm.cs.dto.taskcommitactions;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.acsc.query.annotation.QueryRule;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.createprocessinst.ProcessVariable;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/** 
* @Description: 任务提交动作对象
*/
@Getter
@Setter
@ToString
@QueryRule(groupBy = {}, orderBy = {})
public class TaskCommitActionsReq  implements Serializable {

    // The serial version is pinned, so adding a field does not change it.
    private static final long serialVersionUID = 1L;

    /** 分区字段 */
    @Description("分区字段")
    @NotEmpty
    @PartitionField
    private String partitionField;

    /** 流程实例号 */
    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    private String processInstanceId;

    /** 任务实例号 */
    @Description("任务实例号")
    @NotEmpty
    @Length(max = 100)
    private String taskId;

    /** 业务系统号 */
    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    /** 流程参数 */
    @Description("流程参数")
    @Valid
    private List<ProcessVariable> processVariables;

    /** 流程定义号 */
    @Description("流程定义号")
    @NotEmpty
    private String processDefinitionId;


    /** 节点定义号 */
    @Description("节点定义号")
    @NotEmpty
    private String taskDefinitionKey;

    /** 对象类型 */
    @Description("对象类型")
    @NotEmpty
    private String objectType;

    /** 对象编号 */
    @Description("对象编号")
    @NotEmpty
    private String objectNo;


}
