/* Stand-in for the YS payment SDK's message FileS2131 (com.yspay.msg.bean.FileS2131): file head and detail lines. */
package com.yspay.msg.bean;

import com.yspay.msg.base.MsgBase;

import java.util.List;

public class FileS2131 extends MsgBase {
	private File2131Head fileHead;
	private List fileDetailList;

	public File2131Head getFileHead() {
		return fileHead;
	}

	public void setFileHead(File2131Head fileHead) {
		this.fileHead = fileHead;
	}

	public List getFileDetailList() {
		return fileDetailList;
	}

	public void setFileDetailList(List fileDetailList) {
		this.fileDetailList = fileDetailList;
	}

}
