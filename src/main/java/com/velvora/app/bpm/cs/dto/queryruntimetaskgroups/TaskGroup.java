/*
 * Represents one group of pending tasks that share a process definition and a task node, with its
 * task count, pool type and sub-service ids. Every field declares a @PartitionMerge rule except
 * subServiceIds, which is marked @PartitionServiceId instead.
 */
package com.velvora.app.bpm.cs.dto.queryruntimetaskgroups;

import com.velvora.aecd.common.constant.PartitionMergeType;
import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionMerge;
import com.velvora.amps.acsc.partition.annotation.PartitionServiceId;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 任务分组
 */
@ToString
public class TaskGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @Getter
    @Setter
    @Description("子服务编号")
    @PartitionServiceId
    private List<Integer> subServiceIds;
    
    @Getter
    @Setter
    @Description("流程定义号")
    @NotEmpty
    @Length(max = 100)
    @PartitionMerge(PartitionMergeType.MAX_STRING)
    private String processDefinitionId;
    
    @Getter
    @Setter
    @Description("流程定义名称")
    @NotEmpty
    @Length(max = 200)
    @PartitionMerge(PartitionMergeType.MAX_STRING)
    private String processDefinitionName;

    @Getter
    @Setter
    @Description("节点定义号")
    @NotEmpty
    @Length(max = 50)
    @PartitionMerge(PartitionMergeType.MAX_STRING)
    private String taskDefinitionKey;
    
    @Getter
    @Setter
    @Description("节点定义名称")
    @NotEmpty
    @Length(max = 200)
    @PartitionMerge(PartitionMergeType.MAX_STRING)
    private String taskDefinitionName;
    
    @Getter
    @Setter
    @Description("任务数")
    @Digits(length = 10, scale = 0)
    @PartitionMerge(PartitionMergeType.SUM_INTEGER)
    private Integer taskCount;
    
    /**
     * The description names automatic and manual pools, but the value is an unconstrained string.
     */
    @Getter@Setter
    @Description("任务池类型(自动,手动)")
    @PartitionMerge(PartitionMergeType.MAX_STRING)
    private String poolType;
}
