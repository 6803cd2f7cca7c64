/*
 * One ICRFORCEEXECUTION row with Lombok accessors. The two money fields are BigDecimals, and every
 * other field, including the dates, is a String.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRFORCEEXECUTION 表记录 */
@Data
public class Icrforceexecution {
	private String reportno;
	private String serialno;
	private String court;
	private String casereason;
	private String registerdate;
	private String closedtype;
	private String casestate;
	private String closeddate;
	private String enforceobject;
	private BigDecimal enforceobjectmoney;
	private String alreadyenforceobject;
	private BigDecimal alreadyenforceobjectmoney;
}
