/*
 * Schedules the whole loan as one term due at maturity: calCTerm is fixed at 1, calNextPayDate
 * returns the maturity date, and the amount is 0 with amount type "0".
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;

/**
 * 
利随本清算法
 */
public class RepayScheduleEngine3 extends BasicRepayScheduleEngine {

	@Override
	public double calRepaymentAmount(LoanBalance lb) throws LoanException, Exception {
		
		return 0;
	}
	
	@Override
	public final int calCTerm(LoanBalance lb) throws LoanException, Exception {
		
		return 1;
	}

	@Override
	public String getRepayAmountType() {
		
		return "0";
	}

	@Override
	public String calNextPayDate(LoanBalance lb) throws LoanException, Exception {
		
		return lb.getMaturityDate();
	}

}
