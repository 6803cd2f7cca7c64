/*
 * One ICRACCFUND row with Lombok accessors. pay can be null, but the double percents default to
 * 0.0, so an unset value reads as zero.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRACCFUND 表记录 */
@Data
public class Icraccfund {
	private String reportno;
	private String serialno;
	private String area;
	private String registerdate;
	private String firstmonth;
	private String tomonth;
	private String state;
	private BigDecimal pay;
	private double ownpercent;
	private double compercent;
	private String organname;
	private String gettime;
}
