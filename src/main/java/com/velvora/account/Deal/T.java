package com.velvora.account.Deal;

/**
 * 交易流水所需的表
 *
 */
public final class T {
	//贷款台帐--放款零星信息
	public static final String BusinessPutOut = "BusinessPutOut";
	//贷款台帐
	public static final String LoanBalance = "LoanBalance";
	//应还款计划
	public static final String BackBill = "BackBill";
	//会计分录
	public static final String TransEntry = "TransEntry";
	//费用台帐
	public static final String FeeDetail = "FeeDetail";
	//贷款台帐--表外科目
	public static final String LoanBalanceOff = "LoanBalanceOff";
}
