/*
 * Turns repayment, prepayment, fee, waiver and batch-deduction records into bill, schedule,
 * loan-balance and ledger changes, all through the Connection each method is given. The class
 * keeps no fields. Each entry point builds its own BackBill, LoanBackStatus, LoanBalance,
 * LedgerDetail and LedgerGeneral holders, opens their statements on that connection, and queues
 * rows until it calls executeBatch. Several single-bill methods first run a guard query (check,
 * checkBalance or checkAGVFee), and most of them end with UpdateLedgerGeneral.HandLedgerGeneral so
 * the loan's subject totals follow the new detail rows. Most batch methods number new bills as a
 * date prefix plus an 8-digit counter taken from NumberTools.getMaxNo.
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
 * Posts repayment transactions against loans. Each entry point reads a source bill or schedule
 * rows and builds a parameter map. CalcLoanPay, CalcLoanPay2 or CalcAheadPay then fill BackBill,
 * LoanBackStatus and LoanBalance from it. Ledger entries are posted through LedgerDeal, and the
 * queued statements are flushed with executeBatch. BatchPayAcc, BatchPayAccLF, BatchPayAccSZ,
 * IRRBatchPayAccSZ, BatchPayAvgLF and BatchRushPayAcc commit on their own every 500 items and at
 * the end, and roll back on any exception. AutoIrrPutOut rolls back on an exception but never
 * commits. All other methods leave commit and rollback to the caller.
 */
public class TransPayHandPayAcc_270104 extends TransProvider implements TransactionImpl {

	/**
	 * Entry point for this transaction: runs HandPayAcc on the bill. batchNo and
	 * operateUserInfoList are not passed on, and nothing is committed here.
	 */
	@Override
	public void execute(String transNo, String billNo, String batchNo,
			String accDate, ASValuePool operateUserInfoList,
			Connection conn) throws Exception {
		//调用还款功能
		HandPayAcc(transNo, billNo, accDate, conn);
	}
	
	//正常还款重复检验方法
	public boolean check(String putoutno,int sterm,int aheadnum,double payovduecorp,double payoverinte,double payinnerinte,
			double payoutinte,double payinnerintefine,double payoutintefine,Connection conn)throws Exception{
		// Returns true when no unpaid schedule row (PayOffFlag '0') for this term and AheadNum
		// still has at least the given actual amounts outstanding in every one of the six columns,
		// and callers treat true as a bad or duplicate bill and throw. For AheadNum 0 the row's
		// PayDate must also be on or before the loan's calcdayintedate. For AheadNum 1 or more its
		// AccDate must be on or before the business date. Example: 80 of interest outstanding and
		// a bill paying 100 of interest finds no row, so the check fails.
		boolean chk = true;
		// Each Actual value from the bill is a lower bound for the matching Pay-minus-Actual
		// column. A bill column of 0 is therefore met by any term whose outstanding amount there
		// is 0 or more. The amounts are concatenated as Java double text, for example 100.5, and
		// only the loan key goes through escapeSql.
		String sql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putoutno)+"' and Sterm="+sterm+" and AheadNum="+aheadnum+" and PayOverdueCorp-ActualOverdueCorp>="+payovduecorp+" and PayInte-ActualInte>="+payoverinte+" and PayInnerInte-ActualInnerInte>="+payinnerinte+" and PayOutInte-ActualOutInte>="+payoutinte+" and PayInnerInteFine-ActualInnerInteFine>="+payinnerintefine+" and PayOutInteFine-ActualOutInteFine>="+payoutintefine+" and PayOffFlag='0'"
		+" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putoutno)+"' ) and aheadnum = 0) or " 
		+" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		Statement statement = conn.createStatement();
		ResultSet resultSet = statement.executeQuery(sql);

