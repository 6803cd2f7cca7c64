/*
 * Response carrying a single flag for the outcome of a model type delete, shaped the same as
 * DelProcessModelRsp.
 */
package com.velvora.app.bpm.cs.dto.delprocessmodeltype;

import com.velvora.amps.acsc.annotation.NotEmpty;
import com.velvora.amps.arem.annotation.Description;

import java.io.Serializable;

public class DelProcessModelTypeRsp implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The field is a primitive boolean that stays false until setDelSuccess is called, so a result
	 * that was never set reads as failure.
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
		return "DelProcessModelTypeRsp(delSuccess=" + this.getDelSuccess() + ")";
	}
}
