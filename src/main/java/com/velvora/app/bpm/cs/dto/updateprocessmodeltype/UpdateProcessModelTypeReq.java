/*
 * Serializable request to update a process model type, identified by tenant and type number, with
 * a new name and an optional related table; Lombok provides accessors and toString.
 */
package com.velvora.app.bpm.cs.dto.updateprocessmodeltype;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UpdateProcessModelTypeReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Description("模型类型编号")
    @NotEmpty
    @Length(max = 50)
    private String modelTypeNo;

    @Description("模型类型名称")
    @NotEmpty
    @Length(max = 100)
    private String modelTypeName;

    /**
     * This is the only optional field, and it allows up to 70 characters.
     */
    @Description("关联业务表")
    @Length(max = 70)
    private String relaTable;

}
