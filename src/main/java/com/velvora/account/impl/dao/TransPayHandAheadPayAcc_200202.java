/*
 * Posts loan repayments, early repayments, waivers, consultancy-fee payments, payoffs, buy-backs,
 * disbursements and batch deductions on the caller's connection. Each handler opens writer
 * entities on conn, reads a source row, and fills a string-keyed AttributeField map. It hands that
 * map to a CalcLoanPay or CalcAheadPay calculator and to LedgerDeal, queues the resulting updates,
 * then flushes and closes every writer. Four helper queries read LoanBack_Status, back_bill or
 * ledger_general and return flags. Three of those flags decide whether a handler throws or whether
 * fee accruals are loaded. Bill numbers come from transNo joined to an existing number, from
 * DBFunction.getSerialNo, or from the accounting date followed by an eight-digit counter. Most
 * single-bill handlers finish by passing the loan number to UpdateLedgerGeneral after their flush.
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
 * Transaction provider for repayment, early repayment, fee, payoff, buy-back and batch deduction
 * postings. Each handler reads a bill or schedule row, fills an input map, lets a calculator fill
 * BackBill, LoanBackStatus or LoanBalance, posts ledger entries through LedgerDeal and then
 * flushes the queued statements. The single-bill handlers never commit here. The batch handlers
 * commit every 500 items and roll back on failure.
 */
