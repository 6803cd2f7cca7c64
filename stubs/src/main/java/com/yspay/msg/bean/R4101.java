/* Stand-in for the YS payment SDK's message R4101 (com.yspay.msg.bean.R4101). */
package com.yspay.msg.bean;

import com.yspay.msg.base.MsgBase;

public class R4101 extends MsgBase {
	private String resultBusiState;
	private String resultCode;
	private String resultNote;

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
