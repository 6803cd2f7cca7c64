/*
 * Schedules annuity payments on 14-day periods. calCTerm sets the term count by taking half the
 * payment that the engine registered for repayment type "1" charges on 10000, then counting the
 * 14-day periods needed to repay 10000 at that amount. calRepaymentAmount spreads the balance not
 * on hold over the remaining terms at the period rate.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.repay.jbo.RepaymentPeriod;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;

/**
 * 
等额本息算法，14天为一期
 */
public class RepayScheduleEngine7 extends BasicRepayScheduleEngine {
	
	/**
	 * pv*r*(1+1/((1+r)^n-1)) equals pv*r*(1+r)^n/((1+r)^n-1). A rate of 0 gives pv/n.
	 */
	@Override
	public double calRepaymentAmount(LoanBalance lb) throws LoanException, Exception {
		if("3".equals(lb.getReturnPeriod())) return 0d;
		
		//还款金额
		double pmt = 0d;
		
		//余额
		double pv = lb.getNormalBalance()-lb.getHoldBalance();
		if(pv<0) pv = 0;
		//剩余期数
		int termSum = lb.getCTerm() - lb.getSCTerm() + 1;
		//周期期利率
		double fv1 = CalInterest.getCycleInterestRate(lb.getRateCode(), lb.getExecuteRate(), lb.getBaseDays(), RepayTypeConfig.getRepaymentPeriod(lb.getReturnPeriod()));
		//计算公式
		pmt = fv1 == 0 ? pv / termSum : pv * fv1 * (1+(1/(Math.pow((1+fv1),termSum) - 1)));
		
		pmt = NumberTools.round(pmt,2);
		
		return pmt;
	}

	@Override
	public final int calCTerm(LoanBalance lb) throws LoanException, Exception {
		//日利率
		double perRate = CalInterest.getPerDiemInterestRate(lb.getRateCode(), lb.getExecuteRate(), lb.getBaseDays());
		// The probe works on a clone, with balance 10000 and monthly period and type "1", so that
		// the type "1" engine prices a monthly loan.
		LoanBalance tmpLb = lb.clone();
		tmpLb.setReturnPeriod("1");
		tmpLb.setReturnType("1");
		tmpLb.setNextPayDate(lb.getLastInteDate());
		tmpLb.setNormalBalance(10000);
		IRepayScheduleEngine engine = RepayTypeConfig.getRepaymentType("1").getRepayScheduleEngine();
		// That engine's own term count minus one becomes cTerm before its payment is taken and
		// halved.
		tmpLb.setCTerm(engine.calCTerm(tmpLb)-1);
		tmpLb.setMonthPay(NumberTools.round(engine.calRepaymentAmount(tmpLb)/2, 2));
		
		//以按月等额本息月供的一半作为每期还款额，按14天一期求还清所需期数
		int n = (int)Math.floor(Math.log10(tmpLb.getMonthPay()/(tmpLb.getMonthPay()-10000*(perRate*14)))/Math.log10(1+perRate*14));
		
		// For example, a daily rate of 0.0002 gives a period rate of 0.0028, which is 28 interest
		// on 10000. A payment of 528 gives ln(528/500)/ln(1.0028) ≈ 19.49, floored to 19.
		return n;
	}
	
	@Override
	public String getRepayAmountType() {
		
		return "1";
	}
	
	@Override
	public double getCycleInterest(LoanBalance lb, double factMAmt, double monthPay) throws Exception {
		// Interest is the period rate times the monthPay passed in, rounded to cents.
		RepaymentPeriod rp = RepayTypeConfig.getRepaymentPeriod(lb.getReturnPeriod());
		//周期性利率
		double fv1 = CalInterest.getCycleInterestRate(lb.getRateCode(), lb.getExecuteRate(), lb.getBaseDays(), rp);
		
		//正常利息
		double interest = NumberTools.round(monthPay*fv1,2);
		
		return interest;
	}

}
