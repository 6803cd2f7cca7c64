/*
 * One process-variable filter entry: a variable name, its candidate values, a declared type and a
 * comparison operator. Each of the three single-string fields has a length bound of 50.
 */
package com.velvora.app.bpm.cs.dto.queryprocessinsts;

import com.velvora.aecd.common.constant.QueryFilterType;
import com.velvora.amps.acsc.annotation.ItemScope;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @description: 请求参数
 **/
@Getter
@Setter
@ToString
public class ProcessVariable implements Serializable {
    private static final long serialVersionUID = 1L;

    @Description("参数名")
    @Length(max = 50)
    private String name;

    @Description("参数值")
    private String[] value;

    @Description("参数类型")
    @Length(max = 50)
    @ItemScope(value = {"integer"  , "long"   , "double" , "string"       }
             , name = {"整型"       , "long类型", "double双精度", "字符串"  })
    private String type;

    @Description("操作符")
    @Length(max = 50)
    @com.velvora.amps.acsc.annotation.Enum(QueryFilterType.class)
    private String operation;

}
