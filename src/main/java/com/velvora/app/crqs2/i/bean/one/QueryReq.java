/*
 * Seven string fields of a query request with Lombok accessors; nothing is parsed or validated
 * here, QueryTime included.
 */
package com.velvora.app.crqs2.i.bean.one;

import lombok.Getter;
import lombok.Setter;

/**
 * QueryReq：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class QueryReq {
	private String Certno;
	private String Certtype;
	private String Name;
	private String QueryResultCue;
	private String QueryTime;
	private String TopOrgcode;
	private String UserCode;
}
