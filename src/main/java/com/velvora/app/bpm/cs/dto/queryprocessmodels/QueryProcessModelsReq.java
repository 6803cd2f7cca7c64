/*
 * Defines the filter for listing process models. Only tenantId is marked @NotEmpty, so modelTypeNo
 * and modelNo may be left empty.
 */
package com.velvora.app.bpm.cs.dto.queryprocessmodels;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 流程模型列表查询请求
 */
@ToString
public class QueryProcessModelsReq implements Serializable{

    private static final long serialVersionUID = 1L;

    @Getter@Setter
    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Getter@Setter
    @Description("模型类型编号")
    @Length(max = 50)
    private String modelTypeNo;
    
    /**
     * The cap here is 50 characters, while ProcessModel allows model numbers of up to 100.
     */
    @Getter@Setter
    @Description("模型编号")
    @Length(max = 50)
    private String modelNo;
}
