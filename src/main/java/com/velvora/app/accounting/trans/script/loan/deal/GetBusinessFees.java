/*
 * Computes two amounts for the loan in LoanSerialNo, chosen by LoanStatus, and returns them as
 * "PayFee@PayAmtFee". Status "91" fills only PayAmtFee from the outstanding credere, fee and
 * overdue fine in acct_recovery_loss. Status "0" sums unpaid schedule amounts due exactly on the
 * business date, and "1" sums those due on or before it. When the business date is before
 * maturity, status 0 or 1 also adds prepayment items to PayAmtFee; otherwise PayAmtFee equals
 * PayFee. Any other status leaves both at zero.
 */
package com.velvora.app.accounting.trans.script.loan.deal;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.app.accounting.util.StringTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;
import java.util.List;

/**
 * 获取待核销费用
 */
public class GetBusinessFees extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sLoanSerialNo = (String) this.getAttribute("LoanSerialNo");
		String sLoanStatus = (String) this.getAttribute("LoanStatus");

		// Null attributes become empty strings so the equality checks and quote escaping below
		// cannot fail.
		if (sLoanSerialNo == null)
			sLoanSerialNo = "";
		if (sLoanStatus == null)
			sLoanStatus = "";

		double PayFee = 0.0;    // 待核销费用
		double PayAmtFee = 0.0; // 还款金额

		String occurDate = SystemConfig.getBusinessDate();

		ASResultSet rs = null;
		String sSelect = "";

		if ("91".equals(sLoanStatus)) {
			// 历史欠款结清
			sSelect = " select a.PayCredere - a.ActualCredere + a.PayFeeAmt1 -a.ActualPayFeeAmt1 + a.PayOverdueFine - a.ActualOverdueFine " + " from acct_recovery_loss a "
					+ " where a.SerialNo = '" + sLoanSerialNo.replace("'", "''") + "' ";

			rs = Sqlca.getASResultSet(sSelect);
			if (rs.next()) {
				// Only the first row is read, rounded to two decimals; with no row PayAmtFee stays
				// zero.
				PayAmtFee = NumberTools.round(rs.getDouble(1), 2);
			}
			rs.getStatement().close();

		} else if ("0".equals(sLoanStatus) || "1".equals(sLoanStatus)) {
			// 计算待核销费用 和 正常结清金额
			if ("0".equals(sLoanStatus)) {
				// Each schedule row contributes its unpaid amount. For example, corpus 100 with 40
				// paid, interest 10 with none paid and fee 5 fully paid gives 70.
				sSelect = " select sum(PayCorpusAmt - ActualPayCorpusAmt + PayInteAmt -ActualPayInteAmt + PayFineAmt - ActualFineAmt + PayFeeAmt1 -ActualPayFeeAmt1) " + " from acct_payment_schedule aps "
						+ " where aps.PayDate = '" + occurDate + "' And aps.ObjectNo = '" + sLoanSerialNo.replace("'", "''") + "' ";
			}
			if ("1".equals(sLoanStatus)) {
				sSelect = " select sum(PayCorpusAmt - ActualPayCorpusAmt + PayInteAmt -ActualPayInteAmt + PayFineAmt - ActualFineAmt + PayFeeAmt1 -ActualPayFeeAmt1) " + " from acct_payment_schedule aps "
						+ " where aps.PayDate <= '" + occurDate + "' and aps.ObjectNo = '" + sLoanSerialNo.replace("'", "''") + "' ";
			}

			rs = Sqlca.getASResultSet(sSelect);
			if (rs.next()) {
				PayFee = NumberTools.round(rs.getDouble(1), 2);
			}
			rs.close();

			sSelect = "select MaturityDate from acct_loan a where a.SerialNo = '" + sLoanSerialNo.replace("'", "''") + "' ";
			String maturitydate = DataConvert.toString(Sqlca.getString(sSelect));
			// The dates are compared as strings, so this depends on both having the same layout
			// that sorts chronologically.
			if(occurDate.compareTo(maturitydate)<0){
				// 提前还款：未还正常本金、提前还款费用、利息、担保费
				ObjectManager manager = ObjectManager.createObjectmanager(Sqlca.getConnection());
				List<BusinessObject> loans = manager.queryBusinessObjectByKey("Loan", sLoanSerialNo, null);
				for (BusinessObject loan : loans) {
					LoanTools.setTermParaToLoan(loan);
				}
				// The first loan is taken; if the key query finds none, get(0) throws.
				BusinessObject loan = loans.get(0);
				manager.close();
				
				double normalbalance = NumberTools.round(LoanTools.getNormalBalance(loan, occurDate), 2);
				
				HashMap<String, Double> aheadfeeValues = new HashMap<String, Double>();
				aheadfeeValues = InterestTools.getAheadFineInterest(loan);
				// Keys "03" and "04" of the ahead-fine map give the prepayment fee and management
				// amounts.
				double prepayaheadfee = NumberTools.round(StringTools.getDouble(aheadfeeValues,"03"),2);
				double prepaymange = NumberTools.round(StringTools.getDouble(aheadfeeValues,"04"),2);
				
			    double prepayinterest =NumberTools.round(InterestTools.getInterest(loan, "NormalCorpus", "Corpus", normalbalance, occurDate),2);
				double prepayguefee = NumberTools.round(InterestTools.getPreGueFee(loan, occurDate),2);
				
				// Example: PayFee 70, normal balance 1000, items 10 and 5, interest 3.5 and
				// guarantee fee 2 give 1090.5.
				PayAmtFee = NumberTools.round(PayFee+normalbalance+prepayaheadfee+prepaymange+prepayinterest+prepayguefee,2);
			}else{
				PayAmtFee = PayFee;
			}
		}

		// Callers split the result on "@"; PayFee comes first.
		return DataConvert.toString(Double.valueOf(PayFee)) + "@" + DataConvert.toString(Double.valueOf(PayAmtFee));
	}
}
