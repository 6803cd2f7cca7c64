/*
 * Request payload naming a tenant, an optional deployment name and a list of model ids. Values are
 * stored and returned as given, so the modelIds list is shared with the caller rather than copied.
 */
package com.velvora.app.bpm.cs.dto.publishmodel;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

public class PublishModelReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Description("部署名称")
    @Length(max = 100)
    private String name;

    @Description("模型编号")
    @NotEmpty
    private List<String> modelIds;

    public String getTenantId() {
        return this.tenantId;
    }

    public String getName() {
        return this.name;
    }

    public List<String> getModelIds() {
        return this.modelIds;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setModelIds(final List<String> modelIds) {
        this.modelIds = modelIds;
    }

    @Override
    public String toString() {
        return "PublishModelReq(tenantId=" + this.getTenantId() + ", name=" + this.getName() + ", modelIds=" + this.getModelIds() + ")";
    }
}
