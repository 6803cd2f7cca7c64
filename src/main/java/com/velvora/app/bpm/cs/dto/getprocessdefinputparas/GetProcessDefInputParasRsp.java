/*
 * Response returning a process definition's input parameters as a list of Variable. It also
 * carries two strings, described as the handler class that computes businessObject and the handler
 * used on deletion.
 */
package com.velvora.app.bpm.cs.dto.getprocessdefinputparas;

import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.taskdefprops.Variable;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

public class GetProcessDefInputParasRsp implements Serializable {
	private static final long serialVersionUID = 1L;

	@Description("流程参数")
	@Valid
	private List<Variable> variables;

	@Description("计算businessObject的处理类")
	private String businessObjectFetchClass;

	@Description("删除时处理类")
	private String deleteBizOperate;

	public List<Variable> getVariables(){
		return variables;
	}
	
	public String getBusinessObjectFetchClass(){
		return businessObjectFetchClass;
	}
	
	public String getDeleteBizOperate(){
		return deleteBizOperate;
	}

	
	/**
	 * Stores the list reference as passed, so later changes the caller makes to that list show
	 * through getVariables.
	 */
	public void setVariables(final List<Variable> variables){
		this.variables=variables;
	}
	
	public void setBusinessObjectFetchClass(final String businessObjectFetchClass){
		this.businessObjectFetchClass=businessObjectFetchClass;
	}
	
	public void setDeleteBizOperate(final String deleteBizOperate){
		this.deleteBizOperate=deleteBizOperate;
	}


@Override
	public String toString() {
		return "GetProcessDefInputParasRsp(variables=" + this.getVariables() + ", businessObjectFetchClass=" + this.getBusinessObjectFetchClass() + ", deleteBizOperate=" + this.getDeleteBizOperate() + ")";
	}
}