		// One matching row is enough to pass; the row need not be unique.
		if(resultSet.next()){
			chk = false;
		}
		resultSet.close();
		statement.close();
		return chk;
	}
	
	//还款重复检验方法
	public String checkFinsh(String putoutno,int sterm,int aheadnum,double payovduecorp,double payoverinte,double payinnerinte,
			double payoutinte,double payInnerInteFine,double payOutInteFine,double payAmount1,Connection conn)throws Exception{
		// Returns "0" when the term's outstanding amounts in all seven columns equal the given
		// amounts exactly, so this bill would settle the term, and "1" otherwise. The test is an
		// exact "=0" on the stored values, so a remaining difference of 0.001 already gives "1".
		String chk = "1";
		// Unlike check, this query has no PayOffFlag or date condition, and PayAmount1 is compared
		// as well. A term already flagged as paid can still give "0" if its outstanding amounts
		// equal the bill's. Example: 500 of overdue principal outstanding, a bill paying 500, and
		// every other column matching gives "0".
		String sql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putoutno)+"' and Sterm="+sterm+" and AheadNum="+aheadnum+" and PayOverdueCorp-ActualOverdueCorp-"+payovduecorp+"=0 and PayInte-ActualInte-"+payoverinte+"=0 and PayInnerInte-ActualInnerInte-"+payinnerinte+"=0 and PayOutInte-ActualOutInte-"+payoutinte+"=0" 
		+" and PayInnerInteFine-ActualInnerInteFine-"+payInnerInteFine+"=0 and PayOutInteFine-ActualOutInteFine-"+payOutInteFine+"=0 and payamount1-ActualPayAmount1- "+payAmount1+"=0"; 
		Statement statement = conn.createStatement();
		ResultSet resultSet = statement.executeQuery(sql);
		if(resultSet.next()){
			chk = "0";
		}
		resultSet.close();
		statement.close();
		return chk;
	}
	
	//检查本期是否已有服务费入账记录
	public String checkAGVFee(String putoutno,int sterm,int aheadnum,Connection conn)throws Exception{
		// Returns "0" when a bill of this loan, term and AheadNum already has a ledger entry with
		// transid starting 7003 that credits 600101010 or 600104003, and "1" when none does.
		// HandirrPayAcc adds the term's fee accruals only on "1", so they are not posted twice for
		// one term.
		String chk = "1";
		// The inner query collects bills of this loan that have a qualifying ledger credit. The
		// outer query keeps only those whose back_bill row has the given term and AheadNum, so a
		// fee posting recorded under another term of the same loan does not count.
		String sql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putoutno)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(putoutno)+"'"+
		"   and sterm="+sterm+" and aheadnum= "+aheadnum;					
	    Statement statement = conn.createStatement();
		ResultSet resultSet = statement.executeQuery(sql);
		if(resultSet.next()){
			chk = "0";
		}
		resultSet.close();
		statement.close();
		return chk;
	}
	
	//按科目余额拦截重复还款
	public boolean checkBalance(String putoutno,String subjectno,double amount,Connection conn)throws Exception{
		// Returns true when no ledger_general row of this loan and subject has
		// debitbalance+creditbalance of at least amount, and callers throw on true. Example: a
		// subject balance of 120 lets a payment of 100 through and stops one of 150.
		boolean chk = true;
		// The sum debitbalance+creditbalance is compared, so the test works whichever side the
		// subject carries its balance on. Only rows of the one given subject are considered, and a
		// loan with no row for that subject makes the method return true.
		String sql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putoutno)+"'"+" and (debitbalance+creditbalance)>="+amount+" and subjectno='"+StringEscapeUtils.escapeSql(subjectno)+"'"; 
		Statement statement = conn.createStatement();
		ResultSet resultSet = statement.executeQuery(sql);
		if(resultSet.next()){
			chk = false;
		}
		resultSet.close();
		statement.close();
		return chk;
	}
	/**
	 * IRR还款代码  特殊的处理逻辑
	 */
	public void HandirrPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		// Posts a BillStatus '0' repayment bill of the IRR product. The fee part is split into fee
		// interest and fee principal, and fee accruals are added only for listed bank codes when
		// checkAGVFee finds none posted. A new BillType "03" row is inserted rather than the
		// source bill being updated. Nothing happens when no such bill exists.
		String SerialNo=""; 
		double payFeeInte=0.0;
		double payFeeCorp=0.0;

		// The holders are created fresh for each call and nothing is shared between invocations.
		// Each one is closed at the end of the method when it returns normally, whether or not a
		// bill was found.
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		
		//1.打开数据库连接
		bb.OpenInsertBackBill(conn);
		// Schedule changes go through UpdateSql after CalcLoanIRRBackStatus, so the update
		// statement has to be open before that call queues anything.
		lbs.OpenUpdateSql(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		//2.构造参数HashMap
		HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
		//2.1获取还款流数据	
		PreparedStatement ps=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"+
				"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"+
				"ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,"+
				"dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		// Only an unposted bill (BillStatus '0') is read. For a missing or already posted bill the
		// block below is skipped and no row of any kind is written.
		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			//金额
			para = SetInputPara(para,"PayInte",rs.getDouble("PayInte"));
			para = SetInputPara(para,"ActualInte",rs.getDouble("ActualInte"));
			para = SetInputPara(para,"PayInnerInte",rs.getDouble("PayInnerInte"));
			para = SetInputPara(para,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			para = SetInputPara(para,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			para = SetInputPara(para,"PayOutInte",rs.getDouble("PayOutInte"));
			para = SetInputPara(para,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			para = SetInputPara(para,"ActualOutInte",rs.getDouble("ActualOutInte"));
			para = SetInputPara(para,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			para = SetInputPara(para,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			para = SetInputPara(para,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			para = SetInputPara(para,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			para = SetInputPara(para,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			para = SetInputPara(para,"PayAmount1",rs.getDouble("PayAmount1"));
			para = SetInputPara(para,"PayMoney",rs.getDouble("PayMoney"));
			para = SetInputPara(para,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			para = SetInputPara(para,"dcPayCorp",rs.getDouble("dcPayCorp"));
			para = SetInputPara(para,"dcActualCorp",rs.getDouble("dcActualCorp"));
			para = SetInputPara(para,"dcPayInte",rs.getDouble("dcPayInte"));
			para = SetInputPara(para,"dcActualInte",rs.getDouble("dcActualInte"));
			para = SetInputPara(para,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			para = SetInputPara(para,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			para = SetInputPara(para,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			para = SetInputPara(para,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			//日期	
			para = SetInputPara(para,"dcPayDate",rs.getString("dcPayDate"));
			para = SetInputPara(para,"dcStatus",rs.getString("dcStatus"));
			//其他
			para = SetInputPara(para,"batchserialno",rs.getString("batchserialno"));
			// The result-set column transchannel is stored under the key TranSchannel, the
			// spelling every method of this class uses for the channel.
			para = SetInputPara(para,"TranSchannel",rs.getString("transchannel"));
			//2.2通过贷款借据信息表补充还款流数据参数
			lb.SetLoanBalance(rs.getString("PutOutNo"), conn);			
			//2.3获取本期应还未还的费用金额
			PreparedStatement Pstmt =conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			// Term and AheadNum come from the bill, so the outstanding fee read here belongs to
			// exactly the schedule row this bill pays.
			Pstmt.setInt(1,rs.getInt("STerm"));
			Pstmt.setString(2,rs.getString("PutOutNo"));
			Pstmt.setInt(3,rs.getInt("AheadNum"));
			ResultSet mrs = Pstmt.executeQuery();
			if(mrs.next()){
				// These are outstanding amounts, not full accruals: feeinte-actualpayfeeinte and
				// feecorp-actualfeecorp as the query computes them.
				payFeeInte=mrs.getDouble("feeinte");
				payFeeCorp=mrs.getDouble("feecorp");
				mrs.getDouble("cashflow");
			}
			mrs.close();
			Pstmt.close();
			
			// Partial fee payment: what was actually paid on PayAmount1 goes to outstanding fee
			// interest first and the rest to fee principal. Example: ActualpayAmount1 100 with 30
			// fee interest outstanding gives PayFeeInte 30 and PayFeeCorp 70. With 120 outstanding
			// it gives PayFeeInte 100 and PayFeeCorp 0.
			if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
				if((rs.getDouble("ActualpayAmount1")-payFeeInte)>0){
					// With zero fee interest outstanding, the whole paid amount is booked as fee
					// principal.
					if(payFeeInte >0){
						// PayFeeInte and PayFeeCorp are rounded to cents. The Actual keys keep the
						// unrounded differences, and those are the values that ManagerFeeInte and
						// ManagerFeeCorp copy further down.
						para = SetInputPara(para,"PayFeeInte",NumberTools.round(payFeeInte, 2));
						para = SetInputPara(para,"ActualPayfeeInte",payFeeInte);
						para = SetInputPara(para,"PayFeeCorp",NumberTools.round((rs.getDouble("ActualpayAmount1")-payFeeInte), 2));
						para = SetInputPara(para,"ActualFeeCorp",rs.getDouble("ActualpayAmount1")-payFeeInte);
					}else{
						para = SetInputPara(para,"PayFeeInte",0);
						para = SetInputPara(para,"ActualPayfeeInte",0);
						para = SetInputPara(para,"PayFeeCorp",NumberTools.round((rs.getDouble("ActualpayAmount1")-payFeeInte), 2));
						para = SetInputPara(para,"ActualFeeCorp",rs.getDouble("ActualpayAmount1")-payFeeInte);
					}
				}else{
					para = SetInputPara(para,"PayFeeInte",rs.getDouble("ActualpayAmount1"));	
					para = SetInputPara(para,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					para = SetInputPara(para,"PayFeeCorp",0);
					para = SetInputPara(para,"ActualFeeCorp",0);
				}

				//指定资金方按督导数据计现金流
				if("RL20160427000001".equals(lb.getBankCodeNo()) || "RL20160801000001".equals(lb.getBankCodeNo())||"RL20160509000001".equals(lb.getBankCodeNo())){
					// For the three listed bank codes the cash flow is the sum of the four dc
					// actual amounts. Example: dcActualCorp 900, dcActualInte 100 and no dc fines
					// give PayCashFlow 1000.
					para = SetInputPara(para,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					// Any other bank code uses overdue principal plus ordinary, inner and outer
					// interest actually paid, and fines and fees are left out. Example: 800 of
					// principal and 50 of interest give 850.
					para = SetInputPara(para,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}else{
				// Here ActualpayAmount1 is not below PayAmount1, so the term's whole outstanding
				// fee is booked as paid. Fee interest and fee principal are taken as read above,
				// not derived from the bill amount. Example: 30 and 70 outstanding give PayFeeInte
				// 30 and PayFeeCorp 70.
				para = SetInputPara(para,"PayFeeInte",NumberTools.round(payFeeInte, 2));
				para = SetInputPara(para,"ActualPayfeeInte",payFeeInte);
				para = SetInputPara(para,"PayFeeCorp",NumberTools.round(payFeeCorp, 2));
				para = SetInputPara(para,"ActualFeeCorp",payFeeCorp);
				//指定资金方按督导数据计现金流
				if("RL20160427000001".equals(lb.getBankCodeNo())  || "RL20160801000001".equals(lb.getBankCodeNo())||"RL20160509000001".equals(lb.getBankCodeNo())){
					para = SetInputPara(para,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					para = SetInputPara(para,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			
			if("RL20160509000001".equals(lb.getBankCodeNo())||"RL20160801000001".equals(lb.getBankCodeNo())){
				para = SetInputPara(para,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}else{
				para = SetInputPara(para,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}

			//还款流序列号
			SerialNo=TransNo+BillNo;
		   
			// ManagerFeeCorp and ManagerFeeInte copy the unrounded actual fee values chosen above,
			// so they must be set after that branch.
			para = SetInputPara(para,"ManagerFeeCorp",getDoubleInputPara(para,"ActualFeeCorp")); 
			para = SetInputPara(para,"ManagerFeeInte",getDoubleInputPara(para,"ActualPayfeeInte"));
			System.out.println("##########################="+getDoubleInputPara(para,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(para,"ActualPayfeeInte"));
		    
			//2.4参数补齐
			para = SetInputPara(para,"TransNo",TransNo);
			// The new bill's BillNo is TransNo followed by the source BillNo, the same string as
			// SerialNo. The BillType "03" row can therefore be traced back to the bill it was
			// built from.
			para = SetInputPara(para,"BillNo",TransNo+BillNo);
			para = SetInputPara(para,"SerialNo",SerialNo);
			// AccDate, like the term and both dates below, is taken from the source bill row.
			para = SetInputPara(para,"AccDate",rs.getString("AccDate"));
			para = SetInputPara(para,"DeductType","B");//“自动还款”标志	    
			para = SetInputPara(para,"PutOutNo", rs.getString("PutOutNo"));
			// Term and AheadNum are copied from the source bill, which ties the new row to the
			// same schedule row that the fee query used.
			para = SetInputPara(para,"STerm", rs.getInt("STerm")); 
			para = SetInputPara(para,"AheadNum", rs.getInt("AheadNum")); 
			// BillType is set to "03" whatever type the source bill had, so the calculators treat
			// every bill from this path alike.
			para = SetInputPara(para, "BillType", "03");
			para = SetInputPara(para,"PayDate", rs.getString("PayDate"));
			para = SetInputPara(para, "SendDate", rs.getString("SendDate"));
			// Currency is taken from the loaded loan, not from the bill's own Currency column,
			// which is selected but not read.
			para = SetInputPara(para,"Currency",lb.getCurrency());
		    
			//业务扩展参数从lb的内存对象里面取值
			para = SetInputPara(para,"OrgID",lb.getOrgID());
			para = SetInputPara(para,"LoanTerm",lb.getLoanTerm());
			para = SetInputPara(para,"BusinessType",lb.getBusinessType());
			para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
			para = SetInputPara(para,"CustomerType",lb.getCustomerType());
		    
			// BankCodeNo goes into para as well, so the calculators and LedgerDeal get the same
			// code that chose the fee and cash-flow branches above.
			para = SetInputPara(para,"BankCodeNo",lb.getBankCodeNo());
		    
			// The three fee accruals default to 0 and are replaced below only when the term has no
			// fee posting yet and the bank code is in one of the lists.
			para = SetInputPara(para,"MonyInte",0);
			para = SetInputPara(para,"PayMonyInte",0);
			para = SetInputPara(para,"ConFeeInte",0);
			para = SetInputPara(para, "TopBusinessType", lb.getTopBusinessType());	
		    
			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp") , rs.getDouble("ActualInte")   ,
					rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte")    , rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine")  ,rs.getDouble("ActualPayAmount1"), conn);
			//1未入账，0已入账
			String checkafterps = checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),conn);
			
			//获取本期的管理费/服务费
			PreparedStatement ffps =conn.prepareStatement(
					"select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			// Only term and loan are bound, and AheadNum is not a filter. When a term has several
			// rows, the first row returned supplies the three fee figures.
			ffps.setInt(1, rs.getInt("STerm"));
			ffps.setString(2, rs.getString("PutOutNo"));
			ResultSet ffrs = ffps.executeQuery();
			
			// All three stay 0 when the term has no schedule row, and then the accrual keys stay 0
			// even in the branches below.
			double feedeferredvalue = 0;
			double feeinte = 0;
			double confee = 0;
			if(ffrs.next()){
				feedeferredvalue = ffrs.getDouble("feedeferredvalue");
				feeinte = ffrs.getDouble("feeinte");
				confee = ffrs.getDouble("confee");
			}
			ffrs.close();
			ffps.close();
			
			String tranDate = "";
			String sql1 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='" + StringEscapeUtils.escapeSql(AccDate) + "' ";
			PreparedStatement ps2 = conn.prepareStatement(sql1); 
			ps2.setString(1, rs.getString("PutOutNo"));
			ResultSet rs2 = ps2.executeQuery();
			if(rs2.next())
				tranDate = DataConvert.toString(rs2.getString("PayDate"));
			rs2.close();
			ps2.close();
			
			if(tranDate == "") tranDate = AccDate;
			
			// All three branches assign the same rounded values and differ only in which bank
			// codes qualify; a bank code in none of them keeps all three at 0.
			if( "1".equals(checkafterps)&&
				(lb.getBankCodeNo().equals("RL20160427000001")||lb.getBankCodeNo().equals("RL20160509000001")
				 || lb.getBankCodeNo().equals("RL20160801000001") ||lb.getBankCodeNo().equals("RL20160418000001")
				|| lb.getBankCodeNo().equals("RL20141128000002") || lb.getBankCodeNo().equals("RL20150105000002")
				|| lb.getBankCodeNo().equals("RL20160413000004") || lb.getBankCodeNo().equals("RL20150331000005")
				|| lb.getBankCodeNo().equals("RL20160602000001") || lb.getBankCodeNo().equals("RL20151021000002")
				|| lb.getBankCodeNo().equals("RL20151127000001")
				)){
				para = SetInputPara(para,"MonyInte",NumberTools.round(feedeferredvalue,2));
				para = SetInputPara(para,"PayMonyInte",NumberTools.round(feeinte,2));
				para = SetInputPara(para,"ConFeeInte",NumberTools.round(confee,2));
			}else if((("1".equals(checkafterps))) 
					&&(lb.getBankCodeNo().equals("RL20150629000003")||lb.getBankCodeNo().equals("RL20151110000001") 
					 ||lb.getBankCodeNo().equals("RL20151214000001"))){
				para = SetInputPara(para,"MonyInte",NumberTools.round(feedeferredvalue,2));
				para = SetInputPara(para,"PayMonyInte",NumberTools.round(feeinte,2));
				para = SetInputPara(para,"ConFeeInte",NumberTools.round(confee,2));
			}else if( (("1".equals(checkafterps))) 
					&&(lb.getBankCodeNo().equals("RL20151210000001"))){
				para = SetInputPara(para,"MonyInte",NumberTools.round(feedeferredvalue,2));
				para = SetInputPara(para,"PayMonyInte",NumberTools.round(feeinte,2));
				para = SetInputPara(para,"ConFeeInte",NumberTools.round(confee,2));
			}
			
			//3.调用计算方法
			CalcLoanPay cp = new CalcLoanPay();
			cp.CalcBackBill(para,bb);
			// batchserialno is set on bb after CalcBackBill, so the bill carries the source bill's
			// value whatever the calculation left in that field.
			bb.setBatchSerialNo(getStringInputPara(para,"batchserialno"));
			//4.数据回写
			cp.CalcLoanIRRBackStatus(para, lbs);
			// Statements are queued in this order: schedule update, bill insert, balance update,
			// then the ledger lines from LedgerDeal. The queued statements run only at the
			// executeBatch calls below.
			lbs.UpdateSql();
			bb.InsertBackBill();
			lb.UpdateLoanBalance();
			// LedgerDeal gets para and the registered lb and bb after the calculations, so the
			// ledger lines are built from the computed bill amounts and the three fee accruals.
			LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
			    
			//5.提交更新
			bb.executeBatch();
			// The schedule and balance batches run before the ledger batches. HandLedgerGeneral
			// comes last so it reads the newly written ledger_detail rows.
			lbs.executeBatch();
			lb.executeBatch();
			    
			//6.更新账务分录
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			bb.executeBatch();
			//7.更新科目汇总表
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);   
		}  
		// The holders are closed after the if block. When no bill matched, they were opened and
		// closed without queueing anything.
		bb.close();
		lbs.close();
		lb.close();
		Ledgerdetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
		
	/************************************************************************************************************
	 * Function Name:HandPayAcc()
	 * Description:正常还款主体方法
	 * Return Type:void
	 * @param String:TransNo 调用的业务代码
	 * @param String:BillNo  还款流水号
	 * @param String:AccDate  交易记账日期
	 * @throws Exception
	 *************************************************************************************************************/
	public void HandPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		// Manual repayment (DeductType "S") of a BillStatus '0' bill: the bill row is updated in
		// place, the term status and loan balance are recalculated, and the ledger is posted. It
		// throws before anything is queued when check finds no unpaid term covering the bill's
		// amounts.
		String SerialNo="";
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();

		// Opened for update because this path rewrites the source bill under its own BillNo
		// instead of inserting a new row.
		bb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		//查询还款流数据
		PreparedStatement ps=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
				+ "PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,"
				+ "PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,"
				+ "PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,"
				+ "dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		// Only a BillStatus '0' bill is posted. Any other status, or an unknown BillNo, makes the
		// method close its holders and return without writing.
		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			//正常还款还款重复校验
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn)) {
				// Raised before any statement has been queued, so none of this call's changes are
				// pending on conn when the caller handles the exception.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
		    
			//1.设置还款流水数据
			SerialNo = TransNo+BillNo;
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para, "TransNo", TransNo);
			para = SetInputPara(para,"BillNo",BillNo);
			para = SetInputPara(para,"SerialNo",SerialNo);
			para = SetInputPara(para,"AccDate",rs.getString("AccDate"));
			para = SetInputPara(para,"DeductType","S");//“手动还款”标志
			para = SetInputPara(para, "PutOutNo", rs.getString("PutOutNo"));
			para = SetInputPara(para, "STerm", rs.getInt("STerm"));
			para = SetInputPara(para, "AheadNum",rs.getInt("AheadNum"));
			// BillType keeps the source bill's value, unlike HandirrPayAcc, which forces "03".
			para = SetInputPara(para,"BillType", rs.getString("BillType"));
			para = SetInputPara(para, "PayDate", rs.getString("PayDate"));
			para = SetInputPara(para, "SendDate", rs.getString("SendDate"));
			//2.再根据借据对象赋值
			lb.SetLoanBalance(getStringInputPara(para,"PutOutNo"), conn);
	        
			// Loan attributes can be copied only after SetLoanBalance has loaded the loan, so this
			// block has to stay after that call.
			para = SetInputPara(para, "Currency",lb.getCurrency());
			para = SetInputPara(para, "OrgID",lb.getOrgID());
			para = SetInputPara(para, "LoanTerm",lb.getLoanTerm());
			para = SetInputPara(para, "BusinessType",lb.getBusinessType());
			para = SetInputPara(para, "GracePeriod",lb.getGracePeriod());
			para = SetInputPara(para, "CustomerType",lb.getCustomerType());
			para = SetInputPara(para,"BankCodeNo",lb.getBankCodeNo());
	        
			//还款金额
			para = SetInputPara(para,"PayInte",rs.getDouble("PayInte"));
			para = SetInputPara(para,"ActualInte",rs.getDouble("ActualInte"));
			para = SetInputPara(para,"PayInnerInte",rs.getDouble("PayInnerInte"));
			para = SetInputPara(para,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			para = SetInputPara(para,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			para = SetInputPara(para,"PayOutInte",rs.getDouble("PayOutInte"));
			para = SetInputPara(para,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			para = SetInputPara(para,"ActualOutInte",rs.getDouble("ActualOutInte"));
			para = SetInputPara(para,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			para = SetInputPara(para,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			para = SetInputPara(para,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			para = SetInputPara(para,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			para = SetInputPara(para,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			para = SetInputPara(para,"PayAmount1",rs.getDouble("PayAmount1"));
			para = SetInputPara(para,"PayMoney",rs.getDouble("PayMoney"));
			para = SetInputPara(para,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			
			//督导贷款数据
			para = SetInputPara(para,"dcPayCorp",rs.getDouble("dcPayCorp"));
			para = SetInputPara(para,"dcActualCorp",rs.getDouble("dcActualCorp"));
			para = SetInputPara(para,"dcPayInte",rs.getDouble("dcPayInte"));
			para = SetInputPara(para,"dcActualInte",rs.getDouble("dcActualInte"));
			para = SetInputPara(para,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			para = SetInputPara(para,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			para = SetInputPara(para,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			para = SetInputPara(para,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			//日期	
			para = SetInputPara(para,"dcPayDate",rs.getString("dcPayDate"));
			para = SetInputPara(para,"dcStatus",rs.getString("dcStatus"));
			
			para = SetInputPara(para, "TopBusinessType", lb.getTopBusinessType());
			
			//渠道
			para = SetInputPara(para, "TranSchannel", rs.getString("transchannel"));
			
			//动态控制
			if(TransNo.equals("2701")){
				//获取动态业务的逾期总和
				PreparedStatement dps = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				// Only TransNo "2701" gets PaySum: payoverduecorp+payinte summed over all BillType
				// '11' bills of the loan, with nvl turning no rows into 0. Example: two such bills
				// with 500+20 and 300+10 give 830.
				dps.setString(1, lb.getPutOutNo());
				ResultSet dres = dps.executeQuery();
				double PaySum = 0;
				if(dres.next()){
					PaySum = dres.getDouble("paySum");
				}
				dres.close();
				
				// For any other TransNo the PaySum key is absent from para.
				para = SetInputPara(para, "PaySum",PaySum);
			}
			
			//3.调用计算方法
			CalcLoanPay cp = new CalcLoanPay();
			// CalcBackBill and CalcLoanBackStatus both read the fully built para. The status
			// update is queued and executed before the balance calculation, as the comment further
			// down explains.
			cp.CalcBackBill(para,bb);
			cp.CalcLoanBackStatus(para, lbs);
			lbs.UpdateSql();
			// The status batch is executed before CalcLoanBalanceLoanStatus, which is given conn,
			// so a read it makes from loanback_status on that connection includes this payment.
			lbs.executeBatch();
			cp.CalcLoanBalanceLoanStatus(para, lb, conn);
	        
			//4.数据回写
			bb.UpdateBackBill();
			// The balance update is queued after CalcLoanBalanceLoanStatus, so it carries that
			// calculation's results. The bill update queued just before it likewise follows all
			// three calculations.
			lb.UpdateLoanBalance();
			// LedgerDeal runs after all three calculations, so the ledger lines are built from the
			// recomputed bill and loan.
			LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
			   
			//5.提交更新
			bb.executeBatch();
			// The bill and balance batches run before the ledger batches. The status batch already
			// ran above, ahead of the balance calculation.
			lb.executeBatch();
			    
			//6.更新账务分录
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			    
			//7.展期进行处理
			if(TransNo.equals("2401") || TransNo.equals("2001"))
			{
				// For TransNo "2401" and "2001", CalcLoanPay2 then reworks the schedule. By that
				// point the bill, balance and ledger batches have all been executed on conn.
				CalcLoanPay2 cp2 = new CalcLoanPay2();
				cp2.LoanBackStatus(para, conn);
			}

			//8.更新科目汇总表
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);   
		}
		bb.close();
		lbs.close();
		lb.close();
		Ledgerdetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}

	/************************************************************************************************************
	 * Function Name:AutoPayOff()
	 * Description:自动还款清贷
	 * Return Type:void
	 * @param String:TransNo   调用的业务代码
	 * @param String:LoanNo    出账流水号
	 * @param String:PutOutNo  借据号
	 * @param String:AccDate   记账日期
	 * @throws Exception
	 *************************************************************************************************************/
	public void AutoPayOff(String TransNo,String LoanNo,String PutOutNo, String AccDate,Connection conn) throws Exception{		
		//0.打开数据库连接
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		// The payoff bill is a new row, so bb is opened for insert and its BillNo comes from
		// DBFunction.getSerialNo further down.
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		bb.OpenInsertBackBill(conn);
		
		//1.取最近一次700101交易日期的后一天
		ResultSet rs = null;
		HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
		String putout_status_date = "";
		// TranDate starts as AccDate and is moved back only by the overdue test below. All fee
		// sums and the day count depend on which of the two it ends up as.
		String TranDate = AccDate;
		
		// Day after the latest '700101' ledger entry of the loan, used below as the base date for
		// a loan overdue beyond the bank's not-calc-interest days.
		String sql ="select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		PreparedStatement ps =conn.prepareStatement(sql);
		ps.setString(1, PutOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			// max() always returns exactly one row, so this read always happens. occurdate is null
			// when the loan has no '700101' entry at all.
			putout_status_date = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		// One day is added here. The result matters only when the overdue test below chooses it
		// over AccDate.
		putout_status_date = DateTools.getRelativeDate(putout_status_date,"D", 1);

		//2.获取最早未结清的还款日
		sql ="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
		// Earliest unpaid due date on or before AccDate. min() returns one row, holding null when
		// no such term exists.
		String PayDate = "";
		ResultSet ls = null;
		ps = conn.prepareStatement(sql); 
		ps.setString(1, PutOutNo);
		ls = ps.executeQuery();
		if(ls.next())
			PayDate = DataConvert.toString(ls.getString("PayDate"));
		ls.close();
		ps.close();
		
		if(PayDate=="") PayDate = AccDate;
		
		// int2 is the day count from that due date to AccDate as DateTools.getDays counts it,
		// which is how long the oldest unpaid term has been due. Example: an oldest unpaid term 95
		// days before AccDate gives 95.
		int int2 = DateTools.getDays(PayDate,AccDate);
		
		// The loan must be loaded before getNotCalInte, which is looked up by its bank code.
		lb.SetLoanBalance(PutOutNo, conn);
		
		//逾期天数超过不计息天数时，基准日取上一次清贷交易的后一天
		GetLedgerDetailList glist = new GetLedgerDetailList();
		// Overdue longer than the bank's not-calc-interest days: TranDate moves back to the day
		// after the last '700101' entry. Otherwise it stays AccDate.
		if((int2>glist.getNotCalInte(lb.getBankCodeNo(),conn))){
			TranDate = putout_status_date;
		}
		
		// The current term is the one after the latest term due before TranDate. There is no nvl,
		// so for a loan with no term before TranDate nothing matches and the fee values stay 0.
		sql = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		ps =conn.prepareStatement(sql);
		ps.setString(1, PutOutNo);
		ps.setString(2, TranDate);
		ps.setString(3, PutOutNo);
		rs = ps.executeQuery();
		// STerm and AheadNum stay 0 and go into the bill as 0. The current term read here only
		// supplies fee figures and BillDate.
		int STerm = 0;
		int AheadNum = 0;
		double feedefervalue =0.00;
		double feeinte =0.00;
		// ActconFee holds the current term's FeeCorp, and ActconFee2 will hold the previous term's
		// remaining consultancy fee.
		double ActconFee =0.00;	
		double ActconFee2	 =0.00;		
		// dateweb becomes the previous term's due date. It is both the bill's PayDate and the
		// start of the day count used for every proration below.
		String dateweb = "";
		String BillDate = "";
		if(rs.next()){
			rs.getInt("putoutday");	
			feedefervalue = rs.getDouble("feedeferredvalue");
			feeinte = rs.getDouble("feeinte");	
			ActconFee = rs.getDouble("FeeCorp");	
			BillDate = rs.getString("paydate");
		}
		rs.close();
		ps.close();
		
		// A term's fees drop to 0 only when the current term falls due exactly on TranDate and
		// int2 is exactly 80.
		if( BillDate.equals(TranDate) && int2 == 80){
			feedefervalue = 0;
			feeinte = 0;
			ActconFee = 0;	
		}	
		
		//上一期的还款日与剩余咨询费
		sql = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, PutOutNo);
		ps.setString(2, TranDate);
		ps.setString(3, PutOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			// The previous term is the latest one due before TranDate, the same boundary the
			// current-term query used.
			dateweb = rs.getString("paydate");
			ActconFee2 = rs.getDouble("confeeremain");	
		}
		rs.close();	
		ps.close();
			
		//3.获取出账信息
		sql = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,"
		+"(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
		// Putout amounts. All of them stay 0 if LoanNo matches no business_putout row.
		double UnTolamountAmount = 0.00 ;
		double PayInnerInte = 0.00 ;
		double dholdbalance = 0.00 ;
		double dTolAmount = 0.00 ;
		double OverDueBalance = 0.00;
		double PayInteFine = 0.00 ;
		double PayOutFine = 0.00 ;

		ps = conn.prepareStatement(sql);
		// business_putout is keyed here by LoanNo, the putout serial, while every schedule query
		// in this method uses PutOutNo.
		ps.setString(1, LoanNo);
		rs = ps.executeQuery();

		if (rs.next()) {
			OverDueBalance =  rs.getDouble("OverDueBalance");
			PayInnerInte = rs.getDouble("PayInnerInte");
			dholdbalance = rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			// TolAMT is OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine from the
			// query. Example: 1000+50+5+3 gives 1058.
			dTolAmount = rs.getDouble("TolAMT");
			// UnTolamountAmount holds Limitsum, the base of PayDaiChangAmt and PayAcountAmt
			// outside modes "3" and "4".
			UnTolamountAmount = rs.getDouble("Limitsum");
			PayOutFine = rs.getDouble("PayOutFine");
			PayInteFine = rs.getDouble("PayInteFine");
		}
		rs.close();
		ps.close();
				
		//4.未还费用本金与费用利息
		double TotalACT = 0.00;
		double feeacrrpay=0.00;
		// Unpaid fee principal and fee interest summed over every term due on or before TranDate.
		sql = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
		ps =conn.prepareStatement(sql);
		// Terms due on or before TranDate, not AccDate, so moving TranDate back for a long-overdue
		// loan also shrinks these two sums.
		ps.setString(1, TranDate);
		ps.setString(2, PutOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			TotalACT=rs.getDouble("corp");
			feeacrrpay = rs.getDouble("Inte");
		}
		rs.close();
		ps.close();		
		
		//5.还款主体
		int days = DateTools.getDays(dateweb, TranDate);
		// A new bill number from the Back_Bill helper. SerialNo in para is TransNo put in front of
		// it.
		String SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String No = TransNo + SerialNo;
		para = SetInputPara(para,"TransNo",TransNo);
		para = SetInputPara(para,"BillNo",SerialNo);
		para = SetInputPara(para,"SerialNo",No);
		para = SetInputPara(para,"AccDate",AccDate);
		para = SetInputPara(para,"DeductType","S");
		para = SetInputPara(para,"PutOutNo",PutOutNo);
		para = SetInputPara(para,"STerm",STerm); 
		para = SetInputPara(para,"AheadNum",AheadNum); 
		// BillType "08" is the type CalcAheadPay.CalcBackBill receives for this bill.
		para = SetInputPara(para,"BillType","08");
		// PayDate is the previous term's due date, not AccDate.
		para = SetInputPara(para,"PayDate",dateweb);
		// SendDate is AccDate followed by characters 11 to 18 of getTodayNow, which are the time
		// of day when it returns the date, a space and HH:mm:ss.
		para = SetInputPara(para,"SendDate",AccDate+" "+StringFunction.getTodayNow().substring(11,19));
		para = SetInputPara(para,"Currency",lb.getCurrency());
		para = SetInputPara(para,"OrgID",lb.getOrgID());
		para = SetInputPara(para,"LoanTerm",lb.getLoanTerm());
		para = SetInputPara(para,"BusinessType",lb.getBusinessType());
		para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
		para = SetInputPara(para,"CustomerType",lb.getCustomerType());
		para = SetInputPara(para,"BankCodeNo",lb.getBankCodeNo());
		para = SetInputPara(para,"TopBusinessType",lb.getTopBusinessType());	    
		// The current term's deferred fee is prorated as value / 30 × days since the previous due
		// date, then rounded to cents. Example: feedeferredvalue 90 and 10 days give MonyInte
		// 30.00.
		para = SetInputPara(para,"MonyInte",NumberTools.round(feedefervalue/30.00*days,2));
		// The term's fee interest uses the same proration. Example: 60 over 10 days gives 20.00.
		para = SetInputPara(para,"PayMonyInte",NumberTools.round(feeinte/30.00*days,2));
		// The previous term's remaining consultancy fee goes in whole, without proration.
		para = SetInputPara(para,"ConFeeInte",NumberTools.round(ActconFee2,2));

		double feeshouxu = 0,feefuwu = 0;
		//取科目余额
		HashMap tb = LedgerGeneral.getBalance(lb.getPutOutNo(),conn);
		// Both subjects are read only from a non-empty map. That map must then hold both keys,
		// because each value is cast and unboxed.
		if (tb.size()>0){
			feeshouxu = NumberTools.toDouble(((Double)tb.get("240101002")).doubleValue());
			feefuwu = NumberTools.toDouble(((Double)tb.get("112201009")).doubleValue());
		}
		//取应收未收总额
		double ManResvAmt = 0.00;
		double loanamount  = 0.00;
		// Outstanding principal plus the three kinds of interest over terms due on or before
		// AccDate, not TranDate. The result stands only if the mode is not "3" or "4".
		String sql2 = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?";
		ResultSet dbmhet = null;
		PreparedStatement dbmpmdt =conn.prepareStatement(sql2);
		dbmpmdt.setString(1, PutOutNo);
		dbmpmdt.setString(2, AccDate);
		dbmhet = dbmpmdt.executeQuery();
		if(dbmhet.next()){		
			ManResvAmt = dbmhet.getDouble("CorpInte");
			dbmhet.getDouble("FeeCorp");
		}
		dbmpmdt.close();
		dbmhet.close();	
		
		// Modes "3" and "4" replace ManResvAmt with the outstanding dc principal, interest and
		// fines over all terms, regardless of pay date. They also take the outstanding dc fines as
		// dmmode.
		double dmmode = 0;
		if("3".equals(lb.getTransModle()) || "4".equals(lb.getTransModle())){
			sql2 = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ";
			dbmpmdt =conn.prepareStatement(sql2);
			dbmpmdt.setString(1, PutOutNo);
			dbmhet = dbmpmdt.executeQuery();
			if(dbmhet.next()){				
				ManResvAmt = dbmhet.getDouble("CorpInte");
				dbmhet.getDouble("CorpSum");
				dbmhet.getDouble("FeeCorp");
				dmmode = dbmhet.getDouble("PayOutAmt");
			}
			dbmpmdt.close();
			dbmhet.close();
		}
		// loanamount carries the outstanding total only for modes "2", "3" and "4". Mode "1" uses
		// dTolAmount through totalamt instead, and any other mode leaves both at 0.
		if("2".equals(lb.getTransModle()) ||"3".equals(lb.getTransModle()) || "4".equals(lb.getTransModle())){
			loanamount = ManResvAmt;
		}
		para = SetInputPara(para,"PayDeferFee",NumberTools.round(feeshouxu-feedefervalue/30.00*days,2));
		double totalamt = 0.00;
		if("1".equals(lb.getTransModle())){
			totalamt = dTolAmount;
		}
		// PayDaiAmt and PayAmt both carry totalamt, so both are 0 unless the loan's mode is "1".
		para = SetInputPara(para,"PayDaiAmt",NumberTools.round(totalamt,2));
		para = SetInputPara(para,"PayAmt",NumberTools.round(totalamt,2));
		// feefuwu minus the unpaid fee principal through TranDate, minus the prorated current
		// FeeCorp. Example: feefuwu 500, TotalACT 100, ActconFee 60 and 10 days give 500-100-20 =
		// 380.
		para = SetInputPara(para,"PayCorpAmt",NumberTools.round(feefuwu-TotalACT-ActconFee/30.00*days,2));
		// feeshouxu minus the prorated deferred fee, the same value as PayDeferFee. Example: 200 -
		// 90/30*10 = 170.
		para = SetInputPara(para,"PayDeferFeeAmt",NumberTools.round(feeshouxu-feedefervalue/30.00*days,2));
		// Inner interest still payable once the held balance is deducted.
		double suanxisum = PayInnerInte - dholdbalance ;
		
		// PayCorpFeeAmt repeats the PayCorpAmt formula, so both keys always carry the same value.
		para = SetInputPara(para,"PayCorpFeeAmt",NumberTools.round(feefuwu-TotalACT-ActconFee/30.00*days,2));
		para = SetInputPara(para,"PayDaiCorpInteAmt",NumberTools.round(loanamount,2));
		
		// Example for modes "3"/"4": OverDueBalance 1000, PayInnerInte 50, dmmode 20, both fines 0
		// and loanamount 300 give PayDaiChangAmt 1070 and PayAcountAmt 770.
		if("3".equals(lb.getTransModle()) || "4".equals(lb.getTransModle())){
			para = SetInputPara(para,"PayDaiChangAmt",(OverDueBalance+PayInnerInte+dmmode+PayOutFine+PayInteFine));
			para = SetInputPara(para,"PayAcountAmt",NumberTools.round(OverDueBalance+PayInnerInte+dmmode+PayOutFine+PayInteFine-loanamount,2));
		}else{
			// Modes other than "3" and "4" use Limitsum, plus inner interest net of the held
			// balance, plus loanamount and both fines. PayAcountAmt leaves loanamount out.
			// Example: Limitsum 1000, PayInnerInte 50, holdbalance 10 and mode "2" with loanamount
			// 300 give 1340 and 1040.
			para = SetInputPara(para,"PayDaiChangAmt",NumberTools.round(UnTolamountAmount+suanxisum+loanamount+PayOutFine+PayInteFine,2));
			para = SetInputPara(para,"PayAcountAmt",NumberTools.round(UnTolamountAmount+suanxisum+PayOutFine+PayInteFine,2));
		}

		// The terms cancel to feefuwu - ActconFee/30*days - feeshouxu - feedefervalue/30*days,
		// left unrounded. Example: feefuwu 500, ActconFee 60, feeshouxu 200, feedefervalue 90 and
		// 10 days give 500 - 20 - 200 - 30 = 250.
		para = SetInputPara(para,"PayLossAmt",UnTolamountAmount+suanxisum+feefuwu-ActconFee/30.00*days+loanamount-feeshouxu-feedefervalue/30.00*days-(UnTolamountAmount+suanxisum+loanamount));
	    
		//回写出账表的费用利息与费用本金
		PreparedStatement bps_decimaldate = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		// PayFeeInte is set outright, not adjusted: unpaid fee interest through TranDate plus the
		// current term's fee interest prorated by days. Example: 40 unpaid and 60/30*10 give 60.
		// IrrRepayLoan later subtracts from these same two columns.
		bps_decimaldate.setDouble(1,feeacrrpay+feeinte/30.00*days);
		// PayFeeCorp is set the same way: unpaid fee principal plus the prorated current FeeCorp.
		// Example: 100 + 60/30*10 = 120.
		bps_decimaldate.setDouble(2,TotalACT+ActconFee/30.00*days);
		bps_decimaldate.setString(3,LoanNo);
		// This update runs at once, not in a batch, and before the bill is even calculated.
		bps_decimaldate.executeUpdate();
		bps_decimaldate.close();
		
		//1.记还款流
		new CalcAheadPay().CalcBackBill(para,bb);
		// The bill insert is queued before LedgerDeal sees bb, and it is executed only after the
		// ledger batches.
		bb.InsertBackBill();	  
		//2.调用记账
		LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));

		//3.更新账务分录
		Ledgerdetail.executeBatch();
		// Here the ledger batches run before the bill batch, the reverse of most single-bill
		// methods in this class.
		LGeneral.executeBatch();

		//4.更新还款流
		bb.executeBatch();
			
		//5.关闭数据库连接
		lb.close();
		Ledgerdetail.close();
		LGeneral.close();
		bb.close();

	}
	
	/**
	 * Spreads PayAmt in a fixed order: fee interest up to business_putout.PayFeeInte, then fee
	 * principal up to PayFeeCorp, then outer fine, inner fine, and PayForSumLimit. Whatever is
	 * left becomes PayDaiAmt. It then lowers the putout's fee totals by the two fee parts and
	 * records a BillType "07" bill. The lb passed in must already be loaded; its update statement
	 * is opened here and lb is closed on return.
	 */
	public void IrrRepayLoan(String TransNo,String PutOutNo, 
			double PayAmt,  double PayForSumLimit,
			double OutInteFine, double InnerInteFine,LoanBalance lb,String AccDate,String DeductType,Connection conn) throws Exception{
		// PayDaiAmt stays 0 unless money is left over after all five steps.
		double PayDaiAmt=0.0;
		
		//出账表中剩余的费用利息与费用本金
		double ActualPayfeeInteLimit=0.0;
		double ActualPayfeeCorpLimit=0.0;
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill bb = new BackBill();
		
		//1.打开数据库连接
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		// The BillType "07" bill is a new row, so bb is opened for insert.
		bb.OpenInsertBackBill(conn);
		
		//2.构造参数HashMap
		HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
		// The putout row is looked up with PutOutNo as its serialno, and both limits are rounded
		// to cents. When no row exists both stay 0 and the whole amount passes the two fee steps.
		PreparedStatement Pstmt =conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		Pstmt.setString(1,	PutOutNo);
		ResultSet mrs = Pstmt.executeQuery();
		if(mrs.next()){
			// Both limits are rounded to cents before the split, so sub-cent residues in
			// business_putout do not absorb money.
			ActualPayfeeInteLimit=NumberTools.round(mrs.getDouble("payfeeinte"),2);
			ActualPayfeeCorpLimit=NumberTools.round(mrs.getDouble("payfeecorp"),2);
		}
		mrs.close();
		Pstmt.close();
		//3.补齐参数
		String SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String No=TransNo+SerialNo;
		para = SetInputPara(para,"TransNo",TransNo);
		para = SetInputPara(para,"BillNo",SerialNo);
		para = SetInputPara(para,"SerialNo",No);
		para = SetInputPara(para,"AccDate",AccDate);
		para = SetInputPara(para,"DeductType","S");
		para = SetInputPara(para,"PutOutNo",PutOutNo);
		para = SetInputPara(para,"STerm",lb.getSTerm()); 
		para = SetInputPara(para,"AheadNum","0");
		para = SetInputPara(para, "BillType", "07");
		// PayDate is AccDate, and SendDate is AccDate followed by the current time of day.
		para = SetInputPara(para,"PayDate",AccDate);
		para = SetInputPara(para, "SendDate",AccDate+" "+StringFunction.getTodayNow().substring(11,19));
		para = SetInputPara(para,"Currency",lb.getCurrency());		
		para = SetInputPara(para,"OrgID",lb.getOrgID());
		para = SetInputPara(para,"LoanTerm",lb.getLoanTerm());
		para = SetInputPara(para,"BusinessType",lb.getBusinessType());
		para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
		para = SetInputPara(para,"CustomerType",lb.getCustomerType());
		para = SetInputPara(para,"BankCodeNo",lb.getBankCodeNo());
		para = SetInputPara(para,"TopBusinessType",lb.getTopBusinessType());	
		
		//依次分配还款金额：费用利息、费用本金、罚息、代偿
		double RemainAmt1;
		double PayFeeInte;
		// Example: PayAmt 1000 with limits 30 for fee interest and 70 for fee principal, fines of
		// 5 and 5, and PayForSumLimit 800 gives 30, 70, 5, 5 and 800, which leaves PayDaiAmt 90.
		if(PayAmt>ActualPayfeeInteLimit){
			RemainAmt1 = PayAmt-ActualPayfeeInteLimit;
			PayFeeInte = ActualPayfeeInteLimit;
		}else{
			// When PayAmt is no larger than the fee-interest limit, all of it goes to fee interest
			// and every later step gets 0.
			PayFeeInte = PayAmt;
			RemainAmt1 = 0.0;
		}
		double RemainAmt2;
		double PayFeeCorp;
		// Each later step works the same way on what is left: it takes up to its limit and passes
		// the rest on.
		if(RemainAmt1>ActualPayfeeCorpLimit){
			RemainAmt2 = RemainAmt1-ActualPayfeeCorpLimit;
			PayFeeCorp = ActualPayfeeCorpLimit;
		}else{
			PayFeeCorp = RemainAmt1;
			RemainAmt2 = 0.0;
		}
		double RemainAmt3;
		double ActualOutInteFine;
		if(RemainAmt2>OutInteFine){
			RemainAmt3 = RemainAmt2-OutInteFine;
			ActualOutInteFine = OutInteFine;
		}else{
			ActualOutInteFine = RemainAmt2;
			RemainAmt3 = 0.0;
		}
		double RemainAmt4;
		double ActualInnerInteFine;
		if(RemainAmt3>InnerInteFine){
			RemainAmt4 = RemainAmt3-InnerInteFine;
			ActualInnerInteFine = InnerInteFine;
		}else{
			ActualInnerInteFine = RemainAmt3;
			RemainAmt4 = 0.0;
		}
		double RemainAmt5;
		double PayForSum;
		if(RemainAmt4>PayForSumLimit){
			RemainAmt5 = RemainAmt4-PayForSumLimit;
			PayForSum = PayForSumLimit;
		}else{
			PayForSum = RemainAmt4;
			RemainAmt5 = 0.0;
		}
		// Only a positive remainder becomes PayDaiAmt. An exact fit leaves it 0.
		if(RemainAmt5>0){
			PayDaiAmt = RemainAmt5;
		}
	    
		// The fee parts, PayDaiAmt and PayForSum are rounded to cents. The two fine amounts go in
		// unrounded.
		para = SetInputPara(para,"PayFeeCorp",NumberTools.round(PayFeeCorp,2));
		para = SetInputPara(para,"PayFeeInte",NumberTools.round(PayFeeInte,2));
		para = SetInputPara(para,"PayDaiAmt",NumberTools.round(PayDaiAmt,2));
		para = SetInputPara(para,"PayForSum",NumberTools.round(PayForSum,2));
		para = SetInputPara(para,"ActualOutinteFine",ActualOutInteFine);
		para = SetInputPara(para,"ActuaLinnerInteFine",ActualInnerInteFine);
		//计算结果回写到出账表
		PreparedStatement bps = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		// The unrounded fee parts are subtracted from the putout's totals at once, so a later call
		// sees only what is still owed. Example: limits of 30 and 70 fully taken leave 0 and 0.
		bps.setDouble(1,PayFeeInte);
		bps.setDouble(2,PayFeeCorp);
		bps.setString(3,PutOutNo);
		bps.executeUpdate();
		bps.close();	    
		//4.调用计算方法
		CalcAheadPay cp = new CalcAheadPay();
		// CalcAheadPay builds the bill from para. No schedule or balance calculation follows.
		cp.CalcBackBill(para,bb);

		//5.数据回写
		bb.InsertBackBill();
		LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
		    
		//6.更新账务分录
		Ledgerdetail.executeBatch();
		// The ledger batches run before the bill batch, and no HandLedgerGeneral call follows in
		// this method.
		LGeneral.executeBatch();
		    
		//7.提交还款流
		bb.executeBatch();
		//8.关闭数据库连接
		lb.close();
		// lb is closed here, so the caller cannot queue anything more on its update statement
		// afterwards.
		Ledgerdetail.close();
		LGeneral.close();
		bb.close();	
	
	}
	
	/**
	 * Records the putout fees. It loads the loan, posts LedgerDeal with the fee total and the type
	 * "01" fee amount, then writes a posted BillType "01" bill through insertBackBillDC. Any
	 * exception rolls conn back and is rethrown.
	 */
	public void AutoIrrPutOut(String TransNo,String Putoutno,String AccDate,Connection conn) throws Exception {
		// The try spans every step. The rollback in the catch also discards any uncommitted work
		// already done on conn, including work the caller did before this call.
		try {
			double PayFeeAmt = 0.00;
			double FeeAmt = 0.00;
			
			DateTools.getStringDate(AccDate);
			// A fresh bill number. The ledger serial is TransNo put in front of it.
			String SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String no = TransNo + SerialNo;
			LedgerDetail Ledgerdetail = new LedgerDetail();
			LedgerGeneral LGeneral = new LedgerGeneral();
			BackBill bb = new BackBill();
			LoanBalance lb = new LoanBalance();
			//0.打开数据库连接	
			bb.OpenInsertBackBill(conn);
			lb.OpenUpdateLoanBalance(conn);
			Ledgerdetail.OpenInsertLedgerDetail(conn);
			LGeneral.OpenUpAndInLedgerGeneral(conn);
			
			lb.SetLoanBalance(Putoutno, conn); 			
			// PayFeeAmt is the loan's fee total as SetLoanBalance loaded it.
			PayFeeAmt = lb.getFeeTolValue();
			AcctFeeInfo af = new AcctFeeInfo();
			// The fee list is set on lb first; both AcctFeeInfo lookups below are given lb.
			lb.setFeeList(af.createAcctFeeInfoList(lb.getPutOutNo(), "Loan", conn));
			// PayAmount1 on lb becomes the amount of fee code "002", and LedgerDeal later receives
			// this same lb.
			lb.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(lb, "002"));
			// FeeAmt comes from the type "01" lookup over the fee list just set on lb.
			FeeAmt 	= AcctFeeInfo.getFeeAmtByType(lb, "01");//开户费
		    
			HashMap<String, AttributeField> misc = new HashMap<String, AttributeField>();
			//1.补齐参数
			misc = SetInputPara(misc,"PayFeeAmt",NumberTools.round(PayFeeAmt,2));
			misc = SetInputPara(misc,"FeeAmt",FeeAmt);
			misc = SetInputPara(misc,"LoanTerm",lb.getLoanTerm());
			misc = SetInputPara(misc,"BusinessType",lb.getBusinessType());
			misc = SetInputPara(misc,"OrgID",lb.getOrgID());
			misc = SetInputPara(misc,"TransNo",TransNo);
			misc = SetInputPara(misc, "BillType", "01");
			misc = SetInputPara(misc, "AccDate", AccDate);
			misc = SetInputPara(misc, "PayDate",AccDate);
			misc = SetInputPara(misc,"PutOutNo",Putoutno);
			misc = SetInputPara(misc,"Currency",lb.getCurrency());	
			misc = SetInputPara(misc,"BillNo",SerialNo);
			misc = SetInputPara(misc,"SerialNo",no);
			misc = SetInputPara(misc,"BankCodeNo",lb.getBankCodeNo());
			misc = SetInputPara(misc,"AccountFee",PayFeeAmt);
			misc = SetInputPara(misc,"FeeAmt",FeeAmt);
			// SendDate is the full current timestamp, unlike the single-bill paths, which copy
			// SendDate from a bill row.
			misc = SetInputPara(misc,"SendDate",StringFunction.getTodayNow());
			misc = SetInputPara(misc,"TopBusinessType",lb.getTopBusinessType());
			// Ledger lines are posted before any bill exists: bb is registered but not yet filled.
			LedgerDeal(Ledgerdetail,LGeneral,misc,register("LoanBalance", lb).register("BackBill", bb));
			//2.提交更新
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			// The bill is written only after the ledger batches have run; insertBackBillDC also
			// closes bb.
			insertBackBillDC(lb,bb,AccDate,SerialNo,misc);
			
			// lb, the ledger holders and af are closed only on success. bb was already closed
			// inside insertBackBillDC.
			lb.close();
			Ledgerdetail.close();
			LGeneral.close();
			af.close();
		} catch (Exception e) {
			//出现异常立即回滚
			conn.rollback();
			// The original exception is rethrown after the rollback, so the caller still sees the
			// failure.
			throw e;
		}
	}
 
	/**
	 * Fills bb as a BillType "01" bill with term 0, AheadNum 0, every interest and fine 0 and
	 * BillStatus "1". It takes the fee amounts from PayFeeAmt and FeeAmt in misc, then inserts,
	 * executes and closes. bb must already be opened for insert and must not be used by the caller
	 * afterwards.
	 */
	public void insertBackBillDC(LoanBalance lb,BackBill bb,String Accdate,String SerialNo,HashMap<String, AttributeField> misc)throws Exception{
		//1.还款流的数据直接记入数据库
		bb.setPutOutNo(lb.getPutOutNo());
		// BillNo is the serial the caller drew, the same value the caller put into misc under
		// BillNo.
		bb.setBillNo(SerialNo);
		bb.setCurrency(lb.getCurrency());
		bb.setBillType("01");
		bb.setSTerm(0);
		bb.setAheadNum(0);
		bb.setTerm(0);
		bb.setPayDate(Accdate);
		bb.setAccDate(Accdate);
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
		// BillStatus "1" writes the row as already posted, so the readers in this class that
		// filter on BillStatus '0' do not pick it up.
		bb.setBillStatus("1");
		 
		// AccountFee takes the rounded PayFeeAmt from misc, and AccountOpenFee takes FeeAmt.
		bb.setAccountFee(getDoubleInputPara(misc,"PayFeeAmt"));
		bb.setAccountOpenFee(getDoubleInputPara(misc,"FeeAmt"));
	     
		// SendDate is the current time, not Accdate.
		bb.setSendDate(StringFunction.getTodayNow());	
		//2.记录还款流水表
		bb.InsertBackBill();
		// Executed right away, then bb is closed, so the caller must not reuse bb.
		bb.executeBatch();
		//3.关闭数据库连接
		bb.close();
	}

	/**
	 * Prepayment of the IRR product from a BillType '21' bill. The current term's fee accruals are
	 * prorated by the days from the fee base date to the bill's AccDate, and a new BillType "06"
	 * bill with a fresh BillNo is inserted; the source bill is not updated.
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		
		// Current-term fee figures. All three stay 0 when the term query finds no row.
		double feedeferredvalue = 0;
		double feeinte = 0;
		double fpayamount1 = 0;
		String channelNo ="";
		//1.初始化数据流
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		lbs.OpenDeleteLoanBackStatus(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		// The new "06" bill is written through this insert statement.
		bb.OpenInsertBackBill(conn);
		
		//2.获取还款流的借据
		ResultSet insrs = null;
		String PutOutNo = "";
		String BillAccDate = "";
		
		// Reads only a BillType '21' bill, with no status filter. Its AccDate decides which term
		// counts as current.
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel  "+
					 " from back_bill bb where bb.billtype='21' and bb.billno='"+
					 StringEscapeUtils.escapeSql(BillNo)+"' ";
		Statement statement = conn.createStatement();
		insrs = statement.executeQuery(sql);
		if(insrs.next()){
			PutOutNo =  insrs.getString("PutOutNo");
			insrs.getDouble("ActualOverdueCorp");
			// BillAccDate is bound in both term queries below.
			BillAccDate  =   insrs.getString("AccDate");
			// The channel comes from this first read and is reused for the new bill.
			channelNo = insrs.getString("TranSchannel");
		}
		insrs.close();
		statement.close();
		
		//3.设置借据表
		lb.SetLoanBalance(PutOutNo, conn);

		//当前期的费用数据
		PreparedStatement Pstmt2 =conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// The current term is the one after the latest term due before BillAccDate. nvl makes it
		// term 1 when no term is due earlier.
		Pstmt2.setString(1, PutOutNo);		
		Pstmt2.setString(2, PutOutNo);
		Pstmt2.setString(3, BillAccDate);
		ResultSet mrs2 = Pstmt2.executeQuery();
		if(mrs2.next()){
			mrs2.getInt("putoutday");
			feedeferredvalue = mrs2.getDouble("feedeferredvalue");
			feeinte = mrs2.getDouble("feeinte");
			// fpayamount1 is the current term's PayAmount1, prorated later into PayPauntFeeAmt.
			fpayamount1 =mrs2.getDouble("payamount1");
		}
		mrs2.close();
		Pstmt2.close();
		double ConFeeAmt;
		double payfeeint;
		String feedate;
		//第一期时按费用信息取值
		if(lb.getSTerm()==1){
			// At term 1 the figures come from the fee list: ConFeeAmt from type "01", payfeeint
			// from the loan's fee total, and the base date from the putout date.
			lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(), "Loan", conn));
			ConFeeAmt 	= AcctFeeInfo.getFeeAmtByType(lb, "01");
			payfeeint = lb.getFeeTolValue();
			feedate = lb.getPutOutDate();
		}else{
			//查询上一期的剩余费用
			PreparedStatement Pstmt5 =conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			Pstmt5.setString(1, PutOutNo);
			Pstmt5.setString(2, PutOutNo);
			Pstmt5.setString(3, BillAccDate);
			ResultSet mrs5 = Pstmt5.executeQuery();
			if(mrs5.next()){
				// Later terms use the previous term's remaining consultancy fee and remaining fee
				// principal, with that term's due date as the base date.
				ConFeeAmt =mrs5.getDouble("confeeremain");
				payfeeint =mrs5.getDouble("feeremaincorp");
				feedate = mrs5.getString("paydate");
			}else{
				//查询为空则通过借据获取
				lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(), "Loan", conn));
				// Without a previous term the figures fall back to the fee list, as for term 1.
				ConFeeAmt 	= AcctFeeInfo.getFeeAmtByType(lb, "01");
				payfeeint = lb.getFeeTolValue();
				feedate = lb.getPutOutDate();
			}
			mrs5.close();
			Pstmt5.close();			
		}

		//4.查询还款流
		PreparedStatement ps=conn.prepareStatement("Select PutOutNo,"+
				"STerm,"+
				"AheadNum,"+
				"BillType,"+
				"PayDate,"+
				"Currency,"+
				"PayInte,"+
				"ActualInte,"+        					        				
				"PayOverdueCorp,"+          			        				
				"ActualOverdueCorp,"+
				"PayAmount1,"+
				"ActualpayAmount1,"+
				"AccDate,"+
				"SendDate,"+
				"PoundAge,batchserialno"+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");

		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			// A new BillNo for the "06" row.
			String SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			// SerialNo keeps the source BillNo (TransNo+BillNo) while the new row gets a new
			// BillNo.
			String No = TransNo + BillNo;
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			//1.设置还款流水数据
			para = SetInputPara(para, "TransNo", TransNo);
			para = SetInputPara(para,"BillNo",SerialNo);
			para = SetInputPara(para,"SerialNo",No);
			para = SetInputPara(para,"AccDate",rs.getString("AccDate"));
			para = SetInputPara(para,"DeductType","S");//“手动还款”标志
			para = SetInputPara(para, "PutOutNo", rs.getString("PutOutNo"));
			para = SetInputPara(para, "STerm", rs.getInt("STerm"));
			// Term and STerm both take the bill's STerm.
			para = SetInputPara(para, "Term", rs.getInt("STerm"));
			// BillType is set to "06" for the new row, whatever the source bill carries.
			para = SetInputPara(para,"BillType", "06");
			para = SetInputPara(para, "PayDate", rs.getString("PayDate"));
			para = SetInputPara(para, "SendDate", rs.getString("SendDate"));
			    	    
			//借据信息
			lb.setAheadNum(lb.getAheadNum()+1);
			// lb's AheadNum is raised in memory and passed on, so each prepayment gets the next
			// AheadNum after the loan's stored value.
			para = SetInputPara(para,"AheadNum",lb.getAheadNum());
			para = SetInputPara(para,"Currency",lb.getCurrency());
			para = SetInputPara(para,"OrgID",lb.getOrgID());
			para = SetInputPara(para,"LoanTerm",lb.getLoanTerm());
			para = SetInputPara(para,"BusinessType",lb.getBusinessType());
			para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
			para = SetInputPara(para,"TopBusinessType",lb.getTopBusinessType());

			para = SetInputPara(para,"PayInte",rs.getDouble("PayInte"));
			para = SetInputPara(para,"ActualInte",rs.getDouble("ActualInte"));
			para = SetInputPara(para,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			para = SetInputPara(para,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			para = SetInputPara(para,"PayAmount1",rs.getDouble("PayAmount1"));
			para = SetInputPara(para,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			para = SetInputPara(para,"BankCodeNo",lb.getBankCodeNo());
			para = SetInputPara(para,"Poundage",rs.getDouble("Poundage"));
			para = SetInputPara(para,"batchserialno",rs.getString("batchserialno"));
			para = SetInputPara(para,"TranSchannel",channelNo);
			// PeriodAmount1 repeats ActualPayAmount1.
			para = SetInputPara(para,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
			
			// Day count from the fee base date to the bill's AccDate; every prorated amount below
			// divides by 30 and multiplies by it.
			int days = DateTools.getDays(feedate, rs.getString("AccDate"));
			
			//按天计提的服务费
			double dMonyInte = feedeferredvalue/30.0*days; 
			
			// Example: feedeferredvalue 90 and 15 days give MonyInte 45.00.
			para = SetInputPara(para, "MonyInte", NumberTools.round(dMonyInte,2));	
			// Fee interest uses the same proration. Example: 60 over 15 days gives 30.00.
			para = SetInputPara(para, "PayMonyInte",NumberTools.round(feeinte/30.0*days,2));
			// ConFeeAmt goes in whole, without proration.
			para = SetInputPara(para, "ConFeeInte", NumberTools.round(ConFeeAmt,2));
			
			double feeshouxu = 0.0;
			HashMap tb = LedgerGeneral.getBalance(lb.getPutOutNo(),conn);
			if(tb.size()>0){
				// TopBusinessType "020" with this bank code keeps the deferred fee on 240103002,
				// and all others on 240101002. A non-empty map must contain the chosen subject.
				if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
					feeshouxu = (Double)tb.get("240103002");
				}else{
					feeshouxu = (Double)tb.get("240101002");
				}
			}
			//应计部分
			para = SetInputPara(para, "PayDeferFee",NumberTools.round(feeshouxu-dMonyInte,2));
			para = SetInputPara(para, "PayFeeInte", NumberTools.round(feeinte/30.0*days,2));
			para = SetInputPara(para, "PayFeeCorp", NumberTools.round(payfeeint,2));
			// LateFeeAmt is the bill's Poundage, and PayFeeCorpInte adds ActualPayAmount1 to it.
			// Example: 20 + 300 = 320.
			para = SetInputPara(para, "LateFeeAmt",rs.getDouble("Poundage"));  
			para = SetInputPara(para, "PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
			//提前还款逾期费用科目
			para = SetInputPara(para, "PayPauntFeeAmt",NumberTools.round(fpayamount1/30.0*days,2));
			
			CalcAheadPay cp = new CalcAheadPay();
			cp.CalcBackBill(para,bb);
		    
			//5.数据回写
			bb.setBatchSerialNo(getStringInputPara(para,"batchserialno"));
			// The bill insert is queued before LedgerDeal. No schedule or balance calculation runs
			// in this method.
			bb.InsertBackBill();
			LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
			
			//6.提交更新
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			    
			//7.更新账务分录
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
		    
			//8.更新科目汇总表
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);   
		}
		bb.close();
		lbs.close();
		lb.close();
		Ledgerdetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
 	
	/************************************************************************************************************
	 * Function Name:HandAheadPayAcc()
	 * Description:提前还款代码
	 * Return Type:void
	 * @param String:TransNo 调用的业务代码
	 * @param String:BillNo  还款流水号
	 * @param String:AccDate  交易记账日期
	 * @throws Exception
	 *************************************************************************************************************/
	public void HandAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		// Prepayment from a BillType '21' bill. It checks the prepaid principal against the
		// balance, then backs up and deletes the schedule. CalcAheadPay rebuilds the schedule,
		// balance and bill, the source bill is updated in place, and the ledger is posted.
		String SerialNo="";
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		
		//1.初始化数据流
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		// The schedule is deleted and rebuilt, so lbs needs both insert and delete statements.
		lbs.OpenDeleteLoanBackStatus(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		//提前还款还款计划备份表
		lbs.OpenDeleteLoanBackStatusTemp(conn);
		// Backup-table statements: the old backup is cleared and refilled before the schedule is
		// deleted.
		lbs.OpenInsertLoanBackStatusTemp(conn);
		
		//2.获取还款流的借据
		ResultSet insrs = null;
		String PutOutNo = "";
		double fpayCorp = 0.00;
		String channelNo ="";
		
		// First read: the loan, the prepaid principal and the channel of the '21' bill, without a
		// status filter.
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "+
					 " from back_bill bb where bb.billtype='21' and bb.billno='"+
					 StringEscapeUtils.escapeSql(BillNo)+"' ";
		Statement statement = conn.createStatement();
		insrs = statement.executeQuery(sql);
		if(insrs.next()){
			PutOutNo = insrs.getString("PutOutNo");
			fpayCorp =  insrs.getDouble("ActualOverdueCorp");
			channelNo   =  insrs.getString("TranSchannel");
		}
		insrs.close();
		statement.close();

		//3.设置借据表
		lb.SetLoanBalance(PutOutNo, conn);

		//提前还款本金大于正常余额+逾期余额时直接抛出提示
		if(!"RL20150629000003".equals(lb.getLineID())){
			// Both sides are rounded to cents, so 1000.004 against 600+400 passes. Loans with the
			// LineID tested above skip this check.
			if( (NumberTools.round(fpayCorp,2)) > NumberTools.round((lb.getNormalBalance()+lb.getOverDueBalance()),2)){
				// Thrown before the schedule is backed up or deleted.
				throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");						
			}	
		}

		//4.备份并删除该借据的还款计划
		lbs.DeleteLoanBackStatusTemp(PutOutNo, conn);
		// Order: clear the backup, copy the schedule into it, then delete schedule rows relative
		// to AccDate.
		lbs.InsertLoanBackStatusTemp(PutOutNo, conn);
		// The AccDate argument decides which rows are deleted, while para carries the bill's own
		// AccDate.
		lbs.DeleteLoanBackStatus(PutOutNo, AccDate, conn);
		//5.查询还款流
		PreparedStatement ps=conn.prepareStatement("Select PutOutNo,"+
				"STerm,"+
				"AheadNum,"+
				"BillType,"+
				"PayDate,"+
				"Currency,"+
				"PayInte,"+
				"ActualInte,"+        					        				
				"PayOverdueCorp,"+          			        				
				"ActualOverdueCorp,"+
				"PayAmount1,"+
				"ActualpayAmount1,"+
				"AccDate,"+
				"SendDate,"+
				"PoundAge"+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");

		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			//1.设置还款流水数据
			SerialNo = TransNo+BillNo;
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para, "TransNo", TransNo);
			// BillNo stays the source number, so the '21' bill is updated in place.
			para = SetInputPara(para,"BillNo",BillNo);
			para = SetInputPara(para,"SerialNo",SerialNo);
			para = SetInputPara(para,"AccDate",rs.getString("AccDate"));
			para = SetInputPara(para,"DeductType","S");//“手动还款”标志
			para = SetInputPara(para, "PutOutNo", rs.getString("PutOutNo"));
			para = SetInputPara(para, "STerm", rs.getInt("STerm"));
			para = SetInputPara(para, "Term", rs.getInt("STerm"));
			// BillType keeps the value read, which the query limits to '21'.
			para = SetInputPara(para,"BillType", rs.getString("BillType"));
			para = SetInputPara(para, "PayDate", rs.getString("PayDate"));
			para = SetInputPara(para, "SendDate", rs.getString("SendDate"));
			    	    
			//借据信息
			lb.setAheadNum(lb.getAheadNum()+1);
			// AheadNum is one more than the loan's stored value, and CalcPreLoanBalance receives
			// lb with it already raised.
			para = SetInputPara(para,"AheadNum",lb.getAheadNum());
			para = SetInputPara(para,"Currency",lb.getCurrency());
			para = SetInputPara(para,"OrgID",lb.getOrgID());
			para = SetInputPara(para,"LoanTerm",lb.getLoanTerm());
			para = SetInputPara(para,"BusinessType",lb.getBusinessType());
			para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
			para = SetInputPara(para,"TopBusinessType",lb.getTopBusinessType());

			para = SetInputPara(para,"PayInte",rs.getDouble("PayInte"));
			para = SetInputPara(para,"ActualInte",rs.getDouble("ActualInte"));
			para = SetInputPara(para,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			para = SetInputPara(para,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			para = SetInputPara(para,"PayAmount1",rs.getDouble("PayAmount1"));
			para = SetInputPara(para,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			para = SetInputPara(para,"BankCodeNo",lb.getBankCodeNo());
			para = SetInputPara(para,"Poundage",rs.getDouble("Poundage"));
			para = SetInputPara(para,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
			para = SetInputPara(para,"TopBusinessType",lb.getTopBusinessType());
			para = SetInputPara(para,"TranSchannel",channelNo);
			
			// Which service-fee subject applies depends on TopBusinessType "020" with this bank
			// code. FeeInte is the paid fee amount minus that subject's balance.
			HashMap tb = LedgerGeneral.getBalance(PutOutNo,"LAS",conn);
			double feefuwuamt =0.00;
			if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
				feefuwuamt = NumberTools.toDouble((Double)tb.get("112205004"));
			}else{
				feefuwuamt = NumberTools.toDouble((Double)tb.get("112201001"));
			}
			
			//本期剔除服务费部分
			para = SetInputPara(para, "FeeInte", rs.getDouble("ActualPayAmount1")-feefuwuamt);
			double avgfeeamt=0;
			// AvgFeeAmt is the 240101001 balance only for this bank code with business type
			// "1010160"; every other loan passes 0.
			if(lb.getBankCodeNo().equals("RL20150105000002") && lb.getBusinessType().equals("1010160")){
				avgfeeamt = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(),conn).get("240101001")).doubleValue());
			}
			para = SetInputPara(para, "AvgFeeAmt", avgfeeamt);
			// AvgInte is always 0 on this path.
			para = SetInputPara(para, "AvgInte", 0.0);
					
			//6.计算提前还款
			CalcAheadPay cp = new CalcAheadPay();
			// The three calculations share para: the bill, the rebuilt schedule in lbs and the
			// loan balance in lb.
			cp.CalcBackBill(para,bb);
			cp.CalcLoanBackStatus(para,lbs);
			cp.CalcPreLoanBalance(para,lb);

			//7.数据回写
			lbs.InsertLoanBackStatus();
			// The schedule insert, balance update and bill update are queued before LedgerDeal.
			lb.UpdateLoanBalance();
			bb.UpdateBackBill();
			LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
			    	    
			//8.提交更新
			bb.executeBatch();
			// The bill, schedule and balance batches run before the ledger batches and
			// HandLedgerGeneral.
			lbs.executeBatch();
			lb.executeBatch();
			    
			//9.更新账务分录
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			
			//10.更新科目汇总表
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);   
		}
		bb.close();
		lbs.close();
		lb.close();
		Ledgerdetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}	

	}

	/************************************************************************************************************
	 * Function Name:HandFreePayAmount
	 * Description:减免还款
	 * Return Type:void
	 * @param:TransNo   	交易代码
	 * @param:BillNo    	还款流水号
	 * @param:BatchNo       批次号(未用)
	 *************************************************************************************************************/
	public void HandFreePayAmount(String TransNo,String BillNo,String BatchNo,Connection conn) throws Exception{
		// Waiver posting from a BillType '21' bill of any BillStatus. It inserts a new bill with a
		// fresh serial number and leaves the source row as it is. Only TransNo "2006" (BillType
		// "16") and "2005" (BillType "15") carry the waiver amounts. Any other TransNo reaches
		// CalcBackBill with neither BillType nor waiver amounts set.
		String SerialNo="";
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		// The new serial is drawn before the bill is read, so one is drawn even when no '21' bill
		// matches.
		SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		//1.初始化数据流
		bb.OpenUpdateBackBill(conn);
		bb.OpenInsertBackBill(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		// The update and insert statements of LGeneral are opened separately here instead of
		// through OpenUpAndInLedgerGeneral.
		LGeneral.OpenUpdateLedgerGeneral(conn);
		LGeneral.OpenInsertLedgerGeneral(conn);
		//2.查询还款流
		PreparedStatement ps=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"+
				"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
				"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"+
				"dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,"+
				"FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "+
				" FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			//1.设置还款流水数据
			String No = TransNo+SerialNo;
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para, "TransNo", TransNo);
			// BillNo is the new serial, and SerialNo is TransNo put in front of it.
			para = SetInputPara(para,"BillNo",SerialNo);
			para = SetInputPara(para,"SerialNo",No);
			para = SetInputPara(para,"AccDate",rs.getString("AccDate"));
			para = SetInputPara(para,"DeductType","S");
			para = SetInputPara(para, "PutOutNo", rs.getString("PutOutNo"));
			para = SetInputPara(para, "STerm", rs.getInt("STerm")); 
			para = SetInputPara(para,"AheadNum", rs.getInt("AheadNum")); 
			    
			// The "2006" and "2005" blocks copy the same six waiver columns and differ only in
			// BillType.
			if(TransNo.equals("2006"))
			{
				para = SetInputPara(para, "BillType", "16");
				para = SetInputPara(para, "FreePayAmount", rs.getDouble("FreePayAmount")); 
				para = SetInputPara(para, "FreeConsultAmount", rs.getDouble("FreeConsultAmount")); 
				para = SetInputPara(para, "FreePayCorp", rs.getDouble("FreePayCorp")); 
				para = SetInputPara(para, "FreePayInte", rs.getDouble("FreePayInte")); 
				para = SetInputPara(para, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp")); 
				para = SetInputPara(para, "FreeBankPayInte", rs.getDouble("FreeBankPayInte")); 
			}
			if(TransNo.equals("2005"))
			{
				para = SetInputPara(para, "BillType", "15");
				para = SetInputPara(para, "FreePayAmount", rs.getDouble("FreePayAmount")); 
				para = SetInputPara(para, "FreeConsultAmount", rs.getDouble("FreeConsultAmount")); 
				para = SetInputPara(para, "FreePayCorp", rs.getDouble("FreePayCorp")); 
				para = SetInputPara(para, "FreePayInte", rs.getDouble("FreePayInte")); 
				para = SetInputPara(para, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp")); 
				para = SetInputPara(para, "FreeBankPayInte", rs.getDouble("FreeBankPayInte")); 
			}
			    
			para = SetInputPara(para, "TranSchannel",rs.getString("Transchannel"));
			para = SetInputPara(para,"PayDate",rs.getString("PayDate"));
			para = SetInputPara(para, "SendDate", rs.getString("SendDate"));
			//2.通过贷款借据信息表获取借据对象的参数
			lb.SetLoanBalance(getStringInputPara(para,"PutOutNo"), conn);
			para = SetInputPara(para, "Currency",lb.getCurrency());
			para = SetInputPara(para, "OrgID",lb.getOrgID());
			para = SetInputPara(para, "LoanTerm",lb.getLoanTerm());
			para = SetInputPara(para, "BusinessType",lb.getBusinessType());
			para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
			para = SetInputPara(para, "BankCodeNo",lb.getBankCodeNo());
			para = SetInputPara(para, "TopBusinessType", lb.getTopBusinessType());	
			    
			//3.记还款流
			CalcAheadPay cp = new CalcAheadPay();
			// CalcAheadPay builds the waiver bill from para.
			cp.CalcBackBill(para,bb);
			// Only the bill insert and the ledger lines are queued. lb is loaded for its
			// attributes and for LedgerDeal.
			bb.InsertBackBill();
			//4.记账
			LedgerDeal(Ledgerdetail,LGeneral,para,register("BackBill", bb).register("LoanBalance", lb));
				    
			//5.提交更新
			bb.executeBatch();
			//6.更新账务分录
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			//7.更新科目汇总表
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);
		}
		bb.close();
		lb.close();
		Ledgerdetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}

	/************************************************************************************************************
	 * Function Name:IRRHandPayConFee()
	 * Description:IRR咨询费还款
	 * Return Type:void
	 * @param:TransNo   	交易代码
	 * @param:BillNo    	还款流水号
	 * @param:BatchNo       批次号(未用)
	 *************************************************************************************************************/
	public void IRRHandPayConFee(String TransNo,String BillNo,String BatchNo,Connection conn) throws Exception{
		// Consultancy-fee payment of the IRR product. A new bill with a fresh BillNo and
		// DeductType "B" is inserted from the BillStatus '0' bill; unlike HandPayConFee, no
		// checkBalance guard runs.
		String SerialNo="";
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		//1.初始化数据流
		bb.OpenInsertBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		//2.查询还款流
		PreparedStatement ps=conn.prepareStatement("Select PutOutNo,"+
				"BillType,"+
				"PayDate,"+
				"AccDate,"+
				"SendDate,"+
				"ConsultFee,"+
				"ActualConsultFee,"+
				"InteSubjectNo,transchannel "+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		// Only BillStatus '0' bills are read.
		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			//1.生成新的流水号
			SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			// SerialNo is TransNo followed by the fresh BillNo.
			String No = TransNo+SerialNo;

			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para, "TransNo", TransNo);
			para = SetInputPara(para,"BillNo",SerialNo);
			para = SetInputPara(para,"SerialNo",No);
			para = SetInputPara(para,"AccDate",rs.getString("AccDate"));
			para = SetInputPara(para,"DeductType","B");//自动还款标志为B
			para = SetInputPara(para, "PutOutNo", rs.getString("PutOutNo"));
			// BillType keeps the source bill's value.
			para = SetInputPara(para, "BillType", rs.getString("BillType"));
			para = SetInputPara(para,"PayDate",rs.getString("PayDate"));
			para = SetInputPara(para, "SendDate", rs.getString("SendDate"));
			//2.通过贷款借据信息表获取借据对象的参数
			lb.SetLoanBalance(getStringInputPara(para,"PutOutNo"), conn);
			para = SetInputPara(para, "Currency",lb.getCurrency());
			para = SetInputPara(para, "OrgID",lb.getOrgID());
			para = SetInputPara(para, "BusinessType",lb.getBusinessType());
			// DisDate from the loan is passed to the calculators.
			para = SetInputPara(para, "DisDate",lb.getDisDate());
			para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
			para = SetInputPara(para, "BankCodeNo",lb.getBankCodeNo());
			para = SetInputPara(para, "CustomerType",lb.getCustomerType());
			para = SetInputPara(para, "BusinessType",lb.getBusinessType());
			    
			// ConsultFee and ActualConsultFee are the amounts this path posts.
			para = SetInputPara(para, "ConsultFee",rs.getDouble("ConsultFee")); 
			para = SetInputPara(para, "ActualConsultFee",rs.getDouble("ActualConsultFee")); 
			para = SetInputPara(para, "TopBusinessType", lb.getTopBusinessType());	
			para = SetInputPara(para, "TranSchannel",rs.getString("transchannel"));
			    
			//3.调用计算方法
			CalcLoanPay cp = new CalcLoanPay();
			// CalcLoanPay.CalcBackBill fills the new bill. No schedule calculation is made.
			cp.CalcBackBill(para,bb);

			//4.数据回写
			bb.InsertBackBill();
			lb.UpdateLoanBalance();
			LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
				    
			//5.提交更新
			bb.executeBatch();
			//6.更新账务分录
			Ledgerdetail.executeBatch();
			// The ledger batches run after the bill batch, followed by HandLedgerGeneral.
			LGeneral.executeBatch();
			    
			//7.更新科目汇总表
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);  
		}
		bb.close();
		Ledgerdetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}

	/************************************************************************************************************
	 * Function Name:HandPayConFee()
	 * Description:咨询费还款
	 * Return Type:void
	 * @param:TransNo   	交易代码
	 * @param:BillNo    	还款流水号
	 * @param:BatchNo       批次号(未用)
	 *************************************************************************************************************/
	public void HandPayConFee(String TransNo,String BillNo,String BatchNo,Connection conn) throws Exception{
		// Consultancy-fee payment. It refuses the bill when checkBalance finds the fee larger than
		// the balance on its InteSubjectNo. Otherwise it updates the source bill in place and
		// posts the ledger.
		String SerialNo="";
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		//1.初始化数据流
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		//2.查询还款流
		PreparedStatement ps=conn.prepareStatement("Select PutOutNo,"+
				"BillType,"+
				"PayDate,"+
				"AccDate,"+
				"SendDate,"+
				"ConsultFee,"+
				"ActualConsultFee,"+
				"InteSubjectNo,transchannel "+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			//还款重复校验
			if (checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn)) {
				// Example: ActualConsultFee 200 against a subject balance of 150 is refused here.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//1.设置还款流水数据
			SerialNo = TransNo+BillNo;
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para, "TransNo", TransNo);
			// BillNo stays the source number, so the existing bill row is updated.
			para = SetInputPara(para,"BillNo",BillNo);
			para = SetInputPara(para,"SerialNo",SerialNo);
			para = SetInputPara(para,"AccDate",rs.getString("AccDate"));
			para = SetInputPara(para,"DeductType","S");
			para = SetInputPara(para, "PutOutNo", rs.getString("PutOutNo"));
			para = SetInputPara(para, "BillType", rs.getString("BillType"));
			para = SetInputPara(para,"PayDate",rs.getString("PayDate"));
			para = SetInputPara(para, "SendDate", rs.getString("SendDate"));
			//2.通过贷款借据信息表获取借据对象的参数
			lb.SetLoanBalance(getStringInputPara(para,"PutOutNo"), conn);
			para = SetInputPara(para, "Currency",lb.getCurrency());
			para = SetInputPara(para, "OrgID",lb.getOrgID());
			para = SetInputPara(para, "BusinessType",lb.getBusinessType());
			para = SetInputPara(para, "DisDate",lb.getDisDate());
			para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
			para = SetInputPara(para, "BankCodeNo",lb.getBankCodeNo());  
			para = SetInputPara(para, "CustomerType",lb.getCustomerType());
			para = SetInputPara(para, "BusinessType",lb.getBusinessType());
			    
			para = SetInputPara(para, "ConsultFee",rs.getDouble("ConsultFee")); 
			para = SetInputPara(para, "ActualConsultFee",rs.getDouble("ActualConsultFee")); 
			para = SetInputPara(para, "TopBusinessType", lb.getTopBusinessType());	   
			para = SetInputPara(para, "TranSchannel",rs.getString("transchannel"));
			//3.调用计算方法
			CalcLoanPay cp = new CalcLoanPay();
			cp.CalcBackBill(para,bb);

			//4.数据回写
			bb.UpdateBackBill();
			// The bill and balance updates are queued before LedgerDeal.
			lb.UpdateLoanBalance();
			LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
				    
			//5.提交更新
			bb.executeBatch();
			//6.更新账务分录
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			    
			//7.更新科目汇总表
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);   
		}
		bb.close();
		Ledgerdetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}

	/************************************************************************************************************
	 * Function Name:IRRHandPrePayConFee()
	 * Description:IRR预付咨询费还款
	 * Return Type:void
	 * @param:TransNo   	交易代码
	 * @param:BillNo    	还款流水号
	 * @param:BatchNo       批次号(未用)
	 *************************************************************************************************************/
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String BatchNo,Connection conn) throws Exception{
		// Reads a bill already at BillStatus '1' and inserts a BillType "00" row whose BillNo and
		// SerialNo are both TransNo+BillNo, so one source bill always maps to the same new BillNo.
		String SerialNo="";
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		//1.初始化数据流
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		// The new "00" row goes through this insert statement.
		bb.OpenInsertBackBill(conn);
		//2.查询还款流
		PreparedStatement ps=conn.prepareStatement("Select PutOutNo,"+
				"BillType,"+
				"PayDate,"+
				"AccDate,"+
				"SendDate,"+
				"ConsultFee,"+
				"ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		// Only a bill already at BillStatus '1' is read. A '0' bill is skipped.
		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			//1.设置还款流水数据
			SerialNo = TransNo+BillNo;
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para, "TransNo", TransNo);
			para = SetInputPara(para,"BillNo",SerialNo);
			para = SetInputPara(para,"SerialNo",SerialNo);
			para = SetInputPara(para,"AccDate",rs.getString("AccDate"));
			para = SetInputPara(para,"DeductType","S");
			para = SetInputPara(para, "PutOutNo", rs.getString("PutOutNo"));
			// BillType is "00" whatever the source bill had.
			para = SetInputPara(para, "BillType", "00");
			para = SetInputPara(para,"PayDate",rs.getString("PayDate"));
			para = SetInputPara(para, "SendDate", rs.getString("SendDate"));
			//2.通过贷款借据信息表获取借据对象的参数
			lb.SetLoanBalance(getStringInputPara(para,"PutOutNo"), conn);
			para = SetInputPara(para, "Currency",lb.getCurrency());
			para = SetInputPara(para, "OrgID",lb.getOrgID());
			para = SetInputPara(para, "BusinessType",lb.getBusinessType());
			para = SetInputPara(para, "DisDate",lb.getDisDate());
			para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
			para = SetInputPara(para, "BankCodeNo",lb.getBankCodeNo());
			para = SetInputPara(para, "ConsultFee",rs.getDouble("ConsultFee")); 
			para = SetInputPara(para, "ActualConsultFee",rs.getDouble("ActualConsultFee")); 
			// PayAmount1 and ActualPayAmount1 are passed alongside the consultancy fee.
			para = SetInputPara(para, "PayAmount1",rs.getDouble("PayAmount1")); 
			para = SetInputPara(para, "ActualPayAmount1",rs.getDouble("ActualPayAmount1")); 
			para = SetInputPara(para, "CustomerType",lb.getCustomerType());
			para = SetInputPara(para, "TopBusinessType", lb.getTopBusinessType());	
			para = SetInputPara(para, "TranSchannel",rs.getString("transchannel"));
			//3.调用计算方法
			CalcLoanPay cp = new CalcLoanPay();
			cp.CalcBackBill(para,bb);

			//4.数据回写
			bb.InsertBackBill();
			// The bill insert and the balance update are queued before LedgerDeal.
			lb.UpdateLoanBalance();
			LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
				    
			//5.提交更新
			bb.executeBatch();
			//6.更新账务分录
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			    
			//7.更新科目汇总表
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);   
		}
		bb.close();
		Ledgerdetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}

	/************************************************************************************************************
	 * Function Name:HandPrePayConFee()
	 * Description:预付咨询费还款
	 * Return Type:void
	 * @param:TransNo   	交易代码
	 * @param:BillNo    	还款流水号
	 * @param:BatchNo       批次号(未用)
	 *************************************************************************************************************/
	public void HandPrePayConFee(String TransNo,String BillNo,String BatchNo,Connection conn) throws Exception{
		// Prepaid-fee payment. Both the consultancy fee and PayAmount1 must fit within their
		// subject balances before the source bill is updated in place. Which subject pair applies
		// depends on TopBusinessType "020" with this bank code.
		String SerialNo="";
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		//1.初始化数据流
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		//2.查询还款流
		PreparedStatement ps=conn.prepareStatement("Select PutOutNo,"+
				"BillType,"+
				"PayDate,"+
				"AccDate,"+
				"SendDate,"+
				"ConsultFee,"+
				"ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			//还款重复校验
			lb.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// lb is loaded here only to choose the subject pair. It is loaded again below before
			// its attributes are copied.
			if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
				// Example: ActualConsultFee 80 passes when 112205006 holds 100 but is refused when
				// it holds 60.
				if (checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				// The paid PayAmount1 is checked separately against 112205005.
				if (checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				// All other loans check 112201006 and 112201005 the same way.
				if (checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			//1.设置还款流水数据
			SerialNo = TransNo+BillNo;
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para, "TransNo", TransNo);
			// BillNo stays the source number, so the bill is updated in place.
			para = SetInputPara(para,"BillNo",BillNo);
			para = SetInputPara(para,"SerialNo",SerialNo);
			para = SetInputPara(para,"AccDate",rs.getString("AccDate"));
			para = SetInputPara(para,"DeductType","S");
			para = SetInputPara(para, "PutOutNo", rs.getString("PutOutNo"));
			para = SetInputPara(para, "BillType", rs.getString("BillType"));
			para = SetInputPara(para,"PayDate",rs.getString("PayDate"));
			para = SetInputPara(para, "SendDate", rs.getString("SendDate"));
			//2.通过贷款借据信息表获取借据对象的参数
			lb.SetLoanBalance(getStringInputPara(para,"PutOutNo"), conn);
			para = SetInputPara(para, "Currency",lb.getCurrency());
			para = SetInputPara(para, "OrgID",lb.getOrgID());
			para = SetInputPara(para, "BusinessType",lb.getBusinessType());
			para = SetInputPara(para, "DisDate",lb.getDisDate());
			para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
			para = SetInputPara(para, "BankCodeNo",lb.getBankCodeNo());
			    
			para = SetInputPara(para, "ConsultFee",rs.getDouble("ConsultFee")); 
			para = SetInputPara(para, "ActualConsultFee",rs.getDouble("ActualConsultFee")); 
			para = SetInputPara(para, "PayAmount1",rs.getDouble("PayAmount1")); 
			para = SetInputPara(para, "ActualPayAmount1",rs.getDouble("ActualPayAmount1")); 
			    
			para = SetInputPara(para, "CustomerType",lb.getCustomerType());
			para = SetInputPara(para, "TopBusinessType", lb.getTopBusinessType());	
			    
			para = SetInputPara(para, "TranSchannel",rs.getString("transchannel"));
			//3.调用计算方法
			CalcLoanPay cp = new CalcLoanPay();
			cp.CalcBackBill(para,bb);
			//4.数据回写
			bb.UpdateBackBill();
			// The bill and balance updates are queued before LedgerDeal.
			lb.UpdateLoanBalance();
			LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
				    
			//5.提交更新
			bb.executeBatch();
			//6.更新账务分录
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			    
			//7.更新科目汇总表
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);   
		}
		bb.close();
		Ledgerdetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.getSequence on conn.
	 */
	private String getAccountNo(Connection conn) throws Exception{
		return StringTools.getSequence(conn,"SEQ_CLEAN");
	}

	/**
	 * Follows HandPayAcc for a BillStatus '0' bill but calls CalcLoanBalance and posts no ledger
	 * detail. Only bill, schedule and balance rows are queued before HandLedgerGeneral runs.
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String BatchNobi,Connection conn)throws Exception{
		String SerialNo="";
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		//1.初始化数据流
		bb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		lb.OpenUpdateLoanBalance(conn);
		//查询还款流
		PreparedStatement ps=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,"+
				"ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"+
				"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
				"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		// Only BillStatus '0' bills are read.
		ps.setString(1, BillNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			//正常还款重复校验
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn)) {
				// Same guard as HandPayAcc, raised before anything is queued.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//1.设置还款流水数据
			SerialNo = TransNo+BillNo;
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para, "TransNo", TransNo);
			// BillNo stays the source number, so the bill is updated in place.
			para = SetInputPara(para,"BillNo",BillNo);
			para = SetInputPara(para,"SerialNo",SerialNo);
			para = SetInputPara(para,"AccDate",rs.getString("AccDate"));
			para = SetInputPara(para,"DeductType","S");
			para = SetInputPara(para, "PutOutNo", rs.getString("PutOutNo"));
			para = SetInputPara(para, "STerm", rs.getInt("STerm"));
			para = SetInputPara(para, "AheadNum",rs.getInt("AheadNum"));
			para = SetInputPara(para,"BillType", rs.getString("BillType"));
			para = SetInputPara(para, "PayDate", rs.getString("PayDate"));
			para = SetInputPara(para, "SendDate", rs.getString("SendDate"));
		        
			//2.再根据借据对象赋值
			lb.SetLoanBalance(getStringInputPara(para,"PutOutNo"), conn);
			// Only currency, org, term, business type and grace period come from lb here.
			// BankCodeNo and CustomerType are added below, and no dc, channel or TopBusinessType
			// keys are set.
			para = SetInputPara(para, "Currency",lb.getCurrency());
			para = SetInputPara(para, "OrgID",lb.getOrgID());
			para = SetInputPara(para, "LoanTerm",lb.getLoanTerm());
			para = SetInputPara(para, "BusinessType",lb.getBusinessType());
			para = SetInputPara(para, "GracePeriod",lb.getGracePeriod());
		        
			//还款金额
			para = SetInputPara(para,"PayInte",rs.getDouble("PayInte"));
			para = SetInputPara(para,"ActualInte",rs.getDouble("ActualInte"));
			para = SetInputPara(para,"PayInnerInte",rs.getDouble("PayInnerInte"));
			para = SetInputPara(para,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			para = SetInputPara(para,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			para = SetInputPara(para,"PayOutInte",rs.getDouble("PayOutInte"));
			para = SetInputPara(para,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			para = SetInputPara(para,"ActualOutInte",rs.getDouble("ActualOutInte"));
			para = SetInputPara(para,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			para = SetInputPara(para,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			para = SetInputPara(para,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			para = SetInputPara(para,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			para = SetInputPara(para,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			para = SetInputPara(para,"PayAmount1",rs.getDouble("PayAmount1"));
			para = SetInputPara(para,"BankCodeNo",lb.getBankCodeNo());	
			para = SetInputPara(para,"PayMoney",rs.getDouble("PayMoney"));
			para = SetInputPara(para,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			para = SetInputPara(para,"CustomerType",lb.getCustomerType());
			       
			CalcLoanPay cp = new CalcLoanPay();
			cp.CalcBackBill(para,bb);
			cp.CalcLoanBackStatus(para, lbs);
			// CalcLoanBalance runs directly after CalcLoanBackStatus, without executing the status
			// batch first, unlike HandPayAcc.
			cp.CalcLoanBalance(para, lb);
			//3.数据更新
			lbs.UpdateSql();
			// The updates are queued as status, bill, balance and executed as bill, status,
			// balance.
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			    
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			//4.更新科目汇总表
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);   
		}
		bb.close();
		lbs.close();
		lb.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}

	/************************************************************************************************************
	 * Function Name:BatchPayAcc()
	 * Description:批量还款(默认回盘渠道10)
	 * Return Type:void 
	 * @param:TransNo  交易代码
	 * @param:AccDate  交易记账日期
	 *************************************************************************************************************/
	public void BatchPayAcc(String TransNo,String AccDate,Connection conn) throws Exception {
		// Uses return channel "10".
		BatchPayAcc(TransNo,AccDate,"10",conn);
	}

	/************************************************************************************************************
	 * Function Name:BatchPayAcc()
	 * Description:批量还款
	 * Return Type:void 
	 * @param:TransNo        交易代码
	 * @param:AccDate        交易记账日期
	 * @param:ReturnChannel  回盘渠道
	 *************************************************************************************************************/
	public void BatchPayAcc(String TransNo,String AccDate,String ReturnChannel,Connection conn) throws Exception {
		// Bill numbers are TranTime followed by an 8-digit counter continuing from the value
		// getMaxNo returns for that prefix. For example, 41 makes the next suffix 00000042.
		String TranTime = DateTools.getStringDate(AccDate) ;
		int j = NumberTools.getMaxNo("Back_Bill","BillNo",TranTime,8 ,conn);
		// PutoutNoOld remembers the loan currently loaded into lb. It is empty before the first
		// row.
		String PutoutNoOld = "";
		// Holds the bill numbers inserted since the last commit. The list is passed to
		// batchUpdateInteFine and cleared after each commit.
		ArrayList<String> BillNoList =new ArrayList<String>();
		// Counts bills made, not deduct rows read.
		int count = 0;
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill bb = new BackBill();
		// undbb is a second BackBill opened for update. It is used only for batchUpdateInteFine,
		// so it stays apart from bb's insert batch.
		BackBill undbb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		// DeductData holder whose delete statement removes each row once it has been processed.
		DeductData dd = new DeductData();
		//1.初始化数据流
		bb.OpenInsertBackBill(conn);
		undbb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		dd.OpenDeleteDeductData(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		//查询原始借据数据
		PreparedStatement lbp = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");	
		// Only deduct rows with a positive actual total, on loans in status '0' or '1' without a
		// transfer contract. They are ordered by loan and term so one loan's rows are adjacent,
		// which the reload-on-change below depends on.
		PreparedStatement ps2 = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet DD=ps2.executeQuery();
		// Everything up to the final commit is inside the try, so a failure rolls back only the
		// open chunk. Chunks already committed stay.
		try{
			while(DD.next()){					
				//0.设置借据表（同一个借据只取一次）
				String PutOutNo = DD.getString("PutOutNo");
				// lb is reloaded only when the loan changes, so later terms of the same loan start
				// from lb as the earlier terms left it.
				if(PutoutNoOld.equals("")||!(PutoutNoOld.equals(PutOutNo))){
					lbp.setString(1,PutOutNo);
					ResultSet lstate = lbp.executeQuery();
					if(lstate.next()){
						lb.SetLoanBalance(lstate);
					}
					lstate.close();
					PutoutNoOld = PutOutNo;	
				}
				
				HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
				double PayOverdueCorp = DD.getDouble("PayOverdueCorp");
				double ActualOverdueCorp = DD.getDouble("ActualOverdueCorp");
				double PayInte = DD.getDouble("PayInte");
				double ActualInte = DD.getDouble("ActualInte");
				double PayInnerInte = DD.getDouble("PayInnerInte");
				double ActualInnerInte = DD.getDouble("ActualInnerInte");
				double PayOutInte = DD.getDouble("PayOutInte");
				double ActualOutInte = DD.getDouble("ActualOutInte");
				double PayInnerInteFine = DD.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = DD.getDouble("ActualInnerInteFine");
				double PayOutInteFine = DD.getDouble("PayOutInteFine");
				double ActualOutInteFine = DD.getDouble("ActualOutInteFine");
				double PayAmount1 = DD.getDouble("PayAmount1");
				double ActualPayAmount1 = DD.getDouble("ActualPayAmount1");
				// ActualAmount1 is the amount actually deducted. It drives the split below, and
				// the Actual columns act as caps.
				double ActualAmount1 = DD.getDouble("ActualAmount1");
				DD.getDouble("ActualAmount2");
				DD.getDouble("ActualAmount3");
				String DeductAccNo = DD.getString("DeductAccNo");
				DD.getString("DeductAccNo1");
				DD.getString("DeductAccNo2");
				
				//1.初始化还款参数
				para = SetInputPara(para, "LoanTerm",lb.getLoanTerm());
				para = SetInputPara(para, "BusinessType",lb.getBusinessType());
				para = SetInputPara(para,"PayCurrentCorp",DD.getDouble("PayCurrentCorp"),false);
				para = SetInputPara(para,"PayInte",PayInte);	
				para = SetInputPara(para , "ActualCurrentCorp", DD.getDouble("ActualCurrentCorp"), false);	
				para = SetInputPara(para,"PayDefaultCorp",DD.getDouble("PayDefaultCorp"),false);
				para = SetInputPara(para,"PayInnerInte",PayInnerInte,false);
				para = SetInputPara(para , "ActualDefaultCorp", DD.getDouble("ActualDefaultCorp"), false);	
				para = SetInputPara(para,"PayOverdueCorp",PayOverdueCorp,false);
				para = SetInputPara(para,"PayOutInte",PayOutInte,false);
				para = SetInputPara(para,"PayInnerInteFine",PayInnerInteFine,false);
				para = SetInputPara(para,"PayOutInteFine",PayOutInteFine,false);
				para = SetInputPara(para,"OrgID",lb.getOrgID() ,false);
				para = SetInputPara(para , "GracePeriod", lb.getGracePeriod(), false);
				para = SetInputPara(para,"TransNo", TransNo,false);
				// BillType "22" for every bill of this run.
				para = SetInputPara(para,"BillType", "22",false);
				para = SetInputPara(para , "AccountFlag", DD.getString("AccountFlag"), false);
				para = SetInputPara(para,"AccDate", AccDate,false);				
				para = SetInputPara(para,"DeductType", "B",false);
				// ReturnChannel comes from the caller; the three-argument overload passes "10".
				para = SetInputPara(para,"ReturnChannel", ReturnChannel,false);
				para = SetInputPara(para,"PutOutNo", PutOutNo,false);
				para = SetInputPara(para,"STerm", DD.getInt("STerm"),false);
				para = SetInputPara(para,"AheadNum", DD.getInt("AheadNum"),false);
				para = SetInputPara(para,"PayDate", DD.getString("PayDate"),false);
				para = SetInputPara(para,"Currency",lb.getCurrency(),false);
				// DeductAccNo1 and DeductAccNo2 are blank. Only DeductAccNo is filled, below.
				para = SetInputPara(para,"DeductAccNo1","",false);
				para = SetInputPara(para,"DeductAccNo2","",false);
				para = SetInputPara(para,"PayAmount1",PayAmount1,false);
				//2.有实扣金额时生成还款流
				if(ActualAmount1>0){
					//取流水号
					j++;
					// BillNo is TranTime followed by the counter padded to 8 digits. Example:
					// counter 42 gives TranTime+00000042.
					String SerialNo = TranTime+NumberTools.lPad(j, 8, '0');
					String AutoCalcBillNo = TransNo+SerialNo;
					//按实扣金额依次分配各项实还金额
					double RemainAmt;
					// Example: ActualAmount1 500 with caps of fee 100, outer fine 10, inner fine
					// 5, outer and inner interest 0, interest 85 and principal 400 gives 100, 10,
					// 5, 0, 0, 85 and 300 of principal.
					if(ActualAmount1>ActualPayAmount1){
						RemainAmt = ActualAmount1-ActualPayAmount1;
						para = SetInputPara(para,"ActualPayAmount1",ActualPayAmount1);
					}else{
						para = SetInputPara(para,"ActualPayAmount1",ActualAmount1);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualOutInteFine){
						RemainAmt = RemainAmt-ActualOutInteFine;
						para = SetInputPara(para,"ActualOutInteFine",ActualOutInteFine);
					}else{
						para = SetInputPara(para,"ActualOutInteFine",RemainAmt);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualInnerInteFine){
						RemainAmt = RemainAmt-ActualInnerInteFine;
						para = SetInputPara(para,"ActualInnerInteFine",ActualInnerInteFine);
					}else{
						para = SetInputPara(para,"ActualInnerInteFine",RemainAmt);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualOutInte){
						RemainAmt = RemainAmt-ActualOutInte;
						para = SetInputPara(para,"ActualOutInte",ActualOutInte);
					}else{
						para = SetInputPara(para,"ActualOutInte",RemainAmt);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualInnerInte){
						RemainAmt = RemainAmt-ActualInnerInte;
						para = SetInputPara(para,"ActualInnerInte",ActualInnerInte);
					}else{
						para = SetInputPara(para,"ActualInnerInte",RemainAmt);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualInte){
						RemainAmt = RemainAmt-ActualInte;
						para = SetInputPara(para,"ActualInte",ActualInte);
					}else{
						para = SetInputPara(para,"ActualInte",RemainAmt);
						RemainAmt = 0.0;
					}
					// The last cap takes what is left, up to ActualOverdueCorp, and any excess is
					// not carried anywhere. Example: 450 left against 400 gives 400.
					if(RemainAmt>ActualOverdueCorp){
						para = SetInputPara(para,"ActualOverdueCorp",ActualOverdueCorp);
					}else{
						para = SetInputPara(para,"ActualOverdueCorp",RemainAmt);
					}
					//补齐参数
					para = SetInputPara(para , "BillNo", SerialNo, false);
					para = SetInputPara(para , "SerialNo", AutoCalcBillNo, false);
					para = SetInputPara(para , "DeductAccNo", DeductAccNo, false);				
					// LoanBalance is normal plus overdue balance of lb, as loaded or as left by
					// earlier terms of the same loan in this run.
					para = SetInputPara(para , "LoanBalance", lb.getNormalBalance()+lb.getOverDueBalance(), false);
					// OverDueInte comes straight from the deduct row.
					para = SetInputPara(para , "OverDueInte", DD.getDouble("OverDueInte"), false);
					//3.获取主体账务数据
					CalcLoanPay cp = new CalcLoanPay();
					// Bill, schedule and balance are computed from para in that order. lb's new
					// figures are what the next term of the same loan starts from.
					cp.CalcBackBill(para,bb);
					cp.CalcLoanBackStatus(para, lbs);
					cp.CalcLoanBalance(para, lb);
					// LedgerDeal runs before the inserts and updates are queued.
					LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
					bb.InsertBackBill();
					lbs.UpdateSql();
					lb.UpdateLoanBalance();
					BillNoList.add(SerialNo);
					count++;
				}
				// Deletes the processed deduct row whether or not a bill was made, so once
				// committed it is not picked up again.
				dd.DeleteDeductData(PutOutNo,getIntInputPara(para,"STerm"),getIntInputPara(para,"AheadNum"),DD.getString("AccountFlag"));
				//4.每500条数据提交一批
				if(count >= 500){
					// The counter is reset before the chunk's batches run.
					count = 0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					// The deduct-row deletes run with the chunk, so they are committed together
					// with the bills they produced.
					dd.executeBatch();
					Ledgerdetail.executeBatch();
					LGeneral.executeBatch();
					// batchUpdateInteFine runs on this chunk's bill numbers after their inserts
					// were executed, and the list is cleared only after the commit.
					undbb.batchUpdateInteFine(BillNoList, conn);
					// The commit follows batchUpdateInteFine, so the fine update and the bills
					// land in the same transaction.
					conn.commit();
					BillNoList.clear();
				}
			}
			// Final flush for the last partial chunk, in the same order as inside the loop.
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			dd.executeBatch();
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			undbb.batchUpdateInteFine(BillNoList, conn);
			BillNoList.clear();
			conn.commit();
			bb.close();
			undbb.close();
			lbs.close();
			lb.close();
			dd.close();
			Ledgerdetail.close();
			LGeneral.close();
			DD.close();
			lbp.close();
			ps2.close();
		}catch (Exception e) {			
			//出现异常立即回滚
			conn.rollback();
			// Rethrown after the rollback, so the caller sees the failure.
			throw e;
		}
	}
	
	/**
	 * Batch posting for transfer mode '2' loans with a term due on operatedate. The amount spread
	 * over the components is the term's PayAmount1, not a deducted amount.
	 */
	public void BatchPayAccLF(String TransNo,String operatedate,Connection conn) throws Exception {
		String TranTime = DateTools.getStringDate(operatedate) ;
		// The counter continues from the highest existing bill number for this date.
		int j = NumberTools.getMaxNo("Back_Bill","BillNo",TranTime,8 ,conn);
		String PutoutNoOld = "";
		ArrayList<String> BillNoList =new ArrayList<String>();
		int count = 0;
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill bb = new BackBill();
		BackBill undbb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		//1.初始化数据流
		bb.OpenInsertBackBill(conn);
		undbb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		//查询原始借据数据
		PreparedStatement lbp = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// Both queries filter transfer mode '2', so lbp finds the loan each schedule row came
		// from.
		PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		// Binds operatedate, so only schedule rows due exactly that day are posted.
		ps2.setString(1, operatedate);
		ResultSet DD=ps2.executeQuery();
		try{
			while(DD.next()){					
				//0.设置借据表（同一个借据只取一次）
				String PutOutNo = DD.getString("PutOutNo");
				// lb is reloaded only when PutOutNo differs from the previous row's.
				if(PutoutNoOld.equals("")||!(PutoutNoOld.equals(PutOutNo))){
					lbp.setString(1,PutOutNo);
					ResultSet lstate = lbp.executeQuery();
					if(lstate.next()){
						lb.SetLoanBalance(lstate);
					}
					lstate.close();
					PutoutNoOld = PutOutNo;	
				}
				HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
				double PayOverdueCorp = DD.getDouble("PayOverdueCorp");
				double ActualOverdueCorp = DD.getDouble("ActualOverdueCorp");
				double PayInte = DD.getDouble("PayInte");
				double ActualInte = DD.getDouble("ActualInte");
				double PayInnerInte = DD.getDouble("PayInnerInte");
				double ActualInnerInte = DD.getDouble("ActualInnerInte");
				double PayOutInte = DD.getDouble("PayOutInte");
				double ActualOutInte = DD.getDouble("ActualOutInte");
				double PayInnerInteFine = DD.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = DD.getDouble("ActualInnerInteFine");
				double PayOutInteFine = DD.getDouble("PayOutInteFine");
				double ActualOutInteFine = DD.getDouble("ActualOutInteFine");
				// PayAmount1 is the term's scheduled amount and the total that is split below.
				double PayAmount1 = DD.getDouble("PayAmount1");
				double ActualPayAmount1 = DD.getDouble("ActualPayAmount1");
				//1.初始化还款参数
				para = SetInputPara(para, "LoanTerm", lb.getLoanTerm());
				para = SetInputPara(para, "BusinessType",lb.getBusinessType());
				para = SetInputPara(para,"PayInte",PayInte);
				para = SetInputPara(para,"PayInnerInte",PayInnerInte);	
				para = SetInputPara(para,"PayOutInte",PayOutInte);
				para = SetInputPara(para,"PayOverdueCorp",PayOverdueCorp);
				para = SetInputPara(para,"PayInnerInteFine",PayInnerInteFine);
				para = SetInputPara(para,"PayOutInteFine",PayOutInteFine);
				para = SetInputPara(para,"OrgID",lb.getOrgID());
				para = SetInputPara(para,"GracePeriod", lb.getGracePeriod());
				para = SetInputPara(para,"TransNo", TransNo);
				// BillType "11" for every bill of this run.
				para = SetInputPara(para,"BillType", "11");
				// AccDate is operatedate.
				para = SetInputPara(para,"AccDate", operatedate);				
				para = SetInputPara(para,"DeductType", "B");
				para = SetInputPara(para,"PutOutNo", PutOutNo);
				para = SetInputPara(para,"STerm", DD.getInt("STerm"));
				para = SetInputPara(para,"AheadNum", DD.getInt("AheadNum"));
				para = SetInputPara(para,"PayDate", DD.getString("PayDate"));
				para = SetInputPara(para,"Currency",lb.getCurrency());
				para = SetInputPara(para,"PayAmount1",PayAmount1);
				para = SetInputPara(para,"BankCodeNo",lb.getBankCodeNo());
				para = SetInputPara(para,"CustomerType",lb.getCustomerType());
				// SendDate is the current timestamp.
				para = SetInputPara(para,"SendDate",StringFunction.getTodayNow());
				//摊销费
				double AvgFee = 0;
				// AvgFee applies only to the listed bank code with business type "1010160". Every
				// other loan passes 0.
				if(("RL20150105000002".equals(lb.getBankCodeNo())) && ("1010160".equals(lb.getBusinessType()))){
					double feeCorp = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(),conn).get("240101001")).doubleValue());
					// Fee per remaining term is the 240101001 balance / (CTerm - STerm), and 0
					// when they are equal. Example: 1200 with CTerm 12 and STerm 9 gives 400.
					int period = lb.getCTerm()-DD.getInt("STerm");
					if(lb.getBusinessType().equals("1010160") && period!=0){
						AvgFee = feeCorp/period;
					}	
				}
				para = SetInputPara(para,"AvgFeeAmt", AvgFee);
				// Terms with no PayAmount1 produce no bill and do not count toward the 500.
				if(PayAmount1>0){
					j++;
					String SerialNo = TranTime+NumberTools.lPad(j, 8, '0');
					String AutoCalcBillNo = TransNo+SerialNo;
					//按应还金额依次分配各项实还金额
					double RemainAmt;
					// Example: PayAmount1 300 with the row's ActualPayAmount1 at 50 gives 50 for
					// that part. The remaining 250 goes on to fines, interest and principal in the
					// same order as in BatchPayAcc.
					if(PayAmount1>ActualPayAmount1){
						RemainAmt = PayAmount1-ActualPayAmount1;
						para = SetInputPara(para,"ActualPayAmount1",ActualPayAmount1);
					}else{
						para = SetInputPara(para,"ActualPayAmount1",PayAmount1);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualOutInteFine){
						RemainAmt = RemainAmt-ActualOutInteFine;
						para = SetInputPara(para,"ActualOutInteFine",ActualOutInteFine);
					}else{
						para = SetInputPara(para,"ActualOutInteFine",RemainAmt);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualInnerInteFine){
						RemainAmt = RemainAmt-ActualInnerInteFine;
						para = SetInputPara(para,"ActualInnerInteFine",ActualInnerInteFine);
					}else{
						para = SetInputPara(para,"ActualInnerInteFine",RemainAmt);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualOutInte){
						RemainAmt = RemainAmt-ActualOutInte;
						para = SetInputPara(para,"ActualOutInte",ActualOutInte);
					}else{
						para = SetInputPara(para,"ActualOutInte",RemainAmt);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualInnerInte){
						RemainAmt = RemainAmt-ActualInnerInte;
						para = SetInputPara(para,"ActualInnerInte",ActualInnerInte);
					}else{
						para = SetInputPara(para,"ActualInnerInte",RemainAmt);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualInte){
						RemainAmt = RemainAmt-ActualInte;
						para = SetInputPara(para,"ActualInte",ActualInte);
					}else{
						para = SetInputPara(para,"ActualInte",RemainAmt);
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualOverdueCorp){
						para = SetInputPara(para,"ActualOverdueCorp",ActualOverdueCorp);
					}else{
						para = SetInputPara(para,"ActualOverdueCorp",RemainAmt);
					}
					para = SetInputPara(para, "BillNo", SerialNo);
					para = SetInputPara(para, "SerialNo", AutoCalcBillNo);
					//3.获取主体帐务数据
					CalcLoanPay cp = new CalcLoanPay();
					cp.CalcBackBill(para,bb);
					// Only the bill and the balance are computed here. lb's new figures carry over
					// to the next row of the same loan.
					cp.CalcLoanBalance(para, lb);
					LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
					bb.InsertBackBill();
					lbs.UpdateSql();
					lb.UpdateLoanBalance();
					BillNoList.add(SerialNo);
					count++;
				}
				//4.每500条数据提交一批
				if(count >= 500){
					count = 0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					Ledgerdetail.executeBatch();
					LGeneral.executeBatch();
					undbb.batchUpdateInteFine(BillNoList, conn);
					conn.commit();
					BillNoList.clear();
				}
			}
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			undbb.batchUpdateInteFine(BillNoList, conn);
			BillNoList.clear();
			conn.commit();
			bb.close();
			undbb.close();
			lbs.close();
			lb.close();
			Ledgerdetail.close();
			LGeneral.close();
			DD.close();
			lbp.close();
			ps2.close();
		}catch (Exception e) {			
			//出现异常立即回滚
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Posts one term of one loan in mode '3' or '4' as a BillType "11" bill. The term, accounting
	 * date and channel come from interestdata under "Sterm", "ACCDATE" and "TranSchannel". A bill
	 * is made for every matching row whatever its amounts.
	 */
	public void BatchPayAccSZ(String TransNo,String putoutno,HashMap<String,String> interestdata,String operatedate,Connection conn) throws Exception {
		// The term, accounting date and channel are read from interestdata, and putoutno narrows
		// the schedule to one loan.
		String Sterm = DataConvert.toString(interestdata.get("Sterm"));
		String AccDate = DataConvert.toString(interestdata.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(interestdata.get("TranSchannel"));
		String TranTime = DateTools.getStringDate(AccDate);
		// Numbering starts after the highest bill number for the AccDate prefix.
		int j = NumberTools.getMaxNo("Back_Bill","BillNo",TranTime,8,conn);
		int count = 0;
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		//1.初始化数据流
		bb.OpenInsertBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		//查询原始借据数据
		PreparedStatement lbp = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// One loan and one term, with Sterm bound as text.
		PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");

		ps2.setString(1, Sterm);
		ps2.setString(2, putoutno);
		ResultSet DD=ps2.executeQuery();
		try{
			while(DD.next()){					
				//0.设置借据表
				String PutOutNo = DD.getString("PutOutNo");
				// lb is reloaded on every row, not only when the loan changes.
				lbp.setString(1,PutOutNo);
				ResultSet lstate = lbp.executeQuery();
				if(lstate.next()){
					lb.SetLoanBalance(lstate);
				}
				lstate.close();

				// Each row gets the next bill number.
				j++;
				String SerialNo = TranTime+NumberTools.lPad(j,8, '0');
				String AutoCalcBillNo = TransNo+SerialNo;
				//1.初始化还款参数
				HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
				para = SetInputPara(para, "BillNo", SerialNo);
				para = SetInputPara(para, "SerialNo", AutoCalcBillNo);
				para = SetInputPara(para, "LoanTerm", lb.getLoanTerm());
				para = SetInputPara(para, "BusinessType",lb.getBusinessType());
				para = SetInputPara(para, "OrgID", lb.getOrgID());
				para = SetInputPara(para, "GracePeriod", lb.getGracePeriod());
				para = SetInputPara(para, "TransNo", TransNo);
				para = SetInputPara(para, "BillType", "11");
				para = SetInputPara(para, "AccDate", AccDate);				
				para = SetInputPara(para, "DeductType", "B");
				para = SetInputPara(para, "PutOutNo", PutOutNo);
				para = SetInputPara(para, "STerm", DD.getInt("STerm"));
				para = SetInputPara(para, "AheadNum", DD.getInt("AheadNum"));
				para = SetInputPara(para, "PayDate", DD.getString("PayDate"));
				para = SetInputPara(para, "Currency",lb.getCurrency());
				para = SetInputPara(para, "BankCodeNo",lb.getBankCodeNo());
				para = SetInputPara(para, "CustomerType",lb.getCustomerType());
				para = SetInputPara(para, "SendDate",StringFunction.getTodayNow());		
				//督导还款数据
				para = SetInputPara(para, "dcPayCorp",DD.getDouble("dcPayCorp")); 
				para = SetInputPara(para, "dcActualCorp",DD.getDouble("dcActualCorp"));
				para = SetInputPara(para, "dcPayInte",DD.getDouble("dcPayInte")); 
				para = SetInputPara(para, "dcActualInte",DD.getDouble("dcActualInte"));
				para = SetInputPara(para, "dcPayInnerFine",DD.getDouble("dcPayInnerFine")); 
				para = SetInputPara(para, "dcActualInnerFine",DD.getDouble("dcActualInnerFine"));
				para = SetInputPara(para, "dcPayOutFine",DD.getDouble("dcPayOutFine")); 
				para = SetInputPara(para, "dcActualOutFine",DD.getDouble("dcActualOutFine"));
				para = SetInputPara(para, "dcPayDate",DD.getString("dcPayDate")); 
				para = SetInputPara(para, "dcStatus",DD.getString("dcStatus"));
				para = SetInputPara(para, "TranSchannel",TranSchannel);
				//2.获取主体帐务数据
				new CalcLoanPay().CalcBackBill(para,bb);
				// LedgerDeal works from the bill and the loan as loaded. No schedule or balance
				// calculation is made.
				LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
				bb.InsertBackBill();
				lbs.UpdateSql();
				lb.UpdateLoanBalance();
				//3.每500条数据提交一批
				if(++count >= 500){
					// Counter reset and chunk flush; ++count makes every row count toward the 500.
					count = 0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					Ledgerdetail.executeBatch();
					LGeneral.executeBatch();
					conn.commit();
				}
			}
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			conn.commit();
			bb.close();
			lbs.close();
			lb.close();
			Ledgerdetail.close();
			LGeneral.close();
			DD.close();
			lbp.close();
			ps2.close();
		}catch (Exception e) {			
			//出现异常立即回滚
			conn.rollback();
			throw e;
		}
	} 

	/**
	 * Like BatchPayAccSZ but with BillType "04" and PayCorpInte = dcPayCorp + dcPayInte. Only bill
	 * and ledger rows are queued; no UpdateSql or UpdateLoanBalance call is made.
	 */
	public void IRRBatchPayAccSZ(String TransNo,String putoutno, HashMap<String, String> interestdata,String operatedate,Connection conn) throws Exception {
		String Sterm = DataConvert.toString(interestdata.get("Sterm"));
		String AccDate = DataConvert.toString(interestdata.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(interestdata.get("TranSchannel"));
		String TranTime = DateTools.getStringDate(AccDate);
		int j = NumberTools.getMaxNo("Back_Bill","BillNo",TranTime,8,conn);
		int Count = 0;
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		//1.初始化数据流
		bb.OpenInsertBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		// LGeneral opens only its update statement here, while the other batch methods use
		// OpenUpAndInLedgerGeneral.
		LGeneral.OpenUpdateLedgerGeneral(conn);
		//查询原始借据数据
		PreparedStatement lbp = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");

		ps2.setString(1, Sterm);
		ps2.setString(2, putoutno);
		ResultSet DD=ps2.executeQuery();
		try{
			while(DD.next()){					
				//0.设置借据表
				String PutOutNos = DD.getString("PutOutNo");
				lbp.setString(1,PutOutNos);
				ResultSet lstate = lbp.executeQuery();
				if(lstate.next()){
					lb.SetLoanBalance(lstate);
				}
				lstate.close();
				j++;
				String SerialNo = TranTime+NumberTools.lPad(j,8, '0');
				String AutoCalcBillNo = TransNo+SerialNo;
				//1.初始化还款参数
				HashMap<String, AttributeField> para = new HashMap<String,AttributeField>();
				para = SetInputPara(para, "BillNo", SerialNo);
				para = SetInputPara(para, "SerialNo", AutoCalcBillNo);
				para = SetInputPara(para, "LoanTerm", lb.getLoanTerm());
				para = SetInputPara(para, "BusinessType",lb.getBusinessType());
				para = SetInputPara(para, "OrgID", lb.getOrgID());
				para = SetInputPara(para, "GracePeriod", lb.getGracePeriod());
				para = SetInputPara(para, "TransNo", TransNo);
				// BillType "04" instead of "11".
				para = SetInputPara(para, "BillType", "04");
				para = SetInputPara(para, "AccDate", AccDate);				
				para = SetInputPara(para, "DeductType", "B");
				para = SetInputPara(para, "PutOutNo", PutOutNos);
				para = SetInputPara(para, "STerm", DD.getInt("STerm"));
				para = SetInputPara(para, "AheadNum", DD.getInt("AheadNum"));
				para = SetInputPara(para, "PayDate", DD.getString("PayDate"));
				para = SetInputPara(para, "Currency",lb.getCurrency());
				para = SetInputPara(para, "BankCodeNo",lb.getBankCodeNo());
				para = SetInputPara(para, "CustomerType",lb.getCustomerType());
				para = SetInputPara(para, "SendDate",StringFunction.getTodayNow());		
				//督导还款数据
				para = SetInputPara(para, "dcPayCorp",DD.getDouble("dcPayCorp")); 
				para = SetInputPara(para, "dcActualCorp",DD.getDouble("dcActualCorp"));
				para = SetInputPara(para, "dcPayInte",DD.getDouble("dcPayInte")); 
				para = SetInputPara(para, "dcActualInte",DD.getDouble("dcActualInte"));
				para = SetInputPara(para, "dcPayInnerFine",DD.getDouble("dcPayInnerFine")); 
				para = SetInputPara(para, "dcActualInnerFine",DD.getDouble("dcActualInnerFine"));
				para = SetInputPara(para, "dcPayOutFine",DD.getDouble("dcPayOutFine")); 
				para = SetInputPara(para, "dcActualOutFine",DD.getDouble("dcActualOutFine"));
				para = SetInputPara(para, "dcPayDate",DD.getString("dcPayDate")); 
				para = SetInputPara(para, "dcStatus",DD.getString("dcStatus"));
				para = SetInputPara(para, "TranSchannel",TranSchannel);
				// Example: dcPayCorp 800 and dcPayInte 40 give 840.
				para = SetInputPara(para, "PayCorpInte",DD.getDouble("dcPayCorp")+DD.getDouble("dcPayInte"));
				//2.获取主体帐务数据
				new CalcLoanPay().CalcBackBill(para,bb);
				LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
				// Only the bill insert is queued per row. The ledger lines come from LedgerDeal.
				bb.InsertBackBill();
				//3.每500条数据提交一批
				if(++Count >= 500){
					Count = 0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					Ledgerdetail.executeBatch();
					LGeneral.executeBatch();
					conn.commit();
				}
			}
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			conn.commit();
			bb.close();
			lbs.close();
			lb.close();
			Ledgerdetail.close();
			LGeneral.close();
			DD.close();
			lbp.close();
			ps2.close();
		}catch (Exception e) {			
			//出现异常立即回滚
			conn.rollback();
			throw e;
		}
	} 
		
	/**
	 * Daily accrual run. Each unpaid term due on the day after TranDate gets a BillType "02" bill
	 * carrying the term's fee accruals, which are then posted; the run commits every 500 rows.
	 */
	public void BatchPayAvgLF(String TransNo,String TranDate,Connection conn) throws Exception {
		// AccDate for every bill is TranDate itself.
		String AccDate = TranDate;				
		String Date = DateTools.getStringDate(TranDate);
		// begindate, one day after TranDate, is both the due date selected and the end of the day
		// count.
		String begindate = DateTools.getRelativeDate(TranDate,"D",1);
		// i counts schedule rows read. Every row produces a bill, so it counts bills as well.
		int i = 0;
		LedgerDetail ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		//1.初始化数据流
		bb.OpenInsertBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		// Template for the per-row query of the earliest unpaid due date. begindate is
		// concatenated in, and the loan is bound per row.
		String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+begindate+"' ";
		//查询当日到期的还款计划
		PreparedStatement ps2 = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		ps2.setString(1, begindate);
		ResultSet DD=ps2.executeQuery();	
		GetLedgerDetailList glist = new GetLedgerDetailList();
		try{
			while(DD.next()){					
				i = i+1;
				String misdate = "";
				// A fresh statement is prepared and closed for every row.
				PreparedStatement ps5 =conn.prepareStatement(sql);
				ps5.setString(1, DD.getString("putoutno"));
				ResultSet rs5 = ps5.executeQuery();
				if(rs5.next()){
					misdate = DataConvert.toString(rs5.getString("PayDate"));
				}
				rs5.close();
				ps5.close();
				if(misdate =="") misdate = begindate;
				// Days from the earliest unpaid pay date to begindate; 0 when the only unpaid term
				// is the one due on begindate.
				int days = DateTools.getDays(misdate, begindate);
				// lb is reloaded on every row.
				lb.SetLoanBalance(DD.getString("putoutno"), conn);
				
				String putoutno = DD.getString("putoutno");
				DD.getString("bankcodeno");
				DD.getString("businesstype");
				DD.getString("orgid");
				int sterm = DD.getInt("sterm");
				int aheadnum = DD.getInt("aheadnum");
				DD.getDouble("cashflow");
				double feeDeferred = DD.getDouble("feedeferredvalue");
				double feeInte = DD.getDouble("feeinte");
				double ConFee = DD.getDouble("confee");
				double payinte = DD.getDouble("payinte");
				double payoverduecorp = DD.getDouble("payoverduecorp");
				//1.初始化还款参数
				HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
				para = SetInputPara(para, "LoanTerm", lb.getLoanTerm());
				para = SetInputPara(para, "BusinessType",lb.getBusinessType());
				para = SetInputPara(para, "OrgID", lb.getOrgID());
				para = SetInputPara(para, "GracePeriod", lb.getGracePeriod());
				para = SetInputPara(para, "TransNo", TransNo);
				para = SetInputPara(para, "BillType", "02");
				para = SetInputPara(para, "AccDate", AccDate);				
				para = SetInputPara(para, "DeductType", "B");
				para = SetInputPara(para, "PutOutNo", putoutno);
				para = SetInputPara(para, "STerm", sterm);
				para = SetInputPara(para, "AheadNum", aheadnum);
				para = SetInputPara(para, "PayDate", begindate);
				para = SetInputPara(para, "Currency",lb.getCurrency());
				para = SetInputPara(para, "BankCodeNo",lb.getBankCodeNo());
				para = SetInputPara(para, "CustomerType",lb.getCustomerType());
				para = SetInputPara(para, "SendDate",StringFunction.getTodayNow());		
				// Full term values, rounded to cents, without proration.
				para = SetInputPara(para,"MonyInte",NumberTools.round(feeDeferred, 2));
				para = SetInputPara(para,"PayMonyInte",NumberTools.round(feeInte, 2));
				para = SetInputPara(para,"ConFeeInte",NumberTools.round(ConFee, 2));
				para = SetInputPara(para, "TopBusinessType", lb.getTopBusinessType());	   
				// Modes "2", "3" and "4" pass the term's due principal plus interest as
				// PayCorpInte; other modes pass 0.
				if("2".equals(lb.getTransModle())||"3".equals(lb.getTransModle())||"4".equals(lb.getTransModle())){
					// Example: due principal 1000 and interest 50 give 1050.
					para = SetInputPara(para,"PayCorpInte",payoverduecorp+payinte);
				}else{
					para = SetInputPara(para,"PayCorpInte",0);
				}
				// BillNo is TransNo + getStringDate(TranDate) + PutOutNo, and SerialNo puts
				// TransNo in front once more, so each loan gets one bill number per day.
				String SerialNo = TransNo+Date+lb.getPutOutNo();
				String AutoCalcBillNo = TransNo+SerialNo;
				para = SetInputPara(para, "BillNo", SerialNo);
				para = SetInputPara(para, "SerialNo", AutoCalcBillNo);
				CalcLoanPay cp = new CalcLoanPay();
				// CalcBackBill has already run with the accruals by the time they are zeroed
				// below. The zeros therefore reach LedgerDeal through para but were not in para
				// when the bill was calculated.
				cp.CalcBackBill(para,bb);
				//超过不计息天数时不再计提费用
				if(days>glist.getNotCalInte(lb.getBankCodeNo(),conn)){
					// Example: a limit of 90 days and a count of 95 zero all three accruals for
					// posting.
					para = SetInputPara(para, "MonyInte", 0);
					para = SetInputPara(para,"PayMonyInte",0);
					para = SetInputPara(para,"ConFeeInte",0);
				}
				LedgerDeal(ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
				bb.InsertBackBill();
				//2.每500条数据提交一批
				if(i%500 == 0){
					// Commits after every 500th row, flushing only the bill and ledger batches.
					bb.executeBatch();
					ledgerdetail.executeBatch();
					LGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理"+i+"笔");
				}
			}
			bb.executeBatch();
			ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			conn.commit();
			bb.close();
			lbs.close();
			lb.close();
			ledgerdetail.close();
			LGeneral.close();
			DD.close();
			ps2.close();
		}catch (Exception e) {			
			//出现异常立即回滚
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Manual posting of one BillStatus '0' bill, which must belong to a loan whose bankcodeno
	 * equals acctype; otherwise nothing is done. It throws when check finds no unpaid term
	 * covering the bill's amounts.
	 */
	public void BatchPayAcc2(String acctype,String TransNo,String BillNo,String channel,Connection conn) throws Exception {
		LedgerDetail ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		bb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		//查询还款流
		PreparedStatement lbp =conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney"+
				" FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		// acctype is matched against the loan's bankcodeno, so a bill of another bank's loan is
		// not read.
		lbp.setString(1, acctype);
		lbp.setString(2, BillNo);
		ResultSet DD=lbp.executeQuery();
		if(DD.next()){					
			//还款重复校验
			if (check(DD.getString("PutOutNo"), DD.getInt("STerm"), DD.getInt("AheadNum"),
					DD.getDouble("ActualOverdueCorp"), DD.getDouble("ActualInte"), DD.getDouble("ActualInnerInte"),
					DD.getDouble("ActualOutInte"), DD.getDouble("ActualInnerInteFine"), DD.getDouble("ActualOutInteFine"),conn)) {
				// Raised before anything is queued.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}	
			//1.设置还款流水数据
			String SerialNo = TransNo+BillNo;
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para, "TransNo", TransNo);
			para = SetInputPara(para,"BillNo",BillNo);
			para = SetInputPara(para,"SerialNo",SerialNo);
			para = SetInputPara(para,"AccDate",DD.getString("AccDate"));
			para = SetInputPara(para,"DeductType","S");//“手动还款”标志
			para = SetInputPara(para, "PutOutNo", DD.getString("PutOutNo"));
			para = SetInputPara(para, "STerm", DD.getInt("STerm"));
			para = SetInputPara(para, "AheadNum",DD.getInt("AheadNum"));
			para = SetInputPara(para,"BillType", DD.getString("BillType"));
			para = SetInputPara(para, "PayDate", DD.getString("PayDate"));
			//2.再根据借据对象赋值
			lb.SetLoanBalance(getStringInputPara(para,"PutOutNo"), conn);
			para = SetInputPara(para,"Currency",lb.getCurrency());
			para = SetInputPara(para,"OrgID",lb.getOrgID());
			para = SetInputPara(para,"LoanTerm",lb.getLoanTerm());
			para = SetInputPara(para,"BusinessType",lb.getBusinessType());
			para = SetInputPara(para,"GracePeriod",lb.getGracePeriod());
			para = SetInputPara(para,"PayInte",DD.getDouble("PayInte"));
			para = SetInputPara(para,"ActualInte",DD.getDouble("ActualInte"));
			para = SetInputPara(para,"PayInnerInte",DD.getDouble("PayInnerInte"));
			para = SetInputPara(para,"ActualInnerInte",DD.getDouble("ActualInnerInte"));
			para = SetInputPara(para,"PayOutInte",DD.getDouble("PayOutInte"));
			para = SetInputPara(para,"ActualOutInte",DD.getDouble("ActualOutInte"));
			para = SetInputPara(para,"PayOverdueCorp",DD.getDouble("PayOverdueCorp"));
			para = SetInputPara(para,"ActualOverdueCorp",DD.getDouble("ActualOverdueCorp"));
			//罚息部分
			para = SetInputPara(para,"PayInnerInteFine",DD.getDouble("PayInnerInteFine"));
			para = SetInputPara(para,"ActualInnerInteFine",DD.getDouble("ActualInnerInteFine"));
			para = SetInputPara(para,"PayOutInteFine",DD.getDouble("PayOutInteFine"));
			para = SetInputPara(para,"ActualOutInteFine",DD.getDouble("ActualOutInteFine"));
			para = SetInputPara(para,"PayAmount1",DD.getDouble("PayAmount1"));
			para = SetInputPara(para,"ActualPayAmount1",DD.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney both come from the loan balance, not from the bill.
			para = SetInputPara(para,"PayMoney",lb.getPayMoney());
			para = SetInputPara(para,"ActualPayMoney",lb.getPayMoney());
			para = SetInputPara(para,"TopBusinessType",lb.getTopBusinessType());
			para = SetInputPara(para,"BankCodeNo",lb.getBankCodeNo());	
			para = SetInputPara(para,"CustomerType",lb.getCustomerType());
			//3.调用计算方法
			CalcLoanPay cp = new CalcLoanPay();
			// Bill, schedule and balance are computed with CalcLoanBalance, as in HandPayAccDC,
			// not with the LoanStatus variant.
			cp.CalcBackBill(para,bb);
			cp.CalcLoanBackStatus(para, lbs);
			cp.CalcLoanBalance(para, lb);
			// Queue order: status, bill, balance, then LedgerDeal. All five batches run before
			// HandLedgerGeneral.
			lbs.UpdateSql();
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			LedgerDeal(ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral((getStringInputPara(para,"PutOutNo")), conn);
			// Only TransNo "2401" rebuilds the schedule through CalcLoanPay2, after the subject
			// totals have been refreshed.
			if(TransNo.equals("2401")){
				new CalcLoanPay2().LoanBackStatus(para, conn);
			}
		} 
		bb.close();
		lbs.close();
		lb.close();
		ledgerdetail.close();
		LGeneral.close();
		if(DD!=null){
			DD.close();
		}
		if(lbp!=null){
			lbp.close();
		}
	}
	/**
	 * 公积金回款批量冲抵还款
	 * @throws Exception 
	 */
	public void BatchRushPayAcc(String TransNo,String operatedate,Connection conn) throws Exception {
		// Applies each provident-fund amount recorded on operatedate (GJJ_CTOB, loan types
		// '01'/'03') to the matched loan's unpaid terms in term order. One BillType "22" bill is
		// written per term touched, and the applied amount is added to useAmt.
		String TranTime = DateTools.getStringDate(operatedate) ;
		int j = NumberTools.getMaxNo("Back_Bill","BillNo",TranTime,8 ,conn);
		String PutoutNoOld = "";
		ArrayList<String> BillNoList =new ArrayList<String>();
		// count counts provident-fund rows, not bills, toward the 500 commit.
		int count = 0;
		LedgerDetail Ledgerdetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill bb = new BackBill();
		BackBill undbb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		//1.初始化数据流
		bb.OpenInsertBackBill(conn);
		undbb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		Ledgerdetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		//查询原始借据数据
		PreparedStatement lbp = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");

		// Adds to useAmt; nvl treats a null useAmt as 0.
		PreparedStatement gps = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		
		// Selects the unpaid terms of one loan due on or before its CalcDayInteDate, in term and
		// AheadNum order. PayOverDueCorpInte is selected twice, once under the alias OverDueInte.
		PreparedStatement ps2 = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, "+     
				" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "+
				" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,"+
				"ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte " +
				" from LOANBACK_STATUS ls,LOAN_BALANCE lb "+
				" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "+
				" and ls.PayDate <= lb.CalcDayInteDate "+
				" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");

		// PayAmt here is the unused part, PayAmt - useAmt. The two union branches match the loan
		// through getGjjLoanNo with '1' and with '2'.
		PreparedStatement ps3=conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt " +
				" From GJJ_CTOB GC,LOAN_BALANCE LB "+
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "+
				" and GC.InputDate = ? and GC.LoanType in('01','03') "+
				"union all " +
				" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt " +
				" From GJJ_CTOB GC,LOAN_BALANCE LB "+
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "+
				" and GC.InputDate = ? and GC.LoanType in('01','03')" );
		
		// Both halves of the union use the same operatedate.
		ps3.setString(1, operatedate);
		ps3.setString(2, operatedate);
		ResultSet mrs = ps3.executeQuery();
		try {
			while(mrs.next()){
				//0.设置借据表（同一个借据只取一次）
				String PutOutNo = mrs.getString("PutOutNo");
				if(PutoutNoOld.equals("")||!(PutoutNoOld.equals(PutOutNo))){
					lbp.setString(1,PutOutNo);
					ResultSet lstate = lbp.executeQuery();
					if(lstate.next()){
						lb.SetLoanBalance(lstate);
					}
					lstate.close();
					PutoutNoOld = PutOutNo;	
				}
				
				double todoAmt = mrs.getDouble("PayAmt");
				// Rows with nothing left to apply are skipped, together with their balance update
				// and useAmt write.
				if(todoAmt<=0){
					continue;
				}
				//1.按期冲抵未还的还款计划
				ps2.setString(1,PutOutNo);
				// DD is opened for each provident-fund row and closed after its terms.
				ResultSet DD=ps2.executeQuery();
				// Stops at the first term once nothing is left to apply; terms due after the
				// loan's CalcDayInteDate are never touched.
				while(DD.next() && todoAmt != 0){					
					// Each limit is the outstanding part of one component: current principal,
					// default principal, overdue principal, interest, inner interest, outer
					// interest, inner fine and outer fine.
					double dPayInteLimit1 = DD.getDouble("PayCurrentCorp")-DD.getDouble("ActualCurrentCorp");
					double dPayInteLimit2 = DD.getDouble("PayDefaultCorp")-DD.getDouble("ActualDefaultCorp");
					double dPayInteLimit3 = DD.getDouble("PayOverdueCorp")-DD.getDouble("ActualOverdueCorp");
					double dPayInteLimit4 = DD.getDouble("PayInte")-DD.getDouble("ActualInte");
					double dPayInteLimit5 = DD.getDouble("PayInnerInte")-DD.getDouble("ActualInnerInte");
					double dPayInteLimit6 = DD.getDouble("PayOutInte")-DD.getDouble("ActualOutInte");
					double dPayInteLimit7 = DD.getDouble("PayInnerInteFine")-DD.getDouble("ActualInnerInteFine");
					double dPayInteLimit8 = DD.getDouble("PayOutInteFine")-DD.getDouble("ActualOutInteFine");

					//依次冲抵各项未还金额，不足部分以剩余金额为准
					double RemainAmt;
					if(todoAmt>dPayInteLimit8){
						RemainAmt = todoAmt-dPayInteLimit8;
					}else{
						// When the money runs out, the component's limit is lowered to what was
						// left, so every dPayInteLimit ends as the amount actually applied.
						dPayInteLimit8 = todoAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>dPayInteLimit7){
						RemainAmt = RemainAmt-dPayInteLimit7;
					}else{
						dPayInteLimit7 = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>dPayInteLimit6){
						RemainAmt = RemainAmt-dPayInteLimit6;
					}else{
						dPayInteLimit6 = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>dPayInteLimit5){
						RemainAmt = RemainAmt-dPayInteLimit5;
					}else{
						dPayInteLimit5 = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>dPayInteLimit4){
						RemainAmt = RemainAmt-dPayInteLimit4;
					}else{
						dPayInteLimit4 = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>dPayInteLimit3){
						RemainAmt = RemainAmt-dPayInteLimit3;
					}else{
						dPayInteLimit3 = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>dPayInteLimit2){
						RemainAmt = RemainAmt-dPayInteLimit2;
					}else{
						dPayInteLimit2 = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>dPayInteLimit1){
						todoAmt = RemainAmt-dPayInteLimit1;
					}else{
						dPayInteLimit1 = RemainAmt;
						todoAmt = 0.0;
					}
					
					//获取流水号
					j++;
					String SerialNo = TranTime+NumberTools.lPad(j, 8, '0');
					String AutoCalcBillNo = TransNo+SerialNo;
					//2.初始化还款参数
					HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
					para = SetInputPara(para, "LoanTerm", lb.getLoanTerm());
					para = SetInputPara(para, "BusinessType",lb.getBusinessType());
					para = SetInputPara(para,"PayCurrentCorp",DD.getDouble("PayCurrentCorp"),false);
					para = SetInputPara(para,"PayInte",DD.getDouble("PayInte"));	
					// Applied amounts are rounded to cents. Scheduled amounts are passed as read.
					para = SetInputPara(para,"ActualCurrentCorp",NumberTools.round(dPayInteLimit1,2), false);	
					para = SetInputPara(para,"ActualInte",NumberTools.round(dPayInteLimit4,2));
					para = SetInputPara(para,"PayDefaultCorp",DD.getDouble("PayDefaultCorp"),false);
					para = SetInputPara(para,"PayInnerInte",DD.getDouble("PayInnerInte"),false);
					para = SetInputPara(para,"ActualDefaultCorp",NumberTools.round(dPayInteLimit2,2),false);
					para = SetInputPara(para,"ActualInnerInte",NumberTools.round(dPayInteLimit5,2));
					para = SetInputPara(para,"PayOverdueCorp",DD.getDouble("PayOverdueCorp"),false);
					para = SetInputPara(para,"PayOutInte",DD.getDouble("PayOutInte"),false);
					para = SetInputPara(para,"ActualOverdueCorp",NumberTools.round(dPayInteLimit3,2));
					para = SetInputPara(para,"ActualOutInte",NumberTools.round(dPayInteLimit6,2));
					para = SetInputPara(para,"PayInnerInteFine",DD.getDouble("PayInnerInteFine"),false);
					para = SetInputPara(para,"PayOutInteFine",DD.getDouble("PayOutInteFine"),false);
					para = SetInputPara(para,"ActualInnerInteFine",NumberTools.round(dPayInteLimit7,2));
					para = SetInputPara(para,"ActualOutInteFine",NumberTools.round(dPayInteLimit8,2));
					para = SetInputPara(para,"OrgID",lb.getOrgID() ,false);
					para = SetInputPara(para , "GracePeriod", lb.getGracePeriod(), false);
					para = SetInputPara(para,"TransNo", TransNo,false);
					para = SetInputPara(para,"BillNo", SerialNo,false);
					para = SetInputPara(para,"SerialNo", AutoCalcBillNo,false);
					para = SetInputPara(para,"BillType", "22",false);
					// AccountFlag is "0" and ReturnChannel is "30" for every bill of this run.
					para = SetInputPara(para , "AccountFlag", "0", false);
					para = SetInputPara(para,"AccDate", operatedate,false);				
					para = SetInputPara(para,"DeductType", "B",false);
					para = SetInputPara(para,"ReturnChannel", "30",false);
					para = SetInputPara(para,"PutOutNo", PutOutNo,false);
					para = SetInputPara(para,"STerm", DD.getInt("STerm"),false);
					para = SetInputPara(para,"AheadNum", DD.getInt("AheadNum"),false);
					para = SetInputPara(para,"PayDate", DD.getString("PayDate"),false);
					para = SetInputPara(para,"Currency",lb.getCurrency(),false);
					para = SetInputPara(para,"DeductAccNo",DD.getString("DeductAccNo") ,false);
					para = SetInputPara(para,"DeductAccNo1",DD.getString("DeductAccNo1"),false);
					para = SetInputPara(para,"DeductAccNo2",DD.getString("DeductAccNo2"),false);
					// LoanBalance reflects lb as earlier terms of this loan left it.
					para = SetInputPara(para , "LoanBalance", lb.getNormalBalance()+lb.getOverDueBalance(), false);
					para = SetInputPara(para , "OverDueInte", DD.getDouble("OverDueInte"), false);
					para = SetInputPara(para, "BusinessSubType",lb.getBusinessSubType());
					para = SetInputPara(para, "CustomerType",lb.getCustomerType());
					//补齐银行标志
					if(("".equals(lb.getBankFlag())) || (lb.getBankFlag()==null) || ("PAB".equals(lb.getBankFlag()))){
						// Empty, null or PAB maps to "0" and SDB to "1". Any other flag leaves
						// BankFlag unset.
						para = SetInputPara(para,"BankFlag","0");	
					}
					else if(lb.getBankFlag().equals("SDB"))
					{
						para = SetInputPara(para,"BankFlag","1");	
					}
					//3.获取主体账务数据
					CalcLoanPay cp = new CalcLoanPay();
					// The full split goes into the bill, schedule and balance calculations before
					// the overrides below.
					cp.CalcBackBill(para,bb);
					cp.CalcLoanBackStatus(para, lbs);
					cp.CalcLoanBalance(para, lb);
					//记账时只按逾期本金入账
					para = SetInputPara(para,"ActualOverdueCorp",NumberTools.round(dPayInteLimit3,2));
					para = SetInputPara(para,"ActualInte",NumberTools.round(0.0-dPayInteLimit3,2));
					para = SetInputPara(para,"ActualInnerInteFine",0.0);
					para = SetInputPara(para,"ActualOutInteFine",0.0);
					para = SetInputPara(para,"ActualOutInte",0.0);
					para = SetInputPara(para,"ActualInnerInte",0.0);
					LedgerDeal(Ledgerdetail,LGeneral,para,register("LoanBalance", lb).register("BackBill", bb));
					bb.InsertBackBill();
					lbs.UpdateSql();
					BillNoList.add(SerialNo);
				}
				DD.close();
				// The balance update is queued once per provident-fund row, after all its terms.
				lb.UpdateLoanBalance();
				//回写公积金已使用金额
				gps.setDouble(1, mrs.getDouble("PayAmt")-todoAmt);
				// The amount bound just above is PayAmt minus what is left. Example: 1000
				// available with 400 left adds 600 to useAmt.
				gps.setString(2, mrs.getString("LoanNo"));
				gps.addBatch();
				
				//4.每500条数据提交一批
				if (++count >= 500) {
					count = 0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					Ledgerdetail.executeBatch();
					LGeneral.executeBatch();
					// The useAmt updates join the chunk, so they commit together with the bills
					// they paid for.
					gps.executeBatch();
					undbb.batchUpdateInteFine(BillNoList, conn);
					conn.commit();
					BillNoList.clear();
				}
			}
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			Ledgerdetail.executeBatch();
			LGeneral.executeBatch();
			gps.executeBatch();
			undbb.batchUpdateInteFine(BillNoList, conn);
			BillNoList.clear();
			conn.commit();
			bb.close();
			undbb.close();
			lbs.close();
			lb.close();
			Ledgerdetail.close();
			LGeneral.close();
			mrs.close();
			lbp.close();
			ps3.close();
			ps2.close();
			gps.close();
		} catch (Exception e) {			
			//出现异常立即回滚
			conn.rollback();
			throw e;
		}
	}

}
