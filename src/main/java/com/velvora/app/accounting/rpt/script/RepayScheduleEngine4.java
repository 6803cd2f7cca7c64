/*
 * Interest-only engine. Each schedule charges interest on the normal balance up to the next pay
 * date and no principal until the final period, when the non-held or full balance falls due.
 * calRepaymentAmount returns zero, and the schedule's installment is zero as well.
 */
package com.velvora.app.accounting.rpt.script;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;

/**
 * 按期付息、到期还本的计算引擎<br>
 * <br>
 * 到期前每期只还利息，到期时结清本金<br>
 */
public class RepayScheduleEngine4 extends BasicRepayScheduleEngine {
	
	public double calRepaymentAmount(BusinessObject loanAccount)throws LoanException, Exception {
		return 0.00;
	}
	
	public BusinessObject getPaymentSchedule(BusinessObject loanAccount)throws Exception {
		String paydate = calNextPayDate(loanAccount,null);

		double normalbalance = loanAccount.getAttributeDoubleValue("NormalBalance");

		// 正常余额计算利息使用
		double payinteamt = InterestTools.getInterest(loanAccount,"NormalCorpus", "Corpus",normalbalance, paydate);

		double holdcorpus = loanAccount.getAttributeMoneyValue("HoldCorpus");

		// Principal stays zero until the pay date reaches PMTMaturity or MaturityDate. Because
		// these are string comparisons, an empty-string PMTMaturity is reached by any non-empty
		// pay date.
		double paycorpusamt = 0;

		// 如果是最后一期还款，本金取实际应还本金结清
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

		return LoanTools.createPaymentSchedule(loanAccount, paydate,paycorpusamt, payinteamt, 0.00,LoanTools.feeAmt(loanAccount, false));
	}
}
