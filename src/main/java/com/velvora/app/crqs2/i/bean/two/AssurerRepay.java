/*
 * One AssurerRepay entry; BuildCreditDetailSQL writes its five fields, after a running ItemNo, to
 * ICRP_AssurerRepay.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * AssurerRepay：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class AssurerRepay {
	private String Balance;
	private String LatestAssurerRepayDate;
	private String LatestRepayDate;
	private String Money;
	private String Organname;
}
