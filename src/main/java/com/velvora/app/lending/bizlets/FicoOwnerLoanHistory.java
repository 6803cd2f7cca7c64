/*
 * Holds a borrower's loan-history signals: the latest approval result, days since the latest score
 * refusal, a refusal flag and a suspected flag.
 */
package com.velvora.app.lending.bizlets;

/**
 * 风控模型借款人个人贷款历史
 * 
 */
public class FicoOwnerLoanHistory {

	private double LatelyApproveResult;
	public double getLatelyApproveResult() {
		return LatelyApproveResult;
	}

	public void setLatelyApproveResult(double latelyApproveResult) {
		LatelyApproveResult = latelyApproveResult;
	}

	/**
	 * An int, so a value that was never set reads as 0 days.
	 */
	public int getLatelyScoreRefuseDays() {
		return LatelyScoreRefuseDays;
	}

	public void setLatelyScoreRefuseDays(int latelyScoreRefuseDays) {
		LatelyScoreRefuseDays = latelyScoreRefuseDays;
	}

	/**
	 * The refusal flag is a double while the suspected flag is a String, so callers must read each
	 * through its declared type.
	 */
	public double getAppRefuseFlag() {
		return AppRefuseFlag;
	}

	public void setAppRefuseFlag(double appRefuseFlag) {
		AppRefuseFlag = appRefuseFlag;
	}

	public String getAppSuspectedFlag() {
		return AppSuspectedFlag;
	}

	public void setAppSuspectedFlag(String appSuspectedFlag) {
		AppSuspectedFlag = appSuspectedFlag;
	}

	private int LatelyScoreRefuseDays;
	private double AppRefuseFlag;
	private String AppSuspectedFlag;

	
}
