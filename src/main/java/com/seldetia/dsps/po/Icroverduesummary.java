/*
 * One ICROVERDUESUMMARY row with Lombok accessors. It holds three groups of count, months, highest
 * amount and max duration, told apart by no suffix, 2 or 3, and its ints default to 0.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICROVERDUESUMMARY 表记录 */
@Data
public class Icroverduesummary {
	private String reportno;
	private int count;
	private int months;
	private BigDecimal highestoverdueamountpermon;
	private int maxduration;
	private int count2;
	private int months2;
	private BigDecimal highestoverdueamountpermon2;
	private int maxduration2;
	private int count3;
	private int months3;
	private BigDecimal highestoverdueamountpermon3;
	private int maxduration3;
}
