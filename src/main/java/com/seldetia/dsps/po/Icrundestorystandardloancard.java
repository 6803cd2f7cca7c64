/*
 * One ICRUNDESTORYSTANDARDLOANCARD row with Lombok accessors. It has the same layout as
 * Icrundestoryloancard, but @Data equals checks the class, so an instance of one never equals an
 * instance of the other.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRUNDESTORYSTANDARDLOANCARD 表记录 */
@Data
public class Icrundestorystandardloancard {
	private String reportno;
	private int financecorpcount;
	private int financeorgcount;
	private int accountcount;
	private BigDecimal creditlimit;
	private BigDecimal maxcreditlimitperorg;
	private BigDecimal mincreditlimitperorg;
	private BigDecimal usedcreditlimit;
	private BigDecimal latest6monthusedavgamount;
}
