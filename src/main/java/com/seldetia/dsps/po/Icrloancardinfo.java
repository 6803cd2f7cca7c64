/*
 * One ICRLOANCARDINFO row with Lombok accessors. Every amount is a BigDecimal that stays null when
 * unset, while badbalance is an int that defaults to 0. Dates, states and latest24state are
 * Strings.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRLOANCARDINFO 表记录 */
@Data
public class Icrloancardinfo {
	private String reportno;
	private BigDecimal sharecreditlimitamount;
	private BigDecimal usedcreditlimitamount;
	private BigDecimal latest6monthusedavgamount;
	private BigDecimal usedhighestamount;
	private BigDecimal scheduledpaymentamount;
	private String scheduledpaymentdate;
	private BigDecimal actualpaymentamount;
	private String recentpaydate;
	/**
	 * A String here, although Icrloaninfo types the same-named field as int, so values do not
	 * assign directly between the two classes.
	 */
	private String curroverduecyc;
	private BigDecimal curroverdueamount;
	private String serialno;
	private String biztype;
	private String account;
	private String cue;
	private String financeorg;
	private String currency;
	private String opendate;
	private BigDecimal creditlimitamount;
	private String guaranteetype;
	private String state;
	private String stateenddate;
	private String beginmonth;
	private String endmonth;
	private String latest24state;
	private BigDecimal balance;
	private int badbalance;
	private String loanacctstate;
}
