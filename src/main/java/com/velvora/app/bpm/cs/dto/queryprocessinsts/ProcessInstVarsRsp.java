/*
 * Response payload that returns a process instance's variables as a list, with Lombok generating
 * the accessors and toString.
 */
package com.velvora.app.bpm.cs.dto.queryprocessinsts;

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
public class ProcessInstVarsRsp implements Serializable{
    private static final long serialVersionUID = 1L;

    @Description("流程实例的变量列表")
    @Valid //开启校验递归
    private List<com.velvora.app.bpm.cs.dto.createprocessinst.ProcessVariable> processInstVars;

}
