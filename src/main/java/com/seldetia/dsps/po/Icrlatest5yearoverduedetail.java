/*
 * One ICRLATEST5YEAROVERDUEDETAIL row with Lombok accessors; lastmonths is an int that defaults to
 * 0, and amount is a nullable BigDecimal.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRLATEST5YEAROVERDUEDETAIL 表记录 */
@Data
public class Icrlatest5yearoverduedetail {
	private String reportno;
	private String account;
	private String serialno;
	private String month;
	private int lastmonths;
	private BigDecimal amount;
	private String biztype;
}
