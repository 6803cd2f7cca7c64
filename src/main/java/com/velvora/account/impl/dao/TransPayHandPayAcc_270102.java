/*
 * Turns stored bills, schedule rows, deduction records and fund-transfer records of a loan into
 * bill writes, schedule and balance updates, and ledger postings. Every public method is a
 * separate entry point on the caller's Connection and keeps its beans in local variables, so calls
 * share only database state: Back_Bill, LoanBack_Status, Loan_Balance, ledger_general and
 * business_putout. Each method builds one key-value map per bill with SetInputPara and passes it
 * to CalcLoanPay, CalcLoanPay2 or CalcAheadPay. It then registers the balance and bill beans as
 * attrField and hands both to LedgerDeal. The check helpers run before posting and stop a bill
 * that the schedule or ledger can no longer absorb. AutoPayOff stores fee balances on
 * business_putout, and IrrRepayLoan reads and lowers them.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.Deal.RegisterLoanObject;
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
 * Posts repayment-related transactions for a loan (PutOutNo). Each method reads source rows, fills
 * a parameter map, lets a Calc class fill the BackBill, LoanBackStatus and LoanBalance beans, and
 * queues their statements. It then posts the ledger through LedgerDeal and runs the queued
 * batches. Single-bill methods never commit. The batch methods commit every 500 items and roll
 * back on failure.
 */
