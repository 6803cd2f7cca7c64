/*
 * Describes one process model type within a tenant: its type number, its name and a related
 * business table, with Lombok accessors and toString.
 */
package com.velvora.app.bpm.cs.dto.queryprocessmodeltypes;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ProcessModelType implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @Getter@Setter
    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;
   
    @Getter@Setter
    @Description("模型类型编号")
    @NotEmpty
    @Length(max = 50)
    private String modelTypeNo;

    @Getter@Setter
    @Description("模型类型名称")
    @NotEmpty
    @Length(max = 100)
    private String modelTypeName;

    @Getter@Setter
    @Description("关联业务表")   
    @Length(max = 70)
    private String relaTable;
}
