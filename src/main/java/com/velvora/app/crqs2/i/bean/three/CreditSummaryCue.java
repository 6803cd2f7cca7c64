/*
 * Counts and first-open months from the report summary, all held as strings, so a reader converts
 * them before any arithmetic or comparison.
 */
package com.velvora.app.crqs2.i.bean.three;

import lombok.Getter;
import lombok.Setter;

/**
 * CreditSummaryCue：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class CreditSummaryCue {
	private String AnnounceCount;
	private String DissentCount;
	private String FirstLoanOpenMonth;
	private String FirstLoancardOpenMonth;
	private String FirstStandardLoancardOpenMonth;
	private String LoancardCount;
	private String OtherLoanCount;
	private String PerBusinessHouseLoanCount;
	private String PerHouseLoanCount;
	private String StandardLoancardCount;
}
