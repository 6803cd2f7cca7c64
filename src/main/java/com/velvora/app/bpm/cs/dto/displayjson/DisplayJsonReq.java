/*
 * Request for display JSON that pairs an id with a displayType naming what kind of item the id
 * refers to: a process model, a definition or an instance.
 */
package com.velvora.app.bpm.cs.dto.displayjson;

import com.velvora.amps.acsc.annotation.ItemScope;
import com.velvora.amps.acsc.annotation.Length;
import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class DisplayJsonReq implements Serializable {
	private static final long serialVersionUID = 1L;

	@Description("流程模型号/流程定义号/流程实例号")
	@NotEmpty
	@Length(max = 100)
	private String id;

	/**
	 * ItemScope lists processModel, processDef and processInst as the accepted values, each
	 * matched by position to one of the three labels. The id should then be a number of that kind,
	 * for example processDef together with a process definition number.
	 */
	@Description("类型(模型/定义/实例)")
	@NotEmpty
	@Length(max = 50)
	@ItemScope(value = {"processModel", "processDef", "processInst"}, name = {"模型", "定义", "流程实例"})
	private String displayType;

	public String getId(){
		return id;
	}
	
	public String getDisplayType(){
		return displayType;
	}

	
	public void setId(final String id){
		this.id=id;
	}
	
	public void setDisplayType(final String displayType){
		this.displayType=displayType;
	}


@Override
	public String toString() {
		return "DisplayJsonReq(id=" + this.getId() + ", displayType=" + this.getDisplayType() + ")";
	}
}
