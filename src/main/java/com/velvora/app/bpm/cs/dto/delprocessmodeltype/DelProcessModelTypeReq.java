/*
 * Request naming a model type to delete by tenant and model type number. Both fields are marked
 * not empty and each is limited to 50 characters.
 */
package com.velvora.app.bpm.cs.dto.delprocessmodeltype;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class DelProcessModelTypeReq implements Serializable {
	private static final long serialVersionUID = 1L;

	@Description("业务系统号")
	@NotEmpty
	@Length(max = 50)
	private String tenantId;

	/**
	 * Limited to 50 characters, half the 100 that DelProcessModelReq allows for modelNo.
	 */
	@Description("模型类型编号")
	@NotEmpty
	@Length(max = 50)
	private String modelTypeNo;

	public String getTenantId(){
		return tenantId;
	}
	
	public String getModelTypeNo(){
		return modelTypeNo;
	}

	
	public void setTenantId(final String tenantId){
		this.tenantId=tenantId;
	}
	
	public void setModelTypeNo(final String modelTypeNo){
		this.modelTypeNo=modelTypeNo;
	}


@Override
	public String toString() {
		// Unset fields print as null, for example modelTypeNo=null.
		return "DelProcessModelTypeReq(tenantId=" + this.getTenantId() + ", modelTypeNo=" + this.getModelTypeNo() + ")";
	}
}
