/*
 * Serializable record of one deployment: id, optional name, deployment time and tenant, each kept
 * as a String. Because the time is text rather than a date type, any parsing or ordering falls to
 * whoever reads it.
 */
package com.velvora.app.bpm.cs.dto.querydeployments;

import com.velvora.amps.acsc.annotation.DatePattern;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * 部署
 */
public class Deployment implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("部署编号")
    @NotEmpty
    @Length(max = 100)
    private String id;
    
    @Description("部署名称")
    @Length(max = 100)
    private String name;

    @Description("部署时间")
    @NotEmpty
    @Length(max = 20)
    @DatePattern(value = "yyyy/MM/dd HH:mm:ss")
    private String deploymentTime;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getDeploymentTime() { return this.deploymentTime; }

    public String getTenantId() {
        return this.tenantId;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name){
        this.name = name;
    }

    public void setDeploymentTime(String deploymentTime) {
        this.deploymentTime = deploymentTime;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    @Override
    public String toString() {
        return "Deployment(id=" + this.getId() + ", name=" + this.getName() + ", deploymentTime=" + this.getDeploymentTime() + ", tenantId=" + this.getTenantId() + ")";
    }
}
