/*
 * Describes one node of a process definition: its id, name and type, plus the same handler
 * classes, button lists, variables and type strings as QueryTaskDefPropsRsp, plus a service class
 * and its attributes. It reuses TaskButton from the querytaskdefprops package and Variable from
 * taskdefprops. A change to either of those classes therefore changes this type's validation and
 * serialized form. Lists and the attribute array are held as given: setters store the object they
 * receive and getters return that same object.
 */
package com.velvora.app.bpm.cs.dto.querytaskdefs;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;
import com.velvora.app.bpm.cs.dto.querytaskdefprops.TaskButton;
import com.velvora.app.bpm.cs.dto.taskdefprops.Variable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.validation.Valid;

public class TaskDef implements Serializable {
	private static final long serialVersionUID = 1L;

	@Description("编号")
	@NotEmpty
	@Length(max = 100)
	private String id;
	
	@Description("名称")
	@NotEmpty
	@Length(max = 100)
	private String name;
	
	@Description("类型")
	@NotEmpty
	@Length(max = 100)
	private String type;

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
	 * This is a primitive boolean, unlike the Boolean in QueryTaskDefPropsRsp. An unset flag
	 * therefore reads false rather than null, and the getter is named isMultiFlag.
	 */
	@Description("是否多实例节点")
	private boolean multiFlag;

	@Description("阶段类型")
	private String phaseType;

	@Description("计算businessObject的处理类")
	private String businessObjectFetchClass;

	@Description("任务池类型")
	private String poolType;
	
	/**
	 * serviceClass and serviceClassAttrs declare no annotations, so nothing declared here checks
	 * the array or its elements.
	 */
	@Description("自动任务的服务类")
	private String serviceClass;
	
	@Description("自动任务的服务类的属性")
	private String[] serviceClassAttrs;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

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

	public boolean isMultiFlag() {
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

	public String getServiceClass() {
		return serviceClass;
	}

	/**
	 * Returns the stored array itself, so writing to an element of the result changes this
	 * TaskDef.
	 */
	public String[] getServiceClassAttrs() {
		return serviceClassAttrs;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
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

	public void setMultiFlag(boolean multiFlag) {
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

	public void setServiceClass(String serviceClass) {
		this.serviceClass = serviceClass;
	}

	public void setServiceClassAttrs(String[] serviceClassAttrs) {
		this.serviceClassAttrs = serviceClassAttrs;
	}

	@Override
	public String toString() {
		// Arrays.deepToString prints the array's contents: an array holding a and b prints as [a,
		// b], and a null array prints as null. Plain concatenation would print only the array's
		// type and hash code.
		return "TaskDef(id=" + this.getId() + ", name=" + this.getName() + ", type=" + this.getType()
				+ ", preBusinessProcess=" + this.getPreBusinessProcess() + ", commitBusinessProcess="
				+ this.getCommitBusinessProcess() + ", takebackBusinessProcess=" + this.getTakebackBusinessProcess()
				+ ", buttons=" + this.getButtons() + ", finishedButtons=" + this.getFinishedButtons() + ", variables="
				+ this.getVariables() + ", multiFlag=" + this.isMultiFlag() + ", phaseType=" + this.getPhaseType()
				+ ", businessObjectFetchClass=" + this.getBusinessObjectFetchClass() + ", poolType=" + this.getPoolType()
				+ ", serviceClass=" + this.getServiceClass() + ", serviceClassAttrs="
				+ Arrays.deepToString(this.getServiceClassAttrs()) + ")";
	}
	

}
