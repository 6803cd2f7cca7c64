/*
 * Response carrying a single flag for the outcome of a model delete.
 */
package com.velvora.app.bpm.cs.dto.delprocessmodel;

import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class DelProcessModelRsp implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The field is a primitive boolean, so an instance never passed to setDelSuccess reports false
	 * rather than null.
	 */
	@Description("删除操作结果")
	@NotEmpty
	private boolean delSuccess;

	public boolean getDelSuccess() {
		return delSuccess;
	}

	public void setDelSuccess(boolean delSuccess) {
		this.delSuccess = delSuccess;
	}

	
@Override
	public String toString() {
		return "DelProcessModelRsp(delSuccess=" + this.getDelSuccess() + ")";
	}
}
