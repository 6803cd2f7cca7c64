/*
 * Filters a process definition query by id, name, model key, model group, deployment and
 * suspension, all optional except the tenant id. The paging fields begin and pageSize are optional
 * here. pageSize allows 1 to 500 rows, ten times the cap on the pool task query.
 */
package com.velvora.app.bpm.cs.dto.queryprocessdefs;

import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.annotation.Range;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class QueryProcessDefsReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("流程定义编号")
    @Length(max = 50)
    private String id;
    /**
     * The name filter allows 150 characters, more than the 100 declared on ProcessDef.name.
     */
    @Description("流程定义名称")
    @Length(max = 150)
    private String name;
    @Description("模型编号")
    @Length(max = 50)
    private String key;
    @Description("是否挂起")
    private Boolean suspended;
    @Description("模型分组号")
    @Length(max = 50)
    private String modelGroup;

    @Description("部署编号")
    @Length(max = 100)
    private String deploymentId;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Description("开始记录")
    @Digits(length = 10, scale = 0)
    private Integer begin;
    @Description("条数")
    @Digits(length = 10, scale = 0)
    @Range(min = 1,max = 500)
    private Integer pageSize;
}
