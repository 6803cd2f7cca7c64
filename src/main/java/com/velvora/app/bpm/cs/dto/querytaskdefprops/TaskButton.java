/*
 * One button of a process node, used in the pending and finished button lists of both
 * QueryTaskDefPropsRsp and TaskDef.
 */
package com.velvora.app.bpm.cs.dto.querytaskdefprops;

import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

/**
 * 流程节点按钮
 */
public class TaskButton implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Description("按钮编号")
	@NotEmpty
	@Length(max = 100)
	private String name;
	
	@Description("按钮名称")
	@NotEmpty
	@Length(max = 100)
	private String label;

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return "TaskButton(name=" + this.getName() + ", label=" + this.getLabel() + ")";
	}

	

	

	

}
