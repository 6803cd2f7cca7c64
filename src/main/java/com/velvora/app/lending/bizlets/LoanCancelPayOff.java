/*
 * Reverses (write-off) a loan repayment batch by reapplying its paid amount to the loan's
 * outstanding schedule and balance, then marking the batch as processed. The overdue principal and
 * inner interest recorded for the batch are read first, outside the transaction. Inside the
 * transaction it loads the repayment and the loan balance, and builds one BackBill per unsettled
 * schedule row that is already due. SplitTools divides the paid money over those bills under a
 * product condition, and CalcLoanPay applies each resulting bill to the schedule and the balance.
 * Only when every step succeeds are the batched updates run and committed. The caller gets "1" on
 * success and "0" after a rollback.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.LoanCancelPayOffProvider;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.LoanRepayInfo;
import com.velvora.account.entity.ProductCondition;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.SplitTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 贷款还款冲销
 */
public class LoanCancelPayOff extends Bizlet {
	/**
	 * BillNo identifies the repayment batch and PutoutNO identifies the loan; a null attribute
	 * becomes an empty string.
	 */
	public Object run(Transaction Sqlca) throws Exception {

		String batchNo = (String) this.getAttribute("BillNo");
		if (batchNo == null)
			batchNo = "";

		String putOutNo = (String) this.getAttribute("PutoutNO");
		if (putOutNo == null)
			putOutNo = "";

		String billKind = (String) this.getAttribute("BillKind");
		if (billKind == null)
			billKind = "";

		PreparedStatement ps = null;

		ResultSet countRS;

		/**
		 * get BackBill by batchNo
		 */
		String getBackBillInfoSQL;

		// Both stay 0 when no back_bill row matches; if several rows match, the last row read
		// wins.
		double actualOverdueCorp = 0, actualInnerInte = 0;

		getBackBillInfoSQL = "select bb.actualoverduecorp,bb.actualinnerinte from back_bill bb where bb.billno=?"
				+ " and bb.putoutno=?";
		ps = Sqlca.conn.prepareStatement(getBackBillInfoSQL);
		ps.setString(1, batchNo);
		ps.setString(2, putOutNo);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			actualOverdueCorp = rs.getDouble(1);
			actualInnerInte = rs.getDouble(2);
		}
		rs.close();
		ps.close();

