/*
 * Serializable bean for one variable of a task definition; Lombok generates its accessors and
 * toString, and field annotations cap each length and mark every field except relaAttr as
 * NotEmpty.
 */
package com.velvora.app.bpm.cs.dto.taskdefprops;

import com.velvora.amps.acsc.annotation.ItemScope;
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
public class Variable implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("参数编号")
    @NotEmpty
    @Length(max = 50)
    private String name;

    @Description("参数名称")
    @NotEmpty
    @Length(max = 50)
    private String label;

    @Description("参数类型")
    @NotEmpty
    @Length(max = 20)
    @ItemScope(value = {"integer", "long", "double", "string"}, name = {"int类型", "long类型", "double类型", "字符串"})
    private String type;

    @Description("取值方式")
    @NotEmpty
    @Length(max = 50)
    private String fetchType;

    @Description("取值")
    @NotEmpty
    @Length(max = 50)
    private String fetchValue;

    @Description("关联的扩展字段名")
    @Length(max = 50)
    private String relaAttr;

}
