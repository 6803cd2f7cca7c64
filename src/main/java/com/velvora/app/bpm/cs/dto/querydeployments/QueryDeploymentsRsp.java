/*
 * Response for a deployments query: a total count alongside a list of Deployment records, both
 * stored and returned as given.
 */
package com.velvora.app.bpm.cs.dto.querydeployments;

import com.velvora.amps.acsc.annotation.Digits;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

public class QueryDeploymentsRsp implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held apart from the deployments list. Nothing in this class ties totalCount to the list's
     * size.
     */
    @Description("总笔数")
    @NotEmpty
    @Digits(length = 10, scale = 0)
    private Integer totalCount;

    @Description("流程模型列表")
    @Valid
    private List<Deployment> deployments;

    public Integer getTotalCount() {
        return this.totalCount;
    }

    public List<Deployment> getDeployments() {
        return this.deployments;
    }

    public void setTotalCount(final Integer totalCount) {
        this.totalCount = totalCount;
    }

    public void setDeployments(final List<Deployment> deployments) {
        this.deployments = deployments;
    }

    @Override
    public String toString() {
        return "QueryDeploymentsRsp(totalCount=" + this.getTotalCount() + ", deployments=" + this.getDeployments() + ")";
    }
}
