/*
 * Response DTO for the paged historic task query; it pairs a total count with the TaskInstance
 * entries of the page, and TaskInstance is shared with the runtime task query.
 */
package com.velvora.app.bpm.cs.dto.queryhistasks;

import com.velvora.aecd.common.constant.PartitionMergeType;
import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionMerge;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.TaskInstance;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

/**
 * 查询历史任务列表结果bean
 *
 */
public class QueryHisTasksRsp implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Declared required, as an integer of up to 10 digits. The SUM_INTEGER merge type marks it to
     * be added up across partial responses, while the task list is appended. For example, partial
     * totals of 3 and 4 merge to 7 alongside the combined list.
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
        return this.totalCount;
    }

    public List<TaskInstance> getTasks() {
        return this.tasks;
    }

    public void setTotalCount(final Integer totalCount) {
        this.totalCount = totalCount;
    }

    public void setTasks(final List<TaskInstance> tasks) {
        this.tasks = tasks;
    }

    @Override
    public String toString() {
        return "QueryHisTasksRsp(totalCount=" + this.getTotalCount() + ", tasks=" + this.getTasks() + ")";
    }
}
