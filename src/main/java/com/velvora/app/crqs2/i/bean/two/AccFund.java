/*
 * One AccFund entry of PublicInfo: ten string fields, percentages, pay and month range included,
 * kept exactly as read.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * AccFund：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class AccFund {
	private String Area;
	private String ComPercent;
	private String FirstMonth;
	private String GetTime;
	private String Organname;
	private String OwnPercent;
	private String Pay;
	private String RegisterDate;
	private String State;
	private String ToMonth;
}
