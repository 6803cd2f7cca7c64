/*
 * Request for process model types that holds only the tenant id, with Lombok generating its
 * accessors and toString.
 */
package com.velvora.app.bpm.cs.dto.queryprocessmodeltypes;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 查询模型类型请求
 */
@Getter
@Setter
@ToString
public class QueryProcessModelTypesReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;
}
