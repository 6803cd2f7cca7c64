/*
 * Carries what a task submission needs: a partitionField tagged @PartitionField, process instance,
 * task and definition ids, tenant id, object type and number, an optional commitAction, per-node
 * ActionUser lists and ProcessVariable entries. Unlike the claim requests, partitioning is keyed
 * on partitionField rather than on processInstanceId. Only commitAction, actionUsers and
 * processVariables lack @NotEmpty. The two lists are @Valid, so each element is validated in turn.
 * partitionField, processDefinitionId, taskDefinitionKey, objectType and objectNo have no @Length
 * cap.
 */
package com.velvora.app.bpm.cs.dto.taskcommit;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.createprocessinst.ProcessVariable;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/** 
* @Description: 任务提交输入对象
*/
@Getter
@Setter
@ToString
public class TaskCommitReq  implements Serializable {

    /**
     * The serial version is pinned, so adding fields does not by itself change the serialized
     * form's version.
     */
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

    /** 流程任务号 */
    @Description("流程任务号")
    @NotEmpty
    @Length(max = 100)
    private String taskId;

    /** 业务系统号 */
    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    /** 提交动作 */
    @Description("提交动作")
    @Length(max = 50)
    private String commitAction;

    /** 节点的处理人 */
    @Description("节点的处理人")
    @Valid
    private List<ActionUser> actionUsers;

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
