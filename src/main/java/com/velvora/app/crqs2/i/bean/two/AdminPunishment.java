/*
 * One AdminPunishment entry of PublicInfo; AdminAward's four fields plus Money and Result, all
 * strings.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * AdminPunishment：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class AdminPunishment {
	private String BeginDate;
	private String Content;
	private String EndDate;
	private String Money;
	private String Organname;
	private String Result;
}