		try {

			// Auto-commit is turned off so that the balance, schedule, back_bill and repayment
			// updates below all commit together or all roll back together.
			Sqlca.conn.setAutoCommit(false);

			// 1.get repay amount && back schedule from loanrepay_info && loan_ls
			String countLoanLsSQL;
			LoanRepayInfo loanRepayInfo = new LoanRepayInfo();
			// get loanrepay_info from db

			ASResultSet Rs = Sqlca.getASResultSet(" select * from Loanrepay_Info where objectno = '"
					+ batchNo.replace("'", "''") + "'" + " and objecttype='LoanRepay'");
			// Only the first matching repayment row is used; with none, loanRepayInfo is left as
			// constructed.
			if (Rs.next())
				loanRepayInfo.SetLoanRepayInfo(Rs);
			Rs.close();

			// get loan_balance from db
			LoanBalance Lb = new LoanBalance();
			Lb.SetLoanBalance(putOutNo, Sqlca.conn);

			// get backBill from LoanBack_Status
			ArrayList backBillList = new ArrayList();
			PreparedStatement psCountLs = null;

			BackBill backBill = null;
			// Only unsettled rows (PayOffFlag '0') due on or before the business date are taken,
			// ordered by STerm then AheadNum; this is the order in which they reach DataSplit.
			countLoanLsSQL = " select * from LoanBack_Status where PutOutNo = ? and PayOffFlag = '0' "
					+ "And paydate<='" + SystemConfig.getBusinessDate() + "' order by STerm,AheadNum ";
			psCountLs = Sqlca.conn.prepareStatement(countLoanLsSQL);
			psCountLs.setString(1, putOutNo);

			countRS = psCountLs.executeQuery();
			while (countRS.next()) {
				backBill = new BackBill();
				// calc BackBillTemp
				CalcBackBillTemp(Lb, backBill, countRS, Sqlca.conn);
				// add backBill to list
				backBillList.add(backBill);
			}
			countRS.close();
			psCountLs.close();

			// get product condition
			String split = "";
			BackBill backBillTemp = null;
			// The condition is looked up by business type + org + loan status, then with the org's
			// belonging org, then with "1" in place of the org; if all three miss, pc stays null
			// and is still passed to DataSplit.
			String key = Lb.getBusinessType() + Lb.getOrgID() + Lb.getLoanStatus();
			ProductCondition pc = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(key);
			if (null == pc) {
				key = Lb.getBusinessType() + OrgInfoConfig.getBelongOrgID(Lb.getOrgID()) + Lb.getLoanStatus();

				pc = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(key);
				if (null == pc) {
					key = Lb.getBusinessType() + "1" + Lb.getLoanStatus();
					pc = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(key);
				}
			}
			// split backBill
			SplitTools spTools = new SplitTools();
			// DataSplit receives the due bills and the repayment's pay money and returns the bills
			// to apply.
			ArrayList splitList = spTools.DataSplit(backBillList, loanRepayInfo.getPayMoney(), pc);

			// The schedule and balance updaters are opened on the same connection before the loop
			// calls UpdateSql and the later code calls UpdateLoanBalance and executeBatch.
			LoanBackStatus ls = new LoanBackStatus();
			ls.OpenUpdateSql(Sqlca.conn);
			Lb.OpenUpdateLoanBalance(Sqlca.conn);

			// 2.Calc Pay
			CalcLoanPay CalcLoanPay = new CalcLoanPay();

			// for cycle,pay
			for (int i = 0; i < splitList.size(); i++) {
				backBill = (BackBill) splitList.get(i);

				// A bill is applied only when the sum of its eight actual amounts is positive;
				// split bills that received nothing are skipped.
				if (backBill.getActualCurrentCorp() + backBill.getActualDefaultCorp() + backBill.getActualOverdueCorp()
						+ backBill.getActualInte() + backBill.getActualInnerInte() + backBill.getActualOutInte()
						+ backBill.getActualInnerInteFine() + backBill.getActualOutInteFine() > 0) {

					// A fresh parameter map is built for each bill: bill identity and dates, then
					// loan attributes, then each pay/actual pair that CalcLoanPay reads.
					HashMap tempPara = new HashMap<String, AttributeField>();
					tempPara = TransProvider.SetInputPara(tempPara, "AccDate", backBill.getAccDate());

					tempPara = TransProvider.SetInputPara(tempPara, "DeductType", "S");
					tempPara = TransProvider.SetInputPara(tempPara, "PutOutNo", backBill.getPutOutNo());
					tempPara = TransProvider.SetInputPara(tempPara, "STerm", backBill.getSTerm());
					tempPara = TransProvider.SetInputPara(tempPara, "AheadNum", backBill.getAheadNum());
					tempPara = TransProvider.SetInputPara(tempPara, "BillType", backBill.getBillType());
					tempPara = TransProvider.SetInputPara(tempPara, "PayDate", backBill.getPayDate());
					tempPara = TransProvider.SetInputPara(tempPara, "AccountFlag", backBill.getAccountFlag());

					tempPara = TransProvider.SetInputPara(tempPara, "Currency", Lb.getCurrency());
					tempPara = TransProvider.SetInputPara(tempPara, "OrgID", Lb.getOrgID());
					tempPara = TransProvider.SetInputPara(tempPara, "LoanTerm", Lb.getLoanTerm());
					tempPara = TransProvider.SetInputPara(tempPara, "BusinessType", Lb.getBusinessType());
					tempPara = TransProvider.SetInputPara(tempPara, "DisDate", Lb.getDisDate());
					tempPara = TransProvider.SetInputPara(tempPara, "GracePeriod", Lb.getGracePeriod());

					tempPara = TransProvider.SetInputPara(tempPara, "PayCurrentCorp", backBill.getPayCurrentCorp());
					tempPara = TransProvider.SetInputPara(tempPara, "PayInte", backBill.getPayInte());
					tempPara = TransProvider.SetInputPara(tempPara, "ActualCurrentCorp", backBill.getActualCurrentCorp());
					tempPara = TransProvider.SetInputPara(tempPara, "ActualInte", backBill.getActualInte());

					tempPara = TransProvider.SetInputPara(tempPara, "PayDefaultCorp", backBill.getPayDefaultCorp());
					tempPara = TransProvider.SetInputPara(tempPara, "PayInnerInte", backBill.getPayInnerInte());
					tempPara = TransProvider.SetInputPara(tempPara, "ActualDefaultCorp", backBill.getActualDefaultCorp());
					tempPara = TransProvider.SetInputPara(tempPara, "ActualInnerInte", backBill.getActualInnerInte());

					tempPara = TransProvider.SetInputPara(tempPara, "PayOverdueCorp", backBill.getPayOverdueCorp());
					tempPara = TransProvider.SetInputPara(tempPara, "PayOutInte", backBill.getPayOutInte());
					tempPara = TransProvider.SetInputPara(tempPara, "ActualOverdueCorp", backBill.getActualOverdueCorp());
					tempPara = TransProvider.SetInputPara(tempPara, "ActualOutInte", backBill.getActualOutInte());

					tempPara = TransProvider.SetInputPara(tempPara, "PayInnerInteFine", backBill.getPayInnerInteFine());
					tempPara = TransProvider.SetInputPara(tempPara, "PayOutInteFine", backBill.getPayOutInteFine());
					tempPara = TransProvider.SetInputPara(tempPara, "ActualInnerInteFine",
							backBill.getActualInnerInteFine());
					tempPara = TransProvider.SetInputPara(tempPara, "ActualOutInteFine", backBill.getActualOutInteFine());
					// 2.1.1calc loan_ls
					CalcLoanPay.CalcLoanBackStatus(tempPara, ls);
					// 2.1.2calc loan_balance
					CalcLoanPay.CalcLoanBalance(tempPara, Lb);
					// 2.1.3 all paid off: set finish date
					if (Lb.getNormalBalance() + Lb.getCurrentBalance() + Lb.getDefaultBalance() + Lb.getOverDueBalance()
							+ Lb.getPayInte() + Lb.getPayInnerInte() + Lb.getPayOutInte() + Lb.getPayInnerInteFine()
							+ Lb.getPayOutInteFine() <= 0) {
						if (Lb.getLoanStatus().equals("4") || Lb.getLoanStatus().equals("5")) {
							Lb.setLoanStatus("60");
						}
						Lb.setFinishDate(StringFunction.getToday());
					}
					// The schedule update is queued once per applied bill, while the balance is
					// queued once after the loop.
					ls.UpdateSql();
				}
			}
			Lb.UpdateLoanBalance();

			// 3.加工冲销后台帐
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			// Ledger reversal entries are produced only when BillKind is "1", using code 9004 and
			// the two amounts read at the start.
			if ("1".equals(billKind))
			{
				LoanCancelPayOffProvider loanCancelPayOffProvider = new LoanCancelPayOffProvider();
				loanCancelPayOffProvider.LoanCancelPayoff("9004", putOutNo, batchNo, actualOverdueCorp,
						actualInnerInte, ledgerDetail, ledgerGeneral, Sqlca.conn);
			}

			// 3.1.修改back_bill

			String updateBackBillSql = "update back_bill bb set bb.billstatus='1' where bb.billno=?";

			psCountLs = Sqlca.conn.prepareStatement(updateBackBillSql);
			psCountLs.setString(1, batchNo);
			psCountLs.addBatch();

			// 3.2.update Loanrepay_Info
			String updateLoanRepayInfoSql = "update Loanrepay_Info set status = '1' where objectno = ?"
					+ " and objecttype='LoanRepay'";
			PreparedStatement pstemt = Sqlca.conn.prepareStatement(updateLoanRepayInfoSql);
			pstemt.setString(1, batchNo);
			pstemt.addBatch();

			// 4.execute sql
			Lb.executeBatch();
			ls.executeBatch();
			psCountLs.executeBatch();
			pstemt.executeBatch();

			Sqlca.conn.commit();

			Lb.close();
			ls.close();
			psCountLs.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			return "1";
		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * Builds a type-20 bill from one schedule row. Each pay amount is what is still owed (due
	 * minus already paid), rounded to 2 places. For example, PayInte 120.50 with ActualInte 20.25
	 * gives 100.25. The actual amounts are zeroed so that the split can fill them.
	 */
	private void CalcBackBillTemp(LoanBalance loanBalance, BackBill backBill, ResultSet ls, Connection conn)
			throws Exception {
		backBill.setPutOutNo(loanBalance.getPutOutNo());
		backBill.setBillType("20");
		backBill.setSTerm(ls.getInt("STerm"));
		backBill.setAheadNum(ls.getInt("AheadNum"));
		backBill.setTerm(0);

		backBill.setPayDate(ls.getString("PayDate"));
		backBill.setAccDate(StringFunction.getToday());
		backBill.setCurrency(loanBalance.getCurrency());

		backBill.setDeductAccNo(loanBalance.getDeDuctAccNo());
		backBill.setDeductAccNo1(loanBalance.getDeDuctAccNo1());
		backBill.setDeductAccNo2(loanBalance.getDeDuctAccNo2());

		backBill.setOverDueInte(ls.getDouble("PayOverDueCorpInte"));
		// The bill's loan balance is normal plus overdue balance, taken from the loan as loaded,
		// before any bill is applied.
		backBill.setLoanBalance(loanBalance.getNormalBalance() + loanBalance.getOverDueBalance());

		backBill.setOrgID(loanBalance.getOrgID());
		backBill.setSendDate(StringFunction.getToday());
		backBill.setBillStatus("0");

		backBill.setReturnChannel("10");
		// 应还未还
		backBill.setPayCurrentCorp(NumberTools.round(ls.getDouble("PayCurrentCorp") - ls.getDouble("ActualCurrentCorp"), 2));
		backBill.setPayDefaultCorp(NumberTools.round(ls.getDouble("PayDefaultCorp") - ls.getDouble("ActualDefaultCorp"), 2));
		backBill.setPayOverdueCorp(NumberTools.round(ls.getDouble("PayOverdueCorp") - ls.getDouble("ActualOverdueCorp"), 2));
		backBill.setPayInte(NumberTools.round(ls.getDouble("PayInte") - ls.getDouble("ActualInte"), 2));
		backBill.setPayInnerInte(NumberTools.round(ls.getDouble("PayInnerInte") - ls.getDouble("ActualInnerInte"), 2));
		backBill.setPayOutInte(NumberTools.round(ls.getDouble("PayOutInte") - ls.getDouble("ActualOutInte"), 2));

		backBill.setPayInnerInteFine(NumberTools.round(ls.getDouble("PayInnerInteFine") - ls.getDouble("ActualInnerInteFine"), 2));
		backBill.setPayOutInteFine(NumberTools.round(ls.getDouble("PayOutInteFine") - ls.getDouble("ActualOutInteFine"), 2));

		backBill.setActualCurrentCorp(0);
		backBill.setActualDefaultCorp(0);
		backBill.setActualOverdueCorp(0);
		backBill.setActualInte(0);
		backBill.setActualInnerInte(0);
		backBill.setActualOutInte(0);

		backBill.setActualInnerInteFine(0);
		backBill.setActualOutInteFine(0);
	}

}
