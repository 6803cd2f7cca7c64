/*
 * Equal-installment engine. calRepaymentAmount derives a fixed per-period payment of principal
 * plus interest from the outstanding principal, the remaining period count and the per-cycle rate.
 * getPaymentSchedule splits that payment into this period's principal and interest for the next
 * pay date. PMTAmount is recomputed and stored only when INOFFFLAG is 1, and the flag is then
 * cleared, so later calls reuse the stored amount until the flag is set again.
 */
package com.velvora.app.accounting.rpt.script;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;

/**
 * 等额本息计算引擎<br>
 * <br>
 * 实现其父类BasicRepayScheduleEngine中的计算本期应还金额calRepaymentAmount、获取一期还款计划getPaymentSchedule方法
 */
public class RepayScheduleEngine1 extends BasicRepayScheduleEngine{
	/** 
	 * 等额本息计算方法
	 */
	public double calRepaymentAmount(BusinessObject loan)throws LoanException, Exception {
		double corpusamount = loan.getAttributeDoubleValue("NormalBalance");//输入贷款本金
		double holdcorpus = loan.getAttributeMoneyValue("HoldCorpus");
		
		//贷款本金-封档本金
		corpusamount-=holdcorpus;
		
		if(corpusamount < 0) corpusamount = 0.00;
		
		int cterm=calCTerm(loan);
		
		// Applies the annuity formula to principal net of HoldCorpus. For example, 12000 over 12
		// periods at 0.01 per cycle gives 12000 × 0.01 × (1 + 1/(1.01^12 − 1)) ≈ 1066.19. A zero
		// rate gives 12000/12 = 1000 instead.
		double cylceInterestRate = InterestTools.getCycleInterestRate(loan.getAttributeStringValue("LoanRateCode"), loan.getAttributeRateValue("LoanRate"), loan.getAttributeIntValue("BaseDays"), loan.getAttributeStringValue("RepaymentCycle"));
		
		// 本金*月利率*(1 + 1 /(((1+月利率)^贷款月数)-1))
		double repaymentAmount = cylceInterestRate == 0 ? corpusamount / cterm : corpusamount 
		                         * cylceInterestRate * (1 +  1 / (Math.pow((1 + cylceInterestRate), cterm) - 1));
		return NumberTools.round(repaymentAmount, 2);
	}
	
	/** 
	 * 获取当前的还款计划.
	 * 逻辑：
	 * 1、期供标志INOFFFLAG为1时重新计算本期应还金额
	 * 2、根据正常余额计算利息
	 * 3、根据本期应还金额，本期利息计算本期应还本金
	 * 4、判断是不是最后一期
	 * 5、返回还款计划对象
	 */
	public BusinessObject getPaymentSchedule(BusinessObject loan)throws Exception{
		String paydate = calNextPayDate(loan,null);// 下期还款日
		double oldpmtamount = loan.getAttributeMoneyValue("PMTAmount");//应还金额
		double newpmtamount=oldpmtamount;
		
		if("1".equals(loan.getAttributeStringValue("INOFFFLAG"))){
			// 还款金额的计算
			newpmtamount=calRepaymentAmount(loan);
			loan.setAttribute("PMTAmount",newpmtamount);
			loan.setAttribute("INOFFFLAG","0");
		}
		double paycorpusamt = 0.00;//应还本金
		double normalbalance = loan.getAttributeDoubleValue("NormalBalance");//正常余额，计算利息使用
		
		if(normalbalance<0) normalbalance=0.00;
		
		// HoldCorpus is kept between zero and the normal balance, so the CorpInte and final-period
		// arithmetic never use a negative or oversized held amount.
		double holdcorpus = loan.getAttributeMoneyValue("HoldCorpus");//封档本金
		
		if(holdcorpus<0) holdcorpus=0.00;
		if(holdcorpus>normalbalance) holdcorpus=normalbalance;
		
		// 正常余额计算利息使用
		double payinteamt = InterestTools.getInterest(loan,"NormalCorpus","Corpus",normalbalance,paydate);
		
		// Corpus takes the whole installment as principal. CorpInte takes the installment plus
		// interest on the held principal, minus interest on the full balance at the cycle rate,
		// each rounded to cents; for example, 1066.19 + 0 − 120.00 = 946.19 for a 12000 balance at
		// 0.01. The interest recorded is the separate getInterest result, not this cycle-rate
		// figure.
		if("Corpus".equals(getRepayAmountType(loan))){
		    paycorpusamt = newpmtamount;
		}else if("CorpInte".equals(getRepayAmountType(loan))){
			double cylceInterestRate = InterestTools.getCycleInterestRate(loan.getAttributeStringValue("LoanRateCode"), loan.getAttributeRateValue("LoanRate"), loan.getAttributeIntValue("BaseDays"), loan.getAttributeStringValue("RepaymentCycle"));
			//应还金额 + 封档本金 * 利率（周期）
			double newpmtamountTemp = NumberTools.round(newpmtamount + holdcorpus * cylceInterestRate,2);
			
			//新应还金额 - 正常余额 * 利率（周期）
			paycorpusamt = newpmtamountTemp - NumberTools.round(normalbalance * cylceInterestRate,2);
            
            if(paycorpusamt < 0)  paycorpusamt = 0.00 ;
		}else{
			throw new LoanException("期供类型不正确！");
		}
		// 本金不能超过正常余额
		if(paycorpusamt > normalbalance) paycorpusamt = normalbalance;
		
		// 如果是最后一期还款，本金取实际应还本金结清
		// 到期日期与期供时间相同时，支付日本金=正常余额-封档
		if(paydate.compareTo(loan.getAttributeStringValue("PMTMaturity")) >= 0){
			// From PMTMaturity on, the remaining non-held balance is due. From MaturityDate on,
			// the next check overrides this with the whole balance, including HoldCorpus.
			paycorpusamt = normalbalance-holdcorpus;
			if(paycorpusamt<0)paycorpusamt=0.00;
		}
		
		if(paydate.compareTo(loan.getAttributeStringValue("MaturityDate")) >= 0){			
			paycorpusamt = normalbalance;
		}
		// 保留两位小数
		paycorpusamt = NumberTools.round(paycorpusamt,2);
		payinteamt = NumberTools.round(payinteamt,2);
		
		// The schedule carries the stored installment alongside principal, interest and the fee
		// that LoanTools.feeAmt returns with false.
		return LoanTools.createPaymentSchedule(loan,paydate,paycorpusamt,payinteamt,newpmtamount,LoanTools.feeAmt(loan,false));
	}

}
