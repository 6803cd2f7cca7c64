/*
 * One ICRSPECIALTRADE row with Lombok accessors; changingmonths is an int that defaults to 0, and
 * changingamount is a nullable BigDecimal.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRSPECIALTRADE 表记录 */
@Data
public class Icrspecialtrade {
	private String reportno;
	private String account;
	private String serialno;
	private String type;
	private String gettime;
	private int changingmonths;
	private BigDecimal changingamount;
	private String content;
}
