/*
 * Returns a page of process definitions with the total count of matches. totalCount is required,
 * and each ProcessDef in the list is checked through Valid.
 */
package com.velvora.app.bpm.cs.dto.queryprocessdefs;

import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class QueryProcessDefsRsp implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("总笔数")
    @NotEmpty
    @Digits(length = 10, scale = 0)
    private Integer totalCount;

    @Description("流程定义列表")
    @Valid
    private List<ProcessDef> processDefs;

}
