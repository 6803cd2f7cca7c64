/*
 * Equal-principal engine. Each period repays the same share of principal, and interest is computed
 * separately on the current balance, so the total payment falls as the balance shrinks.
 * calRepaymentAmount sets the principal share, and getPaymentSchedule recomputes it only when
 * INOFFFLAG is 1, stores it in PMTAmount and clears the flag.
 */
package com.velvora.app.accounting.rpt.script;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;

public class RepayScheduleEngine2 extends BasicRepayScheduleEngine {
	/**
	 * 计算应还本金，等本不等息本金应还步骤如下
	 * 1、（借据正常本金余额-封档本金）/剩余期数，计算本期应还本金
	 * 2、返回保留两位小数的应还金额
	 * */
	public double calRepaymentAmount(BusinessObject loanAccount)throws LoanException, Exception {
		// 贷款余额
		double normalbalance = AccountCode_DEF.getBusinessObjectBalance(loanAccount, "NormalCorpus");
		// 封档本金
		double holdcorpus = loanAccount.getAttributeMoneyValue("HoldCorpus");

		// 应还金额, = 贷款余额 - 封档本金
		double corpusamount = normalbalance - holdcorpus;
		
		if (corpusamount < 0)
			corpusamount = 0.00;

		// Divides principal by the remaining periods. For example, 10000 with no held principal
		// over 3 periods gives 3333.33. The balance here comes from AccountCode_DEF for
		// NormalCorpus, while getPaymentSchedule reads the NormalBalance attribute.
		int cterm = calCTerm(loanAccount);

		double repaymentAmount = NumberTools.round(corpusamount / cterm, 2);

		return repaymentAmount;
	}
	
	/**
	 * 计算本期还款计划，等本不等息还款计划计算步骤如下
	 * 1、期供标志INOFFFLAG为1时重新计算本期应还金额
	 * 2、本期应还本金取本期应还金额
	 * 3、应还本金不能大于正常余额，如果是最后一期，则结清所有正常余额 
	 * 4、建立还款计划对象并返回
	 * 
	 */
	public BusinessObject getPaymentSchedule(BusinessObject loanAccount)throws Exception {
		String paydate = calNextPayDate(loanAccount,null);

		double oldpmtamount = loanAccount.getAttributeDoubleValue("PMTAmount");
		double newpmtamount = oldpmtamount;
		if("1".equals(loanAccount.getAttributeStringValue("INOFFFLAG"))){
			// 还款金额的计算
			newpmtamount = calRepaymentAmount(loanAccount);
			loanAccount.setAttribute("PMTAmount",newpmtamount);
			loanAccount.setAttribute("INOFFFLAG", "0");
		}
		double normalbalance = loanAccount.getAttributeDoubleValue("NormalBalance");

		// 正常余额计算利息使用
		double payinteamt = InterestTools.getInterest(loanAccount,"NormalCorpus", "Corpus",normalbalance, paydate);

		double holdcorpus = loanAccount.getAttributeMoneyValue("HoldCorpus");

		// The stored installment is principal only and is capped at the balance. The final-period
		// rules below then override it exactly as in the equal-installment engine.
		double paycorpusamt = newpmtamount;

		// 本金不能超过正常余额
		if (paycorpusamt > normalbalance)
			paycorpusamt = normalbalance;
		// 如果是最后一期还款，本金取实际应还本金结清
		// 到期日期与期供时间相同时，支付日本金=正常余额-封档
		if (paydate.compareTo(loanAccount.getAttributeStringValue("PMTMaturity")) >= 0) {
			paycorpusamt = normalbalance - holdcorpus;
			if (paycorpusamt < 0)
				paycorpusamt = 0.00;
		}

		if (paydate.compareTo(loanAccount.getAttributeStringValue("MaturityDate")) >= 0)
			paycorpusamt = normalbalance;
		// 保留两位小数
		paycorpusamt = NumberTools.round(paycorpusamt, 2);
		payinteamt = NumberTools.round(payinteamt, 2);

		return LoanTools.createPaymentSchedule(loanAccount, paydate,paycorpusamt, payinteamt, newpmtamount,LoanTools.feeAmt(loanAccount, false));
	}
}
