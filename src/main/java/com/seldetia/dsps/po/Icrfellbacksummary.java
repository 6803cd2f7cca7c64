/*
 * One ICRFELLBACKSUMMARY row with Lombok accessors: three int counts, each paired with a
 * BigDecimal balance of the same suffix (none, 2 or 3).
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRFELLBACKSUMMARY 表记录 */
@Data
public class Icrfellbacksummary {
	private String reportno;
	private int count;
	private int count2;
	private int count3;
	private BigDecimal balance;
	private BigDecimal balance2;
	private BigDecimal balance3;
}
