/*
 * One ICRGUARANTEESUMMARY row with Lombok accessors; count is an Integer and can be null.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRGUARANTEESUMMARY 表记录 */
@Data
public class Icrguaranteesummary {
	private String reportno;
	private Integer count;
	private BigDecimal amount;
	private BigDecimal balance;
}
