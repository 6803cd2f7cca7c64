/*
 * Carries a request to take a process instance back to the node it was taken from, with an
 * explicit partition value. Unlike TakeBackReq, the partition annotation sits on a separate
 * partitionField rather than on the process instance identifier, so the caller must set both. The
 * request also names the business object by type and number, along with the tenant. userId is the
 * only field not declared as required.
 */
package com.velvora.app.bpm.cs.dto.takeback;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * @描述 退回到取回节点
 */
public class TakeBackExtReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Required, but with no length limit declared, unlike every other string field here.
     */
    @Description("分区字段")
    @NotEmpty
    @PartitionField
    private String partitionField;

    @Description("流程实例号")
    @NotEmpty
    @Length(max = 100)
    private String processInstanceId;
    /**
     * Optional and may stay null; its only declared rule is a 50-character maximum.
     */
    @Description("用户号")
    @Length(max = 50)
    private String userId;
    @Description("对象类型")
    @NotEmpty
    @Length(max = 50)
    private String objectType;
    @Description("对象编号")
    @NotEmpty
    @Length(max = 50)
    private String objectNo;
    @Description("业务系统号")
    @NotEmpty
    @Length(max = 50)
    private String tenantId;

    public String getPartitionField() {
        return partitionField;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectNo() {
        return objectNo;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setPartitionField(final String partitionField) {
        this.partitionField = partitionField;
    }

    public void setProcessInstanceId(final String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setObjectType(final String objectType) {
        this.objectType = objectType;
    }

    public void setObjectNo(final String objectNo) {
        this.objectNo = objectNo;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Prints every field, including the partition value; null fields appear as "null".
     */
    public String toString() {
        return "TakeBackExtReq(partitionField=" + this.getPartitionField() + ", processInstanceId=" + this.getProcessInstanceId() + ", userId=" + this.getUserId() + ", objectType=" + this.getObjectType() + ", objectNo=" + this.getObjectNo() + ", tenantId=" + this.getTenantId() + ")";
    }
}
