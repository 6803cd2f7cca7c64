/*
 * Posts loan repayments, prepayments, waivers, consulting and other fees, daily fee accruals and
 * disbursements into the bill, repayment-schedule, loan-balance and ledger tables. Most
 * single-bill handlers share one flow: read a Back_Bill row by bill number and load the loan into
 * LoanBalance with SetLoanBalance. They then build a HashMap of AttributeField values through
 * chained SetInputPara calls and hand it to CalcLoanPay or CalcAheadPay, which fill BackBill,
 * LoanBackStatus and LoanBalance. Each manager's Open* call must come before its queued
 * Insert/Update, LedgerDeal posts ledger entries using the registered objects, and executeBatch
 * flushes everything before UpdateLedgerGeneral.HandLedgerGeneral runs on the loan. The Batch*
 * methods loop over query results instead, build bill numbers from a date string and a running
 * counter, commit every 500 items and roll back on any exception. execute is the interface entry
 * point and routes every call to the prepayment posting in HandIRRAheadPayAcc.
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
 * 还款、提前还款及相关费用入账处理
 */
public class TransPayHandIRRAheadPayAcc_200305 extends TransProvider implements TransactionImpl {

	/**
	 * Interface entry point: whatever transType is passed becomes the transaction code of a
	 * prepayment posting, with sSerialNo used as the Back_Bill number and sAI as the accounting
	 * date.
	 */
	@Override
	public void execute(String transType, String sSerialNo,
			String sProjectNo, String sAI, ASValuePool valuepool,
			Connection conn) throws Exception {
		// The transaction commits nothing here; commit or rollback is left to whoever owns the
		// connection.
		HandIRRAheadPayAcc(transType, sSerialNo, sAI,conn);
	}
	
	/**检查还款数据：未找到可容纳本次还款金额的还款计划时返回true*/
	public boolean check(String putoutno,int sterm,int aheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,
			double ActualOutInte,double ActualInnerInteFine,double ActualOutInteFine,Connection conn) throws Exception{
		// The result starts as true, meaning a problem; it turns false only when a schedule row
		// can still hold the bill's amounts.
		boolean flag=true;
		// The row must belong to the same loan, term and ahead number, be unpaid (PayOffFlag '0'),
		// and have an outstanding balance (Pay minus Actual) at least as large as the bill's
		// actual amount in each of six categories. A regular row (AheadNum 0) also needs a pay
		// date no later than the loan's calcdayintedate, and a prepayment row (AheadNum 1 or more)
		// needs an AccDate no later than the business date. Example: PayInte 100 with ActualInte
		// 60 already paid leaves 40, so a bill with ActualInte 50 finds no row and the method
		// returns true.
		String sSql="select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putoutno)+"' and Sterm="+sterm+" and AheadNum="+aheadNum
				+" and PayOverdueCorp-ActualOverdueCorp>="+ActualOverdueCorp+" and PayInte-ActualInte>="+ActualInte+" and PayInnerInte-ActualInnerInte>="+ActualInnerInte
				+" and PayOutInte-ActualOutInte>="+ActualOutInte+" and PayInnerInteFine-ActualInnerInteFine>="+ActualInnerInteFine
				+" and PayOutInteFine-ActualOutInteFine>="+ActualOutInteFine+" and PayOffFlag='0'" +
						" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putoutno)+"' ) and aheadnum = 0) or " +
						" (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) +"'))";
		// The SQL is built by concatenation, and the loan number is run through
		// StringEscapeUtils.escapeSql, which doubles single quotes inside it.
		Statement         st = conn.createStatement();
		ResultSet         rs = st.executeQuery(sSql);
		// Only whether a row exists matters, so the first row is enough.
		if(rs.next()){
			flag=false;
		}
		rs.close();
		st.close();
		// The callers HandPayAcc, HandPayAccDC and BatchPayAcc2 throw the repeated-entry error
		// when this is true.
		return flag;
	}
	
	//判断本次还款后是否结清:0：结清，1：未结清
	public String checkFinsh(String putoutno,int sterm,int aheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,
			double ActualOutInte,double ActualInnerInteFine,double ActualOutInteFine,double ActualPayAmount1,Connection conn) throws Exception{
		// "1" means not settled and is returned unless an exact match is found.
		String flag="1";
		// A row matches only when every outstanding category minus the bill's actual amount is
		// exactly zero, and payamount1 is included here, unlike in check. Example: PayInte 100,
		// ActualInte 40 and a bill ActualInte of 60 give 100-40-60=0 for that category. Because
		// the comparison is done on floating values in SQL with "=0", any residual such as 0.001
		// makes the result "1".
		String sSql="select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putoutno)+"' and Sterm="+sterm+" and AheadNum="+aheadNum
				+" and PayOverdueCorp-ActualOverdueCorp-"+ActualOverdueCorp+"=0 and PayInte-ActualInte-"+ActualInte+"=0"
				+" and PayInnerInte-ActualInnerInte-"+ActualInnerInte+"=0 and PayOutInte-ActualOutInte-"+ActualOutInte+"=0"
				+" and PayInnerInteFine-ActualInnerInteFine-"+ActualInnerInteFine+"=0"
				+" and PayOutInteFine-ActualOutInteFine-"+ActualOutInteFine+"=0"
				+" and payamount1-ActualPayAmount1- "+ ActualPayAmount1+"=0";
		Statement         st = conn.createStatement();
		ResultSet         rs = st.executeQuery(sSql);
		// A single matching row is enough to report the term as settled.
		if(rs.next()){
			flag="0";
		}
		rs.close();
		st.close();
		return flag;
	}
	//查询已计提担保费
	public String checkAGVFee(String putoutno,int sterm,int aheadNum,Connection conn) throws Exception{
		// "1" is the default and means no matching record was found.
		String flag="1";
		// The result is "0" when some back_bill of this loan, term and ahead number has a bill
		// number that also appears in a ledger_detail row of the same loan whose transid starts
		// with 7003, whose subject is one of the two listed subjects, and whose credit amount is
		// positive.
		String sSql="select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putoutno)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(putoutno)+"'   and sterm="+sterm+" and aheadnum= "+aheadNum;
		Statement         st = conn.createStatement();
		ResultSet         rs = st.executeQuery(sSql);
		// HandirrPayAcc only fills the three fee-interest keys when this returns "1".
		if(rs.next()){
			flag="0";
		}
		rs.close();
		st.close();
		return flag;
	}
	
	
	/**检查科目余额：余额小于本次入账金额时返回true*/
	public boolean checkBalance(String putoutno,String subjectNo,double ActualSumValue,Connection conn) throws Exception{
		// true means the balance is too small, and callers treat that as a repeated entry.
		boolean flag=true;
		// The balance is debitbalance plus creditbalance of the loan's row for that subject.
		// Example: a balance of 300 against an amount of 250 finds the row and returns false,
		// while an amount of 350 finds none and returns true. If the loan has no row for the
		// subject at all, the result is also true.
		String sSql="select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putoutno)+"'" +
				" and (debitbalance+creditbalance)>="+ActualSumValue+" and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";
		Statement         st = conn.createStatement();
		ResultSet         rs = st.executeQuery(sSql);
		if(rs.next()){
			flag=false;
		}
		rs.close();
		st.close();
		return flag;
	}
	
	
	
