/*
 * Holds the input for releasing a claimed task: the same process instance id and task id as
 * TaskClaimReq, both @NotEmpty and capped at 100 by @Length, but with no assignee.
 * processInstanceId again carries @PartitionField.
 */
package com.velvora.app.bpm.cs.dto.taskclaim;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/** 
* @Description: 任务取消认领对象
*/
@Getter
@Setter
@ToString
public class TaskUnClaimReq implements Serializable {

    /**
     * The serial version is explicit, so a compatible field change does not alter it.
     */
    private static final long serialVersionUID = 1L;

    /** 流程实例号*/
    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    @PartitionField
    private String processInstanceId;

    /** 流程任务号 */
    @Description("流程任务号")
    @NotEmpty
    @Length(max = 100)
    private String taskId;

}
