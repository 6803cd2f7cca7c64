/*
 * Posts loan repayments, early repayments, fee and consult-fee payments, waivers, full settlement
 * and batch deductions to the loan accounting tables. Most handlers follow the same path. They
 * read a source row from Back_Bill, loanback_status, a deduction table or GJJ_CTOB and load a
 * LoanBalance. They fill a HashMap of named parameters, let CalcLoanPay or CalcAheadPay turn it
 * into queued BackBill, LoanBackStatus and LoanBalance statements, and call LedgerDeal for the
 * ledger entries. They then execute the queued batches and refresh the general ledger through
 * UpdateLedgerGeneral. Handlers that post one bill do not commit, while the methods that loop over
 * many rows commit every 500 items and roll back on any exception. AutoPayOff stores the fee
 * totals owed at settlement in business_putout, and IrrRepayLoan later reduces those same columns
 * by what it collects.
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

/** 还款、提前还款及结清的账务处理
 * 
 */
public class TransPayAutoPayOff_280101 extends TransProvider implements TransactionImpl{

	/**
	 * Always routes to AutoPayOff. The runtime value "sSerialNo" is the business_putout serial
	 * number that AutoPayOff reads the arrears from and writes the accrued fee totals back to.
	 * sAcctNo is not passed on.
	 */
	@Override
	public void execute(String sTransNo,String sPutOutNo,String sAcctNo,String sDate,ASValuePool sRuntime,Connection conn) throws Exception {
		// No commit or rollback happens here or in AutoPayOff, so any exception reaches the caller
		// unchanged and the caller owns the transaction on conn.
		AutoPayOff(sTransNo,sRuntime.getString("sSerialNo"),sPutOutNo,sDate,conn);
	}
	
	/** 本期不存在足以冲抵本次实还金额的未结清记录时返回true
	 */
	public boolean check(String sPutOutNo, int sTerm,int sAheadNum,
			double sPayOverdueCorp,double sPayInte,double sPayInnerInte,double sPayOutInte,
			double sPayInnerInteFine,double sPayOutInteFine,Connection conn) throws Exception{
		// The caller passes the amounts just paid. A row matches only if, for every component,
		// what is still owed on the same term and AheadNum is at least that payment, and the term
		// is not settled.
		boolean result=true;
		// The date clause limits which schedule rows can match. A regular row (AheadNum 0) counts
		// only if its pay date is on or before the loan's calcdayintedate in loan_balance. An
		// early-repayment row (AheadNum 1 or more) counts only if its AccDate is on or before the
		// business date that SystemConfig returns. The amounts are concatenated into the SQL as
		// numbers, and only the loan number is escaped.
		String sql = "select * from LoanBack_Status where PutOutNo='"+ StringEscapeUtils.escapeSql(sPutOutNo) +"' and Sterm="+sTerm+" and AheadNum="+sAheadNum
			+ " and PayOverdueCorp-ActualOverdueCorp>="+sPayOverdueCorp+" and PayInte-ActualInte>="+sPayInte+" and PayInnerInte-ActualInnerInte>="+sPayInnerInte+" and PayOutInte-ActualOutInte>="+sPayOutInte
			+ " and PayInnerInteFine-ActualInnerInteFine>="+sPayInnerInteFine
			+ " and PayOutInteFine-ActualOutInteFine>="+sPayOutInteFine+" and PayOffFlag='0'"
			+ " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ) and aheadnum = 0) or "
			+ " (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) + "'))";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		// Any match means the payment fits, and the method returns false. For example, interest of
		// 100 with 60 paid leaves 40, so a payment of 50 finds no row, returns true, and the
		// caller rejects it as a possible duplicate.
		if (rs.next()) {
			result = false;
		}
		rs.close();
		st.close();
		return result;
	}
	
	public String checkFinsh(String sPutOutNo, int sTerm,int sAheadNum,
			double sPayOverdueCorp,double sPayInte,double sPayInnerInte,double sPayOutInte,
			double sPayInnerInteFine,double sPayOutInteFine,double payamount1, Connection conn) throws Exception{
		// The comparison is exact equality in SQL. For example, interest of 100 with 60 already
		// recorded as paid and a payment of 40 gives 100-60-40=0. Only if every other component,
		// PayAmount1 included, also nets to 0 is "0" returned.
		String result="1";
		// Returns "0" only when, for the same term, each remaining amount including PayAmount1
		// equals the payment exactly, meaning this payment clears the term. Otherwise it returns
		// "1".
		String sql = "select * from LoanBack_Status where PutOutNo='"+ StringEscapeUtils.escapeSql(sPutOutNo) +"' and Sterm="+sTerm+" and AheadNum="+sAheadNum
			+ " and PayOverdueCorp-ActualOverdueCorp-"+sPayOverdueCorp+"=0 and PayInte-ActualInte-"+sPayInte+"=0 and PayInnerInte-ActualInnerInte-"+sPayInnerInte+"=0 and PayOutInte-ActualOutInte-"+sPayOutInte+"=0"
			+ " and PayInnerInteFine-ActualInnerInteFine-"+sPayInnerInteFine+"=0"
			+ " and PayOutInteFine-ActualOutInteFine-"+sPayOutInteFine+"=0 and payamount1-ActualPayAmount1- "+payamount1+"=0";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		if (rs.next()) {
			result = "0";
		}
		rs.close();
		st.close();
		return result;
	}
	
	/**
	 * HandirrPayAcc calls this. A "1" result there, for a loan under one of its listed bank codes,
	 * makes it take MonyInte, PayMonyInte and ConFeeInte from the term's schedule row instead of
	 * leaving them 0.
	 */
	public String checkAGVFee(String sPutOutNo,int sTerm,int sAheadNum,Connection conn) throws Exception {
		String result= "1";
		// Returns "0" when this term's bill already has a 7003-series posting with a positive
		// credit to one of the two listed subjects. Otherwise it returns "1".
		String sql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'   and sterm="+sTerm+" and aheadnum= "+sAheadNum;
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		if (rs.next()) {
			result = "0";
		}
		rs.close();
		st.close();
		return result;
	}
	
	/** 总账科目余额小于本次金额时返回true
	 */
	public boolean checkBalance(String sPutOutNo,String SubjectNo,double Amount,Connection conn) throws Exception{
		boolean result=true;
		// Debit and credit balance are added together. A missing ledger_general row for the
		// subject also returns true, so the callers reject the payment.
		String sql = "select * from ledger_general where PutOutNo='"+ StringEscapeUtils.escapeSql(sPutOutNo) +"'"
			+ " and (debitbalance+creditbalance)>="+Amount +" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'";
		// For example, a subject with debit 0 and credit 80 checked against an amount of 100 has
		// 80 < 100, so no row matches and the method returns true.
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		if (rs.next()) {
			result = false;
		}
		rs.close();
		st.close();
		return result;
	}
	