public class TransPayHandAheadPayAcc_200202 extends TransProvider implements
		TransactionImpl {

	/**
	 * Only transNo, showNo, serialNo and conn are passed on. showNo is used as the bill number and
	 * serialNo as the extra argument.
	 */
	@Override
	public void execute(String transNo, String showNo, String accDate,
			String serialNo, ASValuePool parameter, Connection conn) throws Exception {
		// 账务处理
		HandAheadPayAcc(transNo,showNo,serialNo, conn);
	}

	// 校验还款信息，存在满足条件的未结清记录时返回false
	public boolean check(String putOutNo, int sterm, int aheadNum,
			double overdueCorpDiff, double inteDiff, double innerInteDiff,
			double outInteDiff, double innerInteFineDiff,
			double outInteFineDiff,
			Connection conn) throws Exception {
		// true means no open schedule row can absorb the payment. Every caller treats true as an
		// error and aborts.
		boolean bool = true;
		// A row matches only if it has this term and early-repayment number and is still unpaid
		// (PayOffFlag '0'). Each outstanding component must also be at least the amount about to
		// be applied. Scheduled rows (AheadNum 0) must fall due on or before the loan's
		// CalcDayInteDate. Early-repayment rows must have an AccDate no later than the business
		// date. An amount larger than what remains on the term finds no row.
		String sql = "select * from LoanBack_Status where PutOutNo='"
				+ StringEscapeUtils.escapeSql(putOutNo) + "' and Sterm="
				+ sterm + " and AheadNum=" + aheadNum
				+ " and PayOverdueCorp-ActualOverdueCorp>="
				+ overdueCorpDiff
				+ " and PayInte-ActualInte>=" + inteDiff
				+ " and PayInnerInte-ActualInnerInte>=" + innerInteDiff
				+ " and PayOutInte-ActualOutInte>=" + outInteDiff
				+ " and PayInnerInteFine-ActualInnerInteFine>="
				+ innerInteFineDiff + " and PayOutInteFine-ActualOutInteFine>="
				+ outInteFineDiff + " and PayOffFlag='0'"
				+" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"
				+StringEscapeUtils.escapeSql(putOutNo)+"' ) and aheadnum = 0) or "
				+" (aheadnum >= 1 and AccDate <='"+ SystemConfig.getBusinessDate(conn)+"'))";
		// Only whether a first row exists matters, and none of the columns returned by select *
		// are read. For example, a term with PayInte 100 and ActualInte 60 has 40 outstanding.
		// With every other component covered, inteDiff 40 finds the row and check returns false,
		// while inteDiff 40.01 finds none and check returns true.
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		if (rs.next()) {
			bool = false;
		}
		rs.close();
		statement.close();
		return bool;
	}

	// 判断是否结清
	public String checkFinsh(String putOutNo, int sterm, int aheadNum,
			double overdueCorpDiff, double inteDiff, double innerInteDiff,
			double outInteDiff, double innerInteFineDiff,
			double outInteFineDiff,
			double payAmount1Diff,Connection conn) throws Exception {
		// "0" means the amounts passed would bring every component of the term to exactly zero
		// outstanding, PayAmount1 included. "1" means they would not.
		String bool = "1";
		
		// Each component's remaining amount minus the amount passed must come to exactly 0 in the
		// database's arithmetic. PayInte 100 with ActualInte 60 and inteDiff 40 passes, while
		// 39.99 fails. Unlike check, there is no PayOffFlag or date condition, so a term already
		// marked paid off still matches when all its differences are 0.
		String sql = "select * from LoanBack_Status where PutOutNo='"
				+ StringEscapeUtils.escapeSql(putOutNo) + "' and Sterm="
				+ sterm + "" + " and AheadNum=" + aheadNum
				+ " and PayOverdueCorp-ActualOverdueCorp-" + overdueCorpDiff
				+ "=0" + " and PayInte-ActualInte-" + inteDiff + "=0"
				+ " and PayInnerInte-ActualInnerInte-" + innerInteDiff + "=0"
				+ " and PayOutInte-ActualOutInte-" + outInteDiff + "=0"
				+ " and PayInnerInteFine-ActualInnerInteFine-"
				+ innerInteFineDiff + "=0" + " and PayOutInteFine-ActualOutInteFine-"
				+ outInteFineDiff + "=0"
				+ " and payamount1-ActualPayAmount1- "+payAmount1Diff+"=0";
		// As in check, only the presence of a row is tested, and the row's columns are never read.
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		if (rs.next()) {
			bool = "0";
		}
		rs.close();
		statement.close();
		return bool;
	}
	// 检查该期是否存在指定费用科目的贷方记账
	public String checkAGVFee(String putOutNo, int sterm, int aheadNum,Connection conn) throws Exception {
		// "0" when the term has a back bill linked to a ledger credit on one of the two listed
		// subjects, from a transaction whose id starts with 7003. "1" when there is none.
		// HandirrPayAcc loads the fee accrual amounts only on "1".
		String bool = "1";
		// The subquery collects bill numbers from this loan's ledger credits on the two subjects.
		// The outer query keeps only this loan's back bills with the given term and
		// early-repayment number. A qualifying credit on a different term therefore does not turn
		// the result to "0".
		String sql ="select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"'  "+" and sterm="+sterm+" and aheadnum= "+aheadNum;
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		if (rs.next()) {
			bool = "0";
		}
		rs.close();
		statement.close();
		return bool;
	}

	// 余额查询
	public boolean checkBalance(String putOutNo, String subjectNo, double amount,Connection conn)
			throws Exception {
		// true when no ledger_general row for the loan and subject has a debit plus credit balance
		// of at least amount. Callers throw on true, so the subject balance must already cover the
		// amount being repaid.
		boolean bool = true;
		// Debit and credit balance are added before the comparison, so a subject holding 100 on
		// one side covers an amount of 100 and fails 100.01. The subject number is escaped and
		// quoted, while the amount is appended as a Java double literal.
		String sql = "select * from ledger_general where PutOutNo='"+ StringEscapeUtils.escapeSql(putOutNo) + "'"+" and (debitbalance+creditbalance)>="
				+ amount + " and subjectno='" + StringEscapeUtils.escapeSql(subjectNo) + "'";
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		if (rs.next()) {
			bool = false;
		}
		rs.close();
		statement.close();
		return bool;
	}


	// IRR还款处理
	public void HandirrPayAcc(String transNo, String billNo,
			String accDate, Connection conn) throws Exception {

		// Inserts a new type-03 bill for an unprocessed bill (BillStatus '0'). The new BillNo and
		// SerialNo are both transNo followed by billNo. When no unprocessed bill matches, only the
		// writers are opened and closed.
		String showNo = "";
		// These hold the remaining fee interest and fee principal of the bill's term, read from
		// loanback_status after the bill is found. When that lookup finds no row they stay 0, and
		// the fee split below books no fee interest in any branch.
		double feeInte= 0d;
		double feeCorp= 0d;
	
		LedgerDetail handLedgerDetail = new LedgerDetail();
		LedgerGeneral HandledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		// backBill is opened for insert only, so as far as this method goes the source bill keeps
		// its BillStatus of '0'.
		backBill.OpenInsertBackBill( conn);
		// The schedule row is filled by CalcLoanIRRBackStatus and queued with UpdateSql, so the
		// update statement must be open before that call.
		loanBackStatus.OpenUpdateSql( conn);
		loanBackStatus.OpenInsertLoanBackStatus( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		handLedgerDetail.OpenInsertLedgerDetail( conn);
		HandledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		// The map is built key by key, and each SetInputPara result is assigned back to inputPara.
		// The calculators, LedgerDeal and the getter calls below all read from this one map.
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

		// Besides the component amounts, the dc columns feed the cash-flow choice for three bank
		// codes. batchserialno is copied onto the new bill after the calculation.
		String sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
				+ "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				+ " dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "
				+ " FROM Back_Bill"
				+ " WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		ResultSet rs = psmt.executeQuery();
		// Only the first matching row is processed, so BillNo is treated as identifying one bill.
		if (rs.next()) {
			// The payable and paid amounts of each component are copied from the bill unchanged.
			// They are the inputs later handed to CalcBackBill and CalcLoanIRRBackStatus.
			inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte")); // 应缴正常利息
			inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte")); // 实收正常利息
			inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte")); // 应缴表内逾期利息
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte")); // 实缴表内逾期利息
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp")); // 应缴表内逾期本金
			inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte")); // 应缴表外逾期利息
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")); // 实收表内逾期本金
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte")); // 实收表外逾期利息
			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine")); // 应缴表内逾期罚息
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine")); // 应缴表外逾期罚息
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine")); // 实收表内逾期罚息
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine")); // 实收表外逾期罚息
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1")); // 实收其它金额
			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1")); // 应收其它金额
			inputPara = SetInputPara(inputPara, "PayMoney", rs.getDouble("PayMoney")); // 应缴总额
			inputPara = SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney")); // 实缴总额
			inputPara = SetInputPara(inputPara, "dcPayCorp", rs.getDouble("dcPayCorp")); // 减免应缴本金
			inputPara = SetInputPara(inputPara, "dcActualCorp", rs.getDouble("dcActualCorp")); // 减免实缴本金
			inputPara = SetInputPara(inputPara, "dcPayInte", rs.getDouble("dcPayInte")); // 减免应生利息
			inputPara = SetInputPara(inputPara, "dcActualInte", rs.getDouble("dcActualInte")); // 减免实生利息
			inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine")); // 减免应生表内罚息
			inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine")); // 减免实缴表内罚息
			inputPara = SetInputPara(inputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine")); // 应缴表外罚息
			inputPara = SetInputPara(inputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));// 实缴表外罚息
			inputPara = SetInputPara(inputPara, "dcPayDate", rs.getString("dcPayDate")); // 应还款日
			inputPara = SetInputPara(inputPara, "dcStatus", rs.getString("dcStatus")); // 减免状态
			inputPara = SetInputPara(inputPara, "batchserialno", rs.getString("batchserialno")); // 批量流水号
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			
			// 根据回单号查询借据的实时信息
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);

			//取得服务费未还金额
			String sql21 =
				"select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?";
			// This lookup binds term, loan and early-repayment number, so an early-repayment row
			// is kept apart from the scheduled row of the same term. The accrual lookup further
			// down does not make that distinction.
			PreparedStatement psmt21 = conn.prepareStatement(sql21);
			psmt21.setInt(1, rs.getInt("STerm"));
			psmt21.setString(2,	rs.getString("PutOutNo"));
			psmt21.setInt(3,rs.getInt("AheadNum"));
			ResultSet rs21 = psmt21.executeQuery();
			if ( rs21.next()) {
				//获取服务费(利息)剩余未还款金额
				feeInte = rs21.getDouble("feeinte");
				//获取服务费(本金)剩余未还款金额
				feeCorp = rs21.getDouble("feecorp");
				rs21.getDouble("cashflow");
			}
			rs21.close();
			psmt21.close();
			// When the other amount is only partly paid, the paid part covers fee interest first
			// and the rest goes to fee principal. For example, ActualpayAmount1 80 with feeInte 30
			// gives PayFeeInte 30 and PayFeeCorp 50. If the paid part does not exceed feeInte, all
			// of it is fee interest and fee principal is 0.
			if (rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
				// Subtracting fee interest from the paid other amount gives the part left for fee
				// principal. The result is negative when less than the fee interest was paid.
				double ServiceFee = rs.getDouble("ActualpayAmount1")- feeInte;
				// A ServiceFee of exactly 0 means the paid amount equals feeInte. It goes to the
				// else branch, which books all of it as fee interest and 0 as fee principal.
				if (ServiceFee > 0.0d ) {
					// With feeInte at or below zero nothing is booked as fee interest, and all of
					// ServiceFee goes to fee principal.
					if (feeInte > 0.0d) {
						// The Pay keys hold values rounded to cents, while the Actual keys keep
						// the unrounded amounts. A fee interest of 30.004 therefore becomes 30.00
						// in PayFeeInte and stays 30.004 in ActualPayfeeInte.
						inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(feeInte, 2)); // 实缴服务费(利息)
						inputPara = SetInputPara(inputPara, "ActualPayfeeInte", feeInte);
						inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(ServiceFee, 2)); // 实缴服务费(本金)
						inputPara = SetInputPara(inputPara, "ActualFeeCorp", ServiceFee);
					} else {
						// For example, 40 paid with feeInte 0 books 0 fee interest and 40 fee
						// principal. With feeInte -5 it books 0 and 45, because subtracting a
						// negative fee interest raises ServiceFee.
						inputPara = SetInputPara(inputPara, "PayFeeInte", 0); 
						inputPara = SetInputPara(inputPara, "ActualPayfeeInte", 0);
						inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(ServiceFee, 2)); 
						inputPara = SetInputPara(inputPara, "ActualFeeCorp", ServiceFee);
					}
				} else {
					// Here the paid other amount is booked unrounded in both keys, and no rounding
					// step applies. For example, 25 paid against feeInte 30 books 25 fee interest
					// and 0 fee principal.
					inputPara = SetInputPara(inputPara, "PayFeeInte", rs.getDouble("ActualpayAmount1"));// 实缴服务费(利息)
					inputPara = SetInputPara(inputPara, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					inputPara = SetInputPara(inputPara, "PayFeeCorp", 0); 
					inputPara = SetInputPara(inputPara, "ActualFeeCorp", 0);
				}
				// For these three bank codes the cash flow is the sum of the four dc actual
				// columns. Any other code uses actual overdue principal plus the three actual
				// interest columns.
				if("RL20160427000001".equals(loanBalance.getBankCodeNo()) ||
						"RL20160801000001".equals(loanBalance.getBankCodeNo()) ||
							"RL20160509000001".equals(loanBalance.getBankCodeNo())){
					// For these codes the sum uses the bill's own dc actual columns. For example,
					// dc principal 500, dc interest 40 and dc fines 3 and 2 give PayCashFlow 545.
					inputPara = SetInputPara(inputPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+
							rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					// For every other code, actual overdue principal 500 with actual interest 40,
					// inner interest 3 and outer interest 2 gives 545. Fines are left out of this
					// cash flow.
					inputPara = SetInputPara(inputPara, "PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+
							rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			} else {
				// The other amount is fully paid, so the whole outstanding fee interest and fee
				// principal of the term are booked.
				inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(feeInte, 2)); // 实缴服务费(利息)
				inputPara = SetInputPara(inputPara, "ActualPayfeeInte", feeInte);
				inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(feeCorp, 2)); // 实缴服务费(本金)
				inputPara = SetInputPara(inputPara, "ActualFeeCorp", feeCorp);
				// The same bank-code choice is repeated here so that PayCashFlow is set whichever
				// payment branch runs.
				if("RL20160427000001".equals(loanBalance.getBankCodeNo()) ||
						"RL20160801000001".equals(loanBalance.getBankCodeNo()) ||
							"RL20160509000001".equals(loanBalance.getBankCodeNo())){
					inputPara = SetInputPara(inputPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+
							rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					inputPara = SetInputPara(inputPara, "PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+
							rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			
			// Both branches set PayFineAmt to the paid inner fine plus the paid outer fine. For
			// example, 12 and 3 give 15 whatever the bank code is.
			if("RL20160509000001".equals(loanBalance.getBankCodeNo()) ||
					"RL20160801000001".equals(loanBalance.getBankCodeNo())){
				inputPara = SetInputPara(inputPara, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine")); 
			}else{
				inputPara = SetInputPara(inputPara, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine")); 
			}
			
			// The new number is built only from transNo and billNo. The same transaction code
			// applied to the same source bill therefore always yields the same new bill number.
			String serialNo = transNo + billNo;
			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "ManagerFeeCorp", getDoubleInputPara(inputPara,"ActualFeeCorp"));
			inputPara = SetInputPara(inputPara, "ManagerFeeInte", getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			// Both fee values are printed to standard output for tracing. The two print lines do
			// not change the map.
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", transNo + billNo);
			inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
			// AccDate comes from the bill row. The accDate argument is used only in the
			// earliest-unpaid-date lookup and as that lookup's fallback.
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "B");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));

			inputPara = SetInputPara(inputPara, "BillType", "03");			//台帐类型
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate")); // 应还款日
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // 发送时间
			// The loan keys read getters that SetLoanBalance filled above, so that call must come
			// first.
			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期
			inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); // 客户类型
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行代码
			// The accrual fields default to zero. They are replaced below only when checkAGVFee
			// returns "1" and the bank code is in one of the listed sets.
			inputPara = SetInputPara(inputPara, "MonyInte", 0);
			inputPara = SetInputPara(inputPara, "PayMonyInte", 0);
			inputPara = SetInputPara(inputPara, "ConFeeInte",0);
			inputPara = SetInputPara(inputPara, "TopBusinessType",loanBalance.getTopBusinessType());// 封顶利率业务类型

			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"), 
					rs.getDouble("ActualOverdueCorp"), rs
					.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs
					.getDouble("ActualOutInte"), rs
					.getDouble("ActualInnerInteFine"), rs
					.getDouble("ActualOutInteFine"), rs.getDouble("ActualPayAmount1"),conn);
			String checkString = (checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"),conn));
			// This lookup has no AheadNum filter, so the first row returned for the term supplies
			// the accrual amounts. All three stay 0 when the term has no row.
			sql ="select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?";
			PreparedStatement psmt2 = conn.prepareStatement(sql);
			psmt2.setInt(1, rs.getInt("STerm"));
			psmt2.setString(2, rs.getString("PutOutNo"));
			ResultSet rs2 = psmt2.executeQuery();
			//初始化迟延息计算基数值
			double FeeDeferredValue = 0d;
			double FeeInte = 0d;
			double confee =0d;
			if (rs2.next()) {
				// FeeDeferredValue, FeeInte and confee become MonyInte, PayMonyInte and
				// ConFeeInte. That happens only when the bank-code test below passes.
				FeeDeferredValue = rs2.getDouble("feedeferredvalue");
				FeeInte = rs2.getDouble("feeinte");
				confee = rs2.getDouble("confee");
			}	
			rs2.close();
			psmt2.close();
			String minPaydate = "";
			
			// This finds the earliest unpaid pay date on or before accDate for the loan. The
			// aggregate returns one row even when nothing matches, with a null PayDate. The date
			// is escaped and spliced into the text, while the loan number is bound.
			String sql_paydate = "select min(ls.paydate) as PayDate " +
					"from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(accDate)+"' ";
			PreparedStatement psmt_paydate =null;
			psmt_paydate = conn.prepareStatement(sql_paydate);
			psmt_paydate.setString(1, rs.getString("PutOutNo"));
			ResultSet rs_paydate = psmt_paydate.executeQuery();
			if(rs_paydate.next()){
				minPaydate = DataConvert.toString(rs_paydate.getString("PayDate"));
			}
			rs_paydate.close();
			psmt_paydate.close();
			
			if(minPaydate==""){
				minPaydate = accDate;
			}
			
			// All three branches set the same three values from the term's schedule row, rounded
			// to cents. A bank code outside every list keeps the zero defaults.
			if(("1".equals(checkString))&&(loanBalance.getBankCodeNo().equals("RL20160427000001")||(loanBalance.getBankCodeNo().equals("RL20160509000001"))||(loanBalance.getBankCodeNo().equals("RL20160801000001"))||(loanBalance.getBankCodeNo().equals("RL20160418000001"))
					||(loanBalance.getBankCodeNo().equals("RL20141128000002"))||(loanBalance.getBankCodeNo().equals("RL20150105000002"))||(loanBalance.getBankCodeNo().equals("RL20160413000004"))||(loanBalance.getBankCodeNo().equals("RL20150331000005"))
					||(loanBalance.getBankCodeNo().equals("RL20160602000001"))||(loanBalance.getBankCodeNo().equals("RL20151021000002"))||(loanBalance.getBankCodeNo().equals("RL20151127000001")))
			) {
				inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(FeeDeferredValue, 2));
				inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(FeeInte, 2));
				inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confee, 2));
			}else if (("1".equals(checkString))&&(loanBalance.getBankCodeNo().equals("RL20150629000003")||(loanBalance.getBankCodeNo().equals("RL20151110000001")||(loanBalance.getBankCodeNo().equals("RL20151214000001"))))
				) {
				inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(FeeDeferredValue, 2));
				inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(FeeInte, 2));
				inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confee, 2));
			}else if (("1".equals(checkString))&&(loanBalance.getBankCodeNo().equals("RL20151210000001"))
					) {
				inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(FeeDeferredValue, 2));
				inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(FeeInte, 2));
				inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confee, 2));
			}
			CalcLoanPay calc = new CalcLoanPay();
			// The calculator reads the map, so every field it needs must be set above this point.
			calc.CalcBackBill(inputPara, backBill);// 把算好后的金额放到backBill中
			// The batch serial number is set after CalcBackBill. The value copied from the source
			// bill is therefore what goes onto the new row, whatever the calculator filled in.
			backBill.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
			// CalcLoanIRRBackStatus is called only here in this class. Every other schedule update
			// goes through a CalcLoanBackStatus method.
			calc.CalcLoanIRRBackStatus( inputPara, loanBackStatus);// 还款信息表更新
			loanBackStatus.UpdateSql();// 更新还款信息表
			backBill.InsertBackBill();
			// No calculator in this method changes loanBalance, so its update is queued with the
			// values SetLoanBalance loaded.
			loanBalance.UpdateLoanBalance();// 更新借据信息
			// 把借据信息和还款信息放到类库中，以便生成台帐信息
			LedgerDeal( handLedgerDetail, HandledgerGeneral,inputPara,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			// The writers only queue statements until executeBatch. Profit handling runs after the
			// flushes, so any query it makes on conn includes this bill's postings.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			handLedgerDetail.executeBatch();
			HandledgerGeneral.executeBatch();
			backBill.executeBatch();
			// 处理利润
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			// HandLedgerGeneral gets only the loan number and conn. It works from rows that have
			// now been sent on this connection rather than from the map.
			ulg.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		handLedgerDetail.close();
		HandledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (psmt != null) {
			psmt.close();
		}
	}
		
	// 手工还款处理
	public void HandPayAcc(String transNo, String billNo,
			String extra, Connection conn) throws Exception {
			
		// Applies an unprocessed bill in place. The bill row is updated rather than a new one
		// inserted, and the postings keep the original bill number.
		String serialNo = ""; 
		
		LedgerDetail handLedgerDetail = new LedgerDetail();
		LedgerGeneral HandledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		backBill.OpenUpdateBackBill( conn);
		loanBackStatus.OpenUpdateSql( conn);
		loanBackStatus.OpenInsertLoanBackStatus( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		handLedgerDetail.OpenInsertLedgerDetail( conn);
		HandledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

		// batchserialno is not selected here, so this handler never sets a batch serial number on
		// the bill.
		String sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
				+ "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
				+ " FROM Back_Bill"
				+ " WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		ResultSet rs = psmt.executeQuery();
		if (rs.next()) {
			
			// Rejects the bill unless an open term can still absorb every actual amount on it; see
			// check.
			boolean validate = check(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), 
					rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"),rs
					.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn); 
		
			// A true result means no open term can take these amounts. The call then stops before
			// any key is set or any statement is queued for this bill.
			if(validate){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// SerialNo joins transNo and the source bill number. For example, transNo 2001 with
			// bill number B7 gives 2001B7.
			serialNo = transNo + billNo;

			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", billNo);

			inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));

			// BillType is copied from the source bill, whereas the handlers that insert a new bill
			// set a fixed type.
			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate")); // 应还款日
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // 发送时间
			// 根据回单号查询借据的实时信息
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);

			// These loan keys read getters filled by SetLoanBalance, so they must stay below that
			// call.
			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期

			inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte")); // 应缴正常利息
			inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte")); // 实收正常利息
			inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte")); // 应缴表内逾期利息
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte")); // 实缴表内逾期利息

			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp")); // 应缴表内逾期本金
			inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte")); // 应缴表外逾期利息
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")); // 实收表内逾期本金
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte")); // 实收表外逾期利息

			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine")); // 应缴表内逾期罚息
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine")); // 应缴表外逾期罚息
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine")); // 实收表内逾期罚息
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine")); // 实收表外逾期罚息
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1")); // 实收其它金额
			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1")); // 应收其它金额
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行备案号

			inputPara = SetInputPara(inputPara, "PayMoney", rs.getDouble("PayMoney")); // 应缴总额
			inputPara = SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney")); // 实缴总额

			inputPara = SetInputPara(inputPara, "dcPayCorp", rs.getDouble("dcPayCorp")); // 减免应缴本金
			inputPara = SetInputPara(inputPara, "dcActualCorp", rs.getDouble("dcActualCorp")); // 减免实缴本金
			inputPara = SetInputPara(inputPara, "dcPayInte", rs.getDouble("dcPayInte")); // 减免应生利息
			inputPara = SetInputPara(inputPara, "dcActualInte", rs.getDouble("dcActualInte")); // 减免实生利息
			inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine")); // 减免应生表内罚息
			inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine")); // 减免实缴表内罚息
			inputPara = SetInputPara(inputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine")); // 应缴表外罚息
			inputPara = SetInputPara(inputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));// 实缴表外罚息
			inputPara = SetInputPara(inputPara, "dcPayDate", rs.getString("dcPayDate")); // 应还款日
			inputPara = SetInputPara(inputPara, "dcStatus", rs.getString("dcStatus")); // 减免状态
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					loanBalance.getTopBusinessType());// 封顶利率业务类型

			inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); // 客户类型
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel")); // 渠道
			
			//获取已还本息合计
			if(transNo.equals("2701")){			
				// PaySum totals the payable overdue principal and interest of every type-11 bill
				// on the loan, and nvl gives 0 when there are none. Only transNo 2701 puts the key
				// in the map, and other codes leave it absent.
				String sql21 = "select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ";
				PreparedStatement psmt21 = conn.prepareStatement(sql21);
				psmt21.setString(1, loanBalance.getPutOutNo());
				ResultSet rs21 = psmt21.executeQuery();
				double paySum = 0.0d;
				if ( rs21.next()) {
					paySum = rs21.getDouble("paySum");
				}
				rs21.close();
				inputPara = SetInputPara(inputPara, "PaySum", paySum);
			}

			CalcLoanPay calc = new CalcLoanPay();
			// CalcBackBill and CalcLoanBackStatus both read the finished map. The schedule row is
			// queued right after its calculator fills it.
			calc.CalcBackBill(inputPara, backBill);// 把算好后的金额放到backBill中
			calc.CalcLoanBackStatus( inputPara,loanBackStatus);// 还款信息表更新
			loanBackStatus.UpdateSql();
			// The schedule update is flushed before CalcLoanBalanceLoanStatus, which receives the
			// connection, so any query it makes sees this term's new paid amounts.
			loanBackStatus.executeBatch();
			// CalcLoanBalanceLoanStatus is used only in this handler. The others call
			// CalcLoanBalance or CalcPreLoanBalance, or run no loan calculator at all.
			calc.CalcLoanBalanceLoanStatus( inputPara,loanBalance, conn);
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();// 更新借据信息
			// 把借据信息和还款信息放到类库中，以便生成台帐信息
			LedgerDeal(handLedgerDetail, HandledgerGeneral,inputPara,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			// The schedule batch was already sent before the loan calculation. Only the bill, loan
			// and ledger writers are flushed here.
			backBill.executeBatch();
			loanBalance.executeBatch();
			handLedgerDetail.executeBatch();
			HandledgerGeneral.executeBatch();
			
			// CalcLoanPay2 runs only after the ledger batches are flushed, and only for 2401 and
			// 2001.
			if (transNo.equals("2401")||transNo.equals("2001")) {
				// CalcLoanPay2 runs before the profit step here. In BatchPayAcc2 it runs after
				// that step.
				CalcLoanPay2 calcloanpay2 = new CalcLoanPay2();
				calcloanpay2.LoanBackStatus(inputPara, conn);
			}
			
			// 处理利润
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		} 
		
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		handLedgerDetail.close();
		HandledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (psmt != null) {
			psmt.close();
		}
	}

	// 结清处理
	public void AutoPayOff(String transNo, String loanBankNo, String putOutNo, String endDate,Connection conn)
			throws Exception {
		
		// Books a type-08 payoff bill for the loan, with term and early-repayment number 0.
		// endDate may be moved to the day after the last 700101 transaction, while AccDate keeps
		// the date passed in.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		loanBalance.OpenUpdateLoanBalance( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		backBill.OpenInsertBackBill( conn);
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

		// accDate is the untouched copy of the date passed in. Besides AccDate, it also bounds the
		// unpaid principal-and-interest sum further down.
		String paydate = "";
		String accDate = endDate;
		// Latest occurrence of transaction 700101 for the loan. relativeDate is the day after it.
		String sql = "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		// max over no rows still returns one row, so paydate is null when the loan has no 700101
		// line.
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, putOutNo);
		ResultSet rs = psmt.executeQuery();
		if (rs.next()) {
			paydate = rs.getString("occurdate");
		}
		rs.close();
		psmt.close();
		String relativeDate = DateTools.getRelativeDate(paydate, "D", 1); // 最近一次700101交易发生日期的后一天

        String minPaydate = "";
        // This finds the earliest unpaid pay date on or before the original endDate. The date is
        // escaped and spliced into the text, while the loan number is bound.
        String sql_paydate = "select min(ls.paydate) as PayDate " +
                "from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(endDate)+"' ";
        PreparedStatement psmt_paydate =null;
        psmt_paydate = conn.prepareStatement(sql_paydate);
        psmt_paydate.setString(1, putOutNo);
        ResultSet rs_paydate = psmt_paydate.executeQuery();
        if(rs_paydate.next()){
            minPaydate = DataConvert.toString(rs_paydate.getString("PayDate"));
        }
        rs_paydate.close();
        psmt_paydate.close();
        if(minPaydate==""){
            minPaydate = endDate;
        }
        // paydays counts the days from the earliest unpaid pay date up to endDate.
        int paydays = DateTools.getDays(minPaydate, endDate);


        // 根据回单号查询借据的实时信息
		loanBalance.SetLoanBalance(putOutNo, conn);


        // 超过不计息天数时，以上述日期的后一天作为截止日期
        int intenCalcDays = new GetLedgerDetailList().getNotCalInte(loanBalance.getBankCodeNo(), conn);
        // Past the loan's no-interest day limit, fees below are prorated only up to relativeDate.
        if(paydays > intenCalcDays){
            // For example, an earliest unpaid date 90 days back against a limit of 80 moves
            // endDate, and 80 days or fewer keeps it. Every later query and the day count then use
            // the moved date.
            endDate = relativeDate;
        }

		int sterm = 0;
		int aheadNum = 0;
		// Picks the term after the last one due before endDate. With no earlier term, max(sterm)+1
		// is null, no row matches and the fee bases stay 0.
		String sqlx = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		// The loan number fills the first and third placeholders. endDate, possibly moved, fills
		// the subquery's date limit.
		PreparedStatement psmtx = conn.prepareStatement(sqlx);
		psmtx.setString(1, putOutNo);
		psmtx.setString(2, endDate);
		psmtx.setString(3, putOutNo);
		ResultSet rsx = psmtx.executeQuery();
		
		// 初始化迟延息计算基数值
		double FeeDeferredValue = 0d;
		double FeeInte = 0d;
		double FeeCorp=0d;
		
		double PayOverdueCorp=0d; //TolAMT
		double LoanBalance=0d; //逾期余额
		double OverdueInte=0d;  //表内逾期利息
		double PayOutFine=0d;
		double feeAccBalance=0d; //Limitsum
		String SubjectNo ="240101002"; //递延费用(等额服务费)科目
		double ConFee=0d;
		double PayInteFine=0d;
		double PayAcountAmt=0d; //holdbalance
		double feeCorpBalance=0d;
		double feeInteBacance=0d;
		String PayDate="";
		String feeSubjectDate =""; //费用科目发生日期
		double deferredFeeBalance=0d;  //递延费用(等额服务费)科目余额
		double payPrincipal = 0;

		// Only the first row is read. FeeCorp, FeeInte and FeeDeferredValue are the bases prorated
		// over FineDays below.
		if (rsx.next()) {
			rsx.getInt("putoutday");
			FeeDeferredValue = rsx.getDouble("feedeferredvalue");
			FeeInte = rsx.getDouble("feeinte");
			FeeCorp = rsx.getDouble("FeeCorp");
		    PayDate = rsx.getString("paydate");
		}
		
		rsx.close();
		psmtx.close();
		
		// When that next term falls due exactly on endDate and paydays is 80, no fee is prorated
		// for it.
		if(PayDate.equals(endDate)&&paydays == 80){
			FeeDeferredValue = 0;
			FeeInte =0;
			FeeCorp =0;
		}
		
		// The last term due before endDate supplies feeSubjectDate, where proration starts, and
		// the remaining consultancy fee.
		String sqly = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		// When no term falls before endDate the max subquery is null and no row matches.
		// feeSubjectDate then stays empty and ConFee stays 0.
		PreparedStatement psmty = conn.prepareStatement(sqly);
		psmty.setString(1, putOutNo);
		psmty.setString(2, endDate);
		psmty.setString(3, putOutNo);
		ResultSet rsy = psmty.executeQuery();
		if (rsy.next()) {
			feeSubjectDate = rsy.getString("paydate");
			ConFee = rsy.getDouble("confeeremain");
		}
		
		rsy.close();
		psmty.close();
		
	
		// TolAMT is overdue balance plus inner interest plus both fines. All of these are read
		// from business_putout by loanBankNo, not by the loan number.
		String sql2 = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,"+
		"(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
		
		PreparedStatement psmt2 = conn.prepareStatement(sql2);
		psmt2.setString(1, loanBankNo);
		
		ResultSet rs2 = psmt2.executeQuery();
		if (rs2.next()) {
			// The double named LoanBalance holds OverDueBalance. It is a plain number and not the
			// loan entity.
			LoanBalance = rs2.getDouble("OverDueBalance");
			OverdueInte=rs2.getDouble("PayInnerInte");
			PayAcountAmt=rs2.getDouble("holdbalance");
			rs2.getDouble("PayAmount1");
			rs2.getDouble("PayInnerInteFine");
			// PayOverdueCorp receives TolAMT, the four-column sum, and not an overdue principal
			// column.
			PayOverdueCorp =rs2.getDouble("TolAMT");
			// feeAccBalance receives Limitsum, which is the starting point of the amounts for
			// modes other than 3 and 4.
			feeAccBalance=rs2.getDouble("Limitsum");
			PayOutFine=rs2.getDouble("PayOutFine");
			PayInteFine =rs2.getDouble("PayInteFine");
		}

		rs2.close();
		psmt2.close();
		
		//获取累计未还服务费
		double feeTotalInte=0;
		double FeeTotalCorp=0;
		// Unpaid fee principal and fee interest of every term due by endDate. These are the base
		// for the amounts written to business_putout below.
		String sqly2 = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
		PreparedStatement psmty2 = conn.prepareStatement(sqly2);
		psmty2.setString(1, endDate);
		psmty2.setString(2, putOutNo);
		ResultSet rsy2 = psmty2.executeQuery();
		// Sums over no rows come back as null, which getDouble returns as 0.
		if (rsy2.next()) {
			FeeTotalCorp = rsy2.getDouble("corp");
			feeTotalInte = rsy2.getDouble("Inte");
		}
		rsy2.close();
		psmty2.close();
		
		//获取计息天数
		int FineDays =0; 
		// Fees are prorated on a 30-day month. FeeInte 90 over FineDays 10 gives 90 / 30 * 10 =
		// 30.00.
		FineDays=DateTools.getDays(feeSubjectDate, endDate);

		// SerialNo is transNo followed by the generated bill number, as in the other handlers.
		String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null); //交易流水号，唯一。

		// The local named Billno, transNo plus the generated number, goes into SerialNo. BillNo
		// gets the generated number alone.
		String Billno = transNo + serialNo;

		// 更新账户账户取数信息
		inputPara = SetInputPara(inputPara, "TransNo", transNo);
		inputPara = SetInputPara(inputPara, "BillNo", serialNo);

		inputPara = SetInputPara(inputPara, "SerialNo", Billno);
		inputPara = SetInputPara(inputPara, "AccDate", accDate);
		inputPara = SetInputPara(inputPara, "DeductType", "S");
		inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
		inputPara = SetInputPara(inputPara, "STerm", sterm);
		inputPara = SetInputPara(inputPara, "AheadNum", aheadNum);

		inputPara = SetInputPara(inputPara, "BillType", "08");			//台帐类型
		// PayDate is the last pay date before endDate, or the empty string when there is none.
		inputPara = SetInputPara(inputPara, "PayDate", feeSubjectDate);
		
		// Appends characters 11 to 18 of the current timestamp string to the accounting date. A
		// string shorter than 19 characters throws StringIndexOutOfBoundsException.
		inputPara = SetInputPara(inputPara, "SendDate", accDate+" "+StringFunction.getTodayNow().substring(11,19)); // 发送时间

		inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
		inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
		inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
		inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
		inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期

	
		inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); // 客户类型
		inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行代码
		inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());	//封顶利率业务类型

		// FeeDeferredValue 60 over FineDays 20 gives MonyInte 40.00, and FeeInte is prorated the
		// same way into PayMonyInte. ConFeeInte takes the remaining consultancy fee whole.
		inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(FeeDeferredValue / 30 * FineDays, 2));
		inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(FeeInte / 30 * FineDays, 2));
		inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(ConFee, 2));
		// An empty map leaves both balances at 0. A non-empty map must hold both subjects, since
		// calling doubleValue on a missing entry throws NullPointerException.
		HashMap balance = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
		if (balance.size() > 0) {
			deferredFeeBalance = NumberTools.toDouble(((Double) balance.get(SubjectNo)).doubleValue()); 		//递延费用(等额服务费)科目余额
			feeCorpBalance = NumberTools.toDouble(((Double) balance.get("112201009")).doubleValue()); 							//等额服务费本金科目余额
		}
		
		//查询还款信息表中未还本息
		PreparedStatement psmt_New=conn.prepareStatement(
				"select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,"+
				"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp "+
				"from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		
		// This sum is bounded by accDate, the original endDate, not by the possibly moved one.
		// getDouble turns a null sum into 0.
		psmt_New.setString(1, putOutNo);
		psmt_New.setString(2, accDate);
		ResultSet rs_New = psmt_New.executeQuery();
		if(rs_New.next()){
			payPrincipal = rs_New.getDouble("CorpInte");
			rs_New.getDouble("FeeCorp");
		}
		psmt_New.close();
		rs_New.close();
		
		//交易模式为3、4时，取代持部分的结算数据
		if("3".equals(loanBalance.getTransModle()) ||"4".equals(loanBalance.getTransModle())){
			// For modes 3 and 4 every term of the loan counts, with no date limit. CorpInte, built
			// from unpaid dc principal, dc interest and both dc fines, replaces payPrincipal.
			// PayOutAmt, the unpaid dc fines alone, becomes feeInteBacance.
			PreparedStatement psmt_DC=conn.prepareStatement(
					"select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte," +
					"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
					"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"+
					"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			
			psmt_DC.setString(1, putOutNo);
			
			ResultSet rs_DC = psmt_DC.executeQuery();
			if(rs_DC.next()){
				payPrincipal = rs_DC.getDouble("CorpInte");
				rs_DC.getDouble("CorpSum");
				rs_DC.getDouble("FeeCorp");
				feeInteBacance = rs_DC.getDouble("PayOutAmt");
			}
			psmt_DC.close();
			rs_DC.close();
		}
		
		// chargeBook08 carries payPrincipal for modes 2, 3 and 4 and is 0 for any other mode.
		double chargeBook08=0;
		// chargeBook08 takes payPrincipal from the mode 3 or 4 query when that query ran.
		// Otherwise it comes from the date-bounded sum.
		if("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle()) ||"4".equals(loanBalance.getTransModle())){
			chargeBook08=payPrincipal;
		}
		// Deferred fee left after removing the prorated part. A balance of 400 with
		// FeeDeferredValue 90 over 15 days gives 400 - 45 = 355.00.
		inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools.round(deferredFeeBalance - FeeDeferredValue / 30 * FineDays, 2)); // 递延费用(等额服务费)
		double LossBook=0;
		// Only mode 1 books TolAMT as PayDaiAmt and PayAmt. Other modes post 0.
		if("1".equals(loanBalance.getTransModle())){
			// For example, TolAMT 1200 in mode 1 books 1200.00 in both PayDaiAmt and PayAmt.
			LossBook = PayOverdueCorp;
		}
		inputPara = SetInputPara(inputPara, "PayDaiAmt", NumberTools.round(LossBook,2));
		inputPara = SetInputPara(inputPara, "PayAmt", NumberTools.round(LossBook,2));
		// Division binds before subtraction, so this is feeCorpBalance - FeeTotalCorp - FeeCorp /
		// 30 * FineDays. For example, 1000 - 200 - 60 / 30 * 15 = 770.00.
		inputPara = SetInputPara(inputPara, "PayCorpAmt", NumberTools.round(feeCorpBalance-FeeTotalCorp-FeeCorp / 30 * FineDays, 2));
		// PayDeferFeeAmt carries the same value as PayDeferFee under a second key.
		inputPara = SetInputPara(inputPara, "PayDeferFeeAmt", NumberTools.round(deferredFeeBalance - FeeDeferredValue / 30 * FineDays, 2)); // 递延费用(等额服务费)
		double outFineAmt = 0d;
		// Inner overdue interest less holdbalance. It can be negative.
		outFineAmt =OverdueInte-PayAcountAmt;
	
		// PayCorpFeeAmt repeats the PayCorpAmt value under another key.
		inputPara = SetInputPara(inputPara, "PayCorpFeeAmt", NumberTools.round(feeCorpBalance-FeeTotalCorp-FeeCorp / 30 * FineDays, 2));
		// PayDaiCorpInteAmt is chargeBook08 rounded, so it is 0 outside modes 2, 3 and 4.
		inputPara = SetInputPara(inputPara, "PayDaiCorpInteAmt", NumberTools.round(chargeBook08, 2));
		// Modes 3 and 4 build the amounts from overdue balance, inner interest, dc fines and both
		// fine columns, and PayAcountAmt then nets out chargeBook08. Other modes start from
		// Limitsum plus outFineAmt.
		if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())){
			// For example, overdue balance 1000, inner interest 20, dc fines 5, out fine 3 and
			// interest fine 2 give PayDaiChangAmt 1030, left unrounded. PayAcountAmt is 1030 less
			// chargeBook08, rounded.
			inputPara = SetInputPara(inputPara, "PayDaiChangAmt", LoanBalance+OverdueInte+feeInteBacance+PayOutFine+PayInteFine);
			inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(LoanBalance+OverdueInte+feeInteBacance+PayOutFine+PayInteFine-chargeBook08,2)); 
		}else{
			// For example, Limitsum 500, outFineAmt 10, chargeBook08 200 and fines 3 and 2 give
			// PayDaiChangAmt 715.00 and PayAcountAmt 515.00. The two differ by chargeBook08.
			inputPara = SetInputPara(inputPara, "PayDaiChangAmt", NumberTools.round(feeAccBalance+outFineAmt+chargeBook08+PayOutFine+PayInteFine,2));
			inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(feeAccBalance+outFineAmt+PayOutFine+PayInteFine, 2));
		}
		// The bracket cancels feeAccBalance, outFineAmt and chargeBook08. What remains is
		// feeCorpBalance - FeeCorp/30*FineDays - deferredFeeBalance -
		// FeeDeferredValue/30*FineDays, left unrounded. With 1000, 60, 400, 90 and 15 days that is
		// 1000 - 30 - 400 - 45 = 525.
		inputPara = SetInputPara(inputPara, "PayLossAmt", feeAccBalance+outFineAmt+feeCorpBalance-FeeCorp / 30 * FineDays+chargeBook08-deferredFeeBalance - FeeDeferredValue / 30 * FineDays-(feeAccBalance+outFineAmt+chargeBook08));
		
		//更新业务属性信息
		String sqlUpAttr = "UPDATE business_putout SET PayFeeInte=?"+",PayFeeCorp=?"+" WHERE serialno = ?";
		PreparedStatement psUpAttr = conn.prepareStatement(sqlUpAttr);
		// For example, feeTotalInte 100 with FeeInte 90 over 10 days stores 100 + 30 = 130, and
		// neither value is rounded here.
		psUpAttr.setDouble(1, feeTotalInte+(FeeInte / 30 * FineDays));
		psUpAttr.setDouble(2, FeeTotalCorp+(FeeCorp / 30 * FineDays));
		psUpAttr.setString(3, loanBankNo);
		// executeUpdate runs at once instead of being queued. This row therefore changes before
		// the payoff bill and ledger lines are flushed.
		psUpAttr.executeUpdate();
		psUpAttr.close();

		// CalcAheadPay builds the payoff bill from the map, which must be complete by this point.
		CalcAheadPay calc = new CalcAheadPay();
		calc.CalcBackBill(inputPara, backBill);
		backBill.InsertBackBill();
		// 把借据信息和还款信息放到类库中，以便生成台帐信息
		LedgerDeal(ledgerDetail, ledgerGeneral,
				inputPara, register("LoanBalance", loanBalance).register("BackBill", backBill));
		// No UpdateLedgerGeneral call follows the payoff, unlike most single-bill handlers.
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}

	// 回购款处理
	public void IrrRepayLoan(String transNo, String billNo, double AmountSum8,
			double ActualPayAmount1, double OutInteFineDiff, double InnerInteFineDiff,
			LoanBalance loanBalance, String recoverDate, String extra,
			Connection conn) throws Exception {

		// Books a type-07 buy-back bill for the loan given as billNo. The caller passes
		// loanBalance already loaded, and it is closed here.
		LedgerDetail handLedgerDetail = new LedgerDetail();
		LedgerGeneral HandledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();// 类库层
		loanBalance.OpenUpdateLoanBalance( conn);
		handLedgerDetail.OpenInsertLedgerDetail( conn);
		HandledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		backBill.OpenInsertBackBill( conn);
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
		
		// Fee balances written at payoff. Both stay 0 if business_putout has no row for billNo.
		String sql = "select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
		
		double PayFeeInte=0d;
		double PayFeeCorp=0d;
		double DaiAmt=0d;
	
		// The fee balances are rounded to cents as they are read, so the allocation below works on
		// rounded figures.
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		ResultSet rs = psmt.executeQuery();
		if (rs.next()) {
			
			PayFeeInte=NumberTools.round(rs.getDouble("payfeeinte"),2);
			PayFeeCorp=NumberTools.round(rs.getDouble("payfeecorp"),2);
			
		}
		
		rs.close();
		psmt.close();
		
		// The generated number becomes the new bill number. Prefixed with transNo, it also becomes
		// the serial number.
		String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null); // 交易流水号，唯一。
		String Billno = transNo + serialNo;

		// 更新账户账户取数信息
		inputPara = SetInputPara(inputPara, "TransNo", transNo);
		inputPara = SetInputPara(inputPara, "BillNo", serialNo);

		inputPara = SetInputPara(inputPara, "SerialNo", Billno);
		inputPara = SetInputPara(inputPara, "AccDate", recoverDate);
		inputPara = SetInputPara(inputPara, "DeductType", "S");
		inputPara = SetInputPara(inputPara, "PutOutNo", billNo);
		// STerm comes from the loan's current term, and AheadNum is fixed as the string "0".
		inputPara = SetInputPara(inputPara, "STerm", loanBalance.getSTerm());
		inputPara = SetInputPara(inputPara, "AheadNum", "0");

		inputPara = SetInputPara(inputPara, "BillType", "07");			//台帐类型
		inputPara = SetInputPara(inputPara, "PayDate", recoverDate);
		// SendDate is the recovery date plus the current time of day, cut from the timestamp
		// string the same way as in AutoPayOff.
		inputPara = SetInputPara(inputPara, "SendDate", recoverDate + " "+ StringFunction.getTodayNow().substring(11, 19));
		inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
		inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
		inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
		inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
		inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期
		inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); // 客户类型
		inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行代码
		inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());	//封顶利率业务类型

		// 依次冲抵服务费利息、服务费本金、表外罚息、表内罚息及其它金额，剩余部分记为垫款
		double remainAmt1;
		double LoanFeeInte;
		// For example, AmountSum8 100 with PayFeeInte 30 and PayFeeCorp 50 gives LoanFeeInte 30,
		// LoanFeeCorp 50 and 20 carried on to the fines.
		if (AmountSum8 > PayFeeInte) {
			remainAmt1 = AmountSum8 - PayFeeInte;
			LoanFeeInte = PayFeeInte;
		} else {
			LoanFeeInte = AmountSum8;
			remainAmt1 = 0d;
		}
		double remainAmt2;
		double LoanFeeCorp;
		// Fee principal only receives what is left once fee interest is covered in full.
		if (remainAmt1 > PayFeeCorp) {
			remainAmt2 = remainAmt1 - PayFeeCorp;
			LoanFeeCorp = PayFeeCorp;
		} else {
			LoanFeeCorp = remainAmt1;
			remainAmt2 = 0d;
		}
		double remainAmt3;
		double OutInteFine;
		// The outer fine and then the inner fine come next, each capped at the difference the
		// caller passed in.
		if (remainAmt2 > OutInteFineDiff) {
			remainAmt3 = remainAmt2 - OutInteFineDiff;
			OutInteFine = OutInteFineDiff;
		} else {
			OutInteFine = remainAmt2;
			remainAmt3 = 0d;
		}
		double remainAmt4;
		double InnerInteFine;
		if (remainAmt3 > InnerInteFineDiff) {
			remainAmt4 = remainAmt3 - InnerInteFineDiff;
			InnerInteFine = InnerInteFineDiff;
		} else {
			InnerInteFine = remainAmt3;
			remainAmt4 = 0d;
		}
		double remainAmt5;
		double ForSum;
		// Whatever remains after the other amount becomes DaiAmt. When nothing is left it stays 0.
		if (remainAmt4 > ActualPayAmount1) {
			remainAmt5 = remainAmt4 - ActualPayAmount1;
			ForSum = ActualPayAmount1;
		} else {
			ForSum = remainAmt4;
			remainAmt5 = 0d;
		}
        // For example, 200 against fee interest 30, fee principal 50, outer fine 10, inner fine 5
        // and other amount 20 books 30, 50, 10, 5 and 20. That leaves DaiAmt 85.
        if ( remainAmt5 > 0d) {
            DaiAmt=remainAmt5;           //剩余回购款用于垫款
        }
		
		// The fee, advance and other-amount keys are rounded to cents. The two fine keys carry the
		// unrounded allocations.
		inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(LoanFeeCorp,2));
		inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(LoanFeeInte,2));
		inputPara = SetInputPara(inputPara, "PayDaiAmt", NumberTools.round(DaiAmt,2));
		inputPara = SetInputPara(inputPara, "PayForSum", NumberTools.round(ForSum,2));
		inputPara = SetInputPara(inputPara, "ActualOutinteFine", OutInteFine);
		inputPara = SetInputPara(inputPara, "ActuaLinnerInteFine", InnerInteFine);
		
		
		//更新业务属性信息
		String sqlUpAttr = "UPDATE business_putout SET PayFeeInte=PayFeeInte-?"+",PayFeeCorp=PayFeeCorp-?"+" WHERE serialno = ?";
		PreparedStatement psUpAttr = conn.prepareStatement(sqlUpAttr);
		psUpAttr.setDouble(1, LoanFeeInte);
		psUpAttr.setDouble(2, LoanFeeCorp);
		psUpAttr.setString(3, billNo);
		psUpAttr.executeUpdate();
		psUpAttr.close();
		
		// As with the payoff, CalcAheadPay builds the bill, a new row is inserted rather than
		// updated, and no profit step follows.
		CalcAheadPay calc = new CalcAheadPay();
		calc.CalcBackBill(inputPara, backBill);
		backBill.InsertBackBill();
		// 把借据信息和还款信息放到类库中，以便生成台帐信息
		LedgerDeal(handLedgerDetail, HandledgerGeneral,
				inputPara, register("LoanBalance", loanBalance).register("BackBill", backBill));
		handLedgerDetail.executeBatch();
		HandledgerGeneral.executeBatch();
		backBill.executeBatch();

		loanBalance.close();
		handLedgerDetail.close();
		HandledgerGeneral.close();
		backBill.close();
	}
	
			
	// 放款处理
	public void AutoIrrPutOut( String transNo,
			String putOutSerialNo, String sendDate, Connection conn) throws Exception {
		// Posts the disbursement entries and a type-01 bill for putOutSerialNo. Any failure rolls
		// back the connection before rethrowing.
		try{
			DateTools.getStringDate(sendDate);
			// The new bill number is taken before any write, so a failure later in the try block
			// still uses it up.
			String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null); // 交易流水号，唯一。
			String Billno = transNo + serialNo;

			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral HandledgerGeneral = new LedgerGeneral();
			BackBill backBill = new BackBill();// 类库层
			LoanBalance loanBalance = new LoanBalance(); // 借据子类
			backBill.OpenInsertBackBill( conn);
			loanBalance.OpenUpdateLoanBalance( conn);
			ledgerDetail.OpenInsertLedgerDetail( conn);
			HandledgerGeneral.OpenUpAndInLedgerGeneral( conn);
	
			// 根据借据号查询借据的实时信息
			loanBalance.SetLoanBalance(putOutSerialNo, conn);
			// TolFee is the loan's total fee value as loaded, and it is read before the fee list
			// is replaced.
			double TolFee = loanBalance.getFeeTolValue();
	
			//用费用类重组费用金额
			AcctFeeInfo feeInfo = new AcctFeeInfo();
			// The fee list must be set on loanBalance before the two AcctFeeInfo lookups, which
			// read it from there.
			loanBalance.setFeeList(feeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(),"Loan",conn));
			// The loan's PayAmount1 is set to the amount of fee code 002 from the fresh fee list.
			loanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(loanBalance,"002"));
			// AccountFee totals the type-01 fees and feeds the FeeAmt key.
			double AccountFee=AcctFeeInfo.getFeeAmtByType(loanBalance,"01");
	
			// 更新账户账户取数信息
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
			// PayFeeAmt is the rounded total fee value and FeeAmt the total of type-01 fees.
			// insertBackBillDC copies them into AccountFee and AccountOpenFee.
			inputPara = SetInputPara(inputPara, "PayFeeAmt", NumberTools.round(TolFee,2));
			inputPara = SetInputPara(inputPara, "FeeAmt", AccountFee);
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillType", "01");			//台帐类型
			inputPara = SetInputPara(inputPara, "AccDate", sendDate);
			inputPara = SetInputPara(inputPara, "PayDate", sendDate);
			inputPara = SetInputPara(inputPara, "PutOutNo", putOutSerialNo);
			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
			inputPara = SetInputPara(inputPara, "BillNo", serialNo);
			inputPara = SetInputPara(inputPara, "SerialNo", Billno);
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行代码
			// The AccountFee key holds TolFee unrounded, while PayFeeAmt holds it rounded to
			// cents. FeeAmt is set a second time to the same value.
			inputPara = SetInputPara(inputPara, "AccountFee", TolFee);
			inputPara = SetInputPara(inputPara, "FeeAmt", AccountFee);
			// SendDate is the current timestamp, while AccDate and PayDate take sendDate.
			inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
			inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());	//封顶利率业务类型
	
			// LedgerDeal runs before the bill row exists. The bill is written by insertBackBillDC
			// only after the ledger flush.
			LedgerDeal( ledgerDetail, HandledgerGeneral,inputPara,
					register("LoanBalance", loanBalance).register("BackBill",backBill) );
	
			ledgerDetail.executeBatch();
			HandledgerGeneral.executeBatch();
			// Runs after the ledger flush, and flushes and closes backBill itself.
			insertBackBillDC(loanBalance,backBill, sendDate, serialNo,inputPara);
			loanBalance.close();
			ledgerDetail.close();
			HandledgerGeneral.close();	
			// feeInfo is closed last, after the writers.
			feeInfo.close();
		}catch (Exception e) {
			// Rollback undoes every statement on conn since its last commit, not only this call's
			// work. Nothing is committed here on success.
			conn.rollback();
			throw e;
		}

	}

	// 插入放款回单
	public void insertBackBillDC(LoanBalance loanBalance, 
			BackBill backBill, String accDate, String billNo,
			HashMap<String, AttributeField> inputPara) throws Exception {
		// Builds an already processed (status "1") type-01 bill, with term, early-repayment number
		// and every interest field at 0.
		backBill.setPutOutNo(loanBalance.getPutOutNo()); // 借据号
		// billNo here is the bare generated number, while the map's SerialNo carries the transNo
		// prefix.
		backBill.setBillNo(billNo); // 回单号
		backBill.setCurrency(loanBalance.getCurrency()); // 币种
		backBill.setBillType("01"); // 台帐类型
		backBill.setSTerm(0); // 当前期
		backBill.setAheadNum(0); // 提前还款期
		backBill.setTerm(0); // 当前期
		// PayDate and AccDate both take the disbursement date passed in.
		backBill.setPayDate(accDate); // 应还款日
		backBill.setAccDate(accDate);
		backBill.setPayInte(0d); // 应缴正常利息
		backBill.setActualInte(0d); // 实收正常利息
		backBill.setPayInnerInte(0d); // 应缴表内逾期利息
		backBill.setActualInnerInte(0d); // 实缴表内逾期利息
		backBill.setPayOutInte(0d); // 应缴表外逾期利息
		backBill.setActualOverdueCorp(0d); // 实收表内逾期本金
		backBill.setActualOutInte(0d); // 实收表外逾期利息
		backBill.setPayInnerInteFine(0d); // 应缴表内逾期罚息
		backBill.setPayOutInteFine(0d); // 应缴表外逾期罚息
		backBill.setActualInnerInteFine(0d); // 实收表内逾期罚息
		backBill.setActualOutInteFine(0d); // 实收表外逾期罚息
		backBill.setBillStatus("1"); // 回单状态
		// AccountFee takes the rounded total fee and AccountOpenFee the type-01 total, both read
		// back from the map by key.
		backBill.setAccountFee(getDoubleInputPara(inputPara,"PayFeeAmt"));
		backBill.setAccountOpenFee(getDoubleInputPara(inputPara,"FeeAmt"));
		// SendDate is read from the clock again, so it can differ slightly from the SendDate key
		// in the map.
		backBill.setSendDate(StringFunction.getTodayNow());
		// The insert is queued, flushed and the writer closed in one go. AutoIrrPutOut does not
		// touch backBill after this call.
		backBill.InsertBackBill();
		backBill.executeBatch();	
		backBill.close();
	}

	// IRR专用,提前还款处理
	public void HandIRRAheadPayAcc( String transNo, String billNo,
			String extra, Connection conn) throws Exception {
		
		// Books a type-06 early-repayment bill under a new bill number for an unprocessed type-21
		// bill. The original bill row is not updated here.
		String serialNo = "";
		String receiptno = "";
		String channel= "";
		// These hold the fee bases of the next term after the bill's AccDate, filled from the
		// schedule below. All stay 0 when no row is found.
		double feeAmiterm=0d;
		double deferredValue=0d;
		double feeInte=0d;
		double payAmount1=0d;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral handLedgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		// backBill opens both its update and its insert statement, and this method queues only the
		// insert for the new bill.
		backBill.OpenUpdateBackBill( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		loanBackStatus.OpenInsertLoanBackStatus( conn);
		loanBackStatus.OpenDeleteLoanBackStatus( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		handLedgerGeneral.OpenUpAndInLedgerGeneral( conn);
		backBill.OpenInsertBackBill( conn);
		
		String putOutSerialNo = "";
		// This lookup has no status filter, so the loan, AccDate and channel come from the type-21
		// bill whatever its status. The status is tested by the later query.
		String sql21 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "
				+ "  from back_bill bb where bb.billtype='21' and bb.billno='" + StringEscapeUtils.escapeSql(billNo) + "' ";
		Statement statement21 = conn.createStatement();
		ResultSet rs21 = statement21.executeQuery(sql21);
		if (rs21.next()) {
			
			putOutSerialNo = rs21.getString("PutOutNo");
			rs21.getDouble("ActualOverdueCorp");
			// receiptno holds the bill's AccDate, which is the cutoff for the term lookups below.
			receiptno = rs21.getString("AccDate");
			channel = rs21.getString("TranSchannel");	
		}
		rs21.close();
		statement21.close();
	
		// 根据借据号查询借据的实时信息
		loanBalance.SetLoanBalance(putOutSerialNo, conn);
		
		// nvl makes a loan with no earlier term fall back to term 1.
		String sqlx = "select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)";
		PreparedStatement psmtx = conn.prepareStatement(sqlx);
		psmtx.setString(1, putOutSerialNo);
		psmtx.setString(2, putOutSerialNo);
		psmtx.setString(3, receiptno);
		ResultSet rsx = psmtx.executeQuery();
		
		// With no row for that term, deferredValue, feeInte and payAmount1 stay 0. MonyInte,
		// PayMonyInte and PayPauntFeeAmt then all come out as 0.
		if(rsx.next()) {
			rsx.getInt("putoutday");
			deferredValue = rsx.getDouble("feedeferredvalue");
			feeInte = rsx.getDouble("feeinte");
			payAmount1 = rsx.getDouble("payamount1");
		}
		
		rsx.close();
		psmtx.close();
		
		// One of the branches below sets OutFeeCorp, OutFeeInte and OutDate. The values come
		// either from the fee list or from the schedule row of the last term due before the bill's
		// AccDate.
		double	OutFeeInte=0d;
		double	OutFeeCorp=0d;
		String	OutDate=""; 
				// On the first term, or when no term is due before the bill's AccDate, the
				// proration start date and fee bases come from the fee list. Otherwise they come
				// from the last term due before that date.
				if(loanBalance.getSTerm()==1){
					//首期取费用信息
					AcctFeeInfo feeInfo = new AcctFeeInfo();
					// The fee list is set on loanBalance before AcctFeeInfo reads it, as in
					// AutoIrrPutOut.
					loanBalance.setFeeList(feeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(),"Loan",conn));
					// OutFeeCorp becomes the type-01 fee total and OutFeeInte the loan's total fee
					// value. OutDate becomes the disbursement date, where proration then starts.
					OutFeeCorp=AcctFeeInfo.getFeeAmtByType(loanBalance,"01");
					OutFeeInte=loanBalance.getFeeTolValue();
					OutDate=loanBalance.getPutOutDate();
				}else{
					//从还款计划表取余额
					String sql2 = "select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)";
					PreparedStatement psmt2 = conn.prepareStatement(sql2);
					psmt2.setString(1, putOutSerialNo);
					psmt2.setString(2, putOutSerialNo);
					psmt2.setString(3, receiptno);
					ResultSet rs2 = psmt2.executeQuery();
					if (rs2.next()){
						OutFeeCorp = rs2.getDouble("confeeremain");
						OutFeeInte = rs2.getDouble("feeremaincorp");
						OutDate = rs2.getString("paydate");
					}else{
						// When no term is due before AccDate, this fallback does the same as the
						// first-term branch.
						AcctFeeInfo feeInfo = new AcctFeeInfo();
						loanBalance.setFeeList(feeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(),"Loan",conn));
						OutFeeCorp=AcctFeeInfo.getFeeAmtByType(loanBalance,"01");
						OutFeeInte=loanBalance.getFeeTolValue();
						OutDate=loanBalance.getPutOutDate();
					}
					rs2.close();
					psmt2.close();
				}
		
		// Only an unprocessed type-21 bill goes on to be booked.
		String sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
			+ "PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno"
			+ " FROM Back_Bill"
			+ " WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		ResultSet rs = psmt.executeQuery();
		
		if (rs.next()) {
			
			// The new number is taken only after a bill matches.
			String newBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null); // 新回单号
			// SerialNo uses the source bill number, so the new bill's number and its serial are
			// built from different values.
			serialNo = transNo + billNo;

			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", newBillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			// Term takes the same value as STerm.
			inputPara = SetInputPara(inputPara, "Term", rs.getInt("STerm"));

			inputPara = SetInputPara(inputPara, "BillType", "06");			//台帐类型
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // 发送时间

			// The new early-repayment number is one past the loan's current value.
			loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);		//提前还款期数递增
			// The incremented value is set on loanBalance itself, so the entity registered with
			// LedgerDeal carries the new early-repayment number too.
			inputPara = SetInputPara(inputPara, "AheadNum", loanBalance.getAheadNum());
			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					loanBalance.getTopBusinessType());	//封顶利率业务类型
			inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte")); // 应缴正常利息
			inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte")); // 实收正常利息
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp")); // 应缴表内逾期本金
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")); // 实收表内逾期本金
			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1")); // 应收其它金额
  		    inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1")); // 实收其它金额
  			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行备案号
			// Poundage goes into three keys: Poundage, LateFeeAmt, and PayFeeCorpInte after adding
			// the paid other amount.
			inputPara = SetInputPara(inputPara, "Poundage", rs.getDouble("Poundage")); // 手续费
			inputPara = SetInputPara(inputPara, "batchserialno", rs.getString("batchserialno"));
			inputPara = SetInputPara(inputPara, "TranSchannel", channel);				//渠道
  			// PeriodAmount1 repeats the paid other amount.
  			inputPara = SetInputPara(inputPara, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
  			
			//获取费用计算天数
  			int	feesects=DateTools.getDays(OutDate,rs.getString("AccDate"));
  			
  			//按天数计算递延费用
  			feeAmiterm=deferredValue/30*feesects;  		
     		// Deferred value 60 over 45 days gives 60 / 30 * 45 = 90.00.
     		inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(feeAmiterm,2)); //迟延息
	    	// For example, feeInte 45 over 40 days gives PayMonyInte 60.00.
	    	inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(feeInte/30*feesects,2));
     		// ConFeeInte takes OutFeeCorp whole, without proration.
     		inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(OutFeeCorp,2));
  		
     		//获取递延费用科目余额
     		double deferredFee=0;
     		HashMap balance1 = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
     		// An empty balance map leaves deferredFee at 0. A non-empty one must contain the
     		// chosen subject.
     		if (balance1.size() > 0) {	
     			// Business type 020 with this bank code reads subject 240103002, and every other
     			// loan reads 240101002. Unboxing a missing entry throws NullPointerException.
     			if ("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())) {
     				deferredFee = (Double) balance1.get("240103002");
     			} else {
     				deferredFee = (Double) balance1.get("240101002"); 	//递延费用(等额服务费)科目余额
     			}
     		} 
     		// Deferred fee balance left after this period's share is removed.
     		inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools.round(deferredFee- feeAmiterm,2));
     		// PayFeeInte repeats the PayMonyInte value, and PayFeeCorp takes OutFeeInte rounded.
     		inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(feeInte/30*feesects,2));
     		inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(OutFeeInte,2));
     		inputPara = SetInputPara(inputPara, "LateFeeAmt", rs.getDouble("Poundage"));
     		// PayFeeCorpInte is the poundage plus the paid other amount.
     		inputPara = SetInputPara(inputPara, "PayFeeCorpInte", rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
	    	// The next term's payable other amount is prorated the same way, so 30 over 15 days
	    	// gives 15.00.
	    	inputPara = SetInputPara(inputPara, "PayPauntFeeAmt", NumberTools.round(payAmount1/30*feesects,2));
	    		
			CalcAheadPay calc = new CalcAheadPay();
			// CalcAheadPay builds the type-06 bill from the map, and the batch serial number is
			// set on the bill afterwards.
			calc.CalcBackBill(inputPara, backBill);
			backBill.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
			backBill.InsertBackBill();
			// 把借据信息和还款信息放到类库中，以便生成台帐信息
			LedgerDeal(ledgerDetail, handLedgerGeneral,  inputPara,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			// The flush order matches the other handlers: bill, schedule, loan, ledger detail,
			// general ledger.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			handLedgerGeneral.executeBatch();
			// 处理利润
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		}
		
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		handLedgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (psmt != null) {
			psmt.close();
		}
	}
	// 提前还款处理
	public void HandAheadPayAcc(String transNo, String billNo, String extra,
			Connection conn) throws Exception {

		// Applies an unprocessed type-21 early-repayment bill in place and rebuilds the loan's
		// schedule.
		String serialNo = "";
		String channel= "";
		// aheadCorp is the early principal paid. It is taken from the type-21 bill's
		// ActualOverdueCorp and checked against the loan's balance.
		double aheadCorp = 0d;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral handLedgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		backBill.OpenUpdateBackBill( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		loanBackStatus.OpenInsertLoanBackStatus( conn);
		loanBackStatus.OpenDeleteLoanBackStatus( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		handLedgerGeneral.OpenUpAndInLedgerGeneral( conn);
		
		// The temp-table delete and insert statements are opened alongside the regular ones for
		// the copy made before the schedule is deleted.
		loanBackStatus.OpenDeleteLoanBackStatusTemp( conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp( conn);
		
		
		String putOutSerialNo = "";
		// This lookup has no status filter either. The balance check below therefore also runs for
		// a bill that was already processed.
		String sql21 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "
				+ " from back_bill bb where bb.billtype='21' and bb.billno='" + StringEscapeUtils.escapeSql(billNo) + "' ";
		Statement statement21 = conn.createStatement();
		ResultSet rs21 = statement21.executeQuery(sql21);
		if (rs21.next()) {
			
			putOutSerialNo = rs21.getString("PutOutNo");
			aheadCorp = rs21.getDouble("ActualOverdueCorp");
			channel = rs21.getString("TranSchannel");	
		}
		rs21.close();
		statement21.close();
	
		// 根据借据号查询借据的实时信息
		loanBalance.SetLoanBalance(putOutSerialNo, conn);
		
		// Except for the one listed line ID, early principal may not exceed normal plus overdue
		// balance. Both sides are compared after rounding to cents.
		if(!"RL20150629000003".equals(loanBalance.getLineID()) && NumberTools.round(aheadCorp, 2)>
		NumberTools.round(loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), 2)){
			// For example, normal balance 800 and overdue 100 give a cap of 900.00. An early
			// principal of 900.01 throws, while 900.004 rounds to 900.00 and passes.
			throw new Exception("借据号"+putOutSerialNo+"提前还款本金大于正常余额，请检查！");
		}
		
		// The schedule rows are replaced below, once an unprocessed bill matches.
		
		String sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
				+ "PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge"
				+ " FROM Back_Bill"
				+ " WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		ResultSet rs = psmt.executeQuery();
		
		if (rs.next()) {
			
			serialNo = transNo + billNo;

			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			// BillNo keeps the source number because the bill row is updated in place.
			inputPara = SetInputPara(inputPara, "BillNo", billNo);
			inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "Term", rs.getInt("STerm"));

			// BillType is copied from the bill, so the updated row stays type 21.
			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // 发送时间

			loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);		//提前还款期数递增
			// AheadNum is the incremented value. It was set on loanBalance first, so the
			// calculators and LedgerDeal see the same number.
			inputPara = SetInputPara(inputPara, "AheadNum", loanBalance.getAheadNum());
			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期
			inputPara = SetInputPara(inputPara, "TopBusinessType",
					loanBalance.getTopBusinessType());	//封顶利率业务类型
			inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte")); // 应缴正常利息
			inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte")); // 实收正常利息
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp")); // 应缴表内逾期本金
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")); // 实收表内逾期本金
			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1")); // 应收其它金额
  		    inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1")); // 实收其它金额
  			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行备案号
			inputPara = SetInputPara(inputPara, "Poundage", rs.getDouble("Poundage")); // 手续费
			inputPara = SetInputPara(inputPara, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "TopBusinessType",
							loanBalance.getTopBusinessType());	//封顶利率业务类型
			inputPara = SetInputPara(inputPara, "TranSchannel", channel);				//渠道
  			double FeeAmt = 0;
  			// FeeAmt is the balance of the fee subject picked by business type and bank code.
  			// FeeInte is the paid other amount above it: 150 paid against a balance of 100 gives
  			// 50.
  			HashMap balance = LedgerGeneral.getBalance(putOutSerialNo, "LAS", conn);
  			// Business type 020 with this bank code reads subject 112205004, and every other loan
  			// reads 112201001. The balance map here is fetched with the extra "LAS" argument.
  			if ("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
  				FeeAmt = NumberTools.toDouble((Double) balance.get("112205004"));
			} else {
				FeeAmt = NumberTools.toDouble((Double) balance.get("112201001"));
			}
			
     		inputPara = SetInputPara(inputPara, "FeeInte", rs.getDouble("ActualPayAmount1")-FeeAmt); //服务费部分
  			
     		double AvgFeeAmt = 0;
     		// AvgFeeAmt is nonzero only for this bank code with business type 1010160.
     		if (loanBalance.getBankCodeNo().equals("RL20150105000002")
     				&& loanBalance.getBusinessType().equals("1010160")) {
     			// doubleValue throws NullPointerException if subject 240101001 is missing from the
     			// balance map.
     			AvgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
     		}
    
     		// AvgInte is always 0 in this handler.
     		inputPara = SetInputPara(inputPara, "AvgFeeAmt", AvgFeeAmt);
     		inputPara = SetInputPara(inputPara, "AvgInte", 0.0d);
			// The temp copy for the loan is cleared and refilled before the schedule rows are deleted.
			loanBackStatus.DeleteLoanBackStatusTemp(putOutSerialNo, conn);
			// DeleteLoanBackStatus is passed extra, which is the serial number execute hands down.
			loanBackStatus.InsertLoanBackStatusTemp(putOutSerialNo, conn);
			loanBackStatus.DeleteLoanBackStatus(putOutSerialNo, extra, conn);
			CalcAheadPay calc = new CalcAheadPay();
			calc.CalcBackBill(inputPara, backBill);
			// The schedule and balance calculators must run before their writers queue the insert
			// and update.
			calc.CalcLoanBackStatus(inputPara, loanBackStatus);
			//更新借据表余额
			calc.CalcPreLoanBalance(inputPara, loanBalance);
			// The new schedule rows are queued for insert only after the old rows were deleted
			// above.
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();
			// 把借据信息和还款信息放到类库中，以便生成台帐信息
			LedgerDeal(ledgerDetail, handLedgerGeneral,  inputPara,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			handLedgerGeneral.executeBatch();
			//处理利润
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		
		}
		
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		handLedgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (psmt != null) {
			psmt.close();
		}
	}

	// 减免金额处理
	public void HandFreePayAmount(String transNo, String billNo,
			String extra, Connection conn) throws Exception {
		// Books a waiver bill under a new bill number. The number is taken before the source bill
		// is read, so it is used up even when no type-21 bill matches.
		String serialNo = ""; // 交易流水号，唯一。
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral handLedgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		backBill.OpenUpdateBackBill( conn);
		backBill.OpenInsertBackBill( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		// The general ledger opens its update and insert statements separately here, instead of
		// the combined statement the other handlers use.
		handLedgerGeneral.OpenUpdateLedgerGeneral( conn);
		handLedgerGeneral.OpenInsertLedgerGeneral( conn);
		
		// There is no BillStatus filter, so a type-21 bill is read whether processed or not.
		// Nothing in this method changes the source bill.
		String sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
				+ "PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
				+ "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
				+ "FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "
				+ " FROM Back_Bill"
				+ " WHERE BillType='21' and BillNo=?  ";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		ResultSet rs = psmt.executeQuery();
		if (rs.next()) {
			// The serial joins transNo and the newly generated number, not the source bill number.
			String newSerialNo = transNo + serialNo;
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", serialNo);

			inputPara = SetInputPara(inputPara, "SerialNo", newSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			// 2006 gives bill type 16 and 2005 gives type 15. Any other transNo leaves BillType
			// and all the Free fields out of the map.
			if (transNo.equals("2006")) {
				// Both supported codes copy the same six waiver amounts, and only the bill type
				// differs.
				inputPara = SetInputPara(inputPara, "BillType", "16");
				inputPara = SetInputPara(inputPara, "FreePayAmount", rs.getDouble("FreePayAmount"));
				inputPara = SetInputPara(inputPara, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				inputPara = SetInputPara(inputPara, "FreePayCorp", rs.getDouble("FreePayCorp"));
				inputPara = SetInputPara(inputPara, "FreePayInte", rs.getDouble("FreePayInte"));
				inputPara = SetInputPara(inputPara, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				inputPara = SetInputPara(inputPara, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}
			if (transNo.equals("2005")) {
				inputPara = SetInputPara(inputPara, "BillType", "15");
				inputPara = SetInputPara(inputPara, "FreePayAmount", rs.getDouble("FreePayAmount"));
				inputPara = SetInputPara(inputPara, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				inputPara = SetInputPara(inputPara, "FreePayCorp", rs.getDouble("FreePayCorp"));
				inputPara = SetInputPara(inputPara, "FreePayInte", rs.getDouble("FreePayInte"));
				inputPara = SetInputPara(inputPara, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				inputPara = SetInputPara(inputPara, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("Transchannel"));
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
			// 根据借据号查询借据的实时信息
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());// 封顶利率业务类型

			CalcAheadPay calc = new CalcAheadPay();
			// CalcAheadPay builds the waiver bill, and only its insert is queued.
			calc.CalcBackBill(inputPara, backBill);
			backBill.InsertBackBill();
			// BackBill is registered before LoanBalance here, the reverse order of the other
			// handlers.
			LedgerDeal(ledgerDetail, handLedgerGeneral, inputPara,
					register("BackBill", backBill).register("LoanBalance", loanBalance));
			// No loan update statement is opened or queued here. Only the bill and the ledger
			// lines are flushed before the profit step.
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			handLedgerGeneral.executeBatch();
			// 处理利润
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		handLedgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (psmt != null) {
			psmt.close();
		}
	}

	// IRR专用,手动顾问费还款
	public void IRRHandPayConFee( String transNo, String billNo, String extra,
			Connection conn) throws Exception {
		
		// Inserts a newly numbered bill for an unprocessed consultancy-fee bill. The original bill
		// row is left as it is.
		String serialNo = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral HandledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		backBill.OpenInsertBackBill( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		HandledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

		// Unlike HandPayConFee, this handler runs no subject balance check before booking.
		String sql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				+ " FROM Back_Bill"
				+ " WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		ResultSet rs = psmt.executeQuery();
		if (rs.next()) {
			String newBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null); // 新回单号
			// SerialNo is built from the new number here, whereas HandIRRAheadPayAcc builds it
			// from the source bill number.
			serialNo = transNo + newBillNo;
			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", newBillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "B");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));

			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType")); //台帐类型
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // 发送时间
			// 根据借据号查询借据的实时信息
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); //币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			// Of the handlers here, only the four consultancy-fee handlers set DisDate.
			inputPara = SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());//宽限期
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());//银行代码
			inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); // 客户类型
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			
			inputPara = SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee")); // 应收财务顾问费
			inputPara = SetInputPara(inputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee")); // 实收财务顾问费
			inputPara = SetInputPara(inputPara, "TopBusinessType",
										loanBalance.getTopBusinessType());	//封顶利率业务类型
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			
			// CalcLoanPay fills the new bill from the consultancy fee keys. The loan update is
			// then queued without any calculator pass.
			CalcLoanPay calc = new CalcLoanPay();
			calc.CalcBackBill(inputPara, backBill);
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			// 把借据信息和还款信息放到类库中，以便生成台帐信息
			LedgerDeal(ledgerDetail, HandledgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			backBill.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			HandledgerGeneral.executeBatch();
			// 处理利润
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		HandledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (psmt != null) {
			psmt.close();
		}
	}
	// 手动顾问费还款
	public void HandPayConFee( String transNo, String billNo, String extra,
			Connection conn) throws Exception {
		// Updates the unprocessed consultancy-fee bill in place, after confirming that the bill's
		// interest subject balance covers ActualConsultFee.
		String serialNo = ""; // 交易流水号，唯一。
		LedgerDetail handLeddgerDetail = new LedgerDetail();
		LedgerGeneral HandledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		backBill.OpenUpdateBackBill( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		handLeddgerDetail.OpenInsertLedgerDetail( conn);
		HandledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
		
		String sql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				+ " FROM Back_Bill"
				+ " WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		
		ResultSet rs = psmt.executeQuery();
		if (rs.next()) {
			// For example, a balance of 300 on the bill's subject passes an ActualConsultFee of
			// 300 and fails 300.01. A failure throws before anything is queued.
			boolean validate = checkBalance(
					rs.getString("PutOutNo"), rs.getString("InteSubjectNo"), rs
							.getDouble("ActualConsultFee"), conn);
			if (validate) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// The serial joins transNo and the source bill number, and the bill keeps its own
			// number.
			serialNo = transNo + billNo; // 交易流水号，唯一。
			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", billNo);
			inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));

			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType")); //台帐类型
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // 发送时间
			// 根据借据号查询借据的实时信息
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); //币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());//宽限期
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());//银行代码
			inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); // 客户类型
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee")); // 应收财务顾问费
			inputPara = SetInputPara(inputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee")); // 实收财务顾问费

			inputPara = SetInputPara(inputPara, "TopBusinessType",
									loanBalance.getTopBusinessType());	//封顶利率业务类型
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			
			CalcLoanPay calc = new CalcLoanPay();
			calc.CalcBackBill(inputPara, backBill);
			// UpdateBackBill rewrites the source bill in place, whereas IRRHandPayConFee inserts a
			// new one.
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			// 把借据信息和还款信息放到类库中，以便生成台帐信息
			LedgerDeal(handLeddgerDetail, HandledgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			backBill.executeBatch();
			loanBalance.executeBatch();
			handLeddgerDetail.executeBatch();
			HandledgerGeneral.executeBatch();
			// 处理利润
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		backBill.close();
		loanBalance.close();
		handLeddgerDetail.close();
		HandledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (psmt != null) {
			psmt.close();
		}
	}

	//IRR专用,手动顾问费及其它金额处理
	public void IRRHandPrePayConFee( String transNo,
			String billNo, String extra, Connection conn) throws Exception {
		
		// Works on an already processed bill (BillStatus '1'). It inserts a type-00 bill whose
		// number is transNo followed by billNo.
		String serialNo = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral handLedgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		backBill.OpenUpdateBackBill( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		handLedgerGeneral.OpenUpAndInLedgerGeneral( conn);
		backBill.OpenInsertBackBill( conn);
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

		String sql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				+ " FROM Back_Bill"
				+ " WHERE BillNo=? AND BillStatus='1' ";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		ResultSet rs = psmt.executeQuery();
		if (rs.next()) {
			serialNo = transNo + billNo; 
			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			// BillNo and SerialNo get the same string, transNo followed by the source number.
			inputPara = SetInputPara(inputPara, "BillNo", serialNo);
			inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));

			inputPara = SetInputPara(inputPara, "BillType", "00"); //台帐类型
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // 发送时间
			// 根据借据号查询借据的实时信息
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); //币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());//宽限期
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());//银行代码
			inputPara = SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee")); // 应收财务顾问费
			inputPara = SetInputPara(inputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee")); // 实收财务顾问费
			// The payable and paid other amounts travel with the consultancy fee keys.
			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); // 客户类型
			
			inputPara = SetInputPara(inputPara, "TopBusinessType",
									loanBalance.getTopBusinessType());	//封顶利率业务类型
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			
			CalcLoanPay calc = new CalcLoanPay();
			calc.CalcBackBill(inputPara, backBill);
			// A new bill is inserted, and the processed source bill is not updated.
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail, handLedgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			backBill.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			handLedgerGeneral.executeBatch();
			//处理利润
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		}
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		handLedgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (psmt != null) {
			psmt.close();
		}
	}
	//手动顾问费及其它金额处理
	public void HandPrePayConFee( String transNo, String billNo, String extra,
			Connection conn) throws Exception {
		// Updates an unprocessed fee bill in place after two checks. One subject balance must
		// cover the paid consultancy fee and another must cover the paid other amount, with the
		// subject pair chosen by business type 020 and one bank code. The bill then goes through
		// CalcLoanPay, LedgerDeal, the flushes and the profit step, as in HandPayConFee.
		String serialNo = ""; 
		LedgerDetail handLedgerDetail = new LedgerDetail();
		LedgerGeneral handledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		backBill.OpenUpdateBackBill( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		handLedgerDetail.OpenInsertLedgerDetail( conn);
		handledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
		String sql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				+ " FROM Back_Bill"
				+ " WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		ResultSet rs = psmt.executeQuery();
		if (rs.next()) {
			// The loan is loaded first because the subject pair depends on its business type and
			// bank code. It is loaded a second time after the checks.
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// Both subject balances must cover the paid amounts. The subject pair depends on
			// business type 020 with this bank code.
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
				// Subject 112205006 must cover ActualConsultFee and 112205005 must cover
				// ActualPayAmount1. Either failing check throws before anything is queued.
				boolean validate = checkBalance(
						rs.getString("PutOutNo"), "112205006", rs
								.getDouble("ActualConsultFee"), conn);
				if (validate) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				boolean validate1 = checkBalance(
						rs.getString("PutOutNo"), "112205005", rs
								.getDouble("ActualPayAmount1"), conn);
				if (validate1) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				// All other loans check 112201006 against the consultancy fee and 112201005
				// against the other amount.
				boolean validate = checkBalance(
						rs.getString("PutOutNo"), "112201006", rs
								.getDouble("ActualConsultFee"), conn);
				if (validate) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				boolean validate1 = checkBalance(
						rs.getString("PutOutNo"), "112201005", rs
								.getDouble("ActualPayAmount1"), conn);
				if (validate1) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			serialNo = transNo + billNo; 
			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", billNo);
			inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));

			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType")); //台帐类型
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // 发送时间
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); //币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());//宽限期
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());//银行代码
			inputPara = SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee")); // 应收财务顾问费
			inputPara = SetInputPara(inputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee")); // 实收财务顾问费
			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); // 客户类型
			inputPara = SetInputPara(inputPara, "TopBusinessType",
									loanBalance.getTopBusinessType());	//封顶利率业务类型
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			
			CalcLoanPay calc = new CalcLoanPay();
			calc.CalcBackBill(inputPara, backBill);
			// The bill keeps its number and is updated in place.
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(handLedgerDetail, handledgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			backBill.executeBatch();
			loanBalance.executeBatch();
			handLedgerDetail.executeBatch();
			handledgerGeneral.executeBatch();
			//处理利润
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		} 
		backBill.close();
		loanBalance.close();
		handLedgerDetail.close();
		handledgerGeneral.close();
		if (rs != null) {
			rs.close();
		}
		if (psmt != null) {
			psmt.close();
		}
	}

	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools on the given
	 * connection.
	 */
	private String getAccountNo(Connection conn) throws Exception {
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
	
	public void HandPayAccDC( String transNo, String billNo, String extra,
			Connection conn) throws Exception {
		// Applies an unprocessed bill to the schedule, the loan balance and the bill itself, with
		// no ledger postings.
		String serialNo = "";
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		// Only the bill, schedule and loan writers are opened, and no ledger writer is created.
		backBill.OpenUpdateBackBill( conn);
		loanBackStatus.OpenUpdateSql( conn);
		loanBackStatus.OpenInsertLoanBackStatus( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

		// No dc or channel columns are selected, so those keys never enter the map.
		String sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
				+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
				+ "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"
				+ " FROM Back_Bill"
				+ " WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, billNo);
		ResultSet rs = psmt.executeQuery();
		if (rs.next()) {
			boolean validate = check(rs.getString("PutOutNo"),rs
					.getInt("STerm"), rs.getInt("AheadNum"), rs
					.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"), rs
							.getDouble("ActualOutInteFine"),conn);

			// As in HandPayAcc, a true result from check stops the call before anything is queued.
			if (validate) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			serialNo = transNo + billNo; // 交易流水号，唯一。
			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", billNo);

			inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));

			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate")); // 应还款日
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // 发送时间

			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期

			inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte")); // 应缴正常利息
			inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte")); // 实收正常利息
			inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte")); // 应缴表内逾期利息
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte")); // 实缴表内逾期利息

			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp")); // 应缴表内逾期本金
			inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte")); // 应缴表外逾期利息
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")); // 实收表内逾期本金
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte")); // 实收表外逾期利息

			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine")); // 应缴表内逾期罚息
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine")); // 应缴表外逾期罚息
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine")); // 实收表内逾期罚息
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine")); // 实收表外逾期罚息
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1")); // 实收其它金额
			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1")); // 应收其它金额
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行备案号

			inputPara = SetInputPara(inputPara, "PayMoney", rs.getDouble("PayMoney")); // 应缴总额
			inputPara = SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney")); // 实缴总额
			inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());//客户类型

			// All three calculators run before any statement is queued. CalcLoanBalance works on
			// loanBalance in memory without a connection.
			CalcLoanPay calc = new CalcLoanPay();
			calc.CalcBackBill(inputPara, backBill);
			calc.CalcLoanBackStatus(inputPara, loanBackStatus);
			calc.CalcLoanBalance(inputPara, loanBalance);
			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			// The bill, schedule and loan are flushed together, after every calculator has run.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			//处理利润
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			// The profit step still runs even though this method posts no ledger lines.
			ulg.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		} 
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		if (rs != null) {
			rs.close();
		}
		if (psmt != null) {
			psmt.close();
		}
	}
	
	/*
	 * 批量扣款处理
	 * @param transNo
	 * @param accDate
	 * @param conn
	 */
	public void BatchPayAcc(String transNo, String accDate, Connection conn) throws Exception {
		// Uses return channel "10" by default.
		BatchPayAcc(transNo, accDate, "10", conn);
	}
	
	/*
	 * 批量扣款处理
	 * @param transNo
	 * @param accDate
	 * @param returnChanel
	 * @param conn
	 */
	public void BatchPayAcc(String transNo, String accDate,  String returnChanel,Connection conn) throws Exception {
			
		// billDate prefixes every bill number of this run.
		String billDate = DateTools.getStringDate(accDate); // 以账期作为回单号
		// The counter is incremented before each use, so the first bill takes the returned value
		// plus one. Counter 123 gives the suffix 00000123 after the date string.
		int intBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", billDate, 8, conn); // 生成8位回单起始编号
		String serialNo = ""; 	//交易流水号，唯一。			
		String Billno ="";
		String PutOutNo ="";
		String tmpPutOutNo = "";
		
		// al collects the bill numbers created since the last commit. batchUpdateInteFine receives
		// them, and the list is cleared after each commit.
		ArrayList al = new ArrayList();
		// count holds the number of bills created since the last commit.
		int count = 0;
			
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral	 = new LedgerGeneral();
		BackBill backBill = new BackBill();// 回单仓库
		// A second BackBill, opened for update, is used only for batchUpdateInteFine.
		BackBill updtBackBill = new BackBill();// 回单仓库
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		LoanBalance loanBalance = new LoanBalance();	// 批量更新 借据余额信息
		DeductData dedData = new DeductData();		//	扣款数据表
		backBill.OpenInsertBackBill( conn);
		updtBackBill.OpenUpdateBackBill( conn);
		loanBackStatus.OpenUpdateSql( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		// Deduction rows are deleted through dedData whether or not they produced a bill.
		dedData.OpenDeleteDeductData( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral( conn);
	
		// The loan lookup is prepared once and rebound for each new loan.
		PreparedStatement psmt_account = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
			
		// Takes only deduction rows with a positive total actual amount, on loans in status 0 or 1
		// with no transfer contract. Ordering by loan and term keeps each loan's rows together,
		// which the per-loan load below depends on.
		String sql = "Select dd.* From Deduct_Data dd,loan_balance lb "
			+ " where dd.putoutno=lb.putoutno "
			+ " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
			+ " dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0"
			//状态正常、逾期
			+ " and lb.loanstatus in ('0','1') "
			//非转让借据
			+ " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')"
			+ " order by dd.PutOutNo,dd.Sterm";
		PreparedStatement psmt = conn.prepareStatement(sql);
		ResultSet rs = psmt.executeQuery();
		try{
			while (rs.next()) {
				PutOutNo = rs.getString("PutOutNo");
				// Loan_Balance is read once per loan. Later terms of the same loan reuse
				// loanBalance, including what CalcLoanBalance changed for earlier terms.
				if(tmpPutOutNo.equals("")||!tmpPutOutNo.equals(PutOutNo)){
					// If Loan_Balance has no row for the loan, loanBalance keeps the previous
					// loan's values.
					psmt_account.setString(1, PutOutNo);
					ResultSet x_rs = psmt_account.executeQuery();
					if (x_rs.next() ) {
						loanBalance.SetLoanBalance(x_rs);
					}
					x_rs.close();
					tmpPutOutNo = PutOutNo; 
				}
				 
				// A fresh map is made for each deduction row, so no key carries over from the
				// previous term.
				HashMap<String, AttributeField> inputPara1 = new HashMap<String, AttributeField>();
				double PayOverdueCorp = rs.getDouble("PayOverdueCorp");
				double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
				double PayInte = rs.getDouble("PayInte");
				double ActualInte = rs.getDouble("ActualInte");
				double PayInnerInte = rs.getDouble("PayInnerInte");
				double ActualInnerInte = rs.getDouble("ActualInnerInte");
				double PayOutInte = rs.getDouble("PayOutInte");
				double ActualOutInte = rs.getDouble("ActualOutInte");
				double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
				double PayOutInteFine = rs.getDouble("PayOutInteFine");
				double ActualOutInteFine = rs.getDouble("ActualOutInteFine");
				double PayAmount1 = rs.getDouble("PayAmount1");
				double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");
				// ActualAmount1 is the amount spread over the components below. The Actual columns
				// act as the cap for each step.
				double ActualAmount1 = rs.getDouble("ActualAmount1");
				rs.getDouble("ActualAmount2");
				rs.getDouble("ActualAmount3");
				// deductAccNo goes into the map only when a bill is created. DeductAccNo1 and
				// DeductAccNo2 are always empty strings.
				String deductAccNo = rs.getString("DeductAccNo");
				rs.getString("DeductAccNo1");
				rs.getString("DeductAccNo2");
				      
				inputPara1 = SetInputPara(inputPara1, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
				inputPara1 = SetInputPara(inputPara1, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
				inputPara1 = SetInputPara(inputPara1, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"), false); // 应缴期初本金
				inputPara1 = SetInputPara(inputPara1, "PayInte", PayInte); // 应缴利息
				inputPara1 = SetInputPara(inputPara1, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"), false); // 实缴期初本金
				inputPara1 = SetInputPara(inputPara1, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"), false); // 应缴逾期本金
				inputPara1 = SetInputPara(inputPara1, "PayInnerInte", PayInnerInte, false); // 应缴表内逾期利息
				inputPara1 = SetInputPara(inputPara1, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"), false); // 实缴逾期本金
				inputPara1 = SetInputPara(inputPara1, "PayOverdueCorp", PayOverdueCorp, false); // 应缴表内逾期 本金
				inputPara1 = SetInputPara(inputPara1, "PayOutInte", PayOutInte, false); // 应缴表外逾期利息
				inputPara1 = SetInputPara(inputPara1, "PayInnerInteFine", PayInnerInteFine, false); // 应缴表内逾期罚息
				inputPara1 = SetInputPara(inputPara1, "PayOutInteFine", PayOutInteFine, false); // 应缴表外逾期罚息
				inputPara1 = SetInputPara(inputPara1, "OrgID", loanBalance.getOrgID(), false); // 机构代码
				inputPara1 = SetInputPara(inputPara1, "GracePeriod", loanBalance.getGracePeriod(), false); // 宽限期
				inputPara1 = SetInputPara(inputPara1, "TransNo", transNo, false);
				inputPara1 = SetInputPara(inputPara1, "BillType", "22", false);
				// AccountFlag is also the fourth argument used to delete the deduction row.
				inputPara1 = SetInputPara(inputPara1, "AccountFlag", rs.getString("AccountFlag"), false);       //扣款标志
				inputPara1 = SetInputPara(inputPara1, "AccDate", accDate, false);
				inputPara1 = SetInputPara(inputPara1, "DeductType", "B", false);
				inputPara1 = SetInputPara(inputPara1, "ReturnChannel", returnChanel, false);
				inputPara1 = SetInputPara(inputPara1, "PutOutNo", PutOutNo, false);
				inputPara1 = SetInputPara(inputPara1, "STerm", rs.getInt("STerm"), false);
				inputPara1 = SetInputPara(inputPara1, "AheadNum", rs.getInt("AheadNum"), false);
				inputPara1 = SetInputPara(inputPara1, "PayDate", rs.getString("PayDate"), false);	
				inputPara1 = SetInputPara(inputPara1, "Currency", loanBalance.getCurrency(), false); // 币种
				inputPara1 = SetInputPara(inputPara1, "DeductAccNo1", "", false);	// 扣款账号
				inputPara1 = SetInputPara(inputPara1, "DeductAccNo2", "", false);	// 扣款账号
				inputPara1 = SetInputPara(inputPara1, "PayAmount1", PayAmount1, false);
				 
				// Only a positive ActualAmount1 produces a bill. The deduction row is deleted
				// either way.
				if(ActualAmount1>0){
					// For example, with billDate D and the counter at 41, the next bill is
					// D00000042 and its serial is transNo followed by that.
					intBillNo++; // 回单编号+1
					Billno = billDate + NumberTools.lPad(intBillNo, 8, '0');  //8位回单编号
					serialNo = transNo + Billno;

					// 扣款金额依次冲抵其它金额、表外罚息、表内罚息、表外利息、表内利息、正常利息、逾期本金
					double remainAmt;
					// ActualAmount1 50 against other amount 10, out fine 5, inner fine 0, out
					// interest 0, inner interest 0, interest 20 and principal 100 books 10, 5, 0,
					// 0, 0, 20 and 15 of principal.
					if(ActualAmount1>ActualPayAmount1){
						remainAmt=ActualAmount1-ActualPayAmount1;
						inputPara1 = SetInputPara(inputPara1, "ActualPayAmount1", ActualPayAmount1);
					}else{
						inputPara1 = SetInputPara(inputPara1, "ActualPayAmount1", ActualAmount1);
						remainAmt=0d;
					}
					// Each step takes the lesser of what remains and its cap. The first step that
					// cannot be covered in full sets the remainder to 0, so every later step books
					// 0.
					if(remainAmt>ActualOutInteFine){
						remainAmt=remainAmt-ActualOutInteFine;
						inputPara1 = SetInputPara(inputPara1, "ActualOutInteFine", ActualOutInteFine);
					}else{
						inputPara1 = SetInputPara(inputPara1, "ActualOutInteFine", remainAmt);
						remainAmt=0d;
					}
					if(remainAmt>ActualInnerInteFine){
						remainAmt=remainAmt-ActualInnerInteFine;
						inputPara1 = SetInputPara(inputPara1, "ActualInnerInteFine", ActualInnerInteFine);
					}else{
						inputPara1 = SetInputPara(inputPara1, "ActualInnerInteFine", remainAmt);
						remainAmt=0d;
					}
					if(remainAmt>ActualOutInte){
						remainAmt=remainAmt-ActualOutInte;
						inputPara1 = SetInputPara(inputPara1, "ActualOutInte", ActualOutInte);
					}else{
						inputPara1 = SetInputPara(inputPara1, "ActualOutInte", remainAmt);
						remainAmt=0d;
					}
					if(remainAmt>ActualInnerInte){
						remainAmt=remainAmt-ActualInnerInte;
						inputPara1 = SetInputPara(inputPara1, "ActualInnerInte", ActualInnerInte);
					}else{
						inputPara1 = SetInputPara(inputPara1, "ActualInnerInte", remainAmt);
						remainAmt=0d;
					}
					if(remainAmt>ActualInte){
						remainAmt=remainAmt-ActualInte;
						inputPara1 = SetInputPara(inputPara1, "ActualInte", ActualInte);
					}else{
						inputPara1 = SetInputPara(inputPara1, "ActualInte", remainAmt);
						remainAmt=0d;
					}
					// The last step is capped at ActualOverdueCorp. Any amount beyond it is not
					// assigned to another field.
					if(remainAmt>ActualOverdueCorp){
						// For example, 300 left against a principal cap of 200 books 200.
						inputPara1 = SetInputPara(inputPara1, "ActualOverdueCorp", ActualOverdueCorp);
					}else{
						inputPara1 = SetInputPara(inputPara1, "ActualOverdueCorp", remainAmt);
					}
					 
					// BillNo and SerialNo are set only on rows that produce a bill.
					inputPara1 = SetInputPara(inputPara1, "BillNo", Billno, false);
					inputPara1 = SetInputPara(inputPara1, "SerialNo", serialNo, false);
					inputPara1 = SetInputPara(inputPara1, "DeductAccNo", deductAccNo, false);
					// The calculator gets normal plus overdue principal as it stood before this
					// bill.
					inputPara1 = SetInputPara(inputPara1, "LoanBalance", loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), false); //扣划正常本金和逾期本金
					// OverDueInte comes straight from the deduction row.
					inputPara1 = SetInputPara(inputPara1, "OverDueInte", rs.getDouble("OverDueInte"), false);
					 
					CalcLoanPay calc = new CalcLoanPay();
					// All three calculators run before LedgerDeal, and the bill, schedule and loan
					// are queued after it. The single-bill handlers queue before LedgerDeal
					// instead.
					calc.CalcBackBill(inputPara1, backBill);
					calc.CalcLoanBackStatus( inputPara1,loanBackStatus);// 还款信息表更新
					calc.CalcLoanBalance( inputPara1,loanBalance);//借据信息处理
					// 把借据信息和还款信息放到类库中，以便生成台帐信息
					LedgerDeal(ledgerDetail, ledgerGeneral, inputPara1,
							register("LoanBalance", loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill();     // 新增回单
					loanBackStatus.UpdateSql();	// 更新LoanBackStatus
					loanBalance.UpdateLoanBalance();//更新借据信息处理

					// The bill number joins al for the next batchUpdateInteFine run.
					al.add(Billno);
					++count;
				}			
                
				//已处理账务，则删除扣款数据
				dedData.DeleteDeductData(PutOutNo,getIntInputPara(inputPara1, "STerm"),
						getIntInputPara(inputPara1, "AheadNum"),rs.getString("AccountFlag"));
			     				  
				// Every 500 bills the queued statements are flushed and committed. A later failure
				// rolls back only the work done since the last commit.
				if(count>=500){
					// The writers are flushed before batchUpdateInteFine, so the inserted bills
					// have been sent when it runs. The commit follows it.
					count=0;
					backBill.executeBatch(); // 提交回单
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					dedData.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					//批量修改逾期本息，手续费罚息
					updtBackBill.batchUpdateInteFine(al,conn);  
                 	
					// Committing here makes the work since the previous commit permanent, so a
					// later failure cannot undo it.
					conn.commit();
					al.clear();  
				}
			} 
		   	 		
			// Final flush and commit for the remainder. This also runs when nothing was queued.
			backBill.executeBatch(); // 提交回单
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			dedData.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();   
			updtBackBill.batchUpdateInteFine(al,conn);         	
			al.clear(); 
			conn.commit(); 
        	 
			// Statements and result sets are closed only after the final commit.
			backBill.close();
			updtBackBill.close();
			loanBackStatus.close();
			loanBalance.close();
			dedData.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			psmt_account.close();
			psmt.close();
		}catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	/**
	 * 按还款日批量还款（交易模式2）
	 */
	public void BatchPayAccLF(String transNo, String accDate, Connection conn)throws Exception {		
		// Repays every term of mode-2 loans due on accDate, using PayAmount1 as the amount to
		// distribute.
		String billDate = DateTools.getStringDate(accDate); // 以账期作为回单号
		int intBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", billDate, 8, conn); // 生成8位回单起始编号
		String serialNo = ""; 	//交易流水号，唯一。			
		String Billno ="";
		String PutOutNo ="";
		
		ArrayList al = new ArrayList();
		int count = 0;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral	 = new LedgerGeneral();
		BackBill backBill = new BackBill();// 回单仓库
		BackBill updtBackBill = new BackBill();// 回单仓库
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		LoanBalance loanBalance = new LoanBalance();	// 批量更新 借据余额信息
		backBill.OpenInsertBackBill( conn);
		updtBackBill.OpenUpdateBackBill( conn);
		loanBackStatus.OpenUpdateSql( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		
		// Only mode-2 loans are loaded, which matches the main query's Transmodle filter.
		PreparedStatement psmt_account = conn
		.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		
		// Every schedule row due exactly on accDate counts, for loans in status 0, 1 or 10 with no
		// commonflag. There is no ORDER BY, so the reload test compares each row only with the row
		// before it.
		String sql = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "+
			" and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, accDate);	
		ResultSet rs = psmt.executeQuery();
		
		String tempPutOutNo = "";
		try{
			while (rs.next()) {
				PutOutNo = rs.getString("PutOutNo");
				// Loan_Balance is reloaded whenever the loan number differs from the previous
				// row's.
				if(tempPutOutNo.equals("")||!tempPutOutNo.equals(PutOutNo)){
					psmt_account.setString(1, PutOutNo);
					ResultSet x_rs = psmt_account.executeQuery();
					if (x_rs.next() ) {
						loanBalance.SetLoanBalance(x_rs);
					}
					x_rs.close();
					tempPutOutNo = PutOutNo; 
				}
				
				double PayOverdueCorp = rs.getDouble("PayOverdueCorp"); 
				double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp"); 
				double PayInte = rs.getDouble("PayInte");
				double ActualInte = rs.getDouble("ActualInte");
				double PayInnerInte = rs.getDouble("PayInnerInte");
				double ActualInnerInte = rs.getDouble("ActualInnerInte");
				double PayOutInte = rs.getDouble("PayOutInte");
				double ActualOutInte = rs.getDouble("ActualOutInte");
				double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
				double PayOutInteFine = rs.getDouble("PayOutInteFine");
				double ActualOutInteFine = rs.getDouble("ActualOutInteFine");
				// PayAmount1 is the amount distributed, while ActualPayAmount1 and the other
				// Actual columns act as caps.
				double PayAmount1 = rs.getDouble("PayAmount1");
				double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");
				
				HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
				inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
				inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
				inputPara = SetInputPara(inputPara, "PayInte", PayInte); // 应缴利息
				inputPara = SetInputPara(inputPara, "PayInnerInte", PayInnerInte); // 应缴表内逾期利息
				inputPara = SetInputPara(inputPara, "PayOutInte", PayOutInte); // 应缴表外逾期利息
			    inputPara = SetInputPara(inputPara, "PayOverdueCorp", PayOverdueCorp); // 应缴表内逾期 本金
			    inputPara = SetInputPara(inputPara, "PayInnerInteFine", PayInnerInteFine); // 应缴表内逾期罚息
			    inputPara = SetInputPara(inputPara, "PayOutInteFine", PayOutInteFine); // 应缴表外逾期罚息
			    inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构代码
			    inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期
			    inputPara = SetInputPara(inputPara, "TransNo", transNo);
			    // Unlike BatchPayAcc, no AccountFlag, ReturnChannel or DeductAccNo keys are set.
			    inputPara = SetInputPara(inputPara, "BillType", "11");
			    inputPara = SetInputPara(inputPara, "AccDate", accDate);
				inputPara = SetInputPara(inputPara, "DeductType", "B");
				inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
				inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
				inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
				inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));	
				inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
				inputPara = SetInputPara(inputPara, "PayAmount1", PayAmount1);	
				inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行代码
				inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); //客户类型
				inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
				
				double avgFeeAmt = 0d;
		 		// For this bank code and business type, the fee balance is spread evenly over the
		 		// remaining terms. 1200 with CTerm 12 and STerm 9 gives 1200 / 3 = 400. When no
		 		// term remains avgFeeAmt stays 0.
		 		if( "RL20150105000002".equals(loanBalance.getBankCodeNo() )
		    				&& ("1010160".equals(loanBalance.getBusinessType()))){  		
		    		// doubleValue throws NullPointerException if subject 240101001 is missing from
		    		// the balance map.
		    		double feeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
		    		int CTerm = loanBalance.getCTerm() - rs.getInt("STerm");    		
		    		if(loanBalance.getBusinessType().equals("1010160")&& CTerm !=0){
			    		//按剩余期数平均
			    		avgFeeAmt = feeBalance / CTerm;
		    		}
		    	} 
		 		// AvgFeeAmt is set on every row, and it is 0 for all other loans.
		 		inputPara = SetInputPara(inputPara, "AvgFeeAmt", avgFeeAmt);
				
				// Only a positive PayAmount1 produces a bill.
				if(PayAmount1>0d){
					// The counter advances only when PayAmount1 is positive.
					intBillNo++;
					Billno = billDate + NumberTools.lPad(intBillNo, 8, '0'); //8位回单编号
					serialNo = transNo + Billno;

					// 应收金额依次冲抵其它金额、表外罚息、表内罚息、表外利息、表内利息、正常利息、逾期本金
					double remainAmt;
					// For example, PayAmount1 60 with caps of 10 for the other amount, 5 for the
					// outer fine, 0 for the inner fine and both interest items, and 20 for
					// interest books 10, 5, 0, 0, 0 and 20. That leaves 25 for principal.
					if(PayAmount1>ActualPayAmount1){
						remainAmt=PayAmount1-ActualPayAmount1;
						inputPara = SetInputPara(inputPara, "ActualPayAmount1", ActualPayAmount1);
					}else{
						inputPara = SetInputPara(inputPara, "ActualPayAmount1", PayAmount1);
						remainAmt=0d;
					}
					if(remainAmt>ActualOutInteFine){
						remainAmt=remainAmt-ActualOutInteFine;
						inputPara = SetInputPara(inputPara, "ActualOutInteFine", ActualOutInteFine);
					}else{
						inputPara = SetInputPara(inputPara, "ActualOutInteFine", remainAmt);
						remainAmt=0d;
					}
					if(remainAmt>ActualInnerInteFine){
						remainAmt=remainAmt-ActualInnerInteFine;
						inputPara = SetInputPara(inputPara, "ActualInnerInteFine", ActualInnerInteFine);
					}else{
						inputPara = SetInputPara(inputPara, "ActualInnerInteFine", remainAmt);
						remainAmt=0d;
					}
					if(remainAmt>ActualOutInte){
						remainAmt=remainAmt-ActualOutInte;
						inputPara = SetInputPara(inputPara, "ActualOutInte", ActualOutInte);
					}else{
						inputPara = SetInputPara(inputPara, "ActualOutInte", remainAmt);
						remainAmt=0d;
					}
					if(remainAmt>ActualInnerInte){
						remainAmt=remainAmt-ActualInnerInte;
						inputPara = SetInputPara(inputPara, "ActualInnerInte", ActualInnerInte);
					}else{
						inputPara = SetInputPara(inputPara, "ActualInnerInte", remainAmt);
						remainAmt=0d;
					}
					if(remainAmt>ActualInte){
						remainAmt=remainAmt-ActualInte;
						inputPara = SetInputPara(inputPara, "ActualInte", ActualInte);
					}else{
						inputPara = SetInputPara(inputPara, "ActualInte", remainAmt);
						remainAmt=0d;
					}
					if(remainAmt>ActualOverdueCorp){
						inputPara = SetInputPara(inputPara, "ActualOverdueCorp", ActualOverdueCorp);
					}else{
						inputPara = SetInputPara(inputPara, "ActualOverdueCorp", remainAmt);
					}

					inputPara = SetInputPara(inputPara, "BillNo", Billno);			
					inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
						
					// Unlike BatchPayAcc, no CalcLoanBackStatus runs, so the schedule update
					// queued below gets no calculator pass in this method.
					CalcLoanPay calc = new CalcLoanPay();
					calc.CalcBackBill(inputPara, backBill);					 
					calc.CalcLoanBalance( inputPara,loanBalance);//借据信息处理
					 
					// 把借据信息和还款信息放到类库中，以便生成台帐信息
					LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,
							register("LoanBalance", loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill();     // 新增回单
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();//更新借据信息处理

					al.add(Billno);
					++count;
				}
				// Every 500 bills the queued statements are flushed and committed. A later failure
				// rolls back only the work since the last commit.
				if(count>=500){
					count=0;
					backBill.executeBatch(); // 提交回单
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					//批量修改逾期本息，手续费罚息
					updtBackBill.batchUpdateInteFine(al,conn);  
					conn.commit();
					al.clear();  
				}
			} 		
		 	// The final flush and commit also run when no bill was created.
		 	backBill.executeBatch(); // 提交回单
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			updtBackBill.batchUpdateInteFine(al,conn);  
			al.clear(); 
			conn.commit();		
			backBill.close();
			updtBackBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			psmt_account.close();
			psmt.close();
		}catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	/*
	 * 单笔借据按期次批量扣款处理（交易模式3、4）
	 */
	public void BatchPayAccSZ(String transNo,String tserialNo, HashMap<String,String> flag,
			String accDate, Connection conn)
			throws Exception {
		// Handles one loan and one term taken from flag. The ACCDATE entry sets both the bill date
		// and AccDate.
		String Sterm=DataConvert.toString(flag.get("Sterm"));
		String ACCDATE=DataConvert.toString(flag.get("ACCDATE"));
		// The channel also comes from the flag map, not from the loan.
		String TranSchannel=DataConvert.toString(flag.get("TranSchannel"));
		String billDate = DateTools.getStringDate(ACCDATE); // 以账期作为回单号
		int intBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", billDate, 8, conn); // 生成8位回单起始编号
		String serialNo = ""; 	//交易流水号，唯一。			
		String Billno ="";
		String PutOutNo = "";
		int count = 0;
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral	 = new LedgerGeneral();
		BackBill backBill = new BackBill();// 回单仓库
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		LoanBalance loanBalance = new LoanBalance();	// 批量更新 借据余额信息
		backBill.OpenInsertBackBill( conn);
		loanBackStatus.OpenUpdateSql( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		
		PreparedStatement psmt_account = conn
		.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		// The term is bound as a string. The loan must be in status 0 or 1, in mode 3 or 4 and
		// without a commonflag.
		String sql = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
			+" and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') "
			+" and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, Sterm);	
		psmt.setString(2, tserialNo);	
		ResultSet rs = psmt.executeQuery();
		try{
			 while (rs.next()) {
				 PutOutNo = rs.getString("PutOutNo");
				 
				 // Loan_Balance is reloaded for every row rather than once per loan.
				 psmt_account.setString(1, PutOutNo);
				 ResultSet x_rs = psmt_account.executeQuery();
				 if (x_rs.next() ) {
					loanBalance.SetLoanBalance(x_rs);
				 }
				 x_rs.close();
				
				 // Every matching row gets a bill number, with no amount test.
				 intBillNo++;
				 Billno = billDate + NumberTools.lPad(intBillNo, 8, '0');  //8位回单编号
				 serialNo = transNo + Billno;
		        
				 // A new map per row replaces the one declared before the loop.
				 inputPara = new HashMap<String, AttributeField>();
				 inputPara = SetInputPara(inputPara, "BillNo", Billno);
				 inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
				 inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
			     inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			     inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构代码
			     inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期
			     inputPara = SetInputPara(inputPara, "TransNo", transNo);
			     inputPara = SetInputPara(inputPara, "BillType", "11");
			     inputPara = SetInputPara(inputPara, "AccDate", ACCDATE);
				 inputPara = SetInputPara(inputPara, "DeductType", "B");
				 inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
				 inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
				 inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
				 inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));	
				 inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
				 inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行代码
				 inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); //客户类型
				 inputPara = SetInputPara(inputPara, "SendDate",StringFunction.getTodayNow());//发送时间
				 // The dc payable and paid amounts are the only amounts passed, and no Pay or
				 // Actual component keys are set.
				 inputPara = SetInputPara(inputPara, "dcPayCorp", rs.getDouble("dcPayCorp")); //减免应缴本金
				 inputPara = SetInputPara(inputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));//减免实缴本金
				 inputPara = SetInputPara(inputPara, "dcPayInte", rs.getDouble("dcPayInte")); //减免应生利息
				 inputPara = SetInputPara(inputPara, "dcActualInte", rs.getDouble("dcActualInte"));//减免实生利息
				 inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));//减免应生表内罚息
				 inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));//减免实缴表内罚息
				 inputPara = SetInputPara(inputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));//应缴表外罚息
				 inputPara = SetInputPara(inputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));//实缴表外罚息
				 inputPara = SetInputPara(inputPara, "dcPayDate", rs.getString("dcPayDate"));//应还款日
				 inputPara = SetInputPara(inputPara, "dcStatus", rs.getString("dcStatus"));//减免状态
				 inputPara = SetInputPara(inputPara, "TranSchannel", TranSchannel);
				 
				 CalcLoanPay calc = new CalcLoanPay();
				 // No CalcLoanBackStatus or CalcLoanBalance runs, so the schedule and loan updates
				 // below get no calculator pass here.
				 calc.CalcBackBill(inputPara, backBill);					 
				 // 把借据信息和还款信息放到类库中，以便生成台帐信息
				 LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,
						 register("LoanBalance", loanBalance).register("BackBill", backBill));
				 backBill.InsertBackBill();     // 新增回单
				 loanBackStatus.UpdateSql();	// 更新LoanBackStatus
				 loanBalance.UpdateLoanBalance();//更新借据信息处理
                // count is increased before the test, so the 500th row triggers the flush. This
                // method has no batchUpdateInteFine step.
                if(++count>=500){
                	 count=0;
                	 backBill.executeBatch(); // 提交回单
                	 loanBackStatus.executeBatch();
                	 loanBalance.executeBatch();
                	 ledgerDetail.executeBatch();
                	 ledgerGeneral.executeBatch();
                	 conn.commit();
                }
			 } 		
		   	 		
			 backBill.executeBatch(); // 提交回单
        	 loanBackStatus.executeBatch();
        	 loanBalance.executeBatch();
        	 ledgerDetail.executeBatch();
        	 ledgerGeneral.executeBatch();   
        	 // Commits whatever is left, even when the loan and term matched nothing.
        	 conn.commit(); 
        	 backBill.close();
        	 loanBackStatus.close();
        	 loanBalance.close();
        	 ledgerDetail.close();
        	 ledgerGeneral.close();
        	 rs.close();
        	 psmt_account.close();
        	 psmt.close();
            }catch (Exception e) {
            	conn.rollback();
            	throw e;
			}
		}
	
	
	/**
	 * Same selection as BatchPayAccSZ, but books type-04 bills. PayCorpInte is dcPayCorp +
	 * dcPayInte, so 800 + 40 gives 840.
	 */
	public void IRRBatchPayAccSZ(String transNo,String tserialNo, HashMap<String,String> flag,
			String accDate, Connection conn)
			throws Exception {
		String Sterm=DataConvert.toString(flag.get("Sterm"));
		String ACCDATE=DataConvert.toString(flag.get("ACCDATE"));
		String TranSchannel=DataConvert.toString(flag.get("TranSchannel"));
		String billDate = DateTools.getStringDate(ACCDATE); // 以账期作为回单号
		int intBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", billDate, 8, conn); // 生成8位回单起始编号
		String serialNo = ""; 	//交易流水号，唯一。			
		String Billno ="";
		String PutOutNo = "";
		int count = 0;
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral	 = new LedgerGeneral();
		BackBill backBill = new BackBill();// 回单仓库
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		LoanBalance loanBalance = new LoanBalance();	// 批量更新 借据余额信息
		backBill.OpenInsertBackBill( conn);
		loanBackStatus.OpenUpdateSql( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		// The general ledger is opened for update only, not with the combined update-and-insert
		// statement that BatchPayAccSZ uses.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn); //更新
		
		PreparedStatement psmt_account = conn
		.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		String sql = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
			+" and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') "
			+" and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, Sterm);	
		psmt.setString(2, tserialNo);	
		ResultSet rs = psmt.executeQuery();
		try{
			 while (rs.next()) {
				 PutOutNo = rs.getString("PutOutNo");
				 
				 psmt_account.setString(1, PutOutNo);
				 ResultSet x_rs = psmt_account.executeQuery();
				 if (x_rs.next() ) {
					loanBalance.SetLoanBalance(x_rs);
				 }
				 x_rs.close();
				
				 // Every matching row takes a bill number, with no amount test.
				 intBillNo++;
				 Billno = billDate + NumberTools.lPad(intBillNo, 8, '0');  //8位回单编号
				 serialNo = transNo + Billno;
		        
				 inputPara = new HashMap<String, AttributeField>();
				 inputPara = SetInputPara(inputPara, "BillNo", Billno);
				 inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
				 inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
			     inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			     inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构代码
			     inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期
			     inputPara = SetInputPara(inputPara, "TransNo", transNo);
			     inputPara = SetInputPara(inputPara, "BillType", "04");
			     inputPara = SetInputPara(inputPara, "AccDate", ACCDATE);
				 inputPara = SetInputPara(inputPara, "DeductType", "B");
				 inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
				 inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
				 inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
				 inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));	
				 inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
				 inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行代码
				 inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); //客户类型
				 inputPara = SetInputPara(inputPara, "SendDate",StringFunction.getTodayNow());//发送时间
				 inputPara = SetInputPara(inputPara, "dcPayCorp", rs.getDouble("dcPayCorp")); //减免应缴本金
				 inputPara = SetInputPara(inputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));//减免实缴本金
				 inputPara = SetInputPara(inputPara, "dcPayInte", rs.getDouble("dcPayInte")); //减免应生利息
				 inputPara = SetInputPara(inputPara, "dcActualInte", rs.getDouble("dcActualInte"));//减免实生利息
				 inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));//减免应生表内罚息
				 inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));//减免实缴表内罚息
				 inputPara = SetInputPara(inputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));//应缴表外罚息
				 inputPara = SetInputPara(inputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));//实缴表外罚息
				 inputPara = SetInputPara(inputPara, "dcPayDate", rs.getString("dcPayDate"));//应还款日
				 inputPara = SetInputPara(inputPara, "dcStatus", rs.getString("dcStatus"));//减免状态
				 inputPara = SetInputPara(inputPara, "TranSchannel", TranSchannel);
				 inputPara = SetInputPara(inputPara, "PayCorpInte", rs.getDouble("dcPayCorp")+rs.getDouble("dcPayInte"));
				 
				 CalcLoanPay calc = new CalcLoanPay();
				 calc.CalcBackBill(inputPara, backBill);					 
				 // 把借据信息和还款信息放到类库中，以便生成台帐信息
				 LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,
						 register("LoanBalance", loanBalance).register("BackBill", backBill));
				 // Only the bill insert is queued per row. This method queues no schedule or loan
				 // update, though those writers are still flushed.
				 backBill.InsertBackBill();     // 新增回单
                if(++count>=500){
                	 count=0;
                	 backBill.executeBatch(); // 提交回单
                	 loanBackStatus.executeBatch();
                	 loanBalance.executeBatch();
                	 ledgerDetail.executeBatch();
                	 ledgerGeneral.executeBatch();
                	 conn.commit();
                }
			 } 		
		   	 		
			 backBill.executeBatch(); // 提交回单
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
        	 psmt_account.close();
        	 psmt.close();
            }catch (Exception e) {
            	conn.rollback();
            	throw e;
			}
		}
	/**
	 * 按还款日批量计提费用
	 * @param transNo
	 * @param accDate
	 * @param conn
	 * @throws Exception
	 */
	public void BatchPayAvgLF(String transNo, String accDate, Connection conn)
			throws Exception {	
		// Accrues fees for terms due the day after accDate that are not paid off and have no
		// processed type-02 bill yet.
		String billDate = DateTools.getStringDate(accDate); // 以账期作为回单号
		
		// Terms falling due the day after accDate are the ones accrued. relativeDate also bounds
		// the earliest-unpaid lookup and becomes the PayDate key.
		String relativeDate = DateTools.getRelativeDate(accDate, "D", 1);
		
		int count=0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral	 = new LedgerGeneral();
		BackBill backBill = new BackBill();// 回单仓库
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		LoanBalance loanBalance = new LoanBalance();	// 批量更新 借据余额信息
		backBill.OpenInsertBackBill( conn);
		loanBackStatus.OpenUpdateSql( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		
		// This finds the earliest unpaid pay date on or before relativeDate. The date is spliced
		// into the text and the loan number is bound for each row.
		String sql_paydate = "select min(ls.paydate) as PayDate " +
				"from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+relativeDate+"' ";
		
		// Rows are terms due on relativeDate with a PayOffFlag other than '1' and no processed
		// type-02 bill for the same loan and term.
		String sql = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid," +
			"lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,"+
			"ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno "
			+" and ls.paydate=? and ls.payoffflag<>'1'  "
			+" AND  NOT exists (select  1  from  back_bill  where billtype='02'  " 	 
			+" and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ";                 	 
		PreparedStatement psmt = conn.prepareStatement(sql);	
		psmt.setString(1, relativeDate);
		ResultSet rs = psmt.executeQuery();
		GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
		try{	
			while (rs.next()) {
				// count rises for every row, including rows whose fees are zeroed later.
				count++;
				
				//查询最早未结清还款日
				String minPaydate ="";
				// The earliest-unpaid statement is prepared and closed again for each row.
				PreparedStatement psmt_paydate = conn
				.prepareStatement(sql_paydate);
				psmt_paydate.setString(1, rs.getString("putoutno"));
				ResultSet rs_paydate = psmt_paydate.executeQuery();
				if(rs_paydate.next()){
					minPaydate = DataConvert.toString(rs_paydate.getString("PayDate"));
				}
				rs_paydate.close();
				psmt_paydate.close();
				
				if(minPaydate==""){
					minPaydate = relativeDate;
				}
				// days runs from the earliest unpaid pay date up to relativeDate.
				int days=DateTools.getDays(minPaydate,relativeDate);

				// The loan is reloaded from the database for every row rather than cached per
				// loan.
				loanBalance.SetLoanBalance(rs.getString("putoutno"), conn);
				String putOutNo = rs.getString("putoutno");
				rs.getString("bankcodeno");
				rs.getString("businesstype");
				rs.getString("orgid");
				int STerm = rs.getInt("sterm");
				int AheadNum = rs.getInt("aheadnum");
				rs.getDouble("cashflow");
				double FeeDeferredValue = rs.getDouble("feedeferredvalue");
				double feeInte = rs.getDouble("feeinte");
				double conFee = rs.getDouble("confee");
				double payInte = rs.getDouble("payinte");
				double payOverdueCorp = rs.getDouble("payoverduecorp");

				HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();	
				inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
				inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			    inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构代码
			    inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期
			    inputPara = SetInputPara(inputPara, "TransNo", transNo);
			    // The bill is type 02 and dated accDate, with PayDate set to relativeDate.
			    inputPara = SetInputPara(inputPara, "BillType", "02");
			    inputPara = SetInputPara(inputPara, "AccDate", accDate);
				inputPara = SetInputPara(inputPara, "DeductType", "B");
				inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
				inputPara = SetInputPara(inputPara, "STerm", STerm);
				inputPara = SetInputPara(inputPara, "AheadNum", AheadNum);
				inputPara = SetInputPara(inputPara, "PayDate", relativeDate);	
				inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
				inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行代码
				inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); //客户类型
				inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
				// The term's own fee amounts go in without proration, rounded to cents.
				inputPara = SetInputPara(inputPara,"MonyInte", NumberTools.round(FeeDeferredValue, 2));
				inputPara = SetInputPara(inputPara,"PayMonyInte", NumberTools.round(feeInte, 2));
				inputPara = SetInputPara(inputPara,"ConFeeInte", NumberTools.round(conFee, 2));
			    inputPara = SetInputPara(inputPara, "TopBusinessType",loanBalance.getTopBusinessType());	//封顶利率业务类型
				// Modes 2, 3 and 4 carry the term's overdue principal plus interest as
				// PayCorpInte. Any other mode posts 0.
				if(!"2".equals(loanBalance.getTransModle()) && !"3".equals(loanBalance.getTransModle())
						&& !"4".equals(loanBalance.getTransModle())){
					inputPara = SetInputPara(inputPara, "PayCorpInte", 0);
				}else{
					inputPara = SetInputPara(inputPara, "PayCorpInte", payOverdueCorp + payInte);
				}
				
				// The bill number joins transNo, the bill date and the loan number, so a loan gets
				// one accrual bill number per date. SerialNo prefixes transNo again.
				String Billno = transNo + billDate + loanBalance.getPutOutNo();
				// For example, transNo T, date D and loan L give Billno TDL and serialNo TTDL.
				String serialNo = transNo + Billno; //交易流水号，唯一。
				inputPara = SetInputPara(inputPara, "BillNo", Billno);
				inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
				// The bill is calculated from the map as it stands here, before the fee keys may
				// be zeroed below.
				new CalcLoanPay().CalcBackBill(inputPara, backBill);
				// 超过不计息天数时，不计提费用
				if(days > getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(), conn)){
					// For example, 100 days against a limit of 90 zeroes all three fee keys, while
					// 90 days or fewer keeps them.
					inputPara = SetInputPara(inputPara,"MonyInte", 0);
					inputPara = SetInputPara(inputPara,"PayMonyInte", 0);
					inputPara = SetInputPara(inputPara,"ConFeeInte", 0);
				}
				// 把借据信息和还款信息放到类库中，以便生成台帐信息
				LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,
						register("LoanBalance", loanBalance).register("BackBill", backBill));					
				backBill.InsertBackBill();
				// Flush and commit every 500 rows. The count includes rows whose fees were zeroed.
				if(count % 500 == 0){
					// count % 500 fires at rows 500, 1000 and so on, so each commit covers 500
					// rows.
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理"+count+"笔");
				}
			}

			backBill.executeBatch(); // 提交回单
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();
        	backBill.close();
        	loanBackStatus.close();
        	loanBalance.close();
        	ledgerDetail.close();
        	ledgerGeneral.close();
			rs.close();
			psmt.close();	
		}catch (Exception e) {
			conn.rollback();
			throw e;
		} 
	}
	/* 
	* 按银行代码和回单号处理还款回单
	*/
	public void BatchPayAcc2(String bankCodeNo,String transNo,String billNo, String extra,
			Connection conn) throws Exception {
		
		// Works like HandPayAcc, but the bill must belong to a loan with the given bank code.
		// PayMoney and ActualPayMoney both take the loan's PayMoney.
		String serialNo = ""; 	
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral	 = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); // 借据子类
		BackBill backBill = new BackBill();// 类库层
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		backBill.OpenUpdateBackBill( conn);
		loanBackStatus.OpenUpdateSql( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral( conn);

		// The join on bank code means a bill of another bank's loan is not found. The call then
		// only opens and closes the writers.
		String sql = "Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,"
				+ "bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,"
				+ "bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,"
				+ "bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,"
				+ "bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,"
				+ "bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney"
				+ " FROM Back_Bill bb,Loan_Balance lb"
				+ " WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'";
		PreparedStatement psmt = conn.prepareStatement(sql);
		psmt.setString(1, bankCodeNo);
		psmt.setString(2, billNo);
		ResultSet rs = psmt.executeQuery();
		if (rs.next()) {
					
			// check must find an open term able to take the amounts, or the call throws before
			// anything is queued.
			boolean validate = check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs
					.getDouble("ActualOverdueCorp"), rs
					.getDouble("ActualInte"), rs
					.getDouble("ActualInnerInte"), rs
					.getDouble("ActualOutInte"), rs
					.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), conn);

			if (validate) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			serialNo = transNo + billNo; // 交易流水号，唯一。
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
			// 更新账户账户取数信息
			inputPara = SetInputPara(inputPara, "TransNo", transNo);
			inputPara = SetInputPara(inputPara, "BillNo", billNo);

			inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));

			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate")); // 应还款日
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);

			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency()); // 币种
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID()); // 机构ID
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod()); // 宽限期

			inputPara = SetInputPara(inputPara, "PayInte", rs
					.getDouble("PayInte")); // 应缴正常利息
			inputPara = SetInputPara(inputPara, "ActualInte", rs
					.getDouble("ActualInte")); // 实收正常利息
			
			inputPara = SetInputPara(inputPara, "PayInnerInte", rs
					.getDouble("PayInnerInte")); // 应缴表内逾期利息
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs
					.getDouble("ActualInnerInte")); // 实缴表内逾期利息

			inputPara = SetInputPara(inputPara, "PayOutInte", rs
					.getDouble("PayOutInte")); // 应缴表外逾期利息
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs
					.getDouble("ActualOutInte")); // 实收表外逾期利息
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs
					.getDouble("PayOverdueCorp")); // 应缴表内逾期本金
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs
					.getDouble("ActualOverdueCorp")); // 实收表内逾期本金

			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs
					.getDouble("PayInnerInteFine")); // 应缴表内逾期罚息
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs
					.getDouble("ActualInnerInteFine")); // 实收表内逾期罚息
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs
					.getDouble("PayOutInteFine")); // 应缴表外逾期罚息
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs
					.getDouble("ActualOutInteFine")); // 实收表外逾期罚息
			
			inputPara = SetInputPara(inputPara, "PayAmount1", rs
					.getDouble("PayAmount1")); // 应收其它金额
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs
					.getDouble("ActualPayAmount1")); // 实收其它金额

			inputPara = SetInputPara(inputPara, "PayMoney", loanBalance
					.getPayMoney()); // 应缴总额
			inputPara = SetInputPara(inputPara, "ActualPayMoney", loanBalance
					.getPayMoney()); // 实缴总额

			inputPara = SetInputPara(inputPara, "TopBusinessType",
					loanBalance.getTopBusinessType());	//封顶利率业务类型	
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo()); // 银行代码
			inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());//客户类型

			CalcLoanPay calc = new CalcLoanPay();
			calc.CalcBackBill(inputPara, backBill);
			calc.CalcLoanBackStatus( inputPara,loanBackStatus);// 还款信息表更新
			// CalcLoanBalance updates loanBalance in memory before its update is queued.
			calc.CalcLoanBalance( inputPara,loanBalance);//借据信息处理
			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			// 把借据信息和还款信息放到类库中，以便生成台帐信息
			LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill", backBill));
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//处理利润
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);	
			// Only 2401 triggers CalcLoanPay2 here, and it runs after profit handling.
			if(transNo.equals("2401")){
				CalcLoanPay2 calcloanpay2=new CalcLoanPay2();
				calcloanpay2.LoanBackStatus(inputPara,conn);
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
		if (psmt != null) {
			psmt.close();
		}
	}
	/**
	 * 按公积金划款金额批量冲抵未结清还款
	 * @param transNo
	 * @param accDate
	 * @param conn
	 * @throws Exception
	 */
	public void BatchRushPayAcc(String transNo, String accDate, Connection conn)
			throws Exception {
		
		// Spreads the housing fund amounts received on accDate over each matched loan's unpaid
		// terms, oldest first.
		String billDate = DateTools.getStringDate(accDate); // 以账期作为回单号
		int intBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", billDate, 8, conn); // 生成8位回单起始编号
		String serialNo = ""; 	//交易流水号，唯一。			
		String Billno ="";
		String PutOutNo ="";
		String tmpPutOutNo = "";
		
		// al collects the bill numbers created since the last commit, for batchUpdateInteFine.
		ArrayList al = new ArrayList();
		int count = 0;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral	 = new LedgerGeneral();
		BackBill backBill = new BackBill();// 回单仓库
		BackBill updtBackBill = new BackBill();// 回单仓库
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款信息表
		LoanBalance loanBalance = new LoanBalance();	// 批量更新 借据余额信息
		backBill.OpenInsertBackBill( conn);
		updtBackBill.OpenUpdateBackBill( conn);
		loanBackStatus.OpenUpdateSql( conn);
		loanBalance.OpenUpdateLoanBalance( conn);
		ledgerDetail.OpenInsertLedgerDetail( conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral( conn);
		
		PreparedStatement psmt_account = conn
		.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		
		// Records how much of each fund entry has been used. nvl treats a null useAmt as 0.
		PreparedStatement psmt_CTOB = conn
		.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		
		// Selects the loan's unpaid terms due on or before its CalcDayInteDate, in term and
		// early-repayment order. OverDueInte is an alias of PayOverDueCorpInte.
		String sql = "select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,"+
						"  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,"+
						"  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,"+
						"lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,"+
						"ls.PayOverDueCorpInte as OverDueInte " +
						" from LOANBACK_STATUS ls,LOAN_BALANCE lb"+
						"  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "+
						" and ls.PayDate <= lb.CalcDayInteDate "+
						" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ";
		// The term query is prepared once and rebound for each fund entry.
		PreparedStatement psmt = conn.prepareStatement(sql);
		
		// The two halves match the loan number to the fund loan number in two ways. PayAmt is the
		// part not yet used.
		PreparedStatement psmtCTOB = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
				" From GJJ_CTOB GC,LOAN_BALANCE LB "+
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "+
				" and GC.InputDate = ? and GC.LoanType in('01','03') union all "+
				" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
				" From GJJ_CTOB GC,LOAN_BALANCE LB "+
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "+
				" and GC.InputDate = ? and GC.LoanType in('01','03')");
		// accDate is bound as the input date in both halves of the union.
		psmtCTOB.setString(1,accDate);
		psmtCTOB.setString(2,accDate);
		ResultSet rsCTOB=psmtCTOB.executeQuery();
		
		try{
			while (rsCTOB.next()) {
				// The loan is reloaded only when the loan number changes between consecutive fund
				// rows. The union has no ORDER BY.
				PutOutNo = rsCTOB.getString("PutOutNo");
				if(tmpPutOutNo.equals("")||!tmpPutOutNo.equals(PutOutNo)){ 
					psmt_account.setString(1, PutOutNo);
					ResultSet x_rs = psmt_account.executeQuery();
					if (x_rs.next() ) {
						loanBalance.SetLoanBalance(x_rs);
					}
					x_rs.close();
					tmpPutOutNo = PutOutNo; 
				}
			
				// PayAmt is the unused part of the fund entry, and it is spent down as terms are
				// covered.
				double CTOBPayAmt=rsCTOB.getDouble("PayAmt");
				// Fully used entries are skipped and do not add to the batch count.
				if(CTOBPayAmt<=0){
					continue;
				}
		   
				psmt.setString(1, PutOutNo);
				ResultSet rs = psmt.executeQuery();
				// Terms come in Sterm and AheadNum order, and the loop ends once the amount is
				// used up.
				while (rs.next() && CTOBPayAmt != 0d) {
					// Each Sum variable starts as its component's outstanding amount. It is
					// overwritten with the part the fund amount covers whenever that part is
					// smaller.
					double ActualCurrentCorpSum = rs.getDouble("PayCurrentCorp") - rs.getDouble("ActualCurrentCorp");
					double ActualDefaultCorpSum = rs.getDouble("PayDefaultCorp") - rs.getDouble("ActualDefaultCorp");
					double ActualOverdueCorpSum = rs.getDouble("PayOverdueCorp") - rs.getDouble("ActualOverdueCorp");
					double ActualInteSum = rs.getDouble("PayInte") - rs.getDouble("ActualInte");
					double ActualInnerInteSum = rs.getDouble("PayInnerInte") - rs.getDouble("ActualInnerInte");
					double ActualOutInteSum = rs.getDouble("PayOutInte") - rs.getDouble("ActualOutInte");
					double ActualInnerInteFineSum = rs.getDouble("PayInnerInteFine") - rs.getDouble("ActualInnerInteFine");
					double ActualOutInteFineSum = rs.getDouble("PayOutInteFine") - rs.getDouble("ActualOutInteFine");

					// 划款金额依次冲抵表外罚息、表内罚息、表外利息、表内利息、正常利息、逾期本金、违约本金、期初本金
					if (CTOBPayAmt > ActualOutInteFineSum) {
						// For example, CTOBPayAmt 100 against both fines 0, outer and inner
						// interest 0, interest 30 and overdue principal 50 covers 30 and 50. That
						// leaves 20 for default principal.
						CTOBPayAmt = CTOBPayAmt - ActualOutInteFineSum;
					} else {
						ActualOutInteFineSum = CTOBPayAmt;
						CTOBPayAmt = 0d;
					}
					if (CTOBPayAmt > ActualInnerInteFineSum) {
						CTOBPayAmt = CTOBPayAmt - ActualInnerInteFineSum;
					} else {
						ActualInnerInteFineSum = CTOBPayAmt;
						CTOBPayAmt = 0d;
					}
					if (CTOBPayAmt > ActualOutInteSum) {
						CTOBPayAmt = CTOBPayAmt - ActualOutInteSum;
					} else {
						ActualOutInteSum = CTOBPayAmt;
						CTOBPayAmt = 0d;
					}
					if (CTOBPayAmt > ActualInnerInteSum) {
						CTOBPayAmt = CTOBPayAmt - ActualInnerInteSum;
					} else {
						ActualInnerInteSum = CTOBPayAmt;
						CTOBPayAmt = 0d;
					}
					if (CTOBPayAmt > ActualInteSum) {
						CTOBPayAmt = CTOBPayAmt - ActualInteSum;
					} else {
						ActualInteSum = CTOBPayAmt;
						CTOBPayAmt = 0d;
					}
					if (CTOBPayAmt > ActualOverdueCorpSum) {
						CTOBPayAmt = CTOBPayAmt - ActualOverdueCorpSum;
					} else {
						ActualOverdueCorpSum = CTOBPayAmt;
						CTOBPayAmt = 0d;
					}
					if (CTOBPayAmt > ActualDefaultCorpSum) {
						CTOBPayAmt = CTOBPayAmt - ActualDefaultCorpSum;
					} else {
						ActualDefaultCorpSum = CTOBPayAmt;
						CTOBPayAmt = 0d;
					}
					if (CTOBPayAmt > ActualCurrentCorpSum) {
						CTOBPayAmt = CTOBPayAmt - ActualCurrentCorpSum;
					} else {
						ActualCurrentCorpSum = CTOBPayAmt;
						// Any amount left after current principal stays in CTOBPayAmt and moves on
						// to the next term.
						CTOBPayAmt = 0d;
					}

					HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
					// Each term the loop reaches gets its own bill number, even when the amount
					// covered is 0.
					intBillNo++; // 回单编号+1
					Billno = billDate + NumberTools.lPad(intBillNo, 8, '0');  //8位回单编号
					serialNo = transNo + Billno;

					inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm()); // 约定期限（单位：月）
					inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType()); // 借据科目（贷款品种）
					inputPara = SetInputPara(inputPara, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"), false); // 应缴期初本金
					inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
					// Covered amounts are rounded to cents here, while CTOBPayAmt itself is never
					// rounded.
					inputPara = SetInputPara(inputPara, "ActualCurrentCorp", NumberTools.round(ActualCurrentCorpSum, 2), false); // 实缴期初本金
					inputPara = SetInputPara(inputPara, "ActualInte", NumberTools.round(ActualInteSum, 2));
					inputPara = SetInputPara(inputPara, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"), false); // 应缴逾期本金
					inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte"), false);
					inputPara = SetInputPara(inputPara, "ActualDefaultCorp", NumberTools.round(ActualDefaultCorpSum, 2), false); // 实缴逾期本金
					inputPara = SetInputPara(inputPara, "ActualInnerInte", NumberTools.round(ActualInnerInteSum, 2));
					inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"), false); // 应缴表内逾期 本金
					inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"), false);
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp", NumberTools.round(ActualOverdueCorpSum, 2));
					inputPara = SetInputPara(inputPara, "ActualOutInte", NumberTools.round(ActualOutInteSum, 2));
					inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"), false); // 应缴表内逾期罚息
					inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"), false); // 应缴表外逾期罚息
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine", NumberTools.round(ActualInnerInteFineSum, 2));
					inputPara = SetInputPara(inputPara, "ActualOutInteFine", NumberTools.round(ActualOutInteFineSum, 2));
					inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID(), false); // 机构代码
					inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod(), false); // 宽限期
					inputPara = SetInputPara(inputPara, "TransNo", transNo, false);
					inputPara = SetInputPara(inputPara, "BillNo", Billno, false);
					inputPara = SetInputPara(inputPara, "SerialNo", serialNo, false);
					// The bill is type 22, with AccountFlag "0" and return channel "30".
					inputPara = SetInputPara(inputPara, "BillType", "22", false);		//台帐类型
					inputPara = SetInputPara(inputPara, "AccountFlag", "0", false);//扣款标志		
					inputPara = SetInputPara(inputPara, "AccDate", accDate, false);
					inputPara = SetInputPara(inputPara, "DeductType", "B", false);
					inputPara = SetInputPara(inputPara, "ReturnChannel", "30", false);
					inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo, false);
					inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"), false);
					inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"), false);
					inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"), false);	
					inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency(), false); // 币种
					// The deduction accounts come from Loan_Balance through the joined query.
					inputPara = SetInputPara(inputPara, "DeductAccNo", rs.getString("DeductAccNo"), false);	// 扣款账号
					inputPara = SetInputPara(inputPara, "DeductAccNo1", rs.getString("DeductAccNo1"), false);	// 扣款账号
					inputPara = SetInputPara(inputPara, "DeductAccNo2", rs.getString("DeductAccNo2"), false);	// 扣款账号
					// LoanBalance is normal plus overdue principal as it stands before this term's
					// calculation.
					inputPara = SetInputPara(inputPara, "LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance() , false); //扣划正常本金和逾期本金
					inputPara = SetInputPara(inputPara, "OverDueInte", rs.getDouble("OverDueInte"), false);
					inputPara = SetInputPara(inputPara, "BusinessSubType", loanBalance.getBusinessSubType());
					inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType()); //客户类型

					// A null or empty flag, or "PAB", gives BankFlag "0". "SDB" gives "1". Any
					// other value leaves BankFlag unset.
					if (!"".equals(loanBalance.getBankFlag()) && loanBalance.getBankFlag() != null
							&& !"PAB".equals(loanBalance.getBankFlag())) {
						if (loanBalance.getBankFlag().equals("SDB")) {
							inputPara = SetInputPara(inputPara, "BankFlag", "1");
						}
					} else {
						inputPara = SetInputPara(inputPara, "BankFlag", "0");
					}
					 
					// The bill, schedule and loan calculators read the full map before the ledger
					// keys are overwritten below.
					CalcLoanPay calc = new CalcLoanPay();
					calc.CalcBackBill(inputPara, backBill);
					calc.CalcLoanBackStatus( inputPara,loanBackStatus);// 还款信息表更新
					calc.CalcLoanBalance( inputPara,loanBalance);//借据信息处理

					// 记账参数只保留逾期本金部分
					HashMap<String, AttributeField> ledgerPara = SetInputPara(inputPara, "ActualOverdueCorp", NumberTools.round(ActualOverdueCorpSum, 2));
					// The ledger map books the overdue principal and its negative as interest.
					// 65.00 of principal gives ActualInte -65.00, with all fines and overdue
					// interest at 0.
					ledgerPara = SetInputPara(ledgerPara, "ActualInte", NumberTools.round(0.0 - ActualOverdueCorpSum, 2));
					ledgerPara = SetInputPara(ledgerPara, "ActualInnerInteFine", 0.0);
					ledgerPara = SetInputPara(ledgerPara, "ActualOutInteFine", 0.0);
					ledgerPara = SetInputPara(ledgerPara, "ActualOutInte", 0.0);
					ledgerPara = SetInputPara(ledgerPara, "ActualInnerInte", 0.0);
					// 把借据信息和还款信息放到类库中，以便生成台帐信息
					LedgerDeal(ledgerDetail, ledgerGeneral, ledgerPara,
							register("LoanBalance", loanBalance).register("BackBill", backBill));
					
					// The bill and the schedule update are queued after LedgerDeal.
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					al.add(Billno);
				}
				rs.close();
				// The loan row is queued once per fund entry, after all of that entry's terms.
				loanBalance.UpdateLoanBalance();
				// Adds what this entry used to useAmt. PayAmt 100 with 0 left adds 100.
				psmt_CTOB.setDouble(1, rsCTOB.getDouble("PayAmt")-CTOBPayAmt);
				// Usage is recorded against the fund loan number, and the update is batched and
				// sent with the other writers.
				psmt_CTOB.setString(2, rsCTOB.getString("LoanNo"));
				psmt_CTOB.addBatch();
				// Every 500 fund entries the queued statements are flushed and committed.
				if(++count>=500){
					// count holds fund entries, not bills.
					count=0;
					backBill.executeBatch(); // 提交回单
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					// The fund usage batch is flushed with the other writers, before
					// batchUpdateInteFine and the commit.
					psmt_CTOB.executeBatch();
					//批量修改逾期本息，手续费罚息
					updtBackBill.batchUpdateInteFine(al,conn);  
					conn.commit();
					al.clear();  
				}
			}
		    
			backBill.executeBatch(); // 提交回单
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			psmt_CTOB.executeBatch();
			updtBackBill.batchUpdateInteFine(al,conn);         	
			al.clear(); 
			conn.commit();		
			backBill.close();
			updtBackBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rsCTOB.close();
			psmt_account.close();
			psmtCTOB.close();
			psmt.close();
			psmt_CTOB.close();
		}catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
}
