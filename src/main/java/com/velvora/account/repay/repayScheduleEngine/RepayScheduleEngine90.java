/*
 * Annuity engine that spreads the balance over the full cTerm rather than the remaining terms, and
 * cuts the payment to two decimals instead of rounding. calCTerm estimates 14-day terms from half
 * the monthly annuity payment on the balance, turns them back into whole months, stores those on
 * the balance as QQD_ZX_MONTHS, and returns the 14-day count that covers them.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.are.util.DataConvert;

import java.text.DecimalFormat;

/**
 * 
等额本息算法，14天为一期
 */
public class RepayScheduleEngine90 extends BasicRepayScheduleEngine {

	@Override
	public double calRepaymentAmount(LoanBalance lb) throws LoanException, Exception {
		if("3".equals(lb.getReturnPeriod())) return 0d;
		
		//本金
		double pv = lb.getNormalBalance()-lb.getHoldBalance();
		if(pv<0) pv = 0;
		
		//总期数
		int termSum = lb.getCTerm();
				
		// A zero or negative term count returns 0 before any rate lookup.
		if(termSum<=0) return 0d;
		
		//周期期利率
		double fv1 = CalInterest.getCycleInterestRate(lb.getRateCode(), lb.getExecuteRate(), lb.getBaseDays(), RepayTypeConfig.getRepaymentPeriod(lb.getReturnPeriod()));
		
		//计算公式
		double pmt = fv1 == 0 ? pv / termSum : pv * fv1 * (1+(1/(Math.pow((1+fv1),termSum) - 1)));
		
		//截取两位小数（不四舍五入）
		DecimalFormat df = new DecimalFormat("###.00000");
		String pmtStr = new StringBuffer(df.format(pmt)).toString();
		// The value is formatted to five decimals, then cut two places after the point: 123.45678
		// becomes 123.45.
		pmtStr = pmtStr.substring(0, pmtStr.indexOf(".")+3);
		pmt = DataConvert.toDouble(pmtStr);
		return pmt;
	}
	
	@Override
	public final int calCTerm(LoanBalance lb) throws LoanException, Exception {		
		int months = 0;
		String thisDate = lb.getLastInteDate();
		double fv1 = lb.getExecuteRate();//执行年利率（百分数）
		//主还款方式为15时按计算到期日求月数
		if("15".equals(lb.getMainReturnType())){
			months = DateTools.getMonths(thisDate, lb.getCalcMaturityDate());
		}else {
			months = DateTools.getMonths(thisDate, lb.getMaturityDate());
		} 
		double PV = lb.getNormalBalance();
		// The annual percentage rate becomes a monthly rate: 12 gives 0.01.
		double r =  fv1/1200;
		int N = months;
		double X = r*Math.pow((1+r),N)/(Math.pow((1+r),N)-1);
		//按月等额本息月供的一半
		double M = X*PV/2;
		//14天一期的周期利率
		double ir = fv1/100/lb.getBaseDays()*14;
		
		//以M为每期还款额还清所需的14天期数
		int terms = (int)Math.round(Math.log10(M/(M-PV*ir))/Math.log10(1+ir));
		// The rounded 14-day term count is turned into a date terms*14 days ahead and measured in
		// months.
		int months1 = DateTools.getMonths1(thisDate, DateTools.getRelativeDate(thisDate, "D", terms*14));
		// Writes to the caller's balance object as a side effect of counting terms.
		lb.setQQD_ZX_MONTHS(String.valueOf(months1));
		
		// For example, months1 spanning 184 days gives ceil(184/14) = ceil(13.14) = 14 terms.
		return (int)Math.ceil(DateTools.getDays(thisDate, DateTools.getRelativeDate(thisDate,"M",months1))/14d);
	}
	@Override
	public String getRepayAmountType() {
		
		return "1";
	}
	
}
