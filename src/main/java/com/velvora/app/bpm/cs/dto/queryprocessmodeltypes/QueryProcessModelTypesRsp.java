/*
 * Returns the process model types found by a query, together with lists of models described as
 * belonging to those types.
 */
package com.velvora.app.bpm.cs.dto.queryprocessmodeltypes;

import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.queryprocessmodels.ProcessModel;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 模型类型列表查询响应
 */
@ToString
public class QueryProcessModelTypesRsp implements Serializable{

    private static final long serialVersionUID = 1L;
    
    @Getter@Setter
    @Description("流程模型类型列表")
    @Valid
    private List<ProcessModelType> processModelTypes;
    
    /**
     * Each inner list holds ProcessModel entries. The class does not link the inner lists to
     * processModelTypes, so the code that fills both decides how they correspond.
     */
    @Getter@Setter
    @Description("流程模型类型对应的所有模型")
    @Valid
    private List<List<ProcessModel>> modelsList;
}
