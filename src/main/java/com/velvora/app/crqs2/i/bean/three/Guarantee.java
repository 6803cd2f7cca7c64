/*
 * One entry of a GuaranteeInfo's list; the ICRP_Guarantee row uses these eight names as columns,
 * GuananteeMoney spelled exactly as here.
 */
package com.velvora.app.crqs2.i.bean.three;

import lombok.Getter;
import lombok.Setter;

/**
 * Guarantee：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class Guarantee {
	private String BeginDate;
	private String BillingDate;
	private String Class5State;
	private String ContractMoney;
	private String EndDate;
	private String GuananteeMoney;
	private String GuaranteeBalance;
	private String Organname;
}
