/*
 * Holds the grouped pending-task counts returned for a QueryRuntimeTaskGroupsReq.
 */
package com.velvora.app.bpm.cs.dto.queryruntimetaskgroups;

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
 * 查询运行中待办任务信息响应
 */
@ToString
public class QueryRuntimeTaskGroupsRsp implements Serializable{

    private static final long serialVersionUID = 1L;
    
    @Description("分组列表")
    @Getter@Setter
    @Valid
    @PartitionMerge(PartitionMergeType.APPEND)
    private List<TaskGroup> groups;

}
