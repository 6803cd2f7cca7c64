/*
 * Posts loan repayments, early repayments, fee collections and batch deductions to the bill,
 * schedule, balance and ledger tables, all on the caller's connection. Most handlers read a source
 * row (a Back_Bill bill, a Deduct_Data row or a loanback_status term), load the loan into a
 * LoanBalance, and copy the figures into a HashMap through SetInputPara. A calculator
 * (CalcLoanPay, CalcAheadPay or CalcLoanPay2) turns that map into BackBill, LoanBackStatus or
 * LoanBalance changes, and LedgerDeal receives the map together with the registered BackBill and
 * LoanBalance to produce ledger entries. Each writer must be opened on conn before its statements
 * are queued, run with executeBatch and then closed, and most single-bill handlers finish by
 * summing ledger totals through UpdateLedgerGeneral. The batch methods commit after every 500
 * units and roll the connection back on any exception.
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
 * 还款账务处理
 */

public class TransPayHandIRRAheadPayAcc_200304 extends TransProvider implements
		TransactionImpl {
	/**
	 * 实现账务交易接口
	 */
	public void execute(String sTransNo, String sBillNo, String sSerialNo,
			String sAccountDate, ASValuePool msData, Connection conn)
			throws Exception {
		// The interface entry always runs the IRR early-repayment posting. sSerialNo and msData
		// are not passed on.
		HandIRRAheadPayAcc(sTransNo, sBillNo, sAccountDate, conn);
	}

	/**
	 * 判断是否还款过量
	 */
	public boolean check(String sPutOutNo, int iTerm, int iAheadNum,
			double dActualOverdueCorp, double dActualInte,
			double dActualInnerInte, double dActualOutInte,
			double dActualInnerInteFine, double dActualOutInteFine,
			Connection conn) throws Exception {
		// isOK turns false only when some unpaid, due schedule row for the term still has at least
		// each given amount outstanding. Normal rows count as due by the loan's interest date;
		// early-repayment rows count as due by the business date. Callers throw when this returns
		// true.
		boolean isOK = true;
		// Doubles are concatenated with Double.toString, so values of 1e7 or more, or below 0.001,
		// appear in exponent form such as 1.0E7.
		String sSql = "select * from LoanBack_Status where PutOutNo='"
				+ StringEscapeUtils.escapeSql(sPutOutNo) + "'"
				+ " and Sterm=" + iTerm + " and AheadNum=" + iAheadNum
				+ " and PayOverdueCorp-ActualOverdueCorp>="
				+ dActualOverdueCorp + " and PayInte-ActualInte>="
				+ dActualInte + " and PayInnerInte-ActualInnerInte>="
				+ dActualInnerInte + " and PayOutInte-ActualOutInte>="
				+ dActualOutInte + " and PayInnerInteFine-ActualInnerInteFine>="
				+ dActualInnerInteFine
				+ " and PayOutInteFine-ActualOutInteFine>="
				+ dActualOutInteFine + " and PayOffFlag='0'"
				+ " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='" 
				+ StringEscapeUtils.escapeSql(sPutOutNo) + "' ) and aheadnum = 0) or "
				+ " (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) +"'))"
				;
						
						
		// A plain Statement runs the built string. Only whether any row comes back matters, so
		// none of the row's columns are read.
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		// One matching row is enough to show the term can absorb every component of the payment at
		// once. The result set is not read further.
		if (rs.next()) {
			isOK = false;
		}
		rs.close();
		stmt.close();
		return isOK;
	}
	
	public String checkFinsh(String sPutOutNo, int iTerm, int iAheadNum,
			double dActualOverdueCorp, double dActualInte,
			double dActualInnerInte, double dActualOutInte,
			double dActualInnerInteFine, double dActualOutInteFine,
			double dActuaprePayAmount1,Connection conn) throws Exception {
		// Returns "0" when this payment leaves every remaining component of the term at exactly 0,
		// and "1" otherwise. The test is exact equality, so any rounding residue gives "1".
		String isOK = "1";
		// Each component condition has the form Pay - Actual - amount = 0, so a row matches only
		// when this payment is exactly what remains for every component together, amount 1
		// included. E.g. PayInte 100, ActualInte 40 and dActualInte 60 satisfy the interest part.
		// Unlike check, this query has no PayOffFlag or due-date condition.
		String sSql = "select * from LoanBack_Status where PutOutNo='"
			+ StringEscapeUtils.escapeSql(sPutOutNo)
				+ "'"
				+ " and Sterm="
				+ iTerm
				+ " and AheadNum="
				+ iAheadNum
				+ " and PayOverdueCorp-ActualOverdueCorp-"
				+ dActualOverdueCorp
				+ "=0 and PayInte-ActualInte-"
				+ dActualInte
				+ "=0"
				+ " and PayInnerInte-ActualInnerInte-"
				+ dActualInnerInte
				+ "=0 and PayOutInte-ActualOutInte-"
				+ dActualOutInte
				+ "=0"
				+ " and PayInnerInteFine-ActualInnerInteFine-"
				+ dActualInnerInteFine
				+ "=0"
				+ " and PayOutInteFine-ActualOutInteFine-"
				+ dActualOutInteFine
				+ "=0"
				+" and payamount1-ActualPayAmount1- "
				+dActuaprePayAmount1 
				+ "=0";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		// Any matching row is taken to mean the payment finishes the term. The flag is returned as
		// a string rather than a boolean.
		if (rs.next()) {
			isOK = "0";
		}
		rs.close();
		stmt.close();
		return isOK;
	}
	
	public String checkAGVFee(String sPutOutNo, int iTerm,
			int iAheadNum, Connection conn) throws Exception {
		String isOK = "1";
		// Returns "0" when a bill for this term has a 7003-series ledger credit above 0 on either
		// listed subject, and "1" otherwise. Fee figures are copied only on "1".
		String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%' "
			+ " and putoutno='"
			+ StringEscapeUtils.escapeSql(sPutOutNo)
				+ "' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"
				+StringEscapeUtils.escapeSql(sPutOutNo)
				+"'   and sterm="
				+ iTerm
				+ " and aheadnum= "
				+ iAheadNum;
		// The subquery matches transid with LIKE '7003%', so any transaction id beginning with
		// those four characters counts. The outer query then narrows to bills of this loan with
		// the given term and AheadNum.
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if (rs.next()) {
			isOK = "0";
		}
		rs.close();
		stmt.close();
		return isOK;
	}

	/**
	 * 判断是否还款过量
	 */
	public boolean checkBalance(String sPutOutNo, String sSubjectNo,
			double dAmount, Connection conn) throws Exception {
		// Returns true when no ledger_general row for the subject has debit plus credit balance of
		// at least the amount. Callers treat true as a duplicate or overpayment and throw.
		boolean isOK = true;
		// The two balance columns are added, so a subject holding its balance on either side can
		// satisfy the test. E.g. debit 0 and credit 150 against an amount of 100 finds a row and
		// returns false, letting the posting go ahead.
		String sSql = "select * from ledger_general where PutOutNo='"
				+ StringEscapeUtils.escapeSql(sPutOutNo)
				+ "'"
				+ " and (debitbalance+creditbalance)>=" + dAmount
				+ " and subjectno='" + StringEscapeUtils.escapeSql(sSubjectNo) + "'";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if (rs.next()) {
			isOK = false;
		}
		rs.close();
		stmt.close();
		return isOK;
	}

	/**
	 * 立即还款账务处理
	 */
	
	public void HandirrPayAcc(String sTransNo, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
	
		String sTransCode = "";
		// dActualAmount1 takes the fee interest still owed on the bill's term and dPayAmout the
		// fee principal still owed. Both are read from loanback_status below and stay 0 when no
		// row matches.
		double dActualAmount1 = 0;
		double dPayAmout = 0;
		// Each writer object prepares statements on conn through its Open calls. The block after
		// the if closes them on a normal return, whether or not a bill was found.
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		// This handler inserts a new type-03 bill rather than updating the source bill.
		BackBill.OpenInsertBackBill(conn);
		// Of the schedule statements opened here, only UpdateSql is queued in this method.
		LoanBackStatus.OpenUpdateSql(conn);
    	LoanBackStatus.OpenInsertLoanBackStatus(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// msData starts empty. Every value goes in through SetInputPara, and each call's return
		// value replaces msData.
		HashMap msData = new HashMap();
		// Only a bill in status '0' is read. An unknown bill number, or one in another status,
		// skips the whole posting and only closes the writers.
		PreparedStatement pstmt2 = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"
						+ "ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
						+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,"
						+ "dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
						+ "batchserialno,transchannel  FROM Back_Bill WHERE BillNo=?"
						+ " AND BillStatus='0' ");
		pstmt2.setString(1, sBillNo);
		ResultSet rs2 = pstmt2.executeQuery();

		// The bill number is the only filter, and an if rather than a loop reads the result, so
		// only the first returned row is posted.
		if (rs2.next()) {
			// The bill's pay and actual figures for every component are copied under their column
			// names, so the calculators and LedgerDeal can read them by key.
			msData = SetInputPara(msData, "PayInte", rs2.getDouble("PayInte"));
			msData = SetInputPara(msData, "ActualInte", rs2
					.getDouble("ActualInte"));
			msData = SetInputPara(msData, "PayInnerInte", rs2
					.getDouble("PayInnerInte"));
			msData = SetInputPara(msData, "ActualInnerInte", rs2
					.getDouble("ActualInnerInte"));
			msData = SetInputPara(msData, "PayOverdueCorp", rs2
					.getDouble("PayOverdueCorp"));
			msData = SetInputPara(msData, "PayOutInte", rs2
					.getDouble("PayOutInte"));
			msData = SetInputPara(msData, "ActualOverdueCorp", rs2
					.getDouble("ActualOverdueCorp"));
			msData = SetInputPara(msData, "ActualOutInte", rs2
					.getDouble("ActualOutInte"));
			msData = SetInputPara(msData, "PayInnerInteFine", rs2
					.getDouble("PayInnerInteFine"));
			msData = SetInputPara(msData, "PayOutInteFine", rs2
					.getDouble("PayOutInteFine"));
			msData = SetInputPara(msData, "ActualInnerInteFine", rs2
					.getDouble("ActualInnerInteFine"));
			msData = SetInputPara(msData, "ActualOutInteFine", rs2
					.getDouble("ActualOutInteFine"));
			msData = SetInputPara(msData, "ActualPayAmount1", rs2
					.getDouble("ActualPayAmount1"));
			msData = SetInputPara(msData, "PayAmount1", rs2
					.getDouble("PayAmount1"));
			msData = SetInputPara(msData, "PayMoney", rs2
					.getDouble("PayMoney"));
			msData = SetInputPara(msData, "ActualPayMoney", rs2
					.getDouble("ActualPayMoney"));
			msData = SetInputPara(msData, "dcPayCorp", rs2
					.getDouble("dcPayCorp"));
			msData = SetInputPara(msData, "dcActualCorp", rs2
					.getDouble("dcActualCorp"));
			msData = SetInputPara(msData, "dcPayInte", rs2
					.getDouble("dcPayInte"));
			msData = SetInputPara(msData, "dcActualInte", rs2
					.getDouble("dcActualInte"));
			msData = SetInputPara(msData, "dcPayInnerFine", rs2
					.getDouble("dcPayInnerFine"));
			msData = SetInputPara(msData, "dcActualInnerFine", rs2
					.getDouble("dcActualInnerFine"));
			msData = SetInputPara(msData, "dcPayOutFine", rs2
					.getDouble("dcPayOutFine"));
			msData = SetInputPara(msData, "dcActualOutFine", rs2
					.getDouble("dcActualOutFine"));
			msData = SetInputPara(msData, "dcPayDate", rs2.getString("dcPayDate"));
			msData = SetInputPara(msData, "dcStatus", rs2.getString("dcStatus"));
			msData = SetInputPara(msData, "batchserialno", rs2.getString("batchserialno"));
			msData = SetInputPara(msData, "TranSchannel", rs2.getString("transchannel"));
			
			// The loan is loaded before the fee split and bank-code checks below, because those
			// read getBankCodeNo and the other loan fields from this object.
			LoanBalance.SetLoanBalance(rs2.getString("PutOutNo"), conn);
			
			// Remaining fee interest and fee principal for the same term and AheadNum as the bill;
			// both stay 0 with no row.
			PreparedStatement pstmt3 = conn
			.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, "
					+ "(feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "
					+ " and putoutno=?  and  aheadnum=?");
			pstmt3.setInt(1, rs2.getInt("STerm"));
			pstmt3.setString(2, rs2.getString("PutOutNo"));
			pstmt3.setInt(3, rs2.getInt("AheadNum"));
			ResultSet rs3 = pstmt3.executeQuery();

			// When several schedule rows share the term and AheadNum, only the first one returned
			// is read.
			if (rs3.next()) {
				dActualAmount1 = rs3.getDouble("feeinte");
				dPayAmout = rs3.getDouble("feecorp");
				double cashflow =rs3.getDouble("cashflow");
				
				
			}
			rs3.close();
			pstmt3.close();
		
			
			// Only a partial payment of amount 1 is split here. The payment first covers the
			// outstanding fee interest, and the rest goes to fee principal. E.g. 100 paid against
			// 30 of fee interest gives PayFeeInte 30 and PayFeeCorp 70.
			if (rs2.getDouble("PayAmount1") > rs2.getDouble("ActualpayAmount1")){
				double ActualAmt = rs2.getDouble("ActualpayAmount1")-dActualAmount1;
				if(ActualAmt >0){
					if(dActualAmount1>0){
						// PayFeeInte is rounded to 2 places for the bill, while ActualPayfeeInte
						// keeps the unrounded figure. ManagerFeeInte later copies the unrounded
						// one.
						msData = SetInputPara(msData, "PayFeeInte", NumberTools
								.round(dActualAmount1, 2));
				    	msData = SetInputPara(msData, "ActualPayfeeInte", dActualAmount1); //还款利息中的费用
				    	msData = SetInputPara(msData, "PayFeeCorp", NumberTools
								.round(ActualAmt, 2));  //还款本金中的费用
				    	msData = SetInputPara(msData, "ActualFeeCorp", ActualAmt);
					}else{
						// With no positive fee interest outstanding, the whole of ActualAmt counts
						// as fee principal.
						msData = SetInputPara(msData, "PayFeeInte", 0);
				    	msData = SetInputPara(msData, "ActualPayfeeInte", 0); //还款利息中的费用
				    	msData = SetInputPara(msData, "PayFeeCorp", NumberTools
								.round(ActualAmt, 2));  //还款本金中的费用
				    	msData = SetInputPara(msData, "ActualFeeCorp", ActualAmt);
					}
				}else{
					// The payment does not exceed the fee interest, so all of it counts as fee
					// interest and no fee principal is taken. E.g. 20 paid against 30 gives
					// PayFeeInte 20.
					msData = SetInputPara(msData, "PayFeeInte", rs2.getDouble("ActualpayAmount1"));
			    	msData = SetInputPara(msData, "ActualPayfeeInte", rs2.getDouble("ActualpayAmount1")); //还款利息中的费用
			    	msData = SetInputPara(msData, "PayFeeCorp", 0);  //还款本金中的费用
			    	msData = SetInputPara(msData, "ActualFeeCorp", 0);
				}
				
		    	if("RL20160427000001".equals(LoanBalance.getBankCodeNo()) || "RL20160801000001".equals(LoanBalance.getBankCodeNo()) 
		    			|| "RL20160509000001".equals(LoanBalance.getBankCodeNo())){
		        	// For the listed bank codes, the cash flow is the sum of the dc actuals
		        	// (principal, interest, inner and outer fine). All others sum overdue
		        	// principal plus the three interest actuals.
		        	msData = SetInputPara(msData, "PayCashFlow",
		    				(rs2.getDouble("dcActualCorp")+rs2.getDouble("dcActualInte")+rs2.getDouble("dcActualInnerFine")+rs2.getDouble("dcActualOutFine"))) ;
		        }else{
		        	msData = SetInputPara(msData, "PayCashFlow",
		    				(rs2.getDouble("ActualOverdueCorp")+rs2.getDouble("ActualInte")+rs2.getDouble("ActualInnerInte")+rs2.getDouble("ActualOutInte"))) ;
		        } 
		    	
			}else{
				// Amount 1 is fully paid or overpaid, so both fee remainders are taken from the
				// schedule as they stand.
				msData = SetInputPara(msData, "PayFeeInte", NumberTools
						.round(dActualAmount1, 2));
		    	msData = SetInputPara(msData, "ActualPayfeeInte", dActualAmount1); //还款利息中的费用
		    	msData = SetInputPara(msData, "PayFeeCorp", NumberTools
						.round(dPayAmout, 2));  //还款本金中的费用
		    	msData = SetInputPara(msData, "ActualFeeCorp", dPayAmout);
		    	if("RL20160427000001".equals(LoanBalance.getBankCodeNo()) || "RL20160801000001".equals(LoanBalance.getBankCodeNo()) 
		    			|| "RL20160509000001".equals(LoanBalance.getBankCodeNo())){
		        	msData = SetInputPara(msData, "PayCashFlow",
		    				(rs2.getDouble("dcActualCorp")+rs2.getDouble("dcActualInte")+rs2.getDouble("dcActualInnerFine")+rs2.getDouble("dcActualOutFine"))) ;
		        }else{
		        	msData = SetInputPara(msData, "PayCashFlow",
		    				(rs2.getDouble("ActualOverdueCorp")+rs2.getDouble("ActualInte")+rs2.getDouble("ActualInnerInte")+rs2.getDouble("ActualOutInte"))) ;
		        } 
			}
			if(!"RL20160509000001".equals(LoanBalance.getBankCodeNo()) && !"RL20160801000001".equals(LoanBalance.getBankCodeNo())){
				//缺省值 
				msData = SetInputPara(msData, "PayFineAmt", rs2.getDouble("ActualInnerInteFine")+rs2.getDouble("ActualOutInteFine"));
			}else{
				msData = SetInputPara(msData, "PayFineAmt", rs2.getDouble("ActualInnerInteFine")+rs2.getDouble("ActualOutInteFine"));
			}
			
			// sSerialNo joins the trans number and the source bill number. It is the same string
			// that becomes the new bill's BillNo below.
			String sSerialNo = sTransNo + sBillNo;
			// Mirrors the fee values chosen above, so it must follow that branch.
			msData = SetInputPara(msData, "ManagerFeeCorp",
					getDoubleInputPara(msData, "ActualFeeCorp")); // 本金中的管理费
			msData = SetInputPara(msData, "ManagerFeeInte",
					getDoubleInputPara(msData, "ActualPayfeeInte")); // 利息中的管理费
			
			// Both fee figures chosen above are printed to standard output on every posting.
			System.out.println("##########################="+getDoubleInputPara(msData, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(msData, "ActualPayfeeInte"));

			msData = SetInputPara(msData, "TransNo", sTransNo);
			// The inserted bill is numbered sTransNo + sBillNo, so it does not reuse the source
			// bill's number. E.g. "T1" and "0001" give "T10001".
			msData = SetInputPara(msData, "BillNo", sTransNo + sBillNo);
			msData = SetInputPara(msData, "SerialNo", sSerialNo);
			// AccDate, PayDate and SendDate come from the source bill. sAccountDate is used only
			// in the oldest-unpaid-date query further down.
			msData = SetInputPara(msData, "AccDate", rs2.getString("AccDate"));
			msData = SetInputPara(msData, "DeductType", "B"); // S缺省，B还款
			msData = SetInputPara(msData, "PutOutNo", rs2.getString("PutOutNo"));
			msData = SetInputPara(msData, "STerm", rs2.getInt("STerm"));
			msData = SetInputPara(msData, "AheadNum", rs2.getInt("AheadNum"));
			// The new bill's type is fixed at 03, whatever BillType the source bill carries.
			msData = SetInputPara(msData, "BillType", "03");
			msData = SetInputPara(msData, "PayDate", rs2.getString("PayDate"));
			msData = SetInputPara(msData, "SendDate", rs2.getString("SendDate"));
			msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
			msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
			msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
			msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
			msData = SetInputPara(msData, "GracePeriod", LoanBalance
					.getGracePeriod());
			msData = SetInputPara(msData, "CustomerType", LoanBalance.getCustomerType());
			msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
			// These default to 0 and are replaced with the term's deferred-fee figures only when
			// checkAGVFee gives "1" and the bank code is in one of the lists.
			msData = SetInputPara(msData, "MonyInte",0);
			msData = SetInputPara(msData, "PayMonyInte",0);
			msData = SetInputPara(msData, "ConFeeInte",0);
			msData = SetInputPara(msData, "TopBusinessType",LoanBalance.getTopBusinessType());

			String CompleteFlag = checkFinsh(rs2.getString("PutOutNo"),rs2.getInt("STerm"), rs2.getInt("AheadNum"),rs2.getDouble("ActualOverdueCorp"),
					rs2.getDouble("ActualInte"), rs2.getDouble("ActualInnerInte"), rs2.getDouble("ActualOutInte"),rs2.getDouble("ActualInnerInteFine"),
					rs2.getDouble("ActualOutInteFine"),rs2.getDouble("ActualPayAmount1"),conn);
			
			String feeflag = checkAGVFee(rs2.getString("PutOutNo"),rs2.getInt("STerm"), rs2.getInt("AheadNum"),conn);
				double MonyInte =0;
				double FeeInte =0;
				double PayDeferFee =0;
				// Only the term number filters this read, so when the term has rows for several
				// AheadNum values, the first row returned is used.
				PreparedStatement pstmtCK = conn
				.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
				pstmtCK.setInt(1, rs2.getInt("STerm"));
				pstmtCK.setString(2, rs2.getString("PutOutNo"));
				ResultSet rsCK = pstmtCK.executeQuery(); 
					if (rsCK.next()){
						MonyInte = rsCK.getDouble("feedeferredvalue");
						FeeInte = rsCK.getDouble("feeinte");
						PayDeferFee =rsCK.getDouble("confee");
					}
					rsCK.close();
					pstmtCK.close();
					
					String sLastPayDate="";
					
			       // min() always returns one row. When no unpaid term falls due by sAccountDate,
			       // its value is null.
			       String sSqlL ="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0'"
			    	   +" and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccountDate)+"' ";
			     	  
				       PreparedStatement pstmtLP = null;
				       ResultSet rsLP = null;
				       pstmtLP = conn.prepareStatement(sSqlL);
				       pstmtLP.setString(1, rs2.getString("PutOutNo"));
					   rsLP = pstmtLP.executeQuery();
					   if (rsLP.next()){
					    	sLastPayDate=DataConvert.toString(rsLP.getString("PayDate"));
					   }
					   rsLP.close();
					   pstmtLP.close();
					   if(sLastPayDate==""){
					    	sLastPayDate= sAccountDate;
					    	}
					    	     			
					if ("1".equals(feeflag)
							&& ( LoanBalance.getBankCodeNo().equals("RL20160427000001")
									|| LoanBalance.getBankCodeNo().equals("RL20160509000001")
									|| LoanBalance.getBankCodeNo().equals("RL20160801000001")
									|| LoanBalance.getBankCodeNo().equals("RL20160418000001")
									|| LoanBalance.getBankCodeNo().equals("RL20141128000002")
									|| LoanBalance.getBankCodeNo().equals("RL20150105000002")
									|| LoanBalance.getBankCodeNo().equals("RL20160413000004")
									|| LoanBalance.getBankCodeNo().equals("RL20150331000005")
									|| LoanBalance.getBankCodeNo().equals("RL20160602000001")
									|| LoanBalance.getBankCodeNo().equals("RL20151021000002")
									|| LoanBalance.getBankCodeNo().equals("RL20151127000001")
							)) {
						// These figures come from the first loanback_status row read for the term
						// above, not from the bill. Each is rounded to 2 places.
						msData = SetInputPara(msData, "MonyInte",NumberTools.round(MonyInte, 2));
						msData = SetInputPara(msData, "PayMonyInte",NumberTools.round(FeeInte, 2));
						msData = SetInputPara(msData, "ConFeeInte",NumberTools.round(PayDeferFee, 2));
					} else if("1".equals(feeflag) && (LoanBalance.getBankCodeNo().equals("RL20150629000003")
							|| LoanBalance.getBankCodeNo().equals("RL20151110000001")
							|| LoanBalance.getBankCodeNo().equals("RL20151214000001")
							)){
						msData = SetInputPara(msData, "MonyInte",NumberTools.round(MonyInte, 2));
						msData = SetInputPara(msData, "PayMonyInte",NumberTools.round(FeeInte, 2));
						msData = SetInputPara(msData, "ConFeeInte",NumberTools.round(PayDeferFee, 2));
					}else if("1".equals(feeflag) && LoanBalance.getBankCodeNo().equals("RL20151210000001")){
						msData = SetInputPara(msData, "MonyInte",NumberTools.round(MonyInte, 2));
						msData = SetInputPara(msData, "PayMonyInte",NumberTools.round(FeeInte, 2));
						msData = SetInputPara(msData, "ConFeeInte",NumberTools.round(PayDeferFee, 2));
					}

			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			// CalcBackBill runs before setBatchSerialNo, so the batch serial number set next is
			// the one InsertBackBill queues.
			CalcLoanPay.CalcBackBill(msData, BackBill);
			BackBill.setBatchSerialNo(getStringInputPara(msData, "batchserialno"));
			// CalcLoanIRRBackStatus fills LoanBackStatus from the same msData that CalcBackBill
			// read.
			CalcLoanPay.CalcLoanIRRBackStatus(msData, LoanBackStatus);
			// The executeBatch calls come after LedgerDeal, so the rows queued here and those
			// LedgerDeal queues are sent together.
			LoanBackStatus.UpdateSql();
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();
			// LedgerDeal receives the loan and the new bill registered under "LoanBalance" and
			// "BackBill", after the calculators have filled the bill.
			LedgerDeal(LedgerDetail, LedgerGeneral, msData, register("LoanBalance", LoanBalance).register(
			"BackBill", BackBill));
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			BackBill.executeBatch();
			
			// 汇总LedgerGeneral表的发生额
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			// The ledger totals are summed only after every batch above has run, so they take in
			// this posting's detail rows.
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(msData,"PutOutNo"), conn);
		}
		// These closes run on every normal return, including when no bill matched.
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();

		if (rs2 != null) {
			rs2.close();
			rs2 = null;
		}
		if (pstmt2 != null) {
			pstmt2.close();
			pstmt2 = null;
		}
	}
	
	
	/**
	 * 立即还款账务处理
	 */
	public void HandPayAcc(String sTransNo, String sBillNo, String sAccountDate,
			Connection conn) throws Exception {
		String sTransCode = "";
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();

		// Unlike HandirrPayAcc, this handler updates the source bill in place through
		// OpenUpdateBackBill, and the bill keeps its own number.
		BackBill.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBackStatus.OpenInsertLoanBackStatus(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement pstmt2 = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"
						+ "ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
						+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
						+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
						+ "transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		pstmt2.setString(1, sBillNo);
		ResultSet rs2 = pstmt2.executeQuery();

		if (rs2.next()) {
			// A true result means no schedule row can absorb these amounts, so the bill is
			// refused.
			if (check(rs2.getString("PutOutNo"), rs2.getInt("STerm"), rs2
					.getInt("AheadNum"), rs2.getDouble("ActualOverdueCorp"), rs2
					.getDouble("ActualInte"), rs2.getDouble("ActualInnerInte"),
					rs2.getDouble("ActualOutInte"), rs2
							.getDouble("ActualInnerInteFine"), rs2
							.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			// The serial is the trans number followed by the bill number. Posting the same bill
			// under the same trans number gives the same serial each time.
			String sSerialNo = sTransNo + sBillNo;
			HashMap msData = new HashMap();
			msData = SetInputPara(msData, "TransNo", sTransNo);
			msData = SetInputPara(msData, "BillNo", sBillNo);
			msData = SetInputPara(msData, "SerialNo", sSerialNo);
			msData = SetInputPara(msData, "AccDate", rs2.getString("AccDate"));
			// DeductType is "S" here, while HandirrPayAcc passes "B".
			msData = SetInputPara(msData, "DeductType", "S"); // S缺省，B还款
			msData = SetInputPara(msData, "PutOutNo", rs2.getString("PutOutNo"));
			msData = SetInputPara(msData, "STerm", rs2.getInt("STerm"));
			msData = SetInputPara(msData, "AheadNum", rs2.getInt("AheadNum"));
			msData = SetInputPara(msData, "BillType", rs2.getString("BillType"));
			msData = SetInputPara(msData, "PayDate", rs2.getString("PayDate"));
			msData = SetInputPara(msData, "SendDate", rs2.getString("SendDate"));
			// The loan is loaded from the bill's PutOutNo before the loan-derived fields are
			// copied in on the next lines.
			LoanBalance.SetLoanBalance(getStringInputPara(msData, "PutOutNo"), conn);
			msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
			msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
			msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
			msData = SetInputPara(msData, "BusinessType", LoanBalance.getBusinessType());
			msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod());
			msData = SetInputPara(msData, "CustomerType", LoanBalance.getCustomerType());
			msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
			msData = SetInputPara(msData, "PayInte", rs2.getDouble("PayInte"));
			msData = SetInputPara(msData, "ActualInte", rs2
					.getDouble("ActualInte"));
			msData = SetInputPara(msData, "PayInnerInte", rs2
					.getDouble("PayInnerInte"));
			msData = SetInputPara(msData, "ActualInnerInte", rs2
					.getDouble("ActualInnerInte"));
			msData = SetInputPara(msData, "PayOverdueCorp", rs2
					.getDouble("PayOverdueCorp"));
			msData = SetInputPara(msData, "PayOutInte", rs2
					.getDouble("PayOutInte"));
			msData = SetInputPara(msData, "ActualOverdueCorp", rs2
					.getDouble("ActualOverdueCorp"));
			msData = SetInputPara(msData, "ActualOutInte", rs2
					.getDouble("ActualOutInte"));
			msData = SetInputPara(msData, "PayInnerInteFine", rs2
					.getDouble("PayInnerInteFine"));
			msData = SetInputPara(msData, "PayOutInteFine", rs2
					.getDouble("PayOutInteFine"));
			msData = SetInputPara(msData, "ActualInnerInteFine", rs2
					.getDouble("ActualInnerInteFine"));
			msData = SetInputPara(msData, "ActualOutInteFine", rs2
					.getDouble("ActualOutInteFine"));
			msData = SetInputPara(msData, "ActualPayAmount1", rs2
					.getDouble("ActualPayAmount1"));
			msData = SetInputPara(msData, "PayAmount1", rs2
					.getDouble("PayAmount1"));
			msData = SetInputPara(msData, "PayMoney", rs2
					.getDouble("PayMoney"));
			msData = SetInputPara(msData, "ActualPayMoney", rs2
					.getDouble("ActualPayMoney"));
			msData = SetInputPara(msData, "dcPayCorp", rs2
					.getDouble("dcPayCorp"));
			msData = SetInputPara(msData, "dcActualCorp", rs2
					.getDouble("dcActualCorp"));
			msData = SetInputPara(msData, "dcPayInte", rs2
					.getDouble("dcPayInte"));
			msData = SetInputPara(msData, "dcActualInte", rs2
					.getDouble("dcActualInte"));
			msData = SetInputPara(msData, "dcPayInnerFine", rs2
					.getDouble("dcPayInnerFine"));
			msData = SetInputPara(msData, "dcActualInnerFine", rs2
					.getDouble("dcActualInnerFine"));
			msData = SetInputPara(msData, "dcPayOutFine", rs2
					.getDouble("dcPayOutFine"));
			msData = SetInputPara(msData, "dcActualOutFine", rs2
					.getDouble("dcActualOutFine"));
			msData = SetInputPara(msData, "dcPayDate", rs2
					.getString("dcPayDate"));
			msData = SetInputPara(msData, "dcStatus", rs2.getString("dcStatus"));
			msData = SetInputPara(msData, "TopBusinessType",LoanBalance.getTopBusinessType());
			msData = SetInputPara(msData, "TranSchannel", rs2.getString("transchannel"));
			// For trans 2701, PaySum is the overdue principal plus interest of all type-11 bills
			// on the loan; nvl makes it 0 when there are none.
			if(sTransNo.equals("2701")){
			  PreparedStatement pstmt = conn
					  .prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
						// The loan number is taken from the loaded balance, which was loaded with
						// the bill's PutOutNo.
						pstmt.setString(1, LoanBalance.getPutOutNo());
					   ResultSet rs = pstmt.executeQuery();
					   double paySum = 0;
					   if (rs.next()){
						   paySum = rs.getDouble("paySum");
					   }
					   rs.close();
					   msData = SetInputPara(msData, "PaySum",
								paySum );
				}
			
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(msData, BackBill);
			CalcLoanPay.CalcLoanBackStatus(msData, LoanBackStatus);
			// The schedule update is executed ahead of the other batches. This puts it in the
			// database before CalcLoanBalanceLoanStatus, which is given conn, runs.
			LoanBackStatus.UpdateSql();
			LoanBackStatus.executeBatch();
			// CalcLoanBalanceLoanStatus is given conn as well as the map. The queued balance
			// update follows it.
			CalcLoanPay.CalcLoanBalanceLoanStatus(msData, LoanBalance,conn);
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();

			LedgerDeal(LedgerDetail, LedgerGeneral, msData, register("LoanBalance", LoanBalance).register(
					"BackBill", BackBill));
			// LoanBackStatus was already executed above, so only the bill, balance and two ledger
			// batches run here.
			BackBill.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			
			// The schedule is regenerated after all batches for trans 2401 and 2001.
			if(sTransNo.equals("2401")||sTransNo.equals("2001")){
			   CalcLoanPay2 CalcLoanPay2 = new CalcLoanPay2();// 生成还款计划
	           // CalcLoanPay2 works on conn after all batches have run, so the rows it reads
	           // include this posting's bill, balance and schedule changes.
	           CalcLoanPay2.LoanBackStatus(msData,conn);
			}

			// 汇总LedgerGeneral表的发生额
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(msData, "PutOutNo"), conn);
		}
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();

		if (rs2 != null) {
			rs2.close();
			rs2 = null;
		}
		if (pstmt2 != null) {
			pstmt2.close();
			pstmt2 = null;
		}
	}

	/**
	 * 提前还款逾期计息
	 */
	public void AutoPayOff(String sTransNo, String sSerialNo, String sPutOutNo, String sAccountDate,
			Connection conn) throws Exception {
		// There is no source bill here. A type-08 bill is built from schedule, ledger and
		// business_putout figures and inserted under a fresh serial number.
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		BackBill.OpenInsertBackBill(conn);
		HashMap msData = new HashMap();
		//补提前还款入账日期
		String odate= "";
		// PayDate must be taken before sAccountDate can be reassigned below. It is the only place
		// the original account date survives.
		String PayDate= sAccountDate;//最后入账日期
        // The last 700101 posting date on the loan is the base for sToDay.
        String sql = "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		PreparedStatement pstmts = conn.prepareStatement(sql);
		pstmts.setString(1, sPutOutNo);
		ResultSet rss = pstmts.executeQuery();

		if(rss.next()){
			// max() always returns one row, so odate is null, not empty, when the loan has no
			// 700101 posting.
			odate=rss.getString("occurdate");
		}
		rss.close();
		pstmts.close();
		// sToDay is the day after the last 700101 posting. It is used only when the account date
		// is moved below.
		String sToDay = DateTools.getRelativeDate(	odate, 
                "D",
                +1);
       
        String sLastPayDate="";
      
       // The oldest unpaid pay date on or before the account date starts the day count that is
       // compared with the interest-free days.
       String sSqlL ="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0'"
    	   +" and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccountDate)+"' ";
     	  
	       PreparedStatement pstmtL = null;
	       ResultSet rsL = null;
	       pstmtL = conn.prepareStatement(sSqlL);
	       pstmtL.setString(1,sPutOutNo);
		   rsL = pstmtL.executeQuery();
		   if (rsL.next()){
		    	sLastPayDate=DataConvert.toString(rsL.getString("PayDate"));
		   }
		   rsL.close();
		    pstmtL.close();
		    if(sLastPayDate==""){
		    	sLastPayDate= sAccountDate;
		    	}
		 	    	
		int iDifference = 0;
		// iDifference is 0 when no unpaid term is due by the account date, because sLastPayDate
		// then falls back to the account date itself.
		iDifference = DateTools.getDays(sLastPayDate,sAccountDate);
		
		//获取贷款信息
		LoanBalance.SetLoanBalance(sPutOutNo, conn);
		
		
		com.velvora.impl.bank.bizlets.GetLedgerDetailList AEventDays = new com.velvora.impl.bank.bizlets.GetLedgerDetailList();
		// getNotCalInte is given the loan's bank code and conn, and returns the interest-free day
		// count compared with iDifference next.
		int MaxAEventDays=AEventDays.getNotCalInte(LoanBalance.getBankCodeNo(),conn);//免息天数
		// Past the interest-free days, sAccountDate moves to the day after the last 700101
		// posting, and every term and fee query below uses that date. PayDate was copied before
		// this reassignment, so AccDate, SendDate and the CorpInte query keep the original account
		// date.
		if(iDifference>MaxAEventDays){
			sAccountDate = sToDay; // 还款为最后一笔入账日期的延迟天数。
			
		}
		double MaxFeeInte = 0;
		double MaxFeeCorp = 0;
		String PayDate1 = "";
		// The row read is the term after the last term due before sAccountDate. When no term is
		// due before it, max() is null, no row matches, and these values stay 0.
		PreparedStatement pstmt3 = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte "+
				"from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?)" +
						" and putoutno=?");
		pstmt3.setString(1, sPutOutNo);
		pstmt3.setString(2, sAccountDate);
		pstmt3.setString(3, sPutOutNo);
		ResultSet rs3 = pstmt3.executeQuery();
		int putOutDay = 0;
		double feeDeferredvalue = 0;
		double PayDeferFee = 0;
		if (rs3.next()) {
			putOutDay = rs3.getInt("putoutday");
			feeDeferredvalue = rs3.getDouble("feedeferredvalue");
			PayDeferFee = rs3.getDouble("feeinte");
			MaxFeeCorp = rs3.getDouble("FeeCorp");
			PayDate1= rs3.getString("paydate"); 		
		}
		rs3.close();
		pstmt3.close();
		// The deferred-fee figures are cleared only when the next term falls due on the account
		// date itself and iDifference is exactly 80.
		if(PayDate1.equals(sAccountDate)&&iDifference ==80){
			feeDeferredvalue = 0;
        	PayDeferFee = 0;
        	MaxFeeCorp = 0;
		}
		String sPrePayDate = "";
		// This reads the last term due before sAccountDate. Its pay date starts the day count for
		// the pro-rating, and its confeeremain becomes ConFeeInte. With no such term, sPrePayDate
		// stays "" and MaxFeeInte 0.
		PreparedStatement pstmt2 = conn.prepareStatement("select paydate,confeeremain from loanback_status where "+
				"sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?)" +
						" and putoutno=?");
		pstmt2.setString(1, sPutOutNo);
		pstmt2.setString(2, sAccountDate);
		pstmt2.setString(3, sPutOutNo);
		ResultSet rs2 = pstmt2.executeQuery();
		
		if (rs2.next()) {
			sPrePayDate= rs2.getString("paydate");
			MaxFeeInte = rs2.getDouble("confeeremain");
		}
		rs2.close();
		pstmt2.close();
		double Limitsum=0;
		double PayCorpAmt=0;
		double PayOutFine=0;
		double PayInteFine=0;
		double PayDaiAmt = 0;
		double HoldBalance=0;
		double PayInnerInte=0;
		// business_putout is read by sSerialNo, the argument passed in, not by the loan number.
		PreparedStatement pstmt7 = conn.prepareStatement("select Limitsum, OverDueBalance," +
	  			"PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine," +
	  			"(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		pstmt7.setString(1,sSerialNo);
		ResultSet rs7 = pstmt7.executeQuery();
		
		if (rs7.next()) {
			PayDaiAmt = rs7.getDouble("OverDueBalance");
			PayInnerInte=rs7.getDouble("PayInnerInte");
			HoldBalance=rs7.getDouble("holdbalance");
			rs7.getDouble("PayAmount1");
			rs7.getDouble("PayInnerInteFine");
			// PayCorpAmt takes TolAMT, the sum of overdue balance, inner interest and both the
			// inner and outer interest fines.
			PayCorpAmt=rs7.getDouble("TolAMT");
			Limitsum=rs7.getDouble("Limitsum");
			PayOutFine=rs7.getDouble("PayOutFine");
			PayInteFine=rs7.getDouble("PayInteFine");
		}	
		rs7.close();
		pstmt7.close();
		//取还款计划未还费用本金及费用利息
		double FeeCorpSum=0;
		double FeeInteSum=0;
		// SUM over no rows gives NULL, which getDouble reads as 0.
		PreparedStatement pstmt9 = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte "+
		"from loanback_status where paydate <=? and putoutno=?");
		// The sums cover every term due on or before the possibly moved sAccountDate, paid or not,
		// because no PayOffFlag filter applies.
		pstmt9.setString(1, sAccountDate);
		pstmt9.setString(2, sPutOutNo);
		ResultSet rs9 = pstmt9.executeQuery();
		
		if (rs9.next()) {
			FeeCorpSum = rs9.getDouble("corp");
			FeeInteSum = rs9.getDouble("Inte");
		}	
		rs9.close();
		pstmt9.close();
		
	
	int ActiveDifference = 0; //计算提前还款利息天数
	// ActiveDifference runs from the pay date of the last term due before the (possibly moved)
	// account date.
	ActiveDifference = DateTools.getDays(sPrePayDate,sAccountDate);//还款日期-最后一期还款日期

	// getSerialNo draws a new bill number. The bill's serial is the trans number followed by it.
	String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
	String sBillSerialNo = sTransNo + BillNo;
	msData = SetInputPara(msData, "TransNo", sTransNo);
	msData = SetInputPara(msData, "BillNo", BillNo);
	msData = SetInputPara(msData, "SerialNo", sBillSerialNo);
	msData = SetInputPara(msData, "AccDate", PayDate);
	msData = SetInputPara(msData, "DeductType", "S"); // S缺省，B扣款
	msData = SetInputPara(msData, "PutOutNo", sPutOutNo);
	// STerm and AheadNum are 0, so the bill is not tied to a single schedule term.
	msData = SetInputPara(msData, "STerm", 0);
	msData = SetInputPara(msData, "AheadNum", 0);
	msData = SetInputPara(msData, "BillType", "08");
	// PayDate on the bill is the previous term's due date, which is "" when no earlier term
	// exists.
	msData = SetInputPara(msData, "PayDate", sPrePayDate);
	// This takes characters 11 to 18 of getTodayNow(), which is the time part of a 19-character
	// date-time. A shorter string throws StringIndexOutOfBoundsException.
	msData = SetInputPara(msData, "SendDate", PayDate+" "+StringFunction.getTodayNow().substring(11, 19));
	msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
	msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
	msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
	msData = SetInputPara(msData, "BusinessType", LoanBalance.getBusinessType());
	msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod());
	msData = SetInputPara(msData, "CustomerType", LoanBalance.getCustomerType());
	msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
	msData = SetInputPara(msData, "TopBusinessType", LoanBalance.getTopBusinessType());
	// Monthly amounts are pro-rated on a 30-day basis by the days since the previous due date.
	// E.g. feeDeferredvalue 300 over 12 days gives 120.00.
	msData = SetInputPara(msData, "MonyInte", NumberTools.round(feeDeferredvalue/30 * ActiveDifference, 2));
	msData = SetInputPara(msData, "PayMonyInte", NumberTools.round(PayDeferFee/30 * ActiveDifference, 2));
	// ConFeeInte is the previous term's consulting-fee remainder, taken whole with no day-count
	// pro-rating.
	msData = SetInputPara(msData, "ConFeeInte", NumberTools.round(MaxFeeInte, 2));

	double DeferFeeBalance = 0;
	double CorpFeeBalance = 0;
	// getBalance returns the loan's ledger balances in a map keyed by subject number.
	HashMap sBalance = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn);
	// When the map is non-empty, both subject keys must be present. Unboxing a missing entry
	// throws NullPointerException.
	if (sBalance.size() > 0) {
		DeferFeeBalance = NumberTools.toDouble(((Double) sBalance.get("240101002")).doubleValue());
		CorpFeeBalance = NumberTools.toDouble(((Double) sBalance.get("112201009")).doubleValue());
	}

    // This query uses PayDate, the original account date, not the possibly moved sAccountDate.
    String sSqlT = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls "
		+ " where ls.putoutno=? and ls.paydate<=?";		  
	
    double CorpInte=0;

    PreparedStatement pstmt8 = null;
    ResultSet rs8 = null;
	pstmt8 = conn.prepareStatement(sSqlT);
	pstmt8.setString(1, sPutOutNo);
	pstmt8.setString(2, PayDate);
	rs8 = pstmt8.executeQuery();
	if (rs8.next()) {
		CorpInte = rs8.getDouble("CorpInte");
        rs8.getDouble("FeeCorp");
	}
	pstmt8.close();
	rs8.close();
	
	double PayOutAfTot=0;
	// For TransModle 3 and 4, CorpInte is recomputed from the dc columns over every term, with no
	// date limit. PayOutAfTot is the remaining dc fines.
	if("3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())){
		String sSqlT8_0 = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,"
			+" sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte"
			+" -ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt"
			+"    from loanback_status ls where ls.putoutno=? ";

		      PreparedStatement pstmt8_0 = null;
		      ResultSet rs8_0 = null;
		      pstmt8_0 = conn.prepareStatement(sSqlT8_0);
		      pstmt8_0.setString(1, sPutOutNo);
		      rs8_0 = pstmt8_0.executeQuery();
		   	  if (rs8_0.next()) {
		   			CorpInte = rs8_0.getDouble("CorpInte");
		   			rs8_0.getDouble("CorpSum");
		            rs8_0.getDouble("FeeCorp");
		            PayOutAfTot = rs8_0.getDouble("PayOutAmt");
		   		}
		   	  pstmt8_0.close();
		   	  rs8_0.close();
	}
	double PayDaiCorpInteAmt=0;
	// Mode 1 leaves this at 0 and instead takes TolAMT from business_putout as dPayAmt below.
	if("2".equals(LoanBalance.getTransModle()) || "3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())){
		PayDaiCorpInteAmt=CorpInte;
	}
	// PayDeferFee is the deferred-fee ledger balance less the current term's pro-rated share. E.g.
	// 900 less 300/30*12 gives 780.00.
	msData = SetInputPara(msData, "PayDeferFee", NumberTools
			.round(DeferFeeBalance - feeDeferredvalue/30 * ActiveDifference, 2));
	double dPayAmt=0;
	// In any mode other than 1, dPayAmt stays 0, so PayDaiAmt and PayAmt are both 0.
	if("1".equals(LoanBalance.getTransModle())){
		dPayAmt=PayCorpAmt;
	}
  

	msData = SetInputPara(msData, "PayDaiAmt", NumberTools.round(dPayAmt, 2));//本金。
	msData = SetInputPara(msData, "PayAmt", NumberTools.round(dPayAmt, 2));//足额垫款
	// Fee principal balance less fee principal on due terms less the current term's 30-day share.
	// E.g. 600 - 200 - 100/30*15 = 350.00.
	msData = SetInputPara(msData, "PayCorpAmt", NumberTools.round(CorpFeeBalance-FeeCorpSum-MaxFeeCorp/30 * ActiveDifference, 2));
	// PayDeferFeeAmt holds the same figure as PayDeferFee under a second key.
	msData = SetInputPara(msData, "PayDeferFeeAmt", NumberTools.round(DeferFeeBalance - feeDeferredvalue/30 * ActiveDifference, 2));
	// The held balance is taken off the inner interest before it enters the totals below.
	double dInnerInte = PayInnerInte - HoldBalance;
	// PayCorpFeeAmt holds the same figure as PayCorpAmt under a second key.
	msData = SetInputPara(msData, "PayCorpFeeAmt", NumberTools.round(CorpFeeBalance-FeeCorpSum-MaxFeeCorp/30 * ActiveDifference, 2));
	msData = SetInputPara(msData, "PayDaiCorpInteAmt", NumberTools.round(PayDaiCorpInteAmt, 2));//待还本息
	
	// Outside modes 3 and 4, PayAcountAmt is PayDaiChangAmt without PayDaiCorpInteAmt.
	if(!"3".equals(LoanBalance.getTransModle()) && !"4".equals(LoanBalance.getTransModle())){
		// E.g. Limitsum 1000, dInnerInte 50, PayDaiCorpInteAmt 200 and fines of 10 and 5 give
		// PayDaiChangAmt 1265.00 and PayAcountAmt 1065.00.
		msData = SetInputPara(msData, "PayDaiChangAmt", NumberTools.round(Limitsum+dInnerInte+PayDaiCorpInteAmt+PayOutFine+PayInteFine, 2));//落地金
		msData = SetInputPara(msData, "PayAcountAmt", NumberTools.round(Limitsum+dInnerInte+PayOutFine+PayInteFine, 2));	//清账金
	}else{
		// In modes 3 and 4, PayDaiChangAmt is not rounded and uses PayInnerInte without taking off
		// HoldBalance. PayAcountAmt is that same sum less PayDaiCorpInteAmt, rounded to 2 places.
		msData = SetInputPara(msData, "PayDaiChangAmt", PayDaiAmt+PayInnerInte+PayOutAfTot+PayOutFine+PayInteFine);//落地金
		msData = SetInputPara(msData, "PayAcountAmt", NumberTools.round(PayDaiAmt+PayInnerInte+PayOutAfTot+PayOutFine+PayInteFine-PayDaiCorpInteAmt, 2));	//清账金
	}
	// Limitsum, dInnerInte and PayDaiCorpInteAmt are added and then subtracted again. The value
	// therefore reduces to CorpFeeBalance - MaxFeeCorp/30*days - DeferFeeBalance -
	// feeDeferredvalue/30*days, and it is not rounded. E.g. 600 - 60 - 900 - 90 = -450 for 18 days
	// with MaxFeeCorp 100 and feeDeferredvalue 150.
	msData = SetInputPara(msData, "PayLossAmt", Limitsum+dInnerInte+CorpFeeBalance-MaxFeeCorp/30 * ActiveDifference+PayDaiCorpInteAmt-DeferFeeBalance-feeDeferredvalue/30 * ActiveDifference-(Limitsum+dInnerInte+PayDaiCorpInteAmt));	//清算损益
	  PreparedStatement pstmt4 = null;
	  pstmt4 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
	  // The figures stored are the fee interest and fee principal still owed on due terms plus the
	  // current term's share on a 30-day basis. IrrRepayLoan later reads them back and reduces
	  // them.
	  pstmt4.setDouble(1, FeeInteSum+PayDeferFee/30 *  ActiveDifference);
	  pstmt4.setDouble(2, FeeCorpSum+MaxFeeCorp/30 *  ActiveDifference);
	  pstmt4.setString(3, sSerialNo);
	  // The business_putout update runs at once through executeUpdate, ahead of the batches queued
	  // below.
	  pstmt4.executeUpdate();
	  pstmt4.close();
	  
	
		// CalcAheadPay fills the type-08 bill from msData, and the bill is queued before
		// LedgerDeal receives it.
		CalcAheadPay CalcAheadPay = new CalcAheadPay();
		CalcAheadPay.CalcBackBill(msData, BackBill);
		BackBill.InsertBackBill();
		
		LedgerDeal(LedgerDetail, LedgerGeneral, msData, register("LoanBalance", LoanBalance).register(
		"BackBill", BackBill));
		// No LoanBalance batch runs here. This method queues only the bill and the ledger entries.
		LedgerDetail.executeBatch();
		LedgerGeneral.executeBatch();
		BackBill.executeBatch();
		
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		BackBill.close();
		
	}
	
	/**
	 * 债转后足额垫款
	 */
	public void IrrRepayLoan(String sTransNo,String sPutOutNo, double dRepayAmt, double dForSum,double dOutInteFine ,
			double dInnerInteFine ,LoanBalance balance,String sAccountDate,String sSendDate, Connection conn) throws Exception {
		double LossInte =0.0;
		double LossFine =0.0; 
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		
		// balance arrives already loaded. This method opens its update statement and closes it at
		// the end, so the caller cannot reuse those statements afterward.
		balance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		BackBill.OpenInsertBackBill(conn);

		HashMap msData = new HashMap();
		// These hold the fee interest and fee principal that AutoPayOff stored on business_putout,
		// rounded to 2 places when read.
		double SumActualFeeInte = 0;
		double SumActualFeeCorp = 0;
		double PayDaiAmt = 0;
		
		  PreparedStatement pstmt4 = null;
		  ResultSet rs4 = null;
		  // The row is looked up by serialno using the loan number. With no row, both fee amounts
		  // are 0 and the whole repayment passes to the fines and dForSum.
		  pstmt4 = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		  pstmt4.setString(1, sPutOutNo);  
		  rs4 = pstmt4.executeQuery();
		  if (rs4.next()) {
			  SumActualFeeInte = NumberTools.round(rs4.getDouble("payfeeinte"), 2);
			  SumActualFeeCorp = NumberTools.round(rs4.getDouble("payfeecorp"), 2);
		   }
		  rs4.close();
		  pstmt4.close();
		
		String BillNo ="";
		// A new bill number is drawn for the type-07 bill, and the serial is the trans number
		// followed by it.
		BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sSerialNo = sTransNo + BillNo;
		msData = SetInputPara(msData, "TransNo", sTransNo);
		msData = SetInputPara(msData, "BillNo", BillNo);
		msData = SetInputPara(msData, "SerialNo", sSerialNo);
		msData = SetInputPara(msData, "AccDate", sAccountDate);
		msData = SetInputPara(msData, "DeductType", "S"); // S缺省，B扣款
		msData = SetInputPara(msData, "PutOutNo", sPutOutNo);
		// STerm comes from the balance passed in. AheadNum is stored as the string "0", not the
		// int 0 used by the other handlers.
		msData = SetInputPara(msData, "STerm", balance.getSTerm());
		msData = SetInputPara(msData, "AheadNum", "0");
		msData = SetInputPara(msData, "BillType", "07");
		msData = SetInputPara(msData, "PayDate", sAccountDate);
		msData = SetInputPara(msData, "SendDate", sAccountDate+" "+StringFunction.getTodayNow().substring(11, 19));
		msData = SetInputPara(msData, "Currency", balance.getCurrency());
		msData = SetInputPara(msData, "OrgID", balance.getOrgID());
		msData = SetInputPara(msData, "LoanTerm", balance.getLoanTerm());
		msData = SetInputPara(msData, "BusinessType",balance.getBusinessType());
		msData = SetInputPara(msData, "GracePeriod", balance.getGracePeriod());
		msData = SetInputPara(msData, "CustomerType", balance.getCustomerType());
		msData = SetInputPara(msData, "BankCodeNo", balance.getBankCodeNo());
		msData = SetInputPara(msData, "TopBusinessType", balance.getTopBusinessType());
		
		//依次分配到利息中费用、本金中费用、罚息，剩余部分为垫款
		double RestAmt;
		double ActualFeeInteTemp;
		// A repayment exactly equal to the fee interest takes the else branch and leaves RestAmt
		// 0. E.g. 500 against 120 of fee interest and 200 of fee principal covers both and leaves
		// 180 for the fines and dForSum.
		if (dRepayAmt > SumActualFeeInte) {
			RestAmt = dRepayAmt - SumActualFeeInte;
			ActualFeeInteTemp = SumActualFeeInte;
		} else {
			ActualFeeInteTemp = dRepayAmt;
			RestAmt = 0;
		}
		double ActualFeeCorpTemp;
		// Fee principal takes what the fee interest left over. A remainder exactly equal to it is
		// used up in full and leaves RestAmt at 0.
		if (RestAmt > SumActualFeeCorp) {
			ActualFeeCorpTemp = SumActualFeeCorp;
			RestAmt = RestAmt - SumActualFeeCorp;
		} else {
			ActualFeeCorpTemp = RestAmt;
			RestAmt = 0;
		}
		double ActualOutFineTemp;
		// Outer fines are covered before inner fines, and each is capped at the amount passed in.
		if (RestAmt > dOutInteFine) {
			ActualOutFineTemp = dOutInteFine;
			RestAmt = RestAmt - dOutInteFine;
		} else {
			ActualOutFineTemp = RestAmt;
			RestAmt = 0;
		}
		double ActualInnerFineTemp;
		if (RestAmt > dInnerInteFine) {
			ActualInnerFineTemp = dInnerInteFine;
			RestAmt = RestAmt - dInnerInteFine;
		} else {
			ActualInnerFineTemp = RestAmt;
			RestAmt = 0;
		}
		double ActualForSumTemp;
		// dForSum is the last capped bucket. E.g. 180 left against an outer fine of 30, an inner
		// fine of 50 and a dForSum of 60 gives 60 to dForSum and 40 to PayDaiAmt.
		if (RestAmt > dForSum) {
			ActualForSumTemp = dForSum;
			RestAmt = RestAmt - dForSum;
		} else {
			ActualForSumTemp = RestAmt;
			RestAmt = 0;
		}
		// Only what remains after dForSum is fully covered becomes PayDaiAmt.
		if (RestAmt > 0) {
			PayDaiAmt = RestAmt;
		}
		
		// Fee amounts, PayDaiAmt and PayForSum are rounded to 2 places for the bill, while both
		// fines are passed unrounded.
		msData = SetInputPara(msData, "PayFeeCorp",  NumberTools.round(ActualFeeCorpTemp, 2));  //本金中
    	msData = SetInputPara(msData, "PayFeeInte",  NumberTools.round(ActualFeeInteTemp, 2)); //利息中
    	msData = SetInputPara(msData, "PayDaiAmt",  NumberTools.round(PayDaiAmt, 2));
    	msData = SetInputPara(msData, "PayForSum",  NumberTools.round(ActualForSumTemp, 2));
    	msData = SetInputPara(msData, "ActualOutinteFine",  ActualOutFineTemp ); //罚息中
    	msData = SetInputPara(msData, "ActuaLinnerInteFine",  ActualInnerFineTemp); //罚息中
    	  PreparedStatement pstmt1 = null;
    	  // The stored fee amounts are reduced by exactly what this repayment covered, so a later
    	  // call starts from the remainder. AutoPayOff writes these same two columns.
    	  pstmt1 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
    	  pstmt1.setDouble(1, ActualFeeInteTemp );
    	  pstmt1.setDouble(2, ActualFeeCorpTemp );
    	  pstmt1.setString(3, sPutOutNo);
    	  pstmt1.executeUpdate();
    	  pstmt1.close();
			
		// The bill is built by CalcAheadPay from msData and queued before LedgerDeal runs.
		CalcAheadPay CalcAheadPay = new CalcAheadPay();
		CalcAheadPay.CalcBackBill(msData, BackBill);
		
		BackBill.InsertBackBill();
		
		LedgerDeal(LedgerDetail, LedgerGeneral, msData, register("LoanBalance", balance).register("BackBill", BackBill));
		
		LedgerDetail.executeBatch();
		LedgerGeneral.executeBatch();
		
		BackBill.executeBatch();
		
		balance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		BackBill.close();
		
	}
	
	
	
	/**
	 * 自动提现
	 */
	public void AutoIrrPutOut(String sTransNo,String sPutOutNo,String sAccountDate,Connection conn) throws Exception{
		// The rollback undoes everything uncommitted on conn, including work done before this
		// call.
		try{
			String sAccDate = DateTools.getStringDate(sAccountDate);	
			String BillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sSerialNo = sTransNo + BillNo;
			LedgerDetail LedgerDetail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			BackBill BackBill = new BackBill();
			LoanBalance balance = new LoanBalance();
			BackBill.OpenInsertBackBill(conn);
			balance.OpenUpdateLoanBalance(conn);
			LedgerDetail.OpenInsertLedgerDetail(conn);
			LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
			balance.SetLoanBalance(sPutOutNo, conn);
			// AccountFee is the loan's total fee value. It is read before the fee list is attached
			// to the balance.
			double AccountFee = balance.getFeeTolValue();
			
			//获取放款金额、获取评估费、资质审核费阶段性担保费、财务顾问费债券中介费金额;
			AcctFeeInfo fee = new AcctFeeInfo();
			// The fee list is attached first because the fee lookups below are given balance.
			balance.setFeeList(fee.createAcctFeeInfoList(balance.getPutOutNo(),
					"Loan", conn));
			
			//	  担保公司担保费
			balance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(balance, "002"));
	
			//评估费金额  资质审核费、阶段性担保费属于评估费类型可作为类型一次处理
			
			double AccountOpenFee = 0;
			// Every fee of type 01 is summed here and posted as one amount.
			AccountOpenFee = AcctFeeInfo.getFeeAmtByType(balance, "01");
			
			  // msRegData carries the two fee totals and the loan fields that LedgerDeal and
			  // insertBackBillDC read.
			  HashMap msRegData = new HashMap();
			  msRegData =SetInputPara(msRegData,  "PayFeeAmt", NumberTools
						.round(AccountFee, 2));
			  msRegData =SetInputPara(msRegData,  "FeeAmt",  AccountOpenFee);	  
			  msRegData =SetInputPara(msRegData,  "LoanTerm",  balance.getLoanTerm());
			  msRegData =SetInputPara(msRegData,  "BusinessType",  balance.getBusinessType());	  
			  msRegData =SetInputPara(msRegData,  "OrgID", balance.getOrgID());
			  msRegData =SetInputPara(msRegData,  "TransNo", sTransNo);
			  // BillType 01 matches the type of the bill that insertBackBillDC builds afterwards.
			  msRegData =SetInputPara(msRegData,  "BillType", "01");
			  msRegData =SetInputPara(msRegData,  "AccDate", sAccountDate);
			  msRegData =SetInputPara(msRegData,  "PayDate", sAccountDate);
			  msRegData =SetInputPara(msRegData,  "PutOutNo", sPutOutNo);
			  msRegData =SetInputPara(msRegData,  "Currency", balance.getCurrency());
			  msRegData =SetInputPara(msRegData,  "BillNo", BillNo);
			  msRegData =SetInputPara(msRegData,  "SerialNo", sSerialNo);
			  msRegData =SetInputPara(msRegData,  "BankCodeNo", balance.getBankCodeNo());
			  msRegData =SetInputPara(msRegData,  "AccountFee", AccountFee);
			  msRegData =SetInputPara(msRegData,  "FeeAmt",AccountOpenFee);
			  // SendDate is the full current date-time string from getTodayNow.
			  msRegData =SetInputPara(msRegData,  "SendDate",StringFunction.getTodayNow());
			  msRegData =SetInputPara(msRegData,  "TopBusinessType",balance.getTopBusinessType());

			// LedgerDeal runs and its batches are executed before the bill is inserted. An
			// exception from insertBackBillDC reaches the same catch, which calls rollback on
			// conn.
			LedgerDeal(LedgerDetail, LedgerGeneral, msRegData, register("LoanBalance", balance).register(
			"BackBill", BackBill));

			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			// insertBackBillDC executes and closes BackBill, which is why it is not closed with
			// the others below.
			insertBackBillDC(balance, BackBill, sAccountDate, BillNo, msRegData);
			
			balance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			// The AcctFeeInfo that built the fee list is closed last.
			fee.close();
		}catch(Exception ex){
			conn.rollback();
			throw ex;
		}
		
	}
	
	/**
	 * Fills a type-01 bill with zero interest and principal and the two fee amounts from
	 * msRegData, then inserts, executes and closes BackBill. The caller cannot reuse BackBill
	 * afterward.
	 */
	public void insertBackBillDC(LoanBalance balance, BackBill BackBill, String ACCDate,
			String BillNo, HashMap<String, AttributeField> msRegData) throws Exception
	{
		BackBill.setPutOutNo(balance.getPutOutNo());
		BackBill.setBillNo(BillNo);
		BackBill.setCurrency(balance.getCurrency());
		BackBill.setBillType("01");
		BackBill.setSTerm(0);
		BackBill.setAheadNum(0);
		BackBill.setTerm(0);
		// PayDate and AccDate both take the date passed in.
		BackBill.setPayDate(ACCDate);
		BackBill.setAccDate(ACCDate);
		BackBill.setPayInte(0.0D);
		BackBill.setActualInte(0.0D);
		BackBill.setPayInnerInte(0.0D);
		BackBill.setActualInnerInte(0.0D);
		BackBill.setPayOutInte(0.0D);
		BackBill.setActualOverdueCorp(0.0D);
		BackBill.setActualOutInte(0.0D);
		BackBill.setPayInnerInteFine(0.0D);
		BackBill.setPayOutInteFine(0.0D);
		BackBill.setActualInnerInteFine(0.0D);
		BackBill.setActualOutInteFine(0.0D);
		// Status "1" keeps this row out of the handlers here that select BillStatus '0'.
		BackBill.setBillStatus("1");
		// AccountFee and AccountOpenFee are read from msRegData under the keys PayFeeAmt and
		// FeeAmt.
		BackBill.setAccountFee(getDoubleInputPara(msRegData, "PayFeeAmt"));
		BackBill.setAccountOpenFee(getDoubleInputPara(msRegData, "FeeAmt"));
		// SendDate takes a fresh getTodayNow value rather than the one stored in msRegData.
		BackBill.setSendDate(StringFunction.getTodayNow());
		BackBill.InsertBackBill();
		BackBill.executeBatch();
		BackBill.close();		
	}
	
	/**
	 * 提前还款(IRR)账务处理
	 */
	public void HandIRRAheadPayAcc(String sTransNo, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
	
		String sTransCode = "";
		double YuQiAmount = 0;
		double dAheadRepayCorp = 0 ;
		double dAheadRepayInte = 0 ;
		double similarityAmount2 = 0;
		double PoundAge = 0;
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		// Every writer is opened before the type-21 lookup, so the closing block at the end runs
		// even when no bill is found.
		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LoanBackStatus.OpenInsertLoanBackStatus(conn);
    	LoanBackStatus.OpenDeleteLoanBackStatus(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
    	BackBill.OpenInsertBackBill(conn);
		// With no matching type-21 bill, sPutOutNo stays "" and the loan is loaded with an empty
		// number.
		String sRgisterSql=" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate," +
				"bb.TranSchannel "+
			"  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(sBillNo)+"' ";
		String sPutOutNo = "";
		String sAccDate = "";
		String sTranSchannel = "";
		double ActualOverdueCorp = 0.0;
		Statement stmts=conn.createStatement();
		ResultSet rs=stmts.executeQuery(sRgisterSql);
		// Only the first row is used. Its AccDate bounds the term queries below, and its channel
		// is copied onto the new bill.
		if(rs.next()){
			sPutOutNo = rs.getString("PutOutNo");
			ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			sAccDate =rs.getString("AccDate");
			sTranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		stmts.close();
		
		//获取提前还款违约金
		
		LoanBalance.SetLoanBalance(sPutOutNo, conn);
		// This reads the term after the last non-999 term due before the repayment date.
		// nvl(max,0)+1 makes it term 1 when no such term exists. With no matching row, iPutOutDay
		// and the fee figures stay 0.
		PreparedStatement pstmtds = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 "+
				"from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status " +
						" where putoutno=?  and sterm<>999 and paydate<?)");
		pstmtds.setString(1, sPutOutNo);
		pstmtds.setString(2, sPutOutNo);
		pstmtds.setString(3, sAccDate);
		ResultSet rsds = pstmtds.executeQuery();
		int iPutOutDay = 0;
		if (rsds.next()) {
			iPutOutDay = rsds.getInt("putoutday");
			dAheadRepayCorp = rsds.getDouble("feedeferredvalue");
			dAheadRepayInte = rsds.getDouble("feeinte");
			similarityAmount2 = rsds.getDouble("payamount1");
		}
		rsds.close();
		pstmtds.close();
		//获取计算起始日期，首期为该笔贷款出账日期
		double FeeAmount = 0.0;
		// FeeAmount becomes ConFeeInte and MoneyAmt becomes PayFeeCorp. return1 is the start date
		// of the day count.
		double MoneyAmt = 0.0;
		String return1 = "";
		// The start date for the day count is the put-out date on the first term. Later terms use
		// the pay date of the last term due on or before the repayment date. Note the "<=" here
		// against the "<" used for the next-term query above.
		if(LoanBalance.getSTerm() == 1){
			//加载费用信息
			AcctFeeInfo AcctFeeInfo = new AcctFeeInfo();
			// On term 1, the fee list is attached so that the type-01 fee total and the total fee
			// value can be read from the balance.
			LoanBalance.setFeeList(AcctFeeInfo.createAcctFeeInfoList(LoanBalance.getPutOutNo(),"Loan", conn));
			FeeAmount = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");
			MoneyAmt = LoanBalance.getFeeTolValue(); 
			return1 = LoanBalance.getPutOutDate();
		} else {
			PreparedStatement pstmtPD = conn.prepareStatement("select paydate, confeeremain,feeremaincorp" +
					" from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  " +
							"where putoutno=? and sterm<>999 and paydate<=?)");
			pstmtPD.setString(1, sPutOutNo);
			pstmtPD.setString(2, sPutOutNo);
			pstmtPD.setString(3, sAccDate);
			ResultSet rsPD = pstmtPD.executeQuery();
			if (rsPD.next()){
				FeeAmount = rsPD.getDouble("confeeremain");
				MoneyAmt = rsPD.getDouble("feeremaincorp");
				return1 = rsPD.getString("paydate");
			} else {
				//加载费用信息
				AcctFeeInfo AcctFeeInfo = new AcctFeeInfo();
				LoanBalance.setFeeList(AcctFeeInfo.createAcctFeeInfoList(LoanBalance.getPutOutNo(),"Loan", conn));
				FeeAmount = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");
				MoneyAmt = LoanBalance.getFeeTolValue(); 
				return1 = LoanBalance.getPutOutDate();
			}
			rsPD.close();
			pstmtPD.close();
			
		}
		
		
		PreparedStatement pstmt2 = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
						+"PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno"
						+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		pstmt2.setString(1, sBillNo);
		ResultSet rs2 = pstmt2.executeQuery();
		
		// This query also requires BillStatus '0', which the lookup at the top does not. A bill in
		// any other status loads the loan but posts nothing.
		if (rs2.next()) {
			// SerialNo ties the entry to the source bill, while the new bill gets a fresh number
			// from the serial generator.
			String sSerialNo = sTransNo + sBillNo;
			String BillNo="";
			BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			HashMap msData = new HashMap();
			msData = SetInputPara(msData, "TransNo", sTransNo);
			msData = SetInputPara(msData, "BillNo", BillNo);
			msData = SetInputPara(msData, "SerialNo", sSerialNo);
			msData = SetInputPara(msData, "AccDate", rs2.getString("AccDate"));
			msData = SetInputPara(msData, "DeductType", "S"); // S缺省，B还款
			msData = SetInputPara(msData, "PutOutNo", rs2.getString("PutOutNo"));
			msData = SetInputPara(msData, "STerm", rs2.getInt("STerm"));
			// Term and STerm both carry the bill's term number.
			msData = SetInputPara(msData, "Term", rs2.getInt("STerm"));
			// The new bill is type 06. The source type-21 bill is not updated here.
			msData = SetInputPara(msData, "BillType", "06");
			msData = SetInputPara(msData, "PayDate", rs2.getString("PayDate"));
			msData = SetInputPara(msData, "SendDate", rs2.getString("SendDate"));
			// AheadNum is raised by one on the in-memory balance, and that raised value is what
			// the bill carries.
			LoanBalance.setAheadNum(LoanBalance.getAheadNum()+1);//设置实际提前还款期数。
			msData = SetInputPara(msData, "AheadNum", LoanBalance.getAheadNum());
			msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
			msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
			msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
			msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
			msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod());
			msData = SetInputPara(msData, "TopBusinessType",LoanBalance.getTopBusinessType());
			msData = SetInputPara(msData, "PayInte", rs2.getDouble("PayInte"));
			msData = SetInputPara(msData, "ActualInte", rs2.getDouble("ActualInte"));
			msData = SetInputPara(msData, "PayOverdueCorp", rs2.getDouble("PayOverdueCorp"));
			msData = SetInputPara(msData, "ActualOverdueCorp", rs2.getDouble("ActualOverdueCorp"));
			msData = SetInputPara(msData, "PayAmount1", rs2.getDouble("PayAmount1"));
			msData = SetInputPara(msData, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
			msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
			// Poundage is read from the bill and reused below as LateFeeAmt and inside
			// PayFeeCorpInte.
			msData = SetInputPara(msData, "Poundage", rs2.getDouble("Poundage"));
			msData = SetInputPara(msData, "batchserialno", rs2.getString("batchserialno"));
			// The channel comes from the first lookup's row, not from this one.
			msData = SetInputPara(msData, "TranSchannel", sTranSchannel);
			// PeriodAmount1 repeats the bill's ActualPayAmount1 under its own key.
			msData = SetInputPara(msData, "PeriodAmount1", rs2.getDouble("ActualPayAmount1"));
			
			int iDifference = 0; 
			//累计天数
			iDifference = DateTools.getDays(return1, rs2.getString("AccDate"));
	
			// For every bank code except the listed one, the term length is forced to 30 days when
			// no term-1 row has a pay date on or after the repayment date. Otherwise the putoutday
			// of the next term read above is kept.
			if(!"RL20170310000002".equals(LoanBalance.getBankCodeNo())){
				String sql = "select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>='"+StringEscapeUtils.escapeSql(rs2.getString("AccDate"))+"' and sterm='1' ";
				PreparedStatement pstmtDw = conn.prepareStatement(sql);
			    pstmtDw.setString(1,sPutOutNo);
				ResultSet rsDw = pstmtDw.executeQuery();
				// No row means either that term 1 fell due before the repayment date or that it
				// has no schedule row. A whole 30-day term is then assumed.
				if (!rsDw.next()){
					iPutOutDay = 30;
				}
				rsDw.close();
			    pstmtDw.close();
			}

			
			// The deferred fee is pro-rated by the days since the start date over the term length.
			// E.g. dAheadRepayCorp 300, iPutOutDay 30 and iDifference 10 give 100. The division is
			// done in double, so an iPutOutDay of 0 yields Infinity or NaN rather than an
			// exception.
			double PayDeferFee =  dAheadRepayCorp/iPutOutDay * iDifference;
			
			msData = SetInputPara(msData, "MonyInte",NumberTools.round(PayDeferFee, 2));
			// PayMonyInte applies the same proportion to the next term's fee interest. E.g. 60
			// over 30 days for 10 days gives 20.00.
			msData = SetInputPara(msData, "PayMonyInte",NumberTools.round(dAheadRepayInte/iPutOutDay * iDifference, 2));
			msData = SetInputPara(msData, "ConFeeInte",NumberTools.round(FeeAmount, 2));

			double actualSumHoldBalance=0.00;//当期存续期金额。在计算账本
			HashMap sBalance = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn);
			if(sBalance.size()>0){
            	// Only TopBusinessType 020 with the listed bank code reads subject 240103002;
            	// everything else reads 240101002. An empty map leaves 0, and a missing key throws
            	// NullPointerException on unboxing.
            	if(("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo()))){
            		actualSumHoldBalance=(Double) sBalance.get("240103002");//表外业务
            	}else{
            		actualSumHoldBalance=(Double) sBalance.get("240101002");//表内业务
            	}
            }
			
			// The held balance less the share pro-rated above. E.g. 900 held minus 100 gives 800.
			msData = SetInputPara(msData, "PayDeferFee",NumberTools.round(actualSumHoldBalance-PayDeferFee, 2));
			// PayFeeInte is the same pro-rated fee interest as PayMonyInte, so both keys carry one
			// value.
			msData = SetInputPara(msData, "PayFeeInte",NumberTools.round(dAheadRepayInte/iPutOutDay * iDifference, 2));
			// PayFeeCorp is MoneyAmt taken whole: the previous term's feeremaincorp, or the loan's
			// total fee value on the first term.
			msData = SetInputPara(msData, "PayFeeCorp",NumberTools.round(MoneyAmt, 2));
			msData = SetInputPara(msData, "LateFeeAmt",rs2.getDouble("Poundage"));//逾期罚息
			// PayFeeCorpInte adds the bill's poundage to its actual amount 1, unrounded. E.g. 20
			// and 500 give 520.
			msData = SetInputPara(msData, "PayFeeCorpInte",rs2.getDouble("Poundage")+rs2.getDouble("ActualPayAmount1"));
			// This share always uses 30 days, whatever iPutOutDay is. E.g. 90/30*10 = 30.
			msData = SetInputPara(msData, "PayPauntFeeAmt",NumberTools.round(similarityAmount2/30 * iDifference, 2));


			CalcAheadPay CalcAheadPay = new CalcAheadPay();
			CalcAheadPay.CalcBackBill(msData, BackBill);
			// The batch serial number must be set after CalcBackBill and before InsertBackBill, or
			// the queued row misses it.
			BackBill.setBatchSerialNo(getStringInputPara(msData, "batchserialno"));
			BackBill.InsertBackBill();
			// LedgerDeal runs after the bill is queued and before any batch is executed.
			LedgerDeal(LedgerDetail, LedgerGeneral, msData, register("LoanBalance", LoanBalance).register(
			"BackBill", BackBill));
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			
			// The ledger totals are summed after the batches, as in the other single-bill
			// handlers.
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(msData, "PutOutNo"), conn);
		}
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rs2 != null) {
			rs2.close();
			rs2 = null;
		}
		
		if (pstmt2 != null) {
			pstmt2.close();
			pstmt2 = null;
		}
	}

	

	/**
	 * 提前还款当日逾期还款-不计算违约金
	 */
	public void HandAheadPayAcc(String sTransNo, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		
		String sTransCode = "";
		String sTranSchannel = "";
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LoanBackStatus.OpenInsertLoanBackStatus(conn);
    	LoanBackStatus.OpenDeleteLoanBackStatus(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
    	// The two temp-table statements are prepared here for the save-then-delete sequence
    	// further down.
    	LoanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
    	LoanBackStatus.OpenInsertLoanBackStatusTemp(conn);
		// Unlike HandIRRAheadPayAcc, this lookup does not read AccDate. The schedule deletion
		// below is given sAccountDate.
		String sRgisterSql=" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "+
			" from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(sBillNo)+"' ";
		String sPutOutNo = "";
		double ActualOverdueCorp = 0;
		Statement stmts=conn.createStatement();
		ResultSet rs=stmts.executeQuery(sRgisterSql);
		if(rs.next()){
			sPutOutNo = rs.getString("PutOutNo");
			ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			sTranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		stmts.close();
		
		LoanBalance.SetLoanBalance(sPutOutNo, conn);
		if(!"RL20150629000003".equals(LoanBalance.getLineID())){
			// Both sides are rounded to 2 places before comparing, so sub-cent differences do not
			// trip the check. Loans whose LineID equals the listed value skip the check entirely.
			if(NumberTools.round(ActualOverdueCorp,2) > NumberTools.round(LoanBalance.getNormalBalance() + LoanBalance.getOverDueBalance(),2)){
				throw new Exception("借据号" + sPutOutNo + "提前还款本金大于正常余额，请检查！");
			}
		}
		
		// The temp copy is refreshed before DeleteLoanBackStatus runs, so the rows being removed
		// are still present when InsertLoanBackStatusTemp copies them. The new schedule rows are
		// inserted later by InsertLoanBackStatus.
		LoanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo,conn);
		LoanBackStatus.InsertLoanBackStatusTemp(sPutOutNo,conn);
		LoanBackStatus.DeleteLoanBackStatus(sPutOutNo,sAccountDate,conn);

		PreparedStatement pstmt2 = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
						+"PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge"
						+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		pstmt2.setString(1, sBillNo);
		ResultSet rs2 = pstmt2.executeQuery();
		
		if (rs2.next()) {
			// Unlike HandIRRAheadPayAcc, the bill keeps the source number and type, and the source
			// bill is updated in place.
			String sSerialNo = sTransNo + sBillNo;
			HashMap msData = new HashMap();
			msData = SetInputPara(msData, "TransNo", sTransNo);
			msData = SetInputPara(msData, "BillNo", sBillNo);
			msData = SetInputPara(msData, "SerialNo", sSerialNo);
			msData = SetInputPara(msData, "AccDate", rs2.getString("AccDate"));
			msData = SetInputPara(msData, "DeductType", "S"); // S缺省，B还款
			msData = SetInputPara(msData, "PutOutNo", rs2.getString("PutOutNo"));
			msData = SetInputPara(msData, "STerm", rs2.getInt("STerm"));
			msData = SetInputPara(msData, "Term", rs2.getInt("STerm"));
			msData = SetInputPara(msData, "BillType", rs2.getString("BillType"));
			msData = SetInputPara(msData, "PayDate", rs2.getString("PayDate"));
			msData = SetInputPara(msData, "SendDate", rs2.getString("SendDate"));
			LoanBalance.setAheadNum(LoanBalance.getAheadNum()+1);//设置实际提前还款期数。
			msData = SetInputPara(msData, "AheadNum", LoanBalance.getAheadNum());
			msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
			msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
			msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
			msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
			msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod());
			msData = SetInputPara(msData, "TopBusinessType",LoanBalance.getTopBusinessType());
			msData = SetInputPara(msData, "PayInte", rs2.getDouble("PayInte"));
			msData = SetInputPara(msData, "ActualInte", rs2.getDouble("ActualInte"));
			msData = SetInputPara(msData, "PayOverdueCorp", rs2.getDouble("PayOverdueCorp"));
			msData = SetInputPara(msData, "ActualOverdueCorp", rs2.getDouble("ActualOverdueCorp"));
			msData = SetInputPara(msData, "PayAmount1", rs2.getDouble("PayAmount1"));
			msData = SetInputPara(msData, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
			msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
			msData = SetInputPara(msData, "Poundage", rs2.getDouble("Poundage"));
			msData = SetInputPara(msData, "PeriodAmount1", rs2.getDouble("ActualPayAmount1"));
			msData = SetInputPara(msData, "TopBusinessType",LoanBalance.getTopBusinessType());
			msData = SetInputPara(msData, "TranSchannel", sTranSchannel);
			//返还提前还款服务费
			double dAgvAmt = 0.00;//提前还款挂账的服务费
			// This getBalance overload also takes "LAS". The map it returns is read for the
			// unamortised fee subject.
			HashMap sBalance1 = LedgerGeneral.getBalance(sPutOutNo,"LAS", conn);
			if(("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo()))){
				dAgvAmt=NumberTools.toDouble((Double) sBalance1.get("112205004"));//表外未摊余
			}else{
				dAgvAmt=NumberTools.toDouble((Double) sBalance1.get("112201001"));//表内未摊余
			}
			// The repaid amount 1 less the unamortised fee still held. E.g. 500 paid with 120 held
			// gives 380.
			msData = SetInputPara(msData, "FeeInte",rs2.getDouble("ActualPayAmount1")-dAgvAmt);

			String bankCodeNo = "RL20150105000002";
			String businessType = "1010160";//收益凭证
						
			// Only the listed bank code with the listed business type carries the full subject
			// 240101001 balance. A missing key there throws NullPointerException. All others pass
			// 0.
			if(LoanBalance.getBankCodeNo().equals(bankCodeNo) && LoanBalance.getBusinessType().equals(businessType)){
				double actualSumFee = 0.00;//当期存续期金额。在计算账本	
	
				actualSumFee=NumberTools.toDouble((LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());	
				msData = SetInputPara(msData, "AvgFeeAmt", actualSumFee);
				msData = SetInputPara(msData, "AvgInte", 0.00);
			}else{
				msData = SetInputPara(msData, "AvgFeeAmt", 0.00);
				msData = SetInputPara(msData, "AvgInte", 0.00);
			}

			// CalcAheadPay fills the bill, the new schedule rows and the pre-payment balance from
			// msData, in that order.
			CalcAheadPay CalcAheadPay = new CalcAheadPay();
			CalcAheadPay.CalcBackBill(msData, BackBill);
			CalcAheadPay.CalcLoanBackStatus(msData, LoanBackStatus);
			CalcAheadPay.CalcPreLoanBalance(msData, LoanBalance);
			// The statements are queued as schedule insert, balance update and bill update, but
			// the bill batch runs first below.
			LoanBackStatus.InsertLoanBackStatus();
			LoanBalance.UpdateLoanBalance();
			BackBill.UpdateBackBill();
			LedgerDeal(LedgerDetail, LedgerGeneral, msData, register("LoanBalance", LoanBalance).register(
			"BackBill", BackBill));
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(msData, "PutOutNo"), conn);
			
		}
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rs2 != null) {
			rs2.close();
			rs2 = null;
		}
		
		if (pstmt2 != null) {
			pstmt2.close();
			pstmt2 = null;
		}
	}

	/**
	 * 拨备返还-自由还款服务费账务处理
	 */
	
	public void HandFreePayAmount(String sTransNo, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		
		String sTransCode = "";
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		// The new bill number is drawn before the source bill is read, so a number is used even
		// when no source row is found.
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		BackBill.OpenUpdateBackBill(conn);
		BackBill.OpenInsertBackBill(conn);

		LedgerDetail.OpenInsertLedgerDetail(conn);
		// LedgerGeneral is opened with separate update and insert statements instead of
		// OpenUpAndInLedgerGeneral.
		LedgerGeneral.OpenUpdateLedgerGeneral(conn);
		LedgerGeneral.OpenInsertLedgerGeneral(conn);
						
		
		// The bill must be type 21, but unlike the other handlers, no BillStatus is required.
		PreparedStatement pstmt2 = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"
								 +"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
								 +"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp," 
								 +"dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus," 
								 +"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "
								 +" FROM Back_Bill WHERE BillType='21' and BillNo=? "
								 +" ");
		pstmt2.setString(1, sBillNo);
		ResultSet rs2 = pstmt2.executeQuery();
		
		if (rs2.next()) {
			// The serial uses the newly drawn bill number, not the source bill's number.
			String sSerialNo = sTransNo + BillNo;
			HashMap msRegData = new HashMap();
			msRegData = SetInputPara(msRegData, "TransNo", sTransNo);
			msRegData = SetInputPara(msRegData, "BillNo", BillNo);
			msRegData = SetInputPara(msRegData, "SerialNo", sSerialNo);
			msRegData = SetInputPara(msRegData, "AccDate", rs2.getString("AccDate"));
			msRegData = SetInputPara(msRegData, "DeductType", "S"); // S缺省，B扣款
			msRegData = SetInputPara(msRegData, "PutOutNo", rs2.getString("PutOutNo"));
			msRegData = SetInputPara(msRegData, "STerm", rs2.getInt("STerm"));
			msRegData = SetInputPara(msRegData, "AheadNum", rs2.getInt("AheadNum"));
				
			// Only trans 2006 and 2005 set BillType (16 and 15) and the Free* amounts. Other trans
			// numbers pass neither.
			if(sTransNo.equals("2006")){
				msRegData = SetInputPara(msRegData, "BillType", "16");
				msRegData = SetInputPara(msRegData, "FreePayAmount", rs2.getDouble("FreePayAmount"));
				msRegData = SetInputPara(msRegData, "FreeConsultAmount", rs2.getDouble("FreeConsultAmount"));
				msRegData = SetInputPara(msRegData, "FreePayCorp", rs2.getDouble("FreePayCorp"));
				msRegData = SetInputPara(msRegData, "FreePayInte",rs2.getDouble("FreePayInte"));
				msRegData = SetInputPara(msRegData, "FreeBankPayCorp", rs2.getDouble("FreeBankPayCorp"));
				msRegData = SetInputPara(msRegData, "FreeBankPayInte", rs2.getDouble("FreeBankPayInte"));
			}
			
			if(sTransNo.equals("2005")){
				msRegData = SetInputPara(msRegData, "BillType", "15");
				msRegData = SetInputPara(msRegData, "FreePayAmount", rs2.getDouble("FreePayAmount"));
				msRegData = SetInputPara(msRegData, "FreeConsultAmount", rs2.getDouble("FreeConsultAmount"));
				msRegData = SetInputPara(msRegData, "FreePayCorp", rs2.getDouble("FreePayCorp"));
				msRegData = SetInputPara(msRegData, "FreePayInte",rs2.getDouble("FreePayInte"));
				msRegData = SetInputPara(msRegData, "FreeBankPayCorp", rs2.getDouble("FreeBankPayCorp"));
				msRegData = SetInputPara(msRegData, "FreeBankPayInte", rs2.getDouble("FreeBankPayInte"));
			}
			
			msRegData = SetInputPara(msRegData, "TranSchannel", rs2.getString("Transchannel"));
			msRegData = SetInputPara(msRegData, "PayDate", rs2.getString("PayDate"));
			msRegData = SetInputPara(msRegData, "SendDate", rs2.getString("SendDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(msRegData, "PutOutNo"), conn);
			msRegData = SetInputPara(msRegData, "Currency", LoanBalance.getCurrency());
			msRegData = SetInputPara(msRegData, "OrgID", LoanBalance.getOrgID());
			msRegData = SetInputPara(msRegData, "LoanTerm", LoanBalance.getLoanTerm());
			msRegData = SetInputPara(msRegData, "BusinessType",LoanBalance.getBusinessType());
			msRegData = SetInputPara(msRegData, "GracePeriod", LoanBalance.getGracePeriod());
			msRegData = SetInputPara(msRegData, "BankCodeNo", LoanBalance.getBankCodeNo());
			msRegData = SetInputPara(msRegData, "TopBusinessType",LoanBalance.getTopBusinessType());
			CalcAheadPay CalcAheadPay = new CalcAheadPay();
			// Only a bill is built here. No schedule or balance change is queued.
			CalcAheadPay.CalcBackBill(msRegData, BackBill);
			
			BackBill.InsertBackBill();
			
			LedgerDeal(LedgerDetail, LedgerGeneral, msRegData, register("BackBill", BackBill).register(
			"LoanBalance", LoanBalance));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();			
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(msRegData, "PutOutNo"), conn);
			
		}
		BackBill.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rs2 != null) {
			rs2.close();
			rs2 = null;
		}
		
		if (pstmt2 != null) {
			pstmt2.close();
			pstmt2 = null;
		}
	}

	

	 
	/**
	 * IRR手工咨询管理费
	 */
	
	public void IRRHandPayConFee(String sTransNo, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		BackBill.OpenInsertBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
						
		// No duplicate-posting check is made here, unlike HandPayConFee.
		PreparedStatement pstmt2 = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,"
						       +"InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=?"
						       +" AND BillStatus='0'");
		pstmt2.setString(1, sBillNo);
		ResultSet rs2 = pstmt2.executeQuery();
		if (rs2.next()) {
			
					
			String BillNo="";
			// A new bill is inserted under a fresh number; the source bill is not updated.
			BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sSerialNo = sTransNo + BillNo;
			HashMap msRegData = new HashMap();
			msRegData = SetInputPara(msRegData, "TransNo", sTransNo);
			msRegData = SetInputPara(msRegData, "BillNo", BillNo);
			msRegData = SetInputPara(msRegData, "SerialNo", sSerialNo);
			msRegData = SetInputPara(msRegData, "AccDate", rs2.getString("AccDate"));
			// DeductType is "B" here, while HandPayConFee passes "S".
			msRegData = SetInputPara(msRegData, "DeductType", "B"); // S缺省，B扣款
			msRegData = SetInputPara(msRegData, "PutOutNo", rs2.getString("PutOutNo"));
			msRegData = SetInputPara(msRegData, "BillType", rs2.getString("BillType"));
			msRegData = SetInputPara(msRegData, "PayDate", rs2.getString("PayDate"));
			msRegData = SetInputPara(msRegData, "SendDate", rs2.getString("SendDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(msRegData, "PutOutNo"), conn);
			msRegData = SetInputPara(msRegData, "Currency", LoanBalance.getCurrency());
			msRegData = SetInputPara(msRegData, "OrgID", LoanBalance.getOrgID());
			msRegData = SetInputPara(msRegData, "BusinessType", LoanBalance.getBusinessType());
			// DisDate is passed only by the four consulting-fee handlers.
			msRegData = SetInputPara(msRegData, "DisDate", LoanBalance.getDisDate());
			msRegData = SetInputPara(msRegData, "GracePeriod", LoanBalance.getGracePeriod());
			msRegData = SetInputPara(msRegData, "BankCodeNo", LoanBalance.getBankCodeNo());
			
			
			msRegData = SetInputPara(msRegData, "CustomerType", LoanBalance.getCustomerType());
			msRegData = SetInputPara(msRegData, "BusinessType", LoanBalance.getBusinessType());
			msRegData = SetInputPara(msRegData, "ConsultFee", rs2.getDouble("ConsultFee"));
			msRegData = SetInputPara(msRegData, "ActualConsultFee", rs2.getDouble("ActualConsultFee"));
			msRegData = SetInputPara(msRegData, "TopBusinessType",LoanBalance.getTopBusinessType());
			msRegData = SetInputPara(msRegData, "TranSchannel", rs2.getString("transchannel"));
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(msRegData, BackBill);
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();
			
			LedgerDeal(LedgerDetail, LedgerGeneral, msRegData, register("LoanBalance", LoanBalance).register(
					"BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();			
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(msRegData, "PutOutNo"), conn);
			
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rs2 != null) {
			rs2.close();
			rs2 = null;
		}
		
		if (pstmt2 != null) {
			pstmt2.close();
			pstmt2 = null;
		}
		
	}
	

	/**
	 * 手工咨询管理费
	 */
	
	public void HandPayConFee(String sTransNo, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
						
		PreparedStatement pstmt2 = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,"
						       +"InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=?"
						       +" AND BillStatus='0'");
		pstmt2.setString(1, sBillNo);
		ResultSet rs2 = pstmt2.executeQuery();
		if (rs2.next()) {
			
			// Refuses the bill when the interest subject's balance is below the actual consulting
			// fee.
			if (checkBalance(rs2.getString("PutOutNo"), rs2.getString("InteSubjectNo"), rs2
					.getDouble("ActualConsultFee"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
					
			String sSerialNo = sTransNo + sBillNo;
			HashMap msRegData = new HashMap();
			msRegData = SetInputPara(msRegData, "TransNo", sTransNo);
			msRegData = SetInputPara(msRegData, "BillNo", sBillNo);
			msRegData = SetInputPara(msRegData, "SerialNo", sSerialNo);
			msRegData = SetInputPara(msRegData, "AccDate", rs2.getString("AccDate"));
			msRegData = SetInputPara(msRegData, "DeductType", "S"); // S缺省，B扣款
			msRegData = SetInputPara(msRegData, "PutOutNo", rs2.getString("PutOutNo"));
			msRegData = SetInputPara(msRegData, "BillType", rs2.getString("BillType"));
			msRegData = SetInputPara(msRegData, "PayDate", rs2.getString("PayDate"));
			msRegData = SetInputPara(msRegData, "SendDate", rs2.getString("SendDate"));
			LoanBalance.SetLoanBalance(rs2.getString("PutOutNo"), conn);
			msRegData = SetInputPara(msRegData, "Currency", LoanBalance.getCurrency());
			msRegData = SetInputPara(msRegData, "OrgID", LoanBalance.getOrgID());
			msRegData = SetInputPara(msRegData, "BusinessType", LoanBalance.getBusinessType());
			msRegData = SetInputPara(msRegData, "DisDate", LoanBalance.getDisDate());
			msRegData = SetInputPara(msRegData, "GracePeriod", LoanBalance.getGracePeriod());
			msRegData = SetInputPara(msRegData, "BankCodeNo", LoanBalance.getBankCodeNo());
			
			
			msRegData = SetInputPara(msRegData, "CustomerType", LoanBalance.getCustomerType());
			msRegData = SetInputPara(msRegData, "BusinessType", LoanBalance.getBusinessType());
			msRegData = SetInputPara(msRegData, "ConsultFee", rs2.getDouble("ConsultFee"));
			msRegData = SetInputPara(msRegData, "ActualConsultFee", rs2.getDouble("ActualConsultFee"));
			msRegData = SetInputPara(msRegData, "TopBusinessType",LoanBalance.getTopBusinessType());
			msRegData = SetInputPara(msRegData, "TranSchannel", rs2.getString("transchannel"));
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(msRegData, BackBill);
			// UpdateBackBill writes back to the source bill, which keeps its number.
			// IRRHandPayConFee inserts a new bill instead.
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			
			LedgerDeal(LedgerDetail, LedgerGeneral, msRegData, register("LoanBalance", LoanBalance).register(
					"BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();			
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(msRegData, "PutOutNo"), conn);
			
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rs2 != null) {
			rs2.close();
			rs2 = null;
		}
		
		if (pstmt2 != null) {
			pstmt2.close();
			pstmt2 = null;
		}
	}
	
	
	/**
	 * IRR手工准备金咨询管理费到期
	 */
	
	public void IRRHandPrePayConFee(String sTransNo, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		BackBill.OpenInsertBackBill(conn);
						
		// This handler reads bills already in status '1'.
		PreparedStatement pstmt2 = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,"
						            +"ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill"
						            +" WHERE BillNo=? AND BillStatus='1' ");
		pstmt2.setString(1, sBillNo);
		ResultSet rs2 = pstmt2.executeQuery();
		if (rs2.next()) {
									
			String sSerialNo = sTransNo + sBillNo;
			HashMap msRegData = new HashMap();
			msRegData = SetInputPara(msRegData, "TransNo", sTransNo);
			// The bill and serial numbers both become trans number plus source bill number, and
			// the type is fixed at 00.
			msRegData = SetInputPara(msRegData, "BillNo", sSerialNo);
			msRegData = SetInputPara(msRegData, "SerialNo", sSerialNo);
			msRegData = SetInputPara(msRegData, "AccDate", rs2.getString("AccDate"));
			msRegData = SetInputPara(msRegData, "DeductType", "S"); // S缺省，B扣款
			msRegData = SetInputPara(msRegData, "PutOutNo", rs2.getString("PutOutNo"));
			msRegData = SetInputPara(msRegData, "BillType", "00");
			msRegData = SetInputPara(msRegData, "PayDate", rs2.getString("PayDate"));
			msRegData = SetInputPara(msRegData, "SendDate", rs2.getString("SendDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(msRegData, "PutOutNo"), conn);
			msRegData = SetInputPara(msRegData, "Currency", LoanBalance.getCurrency());
			msRegData = SetInputPara(msRegData, "OrgID", LoanBalance.getOrgID());
			msRegData = SetInputPara(msRegData, "BusinessType", LoanBalance.getBusinessType());
			msRegData = SetInputPara(msRegData, "DisDate", LoanBalance.getDisDate());
			msRegData = SetInputPara(msRegData, "GracePeriod", LoanBalance.getGracePeriod());
			msRegData = SetInputPara(msRegData, "BankCodeNo", LoanBalance.getBankCodeNo());
			
			msRegData = SetInputPara(msRegData, "ConsultFee", rs2.getDouble("ConsultFee"));
			msRegData = SetInputPara(msRegData, "ActualConsultFee", rs2.getDouble("ActualConsultFee"));
			// Amount 1 figures are passed along with the consulting fee, unlike the two
			// consulting-fee handlers above.
			msRegData = SetInputPara(msRegData, "PayAmount1", rs2.getDouble("PayAmount1"));
			msRegData = SetInputPara(msRegData, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
			msRegData = SetInputPara(msRegData, "CustomerType", LoanBalance.getCustomerType());
			msRegData = SetInputPara(msRegData, "TopBusinessType",LoanBalance.getTopBusinessType());
			msRegData = SetInputPara(msRegData, "TranSchannel", rs2.getString("transchannel"));
			
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(msRegData, BackBill);
			// The new type-00 bill is inserted, and the status-1 source bill is left as it is.
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();
			LedgerDeal(LedgerDetail, LedgerGeneral, msRegData, register("LoanBalance", LoanBalance).register(
					"BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();			
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(msRegData, "PutOutNo"), conn);
			
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rs2 != null) {
			rs2.close();
			rs2 = null;
		}
		
		if (pstmt2 != null) {
			pstmt2.close();
			pstmt2 = null;
		}
	}
	
	

	
	
	/**
	 * 手工准备金咨询管理费到期
	 */
	
	public void HandPrePayConFee(String sTransNo, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
						
		PreparedStatement pstmt2 = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,"
						            +"ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill"
						            +" WHERE BillNo=? AND BillStatus='0' ");
		pstmt2.setString(1, sBillNo);
		ResultSet rs2 = pstmt2.executeQuery();
		if (rs2.next()) {
			// The loan is loaded first so that the balance checks can choose subjects by business
			// type and bank code. It is loaded again further down.
			LoanBalance.SetLoanBalance(rs2.getString("PutOutNo"), conn);
			// TopBusinessType 020 with the listed bank code checks the 1122050 subjects;
			// everything else checks the 1122010 ones.
			if("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo())){
				// Each check refuses the bill when the subject's combined balance is below the
				// amount: 112205006 against ActualConsultFee, then 112205005 against
				// ActualPayAmount1.
				if (checkBalance(rs2.getString("PutOutNo"), "112205006", rs2
						.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs2.getString("PutOutNo"), "112205005", rs2
						.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				// Same pair of checks against the 1122010-series subjects, in the same order.
				if (checkBalance(rs2.getString("PutOutNo"), "112201006", rs2
						.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs2.getString("PutOutNo"), "112201005", rs2
						.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			
					
			
			String sSerialNo = sTransNo + sBillNo;
			HashMap msRegData = new HashMap();
			msRegData = SetInputPara(msRegData, "TransNo", sTransNo);
			msRegData = SetInputPara(msRegData, "BillNo", sBillNo);
			msRegData = SetInputPara(msRegData, "SerialNo", sSerialNo);
			msRegData = SetInputPara(msRegData, "AccDate", rs2.getString("AccDate"));
			msRegData = SetInputPara(msRegData, "DeductType", "S"); // S缺省，B扣款
			msRegData = SetInputPara(msRegData, "PutOutNo", rs2.getString("PutOutNo"));
			msRegData = SetInputPara(msRegData, "BillType", rs2.getString("BillType"));
			msRegData = SetInputPara(msRegData, "PayDate", rs2.getString("PayDate"));
			msRegData = SetInputPara(msRegData, "SendDate", rs2.getString("SendDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(msRegData, "PutOutNo"), conn);
			msRegData = SetInputPara(msRegData, "Currency", LoanBalance.getCurrency());
			msRegData = SetInputPara(msRegData, "OrgID", LoanBalance.getOrgID());
			msRegData = SetInputPara(msRegData, "BusinessType", LoanBalance.getBusinessType());
			msRegData = SetInputPara(msRegData, "DisDate", LoanBalance.getDisDate());
			msRegData = SetInputPara(msRegData, "GracePeriod", LoanBalance.getGracePeriod());
			msRegData = SetInputPara(msRegData, "BankCodeNo", LoanBalance.getBankCodeNo());
			
			msRegData = SetInputPara(msRegData, "ConsultFee", rs2.getDouble("ConsultFee"));
			msRegData = SetInputPara(msRegData, "ActualConsultFee", rs2.getDouble("ActualConsultFee"));
			msRegData = SetInputPara(msRegData, "PayAmount1", rs2.getDouble("PayAmount1"));
			msRegData = SetInputPara(msRegData, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
			msRegData = SetInputPara(msRegData, "CustomerType", LoanBalance.getCustomerType());
			msRegData = SetInputPara(msRegData, "TopBusinessType",LoanBalance.getTopBusinessType());
			msRegData = SetInputPara(msRegData, "TranSchannel", rs2.getString("transchannel"));
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(msRegData, BackBill);
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			LedgerDeal(LedgerDetail, LedgerGeneral, msRegData, register("LoanBalance", LoanBalance).register(
					"BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();			
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(msRegData, "PutOutNo"), conn);
			
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rs2 != null) {
			rs2.close();
			rs2 = null;
		}
		
		if (pstmt2 != null) {
			pstmt2.close();
			pstmt2 = null;
		}
	}
	
	/**
	 * 获取会计流水号
	 */
	private String getAccountNo(Connection conn) throws Exception{

		// StringTools.getSequence reads the next value of SEQ_CLEAN on conn and returns it as a
		// string.
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	
	}
	
	/**
	 * 自由还款扣款账务处理
	 */
	
	public void HandPayAccDC(String sTransNo, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		BackBill.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
    	LoanBackStatus.OpenInsertLoanBackStatus(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		// Unlike HandPayAcc, the dc columns and channel are not read. Only the standard components
		// and PayMoney are taken.
		PreparedStatement pstmt2 = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,"
						+ "ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
						+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"
						+ " FROM Back_Bill WHERE BillNo=?" + " AND BillStatus='0'");
		pstmt2.setString(1, sBillNo);
		ResultSet rs2 = pstmt2.executeQuery();

		if (rs2.next()) {
			
			// Same guard as HandPayAcc.
			if (check(rs2.getString("PutOutNo"), rs2.getInt("STerm"), rs2
					.getInt("AheadNum"), rs2.getDouble("ActualOverdueCorp"), rs2
					.getDouble("ActualInte"), rs2.getDouble("ActualInnerInte"),
					rs2.getDouble("ActualOutInte"), rs2
							.getDouble("ActualInnerInteFine"), rs2
							.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			
			String sSerialNo = sTransNo + sBillNo;
			HashMap msData = new HashMap();
			msData = SetInputPara(msData, "TransNo", sTransNo);
			msData = SetInputPara(msData, "BillNo", sBillNo);
			msData = SetInputPara(msData, "SerialNo", sSerialNo);
			msData = SetInputPara(msData, "AccDate", rs2.getString("AccDate"));
			msData = SetInputPara(msData, "DeductType", "S"); // S缺省，B还款
			msData = SetInputPara(msData, "PutOutNo", rs2.getString("PutOutNo"));
			msData = SetInputPara(msData, "STerm", rs2.getInt("STerm"));
			msData = SetInputPara(msData, "AheadNum", rs2.getInt("AheadNum"));
			msData = SetInputPara(msData, "BillType", rs2.getString("BillType"));
			msData = SetInputPara(msData, "PayDate", rs2.getString("PayDate"));
			msData = SetInputPara(msData, "SendDate", rs2.getString("SendDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(msData, "PutOutNo"), conn);
			msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
			msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
			msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
			msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
			msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod());
			msData = SetInputPara(msData, "CustomerType", LoanBalance.getCustomerType());
			msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
			msData = SetInputPara(msData, "PayInte", rs2.getDouble("PayInte"));
			msData = SetInputPara(msData, "ActualInte", rs2
					.getDouble("ActualInte"));
			msData = SetInputPara(msData, "PayInnerInte", rs2
					.getDouble("PayInnerInte"));
			msData = SetInputPara(msData, "ActualInnerInte", rs2
					.getDouble("ActualInnerInte"));
			msData = SetInputPara(msData, "PayOverdueCorp", rs2
					.getDouble("PayOverdueCorp"));
			msData = SetInputPara(msData, "PayOutInte", rs2
					.getDouble("PayOutInte"));
			msData = SetInputPara(msData, "ActualOverdueCorp", rs2
					.getDouble("ActualOverdueCorp"));
			msData = SetInputPara(msData, "ActualOutInte", rs2
					.getDouble("ActualOutInte"));
			msData = SetInputPara(msData, "PayInnerInteFine", rs2
					.getDouble("PayInnerInteFine"));
			msData = SetInputPara(msData, "PayOutInteFine", rs2
					.getDouble("PayOutInteFine"));
			msData = SetInputPara(msData, "ActualInnerInteFine", rs2
					.getDouble("ActualInnerInteFine"));
			msData = SetInputPara(msData, "ActualOutInteFine", rs2
					.getDouble("ActualOutInteFine"));
			msData = SetInputPara(msData, "ActualPayAmount1", rs2
					.getDouble("ActualPayAmount1"));
			msData = SetInputPara(msData, "PayAmount1", rs2
					.getDouble("PayAmount1"));
			msData = SetInputPara(msData, "PayMoney", rs2
					.getDouble("PayMoney"));
			msData = SetInputPara(msData, "ActualPayMoney", rs2
					.getDouble("ActualPayMoney"));
	
			
			// No LedgerDeal runs here, so only the bill, schedule and balance rows change before
			// the totals are summed.
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(msData, BackBill);
			CalcLoanPay.CalcLoanBackStatus(msData, LoanBackStatus);
			// CalcLoanBalance is used here, not CalcLoanBalanceLoanStatus as in HandPayAcc, and it
			// is not given a connection.
			CalcLoanPay.CalcLoanBalance(msData, LoanBalance);
			LoanBackStatus.UpdateSql();
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			
			// 汇总LedgerGeneral表的发生额
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			// The totals are summed even though this handler adds no ledger detail rows.
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(msData,
					"PutOutNo"), conn);
		}
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();

		if (rs2 != null) {
			rs2.close();
			rs2 = null;
		}
		if (pstmt2 != null) {
			pstmt2.close();
			pstmt2 = null;
		}
	
		
	}
	
	/**
	 * 批量扣款账务处理
	 */
	public void BatchPayAcc(String vData,String sAccountDate,Connection conn) throws Exception{
		// The first argument becomes the trans number, and the return channel is fixed at "10".
		BatchPayAcc(vData,sAccountDate,"10",conn);
	}
	
	/**
	 * 批量扣款账务处理
	 */
	public void BatchPayAcc(String sTransNo,String sAccountDate,String returnChannel,Connection conn) throws Exception{
		// sDate is the account date as returned by getStringDate. It prefixes every new bill
		// number in this run.
		String sDate = DateTools.getStringDate(sAccountDate);
		// Bill numbers are the date followed by an 8-digit counter continuing from the highest
		// number already used. E.g. getMaxNo 41 makes the next bill end in 00000042.
		int iNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		String sBillNo = "", sSerialNo = "";
		String sPutOutNo = "", sLastPutOutNo = "";
		double similarityAmount1 = 0, similarityAmount3 = 0;
		double dPayInte = 0, dActInte = 0, dPayCorp = 0, dActCorp = 0, dPayInnerInte = 0, dActInnerInte = 0,
		dActOutInte = 0, dPayOutInte = 0, dPayInnerFine = 0, dActInnerFine = 0, dPayOutFine = 0, dActOutFine = 0;
		double dRestInte = 0, dRestCorp = 0, dRestOutInte = 0, dRestInnerInte = 0, dRestOutFine = 0, dRestInnerFine = 0;
		double dAmount3 = 0, dRestAmount3 = 0;
		// sDeductAccNo is replaced by each row's DeductAccNo before it is used.
		String sDeductAccNo="1";

		// billNoList collects the new bill numbers for batchUpdateInteFine, which runs on
		// BackBillDelR at each flush.
		ArrayList billNoList = new ArrayList();
		int batchCount = 0;
		
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		// BackBillDelR is a second BackBill opened for update. It is used only for
		// batchUpdateInteFine.
		BackBill BackBillDelR = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		// DeductData is opened for deletion because each deduct row read is removed below.
		DeductData DeductData = new DeductData();
		BackBill.OpenInsertBackBill(conn);
		BackBillDelR.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		DeductData.OpenDeleteDeductData(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// This lookup is re-run only when the loan changes between rows.
		PreparedStatement pstmt = conn.prepareStatement(
				"Select *  From Loan_Balance Where PutOutNo = ? ");
		
		// The ORDER BY keeps each loan's rows consecutive, which the reload check below depends
		// on. Only loans in status 0 or 1 with no transfer contract, and rows with a positive
		// total actual deduction, are taken.
		PreparedStatement pstmt2 = conn.prepareStatement(
				"Select dd.* From Deduct_Data dd,loan_balance lb "
				+" where dd.putoutno=lb.putoutno "
				+" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+" //实际扣款
				+"  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "
				+" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')"
				+" order by dd.PutOutNo,dd.Sterm");
		ResultSet rs2 = pstmt2.executeQuery();
		try{
			while (rs2.next()) {
				sPutOutNo = rs2.getString("PutOutNo"); 
				
				// Loan_Balance is reloaded only when the loan changes. Consecutive terms of one
				// loan therefore share the in-memory balance, and it carries the CalcLoanBalance
				// changes from the earlier terms. The join in the query guarantees a Loan_Balance
				// row exists.
				if(sLastPutOutNo.equals("") || !sLastPutOutNo.equals(sPutOutNo)){//不同笔借据
					pstmt.setString(1, sPutOutNo);
					ResultSet rs = pstmt.executeQuery();
					if (rs.next()) {
						LoanBalance.SetLoanBalance(rs);
					}
					rs.close();
					sLastPutOutNo=sPutOutNo;
				}
				
				HashMap msData = new HashMap();
				dPayCorp = rs2.getDouble("PayOverdueCorp");
				dActCorp = rs2.getDouble("ActualOverdueCorp");
				dPayInte = rs2.getDouble("PayInte");
				dActInte = rs2.getDouble("ActualInte");
				dPayInnerInte = rs2.getDouble("PayInnerInte");
				dActInnerInte = rs2.getDouble("ActualInnerInte");
				dPayOutInte = rs2.getDouble("PayOutInte");
				dActOutInte = rs2.getDouble("ActualOutInte");
				dPayInnerFine = rs2.getDouble("PayInnerInteFine");
				dActInnerFine = rs2.getDouble("ActualInnerInteFine");
				dPayOutFine = rs2.getDouble("PayOutInteFine");
				dActOutFine = rs2.getDouble("ActualOutInteFine");
				
				similarityAmount1 = rs2.getDouble("PayAmount1");
				similarityAmount3 = rs2.getDouble("ActualPayAmount1"); //还款主表提前还款的实际还款金额
				dAmount3 = rs2.getDouble("ActualAmount1");    //扣款提前数据的实际还款金额
				rs2.getDouble("ActualAmount2");
				rs2.getDouble("ActualAmount3");
				sDeductAccNo=rs2.getString("DeductAccNo");
				rs2.getString("DeductAccNo1");
				rs2.getString("DeductAccNo2");
				
				dRestOutFine = dActOutFine;
				dRestInnerFine = dActInnerFine;
				dRestOutInte = dActOutInte;
				dRestInnerInte = dActInnerInte;
				dRestInte = dActInte;
				dRestCorp = dActCorp;
				
				msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
				msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
				// Most keys in this method are set through the three-argument form with false. The
				// actuals set during allocation use the two-argument form.
				msData = SetInputPara(msData, "PayCurrentCorp", rs2.getDouble("PayCurrentCorp"), false);
				msData = SetInputPara(msData, "PayInte", dPayInte);
				msData = SetInputPara(msData, "ActualCurrentCorp", rs2.getDouble("ActualCurrentCorp"), false);
				msData = SetInputPara(msData, "PayDefaultCorp", rs2.getDouble("PayDefaultCorp"), false);
				msData = SetInputPara(msData, "PayInnerInte", dPayInnerInte, false);
				msData = SetInputPara(msData, "ActualDefaultCorp", rs2.getDouble("ActualDefaultCorp"), false);
				msData = SetInputPara(msData, "PayOverdueCorp", dPayCorp, false);
				msData = SetInputPara(msData, "PayOutInte", dPayOutInte, false);
				msData = SetInputPara(msData, "PayInnerInteFine", dPayInnerFine, false);
				msData = SetInputPara(msData, "PayOutInteFine", dPayOutFine, false);
				msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID(), false);
				msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod(), false);
				msData = SetInputPara(msData, "TransNo", sTransNo, false);
				msData = SetInputPara(msData, "BillType", "22", false); // 自动扣款
				msData = SetInputPara(msData, "AccountFlag", rs2.getString("AccountFlag"), false); 
				msData = SetInputPara(msData, "AccDate", sAccountDate, false);
				msData = SetInputPara(msData, "DeductType", "B", false); // S缺省，B还款
				msData = SetInputPara(msData, "ReturnChannel", returnChannel, false); 
				msData = SetInputPara(msData, "PutOutNo",sPutOutNo, false);
				msData = SetInputPara(msData, "STerm", rs2.getInt("STerm"), false);
				msData = SetInputPara(msData, "AheadNum", rs2.getInt("AheadNum"), false);
				msData = SetInputPara(msData, "PayDate", rs2.getString("PayDate"), false);
				msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency(), false);
				msData = SetInputPara(msData, "DeductAccNo1","", false);
				msData = SetInputPara(msData, "DeductAccNo2","", false);
				msData = SetInputPara(msData, "PayAmount1", similarityAmount1, false);

				if(dAmount3 > 0){//扣款提前数据有实际还款金额时提前还款
					// The counter advances only when a bill will be posted, so rows without a
					// positive ActualAmount1 use no number.
					iNo++;
					sBillNo = sDate + NumberTools.lPad(iNo, 8, '0');
					sSerialNo = sTransNo + sBillNo;
					// ActualPayAmount1 is filled first, up to the bill's own ActualPayAmount1.
					// Only the excess flows into the fine, interest and principal buckets below.
					// When dAmount3 does not exceed similarityAmount3, the excess is 0 and every
					// bucket gets 0.
					if(dAmount3 > similarityAmount3){
						dRestAmount3 = dAmount3 - similarityAmount3;
						msData = SetInputPara(msData, "ActualPayAmount1", similarityAmount3);
					}
					else{
						dRestAmount3 = 0;
						msData = SetInputPara(msData, "ActualPayAmount1", dAmount3);
						similarityAmount3 = similarityAmount3 - dAmount3;
					}
					
					// Order of allocation: outer fine, inner fine, outer interest, inner interest,
					// interest, overdue principal. Each bucket is capped at the deduct row's own
					// actual figure. E.g. an excess of 50 against 20, 0, 10, 0, 15, 40 gives 20,
					// 0, 10, 0, 15 and then 5 of principal.
					if(dRestAmount3 > dRestOutFine)
					{
						dRestAmount3 -= dRestOutFine;
						msData = SetInputPara(msData, "ActualOutInteFine", dRestOutFine);
					}
					else
					{
						// Once a bucket cannot be filled, the rest goes there and dRestAmount3
						// becomes 0, so every later bucket gets 0.
						msData = SetInputPara(msData, "ActualOutInteFine", dRestAmount3);
						
						dRestOutFine -= dRestAmount3;
						dRestAmount3 = 0;
					}
					
					if(dRestAmount3 > dRestInnerFine)
					{
						dRestAmount3 -= dRestInnerFine;
						msData = SetInputPara(msData, "ActualInnerInteFine", dRestInnerFine);
					}
					else
					{
						msData = SetInputPara(msData, "ActualInnerInteFine", dRestAmount3);
						
						dRestInnerFine -= dRestAmount3;
						dRestAmount3 = 0;
					}
					
					if(dRestAmount3 > dRestOutInte)
					{
						dRestAmount3 -= dRestOutInte;
						msData = SetInputPara(msData, "ActualOutInte", dRestOutInte);
					}
					else
					{
						msData = SetInputPara(msData, "ActualOutInte", dRestAmount3);
						
						dRestOutInte -= dRestAmount3;
						dRestAmount3 = 0;
					}
					
					if(dRestAmount3 > dRestInnerInte)
					{
						dRestAmount3 -= dRestInnerInte;
						msData = SetInputPara(msData, "ActualInnerInte", dRestInnerInte);
					}
					else
					{
						msData = SetInputPara(msData, "ActualInnerInte", dRestAmount3);
						
						dRestInnerInte -= dRestAmount3;
						dRestAmount3 = 0;
					}
					
					if(dRestAmount3 > dRestInte)
					{
						dRestAmount3 -= dRestInte;
						msData = SetInputPara(msData, "ActualInte", dRestInte);
					}
					else
					{
						msData = SetInputPara(msData, "ActualInte", dRestAmount3);
						
						dRestInte -= dRestAmount3;
						dRestAmount3 = 0;
					}
					
					if(dRestAmount3 > dRestCorp)
					{
						dRestAmount3 -= dRestCorp;
						msData = SetInputPara(msData, "ActualOverdueCorp", dRestCorp);
					}
					else
					{
						msData = SetInputPara(msData, "ActualOverdueCorp", dRestAmount3);
						
						dRestCorp -= dRestAmount3;
						dRestAmount3 = 0;
					}
					
					msData = SetInputPara(msData, "BillNo", sBillNo, false);
					msData = SetInputPara(msData, "SerialNo", sSerialNo, false);

					msData = SetInputPara(msData, "DeductAccNo", sDeductAccNo, false);
					// LoanBalance is the in-memory normal plus overdue balance at this point in
					// the run.
					msData = SetInputPara(msData, "LoanBalance", LoanBalance.getNormalBalance() + LoanBalance.getOverDueBalance(), false);
					msData = SetInputPara(msData, "OverDueInte", rs2.getDouble("OverDueInte"), false);
					
					// The calculators fill the bill, schedule and balance objects before
					// LedgerDeal reads them.
					CalcLoanPay CalcLoanPay = new CalcLoanPay();
					CalcLoanPay.CalcBackBill(msData, BackBill);
					CalcLoanPay.CalcLoanBackStatus(msData, LoanBackStatus);
					CalcLoanPay.CalcLoanBalance(msData, LoanBalance);
					
					LedgerDeal(LedgerDetail,LedgerGeneral,msData,register("LoanBalance", LoanBalance).register("BackBill", BackBill));
					
					// Here the statements are queued after LedgerDeal, the reverse of the
					// single-bill handlers.
					BackBill.InsertBackBill();
					LoanBackStatus.UpdateSql();
					LoanBalance.UpdateLoanBalance();
					
					billNoList.add(sBillNo);
					batchCount++;
				}
				
				// The deduct row is removed whether or not a bill was posted for it. Every row the
				// query returns is therefore consumed by the run.
				DeductData.DeleteDeductData(sPutOutNo, getIntInputPara(msData, "STerm"), 
						getIntInputPara(msData, "AheadNum"),rs2.getString("AccountFlag"));
				
				// Every 500 bills the batches are flushed and committed. A later failure rolls
				// back only the work since the last commit. billNoList holds just the bills since
				// that commit for batchUpdateInteFine.
				if (batchCount >= 500){
					batchCount = 0;
					BackBill.executeBatch();
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch();
					DeductData.executeBatch();
					LedgerDetail.executeBatch();
					LedgerGeneral.executeBatch();
					BackBillDelR.batchUpdateInteFine(billNoList, conn);
					
					conn.commit();
					billNoList.clear();
				}
				
			}
			
			// The final flush covers the rows after the last 500 and commits them. With no rows at
			// all, it still runs every batch and commits.
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			DeductData.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			BackBillDelR.batchUpdateInteFine(billNoList, conn);
			billNoList.clear();
			conn.commit();
			BackBill.close();
			BackBillDelR.close();
			LoanBackStatus.close();
			LoanBalance.close();
			DeductData.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs2.close();
			pstmt.close();
			pstmt2.close();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}

	}
	
	/**
	 * 展期自动扣款账务处理
	 */
	public void BatchPayAccLF(String sTransNo,String sAccountDate,Connection conn) throws Exception{
		String sDate = DateTools.getStringDate(sAccountDate);
		int iNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		String sBillNo = "", sSerialNo = "";
		String sPutOutNo = "", sLastPutOutNo = "";
		double similarityAmount1 = 0, similarityAmount3 = 0;
		double dPayInte = 0, dActInte = 0, dPayCorp = 0, dActCorp = 0, dPayInnerInte = 0, dActInnerInte = 0,
		dActOutInte = 0, dPayOutInte = 0, dPayInnerFine = 0, dActInnerFine = 0, dPayOutFine = 0, dActOutFine = 0;
		double dRestInte = 0, dRestCorp = 0, dRestOutInte = 0, dRestInnerInte = 0, dRestOutFine = 0, dRestInnerFine = 0;

		ArrayList billNoList = new ArrayList();
		int batchCount = 0;
		
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		BackBill BackBillDelR = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill.OpenInsertBackBill(conn);
		BackBillDelR.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// Only loans with Transmodle '2' are reloaded. The join in the main query applies the same
		// filter.
		PreparedStatement pstmt = conn.prepareStatement(
				"Select * From Loan_Balance Where Transmodle='2' " +
				" and PutOutNo = ? ");
		
		// Rows are not ordered by loan, so the reload check skips a reload only for consecutive
		// rows of the same loan.
		PreparedStatement pstmt2 = conn.prepareStatement(
				"select * from loanback_status ls,loan_balance lb "
				+" where ls.putoutno=lb.putoutno "
				+" and lb.loanstatus in ('0','1','10') "
				+" and lb.commonflag is null "
				+" and Transmodle='2' "
				+" and ls.paydate=? ");
		// Only terms due exactly on the account date are read, for loans in status 0, 1 or 10 with
		// commonflag null and Transmodle 2.
		pstmt2.setString(1, sAccountDate);
		ResultSet rs2 = pstmt2.executeQuery();
		try{
			while (rs2.next()) {
				sPutOutNo = rs2.getString("PutOutNo"); 
				
				if(sLastPutOutNo.equals("") || !sLastPutOutNo.equals(sPutOutNo)){//不同笔借据
					pstmt.setString(1, sPutOutNo);
					ResultSet rs = pstmt.executeQuery();
					if (rs.next()) {
						LoanBalance.SetLoanBalance(rs);
					}
					rs.close();
					sLastPutOutNo=sPutOutNo;
				}
				
				HashMap msData = new HashMap();
				dPayCorp = rs2.getDouble("PayOverdueCorp");
				dActCorp = rs2.getDouble("ActualOverdueCorp");
				dPayInte = rs2.getDouble("PayInte");
				dActInte = rs2.getDouble("ActualInte");
				dPayInnerInte = rs2.getDouble("PayInnerInte");
				dActInnerInte = rs2.getDouble("ActualInnerInte");
				dPayOutInte = rs2.getDouble("PayOutInte");
				dActOutInte = rs2.getDouble("ActualOutInte");
				dPayInnerFine = rs2.getDouble("PayInnerInteFine");
				dActInnerFine = rs2.getDouble("ActualInnerInteFine");
				dPayOutFine = rs2.getDouble("PayOutInteFine");
				dActOutFine = rs2.getDouble("ActualOutInteFine");
				
				// similarityAmount1 is the term's amount 1. It also serves as the sum spread over
				// the buckets below.
				similarityAmount1 = rs2.getDouble("PayAmount1");
				similarityAmount3 = rs2.getDouble("ActualPayAmount1"); //还款主表提前还款的实际还款金额
				
				dRestOutFine = dActOutFine;
				dRestInnerFine = dActInnerFine;
				dRestOutInte = dActOutInte;
				dRestInnerInte = dActInnerInte;
				dRestInte = dActInte;
				dRestCorp = dActCorp;
				
				msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
				msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
				msData = SetInputPara(msData, "PayInte", dPayInte);
				msData = SetInputPara(msData, "PayInnerInte", dPayInnerInte);
				msData = SetInputPara(msData, "PayOutInte", dPayOutInte);
				msData = SetInputPara(msData, "PayOverdueCorp", dPayCorp);
				msData = SetInputPara(msData, "PayInnerInteFine", dPayInnerFine);
				msData = SetInputPara(msData, "PayOutInteFine", dPayOutFine);
				msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
				msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod());
				msData = SetInputPara(msData, "TransNo", sTransNo);
				msData = SetInputPara(msData, "BillType", "11"); // 展期后自动扣款
				msData = SetInputPara(msData, "AccDate", sAccountDate);
				msData = SetInputPara(msData, "DeductType", "B"); // S缺省，B还款
				msData = SetInputPara(msData, "PutOutNo",sPutOutNo);
				msData = SetInputPara(msData, "STerm", rs2.getInt("STerm"));
				msData = SetInputPara(msData, "AheadNum", rs2.getInt("AheadNum"));
				msData = SetInputPara(msData, "PayDate", rs2.getString("PayDate"));
				msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
				msData = SetInputPara(msData, "PayAmount1", similarityAmount1);
				msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
				msData = SetInputPara(msData, "CustomerType", LoanBalance.getCustomerType());
				msData = SetInputPara(msData, "SendDate", StringFunction.getTodayNow());
				double actualSumFee=0.00;
				String bankCodeNo = "RL20150105000002";
				String businessType = "1010160";//收益凭证
				
				if(LoanBalance.getBankCodeNo().equals(bankCodeNo) && LoanBalance.getBusinessType().equals(businessType)){
					HashMap sBalance = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn);
					// A missing 240101001 key throws NullPointerException on unboxing.
					actualSumFee=NumberTools.toDouble(((Double)sBalance.get("240101001")).doubleValue());
					
					// The fee balance is spread evenly over the remaining terms and is 0 when none
					// remain. E.g. 1200 with CTerm 12 at term 8 gives 300.
					int iRemainTerm=LoanBalance.getCTerm()-rs2.getInt("STerm");
					if(LoanBalance.getBusinessType().equals(businessType) && iRemainTerm!=0){
						actualSumFee=actualSumFee/iRemainTerm;
					}else{
						actualSumFee=0.00;
					}
				}
				msData = SetInputPara(msData, "AvgFeeAmt", actualSumFee);
				
				// Terms whose amount 1 is 0 or less get no bill and no number.
				if(similarityAmount1 > 0){
					iNo++;
					sBillNo = sDate + NumberTools.lPad(iNo, 8, '0');
					sSerialNo = sTransNo + sBillNo;
					// The schedule's ActualPayAmount1 is filled first. The excess over it goes
					// through the fine, interest and principal buckets below in the same order as
					// BatchPayAcc.
					if(similarityAmount1 > similarityAmount3){//自动扣款本金大于提前还款本金
						similarityAmount1 = similarityAmount1 - similarityAmount3;
						msData = SetInputPara(msData, "ActualPayAmount1", similarityAmount3);
					}
					else{//自动扣款本金小于等于提前还款本金
						// E.g. an amount 1 of 80 against a schedule ActualPayAmount1 of 100 puts
						// all 80 there and leaves every later bucket at 0.
						msData = SetInputPara(msData, "ActualPayAmount1", similarityAmount1);
						similarityAmount3 = similarityAmount3 - similarityAmount1;
						similarityAmount1 = 0;
					}
					
					if(similarityAmount1 > dRestOutFine)
					{
						similarityAmount1 -= dRestOutFine;
						msData = SetInputPara(msData, "ActualOutInteFine", dRestOutFine);
					}
					else
					{
						msData = SetInputPara(msData, "ActualOutInteFine", similarityAmount1);
						
						dRestOutFine -= similarityAmount1;
						similarityAmount1 = 0;
					}
					
					if(similarityAmount1 > dRestInnerFine)
					{
						similarityAmount1 -= dRestInnerFine;
						msData = SetInputPara(msData, "ActualInnerInteFine", dRestInnerFine);
					}
					else
					{
						msData = SetInputPara(msData, "ActualInnerInteFine", similarityAmount1);
						
						dRestInnerFine -= similarityAmount1;
						similarityAmount1 = 0;
					}
					
					if(similarityAmount1 > dRestOutInte)
					{
						similarityAmount1 -= dRestOutInte;
						msData = SetInputPara(msData, "ActualOutInte", dRestOutInte);
					}
					else
					{
						msData = SetInputPara(msData, "ActualOutInte", similarityAmount1);
						
						dRestOutInte -= similarityAmount1;
						similarityAmount1 = 0;
					}
					
					if(similarityAmount1 > dRestInnerInte)
					{
						similarityAmount1 -= dRestInnerInte;
						msData = SetInputPara(msData, "ActualInnerInte", dRestInnerInte);
					}
					else
					{
						msData = SetInputPara(msData, "ActualInnerInte", similarityAmount1);
						
						dRestInnerInte -= similarityAmount1;
						similarityAmount1 = 0;
					}
					
					if(similarityAmount1 > dRestInte)
					{
						similarityAmount1 -= dRestInte;
						msData = SetInputPara(msData, "ActualInte", dRestInte);
					}
					else
					{
						msData = SetInputPara(msData, "ActualInte", similarityAmount1);
						
						dRestInte -= similarityAmount1;
						similarityAmount1 = 0;
					}
					
					if(similarityAmount1 > dRestCorp)
					{
						similarityAmount1 -= dRestCorp;
						msData = SetInputPara(msData, "ActualOverdueCorp", dRestCorp);
					}
					else
					{
						msData = SetInputPara(msData, "ActualOverdueCorp", similarityAmount1);
						
						dRestCorp -= similarityAmount1;
						similarityAmount1 = 0;
					}
					
					msData = SetInputPara(msData, "BillNo", sBillNo);
					msData = SetInputPara(msData, "SerialNo", sSerialNo);
					
					CalcLoanPay CalcLoanPay = new CalcLoanPay();
					// Only the bill and the in-memory balance are computed from msData here.
					CalcLoanPay.CalcBackBill(msData, BackBill);
					CalcLoanPay.CalcLoanBalance(msData, LoanBalance);
					
					LedgerDeal(LedgerDetail,LedgerGeneral,msData,register("LoanBalance", LoanBalance).register("BackBill", BackBill));
					
					BackBill.InsertBackBill();
					LoanBackStatus.UpdateSql();
					LoanBalance.UpdateLoanBalance();
					
					billNoList.add(sBillNo);
					batchCount++;
				}
				
				// The 500-bill flush mirrors BatchPayAcc, without the deduct-data batch.
				if (batchCount >= 500){
					batchCount = 0;
					BackBill.executeBatch();
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch();
					LedgerDetail.executeBatch();
					LedgerGeneral.executeBatch();
					BackBillDelR.batchUpdateInteFine(billNoList, conn);
					
					conn.commit();
					billNoList.clear();
				}
				
			}
			
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			BackBillDelR.batchUpdateInteFine(billNoList, conn);
			billNoList.clear();
			conn.commit();
			BackBill.close();
			BackBillDelR.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs2.close();
			pstmt.close();
			pstmt2.close();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}

	}
	
	/**
	 * 自动扣款账务处理
	 */
	public void BatchPayAccSZ(String sTransNo,String sLoanPutOutNo,HashMap<String, String> vSterm,String sAccountDate,Connection conn) throws Exception{
		// Term, accounting date and channel come from the map. The bill date prefix follows
		// ACCDATE, not sAccountDate.
		String sTerm = DataConvert.toString(vSterm.get("Sterm")) ;
		String sAccDate = DataConvert.toString(vSterm.get("ACCDATE")) ;
		String sTranSchannel = DataConvert.toString(vSterm.get("TranSchannel")) ;
		String sDate = DateTools.getStringDate(sAccDate);
		// Bill numbers continue from the highest already used for the ACCDATE prefix.
		int iNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		String sPutOutNo = "", sBillNo = "", sSerialNo = "";
		int iCount = 0;
				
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
		
		PreparedStatement pstmt = conn.prepareStatement(
				"Select * From Loan_Balance Where Transmodle in ('3','4') " +
				" and PutOutNo = ? ");
		
		// Rows are the given loan's schedule rows for the given term, taken only while the loan is
		// in status 0 or 1 with Transmodle 3 or 4 and commonflag null.
		PreparedStatement pstmt2 = conn.prepareStatement(
				"select * from loanback_status ls,loan_balance lb "
				+" where ls.putoutno=lb.putoutno "
				+" and lb.loanstatus in ('0','1') "
				+" and lb.commonflag is null "
				+" and Transmodle in ('3','4') "
				+" and ls.sterm=? and ls.putoutno=?  ");
		pstmt2.setString(1, sTerm);
		pstmt2.setString(2, sLoanPutOutNo);
		ResultSet rs2 = pstmt2.executeQuery();
		try{
			while (rs2.next()) {
				sPutOutNo = rs2.getString("PutOutNo"); 
								
				// The loan is reloaded for every row, unlike BatchPayAcc.
				pstmt.setString(1, sPutOutNo);
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					LoanBalance.SetLoanBalance(rs);
				}
				rs.close();

				// Every row gets a bill. There is no amount test here.
				iNo++;
				sBillNo = sDate + NumberTools.lPad(iNo, 8, '0');
				sSerialNo = sTransNo + sBillNo;
				HashMap msData = new HashMap();
				msData = SetInputPara(msData, "BillNo", sBillNo);
				msData = SetInputPara(msData, "SerialNo", sSerialNo);
				msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
				msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
				msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
				msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod());
				msData = SetInputPara(msData, "TransNo", sTransNo);
				msData = SetInputPara(msData, "BillType", "11"); // 展期后自动扣款
				msData = SetInputPara(msData, "AccDate", sAccDate);
				msData = SetInputPara(msData, "DeductType", "B"); // S缺省，B还款
				msData = SetInputPara(msData, "PutOutNo",sPutOutNo);
				msData = SetInputPara(msData, "STerm", rs2.getInt("STerm"));
				msData = SetInputPara(msData, "AheadNum", rs2.getInt("AheadNum"));
				msData = SetInputPara(msData, "PayDate", rs2.getString("PayDate"));
				msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
				msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
				msData = SetInputPara(msData, "CustomerType", LoanBalance.getCustomerType());
				msData = SetInputPara(msData, "SendDate", StringFunction.getTodayNow());
				// The term's dc amounts are passed as read. No allocation is done in this method.
				msData = SetInputPara(msData, "dcPayCorp", rs2.getDouble("dcPayCorp"));	
				msData = SetInputPara(msData, "dcActualCorp", rs2.getDouble("dcActualCorp"));
				msData = SetInputPara(msData, "dcPayInte", rs2.getDouble("dcPayInte"));	
				msData = SetInputPara(msData, "dcActualInte", rs2.getDouble("dcActualInte"));
				msData = SetInputPara(msData, "dcPayInnerFine", rs2.getDouble("dcPayInnerFine"));	
				msData = SetInputPara(msData, "dcActualInnerFine", rs2.getDouble("dcActualInnerFine"));
				msData = SetInputPara(msData, "dcPayOutFine", rs2.getDouble("dcPayOutFine"));	
				msData = SetInputPara(msData, "dcActualOutFine", rs2.getDouble("dcActualOutFine"));
				msData = SetInputPara(msData, "dcPayDate", rs2.getString("dcPayDate"));
				msData = SetInputPara(msData, "dcStatus", rs2.getString("dcStatus"));
				msData = SetInputPara(msData, "TranSchannel", sTranSchannel);

				CalcLoanPay CalcLoanPay = new CalcLoanPay();
				// CalcBackBill is the only calculator run for each row.
				CalcLoanPay.CalcBackBill(msData, BackBill);
								
				LedgerDeal(LedgerDetail,LedgerGeneral,msData,register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				
				BackBill.InsertBackBill();
				LoanBackStatus.UpdateSql();
				LoanBalance.UpdateLoanBalance();
				
				iCount++;
				// iCount counts rows, so each commit covers up to 500 bills.
				if (iCount >= 500){
					iCount = 0;
					BackBill.executeBatch();
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch();
					LedgerDetail.executeBatch();
					LedgerGeneral.executeBatch();
					
					conn.commit();
				}
				
			}
			
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			
			conn.commit();
			BackBill.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs2.close();
			pstmt.close();
			pstmt2.close();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}

	}	
	
	/**
	 * 自动扣款账务处理(IRR)
	 */
	public void IRRBatchPayAccSZ(String sTransNo,String sLoanPutOutNo,HashMap<String, String> vSterm,String sAccountDate,Connection conn) throws Exception{
		String sTerm = DataConvert.toString(vSterm.get("Sterm")) ;
		String sAccDate = DataConvert.toString(vSterm.get("ACCDATE")) ;
		String sTranSchannel = DataConvert.toString(vSterm.get("TranSchannel")) ;
		String sDate = DateTools.getStringDate(sAccDate);
		int iNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		String sPutOutNo = "", sBillNo = "", sSerialNo = "";
		int iCount = 0;
				
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill.OpenInsertBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		// LedgerGeneral is opened with OpenUpdateLedgerGeneral only, unlike the insert-and-update
		// form used in BatchPayAccSZ.
		LedgerGeneral.OpenUpdateLedgerGeneral(conn);
		
		PreparedStatement pstmt = conn.prepareStatement(
				"Select * From Loan_Balance Where Transmodle in ('3','4') " +
				" and PutOutNo = ? ");
		
		PreparedStatement pstmt2 = conn.prepareStatement(
				"select * from loanback_status ls,loan_balance lb "
				+" where ls.putoutno=lb.putoutno "
				+" and lb.loanstatus in ('0','1') "
				+" and lb.commonflag is null "
				+" and Transmodle in ('3','4') "
				+" and ls.sterm=? and ls.putoutno=?  ");
		pstmt2.setString(1, sTerm);
		pstmt2.setString(2, sLoanPutOutNo);
		ResultSet rs2 = pstmt2.executeQuery();
		try{
			while (rs2.next()) {
				sPutOutNo = rs2.getString("PutOutNo"); 
								
				pstmt.setString(1, sPutOutNo);
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					LoanBalance.SetLoanBalance(rs);
				}
				rs.close();

				iNo++;
				sBillNo = sDate + NumberTools.lPad(iNo, 8, '0');
				sSerialNo = sTransNo + sBillNo;
				HashMap msData = new HashMap();
				msData = SetInputPara(msData, "BillNo", sBillNo);
				msData = SetInputPara(msData, "SerialNo", sSerialNo);
				msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
				msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
				msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
				msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod());
				msData = SetInputPara(msData, "TransNo", sTransNo);
				// The bill type here is 04, against 11 in BatchPayAccSZ.
				msData = SetInputPara(msData, "BillType", "04"); // 月付息贴息
				msData = SetInputPara(msData, "AccDate", sAccDate);
				msData = SetInputPara(msData, "DeductType", "B"); // S缺省，B还款
				msData = SetInputPara(msData, "PutOutNo",sPutOutNo);
				msData = SetInputPara(msData, "STerm", rs2.getInt("STerm"));
				msData = SetInputPara(msData, "AheadNum", rs2.getInt("AheadNum"));
				msData = SetInputPara(msData, "PayDate", rs2.getString("PayDate"));
				msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
				msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
				msData = SetInputPara(msData, "CustomerType", LoanBalance.getCustomerType());
				msData = SetInputPara(msData, "SendDate", StringFunction.getTodayNow());
				msData = SetInputPara(msData, "dcPayCorp", rs2.getDouble("dcPayCorp"));	
				msData = SetInputPara(msData, "dcActualCorp", rs2.getDouble("dcActualCorp"));
				msData = SetInputPara(msData, "dcPayInte", rs2.getDouble("dcPayInte"));	
				msData = SetInputPara(msData, "dcActualInte", rs2.getDouble("dcActualInte"));
				msData = SetInputPara(msData, "dcPayInnerFine", rs2.getDouble("dcPayInnerFine"));	
				msData = SetInputPara(msData, "dcActualInnerFine", rs2.getDouble("dcActualInnerFine"));
				msData = SetInputPara(msData, "dcPayOutFine", rs2.getDouble("dcPayOutFine"));	
				msData = SetInputPara(msData, "dcActualOutFine", rs2.getDouble("dcActualOutFine"));
				msData = SetInputPara(msData, "dcPayDate", rs2.getString("dcPayDate"));
				msData = SetInputPara(msData, "dcStatus", rs2.getString("dcStatus"));
				msData = SetInputPara(msData, "TranSchannel", sTranSchannel);
				// The bill carries principal plus interest from the dc columns of the term.
				msData = SetInputPara(msData, "PayCorpInte", rs2.getDouble("dcPayCorp")+rs2.getDouble("dcPayInte"));

				CalcLoanPay CalcLoanPay = new CalcLoanPay();
				CalcLoanPay.CalcBackBill(msData, BackBill);
								
				LedgerDeal(LedgerDetail,LedgerGeneral,msData,register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				
				// Only InsertBackBill is queued per row. The schedule and balance batches run at
				// each flush, but this method queues nothing on them.
				BackBill.InsertBackBill();
				
				iCount++;
				if (iCount >= 500){
					iCount = 0;
					BackBill.executeBatch();
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch();
					LedgerDetail.executeBatch();
					LedgerGeneral.executeBatch();
					
					conn.commit();
				}
				
			}
			
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			
			conn.commit();
			BackBill.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs2.close();
			pstmt.close();
			pstmt2.close();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}

	}	
	
	/**
	 * 展期后月还息账务处理
	 */
	public void BatchPayAvgLF(String sTransNo,String sAccountDate,Connection conn) throws Exception{
		// sSendDate is the account date, and it becomes each bill's AccDate.
		String sSendDate = sAccountDate;
		String sDate = DateTools.getStringDate(sAccountDate);
		String sLastPayDate="",sPutOutNo = "";
		double dPayInte = 0,dPayCorp=.0,FeeInte = 0,PayDeferFee = 0,feeDeferredValue = 0;
		// iTerm counts rows processed, not a term number.
		int iTerm = 0;
		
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
		// The run works on terms due the day after the account date.
		String  sLatePayDate = DateTools.getRelativeDate(
                sAccountDate,
                "D",
                +1);
		// The oldest-unpaid query is the same string for every row, and it is prepared anew inside
		// the loop.
		String sSqlL ="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0'"
	    	   +" and ls.paydate<='"+StringEscapeUtils.escapeSql(sLatePayDate)+"' ";

		// NOT EXISTS skips terms that already have a posted type-02 bill. A rerun for the same day
		// therefore does not post a term twice.
		PreparedStatement pstmt2 = conn.prepareStatement(
				"select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee  "
				+" from loanback_status ls,loan_balance lb "
				+" where lb.putoutno=ls.putoutno "
				+" and ls.paydate=? "//展期还款计划的还款日期
				+" and ls.payoffflag<>'1'  "
				+" AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)  "	
				+" ");
		// Rows are unpaid schedule terms due on that next day, joined to their loan, with no
		// loan-status filter.
		pstmt2.setString(1, sLatePayDate);
		ResultSet rs2 = pstmt2.executeQuery();
		// ALD supplies the interest-free day count for each loan's bank code inside the loop.
		GetLedgerDetailList ALD = new GetLedgerDetailList();
        String bankCodeNo="";
        int AEventDays;
		try{
			while (rs2.next()) {
				iTerm++;
				sLastPayDate="";
		       PreparedStatement pstmtLP = null;
		       ResultSet rsLP = null;
		       pstmtLP = conn.prepareStatement(sSqlL);
		       pstmtLP.setString(1, rs2.getString("putoutno"));
			   rsLP = pstmtLP.executeQuery();
			   if (rsLP.next()){
			    	sLastPayDate=DataConvert.toString(rsLP.getString("PayDate"));
			   }
			   rsLP.close();
			   pstmtLP.close();
			   if(sLastPayDate==""){
			    	sLastPayDate= sLatePayDate;
			    	}
				// AEventDays counts days from the oldest unpaid due date up to the next-day pay
				// date. It is 0 when no such term exists.
				AEventDays = DateTools.getDays(sLastPayDate,sLatePayDate);
				// The loan is reloaded for every row.
				LoanBalance.SetLoanBalance(rs2.getString("putoutno"), conn);
				sPutOutNo = rs2.getString("putoutno");
				bankCodeNo = rs2.getString("bankcodeno");
				String businessType = rs2.getString("businesstype");
				String orgid = rs2.getString("orgid");
				int iSterm = rs2.getInt("sterm");
				int iAheadnum = rs2.getInt("aheadnum");
				double dCashFlow = rs2.getDouble("cashflow");
				feeDeferredValue = rs2.getDouble("feedeferredvalue");
				FeeInte = rs2.getDouble("feeinte");
				PayDeferFee = rs2.getDouble("confee");
				dPayInte = rs2.getDouble("payinte");
				dPayCorp = rs2.getDouble("payoverduecorp");
				
				HashMap msData = new HashMap();

				msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
				msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
				msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
				msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod());
				msData = SetInputPara(msData, "TransNo", sTransNo);
				msData = SetInputPara(msData, "BillType", "02"); // 月还息还款
				msData = SetInputPara(msData, "AccDate", sSendDate);
				msData = SetInputPara(msData, "DeductType", "B"); // S缺省，B还款
				msData = SetInputPara(msData, "PutOutNo",sPutOutNo);
				msData = SetInputPara(msData, "STerm", iSterm);
				msData = SetInputPara(msData, "AheadNum", iAheadnum);
				// PayDate is the next-day date, while AccDate is the account date.
				msData = SetInputPara(msData, "PayDate", sLatePayDate);
				msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
				msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
				msData = SetInputPara(msData, "CustomerType", LoanBalance.getCustomerType());
				msData = SetInputPara(msData, "SendDate", StringFunction.getTodayNow());

				// MonyInte, PayMonyInte and ConFeeInte take the term's feedeferredvalue, feeinte
				// and confee whole, rounded to 2 places, with none of the day-count pro-rating
				// AutoPayOff uses.
				msData = SetInputPara(msData, "MonyInte", NumberTools.round(feeDeferredValue, 2));
				msData = SetInputPara(msData, "PayMonyInte", NumberTools.round(FeeInte, 2));
				msData = SetInputPara(msData, "ConFeeInte", NumberTools.round(PayDeferFee, 2));
				msData = SetInputPara(msData, "TopBusinessType",LoanBalance.getTopBusinessType());
				
				// Principal plus interest is passed only for TransModle 2, 3 and 4; other modes
				// pass 0.
				if("2".equals(LoanBalance.getTransModle()) || "3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())){
					msData = SetInputPara(msData, "PayCorpInte", dPayCorp+dPayInte);
				}else{
					msData = SetInputPara(msData, "PayCorpInte", 0);
				}
				
				// The bill number is built only from the trans number, date and loan. It is unique
				// only while each loan has at most one qualifying row per run.
				String sBillNo = sTransNo+sDate+LoanBalance.getPutOutNo();
				// The serial repeats the trans number in front of a bill number that already
				// starts with it.
				String sSerialNo = sTransNo+sBillNo;
				msData = SetInputPara(msData, "BillNo", sBillNo);
				msData = SetInputPara(msData, "SerialNo", sSerialNo);
				
				CalcLoanPay CalcLoanPay = new CalcLoanPay();
				// CalcBackBill has already run by this point and was handed the full MonyInte,
				// PayMonyInte and ConFeeInte. When the days since the oldest unpaid due date
				// exceed the interest-free days from getNotCalInte, only LedgerDeal receives the
				// zeroed figures.
				CalcLoanPay.CalcBackBill(msData, BackBill);
				          if (AEventDays>ALD.getNotCalInte(LoanBalance.getBankCodeNo(),conn)){
								  msData = SetInputPara(msData, "MonyInte",0);
								  msData = SetInputPara(msData, "PayMonyInte",0);
								  msData = SetInputPara(msData, "ConFeeInte",0);
				         }
				LedgerDeal(LedgerDetail,LedgerGeneral,msData,register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				
				BackBill.InsertBackBill();
				
				// iTerm counts rows read, so a commit happens every 500 rows. Only the bill and
				// ledger batches are flushed here.
				if(iTerm%500==0){
					BackBill.executeBatch();
					LedgerDetail.executeBatch();
					LedgerGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理"+iTerm+"笔");
				}
				
			}
			
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			conn.commit();
			BackBill.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs2.close();
			pstmt2.close();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}

	}
	
	/**
	 * 自动扣款账务处理
	 * @param billNo 批量控制台返回的billno
	 */
	public void BatchPayAcc2(String bankCodeNo,String transNo,String billNo,String sAccountDate,Connection conn) throws Exception {
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		BackBill.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// The bill must belong to a loan of the given bank code, or nothing is posted.
		PreparedStatement pstmt = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency"
						+",bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte "
						+",bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte "
						+",bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte "
						+",bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine "
						+",bb.AccountFlag,bb.BankFlag "
						+",bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney "
						+"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno= ? and bb.BillNo=? AND bb.BillStatus='0'");
		pstmt.setString(1, bankCodeNo);
		pstmt.setString(2, billNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			// Same duplicate guard as HandPayAcc and HandPayAccDC.
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), 
					  rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
					  rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					  rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"),
					  rs.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
					
			String sSerialNo = transNo + billNo;
			
			HashMap msData = new HashMap();
			msData = SetInputPara(msData, "TransNo", transNo);
			msData = SetInputPara(msData, "BillNo", billNo);
			msData = SetInputPara(msData, "SerialNo", sSerialNo);
			msData = SetInputPara(msData, "AccDate", rs.getString("AccDate"));
			msData = SetInputPara(msData, "DeductType", "S"); // S缺省，B扣款
			msData = SetInputPara(msData, "PutOutNo", rs.getString("PutOutNo"));
			msData = SetInputPara(msData, "STerm", rs.getInt("STerm"));
			msData = SetInputPara(msData, "AheadNum", rs.getInt("AheadNum"));
			msData = SetInputPara(msData, "BillType", rs.getString("BillType"));
			msData = SetInputPara(msData, "PayDate", rs.getString("PayDate"));


			LoanBalance.SetLoanBalance(getStringInputPara(msData, "PutOutNo"), conn);
			msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency());
			msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID());
			msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
			msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
			msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod());
			msData = SetInputPara(msData, "PayInte", rs.getDouble("PayInte"));
			msData = SetInputPara(msData, "ActualInte", rs.getDouble("ActualInte"));
			msData = SetInputPara(msData, "PayInnerInte", rs.getDouble("PayInnerInte"));
			msData = SetInputPara(msData, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			msData = SetInputPara(msData, "PayOutInte", rs.getDouble("PayOutInte"));
			msData = SetInputPara(msData, "ActualOutInte", rs.getDouble("ActualOutInte"));
			msData = SetInputPara(msData, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			msData = SetInputPara(msData, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			msData = SetInputPara(msData, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			msData = SetInputPara(msData, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			msData = SetInputPara(msData, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			msData = SetInputPara(msData, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			msData = SetInputPara(msData, "PayAmount1", rs.getDouble("PayAmount1"));
			msData = SetInputPara(msData, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			// Both PayMoney values come from the loan balance, not from the bill.
			msData = SetInputPara(msData, "PayMoney", LoanBalance.getPayMoney());
			msData = SetInputPara(msData, "ActualPayMoney", LoanBalance.getPayMoney());
			msData = SetInputPara(msData, "TopBusinessType",LoanBalance.getTopBusinessType());
			msData = SetInputPara(msData, "BankCodeNo", LoanBalance.getBankCodeNo());
			msData = SetInputPara(msData, "CustomerType", LoanBalance.getCustomerType());
			
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(msData, BackBill);
			CalcLoanPay.CalcLoanBackStatus(msData, LoanBackStatus);
			CalcLoanPay.CalcLoanBalance(msData, LoanBalance);
			LoanBackStatus.UpdateSql();
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			
			// Statements are queued before LedgerDeal, as in HandPayAccDC, and all five batches
			// run after it.
			LedgerDeal(LedgerDetail, LedgerGeneral, msData, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			// 汇总LedgerGeneral表的发生额
			UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(msData,"PutOutNo"), conn);
			// Only trans 2401 regenerates the schedule, after the ledger totals are summed.
			if(transNo.equals("2401")){
			CalcLoanPay2 CalcLoanPay2 = new CalcLoanPay2();// 生成还款计划
           CalcLoanPay2.LoanBackStatus(msData,conn);}
		}
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rs != null) {
			rs.close();
			rs = null;
		}
		
		if (pstmt != null) {
			pstmt.close();
			pstmt = null;
		}
	}
	
	/**
	 * 	日终自动立即还款
	 */
	public void BatchRushPayAcc(String sTransNo,String sAccountDate, Connection conn) throws Exception{
		String sDate = DateTools.getStringDate(sAccountDate);
		int iNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		String sBillNo = "", sSerialNo = "";
		String sPutOutNo = "", sLastPutOutNo = "";
		double dRestInte = 0, dRestCorp = 0, dRestOutInte = 0, dRestInnerInte = 0, dRestOutFine = 0, dRestInnerFine = 0,
		dCurrentCorp = 0, dDefaultCorp = 0,
		dPayAmt = 0;//批量还款实际还款金额
		ArrayList billNoList = new ArrayList();
		int batchCount = 0;
		
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		BackBill BackBillDelR = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill.OpenInsertBackBill(conn);
		BackBillDelR.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		try{
			// The loan is reloaded only when the next mapping row names a different loan.
			PreparedStatement pstmt = conn.prepareStatement(
					"Select *  From Loan_Balance Where PutOutNo = ?");
			// useAmt accumulates what has been applied from each GJJ record, and nvl starts it at
			// 0.
			PreparedStatement pstmtDeductAccount = conn.prepareStatement(
					"update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
			// The query selects PayOverDueCorpInte twice, once under the alias OverDueInte, which
			// the bill reads.
			PreparedStatement pstmtLoanBackState =  conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum" 
			+",ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp" 
			+", ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte" 
			+",ls.PayOutInte,ls.ActualOutInte" 
			+", ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine" 
			+",ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2"
			+",ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte" 
			+" from LOANBACK_STATUS ls,LOAN_BALANCE lb " 
			+" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "
			+" and ls.PayDate <= lb.CalcDayInteDate "
			+" order by ls.PutOutNo,ls.Sterm,ls.AheadNum");
			// Both halves map a loan to a GJJ record, through mode 1 and mode 2 of getGjjLoanNo.
			// PayAmt is what remains after earlier use.
			PreparedStatement pstmtQueryGJJLoanNo = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
			    +"  From GJJ_CTOB GC,LOAN_BALANCE LB "
			    +" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
			    +" and GC.InputDate = ? and GC.LoanType in('01','03') "
			    +" union all "
			    +" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
			    +" From GJJ_CTOB GC,LOAN_BALANCE LB "
			    +" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
			    +" and GC.InputDate = ? and GC.LoanType in('01','03')");
			// Both halves of the union bind the account date as InputDate, and only loan types 01
			// and 03 qualify.
			pstmtQueryGJJLoanNo.setString(1, sAccountDate);
			pstmtQueryGJJLoanNo.setString(2, sAccountDate);
			ResultSet rsLoanNo = pstmtQueryGJJLoanNo.executeQuery();
			// Each mapping row pairs a loan with a GJJ record and the amount still left on it.
			while (rsLoanNo.next()) {
				sPutOutNo = rsLoanNo.getString("PutOutNo"); 
				
				if(sLastPutOutNo.equals("") || !sLastPutOutNo.equals(sPutOutNo)){//不同笔借据
					pstmt.setString(1, sPutOutNo);
					ResultSet rs = pstmt.executeQuery();
					if (rs.next()) {
						LoanBalance.SetLoanBalance(rs);
					}
					rs.close();
					sLastPutOutNo=sPutOutNo;
				}
				
				dPayAmt = rsLoanNo.getDouble("PayAmt");//公积金当前余额。
				// A mapping with nothing left, or less than nothing, is skipped without touching
				// the loan.
				if(dPayAmt <= 0)
				{
					continue;
				}
				
				// The schedule query is re-run for each mapping row.
				pstmtLoanBackState.setString(1, sPutOutNo);
				ResultSet rsLoanBackState = pstmtLoanBackState.executeQuery();
				// Terms come oldest first, limited to unpaid terms due by the loan's interest
				// date.
				while(rsLoanBackState.next())
				{
					// Once the amount is used up, the remaining terms of this loan get no bill.
					// The term that consumed the last of it is still billed.
					if(dPayAmt == 0)
					{
						break;
					}
					
					// Each remainder is the amount due less the amount already paid for the term.
					dCurrentCorp = rsLoanBackState.getDouble("PayCurrentCorp") - rsLoanBackState.getDouble("ActualCurrentCorp");
					dDefaultCorp = rsLoanBackState.getDouble("PayDefaultCorp") - rsLoanBackState.getDouble("ActualDefaultCorp");
					dRestCorp = rsLoanBackState.getDouble("PayOverdueCorp") - rsLoanBackState.getDouble("ActualOverdueCorp");
					dRestInte = rsLoanBackState.getDouble("PayInte") - rsLoanBackState.getDouble("ActualInte");
					dRestInnerInte = rsLoanBackState.getDouble("PayInnerInte") - rsLoanBackState.getDouble("ActualInnerInte");
					dRestOutInte = rsLoanBackState.getDouble("PayOutInte") - rsLoanBackState.getDouble("ActualOutInte");
					dRestInnerFine = rsLoanBackState.getDouble("PayInnerInteFine") - rsLoanBackState.getDouble("ActualInnerInteFine");
					dRestOutFine = rsLoanBackState.getDouble("PayOutInteFine") - rsLoanBackState.getDouble("ActualOutInteFine");
					
					// The GJJ amount is spread over the term in the order outer fine, inner fine,
					// outer interest, inner interest, interest, overdue, default and current
					// principal. Each dRest variable ends up holding the amount actually applied.
					// E.g. 100 against 10, 5, 0, 0, 30, 80 applies 10, 5, 0, 0, 30 and 55 of
					// principal, leaving 0.
					if(dPayAmt > dRestOutFine)
					{
						dPayAmt -= dRestOutFine;
					}
					else
					{
						// E.g. 25 against an outer fine of 10, an inner fine of 5, no outer or
						// inner interest and interest of 30 applies 10, 5, 0, 0 and 10. dPayAmt is
						// then 0, so every later bucket is set to 0.
						dRestOutFine = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dRestInnerFine)
					{
						dPayAmt -= dRestInnerFine;
					}
					else
					{
						dRestInnerFine = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dRestOutInte)
					{
						dPayAmt -= dRestOutInte;
					}
					else
					{
						dRestOutInte = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dRestInnerInte)
					{
						dPayAmt -= dRestInnerInte;
					}
					else
					{
						dRestInnerInte = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dRestInte)
					{
						dPayAmt -= dRestInte;
					}
					else
					{
						dRestInte = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dRestCorp)
					{
						dPayAmt -= dRestCorp;
					}
					else
					{
						dRestCorp = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dDefaultCorp)
					{
						dPayAmt -= dDefaultCorp;
					}
					else
					{
						dDefaultCorp = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dCurrentCorp)
					{
						dPayAmt -= dCurrentCorp;
					}
					else
					{
						dCurrentCorp = dPayAmt;
						dPayAmt = 0;
					}
					
					// Each term gets a new map and a new bill number.
					HashMap msData = new HashMap();
					
					iNo++;
					sBillNo = sDate + NumberTools.lPad(iNo, 8, '0');
					sSerialNo = sTransNo + sBillNo;	
					msData = SetInputPara(msData, "LoanTerm", LoanBalance.getLoanTerm());
					msData = SetInputPara(msData, "BusinessType",LoanBalance.getBusinessType());
					msData = SetInputPara(msData, "PayCurrentCorp", rsLoanBackState.getDouble("PayCurrentCorp"), false);
					msData = SetInputPara(msData, "PayInte", rsLoanBackState.getDouble("PayInte"));
					// The actual values are rounded to 2 places, while the Pay values are passed
					// as read.
					msData = SetInputPara(msData, "ActualCurrentCorp", NumberTools.round(dCurrentCorp,2), false);
					msData = SetInputPara(msData, "ActualInte", NumberTools.round(dRestInte,2));
					msData = SetInputPara(msData, "PayDefaultCorp", rsLoanBackState.getDouble("PayDefaultCorp"), false);
					msData = SetInputPara(msData, "PayInnerInte", rsLoanBackState.getDouble("PayInnerInte"), false);
					msData = SetInputPara(msData, "ActualDefaultCorp", NumberTools.round(dDefaultCorp,2), false);
					msData = SetInputPara(msData, "ActualInnerInte", NumberTools.round(dRestInnerInte,2));
					msData = SetInputPara(msData, "PayOverdueCorp", rsLoanBackState.getDouble("PayOverdueCorp"), false);
					msData = SetInputPara(msData, "PayOutInte", rsLoanBackState.getDouble("PayOutInte"), false);
					msData = SetInputPara(msData, "ActualOverdueCorp", NumberTools.round(dRestCorp,2));
					msData = SetInputPara(msData, "ActualOutInte", NumberTools.round(dRestOutInte,2));
					msData = SetInputPara(msData, "PayInnerInteFine", rsLoanBackState.getDouble("PayInnerInteFine"), false);
					msData = SetInputPara(msData, "PayOutInteFine", rsLoanBackState.getDouble("PayOutInteFine"), false);
					msData = SetInputPara(msData, "ActualInnerInteFine", NumberTools.round(dRestInnerFine,2));
					msData = SetInputPara(msData, "ActualOutInteFine", NumberTools.round(dRestOutFine,2));
					msData = SetInputPara(msData, "OrgID", LoanBalance.getOrgID(), false);
					msData = SetInputPara(msData, "GracePeriod", LoanBalance.getGracePeriod(), false);
					msData = SetInputPara(msData, "TransNo", sTransNo, false);
					msData = SetInputPara(msData, "BillNo", sBillNo, false);
					msData = SetInputPara(msData, "SerialNo", sSerialNo, false);
					msData = SetInputPara(msData, "BillType", "22", false); // 自动扣款
					// Every bill in this run has AccountFlag "0" and ReturnChannel "30".
					msData = SetInputPara(msData, "AccountFlag", "0", false); 
					msData = SetInputPara(msData, "AccDate", sAccountDate, false);
					msData = SetInputPara(msData, "DeductType", "B", false); // S缺省，B扣款
					msData = SetInputPara(msData, "ReturnChannel", "30", false); 
					msData = SetInputPara(msData, "PutOutNo",sPutOutNo, false);
					msData = SetInputPara(msData, "STerm", rsLoanBackState.getInt("STerm"), false);
					msData = SetInputPara(msData, "AheadNum", rsLoanBackState.getInt("AheadNum"), false);
					msData = SetInputPara(msData, "PayDate", rsLoanBackState.getString("PayDate"), false);
					msData = SetInputPara(msData, "Currency", LoanBalance.getCurrency(), false);
					msData = SetInputPara(msData, "DeductAccNo", rsLoanBackState.getString("DeductAccNo"), false);
					msData = SetInputPara(msData, "DeductAccNo1", rsLoanBackState.getString("DeductAccNo1"), false);
					msData = SetInputPara(msData, "DeductAccNo2", rsLoanBackState.getString("DeductAccNo2"), false);
					msData = SetInputPara(msData, "LoanBalance", LoanBalance.getNormalBalance() + LoanBalance.getOverDueBalance(), false);
					msData = SetInputPara(msData, "OverDueInte", rsLoanBackState.getDouble("OverDueInte"), false);
					msData = SetInputPara(msData, "BusinessSubType", LoanBalance.getBusinessSubType());
					msData = SetInputPara(msData, "CustomerType", LoanBalance.getCustomerType());
					// Null, empty and PAB map to "0" and SDB to "1". Any other flag leaves
					// BankFlag unset.
					if (LoanBalance.getBankFlag() == null || "".equals(LoanBalance.getBankFlag()) || "PAB".equals(LoanBalance.getBankFlag())) {
						msData = SetInputPara(msData, "BankFlag", "0"); //0 体内资金
					}
					else if (LoanBalance.getBankFlag().equals("SDB")) {
						msData = SetInputPara(msData, "BankFlag", "1"); //1 体外资金
					}
					
					CalcLoanPay CalcLoanPay = new CalcLoanPay();
					CalcLoanPay.CalcBackBill(msData, BackBill);
					CalcLoanPay.CalcLoanBackStatus(msData, LoanBackStatus);
					CalcLoanPay.CalcLoanBalance(msData, LoanBalance);
					
					// The nested SetInputPara calls are applied after CalcBackBill,
					// CalcLoanBackStatus and CalcLoanBalance, so only the ledger posting sees
					// these values. The posting gets the applied principal as ActualOverdueCorp,
					// its negative as ActualInte, and zero for both fines and the inner and outer
					// interest. E.g. 55 of principal applied gives ActualOverdueCorp 55 and
					// ActualInte -55.
					LedgerDeal(LedgerDetail,LedgerGeneral,SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(msData, "ActualOverdueCorp",NumberTools.round(dRestCorp,2)),"ActualInte",NumberTools.round(0.0-dRestCorp,2)),"ActualInnerInteFine",0.00),"ActualOutInteFine",0.00),"ActualOutInte", 0.00),"ActualInnerInte", 0.00),register("LoanBalance", LoanBalance).register("BackBill", BackBill));
					// The bill and schedule statements are queued per term. The balance update is
					// queued once per loan, after its terms.
					BackBill.InsertBackBill();
					LoanBackStatus.UpdateSql();
					billNoList.add(sBillNo);
				}
				
				rsLoanBackState.close();
				LoanBalance.UpdateLoanBalance();
				
				// This adds to useAmt what this run consumed: the available PayAmt minus what is
				// left in dPayAmt. E.g. 100 available with 30 left over adds 70, so the 30 stays
				// available for a later run.
				pstmtDeductAccount.setDouble(1, rsLoanNo.getDouble("PayAmt")-dPayAmt);
				pstmtDeductAccount.setString(2, rsLoanNo.getString("LoanNo"));
				pstmtDeductAccount.addBatch();
				
				// batchCount counts loans here, not bills, so a commit may cover more than 500
				// bills.
				batchCount++;
				if (batchCount >= 500){
					batchCount = 0;
					BackBill.executeBatch();
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch();
					LedgerDetail.executeBatch();
					LedgerGeneral.executeBatch();
					pstmtDeductAccount.executeBatch();
					BackBillDelR.batchUpdateInteFine(billNoList, conn);
					
					conn.commit();
					billNoList.clear();
				}
			}
			
			// The final flush includes the GJJ useAmt updates, then commits.
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			pstmtDeductAccount.executeBatch();
			BackBillDelR.batchUpdateInteFine(billNoList, conn);
			billNoList.clear();
			conn.commit();
			
			BackBill.close();
			BackBillDelR.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rsLoanNo.close();
			pstmt.close();
			pstmtQueryGJJLoanNo.close();
			pstmtLoanBackState.close();
			pstmtDeductAccount.close();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}
	

	
}