	/**
	 * Posts an IRR-style repayment for one unsettled source bill. It splits the fee paid into fee
	 * interest and fee principal against what is still owed on the schedule row, and picks
	 * cash-flow and fine amounts by bank code. It fills the guarantee-related values when no
	 * earlier 7003-series posting exists, inserts a new type-03 bill, and queues status and
	 * balance updates. Ledger entries and a general ledger refresh follow. The sAccDate argument
	 * only bounds the earliest-unpaid-date lookup.
	 */
	public void HandirrPayAcc(String TransNo,String BillNo,String sAccDate,Connection conn) throws Exception {
		String sPutOutNo="";
		double feeInte = 0;
		double feeCorp = 0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		// Bill is opened for insert rather than update because a new bill row is written and the
		// source bill is left as it is. Status is opened for both update and insert before
		// CalcLoanIRRBackStatus and UpdateSql queue work on it.
		Bill.OpenInsertBackBill(conn);
		Status.OpenUpdateSql(conn);
		Status.OpenInsertLoanBackStatus(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		// InputPara carries every named value to CalcLoanPay and LedgerDeal. SetInputPara returns
		// the map, and each call reassigns it.
		HashMap InputPara = new HashMap();

		// Only unsettled bills (BillStatus '0') are processed. If the bill is not found, nothing
		// is posted and the handles are still closed.
		PreparedStatement ps = conn.prepareStatement(
				"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte," +
				"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, " +
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  " +
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()){	
			//本息
			InputPara = SetInputPara(InputPara, "PayInte", rs.getDouble("PayInte"));
			InputPara = SetInputPara(InputPara, "ActualInte", rs.getDouble("ActualInte"));
			InputPara = SetInputPara(InputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			InputPara = SetInputPara(InputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			//本息逾期
			InputPara = SetInputPara(InputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			InputPara = SetInputPara(InputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			InputPara = SetInputPara(InputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			InputPara = SetInputPara(InputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			//罚息
			InputPara = SetInputPara(InputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			InputPara = SetInputPara(InputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			InputPara = SetInputPara(InputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			InputPara = SetInputPara(InputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			//其他费用
			InputPara = SetInputPara(InputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			InputPara = SetInputPara(InputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			InputPara = SetInputPara(InputPara, "PayMoney", rs.getDouble("PayMoney"));
			InputPara = SetInputPara(InputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			InputPara = SetInputPara(InputPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
			InputPara = SetInputPara(InputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
			InputPara = SetInputPara(InputPara, "dcPayInte", rs.getDouble("dcPayInte"));
			InputPara = SetInputPara(InputPara, "dcActualInte", rs.getDouble("dcActualInte"));
			InputPara = SetInputPara(InputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			InputPara = SetInputPara(InputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			InputPara = SetInputPara(InputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			InputPara = SetInputPara(InputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			InputPara = SetInputPara(InputPara, "dcPayDate", rs.getString("dcPayDate"));
			InputPara = SetInputPara(InputPara, "dcStatus", rs.getString("dcStatus"));
			InputPara = SetInputPara(InputPara, "batchserialno", rs.getString("batchserialno"));
			InputPara = SetInputPara(InputPara, "TranSchannel", rs.getString("transchannel"));
			//getLoanBalance
			Balance.SetLoanBalance(rs.getString("PutOutNo"),conn);
			// feeInte and feeCorp are what is still unpaid on this term and AheadNum. With no
			// matching row they stay 0.
			PreparedStatement ps1 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			// The term and AheadNum come from the source bill, so the fee remainders belong to
			// exactly the schedule row this bill pays.
			ps1.setInt(1,rs.getInt("STerm")); 
			ps1.setString(2,rs.getString("PutOutNo")); 
			ps1.setInt(3, rs.getInt("AheadNum")) ;
			ResultSet rs1 = ps1.executeQuery();
			if(rs1.next()){
				 feeInte = rs1.getDouble("feeinte");
				 feeCorp = rs1.getDouble("feecorp");
				 rs1.getDouble("cashflow");
			}
			rs1.close();
			ps1.close();
			
				//实还费用不足应还费用时
				if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
					//实际还款减去应收利息
					double payFeeCorp = rs.getDouble("ActualpayAmount1")-feeInte;
					// Worked cases, when the fee is not fully paid. Paid 50 with fee interest owed
					// 30 gives payFeeCorp 20, so fee interest 30 and fee principal 20. Paid 20
					// with 30 owed gives -10, so the else branch posts fee interest 20 and
					// principal 0. With no fee interest owed (0), the inner else puts the whole
					// amount paid into fee principal.
					if(payFeeCorp>0){
						//如果实际减应收后仍大于0
						//实收利息等于应收利息
						if(feeInte>0){
							// Both a rounded (PayFeeInte, PayFeeCorp) and an unrounded
							// (ActualPayfeeInte, ActualFeeCorp) figure are passed for each part.
							// ManagerFeeCorp and ManagerFeeInte below copy the unrounded ones.
							InputPara = SetInputPara(InputPara, "PayFeeInte", NumberTools.round(feeInte,2));
							InputPara = SetInputPara(InputPara, "ActualPayfeeInte", feeInte);
							InputPara = SetInputPara(InputPara, "PayFeeCorp", NumberTools.round(payFeeCorp,2));
							InputPara = SetInputPara(InputPara, "ActualFeeCorp", payFeeCorp);
						}else{
							InputPara = SetInputPara(InputPara, "PayFeeInte", 0);
							InputPara = SetInputPara(InputPara, "ActualPayfeeInte", 0);
							InputPara = SetInputPara(InputPara, "PayFeeCorp",NumberTools.round(payFeeCorp,2));
							InputPara = SetInputPara(InputPara, "ActualFeeCorp", payFeeCorp);
						}
					}else{
						//如果实际减应收后小于等于0.0
						//实收利息等于剩余可还金额
						InputPara = SetInputPara(InputPara, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
						InputPara = SetInputPara(InputPara, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
						InputPara = SetInputPara(InputPara, "PayFeeCorp", 0);
						InputPara = SetInputPara(InputPara, "ActualFeeCorp", 0);
					}
					// For the listed bank codes, the cash flow is the sum of the dc amounts
					// actually paid. Other banks use the principal and interest columns.
					if ("RL20160427000001".equals(Balance.getBankCodeNo()) || "RL20160801000001".equals(Balance.getBankCodeNo()) 
							|| "RL20160509000001".equals(Balance.getBankCodeNo()))
					{
						InputPara = SetInputPara(InputPara, "PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
					}
					else
					{
						InputPara = SetInputPara(InputPara, "PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
					}
				}else{
					// When the fee paid covers the fee due, the outstanding fee interest and fee
					// principal from the schedule row are posted as they are, whatever the exact
					// amount paid.
					InputPara = SetInputPara(InputPara, "PayFeeInte", NumberTools.round(feeInte,2));
					InputPara = SetInputPara(InputPara, "ActualPayfeeInte", feeInte);
					InputPara = SetInputPara(InputPara, "PayFeeCorp", NumberTools.round(feeCorp, 2));
					InputPara = SetInputPara(InputPara, "ActualFeeCorp", feeCorp);
					if ("RL20160427000001".equals(Balance.getBankCodeNo()) || "RL20160801000001".equals(Balance.getBankCodeNo()) 
							|| "RL20160509000001".equals(Balance.getBankCodeNo()))
					{
						InputPara = SetInputPara(InputPara, "PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
					}
					else
					{
						InputPara = SetInputPara(InputPara, "PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
					}
				}
				// Both branches post the sum of the inner and outer fines paid.
				if("RL20160509000001".equals(Balance.getBankCodeNo()) || "RL20160801000001".equals(Balance.getBankCodeNo()))
				{
					InputPara = SetInputPara(InputPara, "PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
				}else{
					InputPara = SetInputPara(InputPara, "PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
				}
			//本息、担保费
			String sSerialNo=TransNo+BillNo;
			// ManagerFeeCorp and ManagerFeeInte repeat the unrounded fee split chosen above, so
			// they always equal ActualFeeCorp and ActualPayfeeInte.
			InputPara = SetInputPara(InputPara,"ManagerFeeCorp",getDoubleInputPara(InputPara, "ActualFeeCorp"));
			InputPara = SetInputPara(InputPara,"ManagerFeeInte",getDoubleInputPara(InputPara, "ActualPayfeeInte"));
			// Both fee figures are printed to standard output on every call.
			System.out.println("##########################="+getDoubleInputPara(InputPara, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(InputPara, "ActualPayfeeInte"));
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			// The new bill is numbered TransNo plus the source bill number, the same as SerialNo.
			// It is written as type 03 with DeductType B.
			InputPara = SetInputPara(InputPara,"BillNo",TransNo+BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
			// AccDate, PayDate and SendDate come from the source bill, not from the sAccDate
			// argument. Currency, OrgID and the other loan attributes below come from the loaded
			// balance.
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			InputPara = SetInputPara(InputPara,"DeductType","B");
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"STerm",rs.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum",rs.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara,"BillType","03");
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate"));
			InputPara = SetInputPara(InputPara,"SendDate",rs.getString("SendDate"));
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
			InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			InputPara = SetInputPara(InputPara, "BankCodeNo", Balance.getBankCodeNo());
			// These three stay 0 unless the guarantee-fee check below finds no earlier posting for
			// one of the listed bank codes.
			InputPara = SetInputPara(InputPara, "MonyInte", 0);
			// PayMonyInte and ConFeeInte start at 0 with MonyInte so that LedgerDeal always finds
			// all three keys, even when none of the bank-code branches below applies.
			InputPara = SetInputPara(InputPara, "PayMonyInte", 0);
			InputPara = SetInputPara(InputPara, "ConFeeInte", 0);
			InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());	
			
			//判断是否最后一期还款
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
			//判断是否收取担保费
			String sAGVFee =checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);

			// Matches on term only. If the term has several AheadNum rows, the values come from
			// the first row returned.
			PreparedStatement pstmt11 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			pstmt11.setInt(1, rs.getInt("STerm"));
			pstmt11.setString(2,rs.getString("PutOutNo"));
			ResultSet rs11 = pstmt11.executeQuery();
			// All three stay 0 when the loan has no schedule row for this term.
			double feeDeferredValue=0,feeInte1=0,confeeRemain=0;
			if (rs11.next()) {
				feeDeferredValue = rs11.getDouble("feedeferredvalue");
				feeInte1 = rs11.getDouble("feeinte");
				confeeRemain = rs11.getDouble("confee");
			}

			rs11.close();
			pstmt11.close();
			String sActualContinuity="";
			String sql11="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccDate)+"' ";
			PreparedStatement pstmt = null;
			pstmt = conn.prepareStatement(sql11);
			pstmt.setString(1, rs.getString("PutOutNo"));
			ResultSet rs22 =pstmt.executeQuery();
			if(rs22.next()){
				sActualContinuity = DataConvert.toString(rs22.getString("PayDate"));
			}
			rs22.close();
			pstmt.close();
			if (sActualContinuity == "") {//无未结清期次时取记账日
				sActualContinuity = sAccDate;
			}
			//未收取担保费时
			if("1".equals(sAGVFee) 
					&& (Balance.getBankCodeNo().equals("RL20160427000001")||Balance.getBankCodeNo().equals("RL20160509000001")||Balance.getBankCodeNo().equals("RL20160801000001")	
							||Balance.getBankCodeNo().equals("RL20160418000001")||Balance.getBankCodeNo().equals("RL20141128000002")	
							||Balance.getBankCodeNo().equals("RL20150105000002")||Balance.getBankCodeNo().equals("RL20160413000004")	
							||Balance.getBankCodeNo().equals("RL20150331000005")||Balance.getBankCodeNo().equals("RL20160602000001")	
							||Balance.getBankCodeNo().equals("RL20151021000002")||Balance.getBankCodeNo().equals("RL20151127000001"))){ 
				// The three branches assign the same three values, rounded to 2 places. Only two
				// things matter: that sAGVFee is "1" and that the bank code is one of those
				// listed. Any other bank code keeps the zeros set earlier.
				InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(feeDeferredValue, 2));// 减免递延
				InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(feeInte1, 2));// 减免利息 
				InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confeeRemain, 2));// 咨询费
			}else if("1".equals(sAGVFee) && (Balance.getBankCodeNo().equals("RL20150629000003")
					||Balance.getBankCodeNo().equals("RL20151110000001")||Balance.getBankCodeNo().equals("RL20151214000001"))){ 
				InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(feeDeferredValue, 2));// 减免递延
				InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(feeInte1, 2));// 减免利息 
				InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confeeRemain, 2));// 咨询费
			}else if("1".equals(sAGVFee) && Balance.getBankCodeNo().equals("RL20151210000001")){ 
				InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(feeDeferredValue, 2));// 减免递延
				InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(feeInte1, 2));// 减免利息 
				InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confeeRemain, 2));// 咨询费
			}

			//计算实收表
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			// CalcBackBill fills the new bill from InputPara first, and the batch serial number
			// copied from the source bill is set on it afterwards. Status is filled by the IRR
			// variant, CalcLoanIRRBackStatus.
			CalcLoanPay.CalcBackBill(InputPara, Bill);
			Bill.setBatchSerialNo(getStringInputPara(InputPara, "batchserialno"));
			CalcLoanPay.CalcLoanIRRBackStatus(InputPara,Status);

			//还款逻辑各表的更新
			Status.UpdateSql();
			Bill.InsertBackBill();
			Balance.UpdateLoanBalance();

			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));

			//各值集的数据同步到数据库
			Bill.executeBatch();
			Status.executeBatch();
			Balance.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			
			Bill.executeBatch();
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"),conn);
		}
		//值集关闭
		Bill.close();
		Status.close();
		Balance.close();
		Detail.close();
		General.close();
		
		//关闭结果集
		if (null != rs) {
			rs.close();
		}
		
		if (null != ps){
			ps.close();
		}
	}
	/**
	 * Posts an ordinary repayment by updating the source bill itself (DeductType S) instead of
	 * inserting a new one. It rejects the bill when check reports that the payment does not fit
	 * what is still owed. It updates schedule, balance and loan status, posts ledger entries and
	 * refreshes the general ledger. Transactions 2701, 2401 and 2001 get the extra steps shown
	 * below.
	 */
	public void HandPayAcc(String TransNo,String BillNo,String sAccDate,Connection conn) throws Exception {

		String sPutOutNo="";
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		// Bill is opened for update because CalcBackBill and UpdateBackBill rewrite the existing
		// source bill row.
		Bill.OpenUpdateBackBill(conn);
		Status.OpenUpdateSql(conn);
		Status.OpenInsertLoanBackStatus(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		HashMap InputPara = new HashMap();

		PreparedStatement ps = conn.prepareStatement(
				"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte," +
				"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney," +
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  " +
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()){	
			// A true result means the payment is larger than what is still owed on the term, which
			// is treated as a repeated entry.
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//本息
			String sSerialNo=TransNo+BillNo;
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			// BillNo is the source bill number, so the updated row keeps its number. SerialNo is
			// TransNo followed by that number.
			InputPara = SetInputPara(InputPara,"BillNo",BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			InputPara = SetInputPara(InputPara,"DeductType","S");
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"STerm",rs.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum",rs.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara,"BillType",rs.getString("BillType"));
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate"));
			InputPara = SetInputPara(InputPara,"SendDate",rs.getString("SendDate"));
			//getLoanBalance
			Balance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"),conn);
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
			InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			InputPara = SetInputPara(InputPara, "BankCodeNo", Balance.getBankCodeNo());
			//本息
			InputPara = SetInputPara(InputPara, "PayInte", rs.getDouble("PayInte"));
			InputPara = SetInputPara(InputPara, "ActualInte", rs.getDouble("ActualInte"));
			InputPara = SetInputPara(InputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			InputPara = SetInputPara(InputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			//本息逾期
			InputPara = SetInputPara(InputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			InputPara = SetInputPara(InputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			InputPara = SetInputPara(InputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			InputPara = SetInputPara(InputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			//罚息
			InputPara = SetInputPara(InputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			InputPara = SetInputPara(InputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			InputPara = SetInputPara(InputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			InputPara = SetInputPara(InputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			//其他费用	
			InputPara = SetInputPara(InputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			InputPara = SetInputPara(InputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			InputPara = SetInputPara(InputPara, "PayMoney", rs.getDouble("PayMoney"));
			InputPara = SetInputPara(InputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			InputPara = SetInputPara(InputPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
			InputPara = SetInputPara(InputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
			InputPara = SetInputPara(InputPara, "dcPayInte", rs.getDouble("dcPayInte"));
			InputPara = SetInputPara(InputPara, "dcActualInte", rs.getDouble("dcActualInte"));
			InputPara = SetInputPara(InputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			InputPara = SetInputPara(InputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			InputPara = SetInputPara(InputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			InputPara = SetInputPara(InputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			InputPara = SetInputPara(InputPara, "dcPayDate", rs.getString("dcPayDate"));
			InputPara = SetInputPara(InputPara, "dcStatus", rs.getString("dcStatus"));
			InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());	
			InputPara = SetInputPara(InputPara, "TranSchannel", rs.getString("transchannel"));
			// For transaction 2701, PaySum is the principal and interest due on all type-11 bills
			// of the loan, or 0 when there are none.
			if(TransNo.equals("2701"))
			{
				 PreparedStatement ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				 ps1.setString(1,Balance.getPutOutNo());
				 ResultSet rs1 = ps1.executeQuery();
				 double paySum =0;
				 if(rs1.next()){ 
					 paySum = rs1.getDouble("paySum");
				 }
				 rs1.close();
				 ps1.close();
			     InputPara = SetInputPara(InputPara,"PaySum",paySum);
			}
			//计算实收表
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, Bill);
			// CalcLoanBackStatus fills Status from the same InputPara as the bill, so both reflect
			// the same amounts.
			CalcLoanPay.CalcLoanBackStatus(InputPara, Status);
			//更新表
			Status.UpdateSql();
			// The schedule batch is executed here, before CalcLoanBalanceLoanStatus receives conn.
			// Its changes are therefore already in the database when the balance and loan status
			// are worked out, while the other batches wait until after LedgerDeal.
			Status.executeBatch();
			CalcLoanPay.CalcLoanBalanceLoanStatus(InputPara,Balance,conn);
			Bill.UpdateBackBill();
			Balance.UpdateLoanBalance();
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
			
			// Status is not executed again here because its batch already ran before the balance
			// calculation.
			Bill.executeBatch();
			Balance.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			// For transactions 2401 and 2001, the fee status is updated only after the ledger
			// batches have been written.
			if(TransNo.equals("2401")||TransNo.equals("2001"))
			{
				//更新借据层收费表状态
				new CalcLoanPay2().LoanBackStatus(InputPara,conn);
			}
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"),conn);
		}
		//关闭值集
		Bill.close();
		Status.close();
		Balance.close();
		Detail.close();
		General.close();
		
		//关闭结果集
		if (null != rs) {
			rs.close();
		}
		
		if (null != ps){
			ps.close();
		}
	}
		
	//自动结清处理
	public void AutoPayOff(String TransNo,String sPutOutSerialNo,String sPutOutNo,String sDate,Connection conn) throws Exception {
		
		// Settles the loan in full. Fees for the current period are accrued up to the posting
		// date, and a single type-08 bill with its ledger entries is written. Balance is only
		// loaded and closed here. No LoanBalance update is queued.
		LedgerDetail Detail = new LedgerDetail();
		// Only the handles this method writes through are created. There is no LoanBackStatus
		// handle, so settlement changes no schedule rows here.
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		Bill.OpenInsertBackBill(conn);
		
		HashMap InputPara = new HashMap();
		// Taken from the latest ledger_detail row with transid 700101. It is used only when the
		// loan is overdue beyond the non-accrual day limit checked below.
		String sLast700101Date="";//最后一笔700101交易的发生日期
		String sActualContinuity =sDate;//传入的记账日期
		
		PreparedStatement ps2 = conn.prepareStatement(
				"select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'" 
				);		
		ps2.setString(1, sPutOutNo);		
		ResultSet rs2 = ps2.executeQuery();

		// max() always returns one row, so sLast700101Date is null when the loan has no 700101
		// posting.
		if(rs2.next()){
			sLast700101Date = rs2.getString("occurdate");
		}

		rs2.close();
		ps2.close();
		// The day after the last 700101 posting is worked out up front but used only when the
		// overdue check below moves sDate.
		String sRelativeDate=DateTools.getRelativeDate(sLast700101Date,"D",1);
		
		String sFirstPayDate="";
		// Earliest unpaid pay date on or before the posting date, with term 999 excluded. When
		// every such term is paid, it falls back to the posting date, so iDays becomes 0.
		String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0'  and ls.sterm<>999 and ls.paydate<='"+StringEscapeUtils.escapeSql(sActualContinuity)+"' ";
		PreparedStatement pstmt = null;
		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, sPutOutNo);
		ResultSet rs =pstmt.executeQuery();
		
		if(rs.next()){
			sFirstPayDate = DataConvert.toString(rs.getString("PayDate"));				//最早未结清还款日
		}
		rs.close();
		pstmt.close();
		
		if (sFirstPayDate == "") {//无未结清期次时取记账日
			sFirstPayDate = sActualContinuity;		
		}
		
		// Overdue days so far. For example, an earliest unpaid date 40 days before the posting
		// date gives 40. This is compared with the bank's non-accrual day count from
		// GetLedgerDetailList.
		int iDays = DateTools.getDays(sFirstPayDate, sActualContinuity);
		// The balance must be loaded before the overdue check, because the non-accrual day limit
		// is looked up by the loan's bank code.
		Balance.SetLoanBalance(sPutOutNo,conn);
		//超过不计息天数时改按最后一笔700101交易的次日计算
		if(iDays > new GetLedgerDetailList().getNotCalInte(Balance.getBankCodeNo(),conn)){
			// From here on sDate is the day after the last 700101 posting. It feeds the term
			// lookups, the fee sums and iPayDays below. sActualContinuity keeps the original date
			// and still drives AccDate, SendDate, the term-1 test and the principal and interest
			// arrears query.
			sDate=sRelativeDate;
		}
		
		// Picks the term after the last one whose pay date falls before sDate, which is the period
		// sDate lies in. If terms 1 and 2 fall before sDate, term 3 is read. With no earlier term,
		// nvl makes this term 1.
		PreparedStatement ps = conn.prepareStatement(
				"select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((nvl(max(sterm),0)+1)) from loanback_status where putoutno=?  and sterm<>999  and paydate<?) and putoutno=?");
		// The loan number is bound twice, once for the subquery that finds the latest earlier term
		// and once for the outer row.
		ps.setString(1, sPutOutNo);
		ps.setString(2, sDate);
		ps.setString(3, sPutOutNo);
		ResultSet rs1 = ps.executeQuery();
		
		int sTerm=0,iPutOutDay=0,iAheadNum=0;
		double fFeedeFerredValue=0,fFeeInte=0,fConFeeRemain=0,MonyInte=0,fFeeCorp=0,fFeeInteFine=0;
		String sPayDate2="",sPayDate3="";
		// With no row, for example when sDate lies past the last scheduled term, every fee value
		// stays 0 and sPayDate3 stays empty.
		if(rs1.next()){
			iPutOutDay = rs1.getInt("putoutday");				//实际期限
			fFeedeFerredValue= rs1.getDouble("feedeferredvalue");		//减免递延
			fFeeInte = rs1.getDouble("feeinte");						//减免利息
			fFeeCorp = rs1.getDouble("FeeCorp");						//担保费用
			sPayDate3 = rs1.getString("paydate");
		}
		rs1.close();
		ps.close();
		// When sDate is exactly this term's pay date and iDays is exactly 80, no share of this
		// term's deferred value, fee interest or guarantee fee is accrued.
		if(sPayDate3.equals(sDate) && iDays == 80){
			fFeedeFerredValue = 0;
			fFeeInte =0;
			fFeeCorp =0;
		}
		
		//不存在还款日不早于记账日的首期时，期限按30天计
		String sql2 = "select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>='"+StringEscapeUtils.escapeSql(sActualContinuity)+"' and sterm='1' ";
		// If term 1's pay date is already before the posting date, the period length is fixed at
		// 30 days. Otherwise it is the putoutday of the current term. This length is the divisor
		// of every accrual below.
		PreparedStatement pstmt1 = null;
		pstmt1 = conn.prepareStatement(sql2);
		pstmt1.setString(1, sPutOutNo);
		ResultSet rsFirst =pstmt1.executeQuery();
		// No row means term 1 falls due before the original posting date, so the first period is
		// already over and the standard 30 days is used.
		if(!rsFirst.next()){
			iPutOutDay=30;
		}
		rsFirst.close();
		pstmt1.close();
		
		//获取记账日前最近一期的还款日及咨询费余额
		String sql1 = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and sterm<>999  and paydate<=?) and putoutno=?";
		// The last term due on or before sDate gives the start of the current period and the
		// remaining consult fee. If no term is due yet, sPayDate2 stays empty.
		PreparedStatement pstmt2 = null;
		pstmt2 = conn.prepareStatement(sql1);
		pstmt2.setString(1, sPutOutNo);
		pstmt2.setString(2, sDate);		
		pstmt2.setString(3, sPutOutNo);

		ResultSet rsLast =pstmt2.executeQuery();
		// When no term is due on or before sDate, max(sterm) is null and the outer query matches
		// nothing. sPayDate2 then stays empty and iPayDays below counts from the loan's put-out
		// date instead.
		if(rsLast.next()){
			sPayDate2 = rsLast.getString("paydate");
			fConFeeRemain = rsLast.getDouble("confeeremain");				//咨询费
		}
		rsLast.close();
		pstmt2.close();
		
		//计算各项欠款金额
		double dDaiCorpAmount=0,dDaiCorpAmount1=0,
				fPayOverdueCorp=0,fPayInte=0,fPayOutFine=0,fPayInteFine=0,tolAMT=0,
				CorpInte=0,dDaiCorpInte=0,dPayLoss=0,lossAmt=0,dDaiAmt=0,dPayOutAmt=0; 
		// Looked up by the business_putout serial number, not by PutOutNo. TolAMT adds overdue
		// balance, inner interest and both fines, and is used only for TransModle 1.
		PreparedStatement pstmt3 = conn.prepareStatement(
				"select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine," +
				"(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		// business_putout is keyed by its own serial number, which execute takes from the runtime
		// value sSerialNo. It is not the loan number sPutOutNo.
		pstmt3.setString(1, sPutOutSerialNo);
		ResultSet rs3 = pstmt3.executeQuery();
		if (rs3.next()){			
			// Null columns read as 0, so a missing field adds nothing to TolAMT's parts or to the
			// amounts posted below.
			fPayOverdueCorp = rs3.getDouble("OverDueBalance");
			fPayInte = rs3.getDouble("PayInnerInte");	
			dDaiCorpAmount=rs3.getDouble("holdbalance");
			rs3.getDouble("PayAmount1");
			rs3.getDouble("PayInnerInteFine");
			tolAMT = rs3.getDouble("TolAMT");
			lossAmt= rs3.getDouble("Limitsum");
			fPayOutFine = rs3.getDouble("PayOutFine");
			fPayInteFine = rs3.getDouble("PayInteFine");
		}
		rs3.close();
		pstmt3.close();
		double dLoanBalance=0,dLoanBalance1=0;
		// Fee principal and fee interest still unpaid on terms due before sDate. They are added to
		// this period's accrual when business_putout is updated below.
		PreparedStatement pstmt4 = conn.prepareStatement(
				"select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <? and  sterm<>999  and putoutno=?");
		// The cutoff is the same sDate as in the term lookups. After the overdue switch these sums
		// stop at the day after the last 700101 posting, not at the original posting date.
		pstmt4.setString(1, sDate);
		pstmt4.setString(2, sPutOutNo);
		ResultSet rs4 = pstmt4.executeQuery();
		if (rs4.next()){
			dLoanBalance = rs4.getDouble("corp");
			dLoanBalance1 = rs4.getDouble("Inte");
		}
		rs4.close();
		pstmt4.close();
		
		
		// Days elapsed in the current period. Together with iPutOutDay it prorates each fee. For
		// example, a deferred value of 300 over 30 days after 12 days gives 120.00.
		int iPayDays=DateTools.getDays("".equals(sPayDate2)?Balance.getPutOutDate():sPayDate2, sDate);
		
		String sBillNo="";
		// A new Back_Bill number is drawn for this settlement. The serial number is TransNo
		// followed by that bill number.
		sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sSerialNo=TransNo+sBillNo;
		// The posting date is joined to the time of day from the current timestamp (characters 11
		// to 18).
		String sSendDate=sActualContinuity+" "+StringFunction.getTodayNow().substring(11,19);
		
		// SerialNo and BillNo use the newly drawn number, so this settlement does not depend on
		// any existing bill.
		InputPara = SetInputPara(InputPara,"TransNo",TransNo);
		InputPara = SetInputPara(InputPara,"BillNo",sBillNo);
		InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
		// AccDate and SendDate keep the original posting date even when sDate was moved back for
		// accrual.
		InputPara = SetInputPara(InputPara,"AccDate",sActualContinuity);
		InputPara = SetInputPara(InputPara,"DeductType","S");
		InputPara = SetInputPara(InputPara,"PutOutNo",sPutOutNo);
		// sTerm and iAheadNum are never reassigned, so the settlement bill is always written with
		// term 0 and AheadNum 0.
		InputPara = SetInputPara(InputPara,"STerm",sTerm);
		InputPara = SetInputPara(InputPara,"AheadNum",iAheadNum);
		InputPara = SetInputPara(InputPara,"BillType","08");
		// PayDate is the last pay date on or before sDate and may be empty when no term is due
		// yet.
		InputPara = SetInputPara(InputPara,"PayDate",sPayDate2);
		InputPara = SetInputPara(InputPara,"SendDate",sSendDate);
		InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
		InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
		InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
		InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
		InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
		InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
		InputPara = SetInputPara(InputPara, "BankCodeNo", Balance.getBankCodeNo());
		InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());

		// Accrued share of the current term's deferred value: feedeferredvalue / iPutOutDay *
		// iPayDays, rounded to 2 places.
		MonyInte= NumberTools.round(fFeedeFerredValue/iPutOutDay*iPayDays,2);
		InputPara = SetInputPara(InputPara, "MonyInte", MonyInte);
		// Fee interest is prorated the same way. For example, 90 over a 30-day period after 12
		// days gives 36.00.
		fFeeInteFine= NumberTools.round(fFeeInte/iPutOutDay*iPayDays,2);
		InputPara = SetInputPara(InputPara, "PayMonyInte", fFeeInteFine);
		// The remaining consult fee from the last due term is posted whole, not prorated.
		InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(fConFeeRemain,2));
		// getBalance returns the loan's general ledger balances keyed by subject number. Both
		// deferred income and the loss figure below are read from it.
		HashMap d=LedgerGeneral.getBalance(Balance.getPutOutNo(), conn);
		// When the map is not empty, both subjects read here must be present, or unboxing the
		// missing Double throws NullPointerException.
		if(d.size()>0){
			dDaiCorpAmount1 = NumberTools.toDouble(((Double)d.get("240101002")).doubleValue());//递延收入余额
			dPayLoss = NumberTools.toDouble(((Double)d.get("112201009")).doubleValue());
		}
		PreparedStatement pstmtLoss = null;
		// Unpaid principal and interest across terms due before the original posting date. For
		// TransModle 3 and 4 it is replaced just below.
		String sqlLoss = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte)" +
				" as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=?  and ls.sterm<>999  and ls.paydate<?";
		pstmtLoss = conn.prepareStatement(sqlLoss);
		pstmtLoss.setString(1, sPutOutNo);
		pstmtLoss.setString(2, sActualContinuity);
		
		ResultSet rsLoss = pstmtLoss.executeQuery();
		
		// A sum over no rows is null and reads as 0, so CorpInte is 0 when nothing was due before
		// the posting date.
		if(rsLoss.next()){
			CorpInte = rsLoss.getDouble("CorpInte");//本息
			rsLoss.getDouble("FeeCorp");
		}

		pstmtLoss.close();
		rsLoss.close();
		// TransModle 3 and 4 use the dc columns over every term of the loan, with no date filter.
		// Unpaid dc fines are collected separately into dPayOutAmt.
		if("3".equals(Balance.getTransModle())||"4".equals(Balance.getTransModle())){
			String sqlLoss1 = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte," +
					"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
					"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum," +
					"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt " +
					"   from loanback_status ls where ls.putoutno=? ";                     
					
				pstmtLoss = conn.prepareStatement(sqlLoss1);
				pstmtLoss.setString(1, sPutOutNo);
				
				rsLoss = pstmtLoss.executeQuery();
				
				if(rsLoss.next()){
					 CorpInte = rsLoss.getDouble("CorpInte");
					 rsLoss.getDouble("CorpSum");
					 rsLoss.getDouble("FeeCorp");
					 // PayOutAmt adds the unpaid dc outer and inner fines. It feeds PayDaiChangAmt
					 // and PayAcountAmt for TransModle 3 and 4.
					 dPayOutAmt = rsLoss.getDouble("PayOutAmt");
				}
				
				pstmtLoss.close();
				rsLoss.close();
		}
			// Only TransModle 2, 3 and 4 carry the unpaid principal and interest into
			// dDaiCorpInte. For TransModle 1 it stays 0 and dDaiAmt takes TolAMT instead.
			if("2".equals(Balance.getTransModle())||"3".equals(Balance.getTransModle())||"4".equals(Balance.getTransModle())){
				dDaiCorpInte=CorpInte;
			}
			// Remaining deferred income is the subject balance minus the part accrued this period.
			// For example, 500 - 120 = 380.00.
			InputPara = SetInputPara(InputPara, "PayDeferFee", NumberTools.round(dDaiCorpAmount1 - fFeedeFerredValue / iPutOutDay * iPayDays, 2));
			if ("1".equals(Balance.getTransModle())) {
				dDaiAmt = tolAMT;
			}
			// PayDaiAmt and PayAmt get the same rounded figure. It is TolAMT for TransModle 1 and
			// 0 for every other mode.
			InputPara = SetInputPara(InputPara, "PayDaiAmt", NumberTools.round(dDaiAmt, 2));
			InputPara = SetInputPara(InputPara, "PayAmt", NumberTools.round(dDaiAmt, 2));
			// PayCorpAmt and PayCorpFeeAmt are the same figure: the 112201009 balance minus the
			// unpaid fee principal of past terms minus this period's accrued guarantee fee.
			InputPara = SetInputPara(InputPara, "PayCorpAmt", NumberTools.round(dPayLoss - dLoanBalance - fFeeCorp / iPutOutDay * iPayDays, 2));
			// PayDeferFeeAmt is the same figure as PayDeferFee above and is passed under a second
			// key.
			InputPara = SetInputPara(InputPara, "PayDeferFeeAmt",NumberTools.round(dDaiCorpAmount1 - fFeedeFerredValue / iPutOutDay * iPayDays, 2));
			
			double  loss1 = 0.0;
		    // loss1 is the inner interest on business_putout less its hold balance.
		    loss1 = fPayInte - dDaiCorpAmount;
		    InputPara = SetInputPara(InputPara, "PayCorpFeeAmt", NumberTools.round(dPayLoss - dLoanBalance - fFeeCorp / iPutOutDay * iPayDays, 2));
			InputPara = SetInputPara(InputPara, "PayDaiCorpInteAmt", NumberTools.round(dDaiCorpInte, 2));
			// For TransModle 3 and 4, PayDaiChangAmt adds the overdue balance, inner interest,
			// unpaid dc fines and both business_putout fines, and is not rounded. PayAcountAmt is
			// that sum less dDaiCorpInte, rounded. For example, 1000+100+20+5+5 = 1130, and with
			// 900 of principal and interest owed that leaves 230.00.
			if("3".equals(Balance.getTransModle())||"4".equals(Balance.getTransModle())){
				InputPara = SetInputPara(InputPara, "PayDaiChangAmt", fPayOverdueCorp + fPayInte
			    		+ dPayOutAmt + fPayOutFine + fPayInteFine);
				InputPara = SetInputPara(InputPara, "PayAcountAmt", NumberTools.round(fPayOverdueCorp + fPayInte
						+ dPayOutAmt + fPayOutFine + fPayInteFine - dDaiCorpInte, 2));
			}else{
				// Otherwise both figures start from Limitsum plus loss1 plus the two fines, and
				// only PayDaiChangAmt adds dDaiCorpInte. They therefore differ by dDaiCorpInte,
				// apart from rounding, and are equal for TransModle 1, where it stays 0.
				InputPara = SetInputPara(InputPara, "PayDaiChangAmt", NumberTools.round(lossAmt + loss1
			    		+ dDaiCorpInte + fPayOutFine + fPayInteFine, 2));
				InputPara = SetInputPara(InputPara, "PayAcountAmt", NumberTools.round(lossAmt + loss1
						+ fPayOutFine + fPayInteFine, 2));
			}
			// The first three terms cancel against the bracket at the end. What remains is
			// dPayLoss minus the accrued guarantee fee, minus dDaiCorpAmount1, minus the accrued
			// deferred value. Unlike the other amounts, this one is not rounded.
			InputPara = SetInputPara(InputPara, "PayLossAmt", 
					lossAmt + loss1 + dPayLoss - fFeeCorp / iPutOutDay * iPayDays + dDaiCorpInte -
						dDaiCorpAmount1 - fFeedeFerredValue / iPutOutDay * iPayDays -
						(lossAmt + loss1 + dDaiCorpInte));
			
		PreparedStatement pstmtPh=null;
	    // Stores the fee interest and fee principal owed at settlement, meaning past arrears plus
	    // this period's accrual. IrrRepayLoan later reads these columns and subtracts what it
	    // collects.
	    String sqlPh="UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?";
	    pstmtPh = conn.prepareStatement(sqlPh);
	    // Neither value is rounded here. For example, 50 of past fee interest plus 90/30*12 = 36
	    // stores 86. IrrRepayLoan rounds both columns when it reads them.
	    pstmtPh.setDouble(1, dLoanBalance1 + fFeeInte / iPutOutDay * iPayDays);
	    pstmtPh.setDouble(2, dLoanBalance + fFeeCorp / iPutOutDay * iPayDays);
	    pstmtPh.setString(3, sPutOutSerialNo);
	    pstmtPh.executeUpdate();
		pstmtPh.close();
		//计算实收表
		CalcAheadPay  CalcAheadPay = new CalcAheadPay();
		// Settlement uses CalcAheadPay, not CalcLoanPay, to fill the type-08 bill from InputPara.
		CalcAheadPay.CalcBackBill(InputPara, Bill);

		//还款逻辑各表的更新
		Bill.InsertBackBill();
		//还款分录的账务处理
		LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
		
		//各值集的数据同步到数据库
		Detail.executeBatch();
		// Nothing is committed. Detail and General are executed before Bill, all on the caller's
		// connection.
		General.executeBatch();
		
		Bill.executeBatch();
		Balance.close();
		Detail.close();
		General.close();
		Bill.close();

	}
	//提还处理	
	public void IrrRepayLoan(String TransNo, String sPutOutNo, double PayAmt, double payForSumCap, 
			double actuaLoutinteFine, double actuaLinnerinteFine, LoanBalance balance, String sAccDate,String sBillNo, Connection conn) throws Exception {
		// Applies a payment against the settlement totals that AutoPayOff stored. The payment goes
		// in turn to fee interest, fee principal, the outer fine, the inner fine and the PayForSum
		// cap, and only what remains becomes PayDaiAmt. It writes a type-07 bill under a new
		// number and the ledger entries. The caller must pass a loaded balance. It is opened for
		// update and closed here, so the caller cannot use it afterwards.
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		Bill.OpenInsertBackBill(conn);
		HashMap InputPara = new HashMap();
		double feeInte = 0 , feeCorp = 0, dDaiFeeAmt = 0, dPaySumFee = 0, PayGuarantFee = 0, dPayFeeCorp = 0, PayConFee = 0,PayDaiFeeAmt = 0,PayDaiAmt = 0;
		// sPutOutNo is matched against business_putout.serialno here and in the update below. Both
		// fee totals are rounded to 2 places before the split.
		PreparedStatement pstmt = conn.prepareStatement(
				"select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
				pstmt.setString(1, sPutOutNo);
				ResultSet rs = pstmt.executeQuery();
				// With no business_putout row both totals stay 0, and the whole payment moves past
				// the two fee steps.
				if (rs.next()){	
					feeInte =NumberTools.round(rs.getDouble("payfeeinte"),2); 
					feeCorp = NumberTools.round(rs.getDouble("payfeecorp"),2);
					}
				rs.close();
	    		pstmt.close();
	    String sSerialNo="";
		// The sBillNo argument is always replaced by a newly drawn number.
		sBillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		sSerialNo=TransNo+sBillNo;
		InputPara = SetInputPara(InputPara,"TransNo",TransNo);
		InputPara = SetInputPara(InputPara,"BillNo",sBillNo);
		InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
		InputPara = SetInputPara(InputPara,"AccDate",sAccDate);
		InputPara = SetInputPara(InputPara,"DeductType","S");
		InputPara = SetInputPara(InputPara,"PutOutNo",sPutOutNo);
		InputPara = SetInputPara(InputPara,"STerm",balance.getSTerm());
		// AheadNum is passed as the string "0", and STerm is the balance's current term.
		InputPara = SetInputPara(InputPara,"AheadNum","0");
		InputPara = SetInputPara(InputPara,"BillType","07");
		InputPara = SetInputPara(InputPara,"PayDate",sAccDate);
		// SendDate joins the posting date to the current time of day, as in AutoPayOff.
		InputPara = SetInputPara(InputPara,"SendDate",sAccDate+" "+StringFunction.getTodayNow().substring(11,19));
		InputPara = SetInputPara(InputPara,"Currency",balance.getCurrency());
		InputPara = SetInputPara(InputPara,"OrgID",balance.getOrgID());
		InputPara = SetInputPara(InputPara,"LoanTerm",balance.getLoanTerm());
		InputPara = SetInputPara(InputPara,"BusinessType",balance.getBusinessType());
		InputPara = SetInputPara(InputPara,"GracePeriod",balance.getGracePeriod());
		InputPara = SetInputPara(InputPara, "CustomerType", balance.getCustomerType());
		InputPara = SetInputPara(InputPara, "BankCodeNo", balance.getBankCodeNo());
		InputPara = SetInputPara(InputPara,"TopBusinessType",balance.getTopBusinessType());	
		//还款金额依次冲抵费用利息、费用本金、罚息和款项，剩余部分计入PayDaiAmt
		if(PayAmt > feeInte){
	   	    // Worked example: payment 500, fee interest 30, fee principal 100, outer fine 20,
	   	    // inner fine 10, cap 200. That leaves 470, then 370, then 350, then 340. The cap takes
	   	    // 200, so PayForSum is 200 and PayDaiAmt is 140.
	   	    dDaiFeeAmt = PayAmt - feeInte;
	    	PayGuarantFee = feeInte;
		}else{
		   dDaiFeeAmt = 0.0;
	       PayGuarantFee = PayAmt;
	    }
	    if(dDaiFeeAmt > feeCorp ){
	    	 dPaySumFee = dDaiFeeAmt - feeCorp;
	    	 dPayFeeCorp = feeCorp;
	    }else{
	    	 dPaySumFee = 0.0;
	    	 dPayFeeCorp = dDaiFeeAmt;
	    }
	    // A fine larger than what remains leaves 0 for the following steps. The fines themselves
	    // are not reduced, and neither are the values passed below.
	    if(dPaySumFee > actuaLoutinteFine){
	    	PayDaiFeeAmt = dPaySumFee - actuaLoutinteFine;
	    }else{                                                              
	    	PayDaiFeeAmt = 0.0;
	    }
	    if(PayDaiFeeAmt > actuaLinnerinteFine ){
            PayConFee = PayDaiFeeAmt - actuaLinnerinteFine;
	    }else{
	    	PayConFee = 0.0;
	    }
	    // If less than the cap remains, PayForSum becomes whatever remains and nothing goes to
	    // PayDaiAmt.
	    if(PayConFee > payForSumCap){
	    	PayConFee = PayConFee - payForSumCap;
	    }else{
	    	payForSumCap = PayConFee;
	    	PayConFee = 0.0;
	    }
		// PayConFee is never negative at this point, so PayDaiAmt always ends equal to it.
		if(PayConFee > 0.0){
			PayDaiAmt = PayConFee;
		}
		// The rounded split is passed to the bill and ledger. The business_putout update below
		// subtracts the unrounded PayGuarantFee and dPayFeeCorp.
		InputPara = SetInputPara(InputPara, "PayFeeCorp", NumberTools.round(dPayFeeCorp, 2));
		InputPara = SetInputPara(InputPara, "PayFeeInte", NumberTools.round(PayGuarantFee, 2)); 			
		InputPara = SetInputPara(InputPara, "PayDaiAmt", NumberTools.round(PayDaiAmt, 2)); 
		InputPara = SetInputPara(InputPara, "PayForSum", NumberTools.round(payForSumCap, 2));
		// Both fines are passed on at their full values. The flow above only deducts them to work
		// out the remainder.
		InputPara = SetInputPara(InputPara, "ActualOutinteFine", actuaLoutinteFine);
	    InputPara = SetInputPara(InputPara, "ActuaLinnerInteFine", actuaLinnerinteFine);
	    PreparedStatement pstmt1=null;
	    // Subtracts what was collected from the totals that AutoPayOff stored, so a later call
	    // sees only what is still owed.
	    String sqlPh="UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
	    // For example, a stored fee interest of 86 with 30 collected now leaves 56 for the next
	    // call. The row is matched by serialno using sPutOutNo, the same key as the read above.
	    pstmt1 = conn.prepareStatement(sqlPh);
	    pstmt1.setDouble(1, PayGuarantFee);
	    pstmt1.setDouble(2, dPayFeeCorp);
	    pstmt1.setString(3, sPutOutNo);
	    pstmt1.executeUpdate();
		pstmt1.close();
		CalcAheadPay  CalcAheadPay = new CalcAheadPay();
		// CalcAheadPay fills the type-07 bill from InputPara before its insert is queued and
		// LedgerDeal posts from the same values.
		CalcAheadPay.CalcBackBill(InputPara, Bill);
		//还款逻辑各表的更新
		Bill.InsertBackBill();
		//还款分录的账务处理
		LedgerDeal(Detail, General, InputPara, register("LoanBalance",balance).register("BackBill", Bill));
		//各值集的数据同步到数据库
		Detail.executeBatch();
		General.executeBatch();
		Bill.executeBatch();
		balance.close();
		Detail.close();
		General.close();
		Bill.close();
	}

	//出账时的费用记账
	public void AutoIrrPutOut(String TransNo,String sPutOutNo,String sAccDate,Connection conn) throws Exception {
		// Any failure rolls back the whole connection before the exception is rethrown.
		try {
			DateTools.getStringDate(sAccDate);
			// A new bill number is drawn first, and the serial number is TransNo followed by it.
			// The same number later becomes the bill written by insertBackBillDC.
			String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sSerialNo= TransNo + sBillNo;

			LedgerDetail Detail = new LedgerDetail();
			LedgerGeneral General = new LedgerGeneral();
			BackBill Bill = new BackBill();
			LoanBalance Balance = new LoanBalance();
			// Bill is not closed at the end of this method because insertBackBillDC executes and
			// closes it.
			Bill.OpenInsertBackBill(conn);
			Balance.OpenUpdateLoanBalance(conn);
			Detail.OpenInsertLedgerDetail(conn);
			General.OpenUpAndInLedgerGeneral(conn);
			// The balance must be loaded before the fee list is built, because the list is looked
			// up by the loan's put-out number.
			Balance.SetLoanBalance(sPutOutNo,conn);
			
 			// PayFeeAmt is the loan's total fee. FeeAmt is the type-01 fee from the fee list
 			// loaded just below.
 			double PayFeeAmt=Balance.getFeeTolValue();   //总费用
			AcctFeeInfo AcctFeeInfo = new AcctFeeInfo();
			// The fee list is attached to Balance so the two lookups below can read it. The fee
			// amount for code 002 is stored on Balance as PayAmount1, and Balance is the object
			// registered with LedgerDeal below.
			Balance.setFeeList(AcctFeeInfo.createAcctFeeInfoList(Balance.getPutOutNo(), "Loan", conn));
			Balance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(Balance, "002"));	
			double FeeAmt=AcctFeeInfo.getFeeAmtByType(Balance, "01");
			
			 // PayFeeAmt is passed rounded, and AccountFee carries the same total unrounded.
			 // FeeAmt is set twice with the same value.
			 HashMap InputPara= SetInputPara(new HashMap<String, AttributeField>(), "PayFeeAmt", NumberTools.round(PayFeeAmt, 2));
			 InputPara = SetInputPara(InputPara,"FeeAmt",FeeAmt);
			 InputPara = SetInputPara(InputPara, "LoanTerm",Balance.getLoanTerm());
			 InputPara = SetInputPara(InputPara, "BusinessType",Balance.getBusinessType());
			 InputPara = SetInputPara(InputPara, "OrgID",Balance.getOrgID());
			 InputPara = SetInputPara(InputPara, "TransNo",TransNo);
			 InputPara = SetInputPara(InputPara, "BillType", "01");
			 InputPara = SetInputPara(InputPara, "AccDate",sAccDate);
			 InputPara = SetInputPara(InputPara, "PayDate",sAccDate);
			 InputPara = SetInputPara(InputPara, "PutOutNo",sPutOutNo);
			 InputPara = SetInputPara(InputPara, "Currency",Balance.getCurrency());
			 InputPara = SetInputPara(InputPara, "BillNo",sBillNo);
			 InputPara = SetInputPara(InputPara, "SerialNo",sSerialNo);
			 InputPara = SetInputPara(InputPara, "BankCodeNo",Balance.getBankCodeNo());
			 InputPara = SetInputPara(InputPara, "AccountFee", PayFeeAmt);
			 InputPara = SetInputPara(InputPara, "FeeAmt",FeeAmt);
			 // SendDate here is the full current timestamp, not the posting date.
			 InputPara = SetInputPara(InputPara, "SendDate",StringFunction.getTodayNow());
			 InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());
			 LedgerDeal(Detail, General,InputPara,register("LoanBalance",Balance).register("BackBill", Bill));
		
			 // The ledger batches are executed before the fee bill is written. Both share the
			 // caller's connection and are undone together by the rollback below.
			 Detail.executeBatch();
			 General.executeBatch();
			 // Runs after the ledger batches, and executes and closes Bill itself.
			 this.insertBackBillDC(Balance,Bill, sAccDate, sBillNo,InputPara);
			 Balance.close();
			 Detail.close();
			 General.close();
			 AcctFeeInfo.close();
		}catch(Exception e){
			conn.rollback();
            throw e;
		}
	}
	public void insertBackBillDC(LoanBalance Balance,BackBill Bill, String sAccDate, String sBillNo, HashMap<String, AttributeField> InputPara) throws Exception {		
		// Writes a zero-amount type-01 bill (term 0, status '1') that records only the total and
		// opening fee. Bill is executed and closed here, so the caller must not reuse it.
		Bill.setPutOutNo(Balance.getPutOutNo());
		Bill.setBillNo(sBillNo);
		Bill.setCurrency(Balance.getCurrency());
		Bill.setBillType("01");
		Bill.setSTerm(0);
		Bill.setAheadNum(0);
		Bill.setTerm(0);
		Bill.setPayDate(sAccDate);
		Bill.setAccDate(sAccDate);
		Bill.setPayInte(0.0);
		Bill.setActualInte(0.0);
		Bill.setPayInnerInte(0.0);
		Bill.setActualInnerInte(0.0);
		Bill.setPayOutInte(0.0);
		Bill.setActualOverdueCorp(0.0);
		Bill.setActualOutInte(0.0);
		Bill.setPayInnerInteFine(0.0);
		Bill.setPayOutInteFine(0.0);
		Bill.setActualInnerInteFine(0.0);
		Bill.setActualOutInteFine(0.0);
		Bill.setBillStatus("1");
		// AccountFee is the rounded total fee (PayFeeAmt) and AccountOpenFee is the type-01 fee
		// (FeeAmt), both taken from the caller's InputPara.
		Bill.setAccountFee(this.getDoubleInputPara(InputPara, "PayFeeAmt"));
		Bill.setAccountOpenFee(this.getDoubleInputPara(InputPara, "FeeAmt"));
		// SendDate is the current timestamp, while PayDate and AccDate are the posting date passed
		// in.
		Bill.setSendDate(StringFunction.getTodayNow());		
		Bill.InsertBackBill();
		Bill.executeBatch();
		Bill.close();
	}
	//提前还款处理(IRR)
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String sAccDate,Connection conn) throws Exception {
		
		// Posts an IRR early repayment for a type-21 source bill. It finds the current term's
		// deferred value, fee interest and fee amount, plus the period start, remaining consult
		// fee and fee principal. It prorates over a fixed 30 days and inserts a type-06 bill under
		// a new number. LedgerDeal posts the entries and the general ledger is refreshed. No call
		// here updates the source bill.
		String sPutOutNo="",sPayDate1 ="",sAccDate2="",tranchannel="";
		double sDeferredFee=0.0,sFeeInte=0.0,sFeeCorp=0.0,dPayAmount=0.0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		Bill.OpenUpdateBackBill(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Status.OpenInsertLoanBackStatus(conn);
		Status.OpenDeleteLoanBackStatus(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		Bill.OpenInsertBackBill(conn);
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   "+
		  "from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
				Statement st=conn.createStatement();
				ResultSet rs = st.executeQuery(sql);
				// sAccDate2, the source bill's own posting date, is the cutoff for every term
				// lookup below.
				if(rs.next()){
					sPutOutNo = rs.getString("PutOutNo");
					rs.getDouble("ActualOverdueCorp");
					sAccDate2 = rs.getString("AccDate");
					tranchannel = rs.getString("TranSchannel");
				}
				rs.close();
				st.close();
		Balance.SetLoanBalance(sPutOutNo,conn);
		// The term after the last one due before the posting date. nvl makes this term 1 when
		// nothing is due yet.
		PreparedStatement ps1 = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// Unlike AutoPayOff, term 999 is not excluded here, and the cutoff is strictly before the
		// posting date.
		ps1.setString(1, sPutOutNo);
		ps1.setString(2, sPutOutNo);
		ps1.setString(3, sAccDate2);
		ResultSet rs1 = ps1.executeQuery();
		if(rs1.next())
		{
			rs1.getInt("putoutday");
			sDeferredFee=rs1.getDouble("feedeferredvalue");		//减免递延
			sFeeInte = rs1.getDouble("feeinte");	
			dPayAmount=rs1.getDouble("payamount1");
		}
		rs1.close();
		ps1.close();
		
		double sConFeeRemain=0.0;
		// For term 1, or when no term is due yet, the consult fee and fee principal come from the
		// fee list, and the period starts at the put-out date.
		if(Balance.getSTerm()==1){
			Balance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(Balance.getPutOutNo(), "Loan", conn));
		
			// getFeeAmtByType is called on the class, and reads the fee list just attached to
			// Balance. The consult fee is the type-01 fee total, and the fee principal is the
			// loan's whole fee value.
			sConFeeRemain=AcctFeeInfo.getFeeAmtByType(Balance, "01");
			sFeeCorp = Balance.getFeeTolValue();
			sPayDate1 = Balance.getPutOutDate();
		}else{
			// The last term due strictly before the source bill's posting date supplies the period
			// start, the remaining consult fee and the remaining fee principal.
			String sql1 = "select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)";
		    	PreparedStatement pstmt2 = null;
			    pstmt2 = conn.prepareStatement(sql1);
			    pstmt2.setString(1, sPutOutNo);
			    pstmt2.setString(2, sPutOutNo);
			    pstmt2.setString(3, sAccDate2);
				ResultSet rs2 =pstmt2.executeQuery();
				if(rs2.next()){
					sConFeeRemain = rs2.getDouble("confeeremain");				//咨询费
					sFeeCorp = rs2.getDouble("feeremaincorp");
					sPayDate1 = rs2.getString("paydate");
				}else{//没有还款记录
					// With no earlier term, the same fee-list values as for term 1 are used, and
					// the period starts at the put-out date.
					Balance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(Balance.getPutOutNo(), "Loan", conn));
					sConFeeRemain=AcctFeeInfo.getFeeAmtByType(Balance, "01");
					sFeeCorp = Balance.getFeeTolValue();   //总费用
					sPayDate1 = Balance.getPutOutDate();
				}
				rs2.close();
				pstmt2.close();
		}

		// The source bill is read again, now requiring BillStatus '0'. If it is already settled,
		// nothing is posted, although the lookups above have already run.
		PreparedStatement pstmt4 = conn.prepareStatement(
				"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno " +
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		pstmt4.setString(1, BillNo);
		ResultSet rs3 = pstmt4.executeQuery();
		HashMap InputPara = new HashMap();
		if (rs3.next()){
			// The early-repayment entry is inserted under a new bill number. SerialNo still uses
			// the source bill number.
			String sBillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String sSerialNo=TransNo+BillNo;
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",sBillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs3.getString("AccDate"));
			InputPara = SetInputPara(InputPara,"DeductType","S");
			InputPara = SetInputPara(InputPara,"PutOutNo",rs3.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"STerm",rs3.getInt("STerm"));
			// Term is set to the source bill's STerm as well as STerm itself.
			InputPara = SetInputPara(InputPara,"Term",rs3.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"BillType","06");
			InputPara = SetInputPara(InputPara,"PayDate",rs3.getString("PayDate"));
			InputPara = SetInputPara(InputPara,"SendDate",rs3.getString("SendDate"));
			
			// AheadNum is raised by one for this early repayment, and the new value tags the
			// entry.
			Balance.setAheadNum(Balance.getAheadNum()+1);
			InputPara = SetInputPara(InputPara,"AheadNum",Balance.getAheadNum());
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
			InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
			InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());	
			InputPara = SetInputPara(InputPara, "PayInte", rs3.getDouble("PayInte"));
			InputPara = SetInputPara(InputPara, "ActualInte", rs3.getDouble("ActualInte"));
			InputPara = SetInputPara(InputPara, "PayOverdueCorp", rs3.getDouble("PayOverdueCorp"));
			InputPara = SetInputPara(InputPara, "ActualOverdueCorp", rs3.getDouble("ActualOverdueCorp"));	
			InputPara = SetInputPara(InputPara, "PayAmount1", rs3.getDouble("PayAmount1"));
			InputPara = SetInputPara(InputPara, "ActualPayAmount1", rs3.getDouble("ActualPayAmount1"));
			InputPara = SetInputPara(InputPara, "BankCodeNo", Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara, "Poundage", rs3.getDouble("Poundage"));
			InputPara = SetInputPara(InputPara, "batchserialno", rs3.getString("batchserialno"));
			InputPara = SetInputPara(InputPara, "TranSchannel", tranchannel);
			// PeriodAmount1 is the fee actually paid on the source bill, the same value as
			// ActualPayAmount1.
			InputPara = SetInputPara(InputPara,"PeriodAmount1",rs3.getDouble("ActualPayAmount1"));
			
			// Accruals use a fixed 30-day period. For example, a deferred value of 300 after 12
			// days gives 120.00.
			int iDiffDays=DateTools.getDays(sPayDate1, rs3.getString("AccDate")); //距上期还款日(或放款日)的天数
			double sIncomeDefervalue= sDeferredFee/30.0*iDiffDays;//减免递延
			InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sIncomeDefervalue, 2));	
			// Fee interest is prorated over the same 30 days. For example, 90 after 12 days gives
			// 36.00.
			InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(sFeeInte/30.0*iDiffDays, 2));
			InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(sConFeeRemain, 2));// 咨询费 
			
			double sDeferredFee1 = 0.0; // 递延收入余额
			HashMap d=LedgerGeneral.getBalance(Balance.getPutOutNo(), conn);
			if(d.size()>0){
				// Top business type 020 with this bank code uses a different deferred-income
				// subject. The subject must be in the map, or unboxing throws.
				if("020".equals(Balance.getTopBusinessType()) && "RL20151210000001".equals(Balance.getBankCodeNo())){
					sDeferredFee1 = (Double) d.get("240103002");
				}else{
					sDeferredFee1 = (Double) d.get("240101002");
				}
			}
			// For example, a deferred-income balance of 500 with 120 accrued this period leaves
			// 380.00.
			InputPara = SetInputPara(InputPara, "PayDeferFee",NumberTools.round(sDeferredFee1-sIncomeDefervalue, 2));	 //剩余递延收入
			// PayFeeInte is the same prorated fee interest as PayMonyInte.
			InputPara = SetInputPara(InputPara, "PayFeeInte", NumberTools.round(sFeeInte/30.0*iDiffDays, 2));
			InputPara = SetInputPara(InputPara, "PayFeeCorp", NumberTools.round(sFeeCorp, 2));
			// LateFeeAmt is the source bill's poundage. PayFeeCorpInte adds the poundage to the
			// fee paid, so 10 and 50 give 60.
			InputPara = SetInputPara(InputPara, "LateFeeAmt",rs3.getDouble("Poundage"));
			InputPara = SetInputPara(InputPara, "PayFeeCorpInte", rs3.getDouble("Poundage")+rs3.getDouble("ActualPayAmount1"));
			// The current term's fee amount is prorated the same way. For example, 60 after 12
			// days gives 24.00.
			InputPara = SetInputPara(InputPara, "PayPauntFeeAmt", NumberTools.round(dPayAmount/30.0*iDiffDays, 2));
			
			//计算实收表-计算分摊费用
			CalcAheadPay  CalcAheadPay = new CalcAheadPay();
			CalcAheadPay.CalcBackBill(InputPara, Bill);	
			// The batch serial number from the source bill is set after CalcBackBill has filled
			// the bill.
			Bill.setBatchSerialNo(getStringInputPara(InputPara, "batchserialno"));

			//更新与插入
			Bill.InsertBackBill();
			
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
			
			//各值集的数据同步到数据库
			Bill.executeBatch();
			Status.executeBatch();
			Balance.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"),conn);
		}
		//值集关闭
		Bill.close();
		Status.close();
		Balance.close();
		Detail.close();
		General.close();

		//关闭结果集
		if (null != rs3) {
			rs3.close();
		}
		
		if (null != pstmt4){
			pstmt4.close();
		}
	}

	public void HandAheadPayAcc(String TransNo, String BillNo, String sAccDate,
			Connection conn) throws Exception {

		// Posts a non-IRR early repayment for a type-21 source bill. It rejects it when the
		// principal repaid exceeds the normal plus overdue balance. It then copies the schedule
		// into the temp table, deletes schedule rows from sAccDate on, and has CalcAheadPay
		// rebuild schedule, balance and bill. The source bill is updated in place and the ledger
		// entries follow.
		String sPutOutNo = "",tranchannel="";
		double sDaiAmount = 0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		// Status is opened for insert and delete on both the schedule and its temp copy, because
		// this method deletes and rebuilds schedule rows.
		Bill.OpenUpdateBackBill(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Status.OpenInsertLoanBackStatus(conn);
		Status.OpenDeleteLoanBackStatus(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		Status.OpenDeleteLoanBackStatusTemp(conn);
		Status.OpenInsertLoanBackStatusTemp(conn);
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  "
				+ "from back_bill bb where bb.billtype='21' and bb.billno='"
				+ StringEscapeUtils.escapeSql(BillNo) + "' ";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		if (rs.next()) {
			sPutOutNo = rs.getString("PutOutNo");
			// sDaiAmount is the principal actually repaid on the source bill, which the check
			// below compares with the balance.
			sDaiAmount = rs.getDouble("ActualOverdueCorp");
			tranchannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();
		// The balance must be loaded before the check, which reads the line ID and the normal and
		// overdue balances.
		Balance.SetLoanBalance(sPutOutNo,conn);
		//提前还款本金不得大于正常与逾期余额之和，指定额度编号不做此校验
		if(!"RL20150629000003".equals(Balance.getLineID()) && NumberTools.round(sDaiAmount,2)>NumberTools.round((Balance.getNormalBalance()+Balance.getOverDueBalance()),2)){
			// Both sides are rounded to 2 places before comparing. For example, 10000.004 against
			// 6000 + 4000 rounds to 10000.00 on both sides and passes, while 10000.01 throws.
			throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！");
		}
		// The temp rows are rebuilt before DeleteLoanBackStatus runs, so whatever they copy from
		// the schedule is taken before rows from sAccDate are removed.
		Status.DeleteLoanBackStatusTemp(sPutOutNo,conn);
		Status.InsertLoanBackStatusTemp(sPutOutNo, conn);
		Status.DeleteLoanBackStatus(sPutOutNo, sAccDate, conn);
		// The source bill is read again, now requiring BillStatus '0'. If it is already settled,
		// nothing more is posted, although the schedule rows were already deleted above.
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge "
						+ "FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, BillNo);
		ResultSet rs1 = ps.executeQuery();
		if (rs1.next()) {
			String sSerialNo = "";
			sSerialNo = TransNo + BillNo;
			HashMap InputPara = new HashMap();
			InputPara = SetInputPara(InputPara, "TransNo", TransNo);
			// BillNo is the source bill number, so UpdateBackBill rewrites that row rather than
			// inserting a new one.
			InputPara = SetInputPara(InputPara, "BillNo", BillNo);
			InputPara = SetInputPara(InputPara, "SerialNo", sSerialNo);
			InputPara = SetInputPara(InputPara, "AccDate", rs1
					.getString("AccDate"));
			InputPara = SetInputPara(InputPara, "DeductType", "S");
			InputPara = SetInputPara(InputPara, "PutOutNo", rs1
					.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara, "STerm", rs1.getInt("STerm"));
			InputPara = SetInputPara(InputPara, "Term", rs1.getInt("STerm"));
			InputPara = SetInputPara(InputPara, "BillType", rs1
					.getString("BillType"));
			InputPara = SetInputPara(InputPara, "PayDate", rs1
					.getString("PayDate"));
			InputPara = SetInputPara(InputPara, "SendDate", rs1
					.getString("SendDate"));
			// AheadNum is raised by one in memory, and the new value tags the parameters.
			// UpdateLoanBalance below queues the changed balance.
			Balance.setAheadNum(Balance.getAheadNum() + 1);
			InputPara = SetInputPara(InputPara, "AheadNum", Balance
					.getAheadNum());
			InputPara = SetInputPara(InputPara, "Currency", Balance
					.getCurrency());
			InputPara = SetInputPara(InputPara, "OrgID", Balance.getOrgID());
			InputPara = SetInputPara(InputPara, "LoanTerm", Balance
					.getLoanTerm());
			InputPara = SetInputPara(InputPara, "BusinessType", Balance
					.getBusinessType());
			InputPara = SetInputPara(InputPara, "GracePeriod", Balance
					.getGracePeriod());
			InputPara = SetInputPara(InputPara, "TopBusinessType", Balance
					.getTopBusinessType());
			InputPara = SetInputPara(InputPara, "PayInte", rs1
					.getDouble("PayInte"));
			InputPara = SetInputPara(InputPara, "ActualInte", rs1
					.getDouble("ActualInte"));
			InputPara = SetInputPara(InputPara, "PayOverdueCorp", rs1
					.getDouble("PayOverdueCorp"));
			InputPara = SetInputPara(InputPara, "ActualOverdueCorp", rs1
					.getDouble("ActualOverdueCorp"));
			InputPara = SetInputPara(InputPara, "PayAmount1", rs1
					.getDouble("PayAmount1"));
			InputPara = SetInputPara(InputPara, "ActualPayAmount1", rs1
					.getDouble("ActualPayAmount1"));
			InputPara = SetInputPara(InputPara, "BankCodeNo", Balance
					.getBankCodeNo());
			InputPara = SetInputPara(InputPara, "Poundage", rs1
					.getDouble("Poundage")); 
			InputPara = SetInputPara(InputPara,"PeriodAmount1",rs1.getDouble("ActualPayAmount1"));
			InputPara = SetInputPara(InputPara, "TopBusinessType", Balance.getTopBusinessType());
			InputPara = SetInputPara(InputPara, "TranSchannel", tranchannel);
			double dDaiCorpAmount =0.0;
			double dPayMonyInte =0.0;
			// This overload takes "LAS" as an extra argument. The receivable subject is chosen by
			// top business type and bank code.
			HashMap dBalance = LedgerGeneral.getBalance(sPutOutNo, "LAS", conn);
			if("020".equals(Balance.getTopBusinessType()) && "RL20151210000001".equals(Balance.getBankCodeNo())){
				dDaiCorpAmount = NumberTools.toDouble((Double) dBalance.get("112205004"));
			}else{
				dDaiCorpAmount = NumberTools.toDouble((Double) dBalance.get("112201001"));
			}
			// FeeInte is the fee paid minus the receivable balance, read from the subject chosen
			// by top business type and bank code.
			dPayMonyInte=rs1.getDouble("ActualPayAmount1")-dDaiCorpAmount;
			// For example, a fee paid of 300 against a receivable balance of 250 gives FeeInte 50.
			// If the balance exceeds the fee paid, the value is negative.
			InputPara = SetInputPara(InputPara, "FeeInte",dPayMonyInte); 
			
			//指定机构及业务品种取科目余额作为平均费用金额
			double sFeeAmount=0;
			// Only this bank code and business type post the subject balance as the average fee.
			// All others post 0.
			if(Balance.getBankCodeNo().equals("RL20150105000002") && Balance.getBusinessType().equals("1010160")){
				sFeeAmount=NumberTools.toDouble((LedgerGeneral.getBalance(Balance.getPutOutNo(), conn).get("240101001")).doubleValue());
			}
			InputPara = SetInputPara(InputPara, "AvgFeeAmt",sFeeAmount);
			// AvgInte is always 0 here.
			InputPara = SetInputPara(InputPara, "AvgInte", 0.0);	
			//计算实收表
			CalcAheadPay CalcAheadPay = new CalcAheadPay();
			CalcAheadPay.CalcBackBill(InputPara, Bill);
			//更新表
			CalcAheadPay.CalcLoanBackStatus(InputPara, Status);
			CalcAheadPay.CalcPreLoanBalance(InputPara, Balance);
			Status.InsertLoanBackStatus();
			
			Balance.UpdateLoanBalance();
			Bill.UpdateBackBill();
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",
					Balance).register("BackBill", Bill));
			// Bill is executed first, then the schedule, balance and ledger batches, all before
			// the general ledger refresh.
			Bill.executeBatch();
			Status.executeBatch();
			Balance.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(
					InputPara, "PutOutNo"), conn);
		}
		Bill.close();
		Status.close();
		Balance.close();
		Detail.close();
		General.close();
		//关闭结果集
		if (null != rs1) {
			rs1.close();
		}

		if (null != ps) {
			ps.close();
		}
	}
	/*
	*按交易码2005/2006处理减免金额的记账
	*/
	public void HandFreePayAmount(String TransNo,String BillNo,String sAccDate,Connection conn) throws Exception {

		// Posts waiver amounts for transactions 2005 and 2006. It inserts a new bill of type 15 or
		// 16 carrying the Free amounts from the type-21 source bill and posts the ledger entries.
		// No schedule or balance update is queued. The balance is only loaded to supply loan
		// attributes.
		String sPutOutNo="";
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		// The new bill number is drawn before the source bill is read, so a number is used up even
		// when no source bill is found.
		String sBillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		Bill.OpenUpdateBackBill(conn);
		Bill.OpenInsertBackBill(conn);
		Detail.OpenInsertLedgerDetail(conn);
		// General is opened with separate update and insert handles here, instead of
		// OpenUpAndInLedgerGeneral.
		General.OpenUpdateLedgerGeneral(conn);
		General.OpenInsertLedgerGeneral(conn);
		// Bill type 21 is matched here without a BillStatus filter.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"+
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){	
			// SerialNo is TransNo followed by the new bill number, so each call gets its own
			// serial number.
			String sSerialNo=TransNo+sBillNo;
			HashMap InputPara = new HashMap();
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",sBillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			InputPara = SetInputPara(InputPara,"DeductType","S");
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"STerm",rs.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum",rs.getInt("AheadNum"));
			// Transaction 2006 writes bill type 16 and 2005 writes type 15. For any other TransNo,
			// BillType and the Free amounts are not set.
			if(TransNo.equals("2006")){
				InputPara = SetInputPara(InputPara,"BillType","16");
				InputPara = SetInputPara(InputPara, "FreePayAmount", rs.getDouble("FreePayAmount"));
				InputPara = SetInputPara(InputPara, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				InputPara = SetInputPara(InputPara, "FreePayCorp", rs.getDouble("FreePayCorp"));
				InputPara = SetInputPara(InputPara, "FreePayInte", rs.getDouble("FreePayInte"));
				InputPara = SetInputPara(InputPara, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				InputPara = SetInputPara(InputPara, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}
			if(TransNo.equals("2005")){
				InputPara = SetInputPara(InputPara,"BillType","15");
				InputPara = SetInputPara(InputPara, "FreePayAmount", rs.getDouble("FreePayAmount"));
				InputPara = SetInputPara(InputPara, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				InputPara = SetInputPara(InputPara, "FreePayCorp", rs.getDouble("FreePayCorp"));
				InputPara = SetInputPara(InputPara, "FreePayInte", rs.getDouble("FreePayInte"));
				InputPara = SetInputPara(InputPara, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				InputPara = SetInputPara(InputPara, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}
			InputPara = SetInputPara(InputPara, "TranSchannel", rs.getString("Transchannel"));
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate"));
			InputPara = SetInputPara(InputPara,"SendDate",rs.getString("SendDate"));
			//getLoanBalance
			Balance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"),conn);
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
			InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
			InputPara = SetInputPara(InputPara,"BankCodeNo",Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());	
			
			//计算实收表
			CalcAheadPay CalcAheadPay = new CalcAheadPay();
			CalcAheadPay.CalcBackBill(InputPara, Bill);

			//插入实收表
			Bill.InsertBackBill();
			
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("BackBill",Bill).register("LoanBalance",Balance));
			
			//各值集的数据同步到数据库
			Bill.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"),conn);
		}
		Bill.close();
		Balance.close();
		Detail.close();
		General.close();
		//关闭结果集
		if (null != rs) {
			rs.close();
		}
		
		if (null != ps){
			ps.close();
		}
	}
	/*
	*IRR咨询费还款记账
	*/
	public void IRRHandPayConFee(String TransNo,String BillNo,String sAccDate,Connection conn) throws Exception {
		
		// Posts an IRR consult-fee repayment. It reads the unsettled source bill, inserts a new
		// bill under a new number with DeductType B, queues a balance update and posts the ledger
		// entries. There is no balance check before posting, unlike HandPayConFee.
		String sPutOutNo="";
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		
		Bill.OpenInsertBackBill(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){	
		//生成分录的传入参数
			String sSerialNo="",sBillNo="";
			// The new bill number also forms SerialNo, so the source bill keeps its own row
			// untouched.
			sBillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			sSerialNo=TransNo+sBillNo;
			HashMap InputPara = new HashMap();
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",sBillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			InputPara = SetInputPara(InputPara,"DeductType","B");
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"BillType",rs.getString("BillType"));
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate"));
			InputPara = SetInputPara(InputPara,"SendDate",rs.getString("SendDate"));
			//getLoanBalance
			Balance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"),conn);
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			// DisDate comes from the balance as well, alongside the usual loan attributes.
			InputPara = SetInputPara(InputPara,"DisDate",Balance.getDisDate());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
			InputPara = SetInputPara(InputPara,"BankCodeNo",Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			// ConsultFee is the fee due and ActualConsultFee the fee paid on the source bill.
			// CalcBackBill and LedgerDeal work from these two.
			InputPara = SetInputPara(InputPara, "ConsultFee", rs.getDouble("ConsultFee"));//应还咨询费
			InputPara = SetInputPara(InputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee"));//实还咨询费
			InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());	
			InputPara = SetInputPara(InputPara,"TranSchannel",rs.getString("transchannel"));	
			//计算实收表
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, Bill);
			//还款逻辑各表的更新
			Bill.InsertBackBill();
			Balance.UpdateLoanBalance();
			
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
			
			//各值集的数据同步到数据库
			Bill.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"),conn);
		}
		//值集关闭
		Bill.close();
		Detail.close();
		General.close();
		
		//关闭结果集
		if (null != rs) {
			rs.close();
		}
		
		if (null != ps){
			ps.close();
		}
	}
	
	/*
	*咨询费还款记账
	*/
	public void HandPayConFee(String TransNo,String BillNo,String sAccDate,Connection conn) throws Exception {
		
		// Posts a consult-fee repayment by updating the source bill in place (DeductType S). It
		// first checks that the bill's interest subject holds at least the fee paid, then queues
		// the balance update, posts the ledger entries and refreshes the general ledger.
		String sPutOutNo="";
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		
		Bill.OpenUpdateBackBill(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){	
			// Rejects the payment when the bill's interest subject holds less than the consult fee
			// paid.
			if (checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//生成分录的传入参数
			String sSerialNo="";
			// Because BillNo is the source bill number, SerialNo is fixed by TransNo and that
			// bill.
			sSerialNo=TransNo+BillNo;
			HashMap InputPara = new HashMap();
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			InputPara = SetInputPara(InputPara,"DeductType","S");
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"BillType",rs.getString("BillType"));
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate"));
			InputPara = SetInputPara(InputPara,"SendDate",rs.getString("SendDate"));
			//getLoanBalance
			Balance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"),conn);
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"DisDate",Balance.getDisDate());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
			InputPara = SetInputPara(InputPara,"BankCodeNo",Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara, "ConsultFee", rs.getDouble("ConsultFee"));//应还咨询费
			InputPara = SetInputPara(InputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee"));//实还咨询费
			InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());	 
			InputPara = SetInputPara(InputPara,"TranSchannel",rs.getString("transchannel"));   
			//计算实收表
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, Bill);
			//还款逻辑各表的更新
			Bill.UpdateBackBill();
			Balance.UpdateLoanBalance();
			
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
			
			//各值集的数据同步到数据库
			Bill.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"),conn);
		}
		//值集关闭
		Bill.close();
		Detail.close();
		General.close();
		
		//关闭结果集
		if (null != rs) {
			rs.close();
		}
		
		if (null != ps){
			ps.close();
		}
	}
	/*
	*IRR补交费用记账
	*/
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String sAccDate,Connection conn) throws Exception {
		
		// Posts a supplementary fee payment for an IRR loan from a settled source bill. Both the
		// consult fee and the PayAmount1 fee, due and paid, are passed. No subject balance is
		// checked before posting.
		String sPutOutNo="";
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		
		Bill.OpenUpdateBackBill(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		Bill.OpenInsertBackBill(conn);
		// Unlike the other handlers, this one reads an already settled bill (BillStatus '1'). It
		// inserts a type-00 entry whose BillNo is the serial number.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){	
			//生成分录的传入参数
			String sSerialNo="";
			// The same value serves as the new bill number and SerialNo. Running again for the
			// same source bill and transaction therefore produces the same number.
			sSerialNo=TransNo+BillNo;
			HashMap InputPara = new HashMap();
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",sSerialNo);
			InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			InputPara = SetInputPara(InputPara,"DeductType","S");
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"BillType","00");
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate")); 
			InputPara = SetInputPara(InputPara,"SendDate",rs.getString("SendDate"));
			//getLoanBalance
			Balance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"),conn);
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"DisDate",Balance.getDisDate());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
			InputPara = SetInputPara(InputPara,"BankCodeNo",Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara, "ConsultFee", rs.getDouble("ConsultFee"));
			InputPara = SetInputPara(InputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			InputPara = SetInputPara(InputPara, "PayAmount1", rs.getDouble("PayAmount1"));//应还费用
			InputPara = SetInputPara(InputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));//实还费用
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());   
			InputPara = SetInputPara(InputPara,"TranSchannel",rs.getString("transchannel"));
			//计算实收表
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, Bill);
			//还款逻辑各表的更新
			Bill.InsertBackBill();
			Balance.UpdateLoanBalance();
			
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
			
			//各值集的数据同步到数据库
			Bill.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"),conn);
		}
		//值集关闭
		Bill.close();
		Detail.close();
		General.close();
		
		//关闭结果集
		if (null != rs) {
			rs.close();
		}
		
		if (null != ps){
			ps.close();
		}
	}
	
	/*
	*补交费用记账
	*/
	public void HandPrePayConFee(String TransNo,String BillNo,String sAccDate,Connection conn) throws Exception {
		
		// Posts a supplementary fee payment by updating the unsettled source bill in place. Two
		// subject balance checks come first: one for the consult fee paid and one for the
		// PayAmount1 fee paid. The balance is updated and the ledger entries follow.
		String sPutOutNo="";
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
			
		Bill.OpenUpdateBackBill(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){	
			Balance.SetLoanBalance(rs.getString("PutOutNo"),conn);
			// Balance is loaded before the checks so the subject pair can be chosen by top
			// business type and bank code. Each check rejects the payment when its subject holds
			// less than the amount paid.
			if("020".equals(Balance.getTopBusinessType()) && "RL20151210000001".equals(Balance.getBankCodeNo())){
				// For example, a subject balance of 80 against a consult fee paid of 100 makes
				// checkBalance return true, and the payment is rejected before anything is queued.
				if (checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				if (checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			
			//生成分录的传入参数
			String sSerialNo="";
			// SerialNo is TransNo followed by the source bill number, and that bill is the row
			// UpdateBackBill rewrites.
			sSerialNo=TransNo+BillNo;
			HashMap InputPara = new HashMap();
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			InputPara = SetInputPara(InputPara,"DeductType","S");
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"BillType",rs.getString("BillType"));
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate")); 
			InputPara = SetInputPara(InputPara,"SendDate",rs.getString("SendDate"));
			//getLoanBalance
			Balance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"),conn);
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"DisDate",Balance.getDisDate());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
			InputPara = SetInputPara(InputPara,"BankCodeNo",Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara, "ConsultFee", rs.getDouble("ConsultFee"));
			InputPara = SetInputPara(InputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			InputPara = SetInputPara(InputPara, "PayAmount1", rs.getDouble("PayAmount1"));//应还费用
			InputPara = SetInputPara(InputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));//实还费用
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());   
			InputPara = SetInputPara(InputPara,"TranSchannel",rs.getString("transchannel"));
			//计算实收表
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, Bill);
			//还款逻辑各表的更新
			Bill.UpdateBackBill();
			Balance.UpdateLoanBalance();
			
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
			
			//各值集的数据同步到数据库
			Bill.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"),conn);
		}
		//值集关闭
		Bill.close();
		Detail.close();
		General.close();
		
		//关闭结果集
		if (null != rs) {
			rs.close();
		}
		
		if (null != ps){
			ps.close();
		}
	}

	private String getAccountNo(Connection con) throws Exception {
		// Next value of the SEQ_CLEAN sequence.
		return StringTools.getSequence(con, "SEQ_CLEAN");
	}

	//还款处理(不生成分录)
	public void HandPayAccDC(String TransNo,String BillNo,String sAccDate,Connection conn) throws Exception {
		
		// Updates the bill, status and balance only. No ledger entries are written, although the
		// general ledger refresh still runs.
		String sPutOutNo="";
		// Uses the same check as HandPayAcc against repeated entries, and CalcLoanBalance rather
		// than CalcLoanBalanceLoanStatus. No transaction-specific extras run.
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		Bill.OpenUpdateBackBill(conn);
		Status.OpenUpdateSql(conn);
		Status.OpenInsertLoanBackStatus(conn);
		Balance.OpenUpdateLoanBalance(conn);
		
		PreparedStatement ps = conn.prepareStatement(
				"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte" +
				",ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney " +
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String sSerialNo = TransNo + BillNo;
			HashMap InputPara = new HashMap();
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			InputPara = SetInputPara(InputPara, "DeductType", "S");
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"STerm",rs.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum",rs.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara,"BillType",rs.getString("BillType"));
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate"));
			InputPara = SetInputPara(InputPara,"SendDate",rs.getString("SendDate"));
			//getLoanBalance
			Balance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"),conn);
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
			InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
			//本息
			InputPara = SetInputPara(InputPara, "PayInte", rs.getDouble("PayInte"));
			InputPara = SetInputPara(InputPara, "ActualInte", rs.getDouble("ActualInte"));
			InputPara = SetInputPara(InputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			InputPara = SetInputPara(InputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			//本息逾期
			InputPara = SetInputPara(InputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			InputPara = SetInputPara(InputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			InputPara = SetInputPara(InputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			InputPara = SetInputPara(InputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			//罚息
			InputPara = SetInputPara(InputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			InputPara = SetInputPara(InputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			InputPara = SetInputPara(InputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			InputPara = SetInputPara(InputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			//其他费用
			InputPara = SetInputPara(InputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			InputPara = SetInputPara(InputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			InputPara = SetInputPara(InputPara, "BankCodeNo", Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara,"PayMoney",rs.getDouble("PayMoney"));
			InputPara = SetInputPara(InputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			
			//计算实收表
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, Bill);
            CalcLoanPay.CalcLoanBackStatus(InputPara, Status);
            CalcLoanPay.CalcLoanBalance(InputPara, Balance);			
            // The three updates are queued and then executed in the order bill, status, balance,
            // before the general ledger refresh.
            Status.UpdateSql();
			Bill.UpdateBackBill();
			Balance.UpdateLoanBalance();
			//各值集的数据同步到数据库
			Bill.executeBatch();
			Status.executeBatch();
			Balance.executeBatch();
			//总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"),conn);
		}
		
		//值集关闭
		Bill.close();
		Status.close();
		Balance.close();
		
		//关闭结果集
		if (null != rs) {
			rs.close();
		}
		
		if (null != ps){
			ps.close();
		}
	}	
	
	/**
	 * 批量扣款
	 * @param TransNo
	 * @param sDate
	 * @param conn
	 * @throws Exception
	 */
	public void BatchPayAcc(String TransNo,String sDate, Connection conn) throws Exception {
		// Uses return channel "10".
		BatchPayAcc(TransNo, sDate, "10", conn);
	}
	
	/**
	 * 批量扣款
	 * @param TransNo
	 * @param sDate
	 * @param ReturnChannel
	 * @param conn
	 * @throws Exception
	 */
	public void BatchPayAcc(String TransNo,String sDate,String ReturnChannel, Connection conn) throws Exception {
		// The date string is the prefix of every bill number made in this run.
		String sBillDate = DateTools.getStringDate(sDate);
		// The counter continues from the highest existing number with this prefix and an 8-digit
		// suffix. It rises once for each bill written.
		int iBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillDate, 8, conn);
		String sPutOutNo = "",sSerialNo = "",sBillNo = "",lastPutOutNo = "";
		// Bill numbers written since the last flush are collected here so that batchUpdateInteFine
		// can update their fines after the batches run.
		ArrayList sBillNoList = new ArrayList();
		int batchCount = 0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		// BillUpdate1 is a second BackBill handle, used only for the fine updates on bills already
		// inserted through Bill.
		BackBill BillUpdate1 = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		LoanBalance Balance = new LoanBalance();
		// DeductData removes each processed deduction row through its own batch.
		DeductData DeductData = new DeductData();
		Bill.OpenInsertBackBill(conn);
		BillUpdate1.OpenUpdateBackBill(conn);
		Status.OpenUpdateSql(conn);
		Balance.OpenUpdateLoanBalance(conn);
		DeductData.OpenDeleteDeductData(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		// ps is prepared once and rebound for each new loan.
		PreparedStatement ps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Deduction rows with a positive total, on loans with status 0 or 1 that are not
		// transferred. They are ordered by loan and term so each loan's balance is loaded once.
		PreparedStatement ps1 =conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ " +
				" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet Rs1 = ps1.executeQuery();
		try {
		while(Rs1.next()){	//扣款数据
			
			sPutOutNo = Rs1.getString("PutOutNo");
			// Balance carries the in-memory changes from earlier terms of the same loan. This
			// relies on the ORDER BY above.
			if (lastPutOutNo.equals("") || !lastPutOutNo.equals(sPutOutNo)) {
				ps.setString(1, sPutOutNo);
				ResultSet rs = ps.executeQuery();
				if(rs.next()){
					Balance.SetLoanBalance(rs);
				}
				rs.close();
				lastPutOutNo = sPutOutNo;
			}
			
			//扣款
			HashMap InputPara = new HashMap();
			
			double PayOverdueCorp = Rs1.getDouble("PayOverdueCorp");
			double ActualOverdueCorp = Rs1.getDouble("ActualOverdueCorp");
			
			double PayInte = Rs1.getDouble("PayInte");
			double ActualInte = Rs1.getDouble("ActualInte");
			double PayInnerInte = Rs1.getDouble("PayInnerInte");
			double ActualInnerInte = Rs1.getDouble("ActualInnerInte");
			double PayOutInte = Rs1.getDouble("PayOutInte");
			double ActualOutInte = Rs1.getDouble("ActualOutInte");
			
			double PayInnerInteFine = Rs1.getDouble("PayInnerInteFine");
			double ActualInnerInteFine = Rs1.getDouble("ActualInnerInteFine");
			double PayOutInteFine = Rs1.getDouble("PayOutInteFine");
			double ActualOutInteFine = Rs1.getDouble("ActualOutInteFine");
			
			double PayAmount1 = Rs1.getDouble("PayAmount1");
			double ActualPayAmount1 = Rs1.getDouble("ActualPayAmount1");
			// ActualAmount1 is the amount actually deducted, which the waterfall below spreads.
			// The row's ActualPayAmount1 and other Actual amounts serve as the upper limits for
			// each component.
			double ActualAmount1 = Rs1.getDouble("ActualAmount1");
			Rs1.getDouble("ActualAmount2");
			Rs1.getDouble("ActualAmount3");
			String sDeductAccNo = Rs1.getString("DeductAccNo");
			Rs1.getString("DeductAccNo1");
			Rs1.getString("DeductAccNo2");
			
			// These copies of the row's Actual amounts are the caps the waterfall consumes. Each
			// component receives at most its copy.
			double actualInteFine = ActualOutInteFine, actualInnerInteFine = ActualInnerInteFine, actualOutInte = ActualOutInte,
					actualInnerInte = ActualInnerInte, actualInte = ActualInte, actualOverdueCorp = ActualOverdueCorp;
			
			//初始化参数
			InputPara = SetInputPara(InputPara, "LoanTerm", Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara, "BusinessType", Balance.getBusinessType());
			InputPara = SetInputPara(InputPara, "PayCurrentCorp", Rs1.getDouble("PayCurrentCorp"), false);
			InputPara = SetInputPara(InputPara, "PayInte", PayInte);
			InputPara = SetInputPara(InputPara, "ActualCurrentCorp", Rs1.getDouble("ActualCurrentCorp"), false);
			InputPara = SetInputPara(InputPara, "PayDefaultCorp", Rs1.getDouble("PayDefaultCorp"), false);
			InputPara = SetInputPara(InputPara, "PayInnerInte", PayInnerInte, false);
			InputPara = SetInputPara(InputPara, "ActualDefaultCorp", Rs1.getDouble("ActualDefaultCorp"), false);
			InputPara = SetInputPara(InputPara, "PayOverdueCorp", PayOverdueCorp, false);
			InputPara = SetInputPara(InputPara, "PayOutInte", PayOutInte, false);
			InputPara = SetInputPara(InputPara, "PayInnerInteFine", PayInnerInteFine, false);
			InputPara = SetInputPara(InputPara, "PayOutInteFine", PayOutInteFine, false);
			InputPara = SetInputPara(InputPara, "OrgID", Balance.getOrgID(), false);
			InputPara = SetInputPara(InputPara, "GracePeriod", Balance.getGracePeriod(), false);
			InputPara = SetInputPara(InputPara, "TransNo", TransNo, false);
			// Each deduction is written as a new type-22 bill with DeductType B and the channel
			// passed in.
			InputPara = SetInputPara(InputPara, "BillType", "22", false);
			InputPara = SetInputPara(InputPara, "AccountFlag", Rs1.getString("AccountFlag"), false);
			InputPara = SetInputPara(InputPara, "AccDate", sDate, false);
			InputPara = SetInputPara(InputPara, "DeductType", "B", false);
			InputPara = SetInputPara(InputPara, "ReturnChannel", ReturnChannel, false);
			InputPara = SetInputPara(InputPara, "PutOutNo", sPutOutNo, false);
			InputPara = SetInputPara(InputPara, "STerm", Rs1.getInt("STerm"), false);
			InputPara = SetInputPara(InputPara, "AheadNum", Rs1.getInt("AheadNum"), false);
			InputPara = SetInputPara(InputPara, "PayDate", Rs1.getString("PayDate"), false);
			InputPara = SetInputPara(InputPara, "Currency", Balance.getCurrency(), false);
			InputPara = SetInputPara(InputPara, "DeductAccNo1", "", false);
			InputPara = SetInputPara(InputPara, "DeductAccNo2", "", false);
			InputPara = SetInputPara(InputPara, "PayAmount1", PayAmount1, false);
			
			double actualAmount1 = ActualAmount1, actualPayAmount1 = ActualPayAmount1 ,actualPayAmount = 0.0;
			//实扣金额依次冲抵费用、罚息、利息和逾期本金
			if(actualAmount1 > 0 ) {
				// The bill number advances only when something was deducted. A zero row still has
				// its deduction data deleted below.
				iBillNo++;	
				sBillNo = sBillDate + NumberTools.lPad(iBillNo, 8, '0');					//还款流水号(对账表流水号)
				sSerialNo = TransNo + sBillNo;										//总对账流水号(总对账表流水号)
				// Worked example: 100 deducted against a fee of 20, outer fine 5, inner fine 0,
				// outer interest 0, inner interest 10, interest 40 and overdue principal 50. That
				// posts 20, 5, 0, 0, 10 and 40, and the last 25 goes to overdue principal.
				if(actualAmount1 > actualPayAmount1){
					actualPayAmount = actualAmount1 - actualPayAmount1;
					InputPara = SetInputPara(InputPara, "ActualPayAmount1",actualPayAmount1);
					actualPayAmount1 = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualPayAmount1",actualAmount1);
					actualPayAmount1 =actualPayAmount1-actualAmount1 ;
					actualPayAmount = 0.0;
				}           		
				if( actualPayAmount > actualInteFine){
					actualPayAmount = actualPayAmount - actualInteFine;
					InputPara = SetInputPara(InputPara, "ActualOutInteFine",actualInteFine);
					actualInteFine = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualOutInteFine",actualPayAmount);
					actualInteFine =  actualInteFine - actualPayAmount;
					actualPayAmount = 0.0;
				}
				if( actualPayAmount > actualInnerInteFine){
					actualPayAmount = actualPayAmount - actualInnerInteFine;
					InputPara = SetInputPara(InputPara, "ActualInnerInteFine",actualInnerInteFine);
					actualInnerInteFine = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualInnerInteFine",actualPayAmount);
					actualInnerInteFine =  actualInnerInteFine - actualPayAmount;
					actualPayAmount = 0.0;
				}
				if( actualPayAmount > actualOutInte){
					actualPayAmount = actualPayAmount - actualOutInte;
					InputPara = SetInputPara(InputPara, "ActualOutInte",actualOutInte);
					actualOutInte = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualOutInte",actualPayAmount);
					actualOutInte =  actualOutInte - actualPayAmount;
					actualPayAmount = 0.0;
				}
				if( actualPayAmount > actualInnerInte){
					actualPayAmount = actualPayAmount - actualInnerInte;
					InputPara = SetInputPara(InputPara, "ActualInnerInte",actualInnerInte);
					actualInnerInte = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualInnerInte",actualPayAmount);
					actualInnerInte =  actualInnerInte - actualPayAmount;
					actualPayAmount = 0.0;
				}
				if( actualPayAmount > actualInte){
					actualPayAmount = actualPayAmount - actualInte;
					InputPara = SetInputPara(InputPara, "ActualInte",actualInte);
					actualInte = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualInte",actualPayAmount);
					actualInte =  actualInte - actualPayAmount;
					actualPayAmount = 0.0;
				}
				// Anything above the overdue principal stays in actualPayAmount and is not passed
				// on.
				if( actualPayAmount > actualOverdueCorp){
					actualPayAmount = actualPayAmount - actualOverdueCorp;
					InputPara = SetInputPara(InputPara, "ActualOverdueCorp",actualOverdueCorp);
					actualOverdueCorp = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualOverdueCorp",actualPayAmount);
					actualOverdueCorp =  actualOverdueCorp - actualPayAmount;
					actualPayAmount = 0.0;
				}
				InputPara = SetInputPara(InputPara, "BillNo", sBillNo, false);
				InputPara = SetInputPara(InputPara, "SerialNo", sSerialNo, false);
				InputPara = SetInputPara(InputPara, "DeductAccNo", sDeductAccNo, false);
				// LoanBalance is the normal plus overdue balance before CalcLoanBalance below
				// applies this bill. Earlier terms of the same loan in this run are already
				// included.
				InputPara = SetInputPara(InputPara, "LoanBalance", Balance.getNormalBalance()+Balance.getOverDueBalance(), false);
				InputPara = SetInputPara(InputPara, "OverDueInte", Rs1.getDouble("OverDueInte"), false);
				//计算实收表
				CalcLoanPay CalcLoanPay = new CalcLoanPay();
				// The bill, schedule and balance are computed first. LedgerDeal posts from the
				// same InputPara, and only then are the inserts and updates queued.
				CalcLoanPay.CalcBackBill(InputPara, Bill);
	            CalcLoanPay.CalcLoanBackStatus(InputPara, Status);
	            CalcLoanPay.CalcLoanBalance(InputPara, Balance);
				
				//还款分录的账务处理
				LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
				Bill.InsertBackBill();
	            Status.UpdateSql();
				Balance.UpdateLoanBalance();
				sBillNoList.add(sBillNo);
				batchCount ++;
			}	

			// The deduction row is deleted even when nothing was deducted. STerm and AheadNum come
			// from the parameters set above.
			DeductData.DeleteDeductData(sPutOutNo, getIntInputPara(InputPara, "STerm"), getIntInputPara(InputPara, "AheadNum"), Rs1.getString("AccountFlag"));

			
			// Every 500 bills, the batches are flushed and the fine updates for those bill numbers
			// are applied. Then the work is committed, so a later failure rolls back only the work
			// since that commit.
			if (batchCount >=500) {
				batchCount =0;
				//各值集的数据同步到数据库
				Bill.executeBatch();
				Status.executeBatch();
				Balance.executeBatch();
				DeductData.executeBatch();
				Detail.executeBatch();
				General.executeBatch();
				BillUpdate1.batchUpdateInteFine(sBillNoList, conn);
				conn.commit();
				sBillNoList.clear();
			}
		}

		// The last partial group is flushed and its fines updated the same way, then everything is
		// committed.
		Bill.executeBatch();
		Status.executeBatch();
		Balance.executeBatch();
		DeductData.executeBatch();
		Detail.executeBatch();
		General.executeBatch();
		BillUpdate1.batchUpdateInteFine(sBillNoList, conn);
		sBillNoList.clear();
		conn.commit();
		//关闭
		Bill.close();
		BillUpdate1.close();
		Status.close();
		Balance.close();
		DeductData.close();
		Detail.close();
		General.close();
		Rs1.close();
		ps.close();
		ps1.close();
		}catch(Exception e){
            conn.rollback();
            throw e;
		}
	}
	
	/**
	 * Transmodle为2的借据按还款日批量记账
	 * @param TransNo
	 * @param sDate
	 * @param conn
	 * @throws Exception
	 */
	public void BatchPayAccLF(String TransNo,String sDate, Connection conn) throws Exception {
		// Books every term of a Transmodle-2 loan that falls due on sDate. Each term with a
		// positive fee due gets a new type-11 bill whose components come from the same waterfall
		// as BatchPayAcc, with the fee due as the amount. The balance is updated, ledger entries
		// are posted, and the work is committed every 500 bills.
		String sBillDate = DateTools.getStringDate(sDate);
		int iBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillDate, 8, conn);
		String sPutOutNo = "",sSerialNo = "",sBillNo = "",lastPutOutNo = "";
		ArrayList sBillNoList = new ArrayList();
		int batchCount = 0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		BackBill BillUpdate1 = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		LoanBalance Balance = new LoanBalance();
		Bill.OpenInsertBackBill(conn);
		BillUpdate1.OpenUpdateBackBill(conn);
		Status.OpenUpdateSql(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// Transmodle-2 loans with a term due on sDate and status 0, 1 or 10. The rows are not
		// ordered, so a loan whose rows are not adjacent is reloaded each time it reappears.
		PreparedStatement ps1 =conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		// sDate is the only parameter. Every loan with a term due on that date is included.
		ps1.setString(1, sDate);
		ResultSet Rs1 = ps1.executeQuery();
		try {
		while(Rs1.next()){
			
			sPutOutNo = Rs1.getString("PutOutNo");
			if (lastPutOutNo.equals("") || !lastPutOutNo.equals(sPutOutNo)) {
				ps.setString(1, sPutOutNo);
				ResultSet rs = ps.executeQuery();
				if(rs.next()){
					Balance.SetLoanBalance(rs);
				}
				rs.close();
				lastPutOutNo = sPutOutNo;
			}
			
			//扣款
			HashMap InputPara = new HashMap();
			
			double PayOverdueCorp = Rs1.getDouble("PayOverdueCorp");
			double ActualOverdueCorp = Rs1.getDouble("ActualOverdueCorp");
			
			double PayInte = Rs1.getDouble("PayInte");
			double ActualInte = Rs1.getDouble("ActualInte");
			double PayInnerInte = Rs1.getDouble("PayInnerInte");
			double ActualInnerInte = Rs1.getDouble("ActualInnerInte");
			double PayOutInte = Rs1.getDouble("PayOutInte");
			double ActualOutInte = Rs1.getDouble("ActualOutInte");
			
			double PayInnerInteFine = Rs1.getDouble("PayInnerInteFine");
			double ActualInnerInteFine = Rs1.getDouble("ActualInnerInteFine");
			double PayOutInteFine = Rs1.getDouble("PayOutInteFine");
			double ActualOutInteFine = Rs1.getDouble("ActualOutInteFine");
			
			double PayAmount1 = Rs1.getDouble("PayAmount1");
			double ActualPayAmount1 = Rs1.getDouble("ActualPayAmount1");
			
			double actualInteFine = ActualOutInteFine, actualInnerInteFine = ActualInnerInteFine, actualOutInte = ActualOutInte,
					actualInnerInte = ActualInnerInte, actualInte = ActualInte, actualOverdueCorp = ActualOverdueCorp;
			
			InputPara = SetInputPara(InputPara, "LoanTerm", Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara, "BusinessType", Balance.getBusinessType());
			InputPara = SetInputPara(InputPara, "PayInte", PayInte);
			InputPara = SetInputPara(InputPara, "PayInnerInte", PayInnerInte);
			InputPara = SetInputPara(InputPara, "PayOutInte", PayOutInte);
			InputPara = SetInputPara(InputPara, "PayOverdueCorp", PayOverdueCorp);
			InputPara = SetInputPara(InputPara, "PayInnerInteFine", PayInnerInteFine);
			InputPara = SetInputPara(InputPara, "PayOutInteFine", PayOutInteFine);
			InputPara = SetInputPara(InputPara, "OrgID", Balance.getOrgID());
			InputPara = SetInputPara(InputPara, "GracePeriod", Balance.getGracePeriod());
			InputPara = SetInputPara(InputPara, "TransNo", TransNo);
			// Written as bill type 11 with DeductType B. SendDate below is the current timestamp.
			InputPara = SetInputPara(InputPara, "BillType", "11");
			InputPara = SetInputPara(InputPara, "AccDate", sDate);
			InputPara = SetInputPara(InputPara, "DeductType", "B");
			InputPara = SetInputPara(InputPara, "PutOutNo", sPutOutNo);
			InputPara = SetInputPara(InputPara, "STerm", Rs1.getInt("STerm"));
			InputPara = SetInputPara(InputPara, "AheadNum", Rs1.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara, "PayDate", Rs1.getString("PayDate"));
			InputPara = SetInputPara(InputPara, "Currency", Balance.getCurrency());
			InputPara = SetInputPara(InputPara, "PayAmount1", PayAmount1);
			InputPara = SetInputPara(InputPara, "BankCodeNo", Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			InputPara = SetInputPara(InputPara, "SendDate", StringFunction.getTodayNow());
			
			//指定机构及业务品种按剩余期数平摊科目余额
			double sFeeAmount = 0.0;
			// Spreads the subject balance over the remaining terms. For example, 600 with CTerm 12
			// and STerm 9 gives 200. It stays 0 when no terms remain.
			if("RL20150105000002".equals(Balance.getBankCodeNo()) && "1010160".equals(Balance.getBusinessType())){
				double dFeeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(Balance.getPutOutNo(),
						conn).get("240101001")).doubleValue());
				int iLeftTerm = Balance.getCTerm() - Rs1.getInt("STerm");
				if(Balance.getBusinessType().equals("1010160") && iLeftTerm != 0){
					sFeeAmount = dFeeBalance / iLeftTerm;
				}
			}
			InputPara = SetInputPara(InputPara, "AvgFeeAmt", sFeeAmount);
			
			// Here the amount applied is the fee due (PayAmount1), run through the same waterfall
			// as in BatchPayAcc.
			double actualAmount1 = PayAmount1, actualPayAmount1 = ActualPayAmount1,actualPayAmount = 0.0;
			//应还费用依次冲抵费用、罚息、利息和逾期本金
			if(actualAmount1 > 0 ) {
				iBillNo++;	
				sBillNo = sBillDate + NumberTools.lPad(iBillNo, 8, '0');					//还款流水号(对账表流水号)
				sSerialNo = TransNo + sBillNo;										//总对账流水号(总对账表流水号)
				// For example, a fee due of 30 with a schedule ActualPayAmount1 of 10 posts 10 as
				// the fee and carries 20 into the fines and interest.
				if(actualAmount1 > actualPayAmount1){
					actualPayAmount = actualAmount1 - actualPayAmount1;
					InputPara = SetInputPara(InputPara, "ActualPayAmount1",actualPayAmount1);
					actualPayAmount1 = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualPayAmount1",actualAmount1);
					actualPayAmount1 =actualPayAmount1-actualAmount1 ;
					actualPayAmount = 0.0;
				}           		
				if( actualPayAmount > actualInteFine){
					actualPayAmount = actualPayAmount - actualInteFine;
					InputPara = SetInputPara(InputPara, "ActualOutInteFine",actualInteFine);
					actualInteFine = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualOutInteFine",actualPayAmount);
					actualInteFine =  actualInteFine - actualPayAmount;
					actualPayAmount = 0.0;
				}
				if( actualPayAmount > actualInnerInteFine){
					actualPayAmount = actualPayAmount - actualInnerInteFine;
					InputPara = SetInputPara(InputPara, "ActualInnerInteFine",actualInnerInteFine);
					actualInnerInteFine = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualInnerInteFine",actualPayAmount);
					actualInnerInteFine =  actualInnerInteFine - actualPayAmount;
					actualPayAmount = 0.0;
				}
				if( actualPayAmount > actualOutInte){
					actualPayAmount = actualPayAmount - actualOutInte;
					InputPara = SetInputPara(InputPara, "ActualOutInte",actualOutInte);
					actualOutInte = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualOutInte",actualPayAmount);
					actualOutInte =  actualOutInte - actualPayAmount;
					actualPayAmount = 0.0;
				}
				if( actualPayAmount > actualInnerInte){
					actualPayAmount = actualPayAmount - actualInnerInte;
					InputPara = SetInputPara(InputPara, "ActualInnerInte",actualInnerInte);
					actualInnerInte = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualInnerInte",actualPayAmount);
					actualInnerInte =  actualInnerInte - actualPayAmount;
					actualPayAmount = 0.0;
				}
				if( actualPayAmount > actualInte){
					actualPayAmount = actualPayAmount - actualInte;
					InputPara = SetInputPara(InputPara, "ActualInte",actualInte);
					actualInte = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualInte",actualPayAmount);
					actualInte =  actualInte - actualPayAmount;
					actualPayAmount = 0.0;
				}
				if( actualPayAmount > actualOverdueCorp){
					actualPayAmount = actualPayAmount - actualOverdueCorp;
					InputPara = SetInputPara(InputPara, "ActualOverdueCorp",actualOverdueCorp);
					actualOverdueCorp = 0.0;
				}else{
					InputPara = SetInputPara(InputPara, "ActualOverdueCorp",actualPayAmount);
					actualOverdueCorp =  actualOverdueCorp - actualPayAmount;
					actualPayAmount = 0.0;
				}
				
				InputPara = SetInputPara(InputPara, "BillNo", sBillNo);
				InputPara = SetInputPara(InputPara, "SerialNo", sSerialNo);
				//计算实收表
				CalcLoanPay CalcLoanPay = new CalcLoanPay();
				CalcLoanPay.CalcBackBill(InputPara, Bill);
	            // CalcLoanBalance applies this bill to the in-memory balance, which later terms of
	            // the same loan build on while the loan number stays the same.
	            CalcLoanPay.CalcLoanBalance(InputPara, Balance);
				
				//还款分录的账务处理
				LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
				
				Bill.InsertBackBill();
	            Status.UpdateSql();
				Balance.UpdateLoanBalance();
				// The number is kept for the fine update run at the next flush.
				sBillNoList.add(sBillNo);
				batchCount ++;
			}	

			
			if (batchCount >=500) {
				batchCount =0;
				//各值集的数据同步到数据库
				Bill.executeBatch();
				Status.executeBatch();
				Balance.executeBatch();
				Detail.executeBatch();
				General.executeBatch();
				BillUpdate1.batchUpdateInteFine(sBillNoList, conn);
				conn.commit();
				sBillNoList.clear();
			}
		}

		Bill.executeBatch();
		Status.executeBatch();
		Balance.executeBatch();
		Detail.executeBatch();
		General.executeBatch();
		BillUpdate1.batchUpdateInteFine(sBillNoList, conn);
		sBillNoList.clear();
		conn.commit();
		//关闭
		Bill.close();
		BillUpdate1.close();
		Status.close();
		Balance.close();
		Detail.close();
		General.close();
		Rs1.close();
		ps.close();
		ps1.close();
		}catch(Exception e){
            conn.rollback();
            throw e;
		}
	}
	
	/**
	 * 按期次批量记账(Transmodle为3、4)
	 * @param TransNo
	 * @param putOutNo
	 * @param hInputPara
	 * @param TranSchannel
	 * @param conn
	 * @throws Exception 
	 */
	public void BatchPayAccSZ(String TransNo, String putOutNo, HashMap<String, String> hInputPara,String TranSchannel,
			Connection conn) throws Exception {
		// The keys "Sterm", "ACCDATE" and "TranSchannel" are case-sensitive. The channel is taken
		// from this map.
		String sTerm = DataConvert.toString(hInputPara.get("Sterm"));
		String sDate = DataConvert.toString(hInputPara.get("ACCDATE"));
		String tranchannel = DataConvert.toString(hInputPara.get("TranSchannel"));
		// The date comes from the ACCDATE key, and its string form prefixes the bill numbers.
		String sBillDate = DateTools.getStringDate(sDate);
		int iBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillDate, 8, conn);
		String sPutOutNo = "",sSerialNo = "",sBillNo = "";
		int batchCount = 0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		LoanBalance Balance = new LoanBalance();
		Bill.OpenInsertBackBill(conn);
		Status.OpenUpdateSql(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement ps1 =conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		// The term and loan number select the schedule rows of one term of one loan, and only for
		// Transmodle 3 or 4 loans with status 0 or 1.
		ps1.setString(1, sTerm);
		ps1.setString(2, putOutNo);
		ResultSet Rs1 = ps1.executeQuery();
		try {
		// Loan_Balance is reloaded on every row, and a new bill number is drawn for each term row.
		while(Rs1.next()){
			
			sPutOutNo = Rs1.getString("PutOutNo");

			ps.setString(1, sPutOutNo);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
					Balance.SetLoanBalance(rs);
			}
			rs.close();
			
			//扣款
			HashMap InputPara = new HashMap();
			//参数的转换
			iBillNo++;
			sBillNo = sBillDate + NumberTools.lPad(iBillNo, 8, '0');				//还款流水号(对账表流水号)
			sSerialNo = TransNo + sBillNo;										//总对账流水号(总对账表流水号)
			
			InputPara = SetInputPara(InputPara, "BillNo", sBillNo);
			InputPara = SetInputPara(InputPara, "SerialNo", sSerialNo);
			InputPara = SetInputPara(InputPara, "LoanTerm", Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara, "BusinessType", Balance.getBusinessType());
			InputPara = SetInputPara(InputPara, "OrgID", Balance.getOrgID());
			InputPara = SetInputPara(InputPara, "GracePeriod", Balance.getGracePeriod());			
			InputPara = SetInputPara(InputPara, "TransNo", TransNo);
			InputPara = SetInputPara(InputPara, "BillType", "11");
			InputPara = SetInputPara(InputPara, "AccDate", sDate);
			InputPara = SetInputPara(InputPara, "DeductType", "B");
			InputPara = SetInputPara(InputPara, "PutOutNo", sPutOutNo);
			InputPara = SetInputPara(InputPara, "STerm", Rs1.getInt("STerm"));
			InputPara = SetInputPara(InputPara, "AheadNum", Rs1.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara, "PayDate", Rs1.getString("PayDate"));
			InputPara = SetInputPara(InputPara, "Currency", Balance.getCurrency());
			InputPara = SetInputPara(InputPara, "BankCodeNo", Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			InputPara = SetInputPara(InputPara, "SendDate",StringFunction.getTodayNow());
			// The amounts passed are only the dc columns of the schedule row. No split is computed
			// here, and CalcBackBill works from them directly.
			InputPara = SetInputPara(InputPara, "dcPayCorp", Rs1.getDouble("dcPayCorp"));
			InputPara = SetInputPara(InputPara, "dcActualCorp", Rs1.getDouble("dcActualCorp"));
			InputPara = SetInputPara(InputPara, "dcPayInte", Rs1.getDouble("dcPayInte"));
			InputPara = SetInputPara(InputPara, "dcActualInte", Rs1.getDouble("dcActualInte"));
			InputPara = SetInputPara(InputPara, "dcPayInnerFine", Rs1.getDouble("dcPayInnerFine"));
			InputPara = SetInputPara(InputPara, "dcActualInnerFine", Rs1.getDouble("dcActualInnerFine"));
			InputPara = SetInputPara(InputPara, "dcPayOutFine", Rs1.getDouble("dcPayOutFine"));
			InputPara = SetInputPara(InputPara, "dcActualOutFine", Rs1.getDouble("dcActualOutFine"));
			InputPara = SetInputPara(InputPara, "dcPayDate", Rs1.getString("dcPayDate"));
			InputPara = SetInputPara(InputPara, "dcStatus", Rs1.getString("dcStatus"));
			InputPara = SetInputPara(InputPara, "TranSchannel", tranchannel);
							
			//计算实收表
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, Bill);
			
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
			
			// The inserts and updates are queued after LedgerDeal has posted from the same
			// InputPara.
			Bill.InsertBackBill();
            Status.UpdateSql();
			Balance.UpdateLoanBalance();
			
			batchCount ++;
			// batchCount rises once per schedule row, so the batches are flushed and committed
			// every 500 rows.
			if (batchCount >=500) {
				batchCount =0;
				//各值集的数据同步到数据库
				Bill.executeBatch();
				Status.executeBatch();
				Balance.executeBatch();
				Detail.executeBatch();
				General.executeBatch();
				conn.commit();
			}
		}

		Bill.executeBatch();
		Status.executeBatch();
		Balance.executeBatch();
		Detail.executeBatch();
		General.executeBatch();
		conn.commit();
		//关闭
		Bill.close();
		Status.close();
		Balance.close();
		Detail.close();
		General.close();
		Rs1.close();
		ps.close();
		ps1.close();
		}catch(Exception e){
            conn.rollback();
            throw e;
		}
	}
	/**
	 * IRR按期次批量记账(Transmodle为3、4)
	 * @param TransNo
	 * @param putOutNo
	 * @param hInputPara
	 * @param TranSchannel
	 * @param conn
	 * @throws Exception 
	 */
	public void IRRBatchPayAccSZ(String TransNo, String putOutNo, HashMap<String, String> hInputPara,String TranSchannel,
			Connection conn) throws Exception {
		// Same selection as BatchPayAccSZ, but each row becomes a type-04 bill with PayCorpInte,
		// and only the bill insert and ledger entries are queued. No schedule or balance update is
		// queued.
		String sTerm = DataConvert.toString(hInputPara.get("Sterm"));
		String sDate = DataConvert.toString(hInputPara.get("ACCDATE"));
		String tranchannel = DataConvert.toString(hInputPara.get("TranSchannel"));
		String sBillDate = DateTools.getStringDate(sDate);
		int iBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillDate, 8, conn);
		String sPutOutNo = "",sSerialNo = "",sBillNo = "";
		int batchCount = 0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		LoanBalance Balance = new LoanBalance();
		Bill.OpenInsertBackBill(conn);
		Status.OpenUpdateSql(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		// General is opened for update only here, not with OpenUpAndInLedgerGeneral.
		General.OpenUpdateLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement ps1 =conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps1.setString(1, sTerm);
		ps1.setString(2, putOutNo);
		ResultSet Rs1 = ps1.executeQuery();
		try {
		while(Rs1.next()){
			
			sPutOutNo = Rs1.getString("PutOutNo");
			ps.setString(1, sPutOutNo);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
					Balance.SetLoanBalance(rs);
			}
			rs.close();
			//扣款
			HashMap InputPara = new HashMap();
			//参数的转换
			iBillNo++;
			sBillNo = sBillDate + NumberTools.lPad(iBillNo, 8, '0');				//还款流水号(对账表流水号)
			sSerialNo = TransNo + sBillNo;										//总对账流水号(总对账表流水号)
			
			InputPara = SetInputPara(InputPara, "BillNo", sBillNo);
			InputPara = SetInputPara(InputPara, "SerialNo", sSerialNo);
			InputPara = SetInputPara(InputPara, "LoanTerm", Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara, "BusinessType", Balance.getBusinessType());
			InputPara = SetInputPara(InputPara, "OrgID", Balance.getOrgID());
			InputPara = SetInputPara(InputPara, "GracePeriod", Balance.getGracePeriod());			
			InputPara = SetInputPara(InputPara, "TransNo", TransNo);
			// Written as bill type 04. PayCorpInte is dcPayCorp plus dcPayInte.
			InputPara = SetInputPara(InputPara, "BillType", "04");
			InputPara = SetInputPara(InputPara, "AccDate", sDate);
			InputPara = SetInputPara(InputPara, "DeductType", "B");
			InputPara = SetInputPara(InputPara, "PutOutNo", sPutOutNo);
			InputPara = SetInputPara(InputPara, "STerm", Rs1.getInt("STerm"));
			InputPara = SetInputPara(InputPara, "AheadNum", Rs1.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara, "PayDate", Rs1.getString("PayDate"));
			InputPara = SetInputPara(InputPara, "Currency", Balance.getCurrency());
			InputPara = SetInputPara(InputPara, "BankCodeNo", Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			InputPara = SetInputPara(InputPara, "SendDate",StringFunction.getTodayNow());
			InputPara = SetInputPara(InputPara, "dcPayCorp", Rs1.getDouble("dcPayCorp"));
			InputPara = SetInputPara(InputPara, "dcActualCorp", Rs1.getDouble("dcActualCorp"));
			InputPara = SetInputPara(InputPara, "dcPayInte", Rs1.getDouble("dcPayInte"));
			InputPara = SetInputPara(InputPara, "dcActualInte", Rs1.getDouble("dcActualInte"));
			InputPara = SetInputPara(InputPara, "dcPayInnerFine", Rs1.getDouble("dcPayInnerFine"));
			InputPara = SetInputPara(InputPara, "dcActualInnerFine", Rs1.getDouble("dcActualInnerFine"));
			InputPara = SetInputPara(InputPara, "dcPayOutFine", Rs1.getDouble("dcPayOutFine"));
			InputPara = SetInputPara(InputPara, "dcActualOutFine", Rs1.getDouble("dcActualOutFine"));
			InputPara = SetInputPara(InputPara, "dcPayDate", Rs1.getString("dcPayDate"));
			InputPara = SetInputPara(InputPara, "dcStatus", Rs1.getString("dcStatus"));
			InputPara = SetInputPara(InputPara, "TranSchannel", tranchannel);
			InputPara = SetInputPara(InputPara, "PayCorpInte", Rs1.getDouble("dcPayCorp")+Rs1.getDouble("dcPayInte"));
								
			//计算实收表
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, Bill);
			
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
			
			// Only the bill insert is queued. The Status and Balance batches executed below carry
			// nothing queued by this method.
			Bill.InsertBackBill();
			
			batchCount ++;
			if (batchCount >=500) {
				batchCount =0;
				//各值集的数据同步到数据库
				Bill.executeBatch();
				Status.executeBatch();
				Balance.executeBatch();
				Detail.executeBatch();
				General.executeBatch();
				conn.commit();
			}
		}

		Bill.executeBatch();
		Status.executeBatch();
		Balance.executeBatch();
		Detail.executeBatch();
		General.executeBatch();
		conn.commit();
		//关闭
		Bill.close();
		Status.close();
		Balance.close();
		Detail.close();
		General.close();
		Rs1.close();
		ps.close();
		ps1.close();
		}catch(Exception e){
            conn.rollback();
            throw e;
		}
	}
	
	/**
	 * 对次日到期的期次批量记账
	 * @param TransNo
	 * @param sDate
	 * @param conn
	 * @throws Exception 
	 */
	public void BatchPayAvgLF(String TransNo,String sDate, Connection conn) throws Exception {
		
		// Books, one day ahead, every term due on the day after sDate that is neither settled nor
		// already booked as a settled type-02 bill. For each term it works out the overdue days
		// and fills the fee values from the schedule. It then writes a type-02 bill with a fixed
		// number and posts the ledger entries. The work is committed every 500 rows.
		String sPutOutNo = "",sSerialNo = "",sBillNo = "",sBankCodeNo="",sBusinessType="",sPayDate="",sRelativeDate2="";
		String sOrgID="";
		String sActualContinuity = "";
		int batchCount=0,sSTerm=0,sAheadNum=0;
		double sFeeDeferredValue=0,sFeeInte=0,sPayInte=0,sOverdueCorp=0,sConFee=0,sCashFlow=0;
		// sPayDate is the string form of sDate, used only inside the bill number.
		sPayDate = DateTools.getStringDate(sDate);
		// sRelativeDate2 is the day after sDate. Both the selected pay date and the overdue-day
		// cutoff use it.
		sRelativeDate2 = DateTools.getRelativeDate(sDate,"D",1);
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		LoanBalance Balance = new LoanBalance();
		Bill.OpenInsertBackBill(conn);
		Status.OpenUpdateSql(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		
		//查询借据最早的未结清还款日
		String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+sRelativeDate2+"' ";
		// Terms due tomorrow that are not settled and have no settled type-02 bill yet. This means
		// a second run on the same day skips terms already booked.
		PreparedStatement ps1 =conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,"+
			   "ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		ps1.setString(1, sRelativeDate2);
		ResultSet rs1 = ps1.executeQuery();
		GetLedgerDetailList GetLedgerDetailList=new GetLedgerDetailList();
		try{
			while(rs1.next()){				
				// batchCount rises for every row, so the modulo test below commits after each
				// 500th row.
				batchCount ++;

				sActualContinuity = "";
				//计算逾期天数
				PreparedStatement pstmt1 = null;
				// The earliest-unpaid lookup is prepared, run and closed for every row.
				pstmt1 = conn.prepareStatement(sql);
				pstmt1.setString(1, rs1.getString("putoutno"));
				ResultSet rs11 =pstmt1.executeQuery();
				if(rs11.next()){
					sActualContinuity = DataConvert.toString(rs11.getString("PayDate"));
				}
				rs11.close();
				pstmt1.close();
				if (sActualContinuity == "") {//无未结清期次时取次日
					sActualContinuity = sRelativeDate2;
				}
				// Overdue days up to tomorrow, counted from the earliest unpaid pay date. It is 0
				// when nothing is unpaid.
				int iDays = DateTools.getDays(sActualContinuity, sRelativeDate2);
				Balance.SetLoanBalance(rs1.getString("putoutno"),conn);		
				sPutOutNo=rs1.getString("putoutno");
				sBankCodeNo=rs1.getString("bankcodeno");
				sBusinessType=rs1.getString("businesstype");
				sOrgID=rs1.getString("orgid");
				sSTerm=rs1.getInt("sterm");
				sAheadNum=rs1.getInt("aheadnum");
				sCashFlow=rs1.getDouble("cashflow");
				sFeeDeferredValue=rs1.getDouble("feedeferredvalue");
				sFeeInte=rs1.getDouble("feeinte");			
				sConFee=rs1.getDouble("confee");
				sPayInte=rs1.getDouble("payinte");
				sOverdueCorp=rs1.getDouble("payoverduecorp");

				//扣款
				HashMap InputPara = new HashMap();
				//参数的转换
				InputPara = SetInputPara(InputPara, "LoanTerm", Balance.getLoanTerm());
				InputPara = SetInputPara(InputPara, "BusinessType", Balance.getBusinessType());
				InputPara = SetInputPara(InputPara, "OrgID", Balance.getOrgID());
				InputPara = SetInputPara(InputPara, "GracePeriod", Balance.getGracePeriod());			
				InputPara = SetInputPara(InputPara, "TransNo", TransNo);
				InputPara = SetInputPara(InputPara, "BillType", "02");
				// AccDate is sDate, while PayDate is the next day, the date the term falls due.
				InputPara = SetInputPara(InputPara, "AccDate", sDate);
				InputPara = SetInputPara(InputPara, "DeductType", "B");
				InputPara = SetInputPara(InputPara, "PutOutNo", sPutOutNo);
				InputPara = SetInputPara(InputPara, "STerm", sSTerm);
				InputPara = SetInputPara(InputPara, "AheadNum", sAheadNum);
				InputPara = SetInputPara(InputPara, "PayDate", sRelativeDate2);
				InputPara = SetInputPara(InputPara, "Currency", Balance.getCurrency());
				InputPara = SetInputPara(InputPara, "BankCodeNo", Balance.getBankCodeNo());
				InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
				InputPara = SetInputPara(InputPara, "SendDate",StringFunction.getTodayNow());
				// The schedule values are posted whole, not prorated.
				InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFeeDeferredValue, 2));
				InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(sFeeInte, 2));
				InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(sConFee, 2));
				InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());
				
				// Only TransModle 2, 3 and 4 post overdue principal plus interest as PayCorpInte.
				// All others post 0.
				if("2".equals(Balance.getTransModle()) || "3".equals(Balance.getTransModle()) || "4".equals(Balance.getTransModle())){
					InputPara = SetInputPara(InputPara, "PayCorpInte",sOverdueCorp+sPayInte);
				}else {
					InputPara = SetInputPara(InputPara, "PayCorpInte",0);
				}
									
				// The bill number is built from TransNo, the date string and PutOutNo, so it is
				// the same on every run for that date.
				sBillNo = TransNo + sPayDate + Balance.getPutOutNo();			//还款流水号(对账表流水号)
				sSerialNo = TransNo + sBillNo;									//总对账流水号(总对账表流水号)
				InputPara = SetInputPara(InputPara, "BillNo", sBillNo);
				InputPara = SetInputPara(InputPara, "SerialNo", sSerialNo);
				
				//计算实收表
				CalcLoanPay CalcLoanPay = new CalcLoanPay();
				CalcLoanPay.CalcBackBill(InputPara, Bill);
				
				//超过不计息天数时减免递延、减免利息和咨询费置0
				if(iDays > GetLedgerDetailList.getNotCalInte(Balance.getBankCodeNo(), conn)) {
					// This runs after CalcBackBill, so the bill still carries the unzeroed values.
					// Only LedgerDeal sees the zeros.
					InputPara = SetInputPara(InputPara, "MonyInte", 0);
					InputPara = SetInputPara(InputPara, "PayMonyInte", 0);
					InputPara = SetInputPara(InputPara, "ConFeeInte", 0);									
				}
				//还款分录的账务处理
				LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));	
				
				Bill.InsertBackBill();

				// Commits every 500 rows and prints the count.
				if (batchCount % 500 == 0) {
					//各值集的数据同步到数据库
					Bill.executeBatch();
					Detail.executeBatch();
					General.executeBatch();
					conn.commit();
					System.out.println("已处理"+batchCount+"笔");
				}
				
			}		

			Bill.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			conn.commit();
			//关闭
			Bill.close();
			Status.close();
			Balance.close();
			Detail.close();
			General.close();
			rs1.close();
			ps1.close();
		}catch(Exception e){
            conn.rollback();
            throw e;
		}
	}

	
	//批量处理
	public void BatchPayAcc2(String sBankCodeNo,String TransNo,String sPayDate,String sAccDate, Connection conn) throws Exception {
		// Posts one existing unsettled bill chosen by bill number, provided its loan is under the
		// given bank code. It rejects a repeated entry through check, then updates the bill,
		// schedule and balance, posts the ledger entries and refreshes the general ledger.
		String sPutOutNo="";
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		LoanBalance Balance = new LoanBalance();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		Bill.OpenUpdateBackBill(conn);
		Status.OpenUpdateSql(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,"+
				"bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,"+
				"bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney "+
				"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		ps.setString(1, sBankCodeNo);
		// sPayDate is bound as the BillNo. The bill must belong to a loan under sBankCodeNo.
		ps.setString(2, sPayDate);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){	
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//本息
			String sSerialNo = TransNo + sPayDate;
			HashMap InputPara = new HashMap();
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			// BillNo and SerialNo are built from the sPayDate argument, which is the bill number.
			InputPara = SetInputPara(InputPara,"BillNo",sPayDate);
			InputPara = SetInputPara(InputPara,"SerialNo",sSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			InputPara = SetInputPara(InputPara, "DeductType", "S");
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"STerm",rs.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum",rs.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara,"BillType",rs.getString("BillType"));
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate"));
			//getLoanBalance
			Balance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"),conn);
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());
			InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());
			//本息
			InputPara = SetInputPara(InputPara, "PayInte", rs.getDouble("PayInte"));
			InputPara = SetInputPara(InputPara, "ActualInte", rs.getDouble("ActualInte"));
			InputPara = SetInputPara(InputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			InputPara = SetInputPara(InputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			InputPara = SetInputPara(InputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			InputPara = SetInputPara(InputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			//本息逾期
			InputPara = SetInputPara(InputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			InputPara = SetInputPara(InputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
		    //罚息
			InputPara = SetInputPara(InputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			InputPara = SetInputPara(InputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			InputPara = SetInputPara(InputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			InputPara = SetInputPara(InputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			//其他费用
			InputPara = SetInputPara(InputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			InputPara = SetInputPara(InputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney are both taken from the loan balance, not from the bill.
			InputPara = SetInputPara(InputPara, "PayMoney", Balance.getPayMoney());
			InputPara = SetInputPara(InputPara, "ActualPayMoney", Balance.getPayMoney());
			InputPara = SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());
			InputPara = SetInputPara(InputPara, "BankCodeNo", Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
			
			//计算实收表
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, Bill);
			
            CalcLoanPay.CalcLoanBackStatus(InputPara, Status);
            // CalcLoanBalance applies this payment to the loaded balance before UpdateLoanBalance
            // queues it.
            CalcLoanPay.CalcLoanBalance(InputPara, Balance);
			
            Status.UpdateSql();
			Bill.UpdateBackBill();
			Balance.UpdateLoanBalance();
			
			//还款分录的账务处理
			LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
			Bill.executeBatch();
			Status.executeBatch();
			Balance.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			// The general ledger refresh runs before the 2401 fee-status update, after every batch
			// has been executed.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"),conn);

			// For transaction 2401, the fee status is updated after the general ledger refresh.
			if(TransNo.equals("2401"))
			{
				//更新借据层收费表状态
				new CalcLoanPay2().LoanBackStatus(InputPara,conn);
			}
		}
		Bill.close();
		Status.close();
		Balance.close();
		Detail.close();
		General.close();
		
		//关闭结果集
		if (null != rs) {
			rs.close();
		}
		
		if (null != ps){
			ps.close();
		}
	}
	
	/**
	 * 按GJJ_CTOB到账金额批量冲抵未结清期次
	 * @param TransNo
	 * @param sDate
	 * @param conn
	 * @throws Exception
	 */
	public void BatchRushPayAcc(String TransNo,String sDate, Connection conn) throws Exception {
		// Bill numbers are the date string plus an 8-digit counter that continues from the current
		// maximum. If the maximum is 41, the next suffix is 00000042.
		String sBillDate = DateTools.getStringDate(sDate);
		int iBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillDate, 8, conn);
		String sPutOutNo = "",sSerialNo = "",sBillNo = "",lastPutOutNo = "";
		// Bill numbers written since the last flush are kept for batchUpdateInteFine.
		ArrayList sBillNoList = new ArrayList();
		int batchCount = 0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		BackBill BillUpdate1 = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		LoanBalance Balance = new LoanBalance();
		Bill.OpenInsertBackBill(conn);
		BillUpdate1.OpenUpdateBackBill(conn);
		Status.OpenUpdateSql(conn);
		Balance.OpenUpdateLoanBalance(conn);
		Detail.OpenInsertLedgerDetail(conn);
		General.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// ps2 collects the useAmt increments as a JDBC batch. They are executed with the other
		// batches at each flush.
		PreparedStatement ps2 = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Unpaid terms of the loan, due no later than the loan's CalcDayInteDate, ordered by term
		// and AheadNum. The funds therefore clear the oldest term first.
		PreparedStatement ps1 = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,"
				+"  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,"
				+"  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte"
				+"  from LOANBACK_STATUS ls,LOAN_BALANCE lb "
				+" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate "
				+" order by ls.PutOutNo,ls.Sterm,ls.AheadNum "
		);
		// A GJJ_CTOB row is linked to a loan through either of two loan-number mappings. A loan
		// that matches both arrives as two rows, and each is applied separately.
		PreparedStatement ps3 =conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt" 
	                +"  From GJJ_CTOB GC,LOAN_BALANCE LB"
	                +"  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')"
	                +"  and GC.InputDate = ? and GC.LoanType in('01','03')"
	                +" union all"
	                +"  Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt"
	                +"  From GJJ_CTOB GC,LOAN_BALANCE LB"
	                +"  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')"
	                +"  and GC.InputDate = ? and GC.LoanType in('01','03')");
		ps3.setString(1, sDate);
		ps3.setString(2, sDate);
		// Each row is one unused GJJ_CTOB amount matched to one loan.
		ResultSet Rs3 = ps3.executeQuery();
		try {
		while(Rs3.next()){
			
			sPutOutNo = Rs3.getString("PutOutNo");
			// Loan_Balance is reloaded only when PutOutNo changes. Balance therefore keeps the
			// in-memory changes from earlier rows of the same loan.
			if (lastPutOutNo.equals("") || !lastPutOutNo.equals(sPutOutNo)) {
				ps.setString(1, sPutOutNo);
				ResultSet rs = ps.executeQuery();
				if(rs.next()){
					Balance.SetLoanBalance(rs);
				}
				rs.close();
				lastPutOutNo = sPutOutNo;
			}
						
			double actualpayamt = Rs3.getDouble("PayAmt");
			// Rs3's PayAmt is the unused part of the GJJ_CTOB amount (PayAmt minus useAmt). Rows
			// with nothing left are skipped.
			if(actualpayamt <= 0 ) continue;
			
			ps1.setString(1, sPutOutNo);
			// ps1 is rebound for each GJJ_CTOB row and returns that loan's unpaid terms, oldest
			// first.
			ResultSet Rs1 = ps1.executeQuery();
			// Terms are walked in order until the funds run out. Funds left after the last term
			// stay in actualpayamt and are not posted.
			while(Rs1.next() && actualpayamt != 0){
				double actualcurrentcorpLeft = Rs1.getDouble("PayCurrentCorp")-Rs1.getDouble("ActualCurrentCorp");
				double actualdefaultcorpLeft = Rs1.getDouble("PayDefaultCorp")-Rs1.getDouble("ActualDefaultCorp");
				double actualoverduecorpLeft = Rs1.getDouble("PayOverdueCorp")-Rs1.getDouble("ActualOverdueCorp");
				
				double actualinteLeft = Rs1.getDouble("PayInte")-Rs1.getDouble("ActualInte");
				double actualinnerinteLeft = Rs1.getDouble("PayInnerInte")-Rs1.getDouble("ActualInnerInte");
				double actualoutinteLeft = Rs1.getDouble("PayOutInte")-Rs1.getDouble("ActualOutInte");
				
				double actualinnerinteFineLeft = Rs1.getDouble("PayInnerInteFine")-Rs1.getDouble("ActualInnerInteFine");
				double actualoutinteFineLeft = Rs1.getDouble("PayOutInteFine")-Rs1.getDouble("ActualOutInteFine");
				
				// Each "Left" value is turned from the amount outstanding into the amount paid for
				// that component. The order is outer fine, inner fine, outer interest, inner
				// interest, interest, overdue principal, default principal, current principal. For
				// example, 50 against a fine of 10, interest of 30 and overdue principal of 100
				// pays 10, 30 and 10.
				if(actualpayamt > actualoutinteFineLeft){
					actualpayamt = actualpayamt - actualoutinteFineLeft;
				}else{
					actualoutinteFineLeft = actualpayamt;
					actualpayamt = 0.0;
				}
				// Once the funds reach 0, every later component in the same term falls into its
				// else branch and is set to 0, so only the components actually covered carry
				// amounts.
				if(actualpayamt > actualinnerinteFineLeft){
					actualpayamt = actualpayamt - actualinnerinteFineLeft;
				}else{
					actualinnerinteFineLeft = actualpayamt;
					actualpayamt = 0.0;
				}
				if(actualpayamt > actualoutinteLeft){
					actualpayamt = actualpayamt - actualoutinteLeft;
				}else{
					actualoutinteLeft = actualpayamt;
					actualpayamt = 0.0;
				}
				if(actualpayamt > actualinnerinteLeft){
					actualpayamt = actualpayamt - actualinnerinteLeft;
				}else{
					actualinnerinteLeft = actualpayamt;
					actualpayamt = 0.0;
				}
				if(actualpayamt > actualinteLeft){
					actualpayamt = actualpayamt - actualinteLeft;
				}else{
					actualinteLeft = actualpayamt;
					actualpayamt = 0.0;
				}
				if(actualpayamt > actualoverduecorpLeft){
					actualpayamt = actualpayamt - actualoverduecorpLeft;
				}else{
					actualoverduecorpLeft = actualpayamt;
					actualpayamt = 0.0;
				}
				if(actualpayamt > actualdefaultcorpLeft){
					actualpayamt = actualpayamt - actualdefaultcorpLeft;
				}else{
					actualdefaultcorpLeft = actualpayamt;
					actualpayamt = 0.0;
				}
				if(actualpayamt > actualcurrentcorpLeft){
					actualpayamt = actualpayamt - actualcurrentcorpLeft;
				}else{
					actualcurrentcorpLeft = actualpayamt;
					actualpayamt = 0.0;
				}
				
				//扣款
				HashMap InputPara = new HashMap();
				
				// One bill is written for each term the funds reach, and the counter advances each
				// time.
				iBillNo++;
				sBillNo = sBillDate + NumberTools.lPad(iBillNo, 8, '0');		//还款流水号(对账表流水号)
				sSerialNo = TransNo + sBillNo;								//总对账流水号(总对账表流水号)
			
				//初始化参数
				InputPara = SetInputPara(InputPara, "LoanTerm", Balance.getLoanTerm());
				InputPara = SetInputPara(InputPara, "BusinessType", Balance.getBusinessType());
				InputPara = SetInputPara(InputPara, "PayCurrentCorp", Rs1.getDouble("PayCurrentCorp"), false);
				InputPara = SetInputPara(InputPara, "PayInte", Rs1.getDouble("PayInte"));
				// Each paid component is rounded to 2 places before it goes to the bill, schedule
				// and balance calculations.
				InputPara = SetInputPara(InputPara, "ActualCurrentCorp", NumberTools.round(actualcurrentcorpLeft, 2), false);
				InputPara = SetInputPara(InputPara, "ActualInte", NumberTools.round(actualinteLeft, 2));
				InputPara = SetInputPara(InputPara, "PayDefaultCorp", Rs1.getDouble("PayDefaultCorp"), false);
				InputPara = SetInputPara(InputPara, "PayInnerInte", Rs1.getDouble("PayInnerInte"), false);	
				InputPara = SetInputPara(InputPara, "ActualDefaultCorp", NumberTools.round(actualdefaultcorpLeft, 2), false);
				InputPara = SetInputPara(InputPara, "ActualInnerInte", NumberTools.round(actualinnerinteLeft, 2));
				InputPara = SetInputPara(InputPara, "PayOverdueCorp", Rs1.getDouble("PayOverdueCorp"), false);
				InputPara = SetInputPara(InputPara, "PayOutInte", Rs1.getDouble("PayOutInte"), false);	
				InputPara = SetInputPara(InputPara, "ActualOverdueCorp", NumberTools.round(actualoverduecorpLeft, 2));
				InputPara = SetInputPara(InputPara, "ActualOutInte", NumberTools.round(actualoutinteLeft, 2));
				InputPara = SetInputPara(InputPara, "PayInnerInteFine", Rs1.getDouble("PayInnerInteFine"), false);
				InputPara = SetInputPara(InputPara, "PayOutInteFine", Rs1.getDouble("PayOutInteFine"), false);
				InputPara = SetInputPara(InputPara, "ActualInnerInteFine", NumberTools.round(actualinnerinteFineLeft, 2));
				InputPara = SetInputPara(InputPara, "ActualOutInteFine", NumberTools.round(actualoutinteFineLeft, 2));
				InputPara = SetInputPara(InputPara, "OrgID", Balance.getOrgID(), false);
				InputPara = SetInputPara(InputPara, "GracePeriod", Balance.getGracePeriod(), false);			
				InputPara = SetInputPara(InputPara, "TransNo", TransNo, false);
				InputPara = SetInputPara(InputPara, "BillNo", sBillNo, false);
				InputPara = SetInputPara(InputPara, "SerialNo", sSerialNo, false);
				InputPara = SetInputPara(InputPara, "BillType", "22", false);
				// Every bill from this method uses AccountFlag "0", ReturnChannel "30", bill type
				// 22 and DeductType B.
				InputPara = SetInputPara(InputPara, "AccountFlag", "0", false);
				InputPara = SetInputPara(InputPara, "AccDate", sDate, false);
				InputPara = SetInputPara(InputPara, "DeductType", "B", false);
				InputPara = SetInputPara(InputPara, "ReturnChannel", "30", false);
				InputPara = SetInputPara(InputPara, "PutOutNo", sPutOutNo, false);
				InputPara = SetInputPara(InputPara, "STerm", Rs1.getInt("STerm"), false);
				InputPara = SetInputPara(InputPara, "AheadNum", Rs1.getInt("AheadNum"), false);
				InputPara = SetInputPara(InputPara, "PayDate", Rs1.getString("PayDate"), false);
				InputPara = SetInputPara(InputPara, "Currency", Balance.getCurrency(), false);
				InputPara = SetInputPara(InputPara, "DeductAccNo", Rs1.getString("DeductAccNo"), false);
				InputPara = SetInputPara(InputPara, "DeductAccNo1", Rs1.getString("DeductAccNo1"), false);
				InputPara = SetInputPara(InputPara, "DeductAccNo2", Rs1.getString("DeductAccNo2"), false);
				InputPara = SetInputPara(InputPara, "LoanBalance", Balance.getNormalBalance()+Balance.getOverDueBalance(), false);
				InputPara = SetInputPara(InputPara, "OverDueInte", Rs1.getDouble("OverDueInte"), false);
				InputPara = SetInputPara(InputPara, "BusinessSubType", Balance.getBusinessSubType());
				InputPara = SetInputPara(InputPara, "CustomerType", Balance.getCustomerType());
				// Empty, null or "PAB" maps to "0", and "SDB" maps to "1". Any other flag leaves
				// BankFlag unset.
				if("".equals(Balance.getBankFlag()) || Balance.getBankFlag()==null || "PAB".equals(Balance.getBankFlag())){
					InputPara = SetInputPara(InputPara, "BankFlag", "0");
				}else if(Balance.getBankFlag().equals("SDB")){
					InputPara = SetInputPara(InputPara, "BankFlag", "1");
				}
				
				//计算实收表
				CalcLoanPay CalcLoanPay = new CalcLoanPay();
				// The bill, status and balance are computed here from the real split, before
				// InputPara is changed for the ledger posting.
				CalcLoanPay.CalcBackBill(InputPara, Bill);
	            CalcLoanPay.CalcLoanBackStatus(InputPara, Status);
	            CalcLoanPay.CalcLoanBalance(InputPara, Balance);
				
				//还款分录的账务处理
	            InputPara = SetInputPara(InputPara, "ActualOverdueCorp", NumberTools.round(actualoverduecorpLeft, 2));
	            // Only the ledger posting sees these values. The principal paid is kept, interest
	            // is posted as its negative, and the other interest and fine amounts are posted as
	            // 0. The bill, status and balance above were already computed from the real split.
	            InputPara = SetInputPara(InputPara, "ActualInte", NumberTools.round(0.0-actualoverduecorpLeft, 2));
	            InputPara = SetInputPara(InputPara, "ActualInnerInteFine", 0.0);
	            InputPara = SetInputPara(InputPara, "ActualOutInteFine", 0.0);
	            InputPara = SetInputPara(InputPara, "ActualOutInte", 0.0);
	            InputPara = SetInputPara(InputPara, "ActualInnerInte", 0.0);
				LedgerDeal(Detail, General, InputPara, register("LoanBalance",Balance).register("BackBill", Bill));
				
				Bill.InsertBackBill();
	            Status.UpdateSql();
				// The number is kept for the fine update at the next flush.
				sBillNoList.add(sBillNo);
			}
			Rs1.close();
			// The balance update is queued once per GJJ_CTOB row, after all of its terms have been
			// applied.
			Balance.UpdateLoanBalance();
			
			// useAmt grows by the part actually consumed. For example, if 500 was available and 20
			// was left over, 480 is added.
			ps2.setDouble(1, Rs3.getDouble("PayAmt")-actualpayamt);
			// The GJJ_CTOB row is matched by its LoanNo, which Rs3 returns with each row.
			ps2.setString(2, Rs3.getString("LoanNo"));
			ps2.addBatch();
			
			// batchCount counts GJJ_CTOB rows, not bills. A commit every 500 rows makes the
			// earlier rows permanent, and a later failure rolls back only the work since the last
			// commit.
			batchCount ++;
			if (batchCount >=500) {
				batchCount =0;
				//各值集的数据同步到数据库
				Bill.executeBatch();
				Status.executeBatch();
				Balance.executeBatch();
				Detail.executeBatch();
				General.executeBatch();
				ps2.executeBatch();
				BillUpdate1.batchUpdateInteFine(sBillNoList, conn);
				conn.commit();
				sBillNoList.clear();
			}
		}

		// The last group is flushed, the useAmt batch and fine updates run, and everything is
		// committed.
		Bill.executeBatch();
		Status.executeBatch();
		Balance.executeBatch();
		Detail.executeBatch();
		General.executeBatch();
		ps2.executeBatch();
		BillUpdate1.batchUpdateInteFine(sBillNoList, conn);
		sBillNoList.clear();
		conn.commit();
		//关闭
		Bill.close();
		BillUpdate1.close();
		Status.close();
		Balance.close();
		Detail.close();
		General.close();
		Rs3.close();
		ps.close();
		ps3.close();
		ps1.close();
		ps2.close();
		}catch(Exception e){
            conn.rollback();
            throw e;
		}
	}
}
