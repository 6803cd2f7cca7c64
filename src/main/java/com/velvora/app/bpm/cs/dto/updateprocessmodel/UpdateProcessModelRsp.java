/*
 * Serializable response with the same fields and length caps as UpdateProcessModelReq; Lombok
 * generates its accessors and toString.
 */
package com.velvora.app.bpm.cs.dto.updateprocessmodel;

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
public class UpdateProcessModelRsp implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Description("模型编号")
    @NotEmpty
    @Length(max = 100)
    private String modelNo;

    @Description("模型名称")
    @NotEmpty
    @Length(max = 100)
    private String modelName;

    /**
     * The description is the only field here without NotEmpty, so it may be absent.
     */
    @Description("模型描述")
    @Length(max = 100)
    private String describe;

    /**
     * This field is NotEmpty here, unlike in the request, so a response without a type number
     * fails this constraint.
     */
    @Description("模型类型编号")
    @NotEmpty
    @Length(max = 50)
    private String modelTypeNo;

}
