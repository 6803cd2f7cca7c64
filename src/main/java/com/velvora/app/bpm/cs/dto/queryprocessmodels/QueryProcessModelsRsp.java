/*
 * Wraps the list of process models returned by a model query.
 */
package com.velvora.app.bpm.cs.dto.queryprocessmodels;

import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 流程模型列表查询响应
 */
@ToString
public class QueryProcessModelsRsp implements Serializable{

    private static final long serialVersionUID = 1L;

    @Getter@Setter
    @Description("流程模型列表")
    @Valid
    private List<ProcessModel> processModels;
}
