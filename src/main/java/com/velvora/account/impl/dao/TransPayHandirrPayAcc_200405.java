/*
 * Posts loan repayment work to the bill, schedule, loan balance and ledger tables through one JDBC
 * connection supplied by the caller. A typical single-bill posting reads a source Back_Bill or
 * schedule row, copies its amounts and the loan's attributes into a HashMap through the inherited
 * SetInputPara, and hands that map with the entity objects to a calculator. The same map then goes
 * to the inherited LedgerDeal with LoanBalance and BackBill registered, and the queued entity
 * statements are executed afterwards. Each method opens the entity statements it needs on the
 * connection before filling them and closes the entities at the end. The batch methods loop over
 * many source rows and commit every 500 rows or bills. Most of them number new bills from a
 * counter seeded with the highest number already stored for the accounting date.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Posting provider for repayment, prepayment, payoff, refund, fee, waiver and batch deduction
 * bills. Each method reads source rows, fills a dataMap, lets CalcLoanPay or CalcAheadPay fill the
 * entity rows, books entries through LedgerDeal and then executes the queued batches. Only the
 * batch methods and AutoIrrPutOut commit or roll back; the others leave that to the caller's
 * connection.
 */
public class TransPayHandirrPayAcc_200405 extends TransProvider implements TransactionImpl {

	/**
	 * Entry point for the transaction framework. It posts one bill by handing putOutNo and
	 * businessDate to HandirrPayAcc on the caller's connection and commits nothing. If no status-0
	 * bill has that number, the call returns without writing any row.
	 */
	@Override
	public void execute(String transNo, String putOutNo, String transSerialNo, String businessDate, ASValuePool values,
			Connection conn) throws Exception {

		// putOutNo is passed as the bill number, and HandirrPayAcc looks it up as
		// Back_Bill.BillNo. businessDate is used for the earliest-unpaid pay date lookup.
		HandirrPayAcc(transNo, putOutNo, businessDate, conn);

	}

	/**
	 * 重复记账检查，还款计划中没有足够的未还金额时返回true
	 */
	public boolean check(String sPutOutNo, int nSTerm, int nAheadNum, double dbActualOverdueCorp,
			double dbActualOverdueInte, double dbActualInnerInte, double dbActualOutInte, double dbActualInnerInteFine,
			double dbActualOutInteFine, Connection conn) throws Exception {
		// ret starts as the refusal answer and turns false only when some schedule row can still
		// take every amount of the bill. Example: PayInte 100 and ActualInte 60 leave 40, so a
		// bill interest of 30 passes, while 50 matches no row and the method returns true.
		boolean ret = true;
		// Each test compares what the row still owes with the bill's amount, and the parameter
		// named dbActualOverdueInte is checked against PayInte and ActualInte. The row must be
		// unpaid. A regular row (AheadNum 0) must fall due by the loan's CalcDayInteDate, while a
		// prepayment row (AheadNum 1 or more) needs an AccDate on or before the system business
		// date read through SystemConfig. The fee columns are not tested here.
		String sql = "select * from LoanBack_Status " + "where PutOutNo='" + StringEscapeUtils.escapeSql(sPutOutNo)
				+ "' and Sterm=" + nSTerm + " and AheadNum=" + nAheadNum + " and PayOverdueCorp-ActualOverdueCorp>="
				+ dbActualOverdueCorp + " and PayInte-ActualInte>=" + dbActualOverdueInte
				+ " and PayInnerInte-ActualInnerInte>=" + dbActualInnerInte + " and PayOutInte-ActualOutInte>="
				+ dbActualOutInte + " and PayInnerInteFine-ActualInnerInteFine>=" + dbActualInnerInteFine
				+ " and PayOutInteFine-ActualOutInteFine>=" + dbActualOutInteFine + " and PayOffFlag='0'"
				+ " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"
				+ StringEscapeUtils.escapeSql(sPutOutNo)
				+ "' ) and aheadnum = 0) or " + " (aheadnum >= 1 and AccDate <='"
				+ SystemConfig.getBusinessDate(conn) + "'))";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		// One matching row is enough; its column values are not read.
		if (rs.next()) {
			ret = false;
		}
		rs.close();
		stmt.close();
		return ret;
	}

	/**
	 * Returns "0" when the bill exactly settles every listed component of its schedule row,
	 * including the fee, and "1" otherwise. The comparison is exact equality in SQL. Example:
	 * PayInte 100, ActualInte 60 and a bill of 40 give 100-60-40 = 0.
	 */
	public String checkFinsh(String sPutOutNo, int nSTerm, int nAheadNum, double dbActualOverdueCorp,
			double dbActualOverdueInte, double dbActualInnerInte, double dbActualOutInte, double dbActualInnerInteFine,
			double dbActualOutInteFine, double dbActualPayAmount1, Connection conn) throws Exception {
		String isFinsh = "1";
		// Unlike check, this query puts no condition on PayOffFlag or on dates, so a row that is
		// already paid off still matches when all seven differences come out at zero. The fee
		// difference, payamount1 minus ActualPayAmount1 minus the bill's fee, is part of the test.
		String sql = "select * from LoanBack_Status " + "where PutOutNo='" + StringEscapeUtils.escapeSql(sPutOutNo)
				+ "' and Sterm=" + nSTerm + " and AheadNum=" + nAheadNum + " and PayOverdueCorp-ActualOverdueCorp-"
				+ dbActualOverdueCorp + "=0" + " and PayInte-ActualInte-" + dbActualOverdueInte + "=0"
				+ " and PayInnerInte-ActualInnerInte-" + dbActualInnerInte + "=0" + " and PayOutInte-ActualOutInte-"
				+ dbActualOutInte + "=0" + " and PayInnerInteFine-ActualInnerInteFine-" + dbActualInnerInteFine + "=0"
				+ " and PayOutInteFine-ActualOutInteFine-" + dbActualOutInteFine + "=0"
				+ " and payamount1-ActualPayAmount1- " + dbActualPayAmount1 + "=0";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		if (rs.next()) {
			isFinsh = "0";
		}
		rs.close();
		stmt.close();
		return isFinsh;
	}

	/**
	 * Returns "0" when a bill of this period matches a ledger_detail entry from transaction 7003*
	 * or 2004* that credits one of the two listed subjects with a positive amount. Returns "1"
	 * otherwise.
	 */
	public String checkAGVFee(String sPutOutNo, int nSTerm, int nAheadNum, Connection conn) throws Exception {
		String isAGVFee = "1";
		// The inner query collects bill numbers of this loan that carry a positive credit to
		// either subject from a 7003* or 2004* ledger transaction. The outer query keeps only
		// those bills of the given STerm and AheadNum. The bill's type and status are not tested.
		String sql = "select 1 from back_bill where billno in (select billno from ledger_detail where (transid like '7003%' or transid like '2004%')  and putoutno='"
				+ StringEscapeUtils.escapeSql(sPutOutNo)
				+ "' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"
				+ StringEscapeUtils.escapeSql(sPutOutNo)
				+ "'   and sterm="
				+ nSTerm
				+ " and aheadnum= " + nAheadNum;
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		if (rs.next()) {
			isAGVFee = "0";
		}
		rs.close();
		stmt.close();
		return isAGVFee;
	}

	/**
	 * Returns true, which callers treat as a refusal, when no ledger_general row of the loan and
	 * subject has a combined debit plus credit balance of at least dBalance. Example: balance 50
	 * against a fee of 80 returns true.
	 */
	public boolean checkBalance(String sPutOutNo, String sSubjectNo, double dBalance, Connection conn) throws Exception {
		boolean ret = true;
		// The test adds the debit and credit sides, so it works whichever side the subject carries
		// its balance on. Example: debit 0 and credit 120 pass a fee of 80, and no row for the
		// subject returns true.
		String sql = "select * from ledger_general " + "where PutOutNo='" + StringEscapeUtils.escapeSql(sPutOutNo) + "'"
				+ " and (debitbalance+creditbalance)>=" + dBalance + " and subjectno='"
				+ StringEscapeUtils.escapeSql(sSubjectNo) + "'";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		if (rs.next()) {
			ret = false;
		}
		rs.close();
		stmt.close();
		return ret;
	}

