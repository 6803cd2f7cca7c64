/*
 * Computes an equal-installment payment over the remaining terms and truncates it to two decimals
 * instead of rounding it. It counts terms as 14-day periods from the last interest date to
 * maturity, and it prices a period's interest as monthPay times the cycle rate. Return period "3"
 * yields a zero payment.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.RepaymentPeriod;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.text.DecimalFormat;

/**
 * 
等额本息算法，14天为一期
 */
public class RepayScheduleEngine9 extends BasicRepayScheduleEngine {

	@Override
	public double calRepaymentAmount(LoanBalance lb) throws LoanException, Exception {
		if("3".equals(lb.getReturnPeriod())) return 0d;
		
		//本金
		double pv = lb.getNormalBalance()-lb.getHoldBalance();
		// The held balance is taken out of the principal, and a negative result is clamped to 0,
		// which gives a zero payment.
		if(pv<0) pv = 0;
		
		//剩余期数
		int termSum = lb.getCTerm() - lb.getSCTerm() + 1;
		
		// Zero terms would make (1+r)^n-1 zero, so return before the division.
		if(termSum<=0) return 0d;
		
		//周期期利率
		double fv1 = CalInterest.getCycleInterestRate(lb.getRateCode(), lb.getExecuteRate(), lb.getBaseDays(), RepayTypeConfig.getRepaymentPeriod(lb.getReturnPeriod()));
		
		//计算公式
		double pmt = fv1 == 0 ? pv / termSum : pv * fv1 * (1+(1/(Math.pow((1+fv1),termSum) - 1)));
		
		//截取两位小数（不四舍五入）
		DecimalFormat df = new DecimalFormat("###.00000");
		// The pattern always prints a point and five decimals, so indexOf(".")+3 stays inside the
		// string; 0.48788 prints as ".48788" and is cut to ".48".
		String pmtStr = new StringBuffer(df.format(pmt)).toString();
		// Cut after the second decimal instead of rounding: 888.48788 becomes 888.48.
		pmtStr = pmtStr.substring(0, pmtStr.indexOf(".")+3);
		pmt = DataConvert.toDouble(pmtStr);
		return pmt;
		
		
	}

	@Override
	public String getRepayAmountType() {
		
		return "1";
	}
	
	/**
	 * Days are divided into 14-day periods, rounded up: 100 days gives 8 terms.
	 */
	@Override
	public final int calCTerm(LoanBalance lb) throws LoanException, Exception {
		int days = 0;
		String thisDate = lb.getLastInteDate();
		//主还款方式为15时按计算到期日求天数
		if("15".equals(lb.getMainReturnType())){
			// Main return type "15" counts the days to the calculated maturity date instead of the
			// contractual one.
			days = DateTools.getDays(thisDate, lb.getCalcMaturityDate());
		}else {
			days = DateTools.getDays(thisDate, lb.getMaturityDate());
		} 
		// Dividing by 14d keeps the fraction, so ceil rounds a partial period up; integer division
		// would drop it.
		return (int)Math.ceil(days/14d);
	}
	
	@Override
	public double getCycleInterest(LoanBalance lb, double factMAmt, double monthPay) throws Exception {
		// 实际并未用到factMAmt
		RepaymentPeriod rp = RepayTypeConfig.getRepaymentPeriod(lb.getReturnPeriod());
		//周期性利率
		double fv1 = CalInterest.getCycleInterestRate(lb.getRateCode(), lb.getExecuteRate(), lb.getBaseDays(), rp);
		//正常利息
		double interest = NumberTools.round(monthPay*fv1,2);
		// The interest base is monthPay, not factMAmt.
		return interest;
	}	

}
