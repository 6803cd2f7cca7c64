/* Stand-in for the YS payment SDK's message S5005 (com.yspay.msg.bean.S5005). */
package com.yspay.msg.bean;

import com.yspay.msg.base.MsgBase;

public class S5005 extends MsgBase {
	private String batchId;

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

}
