/*
 * Response payload carrying the people linked to one process instance as a list of raw maps.
 * Lombok supplies the accessors and toString, and Serializable allows Java serialization.
 */
package com.velvora.app.bpm.cs.dto.queryprocessinsts;

import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import javax.validation.Valid;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ProcessIdentitylinksRsp implements Serializable {
    private static final long serialVersionUID = 1L;

    @Description("流程实例的人员关联列表")
    @Valid //开启校验递归
    private List<HashMap> processIdentitylinks;

}
