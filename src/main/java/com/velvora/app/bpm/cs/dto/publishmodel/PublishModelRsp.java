/*
 * Response of a model publish call carrying only the deployment id, with getter, setter and
 * toString generated by Lombok.
 */
package com.velvora.app.bpm.cs.dto.publishmodel;

import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 发布模型应答: 部署编号
 */
@Getter
@Setter
@ToString
public class PublishModelRsp implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("部署编号")
    private String deploymentId;
}
