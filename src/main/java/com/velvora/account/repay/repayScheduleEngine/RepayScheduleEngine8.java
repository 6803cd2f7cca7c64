/*
 * Equal-principal schedule on 14-day periods. calRepaymentAmount splits the balance not on hold
 * evenly over the remaining terms. calCTerm sizes the term count with the same
 * half-monthly-payment probe on 10000 that RepayScheduleEngine7 uses.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;

/**
 * 
等额本金算法，14天为一期
 */
public class RepayScheduleEngine8 extends BasicRepayScheduleEngine {
	@Override
	public double calRepaymentAmount(LoanBalance lb) throws LoanException, Exception {
		if("3".equals(lb.getReturnPeriod())) return 0d;
		
		//还款金额
		double pmt = 0d;
		
		//可还款本金
		double pv = lb.getNormalBalance()-lb.getHoldBalance();
		if(pv<0) pv = 0;
		//剩余期数
		int n = lb.getCTerm() - lb.getSCTerm() + 1;
		/*
		 * 总本金/剩余期数
		 */
		pmt = pv/n;
		
		pmt = NumberTools.round(pmt,2);
		return pmt;
	}

	@Override
	public final int calCTerm(LoanBalance lb) throws LoanException, Exception {
		//日利率
		double perRate = CalInterest.getPerDiemInterestRate(lb.getRateCode(), lb.getExecuteRate(), lb.getBaseDays());
		// All probe settings are applied to the clone. The type "1" engine's payment on 10000,
		// halved, becomes the 14-day payment.
		LoanBalance tmpLb = lb.clone();
		tmpLb.setReturnPeriod("1");
		tmpLb.setReturnType("1");
		tmpLb.setNextPayDate(lb.getLastInteDate());
		tmpLb.setNormalBalance(10000);
		IRepayScheduleEngine engine = RepayTypeConfig.getRepaymentType("1").getRepayScheduleEngine();
		tmpLb.setCTerm(engine.calCTerm(tmpLb)-1);
		tmpLb.setMonthPay(NumberTools.round(engine.calRepaymentAmount(tmpLb)/2, 2));
		
		//以按月等额本息月供的一半作为每期还款额，按14天一期求还清所需期数
		int n = (int)Math.floor(Math.log10(tmpLb.getMonthPay()/(tmpLb.getMonthPay()-10000*(perRate*14)))/Math.log10(1+perRate*14));
		
		// The count is floored, so a final partial period is not counted.
		return n;
	}
	@Override
	public String getRepayAmountType() {
		
		return "0";
	}
}
