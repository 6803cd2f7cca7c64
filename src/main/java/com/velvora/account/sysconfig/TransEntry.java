/*
 * Plain string bean for one entry-template row; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString, so no accessors are written by hand.
 */
package com.velvora.account.sysconfig;

import lombok.Data;

/**
 * 交易分录模板：交易的一条分录(科目、借贷方向、发生额脚本等)，由 LoanTransaction 从 CODE_LIBRARY 装载。
 */
@Data
public class TransEntry {
	private String transID;
	private String sortID;
	private String transType;
	private String subjectNo;
	private String direction;
	private String occurSumScript;
	private String flag;
	private String businessObjectName;
	private String description;
}