public class TransPayHandPayAcc_270102 extends TransProvider implements
		TransactionImpl {

	/**
	 * Only transNo, billNo, channel and the connection go on to HandPayAcc; accDate and in are not
	 * used.
	 */
	public void execute(String transNo, String billNo, String accDate,
			String channel, ASValuePool in, Connection connection)
			throws Exception {
		// HandPayAcc returns without writing anything when the bill is missing or no longer in
		// BillStatus '0', so execute also returns normally in that case and gives the caller no
		// sign of it. The exception HandPayAcc throws when check rejects the bill reaches the
		// caller unchanged, and so does any database exception, because execute adds no handling
		// of its own.
		HandPayAcc(transNo, billNo, channel, connection);
	}

	/**
	 * Returns false when a LoanBack_Status row with PayOffFlag '0' for this term and AheadNum has
	 * at least the given amount outstanding in every component. Returns true when no such row
	 * exists, and callers throw on true. Regular terms (AheadNum 0) count only when due on or
	 * before the loan's CalcDayInteDate; prepayment rows count only when their AccDate is not
	 * after the business date. Example: PayInte 100 with ActualInte 40 accepts inteDiff 60 but not
	 * 60.01.
	 */
	public boolean check(String putOutNo, int sterm, int aheadNum,
			double overDueCapDiff, double inteDiff, double innerInteDiff,
			double outInteDiff, double innerFineDiff, double outFineDiff,
			Connection conn) throws Exception {
		// The flag starts at true, the reject value. Only a matching row clears the bill, so an
		// empty result, whatever its cause, leads the callers to throw.
		boolean flag = true;

		// All conditions must hold on one and the same row. Because each test uses >=, a payment
		// smaller than what is outstanding still matches: PayInte 100, ActualInte 40 and inteDiff
		// 30 give 60 >= 30. The subquery reads CalcDayInteDate from loan_balance for the same
		// loan. A regular term due after that date therefore never matches, even when every amount
		// would fit.
		String sql = "select * from LoanBack_Status where PutOutNo='"
				+ StringEscapeUtils.escapeSql(putOutNo) + "' " + "and Sterm="
				+ sterm + " and AheadNum=" + aheadNum
				+ " and PayOverdueCorp-ActualOverdueCorp>=" + overDueCapDiff
				+ " and PayInte-ActualInte>=" + inteDiff
				+ " and PayInnerInte-ActualInnerInte>=" + innerInteDiff
				+ " and PayOutInte-ActualOutInte>=" + outInteDiff
				+ " and PayInnerInteFine-ActualInnerInteFine>="
				+ innerFineDiff
				+ " and PayOutInteFine-ActualOutInteFine>=" + outFineDiff
				+ " and PayOffFlag='0'"
				+ " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"
				+ StringEscapeUtils.escapeSql(putOutNo)
				+ "' ) and aheadnum = 0) or "
				+ " (aheadnum >= 1 and AccDate <='"
				+ SystemConfig.getBusinessDate(conn) + "'))";

		// Only the existence of a row is used. No column of it is read, and a second matching row
		// for the same term changes nothing.
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		if (rs.next())
			flag = false;
		rs.close();
		st.close();

		return flag;
	}

	/**
	 * Returns "0" when the term's outstanding amounts, fee amount included, equal the given
	 * payment in every column, and "1" otherwise. The test is exact equality in SQL, so a
	 * difference of 0.001 in any column gives "1". PayOffFlag is not checked here.
	 */
	public String checkFinsh(String putOutNo, int sterm, int aheadNum,
			double overDueCapDiff, double inteDiff, double innerInteDiff,
			double outInteDiff, double innerFineDiff, double outFineDiff,
			double payAmount1, Connection conn) throws Exception {
		// As in check, the default is the negative answer, here the string "1". Only a matching
		// row changes it to "0".
		String flag = "1";

		// Each column is tested as scheduled minus paid minus the given amount, equal to zero, and
		// all seven tests must hold on one row. Example: PayAmount1 200, ActualPayAmount1 50 and
		// payAmount1 150 give 200-50-150 = 0, which matches. With payAmount1 149 the result is 1,
		// and the flag stays "1" even though the six other columns may match.
		String sql = "select * from LoanBack_Status where PutOutNo='"
				+ StringEscapeUtils.escapeSql(putOutNo) + "' " + "and Sterm="
				+ sterm + " and AheadNum=" + aheadNum
				+ " and PayOverdueCorp-ActualOverdueCorp-" + overDueCapDiff
				+ "=0 and PayInte-ActualInte-" + inteDiff + "=0"
				+ " and PayInnerInte-ActualInnerInte-" + innerInteDiff
				+ "=0 and PayOutInte-ActualOutInte-" + outInteDiff + "=0"
				+ " and PayInnerInteFine-ActualInnerInteFine-" + innerFineDiff
				+ "=0" + " and PayOutInteFine-ActualOutInteFine-" + outFineDiff
				+ "=0 and payamount1-ActualPayAmount1- " + payAmount1 + "=0";

		// The columns of the matching row are never read; finding any row is the whole result.
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		if (rs.next())
			flag = "0";
		rs.close();
		st.close();

		return flag;
	}

	/**
	 * Returns "0" when a Back_Bill of this loan, term and AheadNum is referenced by a
	 * ledger_detail row whose TransID starts with "7003" and that credits a positive amount to
	 * subject 600101010 or 600104003. Returns "1" otherwise. HandirrPayAcc adds the MonyInte,
	 * PayMonyInte and ConFeeInte amounts only on "1", that is, only while no such posting exists.
	 */
	public String checkAGVFee(String putOutNo, int sterm, int aheadNum,
			Connection conn) throws Exception {
		// "1" is the default here and means that no qualifying 7003 credit was found for this
		// term.
		String flag = "1";

		// Two queries combine here. The inner one collects every bill number of the loan that has
		// a positive 7003 credit on either subject. The outer one keeps only the back_bill rows of
		// this loan, term and AheadNum whose number is in that set. A qualifying posting against a
		// bill of another term or AheadNum therefore leaves the flag at "1".
		String sql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"
				+ StringEscapeUtils.escapeSql(putOutNo)
				+ "' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"
				+ StringEscapeUtils.escapeSql(putOutNo) + "'   and sterm=" + sterm + " and aheadnum= "
				+ aheadNum + "";

		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		if (rs.next())
			flag = "0";
		rs.close();
		st.close();

		return flag;
	}

	/**
	 * Returns false when the ledger_general row for this loan and subject holds at least
	 * actualPayCorp in debit plus credit balance. Returns true otherwise, including when no row
	 * exists. Callers treat true as a probable duplicate and throw.
	 */
	public boolean checkBalance(String putOutNo, String subjectNo,
			double actualPayCorp, Connection conn) throws Exception {
		// true is the reject value, so a loan that has no ledger_general row for this subject is
		// rejected in the same way as one whose balance is too small.
		boolean flag = true;

		// The two balance columns are added before the comparison, so either side can carry the
		// balance. Example: debit 0, credit 300 and actualPayCorp 250 find the row and return
		// false. With actualPayCorp 300.01 no row matches and the result is true.
		String sql = "select * from ledger_general where PutOutNo='"
				+ StringEscapeUtils.escapeSql(putOutNo) + "'"
				+ " and (debitbalance+creditbalance)>=" + actualPayCorp
				+ " and subjectno='" + StringEscapeUtils.escapeSql(subjectNo) + "'";

		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		if (rs.next())
			flag = false;
		rs.close();
		st.close();

		return flag;
	}

	/**
	 * Books a fee-split repayment of an existing Back_Bill in BillStatus '0' as a new type-03 bill
	 * with DeductType B. The new BillNo is transNo + billNo, so running this twice for one bill
	 * yields the same BillNo. Nothing is written when the bill is missing or no longer in status
	 * '0'.
	 */
	public void HandirrPayAcc(String transNo, String billNo, String accDate,
			Connection conn) throws Exception {
		String sSerialNo = "";

		RegisterLoanObject attrField = null;
		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();

		BackBill backBillBean = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();

		// The bill bean is opened for insert because the fee split is written as a new bill. The
		// source bill row is only read and is never queued for a change in this method.
		backBillBean.OpenInsertBackBill(conn);
		loanBackStatusBean.OpenUpdateSql(conn);
		loanBackStatusBean.OpenInsertLoanBackStatus(conn);
		balanceBean.OpenUpdateLoanBalance(conn);

		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		double feeInte = 0.0d;
		double feeCorp = 0.0d;

		// Every value that CalcLoanPay and LedgerDeal receive travels in this map under a key
		// name. Each SetInputPara result is assigned back to inputPara before the next call, so
		// every later step uses the returned map.
		HashMap inputPara = new HashMap();
		// BillStatus '0' is the only state accepted here. A bill in any other status, or an
		// unknown number, skips all of the work inside the if, and the method then only closes its
		// beans and statements.
		PreparedStatement st1 = conn.prepareStatement("Select "
				+ "PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
				+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
				+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,"
				+ "PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"
				+ "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,"
				+ "dcPayDate,dcStatus,batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		st1.setString(1, billNo);
		ResultSet rs1 = st1.executeQuery();

		// BillNo is matched exactly and only the first returned row is handled. Without a row,
		// feeInte and feeCorp keep their zeros and no statement is queued.
		if (rs1.next()) {
			// The Pay* and Actual* columns are copied in pairs under their own column names and
			// are not rounded. CalcBackBill and CalcLoanIRRBackStatus later receive them in
			// exactly this form.
			inputPara = SetInputPara(inputPara, "PayInte",
					rs1.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte",
					rs1.getDouble("ActualInte"));

			inputPara = SetInputPara(inputPara, "PayInnerInte",
					rs1.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte",
					rs1.getDouble("ActualInnerInte"));

			inputPara = SetInputPara(inputPara, "PayOverdueCorp",
					rs1.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayOutInte",
					rs1.getDouble("PayOutInte"));

			inputPara = SetInputPara(inputPara, "ActualOverdueCorp",
					rs1.getDouble("ActualOverdueCorp"));

			inputPara = SetInputPara(inputPara, "ActualOutInte",
					rs1.getDouble("ActualOutInte"));

			inputPara = SetInputPara(inputPara, "PayInnerInteFine",
					rs1.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine",
					rs1.getDouble("PayOutInteFine"));

			inputPara = SetInputPara(inputPara, "ActualInnerInteFine",
					rs1.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine",
					rs1.getDouble("ActualOutInteFine"));

			inputPara = SetInputPara(inputPara, "ActualPayAmount1",
					rs1.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "PayAmount1",
					rs1.getDouble("PayAmount1"));

			inputPara = SetInputPara(inputPara, "PayMoney",
					rs1.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara, "ActualPayMoney",
					rs1.getDouble("ActualPayMoney"));

			inputPara = SetInputPara(inputPara, "dcPayCorp",
					rs1.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara, "dcActualCorp",
					rs1.getDouble("dcActualCorp"));

			inputPara = SetInputPara(inputPara, "dcPayInte",
					rs1.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara, "dcActualInte",
					rs1.getDouble("dcActualInte"));

			inputPara = SetInputPara(inputPara, "dcPayInnerFine",
					rs1.getDouble("dcPayInnerFine"));
			inputPara = SetInputPara(inputPara, "dcActualInnerFine",
					rs1.getDouble("dcActualInnerFine"));

			inputPara = SetInputPara(inputPara, "dcPayOutFine",
					rs1.getDouble("dcPayOutFine"));
			inputPara = SetInputPara(inputPara, "dcActualOutFine",
					rs1.getDouble("dcActualOutFine"));

			// The four text columns are copied as they are. batchserialno is also put directly on
			// backBillBean after CalcBackBill, and the channel column goes into the map under the
			// key TranSchannel.
			inputPara = SetInputPara(inputPara, "dcPayDate",
					rs1.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara, "dcStatus",
					rs1.getString("dcStatus"));
			inputPara = SetInputPara(inputPara, "batchserialno",
					rs1.getString("batchserialno"));
			inputPara = SetInputPara(inputPara, "TranSchannel",
					rs1.getString("transchannel"));

			// Loads the loan's Loan_Balance row into balanceBean. Every bank code, currency,
			// organisation and term value used below comes from this bean, so the load must come
			// before the fee split and before the bank-code branches that call getBankCodeNo.
			balanceBean.SetLoanBalance(rs1.getString("PutOutNo"), conn);

			PreparedStatement stmt = null;
			ResultSet rs = null;

			// Reads the outstanding fee interest and fee principal of this exact term and
			// AheadNum. Both stay 0 when no row matches.
			stmt = conn
					.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			// The term and AheadNum come from the bill itself, so the fee interest and fee
			// principal read here belong to exactly the schedule row that the bill refers to.
			stmt.setInt(1, rs1.getInt("STerm"));
			stmt.setString(2, rs1.getString("PutOutNo"));
			stmt.setInt(3, rs1.getInt("AheadNum"));

			rs = stmt.executeQuery();
			if (rs.next()) {
				feeInte = rs.getDouble("feeinte");
				feeCorp = rs.getDouble("feecorp");
				double cashflow = rs.getDouble("cashflow");
			}

			// rs and stmt are reused for two more queries further down, so each pair is closed
			// before the variables are assigned again.
			rs.close();
			stmt.close();

			// Partial fee payment (ActualpayAmount1 below PayAmount1): the paid fee amount goes
			// first to the outstanding fee interest and the rest to fee principal. Example:
			// ActualpayAmount1 150 with feeInte 40 gives PayFeeInte 40 and PayFeeCorp 110. With
			// feeInte 200, the whole 150 is fee interest and fee principal is 0.
			if (rs1.getDouble("PayAmount1") > rs1.getDouble("ActualpayAmount1")) {
				double changFeeCorp = rs1.getDouble("ActualpayAmount1")
						- feeInte;
				if (changFeeCorp > 0) {
					// When feeInte is 0 or less, no fee interest is booked and PayFeeCorp takes
					// the whole difference.
					if (feeInte > 0) {
						inputPara = SetInputPara(inputPara,
								"PayFeeInte", NumberTools.round(feeInte, 2));
						inputPara = SetInputPara(inputPara,
								"ActualPayfeeInte", feeInte);
						inputPara = SetInputPara(inputPara,
								"PayFeeCorp",
								NumberTools.round(changFeeCorp, 2));
						inputPara = SetInputPara(inputPara,
								"ActualFeeCorp", changFeeCorp);
					} else {
						inputPara = SetInputPara(inputPara,
								"PayFeeInte", 0);
						inputPara = SetInputPara(inputPara,
								"ActualPayfeeInte", 0);
						inputPara = SetInputPara(inputPara,
								"PayFeeCorp",
								NumberTools.round(changFeeCorp, 2));
						inputPara = SetInputPara(inputPara,
								"ActualFeeCorp", changFeeCorp);
					}
				} else {
					inputPara = SetInputPara(inputPara, "PayFeeInte",
							rs1.getDouble("ActualpayAmount1"));
					inputPara = SetInputPara(inputPara,
							"ActualPayfeeInte",
							rs1.getDouble("ActualpayAmount1"));
					inputPara = SetInputPara(inputPara, "PayFeeCorp", 0);
					inputPara = SetInputPara(inputPara, "ActualFeeCorp",
							0);
				}
				// The three listed bank codes take the cash flow from the dc* actual columns;
				// every other code takes it from the bill's actual principal and interest columns.
				// The else branch below repeats the same split.
				if (!"RL20160427000001".equals(balanceBean.getBankCodeNo())
						&& !"RL20160801000001".equals(balanceBean
								.getBankCodeNo())
						&& !"RL20160509000001".equals(balanceBean
								.getBankCodeNo()))
					inputPara = SetInputPara(
							inputPara,
							"PayCashFlow",
							rs1.getDouble("ActualOverdueCorp")
									+ rs1.getDouble("ActualInte")
									+ rs1.getDouble("ActualInnerInte")
									+ rs1.getDouble("ActualOutInte"));
				else {
					inputPara = SetInputPara(
							inputPara,
							"PayCashFlow",
							rs1.getDouble("dcActualCorp")
									+ rs1.getDouble("dcActualInte")
									+ rs1.getDouble("dcActualInnerFine")
									+ rs1.getDouble("dcActualOutFine"));
				}

			} else {
				// This branch runs when the fee amount was paid in full, that is, when PayAmount1
				// is not above ActualpayAmount1. The whole outstanding fee interest and fee
				// principal of the term are booked. The Pay keys get the values rounded to cents
				// and the Actual keys get them unrounded.
				inputPara = SetInputPara(inputPara, "PayFeeInte",
						NumberTools.round(feeInte, 2));
				inputPara = SetInputPara(inputPara, "ActualPayfeeInte",
						feeInte);
				inputPara = SetInputPara(inputPara, "PayFeeCorp",
						NumberTools.round(feeCorp, 2));
				inputPara = SetInputPara(inputPara, "ActualFeeCorp",
						feeCorp);
				if (!"RL20160427000001".equals(balanceBean.getBankCodeNo())
						&& !"RL20160801000001".equals(balanceBean
								.getBankCodeNo())
						&& !"RL20160509000001".equals(balanceBean
								.getBankCodeNo()))
					inputPara = SetInputPara(
							inputPara,
							"PayCashFlow",
							rs1.getDouble("ActualOverdueCorp")
									+ rs1.getDouble("ActualInte")
									+ rs1.getDouble("ActualInnerInte")
									+ rs1.getDouble("ActualOutInte"));
				else {
					inputPara = SetInputPara(
							inputPara,
							"PayCashFlow",
							rs1.getDouble("dcActualCorp")
									+ rs1.getDouble("dcActualInte")
									+ rs1.getDouble("dcActualInnerFine")
									+ rs1.getDouble("dcActualOutFine"));
				}
			}

			// Both branches produce the same PayFineAmt, the sum of the actual inner fine and the
			// actual outer fine. Example: 3.5 and 1.5 give 5.0 whatever the bank code.
			if ("RL20160509000001".equals(balanceBean.getBankCodeNo())
					|| "RL20160801000001".equals(balanceBean.getBankCodeNo())) {
				inputPara = SetInputPara(
						inputPara,
						"PayFineAmt",
						rs1.getDouble("ActualInnerInteFine")
								+ rs1.getDouble("ActualOutInteFine"));
			} else {
				inputPara = SetInputPara(
						inputPara,
						"PayFineAmt",
						rs1.getDouble("ActualInnerInteFine")
								+ rs1.getDouble("ActualOutInteFine"));
			}

			// sSerialNo and the new BillNo set below are the same string: transNo followed by the
			// source billNo. A second run for the same bill therefore repeats both numbers.
			sSerialNo = transNo + billNo;
			// The manager-fee keys mirror the actual fee amounts chosen above, so they must be set
			// after the split.
			inputPara = SetInputPara(inputPara, "ManagerFeeCorp",
					this.getDoubleInputPara(inputPara, "ActualFeeCorp"));
			inputPara = SetInputPara(inputPara, "ManagerFeeInte",
					this.getDoubleInputPara(inputPara, "ActualPayfeeInte"));

			// These two lines print the fee principal and fee interest chosen above to standard
			// output for every bill handled.
			System.out.println("##########################="
					+ this.getDoubleInputPara(inputPara, "ActualFeeCorp"));
			System.out.println("##########################="
					+ this.getDoubleInputPara(inputPara, "ActualPayfeeInte"));

			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", transNo
					+ billNo);
			inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs1.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "B");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs1.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm",
					rs1.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum",
					rs1.getInt("AheadNum"));

			// BillType is fixed at '03' whatever the source bill's type. AccDate, PayDate and
			// SendDate are copied from the source bill unchanged.
			inputPara = SetInputPara(inputPara, "BillType", "03");
			inputPara = SetInputPara(inputPara, "PayDate",
					rs1.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs1.getString("SendDate"));

			// These loan attributes come from balanceBean as loaded above, not from the bill row.
			// This is why SetLoanBalance has to run first.
			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					balanceBean.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					balanceBean.getGracePeriod());
			inputPara = SetInputPara(inputPara, "CustomerType",
					balanceBean.getCustomerType());
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					balanceBean.getBankCodeNo());
			// These default to 0. They are set from the term's fee columns below only when
			// checkAGVFee returns "1" and the bank code is in one of the lists.
			inputPara = SetInputPara(inputPara, "MonyInte", 0);
			inputPara = SetInputPara(inputPara, "PayMonyInte", 0);
			inputPara = SetInputPara(inputPara, "ConFeeInte", 0);
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());

			String sfinsh = this.checkFinsh(rs1.getString("PutOutNo"),
					rs1.getInt("STerm"), rs1.getInt("AheadNum"),
					rs1.getDouble("ActualOverdueCorp"),
					rs1.getDouble("ActualInte"),
					rs1.getDouble("ActualInnerInte"),
					rs1.getDouble("ActualOutInte"),
					rs1.getDouble("ActualInnerInteFine"),
					rs1.getDouble("ActualOutInteFine"),
					rs1.getDouble("ActualPayAmount1"), conn);
			// ifAGV is "1" while no qualifying 7003 posting exists for this term and AheadNum.
			// Only then can the three bank-code branches below replace the zero defaults with the
			// term's fee values.
			String ifAGV = this.checkAGVFee(rs1.getString("PutOutNo"),
					rs1.getInt("STerm"), rs1.getInt("AheadNum"), conn);
			// This query filters by term and loan but not by AheadNum. When several rows share the
			// term, the three values come from whichever row the database returns first. With no
			// row they stay 0.
			stmt = conn
					.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			stmt.setInt(1, rs1.getInt("STerm"));
			stmt.setString(2, rs1.getString("PutOutNo"));
			rs = stmt.executeQuery();

			double feedeferredvalue = 0.0d;
			double feeInteValue = 0.0d;
			double conFee = 0;
			if (rs.next()) {
				feedeferredvalue = rs.getDouble("feedeferredvalue");
				feeInteValue = rs.getDouble("feeinte");
				conFee = rs.getDouble("confee");
			}

			rs.close();
			stmt.close();

			String tempsql = "";
			String payDateFir = "";
			tempsql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"
					+ StringEscapeUtils.escapeSql(accDate) + "' ";

			stmt = null;
			stmt = conn.prepareStatement(tempsql);
			stmt.setString(1, rs1.getString("PutOutNo"));

			rs = stmt.executeQuery();
			if (rs.next()) {
				payDateFir = DataConvert.toString(rs.getString("PayDate"));
			}

			rs.close();
			stmt.close();

			if (payDateFir == "")
				payDateFir = accDate;

			// The three branches set the same values and differ only in which bank codes they
			// accept. Any other bank code, or ifAGV "0", keeps the zeros set above.
			if ("1".equals(ifAGV)
					&& (balanceBean.getBankCodeNo().equals("RL20160427000001")
							|| balanceBean.getBankCodeNo().equals(
									"RL20160509000001") || balanceBean
							.getBankCodeNo().equals("RL20160801000001")
							|| balanceBean.getBankCodeNo().equals(
									"RL20160418000001")
							|| balanceBean.getBankCodeNo().equals(
									"RL20141128000002")
							|| balanceBean.getBankCodeNo().equals(
									"RL20150105000002")
							|| balanceBean.getBankCodeNo().equals(
									"RL20160413000004")
							|| balanceBean.getBankCodeNo().equals(
									"RL20150331000005")
							|| balanceBean.getBankCodeNo().equals(
									"RL20160602000001")
							|| balanceBean.getBankCodeNo().equals(
									"RL20151021000002") || balanceBean
							.getBankCodeNo().equals("RL20151127000001"))) {
				inputPara = SetInputPara(inputPara, "MonyInte",
						NumberTools.round(feedeferredvalue, 2));
				inputPara = SetInputPara(inputPara, "PayMonyInte",
						NumberTools.round(feeInteValue, 2));
				inputPara = SetInputPara(inputPara, "ConFeeInte",
						NumberTools.round(conFee, 2));
			} else if ("1".equals(ifAGV)&&(   balanceBean.getBankCodeNo().equals("RL20150629000003")|| balanceBean.getBankCodeNo().equals("RL20151110000001")|| balanceBean.getBankCodeNo().equals("RL20151214000001"))){
				inputPara = SetInputPara(inputPara, "MonyInte",
						NumberTools.round(feedeferredvalue, 2));
				inputPara = SetInputPara(inputPara, "PayMonyInte",
						NumberTools.round(feeInteValue, 2));
				inputPara = SetInputPara(inputPara, "ConFeeInte",
						NumberTools.round(conFee, 2));
			}else if("1".equals(ifAGV)&& balanceBean.getBankCodeNo().equals("RL20151210000001")){
				inputPara = SetInputPara(inputPara, "MonyInte",
						NumberTools.round(feedeferredvalue, 2));
				inputPara = SetInputPara(inputPara, "PayMonyInte",
						NumberTools.round(feeInteValue, 2));
				inputPara = SetInputPara(inputPara, "ConFeeInte",
						NumberTools.round(conFee, 2));
			}

			// CalcBackBill fills backBillBean before the batch serial number is added. Both beans
			// are filled before they are registered, because LedgerDeal reads them through
			// attrField.
			CalcLoanPay calDS = new CalcLoanPay();
			calDS.CalcBackBill(inputPara, backBillBean);
			backBillBean.setBatchSerialNo(getStringInputPara(inputPara,
					"batchserialno"));
			// The schedule row is filled by CalcLoanIRRBackStatus, which only this method uses in
			// place of CalcLoanBackStatus. The row is then queued as an update.
			calDS.CalcLoanIRRBackStatus(inputPara, loanBackStatusBean);
			loanBackStatusBean.UpdateSql();
			backBillBean.InsertBackBill();
			balanceBean.UpdateLoanBalance();
			// 记账
			attrField = register("LoanBalance", balanceBean);
			// The chain holds the balance first and the bill second. LedgerDeal receives this
			// chain together with inputPara, which by now carries the fee and deferred-fee keys
			// set above.
			attrField = attrField.register("BackBill", backBillBean);
			this.LedgerDeal(detailBean, generalBean, inputPara, attrField);
			// The queued statements run only here, after LedgerDeal has queued the ledger rows.
			// HandLedgerGeneral below runs after every batch has been executed on conn.
			backBillBean.executeBatch();
			// The schedule and balance batches run after the first bill batch and before the
			// ledger detail and ledger general batches.
			loanBackStatusBean.executeBatch();

			balanceBean.executeBatch();

			detailBean.executeBatch();
			generalBean.executeBatch();
			backBillBean.executeBatch();

			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);
		}

		// These closes run whether or not a bill was found, so the beans opened at the start are
		// always released on the normal path.
		backBillBean.close();
		loanBackStatusBean.close();
		balanceBean.close();
		detailBean.close();
		generalBean.close();

		if (rs1 != null)
			rs1.close();
		if (st1 != null)
			st1.close();
	}

	/**
	 * Settles an existing Back_Bill in BillStatus '0' in place: the bill, its schedule row and the
	 * loan balance are updated and posted with DeductType S. check rejects the bill when no open
	 * schedule row can absorb its actual amounts; the message treats this as a likely duplicate.
	 */
	public void HandPayAcc(String transNo, String billNo, String ReturnChannel,
			Connection conn) throws Exception {
		String outBillNo = "";

		RegisterLoanObject attrField = null;
		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();
		BackBill backBillBean = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();

		// The bill bean is opened for update because this method settles the source bill itself.
		// The schedule bean is opened for both update and insert.
		backBillBean.OpenUpdateBackBill(conn);
		loanBackStatusBean.OpenUpdateSql(conn);
		loanBackStatusBean.OpenInsertLoanBackStatus(conn);
		balanceBean.OpenUpdateLoanBalance(conn);

		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		HashMap inputPara = new HashMap();

		// The select includes the dc* columns and the channel but not batchserialno, so the
		// settled bill gets no batch serial number from here.
		PreparedStatement st1 = conn.prepareStatement("Select "
				+ "PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
				+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
				+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,"
				+ "PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"
				+ "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,"
				+ "dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' "

		);
		st1.setString(1, billNo);
		ResultSet rs1 = st1.executeQuery();

		// Nothing is done unless the bill exists in BillStatus '0', and only the first row is
		// handled.
		if (rs1.next()) {

			// check receives the bill's actual amounts. It returns true when no open schedule row
			// of this term and AheadNum, due by the loan's interest date or business date, can
			// absorb every component. The payment is then refused before anything is queued.
			if (this.check(rs1.getString("PutOutNo"), rs1.getInt("STerm"),
					rs1.getInt("AheadNum"), rs1.getDouble("ActualOverdueCorp"),
					rs1.getDouble("ActualInte"),
					rs1.getDouble("ActualInnerInte"),
					rs1.getDouble("ActualOutInte"),
					rs1.getDouble("ActualInnerInteFine"),
					rs1.getDouble("ActualOutInteFine"), conn)) {
				// The Chinese message asks the operator to verify the repayment data and names a
				// possibly duplicated bill entry as the likely cause.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			// SerialNo is transNo + billNo, while BillNo stays the original number. backBillBean
			// was opened for update and has to address the existing row.
			outBillNo = transNo + billNo;
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", billNo);// 必须是billNo
			inputPara = SetInputPara(inputPara, "SerialNo", outBillNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs1.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs1.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm",
					rs1.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum",
					rs1.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "BillType",
					rs1.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate",
					rs1.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs1.getString("SendDate"));

			// The balance is loaded after the bill's key fields and before the loan attributes,
			// which are all read from it.
			balanceBean.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					balanceBean.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					balanceBean.getGracePeriod());
			inputPara = SetInputPara(inputPara, "CustomerType",
					balanceBean.getCustomerType());
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					balanceBean.getBankCodeNo());

			// The bill's scheduled and actual amounts go into the map under their column names.
			// CalcBackBill, CalcLoanBackStatus and CalcLoanBalanceLoanStatus all receive this same
			// map.
			inputPara = SetInputPara(inputPara, "PayInte",
					rs1.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte",
					rs1.getDouble("ActualInte"));

			inputPara = SetInputPara(inputPara, "PayInnerInte",
					rs1.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte",
					rs1.getDouble("ActualInnerInte"));

			inputPara = SetInputPara(inputPara, "PayOverdueCorp",
					rs1.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayOutInte",
					rs1.getDouble("PayOutInte"));

			inputPara = SetInputPara(inputPara, "ActualOverdueCorp",
					rs1.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOutInte",
					rs1.getDouble("ActualOutInte"));

			inputPara = SetInputPara(inputPara, "PayInnerInteFine",
					rs1.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine",
					rs1.getDouble("PayOutInteFine"));

			inputPara = SetInputPara(inputPara, "ActualInnerInteFine",
					rs1.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine",
					rs1.getDouble("ActualOutInteFine"));

			inputPara = SetInputPara(inputPara, "ActualPayAmount1",
					rs1.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "PayAmount1",
					rs1.getDouble("PayAmount1"));

			inputPara = SetInputPara(inputPara, "PayMoney",
					rs1.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara, "ActualPayMoney",
					rs1.getDouble("ActualPayMoney"));

			inputPara = SetInputPara(inputPara, "dcPayCorp",
					rs1.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara, "dcActualCorp",
					rs1.getDouble("dcActualCorp"));

			inputPara = SetInputPara(inputPara, "dcPayInte",
					rs1.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara, "dcActualInte",
					rs1.getDouble("dcActualInte"));

			inputPara = SetInputPara(inputPara, "dcPayInnerFine",
					rs1.getDouble("dcPayInnerFine"));
			inputPara = SetInputPara(inputPara, "dcActualInnerFine",
					rs1.getDouble("dcActualInnerFine"));

			inputPara = SetInputPara(inputPara, "dcPayOutFine",
					rs1.getDouble("dcPayOutFine"));
			inputPara = SetInputPara(inputPara, "dcActualOutFine",
					rs1.getDouble("dcActualOutFine"));

			inputPara = SetInputPara(inputPara, "dcPayDate",
					rs1.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara, "dcStatus",
					rs1.getString("dcStatus"));

			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());

			inputPara = SetInputPara(inputPara, "TranSchannel",
					rs1.getString("transchannel"));

			// Transaction 2701 also passes PaySum, the loan's total overdue principal plus
			// interest over all type-11 bills. nvl gives 0 when there are none.
			if (transNo.equals("2701")) {
				// The sum covers every type-11 bill of the loan, whatever its BillStatus or term.
				// Example: two such bills of 300 + 20 and 300 + 18 give PaySum 638.
				PreparedStatement st = conn
						.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				// The loan is bound through balanceBean, which was loaded above from the same
				// PutOutNo as the bill.
				st.setString(1, balanceBean.getPutOutNo());
				ResultSet rs = st.executeQuery();
				double paySum = 0.0d;
				if (rs.next()) {
					paySum = rs.getDouble("paySum");
				}
				rs.close();
				st.close();

				inputPara = SetInputPara(inputPara, "PaySum", paySum);
			}

			// All three calculations read the one map. The bill and schedule beans are filled
			// first, and the schedule batch runs before the balance calculation.
			CalcLoanPay calDS = new CalcLoanPay();
			calDS.CalcBackBill(inputPara, backBillBean);
			calDS.CalcLoanBackStatus(inputPara, loanBackStatusBean);
			// The schedule batch is executed before CalcLoanBalanceLoanStatus, which is given
			// conn. Moving it later would leave those updates unexecuted when that call runs.
			loanBackStatusBean.UpdateSql();
			loanBackStatusBean.executeBatch();
			calDS.CalcLoanBalanceLoanStatus(inputPara, balanceBean, conn);

			// The bill and balance updates are queued only now, after CalcLoanBalanceLoanStatus
			// has changed balanceBean, so the queued balance row reflects that calculation.
			backBillBean.UpdateBackBill();
			balanceBean.UpdateLoanBalance();

			// 记账
			attrField = register("LoanBalance", balanceBean);
			attrField = attrField.register("BackBill", backBillBean);
			this.LedgerDeal(detailBean, generalBean, inputPara, attrField);
			// loanBackStatusBean is not executed again here, because its batch already ran before
			// the balance calculation. The remaining batches run in the order bill, balance,
			// ledger detail, ledger general.
			backBillBean.executeBatch();

			balanceBean.executeBatch();
			detailBean.executeBatch();
			generalBean.executeBatch();

			// Transactions 2401 and 2001 also run CalcLoanPay2.LoanBackStatus, after the main
			// batches have been executed.
			if (transNo.equals("2401") || transNo.equals("2001")) {
				CalcLoanPay2 cloanpay = new CalcLoanPay2();
				cloanpay.LoanBackStatus(inputPara, conn);
			}

			// HandLedgerGeneral runs last for the loan. For transactions 2401 and 2001 it runs
			// after CalcLoanPay2.LoanBackStatus.
			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);
		}

		backBillBean.close();
		loanBackStatusBean.close();
		balanceBean.close();
		detailBean.close();
		generalBean.close();

		if (rs1 != null)
			rs1.close();
		if (st1 != null)
			st1.close();
	}

	/**************************
	 * 自动注销回收
	 * 
	 **************************/
	public void AutoPayOff(String transNo, String billNo, String putOutNo,
			String accDate, Connection conn) throws Exception {

		// Builds and posts a new type-08 bill for putOutNo. billNo is only used as the
		// business_putout serial number. Current-term accruals are prorated as value / 30 * days.
		LedgerDetail detailBean = new LedgerDetail();
		// No LoanBackStatus bean is created, because the schedule table is only read in this
		// method.
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();
		BackBill backBillBean = new BackBill();

		balanceBean.OpenUpdateLoanBalance(conn);

		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);
		backBillBean.OpenInsertBackBill(conn);
		RegisterLoanObject attrField = null;
		HashMap inputPara = new HashMap();

		PreparedStatement statement = null;
		ResultSet rs = null;
		// max() without GROUP BY always returns exactly one row. rs.next() is therefore true even
		// when the loan has no 700101 posting, and occurDate then holds the null the query
		// returns.
		String occurDate = "";
		String saccDate = accDate;

		// Gets the latest posting date of transaction 700101 for the loan; occurNewDate is the day
		// after it.
		statement = conn
				.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		statement.setString(1, putOutNo);
		rs = statement.executeQuery();

		if (rs.next()) {
			occurDate = rs.getString("occurdate");
		}

		rs.close();
		statement.close();

		String occurNewDate = DateTools.getRelativeDate(occurDate, "D", 1);

		String tempsql = "";
		String payDateFir = "";
		// This is the earliest unpaid due date on or before accDate, and DIFDays below counts from
		// it. The query is again an aggregate, so one row comes back even when no term matches.
		tempsql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"
				+ StringEscapeUtils.escapeSql(accDate) + "' ";

		statement = null;
		statement = conn.prepareStatement(tempsql);
		statement.setString(1, putOutNo);

		rs = statement.executeQuery();
		if (rs.next()) {
			payDateFir = DataConvert.toString(rs.getString("PayDate"));
		}
		rs.close();
		statement.close();

		if (payDateFir == "")
			payDateFir = accDate;
		// DIFDays is measured with the caller's accDate, before the possible move below. Example:
		// an earliest open due date 95 days back gives DIFDays 95.
		int DIFDays = DateTools.getDays(payDateFir, accDate);
		// The balance has to be loaded here because the not-accrue limit in the next test is
		// looked up by the loan's bank code.
		balanceBean.SetLoanBalance(putOutNo, conn);

		// When the oldest unpaid due date lies more days back than the bank's not-accrue limit,
		// accDate moves to the day after the last 700101 posting, so the term lookups and the
		// prorating below stop there. saccDate keeps the original date for AccDate, SendDate and
		// the CorpInte query.
		if (DIFDays > new GetLedgerDetailList().getNotCalInte(
				balanceBean.getBankCodeNo(), conn)) {
			// Example: with a limit of 90 and DIFDays 95, accDate becomes the day after the last
			// 700101 posting. With DIFDays 90 it stays unchanged, because the test is strict.
			accDate = occurNewDate;
		}

		// This is the term after the last one due before accDate, i.e. the term being accrued.
		// When no earlier term exists, max(sterm) is null, no row matches, and all four values
		// stay 0.
		statement = conn
				.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// Parameters 1 and 3 bind the loan, and parameter 2 binds accDate, which may already have
		// been moved.
		statement.setString(1, putOutNo);
		statement.setString(2, accDate);
		statement.setString(3, putOutNo);
		rs = statement.executeQuery();

		int sTerm = 0;
		int aheadNum = 0;
		double payAmount = 0.0d;

		double feeDeferredValue = 0.0d; // 递延
		double feeInteValue = 0.0d; // 记提
		double changFeeCorpValueRemain = 0.0d;
		double feeInteAmt = 0.0d;
		double feeDeferredAmt = 0.0d;
		double outPutMoney = 0.0d;
		String payDate = "";
		String payDateBegin = "";
		// FeeCorp becomes changFeeCorpValueRemain. This is the fee principal of the term being
		// accrued, prorated below for PayCorpAmt, PayCorpFeeAmt, PayLossAmt and the
		// business_putout update.
		if (rs.next()) {
			rs.getInt("putoutday");
			feeDeferredValue = rs.getDouble("feedeferredvalue");
			feeInteValue = rs.getDouble("feeinte");
			changFeeCorpValueRemain = rs.getDouble("FeeCorp");
			payDateBegin = rs.getString("paydate");
		}

		rs.close();
		statement.close();

		// payDateBegin is "" when no row matched above, and this test is then false.
		if (payDateBegin.equals(accDate) && DIFDays == 80) {
			// Zeroing these three also zeroes MonyInte and PayMonyInte. It also removes the
			// accrued parts from PayDeferFee, PayCorpAmt and the PayFeeInte and PayFeeCorp stored
			// on business_putout.
			feeDeferredValue = 0;
			feeInteValue = 0;
			changFeeCorpValueRemain = 0;
		}

		// This is the last term due before accDate. Its pay date starts the prorating window, and
		// its confeeremain becomes ConFeeInte.
		statement = conn
				.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// This is the same subquery as above without the +1, so it reads the term directly before
		// the one read there.
		statement.setString(1, putOutNo);
		statement.setString(2, accDate);
		statement.setString(3, putOutNo);
		rs = statement.executeQuery();

		// When no earlier term exists, payDate stays the empty string and feeDeferredAmt stays 0.
		// payDate is then passed on as it is, both to getDays and as the bill's PayDate.
		if (rs.next()) {
			payDate = rs.getString("paydate");
			feeDeferredAmt = rs.getDouble("confeeremain"); // 待结算剩余额
		}
		rs.close();
		statement.close();

		double changFeeInteAmt = 0.0d;
		double payOverDueAmt = 0.0d;
		double brudenPayAmt = 0.0d;
		double tolAmt = 0.0d;
		double changFeeCorpa = 0.0d;
		double corpFeeBalance = 0.0d;
		double changFeeCorpAmt = 0.0d;
		double changFeeCorpInte = 0.0d;
		double changFeeCorp = 0.0d;
		// billNo is matched against business_putout.SerialNo. TolAMT is the overdue balance plus
		// PayInnerInte plus both fine columns, as stored there.
		statement = conn
				.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		// Only the first row is read. The serial number is expected to pick out a single
		// business_putout row.
		statement.setString(1, billNo);
		rs = statement.executeQuery();

		if (rs.next()) {
			// Column mapping: OverDueBalance goes to payOverDueAmt, PayInnerInte to brudenPayAmt,
			// holdbalance to outPutMoney, Limitsum to changFeeCorpAmt, PayOutFine to
			// changFeeInteAmt and PayInteFine to feeInteAmt. Without a row, all of these stay 0.
			payOverDueAmt = rs.getDouble("OverDueBalance");
			brudenPayAmt = rs.getDouble("PayInnerInte");
			outPutMoney = rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			tolAmt = rs.getDouble("TolAMT");
			changFeeCorpAmt = rs.getDouble("Limitsum");
			changFeeInteAmt = rs.getDouble("PayOutFine");
			feeInteAmt = rs.getDouble("PayInteFine");
		}

		rs.close();
		statement.close();

		// 服务费记提
		double feeCorpValue = 0.0d;
		double feeInteSum = 0.0d;
		double PaySum2 = 0.0d;
		// Sums the unpaid fee principal and fee interest of every term due by the possibly moved
		// accDate. SUM gives NULL when there are no rows, and getDouble turns that into 0.
		statement = conn
				.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		// The date bound here may be the moved accDate. After a move, only terms due by the day
		// after the last 700101 posting enter these two sums.
		statement.setString(1, accDate);
		statement.setString(2, putOutNo);
		rs = statement.executeQuery();

		if (rs.next()) {
			feeCorpValue = rs.getDouble("corp");
			feeInteSum = rs.getDouble("Inte");
		}

		rs.close();
		statement.close();

		int payDataDiff = 0;
		// Counts the days from the last due date to accDate; every "/ 30 * payDataDiff" below uses
		// it. Example: 12 days with feeDeferredValue 300 give MonyInte 120.
		payDataDiff = DateTools.getDays(payDate, accDate);

		// 处理流水号
		String cBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		// The new BillNo comes from the Back_Bill serial generator, and SerialNo puts transNo in
		// front of it. The caller's billNo is not used for either number.
		String cSerialNo = transNo + cBillNo;

		inputPara = SetInputPara(inputPara, "TransNo", transNo);
		inputPara = SetInputPara(inputPara, "BillNo", cBillNo);
		inputPara = SetInputPara(inputPara, "SerialNo", cSerialNo);
		// AccDate and SendDate use saccDate, the caller's date, even when the calculations above
		// used the moved accDate.
		inputPara = SetInputPara(inputPara, "AccDate", saccDate);
		inputPara = SetInputPara(inputPara, "DeductType", "S");

		inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
		// sTerm and aheadNum are still 0 here, so the bill is written with term 0.
		inputPara = SetInputPara(inputPara, "STerm", sTerm);
		inputPara = SetInputPara(inputPara, "AheadNum", aheadNum);
		inputPara = SetInputPara(inputPara, "BillType", "08");
		// PayDate is the last due date before the possibly moved accDate, or the empty string when
		// no such term exists.
		inputPara = SetInputPara(inputPara, "PayDate", payDate);
		// Keeps characters 11 to 18 of the current timestamp as the time part, so getTodayNow must
		// return at least 19 characters.
		inputPara = SetInputPara(inputPara, "SendDate", saccDate + " "
				+ StringFunction.getTodayNow().substring(11, 19));

		// These attributes are copied from the balance loaded above; nothing in this method
		// changes that bean.
		inputPara = SetInputPara(inputPara, "Currency",
				balanceBean.getCurrency());
		inputPara = SetInputPara(inputPara, "OrgID",
				balanceBean.getOrgID());
		inputPara = SetInputPara(inputPara, "LoanTerm",
				balanceBean.getLoanTerm());
		inputPara = SetInputPara(inputPara, "BusinessType",
				balanceBean.getBusinessType());
		inputPara = SetInputPara(inputPara, "GracePeriod",
				balanceBean.getGracePeriod());
		inputPara = SetInputPara(inputPara, "CustomerType",
				balanceBean.getCustomerType());
		inputPara = SetInputPara(inputPara, "BankCodeNo",
				balanceBean.getBankCodeNo());
		inputPara = SetInputPara(inputPara, "TopBusinessType",
				balanceBean.getTopBusinessType());

		inputPara = SetInputPara(inputPara, "MonyInte",
				NumberTools.round(feeDeferredValue / 30 * payDataDiff, 2));
		inputPara = SetInputPara(inputPara, "PayMonyInte",
				NumberTools.round(feeInteValue / 30 * payDataDiff, 2));
		inputPara = SetInputPara(inputPara, "ConFeeInte",
				NumberTools.round(feeDeferredAmt, 2));

		HashMap mapLoan = new HashMap();
		// Ledger balances by subject. When the map is not empty it must hold both subjects,
		// because a missing key makes the Double unboxing throw.
		mapLoan = LedgerGeneral.getBalance(balanceBean.getPutOutNo(), conn);
		// An empty map leaves payAmount and corpFeeBalance at 0, so PayDeferFee and PayCorpAmt
		// then hold only the negative accrued parts. Example: feeDeferredValue 300 and 12 days
		// give PayDeferFee -120.
		if (mapLoan.size() > 0) {
			// Subject 240101002 gives payAmount, from which PayDeferFee and PayDeferFeeAmt
			// subtract the accrued deferred fee. Subject 112201009 gives corpFeeBalance, the
			// starting point of PayCorpAmt and PayCorpFeeAmt.
			payAmount = NumberTools.toDouble(((Double) mapLoan.get("240101002")).doubleValue());
			corpFeeBalance = NumberTools.toDouble(((Double) mapLoan.get("112201009")).doubleValue());
		}

		// Covers the outstanding principal and interest of all terms due by the original
		// accounting date (saccDate), not the moved accDate.
		statement = conn
				.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		// This query is bound to saccDate, while the fee sums above used the possibly moved
		// accDate, so the two may cover different terms.
		statement.setString(1, putOutNo);
		statement.setString(2, saccDate);
		rs = statement.executeQuery();

		if (rs.next()) {
			// CorpInte is the unpaid overdue principal plus the unpaid regular, inner and outer
			// interest of those terms. A NULL from an empty sum becomes 0.
			changFeeCorp = rs.getDouble("CorpInte");
			rs.getDouble("FeeCorp");
		}

		statement.close();
		rs.close();
		// TransModle 3 and 4 replace CorpInte with dc* amounts over all terms, with no date limit.
		// PaySum2 takes the unpaid dc fines.
		if ("3".equals(balanceBean.getTransModle())
				|| "4".equals(balanceBean.getTransModle())) {
			statement = conn
					.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			statement.setString(1, putOutNo);

			rs = statement.executeQuery();

			if (rs.next()) {
				changFeeCorp = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				// PaySum2 is the unpaid dc outer fine plus the unpaid dc inner fine over all
				// terms. It is used only in the mode 3 and 4 branch further down.
				PaySum2 = rs.getDouble("PayOutAmt");
			}

			statement.close();
			rs.close();
		}

		// Only TransModle 2, 3 and 4 carry CorpInte into changFeeCorpInte. TransModle 1 uses
		// TolAMT through changFeeCorpa below, and any other mode leaves both at 0.
		if ("2".equals(balanceBean.getTransModle())
				|| "3".equals(balanceBean.getTransModle())
				|| "4".equals(balanceBean.getTransModle())) {
			// In mode 2 this is the date-limited CorpInte from the first query. In modes 3 and 4
			// it is the dc-based CorpInte over all terms from the second query.
			changFeeCorpInte = changFeeCorp;
		}
		// This is the remaining deferred fee after this term's accrued part. Example: payAmount
		// 1000, feeDeferredValue 300 and 12 days give 1000 - 120 = 880. PayDeferFeeAmt below
		// carries the same value.
		inputPara = SetInputPara(
				inputPara,
				"PayDeferFee",
				NumberTools.round(
						payAmount - feeDeferredValue / 30 * payDataDiff, 2));
		if ("1".equals(balanceBean.getTransModle())) {
			changFeeCorpa = tolAmt;
		}
		// PayDaiAmt and PayAmt carry the same value: TolAMT in mode 1 and 0 in every other mode.
		inputPara = SetInputPara(inputPara, "PayDaiAmt",
				NumberTools.round(changFeeCorpa, 2));
		inputPara = SetInputPara(inputPara, "PayAmt",
				NumberTools.round(changFeeCorpa, 2));
		// This is the fee principal balance less the unpaid fee principal due and the accrued part
		// of the current term's FeeCorp. PayCorpFeeAmt below carries the same value.
		inputPara = SetInputPara(
				inputPara,
				"PayCorpAmt",
				NumberTools.round(corpFeeBalance - feeCorpValue
						- changFeeCorpValueRemain / 30 * payDataDiff, 2));
		inputPara = SetInputPara(
				inputPara,
				"PayDeferFeeAmt",
				NumberTools.round(
						payAmount - feeDeferredValue / 30 * payDataDiff, 2));

		double payCorp = 0;
		// PayInnerInte less holdbalance, both from business_putout.
		payCorp = brudenPayAmt - outPutMoney;
		inputPara = SetInputPara(
				inputPara,
				"PayCorpFeeAmt",
				NumberTools.round(corpFeeBalance - feeCorpValue
						- changFeeCorpValueRemain / 30 * payDataDiff, 2));
		// PayDaiCorpInteAmt is changFeeCorpInte rounded to cents: CorpInte in modes 2 to 4, and 0
		// in mode 1 or any unlisted mode.
		inputPara = SetInputPara(inputPara, "PayDaiCorpInteAmt",
				NumberTools.round(changFeeCorpInte, 2));
		// Every mode except 3 and 4 builds these amounts from Limitsum, payCorp and the two fine
		// columns. PayAcountAmt is the same sum without changFeeCorpInte.
		if (!"3".equals(balanceBean.getTransModle())
				&& !"4".equals(balanceBean.getTransModle())) {
			// Example for mode 2: Limitsum 5000, payCorp 200, CorpInte 300, PayOutFine 10 and
			// PayInteFine 5 give PayDaiChangAmt 5515. PayAcountAmt leaves out CorpInte and comes
			// to 5215.
			inputPara = SetInputPara(
					inputPara,
					"PayDaiChangAmt",
					NumberTools.round(changFeeCorpAmt + payCorp
							+ changFeeCorpInte + changFeeInteAmt + feeInteAmt, 2));
			inputPara = SetInputPara(
					inputPara,
					"PayAcountAmt",
					NumberTools.round(changFeeCorpAmt + payCorp
							+ changFeeInteAmt + feeInteAmt, 2));
		} else {
			// Modes 3 and 4 start from the overdue balance, PayInnerInte and the dc fines.
			// PayAcountAmt subtracts changFeeCorpInte instead.
			inputPara = SetInputPara(inputPara, "PayDaiChangAmt",
					payOverDueAmt + brudenPayAmt + PaySum2 + changFeeInteAmt
							+ feeInteAmt);
			// Example for mode 3: overdue balance 4000, PayInnerInte 100, PaySum2 20, PayOutFine
			// 10, PayInteFine 5 and changFeeCorpInte 300 give PayDaiChangAmt 4135 and PayAcountAmt
			// 3835.
			inputPara = SetInputPara(inputPara, "PayAcountAmt",
					NumberTools.round(payOverDueAmt + brudenPayAmt + PaySum2
							+ changFeeInteAmt + feeInteAmt - changFeeCorpInte, 2));
		}
		// The first and last terms cancel, so this equals corpFeeBalance - FeeCorp / 30 * days -
		// payAmount - feeDeferredValue / 30 * days, and it is not rounded. Example: corpFeeBalance
		// 500, FeeCorp 60, payAmount 200, feeDeferredValue 90 and 15 days give 500 - 30 - 200 - 45
		// = 225.
		inputPara = SetInputPara(
				inputPara,
				"PayLossAmt",
				changFeeCorpAmt
						+ payCorp
						+ corpFeeBalance
						- changFeeCorpValueRemain
						/ 30
						* payDataDiff
						+ changFeeCorpInte
						- payAmount
						- feeDeferredValue
						/ 30
						* payDataDiff
						- (changFeeCorpAmt + payCorp + changFeeCorpInte));

		// Stores the unpaid fee interest and principal plus the current term's accrual on
		// business_putout. IrrRepayLoan reads these two columns and lowers them as repayments are
		// applied.
		statement = conn
				.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		// Example: feeInteSum 50, feeInteValue 30 and 10 days store 50 + 10 = 60. Both stored
		// values are left unrounded.
		statement.setDouble(1, feeInteSum + feeInteValue / 30 * payDataDiff);
		statement.setDouble(2, feeCorpValue + changFeeCorpValueRemain / 30 * payDataDiff);
		statement.setString(3, billNo);
		// This update runs at once on conn, before the bill and ledger batches below are executed.
		statement.executeUpdate();
		statement.close();

		// Only a new bill and its ledger rows are written; no schedule or LoanBalance update is
		// queued here.
		CalcAheadPay calDS = new CalcAheadPay();
		// CalcAheadPay, not CalcLoanPay, fills the bill from the map, and InsertBackBill queues
		// the new row.
		calDS.CalcBackBill(inputPara, backBillBean);
		backBillBean.InsertBackBill();

		// 记账
		attrField = register("LoanBalance", balanceBean);
		// The balance, loaded and not changed, is registered first, and the new bill is registered
		// second.
		attrField = attrField.register("BackBill", backBillBean);
		LedgerDeal(detailBean, generalBean, inputPara, attrField);
		// Here the ledger batches run before the bill batch, and no HandLedgerGeneral call
		// follows.
		detailBean.executeBatch();
		generalBean.executeBatch();
		backBillBean.executeBatch();

		balanceBean.close();
		detailBean.close();
		generalBean.close();
		backBillBean.close();
	}

	/**
	 * Applies corpAmt in a fixed order and books it as a type-07 bill. Fees are lowered on
	 * business_putout by what went to them. The caller's balance is opened for update and closed
	 * here, so it cannot be reused after the call.
	 */
	public void IrrRepayLoan(String transNo, String putoutNo, double corpAmt,
			double inteAmt, double OutInteFineAmt, double InteFineAmt,
			LoanBalance balance, String StrDate, String billType, Connection conn)
			throws Exception {
		// No LoanBalance bean is created here. The caller's balance supplies the loan attributes
		// and is registered for LedgerDeal.
		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		BackBill backBillBean = new BackBill();
		balance.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);
		backBillBean.OpenInsertBackBill(conn);
		HashMap inputPara = new HashMap();
		PreparedStatement statement = null;
		ResultSet rs = null;

		// payForSum receives the interest share and payDaiAmt the final remainder. The pinte pair
		// holds the fee balances read from business_putout, and the inteFee pair holds what is
		// applied to them.
		double payForSum = 0.0d;
		double payDaiAmt = 0.0d;
		double actualOutinteFine = 0.0d;
		double actuaLinnerInteFine = 0.0d;
		double pinteFeeCorp = 0.0d;
		double pinteFeeInte = 0.0d;
		double inteFeeCorp = 0.0d;
		double inteFeeInte = 0.0d;
		double restAmt = 0.0d;
		// putoutNo is matched against business_putout.SerialNo. Both amounts are rounded to cents
		// before they are applied.
		statement = conn
				.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		// With no matching row, both fee balances stay 0, and the whole amount passes straight on
		// to the fines, the interest and the remainder.
		statement.setString(1, putoutNo);
		rs = statement.executeQuery();
		if (rs.next()) {
			pinteFeeInte = NumberTools.round(rs.getDouble("payfeeinte"), 2);
			pinteFeeCorp = NumberTools.round(rs.getDouble("payfeecorp"), 2);
		}
		rs.close();
		statement.close();

		// 处理流水号
		String cBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		// BillNo comes from the Back_Bill serial generator, and SerialNo is transNo followed by
		// it, so every call writes a new bill.
		String cSerialNo = transNo + cBillNo;

		inputPara = SetInputPara(inputPara, "TransNo", transNo);
		inputPara = SetInputPara(inputPara, "BillNo", cBillNo);
		inputPara = SetInputPara(inputPara, "SerialNo", cSerialNo);
		inputPara = SetInputPara(inputPara, "AccDate", StrDate);
		inputPara = SetInputPara(inputPara, "DeductType", "S");

		inputPara = SetInputPara(inputPara, "PutOutNo", putoutNo);
		// STerm comes from the caller's balance, while AheadNum is always "0" and BillType always
		// "07".
		inputPara = SetInputPara(inputPara, "STerm", balance.getSTerm());
		inputPara = SetInputPara(inputPara, "AheadNum", "0");
		inputPara = SetInputPara(inputPara, "BillType", "07");

		// StrDate serves as both AccDate and PayDate. SendDate is StrDate followed by the current
		// time of day.
		inputPara = SetInputPara(inputPara, "PayDate", StrDate);
		inputPara = SetInputPara(inputPara, "SendDate", StrDate + " "
				+ StringFunction.getTodayNow().substring(11, 19));

		inputPara = SetInputPara(inputPara, "Currency",
				balance.getCurrency());
		inputPara = SetInputPara(inputPara, "OrgID", balance.getOrgID());
		inputPara = SetInputPara(inputPara, "LoanTerm",
				balance.getLoanTerm());
		inputPara = SetInputPara(inputPara, "BusinessType",
				balance.getBusinessType());
		inputPara = SetInputPara(inputPara, "GracePeriod",
				balance.getGracePeriod());
		inputPara = SetInputPara(inputPara, "CustomerType",
				balance.getCustomerType());
		inputPara = SetInputPara(inputPara, "BankCodeNo",
				balance.getBankCodeNo());
		inputPara = SetInputPara(inputPara, "TopBusinessType",
				balance.getTopBusinessType());

		// 依次冲抵服务费利息、服务费本金、外部罚息、内部罚息、利息，剩余部分为代偿金额
		if (corpAmt > pinteFeeInte) {
			// Example: corpAmt 100 against fee interest 20, fee principal 30, outer fine 10, inner
			// fine 5 and interest 25 gives shares of 20, 30, 10, 5 and 25, and the remaining 10
			// goes to PayDaiAmt.
			restAmt = corpAmt - pinteFeeInte;
			inteFeeInte = pinteFeeInte;
		} else {
			// When corpAmt does not exceed the fee interest, all of it counts as fee interest and
			// every later share is 0. A negative corpAmt is carried on as a negative fee interest.
			inteFeeInte = corpAmt;
			restAmt = 0.0;
		}

		// The tests are strict, so an exact match takes the else branch. restAmt 30 against fee
		// principal 30 gives inteFeeCorp 30 and restAmt 0, the same result the first branch would
		// give.
		if (restAmt > pinteFeeCorp) {
			inteFeeCorp = pinteFeeCorp;
			restAmt = restAmt - pinteFeeCorp;
		} else {
			inteFeeCorp = restAmt;
			restAmt = 0.0;
		}

		if (restAmt > OutInteFineAmt) {
			restAmt = restAmt - OutInteFineAmt;
			actualOutinteFine = OutInteFineAmt;
		} else {
			actualOutinteFine = restAmt;
			restAmt = 0.0;
		}

		if (restAmt > InteFineAmt) {
			restAmt = restAmt - InteFineAmt;
			actuaLinnerInteFine = InteFineAmt;
		} else {
			actuaLinnerInteFine = restAmt;
			restAmt = 0.0;
		}

		// Interest is the last capped share. inteAmt, OutInteFineAmt and InteFineAmt are the
		// caller's caps and are not read from the database here.
		if (restAmt > inteAmt) {
			payForSum = inteAmt;
			restAmt = restAmt - inteAmt;
		} else {
			payForSum = restAmt;
			restAmt = 0.0;
		}

		// Only a positive remainder becomes PayDaiAmt; otherwise it stays 0.
		if (restAmt > 0) {
			payDaiAmt = restAmt;
		}

		// The fee, remainder and interest shares go into the map rounded to cents. The two fine
		// shares below are stored unrounded.
		inputPara = SetInputPara(inputPara, "PayFeeCorp",
				NumberTools.round(inteFeeCorp, 2));
		inputPara = SetInputPara(inputPara, "PayFeeInte",
				NumberTools.round(inteFeeInte, 2));
		inputPara = SetInputPara(inputPara, "PayDaiAmt",
				NumberTools.round(payDaiAmt, 2));
		inputPara = SetInputPara(inputPara, "PayForSum",
				NumberTools.round(payForSum, 2));

		// 实际外部罚息
		inputPara = SetInputPara(inputPara, "ActualOutinteFine",
				actualOutinteFine);
		// 实际内部罚息
		inputPara = SetInputPara(inputPara, "ActuaLinnerInteFine",
				actuaLinnerInteFine);

		// Lowers the balances that AutoPayOff stored by the amounts just applied to fees, so a
		// later call starts from what is left.
		statement = conn
				.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		// Only the two fee shares are subtracted. The fine, interest and remainder shares leave
		// business_putout unchanged.
		statement.setDouble(1, inteFeeInte);
		statement.setDouble(2, inteFeeCorp);
		statement.setString(3, putoutNo);
		// The update runs at once on conn, before the bill and ledger batches below.
		statement.executeUpdate();
		statement.close();

		CalcAheadPay calDS = new CalcAheadPay();
		calDS.CalcBackBill(inputPara, backBillBean);
		backBillBean.InsertBackBill();
		// The chain is built inline from the caller's balance and the new bill, so LedgerDeal sees
		// the balance in whatever state the caller left it.
		LedgerDeal(detailBean, generalBean, inputPara, register("LoanBalance",
				balance).register("BackBill", backBillBean));
		detailBean.executeBatch();
		generalBean.executeBatch();
		backBillBean.executeBatch();

		balance.close();
		detailBean.close();
		generalBean.close();
		backBillBean.close();
	}

	/**
	 * Books the opening fee of a loan as a type-01 bill on dbusinessDate. Any failure rolls the
	 * connection back and rethrows; on success nothing is committed here.
	 */
	public void AutoIrrPutOut(String transNo, String putOutNo,
			String dbusinessDate, Connection conn) throws Exception {

		// Everything, including opening the beans, runs inside the try, so any failure reaches the
		// rollback.
		try {
			// The converted date is not kept. Any exception that getStringDate throws for
			// dbusinessDate reaches the rollback before a bill number is drawn.
			DateTools.getStringDate(dbusinessDate);
			// 处理流水号
			String cBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String cSerialNo = transNo + cBillNo;

			LedgerDetail detailBean = new LedgerDetail();
			LedgerGeneral generalBean = new LedgerGeneral();
			BackBill backBillBean = new BackBill();
			LoanBalance balanceBean = new LoanBalance();

			backBillBean.OpenInsertBackBill(conn);
			balanceBean.OpenUpdateLoanBalance(conn);
			detailBean.OpenInsertLedgerDetail(conn);
			generalBean.OpenUpAndInLedgerGeneral(conn);
			HashMap inputPara = new HashMap();

			balanceBean.SetLoanBalance(putOutNo, conn);
			// The fee total is read from the balance as loaded, before the fee list is attached
			// below.
			double OverDuePayAmt = balanceBean.getFeeTolValue();

			AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
			balanceBean.setFeeList(acctFeeInfo.createAcctFeeInfoList(
					balanceBean.getPutOutNo(), "Loan", conn));
			// PayAmount1 is set on the balance before it is registered, so LedgerDeal sees the
			// amount for fee code 002.
			balanceBean.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(balanceBean,
					"002"));
			// OpenFeeAmt is what getFeeAmtByType returns for type '01' from the list just
			// attached. It is stored under FeeAmt and later becomes the bill's AccountOpenFee.
			double OpenFeeAmt = AcctFeeInfo.getFeeAmtByType(balanceBean, "01");

			// PayFeeAmt holds the fee total rounded to cents, and AccountFee holds the same total
			// unrounded. insertBackBillDC writes PayFeeAmt to the bill as AccountFee.
			inputPara = SetInputPara(inputPara, "PayFeeAmt",
					NumberTools.round(OverDuePayAmt, 2));
			inputPara = SetInputPara(inputPara, "FeeAmt", OpenFeeAmt);
			inputPara = SetInputPara(inputPara, "LoanTerm",
					balanceBean.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());

			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillType", "01");
			inputPara = SetInputPara(inputPara, "AccDate", dbusinessDate);
			inputPara = SetInputPara(inputPara, "PayDate", dbusinessDate);

			inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "BillNo", cBillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", cSerialNo);
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					balanceBean.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "AccountFee",
					OverDuePayAmt);
			inputPara = SetInputPara(inputPara, "FeeAmt", OpenFeeAmt);
			inputPara = SetInputPara(inputPara, "SendDate",
					StringFunction.getTodayNow());

			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());

			// The bill bean is registered while it is still empty. insertBackBillDC fills it only
			// after the ledger batches have run.
			LedgerDeal(detailBean, generalBean, inputPara, register(
					"LoanBalance", balanceBean).register("BackBill",
					backBillBean));

			// Only the ledger batches run here. The bill is inserted and executed inside
			// insertBackBillDC.
			detailBean.executeBatch();
			generalBean.executeBatch();

			// insertBackBillDC executes and closes backBillBean itself, which is why the bean is
			// not closed here. It runs after the ledger batches.
			insertBackBillDC(balanceBean, backBillBean, dbusinessDate, cBillNo,
					inputPara);

			balanceBean.close();
			detailBean.close();
			generalBean.close();
			acctFeeInfo.close();
		} catch (Exception e) {
			// rollback undoes all uncommitted work on conn, including work the caller did before
			// this call. The original exception is then rethrown.
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Writes a settled bill (BillStatus "1") with term 0 and zero interest and fine amounts.
	 * AccountFee comes from PayFeeAmt and AccountOpenFee from FeeAmt. It executes and closes
	 * backBillBean, so the caller must not use the bean afterwards.
	 */
	public void insertBackBillDC(LoanBalance balanceBean,
			BackBill backBillBean, String dbusinessDate, String cBillNo,
			HashMap<String, AttributeField> inputPara) throws Exception {
		// The loan number and currency come from the balance, and the bill number is the one
		// AutoIrrPutOut drew.
		backBillBean.setPutOutNo(balanceBean.getPutOutNo());
		backBillBean.setBillNo(cBillNo);
		backBillBean.setCurrency(balanceBean.getCurrency());
		backBillBean.setBillType("01");
		// STerm, AheadNum and Term are all 0, so no schedule term is referenced.
		backBillBean.setSTerm(0);
		backBillBean.setAheadNum(0);
		backBillBean.setTerm(0);
		backBillBean.setPayDate(dbusinessDate);
		backBillBean.setAccDate(dbusinessDate);
		// Every interest, fine and actual principal amount listed here is set to 0 explicitly.
		backBillBean.setPayInte(0.0);
		backBillBean.setActualInte(0.0);
		backBillBean.setPayInnerInte(0.0);
		backBillBean.setActualInnerInte(0.0);
		backBillBean.setPayOutInte(0.0);
		backBillBean.setActualOverdueCorp(0.0);
		backBillBean.setActualOutInte(0.0);
		backBillBean.setPayInnerInteFine(0.0);
		backBillBean.setPayOutInteFine(0.0);
		backBillBean.setActualInnerInteFine(0.0);
		backBillBean.setActualOutInteFine(0.0);
		backBillBean.setBillStatus("1");
		// Both fee amounts come out of the map that AutoIrrPutOut built: PayFeeAmt rounded to
		// cents, and FeeAmt as getFeeAmtByType returned it.
		backBillBean.setAccountFee(this.getDoubleInputPara(inputPara,
				"PayFeeAmt"));
		backBillBean
				.setAccountOpenFee(this.getDoubleInputPara(inputPara, "FeeAmt"));
		// SendDate gets a fresh timestamp, separate from the SendDate stored in the map.
		backBillBean.setSendDate(StringFunction.getTodayNow());

		// The insert is queued and executed at once, before the bean is closed.
		backBillBean.InsertBackBill();
		backBillBean.executeBatch();
		backBillBean.close();
	}

	/**
	 * Books a prepayment request (a type-21 bill) as a new type-06 bill and posts it. The current
	 * term's fees are prorated over the days since the last due date. The type-21 bill itself is
	 * not updated.
	 */
	public void HandIRRAheadPayAcc(String transNo, String billNo,
			String accDate, Connection conn) throws Exception {
		String outBillNo = "";
		String putOutNo = "";
		String aheadAccDate = "";
		String paydate = "";
		String tranChannel = "";

		double paySum = 0.0;
		double payAmount = 0.0d;
		double feeCorpValueRemain = 0.0;
		double feeTolValue = 0.0;
		double feeDeferredValue = 0.0;
		double feeInteValue = 0.0d;

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();

		BackBill backBillBean = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();

		backBillBean.OpenUpdateBackBill(conn);
		balanceBean.OpenUpdateLoanBalance(conn);

		loanBackStatusBean.OpenInsertLoanBackStatus(conn);
		loanBackStatusBean.OpenDeleteLoanBackStatus(conn);

		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		backBillBean.OpenInsertBackBill(conn);

		RegisterLoanObject attrField = null;
		HashMap inputPara = new HashMap();

		PreparedStatement statement = null;
		ResultSet rs = null;
		// The request is read whatever its BillStatus. Its AccDate bounds the term lookups, and
		// its channel is copied to the new bill. When billNo is not a type-21 bill, putOutNo stays
		// the empty string.
		String SQLStatement = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb where bb.billtype='21' and bb.billno='"
				+ StringEscapeUtils.escapeSql(billNo) + "' ";
		Statement st = conn.createStatement();
		rs = st.executeQuery(SQLStatement);

		if (rs.next()) {
			putOutNo = rs.getString("PutOutNo");
			paySum = rs.getDouble("ActualOverdueCorp");
			aheadAccDate = rs.getString("AccDate");
			tranChannel = rs.getString("TranSchannel");
		}

		rs.close();
		st.close();

		// The balance is loaded before the term lookups because the branch below depends on its
		// STerm.
		balanceBean.SetLoanBalance(putOutNo, conn);

		// This is the term being accrued: the one after the last term due before the request's
		// AccDate, or term 1 when none is earlier (nvl gives 0).
		statement = conn
				.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		statement.setString(1, putOutNo);
		statement.setString(2, putOutNo);
		statement.setString(3, aheadAccDate);

		rs = statement.executeQuery();
		if (rs.next()) {
			rs.getInt("putoutday");
			feeDeferredValue = rs.getDouble("feedeferredvalue");
			feeInteValue = rs.getDouble("feeinte");
			payAmount = rs.getDouble("payamount1");
		}

		rs.close();
		statement.close();
		feeCorpValueRemain = 0;
		// On the first term, or when no earlier term exists, the fee amounts come from the loan's
		// fee list and accrual starts at the put-out date. Otherwise they come from the last term
		// due before AccDate.
		if (balanceBean.getSTerm() == 1) {
			// The fee amounts come from the loan's fee list: type '01' gives the remaining fee
			// principal and getFeeTolValue gives the fee total. The window starts at the put-out
			// date.
			AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
			balanceBean.setFeeList(acctFeeInfo.createAcctFeeInfoList(
					balanceBean.getPutOutNo(), "Loan", conn));
			feeCorpValueRemain = AcctFeeInfo.getFeeAmtByType(balanceBean, "01");
			feeTolValue = balanceBean.getFeeTolValue();
			paydate = balanceBean.getPutOutDate();
		} else {
			// This is the same subquery as above without the +1, so it reads the last term due
			// before the request's AccDate.
			statement = conn
					.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			statement.setString(1, putOutNo);
			statement.setString(2, putOutNo);
			statement.setString(3, aheadAccDate);

			rs = statement.executeQuery();

			if (rs.next()) {
				// confeeremain becomes feeCorpValueRemain, and feeremaincorp becomes feeTolValue.
				// The term's paydate starts the prorating window.
				feeCorpValueRemain = rs.getDouble("confeeremain");
				feeTolValue = rs.getDouble("feeremaincorp");
				paydate = rs.getString("paydate");
			} else {
				AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
				balanceBean.setFeeList(acctFeeInfo.createAcctFeeInfoList(
						balanceBean.getPutOutNo(), "Loan", conn));
				feeCorpValueRemain = AcctFeeInfo.getFeeAmtByType(balanceBean,
						"01");
				feeTolValue = balanceBean.getFeeTolValue();
				paydate = balanceBean.getPutOutDate();
			}

			rs.close();
			statement.close();

		}

		// This second read of the request also requires BillStatus '0'. A request that is already
		// settled is skipped here, even though the lookups above have run.
		statement = conn
				.prepareStatement("Select "
						+ "PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
						+ "PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,"
						+ "ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		statement.setString(1, billNo);
		rs = statement.executeQuery();

		if (rs.next()) {
			// A new BillNo is drawn because the bill is inserted; SerialNo still derives from the
			// request's billNo.
			String cBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",
					null); // BillNo

			// BillNo is drawn fresh on every call, while SerialNo depends only on transNo and the
			// request's billNo, so two runs for one request share a SerialNo.
			outBillNo = transNo + billNo; // SerialNo
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", cBillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", outBillNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));

			inputPara = SetInputPara(inputPara, "STerm",
					rs.getInt("STerm"));
			// Term also takes the request's STerm.
			inputPara = SetInputPara(inputPara, "Term",
					rs.getInt("STerm"));

			// The new bill is type '06', and the request keeps its own type '21'.
			inputPara = SetInputPara(inputPara, "BillType", "06");
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));

			// AheadNum is raised on the balance before it goes into the map and is registered, so
			// both the bill and the ledger see the new count.
			balanceBean.setAheadNum(balanceBean.getAheadNum() + 1);
			inputPara = SetInputPara(inputPara, "AheadNum",
					balanceBean.getAheadNum());

			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					balanceBean.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());

			inputPara = SetInputPara(inputPara, "GracePeriod",
					balanceBean.getGracePeriod());

			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());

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
					balanceBean.getBankCodeNo());
			// Poundage is used three times: as Poundage, as LateFeeAmt, and inside PayFeeCorpInte.
			inputPara = SetInputPara(inputPara, "Poundage",
					rs.getDouble("Poundage"));
			inputPara = SetInputPara(inputPara, "batchserialno",
					rs.getString("batchserialno"));
			inputPara = SetInputPara(inputPara, "TranSchannel", tranChannel);
			// PeriodAmount1 repeats the request's ActualPayAmount1.
			inputPara = SetInputPara(inputPara, "PeriodAmount1",
					rs.getDouble("ActualPayAmount1"));
			// Example: 15 days since paydate with feeDeferredValue 90 give MonyInte 45. The same
			// day count prorates feeinte and payamount1.
			int paydays = DateTools.getDays(paydate, rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "MonyInte",
					NumberTools.round(feeDeferredValue / 30 * paydays, 2));
			inputPara = SetInputPara(inputPara, "PayMonyInte",
					NumberTools.round(feeInteValue / 30 * paydays, 2));
			// ConFeeInte is the remaining fee principal exactly as read, rounded to cents but not
			// prorated.
			inputPara = SetInputPara(inputPara, "ConFeeInte",
					NumberTools.round(feeCorpValueRemain, 2));
			double daiFeeValue = 0.0d;
			HashMap mapLoan = new HashMap();
			mapLoan = LedgerGeneral.getBalance(balanceBean.getPutOutNo(), conn);
			// Subject 240103002 is used only for TopBusinessType 020 with that one bank code. A
			// non-empty map must contain the chosen subject, or the unboxing throws.
			if (mapLoan.size() > 0) {
				// An empty map leaves daiFeeValue at 0, and PayDeferFee is then only the negative
				// prorated deferred fee.
				if ("020".equals(balanceBean.getTopBusinessType())
						&& "RL20151210000001".equals(balanceBean
								.getBankCodeNo())) {
					daiFeeValue = (double) (Double) mapLoan.get("240103002");
				} else {
					daiFeeValue = (double) (Double) mapLoan.get("240101002");
				}
			}

			// Example: a subject balance of 1000, feeDeferredValue 90 and 15 days give 1000 - 45 =
			// 955.
			inputPara = SetInputPara(inputPara, "PayDeferFee",
					NumberTools.round(daiFeeValue - feeDeferredValue / 30
							* paydays, 2));

			inputPara = SetInputPara(inputPara, "PayFeeInte",
					NumberTools.round(feeInteValue / 30 * paydays, 2));
			// PayFeeCorp is feeTolValue rounded to cents and is not prorated. PayFeeInte repeats
			// PayMonyInte.
			inputPara = SetInputPara(inputPara, "PayFeeCorp",
					NumberTools.round(feeTolValue, 2));

			inputPara = SetInputPara(inputPara, "LateFeeAmt",
					rs.getDouble("Poundage"));
			// Poundage plus the actual fee paid.
			inputPara = SetInputPara(
					inputPara,
					"PayFeeCorpInte",
					rs.getDouble("Poundage") + rs.getDouble("ActualPayAmount1"));

			// Example: payamount1 60 on the accrued term and 15 days give PayPauntFeeAmt 30.
			inputPara = SetInputPara(inputPara, "PayPauntFeeAmt",
					NumberTools.round(payAmount / 30 * paydays, 2));

			CalcAheadPay calDS = new CalcAheadPay();
			calDS.CalcBackBill(inputPara, backBillBean);

			// The batch serial number is set after CalcBackBill and before InsertBackBill queues
			// the row.
			backBillBean.setBatchSerialNo(getStringInputPara(inputPara,
					"batchserialno"));
			backBillBean.InsertBackBill();
			// 记账
			attrField = register("LoanBalance", balanceBean);
			attrField = attrField.register("BackBill", backBillBean);
			LedgerDeal(detailBean, generalBean, inputPara, attrField);

			backBillBean.executeBatch();
			loanBackStatusBean.executeBatch();
			balanceBean.executeBatch();
			detailBean.executeBatch();
			generalBean.executeBatch();

			// HandLedgerGeneral runs only after every batch above has been executed.
			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);
		}

		backBillBean.close();
		loanBackStatusBean.close();
		balanceBean.close();
		detailBean.close();
		generalBean.close();

		if (rs != null)
			rs.close();
		if (statement != null)
			statement.close();
	}

	/**
	 * Books a prepayment request (a type-21 bill) in place: it checks the principal, rebuilds the
	 * schedule from accDate, updates the bill and balance, and posts the ledger.
	 */
	public void HandAheadPayAcc(String transNo, String billNo, String accDate,
			Connection conn) throws Exception {
		String outBillNo = "";
		String putOutNo = "";
		String tranChannel = "";
		double paySum = 0.0d;

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();

		BackBill backBillBean = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();

		backBillBean.OpenUpdateBackBill(conn);
		balanceBean.OpenUpdateLoanBalance(conn);

		loanBackStatusBean.OpenInsertLoanBackStatus(conn);
		loanBackStatusBean.OpenDeleteLoanBackStatus(conn);

		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		// Besides insert and delete on the schedule, the schedule bean is opened for the
		// temp-table delete and insert that are called below.
		loanBackStatusBean.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatusBean.OpenInsertLoanBackStatusTemp(conn);

		RegisterLoanObject attrField = null;
		HashMap inputPara = new HashMap();
		PreparedStatement statement = null;
		ResultSet rs = null;

		// The request is read whatever its BillStatus, to find the loan and the prepaid principal.
		// Without a row, putOutNo stays the empty string.
		String SQLStatement = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno='"
				+ StringEscapeUtils.escapeSql(billNo) + "' ";
		Statement st = conn.createStatement();
		rs = st.executeQuery(SQLStatement);
		if (rs.next()) {
			putOutNo = rs.getString("PutOutNo");
			paySum = rs.getDouble("ActualOverdueCorp");
			tranChannel = rs.getString("TranSchannel");
		}

		rs.close();
		st.close();

		balanceBean.SetLoanBalance(putOutNo, conn);

		// Except for that one line ID, prepaid principal may not exceed normal plus overdue
		// balance after both are rounded to cents. Example: 10000.004 against 10000.00 passes;
		// 10000.01 fails.
		if (!"RL20150629000003".equals(balanceBean.getLineID())) {
			if (NumberTools.round(paySum, 2) > NumberTools.round(
					(balanceBean.getNormalBalance() + balanceBean
							.getOverDueBalance()), 2)) {
				throw new Exception("借据号" + putOutNo + "提前还款本金大于正常余额，请检查！");
			}
		}

		// Order: the loan's temp rows are cleared and refilled before DeleteLoanBackStatus is
		// called with accDate. The new schedule rows are queued later through
		// InsertLoanBackStatus.
		loanBackStatusBean.DeleteLoanBackStatusTemp(putOutNo, conn);
		loanBackStatusBean.InsertLoanBackStatusTemp(putOutNo, conn);
		// These three calls run before the request's status is checked below, so they are made
		// even when the status-'0' query finds no row.
		loanBackStatusBean.DeleteLoanBackStatus(putOutNo, accDate, conn);

		statement = conn
				.prepareStatement("Select "
						+ "PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
						+ "PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,"
						+ "ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		statement.setString(1, billNo);
		rs = statement.executeQuery();

		if (rs.next()) {
			// SerialNo is transNo followed by the request's billNo. BillNo stays the request's
			// number because the request row is updated in place.
			outBillNo = transNo + billNo;
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", billNo);
			inputPara = SetInputPara(inputPara, "SerialNo", outBillNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));

			inputPara = SetInputPara(inputPara, "STerm",
					rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "Term",
					rs.getInt("STerm"));

			// BillType is copied from the request, which the query limited to '21'.
			inputPara = SetInputPara(inputPara, "BillType",
					rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));

			// AheadNum is raised on the balance before it goes into the map, so the bill, the new
			// schedule rows and the balance update all carry the new count.
			balanceBean.setAheadNum(balanceBean.getAheadNum() + 1);
			inputPara = SetInputPara(inputPara, "AheadNum",
					balanceBean.getAheadNum());

			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					balanceBean.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					balanceBean.getGracePeriod());

			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());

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
					balanceBean.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "Poundage",
					rs.getDouble("Poundage"));
			inputPara = SetInputPara(inputPara, "PeriodAmount1",
					rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "TranSchannel", tranChannel);
			double daiFeeValue = 0.0d;
			HashMap mapLoan = new HashMap();
			// FeeInte is ActualPayAmount1 less the ledger balance of the chosen subject.
			mapLoan = LedgerGeneral.getBalance(putOutNo, "LAS", conn);
			// Example: ActualPayAmount1 300 and a subject balance of 120 give FeeInte 180.
			if ("020".equals(balanceBean.getTopBusinessType())
					&& "RL20151210000001".equals(balanceBean.getBankCodeNo())) {
				daiFeeValue = NumberTools
						.toDouble((Double) mapLoan.get("112205004"));
			} else {
				daiFeeValue = NumberTools
						.toDouble((Double) mapLoan.get("112201001"));
			}
			inputPara = SetInputPara(inputPara, "FeeInte",
					rs.getDouble("ActualPayAmount1") - daiFeeValue);

			double avgFeeAmt = 0.0;
			// AvgFeeAmt is the balance of subject 240101001 only for that bank code with business
			// type 1010160; otherwise it is 0.
			if (balanceBean.getBankCodeNo().equals("RL20150105000002")
					&& balanceBean.getBusinessType().equals("1010160")) {
				// The ledger map is fetched again here, without the "LAS" argument used above.
				avgFeeAmt = NumberTools.toDouble((LedgerGeneral
						.getBalance(balanceBean.getPutOutNo(), conn).get(
								"240101001")).doubleValue());

			}
			inputPara = SetInputPara(inputPara, "AvgFeeAmt", avgFeeAmt);
			// AvgInte is always 0 in this method.
			inputPara = SetInputPara(inputPara, "AvgInte", 0.0);

			// CalcAheadPay fills the bill, the new schedule rows and the balance from the same
			// map.
			CalcAheadPay calDS = new CalcAheadPay();
			calDS.CalcBackBill(inputPara, backBillBean);
			// All three beans are filled before they are registered, so LedgerDeal sees the new
			// schedule and balance.
			calDS.CalcLoanBackStatus(inputPara, loanBackStatusBean);
			calDS.CalcPreLoanBalance(inputPara, balanceBean);
			loanBackStatusBean.InsertLoanBackStatus();
			balanceBean.UpdateLoanBalance();
			// The request row is updated in place. The queuing order is schedule insert, balance
			// update, then bill update.
			backBillBean.UpdateBackBill();

			attrField = register("LoanBalance", balanceBean);
			attrField = attrField.register("BackBill", backBillBean);
			this.LedgerDeal(detailBean, generalBean, inputPara, attrField);

			// The bill batch runs first, followed by the schedule, balance, ledger detail and
			// ledger general batches.
			backBillBean.executeBatch();
			loanBackStatusBean.executeBatch();
			balanceBean.executeBatch();
			detailBean.executeBatch();
			generalBean.executeBatch();

			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);
		}

		backBillBean.close();
		loanBackStatusBean.close();
		balanceBean.close();
		detailBean.close();
		generalBean.close();

		if (rs != null)
			rs.close();
		if (statement != null)
			statement.close();
	}

	/**
	 * Books the Free* amounts of a type-21 bill as a new bill: type 16 for transaction 2006, type
	 * 15 for 2005. Any other transNo leaves BillType and those amounts unset. No BillStatus filter
	 * applies, and the loan balance is only read, never updated.
	 */
	public void HandFreePayAmount(String transNo, String billNo,
			String accDate, Connection conn) throws Exception {
		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();

		BackBill backBillBean = new BackBill();

		// The BillNo is drawn before the type-21 bill is read, so a number is used up even when no
		// row is found.
		String cBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String cSerialNo = "";
		backBillBean.OpenUpdateBackBill(conn);
		backBillBean.OpenInsertBackBill(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		// Here ledger general is opened with separate update and insert statements, not with the
		// combined OpenUpAndInLedgerGeneral used elsewhere.
		generalBean.OpenUpdateLedgerGeneral(conn);
		generalBean.OpenInsertLedgerGeneral(conn);

		RegisterLoanObject attrField = null;
		HashMap inputPara = new HashMap();

		PreparedStatement statement = conn
				.prepareStatement("Select "
						+ "PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
						+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
						+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
						+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,"
						+ "PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"
						+ "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,"
						+ "dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,"
						+ "Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		statement.setString(1, billNo);
		ResultSet rs = statement.executeQuery();

		if (rs.next()) {
			cSerialNo = transNo + cBillNo;
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", cBillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", cSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm",
					rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum",
					rs.getInt("AheadNum"));

			// The 2006 and 2005 branches copy the same six Free* columns and differ only in
			// BillType.
			if (transNo.equals("2006")) {
				inputPara = SetInputPara(inputPara, "BillType", "16");
				inputPara = SetInputPara(inputPara, "FreePayAmount",
						rs.getDouble("FreePayAmount"));
				inputPara = SetInputPara(inputPara, "FreeConsultAmount",
						rs.getDouble("FreeConsultAmount"));
				inputPara = SetInputPara(inputPara, "FreePayCorp",
						rs.getDouble("FreePayCorp"));
				inputPara = SetInputPara(inputPara, "FreePayInte",
						rs.getDouble("FreePayInte"));
				inputPara = SetInputPara(inputPara, "FreeBankPayCorp",
						rs.getDouble("FreeBankPayCorp"));
				inputPara = SetInputPara(inputPara, "FreeBankPayInte",
						rs.getDouble("FreeBankPayInte"));
			}

			if (transNo.equals("2005")) {
				inputPara = SetInputPara(inputPara, "BillType", "15");
				inputPara = SetInputPara(inputPara, "FreePayAmount",
						rs.getDouble("FreePayAmount"));
				inputPara = SetInputPara(inputPara, "FreeConsultAmount",
						rs.getDouble("FreeConsultAmount"));
				inputPara = SetInputPara(inputPara, "FreePayCorp",
						rs.getDouble("FreePayCorp"));
				inputPara = SetInputPara(inputPara, "FreePayInte",
						rs.getDouble("FreePayInte"));
				inputPara = SetInputPara(inputPara, "FreeBankPayCorp",
						rs.getDouble("FreeBankPayCorp"));
				inputPara = SetInputPara(inputPara, "FreeBankPayInte",
						rs.getDouble("FreeBankPayInte"));
			}

			inputPara = SetInputPara(inputPara, "TranSchannel",
					rs.getString("Transchannel"));
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));

			balanceBean.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					balanceBean.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					balanceBean.getGracePeriod());
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					balanceBean.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());

			CalcAheadPay calDS = new CalcAheadPay();
			calDS.CalcBackBill(inputPara, backBillBean);
			backBillBean.InsertBackBill();
			// 记账
			attrField = register("BackBill", backBillBean);
			// This chain starts with the bill and adds the balance second, the reverse of the
			// other methods. LedgerDeal receives both.
			attrField = attrField.register("LoanBalance", balanceBean);
			LedgerDeal(detailBean, generalBean, inputPara, attrField);

			// The order is bill batch, then ledger detail and ledger general, then
			// HandLedgerGeneral for the loan.
			backBillBean.executeBatch();

			detailBean.executeBatch();
			generalBean.executeBatch();

			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);
		}

		backBillBean.close();
		balanceBean.close();
		detailBean.close();
		generalBean.close();

		if (rs != null)
			rs.close();
		if (statement != null)
			statement.close();
	}

	/**
	 * Books a consult-fee payment as a new bill with a fresh BillNo and DeductType B, keeping the
	 * source bill's BillType. Unlike HandPayConFee, there is no duplicate check and the source
	 * bill is not updated.
	 */
	public void IRRHandPayConFee(String transNo, String billNo,
			String dbusinessDate, Connection conn) throws Exception {

		String sSerialNo = "";

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();
		BackBill backBillBean = new BackBill();

		backBillBean.OpenInsertBackBill(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		RegisterLoanObject attrField = null;
		HashMap inputPara = new HashMap();

		// Only a bill still in BillStatus '0' is read.
		PreparedStatement statement = conn
				.prepareStatement("Select "
						+ "PutOutNo,BillType,PayDate,AccDate,SendDate,"
						+ "ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		statement.setString(1, billNo);
		ResultSet rs = statement.executeQuery();

		if (rs.next()) {
			// 处理流水号
			String cBillNo = DBFunction
					.getSerialNo("Back_Bill", "BillNo", "", null);
			// SerialNo is transNo followed by the freshly drawn BillNo, so repeated runs for one
			// source bill produce different numbers each time.
			sSerialNo = transNo + cBillNo;
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", cBillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "B");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "BillType",
					rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));

			balanceBean.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			// DisDate comes from the balance. The consult-fee methods pass it, while the repayment
			// methods above do not.
			inputPara = SetInputPara(inputPara, "DisDate",
					balanceBean.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					balanceBean.getGracePeriod());
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					balanceBean.getBankCodeNo());

			inputPara = SetInputPara(inputPara, "CustomerType",
					balanceBean.getCustomerType());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			// ConsultFee and ActualConsultFee are copied as read, together with the source bill's
			// BillType.
			inputPara = SetInputPara(inputPara, "ConsultFee",
					rs.getDouble("ConsultFee"));
			inputPara = SetInputPara(inputPara, "ActualConsultFee",
					rs.getDouble("ActualConsultFee"));
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());

			inputPara = SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));

			CalcLoanPay calDS = new CalcLoanPay();
			// CalcLoanPay fills the new bill from the map. The bill insert and the balance update
			// are queued next.
			calDS.CalcBackBill(inputPara, backBillBean);

			backBillBean.InsertBackBill();
			balanceBean.UpdateLoanBalance();
			// 记账
			attrField = register("LoanBalance", balanceBean);
			attrField = attrField.register("BackBill", backBillBean);
			LedgerDeal(detailBean, generalBean, inputPara, attrField);
			// The bill and ledger batches are executed, and then HandLedgerGeneral runs for the
			// loan.
			backBillBean.executeBatch();

			detailBean.executeBatch();
			generalBean.executeBatch();

			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}

		backBillBean.close();
		detailBean.close();
		generalBean.close();

		if (rs != null)
			rs.close();
		if (statement != null)
			statement.close();
	}

	/**
	 * Settles the consult fee of an existing bill in place with DeductType S. checkBalance throws
	 * when the ledger of the bill's InteSubjectNo no longer holds ActualConsultFee.
	 */
	public void HandPayConFee(String transNo, String billNo,
			String dbusinessDate, Connection conn) throws Exception {

		String sSerialNo = "";

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();
		BackBill backBillBean = new BackBill();

		backBillBean.OpenUpdateBackBill(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		RegisterLoanObject attrField = null;
		HashMap inputPara = new HashMap();

		PreparedStatement statement = conn
				.prepareStatement("Select "
						+ "PutOutNo,BillType,PayDate,AccDate,SendDate,"
						+ "ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		statement.setString(1, billNo);
		ResultSet rs = statement.executeQuery();

		if (rs.next()) {
			// The subject is the bill's own InteSubjectNo. Example: a ledger total of 80 against
			// ActualConsultFee 100 returns true, and the payment is refused. A total of 100 or
			// more lets it pass.
			if (this.checkBalance(rs.getString("PutOutNo"),
					rs.getString("InteSubjectNo"), rs
							.getDouble("ActualConsultFee"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			// SerialNo is transNo followed by billNo, while BillNo stays billNo so that the update
			// addresses the source row.
			sSerialNo = transNo + billNo;
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", billNo);// 必须是billNo
			inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "BillType",
					rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));

			balanceBean.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "DisDate",
					balanceBean.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					balanceBean.getGracePeriod());
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					balanceBean.getBankCodeNo());

			inputPara = SetInputPara(inputPara, "CustomerType",
					balanceBean.getCustomerType());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "ConsultFee",
					rs.getDouble("ConsultFee"));
			inputPara = SetInputPara(inputPara, "ActualConsultFee",
					rs.getDouble("ActualConsultFee"));
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());

			inputPara = SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));

			CalcLoanPay calDS = new CalcLoanPay();
			calDS.CalcBackBill(inputPara, backBillBean);
			// The source bill is updated in place, and the balance update is queued, both before
			// LedgerDeal.
			backBillBean.UpdateBackBill();
			balanceBean.UpdateLoanBalance();
			// 记账
			attrField = register("LoanBalance", balanceBean);
			attrField = attrField.register("BackBill", backBillBean);
			LedgerDeal(detailBean, generalBean, inputPara, attrField);
			backBillBean.executeBatch();

			detailBean.executeBatch();
			generalBean.executeBatch();

			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}

		backBillBean.close();
		detailBean.close();
		generalBean.close();

		if (rs != null)
			rs.close();
		if (statement != null)
			statement.close();
	}

	/**
	 * Reads an already settled bill (BillStatus '1') and books its fee amounts as a new type-00
	 * bill. BillNo and SerialNo are both transNo + billNo, so a second run for one bill produces
	 * the same BillNo.
	 */
	public void IRRHandPrePayConFee(String transNo, String billNo,
			String dbusinessDate, Connection conn) throws Exception {

		String sSerialNo = "";

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();
		BackBill backBillBean = new BackBill();

		backBillBean.OpenUpdateBackBill(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		backBillBean.OpenInsertBackBill(conn);

		RegisterLoanObject attrField = null;
		HashMap inputPara = new HashMap();

		// Only a bill already in BillStatus '1' is read, the opposite of the filter in
		// HandPrePayConFee.
		PreparedStatement statement = conn.prepareStatement("Select "
				+ "PutOutNo,BillType,PayDate,AccDate,SendDate,"
				+ "ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill "
				+ "WHERE BillNo=? AND BillStatus='1' ");
		statement.setString(1, billNo);
		ResultSet rs = statement.executeQuery();

		if (rs.next()) {
			sSerialNo = transNo + billNo;
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", sSerialNo);
			inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));

			// BillType is fixed at '00', and the source bill's type is read but not copied.
			inputPara = SetInputPara(inputPara, "BillType", "00");

			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));

			balanceBean.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "DisDate",
					balanceBean.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					balanceBean.getGracePeriod());
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					balanceBean.getBankCodeNo());

			inputPara = SetInputPara(inputPara, "ConsultFee",
					rs.getDouble("ConsultFee"));
			inputPara = SetInputPara(inputPara, "ActualConsultFee",
					rs.getDouble("ActualConsultFee"));

			// PayAmount1 and ActualPayAmount1 are passed along with the consult-fee pair.
			inputPara = SetInputPara(inputPara, "PayAmount1",
					rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));

			inputPara = SetInputPara(inputPara, "CustomerType",
					balanceBean.getCustomerType());
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());

			inputPara = SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));

			CalcLoanPay calDS = new CalcLoanPay();
			calDS.CalcBackBill(inputPara, backBillBean);
			// A new row is queued under BillNo transNo + billNo, and the settled source bill is
			// left unchanged.
			backBillBean.InsertBackBill();
			balanceBean.UpdateLoanBalance();
			// 记账
			attrField = register("LoanBalance", balanceBean);
			attrField = attrField.register("BackBill", backBillBean);
			LedgerDeal(detailBean, generalBean, inputPara, attrField);
			backBillBean.executeBatch();

			detailBean.executeBatch();
			generalBean.executeBatch();

			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);
		}

		backBillBean.close();
		detailBean.close();
		generalBean.close();

		if (rs != null)
			rs.close();
		if (statement != null)
			statement.close();
	}

	/**
	 * Settles a prepaid fee bill in place after checking that the ledger still holds
	 * ActualConsultFee on one subject and ActualPayAmount1 on the other. TopBusinessType 020 with
	 * that bank code uses the 112205 subjects; all others use the 112201 subjects.
	 */
	public void HandPrePayConFee(String transNo, String billNo,
			String dbusinessDate, Connection conn) throws Exception {

		String sSerialNo = "";

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();
		BackBill backBillBean = new BackBill();

		backBillBean.OpenUpdateBackBill(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		RegisterLoanObject attrField = null;
		HashMap inputPara = new HashMap();

		PreparedStatement statement = conn.prepareStatement("Select "
				+ "PutOutNo,BillType,PayDate,AccDate,SendDate,"
				+ "ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill "
				+ "WHERE BillNo=? AND BillStatus='0' ");
		statement.setString(1, billNo);
		ResultSet rs = statement.executeQuery();

		if (rs.next()) {
			// The balance is loaded first because the subject pair depends on its TopBusinessType
			// and bank code.
			balanceBean.SetLoanBalance(rs.getString("PutOutNo"), conn);
			if ("020".equals(balanceBean.getTopBusinessType())
					&& "RL20151210000001".equals(balanceBean.getBankCodeNo())) {
				// The consult-fee subject is checked before the fee-amount subject. The first
				// failing check throws before anything is queued.
				if (this.checkBalance(rs.getString("PutOutNo"), "112205006", rs
						.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");

				}
				if (this.checkBalance(rs.getString("PutOutNo"), "112205005", rs
						.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			} else {
				if (this.checkBalance(rs.getString("PutOutNo"), "112201006", rs
						.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");

				}
				if (this.checkBalance(rs.getString("PutOutNo"), "112201005", rs
						.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}

			sSerialNo = transNo + billNo;
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			// BillNo is the source bill's number so that the update addresses it, and SerialNo
			// puts transNo in front.
			inputPara = SetInputPara(inputPara, "BillNo", billNo);
			inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));

			inputPara = SetInputPara(inputPara, "BillType",
					rs.getString("BillType"));

			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));

			balanceBean.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "DisDate",
					balanceBean.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					balanceBean.getGracePeriod());
			inputPara = SetInputPara(inputPara, "BankCodeNo",
					balanceBean.getBankCodeNo());

			inputPara = SetInputPara(inputPara, "ConsultFee",
					rs.getDouble("ConsultFee"));
			inputPara = SetInputPara(inputPara, "ActualConsultFee",
					rs.getDouble("ActualConsultFee"));

			inputPara = SetInputPara(inputPara, "PayAmount1",
					rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));

			inputPara = SetInputPara(inputPara, "CustomerType",
					balanceBean.getCustomerType());
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					balanceBean.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));

			CalcLoanPay calDS = new CalcLoanPay();
			calDS.CalcBackBill(inputPara, backBillBean);
			// The source bill is updated in place rather than inserted, and the balance update is
			// queued with it.
			backBillBean.UpdateBackBill();
			balanceBean.UpdateLoanBalance();
			// 记账
			attrField = register("LoanBalance", balanceBean);
			attrField = attrField.register("BackBill", backBillBean);
			LedgerDeal(detailBean, generalBean, inputPara, attrField);
			backBillBean.executeBatch();

			detailBean.executeBatch();
			generalBean.executeBatch();

			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);
		}

		backBillBean.close();
		detailBean.close();
		generalBean.close();

		if (rs != null)
			rs.close();
		if (statement != null)
			statement.close();
	}

	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.getSequence. The catch
	 * rethrows any exception unchanged.
	 */
	private String getAccountNo(Connection conn) throws Exception {
		String seqNo = "";
		try {
			seqNo = StringTools.getSequence(conn, "SEQ_CLEAN");
		} catch (Exception e) {
			throw e;
		}
		return seqNo;
	}

	/**
	 * Performs the same bill, schedule and balance updates as HandPayAcc, but posts nothing
	 * through LedgerDeal; only HandLedgerGeneral runs afterwards.
	 */
	public void HandPayAccDC(String transNo, String billNo, String accDate,
			Connection conn) throws Exception {
		String outBillNo = "";

		LoanBalance balanceBean = new LoanBalance();
		BackBill backBillBean = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();

		// No ledger beans are opened, because nothing is posted through LedgerDeal in this method.
		backBillBean.OpenUpdateBackBill(conn);
		loanBackStatusBean.OpenUpdateSql(conn);

		loanBackStatusBean.OpenInsertLoanBackStatus(conn);
		balanceBean.OpenUpdateLoanBalance(conn);

		HashMap inputPara = new HashMap();

		// Unlike HandPayAcc, this select has no dc* or channel columns, so only the plain amount
		// columns reach the map.
		PreparedStatement statement = conn
				.prepareStatement("Select "
						+ "PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,"
						+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
						+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
						+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,"
						+ "PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		statement.setString(1, billNo);
		ResultSet rs = statement.executeQuery();

		if (rs.next()) {
			// The same check as in HandPayAcc runs first and throws before anything is queued.
			if (this.check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs
					.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs
					.getDouble("ActualInte"), rs
					.getDouble("ActualInnerInte"), rs
					.getDouble("ActualOutInte"), rs
					.getDouble("ActualInnerInteFine"), rs
					.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");

			}

			outBillNo = transNo + billNo;
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", billNo);
			inputPara = SetInputPara(inputPara, "SerialNo", outBillNo);
			inputPara = SetInputPara(inputPara, "AccDate",
					rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo",
					rs.getString("PutOutNo"));

			inputPara = SetInputPara(inputPara, "STerm",
					rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum",
					rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "BillType",
					rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate",
					rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate",
					rs.getString("SendDate"));

			balanceBean.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency",
					balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID",
					balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm",
					balanceBean.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType",
					balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod",
					balanceBean.getGracePeriod());

			inputPara = SetInputPara(inputPara, "PayInte", rs
					.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte", rs
					.getDouble("ActualInte"));

			inputPara = SetInputPara(inputPara, "PayInnerInte", rs
					.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs
					.getDouble("ActualInnerInte"));

			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs
					.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayOutInte", rs
					.getDouble("PayOutInte"));

			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs
					.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs
					.getDouble("ActualOutInte"));

			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs
					.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs
					.getDouble("PayOutInteFine"));

			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs
					.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs
					.getDouble("ActualOutInteFine"));

			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs
					.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "PayAmount1", rs
					.getDouble("PayAmount1"));

			inputPara = SetInputPara(inputPara, "BankCodeNo",
					balanceBean.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "PayMoney", rs
					.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara, "ActualPayMoney", rs
					.getDouble("ActualPayMoney"));
			inputPara = SetInputPara(inputPara, "CustomerType",
					balanceBean.getCustomerType());

			CalcLoanPay calDS = new CalcLoanPay();
			calDS.CalcBackBill(inputPara, backBillBean);
			calDS.CalcLoanBackStatus(inputPara, loanBackStatusBean);
			// CalcLoanBalance is used here, not CalcLoanBalanceLoanStatus, and the schedule batch
			// runs only after all three beans are filled.
			calDS.CalcLoanBalance(inputPara, balanceBean);
			loanBackStatusBean.UpdateSql();
			backBillBean.UpdateBackBill();
			balanceBean.UpdateLoanBalance();

			// The bill, schedule and balance batches run in that order, and HandLedgerGeneral
			// follows.
			backBillBean.executeBatch();
			loanBackStatusBean.executeBatch();
			balanceBean.executeBatch();

			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);
		}

		backBillBean.close();
		loanBackStatusBean.close();
		balanceBean.close();

		if (rs != null)
			rs.close();
		if (statement != null)
			statement.close();
	}

	/**
	 * Uses the default return channel "10".
	 */
	public void BatchPayAcc(String transNo, String accDate, Connection conn)
			throws Exception {
		BatchPayAcc(transNo, accDate, "10", conn);
	}

	/**
	 * Posts actual deductions from Deduct_Data as new type-22 bills and deletes each processed
	 * Deduct_Data row, committing every 500 bills. A failure rolls back only the work since the
	 * last commit; earlier chunks stay committed.
	 */
	public void BatchPayAcc(String transNo, String accDate,
			String ReturnChannel, Connection conn) throws Exception {
		// businessDate is the prefix of every bill number drawn in this run.
		String businessDate = DateTools.getStringDate(accDate);
		// Bill numbers are businessDate followed by an 8-digit counter that continues after the
		// largest one already used for that day; e.g. after 00000041 comes 00000042.
		int iBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", businessDate,
				8, conn);

		String outPutNo = "";
		String oldPutOutNo = "";

		// vBillList collects the bill numbers of the current chunk for batchUpdateInteFine and is
		// emptied after each commit.
		ArrayList vBillList = new ArrayList();

		int iDeductCount = 0;

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		BackBill backBillBean = new BackBill();
		// A second BackBill bean, opened for update, is used only for batchUpdateInteFine over the
		// collected bill numbers.
		BackBill backBillBeanUpd = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();
		LoanBalance balanceBean = new LoanBalance();
		DeductData deductDataBean = new DeductData();

		backBillBean.OpenInsertBackBill(conn);
		backBillBeanUpd.OpenUpdateBackBill(conn);
		loanBackStatusBean.OpenUpdateSql(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		// Processed Deduct_Data rows are deleted through this bean in the same chunks as the
		// bills, so a bill and the removal of its deduction are committed together.
		deductDataBean.OpenDeleteDeductData(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		RegisterLoanObject attrField = null;

		PreparedStatement statementBalance = conn
				.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		ResultSet rsBalance = null;

		// Rows are ordered by PutOutNo and Sterm, so each loan's balance is loaded once and later
		// terms of the same loan see the balance changes made by earlier ones.
		PreparedStatement statementD = conn
				.prepareStatement("Select dd.* "
						+ "From Deduct_Data dd,loan_balance lb  "
						+ "where dd.putoutno=lb.putoutno  "
						+ "and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  "
						+ "dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus "
						+ "in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		// The query keeps deductions with a positive total across the actual columns, on loans in
		// status '0' or '1' whose TransferContractNo is null or only blanks.
		ResultSet rsD = statementD.executeQuery();

		try {
			while (rsD.next()) {
				outPutNo = rsD.getString("PutOutNo");
				// The inner join ensures a Loan_Balance row exists for each PutOutNo read, so this
				// reload always finds one.
				if (oldPutOutNo.equals("") || !oldPutOutNo.equals(outPutNo)) {

					statementBalance.setString(1, outPutNo);
					rsBalance = statementBalance.executeQuery();
					if (rsBalance.next()) {
						balanceBean.SetLoanBalance(rsBalance);
					}
					rsBalance.close();

					oldPutOutNo = outPutNo;
				}

				// A fresh map for each row keeps the values of one term from carrying over into
				// the next.
				HashMap hMap = new HashMap();

				// The Pay* columns go into the map as scheduled amounts. The Actual* columns serve
				// only as caps when ActualAmount1 is split below.
				double jdDeductOOCorp = rsD.getDouble("PayOverdueCorp");
				double actOOCorp = rsD.getDouble("ActualOverdueCorp");
				double jdDeductIte = rsD.getDouble("PayInte");
				double actIte = rsD.getDouble("ActualInte");

				double jdDeductIIte = rsD.getDouble("PayInnerInte");
				double actIIte = rsD.getDouble("ActualInnerInte");
				double jdDeductOIte = rsD.getDouble("PayOutInte");
				double actOIte = rsD.getDouble("ActualOutInte");

				double jdDeductIIFine = rsD.getDouble("PayInnerInteFine");
				double actIIFine = rsD.getDouble("ActualInnerInteFine");
				double jdDeductOIFine = rsD.getDouble("PayOutInteFine");
				double actOIFine = rsD.getDouble("ActualOutInteFine");

				double jdDeductAmt = rsD.getDouble("PayAmount1");
				double actPayAmt1 = rsD.getDouble("ActualPayAmount1");
				// ActualAmount1 is the amount split below. DeductAccNo goes into the map only when
				// a bill is made.
				double dDeductAmt = rsD.getDouble("ActualAmount1");
				rsD.getDouble("ActualAmount2");
				rsD.getDouble("ActualAmount3");
				String cDeductAccNo = rsD.getString("DeductAccNo");
				rsD.getString("DeductAccNo1");
				rsD.getString("DeductAccNo2");

				hMap = SetInputPara(hMap, "LoanTerm", balanceBean
						.getLoanTerm());
				hMap = SetInputPara(hMap, "BusinessType", balanceBean
						.getBusinessType());

				hMap = SetInputPara(hMap, "PayCurrentCorp", rsD
						.getDouble("PayCurrentCorp"), false);
				hMap = SetInputPara(hMap, "PayInte", jdDeductIte);

				hMap = SetInputPara(hMap, "ActualCurrentCorp", rsD
						.getDouble("ActualCurrentCorp"), false);
				hMap = SetInputPara(hMap, "PayDefaultCorp", rsD
						.getDouble("PayDefaultCorp"), false);
				hMap = SetInputPara(hMap, "PayInnerInte",
						jdDeductIIte, false);

				hMap = SetInputPara(hMap, "ActualDefaultCorp",
						rsD.getDouble("ActualDefaultCorp"), false);
				hMap = SetInputPara(hMap, "PayOverdueCorp",
						jdDeductOOCorp, false);
				hMap = SetInputPara(hMap, "PayOutInte", jdDeductOIte,
						false);

				hMap = SetInputPara(hMap, "PayInnerInteFine",
						jdDeductIIFine, false);
				hMap = SetInputPara(hMap, "PayOutInteFine",jdDeductOIFine, false);

				hMap = SetInputPara(hMap, "OrgID", balanceBean
						.getOrgID(), false);

				hMap = SetInputPara(hMap, "GracePeriod", balanceBean
						.getGracePeriod(), false);
				hMap = SetInputPara(hMap, "TransNo", transNo, false);

				hMap = SetInputPara(hMap, "BillType", "22", false);
				hMap = SetInputPara(hMap, "AccountFlag", rsD
						.getString("AccountFlag"), false);
				hMap = SetInputPara(hMap, "AccDate", accDate, false);
				hMap = SetInputPara(hMap, "DeductType", "B", false);

				hMap = SetInputPara(hMap, "ReturnChannel",
						ReturnChannel, false);
				hMap = SetInputPara(hMap, "PutOutNo", outPutNo, false);
				hMap = SetInputPara(hMap, "STerm",
						rsD.getInt("STerm"), false);
				hMap = SetInputPara(hMap, "AheadNum",
						rsD.getInt("AheadNum"), false);
				hMap = SetInputPara(hMap, "PayDate", rsD
						.getString("PayDate"), false);
				hMap = SetInputPara(hMap, "Currency", balanceBean
						.getCurrency(), false);

				// DeductAccNo1 and DeductAccNo2 are passed as empty strings.
				hMap = SetInputPara(hMap, "DeductAccNo1", "", false);
				hMap = SetInputPara(hMap, "DeductAccNo2", "", false);
				hMap = SetInputPara(hMap, "PayAmount1",
						jdDeductAmt, false);
				// Only a positive ActualAmount1 produces a bill; the Deduct_Data row is deleted
				// either way.
				if (dDeductAmt > 0) {
					// 获取最大流水号
					iBillNo++;
					String cBillNo1 = businessDate
							+ NumberTools.lPad(iBillNo, 8, '0');
					String cSerialNo1 = transNo + cBillNo1;
					// 实扣金额依次冲抵费用、外部罚息、内部罚息、外部利息、内部利息、利息、本金
					double dLessAmt = 0.0;
					// Example: 100 deducted against caps of fee 30, outer fine 10, inner fine 0,
					// outer interest 0, inner interest 0, interest 40 and overdue principal 50
					// gives 30, 10, 0, 0, 0, 40 and 20.
					if (dDeductAmt > actPayAmt1) {
						// The fee cap comes first. With ActualPayAmount1 30 and 100 deducted, 30
						// goes to the fee and 70 moves on to the outer fine.
						dLessAmt = dDeductAmt - actPayAmt1;
						hMap = SetInputPara(hMap,
								"ActualPayAmount1", actPayAmt1);
					} else {
						hMap = SetInputPara(hMap,
								"ActualPayAmount1", dDeductAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actOIFine) {
						dLessAmt = dLessAmt - actOIFine;
						hMap = SetInputPara(hMap, "ActualOutInteFine",
								actOIFine);
					} else {
						hMap = SetInputPara(hMap, "ActualOutInteFine",
								dLessAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actIIFine) {
						dLessAmt = dLessAmt - actIIFine;
						hMap = SetInputPara(hMap,
								"ActualInnerInteFine", actIIFine);
					} else {
						hMap = SetInputPara(hMap,
								"ActualInnerInteFine", dLessAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actOIte) {
						dLessAmt = dLessAmt - actOIte;
						hMap = SetInputPara(hMap, "ActualOutInte",
								actOIte);
					} else {
						hMap = SetInputPara(hMap, "ActualOutInte",
								dLessAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actIIte) {
						dLessAmt = dLessAmt - actIIte;
						hMap = SetInputPara(hMap, "ActualInnerInte",
								actIIte);
					} else {
						hMap = SetInputPara(hMap, "ActualInnerInte",
								dLessAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actIte) {
						dLessAmt = dLessAmt - actIte;
						hMap = SetInputPara(hMap, "ActualInte",
								actIte);
					} else {
						hMap = SetInputPara(hMap, "ActualInte",
								dLessAmt);
						dLessAmt = 0.0;
					}
					// The last step does not lower dLessAmt, so any amount beyond
					// ActualOverdueCorp goes into no key. ActualCurrentCorp and ActualDefaultCorp
					// keep the Deduct_Data values set earlier.
					if (dLessAmt > actOOCorp) {
						hMap = SetInputPara(hMap, "ActualOverdueCorp",
								actOOCorp);
					} else {
						hMap = SetInputPara(hMap, "ActualOverdueCorp",
								dLessAmt);
					}

					hMap = SetInputPara(hMap, "BillNo", cBillNo1, false);
					hMap = SetInputPara(hMap, "SerialNo", cSerialNo1,
							false);
					hMap = SetInputPara(hMap, "DeductAccNo", cDeductAccNo,
							false);
					// The LoanBalance value is normal plus overdue balance as the bean holds it
					// now, after the earlier terms of this loan.
					hMap = SetInputPara(hMap, "LoanBalance",
							balanceBean.getNormalBalance()
									+ balanceBean.getOverDueBalance(), false);
					hMap = SetInputPara(hMap, "OverDueInte", rsD
							.getDouble("OverDueInte"), false);

					// A new CalcLoanPay for each bill fills the bill, the schedule and the balance
					// from hMap before LedgerDeal runs.
					CalcLoanPay calDS = new CalcLoanPay();
					calDS.CalcBackBill(hMap, backBillBean);
					calDS.CalcLoanBackStatus(hMap, loanBackStatusBean);
					calDS.CalcLoanBalance(hMap, balanceBean);
					attrField = register("LoanBalance", balanceBean);
					attrField = attrField.register("BackBill", backBillBean);
					LedgerDeal(detailBean, generalBean, hMap, attrField);
					// Here the bill is queued after LedgerDeal, whereas the single-bill methods
					// queue it before.
					backBillBean.InsertBackBill();

					loanBackStatusBean.UpdateSql();
					balanceBean.UpdateLoanBalance();
					// A bill number is collected only when a bill was queued, so iDeductCount
					// counts bills, not Deduct_Data rows.
					vBillList.add(cBillNo1);
					iDeductCount++;
				}

				// 删除扣款信息
				deductDataBean.DeleteDeductData(outPutNo, getIntInputPara(hMap,
						"STerm"), getIntInputPara(hMap, "AheadNum"), rsD
						.getString("AccountFlag"));
				// Every 500 bills, all queued statements run, the fine updates for the collected
				// bill numbers are applied, and the work is committed. vBillList is cleared only
				// after the commit.
				if (iDeductCount >= 500) {
					// The batches run in the order bill, schedule, balance, Deduct_Data delete,
					// ledger detail, ledger general, so each batch runs after the rows of the
					// earlier ones have been written.
					iDeductCount = 0;
					backBillBean.executeBatch();

					loanBackStatusBean.executeBatch();
					balanceBean.executeBatch();
					deductDataBean.executeBatch();

					detailBean.executeBatch();
					generalBean.executeBatch();
					// batchUpdateInteFine runs after the bill inserts have been executed, so the
					// chunk's new bills exist when it is called.
					backBillBeanUpd.batchUpdateInteFine(vBillList, conn);
					conn.commit();
					vBillList.clear();
				}
			}
			// Flushes the last partial chunk; this runs even when no rows were read.
			backBillBean.executeBatch();

			loanBackStatusBean.executeBatch();
			balanceBean.executeBatch();
			deductDataBean.executeBatch();

			detailBean.executeBatch();
			generalBean.executeBatch();
			backBillBeanUpd.batchUpdateInteFine(vBillList, conn);
			vBillList.clear();
			conn.commit();

			backBillBean.close();
			backBillBeanUpd.close();
			loanBackStatusBean.close();
			balanceBean.close();
			deductDataBean.close();
			detailBean.close();
			generalBean.close();
			rsD.close();
			statementBalance.close();
			statementD.close();

		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Follows the same flow for TransModle 2 loans. Every schedule row due exactly on accDate
	 * becomes a type-11 bill, with the scheduled PayAmount1 as the amount to apply. Deduct_Data is
	 * not involved.
	 */
	public void BatchPayAccLF(String transNo, String accDate, Connection conn)
			throws Exception {
		String businessDate = DateTools.getStringDate(accDate);
		int iBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", businessDate,
				8, conn);

		String outPutNo = "";
		String oldPutOutNo = "";

		ArrayList vBillList = new ArrayList();

		int iDeductCount = 0;

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		BackBill backBillBean = new BackBill();
		BackBill backBillBeanUpd = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();
		LoanBalance balanceBean = new LoanBalance();

		backBillBean.OpenInsertBackBill(conn);
		backBillBeanUpd.OpenUpdateBackBill(conn);
		loanBackStatusBean.OpenUpdateSql(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		RegisterLoanObject attrField = null;

		PreparedStatement statementBalance = conn
				.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		ResultSet rsBalance = null;

		// The query has no ORDER BY, so the rows of one loan need not be adjacent. The balance is
		// reloaded whenever PutOutNo differs from the previous row's.
		PreparedStatement statementD = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		statementD.setString(1, accDate);
		ResultSet rsD = statementD.executeQuery();

		try {
			while (rsD.next()) {
				outPutNo = rsD.getString("PutOutNo");
				if (oldPutOutNo.equals("") || !oldPutOutNo.equals(outPutNo)) {

					statementBalance.setString(1, outPutNo);
					rsBalance = statementBalance.executeQuery();
					if (rsBalance.next()) {
						balanceBean.SetLoanBalance(rsBalance);
					}
					rsBalance.close();

					oldPutOutNo = outPutNo;
				}

				HashMap hMap = new HashMap();

				double jdDeductOOCorp = rsD.getDouble("PayOverdueCorp");
				double actOOCorp = rsD.getDouble("ActualOverdueCorp");

				double jdDeductIte = rsD.getDouble("PayInte");
				double actIte = rsD.getDouble("ActualInte");

				double jdDeductIIte = rsD.getDouble("PayInnerInte");
				double actIIte = rsD.getDouble("ActualInnerInte");

				double jdDeductOIte = rsD.getDouble("PayOutInte");
				double actOIte = rsD.getDouble("ActualOutInte");

				double jdDeductIIFine = rsD.getDouble("PayInnerInteFine");
				double actIIFine = rsD.getDouble("ActualInnerInteFine");

				double jdDeductOIFine = rsD.getDouble("PayOutInteFine");
				double actOIFine = rsD.getDouble("ActualOutInteFine");

				double jdDeductAmt = rsD.getDouble("PayAmount1");
				double actPayAmt1 = rsD.getDouble("ActualPayAmount1");

				hMap = SetInputPara(hMap, "LoanTerm", balanceBean
						.getLoanTerm());
				hMap = SetInputPara(hMap, "BusinessType", balanceBean
						.getBusinessType());

				// Here SetInputPara is called without the extra false argument used in
				// BatchPayAcc.
				hMap = SetInputPara(hMap, "PayInte", jdDeductIte);

				hMap = SetInputPara(hMap, "PayInnerInte", jdDeductIIte);
				
				hMap = SetInputPara(hMap, "PayOutInte", jdDeductOIte);

				hMap = SetInputPara(hMap, "PayOverdueCorp",
						jdDeductOOCorp);

				hMap = SetInputPara(hMap, "PayInnerInteFine",
						jdDeductIIFine);
				hMap = SetInputPara(hMap, "PayOutInteFine",jdDeductOIFine);

				hMap = SetInputPara(hMap, "OrgID", balanceBean
						.getOrgID());

				hMap = SetInputPara(hMap, "GracePeriod", balanceBean
						.getGracePeriod());
				hMap = SetInputPara(hMap, "TransNo", transNo);

				hMap = SetInputPara(hMap, "BillType", "11");
				hMap = SetInputPara(hMap, "AccDate", accDate);
				hMap = SetInputPara(hMap, "DeductType", "B");

				hMap = SetInputPara(hMap, "PutOutNo", outPutNo);
				hMap = SetInputPara(hMap, "STerm",
						rsD.getInt("STerm"));
				hMap = SetInputPara(hMap, "AheadNum",
						rsD.getInt("AheadNum"));
				hMap = SetInputPara(hMap, "PayDate", rsD
						.getString("PayDate"));
				hMap = SetInputPara(hMap, "Currency", balanceBean
						.getCurrency());

				hMap = SetInputPara(hMap, "PayAmount1",
						jdDeductAmt);

				hMap = SetInputPara(hMap, "BankCodeNo", balanceBean
						.getBankCodeNo());
				hMap = SetInputPara(hMap, "CustomerType", balanceBean
						.getCustomerType());
				// SendDate is the current timestamp at the moment each row is handled.
				hMap = SetInputPara(hMap, "SendDate", StringFunction
						.getTodayNow());
				double avgFeeAmt = 0.0;
				
				if("RL20150105000002".equals(balanceBean.getBankCodeNo()) 
						&& "1010160".equals(balanceBean.getBusinessType())){
					// The ledger balance for subject 240101001 is fetched for each qualifying row.
					double feeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(balanceBean.getPutOutNo(), conn).get("240101001")).doubleValue());

					// Example: a fee balance of 1200 with CTerm 12 at STerm 9 gives 1200 / 3 =
					// 400. With no terms left the average stays 0 instead of dividing by zero.
					int forwardTeam = balanceBean.getCTerm()-rsD.getInt("STerm");
					if(balanceBean.getBusinessType().equals("1010160") && forwardTeam!= 0){
						avgFeeAmt = feeBalance/forwardTeam;
					}
				}
				hMap = SetInputPara(hMap, "AvgFeeAmt",avgFeeAmt);
				
				// Only a positive scheduled PayAmount1 produces a bill. Unlike BatchPayAcc, no
				// source row is deleted afterwards.
				if (jdDeductAmt > 0) {
					// 获取最大流水号
					iBillNo++;
					String cBillNo1 = businessDate
							+ NumberTools.lPad(iBillNo, 8, '0');
					String cSerialNo1 = transNo + cBillNo1;
					double dLessAmt = 0.0;
					// When PayAmount1 does not exceed ActualPayAmount1, all of it goes to the fee
					// and nothing reaches the fines, interest or principal.
					if (jdDeductAmt > actPayAmt1) {
						// Example: PayAmount1 100 with ActualPayAmount1 30 leaves 70 for the fine,
						// interest and principal caps.
						dLessAmt = jdDeductAmt - actPayAmt1;
						hMap = SetInputPara(hMap,
								"ActualPayAmount1", actPayAmt1);
					} else {
						hMap = SetInputPara(hMap,
								"ActualPayAmount1", jdDeductAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actOIFine) {
						dLessAmt = dLessAmt - actOIFine;
						hMap = SetInputPara(hMap, "ActualOutInteFine",
								actOIFine);
					} else {
						hMap = SetInputPara(hMap, "ActualOutInteFine",
								dLessAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actIIFine) {
						dLessAmt = dLessAmt - actIIFine;
						hMap = SetInputPara(hMap,
								"ActualInnerInteFine", actIIFine);
					} else {
						hMap = SetInputPara(hMap,
								"ActualInnerInteFine", dLessAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actOIte) {
						dLessAmt = dLessAmt - actOIte;
						hMap = SetInputPara(hMap, "ActualOutInte",
								actOIte);
					} else {
						hMap = SetInputPara(hMap, "ActualOutInte",
								dLessAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actIIte) {
						dLessAmt = dLessAmt - actIIte;
						hMap = SetInputPara(hMap, "ActualInnerInte",
								actIIte);
					} else {
						hMap = SetInputPara(hMap, "ActualInnerInte",
								dLessAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actIte) {
						dLessAmt = dLessAmt - actIte;
						hMap = SetInputPara(hMap, "ActualInte",
								actIte);
					} else {
						hMap = SetInputPara(hMap, "ActualInte",
								dLessAmt);
						dLessAmt = 0.0;
					}
					if (dLessAmt > actOOCorp) {
						hMap = SetInputPara(hMap, "ActualOverdueCorp",
								actOOCorp);
					} else {
						hMap = SetInputPara(hMap, "ActualOverdueCorp",
								dLessAmt);
					}

					hMap = SetInputPara(hMap, "BillNo", cBillNo1);
					hMap = SetInputPara(hMap, "SerialNo", cSerialNo1);

					// Only CalcBackBill and CalcLoanBalance are called here before the beans are
					// registered.
					CalcLoanPay calDS = new CalcLoanPay();
					calDS.CalcBackBill(hMap, backBillBean);
					calDS.CalcLoanBalance(hMap, balanceBean);
					attrField = register("LoanBalance", balanceBean);
					attrField = attrField.register("BackBill", backBillBean);

					LedgerDeal(detailBean, generalBean, hMap, attrField);
					backBillBean.InsertBackBill();

					loanBackStatusBean.UpdateSql();
					balanceBean.UpdateLoanBalance();
					vBillList.add(cBillNo1);
					iDeductCount++;
				}

				// iDeductCount counts bills, so a chunk is 500 bills however many schedule rows
				// were passed over.
				if (iDeductCount >= 500) {
					iDeductCount = 0;
					backBillBean.executeBatch();

					loanBackStatusBean.executeBatch();
					balanceBean.executeBatch();

					detailBean.executeBatch();
					generalBean.executeBatch();
					backBillBeanUpd.batchUpdateInteFine(vBillList, conn);
					conn.commit();
					vBillList.clear();
				}
			}
			backBillBean.executeBatch();

			loanBackStatusBean.executeBatch();
			balanceBean.executeBatch();

			detailBean.executeBatch();
			generalBean.executeBatch();
			backBillBeanUpd.batchUpdateInteFine(vBillList, conn);
			vBillList.clear();
			conn.commit();

			backBillBean.close();
			backBillBeanUpd.close();
			loanBackStatusBean.close();
			balanceBean.close();

			detailBean.close();
			generalBean.close();
			rsD.close();
			statementBalance.close();
			statementD.close();

		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Books one term of one loan (prekey, with Sterm, ACCDATE and TranSchannel taken from
	 * batchNoMap) as type-11 bills carrying the dc* amounts. Only TransModle 3 or 4 loans are
	 * read.
	 */
	public void BatchPayAccSZ(String transNo, String prekey,
			HashMap<String, String> batchNoMap, String schannel, Connection conn)
			throws Exception {
		// Sterm, ACCDATE and TranSchannel are read from batchNoMap and converted to strings by
		// DataConvert.toString for binding.
		String stermSt = DataConvert.toString(batchNoMap.get("Sterm"));
		String accDate = DataConvert.toString(batchNoMap.get("ACCDATE"));
		String tranChannel = DataConvert.toString(batchNoMap.get("TranSchannel"));
		String businessDate = DateTools.getStringDate(accDate);
		int iBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", businessDate,
				8, conn);

		String outPutNo = "";

		int iDeductCount = 0;

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		BackBill backBillBean = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();
		LoanBalance balanceBean = new LoanBalance();

		backBillBean.OpenInsertBackBill(conn);
		loanBackStatusBean.OpenUpdateSql(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		RegisterLoanObject attrField = null;

		PreparedStatement ps = conn
				.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		ResultSet rsBalance = null;

		// Sterm is bound as a string. The query matches one loan and one term across all of its
		// AheadNum rows.
		PreparedStatement statementD = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		statementD.setString(1, stermSt);
		statementD.setString(2, prekey);
		ResultSet rsD = statementD.executeQuery();

		try {
			while (rsD.next()) {
				outPutNo = rsD.getString("PutOutNo");

				// The balance is reloaded for every row, since all rows belong to prekey.
				ps.setString(1, outPutNo);
				rsBalance = ps.executeQuery();
				if (rsBalance.next()) {
					balanceBean.SetLoanBalance(rsBalance);
				}
				rsBalance.close();

				// Every row gets a bill number with no amount test, and the dc* amounts go to
				// CalcBackBill as they are.
				iBillNo++;
				String cBillNo1 = businessDate
						+ NumberTools.lPad(iBillNo, 8, '0');
				String cSerialNo1 = transNo + cBillNo1;
				HashMap hMap = new HashMap();

				hMap = SetInputPara(hMap, "BillNo", cBillNo1);
				hMap = SetInputPara(hMap, "SerialNo", cSerialNo1);

				hMap = SetInputPara(hMap, "LoanTerm", balanceBean
						.getLoanTerm());
				hMap = SetInputPara(hMap, "BusinessType", balanceBean
						.getBusinessType());
				hMap = SetInputPara(hMap, "OrgID", balanceBean
						.getOrgID());

				hMap = SetInputPara(hMap, "GracePeriod", balanceBean
						.getGracePeriod());

				hMap = SetInputPara(hMap, "TransNo", transNo);
				hMap = SetInputPara(hMap, "BillType", "11");
				hMap = SetInputPara(hMap, "AccDate", accDate);
				hMap = SetInputPara(hMap, "DeductType", "B");

				hMap = SetInputPara(hMap, "PutOutNo", outPutNo);
				hMap = SetInputPara(hMap, "STerm",
						rsD.getInt("STerm"));
				hMap = SetInputPara(hMap, "AheadNum",
						rsD.getInt("AheadNum"));
				hMap = SetInputPara(hMap, "PayDate", rsD
						.getString("PayDate"));
				hMap = SetInputPara(hMap, "Currency", balanceBean
						.getCurrency());

				hMap = SetInputPara(hMap, "BankCodeNo", balanceBean
						.getBankCodeNo());
				hMap = SetInputPara(hMap, "CustomerType", balanceBean
						.getCustomerType());
				hMap = SetInputPara(hMap, "SendDate", StringFunction
						.getTodayNow());

				// The dc* scheduled and actual amounts, the dc date and the dc status are copied
				// from the schedule row unrounded.
				hMap = SetInputPara(hMap, "dcPayCorp", rsD
						.getDouble("dcPayCorp"));
				hMap = SetInputPara(hMap, "dcActualCorp", rsD
						.getDouble("dcActualCorp"));

				hMap = SetInputPara(hMap, "dcPayInte", rsD
						.getDouble("dcPayInte"));
				hMap = SetInputPara(hMap, "dcActualInte", rsD
						.getDouble("dcActualInte"));

				hMap = SetInputPara(hMap, "dcPayInnerFine", rsD
						.getDouble("dcPayInnerFine"));
				hMap = SetInputPara(hMap, "dcActualInnerFine", rsD
						.getDouble("dcActualInnerFine"));

				hMap = SetInputPara(hMap, "dcPayOutFine", rsD
						.getDouble("dcPayOutFine"));
				hMap = SetInputPara(hMap, "dcActualOutFine", rsD
						.getDouble("dcActualOutFine"));

				hMap = SetInputPara(hMap, "dcPayDate", rsD
						.getString("dcPayDate"));
				hMap = SetInputPara(hMap, "dcStatus", rsD
						.getString("dcStatus"));

				hMap = SetInputPara(hMap, "TranSchannel", tranChannel);

				CalcLoanPay calDS = new CalcLoanPay();
				// Only CalcBackBill runs before the beans are registered and posted.
				calDS.CalcBackBill(hMap, backBillBean);

				attrField = register("LoanBalance", balanceBean);
				attrField = attrField.register("BackBill", backBillBean);

				LedgerDeal(detailBean, generalBean, hMap, attrField);
				backBillBean.InsertBackBill();

				loanBackStatusBean.UpdateSql();
				balanceBean.UpdateLoanBalance();
				// Because of the pre-increment, the 500th row triggers the flush and commit.
				if (++iDeductCount >= 500) {
					iDeductCount = 0;
					backBillBean.executeBatch();

					loanBackStatusBean.executeBatch();
					balanceBean.executeBatch();

					detailBean.executeBatch();
					generalBean.executeBatch();
					conn.commit();
				}
			}
			backBillBean.executeBatch();

			loanBackStatusBean.executeBatch();
			balanceBean.executeBatch();
			detailBean.executeBatch();
			generalBean.executeBatch();
			conn.commit();

			backBillBean.close();
			loanBackStatusBean.close();
			balanceBean.close();

			detailBean.close();
			generalBean.close();
			rsD.close();
			ps.close();
			statementD.close();

		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Works like BatchPayAccSZ but books type-04 bills and adds PayCorpInte = dcPayCorp +
	 * dcPayInte. No schedule or balance update is queued per row.
	 */
	public void IRRBatchPayAccSZ(String transNo, String prekey,
			HashMap<String, String> batchNoMap, String schannel, Connection conn)
			throws Exception {
		String stermSt = DataConvert.toString(batchNoMap.get("Sterm"));
		String accDate = DataConvert.toString(batchNoMap.get("ACCDATE"));
		String tranChannel = DataConvert.toString(batchNoMap.get("TranSchannel"));
		String businessDate = DateTools.getStringDate(accDate);
		int iBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", businessDate,
				8, conn);

		String outPutNo = "";

		int iDeductCount = 0;

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		BackBill backBillBean = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();
		LoanBalance balanceBean = new LoanBalance();

		backBillBean.OpenInsertBackBill(conn);
		loanBackStatusBean.OpenUpdateSql(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		// In this method the ledger general bean is opened for update only, not with
		// OpenUpAndInLedgerGeneral.
		generalBean.OpenUpdateLedgerGeneral(conn);

		RegisterLoanObject attrField = null;

		PreparedStatement ps = conn
				.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		ResultSet rsBalance = null;

		PreparedStatement statementD = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		statementD.setString(1, stermSt);
		statementD.setString(2, prekey);
		ResultSet rsD = statementD.executeQuery();

		try {
			while (rsD.next()) {
				outPutNo = rsD.getString("PutOutNo");

				ps.setString(1, outPutNo);
				rsBalance = ps.executeQuery();
				if (rsBalance.next()) {
					balanceBean.SetLoanBalance(rsBalance);
				}
				rsBalance.close();

				iBillNo++;
				String cBillNo1 = businessDate
						+ NumberTools.lPad(iBillNo, 8, '0');
				String cSerialNo1 = transNo + cBillNo1;
				HashMap hMap = new HashMap();

				hMap = SetInputPara(hMap, "BillNo", cBillNo1);
				hMap = SetInputPara(hMap, "SerialNo", cSerialNo1);

				hMap = SetInputPara(hMap, "LoanTerm", balanceBean
						.getLoanTerm());
				hMap = SetInputPara(hMap, "BusinessType", balanceBean
						.getBusinessType());
				hMap = SetInputPara(hMap, "OrgID", balanceBean
						.getOrgID());

				hMap = SetInputPara(hMap, "GracePeriod", balanceBean
						.getGracePeriod());

				hMap = SetInputPara(hMap, "TransNo", transNo);
				// BillType is '04' here, where BatchPayAccSZ uses '11'.
				hMap = SetInputPara(hMap, "BillType", "04");
				hMap = SetInputPara(hMap, "AccDate", accDate);
				hMap = SetInputPara(hMap, "DeductType", "B");

				hMap = SetInputPara(hMap, "PutOutNo", outPutNo);
				hMap = SetInputPara(hMap, "STerm",
						rsD.getInt("STerm"));
				hMap = SetInputPara(hMap, "AheadNum",
						rsD.getInt("AheadNum"));
				hMap = SetInputPara(hMap, "PayDate", rsD
						.getString("PayDate"));
				hMap = SetInputPara(hMap, "Currency", balanceBean
						.getCurrency());

				hMap = SetInputPara(hMap, "BankCodeNo", balanceBean
						.getBankCodeNo());
				hMap = SetInputPara(hMap, "CustomerType", balanceBean
						.getCustomerType());
				hMap = SetInputPara(hMap, "SendDate", StringFunction
						.getTodayNow());

				hMap = SetInputPara(hMap, "dcPayCorp", rsD
						.getDouble("dcPayCorp"));
				hMap = SetInputPara(hMap, "dcActualCorp", rsD
						.getDouble("dcActualCorp"));

				hMap = SetInputPara(hMap, "dcPayInte", rsD
						.getDouble("dcPayInte"));
				hMap = SetInputPara(hMap, "dcActualInte", rsD
						.getDouble("dcActualInte"));

				hMap = SetInputPara(hMap, "dcPayInnerFine", rsD
						.getDouble("dcPayInnerFine"));
				hMap = SetInputPara(hMap, "dcActualInnerFine", rsD
						.getDouble("dcActualInnerFine"));

				hMap = SetInputPara(hMap, "dcPayOutFine", rsD
						.getDouble("dcPayOutFine"));
				hMap = SetInputPara(hMap, "dcActualOutFine", rsD
						.getDouble("dcActualOutFine"));

				hMap = SetInputPara(hMap, "dcPayDate", rsD
						.getString("dcPayDate"));
				hMap = SetInputPara(hMap, "dcStatus", rsD
						.getString("dcStatus"));

				hMap = SetInputPara(hMap, "TranSchannel", tranChannel);
				// Example: dcPayCorp 800 and dcPayInte 50 give PayCorpInte 850.
				hMap = SetInputPara(hMap, "PayCorpInte", rsD
						.getDouble("dcPayCorp") + rsD.getDouble("dcPayInte"));

				CalcLoanPay calDS = new CalcLoanPay();
				calDS.CalcBackBill(hMap, backBillBean);
				
				attrField = register("LoanBalance", balanceBean);
				attrField = attrField.register("BackBill", backBillBean);

				LedgerDeal(detailBean, generalBean, hMap, attrField);
				backBillBean.InsertBackBill();
				if (++iDeductCount >= 500) {
					iDeductCount = 0;
					backBillBean.executeBatch();

					loanBackStatusBean.executeBatch();
					balanceBean.executeBatch();

					detailBean.executeBatch();
					generalBean.executeBatch();
					conn.commit();
				}
			}
			backBillBean.executeBatch();

			loanBackStatusBean.executeBatch();
			balanceBean.executeBatch();
			detailBean.executeBatch();
			generalBean.executeBatch();
			conn.commit();

			backBillBean.close();
			loanBackStatusBean.close();
			balanceBean.close();

			detailBean.close();
			generalBean.close();
			rsD.close();
			ps.close();
			statementD.close();

		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Daily accrual run for terms due the day after dbusinessDate, which sterm holds. It writes
	 * one type-02 bill per unpaid term that has no type-02 bill in BillStatus '1' yet, committing
	 * every 500 rows.
	 */
	public void BatchPayAvgLF(String transNo, String dbusinessDate,
			Connection conn) throws Exception {

		String accDate = dbusinessDate;
		String businessDate = DateTools.getStringDate(dbusinessDate);
		// sterm holds the date one day after dbusinessDate. It is bound as the pay date and also
		// stored as the bill's PayDate.
		String sterm = DateTools.getRelativeDate(dbusinessDate, "D", 1);

		String cBillNo = "";
		String cSerialNo = "";

		int count = 0;
		int paydays = 0;

		double cashFlow = 0.0;

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		BackBill backBillBean = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();
		LoanBalance balanceBean = new LoanBalance();

		backBillBean.OpenInsertBackBill(conn);
		loanBackStatusBean.OpenUpdateSql(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		RegisterLoanObject attrField = null;
		HashMap inputPara = null;

		// Finds the earliest unpaid due date on or before that next day; paydays counts from it to
		// the next day.
		String tempsql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"
				+ sterm + "' ";

		// Terms due on that date are selected when they are not paid off and have no settled
		// type-02 bill for the same term and loan.
		PreparedStatement statement = conn
				.prepareStatement("select "
						+ "lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,"
						+ "ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,"
						+ "ls.feedeferredvalue,ls.feeinte,ls.confee "
						+ "from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno "
						+ "and ls.paydate=? "
						+ "and ls.payoffflag<>'1'  "
						+ " AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		statement.setString(1, sterm);
		ResultSet rs = statement.executeQuery();

		PreparedStatement statementSql = null;
		ResultSet rsSql = null;

		GetLedgerDetailList getLedgerList = new GetLedgerDetailList();
		try {
			while (rs.next()) {
				count++;

				String payDateFir = "";
				// The earliest-unpaid-date query is prepared and closed once for each row.
				statementSql = conn.prepareStatement(tempsql);
				statementSql.setString(1, rs.getString("putoutno"));
				rsSql = statementSql.executeQuery();
				if (rsSql.next()) {
					payDateFir = DataConvert.toString(rsSql
							.getString("PayDate"));
				}
				rsSql.close();

				statementSql.close();

				if (payDateFir == "")
					payDateFir = sterm;

				// Example: an earliest open due date 100 days before sterm gives paydays 100. This
				// exceeds a limit of 90 and triggers the zeros below.
				paydays = DateTools.getDays(payDateFir, sterm);

				// The balance is reloaded for every row, so its bank code gives the not-accrue
				// limit of that loan.
				balanceBean.SetLoanBalance(rs.getString("putoutno"), conn);

				String s_putOutNo = rs.getString("putoutno");
				String s_bankCodeNo = rs.getString("bankcodeno");
				String s_businessType = rs.getString("businesstype");
				String s_orgId = rs.getString("orgid");

				int i_sterm = rs.getInt("sterm");
				int i_aheadnum = rs.getInt("aheadnum");

				cashFlow = rs.getDouble("cashflow");
				double deferredValue = rs.getDouble("feedeferredvalue");

				double feeInte = rs.getDouble("feeinte");
				double conFee = rs.getDouble("confee");

				double payInte = rs.getDouble("payinte");
				double putOutCorp = rs.getDouble("payoverduecorp");

				inputPara = new HashMap();
				inputPara = SetInputPara(inputPara, "LoanTerm", balanceBean.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType", balanceBean.getBusinessType());
				inputPara = SetInputPara(inputPara, "OrgID", balanceBean.getOrgID());
				inputPara = SetInputPara(inputPara, "GracePeriod", balanceBean.getGracePeriod());
				inputPara = SetInputPara(inputPara, "TransNo", transNo);
				inputPara = SetInputPara(inputPara, "BillType", "02");
				inputPara = SetInputPara(inputPara, "AccDate", accDate);
				inputPara = SetInputPara(inputPara, "DeductType", "B");
				inputPara = SetInputPara(inputPara, "PutOutNo", s_putOutNo);
				inputPara = SetInputPara(inputPara, "STerm", i_sterm);
				inputPara = SetInputPara(inputPara, "AheadNum", i_aheadnum);
				inputPara = SetInputPara(inputPara, "PayDate", sterm);
				inputPara = SetInputPara(inputPara, "Currency", balanceBean.getCurrency());
				inputPara = SetInputPara(inputPara, "BankCodeNo", balanceBean.getBankCodeNo());
				inputPara = SetInputPara(inputPara, "CustomerType", balanceBean.getCustomerType());
				inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());

				// 递延、递延利息、待结算服务费
				inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(deferredValue, 2));
				// The three fee values of the term are booked in full, rounded to cents, with no
				// prorating in this run.
				inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(feeInte, 2));
				inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(conFee, 2));

				inputPara = SetInputPara(inputPara, "TopBusinessType", balanceBean.getTopBusinessType());

				if ("2".equals(balanceBean.getTransModle())
						|| "3".equals(balanceBean.getTransModle())
						|| "4".equals(balanceBean.getTransModle())) {
					// Example: payoverduecorp 1000 and payinte 50 give PayCorpInte 1050.
					inputPara = SetInputPara(inputPara, "PayCorpInte", putOutCorp + payInte);
				} else {
					inputPara = SetInputPara(inputPara, "PayCorpInte", 0);
				}

				// One BillNo per transaction, date and loan: transNo + businessDate + PutOutNo.
				// SerialNo adds transNo once more in front.
				cBillNo = transNo + businessDate + balanceBean.getPutOutNo();
				cSerialNo = transNo + cBillNo;

				inputPara = SetInputPara(inputPara, "BillNo", cBillNo);
				inputPara = SetInputPara(inputPara, "SerialNo", cSerialNo);

				CalcLoanPay calDS = new CalcLoanPay();

				calDS.CalcBackBill(inputPara, backBillBean);

				// 超过不计提天数时不再记提
				if (paydays > getLedgerList.getNotCalInte(balanceBean.getBankCodeNo(), conn)) {
					// These zeros are set after CalcBackBill has run. The bill keeps the term's
					// values and only LedgerDeal posts zero accruals.
					inputPara = SetInputPara(inputPara, "MonyInte", 0);
					inputPara = SetInputPara(inputPara, "PayMonyInte", 0);
					inputPara = SetInputPara(inputPara, "ConFeeInte", 0);
				}

				attrField = register("LoanBalance", balanceBean);
				attrField = attrField.register("BackBill", backBillBean);
				
				// LedgerDeal sees the map after the possible zeroing, and the bill is queued after
				// it.
				LedgerDeal(detailBean, generalBean, inputPara, attrField);

				backBillBean.InsertBackBill();

				// count includes every row read, so each chunk is 500 terms.
				if ((count % 500) == 0) {
					backBillBean.executeBatch();
					detailBean.executeBatch();
					generalBean.executeBatch();
					conn.commit();
					System.out.println("已处理" + count + "笔");
				}
			}
			backBillBean.executeBatch();
			detailBean.executeBatch();
			generalBean.executeBatch();
			// The last partial chunk is executed and committed even when no rows were read.
			conn.commit();

			backBillBean.close();
			loanBackStatusBean.close();
			balanceBean.close();
			detailBean.close();
			generalBean.close();
			rs.close();
			statement.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Settles an existing bill in place like HandPayAcc, but only when its loan belongs to
	 * bankCorn. PayMoney and ActualPayMoney come from the loan balance, not the bill. prekey is
	 * not used.
	 */
	public void BatchPayAcc2(String bankCorn, String transNo, String billNo,
			String prekey, Connection conn) throws Exception {
		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();
		LoanBalance balanceBean = new LoanBalance();
		BackBill backBillBean = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();

		backBillBean.OpenUpdateBackBill(conn);
		loanBackStatusBean.OpenUpdateSql(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);
		RegisterLoanObject attrField = null;
		HashMap inputPara = new HashMap();

		// The join requires the bill's loan to have bankCorn as its bank code. A bill of another
		// bank reads no row, and nothing happens.
		PreparedStatement statement = conn
				.prepareStatement("Select "
						+ "bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,"
						+ "bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,"
						+ "bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,"
						+ "bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,"
						+ "bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,"
						+ "bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb "
						+ "WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		statement.setString(1, bankCorn);
		statement.setString(2, billNo);
		ResultSet rs = statement.executeQuery();

		if (rs.next()) {
			// The check uses the bill's actual amounts, as in HandPayAcc, and throws before
			// anything is queued.
			if (this.check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs
					.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs
					.getDouble("ActualInte"), rs
					.getDouble("ActualInnerInte"), rs
					.getDouble("ActualOutInte"), rs
					.getDouble("ActualInnerInteFine"), rs
					.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");

			}

			String cSerialNo = transNo + billNo;
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", billNo);
			inputPara = SetInputPara(inputPara, "SerialNo", cSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));

			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));

			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));

			balanceBean.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency", balanceBean.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", balanceBean.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm", balanceBean.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", balanceBean.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod", balanceBean.getGracePeriod());

			inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));

			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));

			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));

			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));

			inputPara = SetInputPara(inputPara, "PayMoney", balanceBean.getPayMoney());
			inputPara = SetInputPara(inputPara, "ActualPayMoney", balanceBean.getPayMoney());
			inputPara = SetInputPara(inputPara, "TopBusinessType", balanceBean.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "BankCodeNo", balanceBean.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "CustomerType", balanceBean.getCustomerType());

			CalcLoanPay calDS = new CalcLoanPay();

			// CalcLoanBalance is used, as in HandPayAccDC, and the schedule batch runs after
			// LedgerDeal along with the others.
			calDS.CalcBackBill(inputPara, backBillBean);
			calDS.CalcLoanBackStatus(inputPara, loanBackStatusBean);
			calDS.CalcLoanBalance(inputPara, balanceBean);
			loanBackStatusBean.UpdateSql();
			backBillBean.UpdateBackBill();
			balanceBean.UpdateLoanBalance();

			attrField = register("LoanBalance", balanceBean);
			attrField = attrField.register("BackBill", backBillBean);

			LedgerDeal(detailBean, generalBean, inputPara, attrField);
			// The batches run in the order bill, schedule, balance, ledger detail, ledger general.
			backBillBean.executeBatch();
			loanBackStatusBean.executeBatch();
			balanceBean.executeBatch();

			detailBean.executeBatch();
			generalBean.executeBatch();

			UpdateLedgerGeneral updateLGeneralBean = new UpdateLedgerGeneral();
			updateLGeneralBean.HandLedgerGeneral(getStringInputPara(inputPara,
					"PutOutNo"), conn);

			// Only transaction 2401 runs CalcLoanPay2 here, and it does so after
			// HandLedgerGeneral.
			if (transNo.equals("2401")) {
				CalcLoanPay2 cloanpay = new CalcLoanPay2();
				cloanpay.LoanBackStatus(inputPara, conn);
			}
		}

		backBillBean.close();
		loanBackStatusBean.close();
		balanceBean.close();
		detailBean.close();
		generalBean.close();

		if (rs != null)
			rs.close();
		if (statement != null)
			statement.close();
	}

	/**
	 * Applies the unused part of each GJJ_CTOB amount entered on accDate to the loan's open terms,
	 * oldest first, writing one type-22 bill per term visited. useAmt is then raised by what was
	 * consumed.
	 */
	public void BatchRushPayAcc(String transNo, String accDate, Connection conn)
			throws Exception {

		String businessDate = DateTools.getStringDate(accDate);
		// The counter continues after the largest bill number already used for businessDate.
		int iBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", businessDate, 8, conn);

		String outPutNo = "";
		String oldPutOutNo = "";

		ArrayList vBillList = new ArrayList();

		int iDeductCount = 0;

		LedgerDetail detailBean = new LedgerDetail();
		LedgerGeneral generalBean = new LedgerGeneral();

		BackBill backBillBean = new BackBill();
		BackBill backBillBeanUpd = new BackBill();
		LoanBackStatus loanBackStatusBean = new LoanBackStatus();
		LoanBalance balanceBean = new LoanBalance();

		backBillBean.OpenInsertBackBill(conn);
		backBillBeanUpd.OpenUpdateBackBill(conn);
		loanBackStatusBean.OpenUpdateSql(conn);
		balanceBean.OpenUpdateLoanBalance(conn);
		detailBean.OpenInsertLedgerDetail(conn);
		generalBean.OpenUpAndInLedgerGeneral(conn);

		RegisterLoanObject attrField = null;
		// inputPara is assigned from hMap for each term before LedgerDeal.
		HashMap inputPara = new HashMap();

		PreparedStatement statementLoan = conn
				.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");

		ResultSet rsLoan = null;

		// A null useAmt counts as 0, so the first run sets it to the amount consumed.
		PreparedStatement statementUpdGJJ = conn
				.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");

		// Selects open terms due on or before the loan's CalcDayInteDate, in term order, so the
		// amount reaches the oldest terms first.
		PreparedStatement statementStatus = conn
				.prepareStatement(
				"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp," +

				"ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp," +

				"ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  " +

				"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate," +

				"lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType," +

				"ls.PayOverDueCorpInte as OverDueInte  " +

				"from LOANBACK_STATUS ls,LOAN_BALANCE lb  " +

				"where ls.PutOutNo = lb.PutOutNo " +
				"and ls.PayOffFlag = '0' " +

				"and lb.PutOutNo = ?  " +
				"and ls.PayDate <= lb.CalcDayInteDate  " +

				"order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");

		ResultSet rsStatus = null;

		// Both halves pick GJJ_CTOB rows entered on accDate with LoanType 01 or 03. They differ
		// only in the second argument passed to getGjjLoanNo.
		PreparedStatement statementGJJ = conn
				.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  " +

				"From GJJ_CTOB GC,LOAN_BALANCE LB  " +

				"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  " +
				"and GC.InputDate = ? " +
				"and GC.LoanType in('01','03') " +

				"union all  " +

				"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  " +

				"From GJJ_CTOB GC,LOAN_BALANCE LB  " +

				"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  " +
				"and GC.InputDate = ? " +
				"and GC.LoanType in('01','03')");
		statementGJJ.setString(1, accDate);
		statementGJJ.setString(2, accDate);
		ResultSet rsGJJ = statementGJJ.executeQuery();

		try {
			// The union has no ORDER BY, so the balance is reloaded whenever PutOutNo differs from
			// the previous row's. Two GJJ rows for one loan are each applied separately.
			while (rsGJJ.next()) {
				outPutNo = rsGJJ.getString("PutOutNo");
				if (oldPutOutNo.equals("") || !oldPutOutNo.equals(outPutNo)) {
					statementLoan.setString(1, outPutNo);
					rsLoan = statementLoan.executeQuery();
					if (rsLoan.next()) {
						balanceBean.SetLoanBalance(rsLoan);
					}
					rsLoan.close();

					oldPutOutNo = outPutNo;
				}

				// The available amount is PayAmt less what earlier runs already used; when nothing
				// is left, the row is skipped.
				double dPayAmt = rsGJJ.getDouble("PayAmt");

				// A row with nothing left, or with a negative remainder, adds no bill and no
				// useAmt update.
				if (dPayAmt <= 0.0) {
					continue;
				}
				// The schedule rows are read again for each GJJ row.
				statementStatus.setString(1, outPutNo);
				rsStatus = statementStatus.executeQuery();

				// Stops at the last open term or when the amount is used up; dPayAmt carries the
				// rest to the next term.
				while (rsStatus.next() && dPayAmt != 0.0) {
					// Each outstanding amount is the scheduled minus the paid value of its
					// component. These are then reduced to what dPayAmt covers.
					double jdDeductCCorp = rsStatus.getDouble("PayCurrentCorp")
							- rsStatus.getDouble("ActualCurrentCorp");
					double jdDeductDCorp = rsStatus.getDouble("PayDefaultCorp")
							- rsStatus.getDouble("ActualDefaultCorp");
					double jdDeductOOCorp = rsStatus
							.getDouble("PayOverdueCorp")
							- rsStatus.getDouble("ActualOverdueCorp");

					double jdDeductIte = rsStatus.getDouble("PayInte")
							- rsStatus.getDouble("ActualInte");
					double jdDeductIIte = rsStatus.getDouble("PayInnerInte")
							- rsStatus.getDouble("ActualInnerInte");
					double jdDeductOIte = rsStatus.getDouble("PayOutInte")
							- rsStatus.getDouble("ActualOutInte");

					double jdDeductIIFine = rsStatus
							.getDouble("PayInnerInteFine")
							- rsStatus.getDouble("ActualInnerInteFine");
					double jdDeductOIFine = rsStatus.getDouble("PayOutInteFine")
							- rsStatus.getDouble("ActualOutInteFine");

					// 剩余可冲抵金额，依次冲抵外部罚息、内部罚息、外部利息、内部利息、利息、逾期本金、拖欠本金、正常本金
					double restAmt = 0.0;

					// Example: 50 available against an outer fine of 80 sets jdDeductOIFine to 50,
					// and every later component becomes 0.
					if (dPayAmt > jdDeductOIFine) {
						restAmt = dPayAmt - jdDeductOIFine;
					} else {
						jdDeductOIFine = dPayAmt;
						restAmt = 0.0;
					}

					if (restAmt > jdDeductIIFine) {
						restAmt = restAmt - jdDeductIIFine;
					} else {
						jdDeductIIFine = restAmt;
						restAmt = 0.0;
					}

					if (restAmt > jdDeductOIte) {
						restAmt = restAmt - jdDeductOIte;
					} else {
						jdDeductOIte = restAmt;
						restAmt = 0.0;
					}

					if (restAmt > jdDeductIIte) {
						restAmt = restAmt - jdDeductIIte;
					} else {
						jdDeductIIte = restAmt;
						restAmt = 0.0;
					}

					if (restAmt > jdDeductIte) {
						restAmt = restAmt - jdDeductIte;
					} else {
						jdDeductIte = restAmt;
						restAmt = 0.0;
					}

					if (restAmt > jdDeductOOCorp) {
						restAmt = restAmt - jdDeductOOCorp;
					} else {
						jdDeductOOCorp = restAmt;
						restAmt = 0.0;
					}

					if (restAmt > jdDeductDCorp) {
						restAmt = restAmt - jdDeductDCorp;
					} else {
						jdDeductDCorp = restAmt;
						restAmt = 0.0;
					}

					if (restAmt > jdDeductCCorp) {
						// Example: 500 available against interest 100 and current principal 300,
						// with nothing else owed, leaves dPayAmt 100 for the next term.
						dPayAmt = restAmt - jdDeductCCorp;
					} else {
						// When the current principal absorbs the rest, dPayAmt becomes 0 and the
						// inner loop ends after this term's bill.
						jdDeductCCorp = restAmt;
						dPayAmt = 0.0;
					}

					HashMap hMap = new HashMap();

					// 获取最大流水号
					iBillNo++;
					String cBillNo1 = businessDate
							+ NumberTools.lPad(iBillNo, 8, '0');
					String cSerialNo1 = transNo + cBillNo1;

					hMap = SetInputPara(hMap, "LoanTerm", balanceBean
							.getLoanTerm());
					hMap = SetInputPara(hMap, "BusinessType", balanceBean
							.getBusinessType());

					hMap = SetInputPara(hMap, "PayCurrentCorp",
							rsStatus.getDouble("PayCurrentCorp"), false);
					hMap = SetInputPara(hMap, "PayInte", rsStatus
							.getDouble("PayInte"));
					// Each actual share goes into the map rounded to cents, while the scheduled
					// columns go in unrounded.
					hMap = SetInputPara(hMap, "ActualCurrentCorp",
							NumberTools.round(jdDeductCCorp, 2), false);
					hMap = SetInputPara(hMap, "ActualInte", NumberTools
							.round(jdDeductIte, 2));

					hMap = SetInputPara(hMap, "PayDefaultCorp", rsStatus
							.getDouble("PayDefaultCorp"), false);
					hMap = SetInputPara(hMap, "PayInnerInte", rsStatus
							.getDouble("PayInnerInte"), false);
					hMap = SetInputPara(hMap, "ActualDefaultCorp",
							NumberTools.round(jdDeductDCorp, 2), false);
					hMap = SetInputPara(hMap, "ActualInnerInte",
							NumberTools.round(jdDeductIIte, 2));

					hMap = SetInputPara(hMap, "PayOverdueCorp", rsStatus
							.getDouble("PayOverdueCorp"), false);
					hMap = SetInputPara(hMap, "PayOutInte", rsStatus
							.getDouble("PayOutInte"), false);
					hMap = SetInputPara(hMap, "ActualOverdueCorp",
							NumberTools.round(jdDeductOOCorp, 2));
					hMap = SetInputPara(hMap, "ActualOutInte",
							NumberTools.round(jdDeductOIte, 2));

					hMap = SetInputPara(hMap, "PayInnerInteFine",
							rsStatus.getDouble("PayInnerInteFine"), false);
					hMap = SetInputPara(hMap, "PayOutInteFine", rsStatus
							.getDouble("PayOutInteFine"), false);
					hMap = SetInputPara(hMap, "ActualInnerInteFine",
							NumberTools.round(jdDeductIIFine, 2));
					hMap = SetInputPara(hMap, "ActualOutInteFine",
							NumberTools.round(jdDeductOIFine, 2));

					hMap = SetInputPara(hMap, "OrgID", balanceBean.getOrgID(), false);
					hMap = SetInputPara(hMap, "GracePeriod", balanceBean.getGracePeriod(), false);
					hMap = SetInputPara(hMap, "TransNo", transNo, false);
					hMap = SetInputPara(hMap, "BillNo", cBillNo1, false);
					hMap = SetInputPara(hMap, "SerialNo", cSerialNo1, false);

					hMap = SetInputPara(hMap, "BillType", "22", false);
					hMap = SetInputPara(hMap, "AccountFlag", "0", false);
					hMap = SetInputPara(hMap, "AccDate", accDate, false);
					hMap = SetInputPara(hMap, "DeductType", "B", false);

					// ReturnChannel '30' and AccountFlag '0' are fixed for this run.
					hMap = SetInputPara(hMap, "ReturnChannel", "30", false);
					hMap = SetInputPara(hMap, "PutOutNo", outPutNo, false);
					hMap = SetInputPara(hMap, "STerm", rsStatus.getInt("STerm"), false);
					hMap = SetInputPara(hMap, "AheadNum", rsStatus.getInt("AheadNum"), false);
					hMap = SetInputPara(hMap, "PayDate", rsStatus.getString("PayDate"), false);
					hMap = SetInputPara(hMap, "Currency", balanceBean.getCurrency(), false);
					hMap = SetInputPara(hMap, "DeductAccNo", rsStatus.getString("DeductAccNo"), false);
					hMap = SetInputPara(hMap, "DeductAccNo1", rsStatus.getString("DeductAccNo1"), false);
					hMap = SetInputPara(hMap, "DeductAccNo2", rsStatus.getString("DeductAccNo2"), false);

					// The LoanBalance key is normal plus overdue balance as the bean holds it at
					// this point.
					hMap = SetInputPara(hMap, "LoanBalance",
							balanceBean.getNormalBalance()
									+ balanceBean.getOverDueBalance(), false);
					hMap = SetInputPara(hMap, "OverDueInte", rsStatus
							.getDouble("OverDueInte"), false);

					hMap = SetInputPara(hMap, "BusinessSubType",
							balanceBean.getBusinessSubType());
					hMap = SetInputPara(hMap, "CustomerType", balanceBean
							.getCustomerType());

					// An empty, null or "PAB" flag gives BankFlag "0", and "SDB" gives "1"; any
					// other value leaves BankFlag unset.
					if ("".equals(balanceBean.getBankFlag())
							|| balanceBean.getBankFlag() == null
							|| "PAB".equals(balanceBean.getBankFlag())) {
						hMap = SetInputPara(hMap, "BankFlag", "0");
					} else if (balanceBean.getBankFlag().equals("SDB")) {
						hMap = SetInputPara(hMap, "BankFlag", "1");
					}

					// CalcLoanPay fills the bill, the schedule row and the balance from hMap
					// before the ledger values are changed.
					CalcLoanPay calDS = new CalcLoanPay();
					calDS.CalcBackBill(hMap, backBillBean);
					calDS.CalcLoanBackStatus(hMap, loanBackStatusBean);
					calDS.CalcLoanBalance(hMap, balanceBean);
					// 记账
					inputPara = SetInputPara(hMap, "ActualOverdueCorp",
							NumberTools.round(jdDeductOOCorp, 2));
					// After the Calc calls, the map passed to LedgerDeal keeps ActualOverdueCorp,
					// sets ActualInte to its negative, and zeroes both fines and both other
					// interests. Example: a principal share of 300 gives ActualInte -300.
					inputPara = SetInputPara(inputPara, "ActualInte",
							NumberTools.round(0.0 - jdDeductOOCorp, 2));
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine",
							0.0);
					inputPara = SetInputPara(inputPara, "ActualOutInteFine",
							0.0);
					inputPara = SetInputPara(inputPara, "ActualOutInte", 0.0);
					inputPara = SetInputPara(inputPara, "ActualInnerInte", 0.0);
					attrField = register("LoanBalance", balanceBean);
					attrField = attrField.register("BackBill", backBillBean);

					LedgerDeal(detailBean, generalBean, inputPara, attrField);

					// The bill is queued after LedgerDeal, and the schedule update is queued after
					// the bill.
					backBillBean.InsertBackBill();

					loanBackStatusBean.UpdateSql();

					vBillList.add(cBillNo1);

				}
				rsStatus.close();

				// The balance update is queued once per GJJ row, after all of its terms.
				balanceBean.UpdateLoanBalance();
				// useAmt grows by the amount consumed in this pass. Example: 500 available with
				// 100 left over adds 400.
				statementUpdGJJ.setDouble(1, rsGJJ.getDouble("PayAmt")
						- dPayAmt);
				// The update is keyed by LoanNo, so every GJJ_CTOB row with that LoanNo gets the
				// same addition.
				statementUpdGJJ.setString(2, rsGJJ.getString("LoanNo"));
				statementUpdGJJ.addBatch();
				// iDeductCount counts GJJ rows, not bills.
				iDeductCount++;

				// Flush order: bill, schedule, balance, ledger detail, ledger general, the useAmt
				// updates, then the fine updates for the chunk's bills, and finally the commit.
				if (iDeductCount >= 500) {
					iDeductCount = 0;
					backBillBean.executeBatch();
					loanBackStatusBean.executeBatch();
					balanceBean.executeBatch();

					detailBean.executeBatch();
					generalBean.executeBatch();
					statementUpdGJJ.executeBatch();
					backBillBeanUpd.batchUpdateInteFine(vBillList, conn);

					conn.commit();
					vBillList.clear();
				}
			}

			backBillBean.executeBatch();
			loanBackStatusBean.executeBatch();
			balanceBean.executeBatch();

			detailBean.executeBatch();
			generalBean.executeBatch();
			statementUpdGJJ.executeBatch();
			backBillBeanUpd.batchUpdateInteFine(vBillList, conn);

			vBillList.clear();
			conn.commit();

			backBillBean.close();
			backBillBeanUpd.close();
			loanBackStatusBean.close();
			balanceBean.close();
			detailBean.close();
			generalBean.close();

			rsGJJ.close();
			statementLoan.close();

			statementGJJ.close();
			statementStatus.close();
			statementUpdGJJ.close();

		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
}
