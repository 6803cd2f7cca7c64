/* Stand-in for the YS payment SDK's message R9001 (com.yspay.msg.bean.R9001). */
package com.yspay.msg.bean;

import com.yspay.msg.base.MsgBase;

public class R9001 extends MsgBase {
	private String code;
	private String note;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
