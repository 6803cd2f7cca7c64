/*
 * Paged result of the instance search: a total count and the instances on the page. The partition
 * merge annotations mark how per-partition results combine, with the count as SUM_INTEGER and the
 * list as APPEND.
 */
package com.velvora.app.bpm.cs.dto.queryprocessinsts;

import com.velvora.aecd.common.constant.PartitionMergeType;
import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionMerge;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @description: 返回结果
 **/
@Getter
@Setter
@ToString
public class QueryProcessInstsRsp implements Serializable {
    private static final long serialVersionUID = 1L;

    @Description(value = "总笔数")
    @NotEmpty
    @PartitionMerge(value = PartitionMergeType.SUM_INTEGER)
    @Digits(length = 10, scale = 0)
    private Integer totalCount;

    @Description(value = "流程实例列表")
    @Valid
    @PartitionMerge(value = PartitionMergeType.APPEND)
    private List<QueryProcessInstance> processInsts;
 }
