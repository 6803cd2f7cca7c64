/*
 * Output wrapper holding the list of TaskAction objects for a commit-actions lookup. @Valid
 * validates each action, and the list is tagged @PartitionMerge(APPEND), the same merge type used
 * on TaskAction.actionConfigs.
 */
package com.velvora.app.bpm.cs.dto.taskcommitactions;

import com.velvora.aecd.common.constant.PartitionMergeType;
import com.velvora.amps.acsc.partition.annotation.PartitionMerge;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/** 
* @Description: 任务提交动作输出对象
*/
@Getter
@Setter
@ToString
public class TaskCommitActionsRsp  implements Serializable {

    /**
     * The serial version is explicit, so adding a field keeps older serialized forms readable.
     */
    private static final long serialVersionUID = 1L;

    /** 提交动作列表 */
    @Description("提交动作列表")
    @Valid
    @PartitionMerge(PartitionMergeType.APPEND)
    private List<TaskAction> taskActions;
}
