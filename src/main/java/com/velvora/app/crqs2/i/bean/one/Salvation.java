/*
 * One entry of PublicInfo's Salvation list; Money and every date stay raw text with no parsing.
 */
package com.velvora.app.crqs2.i.bean.one;

import lombok.Getter;
import lombok.Setter;

/**
 * Salvation：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class Salvation {
	private String Area;
	private String GetTime;
	private String Money;
	private String Organname;
	private String PassDate;
	private String PersonnelType;
	private String RegisterDate;
}
