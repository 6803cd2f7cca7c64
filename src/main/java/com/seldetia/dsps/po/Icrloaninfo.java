/*
 * One ICRLOANINFO row with Lombok accessors. The amounts are BigDecimals that stay null when
 * unset, including the four overdue buckets named from 31to60 through over180. remainpaymentcyc,
 * curroverduecyc and badbalance are ints that default to 0, so an unset value reads as zero.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRLOANINFO 表记录 */
@Data
public class Icrloaninfo {
	private String reportno;
	private String class5state;
	private BigDecimal balance;
	private int remainpaymentcyc;
	private BigDecimal scheduledpaymentamount;
	private String scheduledpaymentdate;
	private BigDecimal actualpaymentamount;
	private String recentpaydate;
	/**
	 * An int here but a String in Icrloancardinfo, so the two fields do not assign to each other
	 * directly.
	 */
	private int curroverduecyc;
	private BigDecimal curroverdueamount;
	private BigDecimal overdue31to60amount;
	private BigDecimal overdue61to90amount;
	private BigDecimal overdue91to180amount;
	private BigDecimal overdueover180amount;
	private String serialno;
	private String biztype;
	private String cue;
	private String financeorg;
	private String account;
	private String type;
	private String currency;
	private String opendate;
	private String enddate;
	private BigDecimal creditlimitamount;
	private String guaranteetype;
	private String paymentrating;
	private String paymentcyc;
	private String state;
	private String stateenddate;
	private String stateendmonth;
	private String beginmonth;
	private String endmonth;
	private String latest24state;
	private int badbalance;
	private String loanacctstate;
}
