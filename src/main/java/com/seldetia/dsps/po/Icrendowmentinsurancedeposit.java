/*
 * One ICRENDOWMENTINSURANCEDEPOSIT row with Lombok accessors. monthduration is an int that
 * defaults to 0, and the two money fields are BigDecimals that stay null when unset.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRENDOWMENTINSURANCEDEPOSIT 表记录 */
@Data
public class Icrendowmentinsurancedeposit {
	private String reportno;
	private String serialno;
	private String area;
	private String registerdate;
	private int monthduration;
	private String workdate;
	private String state;
	private BigDecimal ownbasicmoney;
	private BigDecimal money;
	private String organname;
	private String pausereason;
	private String gettime;
}