	/**
	 * Posts one status-0 repayment bill as a new type-03 bill. It updates the IRR schedule, loan
	 * balance and ledger, and splits the fee paid between fee interest and fee principal.
	 */
	public void HandirrPayAcc(String transNo, String sBillNo, String accDate, Connection conn) throws Exception {
		String payDate = "";

		// The part of ActualpayAmount1 left after the remaining fee interest is taken out; it is
		// only computed when the bill's paid fee is below its fee due.
		double dbPayFeeInte2 = 0.0;

		// Fresh entity objects for this one posting. No state carries over from earlier calls, and
		// each is opened on conn below before any calculator fills it.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		double FeeInte = 0.0;
		double Confee = 0.0;

		// Back_Bill is opened for insert only, so the posting writes a new bill row and no
		// statement opened here changes the source bill. The schedule entity gets both an update
		// and an insert statement.
		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// Besides the regular amounts, the dc* columns, the batch serial number and the channel
		// are read, because PayCashFlow and the new bill are built from them.
		String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
				+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, "
				+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  "
				+ "FROM Back_Bill " + "WHERE BillNo=? AND BillStatus='0' ";

		// Only bills still in status '0' are posted. When none matches, nothing is written and the
		// method only closes its statements.
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// SetInputPara returns the map, and every call here keeps the returned value, so each
			// key is added to the one map that the calculators and LedgerDeal finally read.
			HashMap dataMap = SetInputPara(new HashMap(), "PayInte", rs.getDouble("PayInte"));

			dataMap = SetInputPara(dataMap, "ActualInte", rs.getDouble("ActualInte"));
			dataMap = SetInputPara(dataMap, "PayInnerInte", rs.getDouble("PayInnerInte"));
			dataMap = SetInputPara(dataMap, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			dataMap = SetInputPara(dataMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			dataMap = SetInputPara(dataMap, "PayOutInte", rs.getDouble("PayOutInte"));
			dataMap = SetInputPara(dataMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			dataMap = SetInputPara(dataMap, "ActualOutInte", rs.getDouble("ActualOutInte"));
			dataMap = SetInputPara(dataMap, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			dataMap = SetInputPara(dataMap, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			dataMap = SetInputPara(dataMap, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			dataMap = SetInputPara(dataMap, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			dataMap = SetInputPara(dataMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			dataMap = SetInputPara(dataMap, "PayAmount1", rs.getDouble("PayAmount1"));

			dataMap = SetInputPara(dataMap, "PayMoney", rs.getDouble("PayMoney"));
			dataMap = SetInputPara(dataMap, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			dataMap = SetInputPara(dataMap, "dcPayCorp", rs.getDouble("dcPayCorp"));
			dataMap = SetInputPara(dataMap, "dcActualCorp", rs.getDouble("dcActualCorp"));
			dataMap = SetInputPara(dataMap, "dcPayInte", rs.getDouble("dcPayInte"));
			dataMap = SetInputPara(dataMap, "dcActualInte", rs.getDouble("dcActualInte"));
			dataMap = SetInputPara(dataMap, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			dataMap = SetInputPara(dataMap, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			dataMap = SetInputPara(dataMap, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			dataMap = SetInputPara(dataMap, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			dataMap = SetInputPara(dataMap, "dcPayDate", rs.getString("dcPayDate"));
			dataMap = SetInputPara(dataMap, "dcStatus", rs.getString("dcStatus"));

			dataMap = SetInputPara(dataMap, "batchserialno", rs.getString("batchserialno"));
			dataMap = SetInputPara(dataMap, "TranSchannel", rs.getString("transchannel"));

			// The loan is loaded before the fee split because its bank code picks the PayCashFlow
			// formula below, and its currency, organisation, term and types fill the map later.
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// Reads the remaining fee interest and fee principal of the same period. If no
			// schedule row matches, FeeInte and Confee stay 0.
			PreparedStatement ps1 = conn
					.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			// The schedule row is matched on the bill's period, loan and prepayment number, so a
			// prepayment row with its own AheadNum supplies its own remaining fee figures.
			ps1.setInt(1, rs.getInt("STerm"));
			ps1.setString(2, rs.getString("PutOutNo"));
			ps1.setInt(3, rs.getInt("AheadNum"));
			ResultSet res1 = ps1.executeQuery();
			if (res1.next()) {
				FeeInte = res1.getDouble("feeinte");
				Confee = res1.getDouble("feecorp");
				res1.getDouble("cashflow");
			}
			res1.close();
			ps1.close();

			// 应还费用未还清时，实还费用先抵管理费利息，剩余部分为管理费本金
			if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")) {
				// Example: ActualpayAmount1 50 and remaining fee interest 20 give fee interest 20
				// and fee principal 30. With ActualpayAmount1 15, the result is -5, so all 15 goes
				// to fee interest and fee principal is 0.
				dbPayFeeInte2 = rs.getDouble("ActualpayAmount1") - FeeInte;
				if (dbPayFeeInte2 > 0) {
					// When the remaining fee interest is 0, the whole amount paid is recorded as
					// fee principal. Example: ActualpayAmount1 50 and FeeInte 0 give fee interest
					// 0 and fee principal 50.
					if (FeeInte > 0) {
						// The Pay* values are rounded to 2 decimals, while the Actual* values keep
						// full precision.
						dataMap = SetInputPara(dataMap, "PayFeeInte", NumberTools.round(FeeInte, 2));
						dataMap = SetInputPara(dataMap, "ActualPayfeeInte", FeeInte);
						dataMap = SetInputPara(dataMap, "PayFeeCorp", NumberTools.round(dbPayFeeInte2, 2));
						dataMap = SetInputPara(dataMap, "ActualFeeCorp", dbPayFeeInte2);
					} else {
						dataMap = SetInputPara(dataMap, "PayFeeInte", 0);
						dataMap = SetInputPara(dataMap, "ActualPayfeeInte", 0);
						dataMap = SetInputPara(dataMap, "PayFeeCorp", NumberTools.round(dbPayFeeInte2, 2));
						dataMap = SetInputPara(dataMap, "ActualFeeCorp", dbPayFeeInte2);
					}
				} else {
					// This branch also takes the case where the amount paid equals the remaining
					// fee interest exactly: 20 paid against 20 remaining gives 20 to fee interest
					// and 0 to fee principal. Here the Pay* values are the raw amount paid,
					// without rounding.
					dataMap = SetInputPara(dataMap, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
					dataMap = SetInputPara(dataMap, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					dataMap = SetInputPara(dataMap, "PayFeeCorp", 0);
					dataMap = SetInputPara(dataMap, "ActualFeeCorp", 0);
				}
				// For these three bank codes, PayCashFlow uses the dc* actual amounts. All other
				// banks use the actual overdue principal plus the three interest parts.
				if ("RL20160427000001".equals(loanBalance.getBankCodeNo())
						|| "RL20160801000001".equals(loanBalance.getBankCodeNo())
						|| "RL20160509000001".equals(loanBalance.getBankCodeNo())) {
					dataMap = SetInputPara(dataMap, "PayCashFlow",
							rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte")
									+ rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));
				} else {
					dataMap = SetInputPara(dataMap, "PayCashFlow", rs.getDouble("ActualOverdueCorp")
							+ rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));
				}
			} else {
				// Here the bill's ActualpayAmount1 has reached PayAmount1, and the split takes the
				// schedule's whole remaining fee interest and fee principal instead of dividing
				// the amount paid. Example: remaining 20 and 30 give fee interest 20 and fee
				// principal 30, whatever the bill paid.
				dataMap = SetInputPara(dataMap, "PayFeeInte", NumberTools.round(FeeInte, 2));
				dataMap = SetInputPara(dataMap, "ActualPayfeeInte", FeeInte);
				dataMap = SetInputPara(dataMap, "PayFeeCorp", NumberTools.round(Confee, 2));
				dataMap = SetInputPara(dataMap, "ActualFeeCorp", Confee);
				// The PayCashFlow choice repeats the one in the other branch, so it depends only
				// on the bank code and not on whether the fee is settled.
				if ("RL20160427000001".equals(loanBalance.getBankCodeNo())
						|| "RL20160801000001".equals(loanBalance.getBankCodeNo())
						|| "RL20160509000001".equals(loanBalance.getBankCodeNo())) {
					dataMap = SetInputPara(dataMap, "PayCashFlow",
							rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte")
									+ rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));
				} else {
					dataMap = SetInputPara(dataMap, "PayCashFlow", rs.getDouble("ActualOverdueCorp")
							+ rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));
				}

			}
			// PayFineAmt is the actual inside fine plus the actual outside fine for every bank
			// code. Example: 3.50 and 1.20 give 4.70.
			if ("RL20160509000001".equals(loanBalance.getBankCodeNo())
					|| "RL20160801000001".equals(loanBalance.getBankCodeNo())) {
				dataMap = SetInputPara(dataMap, "PayFineAmt", rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
			} else {
				dataMap = SetInputPara(dataMap, "PayFineAmt", rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
			}
			// The new bill's key is transNo + sBillNo. Posting the same source bill twice under
			// the same transNo produces the same BillNo.
			String sTransSerialNo = transNo + sBillNo;

			// ManagerFeeCorp and ManagerFeeInte copy the unrounded Actual* values chosen above, so
			// they agree with the fee split in every branch.
			dataMap = SetInputPara(dataMap, "ManagerFeeCorp", getDoubleInputPara(dataMap, "ActualFeeCorp"));
			dataMap = SetInputPara(dataMap, "ManagerFeeInte", getDoubleInputPara(dataMap, "ActualPayfeeInte"));
			// The two fee values are written to standard output before posting.
			System.out.println("##########################=" + getDoubleInputPara(dataMap, "ActualFeeCorp"));
			System.out.println("##########################=" + getDoubleInputPara(dataMap, "ActualPayfeeInte"));

			dataMap = SetInputPara(dataMap, "TransNo", transNo);

			dataMap = SetInputPara(dataMap, "BillNo", transNo + sBillNo);

			// SerialNo and BillNo hold the same string in this posting. HandPayAcc, by contrast,
			// keeps the source number as BillNo and uses the combined string only as SerialNo.
			dataMap = SetInputPara(dataMap, "SerialNo", sTransSerialNo);
			// AccDate comes from the source bill. The accDate parameter only bounds the
			// earliest-unpaid pay date lookup further down.
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));

			dataMap = SetInputPara(dataMap, "DeductType", "B");

			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
			dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));
			// The inserted bill is always type 03 with DeductType B, whatever the source bill's
			// type.
			dataMap = SetInputPara(dataMap, "BillType", "03");

			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
			dataMap = SetInputPara(dataMap, "SendDate", rs.getString("SendDate"));

			// Currency and the other loan attributes come from Loan_Balance, although the bill's
			// own Currency column is selected above.
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());

			dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());

			// Forced to 0 for this transaction. AutoPayOff and HandIRRAheadPayAcc fill the same
			// keys with day-scaled values.
			dataMap = SetInputPara(dataMap, "MonyInte", 0);
			dataMap = SetInputPara(dataMap, "PayMonyInte", 0);
			dataMap = SetInputPara(dataMap, "ConFeeInte", 0);

			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类

			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),
					rs.getDouble("ActualPayAmount1"), conn);
			checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), conn);
			PreparedStatement ps2 = conn.prepareStatement(
					"select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			ps2.setInt(1, rs.getInt("STerm"));
			ps2.setString(2, rs.getString("PutOutNo"));
			ResultSet res2 = ps2.executeQuery();
			if (res2.next()) {
				res2.getDouble("feedeferredvalue");
				res2.getDouble("feeinte");
				res2.getDouble("confee");
			}
			res2.close();
			ps2.close();

			// 取入账日前最早未结清的还款日
			String sql = "";
			String maxPayDate = "";
			// The variable name says max, but the query returns the earliest unpaid pay date on or
			// before accDate.
			sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"
					+ StringEscapeUtils.escapeSql(accDate) + "' ";
			ResultSet rs2 = null;
			ps2 = conn.prepareStatement(sql);
			ps2.setString(1, rs.getString("PutOutNo"));
			rs2 = ps2.executeQuery();
			if (rs2.next()) {
				maxPayDate = DataConvert.toString(rs2.getString("PayDate"));
			}
			rs2.close();
			ps2.close();

			if (maxPayDate == "") {
				String calcDayInteDate = accDate;
			}

			// CalcLoanIRRBackStatus runs after CalcBackBill on the same dataMap.
			CalcLoanPay clt = new CalcLoanPay();
			// CalcBackBill receives the complete map and fills the new bill entity before any
			// schedule work is done.
			clt.CalcBackBill(dataMap, backBill);
			// The source bill's batch serial number is set after CalcBackBill, so this value is
			// what the inserted row stores.
			backBill.setBatchSerialNo(getStringInputPara(dataMap, "batchserialno"));
			// The IRR schedule calculation reads the same map after the bill has been built from
			// it.
			clt.CalcLoanIRRBackStatus(dataMap, loanBackStatus);

			// Both calls only queue their statements; nothing reaches the database until the
			// executeBatch calls below.
			loanBackStatus.UpdateSql();
			backBill.InsertBackBill();

			loanBalance.UpdateLoanBalance();
			// LedgerDeal reads the map and the two registered objects to build the detail and
			// general ledger entries. register returns an object whose own register call adds the
			// second entry.
			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			// The batches run in the order bill, schedule, balance, ledger detail, ledger general,
			// all on the caller's connection and without a commit here.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			backBill.executeBatch();

			// 业务实际还款成功，修改资产负债
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			// HandLedgerGeneral runs after every batch has executed, so any query it makes on conn
			// sees this posting's rows.
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
		}

		// These closes run whether or not a status-0 bill was found.
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * 还款单据入账
	 */
	public void HandPayAcc(String transNo, String sBillNo, String remark, Connection conn) throws Exception {
		String payDate = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		// Back_Bill is opened for update, so this posting rewrites the source bill in place and
		// keeps its number.
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
				+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"
				+ "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill "
				+ "WHERE BillNo=? AND BillStatus='0' ";
		// Only status-0 bills are read. When none has this number, nothing is queued and the
		// method only closes its statements.
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), conn)) {
				// Amounts larger than what the schedule row still owes most likely mean the bill
				// was already posted. The posting stops before any batch is written.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// SerialNo prefixes the transaction number, while BillNo stays the source number so
			// the update reaches the same row.
			String sSerialNo = transNo + sBillNo;
			HashMap dataMap = new HashMap();

			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			dataMap = SetInputPara(dataMap, "BillNo", sBillNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));

			dataMap = SetInputPara(dataMap, "DeductType", "S");
			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
			dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));

			// The bill keeps its own type, which the calculators and LedgerDeal then see.
			dataMap = SetInputPara(dataMap, "BillType", rs.getString("BillType"));
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
			dataMap = SetInputPara(dataMap, "SendDate", rs.getString("SendDate"));

			// The loan is loaded in the middle of building the map because the keys that follow
			// come from it.
			loanBalance.SetLoanBalance(getStringInputPara(dataMap, "PutOutNo"), conn);
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
			dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());

			// These are the bill's amounts as stored; check has already confirmed that the
			// schedule row can still take them.
			dataMap = SetInputPara(dataMap, "PayInte", rs.getDouble("PayInte"));
			dataMap = SetInputPara(dataMap, "ActualInte", rs.getDouble("ActualInte"));
			dataMap = SetInputPara(dataMap, "PayInnerInte", rs.getDouble("PayInnerInte"));
			dataMap = SetInputPara(dataMap, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			dataMap = SetInputPara(dataMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));

			dataMap = SetInputPara(dataMap, "PayOutInte", rs.getDouble("PayOutInte"));
			dataMap = SetInputPara(dataMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			dataMap = SetInputPara(dataMap, "ActualOutInte", rs.getDouble("ActualOutInte"));
			dataMap = SetInputPara(dataMap, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			dataMap = SetInputPara(dataMap, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			dataMap = SetInputPara(dataMap, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			dataMap = SetInputPara(dataMap, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			dataMap = SetInputPara(dataMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));

			dataMap = SetInputPara(dataMap, "PayAmount1", rs.getDouble("PayAmount1"));

			dataMap = SetInputPara(dataMap, "PayMoney", rs.getDouble("PayMoney"));
			dataMap = SetInputPara(dataMap, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			dataMap = SetInputPara(dataMap, "dcPayCorp", rs.getDouble("dcPayCorp"));
			dataMap = SetInputPara(dataMap, "dcActualCorp", rs.getDouble("dcActualCorp"));
			dataMap = SetInputPara(dataMap, "dcPayInte", rs.getDouble("dcPayInte"));
			dataMap = SetInputPara(dataMap, "dcActualInte", rs.getDouble("dcActualInte"));
			dataMap = SetInputPara(dataMap, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));

			dataMap = SetInputPara(dataMap, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			dataMap = SetInputPara(dataMap, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			dataMap = SetInputPara(dataMap, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			dataMap = SetInputPara(dataMap, "dcPayDate", rs.getString("dcPayDate"));
			dataMap = SetInputPara(dataMap, "dcStatus", rs.getString("dcStatus"));

			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类
			dataMap = SetInputPara(dataMap, "TranSchannel", rs.getString("transchannel"));

			// PaySum is the principal plus interest due on all type-11 bills of the loan, and 0
			// when there are none. Example: two bills of 300 + 20 give 640.
			if (transNo.equals("2701")) {
				// 累计已还本息（账单类型11）
				double paySum = 0;
				PreparedStatement ps1 = conn
						.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				ps1.setString(1, loanBalance.getPutOutNo());
				ResultSet res1 = ps1.executeQuery();
				if (res1.next()) {
					paySum = res1.getDouble("paySum");
				}
				res1.close();
				ps1.close();
				dataMap = SetInputPara(dataMap, "PaySum", paySum);
			}

			// The bill and schedule calculations run first; the balance calculation waits until
			// the schedule batch below has executed.
			CalcLoanPay clt = new CalcLoanPay();
			clt.CalcBackBill(dataMap, backBill);
			clt.CalcLoanBackStatus(dataMap, loanBackStatus);
			// The schedule batch is executed here, before CalcLoanBalanceLoanStatus, which
			// receives the connection. Any schedule read it makes through the connection sees this
			// bill applied.
			loanBackStatus.UpdateSql();
			loanBackStatus.executeBatch();
			clt.CalcLoanBalanceLoanStatus(dataMap, loanBalance, conn);

			// 更新表状态
			backBill.UpdateBackBill();
			// The loan balance is queued after CalcLoanBalanceLoanStatus has filled it.
			loanBalance.UpdateLoanBalance();
			// LedgerDeal runs after all three calculations, so the registered objects carry this
			// bill's results.
			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			// The schedule batch is not repeated here because it already ran before the balance
			// calculation.
			backBill.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			// Only transactions 2401 and 2001 run this step, after the ledger batches are
			// executed.
			if (transNo.equals("2401") || transNo.equals("2001")) {
				CalcLoanPay2 calcLoanPay = new CalcLoanPay2();
				calcLoanPay.LoanBackStatus(dataMap, conn);
			}

			// 业务实际还款成功，修改资产负债
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			// HandLedgerGeneral runs after the CalcLoanPay2 step when that step applies.
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * 自动结清处理
	 */
	public void AutoPayOff(String transNo, String sApplySerialNo, String sPutOutNo, String businessdate, Connection conn)
			throws Exception {
		// Entities for the payoff bill. No LoanBack_Status entity is opened, so the schedule rows
		// are only read in this method.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();

		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);

		HashMap dataMap = new HashMap();
		String sSql = "";

		String MaxOccurDate = "";
		// AccDate keeps the original business date for the bill's AccDate and SendDate and for the
		// CorpInte sum, while businessdate itself may be moved below.
		String AccDate = businessdate;
		// Day after the last 700101 entry. It replaces businessdate when the loan is overdue past
		// the bank's no-interest day count.
		sSql = "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sPutOutNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			MaxOccurDate = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		// The day after the last 700101 entry is worked out now and used only if the overdue test
		// below moves businessdate.
		MaxOccurDate = DateTools.getRelativeDate(MaxOccurDate, "D", 1);

		String payDate = "";
		ResultSet rs2 = null;
		// If no unpaid period is due yet, payDate becomes businessdate, so byDay is 0.
		sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"
				+ StringEscapeUtils.escapeSql(businessdate) + "' ";
		ps = conn.prepareStatement(sSql);
		ps.setString(1, sPutOutNo);
		rs2 = ps.executeQuery();
		if (rs2.next()) {
			payDate = DataConvert.toString(rs2.getString("PayDate"));
		}
		rs2.close();
		ps.close();
		if (payDate == "") {
			payDate = businessdate;
		}

		// 逾期天数超过不计息天数时，按最后一次700101交易日的次日结清
		int byDay = DateTools.getDays(payDate, businessdate);
		// The loan is needed at this point because the no-interest day threshold is looked up by
		// its bank code.
		loanBalance.SetLoanBalance(sPutOutNo, conn);

		GetLedgerDetailList get = new GetLedgerDetailList();
		// getNotCalInte returns the bank's threshold in days. Example: byDay 95 against a
		// threshold of 90 moves businessdate, and every later query that binds businessdate, the
		// day count byDay1 and the fee sums then use the moved date. byDay 90 keeps the original
		// date.
		if (byDay > get.getNotCalInte(loanBalance.getBankCodeNo(), conn)) {
			businessdate = MaxOccurDate;
		}

		// STerm and AheadNum stay 0, so the payoff bill is not tied to a schedule period.
		int STerm = 0;
		// Current period: the one after the last period due before businessdate. If no period is
		// due earlier, the subquery yields null, no row matches, and the fee values stay 0.
		sSql = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		// The subquery finds the highest period due before businessdate and adds 1. Example:
		// periods 1 to 5 due earlier select period 6.
		ps = conn.prepareStatement(sSql);
		ps.setString(1, sPutOutNo);
		ps.setString(2, businessdate);
		ps.setString(3, sPutOutNo);
		rs = ps.executeQuery();

		double FeeDeferredValue = 0.0;
		double FeeInte = 0.0;
		double Confee2 = 0.0;
		double dbFeeDefer = 0.0;
		double FeeCorp2 = 0.0;
		double PayInteFine = 0.0;
		double dbAccCorp = 0.0;
		String paydate2 = "";
		String paydate3 = "";
		String paydate4 = "";
		// Only the fee values and pay date of the current period are taken; its principal and
		// interest are not read here.
		if (rs.next()) {
			rs.getInt("putoutday");
			FeeDeferredValue = rs.getDouble("feedeferredvalue");
			FeeInte = rs.getDouble("feeinte");
			FeeCorp2 = rs.getDouble("FeeCorp");
			paydate4 = rs.getString("paydate");
		}
		rs.close();
		ps.close();
		// When the current period falls due exactly on businessdate and byDay is 80, that period's
		// deferral, fee interest and fee principal are dropped.
		if (paydate4.equals(businessdate) && byDay == 80) {
			FeeDeferredValue = 0.0;
			FeeInte = 0.0;
			FeeCorp2 = 0.0;
		}
		int AheadNum = 0;

		// The last period due before businessdate. Its pay date is the start of byDay1 and becomes
		// the bill's PayDate. Its remaining consult fee becomes ConFeeInte.
		sSql = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		// Example: periods 1 to 5 due before businessdate select period 5, whose pay date starts
		// byDay1 and whose remaining consult fee is used whole.
		ps = conn.prepareStatement(sSql);
		ps.setString(1, sPutOutNo);
		ps.setString(2, businessdate);
		ps.setString(3, sPutOutNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			paydate2 = rs.getString("paydate");
			Confee2 = rs.getDouble("confeeremain");
		}
		rs.close();
		ps.close();

		double PayOutFine = 0.0;
		double BalanceAmt = 0.0;
		double dbInnerInte_purch = 0.0;
		double TolAMT = 0.0;
		double dbPayDaiAmt = 0.0;
		double dbInte = 0.0;
		double PayLossAmt = 0.0;
		double dbDaiCorpInte = 0.0;
		double CorpInte = 0.0;
		// business_putout is keyed by the apply serial number here, not by PutOutNo. TolAMT =
		// OverDueBalance + PayInnerInte + PayInnerInteFine + PayOutInteFine, and it is used only
		// for TransModle 1.
		sSql = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,"
				+ "(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine "
				+ "from business_putout  WHERE serialno=?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1, sApplySerialNo);
		rs = ps.executeQuery();
		// When no business_putout row has this serial number, all these amounts stay 0.
		if (rs.next()) {
			BalanceAmt = rs.getDouble("OverDueBalance");
			dbInnerInte_purch = rs.getDouble("PayInnerInte");
			dbAccCorp = rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			TolAMT = rs.getDouble("TolAMT");
			// Limitsum is kept as PayLossAmt and enters the PayDaiChangAmt and PayAcountAmt totals
			// below.
			PayLossAmt = rs.getDouble("Limitsum");
			PayOutFine = rs.getDouble("PayOutFine");// 罚息
			PayInteFine = rs.getDouble("PayInteFine");// 复利
		}
		rs.close();
		ps.close();

		double sumFeeCorp = 0.0;
		double sumFeeInte = 0.0;
		double PayOutAmt = 0.0;
		// Unpaid fee principal and fee interest of all periods due by the possibly moved
		// businessdate. A SQL null sum reads as 0.
		sSql = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte"
				+ " from loanback_status where paydate <=? and putoutno=?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1, businessdate);
		ps.setString(2, sPutOutNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			sumFeeCorp = rs.getDouble("corp");
			sumFeeInte = rs.getDouble("Inte");
		}
		rs.close();
		ps.close();

		// Days from the last pay date before businessdate to businessdate; the current period's
		// fees are scaled by byDay1/30. Example: 12 days take 12/30 of a period fee.
		int byDay1 = DateTools.getDays(paydate2, businessdate);

		// A fresh bill number comes from the serial generator, and SerialNo prefixes transNo to
		// it.
		String sTransSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		dataMap = SetInputPara(dataMap, "TransNo", transNo);
		dataMap = SetInputPara(dataMap, "BillNo", sTransSerialNo);
		dataMap = SetInputPara(dataMap, "SerialNo", transNo + sTransSerialNo);
		dataMap = SetInputPara(dataMap, "AccDate", AccDate);
		dataMap = SetInputPara(dataMap, "DeductType", "S");
		dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo);
		dataMap = SetInputPara(dataMap, "STerm", STerm);
		dataMap = SetInputPara(dataMap, "AheadNum", AheadNum);
		dataMap = SetInputPara(dataMap, "BillType", "08");

		// PayDate is the last pay date before businessdate, not the business date itself.
		dataMap = SetInputPara(dataMap, "PayDate", paydate2);
		// Characters 11 to 18 of the current timestamp string are appended to the accounting date.
		dataMap = SetInputPara(dataMap, "SendDate", AccDate + " " + StringFunction.getTodayNow().substring(11, 19));

		dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
		dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

		dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
		dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
		dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());

		dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
		dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
		dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类

		// Day-scaled amounts. Example: FeeDeferredValue 300 and byDay1 12 give 300/30*12 = 120.00.
		dataMap = SetInputPara(dataMap, "MonyInte", NumberTools.round(FeeDeferredValue / 30 * byDay1, 2));
		// Example: FeeInte 90 over 12 days gives 90/30*12 = 36.00.
		dataMap = SetInputPara(dataMap, "PayMonyInte", NumberTools.round(FeeInte / 30 * byDay1, 2));
		// The remaining consult fee of the last due period is taken whole, without day scaling.
		dataMap = SetInputPara(dataMap, "ConFeeInte", NumberTools.round(Confee2, 2));

		// If the map is non-empty, both subjects must be present, or unboxing null throws
		// NullPointerException.
		HashMap ledgerBalweb = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
		// With an empty map both balances stay 0, so PayDeferFee and PayCorpAmt lose their balance
		// parts. Example: a scaled deferral of 120 then gives PayDeferFee -120.00.
		if (ledgerBalweb.size() > 0) {
			dbFeeDefer = NumberTools.toDouble(((Double) ledgerBalweb.get("240101002")).doubleValue());
			dbInte = NumberTools.toDouble(((Double) ledgerBalweb.get("112201009")).doubleValue());
		}

		// This sum filters on AccDate, the original business date, not on the possibly moved
		// businessdate. So CorpInte can include periods that the fee sums above leave out.
		sSql = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1, sPutOutNo);
		ps.setString(2, AccDate);
		rs = ps.executeQuery();
		if (rs.next()) {
			CorpInte = rs.getDouble("CorpInte");
			rs.getDouble("FeeCorp");
		}
		ps.close();
		rs.close();

		// TransModle 3 and 4 replace CorpInte with unpaid dc* principal, interest and fines over
		// all periods, with no date filter. PayOutAmt is the unpaid dc* fines.
		if ("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())) {
			sSql = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,"
					+ "sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte"
					+ "+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ";
			ps = conn.prepareStatement(sSql);
			ps.setString(1, sPutOutNo);
			rs = ps.executeQuery();
			if (rs.next()) {
				CorpInte = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				PayOutAmt = rs.getDouble("PayOutAmt");
			}
			ps.close();
			rs.close();
		}

		// Only TransModle 2, 3 and 4 carry CorpInte into dbDaiCorpInte; otherwise it stays 0.
		if ("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())) {
			dbDaiCorpInte = CorpInte;
		}

		// Example: a deferred-fee balance of 500 minus 120 scaled gives 380.00.
		dataMap = SetInputPara(dataMap, "PayDeferFee", NumberTools.round(dbFeeDefer - FeeDeferredValue / 30 * byDay1, 2));

		// Only TransModle 1 carries TolAMT into PayDaiAmt and PayAmt; any other mode posts 0 under
		// both keys.
		if ("1".equals(loanBalance.getTransModle())) {
			dbPayDaiAmt = TolAMT;
		}
		dataMap = SetInputPara(dataMap, "PayDaiAmt", NumberTools.round(dbPayDaiAmt, 2));// 代垫金额
		dataMap = SetInputPara(dataMap, "PayAmt", NumberTools.round(dbPayDaiAmt, 2));// 代垫金额
		// Example: dbInte 900, unpaid fee principal 200, FeeCorp2 60 and 12 days give 900 - 200 -
		// 24 = 676.00.
		dataMap = SetInputPara(dataMap, "PayCorpAmt", NumberTools.round(dbInte - sumFeeCorp - FeeCorp2 / 30 * byDay1, 2));
		// PayDeferFeeAmt repeats the PayDeferFee formula, so both keys carry the same amount.
		dataMap = SetInputPara(dataMap, "PayDeferFeeAmt", NumberTools.round(dbFeeDefer - FeeDeferredValue / 30 * byDay1, 2));

		// PayInnerInte minus holdbalance from business_putout.
		double dbPayLoanAmt = dbInnerInte_purch - dbAccCorp;
		// PayCorpFeeAmt repeats the PayCorpAmt formula, so LedgerDeal receives the same value
		// under both keys.
		dataMap = SetInputPara(dataMap, "PayCorpFeeAmt", NumberTools.round(dbInte - sumFeeCorp - FeeCorp2 / 30 * byDay1, 2));
		// Rounded to 2 decimals; 0 unless TransModle is 2, 3 or 4.
		dataMap = SetInputPara(dataMap, "PayDaiCorpInteAmt", NumberTools.round(dbDaiCorpInte, 2));
		// Outside TransModle 3 and 4, PayAcountAmt equals PayDaiChangAmt without dbDaiCorpInte.
		// For 3 and 4, the base is OverDueBalance + PayInnerInte + PayOutAmt + fines, and
		// PayAcountAmt subtracts dbDaiCorpInte.
		if (!"3".equals(loanBalance.getTransModle()) && !"4".equals(loanBalance.getTransModle())) {
			// Example: PayLossAmt 1000, dbPayLoanAmt 50, dbDaiCorpInte 200, PayOutFine 10 and
			// PayInteFine 5 give PayDaiChangAmt 1265.00 and PayAcountAmt 1065.00.
			dataMap = SetInputPara(dataMap, "PayDaiChangAmt",
					NumberTools.round(PayLossAmt + dbPayLoanAmt + dbDaiCorpInte + PayOutFine + PayInteFine, 2));
			dataMap = SetInputPara(dataMap, "PayAcountAmt",
					NumberTools.round(PayLossAmt + dbPayLoanAmt + PayOutFine + PayInteFine, 2));
		} else {
			// This total is stored without rounding. Example: OverDueBalance 800, PayInnerInte 40,
			// PayOutAmt 30, PayOutFine 10 and PayInteFine 5 give 885, and PayAcountAmt with
			// dbDaiCorpInte 200 becomes 685.00.
			dataMap = SetInputPara(dataMap, "PayDaiChangAmt",
					BalanceAmt + dbInnerInte_purch + PayOutAmt + PayOutFine + PayInteFine);
			dataMap = SetInputPara(dataMap, "PayAcountAmt", NumberTools.round(
					BalanceAmt + dbInnerInte_purch + PayOutAmt + PayOutFine + PayInteFine - dbDaiCorpInte, 2));
		}

		// The added and subtracted PayLossAmt, dbPayLoanAmt and dbDaiCorpInte cancel each other.
		// The value reduces to dbInte - FeeCorp2/30*byDay1 - dbFeeDefer -
		// FeeDeferredValue/30*byDay1, and it is stored unrounded. Example: dbInte 900, FeeCorp2
		// 60, dbFeeDefer 500, FeeDeferredValue 300 and byDay1 12 give 900 - 24 - 500 - 120 = 256.
		dataMap = SetInputPara(dataMap, "PayLossAmt", PayLossAmt + dbPayLoanAmt + dbInte - FeeCorp2 / 30 * byDay1
				+ dbDaiCorpInte - dbFeeDefer - FeeDeferredValue / 30 * byDay1 - (PayLossAmt + dbPayLoanAmt + dbDaiCorpInte));

		// 更新累计支付手续费
		sSql = "UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?";
		// The cumulative fees are overwritten rather than added to: all unpaid fees due by
		// businessdate plus the day-scaled fee of the current period. Example: unpaid fee interest
		// 300, FeeInte 90 and 12 days store 336. The values are not rounded, and this row is keyed
		// by sApplySerialNo.
		PreparedStatement ps1 = conn.prepareStatement(sSql);
		ps1.setDouble(1, sumFeeInte + FeeInte / 30 * byDay1);
		ps1.setDouble(2, sumFeeCorp + FeeCorp2 / 30 * byDay1);
		ps1.setString(3, sApplySerialNo);
		ps1.executeUpdate();
		ps1.close();

		// Only the bill is calculated; no schedule or loan balance calculation runs in this
		// method.
		CalcAheadPay cp = new CalcAheadPay();
		cp.CalcBackBill(dataMap, backBill);
		backBill.InsertBackBill();

		LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
				register("LoanBalance", loanBalance).register("BackBill", backBill));

		// The ledger batches run before the bill batch, and nothing is committed here.
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}

	/**
	 * 退款入账：依次冲抵管理费利息、管理费本金，其余计入代垫金额
	 */
	public void IrrRepayLoan(String transNo, String sPutOutNo, double totalFee, double payAmt1, double returnMoney1,
			double returnMoney2, LoanBalance loanBalance, String accDate, String remark, Connection conn)
			throws Exception {

		// The portions of totalFee given to fee interest and fee principal. They are also
		// subtracted from the business_putout totals below.
		double FeeInte2 = 0.0;
		double FeeCorp2 = 0.0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();

		// The caller's loanBalance is opened for update here and closed before return.
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);

		HashMap dataMap = new HashMap();
		String sSql = "";
		double FeeInte = 0.0; // 利息手续费
		double FeeCorp = 0.0; // 本金手续费
		// The loan's PutOutNo is used as the business_putout serialno, so the two must be the same
		// value.
		sSql = "select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sPutOutNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// The cumulative paid fees, rounded to 2 decimals, cap the first two steps of the
			// split. With no business_putout row both caps are 0 and totalFee passes straight on
			// to the fines.
			FeeInte = NumberTools.round(rs.getDouble("payfeeinte"), 2);
			FeeCorp = NumberTools.round(rs.getDouble("payfeecorp"), 2);
		}
		rs.close();
		ps.close();

		String serialNo = "";

		// A fresh bill number; SerialNo prefixes transNo to it.
		String sTransSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		dataMap = SetInputPara(dataMap, "TransNo", transNo);
		dataMap = SetInputPara(dataMap, "BillNo", sTransSerialNo);
		dataMap = SetInputPara(dataMap, "SerialNo", transNo + sTransSerialNo);
		dataMap = SetInputPara(dataMap, "AccDate", accDate);
		dataMap = SetInputPara(dataMap, "DeductType", "S");
		dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo);
		// STerm is the loan's current period and AheadNum is the string "0".
		dataMap = SetInputPara(dataMap, "STerm", loanBalance.getSTerm());
		dataMap = SetInputPara(dataMap, "AheadNum", "0");
		dataMap = SetInputPara(dataMap, "BillType", "07");

		// PayDate and AccDate are both the accounting date passed in.
		dataMap = SetInputPara(dataMap, "PayDate", accDate);
		dataMap = SetInputPara(dataMap, "SendDate", accDate + " " + StringFunction.getTodayNow().substring(11, 19));

		dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
		dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

		dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
		dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
		dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());

		dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
		dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
		dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类

		// totalFee is consumed in a fixed order: fee interest, fee principal, returnMoney1,
		// returnMoney2, payAmt1, and whatever is left becomes PayDaiAmt. Example: 100 against caps
		// 30, 40, 10, 5 and 8 gives 30, 40, 10, 5 and 8, and PayDaiAmt 7.
		if (totalFee > FeeInte) {
			FeeInte2 = FeeInte;
			totalFee = totalFee - FeeInte;
		} else {
			FeeInte2 = totalFee;
			totalFee = 0.0;
		}

		// An amount equal to the cap takes the else branch with the same result: the cap is used
		// up and totalFee becomes 0.
		if (totalFee > FeeCorp) {
			FeeCorp2 = FeeCorp;
			totalFee = totalFee - FeeCorp;
		} else {
			FeeCorp2 = totalFee;
			totalFee = 0.0;
		}

		double PayDaiAmt = 0.0;
		double PayForSum = 0.0;
		double ActuaLinnerInteFine = 0.0;
		double ActualOutinteFine = 0.0;
		// returnMoney1 caps the outside fine and returnMoney2 the inside fine.
		if (totalFee > returnMoney1) {
			ActualOutinteFine = returnMoney1;
			totalFee = totalFee - returnMoney1;
		} else {
			ActualOutinteFine = totalFee;
			totalFee = 0.0;
		}

		if (totalFee > returnMoney2) {
			ActuaLinnerInteFine = returnMoney2;
			totalFee = totalFee - returnMoney2;
		} else {
			ActuaLinnerInteFine = totalFee;
			totalFee = 0.0;
		}

		// payAmt1 caps PayForSum. Once totalFee reaches 0, every later portion is 0.
		if (totalFee > payAmt1) {
			PayForSum = payAmt1;
			totalFee = totalFee - payAmt1;
		} else {
			PayForSum = totalFee;
			totalFee = 0.0;
		}

		// Only a positive leftover is kept; PayDaiAmt stays 0 otherwise.
		if (totalFee > 0) {
			PayDaiAmt = totalFee;
		}

		dataMap = SetInputPara(dataMap, "PayFeeCorp", NumberTools.round(FeeCorp2, 2));
		dataMap = SetInputPara(dataMap, "PayFeeInte", NumberTools.round(FeeInte2, 2));
		dataMap = SetInputPara(dataMap, "PayDaiAmt", NumberTools.round(PayDaiAmt, 2));
		dataMap = SetInputPara(dataMap, "PayForSum", NumberTools.round(PayForSum, 2));
		// The two fine portions are stored unrounded, unlike the four amounts above.
		dataMap = SetInputPara(dataMap, "ActualOutinteFine", ActualOutinteFine);
		dataMap = SetInputPara(dataMap, "ActuaLinnerInteFine", ActuaLinnerInteFine);

		// 更新累计支付手续费
		sSql = "UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
		// The cumulative totals are reduced by exactly the amounts given to fee interest and fee
		// principal. Example: totals 30 and 40 with portions 30 and 40 leave 0 and 0.
		PreparedStatement ps1 = conn.prepareStatement(sSql);
		ps1.setDouble(1, FeeInte2);
		ps1.setDouble(2, FeeCorp2);
		ps1.setString(3, sPutOutNo);
		ps1.executeUpdate();
		ps1.close();

		CalcAheadPay cp = new CalcAheadPay();
		cp.CalcBackBill(dataMap, backBill);
		backBill.InsertBackBill();

		LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
				register("LoanBalance", loanBalance).register("BackBill", backBill));

		// The ledger batches run before the bill batch; committing is left to the caller.
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}

	/*
	 * 放款时费用记账
	 */
	public void AutoIrrPutOut(String transNo, String sPutOutNo, String businessDate, Connection conn) throws Exception {
		try {
			DateTools.getStringDate(businessDate);
			// The bill number is taken first and reused as BillNo both in the map and in the
			// inserted type-01 bill.
			String sTransSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String serialNo = transNo + sTransSerialNo;

			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			BackBill backBill = new BackBill();
			LoanBalance loanBalance = new LoanBalance();
			backBill.OpenInsertBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

			loanBalance.SetLoanBalance(sPutOutNo, conn);
			// The fee total is read from the loan before the fee list is attached; it becomes
			// PayFeeAmt (rounded) and AccountFee (unrounded).
			double TolAMT = loanBalance.getFeeTolValue();
			AcctFeeInfo afi = new AcctFeeInfo();
			// The fee list is loaded into loanBalance first, because the two AcctFeeInfo lookups
			// read fee amounts from it.
			loanBalance.setFeeList(afi.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			// PayAmount1 on the loan becomes the amount of fee code 002 from that list.
			loanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(loanBalance, "002"));
			double FeeAmt01 = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");

			HashMap dataMap = new HashMap<String, AttributeField>();

			dataMap = SetInputPara(dataMap, "PayFeeAmt", NumberTools.round(TolAMT, 2));
			dataMap = SetInputPara(dataMap, "FeeAmt", FeeAmt01);

			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			dataMap = SetInputPara(dataMap, "BillType", "01");

			dataMap = SetInputPara(dataMap, "AccDate", businessDate);
			dataMap = SetInputPara(dataMap, "PayDate", businessDate);
			dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo);
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "BillNo", sTransSerialNo);
			dataMap = SetInputPara(dataMap, "SerialNo", serialNo);
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());

			dataMap = SetInputPara(dataMap, "AccountFee", TolAMT);// 核算费用
			dataMap = SetInputPara(dataMap, "FeeAmt", FeeAmt01);// 开户费用

			dataMap = SetInputPara(dataMap, "SendDate", StringFunction.getTodayNow());
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类

			// LedgerDeal runs before insertBackBillDC, so the registered backBill has not yet been
			// filled with this posting's values.
			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("LoanBalance", loanBalance).register("BackBill", backBill));

			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			// The ledger batches are executed before the bill row is written. insertBackBillDC
			// executes and closes backBill itself.
			insertBackBillDC(loanBalance, backBill, businessDate, sTransSerialNo, dataMap);
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			afi.close();

		} catch (Exception e) {
			// Any failure rolls back the whole connection, including work the caller did since its
			// last commit, and the same exception is rethrown.
			conn.rollback();
			throw e;
		}
	}

	/*
	 * 插入放款费用单据（账单类型01）
	 */
	public void insertBackBillDC(LoanBalance loanBalance, BackBill backBill, String PayDate, String BillNo,
			HashMap<String, AttributeField> dataMap) throws Exception {
		// Fills a type-01 bill by hand instead of through a calculator: period, prepayment number
		// and term are 0, and every interest and fine field is 0.0.
		backBill.setPutOutNo(loanBalance.getPutOutNo());
		backBill.setBillNo(BillNo);
		backBill.setCurrency(loanBalance.getCurrency());
		backBill.setBillType("01");

		backBill.setSTerm(0);
		backBill.setAheadNum(0);
		backBill.setTerm(0);

		// PayDate and AccDate both take the date passed in.
		backBill.setPayDate(PayDate);
		backBill.setAccDate(PayDate);

		backBill.setPayInte(0.0);
		backBill.setActualInte(0.0);

		backBill.setPayInnerInte(0.0);
		backBill.setActualInnerInte(0.0);
		backBill.setPayOutInte(0.0);

		backBill.setActualOverdueCorp(0.0);
		backBill.setActualOutInte(0.0);

		backBill.setPayInnerInteFine(0.0);
		backBill.setPayOutInteFine(0.0);
		backBill.setActualInnerInteFine(0.0);
		backBill.setActualOutInteFine(0.0);

		// The bill is written in status 1, while most posting methods here read status-0 source
		// bills.
		backBill.setBillStatus("1");
		// PayFeeAmt is the rounded fee total; FeeAmt is the type-01 fee amount.
		backBill.setAccountFee(getDoubleInputPara(dataMap, "PayFeeAmt"));// 核算费用
		backBill.setAccountOpenFee(getDoubleInputPara(dataMap, "FeeAmt"));// 开户费用
		backBill.setSendDate(StringFunction.getTodayNow());

		// The backBill passed in is executed and closed here, so the caller gets back a closed
		// entity.
		backBill.InsertBackBill();
		backBill.executeBatch();
		backBill.close();
	}

	/**
	 * 提前还款入账（生成06类型单据）
	 */
	public void HandIRRAheadPayAcc(String transNo, String sBillNo, String remark, Connection conn) throws Exception {
		String payDate = "";
		String sPreMonth = "";
		String tranSchannel = "";

		double dbActualFeeCorp = 0.0;
		double FeeDeferredValue = 0.0;
		double FeeInte = 0.0;
		double dbCashFlow = 0.0;
		double dbPayAmount1 = 0.0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		// Back_Bill is opened for both update and insert; the type-06 bill is inserted as a new
		// row.
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);

		String sSql = "";
		String sPutOutNo = "";
		String sAccDate = "";

		ResultSet rs = null;
		// Reads the source prepayment bill, which must be of type 21. If it is absent, sPutOutNo
		// stays empty and the loan is loaded with an empty key.
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb where bb.billtype='21' and bb.billno='"
				+ StringEscapeUtils.escapeSql(sBillNo)
				+ "' ";

		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(sSql);
		if (rs.next()) {
			sPutOutNo = rs.getString("PutOutNo");
			rs.getDouble("ActualOverdueCorp");
			sAccDate = rs.getString("AccDate");
			tranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		stmt.close();

		// The loan is loaded here because the fee branch below reads its current period.
		loanBalance.SetLoanBalance(sPutOutNo, conn);

		// 取入账日所在期次的递延费用、管理费利息和费用
		PreparedStatement ps1 = conn
				.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// nvl makes the first period 1 when no period falls due before AccDate. Example: periods 1
		// to 3 due earlier select period 4.
		ps1.setString(1, sPutOutNo);
		ps1.setString(2, sPutOutNo);
		ps1.setString(3, sAccDate);
		ResultSet res1 = ps1.executeQuery();
		// When no row exists, the deferral, fee interest and fee stay 0, so the day-scaled amounts
		// below are 0.
		if (res1.next()) {
			res1.getInt("putoutday");
			FeeDeferredValue = res1.getDouble("feedeferredvalue");
			FeeInte = res1.getDouble("feeinte");
			dbPayAmount1 = res1.getDouble("payamount1");
		}
		res1.close();
		ps1.close();

		double AllFee;
		double dbFeeTolValue;
		String sPutOutDate;
		// For period 1, or when no earlier period exists, the base is the fee list total and the
		// loan's putout date. Otherwise it is the previous period's remaining fees and its pay
		// date. sPutOutDate becomes the start of the day count used below.
		if (loanBalance.getSTerm() == 1) {
			// The fee list is attached before getFeeAmtByType reads the type-01 fee from the loan.
			loanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			AllFee = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
			dbFeeTolValue = loanBalance.getFeeTolValue();
			sPutOutDate = loanBalance.getPutOutDate();
		} else {
			// The previous period's remaining consult fee, remaining fee principal and pay date
			// become the bases.
			PreparedStatement ps2 = conn
					.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			ps2.setString(1, sPutOutNo);
			ps2.setString(2, sPutOutNo);
			ps2.setString(3, sAccDate);
			ResultSet res2 = ps2.executeQuery();
			if (res2.next()) {
				AllFee = res2.getDouble("confeeremain");
				dbFeeTolValue = res2.getDouble("feeremaincorp");
				sPutOutDate = res2.getString("paydate");
			} else {
				loanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
				AllFee = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
				dbFeeTolValue = loanBalance.getFeeTolValue();
				sPutOutDate = loanBalance.getPutOutDate();
			}
			res2.close();
			ps2.close();
		}

		// The bill is read again, now also requiring status 0; if it has another status, no bill
		// is written.
		sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,"
				+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill "
				+ "WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sBillNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			// The new type-06 bill gets a fresh number from the serial generator. SerialNo is
			// built from transNo and the source type-21 bill number.
			String sTransSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

			String sSerialNo = transNo + sBillNo;
			HashMap dataMap = new HashMap();
			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			dataMap = SetInputPara(dataMap, "BillNo", sTransSerialNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));
			dataMap = SetInputPara(dataMap, "DeductType", "S");
			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
			// Term repeats the bill's period.
			dataMap = SetInputPara(dataMap, "Term", rs.getInt("STerm"));
			dataMap = SetInputPara(dataMap, "BillType", "06");

			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
			dataMap = SetInputPara(dataMap, "SendDate", rs.getString("SendDate"));
			// The prepayment count is raised on the in-memory loan, so the map and the registered
			// loanBalance both carry the new number into LedgerDeal. Example: a loan with 2
			// earlier prepayments gets AheadNum 3.
			loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);
			dataMap = SetInputPara(dataMap, "AheadNum", loanBalance.getAheadNum());
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类
			dataMap = SetInputPara(dataMap, "PayInte", rs.getDouble("PayInte"));
			dataMap = SetInputPara(dataMap, "ActualInte", rs.getDouble("ActualInte"));
			dataMap = SetInputPara(dataMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));

			dataMap = SetInputPara(dataMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			dataMap = SetInputPara(dataMap, "PayAmount1", rs.getDouble("PayAmount1"));
			dataMap = SetInputPara(dataMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
			dataMap = SetInputPara(dataMap, "Poundage", rs.getDouble("Poundage"));
			dataMap = SetInputPara(dataMap, "batchserialno", rs.getString("batchserialno"));
			dataMap = SetInputPara(dataMap, "TranSchannel", tranSchannel);
			// PeriodAmount1 repeats ActualPayAmount1 under a second key.
			dataMap = SetInputPara(dataMap, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));

			// 按上期还款日至入账日的天数折算本期费用
			int byDay = DateTools.getDays(sPutOutDate, rs.getString("AccDate"));
			// Example: FeeDeferredValue 300 over 10 days gives 100.00 as MonyInte.
			dbCashFlow = FeeDeferredValue / 30 * byDay;
			dataMap = SetInputPara(dataMap, "MonyInte", NumberTools.round(dbCashFlow, 2));
			// Example: FeeInte 60 over 10 days gives 20.00.
			dataMap = SetInputPara(dataMap, "PayMonyInte", NumberTools.round(FeeInte / 30 * byDay, 2));
			// The consult fee base is taken whole, without day scaling.
			dataMap = SetInputPara(dataMap, "ConFeeInte", NumberTools.round(AllFee, 2));

			double dbManagerFeeInte = 0.0;
			HashMap ledgerBalshow = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
			// The subject depends on the business type and bank code pair. If the balance map is
			// empty, dbManagerFeeInte stays 0 and PayDeferFee becomes -dbCashFlow. If the map is
			// non-empty but lacks the subject, unboxing null throws NullPointerException.
			if (ledgerBalshow.size() > 0) {
				if ("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())) {
					dbManagerFeeInte = (Double) ledgerBalshow.get("240103002");
				} else {
					dbManagerFeeInte = (Double) ledgerBalshow.get("240101002");
				}
			}

			// Example: a subject balance of 500 and dbCashFlow 100 give 400.00.
			dataMap = SetInputPara(dataMap, "PayDeferFee", NumberTools.round(dbManagerFeeInte - dbCashFlow, 2));
			dataMap = SetInputPara(dataMap, "PayFeeInte", NumberTools.round(FeeInte / 30 * byDay, 2));
			// Unlike the fee interest, the fee principal is taken in full, not scaled by days.
			dataMap = SetInputPara(dataMap, "PayFeeCorp", NumberTools.round(dbFeeTolValue, 2));
			dataMap = SetInputPara(dataMap, "LateFeeAmt", rs.getDouble("Poundage"));
			// PayFeeCorpInte adds the bill's poundage to its fee paid. Example: 15 and 80 give 95.
			dataMap = SetInputPara(dataMap, "PayFeeCorpInte", rs.getDouble("Poundage") + rs.getDouble("ActualPayAmount1"));
			// The period's fee amount is scaled by the same days. Example: 60 over 10 days gives
			// 20.00.
			dataMap = SetInputPara(dataMap, "PayPauntFeeAmt", NumberTools.round(dbPayAmount1 / 30 * byDay, 2));

			CalcAheadPay cp = new CalcAheadPay();
			cp.CalcBackBill(dataMap, backBill);
			// Set after CalcBackBill so the source bill's batch serial number is what gets stored,
			// whatever CalcBackBill wrote.
			backBill.setBatchSerialNo(getStringInputPara(dataMap, "batchserialno"));
			backBill.InsertBackBill();

			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("LoanBalance", loanBalance).register("BackBill", backBill));

			// Batches run in the same order as the other single-bill postings, and nothing is
			// committed here.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// 业务实际还款成功，修改资产负债
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
		}

		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * 提前还款入账，重建还款计划
	 */
	public void HandAheadPayAcc(String transNo, String sBillNo, String AccDate, Connection conn) throws Exception {
		String payDate = "";
		String tranSchannel = "";
		double dbActualFeeCorp = 0.0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		// Besides the regular statements, the schedule entity opens delete and temp-table
		// statements, which the rebuild below uses.
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);

		String sSql = "";
		String sPutOutNo = "";

		ResultSet rs = null;
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno='"
				+ StringEscapeUtils.escapeSql(sBillNo)
				+ "' ";

		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(sSql);
		if (rs.next()) {
			sPutOutNo = rs.getString("PutOutNo");
			// The prepaid principal comes from the bill's ActualOverdueCorp column and feeds the
			// balance check below.
			dbActualFeeCorp = rs.getDouble("ActualOverdueCorp");
			tranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		stmt.close();
		loanBalance.SetLoanBalance(sPutOutNo, conn);

		// 提前还款本金大于正常余额时不处理
		if (!"RL20150629000003".equals(loanBalance.getLineID()) && NumberTools.round(dbActualFeeCorp, 2) > NumberTools.round(
				loanBalance.getNormalBalance() + loanBalance.getOverDueBalance(), 2)) {
			// Both sides are rounded to 2 decimals first. Example: prepaid 1000.004 against normal
			// 600 plus overdue 400 passes, while 1000.01 throws. Loans with the one listed line ID
			// skip the check.
			throw new Exception("借据号" + sPutOutNo + "提前还款本金大于正常余额，请检查！");
		}

		// The two temp-table calls run before DeleteLoanBackStatus on the same connection.
		// Whatever they read from the schedule is the schedule as it stood before this posting's
		// deletion.
		loanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo, conn);
		loanBackStatus.InsertLoanBackStatusTemp(sPutOutNo, conn);
		// The schedule deletion uses the AccDate argument, while the map later takes the bill's
		// own AccDate.
		loanBackStatus.DeleteLoanBackStatus(sPutOutNo, AccDate, conn);

		sSql = "Select PutOutNo,"
				+ "STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge "
				+ "FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sBillNo);
		rs = ps.executeQuery();

		if (rs.next()) {
			String sSerialNo = transNo + sBillNo;
			HashMap dataMap = new HashMap();
			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			// BillNo is the source bill's number, so UpdateBackBill rewrites that row.
			dataMap = SetInputPara(dataMap, "BillNo", sBillNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));
			dataMap = SetInputPara(dataMap, "DeductType", "S");
			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
			dataMap = SetInputPara(dataMap, "Term", rs.getInt("STerm"));
			// The bill keeps its own type, which is 21 by the query's condition.
			dataMap = SetInputPara(dataMap, "BillType", rs.getString("BillType"));

			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
			dataMap = SetInputPara(dataMap, "SendDate", rs.getString("SendDate"));
			// AheadNum is the loan's current prepayment count plus one, so each prepayment gets
			// the next number.
			loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);
			dataMap = SetInputPara(dataMap, "AheadNum", loanBalance.getAheadNum());
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类

			dataMap = SetInputPara(dataMap, "PayInte", rs.getDouble("PayInte"));
			dataMap = SetInputPara(dataMap, "ActualInte", rs.getDouble("ActualInte"));
			dataMap = SetInputPara(dataMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));

			dataMap = SetInputPara(dataMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			dataMap = SetInputPara(dataMap, "PayAmount1", rs.getDouble("PayAmount1"));
			dataMap = SetInputPara(dataMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());

			dataMap = SetInputPara(dataMap, "Poundage", rs.getDouble("Poundage"));
			dataMap = SetInputPara(dataMap, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类
			dataMap = SetInputPara(dataMap, "TranSchannel", tranSchannel);

			double dbInte = 0.0;
			// The balances are read with the extra "LAS" argument, unlike the two-argument lookup
			// used for AvgFeeAmt below.
			HashMap ledgerBalshow = LedgerGeneral.getBalance(sPutOutNo, "LAS", conn);
			// The business type and bank code pair selects subject 112205004; all other loans use
			// 112201001. FeeInte below is ActualPayAmount1 minus that balance. Example: 80 paid
			// against a balance of 30 gives 50.
			if ("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())) {
				dbInte = NumberTools.toDouble((Double) ledgerBalshow.get("112205004"));
			} else {
				dbInte = NumberTools.toDouble((Double) ledgerBalshow.get("112201001"));
			}

			// 实收费用扣除科目余额
			dataMap = SetInputPara(dataMap, "FeeInte", rs.getDouble("ActualPayAmount1") - dbInte);

			double tzExpense = 0.0;
			// Only this bank code and business type pair carries the 240101001 balance into
			// AvgFeeAmt; other loans post 0.
			if (loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")) {
				tzExpense = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn)
						.get("240101001")).doubleValue());
			}
			dataMap = SetInputPara(dataMap, "AvgFeeAmt", tzExpense);
			dataMap = SetInputPara(dataMap, "AvgInte", 0.0);

			// CalcAheadPay fills the bill, the rebuilt schedule rows and the loan balance from
			// dataMap. LedgerDeal runs after these calls so the registered objects already carry
			// this posting's values.
			CalcAheadPay cp = new CalcAheadPay();
			cp.CalcBackBill(dataMap, backBill);

			cp.CalcLoanBackStatus(dataMap, loanBackStatus);
			cp.CalcPreLoanBalance(dataMap, loanBalance);
			// The rebuilt schedule rows are queued as inserts, after the old rows were deleted
			// above.
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();

			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("LoanBalance", loanBalance).register("BackBill", backBill));

			// Nothing is committed; the deletion and the inserts reach the database inside the
			// caller's transaction.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// 业务实际还款成功，修改资产负债
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * Waiver posting under a fresh bill number. Transaction 2006 gives type 16 and 2005 gives type
	 * 15; any other transNo leaves BillType and the waiver amounts unset. The source type-21 bill
	 * is read whatever its status.
	 */
	public void HandFreePayAmount(String transNo, String sBillNo, String remark, Connection conn) throws Exception {
		String sSql = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		// The new bill number is taken before the source bill is read.
		String sBillTransNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		// Back_Bill is opened for update and insert, and the general ledger with separate update
		// and insert statements instead of the combined one.
		backBill.OpenUpdateBackBill(conn);
		backBill.OpenInsertBackBill(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);

		sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
				+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
				+ "FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill "
				+ "WHERE BillType='21' and BillNo=?  ";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {

			// SerialNo prefixes transNo to the new bill number, so it differs from the source
			// bill's number.
			String sSerialNo = transNo + sBillTransNo;
			HashMap dataMap = new HashMap();
			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			dataMap = SetInputPara(dataMap, "BillNo", sBillTransNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));
			dataMap = SetInputPara(dataMap, "DeductType", "S");
			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
			dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));

			// The two branches copy the same six waiver amounts and differ only in BillType.
			if (transNo.equals("2006")) {
				dataMap = SetInputPara(dataMap, "BillType", "16");
				dataMap = SetInputPara(dataMap, "FreePayAmount", rs.getDouble("FreePayAmount"));
				dataMap = SetInputPara(dataMap, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				dataMap = SetInputPara(dataMap, "FreePayCorp", rs.getDouble("FreePayCorp"));// 减免本金
				dataMap = SetInputPara(dataMap, "FreePayInte", rs.getDouble("FreePayInte"));// 减免利息
				dataMap = SetInputPara(dataMap, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				dataMap = SetInputPara(dataMap, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}

			if (transNo.equals("2005")) {
				dataMap = SetInputPara(dataMap, "BillType", "15");
				dataMap = SetInputPara(dataMap, "FreePayAmount", rs.getDouble("FreePayAmount"));
				dataMap = SetInputPara(dataMap, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				dataMap = SetInputPara(dataMap, "FreePayCorp", rs.getDouble("FreePayCorp"));// 减免本金
				dataMap = SetInputPara(dataMap, "FreePayInte", rs.getDouble("FreePayInte"));// 减免利息
				dataMap = SetInputPara(dataMap, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				dataMap = SetInputPara(dataMap, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}

			dataMap = SetInputPara(dataMap, "TranSchannel", rs.getString("Transchannel"));
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
			dataMap = SetInputPara(dataMap, "SendDate", rs.getString("SendDate"));
			// The loan is loaded only for its attributes; no balance or schedule change is queued
			// in this method.
			loanBalance.SetLoanBalance(getStringInputPara(dataMap, "PutOutNo"), conn);
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类

			CalcAheadPay cp = new CalcAheadPay();
			cp.CalcBackBill(dataMap, backBill);
			backBill.InsertBackBill();

			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("BackBill", backBill).register("LoanBalance", loanBalance));

			// The bill and ledger batches run, and nothing is committed here.
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			// 业务实际还款成功，修改资产负债
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
		}
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * 咨询费入账，新增单据
	 */
	public void IRRHandPayConFee(String transNo, String sBillNo, String remark, Connection conn) throws Exception {
		String transID = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();

		backBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		String sSql = "";

		// Only status-0 bills are read. InteSubjectNo is selected, but no balance check runs here,
		// unlike HandPayConFee.
		sSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill "
				+ "WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {

			// The posting is written as a new bill under a fresh number.
			String sTransSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sSerialNo = transNo + sTransSerialNo;
			HashMap dataMap = new HashMap();
			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			dataMap = SetInputPara(dataMap, "BillNo", sTransSerialNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));
			// DeductType B, where HandPayConFee uses S for the same fee data.
			dataMap = SetInputPara(dataMap, "DeductType", "B");
			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));

			// The new bill keeps the source bill's type.
			dataMap = SetInputPara(dataMap, "BillType", rs.getString("BillType"));
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
			dataMap = SetInputPara(dataMap, "SendDate", rs.getString("SendDate"));

			loanBalance.SetLoanBalance(getStringInputPara(dataMap, "PutOutNo"), conn);
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "DisDate", loanBalance.getDisDate());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
			dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());

			dataMap = SetInputPara(dataMap, "ConsultFee", rs.getDouble("ConsultFee"));
			dataMap = SetInputPara(dataMap, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类
			dataMap = SetInputPara(dataMap, "TranSchannel", rs.getString("transchannel"));

			CalcLoanPay clt = new CalcLoanPay();
			clt.CalcBackBill(dataMap, backBill);
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();

			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("LoanBalance", loanBalance).register("BackBill", backBill));

			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			// 业务实际还款成功，修改资产负债
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
		}

		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * Updates the source bill in place. It is refused when the bill's InteSubjectNo balance is
	 * below ActualConsultFee.
	 */
	public void HandPayConFee(String transNo, String sBillNo, String remark, Connection conn) throws Exception {
		String transID = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();

		// Back_Bill is opened for update, so the source bill itself is rewritten under its own
		// number.
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		String sSql = "";

		sSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill "
				+ "WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			if (checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"), rs.getDouble("ActualConsultFee"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			// SerialNo prefixes transNo, while BillNo stays the source number.
			String sSerialNo = transNo + sBillNo;
			HashMap dataMap = new HashMap();
			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			dataMap = SetInputPara(dataMap, "BillNo", sBillNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));
			dataMap = SetInputPara(dataMap, "DeductType", "S");
			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));

			dataMap = SetInputPara(dataMap, "BillType", rs.getString("BillType"));
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
			dataMap = SetInputPara(dataMap, "SendDate", rs.getString("SendDate"));

			loanBalance.SetLoanBalance(getStringInputPara(dataMap, "PutOutNo"), conn);
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "DisDate", loanBalance.getDisDate());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
			dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());

			dataMap = SetInputPara(dataMap, "ConsultFee", rs.getDouble("ConsultFee"));
			dataMap = SetInputPara(dataMap, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类
			dataMap = SetInputPara(dataMap, "TranSchannel", rs.getString("transchannel"));

			CalcLoanPay clt = new CalcLoanPay();
			clt.CalcBackBill(dataMap, backBill);
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();

			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("LoanBalance", loanBalance).register("BackBill", backBill));

			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			// 业务实际还款成功，修改资产负债
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
		}

		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * 已结清单据的咨询费及费用入账，新增00类型单据
	 */
	public void IRRHandPrePayConFee(String transNo, String sBillNo, String remark, Connection conn) throws Exception {
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();

		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);

		String sSql = "";

		// Unlike the other fee postings, this reads a bill already in status 1.
		sSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill "
				+ "WHERE BillNo=? AND BillStatus='1' ";

		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {

			String sSerialNo = transNo + sBillNo;
			HashMap dataMap = new HashMap();
			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			// BillNo and SerialNo are both transNo plus the source number, so posting the same
			// bill twice under one transNo yields the same new BillNo.
			dataMap = SetInputPara(dataMap, "BillNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));
			dataMap = SetInputPara(dataMap, "DeductType", "S");
			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));
			// The new bill is type 00 whatever the source type.
			dataMap = SetInputPara(dataMap, "BillType", "00");
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
			dataMap = SetInputPara(dataMap, "SendDate", rs.getString("SendDate"));

			loanBalance.SetLoanBalance(getStringInputPara(dataMap, "PutOutNo"), conn);
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "DisDate", loanBalance.getDisDate());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());

			dataMap = SetInputPara(dataMap, "ConsultFee", rs.getDouble("ConsultFee"));
			dataMap = SetInputPara(dataMap, "ActualConsultFee", rs.getDouble("ActualConsultFee"));

			dataMap = SetInputPara(dataMap, "PayAmount1", rs.getDouble("PayAmount1"));
			dataMap = SetInputPara(dataMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));

			dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类
			dataMap = SetInputPara(dataMap, "TranSchannel", rs.getString("transchannel"));

			CalcLoanPay clt = new CalcLoanPay();
			clt.CalcBackBill(dataMap, backBill);

			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();

			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("LoanBalance", loanBalance).register("BackBill", backBill));

			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// 业务实际还款成功，修改资产负债
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
		}

		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * Rewrites a status-0 bill in place to post its consult fee and fee. The subject balance
	 * checks inside run before any statement is queued, and the map, calculator and batch order
	 * follow HandPayConFee.
	 */
	public void HandPrePayConFee(String transNo, String sBillNo, String remark, Connection conn) throws Exception {
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();

		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		String sSql = "";
		sSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill "
				+ "WHERE BillNo=? AND BillStatus='0' ";

		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {

			// The loan is loaded first because its business type and bank code choose the subjects
			// checked below.
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// The business type and bank code pair selects the 112205* subjects; all other loans
			// use 112201*. Both balances must cover the bill or the posting is refused.
			if ("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())) {
				if (checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			} else {
				if (checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}

			String sSerialNo = transNo + sBillNo;
			HashMap dataMap = new HashMap();

			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			// BillNo stays the source number so UpdateBackBill reaches that row.
			dataMap = SetInputPara(dataMap, "BillNo", sBillNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));
			dataMap = SetInputPara(dataMap, "DeductType", "S");
			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));
			dataMap = SetInputPara(dataMap, "BillType", rs.getString("BillType"));
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
			dataMap = SetInputPara(dataMap, "SendDate", rs.getString("SendDate"));

			loanBalance.SetLoanBalance(getStringInputPara(dataMap, "PutOutNo"), conn);
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "DisDate", loanBalance.getDisDate());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());

			dataMap = SetInputPara(dataMap, "ConsultFee", rs.getDouble("ConsultFee"));
			dataMap = SetInputPara(dataMap, "ActualConsultFee", rs.getDouble("ActualConsultFee"));

			dataMap = SetInputPara(dataMap, "PayAmount1", rs.getDouble("PayAmount1"));
			dataMap = SetInputPara(dataMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));

			dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类
			dataMap = SetInputPara(dataMap, "TranSchannel", rs.getString("transchannel"));

			CalcLoanPay clt = new CalcLoanPay();
			clt.CalcBackBill(dataMap, backBill);

			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();

			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("LoanBalance", loanBalance).register("BackBill", backBill));

			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// 业务实际还款成功，修改资产负债
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
		}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * Returns the next SEQ_CLEAN sequence value through StringTools on the given connection.
	 */
	private String getAccountNo(Connection conn) throws Exception {
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}

	/**
	 * 还款单据入账，只更新单据、还款计划和借据余额，不记会计分录
	 */
	public void HandPayAccDC(String transNo, String sBillNo, String remark, Connection conn) throws Exception {
		String payDate = "";

		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		// Only the bill, schedule and balance entities are opened; no ledger entity is created in
		// this method.
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);

		String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
				+ "PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// The same room check as HandPayAcc refuses amounts the schedule row can no longer
			// take.
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			String sSerialNo = transNo + sBillNo;
			HashMap dataMap = new HashMap();
			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			dataMap = SetInputPara(dataMap, "BillNo", sBillNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));
			dataMap = SetInputPara(dataMap, "DeductType", "S");
			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
			dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));
			dataMap = SetInputPara(dataMap, "BillType", rs.getString("BillType"));
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
			dataMap = SetInputPara(dataMap, "SendDate", rs.getString("SendDate"));

			loanBalance.SetLoanBalance(getStringInputPara(dataMap, "PutOutNo"), conn);
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());

			dataMap = SetInputPara(dataMap, "PayInte", rs.getDouble("PayInte"));
			dataMap = SetInputPara(dataMap, "ActualInte", rs.getDouble("ActualInte"));
			dataMap = SetInputPara(dataMap, "PayInnerInte", rs.getDouble("PayInnerInte"));
			dataMap = SetInputPara(dataMap, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			dataMap = SetInputPara(dataMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));

			dataMap = SetInputPara(dataMap, "PayOutInte", rs.getDouble("PayOutInte"));
			dataMap = SetInputPara(dataMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			dataMap = SetInputPara(dataMap, "ActualOutInte", rs.getDouble("ActualOutInte"));
			dataMap = SetInputPara(dataMap, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			dataMap = SetInputPara(dataMap, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			dataMap = SetInputPara(dataMap, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			dataMap = SetInputPara(dataMap, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			dataMap = SetInputPara(dataMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));

			dataMap = SetInputPara(dataMap, "PayAmount1", rs.getDouble("PayAmount1"));

			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
			dataMap = SetInputPara(dataMap, "PayMoney", rs.getDouble("PayMoney"));
			dataMap = SetInputPara(dataMap, "ActualPayMoney", rs.getDouble("ActualPayMoney"));

			dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());

			// CalcLoanBalance is used here rather than CalcLoanBalanceLoanStatus, and the schedule
			// batch runs together with the others instead of before the balance calculation.
			CalcLoanPay clt = new CalcLoanPay();
			clt.CalcBackBill(dataMap, backBill);
			clt.CalcLoanBackStatus(dataMap, loanBackStatus);
			clt.CalcLoanBalance(dataMap, loanBalance);

			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();

			// HandLedgerGeneral still runs after the three batches, although no ledger entries
			// were written here.
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * 合批入账
	 */
	public void BatchPayAcc(String transNo, String sAccDate, Connection conn) throws Exception {
		// Uses return channel "10".
		BatchPayAcc(transNo, sAccDate, "10", conn);
	}

	/**
	 * Posts each Deduct_Data row picked by the query below as a type-22 bill and deletes the row,
	 * flushing and committing in chunks of 500 bills. returnChannel is copied into every bill's
	 * map.
	 */
	public void BatchPayAcc(String transNo, String sAccDate, String returnChannel, Connection conn) throws Exception {
		String sAccDate8 = DateTools.getStringDate(sAccDate);
		// Bill numbers are sAccDate8 followed by an in-memory counter, left-padded to 8 digits and
		// starting from the highest number already stored for that prefix. Example: highest suffix
		// 41 makes the first new bill end in 00000042.
		int iMaxBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate8, 8, conn);
		String sLastPutOutNo = "";

		// Bill numbers written since the last flush. batchUpdateInteFine receives them after the
		// inserts have executed, and the list is cleared after each commit.
		ArrayList dateList = new ArrayList();
		int batchCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		// A second BackBill holds the update statement used only for the fine update of the listed
		// bills.
		BackBill backBill2 = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		DeductData deductData = new DeductData();

		backBill.OpenInsertBackBill(conn);
		backBill2.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		deductData.OpenDeleteDeductData(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// Prepared once and rebound for each new PutOutNo.
		PreparedStatement ps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");

		// Rows come ordered by PutOutNo, then Sterm, and the loan is reloaded only when PutOutNo
		// changes. Successive periods of one loan therefore share the same in-memory loanBalance,
		// which CalcLoanBalance keeps updating. Only loans in status 0 or 1 without a transfer
		// contract, with a positive total of actual amounts, are picked.
		PreparedStatement ps2 = conn
				.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet rs2 = ps2.executeQuery();

		try {
			while (rs2.next()) {
				String sPutOutNo = rs2.getString("PutOutNo");
				// Example: rows for loans A, A, B load loan A once and loan B once.
				if ("".equals(sLastPutOutNo) || !sLastPutOutNo.equals(sPutOutNo)) {
					ps.setString(1, sPutOutNo);
					ResultSet rs3 = ps.executeQuery();
					if (rs3.next()) {
						loanBalance.SetLoanBalance(rs3);
					}
					rs3.close();

					sLastPutOutNo = sPutOutNo;
				}

				HashMap dataMap = new HashMap();
				double dbPayOverdueCorp = rs2.getDouble("PayOverdueCorp");
				double dbActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
				double dbPayInte = rs2.getDouble("PayInte");
				double dbActualInte = rs2.getDouble("ActualInte");
				double dbPayInnerInte = rs2.getDouble("PayInnerInte");
				double dbActualInnerInte = rs2.getDouble("ActualInnerInte");
				double dbPayOutInte = rs2.getDouble("PayOutInte");
				double dbActualOutInte = rs2.getDouble("ActualOutInte");
				double dbPayInnerInteFine = rs2.getDouble("PayInnerInteFine");
				double dbActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
				double dbPayOutInteFine = rs2.getDouble("PayOutInteFine");
				double dbActualOutInteFine = rs2.getDouble("ActualOutInteFine");
				double dbPayAmount1 = rs2.getDouble("PayAmount1");
				double dbActualPayAmount1 = rs2.getDouble("ActualPayAmount1");
				// ActualAmount1 is the money to post; the row's Actual* columns act as caps for
				// each component.
				double dbActualAmount1 = rs2.getDouble("ActualAmount1");
				rs2.getDouble("ActualAmount2");
				rs2.getDouble("ActualAmount3");
				String sDeductAccNo = rs2.getString("DeductAccNo");
				rs2.getString("DeductAccNo1");
				rs2.getString("DeductAccNo2");

				dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
				dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
				dataMap = SetInputPara(dataMap, "PayCurrentCorp", rs2.getDouble("PayCurrentCorp"), false);
				dataMap = SetInputPara(dataMap, "PayInte", dbPayInte);
				dataMap = SetInputPara(dataMap, "ActualCurrentCorp", rs2.getDouble("ActualCurrentCorp"), false);
				dataMap = SetInputPara(dataMap, "PayDefaultCorp", rs2.getDouble("PayDefaultCorp"), false);
				dataMap = SetInputPara(dataMap, "PayInnerInte", dbPayInnerInte, false);
				dataMap = SetInputPara(dataMap, "ActualDefaultCorp", rs2.getDouble("ActualDefaultCorp"), false);
				dataMap = SetInputPara(dataMap, "PayOverdueCorp", dbPayOverdueCorp, false);
				dataMap = SetInputPara(dataMap, "PayOutInte", dbPayOutInte, false);
				dataMap = SetInputPara(dataMap, "PayInnerInteFine", dbPayInnerInteFine, false);
				dataMap = SetInputPara(dataMap, "PayOutInteFine", dbPayOutInteFine, false);

				dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID(), false);
				dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod(), false);
				dataMap = SetInputPara(dataMap, "TransNo", transNo, false);
				dataMap = SetInputPara(dataMap, "BillType", "22", false);// 批量账扣
				dataMap = SetInputPara(dataMap, "AccountFlag", rs2.getString("AccountFlag"), false);
				dataMap = SetInputPara(dataMap, "AccDate", sAccDate, false);
				dataMap = SetInputPara(dataMap, "DeductType", "B", false);
				dataMap = SetInputPara(dataMap, "ReturnChannel", returnChannel, false);
				dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo, false);
				dataMap = SetInputPara(dataMap, "STerm", rs2.getInt("STerm"), false);
				dataMap = SetInputPara(dataMap, "AheadNum", rs2.getInt("AheadNum"), false);
				dataMap = SetInputPara(dataMap, "PayDate", rs2.getString("PayDate"), false);
				dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency(), false);

				dataMap = SetInputPara(dataMap, "DeductAccNo1", "", false);
				dataMap = SetInputPara(dataMap, "DeductAccNo2", "", false);
				dataMap = SetInputPara(dataMap, "PayAmount1", dbPayAmount1, false);

				// 实际入账金额大于0时生成还款单据
				if (dbActualAmount1 > 0.0) {
					// Rows with ActualAmount1 of 0 or less produce no bill and use no number, but
					// their Deduct_Data row is still deleted below.
					iMaxBillNo++;
					String billNo = sAccDate8 + NumberTools.lPad(iMaxBillNo, 8, '0');
					String serialNo = transNo + billNo;
					// 入账金额依次冲抵费用、罚息、复利、逾期利息、内部利息、利息、本金
					double dRemainAmt;
					// Example: ActualAmount1 100 with caps fee 20, outside fine 5, interest 30,
					// overdue principal 60 and the rest 0 gives fee 20, outside fine 5, interest
					// 30 and overdue principal 45.
					if (dbActualAmount1 > dbActualPayAmount1) {
						dRemainAmt = dbActualAmount1 - dbActualPayAmount1;
						dataMap = SetInputPara(dataMap, "ActualPayAmount1", dbActualPayAmount1);
					} else {
						dataMap = SetInputPara(dataMap, "ActualPayAmount1", dbActualAmount1);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualOutInteFine) {
						dRemainAmt = dRemainAmt - dbActualOutInteFine;
						dataMap = SetInputPara(dataMap, "ActualOutInteFine", dbActualOutInteFine);
					} else {
						dataMap = SetInputPara(dataMap, "ActualOutInteFine", dRemainAmt);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualInnerInteFine) {
						dRemainAmt = dRemainAmt - dbActualInnerInteFine;
						dataMap = SetInputPara(dataMap, "ActualInnerInteFine", dbActualInnerInteFine);
					} else {
						dataMap = SetInputPara(dataMap, "ActualInnerInteFine", dRemainAmt);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualOutInte) {
						dRemainAmt = dRemainAmt - dbActualOutInte;
						dataMap = SetInputPara(dataMap, "ActualOutInte", dbActualOutInte);
					} else {
						dataMap = SetInputPara(dataMap, "ActualOutInte", dRemainAmt);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualInnerInte) {
						dRemainAmt = dRemainAmt - dbActualInnerInte;
						dataMap = SetInputPara(dataMap, "ActualInnerInte", dbActualInnerInte);
					} else {
						dataMap = SetInputPara(dataMap, "ActualInnerInte", dRemainAmt);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualInte) {
						dRemainAmt = dRemainAmt - dbActualInte;
						dataMap = SetInputPara(dataMap, "ActualInte", dbActualInte);
					} else {
						dataMap = SetInputPara(dataMap, "ActualInte", dRemainAmt);
						dRemainAmt = 0.0;
					}
					// Any amount above the overdue principal cap is not assigned to a field.
					if (dRemainAmt > dbActualOverdueCorp) {
						dataMap = SetInputPara(dataMap, "ActualOverdueCorp", dbActualOverdueCorp);
					} else {
						dataMap = SetInputPara(dataMap, "ActualOverdueCorp", dRemainAmt);
					}
					dataMap = SetInputPara(dataMap, "BillNo", billNo, false);
					dataMap = SetInputPara(dataMap, "SerialNo", serialNo, false);
					dataMap = SetInputPara(dataMap, "DeductAccNo", sDeductAccNo, false);
					// LoanBalance is the normal plus overdue balance as it stands before this
					// row's CalcLoanBalance.
					dataMap = SetInputPara(dataMap, "LoanBalance", loanBalance.getNormalBalance() + loanBalance.getOverDueBalance(), false);
					dataMap = SetInputPara(dataMap, "OverDueInte", rs2.getDouble("OverDueInte"), false);
					// The three calculations run in the order bill, schedule, balance before
					// LedgerDeal.
					CalcLoanPay clt = new CalcLoanPay();
					clt.CalcBackBill(dataMap, backBill);
					clt.CalcLoanBackStatus(dataMap, loanBackStatus);
					clt.CalcLoanBalance(dataMap, loanBalance);

					// LedgerDeal runs before the Insert and Update calls, unlike the single-bill
					// postings, so it sees the entity values as the calculators set them.
					LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
							register("LoanBalance", loanBalance).register("BackBill", backBill));
					// 更新表状态
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();

					// Only bills made in this run enter the list.
					dateList.add(billNo);
					batchCount++;
				}

				// 删除入账待处理
				deductData.DeleteDeductData(sPutOutNo, getIntInputPara(dataMap, "STerm"),
						getIntInputPara(dataMap, "AheadNum"), rs2.getString("AccountFlag"));

				// batchCount counts only rows that produced a bill. Every 500 bills, all queued
				// batches are flushed and committed. The rollback in the catch then undoes only
				// work since the last commit, and chunks committed earlier stay written.
				if (batchCount >= 500) {
					batchCount = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					deductData.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					// Runs after the bill batch has executed, so the listed bills exist when their
					// fines are updated.
					backBill2.batchUpdateInteFine(dateList, conn);

					conn.commit();
					dateList.clear();
				}
			}

			// Final flush and commit for the rows after the last full chunk; the bill list may be
			// empty.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			deductData.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBill2.batchUpdateInteFine(dateList, conn);
			dateList.clear();
			conn.commit();

			backBill.close();
			backBill2.close();
			loanBackStatus.close();
			loanBalance.close();
			deductData.close();
			ledgerDetail.close();
			ledgerGeneral.close();

			rs2.close();
			ps.close();
			ps2.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * 合批入账（Transmodle=2，按还款日批量生成11类型单据）
	 */
	public void BatchPayAccLF(String transNo, String accDate, Connection conn) throws Exception {
		// Unlike BatchPayAcc, the 8-character date is used only for bill numbers; accDate is bound
		// to the query and the map as passed.
		String stringDate = DateTools.getStringDate(accDate);
		int iMaxBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", stringDate, 8, conn);
		String sLastPutOutNo = "";

		ArrayList dateList = new ArrayList();
		int batchCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBill2 = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		backBill2.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// Selects every schedule row due on accDate for active Transmodle 2 loans without a
		// commonflag. There is no ORDER BY, so rows of one loan need not be adjacent, and the loan
		// is reloaded whenever PutOutNo differs from the previous row.
		PreparedStatement ps2 = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		ps2.setString(1, accDate);
		ResultSet rs = ps2.executeQuery();

		try {
			while (rs.next()) {
				String putOutNo = rs.getString("PutOutNo");
				if ("".equals(sLastPutOutNo) || !sLastPutOutNo.equals(putOutNo)) {
					ps.setString(1, putOutNo);
					ResultSet rs3 = ps.executeQuery();
					if (rs3.next()) {
						loanBalance.SetLoanBalance(rs3);
					}
					rs3.close();
					sLastPutOutNo = putOutNo;
				}

				HashMap dataMap = new HashMap();
				double dbPayOverdueCorp = rs.getDouble("PayOverdueCorp");
				double dbActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
				double dbPayInte = rs.getDouble("PayInte");
				double dbActualInte = rs.getDouble("ActualInte");
				double dbPayInnerInte = rs.getDouble("PayInnerInte");
				double dbActualInnerInte = rs.getDouble("ActualInnerInte");
				double dbPayOutInte = rs.getDouble("PayOutInte");
				double dbActualOutInte = rs.getDouble("ActualOutInte");
				double dbPayInnerInteFine = rs.getDouble("PayInnerInteFine");
				double dbActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
				double dbPayOutInteFine = rs.getDouble("PayOutInteFine");
				double dbActualOutInteFine = rs.getDouble("ActualOutInteFine");
				double dbPayAmount1 = rs.getDouble("PayAmount1");
				double dbActualPayAmount1 = rs.getDouble("ActualPayAmount1");

				dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
				dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
				dataMap = SetInputPara(dataMap, "PayInte", dbPayInte);
				dataMap = SetInputPara(dataMap, "PayInnerInte", dbPayInnerInte);
				dataMap = SetInputPara(dataMap, "PayOutInte", dbPayOutInte);
				dataMap = SetInputPara(dataMap, "PayOverdueCorp", dbPayOverdueCorp);
				dataMap = SetInputPara(dataMap, "PayInnerInteFine", dbPayInnerInteFine);
				dataMap = SetInputPara(dataMap, "PayOutInteFine", dbPayOutInteFine);
				dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());
				dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
				dataMap = SetInputPara(dataMap, "TransNo", transNo);
				dataMap = SetInputPara(dataMap, "BillType", "11");
				dataMap = SetInputPara(dataMap, "AccDate", accDate);
				dataMap = SetInputPara(dataMap, "DeductType", "B");
				dataMap = SetInputPara(dataMap, "PutOutNo", putOutNo);
				dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
				dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));
				dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
				dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
				dataMap = SetInputPara(dataMap, "PayAmount1", dbPayAmount1);
				dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
				dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
				dataMap = SetInputPara(dataMap, "SendDate", StringFunction.getTodayNow());

				// 按剩余期数平均摊销240101001科目余额
				double dbAvgFeeAmt = 0.0;
				// Example: a 240101001 balance of 1200, CTerm 12 and STerm 9 leave 3 periods and
				// give 400 a period. A remaining count of 0 leaves 0.
				if ("RL20150105000002".equals(loanBalance.getBankCodeNo()) && "1010160".equals(loanBalance.getBusinessType())) {
					double dbAccumulateTZ = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(),
							conn).get("240101001")).doubleValue());
					int iRemainTerm = loanBalance.getCTerm() - rs.getInt("STerm");
					if (loanBalance.getBusinessType().equals("1010160") && iRemainTerm != 0) {
						dbAvgFeeAmt = dbAccumulateTZ / iRemainTerm;
					}
				}
				dataMap = SetInputPara(dataMap, "AvgFeeAmt", dbAvgFeeAmt);

				// Here the amount due, PayAmount1, is the pool, and the schedule's Actual* columns
				// cap each component. Example: PayAmount1 50 and ActualPayAmount1 10 record 10 for
				// the fee and pass 40 on to the fines, interest and principal.
				if (dbPayAmount1 > 0.0) {
					iMaxBillNo++;
					String billNo = stringDate + NumberTools.lPad(iMaxBillNo, 8, '0');
					String serialNo = transNo + billNo;
					double dRemainAmt;
					if (dbPayAmount1 > dbActualPayAmount1) {
						dRemainAmt = dbPayAmount1 - dbActualPayAmount1;
						dataMap = SetInputPara(dataMap, "ActualPayAmount1", dbActualPayAmount1);
					} else {
						dataMap = SetInputPara(dataMap, "ActualPayAmount1", dbPayAmount1);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualOutInteFine) {
						dRemainAmt = dRemainAmt - dbActualOutInteFine;
						dataMap = SetInputPara(dataMap, "ActualOutInteFine", dbActualOutInteFine);
					} else {
						dataMap = SetInputPara(dataMap, "ActualOutInteFine", dRemainAmt);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualInnerInteFine) {
						dRemainAmt = dRemainAmt - dbActualInnerInteFine;
						dataMap = SetInputPara(dataMap, "ActualInnerInteFine", dbActualInnerInteFine);
					} else {
						dataMap = SetInputPara(dataMap, "ActualInnerInteFine", dRemainAmt);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualOutInte) {
						dRemainAmt = dRemainAmt - dbActualOutInte;
						dataMap = SetInputPara(dataMap, "ActualOutInte", dbActualOutInte);
					} else {
						dataMap = SetInputPara(dataMap, "ActualOutInte", dRemainAmt);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualInnerInte) {
						dRemainAmt = dRemainAmt - dbActualInnerInte;
						dataMap = SetInputPara(dataMap, "ActualInnerInte", dbActualInnerInte);
					} else {
						dataMap = SetInputPara(dataMap, "ActualInnerInte", dRemainAmt);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualInte) {
						dRemainAmt = dRemainAmt - dbActualInte;
						dataMap = SetInputPara(dataMap, "ActualInte", dbActualInte);
					} else {
						dataMap = SetInputPara(dataMap, "ActualInte", dRemainAmt);
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualOverdueCorp) {
						dataMap = SetInputPara(dataMap, "ActualOverdueCorp", dbActualOverdueCorp);
					} else {
						dataMap = SetInputPara(dataMap, "ActualOverdueCorp", dRemainAmt);
					}
					dataMap = SetInputPara(dataMap, "BillNo", billNo);
					dataMap = SetInputPara(dataMap, "SerialNo", serialNo);
					CalcLoanPay clt = new CalcLoanPay();
					// Only the bill and balance are calculated; LedgerDeal then runs before the
					// queue calls.
					clt.CalcBackBill(dataMap, backBill);
					clt.CalcLoanBalance(dataMap, loanBalance);
					LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
							register("LoanBalance", loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();
					dateList.add(billNo);
					batchCount++;
				}
				// batchCount rises only with bills, so periods with no fee due add nothing to the
				// chunk.
				if (batchCount >= 500) {
					batchCount = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					backBill2.batchUpdateInteFine(dateList, conn);
					conn.commit();
					dateList.clear();
				}
			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBill2.batchUpdateInteFine(dateList, conn);
			dateList.clear();
			conn.commit();

			backBill.close();
			backBill2.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			ps.close();
			ps2.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * 代偿/托管业务（Transmodle为3、4）按期次生成11类型单据
	 */
	public void BatchPayAccSZ(String transNo, String sPutOutNo, HashMap<String, String> paraMap, String remark,
			Connection conn) throws Exception {
		// The three keys are read with exactly these spellings.
		String sTerm = DataConvert.toString(paraMap.get("Sterm"));
		String accDate = DataConvert.toString(paraMap.get("ACCDATE"));
		String tranSchannel = DataConvert.toString(paraMap.get("TranSchannel"));
		// The 8-character date prefixes the bill numbers; accDate itself goes into the map.
		String stringDate = DateTools.getStringDate(accDate);
		int iMaxBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", stringDate, 8, conn);
		int batchCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// Selects the schedule rows of one period of one loan, limited to active Transmodle 3 or 4
		// loans without a commonflag. Several rows are possible when the period has prepayment
		// rows with other AheadNum values.
		PreparedStatement ps2 = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps2.setString(1, sTerm);
		ps2.setString(2, sPutOutNo);
		ResultSet rs = ps2.executeQuery();
		try {
			while (rs.next()) {
				String putOutNo = rs.getString("PutOutNo");
				ps.setString(1, putOutNo);
				ResultSet rs3 = ps.executeQuery();
				if (rs3.next()) {
					loanBalance.SetLoanBalance(rs3);
				}
				rs3.close();
				// Every row gets a bill number; there is no amount test as in BatchPayAcc.
				iMaxBillNo++;
				String billNo = stringDate + NumberTools.lPad(iMaxBillNo, 8, '0');
				String serialNo = transNo + billNo;

				HashMap dataMap = new HashMap<String, AttributeField>();
				dataMap = SetInputPara(dataMap, "BillNo", billNo);
				dataMap = SetInputPara(dataMap, "SerialNo", serialNo);
				dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
				dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
				dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());
				dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
				dataMap = SetInputPara(dataMap, "TransNo", transNo);
				dataMap = SetInputPara(dataMap, "BillType", "11");
				dataMap = SetInputPara(dataMap, "AccDate", accDate);
				dataMap = SetInputPara(dataMap, "DeductType", "B");
				dataMap = SetInputPara(dataMap, "PutOutNo", putOutNo);
				dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
				dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));
				dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
				dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
				dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
				dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
				dataMap = SetInputPara(dataMap, "SendDate", StringFunction.getTodayNow());
				dataMap = SetInputPara(dataMap, "dcPayCorp", rs.getDouble("dcPayCorp"));
				dataMap = SetInputPara(dataMap, "dcActualCorp", rs.getDouble("dcActualCorp"));
				dataMap = SetInputPara(dataMap, "dcPayInte", rs.getDouble("dcPayInte"));
				dataMap = SetInputPara(dataMap, "dcActualInte", rs.getDouble("dcActualInte"));
				dataMap = SetInputPara(dataMap, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				dataMap = SetInputPara(dataMap, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
				dataMap = SetInputPara(dataMap, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
				dataMap = SetInputPara(dataMap, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
				dataMap = SetInputPara(dataMap, "dcPayDate", rs.getString("dcPayDate"));
				dataMap = SetInputPara(dataMap, "dcStatus", rs.getString("dcStatus"));
				dataMap = SetInputPara(dataMap, "TranSchannel", tranSchannel);

				// The bill is built from the dc* amounts of the schedule row, and LedgerDeal runs
				// before the queue calls.
				CalcLoanPay clt = new CalcLoanPay();
				clt.CalcBackBill(dataMap, backBill);
				LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
						register("LoanBalance", loanBalance).register("BackBill", backBill));
				backBill.InsertBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();
				// batchCount counts bills and is incremented before the comparison.
				if (++batchCount >= 500) {
					batchCount = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
				}
			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();

			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			ps.close();
			ps2.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * 代偿/托管业务（Transmodle为3、4）按期次生成04类型单据并记账
	 */
	public void IRRBatchPayAccSZ(String transNo, String sPutOutNo, HashMap<String, String> paraMap, String remark,
			Connection conn) throws Exception {
		String sTerm = DataConvert.toString(paraMap.get("Sterm"));
		String accDate = DataConvert.toString(paraMap.get("ACCDATE"));
		String tranSchannel = DataConvert.toString(paraMap.get("TranSchannel"));
		String stringDate = DateTools.getStringDate(accDate);
		int iMaxBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", stringDate, 8, conn);
		int batchCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		// The general ledger is opened with the update statement only, not the combined
		// update-and-insert one used by BatchPayAccSZ.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);

		PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement ps2 = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps2.setString(1, sTerm);
		ps2.setString(2, sPutOutNo);
		ResultSet rs = ps2.executeQuery();
		try {
			while (rs.next()) {
				String putOutNo = rs.getString("PutOutNo");
				ps.setString(1, putOutNo);
				ResultSet rs3 = ps.executeQuery();
				if (rs3.next()) {
					loanBalance.SetLoanBalance(rs3);
				}
				rs3.close();
				iMaxBillNo++;
				String billNo = stringDate + NumberTools.lPad(iMaxBillNo, 8, '0');
				String serialNo = transNo + billNo;

				HashMap dataMap = new HashMap<String, AttributeField>();
				dataMap = SetInputPara(dataMap, "BillNo", billNo);
				dataMap = SetInputPara(dataMap, "SerialNo", serialNo);
				dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
				dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
				dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());
				dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
				dataMap = SetInputPara(dataMap, "TransNo", transNo);
				// Type 04, where BatchPayAccSZ writes type 11 for the same rows.
				dataMap = SetInputPara(dataMap, "BillType", "04");
				dataMap = SetInputPara(dataMap, "AccDate", accDate);
				dataMap = SetInputPara(dataMap, "DeductType", "B");
				dataMap = SetInputPara(dataMap, "PutOutNo", putOutNo);
				dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
				dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));
				dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));
				dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
				dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
				dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
				dataMap = SetInputPara(dataMap, "SendDate", StringFunction.getTodayNow());
				dataMap = SetInputPara(dataMap, "dcPayCorp", rs.getDouble("dcPayCorp"));
				dataMap = SetInputPara(dataMap, "dcActualCorp", rs.getDouble("dcActualCorp"));
				dataMap = SetInputPara(dataMap, "dcPayInte", rs.getDouble("dcPayInte"));
				dataMap = SetInputPara(dataMap, "dcActualInte", rs.getDouble("dcActualInte"));
				dataMap = SetInputPara(dataMap, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				dataMap = SetInputPara(dataMap, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
				dataMap = SetInputPara(dataMap, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
				dataMap = SetInputPara(dataMap, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
				dataMap = SetInputPara(dataMap, "dcPayDate", rs.getString("dcPayDate"));
				dataMap = SetInputPara(dataMap, "dcStatus", rs.getString("dcStatus"));
				dataMap = SetInputPara(dataMap, "TranSchannel", tranSchannel);
				// Example: dcPayCorp 300 and dcPayInte 20 give 320.
				dataMap = SetInputPara(dataMap, "PayCorpInte", rs.getDouble("dcPayCorp") + rs.getDouble("dcPayInte"));

				CalcLoanPay clt = new CalcLoanPay();
				clt.CalcBackBill(dataMap, backBill);
				LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
						register("LoanBalance", loanBalance).register("BackBill", backBill));
				// Only the bill is queued in this loop.
				backBill.InsertBackBill();
				if (++batchCount >= 500) {
					batchCount = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
				}
			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();

			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			ps.close();
			ps2.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * 合批入账，对次日到期的期次进行费用摊销
	 */
	public void BatchPayAvgLF(String transNo, String accDate, Connection conn) throws Exception {
		String sAccDate = accDate;
		String stringDate = DateTools.getStringDate(accDate);
		// The work list is the schedule rows due on the next day, while AccDate stays the run
		// date.
		String sPayDate = DateTools.getRelativeDate(accDate, "D", 1);

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		String sSql = "";

		// 最早未结清的到期还款日
		String sMaxPayDateSql = "select min(ls.paydate) as PayDate from loanback_status ls"
				+ " where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='" + sPayDate + "' ";

		// 求处理列表
		sSql = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb."
				+ "orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb "
				+ "where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1' "
				+ " AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm "
				+ " and putoutno=ls.putoutno)   ";
		// Rows due on sPayDate that are not paid off, skipping any period that already has a
		// type-02 bill in status 1. There is no ORDER BY.
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, sPayDate);
		ResultSet rs = ps.executeQuery();

		GetLedgerDetailList calcDayInte = new GetLedgerDetailList();

		// Counts every row read, whether or not the amortization is zeroed.
		int ic = 0;
		try {
			while (rs.next()) {
				ic++;

				String payDate = "";
				// Prepared and closed once for every row.
				PreparedStatement ps1 = conn.prepareStatement(sMaxPayDateSql);
				ps1.setString(1, rs.getString("putoutno"));
				ResultSet rs2 = ps1.executeQuery();
				if (rs2.next()) {
					payDate = DataConvert.toString(rs2.getString("PayDate"));
				}
				rs2.close();
				ps1.close();
				// With no unpaid period due yet, byDay is 0 and amortization always applies.
				if (payDate == "") {
					payDate = sPayDate;
				}

				// Days from the earliest unpaid pay date to the next day's date.
				int byDay = DateTools.getDays(payDate, sPayDate);
				// The loan is reloaded from the database for every row, so nothing carries over
				// between rows.
				loanBalance.SetLoanBalance(rs.getString("putoutno"), conn);

				String putOutNo = rs.getString("putoutno");
				rs.getString("bankcodeno");
				rs.getString("businesstype");
				rs.getString("orgid");
				int sTerm = rs.getInt("sterm");
				int aheadNum = rs.getInt("aheadnum");
				rs.getDouble("cashflow");

				double dbFeeDeferredValue = rs.getDouble("feedeferredvalue");
				double dbFeeInte = rs.getDouble("feeinte");
				double dbConFee = rs.getDouble("confee");
				double dbPayInte = rs.getDouble("payinte");
				double dbPayOverdueCorp = rs.getDouble("payoverduecorp");

				HashMap dataMap = new HashMap<String, AttributeField>();
				dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
				dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
				dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());
				dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());
				dataMap = SetInputPara(dataMap, "TransNo", transNo);
				dataMap = SetInputPara(dataMap, "BillType", "02");
				dataMap = SetInputPara(dataMap, "AccDate", sAccDate);
				dataMap = SetInputPara(dataMap, "DeductType", "B");
				dataMap = SetInputPara(dataMap, "PutOutNo", putOutNo);
				dataMap = SetInputPara(dataMap, "STerm", sTerm);
				dataMap = SetInputPara(dataMap, "AheadNum", aheadNum);
				dataMap = SetInputPara(dataMap, "PayDate", sPayDate);
				dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());

				dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
				dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());

				dataMap = SetInputPara(dataMap, "SendDate", StringFunction.getTodayNow());
				// The full period amounts are used, not day-scaled as in AutoPayOff and
				// HandIRRAheadPayAcc.
				dataMap = SetInputPara(dataMap, "MonyInte", NumberTools.round(dbFeeDeferredValue, 2));
				dataMap = SetInputPara(dataMap, "PayMonyInte", NumberTools.round(dbFeeInte, 2));
				dataMap = SetInputPara(dataMap, "ConFeeInte", NumberTools.round(dbConFee, 2));

				dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类

				// PayCorpInte is overdue principal plus interest only for TransModle 2, 3 and 4,
				// and 0 otherwise.
				if (!"2".equals(loanBalance.getTransModle()) && !"3".equals(loanBalance.getTransModle())
						&& !"4".equals(loanBalance.getTransModle())) {
					dataMap = SetInputPara(dataMap, "PayCorpInte", 0);
				} else {
					dataMap = SetInputPara(dataMap, "PayCorpInte", dbPayOverdueCorp + dbPayInte);
				}

				// BillNo is transNo + date + PutOutNo and contains no STerm. SerialNo prefixes
				// transNo again.
				String sBillNo = transNo + stringDate + loanBalance.getPutOutNo();
				String sSerialNo = transNo + sBillNo;

				dataMap = SetInputPara(dataMap, "BillNo", sBillNo);
				dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
				CalcLoanPay clt = new CalcLoanPay();
				// CalcBackBill reads dataMap before the over-threshold zeroing below, so the
				// inserted bill row keeps the full amortization amounts. Only LedgerDeal sees
				// MonyInte, PayMonyInte and ConFeeInte as 0. Moving this call below the zeroing
				// would change what the bill row stores.
				clt.CalcBackBill(dataMap, backBill);

				// 逾期超过不计息天数时不摊销
				if (byDay > calcDayInte.getNotCalInte(loanBalance.getBankCodeNo(), conn)) {
					// Example: byDay 95 against a threshold of 90 zeroes all three ledger amounts,
					// while byDay 90 keeps them.
					dataMap = SetInputPara(dataMap, "MonyInte", 0);
					dataMap = SetInputPara(dataMap, "PayMonyInte", 0);
					dataMap = SetInputPara(dataMap, "ConFeeInte", 0);
				}

				// 会计分录
				LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
						register("LoanBalance", loanBalance).register("BackBill", backBill));

				// The bill is queued after LedgerDeal; its contents were set by CalcBackBill
				// before the zeroing.
				backBill.InsertBackBill();

				// ic counts every row read, so the commit happens every 500 rows.
				if (ic % 500 == 0) {
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理" + ic + "笔");
				}
			}

			// Final flush and commit for the rows after the last multiple of 500.
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();

			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();

			rs.close();
			ps.close();

		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * 按银行编号和单据号入账
	 */
	public void BatchPayAcc2(String bankCodeNo, String transNo, String sBillNo, String strRemark, Connection conn) throws Exception
	{
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// The join on the bank code means a bill of another bank's loan is not found, and nothing
		// is posted.
		String sSql = "Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,"
				+ "bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,"
				+ "bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,"
				+ "bb.PayMoney,bb.ActualPayMoney "
				+ "FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, bankCodeNo);
		ps.setString(2, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// The room check runs before anything is queued.
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
						rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"),
						rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			// BillNo stays the source number so UpdateBackBill rewrites that row.
			String sSerialNo = transNo + sBillNo;
			HashMap dataMap = new HashMap();
			dataMap = SetInputPara(dataMap, "TransNo", transNo);
			dataMap = SetInputPara(dataMap, "BillNo", sBillNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sSerialNo);
			dataMap = SetInputPara(dataMap, "AccDate", rs.getString("AccDate"));
			dataMap = SetInputPara(dataMap, "DeductType", "S");
			dataMap = SetInputPara(dataMap, "PutOutNo", rs.getString("PutOutNo"));
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
			dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));
			dataMap = SetInputPara(dataMap, "BillType", rs.getString("BillType"));
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));

			loanBalance.SetLoanBalance(getStringInputPara(dataMap, "PutOutNo"), conn);
			dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());

			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());

			dataMap = SetInputPara(dataMap, "PayInte", rs.getDouble("PayInte"));
			dataMap = SetInputPara(dataMap, "ActualInte", rs.getDouble("ActualInte"));
			dataMap = SetInputPara(dataMap, "PayInnerInte", rs.getDouble("PayInnerInte"));
			dataMap = SetInputPara(dataMap, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			dataMap = SetInputPara(dataMap, "PayOutInte", rs.getDouble("PayOutInte"));

			dataMap = SetInputPara(dataMap, "ActualOutInte", rs.getDouble("ActualOutInte"));
			dataMap = SetInputPara(dataMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			dataMap = SetInputPara(dataMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			dataMap = SetInputPara(dataMap, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			dataMap = SetInputPara(dataMap, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));

			dataMap = SetInputPara(dataMap, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			dataMap = SetInputPara(dataMap, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			dataMap = SetInputPara(dataMap, "PayAmount1", rs.getDouble("PayAmount1"));
			dataMap = SetInputPara(dataMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			// PayMoney comes from the loan, while ActualPayMoney comes from the bill.
			dataMap = SetInputPara(dataMap, "PayMoney", loanBalance.getPayMoney());
			dataMap = SetInputPara(dataMap, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType()); // 业务品种大类
			dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());

			dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());

			CalcLoanPay clt = new CalcLoanPay();
			// Bill, schedule and balance are calculated before any statement is queued; LedgerDeal
			// runs after the queue calls.
			clt.CalcBackBill(dataMap, backBill);
			clt.CalcLoanBackStatus(dataMap, loanBackStatus);
			clt.CalcLoanBalance(dataMap, loanBalance);

			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();

			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			// 业务实际还款成功，修改资产负债
			UpdateLedgerGeneral ull = new UpdateLedgerGeneral();
			// Here HandLedgerGeneral runs before CalcLoanPay2, the reverse of the order in
			// HandPayAcc.
			ull.HandLedgerGeneral(getStringInputPara(dataMap, "PutOutNo"), conn);
			// Only 2401 runs CalcLoanPay2 here.
			if (transNo.equals("2401")) {
				CalcLoanPay2 calcLoanPay = new CalcLoanPay2();
				calcLoanPay.LoanBackStatus(dataMap, conn);
			}

		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * 公积金归集金额冲抵未结清期次
	 */
	public void BatchRushPayAcc(String transNo, String accDate, Connection conn) throws Exception {
		String sAccDate8 = DateTools.getStringDate(accDate);
		// Bill numbers continue from the highest stored for the date, one for each period that
		// receives money.
		int iMaxBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate8, 8, conn);
		String lastPutOutNo = "";

		ArrayList dateList = new ArrayList();
		int batchCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBill2 = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		backBill2.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// Prepared once and rebound when PutOutNo changes between GJJ rows.
		PreparedStatement ps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");

		// useAmt grows by what each run applied, so the PayAmt column of the next run shrinks by
		// that amount.
		PreparedStatement psUpdate = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");

		// Unpaid periods due on or before the loan's CalcDayInteDate, oldest first (PutOutNo,
		// Sterm, AheadNum). The collected money therefore reaches the earliest period first.
		PreparedStatement ps2 = conn
				.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, "
						+ " ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "
						+ " ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "
						+ " from LOANBACK_STATUS ls,LOAN_BALANCE lb "
						+ " where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate "
						+ " order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");

		// Available amount is PayAmt minus what earlier runs already used.
		PreparedStatement psGJJ = conn
				.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
						+ " and GC.InputDate = ? and GC.LoanType in('01','03') union all "
						+ " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
						+ " and GC.InputDate = ? and GC.LoanType in('01','03')");
		// Both halves of the union take the same input date.
		psGJJ.setString(1, accDate);
		psGJJ.setString(2, accDate);
		ResultSet rsGJJ = psGJJ.executeQuery();

		try {
			while (rsGJJ.next()) {
				String sPutOutNo = rsGJJ.getString("PutOutNo");
				// Consecutive GJJ rows of one loan reuse the loaded loan and the balance changes
				// already made to it.
				if ("".equals(lastPutOutNo) || !lastPutOutNo.equals(sPutOutNo)) {
					ps.setString(1, sPutOutNo);
					ResultSet rs3 = ps.executeQuery();
					if (rs3.next()) {
						loanBalance.SetLoanBalance(rs3);
					}
					rs3.close();
					lastPutOutNo = sPutOutNo;
				}
				// 归集户可用金额
				double dPayAmt = rsGJJ.getDouble("PayAmt");
				// Rows with nothing left to use are skipped without a bill or a useAmt update.
				// They do not count towards the commit chunk.
				if (dPayAmt <= 0.0) {
					continue;
				}

				// The periods are queried again for each GJJ row; schedule updates still waiting
				// in the batch are not yet in the stored rows this reads.
				ps2.setString(1, sPutOutNo);
				ResultSet rs2 = ps2.executeQuery();
				// dPayAmt changes only at the end of the waterfall, so inside the loop it is the
				// amount still available for this period. The loop stops once it reaches exactly 0
				// or the unpaid periods run out. The pool is applied in this order: outside fine,
				// inside fine, outside interest, inside interest, interest, overdue principal,
				// default principal, current principal.
				while (rs2.next() && dPayAmt != 0.0) {
					// Each value here is what the period still owes; the waterfall below
					// overwrites it with what is paid.
					double dbActualCurrentCorp = rs2.getDouble("PayCurrentCorp") - rs2.getDouble("ActualCurrentCorp");
					double dbActualDefaultCorp = rs2.getDouble("PayDefaultCorp") - rs2.getDouble("ActualDefaultCorp");
					double dbActualOverdueCorp = rs2.getDouble("PayOverdueCorp") - rs2.getDouble("ActualOverdueCorp");
					double dbActualInte = rs2.getDouble("PayInte") - rs2.getDouble("ActualInte");
					double dbActualInnerInte = rs2.getDouble("PayInnerInte") - rs2.getDouble("ActualInnerInte");
					double dbActualOutInte = rs2.getDouble("PayOutInte") - rs2.getDouble("ActualOutInte");
					double dbActualInnerInteFine = rs2.getDouble("PayInnerInteFine") - rs2.getDouble("ActualInnerInteFine");
					double dbActualOutInteFine = rs2.getDouble("PayOutInteFine") - rs2.getDouble("ActualOutInteFine");

					// 可用金额依次冲抵各项未还金额，剩余部分留给下一期
					double dRemainAmt;
					// Each owing variable keeps its full amount when the pool covers it, and is
					// overwritten with the part actually paid when the pool runs out. Example:
					// pool 100, outside fine 10, interest 30, overdue principal 80, others 0. The
					// bill records fine 10 and interest 30, then overdue principal 60. Default and
					// current principal are 0, and dPayAmt ends at 0.
					if (dPayAmt > dbActualOutInteFine) {
						dRemainAmt = dPayAmt - dbActualOutInteFine;
					} else {
						dbActualOutInteFine = dPayAmt;
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualInnerInteFine) {
						dRemainAmt = dRemainAmt - dbActualInnerInteFine;
					} else {
						dbActualInnerInteFine = dRemainAmt;
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualOutInte) {
						dRemainAmt = dRemainAmt - dbActualOutInte;
					} else {
						dbActualOutInte = dRemainAmt;
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualInnerInte) {
						dRemainAmt = dRemainAmt - dbActualInnerInte;
					} else {
						dbActualInnerInte = dRemainAmt;
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualInte) {
						dRemainAmt = dRemainAmt - dbActualInte;
					} else {
						dbActualInte = dRemainAmt;
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualOverdueCorp) {
						dRemainAmt = dRemainAmt - dbActualOverdueCorp;
					} else {
						dbActualOverdueCorp = dRemainAmt;
						dRemainAmt = 0.0;
					}
					if (dRemainAmt > dbActualDefaultCorp) {
						dRemainAmt = dRemainAmt - dbActualDefaultCorp;
					} else {
						dbActualDefaultCorp = dRemainAmt;
						dRemainAmt = 0.0;
					}
					// Whatever is left after current principal becomes dPayAmt and is carried into
					// the next unpaid period. Each period visited gets its own bill.
					if (dRemainAmt > dbActualCurrentCorp) {
						dPayAmt = dRemainAmt - dbActualCurrentCorp;
					} else {
						dbActualCurrentCorp = dRemainAmt;
						dPayAmt = 0.0;
					}

					// A new map and bill number for each period that the loop reaches.
					HashMap dataMap = new HashMap();
					iMaxBillNo++;
					String billNo = sAccDate8 + NumberTools.lPad(iMaxBillNo, 8, '0');
					String serialNo = transNo + billNo;
					dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
					dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());
					// Pay* amounts are copied from the schedule unchanged, while Actual* amounts
					// are the rounded allocations.
					dataMap = SetInputPara(dataMap, "PayCurrentCorp", rs2.getDouble("PayCurrentCorp"), false);
					dataMap = SetInputPara(dataMap, "PayInte", rs2.getDouble("PayInte"));
					dataMap = SetInputPara(dataMap, "ActualCurrentCorp", NumberTools.round(dbActualCurrentCorp, 2), false);
					dataMap = SetInputPara(dataMap, "ActualInte", NumberTools.round(dbActualInte, 2));
					dataMap = SetInputPara(dataMap, "PayDefaultCorp", rs2.getDouble("PayDefaultCorp"), false);
					dataMap = SetInputPara(dataMap, "PayInnerInte", rs2.getDouble("PayInnerInte"), false);
					dataMap = SetInputPara(dataMap, "ActualDefaultCorp", NumberTools.round(dbActualDefaultCorp, 2), false);
					dataMap = SetInputPara(dataMap, "ActualInnerInte", NumberTools.round(dbActualInnerInte, 2));
					dataMap = SetInputPara(dataMap, "PayOverdueCorp", rs2.getDouble("PayOverdueCorp"), false);
					dataMap = SetInputPara(dataMap, "PayOutInte", rs2.getDouble("PayOutInte"), false);

					dataMap = SetInputPara(dataMap, "ActualOverdueCorp", NumberTools.round(dbActualOverdueCorp, 2));
					dataMap = SetInputPara(dataMap, "ActualOutInte", NumberTools.round(dbActualOutInte, 2));
					dataMap = SetInputPara(dataMap, "PayInnerInteFine", rs2.getDouble("PayInnerInteFine"), false);
					dataMap = SetInputPara(dataMap, "PayOutInteFine", rs2.getDouble("PayOutInteFine"), false);
					dataMap = SetInputPara(dataMap, "ActualInnerInteFine", NumberTools.round(dbActualInnerInteFine, 2));
					dataMap = SetInputPara(dataMap, "ActualOutInteFine", NumberTools.round(dbActualOutInteFine, 2));

					dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID(), false);
					dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod(), false);
					dataMap = SetInputPara(dataMap, "TransNo", transNo, false);
					dataMap = SetInputPara(dataMap, "BillNo", billNo, false);
					dataMap = SetInputPara(dataMap, "SerialNo", serialNo, false);
					dataMap = SetInputPara(dataMap, "BillType", "22", false);
					// AccountFlag is fixed at "0" and ReturnChannel at "30" for these bills.
					dataMap = SetInputPara(dataMap, "AccountFlag", "0", false);
					dataMap = SetInputPara(dataMap, "AccDate", accDate, false);
					dataMap = SetInputPara(dataMap, "DeductType", "B", false);
					dataMap = SetInputPara(dataMap, "ReturnChannel", "30", false);
					dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo, false);
					dataMap = SetInputPara(dataMap, "STerm", rs2.getInt("STerm"), false);
					dataMap = SetInputPara(dataMap, "AheadNum", rs2.getInt("AheadNum"), false);
					dataMap = SetInputPara(dataMap, "PayDate", rs2.getString("PayDate"), false);
					dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency(), false);
					dataMap = SetInputPara(dataMap, "DeductAccNo", rs2.getString("DeductAccNo"), false);
					dataMap = SetInputPara(dataMap, "DeductAccNo1", rs2.getString("DeductAccNo1"), false);
					dataMap = SetInputPara(dataMap, "DeductAccNo2", rs2.getString("DeductAccNo2"), false);
					dataMap = SetInputPara(dataMap, "LoanBalance", loanBalance.getNormalBalance() + loanBalance.getOverDueBalance(), false);
					dataMap = SetInputPara(dataMap, "OverDueInte", rs2.getDouble("OverDueInte"), false);

					dataMap = SetInputPara(dataMap, "BusinessSubType", loanBalance.getBusinessSubType());
					dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
					// BankFlag becomes "0" for empty, null or "PAB", and "1" for "SDB". Any other
					// value leaves BankFlag unset in dataMap.
					if ("".equals(loanBalance.getBankFlag()) || loanBalance.getBankFlag() == null
							|| "PAB".equals(loanBalance.getBankFlag())) {
						dataMap = SetInputPara(dataMap, "BankFlag", "0");
					} else if (loanBalance.getBankFlag().equals("SDB")) {
						dataMap = SetInputPara(dataMap, "BankFlag", "1");
					}

					// The allocation reaches the bill, schedule and balance through these calls,
					// before the map is changed for LedgerDeal.
					CalcLoanPay clt = new CalcLoanPay();
					clt.CalcBackBill(dataMap, backBill);
					clt.CalcLoanBackStatus(dataMap, loanBackStatus);
					clt.CalcLoanBalance(dataMap, loanBalance);

					// These overrides run after CalcBackBill, CalcLoanBackStatus and
					// CalcLoanBalance, so the bill, schedule and balance keep the allocated
					// amounts. LedgerDeal sees only the values set here: ActualInte becomes the
					// negative of the overdue principal paid, and every fine and other interest
					// field is 0. Example: 60 paid to overdue principal gives ActualOverdueCorp
					// 60.00 and ActualInte -60.00.
					dataMap = SetInputPara(dataMap, "ActualOverdueCorp", NumberTools.round(dbActualOverdueCorp, 2));
					dataMap = SetInputPara(dataMap, "ActualInte", NumberTools.round(0.0 - dbActualOverdueCorp, 2));
					dataMap = SetInputPara(dataMap, "ActualInnerInteFine", 0.0);
					dataMap = SetInputPara(dataMap, "ActualOutInteFine", 0.0);
					dataMap = SetInputPara(dataMap, "ActualOutInte", 0.0);
					dataMap = SetInputPara(dataMap, "ActualInnerInte", 0.0);

					LedgerDeal(ledgerDetail, ledgerGeneral, dataMap,
							register("LoanBalance", loanBalance).register("BackBill", backBill));

					// The bill and schedule are queued for each period, after LedgerDeal.
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();

					dateList.add(billNo);
				}
				rs2.close();

				// Balance updates from all periods of this GJJ row accumulate in the one
				// loanBalance object. It is queued once here, after the period loop.
				loanBalance.UpdateLoanBalance();

				// 更新归集户已用金额
				psUpdate.setDouble(1, rsGJJ.getDouble("PayAmt") - dPayAmt);
				// useAmt grows by the available amount minus what was carried past the last
				// period. Example: 100 available and 0 left add 100, while 150 available with 40
				// left over add 110.
				psUpdate.setString(2, rsGJJ.getString("LoanNo"));
				psUpdate.addBatch();

				// Counted per GJJ row, not per bill. Each flush also runs the useAmt updates and
				// the fine update for the listed bill numbers before the commit.
				if (++batchCount >= 500) {
					batchCount = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();

					psUpdate.executeBatch();
					backBill2.batchUpdateInteFine(dateList, conn);

					conn.commit();
					dateList.clear();
				}
			}

			// Final flush, including the remaining useAmt updates, followed by the commit.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			psUpdate.executeBatch();
			backBill2.batchUpdateInteFine(dateList, conn);
			dateList.clear();

			conn.commit();

			backBill.close();
			backBill2.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();

			rsGJJ.close();
			ps.close();
			psGJJ.close();
			ps2.close();
			psUpdate.close();

		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
}
