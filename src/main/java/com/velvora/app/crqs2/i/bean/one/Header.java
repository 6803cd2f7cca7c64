/*
 * Joins the message identity header with the query request details; both start as null and are
 * filled only through the setters.
 */
package com.velvora.app.crqs2.i.bean.one;

import com.velvora.app.crqs2.i.bean.two.MessageHeader;

public class Header {
	//报文身份
	MessageHeader messageHeader;
	//查询请求信息
	com.velvora.app.crqs2.i.bean.two.QueryReq queryReq;
	public MessageHeader getMessageHeader() {
		return messageHeader;
	}
	public void setMessageHeader(MessageHeader messageHeader) {
		this.messageHeader = messageHeader;
	}
	public com.velvora.app.crqs2.i.bean.two.QueryReq getQueryReq() {
		return queryReq;
	}
	public void setQueryReq(com.velvora.app.crqs2.i.bean.two.QueryReq queryReq) {
		this.queryReq = queryReq;
	}
}
