/*
 * Request naming a model to delete by tenant and model number. Both are marked not empty, with
 * tenantId limited to 50 characters and modelNo to 100.
 */
package com.velvora.app.bpm.cs.dto.delprocessmodel;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class DelProcessModelReq implements Serializable {
	private static final long serialVersionUID = 1L;

	@Description("业务系统号")
	@NotEmpty
	@Length(max = 50)
	private String tenantId;

	@Description("模型编号")
	@NotEmpty
	@Length(max = 100)
	private String modelNo;

	public String getTenantId(){
		return tenantId;
	}
	
	public String getModelNo(){
		return modelNo;
	}

	
	public void setTenantId(final String tenantId){
		this.tenantId=tenantId;
	}
	
	public void setModelNo(final String modelNo){
		this.modelNo=modelNo;
	}


@Override
	public String toString() {
		// String concatenation turns unset fields into the text null, as in
		// DelProcessModelReq(tenantId=null, modelNo=null).
		return "DelProcessModelReq(tenantId=" + this.getTenantId() + ", modelNo=" + this.getModelNo() + ")";
	}
}