	/**
	 * Posts a repayment for an open (BillStatus '0') Back_Bill by inserting a new bill of type 03.
	 * The new bill's number is the transaction code followed by the source bill number. The
	 * deducted fee amount ActualpayAmount1 is split between management fee interest and management
	 * fee principal, the schedule is updated through CalcLoanIRRBackStatus, and the loan balance
	 * and ledger are updated as well. If no open bill matches, the method only opens and closes
	 * its managers.
	 */
	public void HandirrPayAcc(String transCode,String billNo,String sAI,Connection connection) throws Exception {
		String sRateFloatType="";
		double payFeeInte=0;
		double payFeeCorp=0;
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		
		// Every manager has to prepare its statements here before its Insert/Update call can queue
		// work; all of them are closed at the end of the method.
		mgrBackBill.OpenInsertBackBill(connection);  
		mgrLoanBackStatus.OpenUpdateSql(connection); 
		mgrLoanBackStatus.OpenInsertLoanBackStatus(connection);
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		
		// SetInputPara's return value is reassigned on every call, so the whole parameter set is
		// carried forward in map.
		HashMap<String,AttributeField> map1 = new HashMap<String,AttributeField>();
		// Only bills still in status '0' are picked up, so a bill that has already been processed
		// is skipped silently.
		PreparedStatement ps =connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte," +
				"PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte," +
				"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine," +
				"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, " +
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  " +
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, billNo);
		ResultSet rs=ps.executeQuery();
		HashMap<String,AttributeField> map;
		CalcLoanPay mgrCalcLoanPay;
		// Only the first matching row is posted.
		if(rs.next()){
			// The bill's due and actual amounts are copied under the same key names that
			// CalcLoanPay and LedgerDeal look up.
			map = SetInputPara(map1,"PayInte",rs.getDouble("PayInte") );
			map = SetInputPara(map,"ActualInte",rs.getDouble("ActualInte") );
			map = SetInputPara(map,"PayInnerInte",rs.getDouble("PayInnerInte") );
			map = SetInputPara(map,"ActualInnerInte",rs.getDouble("ActualInnerInte") );
			map = SetInputPara(map,"PayOverdueCorp",rs.getDouble("PayOverdueCorp") );
			map = SetInputPara(map,"PayOutInte",rs.getDouble("PayOutInte") );
			map = SetInputPara(map,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp") );
			map = SetInputPara(map,"ActualOutInte",rs.getDouble("ActualOutInte") );
			map = SetInputPara(map,"PayInnerInteFine",rs.getDouble("PayInnerInteFine") );
			map = SetInputPara(map,"PayOutInteFine",rs.getDouble("PayOutInteFine") );
			map = SetInputPara(map,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine") );
			map = SetInputPara(map,"ActualOutInteFine",rs.getDouble("ActualOutInteFine") );
			map = SetInputPara(map,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			map = SetInputPara(map,"PayAmount1",rs.getDouble("PayAmount1"));
			map = SetInputPara(map,"PayMoney",rs.getDouble("PayMoney"));
			map = SetInputPara(map,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			
			// The dc-prefixed due and actual amounts, date and status are copied the same way;
			// some of them feed PayCashFlow further on.
			map = SetInputPara(map,"dcPayCorp",rs.getDouble("dcPayCorp") );
			map = SetInputPara(map,"dcActualCorp",rs.getDouble("dcActualCorp") );
			map = SetInputPara(map,"dcPayInte",rs.getDouble("dcPayInte") );
			map = SetInputPara(map,"dcActualInte",rs.getDouble("dcActualInte") );
			map = SetInputPara(map,"dcPayInnerFine",rs.getDouble("dcPayInnerFine") );
			map = SetInputPara(map,"dcActualInnerFine",rs.getDouble("dcActualInnerFine") );
			map = SetInputPara(map,"dcPayOutFine",rs.getDouble("dcPayOutFine") );
			map = SetInputPara(map,"dcActualOutFine",rs.getDouble("dcActualOutFine") );
			map = SetInputPara(map,"dcPayDate",rs.getString("dcPayDate"));
			map = SetInputPara(map,"dcStatus",rs.getString("dcStatus"));
			
			map = SetInputPara(map,"batchserialno",rs.getString("batchserialno"));
			// The key "TranSchannel" differs in case from the column name, and later lookups have
			// to use the key exactly as it is written.
			map = SetInputPara(map,"TranSchannel",rs.getString("transchannel"));
			
			// The loan must be loaded before any getter is read; the bank code, currency, org and
			// term values used below all come from this call.
			mgrLoanBalance.SetLoanBalance(rs.getString("PutOutNo"),connection);
			// Reads the management fee still owed for the same term and ahead number (feeinte
			// minus actualpayfeeinte, feecorp minus actualfeecorp), together with the row's
			// cashflow value.
			PreparedStatement psFee =connection.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			psFee.setInt(1, rs.getInt("STerm"));
			psFee.setString(2, rs.getString("PutOutNo"));
			psFee.setInt(3, rs.getInt("AheadNum"));
			ResultSet rsFee=psFee.executeQuery();
			double payCashFlow=0;
			// With no schedule row, both fee amounts and payCashFlow stay 0.
			if(rsFee.next()){
				payFeeInte=rsFee.getDouble("feeinte");
				payFeeCorp=rsFee.getDouble("feecorp");
				payCashFlow=rsFee.getDouble("cashflow");
			}
			rsFee.close();
			psFee.close();
			// 判断扣款成功金额与管理费的关系
			if(rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")){//扣款成功金额小于应扣金额
				// This replaces the schedule's cashflow value with the remainder left after fee
				// interest.
				payCashFlow= rs.getDouble("ActualpayAmount1")-payFeeInte;//扣款成功金额-管理费利息
				// The comparison is strict, so a deduction exactly equal to the fee interest goes
				// to the else branch, which gives the whole deduction to interest and 0 to
				// principal.
				if(payCashFlow > 0){//先还利息
					// Whether fee interest is positive or not, the remainder goes to principal.
					// The "Pay" keys get values rounded to 2 decimals, while the "Actual" keys
					// keep the unrounded amounts.
					if(payFeeInte > 0){
						map = SetInputPara(map,"PayFeeInte",NumberTools.round(payFeeInte,2));
						map = SetInputPara(map,"ActualPayfeeInte",payFeeInte);
						map = SetInputPara(map,"PayFeeCorp",NumberTools.round(payCashFlow,2));
						map = SetInputPara(map,"ActualFeeCorp",payCashFlow);
					}else{
						map = SetInputPara(map,"PayFeeInte",0);
						map = SetInputPara(map,"ActualPayfeeInte",0);
						map = SetInputPara(map,"PayFeeCorp",NumberTools.round(payCashFlow,2));
						map = SetInputPara(map,"ActualFeeCorp",payCashFlow);
					}
		        } else {//扣款金额不足以偿还管理费利息
		        	map = SetInputPara(map,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
		        	map = SetInputPara(map,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
		        	map = SetInputPara(map,"PayFeeCorp",0);
		        	map = SetInputPara(map,"ActualFeeCorp",0);
		        }
				// For loans whose bank code is not one of the three listed codes, PayCashFlow is
				// the bill's actual overdue principal plus the actual normal, inner and outer
				// interest, e.g. 500 + 20 + 0 + 0 = 520. For the three listed codes it is the sum
				// of the four dc actual columns instead.
				if(!"RL20160427000001".equals(mgrLoanBalance.getBankCodeNo()) && !"RL20160801000001".equals(mgrLoanBalance.getBankCodeNo()) && !"RL20160509000001".equals(mgrLoanBalance.getBankCodeNo())){
			    	map = SetInputPara( map ,"PayCashFlow" , rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
			    }else{
			    	map = SetInputPara( map ,"PayCashFlow" , rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
			    }
			}else{//扣款成功金额不小于应扣金额
				map = SetInputPara(map,"PayFeeInte",NumberTools.round(payFeeInte,2));
				map = SetInputPara(map,"ActualPayfeeInte",payFeeInte);
				map = SetInputPara(map,"PayFeeCorp",NumberTools.round(payFeeCorp,2));
				map = SetInputPara(map,"ActualFeeCorp",payFeeCorp);
				if(!"RL20160427000001".equals(mgrLoanBalance.getBankCodeNo()) && !"RL20160801000001".equals(mgrLoanBalance.getBankCodeNo()) && !"RL20160509000001".equals(mgrLoanBalance.getBankCodeNo())){
			    	map = SetInputPara( map ,"PayCashFlow" , rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
			    }else{
			    	map = SetInputPara( map ,"PayCashFlow" , rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
			    }
			}
			// PayFineAmt is the bill's actual inner fine plus its actual outer fine, e.g. 3.5 +
			// 1.5 = 5, and both branches compute it with the same sum.
			if("RL20160509000001".equals(mgrLoanBalance.getBankCodeNo()) || "RL20160801000001".equals(mgrLoanBalance.getBankCodeNo())){
				map = SetInputPara( map ,"PayFineAmt" , rs.getDouble("ActualInnerInteFine")+ rs.getDouble("ActualOutInteFine"));
			}else{
				map = SetInputPara( map ,"PayFineAmt" , rs.getDouble("ActualInnerInteFine")+ rs.getDouble("ActualOutInteFine"));
			}
			// This serial number and the inserted bill's number are both the transaction code
			// prefixed to the source bill number.
			String tmpBillNo = transCode  + billNo;//台账序列号
			// ManagerFeeCorp and ManagerFeeInte copy whichever actual fee amounts the branches
			// above chose, so these lines must stay after them.
			map = SetInputPara( map ,"ManagerFeeCorp" , getDoubleInputPara(map,"ActualFeeCorp"));
			map = SetInputPara( map ,"ManagerFeeInte" , getDoubleInputPara( map ,"ActualPayfeeInte"));
			// Writes the two chosen fee amounts to standard output.
			System.out.println("##########################="+getDoubleInputPara(map,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(map,"ActualPayfeeInte"));
			// The nested calls are applied from the innermost one outward, so TransNo is set first
			// and TopBusinessType last. MonyInte, PayMonyInte and ConFeeInte start at 0 and are
			// only replaced when the bank-code check further on matches.
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
					"TransNo", transCode),
					"BillNo", transCode + billNo),
					"SerialNo" ,  tmpBillNo),
					"AccDate", rs.getString("AccDate")),
					"DeductType", "B"),
					"PutOutNo", rs.getString("PutOutNo")),
					"STerm",  rs.getInt("STerm")),
					"AheadNum", rs.getInt("AheadNum")),
					"BillType", "03"),
					"PayDate", rs.getString("PayDate")),
					"SendDate", rs.getString("SendDate")),
					"Currency",mgrLoanBalance.getCurrency()),
					"OrgID",mgrLoanBalance.getOrgID()),
					"LoanTerm",mgrLoanBalance.getLoanTerm()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"GracePeriod",mgrLoanBalance.getGracePeriod()),
					"CustomerType",mgrLoanBalance.getCustomerType()),
					"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
					"MonyInte", 0),
					"PayMonyInte", 0),
					"ConFeeInte", 0),
					"TopBusinessType",mgrLoanBalance.getTopBusinessType());
			// 判断是否已经结清
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),connection);
			// 查询已计提担保费
			String sfAGVFee = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),connection);
			// Reads the deferred-fee value, fee interest and confee of the term, filtering only by
			// term and loan. If several ahead-number rows exist, the values of the first row
			// returned are used, and with no row all three stay 0.
			PreparedStatement psGuide =connection.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			psGuide.setInt(1, rs.getInt("STerm"));
			psGuide.setString(2, rs.getString("PutOutNo"));
			ResultSet rsGuide=psGuide.executeQuery();
			double feedeferredvalue = 0;
			double feeInte = 0;
			double dConFee = 0;
			if(rsGuide.next()){
				feedeferredvalue = rsGuide.getDouble("feedeferredvalue");
				feeInte = rsGuide.getDouble("feeinte");
				dConFee = rsGuide.getDouble("confee");
			}
			rsGuide.close();
			psGuide.close();
			String payDateBusinessDate = "";
			// Finds the earliest unpaid pay date that is on or before sAI; an aggregate query
			// returns one row even when nothing qualifies.
			String sSqlBusinessDate="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
			PreparedStatement psBussinessDate = connection.prepareStatement(sSqlBusinessDate);
			psBussinessDate.setString(1, rs.getString("PutOutNo"));
			psBussinessDate.setString(2, sAI);
			ResultSet rsBussinessDate = psBussinessDate.executeQuery();
			if(rsBussinessDate.next()){
				payDateBusinessDate = DataConvert.toString(rsBussinessDate.getString("PayDate"));
			}
			rsBussinessDate.close();
			psBussinessDate.close();
			// The earliest unpaid pay date, or sAI when none was found, is not read again later in
			// this method.
			if (payDateBusinessDate=="") {
				payDateBusinessDate = sAI;
			}
			// When checkAGVFee found no matching record ("1") and the bank code is in one of the
			// three lists, the schedule's deferred-fee value, fee interest and confee are posted,
			// rounded to 2 decimals. For other bank codes, or when a record was found, the three
			// keys keep 0. All three branches set the same keys from the same values.
			if ("1".equals(sfAGVFee) && (mgrLoanBalance.getBankCodeNo().equals("RL20160427000001") 
					|| mgrLoanBalance.getBankCodeNo().equals("RL20160509000001") 
					|| mgrLoanBalance.getBankCodeNo().equals("RL20160801000001")
					|| mgrLoanBalance.getBankCodeNo().equals("RL20160418000001")
					|| mgrLoanBalance.getBankCodeNo().equals("RL20141128000002")
					|| mgrLoanBalance.getBankCodeNo().equals("RL20150105000002")
					|| mgrLoanBalance.getBankCodeNo().equals("RL20160413000004")
					|| mgrLoanBalance.getBankCodeNo().equals("RL20150331000005")
					|| mgrLoanBalance.getBankCodeNo().equals("RL20160602000001")
					|| mgrLoanBalance.getBankCodeNo().equals("RL20151021000002")
					|| mgrLoanBalance.getBankCodeNo().equals("RL20151127000001"))){
				map=SetInputPara(SetInputPara(SetInputPara(map,"MonyInte", NumberTools.round(feedeferredvalue,2) ), "PayMonyInte", NumberTools.round(feeInte,2)), "ConFeeInte", NumberTools.round(dConFee,2));
			}else if("1".equals(sfAGVFee) && (mgrLoanBalance.getBankCodeNo().equals("RL20150629000003")
					|| mgrLoanBalance.getBankCodeNo().equals("RL20151110000001") 
					|| mgrLoanBalance.getBankCodeNo().equals("RL20151214000001"))){
				map=SetInputPara(SetInputPara(SetInputPara(map,"MonyInte", NumberTools.round(feedeferredvalue,2) ), "PayMonyInte", NumberTools.round(feeInte,2)), "ConFeeInte", NumberTools.round(dConFee,2));
			}else if("1".equals(sfAGVFee) && (mgrLoanBalance.getBankCodeNo().equals("RL20151210000001"))){
				map=SetInputPara(SetInputPara(SetInputPara(map,"MonyInte", NumberTools.round(feedeferredvalue,2) ), "PayMonyInte", NumberTools.round(feeInte,2) ), "ConFeeInte", NumberTools.round(dConFee,2));
			}
			// CalcBackBill fills the new bill from the map, and the batch serial number is set on
			// the bill only after the calculator has run.
			mgrCalcLoanPay = new CalcLoanPay();
			mgrCalcLoanPay.CalcBackBill(map ,mgrBackBill);
			mgrBackBill.setBatchSerialNo(getStringInputPara(map, "batchserialno"));
			// CalcLoanIRRBackStatus prepares the schedule update; UpdateSql, InsertBackBill and
			// UpdateLoanBalance only queue statements, and nothing is written until executeBatch.
			mgrCalcLoanPay.CalcLoanIRRBackStatus(map, mgrLoanBackStatus);
			mgrLoanBackStatus.UpdateSql(); 
			mgrBackBill.InsertBackBill();
			mgrLoanBalance.UpdateLoanBalance();
			// LedgerDeal receives the loan balance and the bill through the register chain, and
			// has to run after both have been filled by the calculator.
			LedgerDeal(mgrDetail, mgrGeneral, map, register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
			mgrBackBill.executeBatch();
			mgrLoanBackStatus.executeBatch();
			mgrLoanBalance.executeBatch();
			mgrDetail.executeBatch();
			mgrGeneral.executeBatch();
			mgrBackBill.executeBatch();
			// Runs after every batch has been executed, so it works on rows already written
			// through this connection.
			UpdateLedgerGeneral mgrUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mgrUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), connection);
		}
		
		// The managers are closed even when no bill matched.
		mgrBackBill.close();
		mgrLoanBackStatus.close();
		mgrLoanBalance.close();
		mgrDetail.close();
		mgrGeneral.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	
	
	/**
	 * Posts a repayment by updating the existing open Back_Bill in place. It first refuses the
	 * bill when check finds no schedule row able to hold it, then updates the schedule, loan
	 * balance and ledger. For code 2701 it adds the total of type-11 bills, and for codes 2401 and
	 * 2001 it runs CalcLoanPay2 afterwards.
	 */
	public void HandPayAcc(String transCode,String billNo,String sAI,Connection connection) throws Exception {
		String sRateFloatType="";
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		
		// OpenUpdateBackBill is opened here rather than an insert, because the source bill itself
		// is rewritten.
		mgrBackBill.OpenUpdateBackBill(connection);  
		mgrLoanBackStatus.OpenUpdateSql(connection); 
		mgrLoanBackStatus.OpenInsertLoanBackStatus(connection);
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		
		HashMap<String,AttributeField> map1; 
		PreparedStatement ps =connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte," +
				"PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte," +
				"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine," +
				"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney," +
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  " +
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, billNo);
		ResultSet rs=ps.executeQuery();
		HashMap<String,AttributeField> map;
		CalcLoanPay mgrCalcLoanPay;
		if(rs.next()){
			// check returns true when the bill's actual amounts do not fit into any open schedule
			// row. A second posting of a bill that has already been applied fails this way.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			}
			String tmpBillNo = transCode  + billNo;//台账序列号
			// Here BillNo stays the source bill number and only SerialNo carries the
			// transaction-code prefix. DeductType is "S" and BillType is copied from the bill.
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
					"TransNo", transCode),
					"BillNo", billNo),
					"SerialNo" ,  tmpBillNo),
					"AccDate", rs.getString("AccDate")),
					"DeductType", "S"),
					"PutOutNo", rs.getString("PutOutNo")),
					"STerm",  rs.getInt("STerm")),
					"AheadNum", rs.getInt("AheadNum")),
					"BillType", rs.getString("BillType")),
					"PayDate", rs.getString("PayDate")),
					"SendDate", rs.getString("SendDate"));
			// The loan must be loaded before map1 reads its getters.
			mgrLoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),connection);
			
			// map1 extends map with the loan attributes and every due and actual amount of the
			// bill, dc fields included.
			map1=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
					"Currency",mgrLoanBalance.getCurrency()),
					"OrgID",mgrLoanBalance.getOrgID()),
					"LoanTerm",mgrLoanBalance.getLoanTerm()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"GracePeriod",mgrLoanBalance.getGracePeriod()),
					"CustomerType",mgrLoanBalance.getCustomerType()),
					"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
					"PayInte",rs.getDouble("PayInte")),
					"ActualInte",rs.getDouble("ActualInte")),
					"PayInnerInte",rs.getDouble("PayInnerInte")),
					"ActualInnerInte",rs.getDouble("ActualInnerInte")),
					"PayOverdueCorp",rs.getDouble("PayOverdueCorp")),
					"PayOutInte",rs.getDouble("PayOutInte")),
					"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")),
					"ActualOutInte",rs.getDouble("ActualOutInte")),
					"PayInnerInteFine",rs.getDouble("PayInnerInteFine")),
					"PayOutInteFine",rs.getDouble("PayOutInteFine")),
					"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine")),
					"ActualOutInteFine",rs.getDouble("ActualOutInteFine")),
					"ActualPayAmount1",rs.getDouble("ActualPayAmount1")),
					"PayAmount1",rs.getDouble("PayAmount1")),
					"PayMoney",rs.getDouble("PayMoney")),
					"ActualPayMoney",rs.getDouble("ActualPayMoney")),
					
					"dcPayCorp",rs.getDouble("dcPayCorp") ),
					"dcActualCorp",rs.getDouble("dcActualCorp") ),
					"dcPayInte",rs.getDouble("dcPayInte") ),
					"dcActualInte",rs.getDouble("dcActualInte") ),
					"dcPayInnerFine",rs.getDouble("dcPayInnerFine") ),
					"dcActualInnerFine",rs.getDouble("dcActualInnerFine") ),
					"dcPayOutFine",rs.getDouble("dcPayOutFine") ),
					"dcActualOutFine",rs.getDouble("dcActualOutFine") ),
					"dcPayDate",rs.getString("dcPayDate")),
					"dcStatus",rs.getString("dcStatus")),
					
					"TopBusinessType",mgrLoanBalance.getTopBusinessType()),
					"TranSchannel",rs.getString("transchannel"));
			if(transCode.equals("2701")){
				// 汇总账单类型11的逾期本金与利息
				PreparedStatement psFundAmt = connection.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				psFundAmt.setString(1, mgrLoanBalance.getPutOutNo());
				ResultSet rsFundAmt = psFundAmt.executeQuery();
				double paySum = 0;
				if(rsFundAmt.next()){
					paySum = rsFundAmt.getDouble("paySum");
				}
				rsFundAmt.close();
				// PaySum is only put into the map for code 2701.
				map1 = SetInputPara(map1, "PaySum", paySum);
			}
			mgrCalcLoanPay = new CalcLoanPay();
			mgrCalcLoanPay.CalcBackBill(map1 ,mgrBackBill);
			
			// The schedule update is executed at once, before CalcLoanBalanceLoanStatus, which is
			// given the connection, so any query it runs through that connection sees the updated
			// schedule.
			mgrCalcLoanPay.CalcLoanBackStatus(map1 , mgrLoanBackStatus);
			mgrLoanBackStatus.UpdateSql(); 
			mgrLoanBackStatus.executeBatch();
			
			// The loan status is worked out here from the map and the connection, before the loan
			// balance update is queued.
			mgrCalcLoanPay.CalcLoanBalanceLoanStatus(map1,mgrLoanBalance, connection);
			mgrBackBill.UpdateBackBill();
			mgrLoanBalance.UpdateLoanBalance();
			// The ledger is posted after the bill and balance updates are queued but before they
			// are executed.
			LedgerDeal(mgrDetail, mgrGeneral, map1, register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
			mgrBackBill.executeBatch();
			mgrLoanBalance.executeBatch();
			mgrDetail.executeBatch();
			mgrGeneral.executeBatch();
			
			// Only codes 2401 and 2001 run this second schedule pass, after all batches of this
			// bill have been written.
			if(transCode.equals("2401") || transCode.equals("2001")){
				CalcLoanPay2 mgrCalcLoanPay2 = new CalcLoanPay2();
				mgrCalcLoanPay2.LoanBackStatus(map1,connection);
			}
			// Recalculates the ledger general figures for the loan once everything else is
			// written.
			UpdateLedgerGeneral mgrUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mgrUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map1, "PutOutNo"), connection);
		}
		
		mgrBackBill.close();
		mgrLoanBackStatus.close();
		mgrLoanBalance.close();
		mgrDetail.close();
		mgrGeneral.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	
	/**
	 * Settles a loan in full by inserting a type 08 bill that carries balances worked out from the
	 * ledger, the schedule and business_putout. The current period's fees are prorated as value/30
	 * × days since the previous due date. The method also overwrites the fee totals held in
	 * business_putout. putOutSerialNo keys business_putout, while putOutNo keys the ledger and
	 * schedule tables.
	 */
	public void AutoPayOff(String transCode,String putOutSerialNo,String putOutNo,String sAI,Connection connection) throws Exception {
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		
		// Only the loan balance, ledger and bill insert statements are opened; the schedule is not
		// written here.
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		mgrBackBill.OpenInsertBackBill(connection);
		
		HashMap<String,AttributeField> map2 = new HashMap<String,AttributeField>();
		String fromDate="";
		// accDate keeps the sAI value that was passed in, because sAI itself may be reset further
		// on and the bill and several queries need the original date.
		String accDate=sAI;
		// Takes the latest date on which a 700101 transaction was posted for the loan.
		PreparedStatement psoccus =connection.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		psoccus.setString(1, putOutNo);
		ResultSet rsoccus=psoccus.executeQuery();
		if(rsoccus.next()){	
			fromDate = rsoccus.getString("occurdate");
		}
		rsoccus.close();
		psoccus.close();
		// stratDate is the day after that latest 700101 posting.
		String stratDate=DateTools.getRelativeDate(fromDate, "D", 1);
		String payDateBusinessDate = "";
		// Finds the earliest unpaid pay date that is on or before sAI, falling back to sAI when
		// none is found.
		String sSqlBusinessDate="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		PreparedStatement psBussinessDate = connection.prepareStatement(sSqlBusinessDate);
		psBussinessDate.setString(1, putOutNo);
		psBussinessDate.setString(2, sAI);
		ResultSet rsBussinessDate = psBussinessDate.executeQuery();
		if(rsBussinessDate.next()){
			payDateBusinessDate = DataConvert.toString(rsBussinessDate.getString("PayDate"));
		}
		rsBussinessDate.close();
		psBussinessDate.close();
		if (payDateBusinessDate=="") {
			payDateBusinessDate = sAI;
		}
		// feeDays counts the days from the earliest unpaid due date to sAI. With the fallback it
		// is 0.
		int feeDays = DateTools.getDays(payDateBusinessDate, sAI);
		mgrLoanBalance.SetLoanBalance(putOutNo,connection);
		// When the loan has been unpaid longer than the bank's no-interest threshold, sAI moves to
		// the day after the last 700101 posting. Every period lookup that follows then uses that
		// date. Example: a threshold of 90 with feeDays 95 makes the change.
		if(feeDays > new GetLedgerDetailList().getNotCalInte(mgrLoanBalance.getBankCodeNo(),connection)){
			sAI = stratDate;
		}
		
		double feedeferredvalue=0;
		double feeInte=0;
		double payFeeCorpTotal=0;
		String scurrentDate="";
		String preDate="";
		// Reads the current period: the term one past the last term whose pay date is before sAI.
		// Example: terms 1 to 3 fall before sAI, so term 4 is read, and if no term is earlier the
		// subquery yields null and no row comes back.
		PreparedStatement psGuide =connection.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		psGuide.setString(1, putOutNo);
		psGuide.setString(2, sAI);
		psGuide.setString(3, putOutNo);
		ResultSet rsGuide=psGuide.executeQuery();
		// STerm and AheadNum are never changed, so the settlement bill carries term 0 and ahead
		// number 0.
		int STerm=0;
		int AheadNum=0;
		if(rsGuide.next()){
			rsGuide.getInt("putoutday");
			feedeferredvalue = rsGuide.getDouble("feedeferredvalue");
			feeInte = rsGuide.getDouble("feeinte");
			payFeeCorpTotal= rsGuide.getDouble("FeeCorp");
			scurrentDate = rsGuide.getString("paydate");
		}
		rsGuide.close();
		psGuide.close();
		// When the current period falls due exactly on sAI and feeDays is exactly 80, the three
		// current-period fee values are set to 0 and no prorated share is charged.
		if (scurrentDate.equals(sAI)&&feeDays==80) {
			feedeferredvalue = 0;
			feeInte = 0;
			payFeeCorpTotal = 0;
		}
		// Reads the previous period, the last term with a pay date before sAI. Its pay date
		// becomes the bill's PayDate and the start of proration, and its remaining confee becomes
		// ConFeeInte; with no earlier term both stay empty or 0.
		PreparedStatement psPreDate =connection.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		psPreDate.setString(1, putOutNo);
		psPreDate.setString(2, sAI);
		psPreDate.setString(3, putOutNo);
		ResultSet rsPreDate=psPreDate.executeQuery();
		double confeeremain = 0;
		if(rsPreDate.next()){
			preDate = rsPreDate.getString("paydate");
			confeeremain = rsPreDate.getDouble("confeeremain");
		}
		rsPreDate.close();
		psPreDate.close();
		
		double payAmt=0;             // 正常余额
		double payPerm=0;            // 表内利息
		double thisBorrowOff = 0.0;  // 逾期余额
		double toatlBorrowOff = 0.0; // 结清合计
		double payAmount = 0.0;
		double payPfineFee = 0.0;
		double payInteFine = 0.0;
		double acctBal240101002=0;
		double acctBal112201009=0;
		double dDaiAmt=0;
		double corpInteDaiCorp = 0;
		double corpInte = 0;
		// Reads the disbursement record by its serial number: the overdue balance, the inner
		// interest, holdbalance, Limitsum, the two fine amounts, and TolAMT, the overdue balance
		// plus the inner interest plus the inner and outer fines.
		PreparedStatement BackStatus =connection.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		BackStatus.setString(1, putOutSerialNo);
		ResultSet rsBackStatus=BackStatus.executeQuery();
		if(rsBackStatus.next()){
			thisBorrowOff = rsBackStatus.getDouble("OverDueBalance");
			payPerm = rsBackStatus.getDouble("PayInnerInte");
			payAmt = rsBackStatus.getDouble("holdbalance");
			rsBackStatus.getDouble("PayAmount1");
			rsBackStatus.getDouble("PayInnerInteFine");
			toatlBorrowOff = rsBackStatus.getDouble("TolAMT");
			payAmount = rsBackStatus.getDouble("Limitsum");
			payPfineFee = rsBackStatus.getDouble("PayOutFine");
			payInteFine = rsBackStatus.getDouble("PayInteFine");
		}
		rsBackStatus.close();
		BackStatus.close();
		double feeCorpTotal=0;
		double feeInteTotal=0;
		double PayOutAmt=0;
		// Sums the unpaid management fee principal and interest over periods due on or before sAI.
		// When no row qualifies the sums are SQL NULL, which JDBC getDouble reads as 0.
		PreparedStatement BackStatusTemp =connection.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		BackStatusTemp.setString(1, sAI);
		BackStatusTemp.setString(2, putOutNo);
		ResultSet rsBackStatusTemp=BackStatusTemp.executeQuery();
		if(rsBackStatusTemp.next()){
			feeCorpTotal = rsBackStatusTemp.getDouble("corp");
			feeInteTotal = rsBackStatusTemp.getDouble("Inte");
		}
		rsBackStatusTemp.close();
		BackStatusTemp.close();
		
		// days drives every prorated amount as value/30 × days. Example: 12 days with feeInte 30
		// gives 30/30 × 12 = 12.
		int days = DateTools.getDays(preDate, sAI);
		
		//生成流水号
		String tmpBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String tmpPutOutNo = transCode + tmpBillNo;//台账序列号
		
		// The parameter map is built step by step; BillType "08" marks the settlement bill and
		// PayDate is the previous due date.
		HashMap map = SetInputPara(map2,"TransNo",transCode);
		map = SetInputPara(map,"BillNo",tmpBillNo);
		map = SetInputPara(map,"SerialNo",tmpPutOutNo);
		map = SetInputPara(map,"AccDate",accDate);
		map = SetInputPara(map,"DeductType","S");
		map = SetInputPara(map,"PutOutNo",putOutNo);
		map = SetInputPara(map,"STerm",STerm);
		map = SetInputPara(map,"AheadNum",AheadNum);
		map = SetInputPara(map,"BillType","08");
		map = SetInputPara(map,"PayDate",preDate);
		// substring(11,19) takes eight characters of the current timestamp string starting at
		// index 11, and throws if the string is shorter than 19 characters.
		map = SetInputPara(map,"SendDate",accDate+" "+StringFunction.getTodayNow().substring(11,19));
		map = SetInputPara(map,"Currency",mgrLoanBalance.getCurrency());
		map = SetInputPara(map,"OrgID",mgrLoanBalance.getOrgID());
		map = SetInputPara(map,"LoanTerm",mgrLoanBalance.getLoanTerm());
		map = SetInputPara(map,"BusinessType",mgrLoanBalance.getBusinessType());
		map = SetInputPara(map,"GracePeriod",mgrLoanBalance.getGracePeriod());
		map = SetInputPara(map,"CustomerType",mgrLoanBalance.getCustomerType());
		map = SetInputPara(map,"BankCodeNo",mgrLoanBalance.getBankCodeNo());
		map = SetInputPara(map,"TopBusinessType",mgrLoanBalance.getTopBusinessType());
		// Example: feedeferredvalue 90 over 10 days gives 90/30 × 10 = 30.00. ConFeeInte is the
		// whole remaining confee of the previous period and is not prorated.
		map = SetInputPara(map,"MonyInte",NumberTools.round(feedeferredvalue/30*days,2));
		map = SetInputPara(map,"PayMonyInte",NumberTools.round(feeInte/30*days,2));
		map = SetInputPara(map,"ConFeeInte",NumberTools.round(confeeremain,2));
		
		// getBalance returns balances keyed by subject number. If the map is not empty but one of
		// the two subjects is missing, the cast-and-unbox throws; if the map is empty, both
		// balances stay 0.
		HashMap ledgerBalance = LedgerGeneral.getBalance(mgrLoanBalance.getPutOutNo(),connection);
		if(ledgerBalance.size()>0){
			acctBal240101002 = NumberTools.toDouble(((Double)ledgerBalance.get("240101002")).doubleValue());
			acctBal112201009 = NumberTools.toDouble(((Double)ledgerBalance.get("112201009")).doubleValue());
		}
		
		// Sums the outstanding principal and normal, inner and outer interest over all periods due
		// on or before the original accDate. The FeeCorp value read with it is not kept.
		PreparedStatement  pscorpInte= connection.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		pscorpInte.setString(1, putOutNo);
		pscorpInte.setString(2, accDate);
		ResultSet rscorpInte =pscorpInte.executeQuery();
		if(rscorpInte.next()){
			corpInte = rscorpInte.getDouble("CorpInte"); //正常本息差额
			rscorpInte.getDouble("FeeCorp");
		}
		pscorpInte.close();
		rscorpInte.close();
		// For transfer modes "3" and "4", corpInte is replaced by the outstanding dc principal,
		// interest and fines over every period, without a date filter. PayOutAmt becomes the
		// outstanding dc outer plus inner fines.
		if ("3".equals(mgrLoanBalance.getTransModle())||"4".equals(mgrLoanBalance.getTransModle())) {
		 PreparedStatement pscorpInte1= connection.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
		 		"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "
		 		+"   from loanback_status ls where ls.putoutno=? ");
		  pscorpInte1.setString(1, putOutNo);
		  ResultSet rscorpInte1 =pscorpInte1.executeQuery();
		  if(rscorpInte1.next()){
			  corpInte = rscorpInte1.getDouble("CorpInte");
			  rscorpInte1.getDouble("CorpSum");
			  rscorpInte1.getDouble("FeeCorp");
			  PayOutAmt=rscorpInte1.getDouble("PayOutAmt");
		  }
		  pscorpInte1.close();
		  rscorpInte1.close();
		}
		// Modes "2", "3" and "4" carry corpInte into the settlement amounts; any other mode leaves
		// corpInteDaiCorp at 0.
		if("2".equals(mgrLoanBalance.getTransModle())||"3".equals(mgrLoanBalance.getTransModle())||
				"4".equals(mgrLoanBalance.getTransModle())){
			corpInteDaiCorp = corpInte;
		}
		
		// Example: a ledger balance of 500 on the deferred-fee subject minus a prorated 30 gives
		// PayDeferFee 470.00.
		map = SetInputPara(map, "PayDeferFee", NumberTools.round(acctBal240101002- feedeferredvalue/30*days,2));
		// Only transfer mode "1" sets PayDaiAmt and PayAmt to TolAMT; other modes post 0.
		if ("1".equals(mgrLoanBalance.getTransModle())) {
			dDaiAmt = toatlBorrowOff;
		}
		map = SetInputPara(map,"PayDaiAmt",NumberTools.round(dDaiAmt,2));
		map = SetInputPara(map,"PayAmt",NumberTools.round(dDaiAmt,2));
		// PayCorpAmt is the fee-principal subject balance minus the unpaid due fee principal minus
		// the prorated current fee principal. Example: 1000 − 200 − (60/30 × 10) = 780.00.
		// Division binds tighter than multiplication here only by order, so the expression is
		// (x/30)×days.
		map = SetInputPara(map,"PayCorpAmt",NumberTools.round(acctBal112201009-feeCorpTotal-payFeeCorpTotal/30*days,2));
		map = SetInputPara(map,"PayDeferFeeAmt",NumberTools.round(acctBal240101002-feedeferredvalue/30*days,2));
		// methodAmt is the disbursement's inner interest minus its holdbalance.
		double methodAmt = payPerm-payAmt;
		map = SetInputPara(map,"PayCorpFeeAmt",NumberTools.round(acctBal112201009-feeCorpTotal-payFeeCorpTotal/30*days,2));
		map = SetInputPara(map,"PayDaiCorpInteAmt", NumberTools.round(corpInteDaiCorp,2));
		// Outside modes 3 and 4, PayDaiChangAmt is Limitsum + methodAmt + corpInteDaiCorp + both
		// fines, and PayAcountAmt is the same sum without corpInteDaiCorp. Example: 1000 + 20 + 50
		// + 5 + 5 = 1080 and 1030.
		if (!"3".equals(mgrLoanBalance.getTransModle()) && !"4".equals(mgrLoanBalance.getTransModle())) {
			map = SetInputPara(map,"PayDaiChangAmt",NumberTools.round(payAmount+methodAmt+corpInteDaiCorp+payPfineFee+payInteFine,2));
			map = SetInputPara(map,"PayAcountAmt",NumberTools.round(payAmount+methodAmt+payPfineFee+payInteFine,2));
		}else {
			// Modes 3 and 4 build both amounts from the overdue balance, the inner interest and
			// the dc fines instead. PayDaiChangAmt is left unrounded here.
			map = SetInputPara(map,"PayDaiChangAmt",thisBorrowOff+payPerm+PayOutAmt+payPfineFee+payInteFine);
			map = SetInputPara(map,"PayAcountAmt",NumberTools.round(thisBorrowOff+payPerm+PayOutAmt+payPfineFee+payInteFine-corpInteDaiCorp,2));
		}
		// The three terms inside the final parentheses cancel the same three added at the front,
		// so PayLossAmt reduces to the fee-principal balance − prorated fee principal − the
		// deferred-fee balance − the prorated deferred fee. Example: 1000 − 20 − 500 − 30 = 450,
		// left unrounded.
		map = SetInputPara(map,"PayLossAmt",payAmount+methodAmt+acctBal112201009-payFeeCorpTotal/30*days+corpInteDaiCorp-acctBal240101002-feedeferredvalue/30*days-(payAmount+methodAmt+corpInteDaiCorp));//损失

		//更新放款表中已收管理费利息及本金
		PreparedStatement psUpdateLoan =connection.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		// Example: 15 unpaid due plus 30/30 × 10 gives PayFeeInte 25.
		psUpdateLoan.setDouble(1, feeInteTotal+feeInte/30*days);
		psUpdateLoan.setDouble(2, feeCorpTotal+payFeeCorpTotal/30*days);
		psUpdateLoan.setString(3, putOutSerialNo);
		psUpdateLoan.executeUpdate();
		psUpdateLoan.close();
		// CalcAheadPay fills the settlement bill, the insert is queued, the ledger is posted, and
		// then the detail, general and bill batches are flushed in that order.
		CalcAheadPay mgrCalcAheadPay = new CalcAheadPay();
		mgrCalcAheadPay.CalcBackBill(map,mgrBackBill);
		
		mgrBackBill.InsertBackBill();
		LedgerDeal(mgrDetail, mgrGeneral, map, register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
		mgrDetail.executeBatch();
		mgrGeneral.executeBatch();
		mgrBackBill.executeBatch();
		
		mgrLoanBalance.close();
		mgrDetail.close();
		mgrGeneral.close();
		mgrBackBill.close();
	}
	
	
	
	/**
	 * 还款金额按管理费利息、管理费本金、表外罚息、表内罚息、代偿金额的顺序分配后入账
	 * @param trsNum 还款金额
	 * @param connection
	 * @throws Exception
	 */
	public void IrrRepayLoan(String transCode,String putOutNo,double trsNum,double payForSum ,double actualOutInteFine,double actualInnerInteFine,
			LoanBalance mgrLoanBalance,String springDate,String sAI,Connection connection) throws Exception {

		// The caller hands in an already loaded LoanBalance. This method opens its update
		// statement and closes it at the end, so the caller must not use that object's statements
		// afterwards.
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		BackBill mgrBackBill = new BackBill();
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
        mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		mgrBackBill.OpenInsertBackBill(connection);

		HashMap<String,AttributeField> dataMap = new HashMap<String,AttributeField>();
		double payFeeInte=0;
		double payFeeCorp=0;
		double actualOutPayInte=0;
		
		// The putOutNo argument is matched against business_putout.serialno, and the two fee
		// amounts still due are read and rounded to 2 decimals; without a row both stay 0.
		PreparedStatement feeback =connection.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		feeback.setString(1, putOutNo);
		ResultSet feebackRS=feeback.executeQuery();
		if(feebackRS.next()){
			payFeeInte=NumberTools.round(feebackRS.getDouble("payfeeinte"),2) ;
			payFeeCorp=NumberTools.round(feebackRS.getDouble("payfeecorp"),2);
		}
		feebackRS.close();
		feeback.close();
		
		//生成流水号
		String tmpBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String tmpPutOutNo = transCode + tmpBillNo;//台账序列号
		dataMap = SetInputPara(dataMap,"TransNo",transCode);
		dataMap = SetInputPara(dataMap,"BillNo",tmpBillNo);
	    dataMap = SetInputPara(dataMap,"SerialNo",tmpPutOutNo);
	    dataMap = SetInputPara(dataMap,"AccDate",springDate);
	    dataMap = SetInputPara(dataMap,"DeductType","S");
	    dataMap = SetInputPara(dataMap,"PutOutNo",putOutNo);
	    // The term comes from the loaded loan balance; AheadNum is the string "0" and BillType is
	    // "07".
	    dataMap = SetInputPara(dataMap,"STerm",mgrLoanBalance.getSTerm());
	    dataMap = SetInputPara(dataMap,"AheadNum","0");
	    dataMap = SetInputPara(dataMap,"BillType","07");
	    dataMap = SetInputPara(dataMap,"PayDate",springDate);
	    dataMap = SetInputPara(dataMap,"SendDate",springDate+" "+StringFunction.getTodayNow().substring(11,19));
	    dataMap = SetInputPara(dataMap,"Currency",mgrLoanBalance.getCurrency());
	    dataMap = SetInputPara(dataMap,"OrgID",mgrLoanBalance.getOrgID());
	    dataMap = SetInputPara(dataMap,"LoanTerm",mgrLoanBalance.getLoanTerm());
	    dataMap = SetInputPara(dataMap,"BusinessType",mgrLoanBalance.getBusinessType());
	  	dataMap = SetInputPara(dataMap,"GracePeriod",mgrLoanBalance.getGracePeriod());
	  	dataMap = SetInputPara(dataMap,"CustomerType",mgrLoanBalance.getCustomerType());
	    dataMap = SetInputPara(dataMap,"BankCodeNo",mgrLoanBalance.getBankCodeNo());
	    dataMap = SetInputPara(dataMap,"TopBusinessType",mgrLoanBalance.getTopBusinessType());
	    double leftAmt;
	    double payFeeInteAmt;
		// The repayment is spent in fixed order: fee interest, fee principal, outer fine, inner
		// fine, payForSum, and then whatever is left. Example: trsNum 100, fee interest 10, fee
		// principal 30, fines 5 and 5, payForSum 40 → 10, 30, 5, 5, 40, leaving 10 as PayDaiAmt.
		if ( trsNum > payFeeInte ) {
			leftAmt = trsNum - payFeeInte;
			payFeeInteAmt = payFeeInte;
	    }else{
	    	payFeeInteAmt = trsNum;
	    	leftAmt = 0;
	    }
		double payFeeCorpAmt;
		// Fee principal takes what is left after fee interest, capped at the amount due; an exact
		// match goes to the else branch with the same result.
		if ( leftAmt > payFeeCorp ) {
			leftAmt = leftAmt - payFeeCorp;
			payFeeCorpAmt = payFeeCorp;
		}else{
			payFeeCorpAmt = leftAmt;
			leftAmt = 0;
		}
		// 罚息按全额记录，只有剩余金额足够时才继续分配
	    if(leftAmt > actualOutInteFine){
	    	leftAmt = leftAmt - actualOutInteFine;
	    }else{
	    	leftAmt = 0;
	    }
		// The fines only reduce the remainder; the full fine amounts are still passed on
		// unchanged. Example: 3 left against an inner fine of 5 leaves 0, while
		// ActuaLinnerInteFine still carries 5.
		if(leftAmt > actualInnerInteFine){
			leftAmt = leftAmt - actualInnerInteFine;
	    }else{
	    	leftAmt = 0;
		}
		double payForSumAmt;
		// payForSum is capped at what remains, and any excess falls through to PayDaiAmt.
		if(leftAmt > payForSum){
			leftAmt = leftAmt - payForSum;
			payForSumAmt = payForSum;
		}else{
			payForSumAmt = leftAmt;
			leftAmt = 0;
		}
		// Only a strictly positive remainder becomes PayDaiAmt; otherwise it stays 0.
		if ( leftAmt > 0 ) { 
			actualOutPayInte = leftAmt;
		}
 		
		// The fine keys are spelled "ActualOutinteFine" and "ActuaLinnerInteFine", and the
		// calculator and ledger code must look them up with exactly this spelling.
		dataMap=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(dataMap,"PayFeeCorp",NumberTools.round(payFeeCorpAmt, 2)),"PayFeeInte",NumberTools.round(payFeeInteAmt, 2)), "PayDaiAmt",NumberTools.round(actualOutPayInte, 2)), "PayForSum", NumberTools.round(payForSumAmt, 2)),"ActualOutinteFine",actualOutInteFine),"ActuaLinnerInteFine",actualInnerInteFine);
		 
		// Reduces the fee amounts still due on the disbursement by what this repayment covered, so
		// the next call starts from the lower figures. The update runs at once.
		PreparedStatement upPutOutSql =connection.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		upPutOutSql.setDouble(1, payFeeInteAmt);
        upPutOutSql.setDouble(2, payFeeCorpAmt);
        upPutOutSql.setString(3, putOutNo);
        upPutOutSql.executeUpdate();
        upPutOutSql.close();
        // The bill is filled, queued and posted to the ledger, and its batches are flushed after
        // the ledger batches.
        CalcAheadPay mgrCalcAheadPay = new CalcAheadPay();
 		mgrCalcAheadPay.CalcBackBill(dataMap ,mgrBackBill);
		mgrBackBill.InsertBackBill();
		LedgerDeal(mgrDetail, mgrGeneral, dataMap, register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
		
		mgrDetail.executeBatch();
		mgrGeneral.executeBatch();
		mgrBackBill.executeBatch();
		
		// Closes the caller's LoanBalance statements as well as this method's own managers.
		mgrLoanBalance.close();
		mgrDetail.close();
		mgrGeneral.close();
		mgrBackBill.close();
	}
	
	
	//贷款发放自动入账
	public void AutoIrrPutOut(String sBillType,String putOutNo,String sAI,Connection connection) throws Exception {
		// Any exception, including one from the helpers, rolls back the whole connection before it
		// is rethrown, so disbursement posting is all-or-nothing up to the caller's last commit.
		try{
		
		HashMap map        ;
		DateTools.getStringDate(sAI);
		
		//生成流水号
		String tmpBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String tmpPutOutNo = sBillType + tmpBillNo;//台账序列号
		
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		BackBill mgrBackBill = new BackBill();
		LoanBalance mgrLoanBalance = new LoanBalance();
		
		// Only the bill insert, loan balance update and ledger statements are prepared;
		// insertBackBillDC relies on the insert statement opened here.
		mgrBackBill.OpenInsertBackBill(connection);  
		
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		// 设置放款信息
		mgrLoanBalance.SetLoanBalance(putOutNo,connection);
		// The loan's total fee value becomes PayFeeAmt (rounded) and AccountFee (unrounded).
		double payAmount = mgrLoanBalance.getFeeTolValue();
		
		// 设置费用信息
		AcctFeeInfo feeInfo=new AcctFeeInfo() ;
		// The loan's "Loan" fee list is attached first, because the two AcctFeeInfo lookups that
		// follow take the loan balance as their input.
		mgrLoanBalance.setFeeList(feeInfo.createAcctFeeInfoList(mgrLoanBalance.getPutOutNo(), "Loan", connection)) ;
		// The loan's PayAmount1 is set to the fee amount of fee code "002".
		mgrLoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(mgrLoanBalance, "002"));
		
		// feeamount is the total of the fees of type "01" and is posted as FeeAmt.
		double feeamount = AcctFeeInfo.getFeeAmtByType(mgrLoanBalance,"01");
			
		// A fresh map holds only disbursement data: BillType "01", the accounting and pay dates
		// both set to sAI, and SendDate set to the current time.
		map = SetInputPara(new HashMap(),"PayFeeAmt",NumberTools.round(payAmount, 2));
		map = SetInputPara(map,"FeeAmt",  feeamount);
		map = SetInputPara(map,"LoanTerm",mgrLoanBalance.getLoanTerm());
		map = SetInputPara(map,"BusinessType",mgrLoanBalance.getBusinessType());
		map = SetInputPara(map,"OrgID",mgrLoanBalance.getOrgID());
		
		// 设置入账信息
		map = SetInputPara(map,"TransNo",sBillType);
		map = SetInputPara(map,"BillType","01");
		map = SetInputPara(map,"AccDate",sAI);
		map = SetInputPara(map,"PayDate",sAI);
		map = SetInputPara(map,"PutOutNo",putOutNo);  
		map = SetInputPara(map,"Currency",mgrLoanBalance.getCurrency());//币种
		map = SetInputPara(map,"BillNo",tmpBillNo);
		map = SetInputPara(map,"SerialNo",tmpPutOutNo);
		map = SetInputPara(map,"BankCodeNo",mgrLoanBalance.getBankCodeNo());
		map = SetInputPara(map,"AccountFee",payAmount);
		map = SetInputPara(map,"FeeAmt",feeamount);
		map = SetInputPara(map,"SendDate",StringFunction.getTodayNow());
		map = SetInputPara(map,"TopBusinessType",mgrLoanBalance.getTopBusinessType());
		// The ledger entries are posted and flushed before insertBackBillDC fills and inserts the
		// type 01 bill.
		LedgerDeal(mgrDetail, mgrGeneral, map, 
				register("LoanBalance" ,mgrLoanBalance)
				.register("BackBill" ,mgrBackBill));
		
		// The detail and general batches are written before the bill is inserted.
		mgrDetail.executeBatch();
		mgrGeneral.executeBatch();
		
		//新增放款类型的BackBill
		insertBackBillDC(mgrLoanBalance,mgrBackBill,sAI,tmpBillNo,map);
		
		// mgrBackBill is not closed here, because insertBackBillDC has already closed it.
		mgrLoanBalance.close();
		mgrDetail.close();
		mgrGeneral.close();
		feeInfo.close();
		}catch(Exception e){
			// The rollback reaches past this method to anything else uncommitted on the
			// connection.
			connection.rollback();
			throw e;
		}
	}
	
	/**
	 * 功能：插入backbill
	 */
	public void insertBackBillDC(LoanBalance mgrLoanBalance, BackBill mgrBackBill, String sPutOutDate, String billNo, HashMap<String,AttributeField> map) throws Exception {
		
		
		//放款相关
		mgrBackBill.setPutOutNo(mgrLoanBalance.getPutOutNo());//借据号
		// Writes a disbursement bill at term 0 and ahead number 0, with every repayment amount set
		// to 0 and BillStatus "1".
		mgrBackBill.setBillNo(billNo);
		mgrBackBill.setCurrency(mgrLoanBalance.getCurrency());
		mgrBackBill.setBillType("01");
		mgrBackBill.setSTerm(0);
		mgrBackBill.setAheadNum(0);
		mgrBackBill.setTerm(0);
		mgrBackBill.setPayDate(sPutOutDate);
		// sPutOutDate is used as both the pay date and the accounting date.
		mgrBackBill.setAccDate(sPutOutDate);
		
		//基本还款数据清零
		mgrBackBill.setPayInte(0.0);
		mgrBackBill.setActualInte(0.0);
		mgrBackBill.setPayInnerInte(0.0);
		mgrBackBill.setActualInnerInte(0.0);
		mgrBackBill.setPayOutInte(0.0);
		mgrBackBill.setActualOverdueCorp(0.0);
		mgrBackBill.setActualOutInte(0.0);
		mgrBackBill.setPayInnerInteFine(0.0);
		mgrBackBill.setPayOutInteFine(0.0);
		mgrBackBill.setActualInnerInteFine(0.0);
		mgrBackBill.setActualOutInteFine(0.0);
		mgrBackBill.setBillStatus("1");//账单状态
		//费用
		mgrBackBill.setAccountFee(getDoubleInputPara(map,"PayFeeAmt"));
		mgrBackBill.setAccountOpenFee(getDoubleInputPara(map,"FeeAmt"));
				
		mgrBackBill.setSendDate(StringFunction.getTodayNow());
		// The insert is queued and executed at once, and the manager is then closed, so the caller
		// must have opened the insert statement and must not use mgrBackBill afterwards.
		mgrBackBill.InsertBackBill();
		mgrBackBill.executeBatch();
		
		mgrBackBill.close();
		
		
	}
	/*提前还款入账处理*/
	
	public void HandIRRAheadPayAcc(String transCode,String billNo,String sAI,Connection connection) throws Exception {
		// These locals hold the current period's proration values; putOutday is the divisor for
		// prorating fees.
		String tranSchannel="";
		int putOutday = 0;
		double feedeferredvalue = 0;
		double feeInte = 0;
		
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		
		// The update and delete statements are prepared as well, but this method only queues a
		// bill insert.
		mgrBackBill.OpenUpdateBackBill(connection);  
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrLoanBackStatus.OpenInsertLoanBackStatus(connection);
		mgrLoanBackStatus.OpenDeleteLoanBackStatus(connection); 
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		mgrBackBill.OpenInsertBackBill(connection);  
		
		//配置放款信息
		String putOutNo = "";
		String accDate = "";
		// Finds the loan, the accounting date and the channel of the type '21' prepayment bill; if
		// the bill is missing, putOutNo stays empty and is passed to SetLoanBalance as is.
		String sqlputOutNo=" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(billNo)+"' ";
		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery(sqlputOutNo);
		if(rs.next()){
			putOutNo = rs.getString("PutOutNo");
			rs.getDouble("ActualOverdueCorp");
			accDate = rs.getString("AccDate");
			tranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();
		mgrLoanBalance.SetLoanBalance(putOutNo,connection);
		
		// Reads the current period: nvl(max(sterm),0)+1 gives the term after the last one due
		// before accDate, and term 1 when none is earlier. Example: terms 1 and 2 are earlier, so
		// term 3 is read.
		String sSql = "select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)";
		PreparedStatement ps = connection.prepareStatement(sSql);
        ps.setString(1,putOutNo);
        ps.setString(2,putOutNo);
        ps.setString(3, accDate);
		rs = ps.executeQuery();
		if(rs.next()){
			putOutday = rs.getInt("putoutday");
			feedeferredvalue = rs.getDouble("feedeferredvalue");
			feeInte = rs.getDouble("feeinte");
			rs.getDouble("payamount1");
		}
		rs.close();
		ps.close();
		
		double confeeremain;
		double feeremaincorp;
		String fromDate;
		// On the first term, the fees come from the loan's fee list and proration starts at the
		// disbursement date.
		if(mgrLoanBalance.getSTerm()==1){
			//设置费用信息
			mgrLoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(mgrLoanBalance.getPutOutNo(), "Loan", connection)) ;
			confeeremain = AcctFeeInfo.getFeeAmtByType(mgrLoanBalance,"01");
			feeremaincorp = mgrLoanBalance.getFeeTolValue();
			fromDate = mgrLoanBalance.getPutOutDate();
		}else{
			 // Otherwise the previous period is the last term with a pay date on or before accDate
			 // (<=, unlike the < used for the current period). Its pay date starts proration and
			 // its remaining confee and fee principal are charged.
			 sSql = "select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<=?)";
	         ps = connection.prepareStatement(sSql);
	         ps.setString(1,putOutNo);
	         ps.setString(2,putOutNo);
	         ps.setString(3,accDate);
			 rs = ps.executeQuery();
			if(rs.next()){
				confeeremain = rs.getDouble("confeeremain");
				feeremaincorp= rs.getDouble("feeremaincorp");
				// With no earlier period, the same fee-list values as on the first term are used.
				fromDate = rs.getString("paydate");	
			}else{
				//设置费用信息
				mgrLoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(mgrLoanBalance.getPutOutNo(), "Loan", connection)) ;
				confeeremain = AcctFeeInfo.getFeeAmtByType(mgrLoanBalance,"01");
				feeremaincorp = mgrLoanBalance.getFeeTolValue();
				fromDate = mgrLoanBalance.getPutOutDate();
			}
			rs.close();
			ps.close();
		}
		// Reads the prepayment bill again, this time only while it is still open.
		String sSql2 = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte," +
		"PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement ps2= connection.prepareStatement(sSql2);
		ps2.setString(1, billNo);
		ResultSet rs2=ps2.executeQuery();
		HashMap map,map1; 
		double ledgerAcct240101002 = 0;
		double monyInte = 0;
		
		if(rs2.next()){
			// The inserted type 06 bill gets a newly generated number, while its serial number is
			// the transaction code plus the original prepayment bill number.
			String tmpBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String tmpPutOutNo2 = transCode + billNo;//台账序列号
			
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
					"TransNo", transCode),
					"BillNo", tmpBillNo),
					"SerialNo" ,  tmpPutOutNo2),
					"AccDate", rs2.getString("AccDate")),
					"DeductType", "S"),
					"PutOutNo", rs2.getString("PutOutNo")),
					"STerm",  rs2.getInt("STerm")),
					"Term",  rs2.getInt("STerm")),
					"BillType", "06"),
					"PayDate", rs2.getString("PayDate")),
					"SendDate", rs2.getString("SendDate"));
			// The loan's ahead number is incremented in memory, and map1 records the new value.
			mgrLoanBalance.setAheadNum(mgrLoanBalance.getAheadNum() + 1);
			
			map1=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
					"AheadNum",mgrLoanBalance.getAheadNum()),
					"Currency",mgrLoanBalance.getCurrency()),
					"OrgID",mgrLoanBalance.getOrgID()),
					"LoanTerm",mgrLoanBalance.getLoanTerm()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"GracePeriod",mgrLoanBalance.getGracePeriod()),
					"TopBusinessType",mgrLoanBalance.getTopBusinessType()),
					"PayInte",rs2.getDouble("PayInte")),
					"ActualInte",rs2.getDouble("ActualInte")),
					"PayOverdueCorp",rs2.getDouble("PayOverdueCorp")),
					"ActualOverdueCorp",rs2.getDouble("ActualOverdueCorp")),
					"PayAmount1",rs2.getDouble("PayAmount1")),
					"ActualPayAmount1",rs2.getDouble("ActualPayAmount1")),
					"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
					"Poundage",rs2.getDouble("Poundage")),
					"batchserialno",rs2.getString("batchserialno")),
					"TranSchannel",tranSchannel),
					"PeriodAmount1", rs2.getDouble("ActualPayAmount1")
					);
			
			// feeDays counts the days from the proration start to the bill's accounting date.
			int feeDays = DateTools.getDays(fromDate,rs2.getString("AccDate"));
			// If no first-term row is due on or after the accounting date, the first due date has
			// passed and the divisor becomes 30; otherwise the schedule's putoutday is used. With
			// a divisor of 0 the double division gives Infinity or NaN.
			String isOver="select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>=? and sterm='1' ";
			PreparedStatement psIsOver=connection.prepareStatement(isOver);
			psIsOver.setString(1, putOutNo);
			psIsOver.setString(2, rs2.getString("AccDate"));
			ResultSet rsIsOver=psIsOver.executeQuery();
			if(!rsIsOver.next()) {
				putOutday = 30;
			}
			rsIsOver.close();
			psIsOver.close();
			
			// Example: a deferred-fee value of 90, divisor 45 and 15 days give 90/45 × 15 = 30.
			// The unrounded value is kept for PayDeferFee.
			monyInte = feedeferredvalue/putOutday*feeDays;
			
			// PayMonyInte uses the same proration on fee interest, and ConFeeInte is the whole
			// remaining confee.
			map1 = SetInputPara(map1, "MonyInte",NumberTools.round(monyInte, 2));
			map1 = SetInputPara(map1, "PayMonyInte",NumberTools.round(feeInte/putOutday*feeDays, 2));
			map1 = SetInputPara(map1, "ConFeeInte",NumberTools.round(confeeremain, 2));
			
			HashMap ledgerBalance = LedgerGeneral.getBalance(mgrLoanBalance.getPutOutNo(),connection);
			// The deferred-fee subject balance is read only for top business type "010"; otherwise
			// it stays 0. Unboxing throws if that subject is missing from a non-empty map.
			if(ledgerBalance.size()>0 && "010".equals(mgrLoanBalance.getTopBusinessType())){
				ledgerAcct240101002 = (Double)ledgerBalance.get("240101002");
			}
			// Example: a balance of 500 minus 30 gives 470; for other top types the result is −30.
			map1 = SetInputPara(map1, "PayDeferFee",NumberTools.round(ledgerAcct240101002-monyInte, 2));

			// PayFeeInte gets the same prorated fee interest as PayMonyInte, and PayFeeCorp gets
			// the full remaining fee principal.
			map1 = SetInputPara(map1, "PayFeeInte",NumberTools.round(feeInte/putOutday*feeDays, 2));//应收管理费利息

			map1 = SetInputPara(map1, "PayFeeCorp",NumberTools.round(feeremaincorp, 2));//应收管理费本金
			
			// The bill's Poundage is the late fee, and PayFeeCorpInte is Poundage plus the fee
			// paid, e.g. 10 + 200 = 210.
			map1 = SetInputPara(map1, "LateFeeAmt",rs2.getDouble("Poundage"));
			map1 = SetInputPara(map1, "PayFeeCorpInte",rs2.getDouble("Poundage")+rs2.getDouble("ActualPayAmount1"));

		    // PayPauntFeeAmt is the fee amount paid on the prepayment bill, rounded to 2 decimals.
		    map1 = SetInputPara(map1, "PayPauntFeeAmt",NumberTools.round(rs2.getDouble("ActualPayAmount1"), 2));
			
		    // CalcAheadPay fills the new bill, the batch serial number is set after it, and the
		    // insert is queued before the ledger posting.
		    CalcAheadPay mgrCalcAheadPay = new CalcAheadPay();
			mgrCalcAheadPay.CalcBackBill(map1 ,mgrBackBill);
			mgrBackBill.setBatchSerialNo(getStringInputPara(map1, "batchserialno"));
			mgrBackBill.InsertBackBill();
			LedgerDeal(mgrDetail, mgrGeneral, map1, register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
			
			mgrBackBill.executeBatch();
			mgrLoanBackStatus.executeBatch();
			mgrLoanBalance.executeBatch();
			mgrDetail.executeBatch();
			mgrGeneral.executeBatch();
			
			// The ledger general figures are rebuilt after every batch has been flushed.
			UpdateLedgerGeneral mgrUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mgrUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map1, "PutOutNo"), connection);
		}
		
		mgrBackBill.close();
		mgrLoanBackStatus.close();
		mgrLoanBalance.close();
		mgrDetail.close();
		mgrGeneral.close();
		if(rs2 != null) rs2.close();
		if(ps2 != null) ps2.close();
	}
	
	/**
	 * 提前还款入帐处理
	 */
	public void HandAheadPayAcc(String transCode,String billNo,String sAI,Connection connection) throws Exception {
		// Posts a prepayment that rebuilds the schedule. It copies the current schedule into a
		// temporary table, deletes schedule rows using sAI as the cutoff, and lets CalcAheadPay
		// insert the new rows. It then updates the loan balance and rewrites the original type 21
		// bill.
		String tranSchannel="";
		
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		
		mgrBackBill.OpenUpdateBackBill(connection);  
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrLoanBackStatus.OpenInsertLoanBackStatus(connection);
		mgrLoanBackStatus.OpenDeleteLoanBackStatus(connection); 
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		
		// The temporary-table statements must be open before DeleteLoanBackStatusTemp and
		// InsertLoanBackStatusTemp are called.
		mgrLoanBackStatus.OpenDeleteLoanBackStatusTemp(connection);
		mgrLoanBackStatus.OpenInsertLoanBackStatusTemp(connection);
		
		//配置放款信息
		String putOutNo = "";
		double ActualOverdueCorp=0;
		String sqlputOutNo=" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(billNo)+"' ";
		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery(sqlputOutNo);
		if(rs.next()){
			putOutNo = rs.getString("PutOutNo");
			ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			tranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();
		// The loan is loaded before the principal check so that its balances are available.
		mgrLoanBalance.SetLoanBalance(putOutNo,connection);
		// 提前还款本金不得大于正常余额
		if(!"RL20150629000003".equals(mgrLoanBalance.getLineID())){
			// Both sides are rounded to 2 decimals first. Example: a prepaid principal of 1000.004
			// against a normal plus overdue balance of 1000.00 passes, while 1000.01 throws.
			if(NumberTools.round(ActualOverdueCorp,2)>NumberTools.round(mgrLoanBalance.getNormalBalance()+mgrLoanBalance.getOverDueBalance(),2)){
				throw new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
			}
		}
		
		// Only an open type 21 bill is posted; otherwise the schedule is left untouched.
		String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte," +
		"PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement ps= connection.prepareStatement(sSql);
		ps.setString(1, billNo);
		ResultSet rs2=ps.executeQuery();
		HashMap map,map1; 
		CalcAheadPay mgrCalcAheadPay;
		if(rs2.next()){
			// The order matters: clear the temporary copy, save the current schedule into it, and
			// only then delete the live rows, so the schedule is kept before CalcLoanBackStatus
			// builds replacement rows.
			mgrLoanBackStatus.DeleteLoanBackStatusTemp(putOutNo, connection);
			mgrLoanBackStatus.InsertLoanBackStatusTemp(putOutNo, connection);
			mgrLoanBackStatus.DeleteLoanBackStatus(putOutNo, sAI, connection);
			String tmpPutOutNo2 = transCode + billNo;//台账序列号
			// BillNo stays the prepayment bill number, so UpdateBackBill rewrites that same bill.
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
					"TransNo", transCode),
					"BillNo", billNo),
					"SerialNo" ,  tmpPutOutNo2),
					"AccDate", rs2.getString("AccDate")),
					"DeductType", "S"),
					"PutOutNo", rs2.getString("PutOutNo")),
					"STerm",  rs2.getInt("STerm")),
					"Term",  rs2.getInt("STerm")),
					"BillType", rs2.getString("BillType")),
					"PayDate", rs2.getString("PayDate")),
					"SendDate", rs2.getString("SendDate"));
			// The ahead number goes up by one in memory and is carried into map1, and
			// CalcPreLoanBalance and UpdateLoanBalance then work on the new value.
			mgrLoanBalance.setAheadNum(mgrLoanBalance.getAheadNum() + 1);
			
			map1=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
					"AheadNum",mgrLoanBalance.getAheadNum()),
					"Currency",mgrLoanBalance.getCurrency()),
					"OrgID",mgrLoanBalance.getOrgID()),
					"LoanTerm",mgrLoanBalance.getLoanTerm()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"GracePeriod",mgrLoanBalance.getGracePeriod()),
					"TopBusinessType",mgrLoanBalance.getTopBusinessType()),
					"PayInte",rs2.getDouble("PayInte")),
					"ActualInte",rs2.getDouble("ActualInte")),
					"PayOverdueCorp",rs2.getDouble("PayOverdueCorp")),
					"ActualOverdueCorp",rs2.getDouble("ActualOverdueCorp")),
					"PayAmount1",rs2.getDouble("PayAmount1")),
					"ActualPayAmount1",rs2.getDouble("ActualPayAmount1")),
					"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
					"Poundage",rs2.getDouble("Poundage")),
					"PeriodAmount1",rs2.getDouble("ActualPayAmount1")),
					"TopBusinessType",mgrLoanBalance.getTopBusinessType()),
					"TranSchannel",tranSchannel);
			double avgFeeAmt = 0;
			double fee112201001 = 0;
			// The balances are read with the "LAS" variant of getBalance.
			HashMap ledgerBalance = LedgerGeneral.getBalance(putOutNo,"LAS",connection);
		
			// For top business type "020" with the listed bank code, the fee balance comes from
			// subject 112205004; otherwise it comes from 112201001.
			if("020".equals(mgrLoanBalance.getTopBusinessType()) && "RL20151210000001".equals(mgrLoanBalance.getBankCodeNo())){
				fee112201001 =  NumberTools.toDouble((Double)ledgerBalance.get("112205004"));
			}else{
				fee112201001 =  NumberTools.toDouble((Double)ledgerBalance.get("112201001"));
			}
			// FeeInte is the fee paid minus that ledger balance, e.g. 200 − 150 = 50.
			map1 = SetInputPara(map1, "FeeInte",rs2.getDouble("ActualPayAmount1")-fee112201001);
			
			// AvgFeeAmt is the 240101001 balance only for the listed bank code together with
			// business type 1010160; otherwise it is 0, and AvgInte is always 0.
			if(mgrLoanBalance.getBankCodeNo().equals("RL20150105000002") && mgrLoanBalance.getBusinessType().equals("1010160")){
				avgFeeAmt = NumberTools.toDouble(((LedgerGeneral.getBalance(mgrLoanBalance.getPutOutNo(),connection)).get("240101001")).doubleValue());
			}
			map1 = SetInputPara(map1, "AvgFeeAmt",avgFeeAmt);//平摊担保费
			map1 = SetInputPara(map1, "AvgInte",0.0);
				
			mgrCalcAheadPay = new CalcAheadPay();
			mgrCalcAheadPay.CalcBackBill(map1 ,mgrBackBill);
			
			// The new schedule and the prepaid loan balance are computed before their insert and
			// update are queued.
			mgrCalcAheadPay.CalcLoanBackStatus(map1, mgrLoanBackStatus);
			mgrCalcAheadPay.CalcPreLoanBalance(map1, mgrLoanBalance);
			
			mgrLoanBackStatus.InsertLoanBackStatus(); 
			mgrLoanBalance.UpdateLoanBalance();
			
			mgrBackBill.UpdateBackBill();
			// The ledger is posted after the bill update is queued and before any batch runs.
			LedgerDeal(mgrDetail, mgrGeneral, map1, register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
			
			mgrBackBill.executeBatch();
			mgrLoanBackStatus.executeBatch();
			mgrLoanBalance.executeBatch();
			mgrDetail.executeBatch();
			mgrGeneral.executeBatch();
			
			UpdateLedgerGeneral mgrUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mgrUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map1, "PutOutNo"), connection);
		}
		
		mgrBackBill.close();
		mgrLoanBackStatus.close();
		mgrLoanBalance.close();
		mgrDetail.close();
		mgrGeneral.close();
		if(rs2 != null) rs2.close();
		if(ps != null) ps.close();
	}
	
	/**
	 * 减免金额入账处理
	 * 
	 * @param transCode 交易码（2005、2006）
	 * @param billNo 账单号
	 * @param accdate
	 * @param connection
	 * @throws Exception
	 */
	public void HandFreePayAmount(String transCode,String billNo,String accdate,Connection connection) throws Exception {
		// Posts a waiver for a type 21 bill by inserting a new bill. Code 2006 gives bill type 16
		// and code 2005 gives 15, each with the waived amounts; any other code gets neither a bill
		// type nor waived amounts.
		String fromDate="";
		
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrLedgerGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		// The new bill number is taken before the bill is read, so a number is used up even when
		// no bill is found.
		String tmpBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		
		mgrBackBill.OpenUpdateBackBill(connection);
		mgrBackBill.OpenInsertBackBill(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		// The ledger general update and insert statements are opened separately here.
		mgrLedgerGeneral.OpenUpdateLedgerGeneral(connection);
		mgrLedgerGeneral.OpenInsertLedgerGeneral(connection);
		
		// Unlike the other single-bill readers, this query does not filter on BillStatus.
		String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte," +
		"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine," +
		"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus," +
		"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ";
		
		PreparedStatement ps2= connection.prepareStatement(sSql);
		ps2.setString(1, billNo);
		ResultSet rs2=ps2.executeQuery();

		HashMap map,map1; 
		
		if(rs2.next()){
			
			String tmpPutOutNo2 = transCode + tmpBillNo;//台账序列号
			// The inserted bill's number is the new number, and its serial number is the
			// transaction code followed by that number.
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
					"TransNo", transCode),
					"BillNo", tmpBillNo),
					"SerialNo" ,  tmpPutOutNo2),
					"AccDate", rs2.getString("AccDate")),
					"DeductType", "S"),
					"PutOutNo", rs2.getString("PutOutNo")),
					"STerm",  rs2.getInt("STerm")),
					"AheadNum",  rs2.getInt("AheadNum"));
			
			// Code 2006 carries the same seven waiver fields as 2005 but with bill type 16.
			if(transCode.equals("2006")){
				map = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,"BillType","16"),"FreePayAmount",rs2.getDouble("FreePayAmount")),"FreeConsultAmount",rs2.getDouble("FreeConsultAmount")),
									"FreePayCorp",rs2.getDouble("FreePayCorp")),"FreePayInte",rs2.getDouble("FreePayInte")),"FreeBankPayCorp",rs2.getDouble("FreeBankPayCorp")),"FreeBankPayInte",rs2.getDouble("FreeBankPayInte"));
			}
			if(transCode.equals("2005")){
				map = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,"BillType","15"),"FreePayAmount",rs2.getDouble("FreePayAmount")),"FreeConsultAmount",rs2.getDouble("FreeConsultAmount")),
	 								"FreePayCorp",rs2.getDouble("FreePayCorp")),"FreePayInte",rs2.getDouble("FreePayInte")),"FreeBankPayCorp",rs2.getDouble("FreeBankPayCorp")),"FreeBankPayInte",rs2.getDouble("FreeBankPayInte"));
			}
			// The channel, pay date and send date are copied from the source bill for every code.
			map=SetInputPara(SetInputPara(SetInputPara(map,"TranSchannel",rs2.getString("Transchannel")),"PayDate",rs2.getString("PayDate")),"SendDate",rs2.getString("SendDate"));
			
			//放款数据
			mgrLoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),connection);
			// The loan attributes are added after SetLoanBalance so that the getters return this
			// loan's data.
			map1=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
				"Currency",mgrLoanBalance.getCurrency()),
				"OrgID",mgrLoanBalance.getOrgID()),
				"LoanTerm",mgrLoanBalance.getLoanTerm()),
				"BusinessType",mgrLoanBalance.getBusinessType()),
				"GracePeriod",mgrLoanBalance.getGracePeriod()),
				"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
				"TopBusinessType",mgrLoanBalance.getTopBusinessType());
			
			//数据入账
			CalcAheadPay mgrCalcAheadPay = new CalcAheadPay();
			// The bill is filled and queued, the ledger is posted, and then the bill, detail and
			// general batches are flushed.
			mgrCalcAheadPay.CalcBackBill(map1 ,mgrBackBill);
			mgrBackBill.InsertBackBill();
			LedgerDeal(mgrDetail, mgrLedgerGeneral, map1, register("BackBill" ,mgrBackBill).register("LoanBalance" ,mgrLoanBalance));
			
			mgrBackBill.executeBatch();
			mgrDetail.executeBatch();
			mgrLedgerGeneral.executeBatch();
			
			//汇总处理后更新账户状态
			UpdateLedgerGeneral mgrUpdateLedgerGeneral = new UpdateLedgerGeneral();
			// The ledger general figures are refreshed after all three batches have been written.
			mgrUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map1, "PutOutNo"), connection);
			
		}
		mgrBackBill.close();
		mgrLoanBalance.close();
		mgrDetail.close();
		mgrLedgerGeneral.close(); 
		if(rs2 != null) rs2.close();
		if(ps2 != null) ps2.close();
	}

	
	/*咨询费入账处理（新增账单）*/
	
	public void IRRHandPayConFee(String transCode,String billNo,String sAI,Connection connection) throws Exception {
		// Posts a consulting fee from an open bill by inserting a new bill under a new number,
		// with DeductType "B". No balance check is done before posting.
		String tmpPutOutNo="";
		
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		
		// Only a bill insert is prepared; the source bill is left unchanged.
		mgrBackBill.OpenInsertBackBill(connection);  
		
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		// InteSubjectNo is selected but is only used by the checked variant, HandPayConFee.
		PreparedStatement ps =connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs=ps.executeQuery();
		HashMap map ;
		CalcLoanPay mgrCalcLoanPay;
		if(rs.next()){
			//配置放款信息
			String tmpBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			// The serial number is the transaction code followed by the new bill number.
			String tmpPutOutNo2 = transCode + tmpBillNo;//台账序列号
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
					"TransNo", transCode),
					"BillNo", tmpBillNo),
					"SerialNo" ,  tmpPutOutNo2),
					"AccDate", rs.getString("AccDate")),
					"DeductType", "B"),
					"PutOutNo", rs.getString("PutOutNo")),
					"BillType", rs.getString("BillType")),
					"PayDate", rs.getString("PayDate")),
					"SendDate", rs.getString("SendDate"));
	 		
			mgrLoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),connection);
			// BusinessType is set twice with the same value; DisDate and the two consulting fee
			// amounts come from the loan and the bill.
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
					"Currency",mgrLoanBalance.getCurrency()),
					"OrgID",mgrLoanBalance.getOrgID()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"DisDate",mgrLoanBalance.getDisDate()),
					"GracePeriod",mgrLoanBalance.getGracePeriod()),
					"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
					"CustomerType",mgrLoanBalance.getCustomerType()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"ConsultFee",rs.getDouble("ConsultFee")),
					"ActualConsultFee",rs.getDouble("ActualConsultFee")),
					"TopBusinessType",mgrLoanBalance.getTopBusinessType()),
					"TranSchannel",rs.getString("transchannel"));
			// CalcLoanPay fills the new bill from the map before it is inserted and posted.
			mgrCalcLoanPay = new CalcLoanPay();
			mgrCalcLoanPay.CalcBackBill(map ,mgrBackBill);
			
			mgrBackBill.InsertBackBill();
			
			// The loan balance update is queued before the ledger posting, and the batches are
			// flushed after it.
			mgrLoanBalance.UpdateLoanBalance();
			LedgerDeal(mgrDetail, mgrGeneral, map, 
					register("LoanBalance" ,mgrLoanBalance)
					.register("BackBill" ,mgrBackBill));
			mgrBackBill.executeBatch();
			mgrDetail.executeBatch();
			mgrGeneral.executeBatch();
			UpdateLedgerGeneral mgrUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mgrUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), connection);
		}
		mgrBackBill.close();
		mgrDetail.close();
		mgrGeneral.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	/*咨询费入账处理（更新原账单）*/
	
	public void HandPayConFee(String transCode,String billNo,String sAI,Connection connection) throws Exception {
		// Posts a consulting fee by updating the original open bill, refusing it when the ledger
		// balance cannot cover the amount.
		String tmpPutOutNo="";
		
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		
		// Only the bill update statement is opened, so the original bill number is rewritten.
		mgrBackBill.OpenUpdateBackBill(connection);  
		
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		PreparedStatement ps =connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs=ps.executeQuery();
		HashMap map ;
		CalcLoanPay mgrCalcLoanPay;
		if(rs.next()){
			// Throws when the balance on the bill's InteSubjectNo subject is below
			// ActualConsultFee, the case of a fee that has already been posted.
			if(checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),connection)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			}
			//配置放款信息
			String tmpPutOutNo2 = transCode + billNo;//台账序列号
			// BillNo is the original bill number, so UpdateBackBill targets it; DeductType is "S".
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
					"TransNo", transCode),
					"BillNo", billNo),
					"SerialNo" ,  tmpPutOutNo2),
					"AccDate", rs.getString("AccDate")),
					"DeductType", "S"),
					"PutOutNo", rs.getString("PutOutNo")),
					"BillType", rs.getString("BillType")),
					"PayDate", rs.getString("PayDate")),
					"SendDate", rs.getString("SendDate"));
	 		
			mgrLoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),connection);
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
					"Currency",mgrLoanBalance.getCurrency()),
					"OrgID",mgrLoanBalance.getOrgID()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"DisDate",mgrLoanBalance.getDisDate()),
					"GracePeriod",mgrLoanBalance.getGracePeriod()),
					"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
					"CustomerType",mgrLoanBalance.getCustomerType()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"ConsultFee",rs.getDouble("ConsultFee")),
					"ActualConsultFee",rs.getDouble("ActualConsultFee")),
					"TopBusinessType",mgrLoanBalance.getTopBusinessType()),
					"TranSchannel",rs.getString("transchannel"));
			mgrCalcLoanPay = new CalcLoanPay();
			mgrCalcLoanPay.CalcBackBill(map ,mgrBackBill);
			// The update is queued only after CalcBackBill has filled the bill.
			mgrBackBill.UpdateBackBill();
			mgrLoanBalance.UpdateLoanBalance();
			LedgerDeal(mgrDetail, mgrGeneral, map, 
					register("LoanBalance" ,mgrLoanBalance)
					.register("BackBill" ,mgrBackBill));
			mgrBackBill.executeBatch();
			mgrDetail.executeBatch();
			mgrGeneral.executeBatch();
			UpdateLedgerGeneral mgrUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mgrUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), connection);
		}
		mgrBackBill.close();
		mgrDetail.close();
		mgrGeneral.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}

	
	
	/*咨询费及费用入账处理（新增账单）*/
	
	public void IRRHandPrePayConFee(String transCode,String billNo,String sAI,Connection connection) throws Exception {
		// Posts consulting and other fees from an already settled bill (BillStatus '1') as a new
		// bill of type "00".
		String tmpPutOutNo="";
		
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		
		mgrBackBill.OpenUpdateBackBill(connection);  
		
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		mgrBackBill.OpenInsertBackBill(connection);  
		// Unlike the other fee handlers, this query selects bills whose status is '1'.
		PreparedStatement ps =connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, billNo);
		ResultSet rs=ps.executeQuery();
		HashMap map ;
		CalcLoanPay mgrCalcLoanPay;
		if(rs.next()){
			//配置放款信息
			String tmpPutOutNo2 = transCode + billNo;//台账序列号
			// BillNo and SerialNo are both the transaction code followed by the source bill
			// number.
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
					"TransNo", transCode),
					"BillNo", tmpPutOutNo2),
					"SerialNo" ,  tmpPutOutNo2),
					"AccDate", rs.getString("AccDate")),
					"DeductType", "S"),
					"PutOutNo", rs.getString("PutOutNo")),
					"BillType", "00"),
					"PayDate", rs.getString("PayDate")),
					"SendDate", rs.getString("SendDate"));
			
			mgrLoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),connection);
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
					"Currency",mgrLoanBalance.getCurrency()),
					"OrgID",mgrLoanBalance.getOrgID()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"DisDate",mgrLoanBalance.getDisDate()),
					"GracePeriod",mgrLoanBalance.getGracePeriod()),
					"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
					"ConsultFee",rs.getDouble("ConsultFee")),
					"ActualConsultFee",rs.getDouble("ActualConsultFee")),
					"PayAmount1",rs.getDouble("PayAmount1")),
					"ActualPayAmount1",rs.getDouble("ActualPayAmount1")),
					"CustomerType",mgrLoanBalance.getCustomerType()),
					"TopBusinessType",mgrLoanBalance.getTopBusinessType()),
					"TranSchannel",rs.getString("transchannel"));
			mgrCalcLoanPay = new CalcLoanPay();
			// The new bill is inserted, the loan balance update is queued, the ledger is posted,
			// and then the batches are flushed.
			mgrCalcLoanPay.CalcBackBill(map ,mgrBackBill);
			mgrBackBill.InsertBackBill();
			mgrLoanBalance.UpdateLoanBalance();
			LedgerDeal(mgrDetail, mgrGeneral, map, 
					register("LoanBalance" ,mgrLoanBalance)
					.register("BackBill" ,mgrBackBill));
			
			mgrBackBill.executeBatch();
			mgrDetail.executeBatch();
			mgrGeneral.executeBatch();
			UpdateLedgerGeneral mgrUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mgrUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), connection);
		}
		mgrBackBill.close();
		mgrDetail.close();
		mgrGeneral.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	/*咨询费及费用入账处理（更新原账单）*/
	
	public void HandPrePayConFee(String transCode,String billNo,String sAI,Connection connection) throws Exception {
		// Posts consulting and other fees by updating the original open bill, after two balance
		// checks on subjects chosen by business line.
		String tmpPutOutNo="";
		
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		
		mgrBackBill.OpenUpdateBackBill(connection);  
		
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		// Only open bills are accepted; a settled bill is skipped without any error.
		PreparedStatement ps =connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, billNo);
		ResultSet rs=ps.executeQuery();
		HashMap map ;
		CalcLoanPay mgrCalcLoanPay;
		if(rs.next()){
			// 根据不同业务线取不同科目
			mgrLoanBalance.SetLoanBalance(rs.getString("PutOutNo"),connection);
			// Top business type "020" with the listed bank code checks subjects 112205006 and
			// 112205005, and every other loan checks 112201006 and 112201005.
			if("020".equals(mgrLoanBalance.getTopBusinessType()) && "RL20151210000001".equals(mgrLoanBalance.getBankCodeNo())){
				// 验证是否已入账
				if(checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
				
				// The second check compares the fee paid with the second subject's balance; either
				// failure throws the repeated-entry error.
				if(checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
			}else{
				if(checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
				
				if(checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
			}
			//配置放款信息
			String tmpPutOutNo2 = transCode + billNo;//台账序列号
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
					"TransNo", transCode),
					"BillNo", billNo),
					"SerialNo" ,  tmpPutOutNo2),
					"AccDate", rs.getString("AccDate")),
					"DeductType", "S"),
					"PutOutNo", rs.getString("PutOutNo")),
					"BillType", rs.getString("BillType")),
					"PayDate", rs.getString("PayDate")),
					"SendDate", rs.getString("SendDate"));
			
			// The loan is loaded a second time, with the same number as above.
			mgrLoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),connection);
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
					"Currency",mgrLoanBalance.getCurrency()),
					"OrgID",mgrLoanBalance.getOrgID()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"DisDate",mgrLoanBalance.getDisDate()),
					"GracePeriod",mgrLoanBalance.getGracePeriod()),
					"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
					"ConsultFee",rs.getDouble("ConsultFee")),
					"ActualConsultFee",rs.getDouble("ActualConsultFee")),
					"PayAmount1",rs.getDouble("PayAmount1")),
					"ActualPayAmount1",rs.getDouble("ActualPayAmount1")),
					"CustomerType",mgrLoanBalance.getCustomerType()),
					"TopBusinessType",mgrLoanBalance.getTopBusinessType()),
					"TranSchannel",rs.getString("transchannel"));
			mgrCalcLoanPay = new CalcLoanPay();
			mgrCalcLoanPay.CalcBackBill(map ,mgrBackBill);
			// The original bill is rewritten under its own number.
			mgrBackBill.UpdateBackBill();
			mgrLoanBalance.UpdateLoanBalance();
			LedgerDeal(mgrDetail, mgrGeneral, map, 
					register("LoanBalance" ,mgrLoanBalance)
					.register("BackBill" ,mgrBackBill));
			
			mgrBackBill.executeBatch();
			mgrDetail.executeBatch();
			mgrGeneral.executeBatch();
			UpdateLedgerGeneral mgrUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mgrUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), connection);
		}
		mgrBackBill.close();
		mgrDetail.close();
		mgrGeneral.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	
	
	//取序列号SEQ_CLEAN
	private String getAccountNo(Connection connection) throws Exception{
		// Returns the next value of the SEQ_CLEAN sequence, and any failure is rethrown unchanged.
		try {
			return StringTools.getSequence(connection,"SEQ_CLEAN");
		} 
		catch (Exception e) {
		    throw e;
		}      
	}

	
	/**
	 * Updates the bill, schedule and loan balance for an open bill after the same check as
	 * HandPayAcc, but posts no ledger entries; only HandLedgerGeneral runs afterwards.
	 */
	public void HandPayAccDC(String transCode,String billNo,String sAI,Connection connection) throws Exception {
		String sRateFloatType="";
		
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		
		// The bill update and the two schedule statements are prepared, along with the loan
		// balance update.
		mgrBackBill.OpenUpdateBackBill(connection);  
		mgrLoanBackStatus.OpenUpdateSql(connection); 
		mgrLoanBackStatus.OpenInsertLoanBackStatus(connection);
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		
		PreparedStatement ps =connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp," +
		"PayOutInte,ActualOverdueCorp,ActualOutInte," +
		"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs=ps.executeQuery();
		HashMap map ;
		CalcLoanPay mgrCalcLoanPay;
		if(rs.next()){
			// A true result from check means the bill's amounts no longer fit the open schedule,
			// and the bill is refused.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			}
			//配置放款信息
			String tmpPutOutNo2 = transCode + billNo;//台账序列号
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
					"TransNo", transCode),
					"BillNo", billNo),
					"SerialNo" ,  tmpPutOutNo2),
					"AccDate", rs.getString("AccDate")),
					"DeductType", "S"),
					"PutOutNo", rs.getString("PutOutNo")),
					"STerm",  rs.getInt("STerm")),
					"AheadNum", rs.getInt("AheadNum")),
					"BillType", rs.getString("BillType")),
					"PayDate", rs.getString("PayDate")),
					"SendDate", rs.getString("SendDate"));
			
			// The loan attributes are merged into the map after SetLoanBalance.
			mgrLoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),connection);
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
					"Currency",mgrLoanBalance.getCurrency()),
					"OrgID",mgrLoanBalance.getOrgID()),
					"LoanTerm",mgrLoanBalance.getLoanTerm()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"GracePeriod",mgrLoanBalance.getGracePeriod()),
					"PayInte",rs.getDouble("PayInte")),
					"ActualInte",rs.getDouble("ActualInte")),
					"PayInnerInte",rs.getDouble("PayInnerInte")),
					"ActualInnerInte",rs.getDouble("ActualInnerInte")),
					"PayOverdueCorp",rs.getDouble("PayOverdueCorp")),
					"PayOutInte",rs.getDouble("PayOutInte")),
					"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")),
					"ActualOutInte",rs.getDouble("ActualOutInte")),
					"PayInnerInteFine",rs.getDouble("PayInnerInteFine")),
					"PayOutInteFine",rs.getDouble("PayOutInteFine")),
					"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine")),
					"ActualOutInteFine",rs.getDouble("ActualOutInteFine")),
					"ActualPayAmount1",rs.getDouble("ActualPayAmount1")),
					"PayAmount1",rs.getDouble("PayAmount1")),
					"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
					"PayMoney",rs.getDouble("PayMoney")),
					"ActualPayMoney",rs.getDouble("ActualPayMoney")),
					"CustomerType",mgrLoanBalance.getCustomerType());
			// The three calculators run before anything is queued, and the queued statements are
			// then executed in bill, schedule, balance order.
			mgrCalcLoanPay = new CalcLoanPay();
			mgrCalcLoanPay.CalcBackBill(map ,mgrBackBill);
			mgrCalcLoanPay.CalcLoanBackStatus(map , mgrLoanBackStatus); 
			mgrCalcLoanPay.CalcLoanBalance(map, mgrLoanBalance);
			mgrLoanBackStatus.UpdateSql();
			mgrBackBill.UpdateBackBill();
			mgrLoanBalance.UpdateLoanBalance();
			mgrBackBill.executeBatch();
			mgrLoanBackStatus.executeBatch();
			mgrLoanBalance.executeBatch();
			// The ledger general figures are recalculated even though no ledger detail was written
			// here.
			UpdateLedgerGeneral mgrUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mgrUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), connection);
		}
		
		mgrBackBill.close();
		mgrLoanBackStatus.close();
		mgrLoanBalance.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	
	}
	/**
	 * Uses return channel "10" by default.
	 */
	public void BatchPayAcc(String transCode,String acctDate,Connection connection) throws Exception {
		BatchPayAcc(transCode,acctDate,"10",connection);
	}
	
	/**
	 * Posts every pending deduction in Deduct_Data with a positive actual total, for active loans
	 * (status 0 or 1) without a transfer contract. Rows are processed in loan and term order. Each
	 * deduction with ActualAmount1 > 0 becomes a new type 22 bill, and every processed deduction
	 * row is deleted.
	 */
	public void BatchPayAcc(String transCode,String acctDate,String ReturnChannel,Connection connection) throws Exception{
		String stringDate = DateTools.getStringDate(acctDate);
		// maxSerialNo starts at the highest existing 8-digit suffix for this date and is
		// incremented for each new bill.
		int maxSerialNo=NumberTools.getMaxNo("Back_Bill","BillNo",stringDate,8,connection);//流水号取最大值

		String sqlInte="";
		String  oldPutOutNo="";
		double payInteDB=0,payOverdueCorpDB=0,payInnerInteDB=0,payOutInteDB=0,payOutInteFineDB=0,payInnerInteFineDB=0;
		double actualInte=0,actualOverdueCorp=0,actualInnerInte=0,actualOutInte=0,actualOutInteFine=0,actualInnerInteFine=0,actualAmount=0;
		double payAmount1 = 0;
		double actualPayAmount1 = 0;
		double leftActualInte = 0,leftActualOverdueCorp=0,leftActualInnerInte=0,leftActualOutInte=0,leftActualOutInteFine = 0,leftActualInnerInteFine = 0,leftActualAmount=0;
		
		// billNoArray collects the bill numbers of the current chunk for batchUpdateInteFine.
		ArrayList billNoArray = new ArrayList();//本批账单号
		int countNum = 0;
		LedgerDetail mgrLedgerDetail=new LedgerDetail();
		LedgerGeneral mgrLedgerGeneral=new LedgerGeneral();
		BackBill mgrBackBill = new BackBill();
		BackBill mgrBackBillInte=new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		LoanBalance mgrLoanBalance = new LoanBalance();
		DeductData mgrDeductData=new DeductData();
		mgrBackBill.OpenInsertBackBill(connection);
		mgrBackBillInte.OpenUpdateBackBill(connection);
		mgrLoanBackStatus.OpenUpdateSql(connection);
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDeductData.OpenDeleteDeductData(connection);
		mgrLedgerDetail.OpenInsertLedgerDetail(connection);
		mgrLedgerGeneral.OpenUpAndInLedgerGeneral(connection);
		HashMap map;
		CalcLoanPay mgrCalcLoanPay;
		// One prepared lookup is reused for every loan change.
		PreparedStatement psLedgerBalance =connection.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		ResultSet rsLedgerBalance =null;
		// The ORDER BY on loan and term is what lets the loop reload the loan only when the loan
		// number changes.
		sqlInte="Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+"+
				"  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm";
		PreparedStatement ps =connection.prepareStatement(sqlInte);
		ResultSet rs =ps.executeQuery();
			// Any exception rolls back only the work since the last commit; chunks that have
			// already been committed stay.
			try {			
				while(rs.next()){
					String putOutNo = rs.getString("PutOutNo");
					// The loan is reloaded only when the loan number changes, so consecutive rows
					// of one loan share the same in-memory LoanBalance, including the changes
					// CalcLoanBalance makes to it.
					if(oldPutOutNo.equals("") || !oldPutOutNo.equals(putOutNo)){
						psLedgerBalance.setString(1,putOutNo);
						rsLedgerBalance =psLedgerBalance.executeQuery();
						if(rsLedgerBalance.next()){
							mgrLoanBalance.SetLoanBalance(rsLedgerBalance);
						}
						rsLedgerBalance.close();
						oldPutOutNo = putOutNo;
					}
					// Each row gets a fresh map.
					map = new HashMap();
					payOverdueCorpDB = rs.getDouble("PayOverdueCorp");
					actualOverdueCorp = rs.getDouble("ActualOverdueCorp");
					payInteDB = rs.getDouble("PayInte");
					actualInte = rs.getDouble("ActualInte");
					payInnerInteDB = rs.getDouble("PayInnerInte");
					actualInnerInte = rs.getDouble("ActualInnerInte");
					payOutInteDB = rs.getDouble("PayOutInte");
					actualOutInte = rs.getDouble("ActualOutInte");
					payInnerInteFineDB = rs.getDouble("PayInnerInteFine");
					actualInnerInteFine = rs.getDouble("ActualInnerInteFine");
					payOutInteFineDB = rs.getDouble("PayOutInteFine");
					actualOutInteFine = rs.getDouble("ActualOutInteFine");
					payAmount1 = rs.getDouble("PayAmount1");
					actualPayAmount1 = rs.getDouble("ActualPayAmount1");
					// ActualAmount1 is the amount actually deducted, and it is spread over the
					// categories below.
					actualAmount = rs.getDouble("ActualAmount1");
					rs.getDouble("ActualAmount2");
					rs.getDouble("ActualAmount3");
					String deductAccNo = rs.getString("DeductAccNo");
					rs.getString("DeductAccNo1");
					rs.getString("DeductAccNo2");
					// The remaining caps are reset from this row's own actual amounts.
					leftActualOutInteFine = actualOutInteFine;
					leftActualInnerInteFine = actualInnerInteFine;
					leftActualOutInte = actualOutInte;
					leftActualInnerInte = actualInnerInte;
					leftActualInte = actualInte;
					leftActualOverdueCorp=actualOverdueCorp;
					
					map = SetInputPara(map,"LoanTerm",mgrLoanBalance.getLoanTerm());
					map = SetInputPara(map,"BusinessType",mgrLoanBalance.getBusinessType());
					map = SetInputPara(map,"PayCurrentCorp",rs.getDouble("PayCurrentCorp"),false);
					map = SetInputPara(map,"PayInte",payInteDB);
					map = SetInputPara(map,"ActualCurrentCorp",rs.getDouble("ActualCurrentCorp"),false);
					map = SetInputPara(map,"PayDefaultCorp",rs.getDouble("PayDefaultCorp"),false);
					map = SetInputPara(map,"PayInnerInte",payInnerInteDB,false);
					map = SetInputPara(map,"ActualDefaultCorp",rs.getDouble("ActualDefaultCorp"),false);
					map = SetInputPara(map,"PayOverdueCorp",payOverdueCorpDB,false);
					map = SetInputPara(map,"PayOutInte",payOutInteDB,false);
					map = SetInputPara(map,"PayInnerInteFine",payInnerInteFineDB,false);
					map = SetInputPara(map,"PayOutInteFine",payOutInteFineDB,false);

					map = SetInputPara(map,"OrgID",mgrLoanBalance.getOrgID(),false);
					
					map = SetInputPara(map,"GracePeriod",mgrLoanBalance.getGracePeriod(),false);
					
					map = SetInputPara(map,"TransNo",transCode,false);
					// BillType "22" and DeductType "B" mark these as batch deduction bills.
					map = SetInputPara(map,"BillType","22",false);
					map = SetInputPara(map,"AccountFlag",rs.getString("AccountFlag"),false);
					map = SetInputPara(map,"AccDate",acctDate,false);
					map = SetInputPara(map,"DeductType","B",false);
					map = SetInputPara(map,"ReturnChannel",ReturnChannel,false);
					map = SetInputPara(map,"PutOutNo",putOutNo,false);
					map = SetInputPara(map,"STerm",rs.getInt("STerm"),false);
					map = SetInputPara(map,"AheadNum",rs.getInt("AheadNum"),false);
					map = SetInputPara(map,"PayDate",rs.getString("PayDate"),false);
					map = SetInputPara(map,"Currency",mgrLoanBalance.getCurrency(),false);
					map = SetInputPara(map,"DeductAccNo1","",false);
					map = SetInputPara(map,"DeductAccNo2","",false);
					map = SetInputPara(map,"PayAmount1",payAmount1,false);

					// Rows with nothing deducted create no bill but still fall through to the
					// deduct-data delete.
					if (actualAmount>0) {
						maxSerialNo = maxSerialNo + 1;
						// The bill number is the date string followed by the counter padded to 8
						// digits, e.g. a counter of 42 gives the suffix 00000042.
						String billNo = stringDate+NumberTools.lPad(maxSerialNo,8,'0');
						String tmpBillNo = transCode  + billNo;//台账序列号
					
					// 扣款金额依次分配到费用、表外罚息、表内罚息、表外利息、表内利息、利息、逾期本金
					if(actualAmount > actualPayAmount1){
						// The fee takes up to its actual amount, and the rest of the deduction
						// moves on to the fines.
						leftActualAmount = actualAmount-actualPayAmount1;
						map = SetInputPara(map,"ActualPayAmount1",actualPayAmount1);
						actualPayAmount1 = 0;
					}else{
						map = SetInputPara(map,"ActualPayAmount1",actualAmount);
						actualPayAmount1 = actualPayAmount1-actualAmount;
						leftActualAmount = 0;
					}
					// Each later category takes the lesser of what is left and its cap. Example:
					// 100 deducted with fee 10, fines 5 and 5, outer and inner interest 0,
					// interest 30 and overdue principal 100 gives 10, 5, 5, 0, 0, 30 and 50.
					// Anything left after overdue principal is not assigned.
					if(leftActualAmount > leftActualOutInteFine){
						leftActualAmount=leftActualAmount - leftActualOutInteFine;
						map = SetInputPara(map,"ActualOutInteFine",leftActualOutInteFine);
						leftActualOutInteFine = 0;
					}else{
						map = SetInputPara(map,"ActualOutInteFine",leftActualAmount);
						leftActualOutInteFine = leftActualOutInteFine - leftActualAmount;
						leftActualAmount=0;
					}
					if(leftActualAmount > leftActualInnerInteFine){
						leftActualAmount = leftActualAmount - leftActualInnerInteFine;
						map = SetInputPara(map,"ActualInnerInteFine",leftActualInnerInteFine);
						leftActualInnerInteFine = 0;
					}else{
						map = SetInputPara(map,"ActualInnerInteFine",leftActualAmount);
						leftActualInnerInteFine = leftActualInnerInteFine - leftActualAmount;
						leftActualAmount = 0;
					}
					if(leftActualAmount > leftActualOutInte){
						leftActualAmount = leftActualAmount - leftActualOutInte;
						map = SetInputPara(map,"ActualOutInte",leftActualOutInte);
						leftActualOutInte = 0;
					}else{
						map = SetInputPara(map,"ActualOutInte",leftActualAmount);
						leftActualOutInte = leftActualOutInte - leftActualAmount;
						leftActualAmount = 0;
					}
					if(leftActualAmount > leftActualInnerInte){
						leftActualAmount = leftActualAmount - leftActualInnerInte;
						map = SetInputPara(map,"ActualInnerInte",leftActualInnerInte);
						leftActualInnerInte = 0;
					}else{
						map = SetInputPara(map,"ActualInnerInte",leftActualAmount);
						leftActualInnerInte = leftActualInnerInte - leftActualAmount;
						leftActualAmount = 0;
					}
					if(leftActualAmount > leftActualInte){
						leftActualAmount = leftActualAmount - leftActualInte;
						map = SetInputPara(map,"ActualInte",leftActualInte);
						leftActualInte =0;
					}else{
						map = SetInputPara(map,"ActualInte",leftActualAmount);
						leftActualInte = leftActualInte - leftActualAmount;
						leftActualAmount = 0;
					}
					// Overdue principal is the last category; any excess remains in
					// leftActualAmount and is not posted.
					if(leftActualAmount > leftActualOverdueCorp){
						leftActualAmount = leftActualAmount - leftActualOverdueCorp;
						map = SetInputPara(map,"ActualOverdueCorp",leftActualOverdueCorp);
						leftActualOverdueCorp=0;
					}else{
						map = SetInputPara(map,"ActualOverdueCorp",leftActualAmount);
						leftActualOverdueCorp = leftActualOverdueCorp - leftActualAmount;
						leftActualAmount = 0;
					}
				
					map = SetInputPara(map,"BillNo",billNo,false);
					map = SetInputPara(map,"SerialNo",tmpBillNo,false);
					map = SetInputPara(map,"DeductAccNo",deductAccNo,false);
					// LoanBalance is the loan's normal plus overdue balance as held in memory at
					// this row.
					map = SetInputPara(map,"LoanBalance",mgrLoanBalance.getNormalBalance()+mgrLoanBalance.getOverDueBalance(),false);
					map = SetInputPara(map,"OverDueInte",rs.getDouble("OverDueInte"),false);
					// The calculators fill the bill, schedule and loan balance, LedgerDeal posts
					// the entries, and only then are the bill insert and the other updates queued.
					mgrCalcLoanPay = new CalcLoanPay();
					mgrCalcLoanPay.CalcBackBill(map ,mgrBackBill);
					
					mgrCalcLoanPay.CalcLoanBackStatus(map,mgrLoanBackStatus);
					mgrCalcLoanPay.CalcLoanBalance(map,mgrLoanBalance);
					LedgerDeal(mgrLedgerDetail, mgrLedgerGeneral, map, 
							register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
					mgrBackBill.InsertBackBill();
					
					mgrLoanBackStatus.UpdateSql();
					mgrLoanBalance.UpdateLoanBalance();
					
					billNoArray.add(billNo);
					
					countNum++;
					}
					// The deduct row is deleted whether or not a bill was produced, keyed by loan,
					// term, ahead number and the row's AccountFlag.
					mgrDeductData.DeleteDeductData(putOutNo, getIntInputPara(map, "STerm"), getIntInputPara(map, "AheadNum"), rs.getString("AccountFlag"));
					// countNum counts only rows that produced a bill. Every 500 such rows, all
					// batches are executed, the fines of that chunk's bills are updated and the
					// work is committed.
					if(countNum >= 500){
						countNum = 0;
						mgrBackBill.executeBatch();
						mgrLoanBackStatus.executeBatch();
						mgrLoanBalance.executeBatch();
						mgrDeductData.executeBatch();
						mgrLedgerDetail.executeBatch();
						mgrLedgerGeneral.executeBatch();
						// The fine update runs after the bill inserts have been executed, so the
						// bill numbers it receives already exist in Back_Bill.
						mgrBackBillInte.batchUpdateInteFine(billNoArray,connection);
						connection.commit();
						billNoArray.clear();
					}
				}
	
				mgrBackBill.executeBatch();
				mgrLoanBackStatus.executeBatch();
				mgrLoanBalance.executeBatch();
				mgrDeductData.executeBatch();
				mgrLedgerDetail.executeBatch();
				mgrLedgerGeneral.executeBatch();
				//按本批账单号更新罚息
				mgrBackBillInte.batchUpdateInteFine(billNoArray,connection);
				billNoArray.clear();
				// The last partial chunk is flushed, fine-updated and committed in the same way as
				// the full chunks.
				connection.commit();		
				mgrBackBill.close();
				mgrBackBillInte.close();
				mgrLoanBackStatus.close();
				mgrLoanBalance.close();
				mgrDeductData.close();
				mgrLedgerDetail.close();
				mgrLedgerGeneral.close();
				
				rs.close();
				psLedgerBalance.close();
				ps.close();
			}catch (Exception e) {
				connection.rollback();
				throw e;
			}
	}
	/**
	 * Creates type 11 bills for the schedule rows due on acctDate of transfer-mode '2' loans that
	 * are in status 0, 1 or 10 and have no commonflag. The fee due, rather than an amount actually
	 * deducted, is spread over the categories.
	 */
	public void BatchPayAccLF(String transCode,String acctDate,Connection connection) throws Exception {
		String stringDate = DateTools.getStringDate(acctDate);
		double payAmount1=0;
		// The counter for new bill numbers starts from the highest existing suffix for the date.
		int maxSerialNo=NumberTools.getMaxNo("Back_Bill","BillNo",stringDate,8,connection);//流水号取最大值
		
		String sqlInte="";
		String  oldPutOutNo="";
		double payInteDB=0,payOverdueCorpDB=0,payInnerInteDB=0,payOutInteDB=0,payOutInteFineDB=0,payInnerInteFineDB=0;
		double actualInte=0,actualOverdueCorp=0,actualInnerInte=0,actualOutInte=0,actualOutInteFine=0,actualInnerInteFine=0;
		double actualPayAmount1 = 0;
		double leftActualInte = 0,leftActualOverdueCorp=0,leftActualInnerInte=0,leftActualOutInte=0,leftActualOutInteFine = 0,leftActualInnerInteFine = 0,leftActualAmount=0;

		ArrayList billNoArray = new ArrayList();//本批账单号
		int countNum = 0;
		LedgerDetail mgrLedgerDetail=new LedgerDetail();
		LedgerGeneral mgrLedgerGeneral=new LedgerGeneral();
		BackBill mgrBackBill = new BackBill();
		BackBill mgrBackBillInte=new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		LoanBalance mgrLoanBalance = new LoanBalance();
		mgrBackBill.OpenInsertBackBill(connection);
		mgrBackBillInte.OpenUpdateBackBill(connection);
		mgrLoanBackStatus.OpenUpdateSql(connection);
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrLedgerDetail.OpenInsertLedgerDetail(connection);
		mgrLedgerGeneral.OpenUpAndInLedgerGeneral(connection);
		HashMap map;
		CalcLoanPay mgrCalcLoanPay;
		
		// The loan lookup also requires Transmodle '2'; if it finds nothing, the previous loan's
		// data stays loaded.
		PreparedStatement psLedgerBalance =connection.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		ResultSet rsLedgerBalance =null;
		
		// Only rows whose pay date equals acctDate are posted.
		sqlInte="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
		PreparedStatement ps =connection.prepareStatement(sqlInte);
		ps.setString(1,acctDate);
		ResultSet rs =ps.executeQuery();
		
		try {			
			while(rs.next()){
				String putOutNo = rs.getString("PutOutNo");
				// The loan is reloaded only when the loan number changes between consecutive rows.
				if(oldPutOutNo.equals("") || !oldPutOutNo.equals(putOutNo)){
					psLedgerBalance.setString(1,putOutNo);
					rsLedgerBalance =psLedgerBalance.executeQuery();
					if(rsLedgerBalance.next()){
						mgrLoanBalance.SetLoanBalance(rsLedgerBalance);
					}
					rsLedgerBalance.close();
					oldPutOutNo = putOutNo;
				}
				map = new HashMap();

				payOverdueCorpDB = rs.getDouble("PayOverdueCorp");
				actualOverdueCorp = rs.getDouble("ActualOverdueCorp");
				payInteDB = rs.getDouble("PayInte");
				actualInte = rs.getDouble("ActualInte");
				payInnerInteDB = rs.getDouble("PayInnerInte");
				actualInnerInte = rs.getDouble("ActualInnerInte");
				payOutInteDB = rs.getDouble("PayOutInte");
				actualOutInte = rs.getDouble("ActualOutInte");
				payInnerInteFineDB = rs.getDouble("PayInnerInteFine");
				actualInnerInteFine = rs.getDouble("ActualInnerInteFine");
				payOutInteFineDB = rs.getDouble("PayOutInteFine");
				actualOutInteFine = rs.getDouble("ActualOutInteFine");
				payAmount1 = rs.getDouble("PayAmount1");
				actualPayAmount1 = rs.getDouble("ActualPayAmount1");
				// The caps come from the schedule row's actual amounts.
				leftActualOutInteFine = actualOutInteFine;
				leftActualInnerInteFine = actualInnerInteFine;
				leftActualOutInte = actualOutInte;
				leftActualInnerInte = actualInnerInte;
				leftActualInte = actualInte;
				leftActualOverdueCorp=actualOverdueCorp;
				
				map = SetInputPara(map,"LoanTerm",mgrLoanBalance.getLoanTerm());
				map = SetInputPara(map,"BusinessType",mgrLoanBalance.getBusinessType());
				
				map = SetInputPara(map,"PayInte",payInteDB);
				map = SetInputPara(map,"PayInnerInte",payInnerInteDB);
                map = SetInputPara(map,"PayOutInte",payOutInteDB);
				map = SetInputPara(map,"PayOverdueCorp",payOverdueCorpDB);
				map = SetInputPara(map,"PayInnerInteFine",payInnerInteFineDB);
				map = SetInputPara(map,"PayOutInteFine",payOutInteFineDB);

				map = SetInputPara(map,"OrgID",mgrLoanBalance.getOrgID());
				
				map = SetInputPara(map,"GracePeriod",mgrLoanBalance.getGracePeriod());
				
				map = SetInputPara(map,"TransNo",transCode);
				// BillType "11" with DeductType "B".
				map = SetInputPara(map,"BillType","11");
				map = SetInputPara(map,"AccDate",acctDate);
				map = SetInputPara(map,"DeductType","B");

				map = SetInputPara(map,"PutOutNo",putOutNo);
				map = SetInputPara(map,"STerm",rs.getInt("STerm"));
				map = SetInputPara(map,"AheadNum",rs.getInt("AheadNum"));
				map = SetInputPara(map,"PayDate",rs.getString("PayDate"));
				map = SetInputPara(map,"Currency",mgrLoanBalance.getCurrency());
				map = SetInputPara(map,"PayAmount1",payAmount1);
				
				map = SetInputPara(map,"BankCodeNo",mgrLoanBalance.getBankCodeNo());
				map = SetInputPara(map,"CustomerType",mgrLoanBalance.getCustomerType());

				map = SetInputPara(map,"SendDate",StringFunction.getTodayNow());
				// 手动计算平摊担保费
				double avgFeeAmt = 0;
				// For the listed bank code with business type 1010160, AvgFeeAmt spreads the
				// 240101001 balance over the remaining terms (CTerm minus the row's term).
				// Example: 600 over 12 − 6 = 6 terms gives 100, and 0 remaining terms leaves it at
				// 0.
				if("RL20150105000002".equals(mgrLoanBalance.getBankCodeNo()) && "1010160".equals(mgrLoanBalance.getBusinessType())){
					double fee240101001 =  NumberTools.toDouble(((LedgerGeneral.getBalance(mgrLoanBalance.getPutOutNo(),connection)).get("240101001")).doubleValue());
					int aheadNum = mgrLoanBalance.getCTerm() - rs.getInt("STerm");
					if(mgrLoanBalance.getBusinessType().equals("1010160") && aheadNum != 0) {
						avgFeeAmt = fee240101001/aheadNum ;
					}
				}
				map = SetInputPara(map,"AvgFeeAmt",avgFeeAmt);
				// Rows with no fee due create no bill and do not advance the counter.
				if(payAmount1 > 0){
				maxSerialNo = maxSerialNo + 1;
				String billNo = stringDate+NumberTools.lPad(maxSerialNo,8,'0');
				String tmpBillNo = transCode  + billNo;//台账序列号
				
				// When the fee due exceeds the fee paid, the fee paid is posted and the difference
				// flows into the fines, interest and principal. Example: a fee due of 50 with 20
				// paid posts 20 and leaves 30. When the fee paid is not below the fee due, the
				// full fee due is posted and nothing flows on.
				if(payAmount1 > actualPayAmount1){
					leftActualAmount = payAmount1-actualPayAmount1;
					map = SetInputPara(map,"ActualPayAmount1",actualPayAmount1);
				}else{
					map = SetInputPara(map,"ActualPayAmount1",payAmount1);
					leftActualAmount = 0;
				}
				// Each category takes the lesser of what is left and its actual amount from the
				// schedule, in the order outer fine, inner fine, outer interest, inner interest,
				// interest, overdue principal.
				if(leftActualAmount > leftActualOutInteFine){
					leftActualAmount=leftActualAmount - leftActualOutInteFine;
					map = SetInputPara(map,"ActualOutInteFine",leftActualOutInteFine);
					leftActualOutInteFine = 0;
				}else{
					map = SetInputPara(map,"ActualOutInteFine",leftActualAmount);
					leftActualOutInteFine = leftActualOutInteFine - leftActualAmount;
					leftActualAmount=0;
				}
				if(leftActualAmount > leftActualInnerInteFine){
					leftActualAmount = leftActualAmount - leftActualInnerInteFine;
					map = SetInputPara(map,"ActualInnerInteFine",leftActualInnerInteFine);
					leftActualInnerInteFine = 0;
				}else{
					map = SetInputPara(map,"ActualInnerInteFine",leftActualAmount);
					leftActualInnerInteFine = leftActualInnerInteFine - leftActualAmount;
					leftActualAmount = 0;
				}
				if(leftActualAmount > leftActualOutInte){
					leftActualAmount = leftActualAmount - leftActualOutInte;
					map = SetInputPara(map,"ActualOutInte",leftActualOutInte);
					leftActualOutInte = 0;
				}else{
					map = SetInputPara(map,"ActualOutInte",leftActualAmount);
					leftActualOutInte = leftActualOutInte - leftActualAmount;
					leftActualAmount = 0;
				}
				if(leftActualAmount > leftActualInnerInte){
					leftActualAmount = leftActualAmount - leftActualInnerInte;
					map = SetInputPara(map,"ActualInnerInte",leftActualInnerInte);
					leftActualInnerInte = 0;
				}else{
					map = SetInputPara(map,"ActualInnerInte",leftActualAmount);
					leftActualInnerInte = leftActualInnerInte - leftActualAmount;
					leftActualAmount = 0;
				}
				if(leftActualAmount > leftActualInte){
					leftActualAmount = leftActualAmount - leftActualInte;
					map = SetInputPara(map,"ActualInte",leftActualInte);
					leftActualInte =0;
				}else{
					map = SetInputPara(map,"ActualInte",leftActualAmount);
					leftActualInte = leftActualInte - leftActualAmount;
					leftActualAmount = 0;
				}
				// Anything left after overdue principal is not assigned.
				if(leftActualAmount > leftActualOverdueCorp){
					leftActualAmount = leftActualAmount - leftActualOverdueCorp;
					map = SetInputPara(map,"ActualOverdueCorp",leftActualOverdueCorp);
					leftActualOverdueCorp=0;
				}else{
					map = SetInputPara(map,"ActualOverdueCorp",leftActualAmount);
					leftActualOverdueCorp = leftActualOverdueCorp - leftActualAmount;
					leftActualAmount = 0;
				}
				map=SetInputPara(map,"BillNo",billNo);
				map=SetInputPara(map,"SerialNo",tmpBillNo);
				// Only CalcBackBill and CalcLoanBalance run here; the schedule update is still
				// queued afterwards.
				mgrCalcLoanPay = new CalcLoanPay();
				mgrCalcLoanPay.CalcBackBill(map ,mgrBackBill);
				mgrCalcLoanPay.CalcLoanBalance(map,mgrLoanBalance);
				LedgerDeal(mgrLedgerDetail, mgrLedgerGeneral, map , 
						register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
				// The bill insert is queued after LedgerDeal has used the bill.
				mgrBackBill.InsertBackBill();
				
				mgrLoanBackStatus.UpdateSql();
				mgrLoanBalance.UpdateLoanBalance();
				
				billNoArray.add(billNo);
				
				countNum++;
				}
				// Every 500 bills, all batches are flushed, the fines of that chunk are updated
				// and the work is committed.
				if(countNum >= 500){
					countNum = 0;
					mgrBackBill.executeBatch();
					mgrLoanBackStatus.executeBatch();
					mgrLoanBalance.executeBatch();
					mgrLedgerDetail.executeBatch();
					mgrLedgerGeneral.executeBatch();
					mgrBackBillInte.batchUpdateInteFine(billNoArray,connection);
					connection.commit();
					billNoArray.clear();
				}
						
			}

			mgrBackBill.executeBatch();
			mgrLoanBackStatus.executeBatch();
			mgrLoanBalance.executeBatch();
			mgrLedgerDetail.executeBatch();
			mgrLedgerGeneral.executeBatch();
			//按本批账单号更新罚息
			mgrBackBillInte.batchUpdateInteFine(billNoArray,connection);
			billNoArray.clear();
			connection.commit();
			mgrBackBill.close();
			mgrBackBillInte.close();
			mgrLoanBackStatus.close();
			mgrLoanBalance.close();
			mgrLedgerDetail.close();
			mgrLedgerGeneral.close();
			
			rs.close();
			psLedgerBalance.close();
			ps.close();
		}catch (Exception e) {
		// The rollback leaves the chunks that were already committed in place.
		connection.rollback();
		throw e;
		}
	}
	/**
	 * Posts type 11 bills for one loan and term of a transfer-mode 3 or 4 loan, using the dc due
	 * and actual amounts of the schedule.
	 */
	public void BatchPayAccSZ(String transCode,String putOutNo,HashMap<String,String> dataMap,String serialNo,Connection connection) throws Exception {
		// The keys "Sterm", "ACCDATE" and "TranSchannel" must match exactly; a missing key is
		// passed to DataConvert.toString as null.
		String Sterm = DataConvert.toString(dataMap.get("Sterm"));
		String acctDate = DataConvert.toString(dataMap.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(dataMap.get("TranSchannel"));
		String stringDate = DateTools.getStringDate(acctDate);
		// Bill numbers continue from the highest existing suffix for the accounting date.
		int maxSerialNo=NumberTools.getMaxNo("Back_Bill","BillNo",stringDate,8,connection);//流水号取最大值
		String sqlInte="";
		HashMap map1;
		int countNum = 0;
		LedgerDetail mgrLedgerDetail=new LedgerDetail();
		LedgerGeneral mgrLedgerGeneral=new LedgerGeneral();
		BackBill mgrBackBill = new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		LoanBalance mgrLoanBalance = new LoanBalance();
		mgrBackBill.OpenInsertBackBill(connection);
		mgrLoanBackStatus.OpenUpdateSql(connection);
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrLedgerDetail.OpenInsertLedgerDetail(connection);
		mgrLedgerGeneral.OpenUpAndInLedgerGeneral(connection);
		// The loan is reloaded for every row, without the loan-change check used elsewhere.
		PreparedStatement psLedgerBalance =connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		ResultSet rsLedgerBalance =null;
		// Restricts the rows to the given term and loan, active status, no commonflag and transfer
		// mode 3 or 4.
		sqlInte="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement ps =connection.prepareStatement(sqlInte);
		ps.setString(1,Sterm);
		ps.setString(2,putOutNo);
		ResultSet rs =ps.executeQuery();
		try {			
			while(rs.next()){
				String splitPutOutNo = rs.getString("PutOutNo");
				psLedgerBalance.setString(1,splitPutOutNo);
				rsLedgerBalance =psLedgerBalance.executeQuery();
				if(rsLedgerBalance.next()){
					mgrLoanBalance.SetLoanBalance(rsLedgerBalance);
				}
				rsLedgerBalance.close();
				
				// Every row gets the next counter value.
				maxSerialNo = maxSerialNo + 1;
				String billNo = stringDate+NumberTools.lPad(maxSerialNo,8,'0');
				String tmpBillNo = transCode  + billNo;//台账序列号
				// The map carries only the loan attributes, the bill identity and the dc columns;
				// no regular Pay/Actual amounts are set.
				map1=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
						"BillNo",billNo),
						"SerialNo",tmpBillNo),
						"LoanTerm",mgrLoanBalance.getLoanTerm()),
						"BusinessType",mgrLoanBalance.getBusinessType()),
						"OrgID",mgrLoanBalance.getOrgID()),
						"GracePeriod",mgrLoanBalance.getGracePeriod()),
						"TransNo",transCode),
						"BillType","11"),
						"AccDate",acctDate),
						"DeductType","B"),
						"PutOutNo",splitPutOutNo),
						"STerm",rs.getInt("STerm")),
						"AheadNum",rs.getInt("AheadNum")),
						"PayDate",rs.getString("PayDate")),
						"Currency",mgrLoanBalance.getCurrency()),
						"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
						"CustomerType",mgrLoanBalance.getCustomerType()),
						"SendDate",StringFunction.getTodayNow()),
						"dcPayCorp",rs.getDouble("dcPayCorp")),
						"dcActualCorp",rs.getDouble("dcActualCorp")),
						"dcPayInte",rs.getDouble("dcPayInte")),
						"dcActualInte",rs.getDouble("dcActualInte")),
						"dcPayInnerFine",rs.getDouble("dcPayInnerFine")),
						"dcActualInnerFine",rs.getDouble("dcActualInnerFine")),
						"dcPayOutFine",rs.getDouble("dcPayOutFine")),
						"dcActualOutFine",rs.getDouble("dcActualOutFine")),
						"dcPayDate",rs.getString("dcPayDate")),
						"dcStatus",rs.getString("dcStatus")),
						"TranSchannel",TranSchannel);
				// The bill is filled, the ledger is posted, and then the bill insert and the
				// schedule and balance updates are queued.
				CalcLoanPay mgrCalcLoanPay = new CalcLoanPay();
				mgrCalcLoanPay.CalcBackBill(map1 ,mgrBackBill);
				LedgerDeal(mgrLedgerDetail, mgrLedgerGeneral, map1 , 
						register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
				mgrBackBill.InsertBackBill();
				mgrLoanBackStatus.UpdateSql();
				mgrLoanBalance.UpdateLoanBalance();
				countNum++;
				// Every 500 rows the batches are flushed and committed; the final flush follows
				// the loop.
				if(countNum >= 500){
					countNum = 0;
					mgrBackBill.executeBatch();
					mgrLoanBackStatus.executeBatch();
					mgrLoanBalance.executeBatch();
					mgrLedgerDetail.executeBatch();
					mgrLedgerGeneral.executeBatch();
					connection.commit();
				}
			}
			mgrBackBill.executeBatch();
			mgrLoanBackStatus.executeBatch();
			mgrLoanBalance.executeBatch();
			mgrLedgerDetail.executeBatch();
			mgrLedgerGeneral.executeBatch();
			connection.commit();
			mgrBackBill.close();
			mgrLoanBackStatus.close();
			mgrLoanBalance.close();
			mgrLedgerDetail.close();
			mgrLedgerGeneral.close();
			
			rs.close();
			psLedgerBalance.close();
			ps.close();
		}catch (Exception e) {
		connection.rollback();
		throw e;
		}
	}
	/**
	 * Same flow as BatchPayAccSZ but with bill type "04", plus PayCorpInte = dcPayCorp +
	 * dcPayInte. Only the bill insert is queued; no schedule or loan balance update is queued.
	 */
	public void IRRBatchPayAccSZ(String transCode,String putOutNo,HashMap<String,String> dataMap,String serialNo,Connection connection) throws Exception {
		String Sterm = DataConvert.toString(dataMap.get("Sterm"));
		String acctDate = DataConvert.toString(dataMap.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(dataMap.get("TranSchannel"));
		String stringDate = DateTools.getStringDate(acctDate);
		int maxSerialNo=NumberTools.getMaxNo("Back_Bill","BillNo",stringDate,8,connection);//流水号取最大值

		String sqlInte="";
		HashMap map1;
		int countNum = 0;
		LedgerDetail mgrLedgerDetail=new LedgerDetail();
		LedgerGeneral mgrLedgerGeneral=new LedgerGeneral();
		BackBill mgrBackBill = new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		LoanBalance mgrLoanBalance = new LoanBalance();
		mgrBackBill.OpenInsertBackBill(connection);
		mgrLoanBackStatus.OpenUpdateSql(connection);
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrLedgerDetail.OpenInsertLedgerDetail(connection);
		// Ledger general is opened for update only, not for insert.
		mgrLedgerGeneral.OpenUpdateLedgerGeneral(connection);
		PreparedStatement psLedgerBalance =connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		ResultSet rsLedgerBalance =null;
		sqlInte="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement ps =connection.prepareStatement(sqlInte);
		ps.setString(1,Sterm);
		ps.setString(2,putOutNo);
		ResultSet rs =ps.executeQuery();
		try {			
			while(rs.next()){
				String splitPutOutNo = rs.getString("PutOutNo");
				psLedgerBalance.setString(1,splitPutOutNo);
				rsLedgerBalance =psLedgerBalance.executeQuery();
				if(rsLedgerBalance.next()){
					mgrLoanBalance.SetLoanBalance(rsLedgerBalance);
				}
				rsLedgerBalance.close();
				
				maxSerialNo = maxSerialNo + 1;
				String billNo = stringDate+NumberTools.lPad(maxSerialNo,8,'0');
				String tmpBillNo = transCode  + billNo;//台账序列号
				// Example of PayCorpInte: a dc principal due of 300 plus dc interest due of 12
				// gives 312.
				map1=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
						"BillNo",billNo),
						"SerialNo",tmpBillNo),
						"LoanTerm",mgrLoanBalance.getLoanTerm()),
						"BusinessType",mgrLoanBalance.getBusinessType()),
						"OrgID",mgrLoanBalance.getOrgID()),
						"GracePeriod",mgrLoanBalance.getGracePeriod()),
						"TransNo",transCode),
						"BillType","04"),
						"AccDate",acctDate),
						"DeductType","B"),
						"PutOutNo",splitPutOutNo),
						"STerm",rs.getInt("STerm")),
						"AheadNum",rs.getInt("AheadNum")),
						"PayDate",rs.getString("PayDate")),
						"Currency",mgrLoanBalance.getCurrency()),
						"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
						"CustomerType",mgrLoanBalance.getCustomerType()),
						"SendDate",StringFunction.getTodayNow()),
						"dcPayCorp",rs.getDouble("dcPayCorp")),
						"dcActualCorp",rs.getDouble("dcActualCorp")),
						"dcPayInte",rs.getDouble("dcPayInte")),
						"dcActualInte",rs.getDouble("dcActualInte")),
						"dcPayInnerFine",rs.getDouble("dcPayInnerFine")),
						"dcActualInnerFine",rs.getDouble("dcActualInnerFine")),
						"dcPayOutFine",rs.getDouble("dcPayOutFine")),
						"dcActualOutFine",rs.getDouble("dcActualOutFine")),
						"dcPayDate",rs.getString("dcPayDate")),
						"dcStatus",rs.getString("dcStatus")),
						"TranSchannel",TranSchannel),
						"PayCorpInte",rs.getDouble("dcPayCorp")+rs.getDouble("dcPayInte"));
				// CalcBackBill fills the bill before LedgerDeal reads it.
				CalcLoanPay mgrCalcLoanPay = new CalcLoanPay();
				mgrCalcLoanPay.CalcBackBill(map1 ,mgrBackBill);
				LedgerDeal(mgrLedgerDetail, mgrLedgerGeneral, map1 , 
						register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
				mgrBackBill.InsertBackBill();
				// Every 500 bills the batches are executed and committed.
				countNum++;
				if(countNum >= 500){
					countNum = 0;
					mgrBackBill.executeBatch();
					mgrLoanBackStatus.executeBatch();
					mgrLoanBalance.executeBatch();
					mgrLedgerDetail.executeBatch();
					mgrLedgerGeneral.executeBatch();
					connection.commit();
				}
			}
			mgrBackBill.executeBatch();
			mgrLoanBackStatus.executeBatch();
			mgrLoanBalance.executeBatch();
			mgrLedgerDetail.executeBatch();
			mgrLedgerGeneral.executeBatch();
			connection.commit();
			mgrBackBill.close();
			mgrLoanBackStatus.close();
			mgrLoanBalance.close();
			mgrLedgerDetail.close();
			mgrLedgerGeneral.close();
			
			rs.close();
			psLedgerBalance.close();
			ps.close();
		}catch (Exception e) {
		connection.rollback();
		throw e;
		}
	}	
	
	/**
	 * Creates the daily fee-accrual bills (type 02) for schedule rows falling due the day after
	 * acctDate that are not paid off and have no settled type 02 bill for the same term. The
	 * deferred fee, fee interest and confee are posted unless the loan is overdue beyond its
	 * bank's threshold.
	 */
	public void BatchPayAvgLF(String transCode,String acctDate, Connection connection) throws Exception {
		
		String accDate = acctDate;
		String stringDate = DateTools.getStringDate(acctDate);
		// sqlDate is acctDate plus one day, and it is used both to select the due rows and as the
		// bill's PayDate.
		String sqlDate = DateTools.getRelativeDate(acctDate, "D", 1);
		
		int lsNum = 0;
		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		BackBill mgrBackBill = new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		LoanBalance mgrLoanBalance = new LoanBalance();
		
		mgrBackBill.OpenInsertBackBill(connection);  
		mgrLoanBackStatus.OpenUpdateSql(connection);
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
	
		String sSqlPayDate="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		
		// The NOT EXISTS clause keeps a term that has already been accrued and settled from being
		// accrued again.
		PreparedStatement ps =connection.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   "); 
		ps.setString(1, sqlDate);
		ResultSet rs=ps.executeQuery();
		HashMap map; 
		CalcLoanPay mgrCalcLoanPay;
		
		String PutOutNo = "";
		int STerm = 0;
		int AheadNum = 0;
		double PayOverDueCorp = 0;
		double PayInte = 0;
		double feedeferredvalue = 0;
		double confee = 0;
		double feeInte = 0;
		// The same list object supplies each bank's no-interest threshold.
		GetLedgerDetailList list = new GetLedgerDetailList();
		try {
		while(rs.next()){
			lsNum ++;
			String minPayDate = "";
			// A new statement is prepared and closed on every iteration.
			PreparedStatement psPayDate = connection.prepareStatement(sSqlPayDate);
			psPayDate.setString(1, rs.getString("putoutno"));
			psPayDate.setString(2, sqlDate);
			ResultSet rsPayDate = psPayDate.executeQuery();
			if(rsPayDate.next()){
				minPayDate = DataConvert.toString(rsPayDate.getString("PayDate"));
			}
			rsPayDate.close();
			psPayDate.close();
			if (minPayDate=="") {
				minPayDate = sqlDate;
			}
			// feeDays counts the days from the loan's earliest unpaid due date to sqlDate, and is
			// 0 with the fallback.
			int feeDays = DateTools.getDays(minPayDate, sqlDate);
			// The loan is loaded by number for every row, without the loan-change check.
			mgrLoanBalance.SetLoanBalance(rs.getString("putoutno"),connection);
			PutOutNo = rs.getString("putoutno");
			rs.getString("bankcodeno");
			rs.getString("businesstype");
			rs.getString("orgid");
			STerm = rs.getInt("sterm");
			AheadNum = rs.getInt("aheadnum");
			rs.getDouble("cashflow");
			feedeferredvalue = rs.getDouble("feedeferredvalue");
			feeInte = rs.getDouble("feeinte");
			confee = rs.getDouble("confee");
			PayInte = rs.getDouble("payinte");
			PayOverDueCorp = rs.getDouble("payoverduecorp");
			
			map = new HashMap<String,AttributeField>();
			
			map = SetInputPara(map,"LoanTerm",mgrLoanBalance.getLoanTerm());
			map = SetInputPara(map,"BusinessType",mgrLoanBalance.getBusinessType());
			map = SetInputPara(map,"OrgID",mgrLoanBalance.getOrgID());
			map = SetInputPara(map,"GracePeriod",mgrLoanBalance.getGracePeriod());
			map = SetInputPara(map,"TransNo",transCode);
			map = SetInputPara(map,"BillType","02");
			map = SetInputPara(map,"AccDate",accDate);
			map = SetInputPara(map,"DeductType","B");
			map = SetInputPara(map,"PutOutNo",PutOutNo);
			map = SetInputPara(map,"STerm",STerm);
			map = SetInputPara(map,"AheadNum",AheadNum);
			map = SetInputPara(map,"PayDate",sqlDate);
			map = SetInputPara(map,"Currency",mgrLoanBalance.getCurrency());
			map = SetInputPara(map,"BankCodeNo",mgrLoanBalance.getBankCodeNo());
			map = SetInputPara(map,"CustomerType",mgrLoanBalance.getCustomerType());
			map = SetInputPara(map,"SendDate",StringFunction.getTodayNow());
			// The three fee amounts start from the schedule row's values, rounded to 2 decimals.
			map = SetInputPara(SetInputPara(SetInputPara(map, "MonyInte",NumberTools.round(feedeferredvalue,2) ), "PayMonyInte", NumberTools.round(feeInte,2)), "ConFeeInte", NumberTools.round(confee,2));
			map = SetInputPara(map,"TopBusinessType",mgrLoanBalance.getTopBusinessType());
			    
			// PayCorpInte is overdue principal plus interest only for transfer modes 2, 3 and 4;
			// other modes post 0. Example: 300 + 12 = 312.
			if(!"2".equals(mgrLoanBalance.getTransModle()) && !"3".equals(mgrLoanBalance.getTransModle()) && !"4".equals(mgrLoanBalance.getTransModle())){
				map = SetInputPara(map,"PayCorpInte",0 );
			}else{
				map = SetInputPara(map,"PayCorpInte",PayOverDueCorp+PayInte);
			}
			// The bill number is the transaction code, the date string and the loan number, so one
			// loan gets at most one such number per date. SerialNo puts the transaction code in
			// front once more.
			String tmpBillNo = transCode  + stringDate+mgrLoanBalance.getPutOutNo();//台账序列号
			map=SetInputPara(map,"BillNo",tmpBillNo);
			map=SetInputPara(map,"SerialNo",transCode + tmpBillNo);
			mgrCalcLoanPay = new CalcLoanPay();
			// The bill is filled before the threshold check, so it keeps the schedule's fee
			// values.
			mgrCalcLoanPay.CalcBackBill(map ,mgrBackBill);
			// 超过不计息天数时不再计提费用利息
			if (feeDays > list.getNotCalInte(mgrLoanBalance.getBankCodeNo(),connection)) {
				// Past the threshold, only the map passed to LedgerDeal has the three fee amounts
				// set to 0.
				map = SetInputPara(SetInputPara(SetInputPara(map, "MonyInte",0), "PayMonyInte",0),
						"ConFeeInte",0);
			}
			
			// The ledger is posted before the bill insert is queued.
			LedgerDeal(mgrDetail, mgrGeneral, map , 
					register("LoanBalance" ,mgrLoanBalance)
					.register("BackBill" ,mgrBackBill));
			mgrBackBill.InsertBackBill();
			
			// lsNum counts every row read, and every 500 rows the bill and ledger batches are
			// flushed and committed.
			if(lsNum % 500 == 0){
				mgrBackBill.executeBatch();
				mgrDetail.executeBatch();
				mgrGeneral.executeBatch();
				connection.commit();
				System.out.println("已处理"+lsNum+"笔");
			}
		}
		mgrBackBill.executeBatch();
		mgrDetail.executeBatch();
		mgrGeneral.executeBatch();
		connection.commit();
		mgrBackBill.close();
		mgrLoanBackStatus.close();
		mgrLoanBalance.close();
		mgrDetail.close();
		mgrGeneral.close();
		rs.close();
		ps.close();
		}catch (Exception e) {
			// Work committed in earlier chunks is kept.
			connection.rollback();
			throw e;
		}
	}

	
	/**
	 * 按合作机构和账单号处理单笔还款入账
	 *  
	 * @param bankCodeNo 合作机构编号
	 * @param transCode
	 * @param billNo
	 * @param sAI
	 * @param connection
	 * @throws Exception
	 */
	public void BatchPayAcc2( String bankCodeNo, String transCode,String billNo,String sAI,Connection connection) throws Exception {
		// Handles one open bill whose loan belongs to the given bank code, after the same check as
		// HandPayAcc. The bill is updated in place.
		String sRateFloatType="";

		LedgerDetail mgrDetail = new LedgerDetail();
		LedgerGeneral mgrGeneral = new LedgerGeneral();
		LoanBalance mgrLoanBalance = new LoanBalance();
		BackBill mgrBackBill = new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		
		mgrBackBill.OpenUpdateBackBill(connection);  
		mgrLoanBackStatus.OpenUpdateSql(connection); 
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrDetail.OpenInsertLedgerDetail(connection);
		mgrGeneral.OpenUpAndInLedgerGeneral(connection);
		
		// The join on loan_balance and its bank code means that a bill of a loan under another
		// bank code is not found, and nothing is posted.
		PreparedStatement ps =connection.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp," +
				"bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine," +
				"bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb " +
				"WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		ps.setString(1, bankCodeNo);
		ps.setString(2, billNo);
		ResultSet rs=ps.executeQuery();
		HashMap map,map1	;
		CalcLoanPay mgrCalcLoanPay;
		if(rs.next()){
			
			// The bill is refused when check reports that its amounts no longer fit the open
			// schedule.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			}
			String tmpBillNo = transCode  + billNo;//台账序列号
			
			// SendDate is not set in this map.
			map=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField>(),
					"TransNo", transCode),
					"BillNo", billNo),
					"SerialNo" ,  tmpBillNo),
					"AccDate", rs.getString("AccDate")),
					"DeductType", "S"),
					"PutOutNo", rs.getString("PutOutNo")),
					"STerm",  rs.getInt("STerm")),
					"AheadNum", rs.getInt("AheadNum")),
					"BillType", rs.getString("BillType")),
					"PayDate", rs.getString("PayDate"));
			
			mgrLoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),connection);
			// map1 starts with the loan attributes and then adds the bill's due and actual
			// amounts.
			map1=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
					"Currency",mgrLoanBalance.getCurrency()),
					"OrgID",mgrLoanBalance.getOrgID()),
					"LoanTerm",mgrLoanBalance.getLoanTerm()),
					"BusinessType",mgrLoanBalance.getBusinessType()),
					"GracePeriod",mgrLoanBalance.getGracePeriod());
	 		
			map1=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map1,
					"PayInte",rs.getDouble("PayInte")),
					"ActualInte",rs.getDouble("ActualInte")),
					"PayInnerInte",rs.getDouble("PayInnerInte")),
					"ActualInnerInte",rs.getDouble("ActualInnerInte")),
					"PayOutInte",rs.getDouble("PayOutInte")),
					"ActualOutInte",rs.getDouble("ActualOutInte")),		
					"PayOverdueCorp",rs.getDouble("PayOverdueCorp")),
					"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")),
					"PayInnerInteFine",rs.getDouble("PayInnerInteFine")),
					"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine")),
					"PayOutInteFine",rs.getDouble("PayOutInteFine")),
					"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
		    // PayMoney and ActualPayMoney both come from the loan balance's getPayMoney, not from
		    // the bill.
		    map1=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map1,
					"PayAmount1",rs.getDouble("PayAmount1")),
					"ActualPayAmount1",rs.getDouble("ActualPayAmount1")),
					"PayMoney",mgrLoanBalance.getPayMoney()),
					"ActualPayMoney",mgrLoanBalance.getPayMoney()),
					"TopBusinessType",mgrLoanBalance.getTopBusinessType()),
					"BankCodeNo",mgrLoanBalance.getBankCodeNo()),
					"CustomerType",mgrLoanBalance.getCustomerType());

			mgrCalcLoanPay = new CalcLoanPay();
			// The three calculators run before the schedule, bill and balance updates are queued,
			// and the ledger is posted after that.
			mgrCalcLoanPay.CalcBackBill(map1 ,mgrBackBill);
			mgrCalcLoanPay.CalcLoanBackStatus(map1 , mgrLoanBackStatus); 
			mgrCalcLoanPay.CalcLoanBalance(map1 ,mgrLoanBalance);
			
			mgrLoanBackStatus.UpdateSql(); 
			mgrBackBill.UpdateBackBill();
			mgrLoanBalance.UpdateLoanBalance();
			
			LedgerDeal(mgrDetail, mgrGeneral, map1, 
					register("LoanBalance" ,mgrLoanBalance)
					.register("BackBill" ,mgrBackBill));
					
			mgrBackBill.executeBatch();
			mgrLoanBackStatus.executeBatch();
			mgrLoanBalance.executeBatch();
			mgrDetail.executeBatch();
			mgrGeneral.executeBatch();
			
	        // Here HandLedgerGeneral runs before the code-2401 schedule pass.
	        UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
	        updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map1, "PutOutNo"),connection);
			// Only code 2401 triggers CalcLoanPay2 in this method.
			if(transCode.equals("2401")){
				CalcLoanPay2 mgrCalcLoanPay2 = new CalcLoanPay2();
				mgrCalcLoanPay2.LoanBackStatus(map1,connection);
			}
		}
		
		mgrBackBill.close();
		mgrLoanBackStatus.close();
		mgrLoanBalance.close();
		mgrDetail.close();
		mgrGeneral.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}

	/**
	 * Spends the available GJJ_CTOB amounts entered on acctDate (loan types 01 and 03) on the
	 * matching loans' unpaid schedule rows, term by term. It creates a type 22 bill for each row
	 * it touches and adds the amount used to useAmt.
	 */
	public void BatchRushPayAcc(String transCode,String acctDate,Connection connection) throws Exception {
		String stringDate = DateTools.getStringDate(acctDate);

		// The bill-number counter continues from the highest existing suffix for the date.
		int maxSerialNo=NumberTools.getMaxNo("Back_Bill","BillNo",stringDate,8,connection);//流水号取最大值

		String  oldPutOutNo="";

		ArrayList billNoArray = new ArrayList();//本批账单号
		int countNum = 0;
		LedgerDetail mgrLedgerDetail=new LedgerDetail();
		LedgerGeneral mgrLedgerGeneral=new LedgerGeneral();
		BackBill mgrBackBill = new BackBill();
		BackBill mgrBackBillInte=new BackBill();
		LoanBackStatus mgrLoanBackStatus = new LoanBackStatus();
		LoanBalance mgrLoanBalance = new LoanBalance();
		
		mgrBackBill.OpenInsertBackBill(connection);
		mgrBackBillInte.OpenUpdateBackBill(connection);
		mgrLoanBackStatus.OpenUpdateSql(connection);
		mgrLoanBalance.OpenUpdateLoanBalance(connection);
		mgrLedgerDetail.OpenInsertLedgerDetail(connection);
		mgrLedgerGeneral.OpenUpAndInLedgerGeneral(connection);
		
		// One prepared statement reloads the loan whenever the loan number changes.
		PreparedStatement psLedgerBalance =connection.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		
		// 累计共管账户已使用金额
		PreparedStatement gjjUpdateStatement = connection.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Reads a loan's unpaid rows due no later than its CalcDayInteDate, ordered by term and
		// ahead number, so older terms are paid first.
		PreparedStatement lsStatement = connection.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, "+
		" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "+
		" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "+
		" from LOANBACK_STATUS ls,LOAN_BALANCE lb " +
		" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "+
		" and ls.PayDate <= lb.CalcDayInteDate "+
		" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// The two halves of the union match a loan through getLoanNo against getGjjLoanNo with '1'
		// and with '2'. The available amount is PayAmt minus the amount already used.
		PreparedStatement gjjStatement = connection.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "+
		" and GC.InputDate = ? and GC.LoanType in('01','03') union all "+
		" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "+
		" and GC.InputDate = ? and GC.LoanType in('01','03')");
		ResultSet gjjRs;
		ResultSet lsRs;
		HashMap map,map1;
		CalcLoanPay mgrCalcLoanPay;

		gjjStatement.setString(1, acctDate);
		gjjStatement.setString(2,acctDate);
		gjjRs =gjjStatement.executeQuery();
		try {
					// Each GJJ row is one pool of money for one loan; the loan is reloaded only
					// when the loan number changes.
					while(gjjRs.next()){
						String splitPutOutNo = gjjRs.getString("PutOutNo");
						if(oldPutOutNo.equals("") || !oldPutOutNo.equals(splitPutOutNo)){
							psLedgerBalance.setString(1,splitPutOutNo);
							ResultSet rsLedgerBalance =psLedgerBalance.executeQuery();
							if(rsLedgerBalance.next()){
								mgrLoanBalance.SetLoanBalance(rsLedgerBalance);
							}
							rsLedgerBalance.close();
							oldPutOutNo = splitPutOutNo;
						}
						double loanAmt = gjjRs.getDouble("PayAmt");
						// A pool with nothing left is skipped after the loan has been loaded.
						if(loanAmt <= 0){
							continue;
						}
						lsStatement.setString(1, splitPutOutNo);
						// Pending schedule updates are executed before the schedule is queried, so
						// a second pool for the same loan sees the figures already reduced by the
						// first.
						mgrLoanBackStatus.executeBatch();
						lsRs = lsStatement.executeQuery();
						
						// Spending stops when the rows run out or the pool reaches exactly 0.
						while(lsRs.next() && loanAmt != 0){
							// Each left* value starts as that category's outstanding amount on
							// this row.
							double leftCurrentCorp=lsRs.getDouble("PayCurrentCorp")-lsRs.getDouble("ActualCurrentCorp");
							double leftDefaultCorp=lsRs.getDouble("PayDefaultCorp")-lsRs.getDouble("ActualDefaultCorp");
							double leftOverDueCorp=lsRs.getDouble("PayOverdueCorp")-lsRs.getDouble("ActualOverdueCorp");
							double leftInte=lsRs.getDouble("PayInte")-lsRs.getDouble("ActualInte");
							double leftInteIn=lsRs.getDouble("PayInnerInte")-lsRs.getDouble("ActualInnerInte");
							double leftInteOut=lsRs.getDouble("PayOutInte")-lsRs.getDouble("ActualOutInte");
							double leftInteFineIn=lsRs.getDouble("PayInnerInteFine")-lsRs.getDouble("ActualInnerInteFine");
							double leftInteFineOut=lsRs.getDouble("PayOutInteFine")-lsRs.getDouble("ActualOutInteFine");
							// 扣款金额依次分配，分配后各项为本期实还金额
							double leftAmt;
							// In order of outer fine, inner fine, outer interest, inner interest,
							// interest, overdue, default and current principal, a category is paid
							// in full when more is left. Otherwise it becomes what is left and
							// every later category becomes 0. Example: a pool of 100 on a row
							// owing interest 20 and overdue principal 50 pays 20 and 50 and
							// carries 30 to the next row; a next row owing interest 40 gets 30,
							// and the pool ends at 0.
							if(loanAmt > leftInteFineOut){
								leftAmt = loanAmt - leftInteFineOut;
							}else{
								leftInteFineOut = loanAmt;
								leftAmt = 0;
							}
							if(leftAmt > leftInteFineIn){
								leftAmt = leftAmt - leftInteFineIn;
							}else{
								leftInteFineIn = leftAmt;
								leftAmt = 0;
							}
							if(leftAmt > leftInteOut){
								leftAmt = leftAmt - leftInteOut;
							}else{
								leftInteOut = leftAmt;
								leftAmt = 0;
							}
							if(leftAmt > leftInteIn){
								leftAmt = leftAmt - leftInteIn;
							}else{
								leftInteIn = leftAmt;
								leftAmt = 0;
							}
							if(leftAmt > leftInte){
								leftAmt = leftAmt - leftInte;
							}else{
								leftInte = leftAmt;
								leftAmt = 0;
							}
							if(leftAmt > leftOverDueCorp){
								leftAmt = leftAmt - leftOverDueCorp;
							}else{
								leftOverDueCorp = leftAmt;
								leftAmt = 0;
							}
							if(leftAmt > leftDefaultCorp){
								leftAmt = leftAmt - leftDefaultCorp;
							}else{
								leftDefaultCorp = leftAmt;
								leftAmt = 0;
							}
							// The last step writes the carry-over back into loanAmt, so what is
							// left passes to the next schedule row.
							if(leftAmt > leftCurrentCorp){
								loanAmt = leftAmt - leftCurrentCorp;
							}else{
								leftCurrentCorp = leftAmt;
								loanAmt = 0;
							}
							// Each touched schedule row gets its own bill number from the counter.
							map = new HashMap();
							maxSerialNo = maxSerialNo + 1;
							String billNo = stringDate+NumberTools.lPad(maxSerialNo,8,'0');
							String tmpBillNo = transCode  + billNo;//台账序列号

							map = SetInputPara(map,"LoanTerm",mgrLoanBalance.getLoanTerm());
							map = SetInputPara(map,"BusinessType",mgrLoanBalance.getBusinessType());

							map = SetInputPara(map,"PayCurrentCorp",lsRs.getDouble("PayCurrentCorp"),false);
							map = SetInputPara(map,"PayInte",lsRs.getDouble("PayInte"));
							map = SetInputPara(map,"ActualCurrentCorp",NumberTools.round(leftCurrentCorp,2),false);
							map = SetInputPara(map,"ActualInte",NumberTools.round(leftInte,2));
							map = SetInputPara(map,"PayDefaultCorp",lsRs.getDouble("PayDefaultCorp"),false);
							map = SetInputPara(map,"PayInnerInte",lsRs.getDouble("PayInnerInte"),false);
							map = SetInputPara(map,"ActualDefaultCorp",NumberTools.round(leftDefaultCorp,2),false);
							map = SetInputPara(map,"ActualInnerInte",NumberTools.round(leftInteIn,2));
							map = SetInputPara(map,"PayOverdueCorp",lsRs.getDouble("PayOverdueCorp"),false);
							map = SetInputPara(map,"PayOutInte",lsRs.getDouble("PayOutInte"),false);
							map = SetInputPara(map,"ActualOverdueCorp",NumberTools.round(leftOverDueCorp,2));
							map = SetInputPara(map,"ActualOutInte",NumberTools.round(leftInteOut,2));
							map = SetInputPara(map,"PayInnerInteFine",lsRs.getDouble("PayInnerInteFine"),false);
							map = SetInputPara(map,"PayOutInteFine",lsRs.getDouble("PayOutInteFine"),false);
							map = SetInputPara(map,"ActualInnerInteFine",NumberTools.round(leftInteFineIn,2));
							map = SetInputPara(map,"ActualOutInteFine",NumberTools.round(leftInteFineOut,2));

							map = SetInputPara(map,"OrgID",mgrLoanBalance.getOrgID(),false);
							map = SetInputPara(map,"GracePeriod",mgrLoanBalance.getGracePeriod(),false);

							map = SetInputPara(map,"TransNo",transCode,false);
							map = SetInputPara(map,"BillNo",billNo,false);
							map = SetInputPara(map,"SerialNo",tmpBillNo,false);
							// BillType "22", AccountFlag "0" and ReturnChannel "30" identify these
							// bills.
							map = SetInputPara(map,"BillType","22",false);
							map = SetInputPara(map,"AccountFlag","0",false);
							map = SetInputPara(map,"AccDate",acctDate,false);
							map = SetInputPara(map,"DeductType","B",false);
							map = SetInputPara(map,"ReturnChannel","30",false);

							map = SetInputPara(map,"PutOutNo",splitPutOutNo,false);
							map = SetInputPara(map,"STerm",lsRs.getInt("STerm"),false);
							map = SetInputPara(map,"AheadNum",lsRs.getInt("AheadNum"),false);
							map = SetInputPara(map,"PayDate",lsRs.getString("PayDate"),false);
							map = SetInputPara(map,"Currency",mgrLoanBalance.getCurrency(),false);

							map = SetInputPara(map,"DeductAccNo",lsRs.getString("DeductAccNo"),false);
							map = SetInputPara(map,"DeductAccNo1",lsRs.getString("DeductAccNo1"),false);
							map = SetInputPara(map,"DeductAccNo2",lsRs.getString("DeductAccNo2"),false);

							// LoanBalance is the in-memory normal plus overdue balance, which
							// changes as CalcLoanBalance runs for the earlier rows.
							map = SetInputPara(map,"LoanBalance",mgrLoanBalance.getNormalBalance()+mgrLoanBalance.getOverDueBalance(),false);
							map = SetInputPara(map,"OverDueInte",lsRs.getDouble("OverDueInte"),false);
							map = SetInputPara(map,"BusinessSubType",mgrLoanBalance.getBusinessSubType());
							map = SetInputPara(map,"CustomerType",mgrLoanBalance.getCustomerType());
							// BankFlag becomes "1" when the loan's flag is "SDB", and "0" when it
							// is null, empty or "PAB"; any other flag leaves BankFlag unset.
							if(!"".equals(mgrLoanBalance.getBankFlag()) && mgrLoanBalance.getBankFlag()!=null && !"PAB".equals(mgrLoanBalance.getBankFlag())){
								if(mgrLoanBalance.getBankFlag().equals("SDB")){
									map = SetInputPara(map,"BankFlag","1");
								}
							}else{
								map = SetInputPara(map,"BankFlag","0");
							}
							// The bill, schedule and balance calculators receive the full split
							// computed above.
							mgrCalcLoanPay = new CalcLoanPay();
							mgrCalcLoanPay.CalcBackBill(map ,mgrBackBill);
		
							mgrCalcLoanPay.CalcLoanBackStatus(map,mgrLoanBackStatus);
							mgrCalcLoanPay.CalcLoanBalance(map,mgrLoanBalance);

							// The ledger gets a changed map: ActualOverdueCorp is the overdue
							// principal, ActualInte is its negative, and the four fine and
							// inner/outer interest keys are 0. Example: an overdue principal of 50
							// posts ActualInte −50.
							LedgerDeal(mgrLedgerDetail, mgrLedgerGeneral, SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,"ActualOverdueCorp",NumberTools.round(leftOverDueCorp,2)),"ActualInte",
									NumberTools.round(0.0-leftOverDueCorp,2)),"ActualInnerInteFine",0.0),"ActualOutInteFine",0.0),"ActualOutInte",0.0),"ActualInnerInte",0.0) , 
									register("LoanBalance" ,mgrLoanBalance).register("BackBill" ,mgrBackBill));
							mgrBackBill.InsertBackBill();
							
							// The bill insert and schedule update are queued for each row, and the
							// bill number joins the chunk for the fine update.
							mgrLoanBackStatus.UpdateSql();
							billNoArray.add(billNo);
						}
						
						lsRs.close();

						// The loan balance update is queued once per pool, after all of its rows.
						mgrLoanBalance.UpdateLoanBalance();
						// useAmt grows by the amount spent from this pool, e.g. 100 available with
						// 30 left over adds 70.
						gjjUpdateStatement.setDouble(1, gjjRs.getDouble("PayAmt")-loanAmt);
						gjjUpdateStatement.setString(2, gjjRs.getString("LoanNo"));
						gjjUpdateStatement.addBatch();
						
						// countNum counts pools processed; every 500 pools all batches, including
						// the GJJ updates, are flushed, the fines are updated and the work is
						// committed.
						countNum++;
						if(countNum >= 500){
							countNum = 0;
							mgrBackBill.executeBatch();
							mgrLoanBackStatus.executeBatch();
							mgrLoanBalance.executeBatch();
							mgrLedgerDetail.executeBatch();
							mgrLedgerGeneral.executeBatch();
							
							// The useAmt updates are executed in the same chunk as the bills they
							// paid for.
							gjjUpdateStatement.executeBatch();	
							mgrBackBillInte.batchUpdateInteFine(billNoArray,connection);
							connection.commit();
							billNoArray.clear();
						}
					}
			
				mgrBackBill.executeBatch();
				mgrLoanBackStatus.executeBatch();
				mgrLoanBalance.executeBatch();
				mgrLedgerDetail.executeBatch();
				mgrLedgerGeneral.executeBatch();
				gjjUpdateStatement.executeBatch();
				mgrBackBillInte.batchUpdateInteFine(billNoArray,connection);
				billNoArray.clear();
				connection.commit();
				mgrBackBill.close();
				mgrBackBillInte.close();
				mgrLoanBackStatus.close();
				mgrLoanBalance.close();
				mgrLedgerDetail.close();
				mgrLedgerGeneral.close();
				
				gjjRs.close();
				psLedgerBalance.close();
				gjjStatement.close();
				lsStatement.close();
				gjjUpdateStatement.close();
				
		}catch (Exception e) {
			// Chunks that have already been committed, with their useAmt changes, are not undone.
			connection.rollback();
			throw e;
		}
	}
}
