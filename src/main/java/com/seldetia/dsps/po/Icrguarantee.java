/*
 * One ICRGUARANTEE row with Lombok accessors. The three amounts are BigDecimals, and
 * guananteemoney keeps that spelling in its generated accessors.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRGUARANTEE 表记录 */
@Data
public class Icrguarantee {
	private String reportno;
	private String serialno;
	private String organname;
	private BigDecimal contractmoney;
	private String begindate;
	private String enddate;
	private BigDecimal guananteemoney;
	private BigDecimal guaranteebalance;
	private String class5state;
	private String billingdate;
}
