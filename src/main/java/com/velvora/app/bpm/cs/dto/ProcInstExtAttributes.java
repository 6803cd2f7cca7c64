package com.velvora.app.bpm.cs.dto;

/**
 * 流程实例扩展字段：分区字段、客户编号、对象类型、对象编号、业务描述
 */
public class ProcInstExtAttributes {
    
    /**
     * 分区字段
     */
    protected String partitionField;
    
    /**
     * 客户编号
     */
    protected String customerId;
    
    /**
     * 对象类型
     */
    protected String objectType;
    
    /**
     * 对象编号
     */
    protected String objectNo;
    
    /**
     * 业务描述
     */
    protected String businessDesc;

    /**
     * @return the partitionField
     */
    public String getPartitionField() {
        // The fields are protected, so a subclass may set them directly without going through
        // these setters.
        return partitionField;
    }

    /**
     * @return the customerId
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * @return the objectType
     */
    public String getObjectType() {
        return objectType;
    }

    /**
     * @return the objectNo
     */
    public String getObjectNo() {
        return objectNo;
    }

    /**
     * @return the businessDesc
     */
    public String getBusinessDesc() {
        return businessDesc;
    }

    /**
     * @param partitionField the partitionField to set
     */
    public void setPartitionField(final String partitionField) {
        // No setter here checks or trims its value; null and empty strings are stored as given.
        this.partitionField = partitionField;
    }

    /**
     * @param customerId the customerId to set
     */
    public void setCustomerId(final String customerId) {
        this.customerId = customerId;
    }

    /**
     * @param objectType the objectType to set
     */
    public void setObjectType(final String objectType) {
        this.objectType = objectType;
    }

    /**
     * @param objectNo the objectNo to set
     */
    public void setObjectNo(final String objectNo) {
        this.objectNo = objectNo;
    }

    /**
     * @param businessDesc the businessDesc to set
     */
    public void setBusinessDesc(final String businessDesc) {
        this.businessDesc = businessDesc;
    }

    /**
     * Built from the getters rather than the fields, so a subclass that overrides a getter changes
     * what is printed here too; unset fields print as "null".
     */
    @Override
    public String toString() {
        return "ProcInstExtAttributes(partitionField=" + this.getPartitionField() + ", customerId=" + this.getCustomerId() + ", objectType=" + this.getObjectType() + ", objectNo=" + this.getObjectNo() + ", businessDesc=" + this.getBusinessDesc() + ")";
    }
}
