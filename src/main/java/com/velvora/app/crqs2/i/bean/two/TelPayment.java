/*
 * One TelPayment entry of PublicInfo; arrear money, arrear months and Status24 stay as text, so a
 * reader parses any number itself.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * TelPayment：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class TelPayment {
	private String ArrearMoney;
	private String ArrearMonths;
	private String GetTime;
	private String Organname;
	private String RegisterDate;
	private String State;
	private String Status24;
	private String Type;
}
