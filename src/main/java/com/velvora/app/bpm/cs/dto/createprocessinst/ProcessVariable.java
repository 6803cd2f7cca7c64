/*
 * Describes one process variable passed in CreateProcessInstReq: a name, a value always held as
 * text, the declared type of that value, and an optional linked extension field. No field is
 * declared non-empty, so each may be null.
 */
package com.velvora.app.bpm.cs.dto.createprocessinst;

import com.velvora.amps.acsc.annotation.ItemScope;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * @Description 流程参数
 */
public class ProcessVariable implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Description("参数名")
    @Length(max = 50)
    private String name;

    /**
     * Stored as a string of at most 50 characters whatever the declared type, so a value such as
     * "12345" with type "long" stays text in this bean.
     */
    @Description("参数值")
    @Length(max = 50)
    private String value;

    /**
     * The allowed codes are integer, long, double, string and boolean, and the name array gives a
     * display label for each code in the same order.
     */
    @Description("参数类型")
    @Length(max = 20)
    @ItemScope(value = {"integer", "long", "double", "string", "boolean"}, name = {"int类型", "long类型", "double类型", "字符串", "boolean"})
    private String type;

    @Description("关联的扩展字段")
    @Length(max = 50)
    private String relaAttr;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getRelaAttr() {
        return relaAttr;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setRelaAttr(final String relaAttr) {
        this.relaAttr = relaAttr;
    }

    public String toString() {
        return "ProcessVariable(name=" + this.getName() + ", value=" + this.getValue() + ", type=" + this.getType() + ", relaAttr=" + this.getRelaAttr() + ")";
    }
}
