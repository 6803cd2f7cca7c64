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
 * IRR手工还款记账交易（200402）
 */
public class TransPayHandirrPayAcc_200402 extends TransProvider implements
		TransactionImpl {
	/**
	 * Delegates to HandirrPayAcc with the transaction number, bill number, returnChannel and
	 * connection; accDate and componentData are not passed on along this path.
	 */
	public void execute(String transNo, String billNo, String accDate,
			String returnChannel, ASValuePool componentData, Connection conn)
			throws Exception {

		this.HandirrPayAcc(transNo, billNo, returnChannel, conn);

	}

	/**
	 * 校验还款金额是否超过 各科目欠息余额
	 */
	public boolean check(String PutOutNO, int STerm, int AheadNum,
			double OverdueCorp, double Inte, double InnerInte, double OutInte,
			double InnerInteFine, double OutInteFine, Connection conn)
			throws Exception {

		// Returns true when the posted amounts do not fit the term, and every caller treats true
		// as an error and throws the possible-duplicate-voucher exception. isPayOver starts true
		// and is cleared only when the query below finds a matching row.
		String sql = "";
		Statement stmt = null;
		ResultSet rs = null;
		boolean isPayOver = true;

		// A row matches only if, for this loan, term and prepayment number, every remaining
		// balance (Pay minus Actual) is at least the amount being posted, the term is still
		// unsettled (PayOffFlag '0'), and the term is due. A scheduled row (aheadnum 0) needs a
		// PayDate no later than the loan's calcdayintedate; a prepayment row (aheadnum 1 or more)
		// needs an AccDate no later than the system business date. Example: PayInte 100 and
		// ActualInte 40 leave 60, so posting Inte 70 finds no row and check returns true.
		sql = "select * from LoanBack_Status where PutOutNo='"
				+ StringEscapeUtils.escapeSql(PutOutNO) + "' and Sterm="
				+ STerm + " and AheadNum=" + AheadNum
				+ " and PayOverdueCorp-ActualOverdueCorp>=" + OverdueCorp
				+ " and PayInte-ActualInte>=" + Inte
				+ " and PayInnerInte-ActualInnerInte>=" + InnerInte
				+ " and PayOutInte-ActualOutInte>=" + OutInte
				+ " and PayInnerInteFine-ActualInnerInteFine>=" + InnerInteFine
				+ " and PayOutInteFine-ActualOutInteFine>=" + OutInteFine
				+ " and PayOffFlag='0'"
				+ " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"
				+ StringEscapeUtils.escapeSql(PutOutNO)
				+ "' ) and aheadnum = 0) or "
				+ " (aheadnum >= 1 and AccDate <='"
				+ SystemConfig.getBusinessDate(conn) + "'))";
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		// One matching row is enough; none of its columns are read.
		if (rs.next()) {
			isPayOver = false;
		}
		rs.close();
		stmt.close();

		return isPayOver;
	}

	/**
	 * 校验进展表欠息是否全部还清
	 */
	public String checkFinsh(String PutOutNO, int STerm, int AheadNum,
			double OverdueCorp, double Inte, double InnerInte, double OutInte,
			double InnerInteFine, double OutInteFine, double PayAmount1,
			Connection conn) throws Exception {

		String sql = "";
		// Returns "0" when posting these amounts would leave every component of the term at
		// exactly zero, otherwise "1". Unlike check, this query applies no PayOffFlag or due-date
		// condition.
		String payOffFlag = "1";
		Statement stmt = null;
		ResultSet rs = null;

		// Each condition subtracts the posted amount inside SQL and compares the result with 0, so
		// the match must be exact. Example: PayOverdueCorp 500, ActualOverdueCorp 200 and
		// OverdueCorp 300 give 500-200-300=0. A posting of 299.99 leaves 0.01, and the term then
		// counts as not finished. The management fee column payamount1 is tested alongside the
		// interest and fine components.
		sql = "select * from LoanBack_Status where PutOutNo='"
				+ StringEscapeUtils.escapeSql(PutOutNO) + "' and Sterm="
				+ STerm + " and AheadNum=" + AheadNum
				+ " and PayOverdueCorp-ActualOverdueCorp-" + OverdueCorp
				+ "=0 and PayInte-ActualInte-" + Inte + "=0"
				+ " and PayInnerInte-ActualInnerInte-" + InnerInte
				+ "=0 and PayOutInte-ActualOutInte-" + OutInte + "=0"
				+ " and PayInnerInteFine-ActualInnerInteFine-" + InnerInteFine
				+ "=0" + " and PayOutInteFine-ActualOutInteFine-" + OutInteFine
				+ "=0" + " and payamount1-ActualPayAmount1- " + PayAmount1 + "=0";
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		if (rs.next()) {
			payOffFlag = "0";
		}
		rs.close();
		stmt.close();

		return payOffFlag;
	}

	/**
	 * 检查该期是否已有指定科目的贷方费用流水
	 */
	public String checkAGVFee(String PutOutNo, int Sterm, int AheadNum,
			Connection conn) throws Exception {

		String sql = "";
		// Returns "0" when this loan's bill for the given term and prepayment number is also the
		// bill of a ledger_detail credit entry on either listed subject number, with a transaction
		// id beginning 7003 or 2004; otherwise returns "1".
		String payOffFlag = "1";
		Statement stmt = null;
		ResultSet rs = null;

		// The inner select collects the bill numbers of such ledger entries for the loan, where
		// creditamt is above 0. The outer select keeps only those whose back_bill row has this
		// sterm and aheadnum. Only existence is tested, through select 1.
		sql = "select 1 from back_bill where billno in (select billno from ledger_detail where (transid like '7003%' or transid like '2004%') "
				+ " and putoutno='"
				+ StringEscapeUtils.escapeSql(PutOutNo)
				+ "' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"
				+ StringEscapeUtils.escapeSql(PutOutNo) + "'  " + " and sterm=" + Sterm + " and aheadnum= "
				+ AheadNum + "";

		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		if (rs.next()) {
			payOffFlag = "0";
		}
		rs.close();
		stmt.close();

		return payOffFlag;

	}

	/**
	 * 校验还款金额是否超过 各科目欠息余额
	 */
	public boolean checkBalance(String PutOutNO, String SubjectNo,
			double ConsultFee, Connection conn) throws Exception {

		String sql = "";
		Statement stmt = null;
		ResultSet rs = null;
		// Returns true when no ledger_general row of this loan and subject holds a combined
		// balance large enough for the fee; callers then throw the duplicate-voucher exception.
		boolean isPayOver = true;

		// debitbalance+creditbalance is compared with ConsultFee, so the row is found only if at
		// least that much stands on the subject. Example: balances 30 and 20 give 50. A fee of 80
		// finds no row and the method returns true; a fee of 50 finds the row and it returns
		// false.
		sql = "select * from ledger_general where PutOutNo='"
				+ StringEscapeUtils.escapeSql(PutOutNO) + "'"
				+ " and (debitbalance+creditbalance)>=" + ConsultFee
				+ " and subjectno='" + StringEscapeUtils.escapeSql(SubjectNo) + "'";
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		if (rs.next()) {
			isPayOver = false;
		}
		rs.close();
		stmt.close();

		return isPayOver;
	}

	/**
	 * IRR手工还款记账交易
	 * 
	 * @param TransNo
	 *            交易号
	 * @param BillNo
	 *            笔据流水号
	 * @throws Exception
	 */
	public void HandirrPayAcc(String TransNo, String BillNo,
			String returnChannel, Connection conn) throws Exception {

		// Posts one unposted IRR repayment bill. It reads the bill, splits the fee it collected
		// into fee interest and fee principal, picks the cash flow amount, builds a new bill from
		// it, updates the term's progress row and writes ledger entries. stmt and rs hold the
		// source bill query and are closed at the very end.
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String AccountFlag = "";
		double Cashflow = 0;

		LedgerDetail LedgerDetail = new LedgerDetail();// 账务流水表
		LedgerGeneral LedgerGeneral = new LedgerGeneral();// 账务子账表
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息表
		BackBill BackBill = new BackBill();// 还款清单
		LoanBackStatus LoanBackStatus = new LoanBackStatus();// 还款进展表

		// Remaining fee principal and fee interest of this term (due minus paid). They are filled
		// from loanback_status below and stay 0 when no progress row exists.
		double FeeCorp = 0.0d;
		double FeeInte = 0.0d;
		// Every entity is opened on the same connection before anything is queued. The
		// Insert/Update calls below only queue work, executeBatch runs it and close ends it, so
		// this order must be kept.
		BackBill.OpenInsertBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBackStatus.OpenInsertLoanBackStatus(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		HashMap inputPara = new HashMap();
		// Only a bill with BillStatus '0' is taken. When none matches, the if block is skipped and
		// the method just closes everything without posting.
		stmt = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
						+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
						+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,"
						+ "ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,"
						+ "dcStatus,batchserialno,transchannel"
						+ "  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		stmt.setString(1, BillNo);
		rs = stmt.executeQuery();
		// Each amount is stored under the key name that CalcLoanPay and LedgerDeal look up, so key
		// spellings such as ActualPayAmount1 or dcActualCorp must stay exactly as they are.
		if (rs.next()) {
			inputPara = SetInputPara(inputPara, "PayInte",
					rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte",
					rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInte",
					rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte",
					rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp",
					rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayOutInte",
					rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp",
					rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOutInte",
					rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInteFine",
					rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine",
					rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine",
					rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine",
					rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "PayAmount1",
					rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "PayMoney",
					rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara, "ActualPayMoney",
					rs.getDouble("ActualPayMoney"));
			inputPara = SetInputPara(inputPara, "dcPayCorp",
					rs.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara, "dcActualCorp",
					rs.getDouble("dcActualCorp"));
			inputPara = SetInputPara(inputPara, "dcPayInte",
					rs.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara, "dcActualInte",
					rs.getDouble("dcActualInte"));
			inputPara = SetInputPara(inputPara, "dcPayInnerFine",
					rs.getDouble("dcPayInnerFine"));
			inputPara = SetInputPara(inputPara, "dcActualInnerFine",
					rs.getDouble("dcActualInnerFine"));
			inputPara = SetInputPara(inputPara, "dcPayOutFine",
					rs.getDouble("dcPayOutFine"));
			inputPara = SetInputPara(inputPara, "dcActualOutFine",
					rs.getDouble("dcActualOutFine"));
			inputPara = SetInputPara(inputPara, "dcPayDate",
					rs.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara, "dcStatus",
					rs.getString("dcStatus"));
			inputPara = SetInputPara(inputPara, "batchserialno",
					rs.getString("batchserialno"));
			inputPara = SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));

			// LoanBalance is loaded here, before the fee split, because the cash flow rule below
			// depends on its bank code number.
			LoanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);

			// 获取费用信息
			PreparedStatement pstmt1 = conn
					.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, "
							+ "(feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "
							+ " and putoutno=? "
							+ " and  aheadnum=?");
			// The fee remainders and cashflow are read for the bill's own term and prepayment
			// number; if no progress row matches, FeeInte, FeeCorp and Cashflow keep their zero
			// values.
			pstmt1.setInt(1, rs.getInt("STerm"));
			pstmt1.setString(2, rs.getString("PutOutNo"));
			pstmt1.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs1 = pstmt1.executeQuery();
			if (rs1.next()) {
				FeeInte = rs1.getDouble("feeinte");
				FeeCorp = rs1.getDouble("feecorp");
				Cashflow = rs1.getDouble("cashflow");
			}
			rs1.close();
			pstmt1.close();
			// This branch runs when the collected fee (ActualpayAmount1) is below the fee due
			// (PayAmount1): only what was collected is split. Otherwise the else branch records
			// the whole remaining fee interest and fee principal of the term.
			if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")) {
				// 实收费用不足时，先冲费用利息，剩余部分冲费用本金
				double FeeCorpPay = rs.getDouble("ActualpayAmount1") - FeeInte;
				if (FeeCorpPay > 0) {
					// FeeInte can be 0 or below when the term's fee interest is already paid. Zero
					// fee interest is then recorded and all of FeeCorpPay goes to fee principal.
					if (FeeInte > 0) {
						// The Pay* key receives the amount rounded to 2 decimals, while the
						// Actual* key keeps the unrounded amount.
						inputPara = SetInputPara(inputPara, "PayFeeInte",
								NumberTools.round(FeeInte, 2));
						inputPara = SetInputPara(inputPara, "ActualPayfeeInte",
								FeeInte);
					} else {
						inputPara = SetInputPara(inputPara, "PayFeeInte", 0);
						inputPara = SetInputPara(inputPara, "ActualPayfeeInte", 0);
					}
					inputPara = SetInputPara(inputPara, "PayFeeCorp",
							NumberTools.round(FeeCorpPay, 2));
					inputPara = SetInputPara(inputPara, "ActualFeeCorp",
							FeeCorpPay);
				} else {
					inputPara = SetInputPara(inputPara, "PayFeeInte",
							rs.getDouble("ActualpayAmount1"));
					inputPara = SetInputPara(inputPara, "ActualPayfeeInte",
							rs.getDouble("ActualpayAmount1"));
					inputPara = SetInputPara(inputPara, "PayFeeCorp", 0);
					inputPara = SetInputPara(inputPara, "ActualFeeCorp", 0);
				}

				// For the three listed bank code numbers, the cash flow is the sum of the four dc
				// actual amounts. For every other bank code it is actual overdue principal plus
				// the three actual interest components. Example: 500 + 40 + 0 + 0 = 540.
				if ("RL20160427000001".equals(LoanBalance.getBankCodeNo())
						|| "RL20160801000001".equals(LoanBalance
								.getBankCodeNo())
						|| "RL20160509000001".equals(LoanBalance
								.getBankCodeNo())) {
					inputPara = SetInputPara(inputPara,
							"PayCashFlow", (rs.getDouble("dcActualCorp")
									+ rs.getDouble("dcActualInte")
									+ rs.getDouble("dcActualInnerFine") + rs
									.getDouble("dcActualOutFine")));
				} else {
					inputPara = SetInputPara(inputPara,
							"PayCashFlow", (rs.getDouble("ActualOverdueCorp")
									+ rs.getDouble("ActualInte")
									+ rs.getDouble("ActualInnerInte") + rs
									.getDouble("ActualOutInte")));
				}
			} else {
				// Full fee collected: the term's whole remaining fee interest and fee principal
				// are recorded, again rounded under the Pay* keys and unrounded under the Actual*
				// keys.
				inputPara = SetInputPara(inputPara, "PayFeeInte",
						NumberTools.round(FeeInte, 2));
				inputPara = SetInputPara(inputPara, "ActualPayfeeInte", FeeInte);
				inputPara = SetInputPara(inputPara, "PayFeeCorp",
						NumberTools.round(FeeCorp, 2));
				inputPara = SetInputPara(inputPara, "ActualFeeCorp", FeeCorp);
				// The cash flow rule here is the same as in the branch above, so PayCashFlow
				// depends only on the bank code and not on whether the fee was fully collected.
				if ("RL20160427000001".equals(LoanBalance.getBankCodeNo())
						|| "RL20160801000001".equals(LoanBalance
								.getBankCodeNo())
						|| "RL20160509000001".equals(LoanBalance
								.getBankCodeNo())) {
					inputPara = SetInputPara(inputPara,
							"PayCashFlow", (rs.getDouble("dcActualCorp")
									+ rs.getDouble("dcActualInte")
									+ rs.getDouble("dcActualInnerFine") + rs
									.getDouble("dcActualOutFine")));
				} else {
					inputPara = SetInputPara(inputPara,
							"PayCashFlow", (rs.getDouble("ActualOverdueCorp")
									+ rs.getDouble("ActualInte")
									+ rs.getDouble("ActualInnerInte") + rs
									.getDouble("ActualOutInte")));
				}
			}

			// For every bank code, PayFineAmt is the actual inner interest fine plus the actual
			// outer interest fine; for example, 3.2 + 1.8 gives 5.0.
			if ("RL20160509000001".equals(LoanBalance.getBankCodeNo())
					|| "RL20160801000001".equals(LoanBalance.getBankCodeNo())) {
				inputPara = SetInputPara(
						inputPara,
						"PayFineAmt",
						(rs.getDouble("ActualInnerInteFine") + rs
								.getDouble("ActualOutInteFine")));
			} else {
				inputPara = SetInputPara(
						inputPara,
						"PayFineAmt",
						(rs.getDouble("ActualInnerInteFine") + rs
								.getDouble("ActualOutInteFine")));
			}
			// Both SerialNo and the BillNo key are TransNo followed by the source bill number, so
			// the inserted bill gets a number distinct from the source bill it was built from.
			String SerialNo = TransNo + BillNo;

			// The management fee keys copy the fee principal and fee interest decided above, so
			// they always equal ActualFeeCorp and ActualPayfeeInte.
			inputPara = SetInputPara(inputPara, "ManagerFeeCorp",
					getDoubleInputPara(inputPara, "ActualFeeCorp"));
			inputPara = SetInputPara(inputPara, "ManagerFeeInte",
					getDoubleInputPara(inputPara, "ActualPayfeeInte"));
			System.out.println("##########################="
					+ getDoubleInputPara(inputPara, "ActualFeeCorp"));
			System.out.println("##########################="
					+ getDoubleInputPara(inputPara, "ActualPayfeeInte"));
			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", (TransNo + BillNo));
			inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			// This path fixes DeductType "B" and, further down, BillType "03" instead of copying
			// the source bill's type.
			inputPara = SetInputPara(inputPara, "DeductType", "B");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "BillType", "03");
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));
			inputPara = SetInputPara(inputPara, "Currency",
					LoanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					LoanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					LoanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					LoanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara, "CustomerType",
					LoanBalance.getCustomerType());
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					LoanBalance.getBankCodeNo());
			// The deferred fee, period fee and consult fee items are posted as zero on this path.
			inputPara = SetInputPara(inputPara, "MonyInte", 0);
			inputPara = SetInputPara(inputPara, "PayMonyInte", 0);
			inputPara = SetInputPara(inputPara, "ConFeeInte", 0);
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					LoanBalance.getTopBusinessType());

			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"),
					rs.getDouble("ActualPayAmount1"), conn);

			checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"), conn);
			double monyInte = 0.0; // 递延费用
			double payFeeInte = 0.0; // 期内费用
			double conFeeInte = 0.0; // 顾问费
			// 获取费用信息
			PreparedStatement pstmtA = conn
					.prepareStatement("select feedeferredvalue, feeinte,confee"
							+ " from loanback_status where sterm=?"
							+ " and putoutno=?");
			pstmtA.setInt(1, rs.getInt("STerm"));
			pstmtA.setString(2, rs.getString("PutOutNo"));
			ResultSet rsA = pstmtA.executeQuery();
			if (rsA.next()) {
				monyInte = rsA.getDouble("feedeferredvalue");
				payFeeInte = rsA.getDouble("feeinte");
				conFeeInte = rsA.getDouble("confee");
			}
			rsA.close();
			pstmtA.close();

			String paydate = ""; // 最早未结清期的还款日
			String Sqlloan = "select min(ls.paydate) as PayDate from loanback_status ls"
					+ " where ls.putoutno=?"
					+ " and ls.payoffflag='0' and ls.paydate<='"
					+ StringEscapeUtils.escapeSql(returnChannel) + "'".toString() + " ";
			String PayDate = null;
			PreparedStatement stmtloan = conn.prepareStatement(Sqlloan);
			stmtloan.setString(1, rs.getString("PutOutNo"));
			ResultSet rsloan = stmtloan.executeQuery();
			if (rsloan.next()) {
				paydate = DataConvert.toString(rsloan.getString("PayDate"));
			}
			rsloan.close();
			stmtloan.close();
			if (paydate == "") {
				paydate = returnChannel;
			}
			// CalcBackBill fills BackBill from inputPara. The source bill's batch serial number is
			// then set on it, and CalcLoanIRRBackStatus fills the progress row from the same map.
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(inputPara, BackBill);
			BackBill.setBatchSerialNo(getStringInputPara(inputPara,
					"batchserialno"));
			CalcLoanPay.CalcLoanIRRBackStatus(inputPara, LoanBackStatus);
			// Work is only queued here; the progress update, the new bill insert and the loan
			// balance update run when their executeBatch is called below.
			LoanBackStatus.UpdateSql();
			BackBill.InsertBackBill();

			// The loan balance update is queued with the values SetLoanBalance loaded, since no
			// calculator changes LoanBalance on this path.
			LoanBalance.UpdateLoanBalance();
			// LedgerDeal reads inputPara together with the registered LoanBalance and BackBill,
			// which must already be filled by the calculators. It queues its entries into
			// LedgerDetail and LedgerGeneral.
			LedgerDeal(
					LedgerDetail,
					LedgerGeneral,
					inputPara,
					register("LoanBalance", LoanBalance).register("BackBill",
							BackBill));
			// The batches run in the order bill, progress, loan balance, ledger detail, ledger
			// general, all on the caller's connection. Nothing is committed in this method, so
			// committing is left to the caller.
			BackBill.executeBatch(); // 流水
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch(); // 借据信息
			LedgerDetail.executeBatch(); // 账务流水
			LedgerGeneral.executeBatch(); // 账务科目
			BackBill.executeBatch(); // 流水
			// HandLedgerGeneral runs only after every batch has been executed, so its work on the
			// same connection sees the ledger rows written just before.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(
					inputPara, "PutOutNo"), conn);
		}

		// These closes run whether or not a source bill was found.
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();

		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();
	}

	/**
	 * 手动还款记账交易
	 * 
	 * @param TransNo
	 *            交易号
	 * @param BillNo
	 *            笔据流水号
	 * @throws Exception
	 */
	public void HandPayAcc(String TransNo, String BillNo, String AccDate,
			Connection conn) throws Exception {

		// Posts one unposted repayment bill in place. Unlike HandirrPayAcc, it updates the source
		// bill rather than inserting a new one, checks the amounts first and also derives the loan
		// status.
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String AccountFlag = "";

		HashMap inputPara = new HashMap();
		LedgerDetail LedgerDetail = new LedgerDetail();// 账务流水表
		LedgerGeneral LedgerGeneral = new LedgerGeneral();// 账务子账表
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息表
		BackBill BackBill = new BackBill();// 还款清单
		LoanBackStatus LoanBackStatus = new LoanBackStatus();// 还款进展表
		// BackBill is opened for update because the source bill row itself is rewritten;
		// LoanBackStatus gets both update and insert statements.
		BackBill.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBackStatus.OpenInsertLoanBackStatus(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		stmt = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
						+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
						+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,"
						+ "ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel"
						+ "  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		stmt.setString(1, BillNo);
		rs = stmt.executeQuery();
		if (rs.next()) {
			// check returns true when any actual amount exceeds what is still owed on the term,
			// the term is settled, or it is not yet due. A repeat posting whose amounts no longer
			// fit therefore fails here before anything is queued. Example: with overdue principal
			// 1000 owed and 1000 already recorded, nothing is left, so posting another 1000 finds
			// no row and throws.
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			// BillNo stays the source bill number so that UpdateBackBill addresses that row;
			// SerialNo prefixes it with TransNo.
			String SerialNo = TransNo + BillNo;

			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			// This path uses DeductType "S" and copies the source BillType, where HandirrPayAcc
			// uses "B" and "03".
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "BillType",
					rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));
			// The loan is loaded from the PutOutNo just stored in inputPara; every loan attribute
			// added below depends on this load.
			LoanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),
					conn);
			inputPara = SetInputPara(inputPara, "Currency",
					LoanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					LoanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					LoanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					LoanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					LoanBalance.getBankCodeNo());

			inputPara = SetInputPara(inputPara, "PayInte",
					rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte",
					rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInte",
					rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte",
					rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp",
					rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayOutInte",
					rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp",
					rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOutInte",
					rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInteFine",
					rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine",
					rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine",
					rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine",
					rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "PayAmount1",
					rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "PayMoney",
					rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara, "ActualPayMoney",
					rs.getDouble("ActualPayMoney"));
			inputPara = SetInputPara(inputPara, "CustomerType",
					LoanBalance.getCustomerType());
			inputPara = SetInputPara(inputPara, "dcPayCorp",
					rs.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara, "dcActualCorp",
					rs.getDouble("dcActualCorp"));
			inputPara = SetInputPara(inputPara, "dcPayInte",
					rs.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara, "dcActualInte",
					rs.getDouble("dcActualInte"));
			inputPara = SetInputPara(inputPara, "dcPayInnerFine",
					rs.getDouble("dcPayInnerFine"));
			inputPara = SetInputPara(inputPara, "dcActualInnerFine",
					rs.getDouble("dcActualInnerFine"));
			inputPara = SetInputPara(inputPara, "dcPayOutFine",
					rs.getDouble("dcPayOutFine"));
			inputPara = SetInputPara(inputPara, "dcActualOutFine",
					rs.getDouble("dcActualOutFine"));
			inputPara = SetInputPara(inputPara, "dcPayDate",
					rs.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara, "dcStatus",
					rs.getString("dcStatus"));
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					LoanBalance.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));
			// Only for TransNo "2701": PaySum is the total overdue principal plus interest over
			// all bills of type '11' of this loan, and nvl gives 0 when there are none. Example:
			// two such bills of 300+20 and 300+15 give 635.
			if (TransNo.equals("2701")) {
				PreparedStatement pstmtzb = conn
						.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum"
								+ " from back_bill bb where bb.billtype='11'"
								+ " and bb.putoutno=? ");
				pstmtzb.setString(1, LoanBalance.getPutOutNo());
				ResultSet rszb = pstmtzb.executeQuery();
				double paySum = 0.0;
				if (rszb.next()) {
					paySum = rszb.getDouble("paySum");
				}
				rszb.close();
				inputPara = SetInputPara(inputPara, "PaySum", paySum);

			}

			// The bill and the progress row are calculated from inputPara first, and the progress
			// update is executed at once, ahead of the other batches.
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(inputPara, BackBill);
			CalcLoanPay.CalcLoanBackStatus(inputPara, LoanBackStatus);
			LoanBackStatus.UpdateSql();
			LoanBackStatus.executeBatch();// 进展表，必须更新完
			// CalcLoanBalanceLoanStatus receives the connection and runs after that flush. Moving
			// the progress executeBatch after this call would let it run before those updates
			// reach the database.
			CalcLoanPay.CalcLoanBalanceLoanStatus(inputPara, LoanBalance, conn);

			BackBill.UpdateBackBill();
			// The loan balance update is queued after CalcLoanBalanceLoanStatus so that it carries
			// the values that call set on LoanBalance.
			LoanBalance.UpdateLoanBalance();
			LedgerDeal(
					LedgerDetail,
					LedgerGeneral,
					inputPara,
					register("LoanBalance", LoanBalance).register("BackBill",
							BackBill));
			BackBill.executeBatch(); // 流水

			LoanBalance.executeBatch(); // 借据信息
			LedgerDetail.executeBatch(); // 账务流水
			LedgerGeneral.executeBatch(); // 账务科目
			// For TransNo "2401" or "2001", CalcLoanPay2 runs after the ledger batches and before
			// HandLedgerGeneral, working through the same connection.
			if (TransNo.equals("2401") || TransNo.equals("2001")) {
				CalcLoanPay2 CalcLoanPay2 = new CalcLoanPay2();
				CalcLoanPay2.LoanBackStatus(inputPara, conn);
			}
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(
					inputPara, "PutOutNo"), conn);
		}

		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();
	}

	/**
	 * 提前结清记账交易
	 * 
	 * @param TransNo
	 *            交易号
	 * @param PutOutSerialNo
	 *            出账流水号
	 * @param PutOutNo
	 *            借据号
	 * @param AccDate
	 *            记账日期
	 * @throws Exception
	 */
	public void AutoPayOff(String TransNo, String PutOutSerialNo,
			String PutOutNo, String AccDate, Connection conn) throws Exception {

		// Posts an early payoff as bill type "08" without changing the repayment schedule. It
		// prorates the current term's fees to the payoff date, combines them with ledger balances
		// and the putout record, stores fee totals on business_putout, and posts one new bill with
		// its ledger entries.
		LedgerDetail LedgerDetail = new LedgerDetail();// 账务流水表
		LedgerGeneral LedgerGeneral = new LedgerGeneral();// 账务子账表
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息表
		BackBill BackBill = new BackBill();// 还款清单

		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn); // 账务子账表
		BackBill.OpenInsertBackBill(conn);

		HashMap inputPara = new HashMap();
		String FirstDisdate = "";
		// Keeps the caller's date, because AccDate may be moved below. The bill's AccDate and
		// SendDate and the unpaid-amount query all use this unshifted value.
		String Priorrecoverdate = AccDate; // 原记账日期
		// 取最后一笔放款流水的发生日期
		PreparedStatement pstmt = conn
				.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=?"
						+ " and ld.transid='700101'");
		pstmt.setString(1, PutOutNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			FirstDisdate = rs.getString("occurdate");
		}
		rs.close();
		pstmt.close();
		// newrecoverdate is one day after the latest disbursement entry; it replaces AccDate only
		// when the loan is too far behind, as tested below.
		String newrecoverdate = DateTools.getRelativeDate(FirstDisdate, "D", 1);
		String paydate = ""; // 最早未结清期的还款日
		// Finds the earliest unsettled term whose pay date is not after AccDate. When the query
		// yields an empty value, AccDate itself is used, which makes days 0.
		String Sqlloan = "select min(ls.paydate) as PayDate from loanback_status ls"
				+ " where ls.putoutno=?"
				+ " and ls.payoffflag='0' and ls.paydate<='"
				+ StringEscapeUtils.escapeSql(AccDate)
				+ "'".toString() + " ";
		String PayDate = null;
		PreparedStatement stmtloan = conn.prepareStatement(Sqlloan);
		stmtloan.setString(1, PutOutNo);
		ResultSet rsloan = stmtloan.executeQuery();
		if (rsloan.next()) {
			paydate = DataConvert.toString(rsloan.getString("PayDate"));
		}
		rsloan.close();
		stmtloan.close();
		if (paydate == "") {
			paydate = AccDate;
		}
		// 取与最早未结清还款日的天数差
		int days = DateTools.getDays(paydate, AccDate);
		LoanBalance.SetLoanBalance(PutOutNo, conn);
		// When the arrears exceed the bank's limit from getNotCalInte, AccDate becomes
		// newrecoverdate, so every later term lookup, proration and the fee totals use the day
		// after disbursement. Example: with a limit of 90, days 95 switches the date and days 90
		// does not.
		if (days > new GetLedgerDetailList().getNotCalInte(
				LoanBalance.getBankCodeNo(), conn)) {
			AccDate = newrecoverdate;
		}

		// Sterm and AheadNum are never changed, so the bill carries 0 for both.
		int Sterm = 0;
		int AheadNum = 0;
		double FeeCorpRemain = 0.0;
		String preRePayDate = "";
		String RePayDate = "";

		// 获取当期费用信息
		pstmt = conn
				.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// The query picks the term after the last one whose pay date is before AccDate, which is
		// the term running on AccDate, and reads its fee rates. If no earlier term exists,
		// max(sterm)+1 is null, nothing matches and the rates stay 0.
		pstmt.setString(1, PutOutNo);
		pstmt.setString(2, AccDate);
		pstmt.setString(3, PutOutNo);
		rs = pstmt.executeQuery();
		double feeinte = 0;
		int putoutday = 0;
		double feedeferredvalue = 0;
		double feecorp1 = 0;
		if (rs.next()) {
			putoutday = rs.getInt("putoutday");
			feedeferredvalue = rs.getDouble("feedeferredvalue");
			feeinte = rs.getDouble("feeinte");
			feecorp1 = rs.getDouble("FeeCorp");
			preRePayDate = rs.getString("paydate");
		}
		rs.close();
		pstmt.close();
		// When that term's pay date equals AccDate and days is exactly 80, the three fee rates are
		// zeroed, so no prorated fee is charged for the term.
		if (preRePayDate.equals(AccDate) && days == 80) {
			feedeferredvalue = 0;
			feeinte = 0;
			feecorp1 = 0;
		}
		// 获取前一期费用信息
		pstmt = conn
				.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// Reads the previous term's pay date, which starts the proration period, and that term's
		// remaining consult fee.
		pstmt.setString(1, PutOutNo);
		pstmt.setString(2, AccDate);
		pstmt.setString(3, PutOutNo);
		rs = pstmt.executeQuery();
		if (rs.next()) {
			RePayDate = rs.getString("paydate");
			FeeCorpRemain = rs.getDouble("confeeremain");
		}
		rs.close();
		pstmt.close();
		// In the first term there is no earlier term, so accrual starts from the disbursement date.
		if (RePayDate == null || "".equals(RePayDate)) {
			RePayDate = LoanBalance.getPutOutDate();
		}

		double PayCorpInte = 0.0;
		double LoanBalance1 = 0.0;
		double CorpInte = 0.0;

		double OverDueBalance = 0;
		double PayInnerInte = 0;
		double HoldBalance = 0;
		double PayAmount1 = 0;
		double PayInnerInteFine = 0;
		double LimitSum = 0;
		double PayOutFine = 0;
		double PayInteFine = 0;
		double TolAMt = 0;

		pstmt = conn
				.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout "
						+ " WHERE serialno=?");
		// TolAMT is summed in SQL as overdue balance plus inner interest plus both interest fines.
		// The other columns come from the same putout record, matched by PutOutSerialNo.
		pstmt.setString(1, PutOutSerialNo);
		rs = pstmt.executeQuery();
		if (rs.next()) {
			OverDueBalance = rs.getDouble("OverDueBalance");
			PayInnerInte = rs.getDouble("PayInnerInte");
			HoldBalance = rs.getDouble("holdbalance");
			PayAmount1 = rs.getDouble("PayAmount1");
			PayInnerInteFine = rs.getDouble("PayInnerInteFine");
			TolAMt = rs.getDouble("TolAMT");
			LimitSum = rs.getDouble("Limitsum");
			PayOutFine = rs.getDouble("PayOutFine");
			PayInteFine = rs.getDouble("PayInteFine");

		}
		rs.close();
		pstmt.close();

		double CorpInteAmt2 = 0;
		double FeeInteAmt2 = 0;
		double PayOutAMt = 0;
		// 截至记账日未还的费用本金及费用利息
		PreparedStatement psirr = conn
				.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		// Both sums run up to the possibly moved AccDate, so rows with a later pay date are not
		// counted.
		psirr.setString(1, AccDate);
		psirr.setString(2, PutOutNo);
		ResultSet rsirr = psirr.executeQuery();
		if (rsirr.next()) {
			CorpInteAmt2 = rsirr.getDouble("corp");
			FeeInteAmt2 = rsirr.getDouble("Inte");
		}
		rsirr.close();
		psirr.close();

		// 前一期还款日至记账日的天数
		int Paydays = DateTools.getDays(RePayDate, AccDate);
		// Draws a fresh bill number from the Back_Bill sequence; SerialNo is TransNo followed by
		// it.
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String SerialNo = TransNo + BillNo;

		inputPara = SetInputPara(inputPara, "TransNo", TransNo);
		inputPara = SetInputPara(inputPara, "BillNo", BillNo);
		inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
		// The bill's AccDate is the caller's unshifted date, and its PayDate is the previous
		// term's pay date (or the disbursement date), not the possibly moved AccDate.
		inputPara = SetInputPara(inputPara, "AccDate", Priorrecoverdate);
		inputPara = SetInputPara(inputPara, "DeductType", "S");
		inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
		inputPara = SetInputPara(inputPara, "STerm", Sterm);
		inputPara = SetInputPara(inputPara, "AheadNum", AheadNum);
		inputPara = SetInputPara(inputPara, "BillType", "08");
		inputPara = SetInputPara(inputPara, "PayDate", RePayDate);
		// SendDate is the unshifted date, a space, and the eight characters of getTodayNow()
		// starting at index 11.
		inputPara = SetInputPara(
				inputPara,
				"SendDate",
				new StringBuilder().append(Priorrecoverdate).append(" ")
						.append(StringFunction.getTodayNow().substring(11, 19))
						.toString());
		inputPara = SetInputPara(inputPara, "Currency",
				LoanBalance.getCurrency());
		inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
		inputPara = SetInputPara(inputPara, "LoanTerm",
				LoanBalance.getLoanTerm());
		inputPara = SetInputPara(inputPara, "BusinessType",
				LoanBalance.getBusinessType());
		inputPara = SetInputPara(inputPara, "GracePeriod",
				LoanBalance.getGracePeriod());
		inputPara = SetInputPara(inputPara, "CustomerType",
				LoanBalance.getCustomerType());
		inputPara = SetInputPara(inputPara, "BankCodeNo",
				LoanBalance.getBankCodeNo());
		inputPara = SetInputPara(inputPara, "TopBusinessType",
				LoanBalance.getTopBusinessType());
		// Monthly fee values are prorated as value / 30 * Paydays and rounded to 2 decimals.
		// Example: feedeferredvalue 300 and Paydays 12 give 120, and feeinte 90 gives 36.
		inputPara = SetInputPara(inputPara, "MonyInte",
				NumberTools.round(feedeferredvalue / 30 * Paydays, 2));
		inputPara = SetInputPara(inputPara, "PayMonyInte",
				NumberTools.round((feeinte / 30 * Paydays), 2));
		// ConFeeInte is not prorated; it is the previous term's remaining consult fee, rounded.
		inputPara = SetInputPara(inputPara, "ConFeeInte",
				NumberTools.round(FeeCorpRemain, 2));
		double FeeCorpinte0 = 0.0;
		double FeeCorpace0 = 0.0;
		// getBalance returns balances keyed by subject number. When the map is not empty, both
		// listed subjects must be present, because each Double is unboxed directly; an empty map
		// leaves both values at 0.
		HashMap h = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn);
		if (h.size() > 0) {
			FeeCorpinte0 = NumberTools.toDouble(((Double) h.get("240101002"))
					.doubleValue());
			FeeCorpace0 = NumberTools.toDouble(((Double) h.get("112201009"))
					.doubleValue());
		}

		double FeeCorp = 0.0;
		double TolFeeCorp = 0;
		double TolDCAMt = 0;
		// 求截至原记账日未还的本息及费用

		String Sqlpre = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,"
				+ "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=?"
				+ " and ls.paydate<=?";
		// This query uses Priorrecoverdate rather than the possibly moved AccDate, so terms due
		// between the two dates are still counted.
		PreparedStatement stmt = conn.prepareStatement(Sqlpre);
		stmt.setString(1, PutOutNo);
		stmt.setString(2, Priorrecoverdate);
		rs = stmt.executeQuery();
		if (rs.next()) {
			CorpInte = rs.getDouble("CorpInte");
			FeeCorp = rs.getDouble("FeeCorp");
		}
		stmt.close();
		rs.close();
		// 求代偿的利息及费用
		if ("3".equals(LoanBalance.getTransModle())
				|| "4".equals(LoanBalance.getTransModle())) {
			// For transfer modes "3" and "4", the figures are recomputed over all terms of the
			// loan with no date bound, from the dc columns. CorpInte is replaced, and the dc fines
			// are summed into PayOutAmt.
			Sqlpre = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,"
					+ "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,"
					+ "sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"
					+ "sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "
					+ "   from loanback_status ls where ls.putoutno=? ";
			stmt = conn.prepareStatement(Sqlpre);
			stmt.setString(1, PutOutNo);
			rs = stmt.executeQuery();
			if (rs.next()) {
				CorpInte = rs.getDouble("CorpInte");
				TolDCAMt = rs.getDouble("CorpSum");
				TolFeeCorp = rs.getDouble("FeeCorp");
				// 罚息
				PayOutAMt = rs.getDouble("PayOutAmt");
			}
			stmt.close();
			rs.close();
		}

		// PayCorpInte takes CorpInte only for transfer modes "2", "3" and "4"; for any other mode
		// it stays 0.
		if ("2".equals(LoanBalance.getTransModle())
				|| "3".equals(LoanBalance.getTransModle())
				|| "4".equals(LoanBalance.getTransModle())) {
			PayCorpInte = CorpInte;
		}
		// This is the remaining deferred fee after this period's share: ledger balance minus
		// prorated deferred fee. Example: balance 1000, rate 300 and Paydays 12 give 1000 - 120 =
		// 880. PayDeferFeeAmt below uses the same formula.
		inputPara = SetInputPara(inputPara, "PayDeferFee",
				NumberTools.round(FeeCorpinte0 - feedeferredvalue / 30 * Paydays, 2));
		// Only transfer mode "1" uses TolAMt; in every other mode PayDaiAmt and PayAmt are 0.
		if ("1".equals(LoanBalance.getTransModle())) {
			LoanBalance1 = TolAMt;
		}
		inputPara = SetInputPara(inputPara, "PayDaiAmt",
				NumberTools.round(LoanBalance1, 2));
		inputPara = SetInputPara(inputPara, "PayAmt",
				NumberTools.round(LoanBalance1, 2));
		// Remaining fee principal is the ledger balance, minus unpaid fee principal of due terms,
		// minus this term's prorated fee principal. Example: 2000 - 300 - 150/30*12 = 1640.
		// PayCorpFeeAmt below holds the same value.
		inputPara = SetInputPara(inputPara, "PayCorpAmt",
				NumberTools.round(FeeCorpace0 - CorpInteAmt2
						- feecorp1 / 30 * Paydays, 2));
		inputPara = SetInputPara(inputPara, "PayDeferFeeAmt",
				NumberTools.round(FeeCorpinte0 - feedeferredvalue / 30 * Paydays, 2));
		// Inner interest net of the held balance, used in both amount branches below.
		double NetInnerInte = PayInnerInte - HoldBalance;
		inputPara = SetInputPara(
				inputPara,
				"PayCorpFeeAmt",
				NumberTools.round(FeeCorpace0 - CorpInteAmt2
						- feecorp1 / 30 * Paydays, 2));

		inputPara = SetInputPara(inputPara, "PayDaiCorpInteAmt",
				NumberTools.round(PayCorpInte, 2));
		// In both branches, PayAcountAmt equals PayDaiChangAmt minus PayCorpInte. Modes "3"/"4"
		// start from overdue balance plus inner interest plus the dc fines, and only there is
		// PayDaiChangAmt stored unrounded. Other modes start from LimitSum plus net inner
		// interest. Example for other modes: 10000 + 50 + 200 + 5 + 3 gives 10258, and
		// PayAcountAmt 10058 when PayCorpInte is 200.
		if ("3".equals(LoanBalance.getTransModle())
				|| "4".equals(LoanBalance.getTransModle())) {
			inputPara = SetInputPara(inputPara, "PayDaiChangAmt",
					OverDueBalance + PayInnerInte + PayOutAMt + PayOutFine
							+ PayInteFine);
			inputPara = SetInputPara(inputPara, "PayAcountAmt",
					NumberTools.round(OverDueBalance + PayInnerInte + PayOutAMt
							+ PayOutFine + PayInteFine - PayCorpInte, 2));
		} else {
			inputPara = SetInputPara(inputPara, "PayDaiChangAmt",
					NumberTools.round(LimitSum + NetInnerInte + PayCorpInte
							+ PayOutFine + PayInteFine, 2));
			inputPara = SetInputPara(inputPara, "PayAcountAmt",
					NumberTools.round(LimitSum + NetInnerInte + PayOutFine
							+ PayInteFine, 2));
		}

		// The LimitSum, NetInnerInte and PayCorpInte terms cancel. PayLossAmt is therefore the
		// fee-principal balance minus this term's prorated fee principal, minus the deferred-fee
		// balance and its prorated share, stored unrounded. Example: 2000 - 60 - 1000 - 120 = 820.
		double PayAmt1 = LimitSum + NetInnerInte + FeeCorpace0 - feecorp1 / 30
				* Paydays + PayCorpInte - FeeCorpinte0 - feedeferredvalue / 30
				* Paydays - (LimitSum + NetInnerInte + PayCorpInte);
		inputPara = SetInputPara(inputPara, "PayLossAmt", PayAmt1);

		// Fee interest and fee principal still owed at payoff are the unpaid amounts of due terms
		// plus this term's prorated share. Example: 40 + 90/30*12 = 76. Both are stored on the
		// putout record, where IrrRepayLoan reads them back as payfeeinte and payfeecorp.
		double FeeInte1 = FeeInteAmt2 + feeinte / 30 * Paydays;
		double FeeCorp1 = CorpInteAmt2 + feecorp1 / 30 * Paydays;
		stmt = conn
				.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		stmt.setDouble(1, FeeInte1);
		stmt.setDouble(2, FeeCorp1);
		stmt.setString(3, PutOutSerialNo);
		stmt.executeUpdate();
		stmt.close();

		// Only the new bill and its ledger entries are produced here, and the two ledger batches
		// run before the bill batch.
		CalcAheadPay CalcAheadPayOff = new CalcAheadPay();
		CalcAheadPayOff.CalcBackBill(inputPara, BackBill);

		BackBill.InsertBackBill();

		LedgerDeal(LedgerDetail, LedgerGeneral, inputPara, register(
				"LoanBalance", LoanBalance).register("BackBill", BackBill));
		LedgerDetail.executeBatch();
		LedgerGeneral.executeBatch();
		BackBill.executeBatch();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		BackBill.close();

	}

	/**
	 * 按费用利息、费用本金、罚息、本息的顺序冲抵还款金额并记账
	 */
	public void IrrRepayLoan(String TransNo, String PutOutNo, double PayAmt,
			double PayCorp, double OutInteFine, double InnerInteFine,
			LoanBalance LoanBalance, String AccDate, String flag,
			Connection conn) throws Exception {

		// Applies a payment against the fee amounts AutoPayOff stored on business_putout and posts
		// it as a bill of type "07". Any money left after every item is posted as PayDaiAmt.
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();

		// The caller's LoanBalance is opened here and closed at the end of this method. It must
		// already be loaded with SetLoanBalance, and the caller should not queue more work on it
		// afterwards.
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		BackBill.OpenInsertBackBill(conn);
		HashMap inputPara = new HashMap();
		double FeeCorp = 0.0d; // 费用信息
		double FeeInte = 0.0d;
		PreparedStatement stmt = conn
				.prepareStatement("select payfeeinte,payfeecorp from business_putout "
						+ " WHERE serialno=?");
		// The PutOutNo parameter is matched against business_putout.serialno, so callers pass the
		// putout serial number. Both fee amounts are rounded to 2 decimals and stay 0 when no row
		// exists.
		stmt.setString(1, PutOutNo);
		ResultSet rs = stmt.executeQuery();
		if (rs.next()) {
			FeeInte = NumberTools.round(rs.getDouble("payfeeinte"), 2);
			FeeCorp = NumberTools.round(rs.getDouble("payfeecorp"), 2);
		}
		rs.close();
		stmt.close();

		String serialno = DBFunction
				.getSerialNo("Back_Bill", "BillNo", "", null);
		String BillNo = serialno;
		String SerialNo = TransNo + BillNo;

		inputPara = SetInputPara(inputPara, "TransNo", TransNo);
		inputPara = SetInputPara(inputPara, "BillNo", BillNo);
		inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
		inputPara = SetInputPara(inputPara, "AccDate", AccDate);
		inputPara = SetInputPara(inputPara, "DeductType", "S");
		inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
		// STerm comes from the loan; AheadNum is passed as the string "0" and BillType as "07".
		inputPara = SetInputPara(inputPara, "STerm", LoanBalance.getSTerm());
		inputPara = SetInputPara(inputPara, "AheadNum", "0");
		inputPara = SetInputPara(inputPara, "BillType", "07");
		inputPara = SetInputPara(inputPara, "PayDate", AccDate);
		inputPara = SetInputPara(
				inputPara,
				"SendDate",
				new StringBuilder().append(AccDate).append(" ")
						.append(StringFunction.getTodayNow().substring(11, 19))
						.toString());
		inputPara = SetInputPara(inputPara, "Currency",
				LoanBalance.getCurrency());
		inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
		inputPara = SetInputPara(inputPara, "LoanTerm",
				LoanBalance.getLoanTerm());
		inputPara = SetInputPara(inputPara, "BusinessType",
				LoanBalance.getBusinessType());
		inputPara = SetInputPara(inputPara, "GracePeriod",
				LoanBalance.getGracePeriod());
		inputPara = SetInputPara(inputPara, "CustomerType",
				LoanBalance.getCustomerType());
		inputPara = SetInputPara(inputPara, "BankCodeNo",
				LoanBalance.getBankCodeNo());
		inputPara = SetInputPara(inputPara, "TopBusinessType",
				LoanBalance.getTopBusinessType());

		// Fee interest is paid first; if the payment does not cover it, fee interest is cut to the
		// payment and nothing is left. Example: PayAmt 1000, FeeInte 50, FeeCorp 200, outer fine
		// 30, inner fine 20 and PayCorp 600 leave 950, 750, 720, 700 and finally 100.
		if (PayAmt > FeeInte) {
			PayAmt = PayAmt - FeeInte;
		} else {
			FeeInte = PayAmt;
			PayAmt = 0;
		}

		// Fee principal is next, capped the same way. With PayAmt 40 against FeeInte 50, PayAmt is
		// already 0 at this point, so FeeCorp becomes 0.
		if (PayAmt > FeeCorp) {
			PayAmt = PayAmt - FeeCorp;
		} else {
			FeeCorp = PayAmt;
			PayAmt = 0;
		}

		// 罚息按全额记录
		if (PayAmt > OutInteFine) {
			// Fines are not capped: a short payment only zeroes PayAmt, and the full OutInteFine
			// and InnerInteFine are still written to inputPara below.
			PayAmt = PayAmt - OutInteFine;
		} else {
			PayAmt = 0;
		}

		if (PayAmt > InnerInteFine) {
			PayAmt = PayAmt - InnerInteFine;
		} else {
			PayAmt = 0;
		}

		// Principal is capped to what is left; in the example above, 700 covers 600 and 100
		// remains.
		if (PayAmt > PayCorp) {
			PayAmt = PayAmt - PayCorp;
		} else {
			PayCorp = PayAmt;
			PayAmt = 0;
		}
		// Whatever remains after every item becomes PayDaiAmt; it is 0 whenever an earlier step
		// used up the payment.
		double Interest1 = 0.0;
		if (PayAmt > 0)
			Interest1 = PayAmt; // 冲抵后的剩余金额
		inputPara = SetInputPara(inputPara, "PayFeeCorp",
				NumberTools.round(FeeCorp, 2));
		inputPara = SetInputPara(inputPara, "PayFeeInte",
				NumberTools.round(FeeInte, 2));
		inputPara = SetInputPara(inputPara, "PayDaiAmt",
				NumberTools.round(Interest1, 2));
		inputPara = SetInputPara(inputPara, "PayForSum",
				NumberTools.round(PayCorp, 2));
		inputPara = SetInputPara(inputPara, "ActualOutinteFine", OutInteFine);
		inputPara = SetInputPara(inputPara, "ActuaLinnerInteFine",
				InnerInteFine);

		// Subtracts the amounts just applied from the stored fee totals, so a later call charges
		// only the rest. Example: stored fee interest 76 with 40 applied leaves 36.
		stmt = conn
				.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		stmt.setDouble(1, FeeInte);
		stmt.setDouble(2, FeeCorp);
		stmt.setString(3, PutOutNo);
		stmt.executeUpdate();
		stmt.close();

		// CalcAheadPay builds the bill from inputPara. Ledger entries are queued after the bill
		// insert, and the ledger batches run before the bill batch.
		CalcAheadPay CalcAheadPayOff = new CalcAheadPay();
		CalcAheadPayOff.CalcBackBill(inputPara, BackBill);

		BackBill.InsertBackBill();

		LedgerDeal(LedgerDetail, LedgerGeneral, inputPara, register(
				"LoanBalance", LoanBalance).register("BackBill", BackBill));

		LedgerDetail.executeBatch();
		LedgerGeneral.executeBatch();
		BackBill.executeBatch();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		BackBill.close();
	}

	/**
	 * IRR放款记账交易
	 * 
	 * @param TransNo
	 *            交易号
	 * @param PutOutNo
	 *            借据号
	 * @param accDate
	 *            记账日期
	 * @throws Exception
	 */
	public void AutoIrrPutOut(String TransNo, String PutOutNo, String accDate,
			Connection conn) throws Exception {
		// Any exception rolls back the whole connection, including work the caller queued on it,
		// and is then rethrown.
		try {
			DateTools.getStringDate(accDate);
			String billNoTemp = DBFunction.getSerialNo("Back_Bill", "BillNo",
					"", null);
			// billNoTemp becomes the bill number, and TransNo followed by it becomes the serial
			// number.
			String billNo = TransNo + billNoTemp;
			LedgerDetail LedgerDetail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			BackBill BackBill = new BackBill();
			LoanBalance LoanBalance = new LoanBalance();
			BackBill.OpenInsertBackBill(conn);
			LoanBalance.OpenUpdateLoanBalance(conn);
			LedgerDetail.OpenInsertLedgerDetail(conn);
			LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
			LoanBalance.SetLoanBalance(PutOutNo, conn);

			// FeeValue is the loan's total fee value; it is posted rounded as PayFeeAmt and
			// unrounded as AccountFee.
			double FeeValue = LoanBalance.getFeeTolValue();

			// 获取费用信息列表
			AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
			// The fee list must be set on LoanBalance before the AcctFeeInfo lookups, which read
			// it from there. PayAmount1 takes the amount of fee code "002", and AccFee takes the
			// total of fee type "01".
			LoanBalance.setFeeList(acctFeeInfo.createAcctFeeInfoList(
					LoanBalance.getPutOutNo(), "Loan", conn));
			LoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(
					LoanBalance, "002"));
			double AccFee = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");

			HashMap inputPara = new HashMap();
			inputPara = SetInputPara(inputPara, "PayFeeAmt",
					NumberTools.round(FeeValue, 2));
			inputPara = SetInputPara(inputPara, "FeeAmt", AccFee);
			inputPara = SetInputPara(inputPara, "LoanTerm",
					LoanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					LoanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
			// 初始化核算类字段
			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillType", "01");
			inputPara = SetInputPara(inputPara, "AccDate", accDate);
			inputPara = SetInputPara(inputPara, "PayDate", accDate);
			inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
			inputPara = SetInputPara(inputPara, "Currency",
					LoanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "BillNo", billNoTemp);
			inputPara = SetInputPara(inputPara, "SerialNo", billNo);
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					LoanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "AccountFee", FeeValue);
			inputPara = SetInputPara(inputPara, "FeeAmt", AccFee);
			inputPara = SetInputPara(inputPara, "SendDate",
					StringFunction.getTodayNow());
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					LoanBalance.getTopBusinessType());

			// The ledger is posted and flushed before the disbursement bill is written.
			// insertBackBillDC then inserts, flushes and closes BackBill itself, which is why
			// BackBill is not closed here.
			LedgerDeal(LedgerDetail, LedgerGeneral, inputPara, register(
					"LoanBalance", LoanBalance).register("BackBill", BackBill));
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();

			// 账单
			insertBackBillDC(LoanBalance, BackBill, accDate, billNoTemp, inputPara);

			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			acctFeeInfo.close();

		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Description:放款入账单
	 * 
	 * @param loanBalance
	 * @param backBill
	 * @param BillNo
	 */
	public void insertBackBillDC(LoanBalance loanBalance, BackBill backBill,
			String accDate, String BillNo, HashMap<String, AttributeField> inputPara)
			throws Exception {
		// Fills a disbursement bill for term 0 with every interest and fine at zero and status
		// "1", taking the fee amounts from inputPara. backBill must already be opened for insert;
		// it is flushed and closed here, so the caller cannot queue more on it.
		backBill.setPutOutNo(loanBalance.getPutOutNo());
		backBill.setBillNo(BillNo);
		backBill.setCurrency(loanBalance.getCurrency());
		backBill.setBillType("01");
		backBill.setSTerm(0);
		backBill.setAheadNum(0);
		backBill.setTerm(0);
		backBill.setPayDate(accDate);
		backBill.setAccDate(accDate);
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
		backBill.setBillStatus("1");
		backBill.setAccountFee(getDoubleInputPara(inputPara, "PayFeeAmt"));// 应收账务管理费
		// AccountOpenFee is the fee-type total passed in as FeeAmt.
		backBill.setAccountOpenFee(getDoubleInputPara(inputPara, "FeeAmt"));
		backBill.setSendDate(StringFunction.getTodayNow());
		backBill.InsertBackBill();
		backBill.executeBatch();
		backBill.close();
	}

	/**
	 * IRR提前还款记账交易
	 * 
	 * @param TransNo
	 *            交易号
	 * @param BillNo
	 *            笔据流水号
	 * @throws Exception
	 */
	public void HandIRRAheadPayAcc(String TransNo, String BillNo, String AccDate,
			Connection conn) throws Exception {

		// Posts an IRR prepayment as a new bill of type "06". It prorates the running term's
		// monthly fees from the fee start date to the bill's accounting date and reads remaining
		// fees from the previous term or the disbursement fee list.
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String AccountFlag = "";
		String TranSchannel = "";
		double monyInte = 0.0; // 递延费用
		double payFeeInte = 0.0; // 期内费用
		double payAmount1 = 0.0; // 当期应收账务管理费

		LedgerDetail LedgerDetail = new LedgerDetail();// 账务流水表
		LedgerGeneral LedgerGeneral = new LedgerGeneral();// 账务子账表
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息表
		BackBill BackBill = new BackBill();// 还款清单
		LoanBackStatus LoanBackStatus = new LoanBackStatus();// 还款进展表
		// BackBill is opened for both update and insert; the new bill is inserted, while the
		// source prepayment bill is left as it is.
		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LoanBackStatus.OpenInsertLoanBackStatus(conn);
		LoanBackStatus.OpenDeleteLoanBackStatus(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		BackBill.OpenInsertBackBill(conn);

		String PutOutNo = "";
		String AccDate1 = "";
		String sSql = "";
		// Reads the loan number, accounting date and channel of the prepayment bill (type '21').
		// AccDate1, not the AccDate parameter, bounds the term lookups below.
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "
				+ "  from back_bill bb where bb.billtype='21'"
				+ " and bb.billno='" + StringEscapeUtils.escapeSql(BillNo) + "' ";
		Statement st = conn.createStatement();
		rs = st.executeQuery(sSql);
		if (rs.next()) {
			PutOutNo = rs.getString("PutOutNo");
			AccDate1 = rs.getString("AccDate");
			TranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		rs = null;
		st.close();

		LoanBalance.SetLoanBalance(PutOutNo, conn);// 获取借据信息
		// 获取费用信息
		PreparedStatement pstmt = conn
				.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// The term read is the one after the last term due before AccDate1, and nvl makes it term
		// 1 when no term is earlier. Its deferred fee, fee interest and management fee are monthly
		// values that are prorated below.
		pstmt.setString(1, PutOutNo);
		pstmt.setString(2, PutOutNo);
		pstmt.setString(3, AccDate1);
		rs = pstmt.executeQuery();
		int putoutday = 0;
		if (rs.next()) {
			putoutday = rs.getInt("putoutday");
			monyInte = rs.getDouble("feedeferredvalue");
			payFeeInte = rs.getDouble("feeinte");
			payAmount1 = rs.getDouble("payamount1");
		}
		rs.close();
		pstmt.close();

		double ConFeeRemain = 0.0d; // 剩余顾问费
		double FeeCorp = 0.0d; // 剩余费用
		String PutOutDate = ""; // 计费起始日
		// For loan term 1, the consult fee and fee principal start from the disbursement fee list,
		// and proration runs from the disbursement date. Later terms take the previous term's
		// remainders and pay date, falling back to the fee list when that term is missing.
		if (LoanBalance.getSTerm() == 1) { // 取放款总费用

			LoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(
					LoanBalance.getPutOutNo(), "Loan", conn));
			ConFeeRemain = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");

			FeeCorp = LoanBalance.getFeeTolValue();
			PutOutDate = LoanBalance.getPutOutDate();
		} else { // 取前一期剩余费用

			pstmt = conn
					.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			pstmt.setString(1, PutOutNo);
			pstmt.setString(2, PutOutNo);
			pstmt.setString(3, AccDate1);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				ConFeeRemain = rs.getDouble("confeeremain");
				FeeCorp = rs.getDouble("feeremaincorp");
				PutOutDate = rs.getString("paydate");
			} else { // 若前一期无结果，则取放款费用

				LoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(
						LoanBalance.getPutOutNo(), "Loan", conn));
				ConFeeRemain = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");

				FeeCorp = LoanBalance.getFeeTolValue();
				PutOutDate = LoanBalance.getPutOutDate();
			}
			rs.close();
			pstmt.close();
		}

		// Only an unposted prepayment bill (status '0', type '21') is posted; otherwise nothing is
		// written and only the closes run.
		stmt = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
						+ "PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,"
						+ "batchserialno"
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		stmt.setString(1, BillNo);
		rs = stmt.executeQuery();
		if (rs.next()) {

			String SerialNo = "";
			String thisSerialNo = "";
			// The new bill gets a fresh number, held in SerialNo. The SerialNo key gets TransNo
			// plus the source bill number, which links the two bills.
			SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			thisSerialNo = TransNo + BillNo;

			HashMap inputPara = new HashMap();
			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", SerialNo);
			inputPara = SetInputPara(inputPara, "SerialNo", thisSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "Term", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "BillType", "06");
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));
			// The loan's prepayment count is raised by one, and the new count becomes this bill's
			// AheadNum. Example: 2 earlier prepayments give 3.
			LoanBalance.setAheadNum(LoanBalance.getAheadNum() + 1);
			inputPara = SetInputPara(inputPara, "AheadNum",
					LoanBalance.getAheadNum());
			inputPara = SetInputPara(inputPara, "Currency",
					LoanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					LoanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					LoanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					LoanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					LoanBalance.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "PayInte",
					rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte",
					rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp",
					rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp",
					rs.getDouble("ActualOverdueCorp"));

			inputPara = SetInputPara(inputPara, "PayAmount1",
					rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					LoanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "Poundage",
					rs.getDouble("Poundage"));
			inputPara = SetInputPara(inputPara, "batchserialno",
					rs.getString("batchserialno"));
			inputPara = SetInputPara(inputPara, "TranSchannel",
					TranSchannel);

			inputPara = SetInputPara(inputPara, "PeriodAmount1",
					rs.getDouble("ActualPayAmount1"));
			int days;
			// days runs from the proration start to the bill's accounting date. Example: a
			// deferred fee of 300 a month and days 15 give MonyInte 150. PayMonyInte and
			// PayFeeInte use the fee-interest rate the same way.
			days = DateTools.getDays(PutOutDate, rs.getString("AccDate"));
			double MonyInte = 0;
			MonyInte = monyInte / 30 * days;
			inputPara = SetInputPara(inputPara, "MonyInte",
					NumberTools.round(MonyInte, 2));
			inputPara = SetInputPara(inputPara, "PayMonyInte",
					NumberTools.round(((payFeeInte / 30) * days), 2));
			inputPara = SetInputPara(inputPara, "ConFeeInte",
					NumberTools.round((ConFeeRemain), 2));

			// 取余额表费用的剩余未还值
			double FeeCorpinte0 = 0.0;
			// The deferred-fee balance is read from a different subject for top business type
			// "020" with the listed bank code. The chosen key must exist when the map is not
			// empty, since the Double is unboxed directly.
			HashMap h = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(),
					conn);
			if (h.size() > 0) {
				if ("020".equals(LoanBalance.getTopBusinessType())
						&& "RL20151210000001".equals(LoanBalance
								.getBankCodeNo()))
				{
					FeeCorpinte0 = (Double) h.get("240103002");
				} else {
					FeeCorpinte0 = (Double) h.get("240101002");
				}
			}

			// Example: a balance of 800 and MonyInte 150 give PayDeferFee 650.
			inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools
					.round(FeeCorpinte0 - MonyInte, 2));
			inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools
					.round(payFeeInte / 30 * days, 2));
			inputPara = SetInputPara(inputPara, "PayFeeCorp",
					NumberTools.round(FeeCorp, 2));
			inputPara = SetInputPara(inputPara, "LateFeeAmt",
					rs.getDouble("Poundage"));
			// PayFeeCorpInte is the poundage plus the collected management fee, for example 10 +
			// 25 = 35; LateFeeAmt is the poundage alone.
			inputPara = SetInputPara(inputPara, "PayFeeCorpInte", rs
					.getDouble("Poundage")
					+ rs.getDouble("ActualPayAmount1"));
			double PayPauntFee = 0.0;
			// The management fee is prorated like the other monthly fees, for example 60 / 30 * 15
			// = 30.
			PayPauntFee = payAmount1 / 30 * days;
			inputPara = SetInputPara(inputPara, "PayPauntFeeAmt",
					NumberTools.round(PayPauntFee, 2));

			CalcAheadPay CalcAheadPayOff = new CalcAheadPay();
			CalcAheadPayOff.CalcBackBill(inputPara, BackBill);
			// The source bill's batch serial number is copied onto the new bill before the bill is
			// queued.
			String batchserialno1 = getStringInputPara(inputPara,
					"batchserialno");
			BackBill.setBatchSerialNo(batchserialno1);
			BackBill.InsertBackBill();

			LedgerDeal(LedgerDetail, LedgerGeneral, inputPara, register(
					"LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(
					inputPara, "PutOutNo"), conn);
		}

		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();

	}

	public void HandAheadPayAcc(String TransNo, String BillNo, String AccDate,
			Connection conn) throws Exception {

		// Posts a prepayment bill in place. It checks the prepaid principal against the loan
		// balance, reworks the repayment schedule, recalculates the progress rows and loan, and
		// updates the source bill and the ledger.
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String AccountFlag = "";
		String TranSchannel = ""; // 交易渠道

		HashMap inputPara = new HashMap();
		LedgerDetail LedgerDetail = new LedgerDetail();// 账务流水表
		LedgerGeneral LedgerGeneral = new LedgerGeneral();// 账务子账表
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息表
		BackBill BackBill = new BackBill();// 还款清单
		LoanBackStatus LoanBackStatus = new LoanBackStatus();// 还款进展表
		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LoanBackStatus.OpenInsertLoanBackStatus(conn);
		LoanBackStatus.OpenDeleteLoanBackStatus(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// The temp-table delete and insert statements are opened for the calls made before the
		// live schedule rows are deleted.
		LoanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		LoanBackStatus.OpenInsertLoanBackStatusTemp(conn);
		String sSql = "";
		String PutOutNo = "";
		double ActualOverdueCorp = 0;
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "
				+ " from back_bill bb where bb.billtype='21' "
				+ "and bb.billno='" + StringEscapeUtils.escapeSql(BillNo) + "' ";

		Statement st = conn.createStatement();
		rs = st.executeQuery(sSql);
		if (rs.next()) {
			PutOutNo = rs.getString("PutOutNo");
			ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			TranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		rs = null;
		st.close();

		LoanBalance.SetLoanBalance(PutOutNo, conn);
		// For every line ID except the listed one, prepaid principal above the normal plus overdue
		// balance (both rounded to 2 decimals) is rejected. Example: balance 5000.00 with 5000.01
		// prepaid throws, while 5000.00 passes.
		if (!"RL20150629000003".equals(LoanBalance.getLineID())) {
			if (NumberTools.round(ActualOverdueCorp, 2) > NumberTools
					.round(
							(LoanBalance.getNormalBalance() + LoanBalance
									.getOverDueBalance()), 2)) {
				throw new Exception("借据号" + PutOutNo + "提前还款本金大于正常余额，请检查！");
			}
		}
		stmt = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
						+ "PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge"
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		stmt.setString(1, BillNo);
		rs = stmt.executeQuery();
		if (rs.next()) {
			// Order matters: the loan's temp rows are cleared and written before
			// DeleteLoanBackStatus runs with the AccDate parameter, so the temp table is filled
			// from the schedule as it stood before the delete.
			LoanBackStatus.DeleteLoanBackStatusTemp(PutOutNo, conn);
			LoanBackStatus.InsertLoanBackStatusTemp(PutOutNo, conn);
			LoanBackStatus.DeleteLoanBackStatus(PutOutNo, AccDate, conn);

			String SerialNo = TransNo + BillNo;

			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "Term", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "BillType",
					rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));
			// As in HandIRRAheadPayAcc, the loan's prepayment count rises by one and the new count
			// becomes this bill's AheadNum.
			LoanBalance.setAheadNum(LoanBalance.getAheadNum() + 1);
			inputPara = SetInputPara(inputPara, "AheadNum",
					LoanBalance.getAheadNum());
			inputPara = SetInputPara(inputPara, "Currency",
					LoanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					LoanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					LoanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					LoanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					LoanBalance.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "PayInte",
					rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte",
					rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp",
					rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp",
					rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayAmount1",
					rs.getDouble("PayAmount1")); // 应收账务管理费
			inputPara = SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1")); // 实收账务管理费
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					LoanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "Poundage",
					rs.getDouble("Poundage"));

			inputPara = SetInputPara(inputPara, "PeriodAmount1",
					rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					LoanBalance.getTopBusinessType());

			inputPara = SetInputPara(inputPara, "TranSchannel",
					TranSchannel);
			double FeeInte = 0.0;
			// FeeInte is the collected management fee minus the ledger balance of the chosen
			// subject, with a separate subject for top type "020" with the listed bank code.
			// getBalance is called here with the "LAS" argument. Example: collected 120 and a
			// balance of 100 give 20.
			HashMap h = LedgerGeneral.getBalance(PutOutNo, "LAS", conn);
			if ("020".equals(LoanBalance.getTopBusinessType())
					&& "RL20151210000001".equals(LoanBalance.getBankCodeNo()))
			{
				FeeInte = NumberTools.toDouble((Double) h.get("112205004"));
			} else {
				FeeInte = NumberTools.toDouble((Double) h.get("112201001"));
			}
			inputPara = SetInputPara(inputPara, "FeeInte", rs
					.getDouble("ActualPayAmount1")
					- FeeInte);

			double AvgFeeAmt = 0.0;
			// AvgFeeAmt is filled only for the listed bank code with business type "1010160", from
			// one subject's ledger balance; otherwise it stays 0, and AvgInte is always 0.
			if (LoanBalance.getBankCodeNo().equals("RL20150105000002")
					&& LoanBalance.getBusinessType().equals("1010160")) {
				HashMap balanceGeneral = LedgerGeneral.getBalance(
						LoanBalance.getPutOutNo(), conn);
				AvgFeeAmt = NumberTools.toDouble(((Double) balanceGeneral
						.get("240101001")).doubleValue());
			}

			inputPara = SetInputPara(inputPara, "AvgFeeAmt", AvgFeeAmt);
			inputPara = SetInputPara(inputPara, "AvgInte", 0.0);

			// The three calculations fill the bill, the new progress rows and the loan from the
			// same inputPara. The insert and updates are queued only after all three have run.
			CalcAheadPay CalcAheadPayOff = new CalcAheadPay();
			CalcAheadPayOff.CalcBackBill(inputPara, BackBill);
			CalcAheadPayOff.CalcLoanBackStatus(inputPara, LoanBackStatus);
			CalcAheadPayOff.CalcPreLoanBalance(inputPara, LoanBalance);

			LoanBackStatus.InsertLoanBackStatus();

			LoanBalance.UpdateLoanBalance();
			BackBill.UpdateBackBill();
			LedgerDeal(LedgerDetail, LedgerGeneral, inputPara, register(
					"LoanBalance", LoanBalance).register("BackBill", BackBill));
			// The batches run in the order bill, progress, loan balance, ledger detail, ledger
			// general, and HandLedgerGeneral follows them.
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(
					inputPara, "PutOutNo"), conn);
		}

		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();

	}

	public void HandFreePayAmount(String TransNo, String BillNo, String AccDate, 
       	 Connection conn)throws Exception{
       	     
       	    // Posts a waiver recorded on a type '21' bill as a new bill with ledger entries. Only
       	    // TransNo "2005" and "2006" set the bill type and the waived amounts.
       	    PreparedStatement stmt = null;
       	    ResultSet rs = null;
       	    
       	    String AccountFlag = "";
       	    
       	    HashMap inputPara = new HashMap();
       	    LedgerDetail LedgerDetail = new LedgerDetail();//账务流水表
       	    LedgerGeneral LedgerGeneral = new LedgerGeneral();//账务子账表
       	    LoanBalance LoanBalance = new LoanBalance();//贷款余额信息表
       	    BackBill BackBill = new BackBill();//还款清单
       	    
       	    // SerialNo keeps the incoming bill number, which is the one the query below looks up;
       	    // from here on BillNo refers to the new bill.
       	    String SerialNo = BillNo;
       	 BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null); //重新生成BillNo
       	    
       	    BackBill.OpenUpdateBackBill(conn);
	 	BackBill.OpenInsertBackBill(conn);   
	 	LedgerDetail.OpenInsertLedgerDetail(conn);
	 	// LedgerGeneral is opened here with separate update and insert statements, instead of the
	 	// OpenUpAndInLedgerGeneral call used elsewhere.
	 	LedgerGeneral.OpenUpdateLedgerGeneral(conn);
	 	LedgerGeneral.OpenInsertLedgerGeneral(conn);
       	    // There is no BillStatus condition; the source bill is found by number and type '21'
       	    // alone.
       	    stmt = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
       	    				 "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
       	    				 "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,"+
       	    				 "ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"+
       	    				 "FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "+
                          " FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
       	    stmt.setString(1,SerialNo);
       	    rs = stmt.executeQuery();
       	    if(rs.next()){

       	    	// The serial number combines TransNo with the new bill number, not with the source
       	    	// one.
       	    	String thisSerialNo = TransNo + BillNo;

       	    	inputPara = SetInputPara(inputPara,"TransNo",TransNo);
       	    	inputPara = SetInputPara(inputPara,"BillNo",BillNo);
       	    	inputPara = SetInputPara(inputPara,"SerialNo",thisSerialNo);
       	    	inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
       	    	inputPara = SetInputPara(inputPara,"DeductType","S");
       	    	inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
       	    	inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
       	    	inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
       	    	// TransNo "2006" gives bill type "16" and "2005" gives "15", and both copy the
       	    	// same six waived amounts. Any other TransNo leaves the bill type and amounts out
       	    	// of inputPara.
       	    	if(TransNo.equals("2006")){
       	    		inputPara = SetInputPara(inputPara,"BillType","16");
       	    		inputPara = SetInputPara(inputPara,"FreePayAmount",rs.getDouble("FreePayAmount"));
	       	    	inputPara = SetInputPara(inputPara,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
	       	    	inputPara = SetInputPara(inputPara,"FreePayCorp",rs.getDouble("FreePayCorp"));
	       	    	inputPara = SetInputPara(inputPara,"FreePayInte",rs.getDouble("FreePayInte"));
	       	    	inputPara = SetInputPara(inputPara,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
	       	    	inputPara = SetInputPara(inputPara,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
       	    	}
       	    	if(TransNo.equals("2005")){
       	    		inputPara = SetInputPara(inputPara,"BillType","15");
       	    		inputPara = SetInputPara(inputPara,"FreePayAmount",rs.getDouble("FreePayAmount"));
	       	    	inputPara = SetInputPara(inputPara,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
	       	    	inputPara = SetInputPara(inputPara,"FreePayCorp",rs.getDouble("FreePayCorp"));
	       	    	inputPara = SetInputPara(inputPara,"FreePayInte",rs.getDouble("FreePayInte"));
	       	    	inputPara = SetInputPara(inputPara,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
	       	    	inputPara = SetInputPara(inputPara,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
       	    	}
       	    	inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("Transchannel"));
       	    	inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
       	    	inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
       	    	LoanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"), conn);
       	    	
       	    	inputPara = SetInputPara(inputPara,"Currency",LoanBalance.getCurrency());
       	    	inputPara = SetInputPara(inputPara,"OrgID",LoanBalance.getOrgID());
       	    	inputPara = SetInputPara(inputPara,"LoanTerm",LoanBalance.getLoanTerm());
       	    	inputPara = SetInputPara(inputPara,"BusinessType",LoanBalance.getBusinessType());
       	    	inputPara = SetInputPara(inputPara,"GracePeriod",LoanBalance.getGracePeriod());
       	    	inputPara = SetInputPara(inputPara,"BankCodeNo",LoanBalance.getBankCodeNo());
       	    	inputPara = SetInputPara(inputPara,"TopBusinessType",LoanBalance.getTopBusinessType());

       	    	CalcAheadPay CalcAheadPayOff = new CalcAheadPay(); 
       	    	CalcAheadPayOff.CalcBackBill(inputPara, BackBill);

       	    	// Only a new bill and ledger entries are produced; the source bill and the loan
       	    	// balance are not updated on this path.
       	    	BackBill.InsertBackBill();
       	    	LedgerDeal(LedgerDetail,LedgerGeneral,inputPara,register("BackBill", BackBill).register("LoanBalance", LoanBalance));
       	    	BackBill.executeBatch();
       	    	LedgerDetail.executeBatch();
       	    	LedgerGeneral.executeBatch();      

       	    	new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),conn);
       	    }
 
              BackBill.close();
    	      LoanBalance.close();
    	      LedgerDetail.close();
    	      LedgerGeneral.close();
    	      if(rs!=null) rs.close();
    	      if(stmt!=null) stmt.close();
       	}

	public void IRRHandPayConFee(String TransNo, String BillNo, String accDate,
			Connection conn) throws Exception {

		// Posts a consult-fee payment as a new bill built from the unposted source bill, with
		// DeductType "B"; no balance check is made before posting.
		String SerialNo = "";

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();

		BackBill.OpenInsertBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		String sql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, BillNo);
		ResultSet rs = stmt.executeQuery();
		HashMap inputPara = new HashMap();
		if (rs.next()) {
			// Draws a fresh bill number; the serial number is TransNo followed by it.
			SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String billno = TransNo + SerialNo;

			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", SerialNo);
			inputPara = SetInputPara(inputPara, "SerialNo", billno);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "B");
			inputPara = SetInputPara(inputPara, "PutOutNo",	rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "BillType",	rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",rs.getString("SendDate"));

			LoanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"), conn); 
			inputPara = SetInputPara(inputPara, "Currency",LoanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",LoanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "BusinessType",LoanBalance.getBusinessType());
			// DisDate is added to inputPara along with the usual loan attributes.
			inputPara = SetInputPara(inputPara, "DisDate",LoanBalance.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod",LoanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara, "BankCodeNo",LoanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "CustomerType",LoanBalance.getCustomerType());

			inputPara = SetInputPara(inputPara, "ConsultFee",rs.getDouble("ConsultFee"));
			inputPara = SetInputPara(inputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			inputPara = SetInputPara(inputPara, "TopBusinessType", LoanBalance.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "TranSchannel",rs.getString("transchannel"));

			CalcLoanPay Calc = new CalcLoanPay();
			Calc.CalcBackBill(inputPara, BackBill);

			// The new bill insert and the loaded loan balance update are queued before the ledger
			// entries, and the batches run in that order before HandLedgerGeneral.
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();

			LedgerDeal(LedgerDetail, LedgerGeneral, inputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();

			new UpdateLedgerGeneral().HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}

		BackBill.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();

	}

	public void HandPayConFee(String TransNo, String BillNo, String AccDate,
			Connection conn) throws Exception {

		// Posts a consult-fee payment onto the source bill itself, after checking that the ledger
		// holds enough balance on the bill's interest subject.
		String SerialNo = "";
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();

		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		String sql2 = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement stmt = conn.prepareStatement(sql2);
		stmt.setString(1, BillNo);
		ResultSet rs = stmt.executeQuery();
		HashMap inputPara = new HashMap();
		if (rs.next()) {
			// The subject comes from the bill's InteSubjectNo. A combined balance below
			// ActualConsultFee makes the method throw before anything is queued. Example: a
			// balance of 100 against a fee of 120 throws.
			if (checkBalance(rs.getString("PutOutNo"), rs
					.getString("InteSubjectNo"), rs
					.getDouble("ActualConsultFee"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String thisSerialNo = "";
			// BillNo is kept so that UpdateBackBill writes back to the source bill; DeductType is
			// "S" here, unlike "B" in IRRHandPayConFee.
			thisSerialNo = TransNo + BillNo;

			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", thisSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",rs.getString("SendDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"), conn);
			inputPara = SetInputPara(inputPara, "Currency",LoanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "BusinessType",LoanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "DisDate",LoanBalance.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod",LoanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara, "BankCodeNo",LoanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "CustomerType",LoanBalance.getCustomerType());

			inputPara = SetInputPara(inputPara, "ConsultFee",rs.getDouble("ConsultFee"));
			inputPara = SetInputPara(inputPara, "ActualConsultFee",	rs.getDouble("ActualConsultFee"));
			inputPara = SetInputPara(inputPara, "TopBusinessType", LoanBalance.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			CalcLoanPay Calc = new CalcLoanPay();
			Calc.CalcBackBill(inputPara, BackBill);

			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();

			LedgerDeal(LedgerDetail, LedgerGeneral, inputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();

			new UpdateLedgerGeneral().HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);
		}

		BackBill.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();

	}

	public void IRRHandPrePayConFee(String TransNo, String BillNo,
			String AccDate, Connection conn) throws Exception {

		// Posts the consult fee and management fee of a prepayment as a new bill of type "00",
		// based on a source bill that is already posted.
		String SerialNo = "";
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		BackBill.OpenInsertBackBill(conn);

		// BillStatus '1' is required here, while the other fee methods take status '0' bills.
		String sql2 = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ";
		PreparedStatement stmt = conn.prepareStatement(sql2);
		stmt.setString(1, BillNo);
		ResultSet rs = stmt.executeQuery();
		HashMap inputPara = new HashMap();
		if (rs.next()) {

			String thisSerialNo = TransNo + BillNo;

			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			// BillNo and SerialNo are both TransNo plus the source number, so the new bill's
			// number is derived from the source rather than drawn from the sequence.
			inputPara = SetInputPara(inputPara, "BillNo", thisSerialNo);
			inputPara = SetInputPara(inputPara, "SerialNo", thisSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "BillType", "00");
			inputPara = SetInputPara(inputPara, "PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",rs.getString("SendDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"), conn);
			inputPara = SetInputPara(inputPara, "Currency",LoanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
			inputPara = SetInputPara(inputPara,"BusinessType", LoanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "DisDate", LoanBalance.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod",LoanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara, "BankCodeNo",LoanBalance.getBankCodeNo());

			inputPara = SetInputPara(inputPara, "ConsultFee",rs.getDouble("ConsultFee"));
			inputPara = SetInputPara(inputPara, "ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inputPara = SetInputPara(inputPara, "PayAmount1",rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "CustomerType",LoanBalance.getCustomerType());
			inputPara = SetInputPara(inputPara, "TopBusinessType",LoanBalance.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "TranSchannel",rs.getString("transchannel"));
			CalcLoanPay Calc = new CalcLoanPay();
			Calc.CalcBackBill(inputPara, BackBill);
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();

			LedgerDeal(LedgerDetail, LedgerGeneral, inputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();

			new UpdateLedgerGeneral().HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}

		BackBill.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();

	}

	public void HandPrePayConFee(String TransNo, String BillNo, String AccDate,
			Connection conn) throws Exception {

		// Posts the consult fee and management fee onto the unposted source bill, after checking
		// both amounts against ledger balances.
		String SerialNo = "";
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();

		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		String sql2 = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement stmt = conn.prepareStatement(sql2);
		stmt.setString(1, BillNo);
		ResultSet rs = stmt.executeQuery();
		HashMap inputPara = new HashMap();
		if (rs.next()) {
			// The loan is loaded first because its top business type and bank code decide which
			// pair of subjects is checked.
			LoanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// Top type "020" with the listed bank code checks one pair of subjects, and every
			// other loan checks another pair. In each pair the consult fee is tested against one
			// subject and ActualPayAmount1 against the other, and any shortfall throws before
			// anything is queued.
			if ("020".equals(LoanBalance.getTopBusinessType())
					&& "RL20151210000001".equals(LoanBalance.getBankCodeNo()))
			{
				if (checkBalance(rs.getString("PutOutNo"), "112205006", rs
						.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs.getString("PutOutNo"), "112205005", rs
						.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			} else {
				if (checkBalance(rs.getString("PutOutNo"), "112201006", rs
						.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs.getString("PutOutNo"), "112201005", rs
						.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}

			String thisSerialNo = "";
			thisSerialNo = TransNo + BillNo;

			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", thisSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",	rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",rs.getString("SendDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(inputPara,	"PutOutNo"), conn);
			inputPara = SetInputPara(inputPara, "Currency",LoanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "BusinessType",LoanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "DisDate",LoanBalance.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod",LoanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara, "BankCodeNo", LoanBalance.getBankCodeNo());

			inputPara = SetInputPara(inputPara, "ConsultFee",rs.getDouble("ConsultFee"));
			inputPara = SetInputPara(inputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			inputPara = SetInputPara(inputPara, "PayAmount1",rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));

			inputPara = SetInputPara(inputPara, "CustomerType",LoanBalance.getCustomerType());
			inputPara = SetInputPara(inputPara, "TopBusinessType", LoanBalance.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "TranSchannel",	rs.getString("transchannel"));

			CalcLoanPay Calc = new CalcLoanPay();
			Calc.CalcBackBill(inputPara, BackBill);

			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();

			LedgerDeal(LedgerDetail, LedgerGeneral, inputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();

			new UpdateLedgerGeneral().HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}

		BackBill.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();

	}

	/**
	 * 取清算序列号
	 */
	private String getAccountNo(Connection conn) throws Exception {
		// Returns the next value of the SEQ_CLEAN sequence through StringTools.getSequence.
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}

	/**
	 * 手动还款记账交易（不生成账务流水）
	 * 
	 * @param TransNo
	 *            交易号
	 * @param BillNo
	 *            笔据流水号
	 * @throws Exception
	 */
	public void HandPayAccDC(String TransNo, String BillNo, String AccDate,
			Connection conn) throws Exception {

		// Follows HandPayAcc for the bill, progress row and loan but has no LedgerDetail or
		// LedgerGeneral, so LedgerDeal is never called; HandLedgerGeneral still runs for the loan
		// at the end.
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String AccountFlag = "";
		HashMap inputPara = new HashMap();
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息表
		BackBill BackBill = new BackBill();// 还款清单
		LoanBackStatus LoanBackStatus = new LoanBackStatus();// 还款进展表
		BackBill.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBackStatus.OpenInsertLoanBackStatus(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);

		stmt = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,"
						+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
						+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		stmt.setString(1, BillNo);

		rs = stmt.executeQuery();
		if (rs.next()) {
			// The same check as in HandPayAcc rejects amounts above what the term still owes, or a
			// settled or not-yet-due term.
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			String SerialNo = TransNo + BillNo;

			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));

			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));

			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "BillType",
					rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),
					conn);
			inputPara = SetInputPara(inputPara, "Currency",
					LoanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					LoanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					LoanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					LoanBalance.getGracePeriod());

			inputPara = SetInputPara(inputPara, "PayInte",
					rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte",
					rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInte",
					rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte",
					rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp",
					rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayOutInte",
					rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp",
					rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOutInte",
					rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInteFine",
					rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine",
					rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine",
					rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine",
					rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "PayAmount1",
					rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					LoanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "PayMoney",
					rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara, "ActualPayMoney",
					rs.getDouble("ActualPayMoney"));

			inputPara = SetInputPara(inputPara, "CustomerType",
					LoanBalance.getCustomerType());

			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(inputPara, BackBill);
			CalcLoanPay.CalcLoanBackStatus(inputPara, LoanBackStatus);
			// CalcLoanBalance is used here rather than CalcLoanBalanceLoanStatus, and the progress
			// batch runs together with the others instead of being flushed first.
			CalcLoanPay.CalcLoanBalance(inputPara, LoanBalance);

			LoanBackStatus.UpdateSql();
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();

			BackBill.executeBatch(); // 流水
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch(); // 借据信息

			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(
					inputPara, "PutOutNo"), conn);
		}

		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();

		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();
	}

	/**
	 * 批量还款记账
	 * 
	 * @param TransNo
	 *            交易号
	 * @throws Exception
	 */
	public void BatchPayAcc(String TransNo, String AccDate, Connection conn)
			throws Exception {
		// Uses "10" as the return channel when none is given.
		BatchPayAcc(TransNo, AccDate, "10", conn);
	}

	public void BatchPayAcc(String TransNo, String AccDate,
			String returnChannel, Connection conn) throws Exception {

		// Bill numbers are the date string plus an 8-digit counter. getMaxNo gives the day's
		// current maximum and each bill adds one. Example: a maximum of 41 makes the next bill
		// sDate followed by 00000042.
		String sDate = DateTools.getStringDate(AccDate);
		int billno = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8,
				conn); // 当日最大流水号
		String BillNo = "";
		String Sterm = "";
		String CurrentCorp = "";
		LoanBalance LoanBalance = new LoanBalance();

		double PayCurrentCorp = 0d;
		double PayInte = 0d;
		double PayOverdueCorp = 0d;
		double PayInnerInte = 0d;
		double PayOutInte = 0d;
		double PayInnerInteFine = 0d;
		double PayOutInteFine = 0d;
		double ActualCurrentCorp = 0d;
		double ActualInte = 0d;
		double ActualOverdueCorp = 0d;
		double ActualInnerInte = 0d;
		double ActualOutInte = 0d;
		double ActualInnerInteFine = 0d;
		double ActualOutInteFine = 0d;
		double PayDefaultCorp = 0d;
		double ActualDefaultCorp = 0d;
		String PutOutNo = "";
		ArrayList BillList = new ArrayList();

		int i = 0;
		String AccountFlag = "";
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		BackBill BackBill1 = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		DeductData DeductData = new DeductData();
		BackBill.OpenInsertBackBill(conn);
		BackBill1.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		DeductData.OpenDeleteDeductData(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement stmt2 = conn
				.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Takes deduction rows with any actual amount above 0, for loans in status '0' or '1'
		// without a transfer contract. Ordering by loan and term lets the loop load each loan only
		// once.
		PreparedStatement stmt1 = conn
				.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno "
						+ " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
						+ " dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0"
						+ " and lb.loanstatus in ('0','1') "
						+ " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");

		ResultSet rs = stmt1.executeQuery();
		String hPutOutNo = "";
		try {
			while (rs.next()) {

				PutOutNo = rs.getString("PutOutNo");

				// The loan is reloaded only when the loan number changes, so consecutive rows of
				// one loan share the LoanBalance and the changes queued on it. Example: rows A, A,
				// B load A once and B once.
				if (hPutOutNo.equals("") || !hPutOutNo.equals(PutOutNo)) {
					stmt2.setString(1, PutOutNo);
					ResultSet rs2 = stmt2.executeQuery();
					if (rs2.next()) {
						LoanBalance.SetLoanBalance(rs2);
					}
					rs2.close();

					hPutOutNo = PutOutNo;
				}

				HashMap inputPara = new HashMap();
				double PayOverdueCorp1 = rs.getDouble("PayOverdueCorp");
				double ActualOverdueCorp1 = rs.getDouble("ActualOverdueCorp");
				double PayInte1 = rs.getDouble("PayInte");
				double ActualInte1 = rs.getDouble("ActualInte");
				double PayInnerInte1 = rs.getDouble("PayInnerInte");
				double ActualInnerInte1 = rs.getDouble("ActualInnerInte");
				double PayOutInte1 = rs.getDouble("PayOutInte");
				double ActualOutInte1 = rs.getDouble("ActualOutInte");
				double PayInnerInteFine1 = rs.getDouble("PayInnerInteFine");
				double ActualInnerInteFine1 = rs
						.getDouble("ActualInnerInteFine");
				double PayOutInteFine1 = rs.getDouble("PayOutInteFine");
				double ActualOutInteFine1 = rs.getDouble("ActualOutInteFine");
				double PayAmount1 = rs.getDouble("PayAmount1");
				double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");
				double ActualAmount1 = rs.getDouble("ActualAmount1"); // 代扣管理费
				double ActualAmount2 = rs.getDouble("ActualAmount2"); // 代扣财务顾问费
				double ActualAmount3 = rs.getDouble("ActualAmount3"); // 代扣代收其他费用
				String DeductAccNo = rs.getString("DeductAccNo"); // 账务管理费扣款账户
				String DeductAccNo1 = rs.getString("DeductAccNo1"); // 财务顾问费扣款账户
				String DeductAccNo2 = rs.getString("DeductAccNo2"); // 代收其它费用扣款账户

				// The Less* values start as the row's actual amounts and cap how much of the
				// deducted money each item can take.
				double LessOutInteFine = ActualOutInteFine1;
				double LessInnerInteFine = ActualInnerInteFine1;
				double LessOutInte = ActualOutInte1;
				double LessInnerInte = ActualInnerInte1;
				double LessInte = ActualInte1;
				double LessOverdueCorp = ActualOverdueCorp1;

				double PayAmt1 = 0.0; // 扣款剩余金额

				double Heap1 = 0.0;

				inputPara = SetInputPara(inputPara, "LoanTerm",
						LoanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType",
						LoanBalance.getBusinessType());

				inputPara = SetInputPara(inputPara, "PayCurrentCorp",
						rs.getDouble("PayCurrentCorp"), false);
				inputPara = SetInputPara(inputPara, "PayInte", PayInte1);
				inputPara = SetInputPara(inputPara, "ActualCurrentCorp",
						rs.getDouble("ActualCurrentCorp"), false);

				inputPara = SetInputPara(inputPara, "PayDefaultCorp",
						rs.getDouble("PayDefaultCorp"), false);
				inputPara = SetInputPara(inputPara, "PayInnerInte",
						PayInnerInte1, false); // 欠息余额
				inputPara = SetInputPara(inputPara, "ActualDefaultCorp",
						rs.getDouble("ActualDefaultCorp"), false);
				inputPara = SetInputPara(inputPara, "PayOverdueCorp",
						PayOverdueCorp1, false);
				inputPara = SetInputPara(inputPara, "PayOutInte", PayOutInte1,
						false);
				inputPara = SetInputPara(inputPara, "PayInnerInteFine",
						PayInnerInteFine1, false);
				inputPara = SetInputPara(inputPara, "PayOutInteFine",
						PayOutInteFine1, false);

				inputPara = SetInputPara(inputPara, "OrgID", LoanBalance
						.getOrgID(), false);
				inputPara = SetInputPara(inputPara, "GracePeriod",
						LoanBalance.getGracePeriod(), false);

				inputPara = SetInputPara(inputPara, "TransNo", TransNo, false);
				inputPara = SetInputPara(inputPara, "BillType", "22", false);
				inputPara = SetInputPara(inputPara, "AccountFlag", rs
						.getString("AccountFlag"), false);
				inputPara = SetInputPara(inputPara, "AccDate", AccDate, false);
				inputPara = SetInputPara(inputPara, "DeductType", "B", false);
				inputPara = SetInputPara(inputPara, "ReturnChannel",
						returnChannel, false);
				inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo, false);
				inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"),
						false);
				inputPara = SetInputPara(inputPara, "AheadNum",
						rs.getInt("AheadNum"), false);
				inputPara = SetInputPara(inputPara, "PayDate",
						rs.getString("PayDate"), false);
				inputPara = SetInputPara(inputPara, "Currency", LoanBalance
						.getCurrency(), false);

				inputPara = SetInputPara(inputPara, "DeductAccNo1", "", false);
				inputPara = SetInputPara(inputPara, "DeductAccNo2", "", false);

				inputPara = SetInputPara(inputPara, "PayAmount1", PayAmount1,
						false);

				// 扣款金额依次冲抵管理费、罚息、利息及本金
				if (ActualAmount1 > 0) {

					// Only a row whose deducted management fee amount is above 0 gets a bill;
					// other rows go straight to the DeleteDeductData call below with nothing
					// posted.
					billno++;
					BillNo = sDate + NumberTools.lPad(billno, 8, '0');
					String SerialNo = TransNo + BillNo;

					// The management fee is covered first; the remainder then runs through outer
					// fine, inner fine, outer interest, inner interest, interest and overdue
					// principal, each capped at its Less value. Example: a deduction of 500 with
					// fee 20 leaves 480, fines 10 and 5 and interest 65 leave 400, and overdue
					// principal takes that 400, ending PayAmt1 at 0.
					if (ActualAmount1 > ActualPayAmount1) {
						PayAmt1 = ActualAmount1 - ActualPayAmount1;
					} else {
						PayAmt1 = 0.0;
						// When the deduction does not exceed the fee, the fee takes all of it.
						// Because PayAmt1 is then 0, every later item with a non-negative cap gets
						// 0.
						ActualPayAmount1 = ActualAmount1;
					}

					if (PayAmt1 > LessOutInteFine) {
						PayAmt1 = PayAmt1 - LessOutInteFine;
						ActualOutInteFine1 = LessOutInteFine;
					} else {
						ActualOutInteFine1 = PayAmt1;
						Heap1 = LessOutInteFine - PayAmt1;
						PayAmt1 = 0.0;
					}

					if (PayAmt1 > LessInnerInteFine) {
						PayAmt1 = PayAmt1 - LessInnerInteFine;
						ActualInnerInteFine1 = LessInnerInteFine;
					} else {
						ActualInnerInteFine1 = PayAmt1;
						Heap1 = LessInnerInteFine - PayAmt1;
						PayAmt1 = 0.0;
					}

					if (PayAmt1 > LessOutInte) {
						PayAmt1 = PayAmt1 - LessOutInte;
						ActualOutInte1 = LessOutInte;
					} else {
						ActualOutInte1 = PayAmt1;
						Heap1 = LessOutInte - PayAmt1;
						PayAmt1 = 0.0;
					}

					if (PayAmt1 > LessInnerInte) {
						PayAmt1 = PayAmt1 - LessInnerInte;
						ActualInnerInte1 = LessInnerInte;
					} else {
						ActualInnerInte1 = PayAmt1;
						Heap1 = LessInnerInte - PayAmt1;
						PayAmt1 = 0.0;
					}

					if (PayAmt1 > LessInte) {
						PayAmt1 = PayAmt1 - LessInte;
						ActualInte1 = LessInte;
					} else {
						ActualInte1 = PayAmt1;
						Heap1 = LessInte - PayAmt1;
						PayAmt1 = 0.0;
					}

					if (PayAmt1 > LessOverdueCorp) {
						PayAmt1 = PayAmt1 - LessOverdueCorp;
						ActualOverdueCorp1 = LessOverdueCorp;
					} else {
						ActualOverdueCorp1 = PayAmt1;
						Heap1 = LessOverdueCorp - PayAmt1;
						PayAmt1 = 0.0;
					}

					inputPara = SetInputPara(inputPara, "ActualOutInteFine",
							ActualOutInteFine1);
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine",
							ActualInnerInteFine1);
					inputPara = SetInputPara(inputPara, "ActualOutInte",
							ActualOutInte1);
					inputPara = SetInputPara(inputPara, "ActualInnerInte",
							ActualInnerInte1);
					inputPara = SetInputPara(inputPara, "ActualInte",
							ActualInte1);
					inputPara = SetInputPara(inputPara, "ActualPayAmount1",
							ActualPayAmount1);

					inputPara = SetInputPara(inputPara, "ActualOverdueCorp",
							ActualOverdueCorp1);
					inputPara = SetInputPara(inputPara, "BillNo", BillNo, false);
					inputPara = SetInputPara(inputPara, "SerialNo", SerialNo,
							false);
					inputPara = SetInputPara(inputPara, "DeductAccNo",
							DeductAccNo, false);
					// The LoanBalance key holds the normal plus overdue balance as it stands
					// before CalcLoanBalance applies this row.
					inputPara = SetInputPara(inputPara, "LoanBalance",
							(LoanBalance.getNormalBalance() + LoanBalance
									.getOverDueBalance()), false);
					inputPara = SetInputPara(inputPara, "OverDueInte", rs
							.getDouble("OverDueInte"), false);

					CalcLoanPay CalcLoanPay = new CalcLoanPay();
					CalcLoanPay.CalcBackBill(inputPara, BackBill);
					CalcLoanPay.CalcLoanBackStatus(inputPara, LoanBackStatus);
					CalcLoanPay.CalcLoanBalance(inputPara, LoanBalance);

					// In the batch paths, LedgerDeal runs before the bill insert is queued, the
					// reverse of the single-bill methods.
					LedgerDeal(LedgerDetail, LedgerGeneral, inputPara,
							register("LoanBalance", LoanBalance).register(
									"BackBill", BackBill));

					BackBill.InsertBackBill();
					LoanBackStatus.UpdateSql();

					// 同时更新贷款余额信息表
					LoanBalance.UpdateLoanBalance();

					// Bill numbers are collected so that batchUpdateInteFine can process the bills
					// written in the current chunk.
					BillList.add(BillNo);
					i++;
				}

				// Queued for every deduction row, whether or not it produced a bill.
				DeductData.DeleteDeductData(PutOutNo,
						getIntInputPara(inputPara, "STerm"),
						getIntInputPara(inputPara, "AheadNum"), rs
								.getString("AccountFlag"));

				// i counts bills, not rows. After 500 bills all batches and the fine update run,
				// and the chunk is committed before BillList is cleared.
				if (i >= 500) {
					i = 0;
					BackBill.executeBatch(); // 流水
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch(); // 借据信息
					DeductData.executeBatch();
					LedgerDetail.executeBatch(); // 账务流水
					LedgerGeneral.executeBatch(); // 账务科目
					BackBill1.batchUpdateInteFine(BillList, conn);
					conn.commit();
					BillList.clear();
				}
			}
			// Flushes and commits whatever remains after the loop.
			BackBill.executeBatch(); // 流水
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch(); // 借据信息
			DeductData.executeBatch();
			LedgerDetail.executeBatch(); // 账务流水
			LedgerGeneral.executeBatch(); // 账务科目
			BackBill1.batchUpdateInteFine(BillList, conn);
			BillList.clear();
			conn.commit();
			BackBill.close();
			BackBill1.close();
			LoanBackStatus.close();
			LoanBalance.close();
			DeductData.close();
			LedgerDetail.close();
			LedgerGeneral.close();

			rs.close();
			stmt2.close();
			stmt1.close();
		} catch (Exception e) {
			// Rollback undoes only the work since the last commit; chunks already committed every
			// 500 bills stay in the database.
			conn.rollback();
			throw e;
		}
	}

	// 代偿贷款还款日自动还款
	public void BatchPayAccLF(String TransNo, String AccDate, Connection conn)
			throws Exception {

		// Posts due-date repayments for transfer mode '2' loans. Each progress row due on AccDate
		// with a management fee above 0 gets a bill of type "11" and ledger entries, committed in
		// chunks of 500 bills.
		String sDate = DateTools.getStringDate(AccDate);
		int billno = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8,
				conn); // 当日最大流水号
		String BillNo = "";
		String Sterm = "";
		String CurrentCorp = "";
		LoanBalance LoanBalance = new LoanBalance();

		double PayCurrentCorp = 0d;
		double PayInte = 0d;
		double PayOverdueCorp = 0d;
		double PayInnerInte = 0d;
		double PayOutInte = 0d;
		double PayInnerInteFine = 0d;
		double PayOutInteFine = 0d;
		double ActualCurrentCorp = 0d;
		double ActualInte = 0d;
		double ActualOverdueCorp = 0d;
		double ActualInnerInte = 0d;
		double ActualOutInte = 0d;
		double ActualInnerInteFine = 0d;
		double ActualOutInteFine = 0d;
		double PayDefaultCorp = 0d;
		double ActualDefaultCorp = 0d;

		String PutOutNo = "";
		ArrayList BillList = new ArrayList();

		int i = 0;
		String AccountFlag = "";
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		BackBill BackBill1 = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		BackBill.OpenInsertBackBill(conn);
		BackBill1.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement stmt2 = conn
				.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// This query has no ORDER BY, so the reload test below skips a load only when two
		// consecutive rows belong to the same loan.
		PreparedStatement stmt1 = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		stmt1.setString(1, AccDate);

		ResultSet rs = stmt1.executeQuery();
		String hPutOutNo = "";
		try {
			while (rs.next()) {
				PutOutNo = rs.getString("PutOutNo");

				if (hPutOutNo.equals("") || !hPutOutNo.equals(PutOutNo)) {
					stmt2.setString(1, PutOutNo);
					ResultSet rs2 = stmt2.executeQuery();
					if (rs2.next()) {
						LoanBalance.SetLoanBalance(rs2);
					}
					rs2.close();

					hPutOutNo = PutOutNo;
				}

				HashMap inputPara = new HashMap();
				double PayOverdueCorp1 = rs.getDouble("PayOverdueCorp");
				double ActualOverdueCorp1 = rs.getDouble("ActualOverdueCorp");
				double PayInte1 = rs.getDouble("PayInte");
				double ActualInte1 = rs.getDouble("ActualInte");
				double PayInnerInte1 = rs.getDouble("PayInnerInte");
				double ActualInnerInte1 = rs.getDouble("ActualInnerInte");
				double PayOutInte1 = rs.getDouble("PayOutInte");
				double ActualOutInte1 = rs.getDouble("ActualOutInte");
				double PayInnerInteFine1 = rs.getDouble("PayInnerInteFine");
				double ActualInnerInteFine1 = rs
						.getDouble("ActualInnerInteFine");
				double PayOutInteFine1 = rs.getDouble("PayOutInteFine");
				double ActualOutInteFine1 = rs.getDouble("ActualOutInteFine");
				double PayAmount1 = rs.getDouble("PayAmount1");
				double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");

				// The caps are the progress row's actual amounts for each item.
				double LessOutInteFine = ActualOutInteFine1;
				double LessInnerInteFine = ActualInnerInteFine1;
				double LessOutInte = ActualOutInte1;
				double LessInnerInte = ActualInnerInte1;
				double LessInte = ActualInte1;
				double LessOverdueCorp = ActualOverdueCorp1;

				double PayAmt1 = 0.0; // 扣款剩余金额

				double Heap1 = 0.0;

				inputPara = SetInputPara(inputPara, "LoanTerm",
						LoanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType",
						LoanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara, "PayInte", PayInte1);
				inputPara = SetInputPara(inputPara, "PayInnerInte",
						PayInnerInte1); // 欠息余额
				inputPara = SetInputPara(inputPara, "PayOutInte", PayOutInte1);
				inputPara = SetInputPara(inputPara, "PayOverdueCorp",
						PayOverdueCorp1);
				inputPara = SetInputPara(inputPara, "PayInnerInteFine",
						PayInnerInteFine1);
				inputPara = SetInputPara(inputPara, "PayOutInteFine",
						PayOutInteFine1);
				inputPara = SetInputPara(inputPara, "OrgID", LoanBalance
						.getOrgID());
				inputPara = SetInputPara(inputPara, "GracePeriod",
						LoanBalance.getGracePeriod());
				inputPara = SetInputPara(inputPara, "TransNo", TransNo);
				inputPara = SetInputPara(inputPara, "BillType", "11");
				inputPara = SetInputPara(inputPara, "AccDate", AccDate);
				inputPara = SetInputPara(inputPara, "DeductType", "B");
				inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
				inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
				inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
				inputPara = SetInputPara(inputPara, "PayDate",
						rs.getString("PayDate"));
				inputPara = SetInputPara(inputPara, "Currency", LoanBalance
						.getCurrency());
				inputPara = SetInputPara(inputPara, "PayAmount1", PayAmount1);
				inputPara = SetInputPara(inputPara, "BankCodeNo", LoanBalance
						.getBankCodeNo());
				inputPara = SetInputPara(inputPara, "CustomerType",
						LoanBalance.getCustomerType());
				inputPara = SetInputPara(inputPara, "SendDate", StringFunction
						.getTodayNow());
				double avgFeeAmt = 0.0;
				// For the listed bank code with business type "1010160", avgFeeAmt spreads the
				// ledger fee balance over the months left, CTerm minus STerm. Example: 1200 over 6
				// gives 200; with 0 months left it stays 0.
				if ("RL20150105000002".equals(LoanBalance.getBankCodeNo())
						&& "1010160".equals(LoanBalance.getBusinessType())) {
					HashMap balanceGeneral = LedgerGeneral.getBalance(
							LoanBalance.getPutOutNo(), conn);
					double feeBalance = NumberTools.toDouble(((Double) balanceGeneral
							.get("240101001")).doubleValue());
					int lmonth = LoanBalance.getCTerm()
							- rs.getInt("STerm");
					if (LoanBalance.getBusinessType().equals("1010160")
							&& lmonth != 0) {
						// 代偿费用按照剩余期限均摊
						avgFeeAmt = feeBalance / lmonth;
					}
				}
				inputPara = SetInputPara(inputPara, "AvgFeeAmt", avgFeeAmt);

				// 扣款金额依次冲抵管理费、罚息、利息及本金
				if (PayAmount1 > 0) {

					// The driving amount is the due management fee: its part above the fee already
					// paid flows on through fines, interest and overdue principal, each capped at
					// the row's actual amount. Example: due 30 and paid 10 leave 20 to allocate.
					// When due does not exceed paid, ActualPayAmount1 is lowered to the due fee
					// and nothing is left.
					billno++;
					BillNo = sDate + NumberTools.lPad(billno, 8, '0');
					String SerialNo = TransNo + BillNo;

					if (PayAmount1 > ActualPayAmount1) {
						PayAmt1 = PayAmount1 - ActualPayAmount1;
					} else {
						PayAmt1 = 0.0;
						ActualPayAmount1 = PayAmount1;
					}
					inputPara = SetInputPara(inputPara, "ActualPayAmount1",
							ActualPayAmount1);

					if (PayAmt1 > LessOutInteFine) {
						PayAmt1 = PayAmt1 - LessOutInteFine;
						ActualOutInteFine1 = LessOutInteFine;
					} else {
						ActualOutInteFine1 = PayAmt1;
						Heap1 = LessOutInteFine - PayAmt1;
						PayAmt1 = 0.0;
					}

					if (PayAmt1 > LessInnerInteFine) {
						PayAmt1 = PayAmt1 - LessInnerInteFine;
						ActualInnerInteFine1 = LessInnerInteFine;
					} else {
						ActualInnerInteFine1 = PayAmt1;
						Heap1 = LessInnerInteFine - PayAmt1;
						PayAmt1 = 0.0;
					}

					if (PayAmt1 > LessOutInte) {
						PayAmt1 = PayAmt1 - LessOutInte;
						ActualOutInte1 = LessOutInte;
					} else {
						ActualOutInte1 = PayAmt1;
						Heap1 = LessOutInte - PayAmt1;
						PayAmt1 = 0.0;
					}

					if (PayAmt1 > LessInnerInte) {
						PayAmt1 = PayAmt1 - LessInnerInte;
						ActualInnerInte1 = LessInnerInte;
					} else {
						ActualInnerInte1 = PayAmt1;
						Heap1 = LessInnerInte - PayAmt1;
						PayAmt1 = 0.0;
					}

					if (PayAmt1 > LessInte) {
						PayAmt1 = PayAmt1 - LessInte;
						ActualInte1 = LessInte;
					} else {
						ActualInte1 = PayAmt1;
						Heap1 = LessInte - PayAmt1;
						PayAmt1 = 0.0;
					}

					if (PayAmt1 > LessOverdueCorp) {
						PayAmt1 = PayAmt1 - LessOverdueCorp;
						ActualOverdueCorp1 = LessOverdueCorp;
					} else {
						ActualOverdueCorp1 = PayAmt1;
						Heap1 = LessOverdueCorp - PayAmt1;
						PayAmt1 = 0.0;
					}

					inputPara = SetInputPara(inputPara, "ActualOutInteFine",
							ActualOutInteFine1);
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine",
							ActualInnerInteFine1);
					inputPara = SetInputPara(inputPara, "ActualOutInte",
							ActualOutInte1);
					inputPara = SetInputPara(inputPara, "ActualInnerInte",
							ActualInnerInte1);
					inputPara = SetInputPara(inputPara, "ActualInte",
							ActualInte1);
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp",
							ActualOverdueCorp1);
					inputPara = SetInputPara(inputPara, "BillNo", BillNo);
					inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
					CalcLoanPay CalcLoanPay = new CalcLoanPay();
					CalcLoanPay.CalcBackBill(inputPara, BackBill);
					// On this path CalcLoanBalance runs without a CalcLoanBackStatus call before
					// it.
					CalcLoanPay.CalcLoanBalance(inputPara, LoanBalance);

					LedgerDeal(LedgerDetail, LedgerGeneral, inputPara,
							register("LoanBalance", LoanBalance).register(
									"BackBill", BackBill));

					BackBill.InsertBackBill();
					LoanBackStatus.UpdateSql();

					// 同时更新贷款余额信息表
					LoanBalance.UpdateLoanBalance();

					BillList.add(BillNo);
					i++;
				}

				// Uses the same 500-bill chunking and commit as BatchPayAcc.
				if (i >= 500) {
					i = 0;
					BackBill.executeBatch(); // 流水
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch(); // 借据信息

					LedgerDetail.executeBatch(); // 账务流水
					LedgerGeneral.executeBatch(); // 账务科目
					BackBill1.batchUpdateInteFine(BillList, conn);
					conn.commit();
					BillList.clear();
				}

			}
			BackBill.executeBatch(); // 流水
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch(); // 借据信息

			LedgerDetail.executeBatch(); // 账务流水
			LedgerGeneral.executeBatch(); // 账务科目
			BackBill1.batchUpdateInteFine(BillList, conn);
			BillList.clear();
			conn.commit();
			BackBill.close();
			BackBill1.close();
			LoanBackStatus.close();
			LoanBalance.close();

			LedgerDetail.close();
			LedgerGeneral.close();

			rs.close();

			stmt2.close();
			stmt1.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	public void BatchPayAccSZ(String TransNo, String putOutNo,
			HashMap<String, String> loanBack, String accDate, Connection conn)
			throws Exception {
		// The term, accounting date and channel come from the loanBack map. ACCDATE from the map
		// sets the bill date and the bill-number prefix; the accDate parameter is not read.
		String syear = DataConvert.toString(loanBack.get("Sterm"));
		String AccDate = DataConvert.toString(loanBack.get("ACCDATE"));
		String transchannel = DataConvert.toString(loanBack.get("TranSchannel"));
		String sDate = DateTools.getStringDate(AccDate);
		int billno = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8,
				conn);
		String BillNo = "";
		LoanBalance LoanBalance = new LoanBalance();

		String PutOutNo = "";
		int i = 0;
		String AccountFlag = "";
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		BackBill.OpenInsertBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement stmt2 = conn
				.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// Selects the single term syear of putOutNo, and only for transfer modes '3' or '4' with
		// loan status '0' or '1' and no commonflag.
		PreparedStatement stmt1 = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		stmt1.setString(1, syear);
		stmt1.setString(2, putOutNo);
		ResultSet rs = stmt1.executeQuery();
		ResultSet rs2;
		try {
			while (rs.next()) {
				PutOutNo = rs.getString("PutOutNo");
				stmt2.setString(1, PutOutNo);
				rs2 = stmt2.executeQuery();
				if (rs2.next()) {
					LoanBalance.SetLoanBalance(rs2);
				}
				rs2.close();
				// Every selected row gets a bill, and i counts them for the 500-row commit.
				i++;
				billno++;
				BillNo = sDate + NumberTools.lPad(billno, 8, '0');
				String SerialNo = TransNo + BillNo;

				HashMap inputPara = new HashMap();

				inputPara = SetInputPara(inputPara, "BillNo", BillNo);
				inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
				inputPara = SetInputPara(inputPara, "LoanTerm",
						LoanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType",
						LoanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara, "OrgID", LoanBalance
						.getOrgID());
				inputPara = SetInputPara(inputPara, "GracePeriod",
						LoanBalance.getGracePeriod());
				inputPara = SetInputPara(inputPara, "TransNo", TransNo);
				inputPara = SetInputPara(inputPara, "BillType", "11");
				inputPara = SetInputPara(inputPara, "AccDate", AccDate);
				inputPara = SetInputPara(inputPara, "DeductType", "B");
				inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
				inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
				inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
				inputPara = SetInputPara(inputPara, "PayDate",
						rs.getString("PayDate"));
				inputPara = SetInputPara(inputPara, "Currency", LoanBalance
						.getCurrency());
				inputPara = SetInputPara(inputPara, "BankCodeNo", LoanBalance
						.getBankCodeNo());
				inputPara = SetInputPara(inputPara, "CustomerType",
						LoanBalance.getCustomerType());
				inputPara = SetInputPara(inputPara, "SendDate", StringFunction
						.getTodayNow());

				// The dc due and actual amounts go into inputPara unchanged; no allocation
				// waterfall is applied on this path.
				inputPara = SetInputPara(inputPara, "dcPayCorp", rs
						.getDouble("dcPayCorp"));
				inputPara = SetInputPara(inputPara, "dcActualCorp", rs
						.getDouble("dcActualCorp"));
				inputPara = SetInputPara(inputPara, "dcPayInte", rs
						.getDouble("dcPayInte"));
				inputPara = SetInputPara(inputPara, "dcActualInte", rs
						.getDouble("dcActualInte"));

				inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs
						.getDouble("dcPayInnerFine"));
				inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs
						.getDouble("dcActualInnerFine"));
				inputPara = SetInputPara(inputPara, "dcPayOutFine", rs
						.getDouble("dcPayOutFine"));
				inputPara = SetInputPara(inputPara, "dcActualOutFine", rs
						.getDouble("dcActualOutFine"));

				inputPara = SetInputPara(inputPara, "dcPayDate", rs
						.getString("dcPayDate"));
				inputPara = SetInputPara(inputPara, "dcStatus", rs
						.getString("dcStatus"));

				inputPara = SetInputPara(inputPara, "TranSchannel", transchannel);
				CalcLoanPay CalcLoanPay = new CalcLoanPay();
				CalcLoanPay.CalcBackBill(inputPara, BackBill);
				LedgerDeal(LedgerDetail, LedgerGeneral, inputPara,
						register("LoanBalance", LoanBalance).register(
								"BackBill", BackBill));
				BackBill.InsertBackBill();
				LoanBackStatus.UpdateSql();

				// 同时更新贷款余额信息表
				LoanBalance.UpdateLoanBalance();

				if (i >= 500) {
					i = 0;
					BackBill.executeBatch(); // 流水
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch(); // 借据信息
					LedgerDetail.executeBatch(); // 账务流水
					LedgerGeneral.executeBatch(); // 账务科目
					conn.commit();
				}

			}
			BackBill.executeBatch(); // 流水
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch(); // 借据信息
			LedgerDetail.executeBatch(); // 账务流水
			LedgerGeneral.executeBatch(); // 账务科目
			conn.commit();
			BackBill.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs.close();

			stmt2.close();
			stmt1.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	public void IRRBatchPayAccSZ(String TransNo, String putOutNo,
			HashMap<String, String> loanBack, String accDate, Connection conn)
			throws Exception {
		// Uses the same selection as BatchPayAccSZ but posts bill type "04" and adds PayCorpInte.
		// Only the bill and its ledger entries are queued for each row.
		String syear = DataConvert.toString(loanBack.get("Sterm"));
		String AccDate = DataConvert.toString(loanBack.get("ACCDATE"));
		String transchannel = DataConvert.toString(loanBack.get("TranSchannel"));
		String sDate = DateTools.getStringDate(AccDate);
		int billno = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8,
				conn);
		String BillNo = "";
		LoanBalance LoanBalance = new LoanBalance();

		String PutOutNo = "";
		int i = 0;
		String AccountFlag = "";
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		BackBill.OpenInsertBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		// LedgerGeneral is opened with OpenUpdateLedgerGeneral only, not the update-and-insert
		// form used in BatchPayAccSZ.
		LedgerGeneral.OpenUpdateLedgerGeneral(conn);
		PreparedStatement stmt2 = conn
				.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement stmt1 = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		stmt1.setString(1, syear);
		stmt1.setString(2, putOutNo);
		ResultSet rs = stmt1.executeQuery();
		ResultSet rs2;
		try {
			while (rs.next()) {
				PutOutNo = rs.getString("PutOutNo");
				stmt2.setString(1, PutOutNo);
				rs2 = stmt2.executeQuery();
				if (rs2.next()) {
					LoanBalance.SetLoanBalance(rs2);
				}
				rs2.close();
				i++;
				billno++;
				BillNo = sDate + NumberTools.lPad(billno, 8, '0');
				String SerialNo = TransNo + BillNo;

				HashMap inputPara = new HashMap();

				inputPara = SetInputPara(inputPara, "BillNo", BillNo);
				inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
				inputPara = SetInputPara(inputPara, "LoanTerm",
						LoanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType",
						LoanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara, "OrgID", LoanBalance
						.getOrgID());
				inputPara = SetInputPara(inputPara, "GracePeriod",
						LoanBalance.getGracePeriod());
				inputPara = SetInputPara(inputPara, "TransNo", TransNo);
				inputPara = SetInputPara(inputPara, "BillType", "04");
				inputPara = SetInputPara(inputPara, "AccDate", AccDate);
				inputPara = SetInputPara(inputPara, "DeductType", "B");
				inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
				inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
				inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
				inputPara = SetInputPara(inputPara, "PayDate",
						rs.getString("PayDate"));
				inputPara = SetInputPara(inputPara, "Currency", LoanBalance
						.getCurrency());
				inputPara = SetInputPara(inputPara, "BankCodeNo", LoanBalance
						.getBankCodeNo());
				inputPara = SetInputPara(inputPara, "CustomerType",
						LoanBalance.getCustomerType());
				inputPara = SetInputPara(inputPara, "SendDate", StringFunction
						.getTodayNow());

				inputPara = SetInputPara(inputPara, "dcPayCorp", rs
						.getDouble("dcPayCorp"));
				inputPara = SetInputPara(inputPara, "dcActualCorp", rs
						.getDouble("dcActualCorp"));
				inputPara = SetInputPara(inputPara, "dcPayInte", rs
						.getDouble("dcPayInte"));
				inputPara = SetInputPara(inputPara, "dcActualInte", rs
						.getDouble("dcActualInte"));

				// Example: dcPayCorp 800 and dcPayInte 45 give PayCorpInte 845.
				inputPara = SetInputPara(inputPara, "PayCorpInte", rs
						.getDouble("dcPayCorp")
						+ rs.getDouble("dcPayInte"));

				inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs
						.getDouble("dcPayInnerFine"));
				inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs
						.getDouble("dcActualInnerFine"));
				inputPara = SetInputPara(inputPara, "dcPayOutFine", rs
						.getDouble("dcPayOutFine"));
				inputPara = SetInputPara(inputPara, "dcActualOutFine", rs
						.getDouble("dcActualOutFine"));

				inputPara = SetInputPara(inputPara, "dcPayDate", rs
						.getString("dcPayDate"));
				inputPara = SetInputPara(inputPara, "dcStatus", rs
						.getString("dcStatus"));

				inputPara = SetInputPara(inputPara, "TranSchannel", transchannel);
				CalcLoanPay CalcLoanPay = new CalcLoanPay();
				CalcLoanPay.CalcBackBill(inputPara, BackBill);
				LedgerDeal(LedgerDetail, LedgerGeneral, inputPara,
						register("LoanBalance", LoanBalance).register(
								"BackBill", BackBill));
				BackBill.InsertBackBill();

				if (i >= 500) {
					i = 0;
					BackBill.executeBatch(); // 流水
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch(); // 借据信息
					LedgerDetail.executeBatch(); // 账务流水
					LedgerGeneral.executeBatch(); // 账务科目
					conn.commit();
				}

			}
			BackBill.executeBatch(); // 流水
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch(); // 借据信息
			LedgerDetail.executeBatch(); // 账务流水
			LedgerGeneral.executeBatch(); // 账务科目
			conn.commit();
			BackBill.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs.close();

			stmt2.close();
			stmt1.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	public void BatchPayAvgLF(String TransNo, String AccDate, Connection conn)
			throws Exception {
		String sDate = DateTools.getStringDate(AccDate);
		// The terms handled are those due on the day after AccDate; sDate is still based on
		// AccDate and goes into the bill number.
		String lastDate = DateTools.getRelativeDate(AccDate, "D", 1); // 期次还款日
		String PutOutNo = "";
		String CorpName = "";
		String s = "";
		int i = 0;
		int j = 0;
		int k = 0;
		double LackInte = 0.0;
		double InteAddOnCorp = 0.0;
		double ActualInte = 0.0;
		double Fee = 0.0;
		double dcFee = 0.0;

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill.OpenInsertBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// Finds the earliest unsettled pay date up to lastDate, which measures how far each loan
		// is behind.
		String minPayDateSql = "select min(ls.paydate) as PayDate from loanback_status ls"
				+ " where ls.putoutno=?"
				+ " and ls.payoffflag='0' and ls.paydate<='"
				+ lastDate
				+ "'".toString() + " ";
		String PayDate = null;
		// Selects terms due on lastDate that are not paid off and have no posted type '02' bill
		// yet; the NOT EXISTS keeps a rerun from posting the same term twice.
		PreparedStatement stmt = conn
				.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=?"
						+ " and ls.payoffflag<>'1' "
						+ " AND  NOT exists"
						+ " (select  1  from  back_bill  where billtype='02' "
						+ " and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		stmt.setString(1, lastDate);
		ResultSet rs = stmt.executeQuery();
		GetLedgerDetailList list = new GetLedgerDetailList();
		try {
			while (rs.next()) {
				i++;

				String paydate = ""; // 最早未结清期的还款日
				PreparedStatement stmtloan = conn
						.prepareStatement(minPayDateSql);
				stmtloan.setString(1, rs.getString("putoutno"));
				ResultSet rsloan = stmtloan.executeQuery();
				if (rsloan.next()) {
					paydate = DataConvert.toString(rsloan.getString("PayDate"));
				}
				rsloan.close();
				stmtloan.close();
				// With no unsettled term, the date falls back to lastDate and days becomes 0.
				if (paydate == "") {
					paydate = lastDate;
				}
				// 取与最早未结清还款日的天数差
				int days = DateTools.getDays(paydate, lastDate);

				LoanBalance.SetLoanBalance(rs.getString("putoutno"), conn);

				PutOutNo = rs.getString("putoutno");
				String BankCodeNo = rs.getString("bankcodeno");
				String businessType = rs.getString("businesstype");
				String OrgID = rs.getString("orgid");
				int Sterm = rs.getInt("sterm");
				int aheadnum = rs.getInt("aheadnum");
				double Cashflow = rs.getDouble("cashflow");
				double feedeferredvalue = rs.getDouble("feedeferredvalue");
				double feeinte = rs.getDouble("feeinte");
				double confee = rs.getDouble("confee");
				double payinte = rs.getDouble("payinte");
				double payoverduecorp = rs.getDouble("payoverduecorp");

				HashMap inputPara = new HashMap();
				inputPara = SetInputPara(inputPara, "LoanTerm",
						LoanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType",
						LoanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara, "OrgID", LoanBalance
						.getOrgID());
				inputPara = SetInputPara(inputPara, "GracePeriod",
						LoanBalance.getGracePeriod());
				inputPara = SetInputPara(inputPara, "TransNo", TransNo);
				inputPara = SetInputPara(inputPara, "BillType", "02");
				inputPara = SetInputPara(inputPara, "AccDate", AccDate);
				inputPara = SetInputPara(inputPara, "DeductType", "B");
				inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
				inputPara = SetInputPara(inputPara, "STerm", Sterm);
				inputPara = SetInputPara(inputPara, "AheadNum", aheadnum);
				inputPara = SetInputPara(inputPara, "PayDate", lastDate);
				inputPara = SetInputPara(inputPara, "Currency", LoanBalance
						.getCurrency());
				inputPara = SetInputPara(inputPara, "BankCodeNo", LoanBalance
						.getBankCodeNo());
				inputPara = SetInputPara(inputPara, "CustomerType",
						LoanBalance.getCustomerType());
				inputPara = SetInputPara(inputPara, "SendDate", StringFunction
						.getTodayNow());

				// Unlike the payoff paths, the term's full monthly deferred fee, fee interest and
				// consult fee are posted, each rounded to 2 decimals.
				inputPara = SetInputPara(inputPara, "MonyInte", NumberTools
						.round(feedeferredvalue, 2));
				inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools
						.round(feeinte, 2));
				inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools
						.round(confee, 2));
				inputPara = SetInputPara(inputPara, "TopBusinessType",
						LoanBalance.getTopBusinessType());

				// PayCorpInte is due overdue principal plus due interest for transfer modes "2",
				// "3" and "4", and 0 otherwise. Example: 900 + 60 = 960.
				if ("2".equals(LoanBalance.getTransModle())
						|| "3".equals(LoanBalance.getTransModle())
						|| "4".equals(LoanBalance.getTransModle())) {
					inputPara = SetInputPara(inputPara, "PayCorpInte",
							payoverduecorp + payinte);
				} else {
					inputPara = SetInputPara(inputPara, "PayCorpInte", 0);
				}
				// The bill number is built rather than drawn: TransNo, sDate and the loan number,
				// with TransNo put in front once more for the serial number. Example: TransNo T,
				// sDate D and loan L give bill TDL and serial TTDL.
				String sBillNo = TransNo + sDate + LoanBalance.getPutOutNo();
				String sSerialNo = TransNo + sBillNo;
				inputPara = SetInputPara(inputPara, "BillNo", sBillNo);
				inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);

				CalcLoanPay CalcLoanPay = new CalcLoanPay();
				CalcLoanPay.CalcBackBill(inputPara, BackBill);

				// The three fee items are zeroed after CalcBackBill has run. When days exceeds the
				// bank's limit, the bill therefore keeps the fee amounts while LedgerDeal posts
				// zeros.
				if (days > list.getNotCalInte(LoanBalance.getBankCodeNo(), conn)) {
					inputPara = SetInputPara(inputPara, "MonyInte", 0);
					inputPara = SetInputPara(inputPara, "PayMonyInte", 0);
					inputPara = SetInputPara(inputPara, "ConFeeInte", 0);
				}

				LedgerDeal(LedgerDetail, LedgerGeneral, inputPara,
						register("LoanBalance", LoanBalance).register(
								"BackBill", BackBill));
				BackBill.InsertBackBill();
				// i counts rows; every 500th row flushes the bill and ledger batches, commits and
				// prints a progress count.
				if (i % 500 == 0) {
					BackBill.executeBatch(); // 流水
					LedgerDetail.executeBatch(); // 账务流水
					LedgerGeneral.executeBatch(); // 账务科目
					conn.commit();
					System.out.println("已处理" + i + "笔");
				}
			}
			BackBill.executeBatch(); // 流水
			LedgerDetail.executeBatch(); // 账务流水
			LedgerGeneral.executeBatch(); // 账务科目
			conn.commit();
			BackBill.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs.close();
			stmt.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}

	}

	/**
	 * 按银行编号还款记账
	 * 
	 * @param BillNo
	 *            流水号
	 * @param TransNo
	 *            交易类型
	 * @throws Exception
	 */
	public void BatchPayAcc2(String bankCodeNo, String TransNo, String BillNo,
			String returnChannel, Connection conn) throws Exception {

		// Posts one unposted bill only if its loan belongs to bankCodeNo; for a loan of another
		// bank the join returns nothing and nothing is posted.
		LedgerDetail LedgerDetail = new LedgerDetail();// 账务流水表
		LedgerGeneral LedgerGeneral = new LedgerGeneral();// 账务子账表
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息表
		BackBill BackBill = new BackBill();// 还款清单
		LoanBackStatus LoanBackStatus = new LoanBackStatus();// 还款进展表
		BackBill.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement stmt = conn
				.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,"
						+ "bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,"
						+ "bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,"
						+ "bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney"
						+ " FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		stmt.setString(1, bankCodeNo);
		stmt.setString(2, BillNo);

		ResultSet rs = stmt.executeQuery();
		if (rs.next()) {
			// The same check as in HandPayAcc rejects amounts above what the term still owes.
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String SerialNo = TransNo + BillNo;

			HashMap inputPara = new HashMap();
			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs
					.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs
					.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "BillType", rs
					.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate", rs
					.getString("PayDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(inputPara,
					"PutOutNo"), conn);
			inputPara = SetInputPara(inputPara, "Currency", LoanBalance
					.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", LoanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm", LoanBalance
					.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", LoanBalance
					.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod", LoanBalance
					.getGracePeriod());
			inputPara = SetInputPara(inputPara, "PayInte", rs
					.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte", rs
					.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInte", rs
					.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs
					.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara, "PayOutInte", rs
					.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs
					.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs
					.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs
					.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs
					.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs
					.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs
					.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs
					.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara, "PayAmount1", rs
					.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs
					.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney are both set from the loan's PayMoney value.
			inputPara = SetInputPara(inputPara, "PayMoney", LoanBalance
					.getPayMoney());
			inputPara = SetInputPara(inputPara, "ActualPayMoney", LoanBalance
					.getPayMoney());
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					LoanBalance.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "BankCodeNo", LoanBalance
					.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "CustomerType", LoanBalance
					.getCustomerType());

			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(inputPara, BackBill);
			CalcLoanPay.CalcLoanBackStatus(inputPara, LoanBackStatus);
			CalcLoanPay.CalcLoanBalance(inputPara, LoanBalance);

			LoanBackStatus.UpdateSql();
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();

			LedgerDeal(LedgerDetail, LedgerGeneral, inputPara, register(
					"LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();

			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(
					inputPara, "PutOutNo"), conn);
			// Only TransNo "2401" triggers CalcLoanPay2 here, and it runs after HandLedgerGeneral,
			// whereas HandPayAcc runs it before.
			if (TransNo.equals("2401")) {
				CalcLoanPay2 CalcLoanPay2 = new CalcLoanPay2();
				CalcLoanPay2.LoanBackStatus(inputPara, conn);
			}
		}
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();

		if (rs != null)
			rs.close();
		if (stmt != null)
			stmt.close();

	}

	/**
	 * 按GJJ_CTOB代扣金额批量还款记账
	 * 
	 * @param TransNo
	 *            交易号
	 * @throws Exception
	 */
	public void BatchRushPayAcc(String TransNo, String AccDate, Connection conn)
			throws Exception {

		// Applies amounts from the GJJ_CTOB rows of AccDate to each matched loan's unsettled due
		// terms, oldest first. It posts a bill of type "22" for each term touched and records how
		// much of each amount was used.
		String sDate = DateTools.getStringDate(AccDate);
		int billno = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8,
				conn);
		String BillNo = "";
		LoanBalance LoanBalance = new LoanBalance();
		String PutOutNo = "";
		ArrayList BillList = new ArrayList();

		int i = 0;
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		BackBill BackBill1 = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		BackBill.OpenInsertBackBill(conn);
		BackBill1.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement stmt2 = conn
				.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// Adds the used part to useAmt, so a later run sees only PayAmt minus what has been used.
		PreparedStatement stmt4 = conn
				.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Selects the unsettled terms of one loan with pay date up to the loan's CalcDayInteDate,
		// oldest term first, so older terms are paid before newer ones.
		PreparedStatement stmt3 = conn
				.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,"
						+ "ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,"
						+ "ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  "
						+ "ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  "
						+ "from LOANBACK_STATUS ls,LOAN_BALANCE lb  where "
						+ "ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  "
						+ "and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");

		// The two halves of the union match a loan by comparing getLoanNo with getGjjLoanNo using
		// '1' and '2', for loan types '01' and '03' only. PayAmt is the part not used yet.
		PreparedStatement stmt11 = conn
			.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
					+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
					+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
					+ " and GC.InputDate = ? and GC.LoanType in('01','03') "
					+ "union all "
					+ " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
					+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
					+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
					+ " and GC.InputDate = ? and GC.LoanType in('01','03')");
		stmt11.setString(1, AccDate);
		stmt11.setString(2, AccDate);
		ResultSet rs = stmt11.executeQuery();
		ResultSet rs2;
		PutOutNo = "";
		String hPutOutNo = "";
		try {
			while (rs.next()) {
				PutOutNo = rs.getString("PutOutNo");
				// As in the other batch loops, the loan is reloaded only when the loan number
				// differs from the previous row's.
				if (hPutOutNo.equals("") || !hPutOutNo.equals(PutOutNo)) {
					stmt2.setString(1, PutOutNo);
					rs2 = stmt2.executeQuery();
					if (rs2.next()) {
						LoanBalance.SetLoanBalance(rs2);
					}
					rs2.close();

					hPutOutNo = PutOutNo;
				}
				double PayAmt  = rs.getDouble("PayAmt");//代扣总金额
				if(PayAmt<=0){//代扣金额不大于零时跳过
					continue;
				}
				stmt3.setString(1, PutOutNo);

				rs2 = stmt3.executeQuery();

				// Terms are taken while money remains. The term in which the money runs out is
				// still billed, and the loop stops after it.
				while (rs2.next()&&PayAmt!=0) { // 每期
					// The Less* values start as what the term still owes and end as the amount
					// applied to each item.
					double LessCurrentCorp = rs2
							.getDouble("PayCurrentCorp")
							- rs2.getDouble("ActualCurrentCorp");
					double LessDefaultCorp = rs2
							.getDouble("PayDefaultCorp")
							- rs2.getDouble("ActualDefaultCorp");
					double LessOverdueCorp = rs2
							.getDouble("PayOverdueCorp")
							- rs2.getDouble("ActualOverdueCorp");
					double LessInte = rs2.getDouble("PayInte")
							- rs2.getDouble("ActualInte");
					double LessInnerInte = rs2.getDouble("PayInnerInte")
							- rs2.getDouble("ActualInnerInte");
					double LessOutInte = rs2.getDouble("PayOutInte")
							- rs2.getDouble("ActualOutInte");
					double LessInnerInteFine = rs2
							.getDouble("PayInnerInteFine")
							- rs2.getDouble("ActualInnerInteFine");
					double LessOutInteFine = rs2.getDouble("PayOutInteFine")
							- rs2.getDouble("ActualOutInteFine");
					
					// Waterfall order: outer fine, inner fine, outer interest, inner interest,
					// interest, overdue principal, default principal, current principal. Example:
					// 100 available with fine 5, interest 30 and overdue principal 200 gives 95,
					// then 65. Overdue principal then takes 65, and every later item gets 0.
					if(PayAmt>LessOutInteFine){
						PayAmt -= LessOutInteFine ;
					}else{
						LessOutInteFine=PayAmt;
						PayAmt=0;
					}
					if(PayAmt>LessInnerInteFine){
						PayAmt -= LessInnerInteFine ;
					}else{
						LessInnerInteFine=PayAmt;
						PayAmt=0;
					}
					if(PayAmt>LessOutInte){
						PayAmt -= LessOutInte ;
					}else{
						LessOutInte=PayAmt;
						PayAmt=0;
					}
					if(PayAmt>LessInnerInte){
						PayAmt -= LessInnerInte ;
					}else{
						LessInnerInte=PayAmt;
						PayAmt=0;
					}
					if(PayAmt>LessInte){
						PayAmt -= LessInte ;
					}else{
						LessInte=PayAmt;
						PayAmt=0;
					}
					if(PayAmt>LessOverdueCorp){
						PayAmt -= LessOverdueCorp ;
					}else{
						LessOverdueCorp=PayAmt;
						PayAmt=0;
					}
					if(PayAmt>LessDefaultCorp){
						PayAmt -= LessDefaultCorp ;
					}else{
						LessDefaultCorp=PayAmt;
						PayAmt=0;
					}
					if(PayAmt>LessCurrentCorp){
						PayAmt -= LessCurrentCorp ;
					}else{
						LessCurrentCorp=PayAmt;
						PayAmt=0;
					}
					HashMap inputPara = new HashMap();

					// Bill numbers continue from the day's maximum, one per term processed.
					billno++;
					BillNo = sDate
							+ NumberTools.lPad(billno, 8, '0');
					String SerialNo = TransNo + BillNo;

					inputPara = SetInputPara(inputPara, "LoanTerm",
							LoanBalance.getLoanTerm());
					inputPara = SetInputPara(inputPara, "BusinessType",
							LoanBalance.getBusinessType());

					inputPara = SetInputPara(inputPara, "PayCurrentCorp",
							rs2.getDouble("PayCurrentCorp"), false);
					inputPara = SetInputPara(inputPara, "PayInte",
							rs2.getDouble("PayInte"));
					inputPara = SetInputPara(inputPara, "ActualCurrentCorp",
							NumberTools.round(LessCurrentCorp, 2), false);
					inputPara = SetInputPara(inputPara, "ActualInte",
							NumberTools.round(LessInte, 2));
					inputPara = SetInputPara(inputPara, "PayDefaultCorp",
							rs2.getDouble("PayDefaultCorp"), false);
					inputPara = SetInputPara(inputPara, "PayInnerInte",
							rs2.getDouble("PayInnerInte"), false); // 欠息余额
					inputPara = SetInputPara(inputPara, "ActualDefaultCorp",
							NumberTools.round(LessDefaultCorp, 2), false);
					inputPara = SetInputPara(inputPara, "ActualInnerInte",
							NumberTools.round(LessInnerInte, 2));
					inputPara = SetInputPara(inputPara, "PayOverdueCorp",
							rs2.getDouble("PayOverdueCorp"), false);
					inputPara = SetInputPara(inputPara, "PayOutInte",
							rs2.getDouble("PayOutInte"), false);
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp",
							NumberTools.round(LessOverdueCorp, 2));

					inputPara = SetInputPara(inputPara, "ActualOutInte",
							NumberTools.round(LessOutInte, 2));
					inputPara = SetInputPara(inputPara, "PayInnerInteFine",
							rs2.getDouble("PayInnerInteFine"), false);
					inputPara = SetInputPara(inputPara, "PayOutInteFine",
							rs2.getDouble("PayOutInteFine"), false);
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine",
							NumberTools.round(LessInnerInteFine, 2));
					inputPara = SetInputPara(inputPara, "ActualOutInteFine",
							NumberTools.round(LessOutInteFine, 2));

					inputPara = SetInputPara(inputPara, "OrgID", LoanBalance
							.getOrgID(), false);
					inputPara = SetInputPara(inputPara, "GracePeriod",
							LoanBalance.getGracePeriod(), false);

					inputPara = SetInputPara(inputPara, "TransNo", TransNo, false);
					inputPara = SetInputPara(inputPara, "BillNo", BillNo, false);
					inputPara = SetInputPara(inputPara, "SerialNo", SerialNo, false);
					inputPara = SetInputPara(inputPara, "BillType", "22", false);
					inputPara = SetInputPara(inputPara, "AccountFlag", "0", false);
					inputPara = SetInputPara(inputPara, "AccDate", AccDate, false);
					inputPara = SetInputPara(inputPara, "DeductType", "B", false);
					inputPara = SetInputPara(inputPara, "ReturnChannel",
							"30", false);
					inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo, false);
					inputPara = SetInputPara(inputPara, "STerm", rs2.getInt("STerm"), false);
					inputPara = SetInputPara(inputPara, "AheadNum", rs2.getInt("AheadNum"), false);
					inputPara = SetInputPara(inputPara, "PayDate", rs2
							.getString("PayDate"), false);
					inputPara = SetInputPara(inputPara, "Currency",
							LoanBalance.getCurrency(), false);
					inputPara = SetInputPara(inputPara, "DeductAccNo", rs2
							.getString("DeductAccNo"), false);
					inputPara = SetInputPara(inputPara, "DeductAccNo1", rs2
							.getString("DeductAccNo1"), false);
					inputPara = SetInputPara(inputPara, "DeductAccNo2", rs2
							.getString("DeductAccNo2"), false);

					inputPara = SetInputPara(inputPara, "LoanBalance",
							(LoanBalance.getNormalBalance() + LoanBalance
									.getOverDueBalance()), false);
					inputPara = SetInputPara(inputPara, "OverDueInte", rs2
							.getDouble("OverDueInte"), false);
					inputPara = SetInputPara(inputPara, "BusinessSubType",
							LoanBalance.getBusinessSubType());
					inputPara = SetInputPara(inputPara, "CustomerType",
							LoanBalance.getCustomerType());
					// BankFlag is "0" for an empty, null or "PAB" flag and "1" for "SDB"; any
					// other value leaves it out of inputPara.
					if ("".equals(LoanBalance.getBankFlag()) || LoanBalance.getBankFlag() == null || "PAB".equals(LoanBalance.getBankFlag()) ){
						inputPara = SetInputPara(inputPara, "BankFlag", "0");
					} else if(LoanBalance.getBankFlag().equals("SDB")){
						inputPara = SetInputPara(inputPara, "BankFlag", "1");
					}

					CalcLoanPay CalcLoanPay = new CalcLoanPay();
					CalcLoanPay.CalcBackBill(inputPara, BackBill);
					CalcLoanPay.CalcLoanBackStatus(inputPara, LoanBackStatus);
					CalcLoanPay.CalcLoanBalance(inputPara, LoanBalance);
					// The ledger gets inputPara with overrides applied after the calculators have
					// run. Overdue principal stays the applied amount, ActualInte becomes its
					// negative, and the fines and other interest become 0. Example: 65 applied
					// gives ActualInte -65.
					LedgerDeal(
							LedgerDetail,
							LedgerGeneral,
							SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputPara, "ActualOverdueCorp", NumberTools.round(LessOverdueCorp, 2)), "ActualInte", NumberTools.round(0.0 - LessOverdueCorp, 2)), "ActualInnerInteFine", 0.0), "ActualOutInteFine", 0.0), "ActualOutInte", 0.0), "ActualInnerInte", 0.0),
							register("LoanBalance", LoanBalance).register(
									"BackBill", BackBill));

					BackBill.InsertBackBill();
					LoanBackStatus.UpdateSql();

					BillList.add(BillNo);
				}
				rs2.close();
				// 同时更新贷款余额信息表
				LoanBalance.UpdateLoanBalance();
				// The used amount is the starting PayAmt minus what is left. With 100 available
				// and nothing left, useAmt grows by 100; with no due terms it grows by 0.
				stmt4.setDouble(1,rs.getDouble("PayAmt")-PayAmt);
				stmt4.setString(2,rs.getString("LoanNo"));
				stmt4.addBatch();
				// i counts GJJ_CTOB rows, not bills. Every 500 rows, the batches, the useAmt
				// updates and the fine update run and are committed together.
				i++;
				if (i >= 500) {
					i = 0;
					BackBill.executeBatch(); // 流水
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch(); // 借据信息
					LedgerDetail.executeBatch(); // 账务流水
					LedgerGeneral.executeBatch(); // 账务科目
					
					stmt4.executeBatch();
									
					BackBill1.batchUpdateInteFine(BillList, conn);

					conn.commit();

					BillList.clear();
				}
			}
			BackBill.executeBatch(); // 流水
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch(); // 借据信息
			LedgerDetail.executeBatch(); // 账务流水
			LedgerGeneral.executeBatch(); // 账务科目
			stmt4.executeBatch();
			BackBill1.batchUpdateInteFine(BillList, conn);
			BillList.clear();
			conn.commit();
			BackBill.close();
			BackBill1.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs.close();
			stmt2.close();
			stmt11.close();
			stmt3.close();
			stmt4.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}

	}

}
