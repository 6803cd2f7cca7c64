/*
 * Paged query request for one tenant's deployments, optionally narrowed by a deployment name.
 * begin is tagged @QueryBegin and pageSize @QueryPageSize. Both are boxed Integers that stay null
 * until set, so callers must fill them before use.
 */
package com.velvora.app.bpm.cs.dto.querydeployments;

import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.annotation.Range;
import com.velvora.amps.acsc.query.annotation.QueryBegin;
import com.velvora.amps.acsc.query.annotation.QueryPageSize;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class QueryDeploymentsReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    @Description("开始记录")
    @NotEmpty
    @Digits(length = 10, scale = 0)
    @QueryBegin
    private Integer begin;

    @Description("条数")
    @NotEmpty
    @Digits(length = 10, scale = 0)
    @Range(min = 1, max = 10)
    @QueryPageSize
    private Integer pageSize;


    /**
     * The filter is capped at 50 characters, while Deployment.name allows 100, so a filter cannot
     * be as long as the longest stored name.
     */
    @Description("部署名称")
    @Length(max = 50)
    private String deploymentName;

    public String getTenantId() {
        return this.tenantId;
    }

    public Integer getBegin() {
        return this.begin;
    }

    public Integer getPageSize() {
        return this.pageSize;
    }

    public String getDeploymentName() { return this.deploymentName; }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setBegin(final Integer begin) {
        this.begin = begin;
    }

    public void setPageSize(final Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setDeploymentName(final String deploymentName){ this.deploymentName = deploymentName;}

    @Override
    public String toString() {
        return "QueryDeploymentsReq(tenantId=" + this.getTenantId() + ", begin=" + this.getBegin() + ", pageSize=" + this.getPageSize() + ", deploymentName=" + this.getDeploymentName() + ")";
    }
}
