/*
 * Describes one deployed process definition as listed by a definitions query. Its id, name, model
 * key, version and deployment id are each declared NotEmpty, and the suspended flag is optional.
 */
package com.velvora.app.bpm.cs.dto.queryprocessdefs;

import com.velvora.amps.acsc.annotation.Digits;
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
public class ProcessDef implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("定义号")
    @NotEmpty
    @Length(max = 100)
    private String id;
    @Description("定义名称")
    @NotEmpty
    @Length(max = 100)
    private String name;
    @Description("模型编号")
    @NotEmpty
    @Length(max = 50)
    private String key;
    /**
     * The version is an Integer checked as a whole number of up to 10 digits, while id allows 100
     * characters and key only 50.
     */
    @Description("版本号")
    @NotEmpty
    @Digits(length = 10, scale = 0)
    private Integer version;
    @Description("是否挂起")
    private Boolean suspended;

    @Description("部署编号")
    @NotEmpty
    @Length(max = 100)
    private String deploymentId;
}
