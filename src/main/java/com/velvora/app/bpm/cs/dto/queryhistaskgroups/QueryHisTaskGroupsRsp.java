/*
 * Response DTO that returns the task groups found by the historic group query; it reuses TaskGroup
 * from the runtime group query package, so both queries share one group shape.
 */
package com.velvora.app.bpm.cs.dto.queryhistaskgroups;

import com.velvora.aecd.common.constant.PartitionMergeType;
import com.velvora.amps.acsc.partition.annotation.PartitionMerge;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.queryruntimetaskgroups.TaskGroup;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

/**
* 查询历史分组结果bean
*
*/
public class QueryHisTaskGroupsRsp implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Valid cascades validation into each TaskGroup, and the APPEND merge type marks the list to
     * be concatenated when partial responses are combined.
     */
    @Description("分组列表")
    @Valid
    @PartitionMerge(PartitionMergeType.APPEND)
    private List<TaskGroup> groups;

    public List<TaskGroup> getGroups() {
        return this.groups;
    }

    public void setGroups(final List<TaskGroup> groups) {
        this.groups = groups;
    }

    @Override
    public String toString() {
        return "QueryHisTaskGroupsRsp(groups=" + this.getGroups() + ")";
    }
}
