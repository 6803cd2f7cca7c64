/*
 * Holds the reply that describes a process definition after a suspend or enable request:
 * identifier, name, key, version, deployment identifier and the resulting suspended flag. It is a
 * plain serializable bean filled through its setters, and toString joins all six fields for
 * logging.
 */
package com.velvora.app.bpm.cs.dto.suspendoractiveprocdef;

import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * @描述 流程定义挂起/启用
 */
public class SuspendOrActiveProcDefRsp implements Serializable {

    /**
     * A fixed serial version means serialized forms are compared by this value instead of one
     * computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    @Description("定义流水号")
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
     * An Integer, so it stays null until set. The Digits annotation declares up to 10 digits with
     * no fractional part.
     */
    @Description("版本号")
    @NotEmpty
    @Digits(length = 10, scale = 0 )
    private Integer version;

    /**
     * A primitive boolean, so a reply whose flag is never set reports false rather than null.
     */
    @Description("是否挂起")
    @NotEmpty
    private boolean suspended;

    @Description("部署编号")
    @NotEmpty
    @Length(max = 100)
    private String deploymentId;

    /**
     * Uses the get prefix rather than is, and toString reads the flag through this getter.
     */
    public boolean getSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public Integer getVersion() {
        return version;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setVersion(final Integer version) {
        this.version = version;
    }

    public void setDeploymentId(final String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public String toString() {
        return "SuspendOrActiveProcDefRsp(id=" + this.getId() + ", name=" + this.getName() + ", key=" + this.getKey() +
                ", version=" + this.getVersion() + ", suspended=" + this.getSuspended() + ", deploymentId=" + this.getDeploymentId() + ")";
    }
}
