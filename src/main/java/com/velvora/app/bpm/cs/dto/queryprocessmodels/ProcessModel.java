/*
 * Carries one entry of a process model list: model number, name, description, owning tenant, type
 * number and update time, all held as strings with Lombok-generated accessors and toString.
 */
package com.velvora.app.bpm.cs.dto.queryprocessmodels;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ProcessModel implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @Getter@Setter
    @Description("模型编号")
    @NotEmpty
    @Length(max = 100)
    private String modelNo;

    @Getter@Setter
    @Description("模型名称")
    @NotEmpty
    @Length(max = 100)
    private String modelName;

    @Getter@Setter
    @Description("模型描述")
    @Length(max = 100)
    private String describe;
    
    @Getter@Setter
    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;
   
    @Getter@Setter
    @Description("模型类型编号")
    @NotEmpty
    @Length(max = 50)
    private String modelTypeNo;
    
    /**
     * This is a plain string capped at 50 characters, and no date format is enforced here.
     */
    @Getter@Setter
    @Description("更新时间")   
    @Length(max = 50)
    private String updateTime;
}
