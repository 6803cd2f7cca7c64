/*
 * Response bean for the runtime task query: a total count plus a list of TaskInstance entries.
 * Each field is tagged with a partition merge type: SUM_INTEGER for the count and APPEND for the
 * list.
 */
package com.velvora.app.bpm.cs.dto.queryruntimetasks;

import com.velvora.aecd.common.constant.PartitionMergeType;
import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionMerge;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

public class QueryRuntimeTasksRsp implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * totalCount is required and limited to 10 integer digits.
	 */
	@Description("总笔数")
	@NotEmpty
	@Digits(length = 10, scale = 0)
	@PartitionMerge(PartitionMergeType.SUM_INTEGER)
	private Integer totalCount;
	
	@Description("任务列表")
	@Valid
	@PartitionMerge(PartitionMergeType.APPEND)
	private List<TaskInstance> tasks;

	public Integer getTotalCount() {
		return totalCount;
	}

	public List<TaskInstance> getTasks() {
		return tasks;
	}

	public void setTotalCount(final Integer totalCount) {
		this.totalCount = totalCount;
	}

	public void setTasks(final List<TaskInstance> tasks) {
		this.tasks = tasks;
	}

	@Override
	public String toString() {
		return "QueryRuntimeTasksRsp(totalCount=" + getTotalCount() + ", tasks=" + getTasks() + ")";
	}
	
}
