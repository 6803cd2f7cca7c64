/* Stand-in for the YS payment SDK's message R2131 (com.yspay.msg.bean.R2131). */
package com.yspay.msg.bean;

import com.yspay.msg.base.MsgBase;

public class R2131 extends MsgBase {
	private String batchId;
	private String batchInfoAmount;
	private String resultBusiState;
	private String resultCode;
	private String resultNote;

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getBatchInfoAmount() {
		return batchInfoAmount;
	}

	public void setBatchInfoAmount(String batchInfoAmount) {
		this.batchInfoAmount = batchInfoAmount;
	}

	public String getResultBusiState() {
		return resultBusiState;
	}

	public void setResultBusiState(String resultBusiState) {
		this.resultBusiState = resultBusiState;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultNote() {
		return resultNote;
	}

	public void setResultNote(String resultNote) {
		this.resultNote = resultNote;
	}

}
