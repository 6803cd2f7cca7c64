/*
 * Credit-limit data read by both card sections of BuildCreditDetailSQL, which copy all seven
 * fields into one ACI row per card.
 */
package com.velvora.app.crqs2.i.bean.three;

import lombok.Getter;
import lombok.Setter;

/**
 * AwardCreditInfoParent：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class AwardCreditInfoParent {
	private String Account;
	private String CreditLimitAmount;
	private String Currency;
	private String FinanceOrg;
	private String FinanceType;
	private String GuaranteeType;
	private String OpenDate;
}
