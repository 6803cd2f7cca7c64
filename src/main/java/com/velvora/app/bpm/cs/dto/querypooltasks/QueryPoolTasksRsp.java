/*
 * Returns one page of pool tasks together with the total match count. Its PartitionMerge tags
 * declare how results from several partitions combine: totalCount is tagged SUM_INTEGER, so counts
 * of 3 and 4 give 7, and tasks are tagged APPEND.
 */
package com.velvora.app.bpm.cs.dto.querypooltasks;

import com.velvora.aecd.common.constant.PartitionMergeType;
import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionMerge;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.TaskInstance;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 查询任务池任务列表 响应体
 */
@Getter
@Setter
@ToString
public class QueryPoolTasksRsp implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("总笔数")
    @NotEmpty
    @Digits(length = 10, scale = 0)
    @PartitionMerge(PartitionMergeType.SUM_INTEGER)
    private Integer totalCount;

    /**
     * Valid cascades to each TaskInstance in the list.
     */
    @Description("任务列表")
    @Valid
    @PartitionMerge(PartitionMergeType.APPEND)
    private List<TaskInstance> tasks;
}
