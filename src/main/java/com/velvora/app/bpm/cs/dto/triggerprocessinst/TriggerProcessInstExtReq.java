/*
 * Request to trigger a process instance that also names the business object by type and number and
 * carries its own partition key; Lombok supplies accessors and toString.
 */
package com.velvora.app.bpm.cs.dto.triggerprocessinst;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.createprocessinst.ProcessVariable;

import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 触发流程请求参数
 */
@Getter
@Setter
@ToString
public class TriggerProcessInstExtReq {

    @Description("分区字段")
    @NotEmpty
    @PartitionField
    private String partitionField;
    
    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    private String processInstanceId;

    @Description("系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Description("对象类型")
    @NotEmpty
    @Length(max = 100)
    private String objectType;

    @Description("对象编号")
    @NotEmpty
    @Length(max = 100)
    private String objectNo;

    @Description("流程参数")
    @Valid
    private List<ProcessVariable> processVariables;

}
