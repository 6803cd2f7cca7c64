/*
 * Posts loan repayments, fee waivers, early payoffs, disbursements and batch deductions against
 * the repayment bills, the repayment schedule, the loan balance and the ledger. The entry point
 * execute runs only the fee-waiver path HandFreePayAmount. Most single-bill methods follow one
 * path: read a Back_Bill row, load the loan's LoanBalance, fill a map of named attributes with
 * SetInputPara, let a CalcLoanPay or CalcAheadPay calculator fill the entity objects, queue their
 * writes, pass the map and the registered LoanBalance and BackBill to LedgerDeal, run each
 * entity's executeBatch, then call UpdateLedgerGeneral.HandLedgerGeneral. Each entity prepares its
 * statements with an Open... call on the shared connection, and these calls must come before
 * anything is queued; close follows the batch runs. The looping batch methods commit after every
 * 500 items and again at the end, and roll back and rethrow on any exception; apart from
 * AutoIrrPutOut, the other methods neither commit nor roll back.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.util.StringTools;
import com.velvora.account.entity.DeductData;
import java.util.ArrayList;

public class TransPayHandFreePayAmount_200601 extends TransProvider implements TransactionImpl {

	/**
	 * Entry point for TransactionImpl. It runs only the fee-waiver posting, passing iObjectNo as
	 * the bill number and iTransDate into the Term parameter; iInputParaSet and iASValuePool are
	 * not passed on.
	 */
	@Override
	public void execute(String iTransNo, String iObjectNo, String iInputParaSet,String iTransDate, ASValuePool iASValuePool, Connection conn) throws Exception {
			HandFreePayAmount(iTransNo,iObjectNo,iTransDate,conn);
		
	}

	/**
	 * 
	 * check sql
	 * 
	 * @throws Exception
	 */
	public boolean check(String putoutNo, int sterm, int aheadNum, double payoverduecorp,
			double payinte, double payinnerinte, double payoutinte,
			double payinnerintefine, double payoutintefine, Connection conn) throws Exception {

		// Returns true when no LoanBack_Status row for this loan, term and advance number can take
		// every passed amount. A row matches only when each remaining column (Pay minus Actual) is
		// at least the passed amount and PayOffFlag is '0'. It must also be either a regular term
		// (AheadNum 0) due on or before the loan's calcdayintedate, or an advance row (AheadNum 1
		// or more) whose AccDate is not after the business date. Callers throw on true. Example:
		// 60 of interest left against a bill of 70 finds no row, so the result is true.
		boolean flag = true;
		StringBuilder query = new StringBuilder();
		
		// The loan number is escaped with escapeSql and the amounts are appended as Java doubles.
		// SystemConfig supplies the business date while the text is being built, and the
		// calcdayintedate subquery is evaluated when the statement runs.
		query.append("select * from LoanBack_Status ")
				.append("where PutOutNo='")
				.append(StringEscapeUtils.escapeSql(putoutNo)).append("' ")
				.append("and Sterm=").append(sterm).append(" ")
				.append("and AheadNum=").append(aheadNum).append(" ")
				.append("and PayOverdueCorp-ActualOverdueCorp>=")
				.append(payoverduecorp).append(" ")
				.append("and PayInte-ActualInte>=").append(payinte).append(" ")
				.append("and PayInnerInte-ActualInnerInte>=")
				.append(payinnerinte).append(" ")
				.append("and PayOutInte-ActualOutInte>=").append(payoutinte)
				.append(" ")
				.append("and PayInnerInteFine-ActualInnerInteFine>=")
				.append(payinnerintefine).append(" ")
				.append("and PayOutInteFine-ActualOutInteFine>=")
				.append(payoutintefine).append(" ").append("and PayOffFlag='0'")
				.append(" ")
				.append("and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+ StringEscapeUtils.escapeSql(putoutNo) + "' ) and aheadnum = 0) or ")
				.append(" (aheadnum >= 1 and AccDate <='"+ SystemConfig.getBusinessDate(conn) + "'))");
		Statement statement = conn.createStatement();
		
		ResultSet rs = statement.executeQuery(query.toString());
		// One matching row is enough to show the amounts fit an open schedule row, so the result
		// turns false.
		if (rs.next()) {
			flag = false;
		}
		rs.close();
		statement.close();
		return flag;
	}

	/**
	 * 
	 * checkFinsh
	 * 
	 * @throws Exception
	 */
	public String checkFinsh(String putoutNo, int sterm, int aheadNum, double payoverduecorp,
			double payinte, double payinnerinte, double payoutinte,
			double payinnerintefine, double payoutintefine, double payamount1, Connection conn) throws Exception {

		// Returns "0" when a LoanBack_Status row for the loan, term and advance number has each
		// remaining component, payamount1 included, exactly equal to the passed amount; otherwise
		// it returns "1". In other words, "0" means posting these amounts would leave nothing open
		// on that row. The SQL tests exact equality after subtraction, so 60 left against 60
		// matches and 60 against 59.99 does not. PayOffFlag and dates play no part here.
		String flag = "1";
		StringBuilder query = new StringBuilder();
		
		query.append("select * from LoanBack_Status ")
				.append("where PutOutNo='")
				.append(StringEscapeUtils.escapeSql(putoutNo)).append("' ")
				.append("and Sterm=").append(sterm).append(" ")
				.append("and AheadNum=").append(aheadNum).append(" ")
				.append("and PayOverdueCorp-ActualOverdueCorp-")
				.append(payoverduecorp).append("=0 ")
				.append("and PayInte-ActualInte-").append(payinte).append("=0")
				.append(" ").append("and PayInnerInte-ActualInnerInte-")
				.append(payinnerinte).append("=0 ")
				.append("and PayOutInte-ActualOutInte-").append(payoutinte)
				.append("=0").append(" ")
				.append("and PayInnerInteFine-ActualInnerInteFine-")
				.append(payinnerintefine).append("=0").append(" ")
				.append("and PayOutInteFine-ActualOutInteFine-")
				.append(payoutintefine)
				.append("=0").append(" ")
				.append("and payamount1-ActualPayAmount1- ")
				.append(payamount1).append("=0");
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(query.toString());
		if (rs.next()) {
			flag = "0";
		}
		rs.close();
		statement.close();
		return flag;
	}
	
	
	/**
	 * 
	 * check sql
	 * 
	 * @throws Exception
	 */
	public String checkAGVFee(String putoutNo, int sterm, int aheadNum, Connection conn) throws Exception {

		// Returns "0" when a Back_Bill row for the loan, term and advance number has a BillNo that
		// also appears in ledger_detail with these conditions: a transid starting "7003", the same
		// loan, one of the two listed subject numbers and a positive credit amount. Otherwise it
		// returns "1". HandirrPayAcc copies the term's fee accrual values into its input only when
		// the result is "1".
		String flag = "1";
		StringBuilder query = new StringBuilder();
		
		// The inner query is limited to ledger entries of the same loan, so bill numbers from
		// other loans cannot match.
		query.append("select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%' "+
		" and putoutno='"+ StringEscapeUtils.escapeSql(putoutNo) + "' and subjectno in ('600101010','600104003') and creditamt>0) "+
		"and putoutno='" + StringEscapeUtils.escapeSql(putoutNo) + "'  "+
		" and sterm=" + sterm+
		" and aheadnum= " + aheadNum );
		Statement statement = conn.createStatement();
		
		ResultSet rs = statement.executeQuery(query.toString());
		if (rs.next()) {
			flag = "0";
		}
		rs.close();
		statement.close();
		return flag;
	}

	/**
	 * 
	 * checkBalance
	 * 
	 * @throws Exception
	 */
	public boolean checkBalance(String putoutNo, String subjectNo, double paycorp,
			Connection conn) throws Exception {

		// Returns false when ledger_general has a row for the loan and subject whose debitbalance
		// plus creditbalance is at least paycorp. Otherwise it returns true, including when the
		// subject has no row at all. Callers throw on true, so a fee bill is posted only when the
		// subject's balance covers it: a balance of 80 against a bill of 100 gives true and the
		// caller stops.
		boolean flag = true;
		StringBuilder query = new StringBuilder();
		query
				.append("select * from ledger_general")
				.append(" where PutOutNo='")
				.append(StringEscapeUtils.escapeSql(putoutNo)).append("'")
				.append(" and (debitbalance+creditbalance)>=").append(paycorp)
				.append(" and subjectno='").append(StringEscapeUtils.escapeSql(subjectNo)).append("'");
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(query.toString());
		if (rs.next()) {
			flag = false;
		}
		rs.close();
		statement.close();
		return flag;
	}

	/**
	 * 处理算法
	 * 
	 * @throws Exception
	 */

	public void HandirrPayAcc(String transNo, String billNo, String instDate,
			Connection conn) throws Exception {

		// Posts a Back_Bill row with BillStatus '0' as a new bill of type "03" with DeductType
		// "B". The source amounts are copied into inputPara, and the fee part of ActualpayAmount1
		// is split into fee interest and fee principal. Cash flow and fine totals are added, and
		// the term's fee accrual values are added for listed bank codes. CalcLoanPay then fills
		// the new bill and the schedule row. When no bill matches, the method only closes what it
		// opened.
		String dcStatus="";
		double actualFeeInte=0;
		double actualFeeCorp=0;
		double cashFlow=0;
		
		LedgerDetail tLedgerDetail;
		LedgerGeneral tLedgerGeneral;
		LoanBalance tLoanBalance;
		BackBill tBackBill;
		LoanBackStatus tLoanBackStatus;

		tBackBill =new BackBill();
		tLoanBackStatus=new LoanBackStatus();
		tLoanBalance = new LoanBalance();
		tLedgerDetail = new LedgerDetail();
		tLedgerGeneral = new LedgerGeneral();

		// Each entity prepares its statements on conn here. The later Insert and Update calls only
		// queue rows and executeBatch sends them, so these Open calls must come before any
		// queueing.
		tBackBill.OpenInsertBackBill(conn);
		tLoanBackStatus.OpenUpdateSql(conn);
		tLoanBackStatus.OpenInsertLoanBackStatus(conn);
		tLoanBalance.OpenUpdateLoanBalance(conn);
		tLedgerDetail.OpenInsertLedgerDetail(conn);
		tLedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

		// The source bill is read by number and restricted to BillStatus '0'. Its columns are
		// copied one by one into inputPara, and the Calc methods and LedgerDeal read them back by
		// name.
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,"
						+ "ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
						+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
						+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"
						+ "AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"
						+ "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");

		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {

			inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "PayMoney", rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			inputPara = SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			inputPara = SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
			inputPara = SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine")); 
			inputPara = SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine")); 
			inputPara = SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine")); 
			inputPara = SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine")); 
			inputPara = SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate")); 
			inputPara = SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus")); 
			inputPara = SetInputPara(inputPara, "batchserialno", rs.getString("batchserialno"));
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			
			// Loads the loan's LoanBalance. Its bank code chooses where cash flow is taken from
			// and whether fee accrual values are posted, and its attributes are copied into
			// inputPara further down.
			tLoanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// Reads the remaining fee interest and fee principal for the same term and advance
			// number. When no row matches, both stay 0 and the fee split below sees no open fee.
			PreparedStatement ps1 = conn
					.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status"
							+ " where sterm=? "
							+ " and putoutno=? "
							+ " and  aheadnum=?");
			ps1.setInt(1, rs.getInt("STerm"));
			ps1.setString(2, rs.getString("PutOutNo"));
			ps1.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs1 = ps1.executeQuery();
			if (rs1.next()) {
				actualFeeInte = rs1.getDouble("feeinte");
				actualFeeCorp = rs1.getDouble("feecorp");
				
				cashFlow = rs1.getDouble("cashflow");
			}
			rs1.close();
			ps1.close();
			//若应还总金额大于实还总金额，则按实还的金额处理：实还总金额-应还费用利息>0,则费用利息按应还，剩余的实还金额放到实还费用本金；否则将实还总金额
			//放到实还费用利息
			if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")) {
				double tFeeCorp = rs.getDouble("ActualpayAmount1") - actualFeeInte;
				if (tFeeCorp > 0) {
					if(actualFeeInte>0){
						// The Pay* keys hold values rounded to two places, while the Actual* keys
						// keep the unrounded amounts; this holds for every branch of the split.
						inputPara=SetInputPara(inputPara, "PayFeeInte", NumberTools.round(actualFeeInte,2));
						inputPara=SetInputPara(inputPara, "ActualPayfeeInte", actualFeeInte);
						inputPara=SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(tFeeCorp,2));
						inputPara=SetInputPara(inputPara, "ActualFeeCorp", tFeeCorp);
					}else{
						inputPara=SetInputPara(inputPara, "PayFeeInte", 0);
						inputPara=SetInputPara(inputPara, "ActualPayfeeInte", 0);
						inputPara=SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(tFeeCorp,2));
						inputPara=SetInputPara(inputPara, "ActualFeeCorp", tFeeCorp);
					}
				} else {
					// The whole payment is at most the open fee interest, so it is booked entirely
					// as fee interest.
					inputPara=SetInputPara(inputPara, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
					inputPara=SetInputPara(inputPara, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					inputPara=SetInputPara(inputPara, "PayFeeCorp", 0);
					inputPara=SetInputPara(inputPara, "ActualFeeCorp", 0);
				}
				
				// 这几个银行编号的现金流取dc*金额，其余取实还本金和利息
				if(!("RL20160427000001").equals(tLoanBalance.getBankCodeNo()) && 
				   !("RL20160801000001").equals(tLoanBalance.getBankCodeNo()) && 
				   !("RL20160509000001").equals(tLoanBalance.getBankCodeNo()))
					inputPara=SetInputPara(inputPara, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				else
					inputPara=SetInputPara(inputPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				//按照应还的费用
			} else {
				// Reached when ActualpayAmount1 is at least PayAmount1, so all of the schedule's
				// open fee interest and fee principal are posted. The cash flow choice below is
				// the same in both branches. Most codes sum actual overdue principal and the three
				// actual interest columns. The three listed codes sum dcActualCorp, dcActualInte
				// and the two dc fine columns, so fines count toward cash flow only for those
				// codes.
				inputPara=SetInputPara(inputPara, "PayFeeInte", NumberTools.round(actualFeeInte,2));
				inputPara=SetInputPara(inputPara, "ActualPayfeeInte", actualFeeInte);
				inputPara=SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(actualFeeCorp,2));
				inputPara=SetInputPara(inputPara, "ActualFeeCorp", actualFeeCorp);
				
				// 这几个银行编号的现金流取dc*金额，其余取实还本金和利息
				if(!("RL20160427000001").equals(tLoanBalance.getBankCodeNo()) && 
				   !("RL20160801000001").equals(tLoanBalance.getBankCodeNo()) && 
				   !("RL20160509000001").equals(tLoanBalance.getBankCodeNo()))
					inputPara=SetInputPara(inputPara, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				else
					inputPara=SetInputPara(inputPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
			}
			
			// PayFineAmt is the sum of the two actual fine columns for every bank code.
			if(("RL20160509000001").equals(tLoanBalance.getBankCodeNo()) || ("RL20160801000001").equals(tLoanBalance.getBankCodeNo()))
				inputPara=SetInputPara(inputPara, "PayFineAmt",  rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			else
				inputPara=SetInputPara(inputPara, "PayFineAmt",  rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			
			
			// The new bill number and the serial number are both the transaction code followed by
			// the source bill number; for transNo "T1" and billNo "B9" both become "T1B9".
			String serialNo = transNo + billNo;
			
			// ManagerFeeCorp and ManagerFeeInte copy the unrounded fee principal and fee interest
			// chosen above, read back from the map with getDoubleInputPara.
			inputPara=SetInputPara(inputPara, "ManagerFeeCorp", getDoubleInputPara(inputPara, "ActualFeeCorp"));
			inputPara=SetInputPara(inputPara, "ManagerFeeInte", getDoubleInputPara(inputPara, "ActualPayfeeInte"));
			
			// Writes the same two amounts to standard output on every call that reaches here.
			System.out.println("##########################="+getDoubleInputPara(inputPara, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inputPara, "ActualPayfeeInte"));
			
			
			inputPara=SetInputPara(inputPara, "TransNo", transNo);
			inputPara=SetInputPara(inputPara, "BillNo", (transNo+billNo));
			inputPara=SetInputPara(inputPara, "SerialNo", serialNo); 
			inputPara=SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			// DeductType "B" and BillType "03" are fixed on this path, whereas HandPayAcc uses "S"
			// and keeps the source bill's own type.
			inputPara=SetInputPara(inputPara, "DeductType", "B");
			inputPara=SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara=SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara=SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			inputPara=SetInputPara(inputPara, "BillType", "03");
			inputPara=SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara=SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
			inputPara=SetInputPara(inputPara, "Currency", tLoanBalance.getCurrency());
			inputPara=SetInputPara(inputPara, "OrgID", tLoanBalance.getOrgID());
			inputPara=SetInputPara(inputPara, "LoanTerm", tLoanBalance.getLoanTerm());
			inputPara=SetInputPara(inputPara, "BusinessType", tLoanBalance.getBusinessType());
			inputPara=SetInputPara(inputPara, "GracePeriod", tLoanBalance.getGracePeriod());
			inputPara=SetInputPara(inputPara, "CustomerType", tLoanBalance.getCustomerType());
			inputPara=SetInputPara(inputPara, "BankCodeNo", tLoanBalance.getBankCodeNo());
			// The three fee accrual values start at 0. They are replaced below only when
			// checkAGVFee returns "1" and the bank code belongs to one of the listed groups.
			inputPara=SetInputPara(inputPara, "MonyInte", 0);
			inputPara=SetInputPara(inputPara, "PayMonyInte", 0);
			inputPara=SetInputPara(inputPara, "ConFeeInte", 0);
			inputPara=SetInputPara(inputPara, "TopBusinessType", tLoanBalance.getTopBusinessType());
			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), rs.getDouble("ActualPayAmount1"), conn);
			
			// "1" 表示该期没有7003交易的费用贷方记账
			String flag = checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"), conn);
			
			// The term's fee accrual values are read without a filter on advance number. Only the
			// first row returned is used, and all three values stay 0 when there is no row.
			PreparedStatement ps2 = conn
			.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status"
					+ " where sterm=?"
					+ " and putoutno=?");
		ps2.setInt(1, rs.getInt("STerm"));
		ps2.setString(2, rs.getString("PutOutNo"));
		ResultSet rs2 = ps2.executeQuery();
		double monyInte = 0;
		double payMonyInte = 0;
		double confeeinte = 0;
		if (rs2.next()) {
			monyInte = rs2.getDouble("feedeferredvalue");
			payMonyInte = rs2.getDouble("feeinte");
			confeeinte = rs2.getDouble("confee");
		}
		rs2.close();
		ps2.close();
		
		String lastDate = "";
		HashMap<String, Object> fcheckmap = null;
		// instDate is escaped and written into the SQL text, while the loan number is bound as a
		// parameter. The query finds the earliest unpaid due date on or before instDate; lastDate
		// falls back to instDate when the query gives nothing.
		String  subsql = "select min(ls.paydate) as PayDate from loanback_status ls "+
		 "	where ls.putoutno=? "+
		 "	and ls.payoffflag='0' "+
		 "	and ls.paydate<='"+StringEscapeUtils.escapeSql(instDate)+"' ";
			
		PreparedStatement ps3 = conn.prepareStatement(subsql);
        ps3.setString(1,rs.getString("PutOutNo"));
        ResultSet rs3 = ps3.executeQuery();        
        if(rs3.next()){
        	lastDate=DataConvert.toString(rs3.getString("PayDate"));
        }
        rs3.close();
        ps3.close();
        if(lastDate=="")
        	lastDate=instDate;
		 
		// Three groups of bank codes each copy the term's deferred value, fee interest and consult
		// fee, rounded to two places, into the fee accrual keys. Every group also requires flag
		// "1", so a term for which checkAGVFee found a matching bill keeps the zeros.
		if(flag.equals("1") && (tLoanBalance.getBankCodeNo().equals("RL20160427000001") || tLoanBalance.getBankCodeNo().equals("RL20160509000001") || tLoanBalance.getBankCodeNo().equals("RL20160801000001")  
				|| tLoanBalance.getBankCodeNo().equals("RL20160418000001") || tLoanBalance.getBankCodeNo().equals("RL20141128000002") || tLoanBalance.getBankCodeNo().equals("RL20150105000002")  
				|| tLoanBalance.getBankCodeNo().equals("RL20160413000004") || tLoanBalance.getBankCodeNo().equals("RL20150331000005") || tLoanBalance.getBankCodeNo().equals("RL20160602000001")  
				|| tLoanBalance.getBankCodeNo().equals("RL20151021000002") || tLoanBalance.getBankCodeNo().equals("RL20151127000001"))) {

			inputPara=SetInputPara(inputPara, "MonyInte", NumberTools.round(monyInte,2));
			inputPara=SetInputPara(inputPara, "PayMonyInte", NumberTools.round(payMonyInte,2));
			inputPara=SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confeeinte,2));
		}
		else if(flag.equals("1") && (tLoanBalance.getBankCodeNo().equals("RL20150629000003") || tLoanBalance.getBankCodeNo().equals("RL20151110000001") || tLoanBalance.getBankCodeNo().equals("RL20151214000001")))
		{
			inputPara=SetInputPara(inputPara, "MonyInte", NumberTools.round(monyInte,2));
			inputPara=SetInputPara(inputPara, "PayMonyInte", NumberTools.round(payMonyInte,2));
			inputPara=SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confeeinte,2));
		}
		else if(flag.equals("1") && (tLoanBalance.getBankCodeNo().equals("RL20151210000001")))
		{
			
			inputPara=SetInputPara(inputPara, "MonyInte", NumberTools.round(monyInte,2));
			inputPara=SetInputPara(inputPara, "PayMonyInte", NumberTools.round(payMonyInte,2));
			inputPara=SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confeeinte,2));
		}
		// CalcBackBill and CalcLoanIRRBackStatus fill the entities from inputPara. The batch
		// serial number is set after CalcBackBill, so it is the value that InsertBackBill queues.
		CalcLoanPay tCalcLoanPay = new CalcLoanPay();
		
			tCalcLoanPay.CalcBackBill(inputPara, tBackBill);
			tBackBill.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
			tCalcLoanPay.CalcLoanIRRBackStatus(inputPara, tLoanBackStatus);
			tLoanBackStatus.UpdateSql();
			tBackBill.InsertBackBill();
			tLoanBalance.UpdateLoanBalance();

			// LedgerDeal gets the filled LoanBalance and BackBill through register, together with
			// the detail and general entities. The Calc calls must therefore run before it.
			LedgerDeal(tLedgerDetail, tLedgerGeneral, inputPara, register("LoanBalance", tLoanBalance).register("BackBill", tBackBill));

			// The batches are sent in this order, all on conn. Nothing here commits, so the
			// caller's transaction decides whether the writes persist.
			tBackBill.executeBatch();
			tLoanBackStatus.executeBatch();
			tLoanBalance.executeBatch();
			tLedgerDetail.executeBatch();
			tLedgerGeneral.executeBatch();
			tBackBill.executeBatch();
			
			UpdateLedgerGeneral UptLedgerGeneral = new UpdateLedgerGeneral();
			// HandLedgerGeneral runs after the ledger batches are sent, so any ledger rows it
			// reads through conn include this posting.
			UptLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),conn);
			

		}

		// The entities are closed whether or not a bill was found; the source result set and
		// statement are closed last.
		tBackBill.close(); 
		tLoanBackStatus.close();
		tLoanBalance.close();
		tLedgerDetail.close();
		tLedgerGeneral.close();
		if(rs!=null)
		rs.close();
		if(ps!=null)
		ps.close();
	}



	/**
	 * 手工还款
	 */
	public void HandPayAcc(String TransCode, String BillNo, String sReserve,
			Connection conn) throws Exception {
		// Posts an existing bill with BillStatus '0' in place. check must find an open schedule
		// row that can take the actual amounts; if not, an exception warning of a possible
		// duplicate is thrown before anything is queued. CalcLoanPay then recomputes the bill, the
		// schedule row and the loan balance, and LedgerDeal posts them. Transaction codes "2701",
		// "2401" and "2001" add extra steps.
		String accDate = "";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		// BackBill is opened for update, not insert, because the source bill itself is rewritten
		// under its own BillNo.
		BB.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LBS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement ps = conn
				.prepareStatement("Select "
						+ "PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
						+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"
						+ "ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
						+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,"
						+ "PayMoney,ActualPayMoney,"
						+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel"
						+ "  FROM Back_Bill WHERE BillNo=? "
						+ "AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// check returns true when no open schedule row can take these amounts, which stops the
			// posting before any write is queued.
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs
					.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs
					.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs
							.getDouble("ActualInnerInteFine"), rs
							.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String serialNo = TransCode + BillNo;// 交易号+账单号
			HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
			map = SetInputPara(map, "TransNo", TransCode);
			map = SetInputPara(map, "BillNo", BillNo);
			map = SetInputPara(map, "SerialNo", serialNo);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));// 会计日期——手工入账日期
			map = SetInputPara(map, "DeductType", "S");// 还款类型
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));// 借据编号
			map = SetInputPara(map, "STerm", rs.getInt("STerm"));// 第几期
			map = SetInputPara(map, "AheadNum", rs.getInt("AheadNum"));// 第几次提前还款
			map = SetInputPara(map, "BillType", rs.getString("BillType"));// 本次还款账单类型
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));// 应还款日期
			map = SetInputPara(map, "SendDate",
					rs.getString("SendDate"));
			LB.SetLoanBalance(getStringInputPara(map, "PutOutNo"), conn);
			map = SetInputPara(map, "Currency", LB.getCurrency());
			map = SetInputPara(map, "OrgID", LB.getOrgID());
			map = SetInputPara(map, "LoanTerm", LB.getLoanTerm());
			map = SetInputPara(map, "BusinessType", LB.getBusinessType());
			map = SetInputPara(map, "GracePeriod", LB.getGracePeriod());
			map = SetInputPara(map, "CustomerType", LB.getCustomerType());
			map = SetInputPara(map, "BankCodeNo", LB.getBankCodeNo());

			map = SetInputPara(map, "PayInte", rs.getDouble("PayInte"));// 账单各项应还及实还
			map = SetInputPara(map, "ActualInte", rs.getDouble("ActualInte"));
			map = SetInputPara(map, "PayInnerInte", rs
					.getDouble("PayInnerInte"));
			map = SetInputPara(map, "ActualInnerInte", rs
					.getDouble("ActualInnerInte"));
			map = SetInputPara(map, "PayOverdueCorp", rs
					.getDouble("PayOverdueCorp"));
			map = SetInputPara(map, "PayOutInte", rs.getDouble("PayOutInte"));

			map = SetInputPara(map, "ActualOverdueCorp", rs
					.getDouble("ActualOverdueCorp"));
			map = SetInputPara(map, "ActualOutInte", rs
					.getDouble("ActualOutInte"));
			map = SetInputPara(map, "PayInnerInteFine", rs
					.getDouble("PayInnerInteFine"));
			map = SetInputPara(map, "PayOutInteFine", rs
					.getDouble("PayOutInteFine"));
			map = SetInputPara(map, "ActualInnerInteFine", rs
					.getDouble("ActualInnerInteFine"));
			map = SetInputPara(map, "ActualOutInteFine", rs
					.getDouble("ActualOutInteFine"));
			map = SetInputPara(map, "ActualPayAmount1", rs
					.getDouble("ActualPayAmount1"));
			map = SetInputPara(map, "PayAmount1", rs.getDouble("PayAmount1"));
			map = SetInputPara(map, "PayMoney", rs.getDouble("PayMoney"));
			map = SetInputPara(map, "ActualPayMoney", rs
					.getDouble("ActualPayMoney"));
			map = SetInputPara(map, "dcPayCorp", rs.getDouble("dcPayCorp"));
			map = SetInputPara(map, "dcActualCorp", rs.getDouble("dcActualCorp"));
			map = SetInputPara(map, "dcPayInte", rs.getDouble("dcPayInte"));
			map = SetInputPara(map, "dcActualInte", rs.getDouble("dcActualInte"));
			map = SetInputPara(map, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			map = SetInputPara(map, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			map = SetInputPara(map, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			map = SetInputPara(map, "dcActualOutFine", rs.getDouble("dcActualOutFine"));			
			map = SetInputPara(map, "dcPayDate", rs.getString("dcPayDate"));
			map = SetInputPara(map, "dcStatus", rs.getString("dcStatus"));
			map = SetInputPara(map, "TopBusinessType", LB.getTopBusinessType());
			map = SetInputPara(map, "TranSchannel", rs.getString("transchannel"));

			// 交易2701时，累计账单类型为11的应还本金与利息
			if (TransCode.equals("2701")) {
				// For "2701", PaySum totals PayOverdueCorp plus PayInte over every type "11" bill
				// of the loan. nvl makes it 0 when there are no such bills, and this is the only
				// key added for that code.
				PreparedStatement psc = conn
						.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				psc.setString(1, LB.getPutOutNo());
				ResultSet rsc = psc.executeQuery();
				double paySum = 0;
				if (rsc.next()) {
					paySum = rsc.getDouble("paySum");
				}
				rsc.close();
				map = SetInputPara(map, "PaySum", paySum);
			}
			// 调用算法，更改账单状态及贷款状态
			CalcLoanPay CLP = new CalcLoanPay();
			CLP.CalcBackBill(map, BB);
			CLP.CalcLoanBackStatus(map, LBS);
			// 提交还款状态表
			LBS.UpdateSql();
			// The schedule batch is sent before CalcLoanBalanceLoanStatus, which receives conn, so
			// any query that call runs on conn sees the updated schedule rows.
			LBS.executeBatch(); // 数据库提交修改（还款状态表）

			// 更改贷款余额
			CLP.CalcLoanBalanceLoanStatus(map, LB, conn);
			// The bill and balance updates are queued after CalcLoanBalanceLoanStatus, so they
			// carry the values that call set on LB.
			BB.UpdateBackBill();
			LB.UpdateLoanBalance();

			// 生成会计信息
			LedgerDeal(LD, LG, map, register("LoanBalance", LB).register(
					"BackBill", BB));

			BB.executeBatch();// 数据库提交修改（账单表）
			LB.executeBatch();// 数据库提交修改（贷款分户表）
			LD.executeBatch();// 数据库提交修改（明细表）
			LG.executeBatch();// 数据库提交修改（总分户表）

			// For "2401" and "2001", CalcLoanPay2.LoanBackStatus runs after all batches are sent,
			// using the same map and connection.
			if(TransCode.equals("2401")||TransCode.equals("2001")){
				
				new CalcLoanPay2().LoanBackStatus(map, conn);
			}
			
			// 更新总分户
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), conn);
		}		
		BB.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}


	/**
	 * 自动还款公共服务方法（结清、提前结清）
	 */
	public void AutoPayOff(String TransCode, String SerialNo, String PutOutNo,
			String SendDate, Connection conn) throws Exception {
		// Posts a payoff as a new bill of type "08" with term 0 and advance number 0. The current
		// term's fees are prorated by the days since the previous due date divided by 30. Ledger
		// balances supply the deferred-fee and fee-loan amounts. The accrued fee totals are
		// written into business_putout, keyed by SerialNo, before CalcAheadPay fills the bill.
		// LoanBalance is loaded and registered for LedgerDeal, but no UpdateLoanBalance is queued
		// here.
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);

		// 处理结清日期
		String accDate = "";
		// accDate keeps the incoming SendDate even if SendDate is moved below. AccDate, the bill's
		// send time and the unpaid principal and interest query therefore all use the original
		// date.
		accDate = SendDate;
		String lastAccDate = "";
		// lastAccDate becomes the day after the latest ledger_detail date with transid "700101"
		// for this loan. It is used only when the unused day count goes over the bank's limit.
		PreparedStatement ps = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps.setString(1, PutOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			lastAccDate = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		lastAccDate = DateTools.getRelativeDate(lastAccDate, "D", 1);
		
		//取应还款最小日期
		String payDate = "";
		String sql = "";
		// Finds the earliest unpaid due date on or before SendDate.
		sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		ResultSet rsMin = null;

		ps = conn.prepareStatement(sql);
		ps.setString(1, PutOutNo);
		ps.setString(2, SendDate);
		rsMin = ps.executeQuery();
		if (rsMin.next()) {
			payDate = DataConvert.toString(rsMin.getString("PayDate"));
		}
		rsMin.close();
		ps.close();
		
		// payDate falls back to SendDate. iMonth then holds the DateTools.getDays count from
		// payDate to SendDate, which is a number of days.
		if(payDate=="")payDate = SendDate;
		//结清时，如果商户未使用时间超过N天的处理办法；
		int iMonth = DateTools.getDays(payDate,SendDate);
		LB.SetLoanBalance(PutOutNo, conn);
		//取不计息天数
		int notCalInte = new GetLedgerDetailList().getNotCalInte(LB.getBankCodeNo(), conn);
		//未使用天数超过不计息天数时，结清日期改用最近一次700101交易日期的次日
		if (iMonth > notCalInte) {
			// The day count has gone over the bank's no-interest days from getNotCalInte. SendDate
			// moves to lastAccDate, and every later query and the Month count use the moved date.
			SendDate = lastAccDate;
		}
		
		// Reads the term that follows the last one due before SendDate. If no due date lies before
		// SendDate, max(sterm) is null and no row matches. The fee values then stay 0 and
		// lastPayDate stays empty.
		ps = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, PutOutNo);
		ps.setString(2, SendDate);
		ps.setString(3, PutOutNo);
		rs = ps.executeQuery();
		double feeDeferredValue = 0.0; // 应还待结转平台费
		double feeinte = 0.0; // 应还平台费利息
		double confeeRemain = 0.0;
		double loanfeeBalance = 0.0;
		double FeeBalance = 0.0; // 平台费借方余额
		double feeCorp = 0.0; // 应还平台费本金
		double holdBalance = 0.0;
		String prePayDate = ""; //上一期应还款日
		String lastPayDate = ""; //当期应还款日
		if (rs.next()) {
			rs.getInt("putoutday");
			feeDeferredValue = rs.getDouble("feedeferredvalue");
			feeinte = rs.getDouble("feeinte");
			feeCorp = rs.getDouble("FeeCorp");
			lastPayDate = rs.getString("paydate");
		}
		rs.close();
		ps.close();             
		//当期应还日等于结清日期且未使用天数为80天时，不收费
		if(lastPayDate.equals(SendDate)&&iMonth==80){
			// The 80 is compared exactly, so 79 or 81 days keep the fees. The term's due date must
			// also equal SendDate.
			feeDeferredValue = 0;
			feeinte = 0;
			feeCorp = 0;
		}


		// Reads the previous term. Its due date starts the proration window and its confeeremain
		// becomes ConFeeInte; with no such term, prePayDate stays empty.
		ps = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, PutOutNo);
		ps.setString(2, SendDate);
		ps.setString(3, PutOutNo);
		rs = ps.executeQuery();

		if (rs.next()) {
			prePayDate = rs.getString("paydate");
			confeeRemain = rs.getDouble("confeeremain");
		}
		rs.close();
		ps.close();

		double DaiAcount116 = 0.0; // 待变更贷款余额
		double payOutFine = 0.0; // 已还区间内罚息
		double payInteFine = 0.0; // 已还利息罚息
		double PayInnerInte = 0.0; // 已还内部核算利息
		double TolAMT = 0.0; // 应支付合计 ：
								// OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine
		double LimitSum = 0.0; // 贷款发放额
		double DaiCorpInte = 0.0; // 待结转利息
		double CorpInte = 0.0;
		double LsCorpInte = 0.0; // 还款计划中未还本息合计
		// TolAMT is summed in SQL from four columns, and the row is found by the SerialNo
		// argument, not by the loan number.
		sql = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, SerialNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			DaiAcount116 = rs.getDouble("OverDueBalance");
			PayInnerInte = rs.getDouble("PayInnerInte");
			holdBalance = rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			TolAMT = rs.getDouble("TolAMT");
			LimitSum = rs.getDouble("Limitsum");
			payOutFine = rs.getDouble("PayOutFine");
			payInteFine = rs.getDouble("PayInteFine");
		}
		rs.close();
		ps.close();

		//累计平台费本金与利息的未还额
		double PayFeeCorp = 0.0;
		double PayFeeInte = 0.0;
		double PayOutAmt = 0.0;
		// Sums the unpaid fee principal and fee interest over all terms due on or before SendDate.
		// SUM over no rows gives null, which getDouble reads as 0.
		sql = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, SendDate);
		ps.setString(2, PutOutNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			PayFeeCorp = rs.getDouble("corp");
			PayFeeInte = rs.getDouble("Inte");
		}
		rs.close();
		ps.close();

		// 上一期应还款日至结清日期的天数
		int Month = DateTools.getDays(prePayDate, SendDate);
		// A fresh bill number comes from DBFunction.getSerialNo, and SerialNo1 puts the
		// transaction code in front of it.
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String SerialNo1 = TransCode + BillNo;// 交易号+账单号
		
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		map = SetInputPara(map, "TransNo", TransCode);// 交易号
		map = SetInputPara(map, "BillNo", BillNo);// 账单流水号
		map = SetInputPara(map, "SerialNo", SerialNo1);// 交易流水（=账单）号
		map = SetInputPara(map, "AccDate", accDate);// 会计日期
		map = SetInputPara(map, "DeductType", "S");// 还款类型
		map = SetInputPara(map, "PutOutNo", PutOutNo);// 借据编号
		map = SetInputPara(map, "STerm", 0);// 第几期
		map = SetInputPara(map, "AheadNum", 0);// 第几次提前还款
		map = SetInputPara(map, "BillType", "08");// 本次还款账单类型
		map = SetInputPara(map, "PayDate", prePayDate);// 应还款日期
		// SendDate joins accDate with the eight characters that start at index 11 of
		// StringFunction.getTodayNow().
		map = SetInputPara(map, "SendDate", accDate + " "+ StringFunction.getTodayNow().substring(11, 19));
		map = SetInputPara(map, "Currency", LB.getCurrency());
		map = SetInputPara(map, "OrgID", LB.getOrgID());
		map = SetInputPara(map, "LoanTerm", LB.getLoanTerm());
		map = SetInputPara(map, "BusinessType", LB.getBusinessType());
		map = SetInputPara(map, "GracePeriod", LB.getGracePeriod());
		map = SetInputPara(map, "CustomerType", LB.getCustomerType());
		map = SetInputPara(map, "BankCodeNo", LB.getBankCodeNo());
		map = SetInputPara(map, "TopBusinessType", LB.getTopBusinessType());
		// Month is the day count from the previous due date to SendDate. Each charge is the term
		// amount divided by 30 times Month: a deferred value of 300 over 15 days gives MonyInte
		// 150.00.
		map = SetInputPara(map, "MonyInte", NumberTools.round(feeDeferredValue / 30.0 * Month, 2));
		map = SetInputPara(map, "PayMonyInte", NumberTools.round(feeinte / 30.0 * Month, 2));
		map = SetInputPara(map, "ConFeeInte", NumberTools.round(confeeRemain, 2));

		//在此处取平台费贷款余额 借方余额240101002
		HashMap balanceMap = LedgerGeneral.getBalance(LB.getPutOutNo(),conn);
		// getBalance returns balances keyed by subject number; with an empty map, FeeBalance and
		// loanfeeBalance stay 0.
		if(balanceMap.size()>0){
			FeeBalance = NumberTools.toDouble(((Double)balanceMap.get("240101002")).doubleValue());
			loanfeeBalance = NumberTools.toDouble(((Double)balanceMap.get("112201009")).doubleValue());
		}

		//还款计划中截至会计日期未还的本金与利息
		ps = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		// Sums unpaid principal and interest across terms due on or before accDate, which is the
		// original SendDate and not any moved one.
		ps.setString(1, PutOutNo);
		ps.setString(2, accDate);
		rs = ps.executeQuery();
		if (rs.next()) {
			LsCorpInte = rs.getDouble("CorpInte");
			rs.getDouble("FeeCorp");
		}
		ps.close();
		rs.close();
		// For TransModle "3" or "4", LsCorpInte is replaced by the unpaid dc* principal, interest
		// and fine total over every term, with no date limit. PayOutAmt takes the unpaid dc fines.
		if ("3".equals(LB.getTransModle()) || "4".equals(LB.getTransModle())) {
			ps = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			ps.setString(1, PutOutNo);
			rs = ps.executeQuery();
			if (rs.next()) {
				LsCorpInte = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				PayOutAmt = rs.getDouble("PayOutAmt");
			}
			ps.close();
			rs.close();
		}
		// CorpInte takes LsCorpInte only for modes "2", "3" and "4" and stays 0 for the rest.
		// Further down, DaiCorpInte is TolAMT for mode "1" and 0 otherwise.
		if ("2".equals(LB.getTransModle()) || "3".equals(LB.getTransModle())
				|| "4".equals(LB.getTransModle())) {
			CorpInte = LsCorpInte;
		}
		
		// This is the deferred fee left after the prorated charge: FeeBalance 500 with 150
		// prorated gives 350.00. PayDeferFeeAmt below holds the same value.
		map = SetInputPara(map, "PayDeferFee", NumberTools.round(FeeBalance - feeDeferredValue / 30.0 * Month, 2));
		if ("1".equals(LB.getTransModle())) {
			DaiCorpInte = TolAMT;
		}
		map = SetInputPara(map, "PayDaiAmt",NumberTools.round(DaiCorpInte, 2));
		map = SetInputPara(map, "PayAmt", NumberTools.round(DaiCorpInte, 2));
		// This is the fee-loan balance less the unpaid fee principal and the prorated current fee
		// principal: 1000 - 200 - 60/30*15 gives 770.00. PayCorpFeeAmt below holds the same value.
		map = SetInputPara(map, "PayCorpAmt", NumberTools.round(loanfeeBalance - PayFeeCorp - feeCorp / 30.0 * Month, 2));
		map = SetInputPara(map, "PayDeferFeeAmt",NumberTools.round(FeeBalance - feeDeferredValue / 30.0 * Month, 2));

		map = SetInputPara(map, "PayCorpFeeAmt", NumberTools.round(loanfeeBalance - PayFeeCorp - feeCorp / 30.0 * Month, 2));

		map = SetInputPara(map, "PayDaiCorpInteAmt", NumberTools.round(CorpInte, 2));
		
		// innerDiff is accrued inner interest minus holdbalance from business_putout. It is added
		// only to the amounts for modes other than "3" and "4".
		double innerDiff = PayInnerInte - holdBalance;//内部核算科目 余额差异作为调整项
		// Modes "3" and "4" build both amounts from the overdue balance, inner interest, dc fines
		// and paid fines, and PayAcountAmt also subtracts CorpInte. Other modes start from
		// LimitSum plus innerDiff and include CorpInte only in PayDaiChangAmt. In the first branch
		// PayDaiChangAmt is not rounded.
		if("3".equals(LB.getTransModle()) || "4".equals(LB.getTransModle())){
			map = SetInputPara(map, "PayDaiChangAmt", DaiAcount116 + PayInnerInte + PayOutAmt + payOutFine + payInteFine);
			map = SetInputPara(map, "PayAcountAmt", NumberTools.round(DaiAcount116 + PayInnerInte + PayOutAmt + payOutFine + payInteFine - CorpInte, 2));			
		}else{
			
			map = SetInputPara(map, "PayDaiChangAmt", NumberTools.round(LimitSum + innerDiff + CorpInte + payOutFine + payInteFine, 2));
			map = SetInputPara(map, "PayAcountAmt", NumberTools.round(LimitSum + innerDiff + payOutFine + payInteFine, 2));
		}
		
		// LimitSum, innerDiff and CorpInte cancel out, leaving loanfeeBalance - feeCorp/30*Month -
		// FeeBalance - feeDeferredValue/30*Month. With 1000, 30, 500 and 150 the result is 320. It
		// is not rounded.
		map = SetInputPara(map, "PayLossAmt", LimitSum + innerDiff + loanfeeBalance - feeCorp / 30.0 * Month + CorpInte - FeeBalance - feeDeferredValue / 30.0 * Month - (LimitSum + innerDiff + CorpInte));
		
		//提前清贷时需一次性把产生的平台费利息及本金计提至business_putout中
		PreparedStatement psUpdate = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		// PayFeeInte and PayFeeCorp are overwritten, not added to: each becomes the unpaid fee
		// plus the prorated current term, so 40 unpaid plus 90/30*15 gives 85. IrrRepayLoan later
		// reads these columns and subtracts what it applies.
		psUpdate.setDouble(1, PayFeeInte + feeinte / 30.0 * Month);
		psUpdate.setDouble(2, PayFeeCorp + feeCorp / 30.0 * Month);
		psUpdate.setString(3, SerialNo);
		psUpdate.executeUpdate();
		psUpdate.close();
		// 调用算法，更改账单状态及贷款状态
		CalcAheadPay CLP = new CalcAheadPay();
		// Only the bill is computed and queued. The batches go out as ledger detail, then ledger
		// general, then bill, and nothing is committed here.
		CLP.CalcBackBill(map, BB);
		BB.InsertBackBill();

		LedgerDeal(LD, LG, map, register("LoanBalance", LB).register(
				"BackBill", BB));

		LD.executeBatch();// 数据库提交修改（明细表）
		LG.executeBatch();// 数据库提交修改（总分户表）
		BB.executeBatch();
		LB.close();
		LD.close();
		LG.close();
		BB.close();
	}



	/*------------------------------------------
	方法名称:IrrRepayLoan
	功能描述:代偿利息
	输入参数:Connection
	输出参数:void
	 ------------------------------------------*/
	public void IrrRepayLoan(String sDealNo,String sPutOutNo,double dHandPayAmount,double dForSumValue,double ActualOutinteFine,double ActuaLinnerInteFine,LoanBalance aLoan,String sActuDate,String sData,Connection c)throws Exception{
		// Spreads dHandPayAmount over open amounts in a fixed order. The order is fee interest and
		// fee principal from business_putout, then the two passed fine amounts, then dForSumValue.
		// Any remainder becomes PayDaiAmt. The applied fee amounts are subtracted from
		// business_putout, and a bill of type "07" is inserted through CalcAheadPay and posted.
		// The caller passes a loaded aLoan, which this method opens and closes.
		double dPayAmount4 = 0, dActuaLpayAmount4 = 0;//费用
		LedgerDetail aLedgerD = new LedgerDetail();
		LedgerGeneral aLedgerG = new LedgerGeneral();
		BackBill aBackBill = new BackBill();
		//保存放款金额和提前结清本金入总账
		aLoan.OpenUpdateLoanBalance(c);
		aLedgerD.OpenInsertLedgerDetail(c);
		aLedgerG.OpenUpAndInLedgerGeneral(c); 
		aBackBill.OpenInsertBackBill(c);		//回收表
		HashMap dc = new HashMap();
		double dPayFeeInte = 0,dPayFeeCorp = 0,dPayInte = 0,ActualOverdueCorp=0,dForSum = 0,dPayDaiAmt=0,dOutinteFine=0,dInnerInteFine=0;
		// business_putout is looked up here with the loan number as serialno, while AutoPayOff
		// uses its SerialNo argument for the same table. When there is no row, both fee amounts
		// stay 0.
		PreparedStatement ps = c.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		ps.setString(1, sPutOutNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			dPayFeeInte=NumberTools.round(rs.getDouble("payfeeinte"), 2);
			dPayFeeCorp=NumberTools.round(rs.getDouble("payfeecorp"), 2);
			
		}
		rs.close();
		ps.close();
		
		String CycleDate ="";//--账单日
		// A fresh bill number is drawn, and SerialNo puts the deal number in front of it.
		String BillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String SerialNo = sDealNo+BillNo;//--顺序号
		dc=SetInputPara(dc, "TransNo",sDealNo);				//交易流水
		dc=SetInputPara(dc, "BillNo",BillNo);
		dc=SetInputPara(dc, "SerialNo",SerialNo);
		dc=SetInputPara(dc, "AccDate",sActuDate);			//入账日期
		dc=SetInputPara(dc, "DeductType","S");				//扣款处理标识
		dc=SetInputPara(dc, "PutOutNo",sPutOutNo);			//借据号
		dc=SetInputPara(dc, "STerm",aLoan.getSTerm());		//期次
		dc=SetInputPara(dc, "AheadNum","0");
		dc=SetInputPara(dc, "BillType","07");				//提前结清类型
		dc=SetInputPara(dc, "PayDate",sActuDate);			//交易日期
		dc=SetInputPara(dc, "SendDate",sActuDate+" "+StringFunction.getTodayNow().substring(11,19));		//交易日期	
		dc=SetInputPara(dc, "Currency",aLoan.getCurrency());//币种
		dc=SetInputPara(dc, "OrgID",aLoan.getOrgID());		//机构代码
		dc=SetInputPara(dc, "LoanTerm",aLoan.getLoanTerm());//期限
		dc=SetInputPara(dc, "BusinessType",aLoan.getBusinessType());	//产品小类
		dc=SetInputPara(dc, "GracePeriod",aLoan.getGracePeriod());//宽限期天数
		dc=SetInputPara(dc, "CustomerType",aLoan.getCustomerType());//对公对私标识
		dc=SetInputPara(dc, "BankCodeNo",aLoan.getBankCodeNo());
		dc=SetInputPara(dc, "TopBusinessType",aLoan.getTopBusinessType());
		// Each step takes the smaller of what is left and what is due, and passes the rest on; a
		// tie goes to the else branch with the same result. Example: 1000 against fee interest
		// 100, fee principal 200, fines 50 and 30 and principal 500 leaves 900, 700, 650, 620 and
		// 120, so PayDaiAmt is 120.
		if(dHandPayAmount>dPayFeeInte){
			dHandPayAmount=dHandPayAmount-dPayFeeInte;
			dPayInte=dPayFeeInte;
		}else{
			dPayInte=dHandPayAmount;
			dHandPayAmount=0;
		}
		//CorpFee
		if(dHandPayAmount>dPayFeeCorp){
			dHandPayAmount=dHandPayAmount-dPayFeeCorp;
			ActualOverdueCorp=dPayFeeCorp;
		}else{
			ActualOverdueCorp=dHandPayAmount;
			dHandPayAmount=0;
		}
		//利息罚息
		if(dHandPayAmount>ActualOutinteFine){
			dHandPayAmount=dHandPayAmount-ActualOutinteFine;
			dOutinteFine=ActualOutinteFine;
		}else{
			dOutinteFine=dHandPayAmount;
			dHandPayAmount=0;
		}
		//本金罚息
		if(dHandPayAmount>ActuaLinnerInteFine){
			dHandPayAmount=dHandPayAmount-ActuaLinnerInteFine;
			dInnerInteFine=ActuaLinnerInteFine;

		}else{
			dInnerInteFine=dHandPayAmount;
			dHandPayAmount=0;
		}
		//本金
		if(dHandPayAmount>dForSumValue){
			dHandPayAmount=dHandPayAmount-dForSumValue; 
			dForSum=dForSumValue;
		}else{
			dForSum=dHandPayAmount;
			dHandPayAmount=0;
		}
		//剩余金额计入代偿金额
		if(dHandPayAmount>0) dPayDaiAmt=dHandPayAmount;
		dc=SetInputPara(dc, "PayFeeCorp", NumberTools.round(ActualOverdueCorp,2));//费用
		dc=SetInputPara(dc, "PayFeeInte", NumberTools.round(dPayInte,2));//费用
		dc=SetInputPara(dc, "PayDaiAmt", NumberTools.round(dPayDaiAmt,2));
		dc=SetInputPara(dc, "PayForSum", NumberTools.round(dForSum,2));
		// The two fine amounts go in unrounded, unlike the four amounts above.
		dc=SetInputPara(dc, "ActualOutinteFine", dOutinteFine);
		dc=SetInputPara(dc, "ActuaLinnerInteFine", dInnerInteFine);		
		//ActualOutinteFine本次实际支付罚息
		//ActuaLinnerInteFine本次实际支付复利
		String sSql ="UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
		ps = c.prepareStatement(sSql);
		ps.setDouble(1,dPayInte);
		ps.setDouble(2,ActualOverdueCorp);
		ps.setString(3, sPutOutNo);
		ps.executeUpdate();
		ps.close();
		
		// CalcAheadPay fills the new bill from dc. LedgerDeal then gets the caller's aLoan and the
		// bill, and the batches go out without a commit.
		new CalcAheadPay().CalcBackBill(dc, aBackBill);
		aBackBill.InsertBackBill();
		LedgerDeal(aLedgerD,aLedgerG,dc,register("LoanBalance",aLoan).register("BackBill",aBackBill));	

		//处理会计批量
		aLedgerD.executeBatch();
		aLedgerG.executeBatch();
		aBackBill.executeBatch();
		aLoan.close();
		aLedgerD.close();
		aLedgerG.close();
		aBackBill.close();
	}
	
	/*------------------------------------------
	方法名称:insertBackBillDC
	功能描述:借据代偿记录生成
	输入参数:Connection
	输出参数:void
	 ------------------------------------------*/
	public void insertBackBillDC(LoanBalance aLoan ,BackBill bb,String sTransCode,String sBillNo,HashMap<String,AttributeField> dc) throws Exception{
		// Fills bb as a bill of type "01" with status "1", and sets term, advance number and every
		// interest and fine amount to 0. The fees come from dc's PayFeeAmt and FeeAmt. The method
		// then inserts the bill, sends the batch and closes bb, so bb cannot be used afterwards.
		bb.setPutOutNo(aLoan.getPutOutNo());//借据号
		bb.setBillNo(sBillNo);//还款编号
		bb.setCurrency(aLoan.getCurrency());
		bb.setBillType("01");
		bb.setSTerm(0);
		bb.setAheadNum(0);
		bb.setTerm(0);
		// sTransCode carries a date here, which becomes both PayDate and AccDate; AutoIrrPutOut
		// passes sActuDate.
		bb.setPayDate(sTransCode);
		bb.setAccDate(sTransCode);
		bb.setPayInte(0.0);
		bb.setActualInte(0.0);
		bb.setPayInnerInte(0.0);
		bb.setActualInnerInte(0.0);
		bb.setPayOutInte(0.0);
		bb.setActualOverdueCorp(0.0);
		bb.setActualOutInte(0.0);
		bb.setPayInnerInteFine(0.0);
		bb.setPayOutInteFine(0.0);
		bb.setActualInnerInteFine(0.0);
		bb.setActualOutInteFine(0.0);
		bb.setBillStatus("1");
		bb.setAccountFee(getDoubleInputPara(dc, "PayFeeAmt"));
		bb.setAccountOpenFee(getDoubleInputPara(dc, "FeeAmt"));
		// SendDate is the current time string, not the passed date.
		bb.setSendDate(StringFunction.getTodayNow());
		bb.InsertBackBill();
		bb.executeBatch();
		bb.close();
	}
	/*------------------------------------------
	方法名称:AutoIrrPutOut
	功能描述:代偿放款
	输入参数:Connection
	输出参数:void
	------------------------------------------ */
	public void AutoIrrPutOut(String sDealNo,String sPutOutNo,String sActuDate,Connection c) throws Exception {
		// Posts a disbursement. It loads the loan, its total fee and its fee list, sets PayAmount1
		// from fee code "002", and runs the ledger postings with a map of fee amounts and loan
		// attributes. insertBackBillDC then writes the type "01" bill. Any exception rolls back
		// conn before being rethrown.
		try{
			DateTools.getStringDate(sActuDate);
			String BillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String SerialNo = sDealNo+BillNo;//--顺序号
			LedgerDetail aLedgerD = new LedgerDetail();
			LedgerGeneral aLedgerG = new LedgerGeneral();
			BackBill aBackBill = new BackBill();		//回收表			
			LoanBalance aLoan = new LoanBalance();
			aBackBill.OpenInsertBackBill(c);		//回收表			
			aLoan.OpenUpdateLoanBalance(c);
			aLedgerD.OpenInsertLedgerDetail(c);
			aLedgerG.OpenUpAndInLedgerGeneral(c);
			aLoan.SetLoanBalance(sPutOutNo,c);
			double dFee = 0.00,dFeeCb = 0.0;
			dFee = aLoan.getFeeTolValue();
			 //获取费用清单
			 AcctFeeInfo aFee = new AcctFeeInfo();
			 // The fee list is set on aLoan before the two AcctFeeInfo calls that take aLoan.
			 // dAddFee below is the amount for fee type "01", and dFee is the loan's total fee
			 // value.
			 aLoan.setFeeList(aFee.createAcctFeeInfoList(aLoan.getPutOutNo(),"Loan",c));//费用列表
			 aLoan.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(aLoan,"002"));
			 double dAddFee=0.0; 
			 dAddFee = AcctFeeInfo.getFeeAmtByType(aLoan,"01");
			
			HashMap<String,AttributeField> dc = new HashMap<String,AttributeField>();
			dc=SetInputPara(dc, "PayFeeAmt",NumberTools.round(dFee,2));
			dc=SetInputPara(dc, "FeeAmt",dAddFee);
			dc=SetInputPara(dc, "LoanTerm",aLoan.getLoanTerm());
			dc=SetInputPara(dc, "BusinessType",aLoan.getBusinessType());
			dc=SetInputPara(dc, "OrgID",aLoan.getOrgID());
			dc=SetInputPara(dc, "TransNo",sDealNo);
			dc=SetInputPara(dc, "BillType","01");
			dc=SetInputPara(dc, "AccDate",sActuDate);	
			dc=SetInputPara(dc, "PayDate",sActuDate);
			dc=SetInputPara(dc, "PutOutNo",sPutOutNo);
			dc=SetInputPara(dc, "Currency",aLoan.getCurrency());					
			dc=SetInputPara(dc, "BillNo",BillNo);
			dc=SetInputPara(dc, "SerialNo",SerialNo);
			dc=SetInputPara(dc, "BankCodeNo", aLoan.getBankCodeNo());
			dc=SetInputPara(dc, "AccountFee",dFee);
			dc=SetInputPara(dc, "FeeAmt", dAddFee);
			dc=SetInputPara(dc, "SendDate", StringFunction.getTodayNow());
			dc=SetInputPara(dc, "TopBusinessType",aLoan.getTopBusinessType());
			// The ledger batches are sent before insertBackBillDC, which then fills, inserts and
			// closes aBackBill in its own steps.
			LedgerDeal(aLedgerD,aLedgerG,dc,register("LoanBalance",aLoan).register("BackBill",aBackBill));							
			aLedgerD.executeBatch();
			aLedgerG.executeBatch();
			
			insertBackBillDC(aLoan,aBackBill,sActuDate,BillNo, dc);
			aLoan.close(); aLedgerD.close();aLedgerG.close();aFee.close();
		}catch(Exception e){
			c.rollback(); 
			throw e; 
		}
	}
	
	/*------------------------------------------
	方法名称:HandIRRAheadPayAcc
	功能描述:手工提前支付
	输入参数:Connection
	输出参数:void
	 ------------------------------------------*/
	public void HandIRRAheadPayAcc(String sSerialNo,String sBillNo,String sActuDate,Connection c) throws Exception{
		// Posts an early-payoff request bill of type "21" as a new bill of type "06", with the
		// loan's advance number raised by one. Fees are prorated over 30 days from a start date to
		// the bill's AccDate. The start date is the previous due date, or the disbursement date
		// when there is no earlier term or the loan is on term 1. The deferred fee left comes from
		// the ledger. When the type "21" bill is not found, the lookups run with an empty loan
		// number and nothing is posted.
		String sPutOutNo = "",sSQL="";
		double dOverdueCorp = 0;
		LedgerDetail aLedgerD = new LedgerDetail();
		LedgerGeneral aLedgerG = new LedgerGeneral();
		LoanBalance aLoan = new LoanBalance();
		BackBill aBackBill = new BackBill();
		LoanBackStatus aStatus = new LoanBackStatus();
		String AccDateStart ="";
		String sChannel="";//渠道
		double PayRateValueReal=0.00;
		double PaymentRateValueReal=0.00;
		double confeeremain=0.00;
		double feeremaincorp=0.00;
		double payamount2=0.00;
		aBackBill.OpenUpdateBackBill(c);
		aLoan.OpenUpdateLoanBalance(c);
		aStatus.OpenInsertLoanBackStatus(c); 
		aStatus.OpenDeleteLoanBackStatus(c);
		aLedgerD.OpenInsertLedgerDetail(c);
		aLedgerG.OpenUpAndInLedgerGeneral(c);
		aBackBill.OpenInsertBackBill(c);
		// The loan number, the start date and the channel come from the type "21" request bill.
		sSQL =" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb "+
		 	  "where bb.billtype='21' and bb.billno=? ";
		PreparedStatement ps = c.prepareStatement(sSQL);
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			sPutOutNo = rs.getString("PutOutNo");
			dOverdueCorp = rs.getDouble("ActualOverdueCorp");
			AccDateStart= rs.getString("AccDate");
			sChannel = rs.getString("TranSchannel");
		}
		rs.close();
		ps.close();
		
		aLoan.SetLoanBalance(sPutOutNo,c);
		// nvl(max(sterm),0)+1 reads term 1 when no due date comes before the request's AccDate.
		// AutoPayOff's query, by contrast, finds no row in that case.
		sSQL="select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and "
			+"sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)";
		ps = c.prepareStatement(sSQL);
		ps.setString(1, sPutOutNo);
		ps.setString(2, sPutOutNo);
		ps.setString(3, AccDateStart);
		rs=ps.executeQuery();
		if(rs.next()){
			rs.getInt("putoutday");
			PayRateValueReal=rs.getDouble("feedeferredvalue");
			PaymentRateValueReal=rs.getDouble("feeinte");
			payamount2=rs.getDouble("payamount1");
		}
		rs.close();
		ps.close();
			
		
		// On term 1 there is no previous term, so the consult fee, fee principal and start date
		// come from the fee list and the disbursement date. The else branch falls back to the same
		// sources when no earlier term exists.
		if(aLoan.getSTerm()==1){
			//获取费用清单
			 AcctFeeInfo aFee = new AcctFeeInfo();
			 aLoan.setFeeList(aFee.createAcctFeeInfoList(aLoan.getPutOutNo(),"Loan",c));//费用列表
			 confeeremain = AcctFeeInfo.getFeeAmtByType(aLoan,"01");
			 feeremaincorp = aLoan.getFeeTolValue();
			 AccDateStart = aLoan.getPutOutDate();
		}else { 
			sSQL="select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and "
				+"sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)";
			ps = c.prepareStatement(sSQL);
			ps.setString(1, sPutOutNo);
			ps.setString(2, sPutOutNo);
			ps.setString(3, AccDateStart);
			rs = ps.executeQuery();
			if(rs.next()){
				confeeremain=rs.getDouble("confeeremain");
				feeremaincorp=rs.getDouble("feeremaincorp");
				AccDateStart =rs.getString("paydate");
			}else{
				 AcctFeeInfo aFee = new AcctFeeInfo();
				 aLoan.setFeeList(aFee.createAcctFeeInfoList(aLoan.getPutOutNo(),"Loan",c));//费用列表
				 confeeremain = AcctFeeInfo.getFeeAmtByType(aLoan,"01");
				 feeremaincorp = aLoan.getFeeTolValue();
				 AccDateStart = aLoan.getPutOutDate();
			}
			rs.close();
			ps.close();
		}
		//计算提前结清费用
			sSQL="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
			// The request bill is read again, this time requiring BillStatus '0'. A request in any
			// other status therefore produces no posting.
			ps=c.prepareStatement(sSQL);
			ps.setString(1, sBillNo);
			rs =ps.executeQuery();		
			if(rs.next()){			
				String BillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
				// SerialNo joins the caller's serial with the source bill number, while the new
				// bill gets a fresh BillNo.
				String SerialNo = sSerialNo+sBillNo;//--顺序号
				//设置输入参数
				HashMap<String,AttributeField> dc = new HashMap<String,AttributeField>();
				dc=SetInputPara(dc, "TransNo",sSerialNo);
				dc=SetInputPara(dc, "BillNo",BillNo);
				dc=SetInputPara(dc, "SerialNo",SerialNo);
				dc=SetInputPara(dc, "AccDate",rs.getString("AccDate"));
				dc=SetInputPara(dc, "DeductType","S");
				dc=SetInputPara(dc, "PutOutNo",rs.getString("PutOutNo"));
				dc=SetInputPara(dc, "STerm",rs.getInt("STerm"));
				dc=SetInputPara(dc, "Term",rs.getInt("STerm"));
				dc=SetInputPara(dc, "BillType","06");			//提前结清
				dc=SetInputPara(dc, "PayDate",rs.getString("PayDate"));
				dc=SetInputPara(dc, "SendDate",rs.getString("SendDate"));
				// The advance number is raised on the in-memory LoanBalance, and that raised value
				// is what goes into dc.
				aLoan.setAheadNum(aLoan.getAheadNum()+1);
				dc=SetInputPara(dc, "AheadNum",aLoan.getAheadNum());
				dc=SetInputPara(dc, "Currency",aLoan.getCurrency());
				dc=SetInputPara(dc, "OrgID",aLoan.getOrgID());
				dc=SetInputPara(dc,"LoanTerm",aLoan.getLoanTerm());
				dc=SetInputPara(dc, "BusinessType",aLoan.getBusinessType());
				dc=SetInputPara(dc, "GracePeriod",aLoan.getGracePeriod());	
				dc=SetInputPara(dc, "TopBusinessType",aLoan.getTopBusinessType());
				dc=SetInputPara(dc,"PayInte",rs.getDouble("PayInte"));
				dc=SetInputPara(dc,"ActualInte",rs.getDouble("ActualInte"));
				dc=SetInputPara(dc,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
				dc=SetInputPara(dc,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				dc=SetInputPara(dc,"PayAmount1",rs.getDouble("PayAmount1"));
				dc=SetInputPara(dc,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				dc=SetInputPara(dc, "BankCodeNo",aLoan.getBankCodeNo());
				dc=SetInputPara(dc, "Poundage",rs.getDouble("Poundage"));
				dc=SetInputPara(dc, "batchserialno",rs.getString("batchserialno"));
				dc=SetInputPara(dc,"TranSchannel",sChannel);		
				dc=SetInputPara(dc,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
				// i is the day count from the start date to the bill's AccDate. MonyInte is the
				// deferred value divided by 30 times i, so 300 over 10 days gives 100.00.
				// PayMonyInte, PayFeeInte and PayPauntFeeAmt use the same proration.
				int i =DateTools.getDays(AccDateStart, rs.getString("AccDate"));
				double dMonyInte = PayRateValueReal/30*i;
				dc=SetInputPara(dc, "MonyInte", NumberTools.round(dMonyInte,2));//费用
				double dPayMonyInte = PaymentRateValueReal/30*i;
				dc=SetInputPara(dc, "PayMonyInte", NumberTools.round(dPayMonyInte,2));//费用
				dc=SetInputPara(dc, "ConFeeInte", NumberTools.round(confeeremain,2));//费用
				//计算未摊销前置费用。
				double dPayDeferFee=0;
				//LedgerGeneral.getBalance获得总账的当前余额,从中取未摊销前置费用
				HashMap bMap = LedgerGeneral.getBalance(aLoan.getPutOutNo(), c);
				// The subject for the deferred-fee balance depends on top business type "020"
				// together with one bank code. With an empty balance map, dPayDeferFee stays 0.
				// PayDeferFee is that balance less the unrounded MonyInte: 500 less 100 gives
				// 400.00.
				if(bMap.size()>0){
					if("020".equals(aLoan.getTopBusinessType()) &&"RL20151210000001".equals(aLoan.getBankCodeNo())){
						dPayDeferFee=(Double)bMap.get("240103002");
					}else{
						dPayDeferFee=(Double)bMap.get("240101002");
					}
				}
				//未摊销前置费用 减去摊销利息，得到这次要入账的
				dc=SetInputPara(dc, "PayDeferFee", NumberTools.round(dPayDeferFee-dMonyInte,2));//费用			
				double PaymentRateValue=PaymentRateValueReal/30*i;
				dc=SetInputPara(dc, "PayFeeInte", NumberTools.round(PaymentRateValue,2));//费用此处用实收手续费利息替换
				dc=SetInputPara(dc, "PayFeeCorp", NumberTools.round(feeremaincorp,2));//费用
				dc=SetInputPara(dc, "LateFeeAmt", rs.getDouble("Poundage"));
				// PayFeeCorpInte is the bill's poundage plus ActualPayAmount1, not rounded.
				dc=SetInputPara(dc, "PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
				dc=SetInputPara(dc, "PayPauntFeeAmt", NumberTools.round(payamount2/30*i,2));//费用
				(new CalcAheadPay()).CalcBackBill(dc, aBackBill);
				aBackBill.setBatchSerialNo(getStringInputPara(dc, "batchserialno"));
				//执行会计前台处理
				aBackBill.InsertBackBill();
				LedgerDeal(aLedgerD,aLedgerG,dc,register("LoanBalance",aLoan).register("BackBill",aBackBill));
			
				//处理会计批量
				aBackBill.executeBatch();
				aStatus.executeBatch();
				aLoan.executeBatch();
				aLedgerD.executeBatch();
				aLedgerG.executeBatch();
				UpdateLedgerGeneral updategg=new UpdateLedgerGeneral();
				updategg.HandLedgerGeneral(getStringInputPara(dc, "PutOutNo"),c);
			}
		aBackBill.close();
		aStatus.close();
		aLoan.close();
		aLedgerD.close();
		aLedgerG.close();
		if (rs != null){
			rs.close(); 
		}
		if(ps!=null){
			ps.close();
		}
	}





	/**手工提前还款冲账
	 * @throws Exception */
	public void HandAheadPayAcc(String TransNo,String BillNo,String Term, Connection con) throws Exception{
		// Posts a manual early repayment recorded as a type "21" bill. Its principal is checked
		// against the loan's balance, the schedule is copied to a temp table and cut from Term
		// onward, and CalcAheadPay rebuilds the bill, the new schedule rows and the loan balance
		// before the ledger postings. The bill is updated in place under its own BillNo.
		String PutOutNo = "",SerialNo = "";    
		double ActualOverdueCorp = 0,AvgFeeAmt = 0,AvgInte = 0;

		String TranSchannel = "",BusinessType = "";
		
		PreparedStatement ps = null;
		ResultSet rs = null; 
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();		
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		
		BB.OpenUpdateBackBill(con);
		LB.OpenUpdateLoanBalance(con);
		LBS.OpenInsertLoanBackStatus(con);	
		LBS.OpenDeleteLoanBackStatus(con);			
		LD.OpenInsertLedgerDetail(con);
		LG.OpenUpAndInLedgerGeneral(con);	
		LBS.OpenDeleteLoanBackStatusTemp(con);
		LBS.OpenInsertLoanBackStatusTemp(con);
		
   		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno=? ";
		PreparedStatement stmt2 = con.prepareStatement(sSql);
		stmt2.setString(1, BillNo);
		ResultSet rs2 = stmt2.executeQuery();
		if(rs2.next()){
			PutOutNo = rs2.getString("PutOutNo");
			ActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
			TranSchannel = rs2.getString("TranSchannel");
		}
		rs2.close();
		stmt2.close();
		
		//处理LoanBalance
		LB.SetLoanBalance(PutOutNo, con);
		//提前还款本金校验
		if(!"RL20150629000003".equals(LB.getLineID()) && NumberTools.round(ActualOverdueCorp,2) > NumberTools.round(LB.getNormalBalance() + LB.getOverDueBalance(),2))
			throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
		
		//copy到临时表
		LBS.DeleteLoanBackStatusTemp(PutOutNo, con);
		// The temp-table delete and insert run before DeleteLoanBackStatus, so
		// InsertLoanBackStatusTemp reads the schedule before the rows from Term are removed.
		LBS.InsertLoanBackStatusTemp(PutOutNo, con);
		//恢复齐整还款计划
		LBS.DeleteLoanBackStatus(PutOutNo, Term, con);
		// Only a type "21" bill with BillStatus '0' is posted.
		ps = con.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
					   "PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,"+
					   "PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, BillNo);
		rs = ps.executeQuery();		
		if(rs.next()){
			
			SerialNo = TransNo+BillNo;				

			// The nested SetInputPara calls run innermost first, so keys are added from TransNo
			// outward, each call returning the map that the next one extends.
			HashMap tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
			   SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
			   SetInputPara(new HashMap<String,AttributeField>(),"TransNo",TransNo),"BillNo",BillNo),
			   "SerialNo",SerialNo),"AccDate",rs.getString("AccDate")),"DeductType","S"),"PutOutNo",rs.getString("PutOutNo")),"STerm",rs.getInt("STerm")),"Term",rs.getInt("STerm")),
			   "BillType",rs.getString("BillType")),"PayDate",rs.getString("PayDate")),"SendDate",rs.getString("SendDate"));
			
			// The advance number is raised before it is copied into tran, so tran carries the
			// raised value.
			LB.setAheadNum(LB.getAheadNum()+1);			
			
			tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
			 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
			 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,
			 "AheadNum",LB.getAheadNum()),"Currency",LB.getCurrency()),"OrgID",LB.getOrgID()),"LoanTerm",LB.getLoanTerm()),"BusinessType",LB.getBusinessType()),
			 "GracePeriod",LB.getGracePeriod()),"TopBusinessType",LB.getTopBusinessType()),"PayInte",rs.getDouble("PayInte")),"ActualInte",rs.getDouble("ActualInte")),
			 "PayOverdueCorp",rs.getDouble("PayOverdueCorp")),"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")),"PayAmount1",rs.getDouble("PayAmount1")),
			 "ActualPayAmount1",rs.getDouble("ActualPayAmount1")),"BankCodeNo",LB.getBankCodeNo()),"Poundage",rs.getDouble("Poundage")),
			 "PeriodAmount1",rs.getDouble("ActualPayAmount1")),"TopBusinessType",LB.getTopBusinessType()),"TranSchannel",TranSchannel);
		
			double LateChargeAmount = 0,FeeFineInte = 0;
			
			HashMap<String,Double> balTemp = new HashMap<String,Double>();
			// Reads the loan's balances in the "LAS" group. Which subject holds the accrued fee
			// depends on top business type "020" together with one bank code.
			balTemp = LedgerGeneral.getBalance(PutOutNo, "LAS", con);
			
			if("020".equals(LB.getTopBusinessType()) && "RL20151210000001".equals(LB.getBankCodeNo())){
				FeeFineInte = NumberTools.toDouble(balTemp.get("112205004"));
			}
			else
				FeeFineInte = NumberTools.toDouble(balTemp.get("112201001"));
			
			// LateAmount is ActualPayAmount1 less that balance and can be negative: 120 paid
			// against 80 gives FeeInte 40, while 50 against 80 gives -30.
			double LateAmount = rs.getDouble("ActualPayAmount1") - FeeFineInte;
			
			
			//计算欠续贷费用利息
			BusinessType = LB.getBusinessType();
			// AvgFeeAmt is read from the ledger for only one pair of bank code and business type;
			// otherwise it stays 0, and AvgInte is always 0.
			if(LB.getBankCodeNo().equals("RL20150105000002") && BusinessType.equals("1010160"))
			{
				HashMap AmtMap = new HashMap();
				AmtMap = LedgerGeneral.getBalance(LB.getPutOutNo(), con);
				AvgFeeAmt = NumberTools.toDouble(((Double)AmtMap.get("240101001")).doubleValue());
			}

			
			tran = SetInputPara(tran,"FeeInte",LateAmount);
			tran = SetInputPara(SetInputPara(tran,"AvgFeeAmt",AvgFeeAmt),"AvgInte",AvgInte);
			
			CalcAheadPay CP_Com = new CalcAheadPay();
			
			// CalcLoanBackStatus and CalcPreLoanBalance fill the schedule and the balance after
			// the rows from Term have been deleted, and InsertLoanBackStatus queues the rebuilt
			// rows.
			CP_Com.CalcBackBill(tran, BB);
			CP_Com.CalcLoanBackStatus(tran, LBS);
			CP_Com.CalcPreLoanBalance(tran, LB);	
			LBS.InsertLoanBackStatus();
			LB.UpdateLoanBalance();
			BB.UpdateBackBill();
		
			LedgerDeal(LD, LG, tran, register("LoanBalance", LB).register("BackBill", BB));		
			BB.executeBatch();
			LBS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();				
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(tran, "PutOutNo"), con);
		}		
		BB.close();
		LBS.close();	
		LB.close();
		LD.close();
		LG.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null)ps.close();
	}
	
	/**费用免除处理*/
	public void HandFreePayAmount(String TransNo,String BillNo,String Term, Connection con) throws Exception{
		// Posts a waiver for the bill BillNo as a new bill of type "16" under a fresh bill number.
		// For a source of type "21", it copies the bill's waiver amounts and a capped consult fee.
		// For other types, it splits fees according to BankFlag "CL", "AC" or "TQ" using the
		// term's schedule row, and adds waived principal and interest. When ActualpayAmount1 is
		// positive, the schedule row is also reduced through CalcLoanReduceIRRBackStatus.
		String PutOutNo = "",SerialNo = "";
		String BillType = "",BankFlag="";
		String DSDate = "";
		
		double ActualpayAmount = 0,ActualOverdueCorp = 0,ActualInte = 0,ActualInnerInte = 0,ActualOutInte = 0;
		double ActualInnerInteFine = 0,ActualOutInteFine = 0;
		double FreeBankPayCorp = 0,FreeBankPayInte = 0,FreePayAmount = 0,FreePayCorp = 0,FreePayInte = 0;

		double PayInnerInteFine=0,PayOutInteFine=0; 
		
		int STerm = 0;
		
		PreparedStatement ps = null;
		ResultSet rs = null; 
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();		
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		//获取流水号
		String  sBill = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);

		BB.OpenUpdateBackBill(con);
		BB.OpenInsertBackBill(con);
		
		LBS.OpenUpdateSql(con);
		// The amortize-flag statement is opened alongside the general schedule update, so the "CL"
		// branch can mark a term.
		LBS.OpenUpdateLoanBackStatusAmorize(con);
		LD.OpenInsertLedgerDetail(con);
		// The ledger general uses separate update and insert statements here, instead of the
		// combined OpenUpAndInLedgerGeneral used by most methods.
		LG.OpenUpdateLedgerGeneral(con);
		LG.OpenInsertLedgerGeneral(con);
		
		// This query has no BillStatus filter, so the waiver reads the bill whatever its status.
		String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
					   "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"+ 
					   "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"+ 
					   "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"+
					   "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,"+ 
					   "dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel,bankflag "+ 
					   " FROM Back_Bill WHERE BillNo=?  ";
		
		ps = con.prepareStatement(sSql);
		ps.setString(1, BillNo);
		
		rs = ps.executeQuery();		
		if(rs.next()){
			
			PutOutNo = rs.getString("PutOutNo");
			BillType = rs.getString("BillType");			
			ActualpayAmount = rs.getDouble("ActualpayAmount1");	
			ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			ActualInte = rs.getDouble("ActualInte");
			ActualInnerInte = rs.getDouble("ActualInnerInte");
			ActualOutInte = rs.getDouble("ActualOutInte");		
			ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			ActualOutInteFine = rs.getDouble("ActualOutInteFine");		
						
			STerm = rs.getInt("STerm");
			FreeBankPayCorp = rs.getDouble("FreeBankPayCorp");
			FreeBankPayInte = rs.getDouble("FreeBankPayInte");
			FreePayAmount = rs.getDouble("FreePayAmount");
			FreePayCorp = rs.getDouble("FreePayCorp");
			FreePayInte = rs.getDouble("FreePayInte");
			BankFlag = rs.getString("bankflag");
			DSDate = rs.getString("AccDate");
			// The serial number is built from the fresh bill number sBill, not from the source
			// BillNo. The serial is drawn at the start, so one is used even when BillNo matches no
			// row.
			SerialNo = TransNo+sBill;				
			// tran starts with every waiver, fee accrual, fee split and DS amount at 0, so each
			// branch below only overwrites what applies. BillType is set later in both branches.
			HashMap tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					new HashMap<String,AttributeField>(),"TransNo",TransNo),"BillNo",sBill),"SerialNo",SerialNo),"AccDate",DSDate),"DeductType","S"),
					"PutOutNo",rs.getString("PutOutNo")),"STerm",rs.getInt("STerm")),"AheadNum",rs.getInt("AheadNum")),"FreePayAmount",0),"FreeConsultAmount",0),"FreePayCorp",0),
					"FreePayInte",0),"FreeBankPayCorp",0),"FreeBankPayInte",0),"MonyInte",NumberTools.round(0.0,2)),"PayMonyInte",NumberTools.round(0.0,2)),"ConFeeInte",NumberTools.round(0.0,2)),
					"PayFeeInte",0),"PayFeeCorp",0),"ActualFeeCorp",0),"DSActualCorp",0),"DSActualInte",0),"ConsultFee",0);	
			LB.SetLoanBalance(PutOutNo, con);
			
			double ConsultFee = 0.0d;			
			HashMap<String,Double> balTemp = new HashMap<String,Double>();
			// ConsultFee is nonzero only for one bank code with top business type "030". It takes
			// the IRR ledger balance of the listed subject, capped at FreeConsultAmount, so 300
			// against 200 gives 200. Only the type "21" branch puts it into tran.
			balTemp = LedgerGeneral.getBalance(rs.getString("PutOutNo"), "IRR", con);
			if(balTemp.size() > 0 && "RL20151021000002".equals(LB.getBankCodeNo()) && "030".equals(LB.getTopBusinessType())){
				ConsultFee = NumberTools.toDouble(balTemp.get("112201011"));
				if(ConsultFee > rs.getDouble("FreeConsultAmount")) ConsultFee = rs.getDouble("FreeConsultAmount");
			}
			
			//如果是免除还款，则有可能免除费用，则需要处理Tran			
			if(BillType.equals("21")){
				// For a type "21" source, the waiver amounts come straight from the bill, and no
				// fee split or schedule lookup takes place.
				tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,"BillType","16"),
						"FreePayAmount",rs.getDouble("FreePayAmount")),"FreeConsultAmount",rs.getDouble("FreeConsultAmount")),"FreePayCorp",rs.getDouble("FreePayCorp")),
						"FreePayInte",rs.getDouble("FreePayInte")),"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp")),"FreeBankPayInte",rs.getDouble("FreeBankPayInte")),
						"MonyInte",NumberTools.round(0.0,2)),"PayMonyInte",NumberTools.round(0.0,2)),"ConFeeInte",NumberTools.round(0.0,2)),
						"PayFeeInte",0),"PayFeeCorp",0),"ConsultFee",ConsultFee);				
			}
			else{				
				tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,"BillType","16"),
						"FreePayAmount",0),"FreeConsultAmount",0),"FreePayCorp",0),"FreePayInte",0),"FreeBankPayCorp",0),"FreeBankPayInte",0),"MonyInte",NumberTools.round(0.0,2)),
						"PayMonyInte",NumberTools.round(0.0,2)),"ConFeeInte",NumberTools.round(0.0,2)),"PayFeeInte",0),"PayFeeCorp",0),"ActualFeeCorp",0),"DSActualCorp",0),"DSActualInte",0);				
				
 				//获取当期的费用发生情况
				LoanBackStatus stlb = new LoanBackStatus();
				// stlb is the term's schedule row from GetLedgerDetailList. The two differences
				// are the fee interest and fee principal still open, and both stay 0 when stlb is
				// null.
				stlb = new GetLedgerDetailList().getStemLoanBackList(PutOutNo, STerm, con)	;	
				double ActualDiffFeeInte = 0.0;//减免时免除的费用利息金额
				double ActualDiffFeeCorp = 0.0;//减免时免除的费用本金金额
				if(stlb != null){
					ActualDiffFeeInte = stlb.getFeeInte() - stlb.getActualPayfeeInte();
					ActualDiffFeeCorp = stlb.getFeeCorp() - stlb.getActualFeeCorp();
				}
				double dLedgerMonyInte = 0.0;
				double dLedgerConFee = 0.0;
				double dLedgerPayInte = 0.0;
				
				// -------------------- 正常还款免除费用 start ------------------------		
				if(FreePayAmount > 0){
					// The fee split runs only when FreePayAmount is positive and depends on
					// BankFlag. "AC" passes only FreePayAmount on, leaving the fee keys at 0. "TQ"
					// scales the open fee amounts by FreePayAmount over the term's PayAmount1: 30
					// of interest and 60 of principal, with 45 waived out of 90, give 15 and 30.
					if("CL".equals(BankFlag)){
						// For "CL", the term's fee accrual values are posted only once. The first
						// waiver takes them and queues AmorizeFlag "1" for the term and advance
						// number, so a later waiver on the same term posts zeros. The local names
						// are crossed twice, so MonyInte ends up as the deferred value,
						// PayMonyInte as fee interest and ConFeeInte as consult fee, the same as
						// in HandirrPayAcc.
						if(!"1".equals(stlb.getAmorizeFlag())){
							dLedgerMonyInte = NumberTools.round(stlb.getFeeDeferredValue(),2);
							dLedgerConFee = NumberTools.round(stlb.getFeeInte(),2);
							dLedgerPayInte= NumberTools.round(stlb.getConFee(),2);
							LBS.setAmorizeFlag("1");
							LBS.setPutOutNo(PutOutNo);
							LBS.setSTerm(STerm);
							LBS.setAheadNum(rs.getInt("AheadNum"));
							LBS.UpdateLoanBackStatusAmorize();
						}else{
							dLedgerMonyInte = NumberTools.round(0.0,2);
							dLedgerConFee = NumberTools.round(0.0,2);
							dLedgerPayInte= NumberTools.round(0.0,2);
						}
						tran = SetInputPara(SetInputPara(SetInputPara(tran,"MonyInte",dLedgerMonyInte),"PayMonyInte",dLedgerConFee),"ConFeeInte",dLedgerPayInte);
						// This is the same split as in HandirrPayAcc: 50 paid with 30 of fee
						// interest open gives fee interest 30 and fee principal 20, and 25 paid
						// gives fee interest 25 and principal 0.
						if((ActualpayAmount - ActualDiffFeeInte) > 0){
							tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,"PayFeeInte",NumberTools.round(ActualDiffFeeInte,2)),"ActualPayfeeInte",ActualDiffFeeInte),"PayFeeCorp",NumberTools.round(ActualpayAmount-ActualDiffFeeInte,2)),"ActualFeeCorp",NumberTools.round(ActualpayAmount-ActualDiffFeeInte,2));					
						}else{
							tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,"PayFeeInte",NumberTools.round(ActualpayAmount,2)),"ActualPayfeeInte",ActualpayAmount),"PayFeeCorp",0),"ActualFeeCorp",0);
						}
					}else if ("AC".equals(BankFlag)){				
						tran = SetInputPara(tran,"FreePayAmount",FreePayAmount);														
					}else if ("TQ".equals(BankFlag)){
						//计算提前还款免除费用
						//免除费用按当期金额进行切割
						tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,"PayFeeInte",NumberTools.round(ActualDiffFeeInte*FreePayAmount/stlb.getPayAmount1(),2)),"ActualPayfeeInte",NumberTools.round(ActualDiffFeeInte*FreePayAmount/stlb.getPayAmount1(),2)),
								"PayFeeCorp",NumberTools.round(ActualDiffFeeCorp*FreePayAmount/stlb.getPayAmount1(),2)),"ActualFeeCorp",NumberTools.round(ActualDiffFeeCorp*FreePayAmount/stlb.getPayAmount1(),2));
										
					}
				}
				// -------------------- 正常还款免除费用 end ------------------------
				
				//插入免除还款记录
				if(FreePayCorp > 0 && ("CL".equals(BankFlag) || "TQ".equals(BankFlag) || "AC".equals(BankFlag)))
				{
					// Waived principal, and below it waived interest, are passed as DS amounts
					// only when they are positive and BankFlag is one of the three flags.
					tran = SetInputPara(tran,"DSActualCorp",FreePayCorp);
				}
				if(FreePayInte > 0 && ("CL".equals(BankFlag) || "TQ".equals(BankFlag) || "AC".equals(BankFlag)))
				{
					tran = SetInputPara(tran,"DSActualInte",FreePayInte);
				}
				
				// -------------------- 罚息免除 start ------------------------ 
				//罚息免除	
				if(ActualInnerInteFine > 0){
					// PayInnerInteFine becomes 0 when the term is paid off. Otherwise it takes the
					// term's open inner fine when that does not exceed the bill's amount after
					// rounding, and stays 0 in any other case. The outer-fine block below follows
					// the same pattern.
					if("1".equals(stlb.getPayOffFlag())){	
						PayInnerInteFine = 0; 
					}else if(NumberTools.round(stlb.getPayInnerInteFine() - stlb.getActualInnerInteFine(),2) <= NumberTools.round(ActualInnerInteFine,2)){
						PayInnerInteFine = NumberTools.round(stlb.getPayInnerInteFine() - stlb.getActualInnerInteFine(),2);
					}
				}
				if(ActualOutInteFine > 0){
					if("1".equals(stlb.getPayOffFlag())){	
						PayOutInteFine = 0; 
					}else if(NumberTools.round(stlb.getPayOutInteFine() - stlb.getActualInnerInteFine(),2) <= NumberTools.round(ActualOutInteFine,2)){
						PayOutInteFine = NumberTools.round(stlb.getPayOutInteFine() - stlb.getActualInnerInteFine(),2);
					}
				}
				// -------------------- 罚息免除 end ------------------------ 
			}			
			
			// The channel, due date and send date are taken from the source row whatever its type.
			tran = SetInputPara(SetInputPara(SetInputPara(tran,"TranSchannel",rs.getString("Transchannel")),"PayDate",rs.getString("PayDate")),"SendDate",rs.getString("SendDate"));

			// LoanBalance is loaded again for the same loan number before its attributes are
			// copied into tran.
			LB.SetLoanBalance(getStringInputPara(tran, "PutOutNo"), con);
			
			tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,
			"Currency",LB.getCurrency()),"OrgID",LB.getOrgID()),"LoanTerm",LB.getLoanTerm()),"BusinessType",LB.getBusinessType()),
			"GracePeriod",LB.getGracePeriod()),"BankCodeNo",LB.getBankCodeNo()),"TopBusinessType",LB.getTopBusinessType());
					
			CalcAheadPay CP_Com = new CalcAheadPay();									
			
			CP_Com.CalcBackBill(tran, BB);								
			
			BB.InsertBackBill();
	
			// The schedule is reduced only when the bill carries a positive ActualpayAmount1. The
			// LBS batch may still hold the amortize-flag update queued by the "CL" branch.
			if(ActualpayAmount > 0){
				//处理齐整贷后状态
				CalcLoanPay CLP = new CalcLoanPay();
				CLP.CalcLoanReduceIRRBackStatus(tran, LBS, con);
				LBS.UpdateSql();				
			}
			LedgerDeal(LD, LG, tran, register("BackBill", BB).register("LoanBalance", LB));			
			
			//更新表数据
			BB.executeBatch();
			// Batches go out as bill, ledger detail, ledger general and then schedule, and
			// HandLedgerGeneral runs last.
			LD.executeBatch();
			LG.executeBatch();
			LBS.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(tran, "PutOutNo"), con);
		}		
		BB.close();
		LB.close();
		LD.close();
		LG.close();
		LBS.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null)ps.close();
	}


	
	/**
	 * 一次性付款手续费处理（利率转换追身）
	 */
	public void IRRHandPayConFee(String TransNo,String BillNo,String Value,Connection conn) throws Exception{ 
		// Posts a consult-fee bill with BillStatus '0' as a new bill under a fresh number, with
		// DeductType "B", using CalcLoanPay.CalcBackBill. Unlike HandPayConFee, it runs no balance
		// check and inserts rather than updates.
		String sMsg="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenInsertBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " + 
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()) {

			// SerialNo is the transaction code plus the fresh bill number, not the source bill
			// number.
			String ActualBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String SerialNo=TransNo+ActualBillNo;
			
			HashMap inputMap = new HashMap<String,AttributeField>();
			/*输入参数*/
			inputMap=SetInputPara(inputMap,"TransNo",TransNo);
			inputMap=SetInputPara(inputMap,"BillNo",ActualBillNo);
			inputMap=SetInputPara(inputMap,"SerialNo",SerialNo);

			inputMap=SetInputPara(inputMap,"AccDate",rs.getString("AccDate")); 
			inputMap=SetInputPara(inputMap,"DeductType","B");
			inputMap=SetInputPara(inputMap, "PutOutNo",rs.getString("PutOutNo"));
			inputMap=SetInputPara(inputMap,"BillType",rs.getString("BillType")); 
			inputMap=SetInputPara(inputMap,"PayDate",rs.getString("PayDate"));
			inputMap=SetInputPara(inputMap,"SendDate",rs.getString("SendDate"));
			/*通过借据好将贷款余额表中的数据赋值到输入参数中*/
			LB.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"),conn);
			inputMap=SetInputPara(inputMap,"Currency",LB.getCurrency() );
			inputMap=SetInputPara(inputMap,"OrgID",LB.getOrgID());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			inputMap=SetInputPara(inputMap,"DisDate",LB.getDisDate());
			inputMap=SetInputPara(inputMap,"GracePeriod",LB.getGracePeriod());
			inputMap=SetInputPara(inputMap,"BankCodeNo",LB.getBankCodeNo());
			
			inputMap=SetInputPara(inputMap,"CustomerType",LB.getCustomerType());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			
			inputMap=SetInputPara(inputMap,"ConsultFee",rs.getDouble("ConsultFee"));
			inputMap=SetInputPara(inputMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inputMap=SetInputPara(inputMap,"TopBusinessType",LB.getTopBusinessType());
			inputMap=SetInputPara(inputMap,"TranSchannel",rs.getString("transchannel"));
			
			/*计算还款表、还款情况汇总表数据*/
			CalcLoanPay calc=new CalcLoanPay();
			calc.CalcBackBill(inputMap, BB);
			
			/*插入还款表*/
			BB.InsertBackBill();
				
			/*更新贷款余额表*/
			LB.UpdateLoanBalance();
				
			/*更新分户账表*/
			LedgerDeal(LD,LG,inputMap,register("LoanBalance", LB).register("BackBill", BB));
			
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			/*最后更新LedgerGeneral表*/
			UpdateLedgerGeneral UG=new UpdateLedgerGeneral();
			UG.HandLedgerGeneral(getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();		
	}
	
	/**
	 * 一次性付款手续费处理
	 */
	public void HandPayConFee(String TransNo,String BillNo,String Value,Connection conn) throws Exception{ 
		// Posts a consult-fee bill with BillStatus '0' in place under its own BillNo, with
		// DeductType "S". checkBalance must first confirm that the balance of the bill's
		// InteSubjectNo covers ActualConsultFee; a shortfall throws before any write is queued.
		String sMsg="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " + 
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()) {
			
			/*判断是否重复制单*/
			if(this.checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"), rs.getDouble("ActualConsultFee"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String SerialNo=TransNo+BillNo;
			
			HashMap inputMap = new HashMap<String,AttributeField>();
			/*输入参数*/
			inputMap=SetInputPara(inputMap,"TransNo",TransNo);
			inputMap=SetInputPara(inputMap,"BillNo",BillNo);
			inputMap=SetInputPara(inputMap,"SerialNo",SerialNo);

			inputMap=SetInputPara(inputMap,"AccDate",rs.getString("AccDate")); 
			inputMap=SetInputPara(inputMap,"DeductType","S");
			inputMap=SetInputPara(inputMap, "PutOutNo",rs.getString("PutOutNo"));
			inputMap=SetInputPara(inputMap,"BillType",rs.getString("BillType")); 
			inputMap=SetInputPara(inputMap,"PayDate",rs.getString("PayDate"));
			inputMap=SetInputPara(inputMap,"SendDate",rs.getString("SendDate"));
			/*通过借据好将贷款余额表中的数据赋值到输入参数中*/
			LB.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"),conn);
			inputMap=SetInputPara(inputMap,"Currency",LB.getCurrency() );
			inputMap=SetInputPara(inputMap,"OrgID",LB.getOrgID());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			inputMap=SetInputPara(inputMap,"DisDate",LB.getDisDate());
			inputMap=SetInputPara(inputMap,"GracePeriod",LB.getGracePeriod());
			inputMap=SetInputPara(inputMap,"BankCodeNo",LB.getBankCodeNo());
			
			inputMap=SetInputPara(inputMap,"CustomerType",LB.getCustomerType());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			
			inputMap=SetInputPara(inputMap,"ConsultFee",rs.getDouble("ConsultFee"));
			inputMap=SetInputPara(inputMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inputMap=SetInputPara(inputMap,"TopBusinessType",LB.getTopBusinessType());
			inputMap=SetInputPara(inputMap,"TranSchannel",rs.getString("transchannel"));
			
			/*计算还款表、还款情况汇总表数据*/
			CalcLoanPay calc=new CalcLoanPay();
			calc.CalcBackBill(inputMap, BB);
			
			/*更新还款表*/
			BB.UpdateBackBill();
				
			/*更新贷款余额表*/
			LB.UpdateLoanBalance();
				
			/*更新分户账表*/
			LedgerDeal(LD,LG,inputMap,register("LoanBalance", LB).register("BackBill", BB));
			
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			/*最后更新LedgerGeneral表*/
			UpdateLedgerGeneral UG=new UpdateLedgerGeneral();
			UG.HandLedgerGeneral(getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();		
	}	
	
	/**
	 * 提前归还手续费处理（利率转换追身）
	 */
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String Value,Connection conn) throws Exception{ 
		// Reads a bill whose BillStatus is '1', whereas the other single-bill methods require '0',
		// and posts it as a new bill of type "00". BillNo and SerialNo are both the transaction
		// code plus the source bill number. Both the consult fee and PayAmount1 amounts are passed
		// to CalcBackBill.
		String sMsg="";

		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);

		// Only a bill already in status '1' is read, so a bill in status '0' produces no posting
		// here.
		PreparedStatement ps = conn.prepareStatement(
				  "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " 
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()) {
			String SerialNo=TransNo+BillNo;
			
			HashMap inputMap = new HashMap<String,AttributeField>();
			/*输入参数*/
			inputMap=SetInputPara(inputMap,"TransNo",TransNo);
			inputMap=SetInputPara(inputMap,"BillNo",SerialNo);
			inputMap=SetInputPara(inputMap,"SerialNo",SerialNo);

			inputMap=SetInputPara(inputMap,"AccDate",rs.getString("AccDate")); 
			inputMap=SetInputPara(inputMap,"DeductType","S");
			inputMap=SetInputPara(inputMap, "PutOutNo",rs.getString("PutOutNo"));
			inputMap=SetInputPara(inputMap,"BillType","00"); 
			inputMap=SetInputPara(inputMap,"PayDate",rs.getString("PayDate"));
			inputMap=SetInputPara(inputMap,"SendDate",rs.getString("SendDate"));
			/*通过借据好将贷款余额表中的数据赋值到输入参数中*/
			LB.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"),conn);
			inputMap=SetInputPara(inputMap,"Currency",LB.getCurrency() );
			inputMap=SetInputPara(inputMap,"OrgID",LB.getOrgID());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			inputMap=SetInputPara(inputMap,"DisDate",LB.getDisDate());
			inputMap=SetInputPara(inputMap,"GracePeriod",LB.getGracePeriod());
			inputMap=SetInputPara(inputMap,"BankCodeNo",LB.getBankCodeNo());
			
			inputMap=SetInputPara(inputMap,"ConsultFee",rs.getDouble("ConsultFee"));
			inputMap=SetInputPara(inputMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inputMap=SetInputPara(inputMap,"PayAmount1",rs.getDouble("PayAmount1"));
			inputMap=SetInputPara(inputMap,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputMap=SetInputPara(inputMap,"CustomerType",LB.getCustomerType());
			inputMap=SetInputPara(inputMap,"TopBusinessType",LB.getTopBusinessType());
			inputMap=SetInputPara(inputMap,"TranSchannel",rs.getString("transchannel"));
			
			/*计算还款表、还款情况汇总表数据*/
			CalcLoanPay calc=new CalcLoanPay();
			calc.CalcBackBill(inputMap, BB);
			
			/*插入还款表*/
			BB.InsertBackBill();
				
			/*更新贷款余额表*/
			LB.UpdateLoanBalance();
				
			/*更新分户账表*/
			LedgerDeal(LD,LG,inputMap,register("LoanBalance", LB).register("BackBill", BB));
			
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			/*最后更新LedgerGeneral表*/
			UpdateLedgerGeneral UG=new UpdateLedgerGeneral();
			UG.HandLedgerGeneral(getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();		
	}
	
	/**
	 * 提前归还手续费处理
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String Value,Connection conn) throws Exception{ 
		// Posts a prepaid-fee bill with BillStatus '0' in place. LoanBalance is loaded first
		// because the two subjects that checkBalance tests depend on top business type "020"
		// together with one bank code. One subject is tested against ActualConsultFee and the
		// other against ActualPayAmount1, and a shortfall in either throws.
		String sMsg="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement(
				  "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " 
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()) {
			LB.SetLoanBalance(rs.getString("PutOutNo"),conn);
			/*判断是否重复制单*/
			if("020".equals(LB.getTopBusinessType())&& "RL20151210000001".equals(LB.getBankCodeNo())){
			    if(this.checkBalance(rs.getString("PutOutNo"),"112205006", rs.getDouble("ActualConsultFee"), conn)){
				    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			if(this.checkBalance(rs.getString("PutOutNo"),"112205005", rs.getDouble("ActualPayAmount1"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}	
			}else{
				if(this.checkBalance(rs.getString("PutOutNo"),"112201006", rs.getDouble("ActualConsultFee"), conn)){
				    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			    if(this.checkBalance(rs.getString("PutOutNo"),"112201005", rs.getDouble("ActualPayAmount1"), conn)){
			    	throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			    }	
			}
			
			
			String SerialNo=TransNo+BillNo;
			
			HashMap inputMap = new HashMap<String,AttributeField>();
			/*输入参数*/
			inputMap=SetInputPara(inputMap,"TransNo",TransNo);
			inputMap=SetInputPara(inputMap,"BillNo",BillNo);
			inputMap=SetInputPara(inputMap,"SerialNo",SerialNo);

			inputMap=SetInputPara(inputMap,"AccDate",rs.getString("AccDate")); 
			inputMap=SetInputPara(inputMap,"DeductType","S");
			inputMap=SetInputPara(inputMap, "PutOutNo",rs.getString("PutOutNo"));
			inputMap=SetInputPara(inputMap,"BillType",rs.getString("BillType")); 
			inputMap=SetInputPara(inputMap,"PayDate",rs.getString("PayDate"));
			inputMap=SetInputPara(inputMap,"SendDate",rs.getString("SendDate"));
			/*通过借据好将贷款余额表中的数据赋值到输入参数中*/
			LB.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"),conn);
			inputMap=SetInputPara(inputMap,"Currency",LB.getCurrency() );
			inputMap=SetInputPara(inputMap,"OrgID",LB.getOrgID());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			inputMap=SetInputPara(inputMap,"DisDate",LB.getDisDate());
			inputMap=SetInputPara(inputMap,"GracePeriod",LB.getGracePeriod());
			inputMap=SetInputPara(inputMap,"BankCodeNo",LB.getBankCodeNo());
			
			inputMap=SetInputPara(inputMap,"ConsultFee",rs.getDouble("ConsultFee"));
			inputMap=SetInputPara(inputMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inputMap=SetInputPara(inputMap,"PayAmount1",rs.getDouble("PayAmount1"));
			inputMap=SetInputPara(inputMap,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputMap=SetInputPara(inputMap,"CustomerType",LB.getCustomerType());
			inputMap=SetInputPara(inputMap,"TopBusinessType",LB.getTopBusinessType());
			inputMap=SetInputPara(inputMap,"TranSchannel",rs.getString("transchannel"));
			
			/*计算还款表、还款情况汇总表数据*/
			CalcLoanPay calc=new CalcLoanPay();
			calc.CalcBackBill(inputMap, BB);
			
			/*更新还款表*/
			BB.UpdateBackBill();
				
			/*更新贷款余额表*/
			LB.UpdateLoanBalance();
				
			/*更新分户账表*/
			LedgerDeal(LD,LG,inputMap,register("LoanBalance", LB).register("BackBill", BB));
			
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			/*最后更新LedgerGeneral表*/
			UpdateLedgerGeneral UG=new UpdateLedgerGeneral();
			UG.HandLedgerGeneral(getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();		
	}
	
	/**
	 * 从数据库序列SEQ_CLEAN取下一个号
	 */
	private String getAccountNo(Connection conn)throws Exception{
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
	
	/**
	 * 还款处理：更新还款表、还款情况表和贷款余额表
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String Value,Connection conn) throws Exception{ 
		// Posts a bill with BillStatus '0' in place, after the same check guard as HandPayAcc,
		// recomputing the bill, the schedule row and the loan balance with CalcLoanPay. No
		// LedgerDeal call is made here, and HandLedgerGeneral runs after the three batches.
		String sMsg="";
		LoanBalance LB = new LoanBalance();
		BackBill BB= new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		
		BB.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LBS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"
				+ "PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney" + 
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()) {
			/*判断是否重复制单*/
			if(this.check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String SerialNo=TransNo+BillNo;
			
			HashMap inputMap = new HashMap<String,AttributeField>();
			/*输入参数*/
			inputMap=SetInputPara(inputMap,"TransNo",TransNo);
			inputMap=SetInputPara(inputMap,"BillNo",BillNo);
			inputMap=SetInputPara(inputMap,"SerialNo",SerialNo);

			inputMap=SetInputPara(inputMap,"AccDate",rs.getString("AccDate")); 
			inputMap=SetInputPara(inputMap,"DeductType","S");
			inputMap=SetInputPara(inputMap, "PutOutNo",rs.getString("PutOutNo"));
			inputMap=SetInputPara(inputMap, "STerm", rs.getInt("STerm"));
			inputMap=SetInputPara(inputMap, "AheadNum", rs.getInt("AheadNum"));
			inputMap=SetInputPara(inputMap,"BillType",rs.getString("BillType")); 
			inputMap=SetInputPara(inputMap,"PayDate",rs.getString("PayDate"));
			inputMap=SetInputPara(inputMap,"SendDate",rs.getString("SendDate"));
			/*通过借据好将贷款余额表中的数据赋值到输入参数中*/
			LB.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"),conn);
			inputMap=SetInputPara(inputMap,"Currency",LB.getCurrency() );
			inputMap=SetInputPara(inputMap,"OrgID",LB.getOrgID());
			inputMap=SetInputPara(inputMap, "LoanTerm", LB.getLoanTerm());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			inputMap=SetInputPara(inputMap,"GracePeriod",LB.getGracePeriod());
			
			inputMap=SetInputPara(inputMap,"PayInte",rs.getDouble("PayInte"));
			inputMap=SetInputPara(inputMap,"ActualInte",rs.getDouble("ActualInte"));
			inputMap=SetInputPara(inputMap,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputMap=SetInputPara(inputMap,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputMap=SetInputPara(inputMap,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputMap=SetInputPara(inputMap,"PayOutInte",rs.getDouble("PayOutInte"));
			inputMap=SetInputPara(inputMap,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputMap=SetInputPara(inputMap,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputMap=SetInputPara(inputMap,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputMap=SetInputPara(inputMap,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputMap=SetInputPara(inputMap,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputMap=SetInputPara(inputMap,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputMap=SetInputPara(inputMap,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputMap=SetInputPara(inputMap,"PayAmount1",rs.getDouble("PayAmount1"));
			inputMap=SetInputPara(inputMap,"BankCodeNo",LB.getBankCodeNo());
			inputMap=SetInputPara(inputMap,"PayMoney",rs.getDouble("PayMoney"));
			inputMap=SetInputPara(inputMap,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inputMap=SetInputPara(inputMap,"CustomerType",LB.getCustomerType());
			/*计算还款表、还款情况汇总表数据*/
			CalcLoanPay calc=new CalcLoanPay();
			calc.CalcBackBill(inputMap, BB);
			calc.CalcLoanBackStatus(inputMap, LBS);
			calc.CalcLoanBalance(inputMap, LB);
			
			/*更新还款情况表、还款表、贷款余额表*/
			LBS.UpdateSql();
			BB.UpdateBackBill();
			LB.UpdateLoanBalance();
			BB.executeBatch();
			LBS.executeBatch();
			LB.executeBatch();
			/*最后更新LedgerGeneral表*/
			UpdateLedgerGeneral UG=new UpdateLedgerGeneral();
			UG.HandLedgerGeneral(getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		BB.close();
		LBS.close();
		LB.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();		
	}

	/**
	 * 批量扣款，以类型 "10" 调用四参数的 BatchPayAcc
	 * @param sSerialNo
	 * @param sAccDate
	 * @param conn
	 * @throws Exception
	 */
	public void BatchPayAcc(String sSerialNo,String sAccDate,Connection conn) throws Exception{
		BatchPayAcc(sSerialNo, sAccDate, "10", conn);
	}



	/**
	 * Turns Deduct_Data rows into bills of type "22" for loans with status '0' or '1' and no
	 * transfer contract, walking the rows ordered by loan and term. A row with a positive
	 * ActualAmount1 produces a bill, and every row read is then deleted from Deduct_Data. Bills
	 * are numbered from the day's highest existing number, and work is committed after every 500
	 * bills and again at the end.
	 */
	public void BatchPayAcc(String transNo,String accountMonth,String returnChannel,Connection conn) throws Exception{
		String sDate = DateTools.getStringDate(accountMonth);
		// iNo starts at the day's highest existing bill number. Each bill takes sDate plus iNo
		// padded to eight digits, so after 41 the next bill is sDate followed by 00000042.
		int iNo = NumberTools.getMaxNo("Back_Bill","BillNo",sDate,8,conn);
		//变量定义
		String BillNo_1 = "",BillNo_2 = "",BillNo_3 = "";
		String sLastPutOutNo = "";
		double dLoanBalance = 0.0,dNormalBalance = 0.0,dOverDueBalance = 0,dOverDueInte = 0;
		double dPayDefaultCorpSum = 0.0,dActualDefaultCorpSum = 0.0,dPayInnerInteSum = 0.0,dActualInnerInteSum = 0.0;
		double dPayCurrentCorpSum = 0.0,dActualCurrentCorpSum = 0.0,dPayAmount1Sum = 0.0,dActualAmount1Sum = 0.0;
		double dPayInteSum = 0.0,dActualInteSum = 0.0;
		double dPayOverdueCorpSum = 0.0,dActualOverdueCorpSum = 0.0;
		String sgetBillNo = "";
		double dPayInnerInteFineSum = 0.0;
		double dPayOutInteFineSum = 0.0;
		double actualOutInteFine =0.0;
		ArrayList<String> vBillNo= new ArrayList<String>();
		int i=0;
		
		//保存数据对象 begin
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill Back_Bill = new BackBill();
		BackBill BackBillUP = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		DeductData DeductData = new DeductData();
		
		Back_Bill.OpenInsertBackBill(conn);
		BackBillUP.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		DeductData.OpenDeleteDeductData(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		//获取贷款余额数据
		String sql = "Select *  From Loan_Balance Where PutOutNo = ? ";
		PreparedStatement psLoan_Balance = conn.prepareStatement(sql);
		
		//还款信息
		sql = "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and " +
				"dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+" +
				"  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 " +
				"and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')" +
				" order by dd.PutOutNo,dd.Sterm";
		
		// The query already leaves out rows whose actual components sum to zero or less, and loans
		// with a non-blank TransferContractNo.
		PreparedStatement psDeduct = conn.prepareStatement(sql);
		ResultSet rs2 = psDeduct.executeQuery();
		try{
			while(rs2.next()){
				String sPutOutNo = rs2.getString("PutOutNo");
				// LoanBalance is reloaded only when the loan number changes, which relies on the
				// ORDER BY. When the lookup finds no row, the previous contents remain.
				if(sLastPutOutNo.equals("") || !sLastPutOutNo.equals(sPutOutNo)){
					psLoan_Balance.setString(1,sPutOutNo);
					ResultSet rs = psLoan_Balance.executeQuery();
					if(rs.next()) LoanBalance.SetLoanBalance(rs);
					rs.close();
					sLastPutOutNo = sPutOutNo;
					
				}
				// A new map for each row means no value from the previous row carries over.
				HashMap inputPara = new HashMap();
				double dPayOverdueCorp = rs2.getDouble("PayOverdueCorp");
				double dActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
				double dPayInte=rs2.getDouble("PayInte");
				double dActualInte=rs2.getDouble("ActualInte");
				double dPayInnerInte = rs2.getDouble("PayInnerInte");
				double dActualInnerInte = rs2.getDouble("ActualInnerInte");
				double dPayOutInte = rs2.getDouble("PayOutInte");
				double dActualOutInte = rs2.getDouble("ActualOutInte");
				
				double dPayInnerInteFine = rs2.getDouble("PayInnerInteFine");
				double dActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
				double dPayOutInteFine = rs2.getDouble("PayOutInteFine");
				double dActualOutInteFine = rs2.getDouble("ActualOutInteFine");
				
				double dPayAmount1 = rs2.getDouble("PayAmount1");
				double dActualPayAmount1 = rs2.getDouble("ActualPayAmount1");
				double dActualAmount1 = rs2.getDouble("ActualAmount1");
				double dActualAmount2 = rs2.getDouble("ActualAmount2");
				double dActualAmount3 = rs2.getDouble("ActualAmount3");
				
				String deductAccNo=rs2.getString("DeductAccNo");
				String deductAccNo1=rs2.getString("DeductAccNo1");
				String deductAccNo2=rs2.getString("DeductAccNo2");
				
				double dLeftPayOutInteFine = dActualOutInteFine;//剩余代扣罚息
				double dLeftPayInnerInteFine = dActualInnerInteFine;//剩余罚息
				double dLeftPayOutInte = dActualOutInte;
				double dLeftPayInnerInte = dActualInnerInte;
				double dLeftPayInte = dActualInte;
				double dLeftPayOverDueBalance = dActualOverdueCorp;
				
				//设置参数
				inputPara = SetInputPara(inputPara,"LoanTerm",LoanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara,"BusinessType",LoanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara,"PayCurrentCorp",rs2.getDouble("PayCurrentCorp"),false);
				inputPara = SetInputPara(inputPara,"PayInte",dPayInte);
				inputPara = SetInputPara(inputPara,"ActualCurrentCorp",rs2.getDouble("ActualCurrentCorp"),false);
				inputPara = SetInputPara(inputPara,"PayDefaultCorp",rs2.getDouble("PayDefaultCorp"),false);
				inputPara = SetInputPara(inputPara,"PayInnerInte",dPayInnerInte,false);
				inputPara = SetInputPara(inputPara,"ActualDefaultCorp",rs2.getDouble("ActualDefaultCorp"),false);
				inputPara = SetInputPara(inputPara,"PayOverdueCorp",dPayOverdueCorp,false);
				inputPara = SetInputPara(inputPara,"PayOutInte",dPayOutInte,false);
				inputPara = SetInputPara(inputPara,"PayInnerInteFine",dPayInnerInteFine,false);
				inputPara = SetInputPara(inputPara,"PayOutInteFine",dPayOutInteFine,false);
				inputPara = SetInputPara(inputPara,"OrgID",LoanBalance.getOrgID(),false);
				inputPara = SetInputPara(inputPara,"GracePeriod",LoanBalance.getGracePeriod(),false);
				inputPara = SetInputPara(inputPara,"TransNo",transNo,false);
				inputPara = SetInputPara(inputPara,"BillType","22",false);
				inputPara = SetInputPara(inputPara,"AccountFlag",rs2.getString("AccountFlag"),false); 
				inputPara = SetInputPara(inputPara,"AccDate",accountMonth,false);
				inputPara = SetInputPara(inputPara,"DeductType","B",false);
				inputPara = SetInputPara(inputPara,"ReturnChannel",returnChannel,false);
				inputPara = SetInputPara(inputPara,"PutOutNo",sPutOutNo,false);
				inputPara = SetInputPara(inputPara,"STerm",rs2.getInt("STerm"),false);
				inputPara = SetInputPara(inputPara,"AheadNum",rs2.getInt("AheadNum"),false);
				inputPara = SetInputPara(inputPara,"PayDate",rs2.getString("PayDate"),false);
				inputPara = SetInputPara(inputPara,"Currency", LoanBalance.getCurrency(),false);
				// DeductAccNo1 and DeductAccNo2 are set blank. DeductAccNo, which is set only when
				// a bill is made, takes the row's own account.
				inputPara = SetInputPara(inputPara,"DeductAccNo1","",false);
				inputPara = SetInputPara(inputPara,"DeductAccNo2", "",false);
				inputPara = SetInputPara(inputPara,"PayAmount1", dPayAmount1,false);
				
				// Only the part of ActualAmount1 above ActualPayAmount1 is spread, each part
				// capped at the row's own amount, and anything left after principal is dropped.
				// Example: 100 against 30 leaves 70. With fines 10 and 5, no outer or inner
				// interest, interest 40 and principal 50, the bill gets 10, 5, 0, 0, 40 and
				// principal 15. When ActualAmount1 is not above ActualPayAmount1, every part is 0.
				if(dActualAmount1>0){
					iNo++;
					sgetBillNo =  sDate+NumberTools.lPad(iNo,8,'0');
					String sSerialNo = transNo + sgetBillNo;
					//超出实付部分依次冲抵罚息、利息和逾期本金
					double dManagementAmount;
					if(dActualAmount1>dActualPayAmount1){
						dManagementAmount = dActualAmount1 - dActualPayAmount1;
						inputPara = SetInputPara(inputPara,"ActualPayAmount1",dActualPayAmount1);
					}else{
						dManagementAmount = 0.0;
						inputPara = SetInputPara(inputPara,"ActualPayAmount1",dActualAmount1);
					}
					if(dManagementAmount>dLeftPayOutInteFine){
						dManagementAmount = dManagementAmount - dLeftPayOutInteFine;
						inputPara = SetInputPara(inputPara,"ActualOutInteFine",dLeftPayOutInteFine);
						dLeftPayOutInteFine = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOutInteFine",dManagementAmount);
						dLeftPayOutInteFine = dLeftPayOutInteFine - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInnerInteFine){
						dManagementAmount = dManagementAmount - dLeftPayInnerInteFine;
						inputPara = SetInputPara(inputPara,"ActualInnerInteFine",dLeftPayInnerInteFine);
						dLeftPayInnerInteFine = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInnerInteFine",dManagementAmount);
						dLeftPayInnerInteFine = dLeftPayInnerInteFine - dManagementAmount;
						dManagementAmount = 0.0;
					}
					
					if(dManagementAmount>dLeftPayOutInte){
						dManagementAmount = dManagementAmount - dLeftPayOutInte;
						inputPara = SetInputPara(inputPara,"ActualOutInte",dLeftPayOutInte);
						dLeftPayOutInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOutInte",dManagementAmount);
						dLeftPayOutInte = dLeftPayOutInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInnerInte){
						dManagementAmount = dManagementAmount - dLeftPayInnerInte;
						inputPara = SetInputPara(inputPara,"ActualInnerInte",dLeftPayInnerInte);
						dLeftPayInnerInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInnerInte",dManagementAmount);
						dLeftPayInnerInte = dLeftPayInnerInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInte){
						dManagementAmount = dManagementAmount - dLeftPayInte;
						inputPara = SetInputPara(inputPara,"ActualInte",dLeftPayInte);
						dLeftPayInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInte",dManagementAmount);
						dLeftPayInte = dLeftPayInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayOverDueBalance){
						dManagementAmount = dManagementAmount - dLeftPayOverDueBalance;
						inputPara = SetInputPara(inputPara,"ActualOverdueCorp",dLeftPayOverDueBalance);
						dLeftPayOverDueBalance = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOverdueCorp",dManagementAmount);
						dLeftPayOverDueBalance = dLeftPayOverDueBalance - dManagementAmount;
						dManagementAmount = 0.0;
					}
					
					inputPara = SetInputPara(inputPara,"BillNo",sgetBillNo,false);
					inputPara = SetInputPara(inputPara,"SerialNo",sSerialNo,false);
					inputPara = SetInputPara(inputPara,"DeductAccNo",deductAccNo,false);
					// LoanBalance is the normal plus overdue balance of the in-memory LoanBalance,
					// which earlier rows of the same loan have already passed through
					// CalcLoanBalance.
					inputPara = SetInputPara(inputPara,"LoanBalance",LoanBalance.getNormalBalance()+LoanBalance.getOverDueBalance(),false);
					inputPara = SetInputPara(inputPara,"OverDueInte",rs2.getDouble("OverDueInte"),false);
					
					CalcLoanPay CalcLoanPay = new CalcLoanPay();
					CalcLoanPay.CalcBackBill(inputPara,Back_Bill);	//设置BackBill
					CalcLoanPay.CalcLoanBackStatus(inputPara,LoanBackStatus);
					CalcLoanPay.CalcLoanBalance(inputPara,LoanBalance);
					
					// LedgerDeal runs before the bill and the updates are queued here, the reverse
					// of the single-bill methods. Each bill number is kept for
					// batchUpdateInteFine.
					LedgerDeal(LedgerDetail,LedgerGeneral,inputPara,register("LoanBalance", LoanBalance).register("BackBill", Back_Bill));
					Back_Bill.InsertBackBill();
					LoanBackStatus.UpdateSql();
					LoanBalance.UpdateLoanBalance();
					
					vBillNo.add(sgetBillNo);
					i++;
				}
				//删除Deduct_Data的数据
				DeductData.DeleteDeductData(sPutOutNo,getIntInputPara(inputPara,"STerm"),getIntInputPara(inputPara,"AheadNum"),rs2.getString("AccountFlag"));		
				
				// The Deduct_Data row is deleted whether or not a bill was made, keyed by loan,
				// term, advance number and AccountFlag. i counts bills, not rows. Each flush sends
				// all batches, updates fines for the bill numbers collected since the last flush,
				// commits and clears the list.
				if(i >= 500){
					i = 0;
					Back_Bill.executeBatch();
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch();
					DeductData.executeBatch();
					LedgerDetail.executeBatch();
					LedgerGeneral.executeBatch();
					BackBillUP.batchUpdateInteFine(vBillNo,conn);
					conn.commit();
					vBillNo.clear();
				}
			}
			Back_Bill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			DeductData.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			BackBillUP.batchUpdateInteFine(vBillNo,conn);
			vBillNo.clear();
						
			conn.commit();
			
			Back_Bill.close();
			BackBillUP.close();
			LoanBackStatus.close();
			LoanBalance.close();
			DeductData.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs2.close();
			psLoan_Balance.close();
			psDeduct.close();

		}catch(Exception e){
			// A rollback undoes only the work since the last commit; earlier groups of 500 stay
			// committed.
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Posts bills of type "11" for the schedule rows due on payDate whose loan has TransModle '2',
	 * status '0', '1' or '10' and no commonflag; each row with a positive PayAmount1 produces a
	 * bill. The shortfall PayAmount1 - ActualPayAmount1 is spread over the row's actual fines,
	 * interest and overdue principal in the same capped order as in BatchPayAcc. Work is committed
	 * after every 500 bills and at the end.
	 */
	public void BatchPayAccLF(String transNo,String payDate,Connection conn) throws Exception{
		int i =0;
		String sDate = DateTools.getStringDate(payDate);
		int iNo = NumberTools.getMaxNo("Back_Bill","BillNo",sDate,8,conn);
		//变量定义
		String BillNo_1 = "",BillNo_2 = "",BillNo_3 = "";
		String sLastPutOutNo = "";
		double dLoanBalance = 0.0,dNormalBalance = 0.0,dOverDueBalance = 0.0;
		double dPayDefaultCorpSum = 0.0,dActualDefaultCorpSum = 0.0,dPayInnerInteSum = 0.0,dActualInnerInteSum = 0.0;
		double dPayCurrentCorpSum = 0.0,dActualCurrentCorpSum = 0.0,dPayAmount1Sum = 0.0,dActualAmount1Sum = 0.0;
		double dPayInteSum = 0.0,dActualInteSum = 0.0;
		double dPayOverdueCorpSum = 0.0,dActualOverdueCorpSum = 0.0;
		double dPayInnerInteFineSum = 0.0;
		double dPayOutInteFineSum = 0.0;
		double actualOutInteFine =0.0;
		ArrayList<String> vBillNo= new ArrayList<String>();
		
		//保存数据对象 begin
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill Back_Bill = new BackBill();
		BackBill BackBillUP = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		
		Back_Bill.OpenInsertBackBill(conn);
		BackBillUP.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		//获取贷款余额数据
		String sql = "Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ";
		PreparedStatement psLoan_Balance = conn.prepareStatement(sql);
		
		//还款信息
		sql = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') " +
			"and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
		PreparedStatement psDeduct = conn.prepareStatement(sql);
		psDeduct.setString(1,payDate);
		ResultSet rs2 = psDeduct.executeQuery();
		try{
			while(rs2.next()){		
				String sPutOutNo = rs2.getString("PutOutNo");
				if(sLastPutOutNo.equals("") || !sLastPutOutNo.equals(sPutOutNo)){
					psLoan_Balance.setString(1,sPutOutNo);
					ResultSet rs = psLoan_Balance.executeQuery();
					if(rs.next()) LoanBalance.SetLoanBalance(rs);
					
					rs.close();
					sLastPutOutNo = sPutOutNo;
				}
				HashMap inputPara = new HashMap();
				double dPayOverdueCorp = rs2.getDouble("PayOverdueCorp");
				double dActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
				double dPayInte=rs2.getDouble("PayInte");
				double dActualInte=rs2.getDouble("ActualInte");
				double dPayInnerInte = rs2.getDouble("PayInnerInte");
				double dActualInnerInte = rs2.getDouble("ActualInnerInte");
				double dPayOutInte = rs2.getDouble("PayOutInte");
				double dActualOutInte = rs2.getDouble("ActualOutInte");
				
				double dPayInnerInteFine = rs2.getDouble("PayInnerInteFine");
				double dActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
				double dPayOutInteFine = rs2.getDouble("PayOutInteFine");
				double dActualOutInteFine = rs2.getDouble("ActualOutInteFine");
				
				double dPayAmount1 = rs2.getDouble("PayAmount1");
				double dActualAmount1 = rs2.getDouble("ActualPayAmount1");
				double dLeftPayOutInteFine = dActualOutInteFine;//剩余代扣罚息
				double dLeftPayInnerInteFine = dActualInnerInteFine;//剩余罚息
				double dLeftPayOutInte = dActualOutInte;
				double dLeftPayInnerInte = dActualInnerInte;
				double dLeftPayInte = dActualInte;
				double dLeftPayOverDueBalance = dActualOverdueCorp;
				//设置参数
				inputPara = SetInputPara(inputPara,"LoanTerm",LoanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara,"BusinessType",LoanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara,"PayInte",dPayInte);
				inputPara = SetInputPara(inputPara,"PayInnerInte",dPayInnerInte);
				inputPara = SetInputPara(inputPara,"PayOutInte",dPayOutInte);
				inputPara = SetInputPara(inputPara,"PayOverdueCorp",dPayOverdueCorp);
				inputPara = SetInputPara(inputPara,"PayInnerInteFine",dPayInnerInteFine);
				inputPara = SetInputPara(inputPara,"PayOutInteFine",dPayOutInteFine);
				inputPara = SetInputPara(inputPara,"OrgID",LoanBalance.getOrgID());
				inputPara = SetInputPara(inputPara,"GracePeriod",LoanBalance.getGracePeriod());
				inputPara = SetInputPara(inputPara,"TransNo",transNo);
				inputPara = SetInputPara(inputPara,"BillType","11");
				inputPara = SetInputPara(inputPara,"AccDate",payDate);
				inputPara = SetInputPara(inputPara,"DeductType","B");
				inputPara = SetInputPara(inputPara,"PutOutNo",sPutOutNo);
				inputPara = SetInputPara(inputPara,"STerm",rs2.getInt("STerm"));
				inputPara = SetInputPara(inputPara,"AheadNum",rs2.getInt("AheadNum"));
				inputPara = SetInputPara(inputPara,"PayDate",rs2.getString("PayDate"));
				inputPara = SetInputPara(inputPara,"Currency", LoanBalance.getCurrency());
				inputPara = SetInputPara(inputPara,"PayAmount1", dPayAmount1);
				inputPara = SetInputPara(inputPara,"BankCodeNo", LoanBalance.getBankCodeNo());
				inputPara = SetInputPara(inputPara,"CustomerType", LoanBalance.getCustomerType());
				inputPara = SetInputPara(inputPara,"SendDate", StringFunction.getTodayNow());	

				double avgFeeAmt = 0.00;
				// 手续费按剩余期数平均分摊
				if ("RL20150105000002".equals(LoanBalance.getBankCodeNo()) && "1010160".equals(LoanBalance.getBusinessType())) {
					double dOnUnitFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());	// 手续费台账余额
					// The ledger fee balance is spread over the terms left after this one: 600
					// with CTerm 12 and STerm 9 gives 200 per term. When no terms remain,
					// avgFeeAmt stays 0.
					int nCTerm = LoanBalance.getCTerm() - rs2.getInt("STerm");// 剩余期数
					if(LoanBalance.getBusinessType().equals("1010160") && nCTerm != 0){
						avgFeeAmt = dOnUnitFeeAmt/(nCTerm);	// 平均每期应该记收手续费
					}
				}
				inputPara = SetInputPara(inputPara,"AvgFeeAmt", avgFeeAmt);

				if(dPayAmount1>0){
					iNo++;

					String sgetBillNo =  sDate+NumberTools.lPad(iNo,8,'0');
					String sSerialNo = transNo + sgetBillNo;
					//超出实付部分依次冲抵罚息、利息和逾期本金
					double dManagementAmount;
					// Example: PayAmount1 90 with 60 actually paid leaves 30 to spread over the
					// components, and ActualPayAmount1 keeps 60.
					if(dPayAmount1>dActualAmount1){
						dManagementAmount = dPayAmount1 - dActualAmount1;
						inputPara = SetInputPara(inputPara,"ActualPayAmount1",dActualAmount1);
					}else{
						dManagementAmount = 0.0;
						inputPara = SetInputPara(inputPara,"ActualPayAmount1",dPayAmount1);
					}
					if(dManagementAmount>dLeftPayOutInteFine){
						dManagementAmount = dManagementAmount - dLeftPayOutInteFine;
						inputPara = SetInputPara(inputPara,"ActualOutInteFine",dLeftPayOutInteFine);
						dLeftPayOutInteFine = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOutInteFine",dManagementAmount);
						dLeftPayOutInteFine = dLeftPayOutInteFine - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInnerInteFine){
						dManagementAmount = dManagementAmount - dLeftPayInnerInteFine;
						inputPara = SetInputPara(inputPara,"ActualInnerInteFine",dLeftPayInnerInteFine);
						dLeftPayInnerInteFine = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInnerInteFine",dManagementAmount);
						dLeftPayInnerInteFine = dLeftPayInnerInteFine - dManagementAmount;
						dManagementAmount = 0.0;
					}
					
					if(dManagementAmount>dLeftPayOutInte){
						dManagementAmount = dManagementAmount - dLeftPayOutInte;
						inputPara = SetInputPara(inputPara,"ActualOutInte",dLeftPayOutInte);
						dLeftPayOutInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOutInte",dManagementAmount);
						dLeftPayOutInte = dLeftPayOutInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInnerInte){
						dManagementAmount = dManagementAmount - dLeftPayInnerInte;
						inputPara = SetInputPara(inputPara,"ActualInnerInte",dLeftPayInnerInte);
						dLeftPayInnerInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInnerInte",dManagementAmount);
						dLeftPayInnerInte = dLeftPayInnerInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInte){
						dManagementAmount = dManagementAmount - dLeftPayInte;
						inputPara = SetInputPara(inputPara,"ActualInte",dLeftPayInte);
						dLeftPayInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInte",dManagementAmount);
						dLeftPayInte = dLeftPayInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayOverDueBalance){
						dManagementAmount = dManagementAmount - dLeftPayOverDueBalance;
						inputPara = SetInputPara(inputPara,"ActualOverdueCorp",dLeftPayOverDueBalance);
						dLeftPayOverDueBalance = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOverdueCorp",dManagementAmount);
						dLeftPayOverDueBalance = dLeftPayOverDueBalance - dManagementAmount;
						dManagementAmount = 0.0;
					}
					
					inputPara = SetInputPara(inputPara,"BillNo",sgetBillNo);
					inputPara = SetInputPara(inputPara,"SerialNo",sSerialNo);
					CalcLoanPay CalcLoanPay = new CalcLoanPay();
					CalcLoanPay.CalcBackBill(inputPara,Back_Bill);	//设置BackBill
					CalcLoanPay.CalcLoanBalance(inputPara,LoanBalance);
					
					LedgerDeal(LedgerDetail,LedgerGeneral,inputPara,register("LoanBalance", LoanBalance).register("BackBill", Back_Bill));
					Back_Bill.InsertBackBill();
					LoanBackStatus.UpdateSql();
					LoanBalance.UpdateLoanBalance();
					
					vBillNo.add(sgetBillNo);
					i++;
				}
				
				// i counts bills. Each flush also updates fines for the collected bill numbers
				// before it commits.
				if(i >= 500){
					i = 0;
					Back_Bill.executeBatch();
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch();
					LedgerDetail.executeBatch();
					LedgerGeneral.executeBatch();
					BackBillUP.batchUpdateInteFine(vBillNo,conn);
					conn.commit();
					vBillNo.clear();
				}
			}
			Back_Bill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			BackBillUP.batchUpdateInteFine(vBillNo,conn);
			vBillNo.clear();
			
			conn.commit();
			
			Back_Bill.close();
			BackBillUP.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs2.close();
			psLoan_Balance.close();
			psDeduct.close();

		}catch(Exception e){
			// Only the work since the last commit is undone.
			conn.rollback();
			throw e;
		}
	}


	//按期供生成还款账单，并更新期供与借据余额
	public void BatchPayAccSZ(String sTransNo,String m_sPutOutNo,HashMap<String,String> a_pars,String apartId,Connection conn)
	throws Exception {
		//计算还款账单
		String m_sSTerm    = DataConvert.toString(a_pars.get("Sterm"));   	//期供
		// Posts a bill of type "11" for the given loan and term when the loan has TransModle '3'
		// or '4', status '0' or '1' and no commonflag. The term, the accounting date and the
		// channel come from a_pars under the keys "Sterm", "ACCDATE" and "TranSchannel". The bill
		// carries the schedule row's dc* amounts and goes through LedgerDeal before the schedule
		// and balance updates are queued. Bill numbers continue from the day's highest existing
		// number.
		String m_sAccDate  = DataConvert.toString(a_pars.get("ACCDATE"));  	//帐务日期
		String m_sTranSchannel = DataConvert.toString(a_pars.get("TranSchannel"));	//交易渠道
		String m_sFirstDay = DateTools.getStringDate(m_sAccDate);
		//获取账单流水号
		int m_iMaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",m_sFirstDay,8, conn);
		String m_sBillNo  = "";     //账单号
		String m_sSerialNo = "";    //流水号
		int iTempCurrentCounter =0;	//当前记录数
		LedgerDetail  Ledger_Detail = new LedgerDetail();
		LedgerGeneral Ledger_General = new LedgerGeneral();
		BackBill	Back_Bill	= new BackBill();
		LoanBackStatus Loan_BackStatus = new LoanBackStatus();
		LoanBalance  Loan_Balance = new LoanBalance();
		
		//打开数据库操作
		Back_Bill.OpenInsertBackBill(conn);//还款账本
		Loan_BackStatus.OpenUpdateSql(conn);//期供
		Loan_Balance.OpenUpdateLoanBalance(conn);//借据余额
		Ledger_Detail.OpenInsertLedgerDetail(conn);//逐笔明细表
		Ledger_General.OpenUpAndInLedgerGeneral(conn);//汇总明细表
		PreparedStatement statementTmpC = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// The loan filters are part of the query, so a loan with another TransModle or status
		// produces no rows and nothing is posted.
		PreparedStatement statementC = conn.prepareStatement(
				"select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  "
				);
		statementC.setString(1,m_sSTerm);
		statementC.setString(2,m_sPutOutNo);
		ResultSet rset = statementC.executeQuery();
		try{
			while (rset.next()) {
				m_sPutOutNo = rset.getString("PutOutNo");
				// 初始化还款参数
				statementTmpC.setString(1,m_sPutOutNo);
				ResultSet rsTmpC = statementTmpC.executeQuery();
				if (rsTmpC.next())
					Loan_Balance.SetLoanBalance(rsTmpC);
				rsTmpC.close();
				m_iMaxNo = m_iMaxNo + 1;
				m_sBillNo = m_sFirstDay + NumberTools.lPad(m_iMaxNo,8,'0');
				m_sSerialNo = sTransNo+m_sBillNo;
				// A new map for each row means no value from another row carries over.
				HashMap<String,AttributeField> tempAttrHashmap = new HashMap<String,AttributeField>();
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillNo",          m_sBillNo); 
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SerialNo",       m_sSerialNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "LoanTerm",       Loan_Balance.getLoanTerm());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BusinessType",   Loan_Balance.getBusinessType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "OrgID",          Loan_Balance.getOrgID());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "GracePeriod",    Loan_Balance.getGracePeriod());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TransNo",        sTransNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillType",        "11");               //账单类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AccDate",          m_sAccDate);       //到帐日期
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "DeductType",      "B");                //扣帐类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PutOutNo",        m_sPutOutNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "STerm",                      rset.getInt("STerm"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AheadNum",                   rset.getInt("AheadNum"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayDate",                    rset.getString("PayDate"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "Currency",                   Loan_Balance.getCurrency());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BankCodeNo",         Loan_Balance.getBankCodeNo());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "CustomerType",              Loan_Balance.getCustomerType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SendDate",        StringFunction.getTodayNow());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayCorp",                  rset.getDouble("dcPayCorp"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualCorp",               rset.getDouble("dcActualCorp"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayInte",                  rset.getDouble("dcPayInte"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualInte",               rset.getDouble("dcActualInte"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayInnerFine",             rset.getDouble("dcPayInnerFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualInnerFine", rset.getDouble("dcActualInnerFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayOutFine",               rset.getDouble("dcPayOutFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualOutFine", rset.getDouble("dcActualOutFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayDate",                  rset.getString("dcPayDate"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcStatus",                   rset.getString("dcStatus"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TranSchannel",			m_sTranSchannel);
				CalcLoanPay m_Calc1 = new CalcLoanPay();
				//设置账单信息
				m_Calc1.CalcBackBill(tempAttrHashmap, Back_Bill);//内部计算账单金额
				//写入逐笔明细表
				LedgerDeal(Ledger_Detail, Ledger_General, tempAttrHashmap, register("LoanBalance", Loan_Balance).register("BackBill", Back_Bill));
				Back_Bill.InsertBackBill();				//插入账单金额
				Loan_BackStatus.UpdateSql();			//更新期供
				Loan_Balance.UpdateLoanBalance();		//更新余额
				iTempCurrentCounter++;           //递增变量：当前更新借据数

				//综合500笔提交一次
				if (iTempCurrentCounter >= 500){
					// Work is committed after every 500 rows and again after the loop; an
					// exception rolls back only what the last commit did not cover.
					iTempCurrentCounter = 0;
					Back_Bill.executeBatch();
					Loan_BackStatus.executeBatch();
					Loan_Balance.executeBatch();
					Ledger_Detail.executeBatch();
					Ledger_General.executeBatch();
					conn.commit();
				}
			}//while
			//批处理插入账单
			Back_Bill.executeBatch();
			Loan_BackStatus.executeBatch();
			Loan_Balance.executeBatch();
			Ledger_Detail.executeBatch();
			Ledger_General.executeBatch();
			conn.commit();
			//关闭连接对象
			Back_Bill.close();
			Loan_BackStatus.close();
			Loan_Balance.close();
			Ledger_Detail.close();
			Ledger_General.close();
			rset.close();
			statementTmpC.close();
			statementC.close();
		}catch(Exception e){
			//批量更新报错
			conn.rollback();
			throw e;
		}
	}
	
	//IRR还款算法、逾期利息方式
	public void IRRBatchPayAccSZ(String sTransNo,String m_sPutOutNo,HashMap<String,String> a_pars,String apartId,Connection conn)
	throws Exception {
		//计算还款账单
		String m_sSTerm    = DataConvert.toString(a_pars.get("Sterm"));   	//期供
		// Uses the same selection as BatchPayAccSZ but posts bills of type "04", and adds
		// PayCorpInte as dcPayCorp plus dcPayInte. Only the bill insert and LedgerDeal are queued
		// for each row.
		String m_sAccDate  = DataConvert.toString(a_pars.get("ACCDATE"));  	//帐务日期
		String m_sTranSchannel = DataConvert.toString(a_pars.get("TranSchannel"));	//交易渠道
		String m_sFirstDay = DateTools.getStringDate(m_sAccDate);
		//获取账单流水号
		int m_iMaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",m_sFirstDay,8, conn);
		String m_sBillNo  = "";     //账单号
		String m_sSerialNo = "";    //流水号
		int iTempCurrentCounter =0;	//当前记录数
		LedgerDetail  Ledger_Detail = new LedgerDetail();
		LedgerGeneral Ledger_General = new LedgerGeneral();
		BackBill	Back_Bill	= new BackBill();
		LoanBackStatus Loan_BackStatus = new LoanBackStatus();
		LoanBalance  Loan_Balance = new LoanBalance();
		
		//打开数据库操作
		Back_Bill.OpenInsertBackBill(conn);//还款账本
		Loan_BackStatus.OpenUpdateSql(conn);//期供
		Loan_Balance.OpenUpdateLoanBalance(conn);//借据余额
		Ledger_Detail.OpenInsertLedgerDetail(conn);//逐笔明细表
		// The general ledger is opened with OpenUpdateLedgerGeneral alone here, unlike the
		// combined update-and-insert used in BatchPayAccSZ.
		Ledger_General.OpenUpdateLedgerGeneral(conn);//汇总明细表
		PreparedStatement statementTmpC = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement statementC = conn.prepareStatement(
				"select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  "
				);
		statementC.setString(1,m_sSTerm);
		statementC.setString(2,m_sPutOutNo);
		ResultSet rset = statementC.executeQuery();
		try{
			while (rset.next()) {
				m_sPutOutNo = rset.getString("PutOutNo");
				// 初始化还款参数
				statementTmpC.setString(1,m_sPutOutNo);
				ResultSet rsTmpC = statementTmpC.executeQuery();
				if (rsTmpC.next())
					Loan_Balance.SetLoanBalance(rsTmpC);
				rsTmpC.close();
				m_iMaxNo = m_iMaxNo + 1;
				m_sBillNo = m_sFirstDay + NumberTools.lPad(m_iMaxNo,8,'0');
				m_sSerialNo = sTransNo+m_sBillNo;
				HashMap<String,AttributeField> tempAttrHashmap = new HashMap<String,AttributeField>();
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillNo",          m_sBillNo); 
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SerialNo",       m_sSerialNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "LoanTerm",       Loan_Balance.getLoanTerm());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BusinessType",   Loan_Balance.getBusinessType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "OrgID",          Loan_Balance.getOrgID());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "GracePeriod",    Loan_Balance.getGracePeriod());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TransNo",        sTransNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillType",        "04");               //账单类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AccDate",          m_sAccDate);       //到帐日期
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "DeductType",      "B");                //扣帐类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PutOutNo",        m_sPutOutNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "STerm",                      rset.getInt("STerm"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AheadNum",                   rset.getInt("AheadNum"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayDate",                    rset.getString("PayDate"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "Currency",                   Loan_Balance.getCurrency());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BankCodeNo",         Loan_Balance.getBankCodeNo());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "CustomerType",              Loan_Balance.getCustomerType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SendDate",        StringFunction.getTodayNow());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayCorp",                  rset.getDouble("dcPayCorp"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualCorp",               rset.getDouble("dcActualCorp"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayInte",                  rset.getDouble("dcPayInte"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualInte",               rset.getDouble("dcActualInte"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayInnerFine",             rset.getDouble("dcPayInnerFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualInnerFine", rset.getDouble("dcActualInnerFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayOutFine",               rset.getDouble("dcPayOutFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcActualOutFine", rset.getDouble("dcActualOutFine"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcPayDate",                  rset.getString("dcPayDate"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "dcStatus",                   rset.getString("dcStatus"));
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TranSchannel",			m_sTranSchannel);
				//逾期利息方式
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayCorpInte",				rset.getDouble("dcPayCorp")+rset.getDouble("dcPayInte"));
				CalcLoanPay m_Calc1 = new CalcLoanPay();
				//设置账单信息
				m_Calc1.CalcBackBill(tempAttrHashmap, Back_Bill);//内部计算账单金额
				//写入逐笔明细表
				LedgerDeal(Ledger_Detail, Ledger_General, tempAttrHashmap, register("LoanBalance", Loan_Balance).register("BackBill", Back_Bill));
				Back_Bill.InsertBackBill();				//插入账单金额
				iTempCurrentCounter++;           //递增变量：当前更新借据数

				//综合500笔提交一次
				if (iTempCurrentCounter >= 500){
					iTempCurrentCounter = 0;
					Back_Bill.executeBatch();
					Loan_BackStatus.executeBatch();
					Loan_Balance.executeBatch();
					Ledger_Detail.executeBatch();
					Ledger_General.executeBatch();
					conn.commit();
				}
			}//while
			//批处理插入账单
			Back_Bill.executeBatch();
			Loan_BackStatus.executeBatch();
			Loan_Balance.executeBatch();
			Ledger_Detail.executeBatch();
			Ledger_General.executeBatch();
			conn.commit();
			//关闭连接对象
			Back_Bill.close();
			Loan_BackStatus.close();
			Loan_Balance.close();
			Ledger_Detail.close();
			Ledger_General.close();
			rset.close();
			statementTmpC.close();
			statementC.close();
		}catch(Exception e){
			//批量更新报错
			conn.rollback();
			throw e;
		}
	}
	
	//按次日还款日批量生成平均利息账单
	public void BatchPayAvgLF(String sTransNo,String m_sDate,Connection conn)
	throws Exception {
		//计算还款账单
		String m_sAccDate		= m_sDate;
		// Posts accrual bills of type "02" for schedule rows due the day after m_sDate that are
		// not paid off and have no type "02" bill with status '1' for the same term. Fee accruals
		// come from the row. PayCorpInte is overdue principal plus interest for TransModle "2",
		// "3" or "4", and 0 otherwise.
		String m_sFirstDay = DateTools.getStringDate(m_sDate);
		String m_sLastDay = DateTools.getRelativeDate(m_sDate, "D", 1);
		String m_sPayDate = "";
		String m_sBillNo  = "";     //账单号
		String m_sSerialNo = "";    //流水号
		String m_sPutOutNo = "";    //借据号
		int iMonthCount =0;
		int iTempMonthCounter = 0;
		int iTempCurrentCounter = 0;	//当前记录数
		double m_dMonyInte=0;
		double m_dCashFlow=0;
		double m_dMonyCorp=0;
		double m_dPayMonyInte=0;
		double m_dOverDueFine=0;
		LedgerDetail  Ledger_Detail = new LedgerDetail();
		LedgerGeneral Ledger_General = new LedgerGeneral();
		BackBill	Back_Bill	= new BackBill();
		LoanBackStatus Loan_BackStatus = new LoanBackStatus();
		LoanBalance  Loan_Balance = new LoanBalance();
		
		//打开数据库操作，更新和插入
		Back_Bill.OpenInsertBackBill(conn);//还款账本
		Loan_BackStatus.OpenUpdateSql(conn);//期供
		Loan_Balance.OpenUpdateLoanBalance(conn);//借据余额

		Ledger_Detail.OpenInsertLedgerDetail(conn);//逐笔明细表
		Ledger_General.OpenUpAndInLedgerGeneral(conn);//汇总明细表
		String sreq= "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		//本金、利息、罚息
		PreparedStatement statement = conn.prepareStatement(
			"select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee "
			+"from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1' "
			+" AND  NOT exists (select  1  from  back_bill  where billtype='02' "
			+" and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		// m_sLastDay, one day after m_sDate, is the due date selected. The NOT EXISTS guard means
		// a rerun posts only terms that lack such a bill. m_sAccDate keeps m_sDate itself.
		statement.setString(1,m_sLastDay);
		ResultSet rsc = statement.executeQuery();
		GetLedgerDetailList priLedgerDetailList=new GetLedgerDetailList();
		try{
			while (rsc.next()) {
				iTempCurrentCounter = iTempCurrentCounter + 1;
				m_sPayDate = "";
				// A statement is prepared and closed for each row to find the loan's earliest
				// unpaid due date on or before m_sLastDay. Without one, m_sLastDay is used, and
				// the day count runs from that date to itself.
				PreparedStatement statementReq = conn.prepareStatement(sreq);
				statementReq.setString(1,rsc.getString("putoutno"));
				statementReq.setString(2,m_sLastDay);
				ResultSet rsReq = statementReq.executeQuery();
				if (rsReq.next())
					m_sPayDate = DataConvert.toString(rsReq.getString("PayDate"));
				rsReq.close();
				statementReq.close();
				if (m_sPayDate == "") m_sPayDate = m_sLastDay;
				iMonthCount = DateTools.getDays(m_sPayDate,m_sLastDay);
				Loan_Balance.SetLoanBalance(rsc.getString("putoutno"),conn);
				m_sPutOutNo			=	rsc.getString("putoutno");
				String tmpBankCodeNo=	rsc.getString("bankcodeno");           //银行代号
				String tmpBusinessType=	rsc.getString("businesstype");     //贷款品种
				String tmpOrgID	=	rsc.getString("orgid");                   //所属机构
				int tmpSTerm		=	rsc.getInt("sterm");             //期供
				int tmpAheadNum	=	rsc.getInt("aheadnum");            //提前执行期数
				double dCashFlow		=	rsc.getDouble("cashflow");      //现金流
				double dMonyCorp	=	rsc.getDouble("feedeferredvalue"); //应还递延息
				double dMonyInte	=	rsc.getDouble("feeinte");        //应还本增息
				double dConFee	=	rsc.getDouble("confee");    //单期管理费
				double dPayInte	=	rsc.getDouble("payinte");    //应还利息
				double dPayCorp	=	rsc.getDouble("payoverduecorp");  //逾期本金
				HashMap<String,AttributeField> tempAttrHashmap = new HashMap<String,AttributeField>();
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "LoanTerm",       Loan_Balance.getLoanTerm());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BusinessType",   Loan_Balance.getBusinessType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "OrgID",          Loan_Balance.getOrgID());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "GracePeriod",    Loan_Balance.getGracePeriod());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TransNo",        sTransNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillType",        "02");               //账单类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AccDate",          m_sAccDate);   //到帐日期
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "DeductType",      "B");                //扣帐类型
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PutOutNo",        m_sPutOutNo);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "STerm",                      tmpSTerm);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "AheadNum",                   tmpAheadNum);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayDate",                    m_sLastDay);
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "Currency",                   Loan_Balance.getCurrency());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BankCodeNo",         Loan_Balance.getBankCodeNo());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "CustomerType",              Loan_Balance.getCustomerType());
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SendDate",        StringFunction.getTodayNow());

				tempAttrHashmap = SetInputPara(tempAttrHashmap, "MonyInte",					NumberTools.round(dMonyCorp,2));	//应还递延息
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayMonyInte",				NumberTools.round(dMonyInte,2));		//应还本增息
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "ConFeeInte",				NumberTools.round(dConFee,2));		//当期管理费利息
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "TopBusinessType",			Loan_Balance.getTopBusinessType());
				if ("2".equals(Loan_Balance.getTransModle())||"3".equals(Loan_Balance.getTransModle())||"4".equals(Loan_Balance.getTransModle())){
					tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayCorpInte",				dPayCorp+dPayInte);
				}else{
					tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayCorpInte",				0);
				}
				// The bill number is the transaction code, the first-day string and the loan
				// number, so rows of the same loan in one run share a bill number. The serial
				// number puts the transaction code in front a second time.
				m_sBillNo = sTransNo+m_sFirstDay+Loan_Balance.getPutOutNo();
				m_sSerialNo = sTransNo+m_sBillNo;
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "BillNo",					m_sBillNo); 
				tempAttrHashmap = SetInputPara(tempAttrHashmap, "SerialNo",				m_sSerialNo);
				
				CalcLoanPay m_Calc2 = new CalcLoanPay();
				//设置账单信息
				m_Calc2.CalcBackBill(tempAttrHashmap, Back_Bill);	//内部计算账单金额
				//天数超限制不收利息
				if (iMonthCount>priLedgerDetailList.getNotCalInte(Loan_Balance.getBankCodeNo(), conn)){
					// The day count has gone over the bank's no-interest days. The zeroing happens
					// after CalcBackBill, so the bill keeps the row's accrual values while
					// LedgerDeal sees 0 for all three.
					tempAttrHashmap = SetInputPara(tempAttrHashmap, "MonyInte",					0);		//应还递延息
					tempAttrHashmap = SetInputPara(tempAttrHashmap, "PayMonyInte",				0);	//当期本增息
					tempAttrHashmap = SetInputPara(tempAttrHashmap, "ConFeeInte",				0);		//当期管理费利息
				}
			
				//写入逐笔明细表
				LedgerDeal(Ledger_Detail, Ledger_General, tempAttrHashmap, register("LoanBalance", Loan_Balance).register("BackBill", Back_Bill));
				Back_Bill.InsertBackBill();						//插入账单金额
				//提交
				if (iTempCurrentCounter%500 == 0){
					// iTempCurrentCounter is raised at the start of each row, so every 500th row
					// triggers a flush and commit, and the console line reports the count.
					Back_Bill.executeBatch();
					Ledger_Detail.executeBatch();
					Ledger_General.executeBatch();
					conn.commit();
					System.out.println("已处理"+iTempCurrentCounter+"笔");
				}
			 }
			//批处理插入
			Back_Bill.executeBatch();
			Ledger_Detail.executeBatch();
			Ledger_General.executeBatch();
			conn.commit();
			//关闭连接对象
			Back_Bill.close();
			Loan_BackStatus.close();
			Loan_Balance.close();
			Ledger_Detail.close();
			Ledger_General.close();
			rsc.close();
			statement.close();

		}catch(Exception e){
				//批量更新报错
				conn.rollback();
				throw e;
		}
	}


	/**
	 * 按行号和单据号对未记账的还款单进行记账
	 * @throws Exception
	 */
	public void BatchPayAcc2(String bankCodeNo,String transNo,String billNo,String deductDate,
			Connection conn) 
	throws Exception {
		
		// Posts one bill with BillStatus '0' in place, found by bill number and the loan's bank
		// code. The check guard, the CalcLoanPay recomputation, LedgerDeal and the batches follow
		// the same path as HandPayAcc. No commit is made.
		HashMap input = null;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		
		LoanBalance loanbalance = new LoanBalance();
		BackBill backbill = new BackBill();
		LoanBackStatus loanbackstatus = new LoanBackStatus();
		
		backbill.OpenUpdateBackBill(conn);
		loanbackstatus.OpenUpdateSql(conn);
		loanbalance.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
			
		String sql="Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,"
		+" bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,"
		+" bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,"
		+" bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,"
		+" bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,"
		+" bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,"
		+" bb.AccDate,bb.PayMoney,bb.ActualPayMoney"
		+" FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? "
		+" and bb.BillNo=? AND bb.BillStatus='0'";
		
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1,bankCodeNo);
		ps.setString(2,billNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			if(check(rs.getString("PutOutNo"),
					rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String serialNo = transNo + billNo;
			input = new HashMap<String, AttributeField>();
			input = this.SetInputPara(input, "TransNo", transNo);
			input = this.SetInputPara(input, "BillNo", billNo);
			input = this.SetInputPara(input, "SerialNo", serialNo);
			input = this.SetInputPara(input, "AccDate",rs.getString("AccDate"));
			input = this.SetInputPara(input, "DeductType", "S");//S--实划
			input = this.SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = this.SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = this.SetInputPara(input, "AheadNum",rs.getInt("AheadNum"));
			input = this.SetInputPara(input, "BillType",rs.getString("BillType"));
			input = this.SetInputPara(input, "PayDate",rs.getString("PayDate"));
			loanbalance.SetLoanBalance(this.getStringInputPara(input, "PutOutNo"),conn);
			input = this.SetInputPara(input, "Currency", loanbalance.getCurrency());
			input = this.SetInputPara(input, "OrgID", loanbalance.getOrgID());
			input = this.SetInputPara(input, "LoanTerm", loanbalance.getLoanTerm());
			input = this.SetInputPara(input, "BusinessType", loanbalance.getBusinessType());
			input = this.SetInputPara(input, "GracePeriod", loanbalance.getGracePeriod());
			input = this.SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = this.SetInputPara(input, "ActualInte", rs.getDouble("ActualInte"));
			input = this.SetInputPara(input, "PayInnerInte", rs.getDouble("PayInnerInte"));
			input = this.SetInputPara(input, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			input = this.SetInputPara(input, "PayOutInte", rs.getDouble("PayOutInte"));
			input = this.SetInputPara(input, "ActualOutInte", rs.getDouble("ActualOutInte"));
			input = this.SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = this.SetInputPara(input, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = this.SetInputPara(input, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			input = this.SetInputPara(input, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			input = this.SetInputPara(input, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			input = this.SetInputPara(input, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			input = this.SetInputPara(input, "PayAmount1", rs.getDouble("PayAmount1"));
			input = this.SetInputPara(input, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney both take the loan balance's PayMoney, not the bill's
			// own columns.
			input = this.SetInputPara(input, "PayMoney", loanbalance.getPayMoney());
			input = this.SetInputPara(input, "ActualPayMoney", loanbalance.getPayMoney());
			input = this.SetInputPara(input, "TopBusinessType", loanbalance.getTopBusinessType());
			input = this.SetInputPara(input, "BankCodeNo", loanbalance.getBankCodeNo());
			input = this.SetInputPara(input, "CustomerType", loanbalance.getCustomerType());
			CalcLoanPay calc = new CalcLoanPay();
			calc.CalcBackBill(input, backbill);
			calc.CalcLoanBackStatus(input, loanbackstatus);
			calc.CalcLoanBalance(input, loanbalance);
			loanbackstatus.UpdateSql();
			backbill.UpdateBackBill();
			loanbalance.UpdateLoanBalance();
			LedgerDeal(ld, lg, input, this.register("LoanBalance",loanbalance).register("BackBill",backbill));
			backbill.executeBatch();
			loanbackstatus.executeBatch();
			loanbalance.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			//分户账的更新
			UpdateLedgerGeneral ul = new UpdateLedgerGeneral() ;
			ul.HandLedgerGeneral(this.getStringInputPara(input, "PutOutNo"), conn);
			
			// For "2401", CalcLoanPay2.LoanBackStatus runs after the ledger general update.
			if(transNo.equals("2401")){
				CalcLoanPay2 loanPay = new CalcLoanPay2();
				loanPay.LoanBackStatus(input, conn);
			}
		}
		backbill.close();
		loanbackstatus.close();
		loanbalance.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}		
	
	/**
	 * 按公积金划款记录依次冲还各期欠款，每500笔提交一次
	 */
	public void BatchRushPayAcc(String transNo,String accDate, Connection conn) throws Exception
	{
		// Applies the fund transfer records in GJJ_CTOB dated accDate to the matched loans' unpaid
		// schedule rows due by the loan's CalcDayInteDate, in term order. Each row touched
		// produces one bill of type "22". The amount used from each record is added to its useAmt,
		// and work is committed after every 500 records and at the end.
		String billDate = DateTools.getStringDate(accDate);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", billDate, 8, conn);
		String updateSql = "";
		String putOutNo = "";
		String serialNo = "";
		String refSerial = "";
		String putOutNoOld = "";
		ArrayList billList = new ArrayList() ;
		int nums = 0;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill backbill = new BackBill();
		BackBill backbill1 = new BackBill();
		LoanBackStatus loanbackstatus = new LoanBackStatus();
		LoanBalance loanbalance = new LoanBalance();
		backbill.OpenInsertBackBill(conn);
		backbill1.OpenUpdateBackBill(conn);
		loanbackstatus.OpenUpdateSql(conn);
		loanbalance.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement pstmt = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		PreparedStatement pstmt1 = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		PreparedStatement ps = conn.prepareStatement("" +
				"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp," +
				"ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  " +
				"ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte," +
				"ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  " +
				"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine," +
				"ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte," +
				"lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls," +
				"LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? " +
				" and ls.PayDate <= lb.CalcDayInteDate  " +
				"order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// Two union branches match fund records to loans through the database functions getLoanNo
		// and getGjjLoanNo, called with argument '1' or '2'. PayAmt is the record's amount less
		// what earlier runs have used.
		PreparedStatement ps1 = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  " +
				"From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = " +
				"getGjjLoanNo(GC.LoanNo,'1')  and GC.InputDate = ? and GC.LoanType in('01','03') " +
				"union all  " +
				"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  " +
				"From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = " +
				"getGjjLoanNo(GC.LoanNo,'2')  and GC.InputDate = ? and GC.LoanType in('01','03')");
		ps1.setString(1, accDate);
		ps1.setString(2, accDate);
		ResultSet rs1 = ps1.executeQuery();
		try {
			while(rs1.next()){
				putOutNo = rs1.getString("PutOutNo");
				if(putOutNoOld.equals("") || !putOutNoOld.equals(putOutNo)){
					pstmt.setString(1, putOutNo);
					ResultSet rs = pstmt.executeQuery();
					if(rs.next()){
						loanbalance.SetLoanBalance(rs);
					}
					rs.close();
					putOutNoOld = putOutNo;
				}
				double dPayAmt = rs1.getDouble("PayAmt");
				// Records with nothing left are skipped without touching useAmt.
				if(dPayAmt <= 0){
					continue;
				}
				ps.setString(1, putOutNo);
				ResultSet rs = ps.executeQuery();
				while(rs.next()){
					// Once the amount is used up, the remaining schedule rows are skipped; the row
					// on which it ran out still gets its bill.
					if(dPayAmt == 0){
						break;
					}
					double dCUAmt = rs.getDouble("PayCurrentCorp") - rs.getDouble("ActualCurrentCorp");
					double dDUAmt = rs.getDouble("PayDefaultCorp") - rs.getDouble("ActualDefaultCorp");
					double dOverDueAmt = rs.getDouble("PayOverDueCorp") - rs.getDouble("ActualOverDueCorp");
					double dInte = rs.getDouble("PayInte") - rs.getDouble("ActualInte");
					double dInnerInte = rs.getDouble("PayInnerInte") - rs.getDouble("ActualInnerInte");
					double dOutInte = rs.getDouble("PayOutInte") - rs.getDouble("ActualOutInte");
					double dInnerInteFine = rs.getDouble("PayInnerInteFine") - rs.getDouble("ActualInnerInteFine");
					double dOutInteFine = rs.getDouble("PayOutInteFine") - rs.getDouble("ActualOutInteFine");
					
					// Each component keeps its full open amount while money remains. The component
					// where the money runs out is cut to what is left, and every later one becomes
					// 0. Example: 100 against an outer fine of 10, interest 30 and overdue
					// principal 80, with the rest 0, gives 10, 30 and 60, leaving default and
					// current principal at 0.
					if(dPayAmt > dOutInteFine){
						dPayAmt = dPayAmt - dOutInteFine;
					}else{
						dOutInteFine = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dInnerInteFine){
						dPayAmt = dPayAmt - dInnerInteFine;
					}else{
						dInnerInteFine = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dOutInte){
						dPayAmt = dPayAmt - dOutInte;
					}else{
						dOutInte = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dInnerInte){
						dPayAmt = dPayAmt - dInnerInte;
					}else{
						dInnerInte = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dInte){
						dPayAmt = dPayAmt - dInte;
					}else{
						dInte = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dOverDueAmt){
						dPayAmt = dPayAmt - dOverDueAmt;
					}else{
						dOverDueAmt = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dDUAmt){
						dPayAmt = dPayAmt - dDUAmt;
					}else{
						dDUAmt = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dCUAmt){
						dPayAmt = dPayAmt - dCUAmt;
					}else{
						dCUAmt = dPayAmt;
						dPayAmt = 0;
					}
					
					// Each row touched takes the next bill number of the day.
					HashMap input = new HashMap();
					maxNo++;
					String billNo = billDate + NumberTools.lPad(maxNo, 8, '0');
					serialNo = transNo + billNo;
					//输入参数初始化
					input = this.SetInputPara(input, "LoanTerm", loanbalance.getLoanTerm());
					input = this.SetInputPara(input, "BusinessType", loanbalance.getBusinessType());
					input = this.SetInputPara(input, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"), false);
					input = this.SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
					input = this.SetInputPara(input, "ActualCurrentCorp", NumberTools.round(dCUAmt,2), false);
					input = this.SetInputPara(input, "ActualInte", NumberTools.round(dInte,2));
					
					input = this.SetInputPara(input, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"), false);
					input = this.SetInputPara(input, "PayInnerInte", rs.getDouble("PayInnerInte"), false);
					input = this.SetInputPara(input, "ActualDefaultCorp", NumberTools.round(dDUAmt,2), false);
					input = this.SetInputPara(input, "ActualInnerInte", NumberTools.round(dInnerInte,2));
					
					input = this.SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"), false);
					input = this.SetInputPara(input, "PayOutInte", rs.getDouble("PayOutInte"), false);
					input = this.SetInputPara(input, "ActualOverdueCorp", NumberTools.round(dOverDueAmt,2));
					input = this.SetInputPara(input, "ActualOutInte", NumberTools.round(dOutInte,2));
					
					input = this.SetInputPara(input, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"), false);
					input = this.SetInputPara(input, "PayOutInteFine", rs.getDouble("PayOutInteFine"), false);
					input = this.SetInputPara(input, "ActualInnerInteFine", NumberTools.round(dInnerInteFine,2));
					input = this.SetInputPara(input, "ActualOutInteFine", NumberTools.round(dOutInteFine,2));
					
					input = this.SetInputPara(input, "OrgID", loanbalance.getOrgID(), false);
					input = this.SetInputPara(input, "GracePeriod", loanbalance.getGracePeriod(), false);
					input = this.SetInputPara(input, "TransNo", transNo, false);
					input = this.SetInputPara(input, "BillNo", billNo, false);
					input = this.SetInputPara(input, "SerialNo", serialNo, false);
					input = this.SetInputPara(input, "BillType", "22", false);
					input = this.SetInputPara(input, "AccountFlag", "0", false);
					input = this.SetInputPara(input, "AccDate", accDate, false);
					input = this.SetInputPara(input, "DeductType", "B", false);
					input = this.SetInputPara(input, "ReturnChannel", "30", false);//公积金渠道
					input = this.SetInputPara(input, "PutOutNo", putOutNo, false);
					input = this.SetInputPara(input, "STerm", rs.getInt("STerm"), false);
					input = this.SetInputPara(input, "AheadNum", rs.getInt("AheadNum"), false);
					input = this.SetInputPara(input, "PayDate", rs.getString("PayDate"), false);
					input = this.SetInputPara(input, "Currency", loanbalance.getCurrency(), false);
					input = this.SetInputPara(input, "DeductAccNo", rs.getString("DeductAccNo"), false);
					input = this.SetInputPara(input, "DeductAccNo1", rs.getString("DeductAccNo1"), false);
					input = this.SetInputPara(input, "DeductAccNo2", rs.getString("DeductAccNo2"), false);
					input = this.SetInputPara(input, "LoanBalance", loanbalance.getNormalBalance() + loanbalance.getOverDueBalance(), false);
					double eJHInte = rs.getDouble("OverDueInte");
					input = this.SetInputPara(input, "OverDueInte", eJHInte, false);
					input = this.SetInputPara(input, "BusinessSubType", loanbalance.getBusinessSubType());
					// BankFlag becomes "0" for an empty, null or "PAB" flag and "1" for "SDB"; any
					// other value adds no BankFlag key.
					input = this.SetInputPara(input, "CustomerType",loanbalance.getCustomerType());
					//银行类型
					if ("".equals(loanbalance.getBankFlag()) || loanbalance.getBankFlag() == null || "PAB".equals(loanbalance.getBankFlag()))
						input = this.SetInputPara(input, "BankFlag", "0");
					else if(loanbalance.getBankFlag().equals("SDB"))
						input = this.SetInputPara(input, "BankFlag", "1");
					
					CalcLoanPay calc = new CalcLoanPay();
					//还款明细初始化
					calc.CalcBackBill(input, backbill); 
					//还款状态初始化
					calc.CalcLoanBackStatus(input, loanbackstatus);
					//计算贷款余额
					calc.CalcLoanBalance(input, loanbalance);
					//账务处理
					input = this.SetInputPara(input, "ActualOverdueCorp", NumberTools.round(dOverDueAmt,2));
					// After the Calc calls, the map handed to LedgerDeal keeps ActualOverdueCorp,
					// sets ActualInte to its negative, and zeroes the fine and the other interest
					// amounts. With 60 of overdue principal, ActualInte becomes -60.
					input = this.SetInputPara(input, "ActualInte", NumberTools.round(0 - dOverDueAmt,2));
					input = this.SetInputPara(input, "ActualInnerInteFine", 0.0);
					input = this.SetInputPara(input, "ActualOutInteFine", 0.0);
					input = this.SetInputPara(input, "ActualOutInte", 0.0);
					input = this.SetInputPara(input, "ActualInnerInte", 0.0);
					LedgerDeal(ld, lg, input, this.register("LoanBalance",loanbalance).register("BackBill",backbill));
					
					backbill.InsertBackBill();
					loanbackstatus.UpdateSql();
					billList.add(billNo);
				}
				rs.close();
				// The balance update is queued once per fund record, after all its rows. useAmt
				// grows by the record's starting PayAmt less what is left, so 100 with 30 unused
				// adds 70.
				loanbalance.UpdateLoanBalance();
				pstmt1.setDouble(1, rs1.getDouble("PayAmt") - dPayAmt);
				pstmt1.setString(2, rs1.getString("LoanNo"));
				pstmt1.addBatch();
				nums++;
				// nums counts fund records, not bills. Each flush also runs batchUpdateInteFine on
				// the bill numbers collected since the last flush.
				if(nums >= 500){
					nums = 0;
					backbill.executeBatch();
					loanbackstatus.executeBatch();
					loanbalance.executeBatch();
					ld.executeBatch();
					lg.executeBatch();
					pstmt1.executeBatch();
					
					backbill1.batchUpdateInteFine(billList, conn);
					conn.commit();
					billList.clear();
				}
			}
			backbill.executeBatch();
			loanbackstatus.executeBatch();
			loanbalance.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			pstmt1.executeBatch();
			
			backbill1.batchUpdateInteFine(billList, conn);
			billList.clear();
			conn.commit();
			backbill.close();
			backbill1.close();
			loanbackstatus.close();
			loanbalance.close();
			ld.close();
			lg.close();
			rs1.close();
			pstmt.close();
			ps1.close();
			ps.close();
			pstmt1.close();
			
		} catch (Exception e) {
			// The rollback reaches back only to the last commit.
			conn.rollback();
			throw e;
		}
	}
}
