/*
 * Carries the six identifying values of a process instance to delete. Each value is a string
 * marked not empty, with a declared maximum of 100 characters. Callers fill it through the
 * setters, and the getters return the fields as set, with no checks in this class. Only
 * partitionField carries @PartitionField, whereas DeleteProcessInstReq puts that mark on the
 * instance id.
 */
package com.velvora.app.bpm.cs.dto.deleteprocessinst;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class DeleteProcessInstExtReq implements Serializable {
	/**
	 * Kept at 1 so that streams written before a field change still deserialize; in that case any
	 * added field comes back with its default value, null.
	 */
	private static final long serialVersionUID = 1L;

	@Description("分区字段")
	@NotEmpty
	@Length(max = 100)
	@PartitionField
	private String partitionField;

	@Description("流程实例号")
	@NotEmpty
	@Length(max = 100)
	private String processInstId;

	@Description("流程定义号")
	@NotEmpty
	@Length(max = 100)
	private String processDefId;

	@Description("对象类型")
	@NotEmpty
	@Length(max = 100)
	private String objectType;

	@Description("对象编号")
	@NotEmpty
	@Length(max = 100)
	private String objectNo;

	@Description("业务系统号")
	@NotEmpty
	@Length(max = 100)
	private String tenantId;

	public String getPartitionField(){
		return partitionField;
	}
	
	public String getProcessInstId(){
		return processInstId;
	}
	
	public String getProcessDefId(){
		return processDefId;
	}
	
	public String getObjectType(){
		return objectType;
	}
	
	public String getObjectNo(){
		return objectNo;
	}
	
	public String getTenantId(){
		return tenantId;
	}

	
	public void setPartitionField(final String partitionField){
		this.partitionField=partitionField;
	}
	
	public void setProcessInstId(final String processInstId){
		this.processInstId=processInstId;
	}
	
	public void setProcessDefId(final String processDefId){
		this.processDefId=processDefId;
	}
	
	public void setObjectType(final String objectType){
		this.objectType=objectType;
	}
	
	public void setObjectNo(final String objectNo){
		this.objectNo=objectNo;
	}
	
	public void setTenantId(final String tenantId){
		this.tenantId=tenantId;
	}


@Override
	public String toString() {
		// Reads each field through its getter, so an unset field prints as the text null, for
		// example tenantId=null.
		return "DeleteProcessInstExtReq(partitionField=" + this.getPartitionField() + ", processInstId=" + this.getProcessInstId() + ", processDefId=" + this.getProcessDefId() + ", objectType=" + this.getObjectType() + ", objectNo=" + this.getObjectNo() + ", tenantId=" + this.getTenantId() + ")";
	}
}
