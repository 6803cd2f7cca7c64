/*
 * Names one commit action by id and name, each capped at 100 by @Length, and holds its
 * ActionConfig entries. actionConfigs is @Valid, so each config is validated. It is tagged
 * @PartitionMerge(APPEND), the same merge type as TaskCommitActionsRsp.taskActions. subServiceIds
 * carries @PartitionServiceId, like the field of the same name in ActionConfig.
 */
package com.velvora.app.bpm.cs.dto.taskcommitactions;

import com.velvora.aecd.common.constant.PartitionMergeType;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.partition.annotation.PartitionMerge;
import com.velvora.amps.acsc.partition.annotation.PartitionServiceId;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/** 
* @Description: 提交动作对象
*/
@Getter
@Setter
@ToString
public class TaskAction implements Serializable {

    /**
     * The serial version is fixed at 1, so Java serialization does not compute it from the class
     * layout.
     */
    private static final long serialVersionUID = 1L;

    /** 子服务编号 */
    @Description("子服务编号")
    @PartitionServiceId
    private List<Integer> subServiceIds;

    /** 动作编号 */
    @Description("动作编号")
    @Length(max = 100)
    private String actionId;

    /** 动作名称 */
    @Description("动作名称")
    @Length(max = 100)
    private String actionName;

    /** 提交动作配置 */
    @Description("提交动作配置")
    @Valid
    @PartitionMerge(PartitionMergeType.APPEND)
    private List<ActionConfig> actionConfigs;

}
