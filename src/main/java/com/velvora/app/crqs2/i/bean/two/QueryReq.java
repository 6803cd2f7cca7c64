/*
 * Query request bean of package two; it shares five fields with the one.QueryReq class but has
 * format, product, org and reason fields instead of QueryTime and TopOrgcode.
 */
package com.velvora.app.crqs2.i.bean.two;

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
	private String Format;
	private String FormatVersion;
	private String Name;
	private String ProductType;
	private String QueryOrg;
	private String QueryReason;
	private String QueryResultCue;
	private String UserCode;
}
