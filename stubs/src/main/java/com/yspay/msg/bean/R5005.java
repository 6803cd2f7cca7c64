/* Stand-in for the YS payment SDK's message R5005 (com.yspay.msg.bean.R5005): file head and detail lines. */
package com.yspay.msg.bean;

import com.yspay.msg.base.MsgBase;

import java.util.List;

public class R5005 extends MsgBase {
	private String msg;
	private File5005Head fileHead;
	private List fileDetailList;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public File5005Head getFileHead() {
		return fileHead;
	}

	public void setFileHead(File5005Head fileHead) {
		this.fileHead = fileHead;
	}

	public List getFileDetailList() {
		return fileDetailList;
	}

	public void setFileDetailList(List fileDetailList) {
		this.fileDetailList = fileDetailList;
	}

}
