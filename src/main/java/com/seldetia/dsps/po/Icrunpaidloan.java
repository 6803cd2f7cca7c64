/*
 * One ICRUNPAIDLOAN row with Lombok accessors; its three int counts default to 0, and its three
 * amounts are nullable BigDecimals.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRUNPAIDLOAN 表记录 */
@Data
public class Icrunpaidloan {
	private String reportno;
	private int financecorpcount;
	private int financeorgcount;
	private int accountcount;
	private BigDecimal creditlimit;
	private BigDecimal balance;
	private BigDecimal latest6monthusedavgamount;
}
