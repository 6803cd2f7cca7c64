/*
 * Works out level payments that rise by a fixed gain amount once every gainCyc terms.
 * calRepaymentAmount finds the base payment from the balance not on hold, the per-period rate and
 * the term counts. getFactMAmt adds the gain amount on terms where a step falls. getCycleInterest
 * applies one period's rate to the monthPay it is passed.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.RepaymentPeriod;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;

/**
 * 
按月等额本息（有宽限期算法）
 */
public class RepayScheduleEngine5 extends BasicRepayScheduleEngine {

	@Override
	public double calRepaymentAmount(LoanBalance lb) throws LoanException, Exception {
		// A return period code of "3" short-circuits to a payment of 0.
		if("3".equals(lb.getReturnPeriod())) return 0d;
		
		//每次递增金额
		double du = lb.getGainAmount();
		//还款金额
		double pmt = 0d;
		//本金余额
		double pv = lb.getNormalBalance()-lb.getHoldBalance();
		if(pv<0) pv = 0;
		//周期期利率
		double fv1 = CalInterest.getCycleInterestRate(lb.getRateCode(), lb.getExecuteRate(), lb.getBaseDays(), RepayTypeConfig.getRepaymentPeriod(lb.getReturnPeriod()));
		//下一宽限期期末期数
		int gainterms = lb.getSTerm()-lb.getLastTerm()-1;
		//剩余期数
		int remainterms = lb.getCTerm() - lb.getSCTerm() + 1;
		//总期数
		int termSum = remainterms+gainterms;
	    double fv_gain = 0d,du_gain = 0d;
	    //余额本息修正系数
	    double tempFv = 0d;
	    double tempFv_gain = 0d;
		
		// When the combined term count fits within one gain cycle, no step applies. Adding du and
		// later subtracting it cancels out, leaving pv*(1+r)^n/getFV(r,n).
		if(termSum - lb.getGainCyc() <= 0){
			pmt = (pv*Math.pow((1+fv1),remainterms)+du*getFV(fv1,remainterms))/getFV(fv1,remainterms);
			
			pmt = pmt - du;
			
		}else{
			// Otherwise the balance is rolled forward gainCyc - gainterms periods, du_gain takes
			// off the later step-ups, and dividing by the combined factor tempFv_gain gives the
			// payment before du is removed.
			fv_gain = getFV(fv1,lb.getGainCyc()-gainterms);
			du_gain = du*(Math.pow((1+fv1),termSum-lb.getGainCyc())-(termSum-lb.getGainCyc())*(Math.pow((1+fv1),lb.getGainCyc()) - 1)/lb.getGainCyc()-1)/((Math.pow((1+fv1),lb.getGainCyc())-1)*fv1*Math.pow((1+fv1),termSum-lb.getGainCyc()));
		    tempFv = pv*Math.pow((1+fv1),lb.getGainCyc()-gainterms)+du*fv_gain-du_gain;
		    tempFv_gain = (Math.pow((1+fv1),termSum-lb.getGainCyc())-1)/(fv1*Math.pow((1+fv1),termSum-lb.getGainCyc()))+fv_gain;
			pmt = tempFv/tempFv_gain;
		    pmt = pmt - du ;
		}
		// A negative result is clamped to 0 before rounding to cents.
		if(pmt<0) pmt = 0d;
		pmt = NumberTools.round(pmt,2);
		
		return pmt;
	}
	
	/**
	 * Accumulation factor: getFV(0.01, 2) = (1.0201 - 1) / 0.01 = 2.01.
	 */
	public double getFV(double rate,int term){//((1+R)^N-1)/R
		return (Math.pow((1+rate),term)-1)/rate;
	}
	
	
	
	/**
	 * ad1 and ad2 compound currRate as a percent over peroidDays and advanceCyc. The result is ad3
	 * - ad4/ad5. peroidDays/advanceCyc divides as a double because advanceCyc is a double.
	 */
	public static double getBaseAmt(double payAmt,double currRate,int peroidDays,String dateRule,double advancePayAmt,double advanceCyc) throws Exception{
		double ad1 = 0;
		double ad2 = 0;
		double ad3 = 0;
		double ad4 = 0;
		double ad5 = 0;
		double ad6 = 0;
		ad1 = Math.pow((1+currRate/100),peroidDays);
		ad2 = Math.pow((1+currRate/100),advanceCyc);
		ad3 = payAmt * currRate * ad1 /(ad1-1);
		ad4 = advancePayAmt * (ad1 - peroidDays/advanceCyc*ad2 + peroidDays/advanceCyc -1);
		ad5 = (ad2-1)*(ad1-1);
		ad6 = ad4/ad5;
		
		return ad3-ad6;
	}

	@Override
	public String getRepayAmountType() {
		
		return "1";
	}
	
	
	@Override
	public double getFactMAmt(LoanBalance lb) throws Exception {
		int isku = 0;//当前期是否有本金递增  0：无，1：有
		//计算本金递增
		int currentTime = 0;//第n个递增
		double a = 0d; //第current  遍递增的时间。
		// For example, sTerm 13, lastTerm 0 and gainCyc 6 give a = 2, so the gain is added; sTerm
		// 10 gives a = 1.5, so it is not.
		if(lb.getGainAmount()!=0 && lb.getGainCyc()!=0){
			a = (double)(lb.getSTerm()-lb.getLastTerm()-1)/lb.getGainCyc();
			currentTime = (int)Math.floor(a);
			// A step index of 0 never adds the gain, even though a is a whole number then.
			if(a!=currentTime || currentTime==0){
				isku = 0;
			}else{
				isku = 1;
			}
		}
		
		double factMAmt = lb.getMonthPay()+lb.getGainAmount()*isku;
		if(factMAmt<0) factMAmt = 0d;
		return NumberTools.round(factMAmt,2);
	}
	
	@Override
	public double getCycleInterest(LoanBalance lb, double factMAmt, double monthPay) throws Exception {
		RepaymentPeriod rp = RepayTypeConfig.getRepaymentPeriod(lb.getReturnPeriod());
		//周期性利率
		double fv1 = CalInterest.getCycleInterestRate(lb.getRateCode(), lb.getExecuteRate(), lb.getBaseDays(), rp);
		
		//计息基数
		double overdueInterest = monthPay;
		//正常利息
		double interest = NumberTools.round(overdueInterest*fv1,2);
		
		return interest;
	}

}
