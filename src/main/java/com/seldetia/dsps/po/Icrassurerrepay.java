/*
 * One ICRASSURERREPAY row with Lombok accessors; money and balance are BigDecimals that stay null
 * when unset.
 */
package com.seldetia.dsps.po;

import java.math.BigDecimal;

import lombok.Data;

/** 征信报告 ICRASSURERREPAY 表记录 */
@Data
public class Icrassurerrepay {
	private String reportno;
	private String serialno;
	private String organname;
	private String latestassurerrepaydate;
	private BigDecimal money;
	private String latestrepaydate;
	private BigDecimal balance;
}
