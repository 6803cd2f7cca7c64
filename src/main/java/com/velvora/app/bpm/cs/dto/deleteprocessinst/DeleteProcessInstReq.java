/*
 * Request holding only a process instance id, which is marked not empty, limited to 100 characters
 * and flagged as the partition field.
 */
package com.velvora.app.bpm.cs.dto.deleteprocessinst;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.acsc.partition.annotation.PartitionField;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class DeleteProcessInstReq implements Serializable {
	private static final long serialVersionUID = 1L;

	@Description("流程实例号")
	@NotEmpty
	@Length(max = 100)
	@PartitionField
	private String processInstId;

	public String getProcessInstId(){
		return processInstId;
	}
	

	public void setProcessInstId(final String processInstId){
		this.processInstId=processInstId;
	}

@Override
	public String toString() {
		// Prints the single field; an id that was never set shows as processInstId=null in log
		// output.
		return "DeleteProcessInstReq(processInstId=" + this.getProcessInstId() + ")";
	}
}
