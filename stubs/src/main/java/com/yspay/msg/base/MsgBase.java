/*
 * Stand-in for the YS payment SDK's message base (com.yspay.msg.base.MsgBase): every message carries its code (S4101,
 * R4101, ...), which is also its class name in com.yspay.msg.bean; YspaySubmit sends and reads messages by it.
 */
package com.yspay.msg.base;

public class MsgBase {
	private String msgCode = getClass().getSimpleName();

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public String toString() {
		return com.alibaba.fastjson.JSON.toJSONString(this);
	}
}
