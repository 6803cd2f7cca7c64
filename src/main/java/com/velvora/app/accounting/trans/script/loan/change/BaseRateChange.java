/*
 * Recalculates a loan's base rate, loan rate and fine rate, and flags the loan for schedule and
 * balance updates only when the loan rate actually moved. run takes the first related "Loan" and
 * snapshots it. It then writes the new rates obtained from RateTools, records a change log that
 * compares the snapshot with the updated loan, and saves the transaction. check adds no
 * validation.
 */
package com.velvora.app.accounting.trans.script.loan.change;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.sysconfig.term.Term;
import com.velvora.app.accounting.trans.script.loan.LoanTransactionScript;
import com.velvora.app.accounting.util.RateTools;

import java.util.ArrayList;

/**
 * 基准利率调整
 * 
 */
public class BaseRateChange extends LoanTransactionScript {

	@Override
	public ArrayList<String> check(BusinessObject transaction) throws Exception {
		ArrayList<String> arrayListCheck = new ArrayList<String>();
		// 此类交易 不考虑
		return arrayListCheck;
	}

	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception {
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		if (loan == null) {
			throw new DataException("交易未关联到贷款对象!TransCode=" + transaction.getAttributeStringValue("TransCode"));
		}
		// The snapshot must be taken before any setAttribute call, because it is the "before" side
		// that createChangeLog compares with the updated loan.
		BusinessObject old_loan = BusinessObject.cloneObject(loan);
		double newbaserate = RateTools.getBaseRate(loan);
		loan.setAttribute("LoanBaseRate", newbaserate);
		// The old loan rate is read before LoanRate is overwritten, giving the pair compared
		// further down.
		double oldloanrate = loan.getAttributeRateValue("LoanRate");
		double newloanrate = RateTools.getLoanRate(loan);
		loan.setAttribute("LoanRate", newloanrate);
		// Both term setups are applied to the loan before getFineRate reads it.
		Term.initBusinessobjectWithTerm(loan.getAttributeStringValue("RepaymentMethod"), loan);
		Term.initBusinessobjectWithTerm(loan.getAttributeStringValue("FineRateTermID"), loan);
		double newfinerate = RateTools.getFineRate(loan);
		loan.setAttribute("FineRate", newfinerate);
		// The tolerance ignores floating-point noise: 0.0435 against 0.04350000000001 counts as
		// unchanged, so only IFUPDATEBALANCE "NO" is set.
		if (Math.abs(oldloanrate - newloanrate) > 0.00000001) {
			loan.setAttribute("INOFFFLAG", "1");
			loan.setAttribute("UpdatePmtSchdFlag", "1");
			loan.setAttribute("IFUPDATEBALANCE", "YES");
		} else {
			loan.setAttribute("IFUPDATEBALANCE", "NO");
		}
		// Clearing the list first makes the updated loan the only entry under "Loan".
		transaction.getRelativeObjects("Loan").clear();
		transaction.setRelativeObject("Loan", loan);
		ArrayList<BusinessObject> result = createChangeLog(old_loan, loan, transaction);
		loan.setRelativeObjects(result);
		transaction.setRelativeObjects(result);
		this.save(transaction);
		return result;
	}

}
