/*
 * Request for the variables of a single process instance, identified by instance id and tenant id,
 * with an optional task id. Its query rule declares no ordering or grouping.
 */
package com.velvora.app.bpm.cs.dto.queryprocessinsts;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.acsc.query.annotation.QueryRule;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@QueryRule(orderBy = {}, groupBy = {})
@Getter
@Setter
@ToString
public class QueryProcessInstVarsReq implements Serializable {
    private static final long serialVersionUID = 1L;

    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    @PartitionField
    private String processInstanceId;

    @Description("任务编号")
    @Length(max = 100)
    private String taskId;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

}
