/*
 * Overrides only the per-term amount (0) and the amount type "0". Term counts and pay dates are
 * inherited from BasicRepayScheduleEngine.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;

/**
 * 
到期一次还本、分期付息
 */
public class RepayScheduleEngine4 extends BasicRepayScheduleEngine {

	@Override
	public double calRepaymentAmount(LoanBalance lb) throws LoanException, Exception {
		
		return 0;
	}
	
	@Override
	public String getRepayAmountType() {
		
		return "0";
	}
	
}
