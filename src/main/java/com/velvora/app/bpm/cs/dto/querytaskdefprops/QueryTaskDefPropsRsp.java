/*
 * Describes the settings of one process node. These are the names of the handler classes for
 * arrival, submit and takeback, the button lists for pending and finished work, the process
 * variables and a few type strings. The setters store each list as given and the getters return
 * that same list, so a caller that changes a list afterwards changes this object too. @Valid on
 * the lists makes a validator cascade into each TaskButton and Variable element.
 */
package com.velvora.app.bpm.cs.dto.querytaskdefprops;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.taskdefprops.Variable;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

public class QueryTaskDefPropsRsp implements Serializable{

	/**
	 * A fixed id of 1L means Java serialization accepts older serialized forms after compatible
	 * field changes, instead of computing a new id from the shape of the class.
	 */
	private static final long serialVersionUID = 1L;

	@Description("到达时的业务处理类")
	@Length(max = 100)
	private String preBusinessProcess;
	
	@Description("提交时的业务处理类")
	@Length(max = 100)
	private String commitBusinessProcess;
	
	@Description("撤回时的业务处理类")
	@Length(max = 100)
	private String takebackBusinessProcess;
	
	@Description("待处理按钮列表")
	@Valid
	private List<TaskButton> buttons;
	
	@Description("已完成按钮列表")
	@Valid
	private List<TaskButton> finishedButtons;
	
	@Description("流程参数")
	@Valid
	private List<Variable> variables;
	
	/**
	 * This is a Boolean, not a boolean, so it can be null. Passing a null value to
	 * TaskDef.setMultiFlag, which takes a primitive, throws a NullPointerException on unboxing.
	 */
	@Description("是否多实例节点")
	private Boolean multiFlag;
	
	/**
	 * phaseType, businessObjectFetchClass and poolType declare no validation annotations.
	 */
	@Description("阶段类型")
	private String phaseType;
	
	@Description("计算businessObject的处理类")
	private String businessObjectFetchClass;
	
	@Description("任务池类型")
	private String poolType;

	public String getPreBusinessProcess() {
		return preBusinessProcess;
	}

	public String getCommitBusinessProcess() {
		return commitBusinessProcess;
	}

	public String getTakebackBusinessProcess() {
		return takebackBusinessProcess;
	}

	public List<TaskButton> getButtons() {
		return buttons;
	}

	public List<TaskButton> getFinishedButtons() {
		return finishedButtons;
	}

	public List<Variable> getVariables() {
		return variables;
	}

	public Boolean getMultiFlag() {
		return multiFlag;
	}

	public String getPhaseType() {
		return phaseType;
	}

	public String getBusinessObjectFetchClass() {
		return businessObjectFetchClass;
	}

	public String getPoolType() {
		return poolType;
	}

	public void setPreBusinessProcess(String preBusinessProcess) {
		this.preBusinessProcess = preBusinessProcess;
	}

	public void setCommitBusinessProcess(String commitBusinessProcess) {
		this.commitBusinessProcess = commitBusinessProcess;
	}

	public void setTakebackBusinessProcess(String takebackBusinessProcess) {
		this.takebackBusinessProcess = takebackBusinessProcess;
	}

	public void setButtons(List<TaskButton> buttons) {
		this.buttons = buttons;
	}

	public void setFinishedButtons(List<TaskButton> finishedButtons) {
		this.finishedButtons = finishedButtons;
	}

	public void setVariables(List<Variable> variables) {
		this.variables = variables;
	}

	public void setMultiFlag(Boolean multiFlag) {
		this.multiFlag = multiFlag;
	}

	public void setPhaseType(String phaseType) {
		this.phaseType = phaseType;
	}

	public void setBusinessObjectFetchClass(String businessObjectFetchClass) {
		this.businessObjectFetchClass = businessObjectFetchClass;
	}

	public void setPoolType(String poolType) {
		this.poolType = poolType;
	}

	/**
	 * Each list prints through its own toString, so buttons appear in square brackets as
	 * TaskButton(name=..., label=...), and a null list prints as null.
	 */
	@Override
	public String toString() {
		return "QueryTaskDefPropsRsp(preBusinessProcess=" + this.getPreBusinessProcess()
				+ ", commitBusinessProcess=" + this.getCommitBusinessProcess() + ", takebackBusinessProcess="
				+ this.getTakebackBusinessProcess() + ", buttons=" + this.getButtons() + ", finishedButtons="
				+ this.getFinishedButtons() + ", variables=" + this.getVariables() + ", multiFlag="
				+ this.getMultiFlag() + ", phaseType=" + this.getPhaseType() + ", businessObjectFetchClass="
				+ this.getBusinessObjectFetchClass() + ", poolType=" + this.getPoolType() + ")";
	}

	

	

	

	

	
}
