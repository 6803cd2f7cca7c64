/*
 * Response body for adding a process model type, with the same four fields and the same
 * annotations as the request type. Tenant, type number and name are @NotEmpty and limited to 50,
 * 50 and 100 characters, and the related table is optional up to 70.
 */
package com.velvora.app.bpm.cs.dto.addprocessmodeltype;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * 新增流程模型类型的返回报文
 */
public class AddProcessModelTypeRsp implements Serializable{
    
	/**
	 * Kept as a fixed value so serialized responses stay readable while the fields stay
	 * compatible; a new value rejects forms serialized under the old one.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 业务系统号
	 */
	@NotEmpty
	@Description("业务系统号")
	@Length(max = 50)
	private String tenantId;
	
	/**
	 * 模型类型编号
	 */
	@NotEmpty
	@Description("模型类型编号")
	@Length(max = 50)
	private String modelTypeNo;
	
	/**
	 * 模型类型名称
	 */
	@NotEmpty
	@Description("模型类型名称")
	@Length(max = 100)
    private String modelTypeName;
	
	/**
	 * 关联业务表
	 */
	@Description("关联业务表")
	@Length(max = 70)
    private String relaTable;


	public String getTenantId() {
		return tenantId;
	}

	public String getModelTypeNo() {
		return modelTypeNo;
	}

	public String getModelTypeName() {
		return modelTypeName;
	}

	public String getRelaTable() {
		return relaTable;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

	public void setModelTypeNo(final String modelTypeNo) {
		this.modelTypeNo = modelTypeNo;
	}

	public void setModelTypeName(final String modelTypeName) {
		this.modelTypeName = modelTypeName;
	}

	public void setRelaTable(final String relaTable) {
		this.relaTable = relaTable;
	}

	@Override
	public String toString() {
		// Uses the same format as the request's toString, apart from the class name prefix.
		return "AddProcessModelTypeRsp(tenantId=" + this.getTenantId() + ", modelTypeNo=" + this.getModelTypeNo() + ", modelTypeName=" + this.getModelTypeName() + ", relaTable=" + this.getRelaTable() + ")";
	}
}
