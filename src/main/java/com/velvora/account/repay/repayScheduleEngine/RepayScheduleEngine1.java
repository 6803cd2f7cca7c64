/*
 * Equal-installment engine. It reports amount type "1", so getRepaymentSchedule takes the
 * installment minus the cycle interest worked out here as each period's principal.
 * calRepaymentAmount works out the fixed installment from the periods left.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.RepaymentPeriod;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;

/**
 * 等额本息
 * @remark 正常还款期供计划生成引擎
 *
 */
public class RepayScheduleEngine1 extends BasicRepayScheduleEngine {

	@Override
	public String getRepayAmountType() {
		return "1"; //固定值
	}

	/**
	 * 等额本息 		(每期等额) 等额本息还款期供计算公式	
	 * 	(第一期本金+第一期利息=第二期本金+第二期利息)
	 * 每期本息还款=期初本金*利率*（1+1/(（1+利率）^市场还款期次数-1)）
	 */
	@Override
	public double calRepaymentAmount(LoanBalance balance) throws LoanException,Exception {
		// Return period "3" gives an installment of zero.
		if("3".equals(balance.getReturnPeriod())) return 0;
		double maturitySum = balance.getNormalBalance() - balance.getHoldBalance(); // 正常本金  被保留金额减掉
		if(maturitySum<0) maturitySum = 0;
		// Periods left are counted inclusively: getCTerm 12 and getSCTerm 4 give 9.
		int maturityTerm = balance.getCTerm() - balance.getSCTerm() + 1; // 未到期还款期次  
		
		double rate = CalInterest.getCycleInterestRate(balance.getRateCode(),balance.getExecuteRate(),balance.getBaseDays(),RepayTypeConfig.getRepaymentPeriod(balance.getReturnPeriod()));
	
		// A zero rate splits the principal evenly. Otherwise, 10000 at 0.01 per period over 12
		// periods gives 888.49.
		double amount = rate == 0 ? maturitySum / maturityTerm
				: maturitySum * rate * (1 + (1 / (Math.pow(1 + rate, maturityTerm) - 1)));
		return NumberTools.round(amount, 2);
	}
	
	@Override
	public double getCycleInterest(LoanBalance balance, double overdueBalance, double normalBalance) throws Exception {
		RepaymentPeriod repaymentPeriod = RepayTypeConfig.getRepaymentPeriod(balance.getReturnPeriod());
		double rate = CalInterest.getCycleInterestRate(balance.getRateCode(),balance.getExecuteRate(),balance.getBaseDays(),repaymentPeriod);
		// Interest is on normalBalance at the period rate, rounded to cents. The overdueBalance
		// argument is not used.
		double interest = NumberTools.round(normalBalance*rate,2);
		return interest;
	}
}
