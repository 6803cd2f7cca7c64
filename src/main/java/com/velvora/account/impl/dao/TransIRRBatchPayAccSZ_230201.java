/*
 * Posts loan repayments, fees, waivers and early repayments to the bill, plan, balance and ledger
 * tables. Each posting method reads a source row, which may be a pending bill, a deduction row,
 * plan rows or a housing-fund receipt, and copies its figures into a HashMap parameter pool
 * through SetInputPara. That pool goes to CalcLoanPay, CalcAheadPay or CalcLoanPay2, which fill
 * the BackBill, LoanBackStatus and LoanBalance helpers, and LedgerDeal turns the same pool into
 * LedgerDetail and LedgerGeneral entries. The helpers are opened on the shared connection before
 * use; their Insert and Update calls queue work, executeBatch sends it and close ends it. The
 * single-bill methods leave the commit to the caller, while the batch methods commit every 500
 * units and roll back on error. The check methods are read-only queries that stop a posting method
 * when the bill no longer fits the plan or the ledger balance.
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

//还款账务处理
public class TransIRRBatchPayAccSZ_230201 extends TransProvider implements TransactionImpl {
	/**
	 * TransactionImpl entry point: runs an IRR batch repayment for one loan and term.
	 */
	public void execute(String sTransNo, String sPutOutNo, String sBillNo, String sAccDate, ASValuePool asvPool,
			Connection conn) throws Exception {        
		// Term, accounting date and channel come from the deductAmt map (keys Sterm, ACCDATE,
		// TranSchannel), and the pool's sSerialNo goes into the BatchDate slot. The called method
		// commits or rolls back conn itself.
		IRRBatchPayAccSZ(sTransNo, sPutOutNo, (HashMap) asvPool.getAttribute("deductAmt"), asvPool.getString("sSerialNo"), conn);
    }
	
	
	/**
	 * 检查还款计划是否可还
	 * 存在满足条件的未结清计划返回false，否则返回true
	 */
	public boolean check(String sPutOutNo,int iSTerm,int iAheadNum,double PayOverdueCorp,double PayInte,
			double PayInnerInte,double PayOutInte,double PayInnerInteFine,double PayOutInteFine,Connection conn) throws Exception{
		// Returns true when no open plan row can absorb the given actual amounts. A row qualifies
		// only if it has the same term and early-repayment number, is not paid off, and each
		// remaining amount (pay minus actual) is at least the amount passed in. Callers throw on
		// true, so a bill whose amounts no longer fit, as when it is applied a second time, is
		// refused.
		boolean bPass = true;
		// The query text is built by concatenation. The loan number is escaped with
		// StringEscapeUtils.escapeSql, and the six amounts are appended as Java decimal text, so
		// the database compares them as numeric literals against each remaining amount.
		String sSql = "";
		Statement stmt = null;
		ResultSet rs = null;
		// A regular row (AheadNum 0) qualifies only when due on or before the loan's
		// CalcDayInteDate in loan_balance. An early-repayment row (AheadNum 1 or more) qualifies
		// only when its AccDate is not after the system business date.
		sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm="+iSTerm+" and AheadNum="+iAheadNum+" "+
				"and PayOverdueCorp-ActualOverdueCorp>="+PayOverdueCorp+" and PayInte-ActualInte>= "+PayInte+" "+
				"and PayInnerInte-ActualInnerInte>= "+PayInnerInte+" and PayOutInte-ActualOutInte>= "+PayOutInte+" "+
				"and PayInnerInteFine-ActualInnerInteFine>= "+PayInnerInteFine+" and PayOutInteFine-ActualOutInteFine>= "+PayOutInteFine+" and PayOffFlag='0'"+
				" and ((Paydate <= ("+
				" Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' "+
				") and aheadnum = 0)" +
				" or " +
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))" ;
        // A plain Statement serves this one query and is closed again before the result is
        // returned.
        stmt = conn.createStatement();
        rs = stmt.executeQuery(sSql);
        // One qualifying row is enough to clear the bill. The number of matching rows is never
        // counted, so several open rows for the same term and early-repayment number behave like
        // one.
        if(rs.next()){
        	bPass = false;//存在未结清
        }
        rs.close();
        stmt.close();
		// Example: remaining overdue principal of 200.00 and a bill paying 200.00, with every
		// other part 0, matches, so false is returned and the caller goes on. If the plan's actual
		// principal later rises by that 200.00, the remainder is 0, a second run of the same bill
		// finds no row, and true is returned.
		return bPass;
	}
	
	/**
	 * 检查是否存在还款计划
	 * 存在返回0 不存在返回1
	 */
	public String checkFinsh(String sPutOutNo,int iSTerm,int iAheadNum,double PayOverdueCorp,double PayInte,
			double PayInnerInte,double PayOutInte,double PayInnerInteFine,double PayOutInteFine,double PayAmount1,Connection conn) throws Exception{
		// Returns "0" when a plan row of this term and early-repayment number has remaining
		// amounts exactly equal to the amounts given, fee amount included, so the payment would
		// settle that period exactly; otherwise returns "1". PayOffFlag is not tested here, unlike
		// check().
		String flag = "1";
		// The query string is rebuilt on each call from the given values; nothing is cached
		// between calls.
		String sSql = "";
		Statement stmt = null;
		ResultSet rs = null;
		// Each condition subtracts the given amount inside SQL and demands exactly zero. Example:
		// PayInte 300.00, ActualInte 100.00 and a given interest of 200.00 give 300 - 100 - 200 =
		// 0, which matches. A given 150.00 leaves 50 and the row is not selected.
		sSql =   "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm="+iSTerm+" and AheadNum="+iAheadNum+" "+
				"and PayOverdueCorp-ActualOverdueCorp-"+PayOverdueCorp+"=0 and PayInte-ActualInte-"+PayInte+"=0 "+
				"and PayInnerInte-ActualInnerInte-"+PayInnerInte+"=0 and PayOutInte-ActualOutInte-"+PayOutInte+"=0 "+
				"and PayInnerInteFine-ActualInnerInteFine-"+PayInnerInteFine+"=0 and PayOutInteFine-ActualOutInteFine-"+PayOutInteFine+"=0 and payamount1-ActualPayAmount1- "+PayAmount1+"=0";
        // Statement and result set are local to this call and are closed before the flag is
        // returned.
        stmt = conn.createStatement();
        rs = stmt.executeQuery(sSql);
        // Any one row that settles every component exactly, fee included, is enough for "0".
        if(rs.next()){
        	flag = "0";//存在
        }
        rs.close();
        stmt.close();
		// The result is text rather than boolean: "0" for found and "1" for not found, the same
		// convention checkAGVFee uses.
		return flag;
	}
	/**
	 * 检查该期是否已有7003类交易的指定科目贷方分录
	 * 存在返回0 不存在返回1
	 */
	public String checkAGVFee(String sPutOutNo,int iSTerm,int iAheadNum,Connection conn) throws Exception{
		// Returns "0" when a bill for this loan, term and early-repayment number is already
		// referenced by a ledger_detail entry whose transid starts with 7003 and which credits
		// subject 600101010 or 600104003 with a positive amount. HandirrPayAcc posts the period's
		// deferred and fee amounts only when this returns "1", so they are taken once per period.
		String flag = "1";
		// The SQL is assembled by concatenation with the loan number escaped; the term and
		// early-repayment number are appended as integers.
		String sSql = "";
		Statement stmt = null;
		ResultSet rs = null;
		// The inner select collects bill numbers that have such a ledger credit anywhere on the
		// loan. The outer filter then keeps only the back_bill row of the requested term and
		// early-repayment number, so a 7003 credit posted for another term does not count.
		sSql =  " select 1"+
				" from back_bill "+
				" where billno in (select billno from ledger_detail where transid like '7003%' "+
				" and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' "+
				" and subjectno in ('600101010','600104003') "+
				" and creditamt>0) "+
				" and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'   and sterm="+iSTerm+" and aheadnum= "+iAheadNum;
        stmt = conn.createStatement();
        rs = stmt.executeQuery(sSql);
        // A single row is enough; the select returns the constant 1, so no column is read.
        if(rs.next()){
        	flag = "0";//存在
        }
        rs.close();
        stmt.close();
		// Used by HandirrPayAcc, where "1" lets the period's deferred value, fee interest and
		// confee go into the pool.
		return flag;
	}
	/**
	 * 检查科目余额是否足够
	 * 余额不小于金额时返回false，金额超过余额时返回true
	 */
	public boolean checkBalance(String sPutOutNo,String sSubjectNo,double dActualConsultFee,Connection conn) throws Exception{
		// Returns false when the loan has a ledger_general row for the subject whose debit plus
		// credit balance is at least the amount; otherwise true, including when the subject has no
		// row. Callers throw on true, so with a balance of 80.00 a fee of 100.00 is refused.
		boolean bPass = true;
		// The SQL text is assembled below from the loan number, the amount and the subject number.
		String sSql = "";
		Statement stmt = null;
		ResultSet rs = null;
		// The debit and credit balances are added rather than netted, so the test uses their sum.
		// If a subject has several ledger_general rows for the loan, any one row whose sum reaches
		// the amount is enough.
		sSql =  "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'"+
				" and (debitbalance+creditbalance)>="+dActualConsultFee+
				" and subjectno='"+StringEscapeUtils.escapeSql(sSubjectNo)+"'";
        stmt = conn.createStatement();
        rs = stmt.executeQuery(sSql);
        // Example: debit 0.00 and credit 120.00 against a fee of 100.00 matches, so false is
        // returned and the fee can be posted.
        if(rs.next()){
        	bPass = false;//余额足够
        }
        rs.close();
        stmt.close();
		// true means refuse; callers throw when they receive it.
		return bPass;
	}
	/**
	 * 手工还款 BillType='03'
	 */
	public void HandirrPayAcc(String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// Posts a pending (status '0') bill of an IRR loan as a new type '03' bill numbered
		// TransCode+BillNo; the source bill is not updated here. If no pending bill has that
		// number, nothing is posted and only the statements are closed. Nothing is committed here;
		// the transaction belongs to the caller.
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sBillNo,sSerialNo;
		// Both values are read from the bill's own plan row below and may then be recomputed on
		// the partial-payment path.
		double dFeeInte = 0.0,dFeeCorp = 0.0;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		
		// Opened for insert rather than update, because the posted bill is written as a new row
		// under the prefixed number.
		BBClass.OpenInsertBackBill(conn);
		// The plan helper is opened for update because UpdateSql is called further down to write
		// the IRR plan figures.
		LBSClass.OpenUpdateSql(conn);
		LBSClass.OpenInsertLoanBackStatus(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		///读取还款清单
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency," +
													"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"+
													"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
													"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"+
													"AccDate,SendDate,PayMoney,ActualPayMoney, "+
													"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,"+
													"dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"+
													"batchserialno,transchannel "+
													" FROM Back_Bill " +
													"WHERE BillNo=? AND BillStatus='0' ");
		// BillNo is bound as a parameter, and BillStatus '0' restricts the read to pending bills.
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		// Only the first row is used. When the bill is missing or no longer pending, nothing is
		// posted and the method goes straight to closing the helpers.
		if(rs.next()){

			///设置入参
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInte",rs.getDouble("PayInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",rs.getDouble("ActualInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInte",rs.getDouble("PayInnerInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInte",rs.getDouble("PayOutInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInte",rs.getDouble("ActualOutInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",rs.getDouble("ActualpayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmount1",rs.getDouble("PayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayMoney",rs.getDouble("PayMoney"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
            //资产证券化增加 
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayCorp",rs.getDouble("dcPayCorp"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualCorp",rs.getDouble("dcActualCorp"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayInte",rs.getDouble("dcPayInte"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualInte",rs.getDouble("dcActualInte"));    		
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualOutFine",rs.getDouble("dcActualOutFine")); 
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayDate",rs.getString("dcPayDate"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcStatus",rs.getString("dcStatus")); 
            //渠道
    		hmInputParaPool = SetInputPara(hmInputParaPool,"batchserialno",rs.getString("batchserialno")); 
    		hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",rs.getString("transchannel")); 
    		
			// Loads the loan row. The bank code, currency and business types read below come from
			// it, so this must run before the bank-code branches.
			LBClass.SetLoanBalance(rs.getString("PutOutNo"),conn);
			// Outstanding accelerated fee interest and principal for the bill's own plan row; both
			// stay 0 when that row is missing.
			PreparedStatement ps2 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			ps2.setInt(1,rs.getInt("STerm"));
			ps2.setString(2, rs.getString("PutOutNo"));
			ps2.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs2 = ps2.executeQuery();
			if(rs2.next()){
				dFeeInte = rs2.getDouble("feeinte");
				dFeeCorp = rs2.getDouble("feecorp");
			}
			rs2.close();
			ps2.close();
			//如果实还金额小于应还金额，则优先实扣利息类和管理费
			if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
				// Example: actual fee 80.00 with 30.00 of accelerated interest outstanding gives
				// dFeeCorp 50.00, so 30.00 goes to interest and 50.00 to principal. With actual
				// 20.00 against 30.00 interest, dFeeCorp is -10.00, and the else branch books all
				// 20.00 as interest and 0 as principal.
				dFeeCorp = rs.getDouble("ActualpayAmount1")-dFeeInte;
				//如果实还金额大于加速利息，则归还加速本金
				if(dFeeCorp > 0){
					//如果加速利息大于0，则设置应还利息
					if(dFeeInte > 0){
						// The Pay values are rounded to 2 decimals, while the Actual values keep
						// the unrounded figure.
						hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeInte",NumberTools.round(dFeeInte, 2));
						// The unrounded Actual figures are what ManagerFeeCorp and ManagerFeeInte
						// copy further down.
						hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayfeeInte",dFeeInte);
						hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeCorp",NumberTools.round(dFeeCorp, 2));
						hmInputParaPool = SetInputPara(hmInputParaPool,"ActualFeeCorp",dFeeCorp);
					}else{
						hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeInte",0);
						hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayfeeInte",0);
						hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeCorp",NumberTools.round(dFeeCorp, 2));
						hmInputParaPool = SetInputPara(hmInputParaPool,"ActualFeeCorp",dFeeCorp);
					}	
				}else{//归还加速利息
					// All of the actual fee paid, unrounded, is taken as accelerated interest, and
					// principal gets nothing.
					hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
					hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeCorp",0);
					hmInputParaPool = SetInputPara(hmInputParaPool,"ActualFeeCorp",0);
				}
				//指定银行按资产证券化金额计算现金流
		        if("RL20160427000001".equals(LBClass.getBankCodeNo()) 
		        		|| "RL20160801000001".equals(LBClass.getBankCodeNo())
		        		|| "RL20160509000001".equals(LBClass.getBankCodeNo())){
		        	// For these three bank codes the cash flow is the sum of the securitised (dc)
		        	// actual amounts. Every other bank uses actual overdue principal plus the
		        	// three actual interest parts. The same split is repeated in the full-payment
		        	// branch.
		        	hmInputParaPool = SetInputPara(hmInputParaPool,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
		        }else{
		        	// The other banks use the four regular actual columns; the dc columns are left
		        	// out of this sum.
		        	hmInputParaPool = SetInputPara(hmInputParaPool,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
		        }
			}else{//如果实还金额>=应还金额，则归还加速利息和本金
				// On full payment, the whole outstanding accelerated interest and principal from
				// the plan row are taken.
				hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeInte",NumberTools.round(dFeeInte, 2));
				hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayfeeInte",dFeeInte);
				hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeCorp",NumberTools.round(dFeeCorp, 2));
				hmInputParaPool = SetInputPara(hmInputParaPool,"ActualFeeCorp",dFeeCorp);
				//指定银行按资产证券化金额计算现金流
		        if("RL20160427000001".equals(LBClass.getBankCodeNo()) 
		        		|| "RL20160801000001".equals(LBClass.getBankCodeNo())
		        		|| "RL20160509000001".equals(LBClass.getBankCodeNo())){
		        	hmInputParaPool = SetInputPara(hmInputParaPool,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
		        }else{
		        	hmInputParaPool = SetInputPara(hmInputParaPool,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
		        }
			}
		    //罚息
	        if("RL20160509000001".equals(LBClass.getBankCodeNo())
	        		|| "RL20160801000001".equals(LBClass.getBankCodeNo())){
	        	// Both branches set PayFineAmt to actual inner fine plus actual out fine.
	        	hmInputParaPool = SetInputPara(hmInputParaPool,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
	        }else{
	        	// PayFineAmt is set whatever the bank code, so it is always in the pool before
	        	// CalcBackBill runs.
	        	hmInputParaPool = SetInputPara(hmInputParaPool,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
	        }
			//实扣流水
			sBillNo  = TransCode+BillNo;
			sSerialNo = TransCode+BillNo;
			//设置手续费
			hmInputParaPool = SetInputPara(hmInputParaPool,"ManagerFeeCorp",getDoubleInputPara(hmInputParaPool,"ActualFeeCorp"));//实还本金-->管理费
			hmInputParaPool = SetInputPara(hmInputParaPool,"ManagerFeeInte",getDoubleInputPara(hmInputParaPool,"ActualPayfeeInte"));//实还利息-->管理费
			// These two prints go to standard output for tracing and have no effect on the
			// posting.
			System.out.println("##########################="+getDoubleInputPara(hmInputParaPool,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(hmInputParaPool,"ActualPayfeeInte"));
            //设置还款清单
            hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			// AccDate comes from the source bill, not from the AccDate parameter. The parameter
			// only bounds the earliest-unpaid-date query below.
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			// DeductType 'B' and BillType '03' are fixed here, whatever the source bill carries.
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","B");
			// PutOutNo, STerm and AheadNum identify the plan row that CalcLoanIRRBackStatus and
			// UpdateSql change.
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs.getInt("STerm"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",rs.getInt("AheadNum"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","03");
			// PayDate and SendDate are copied unchanged from the source bill.
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",rs.getString("SendDate"));
            //设置其他信息
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
            hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());
            
        	// Deferred, fee-interest and confee amounts default to 0. They are replaced below only
        	// for the listed bank codes when checkAGVFee reports no earlier 7003 credit.
        	hmInputParaPool = SetInputPara(hmInputParaPool,"MonyInte",0);
        	// PayMonyInte holds the fee interest and ConFeeInte the confee; both start at 0 with
        	// MonyInte.
        	hmInputParaPool = SetInputPara(hmInputParaPool,"PayMonyInte",0);
        	hmInputParaPool = SetInputPara(hmInputParaPool,"ConFeeInte",0);
        	hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
        	
        	//判断是否最后一期
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
			// "1" means no earlier 7003 credit exists for this term and early-repayment number;
			// the fee amounts below depend on it.
			String flag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
			// This lookup filters on term and loan only, not on AheadNum. When several rows match,
			// the first row returned supplies the values.
			ps2 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status" +
					" where sterm=? and putoutno=?");
			// Term and loan number are bound here; the early-repayment number is not a parameter
			// of this statement.
			ps2.setInt(1,rs.getInt("STerm"));
			ps2.setString(2,  rs.getString("PutOutNo"));
			rs2 = ps2.executeQuery();
			// All three stay 0 when the loan has no row for this term.
			double feedeferredvalue = 0.0;
			double feeinte = 0.0;
			double confee  = 0.0;
			if(rs2.next()){
				feedeferredvalue = rs2.getDouble("feedeferredvalue");
				feeinte = rs2.getDouble("feeinte");
				confee = rs2.getDouble("confee");
			}
			rs2.close();
			ps2.close();
			
			String dPayDate = "";//应还日期
			//查询最小未结清应还日期
			String sqlPayDate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
			PreparedStatement psPayDate = null;
			psPayDate = conn.prepareStatement(sqlPayDate);
			// The loan number comes from the source bill, not from a method parameter.
			psPayDate.setString(1, rs.getString("PutOutNo"));
			ResultSet rsPayDate = psPayDate.executeQuery();
			if(rsPayDate.next()){
				dPayDate = DataConvert.toString(rsPayDate.getString("PayDate"));
			}
			//关闭资源
			rsPayDate.close();
			// Both the result set and the statement are closed before the fee branches run.
			psPayDate.close();
			if(dPayDate == ""){
				dPayDate=AccDate;
			}
			//正常还款且为指定银行时加速费用全收
			if("1".equals(flag)&&(  LBClass.getBankCodeNo().equals("RL20160427000001")
								 || LBClass.getBankCodeNo().equals("RL20160509000001")
								 || LBClass.getBankCodeNo().equals("RL20160801000001")
								 || LBClass.getBankCodeNo().equals("RL20160418000001")
								 || LBClass.getBankCodeNo().equals("RL20141128000002")
								 || LBClass.getBankCodeNo().equals("RL20150105000002")
								 || LBClass.getBankCodeNo().equals("RL20160413000004")
								 || LBClass.getBankCodeNo().equals("RL20150331000005")
								 || LBClass.getBankCodeNo().equals("RL20160602000001")
								 || LBClass.getBankCodeNo().equals("RL20151021000002")
								 || LBClass.getBankCodeNo().equals("RL20151127000001"))){
				// All three amounts are rounded to 2 decimals. The three branches that follow
				// assign identical values and between them cover 15 bank codes; any other bank
				// keeps the zeros.
				hmInputParaPool = SetInputPara(hmInputParaPool,"MonyInte",NumberTools.round(feedeferredvalue, 2));
				hmInputParaPool = SetInputPara(hmInputParaPool,"PayMonyInte",NumberTools.round(feeinte, 2));
				hmInputParaPool = SetInputPara(hmInputParaPool,"ConFeeInte",NumberTools.round(confee, 2));
			}else if("1".equals(flag)&&(LBClass.getBankCodeNo().equals("RL20150629000003")
											||LBClass.getBankCodeNo().equals("RL20151110000001")
											||LBClass.getBankCodeNo().equals("RL20151214000001"))){
				hmInputParaPool = SetInputPara(hmInputParaPool,"MonyInte",NumberTools.round(feedeferredvalue, 2));
				hmInputParaPool = SetInputPara(hmInputParaPool,"PayMonyInte",NumberTools.round(feeinte, 2));
				hmInputParaPool = SetInputPara(hmInputParaPool,"ConFeeInte",NumberTools.round(confee, 2));
			}else if("1".equals(flag)&&(LBClass.getBankCodeNo().equals("RL20151210000001"))){
				hmInputParaPool = SetInputPara(hmInputParaPool,"MonyInte",NumberTools.round(feedeferredvalue, 2));
				hmInputParaPool = SetInputPara(hmInputParaPool,"PayMonyInte",NumberTools.round(feeinte, 2));
				hmInputParaPool = SetInputPara(hmInputParaPool,"ConFeeInte",NumberTools.round(confee, 2));
			}
			
			//计算还款金额
			CalcLoanPay cpClass = new CalcLoanPay();
			// CalcBackBill reads the pool as filled above, so every entry the bill needs must be
			// set before this call.
			cpClass.CalcBackBill(hmInputParaPool,BBClass);
			//设置渠道流水号
			BBClass.setBatchSerialNo(getStringInputPara(hmInputParaPool,"batchserialno"));
			//修改处罚息类
			cpClass.CalcLoanIRRBackStatus(hmInputParaPool,LBSClass);
			//更新主类
	        LBSClass.UpdateSql();
			// Queues the new type '03' bill; the source bill row is left as it is.
			BBClass.InsertBackBill();
			// Queues the balance update with LBClass as loaded and changed in memory so far.
			LBClass.UpdateLoanBalance();
            //调用会计分录
			LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
	        // The new bill is sent first, ahead of the plan, balance and ledger batches.
	        BBClass.executeBatch();
			//更新主类
	        LBSClass.executeBatch();
	        // Plan and balance updates are sent before the ledger detail and general entries.
	        LBClass.executeBatch();
	        LDClass.executeBatch();
	        LGClass.executeBatch();
	        // BackBill is sent a second time after the ledger batches, so anything queued on it
	        // since the first send also goes out.
	        BBClass.executeBatch();
	        //汇总余额
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
		}
		//释放资源
		BBClass.close();
        // The helpers are closed in the same order they were declared in.
        LBSClass.close();
        LBClass.close();
        LDClass.close();
        LGClass.close();
        // rs and ps are null only if the bill query was never prepared, so the checks guard the
        // close calls.
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
	
	/**
	 * 手工还款
	 */
	public void HandPayAcc(String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// Posts a pending (status '0') bill by updating it in place under serial TransCode+BillNo,
		// after check() confirms an open plan row can take its actual amounts. Nothing is
		// committed here.
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		
		// The bill is opened for update because it keeps its own number and is rewritten in place.
		BBClass.OpenUpdateBackBill(conn);
		LBSClass.OpenUpdateSql(conn);
		// The plan helper is opened for both update and insert, and UpdateSql is called below.
		LBSClass.OpenInsertLoanBackStatus(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		///读取还款清单
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency," +
													"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"+
													"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
													"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"+
													"AccDate,SendDate,PayMoney,ActualPayMoney,"+
													"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,"+
													"dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"+
													"transchannel "+
													" FROM Back_Bill " +
													"WHERE BillNo=? AND BillStatus='0' ");
		// BillNo is bound as given, without a transaction-code prefix, because the bill is updated
		// under its own number.
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		// Only the first row is used; a missing or non-pending bill posts nothing.
		if(rs.next()){
			// Throws when no open plan row of the bill's term and early-repayment number has room
			// for its actual amounts, as happens when the same bill is posted twice.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				// The exception carries a fixed message. Nothing is rolled back here, so the
				// caller's connection still holds whatever was queued but not yet sent.
				throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
			}
			// Only the serial carries the code prefix; BillNo stays the source number so
			// UpdateBackBill hits the same row.
			sSerialNo = TransCode+BillNo;
			///设置入参
            hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",BillNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			// DeductType 'S' marks this path, in contrast to the 'B' set in HandirrPayAcc.
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs.getInt("STerm"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",rs.getInt("AheadNum"));
			// BillType is kept from the source bill instead of being forced to a fixed value.
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillType",rs.getString("BillType"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",rs.getString("SendDate"));

			///设置本金、利息、罚息
			LBClass.SetLoanBalance(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
            hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());
            // The bill's Pay and Actual amounts go into the pool under their column names for
            // CalcBackBill and CalcLoanBackStatus.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInte",rs.getDouble("PayInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",rs.getDouble("ActualInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInte",rs.getDouble("PayInnerInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInte",rs.getDouble("PayOutInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInte",rs.getDouble("ActualOutInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",rs.getDouble("ActualpayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmount1",rs.getDouble("PayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayMoney",rs.getDouble("PayMoney"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
            //资产证券化增加 
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayCorp",rs.getDouble("dcPayCorp"));
    		// The dc pairs ride along in the pool for the calculators; this method does not read
    		// them itself.
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualCorp",rs.getDouble("dcActualCorp"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayInte",rs.getDouble("dcPayInte"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualInte",rs.getDouble("dcActualInte"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayDate",rs.getString("dcPayDate"));
    		hmInputParaPool = SetInputPara(hmInputParaPool,"dcStatus",rs.getString("dcStatus"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
            //渠道
    		hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",rs.getString("transchannel")); 
            // Only for code 2701: PaySum is the principal plus interest due on all type '11' bills
            // of the loan. nvl makes it 0 when there are none.
            if(TransCode.equals("2701")){//已还本息
            	// The sum covers every type '11' bill of the loan, whatever its term or status.
            	PreparedStatement ps2 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
            	ps2.setString(1, LBClass.getPutOutNo());
            	ResultSet rs2 = ps2.executeQuery();
            	double paySum = 0;
            	if(rs2.next()){
            		paySum = rs2.getDouble("paySum");
            	}
            	//关闭资源
            	rs2.close();
            	ps2.close();
            	// PaySum is put in the pool only for code 2701; for other codes the key is absent.
            	hmInputParaPool = SetInputPara(hmInputParaPool,"PaySum",paySum);//已还本息
            }
			//计算还款金额
			CalcLoanPay cpClass = new CalcLoanPay();
			// CalcBackBill fills BBClass from the pool, ready for UpdateBackBill further down.
			cpClass.CalcBackBill(hmInputParaPool,BBClass);
			//修改处罚息类
			cpClass.CalcLoanBackStatus(hmInputParaPool,LBSClass);
			//更新主类
	        LBSClass.UpdateSql();
	        // The plan update is sent straight away, before CalcLoanBalanceLoanStatus, which is
	        // given conn and can therefore read the plan rows as updated.
	        LBSClass.executeBatch();
			// Sets the loan's balance and status on LBClass using the pool and the connection.
			cpClass.CalcLoanBalanceLoanStatus(hmInputParaPool,LBClass,conn);
			// Queues the rewrite of the source bill, whose number is unchanged.
			BBClass.UpdateBackBill();
			LBClass.UpdateLoanBalance();
            //调用会计分录
            LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
	        //更新主类
	        BBClass.executeBatch();
	        // Balance, ledger detail and ledger general are sent in this order after the bill.
	        LBClass.executeBatch();
	        LDClass.executeBatch();
	        LGClass.executeBatch();
	        
	        // For codes 2401 and 2001, CalcLoanPay2 runs after the bill, balance and ledger
	        // batches have been sent and before the ledger summary.
	        if(TransCode.equals("2401")||TransCode.equals("2001")){
	        	// CalcLoanPay2 works on the pool and conn directly, not through the helpers above.
	        	new CalcLoanPay2().LoanBackStatus(hmInputParaPool,conn);
	        }
	        
	        //汇总余额
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
		}
		//释放资源
		BBClass.close();
        // The helpers are closed after the summary has run.
        LBSClass.close();
        LBClass.close();
        LDClass.close();
        LGClass.close();
        // The null checks mirror those in the other manual posting methods.
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
	
	/**
	 * 自动提前还款 BillType='08'
	 */
	public void AutoPayOff(String TransCode,String PutOutNoSerial,String PutOutNo, String AccDate,Connection conn) throws Exception{
		// Builds a type '08' early-payoff bill for one loan. PutOutNoSerial keys business_putout,
		// while PutOutNo keys the plan, ledger and balance tables. Next-period accelerated fees
		// are prorated on a 30-day month and written back to business_putout for IrrRepayLoan.
		// Nothing is committed here.
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sBillNo,sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		// The early-payoff bill is a new row, so the bill helper is opened for insert.
		BBClass.OpenInsertBackBill(conn);
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		// Holds the last 700101 posting date and then, after the shift below, the day after it.
		String sPutoutDate = "";
		// Keeps the caller's accounting date. AccDate may be moved below, but the bill's AccDate,
		// its SendDate and the unpaid principal query use this copy.
		String sAccDate = AccDate;//原入账日期
		// Latest posting date of a 700101 entry for this loan. One day after it becomes the
		// substitute accounting date.
		ps = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");//取最后一次700101交易日期+1
		// The loan number keys ledger_detail, unlike PutOutNoSerial, which keys business_putout.
		ps.setString(1, PutOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			// MAX returns one row even when there is no matching entry, so this branch is taken
			// once.
			sPutoutDate = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		// Example: a last 700101 entry on the 14th of a month gives the 15th.
		sPutoutDate = DateTools.getRelativeDate(sPutoutDate, "D", 1);
		String dPayDate = "";//应还日期
		//查询最小未结清应还日期
		String sqlPayDate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
		PreparedStatement psPayDate = null;
		psPayDate = conn.prepareStatement(sqlPayDate);
		// The loan number is bound as a parameter; the date is already spliced into the text
		// above.
		psPayDate.setString(1, PutOutNo);
		ResultSet rsPayDate = psPayDate.executeQuery();
		if(rsPayDate.next()){
			dPayDate = DataConvert.toString(rsPayDate.getString("PayDate"));
		}
		//关闭资源
		rsPayDate.close();
		// Both are closed before the day count is computed.
		psPayDate.close();
		if(dPayDate == ""){
			dPayDate=AccDate;
		}
		// Days from the earliest unpaid due date on or before AccDate up to AccDate.
		int iDays = DateTools.getDays(dPayDate, AccDate);//天数
		///读取贷款余额
		LBClass.SetLoanBalance(PutOutNo,conn);
		//超过不计息天数时按最后一次交易日期+1计算
		GetLedgerDetailList glClass = new GetLedgerDetailList();
		// When the gap exceeds the bank's no-interest day count, every later lookup uses the day
		// after the last 700101 entry instead of the caller's date.
		if(iDays > glClass.getNotCalInte(LBClass.getBankCodeNo(), conn)){
			// From here on AccDate may differ from sAccDate. The next-term lookup, the last-term
			// lookup, the accelerated totals and iDays1 all use AccDate. Example: a gap of 95 days
			// against a no-interest count of 90 moves AccDate to the day after the last 700101
			// entry.
			AccDate = sPutoutDate;
		}
		//查找下一期的递延收益及费用
		ps = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, PutOutNo);
		ps.setString(2, AccDate);
		ps.setString(3, PutOutNo);
		rs = ps.executeQuery();
		// Neither value is changed later, so the early-payoff bill always carries term 0 and
		// early-repayment number 0.
		int iSTerm = 0;
		int iAheadNum = 0;
		double dFeeDeferredvalue = 0.0,dFeeInte = 0.0,dFeeCorp = 0.0;
		String sPayDate1 = "";
		String sPayDate = "";
		// Only the first row is read when several rows share the next term.
		if(rs.next()){
			dFeeDeferredvalue = rs.getDouble("feedeferredvalue");
			dFeeInte = rs.getDouble("feeinte");
			dFeeCorp = rs.getDouble("FeeCorp");
			// sPayDate stays empty when there is no next term, so the 80-day test below cannot
			// match.
			sPayDate = rs.getString("paydate");
		}
		rs.close();
		ps.close();
		// Next-period fees are dropped only when that period falls due exactly on AccDate and the
		// gap is exactly 80 days.
		if(sPayDate.equals(AccDate) && iDays == 80){
			// The three values are zeroed together, so every proration below sees 0 for them.
			dFeeDeferredvalue=0.0;
            dFeeInte = 0.0;
            dFeeCorp =0.0;
		}
		// The last term due before AccDate gives the start date for proration (sPayDate1) and the
		// remaining confee.
		ps = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, PutOutNo);
		ps.setString(2, AccDate);
		ps.setString(3, PutOutNo);
		rs = ps.executeQuery();
		// confeeRemain stays 0 when no term is due before AccDate.
		double confeeRemain =0.0;
		if(rs.next()){
			// sPayDate1 becomes the bill's PayDate and the start of iDays1.
			sPayDate1 = rs.getString("paydate");
			confeeRemain = rs.getDouble("confeeremain");
		}
		rs.close();
		ps.close();
		//查找余额信息
		double dBalance = 0.0,dTolAmt = 0.0,dPayInte = 0.0,dPayInteFine = 0.0,dPayOutFine = 0.0,dHoldBalance = 0.0,dLimitSum=0.0,dPayCorpReamin = 0.0;
		// TolAMT is overdue balance + inner interest + inner fine + out fine of the putout record,
		// summed in SQL.
		ps = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		// The putout record is keyed by PutOutNoSerial, not by PutOutNo.
		ps.setString(1, PutOutNoSerial);
        rs = ps.executeQuery();
        if(rs.next()){
        	// dBalance takes OverDueBalance and dPayInte takes the putout's PayInnerInte; both are
        	// used by the mode 3/4 amounts and dRemainMonth.
        	dBalance = rs.getDouble("OverDueBalance");
        	dPayInte = rs.getDouble("PayInnerInte");
        	dHoldBalance = rs.getDouble("holdbalance");
        	dTolAmt = rs.getDouble("TolAMT");
        	// Limitsum and the two fine columns go into the compensation and account amounts
        	// below.
        	dLimitSum = rs.getDouble("Limitsum");
        	dPayOutFine = rs.getDouble("PayOutFine");
        	dPayInteFine = rs.getDouble("PayInteFine");
        }
        rs.close();
        ps.close();

        //未还加速本金及利息
        double dAcceActualCorp = 0.0,dAcceActualInte = 0.0,dPayOutAmt = 0.0;
        // Outstanding accelerated principal and interest over all terms due on or before AccDate.
        // SUM over no rows gives SQL null, which getDouble reads as 0.
        ps = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
        // AccDate here may already be the shifted date, so this total can cover more or fewer
        // terms than the caller's date would.
        ps.setString(1, AccDate);
        ps.setString(2, PutOutNo);
        rs = ps.executeQuery();
        if(rs.next()){
        	// The principal total goes into PayCorpAmt and the business_putout update; the
        	// interest total goes only into the update.
        	dAcceActualCorp = rs.getDouble("corp");
        	dAcceActualInte = rs.getDouble("Inte");
        }
        rs.close();
        ps.close();
        // iDays1 drives every proration below as amount / 30 * iDays1. Example: a monthly deferred
        // value of 300.00 with 10 days elapsed gives 300 / 30 * 10 = 100.00.
        int iDays1 = DateTools.getDays(sPayDate1, AccDate);
		//准备生成流水参数
		sBillNo  = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		// The serial is the transaction code followed by the new number.
		sSerialNo = TransCode+sBillNo;
		hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
		hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
		hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
		hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",sAccDate);
		hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
		hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",PutOutNo);
		// iSTerm and iAheadNum are still 0 here; they were declared but never reassigned.
		hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",iSTerm);
		hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",iAheadNum);
		hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","08");
		// PayDate is the last term due before AccDate, which is also where iDays1 starts counting.
		hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",sPayDate1);
		// SendDate joins the original accounting date with characters 11 to 18 of getTodayNow().
		// That is the time-of-day part when getTodayNow() returns a 19-character date-time.
		hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",sAccDate+" "+StringFunction.getTodayNow().substring(11,19));

        // The loan attributes come from the balance loaded earlier with PutOutNo.
        hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
        hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
        hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
        hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
        hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
        hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
        hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());
        hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());

        // MonyInte and PayMonyInte are prorated to iDays1, while ConFeeInte is the whole remaining
        // confee without proration. Example: fee interest 60.00 over 10 days gives 20.00.
        hmInputParaPool = SetInputPara(hmInputParaPool,"MonyInte",NumberTools.round(dFeeDeferredvalue/30*iDays1, 2));
		hmInputParaPool = SetInputPara(hmInputParaPool,"PayMonyInte",NumberTools.round(dFeeInte/30*iDays1, 2));
		hmInputParaPool = SetInputPara(hmInputParaPool,"ConFeeInte",NumberTools.round(confeeRemain,2));
        
        //科目余额
		double dFeeMonyCorpBalanceRemain = 0.0; 
        double dFeeConCorpBalanceRemain = 0.0;
        // Both subject balances stay 0 when the loan has no ledger_general balances at all.
        HashMap hmBalance = LedgerGeneral.getBalance(LBClass.getPutOutNo(),conn);
        if(hmBalance.size()>0){        	
        	// Subject 240101002 feeds the deferred figures, and 112201009 feeds the fee-principal
        	// and loss figures.
        	dFeeMonyCorpBalanceRemain = NumberTools.toDouble(((Double)hmBalance.get("240101002")).doubleValue());
        	dFeeConCorpBalanceRemain = NumberTools.toDouble(((Double)hmBalance.get("112201009")).doubleValue());
        }
		// Unpaid principal and interest on terms due on or before the caller's original date.
		ps = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		// sAccDate is bound here, so this total ignores any shift of AccDate.
		ps.setString(1, PutOutNo);
		ps.setString(2, sAccDate);
        rs = ps.executeQuery();
        if(rs.next()){
        	// Only CorpInte is kept; the FeeCorp column of the same query is not read.
        	dPayCorpReamin = rs.getDouble("CorpInte");//未还本息
        }
        // The statement is closed before its result set here, the reverse of the order used
        // elsewhere in the method.
        ps.close();
        rs.close();

		// payCorpInte stays 0 for any trans mode other than 2, 3 or 4.
		double payCorpInte = 0;
		// Trans modes 3 and 4 replace that figure with the unpaid securitised (dc) principal,
		// interest and fines over all terms, with no date limit. They also take the unpaid dc
		// fines as dPayOutAmt.
		if("3".equals(LBClass.getTransModle()) || "4".equals(LBClass.getTransModle())){
			ps = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) " +
					"as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
					"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) " +
					"as CorpSum," +
					"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			// Only the loan number is bound; this query has no date condition.
			ps.setString(1, PutOutNo);
	        rs = ps.executeQuery();
	        if(rs.next()){
	        	dPayCorpReamin = rs.getDouble("CorpInte");//未还本息
	        	// PayOutAmt is the unpaid dc out-fines plus the unpaid dc inner-fines over all
	        	// terms.
	        	dPayOutAmt = rs.getDouble("PayOutAmt");//罚息
	        }
	        ps.close();
	        rs.close();
		}
        // Only modes 2, 3 and 4 carry unpaid principal and interest into payCorpInte. Mode 1
        // instead puts the putout's TolAMT into PayDaiAmt below.
        if("2".equals(LBClass.getTransModle()) 
        		|| "3".equals(LBClass.getTransModle()) 
        		|| "4".equals(LBClass.getTransModle())){
        	// For modes 3 and 4 this is the dc figure from the query above; for mode 2 it is the
        	// date-bounded regular figure.
        	payCorpInte = dPayCorpReamin;
        }
		// Deferred-fee balance left after the prorated deferred value. Example: balance 1000.00,
		// monthly value 300.00, 10 days gives 1000 - 100 = 900.00.
		hmInputParaPool = SetInputPara(hmInputParaPool,"PayDeferFee",NumberTools.round(dFeeMonyCorpBalanceRemain-dFeeDeferredvalue/30*iDays1, 2));//递延费本金
		// dPayDaiAmt stays 0 unless the trans mode is 1.
		double dPayDaiAmt = 0.0;
        if("1".equals(LBClass.getTransModle())){
        	dPayDaiAmt = dTolAmt;
        }
        // PayDaiAmt and PayAmt carry the same rounded figure.
        hmInputParaPool = SetInputPara(hmInputParaPool,"PayDaiAmt",NumberTools.round(dPayDaiAmt, 2));
        hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmt",NumberTools.round(dPayDaiAmt, 2));
        // Fee balance, less unpaid accelerated principal, less the prorated next-period fee
        // principal. Example: 500.00 - 40.00 - 60 / 30 * 10 = 440.00. PayCorpFeeAmt below repeats
        // the same figure.
        hmInputParaPool = SetInputPara(hmInputParaPool,"PayCorpAmt",NumberTools.round(dFeeConCorpBalanceRemain-dAcceActualCorp-dFeeCorp/30 * iDays1, 2));
        // PayDeferFeeAmt repeats the PayDeferFee figure under a second key.
        hmInputParaPool = SetInputPara(hmInputParaPool,"PayDeferFeeAmt",NumberTools.round(dFeeMonyCorpBalanceRemain-dFeeDeferredvalue/30*iDays1, 2));
		// dRemainMonth is the putout's PayInnerInte minus holdbalance.
		double dRemainMonth = dPayInte - dHoldBalance;
        hmInputParaPool = SetInputPara(hmInputParaPool,"PayCorpFeeAmt",NumberTools.round(dFeeConCorpBalanceRemain-dAcceActualCorp-dFeeCorp/30 * iDays1, 2));//加速费用本金
        // PayDaiCorpInteAmt is payCorpInte rounded, so it is 0 outside modes 2, 3 and 4.
        hmInputParaPool = SetInputPara(hmInputParaPool,"PayDaiCorpInteAmt",NumberTools.round(payCorpInte, 2));//代偿本金+利息
        // Outside modes 3 and 4, the compensation amount is limit sum + dRemainMonth + payCorpInte
        // + both fines, and the account amount is the same without payCorpInte. Modes 3 and 4
        // build both from overdue balance, inner interest, dc fines and the two fines, with the
        // account amount less payCorpInte; the mode 3/4 compensation amount is not rounded.
        if(!"3".equals(LBClass.getTransModle()) && !"4".equals(LBClass.getTransModle())){
        	// Example: limit 10000.00, dRemainMonth 200.00, payCorpInte 500.00 and fines of 30.00
        	// and 20.00 give PayDaiChangAmt 10750.00 and PayAcountAmt 10250.00.
        	hmInputParaPool = SetInputPara(hmInputParaPool,"PayDaiChangAmt",NumberTools.round(dLimitSum+dRemainMonth+payCorpInte+dPayOutFine+dPayInteFine,2));
		    hmInputParaPool = SetInputPara(hmInputParaPool,"PayAcountAmt",NumberTools.round(dLimitSum+dRemainMonth+dPayOutFine+dPayInteFine,2));
        }else{
	        // Example for modes 3 and 4: overdue balance 9000.00, inner interest 150.00, dc fines
	        // 40.00 and the two fines 30.00 and 20.00 give 9240.00. The account amount then
	        // subtracts payCorpInte.
	        hmInputParaPool = SetInputPara(hmInputParaPool,"PayDaiChangAmt",dBalance+dPayInte+dPayOutAmt+dPayOutFine+dPayInteFine);
	        hmInputParaPool = SetInputPara(hmInputParaPool,"PayAcountAmt",NumberTools.round(dBalance+dPayInte+dPayOutAmt+dPayOutFine+dPayInteFine-payCorpInte,2));
        }
		// The limit-sum, dRemainMonth and payCorpInte terms cancel out. What remains is fee
		// balance minus prorated fee principal minus deferred balance minus prorated deferred
		// value, not rounded. Example: 500 - 20 - 1000 - 100 = -620.
		hmInputParaPool = SetInputPara(hmInputParaPool,"PayLossAmt",dLimitSum+dRemainMonth+dFeeConCorpBalanceRemain-dFeeCorp/30 * iDays1+payCorpInte-dFeeMonyCorpBalanceRemain-dFeeDeferredvalue/30*iDays1-(dLimitSum+dRemainMonth+payCorpInte));//损失金额
		//更新出账信息
		ps = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		// Example: unpaid accelerated interest 40.00 and fee interest 90.00 over 10 days give 40 +
		// 90 / 30 * 10 = 70.00.
		ps.setDouble(1, dAcceActualInte+dFeeInte/30*iDays1);
		ps.setDouble(2, dAcceActualCorp+dFeeCorp/30*iDays1);
		ps.setString(3, PutOutNoSerial);
		// This update runs at once on conn; it is not queued like the helper statements.
		ps.executeUpdate();
		ps.close();
		// CalcAheadPay fills the new bill from the pool, which by now holds every amount set
		// above.
		new CalcAheadPay().CalcBackBill(hmInputParaPool,BBClass);
		//新增提前还款还款清单
		BBClass.InsertBackBill();
		// Both the LoanBalance and the BackBill helpers are registered for the ledger posting.
		LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
        //更新主类
        LDClass.executeBatch();
        // Ledger detail goes out first, then ledger general, then the new bill. The balance helper
        // is opened but never sent here.
        LGClass.executeBatch();
        BBClass.executeBatch();
        
		//释放资源
        LBClass.close();
        // LBClass is closed first, then the ledger and bill helpers.
        LDClass.close();
        LGClass.close();
        BBClass.close();
	}	
	
	/**
	 * IRR还款金额分配 BillType='07'
	 */
	public void IrrRepayLoan(String TransCode,String PutOutNoSerial,double dPayAmt,double dPayForSum,double dOutInteFine,
			   double dInnerInteFine,LoanBalance LBClass,String AccDate, String BankCodeNo,Connection conn) throws Exception{
		// Splits an incoming amount into a type '07' bill, paying down the accelerated fees stored
		// on business_putout. The LoanBalance passed in is opened and closed here, so the caller
		// should not rely on its statements afterwards. Nothing is committed here.
		String sBillNo,sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		BackBill      BBClass 	= new BackBill();
		// The caller's LoanBalance is reopened for update on this connection.
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		BBClass.OpenInsertBackBill(conn);

		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		// One statement and result set serve both the select and the update of business_putout.
		PreparedStatement ps = null;
		ResultSet rs = null;
		//查找未还加速费用
		double dPayFeeInte=0.0,dPayFeeCorp=0.0,dPayDaiAmt=0.0;
		// Outstanding accelerated fees as written by AutoPayOff, rounded to 2 decimals. Both stay
		// 0 when the putout record is missing.
		ps = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		// Keyed by PutOutNoSerial, the same key AutoPayOff uses when it stores these fees.
		ps.setString(1, PutOutNoSerial);
        rs = ps.executeQuery();
        if(rs.next()){
        	// Rounding here makes the caps in the split below 2-decimal values.
        	dPayFeeInte = NumberTools.round(rs.getDouble("payfeeinte"),2);
        	dPayFeeCorp = NumberTools.round(rs.getDouble("payfeecorp"),2);
        }
        rs.close();
        ps.close();
        
		//准备生成流水参数
		sBillNo  = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		sSerialNo = TransCode+sBillNo;
		hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
		hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
		hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
		hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",AccDate);
		hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
		// The pool's PutOutNo is PutOutNoSerial in this method, so the bill and the ledger entries
		// are keyed by the putout serial.
		hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",PutOutNoSerial);
	    // The term comes from the caller's balance object; AheadNum goes in as the text "0".
	    hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",LBClass.getSTerm());
	    hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum","0");
	    hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","07");
	    hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",AccDate);
	    // SendDate joins AccDate with characters 11 to 18 of the current time text, as in
	    // AutoPayOff.
	    hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",AccDate+" "+StringFunction.getTodayNow().substring(11,19));
        hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
        hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
        hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
        hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
        hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
        hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
        // Bank code and business types come from the caller's LoanBalance, not from a fresh read.
        hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());
        hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
        
        //按加速费用利息、加速费用本金、罚息、应还总额的顺序分配还款金额
        double dRemainAmt1,dRemainAmt2,dRemainAmt3,dRemainAmt4,dRemainAmt5;
        // These hold each amount actually taken at every step of the split.
        double dActualFeeInte,dActualFeeCorp,dActualOutInteFine,dActualInnerInteFine,dActualPayForSum;
		// The amount goes to accelerated interest, then accelerated principal, then the two fines,
		// then PayForSum; anything left becomes PayDaiAmt. Example with no fines: 1000.00 against
		// interest 100.00, principal 300.00 and PayForSum 500.00 gives 100, 300, 500, and 100.00
		// to PayDaiAmt. An amount exactly equal to a cap takes the else branch with the same
		// result.
		if(dPayAmt > dPayFeeInte){
			// Example: 50.00 received against 100.00 interest takes the else branch, so interest
			// gets 50.00 and every later step gets 0.
			dRemainAmt1 = dPayAmt-dPayFeeInte;
			dActualFeeInte = dPayFeeInte;
		}else{
			dActualFeeInte = dPayAmt;
			dRemainAmt1 = 0.0;
		}
		// The remainder cascades: each step can only take what the previous step left.
		if(dRemainAmt1 > dPayFeeCorp){
			dRemainAmt2 = dRemainAmt1-dPayFeeCorp;
			dActualFeeCorp = dPayFeeCorp;
		}else{
			dActualFeeCorp = dRemainAmt1;
			dRemainAmt2 = 0.0;
		}
		// The out fine cap is the dOutInteFine argument passed by the caller.
		if(dRemainAmt2 > dOutInteFine){
			dRemainAmt3 = dRemainAmt2-dOutInteFine;
			dActualOutInteFine = dOutInteFine;
		}else{
			dActualOutInteFine = dRemainAmt2;
			dRemainAmt3 = 0.0;
		}
		// The inner fine cap is the dInnerInteFine argument passed by the caller.
		if(dRemainAmt3 > dInnerInteFine){
			dRemainAmt4 = dRemainAmt3-dInnerInteFine;
			dActualInnerInteFine = dInnerInteFine;
		}else{
			dActualInnerInteFine = dRemainAmt3;
			dRemainAmt4 = 0.0;
		}
		// dPayForSum caps the amount applied to the total due.
		if(dRemainAmt4 > dPayForSum){
			dRemainAmt5 = dRemainAmt4-dPayForSum;
			dActualPayForSum = dPayForSum;
		}else{
			dActualPayForSum = dRemainAmt4;
			dRemainAmt5 = 0.0;
		}
		// Only a strictly positive remainder becomes PayDaiAmt; otherwise it stays 0.
		if(dRemainAmt5 > 0){//剩余金额转代偿
			dPayDaiAmt = dRemainAmt5;
		}
		
        // The fee and total figures are rounded to 2 decimals, while the two fine figures below go
        // in unrounded.
        hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeCorp",NumberTools.round(dActualFeeCorp,2));//加速费用本金
        hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeInte",NumberTools.round(dActualFeeInte,2));//加速费用利息
        hmInputParaPool = SetInputPara(hmInputParaPool,"PayDaiAmt",NumberTools.round(dPayDaiAmt,2));//代偿
        hmInputParaPool = SetInputPara(hmInputParaPool,"PayForSum",NumberTools.round(dActualPayForSum,2));//应还总金额		
        hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutinteFine",dActualOutInteFine);
        hmInputParaPool = SetInputPara(hmInputParaPool,"ActuaLinnerInteFine",dActualInnerInteFine);
		//扣减出账信息中的未还加速费用
		ps = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		ps.setDouble(1, dActualFeeInte);
		ps.setDouble(2, dActualFeeCorp);
		ps.setString(3, PutOutNoSerial);
		// The update runs immediately and is not part of any helper batch.
		ps.executeUpdate();
		ps.close();
		// CalcAheadPay builds the type '07' bill from the pool.
		new CalcAheadPay().CalcBackBill(hmInputParaPool,BBClass);
		//新增还款清单
		BBClass.InsertBackBill();
		// The ledger posting sees the caller's LoanBalance and the new bill.
		LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
        //更新主类
        LDClass.executeBatch();
        // Ledger detail goes out first, then ledger general, then the bill.
        LGClass.executeBatch();
        BBClass.executeBatch();
        
		//释放资源
        LBClass.close();
        // The caller's LoanBalance is closed first, before the ledger and bill helpers.
        LDClass.close();
        LGClass.close();
        BBClass.close();
	}
	
	/**
	 * 放款时收取费用 IRR BillType='01'
	 */
	public void AutoIrrPutOut(String TransCode,String PutOutNo, String AccDate,Connection conn) throws Exception{
		// Records the fees charged at disbursement as ledger entries plus a settled type '01'
		// bill. Any exception rolls back the whole connection before rethrowing, which also
		// discards uncommitted work of the caller.
		try {
		// The bill number and serial are created before any helper is opened.
		String sBillNo,sSerialNo;
	    DateTools.getStringDate(AccDate);			
		//准备生成流水参数
		sBillNo  = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		sSerialNo = TransCode+sBillNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		BackBill      BBClass 	= new BackBill();
		LoanBalance   LBClass 	= new LoanBalance();
		// The bill helper is opened for insert; insertBackBillDC uses it below.
		BBClass.OpenInsertBackBill(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		// Loads the loan row, which supplies the fee total and the loan attributes.
		LBClass.SetLoanBalance(PutOutNo, conn);
		//赋初值
		double dPayBillAmt = LBClass.getFeeTolValue();//费用
		
		// The fee list is attached to LBClass before getFeeAmtByFeeCode and getFeeAmtByType run,
		// because both read it from LBClass.
		AcctFeeInfo fi = new AcctFeeInfo();
		LBClass.setFeeList(fi.createAcctFeeInfoList(LBClass.getPutOutNo(),"Loan", conn));
		// PayAmount1 on the balance takes the amount of fee code "002".
		LBClass.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(LBClass, "002"));
		// dRemainAmt5 is the total for fee type "01", passed on as FeeAmt.
		double dRemainAmt5 = AcctFeeInfo.getFeeAmtByType(LBClass, "01");
		
		HashMap hmInputParaPool = new HashMap();//入参池
		//设置入参
		hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeAmt",NumberTools.round(dPayBillAmt, 2));//费用
		hmInputParaPool = SetInputPara(hmInputParaPool,"FeeAmt",dRemainAmt5);
		hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
		hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
		hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
	    hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
		// BillType '01' matches the bill that insertBackBillDC writes.
		hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","01");
		hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",AccDate);
		// AccDate and PayDate are both the disbursement accounting date.
		hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",AccDate);
		hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",PutOutNo);
		hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
		// BillNo and SerialNo match the number that insertBackBillDC gives the bill.
		hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
		hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
		hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());
		hmInputParaPool = SetInputPara(hmInputParaPool,"AccountFee",dPayBillAmt);
		hmInputParaPool = SetInputPara(hmInputParaPool,"FeeAmt",dRemainAmt5);
		// SendDate is the full current date-time text, not joined with AccDate as in the repayment
		// paths.
		hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",StringFunction.getTodayNow());
		hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
		
		//维护台账信息
		LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
		//更新主类
		LDClass.executeBatch();
		// Both ledger batches are sent before the bill is written.
		LGClass.executeBatch();
        // insertBackBillDC sends and closes BBClass itself, so BBClass is not closed again here.
        insertBackBillDC(LBClass,BBClass,AccDate, sBillNo,hmInputParaPool);
        //释放资源
		LBClass.close();
	    // fi, the fee-info list object, is closed last.
	    LDClass.close();
	    LGClass.close();
	    fi.close();
		
	    }catch(Exception e){
	    	// The rollback covers the whole connection, and the original exception is rethrown
	    	// unchanged.
	    	conn.rollback();
			throw e;
	    }
	}
	
	/**
	 * 插入还款清单
	 */
	public void insertBackBillDC(LoanBalance LBClass,BackBill BBClass,String AccDate, String BillNo,HashMap<String, AttributeField> InputParaPool) throws Exception{ 
		
		  // Writes a type '01' bill with status '1' for term 0, with all interest and fine fields
		  // 0; the fee amounts come from the pool's PayFeeAmt and FeeAmt. BBClass must already be
		  // open for insert, and it is executed and closed here.
		  BBClass.setPutOutNo(LBClass.getPutOutNo());
		  // The same BillNo is used in the pool, so the bill and its ledger entries share a
		  // number.
		  BBClass.setBillNo(BillNo);
		  BBClass.setCurrency(LBClass.getCurrency());
		  BBClass.setBillType("01");
		  // Term, early-repayment number and STerm are all 0, because the fee belongs to
		  // disbursement and not to any term.
		  BBClass.setSTerm(0);
		  BBClass.setAheadNum(0);
		  BBClass.setTerm(0);
		  // PayDate and AccDate are both the disbursement accounting date.
		  BBClass.setPayDate(AccDate);
		  BBClass.setAccDate(AccDate);
		  // Every interest and fine field is written as 0 for this fee-only bill.
		  BBClass.setPayInte(0.00);
		  BBClass.setActualInte(0.00);
		  BBClass.setPayInnerInte(0.00);
		  BBClass.setActualInnerInte(0.00);
		  BBClass.setPayOutInte(0.00);
		  BBClass.setActualOverdueCorp(0.00);
		  BBClass.setActualOutInte(0.00);
		  BBClass.setPayInnerInteFine(0.00);
		  BBClass.setPayOutInteFine(0.00);
		  BBClass.setActualInnerInteFine(0.00);
		  BBClass.setActualOutInteFine(0.00);
		  // Status '1' means the bill is settled on insert, so the pending-bill queries in this
		  // class, which filter on status '0', never select it.
		  BBClass.setBillStatus("1");
		  // AccountFee takes the rounded PayFeeAmt from the pool.
		  BBClass.setAccountFee(getDoubleInputPara(InputParaPool, "PayFeeAmt"));//费用
		  BBClass.setAccountOpenFee(getDoubleInputPara(InputParaPool, "FeeAmt"));//账户开立费
		  // SendDate is the current date-time text.
		  BBClass.setSendDate(StringFunction.getTodayNow());
	      //新增还款清单
	       BBClass.InsertBackBill();
	       // Sent at once; the caller's own batches go out before this call.
	       BBClass.executeBatch();
	      //释放资源
		   BBClass.close();
		   }
	
	/**
	 * 提前还款利息 BillType='06'
	 */
	public void HandIRRAheadPayAcc(String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// Posts the interest and fee side of an early repayment: reads the type '21' bill and
		// inserts a new type '06' bill with a fresh number, while the serial stays
		// TransCode+BillNo. Nothing is committed here.
		PreparedStatement ps = null;
		// Statement and result set for the plan and bill reads, closed at the end.
		ResultSet rs = null;
		String sBillNo,sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		
		// The bill helper is opened for both update and insert; InsertBackBill is the call used
		// below.
		BBClass.OpenUpdateBackBill(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		// The plan helper is opened for insert and delete on this connection.
		LBSClass.OpenInsertLoanBackStatus(conn);
		LBSClass.OpenDeleteLoanBackStatus(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		BBClass.OpenInsertBackBill(conn);
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		// These stay empty when the type '21' bill is not found, and SetLoanBalance then receives
		// an empty loan number.
		String sPutOutNo = "",sBackAccDate = "",sTranSchannel = ""; 
		///读取提前还款信息
		Statement stmt = conn.createStatement();
		// Loan number, accounting date and channel of the type '21' bill. No status filter is
		// applied in this read.
		ResultSet rs1 = stmt.executeQuery(" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "+
				                   "  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ");
		// Only the first row is read.
		if(rs1.next()){
			sPutOutNo = rs1.getString("PutOutNo");
			sBackAccDate = rs1.getString("AccDate");
			//渠道
			sTranSchannel = rs1.getString("TranSchannel");
		}
		rs1.close();
		// A plain Statement is used here; the bill number is escaped into the text.
		stmt.close();
		//读取贷款余额
        LBClass.SetLoanBalance(sPutOutNo,conn);
		//查找下一期的递延收益及费用
		ps = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		ps.setString(1, sPutOutNo);
		ps.setString(2, sPutOutNo);
		ps.setString(3, sBackAccDate);
		rs = ps.executeQuery();
		// All three stay 0 when that term has no row.
		double dFeeDeferredvalue = 0.0,dFeeInte = 0.0,dPayAmount = 0.0;
		if(rs.next()){
			dFeeDeferredvalue = rs.getDouble("feedeferredvalue");
			dFeeInte = rs.getDouble("feeinte");
			// dPayAmount is the next term's fee, prorated later into PayPauntFeeAmt.
			dPayAmount =rs.getDouble("payamount1") ;
		}
		rs.close();
		ps.close();
		// Every branch below assigns both values and sPayDate, so they are set before use.
		double dRemainCorp1;
		double dRemainCorp3;
		String sPayDate;
		//第一期取出账费用，否则取上一期剩余费用
		if(LBClass.getSTerm()==1){
			LBClass.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LBClass.getPutOutNo(),"Loan", conn));
			// The type "01" fee amount from the fee list is taken as the remaining account fee.
			dRemainCorp1 = AcctFeeInfo.getFeeAmtByType(LBClass, "01");//账户管理费
			dRemainCorp3 = LBClass.getFeeTolValue();//费用总额
			sPayDate = LBClass.getPutOutDate();//利息计算起始日
		}else{
			// Otherwise the last term due before AccDate gives the remaining confee, the remaining
			// fee principal and the proration start date.
			ps = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			ps.setString(1, sPutOutNo);
			ps.setString(2, sPutOutNo);
			ps.setString(3, sBackAccDate);
			rs = ps.executeQuery();
			if(rs.next()){
				dRemainCorp1 = rs.getDouble("confeeremain");
				dRemainCorp3 = rs.getDouble("feeremaincorp");
				sPayDate = rs.getString("paydate");//上一期还款时间
			}else{
				// With no earlier term, the same disbursement values as at term 1 are used.
				LBClass.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LBClass.getPutOutNo(),"Loan", conn));
				dRemainCorp1 = AcctFeeInfo.getFeeAmtByType(LBClass, "01");//账户管理费
				dRemainCorp3 = LBClass.getFeeTolValue();//费用总额
				sPayDate = LBClass.getPutOutDate();//利息计算起始日
			}
			rs.close();
			ps.close();
		}
		// The second read requires status '0' and type '21', so a bill already posted adds
		// nothing.
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,"
				+ "AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		if(rs.next()){		
			//准备生成流水参数
			sBillNo  = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			sSerialNo = TransCode+BillNo;
			hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			// AccDate comes from the source bill, not from the parameter.
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs.getInt("STerm"));
			// Term is set to STerm as well, for the early-repayment calculator.
			hmInputParaPool = SetInputPara(hmInputParaPool,"Term",rs.getInt("STerm"));
			// BillType '06' is fixed, whatever the source bill carries.
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","06");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",rs.getString("SendDate"));
	        // Raises the loan's early-repayment count by one; the new count becomes the bill's
	        // AheadNum.
	        LBClass.setAheadNum(LBClass.getAheadNum() + 1);
            hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",LBClass.getAheadNum());
            // The loan attributes come from the balance loaded earlier from the bill's loan
            // number.
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
            hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
            // Pay and Actual interest and principal are copied from the type '21' bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInte",rs.getDouble("PayInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",rs.getDouble("ActualInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmount1",rs.getDouble("PayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());   
            // The late fee on the bill goes in both as Poundage and as LateFeeAmt below.
            hmInputParaPool = SetInputPara(hmInputParaPool,"Poundage",rs.getDouble("Poundage"));//滞纳金金额
            hmInputParaPool = SetInputPara(hmInputParaPool,"batchserialno",rs.getString("batchserialno"));
            //渠道
      		hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",sTranSchannel); 
            // PeriodAmount1 repeats the actual fee paid on the bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
            // Days from the start date to the bill's accounting date. The monthly deferred value,
            // fee interest and fee amount below are prorated as value / 30 * days; for example,
            // 90.00 over 15 days gives 45.00.
            int iDays = DateTools.getDays(sPayDate, rs.getString("AccDate"));// 获取两天相隔天数
            // Kept unrounded for the PayDeferFee subtraction below; MonyInte gets the rounded
            // copy.
            double dRemainInte1 = dFeeDeferredvalue/30*iDays;//递延利息
            hmInputParaPool = SetInputPara(hmInputParaPool,"MonyInte",NumberTools.round(dRemainInte1, 2));//递延利息
            // Example: fee interest 60.00 over 15 days gives 30.00.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayMonyInte",NumberTools.round(dFeeInte/30*iDays, 2));
            // ConFeeInte is the remaining confee, not prorated.
            hmInputParaPool = SetInputPara(hmInputParaPool,"ConFeeInte",NumberTools.round(dRemainCorp1, 2));
            //递延费余额
    		double dMonyCorpBalance = 0.0;
    		// The balance map covers all subjects of the loan.
    		HashMap hmBalance = LedgerGeneral.getBalance(LBClass.getPutOutNo(),conn);
    		if(hmBalance.size()>0){
    			// Top business type 020 under this bank code keeps its deferred balance on subject
    			// 240103002; all others use 240101002. The balance stays 0 when the loan has no
    			// ledger balances.
    			if("020".equals(LBClass.getTopBusinessType()) 
    					&& "RL20151210000001".equals(LBClass.getBankCodeNo())){
    				dMonyCorpBalance = (Double)hmBalance.get("240103002");
    			}else{
    				// The value is unboxed straight from the map.
    				dMonyCorpBalance = (Double)hmBalance.get("240101002");
    			}
    		}
		    // Deferred-fee principal is the deferred balance minus the prorated deferred interest,
		    // e.g. 600.00 - 45.00 = 555.00.
		    hmInputParaPool = SetInputPara(hmInputParaPool,"PayDeferFee",NumberTools.round(dMonyCorpBalance-dRemainInte1, 2));//递延费本金
            // PayFeeInte repeats the PayMonyInte figure under a second key.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeInte",NumberTools.round(dFeeInte/30*iDays, 2));
            // PayFeeCorp is the remaining fee principal, or the fee total when the disbursement
            // values are used.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeCorp",NumberTools.round(dRemainCorp3, 2));
            // LateFeeAmt is the bill's Poundage, unrounded.
            hmInputParaPool = SetInputPara(hmInputParaPool,"LateFeeAmt",rs.getDouble("Poundage"));//滞纳金
            // Fee principal-and-interest is the late fee plus the actual fee paid on the bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
    		// Example: next-term fee 60.00 over 15 days gives 30.00.
    		hmInputParaPool = SetInputPara(hmInputParaPool,"PayPauntFeeAmt",NumberTools.round(dPayAmount/30*iDays, 2));
			// CalcAheadPay builds the type '06' bill from the complete pool.
			new CalcAheadPay().CalcBackBill(hmInputParaPool,BBClass);
		    // Set after CalcBackBill, so the bill's batch serial is the one queued.
		    BBClass.setBatchSerialNo(getStringInputPara(hmInputParaPool,"batchserialno"));
			//新增提前还款还款清单
			BBClass.InsertBackBill();
            //调用会计分录
            LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
	        //更新主类
	        BBClass.executeBatch();
	        // Sent after the bill, in the same order as the other early-repayment method.
	        LBSClass.executeBatch();
	        LBClass.executeBatch();
	        LDClass.executeBatch();
	        LGClass.executeBatch();
            //汇总余额
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
		}
		//释放资源
		BBClass.close();
        // The helpers are closed after the ledger summary.
        LBSClass.close();
        LBClass.close();
        LDClass.close();
        LGClass.close();
        // The null checks guard against a statement that was never prepared.
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
	
	/**
	 * 提前还款
	 */
	public void HandAheadPayAcc(String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// Posts the principal side of an early repayment from a pending type '21' bill: rebuilds
		// the plan, updates the bill in place and writes the ledger. Nothing is committed here.
		PreparedStatement ps = null;
		// Statement and result set for the pending-bill read.
		ResultSet rs = null;
		String sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		
		// The bill helper is opened for update because the type '21' bill is rewritten in place.
		BBClass.OpenUpdateBackBill(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		// Insert and delete are opened for both the plan and its temp copy.
		LBSClass.OpenInsertLoanBackStatus(conn);
		LBSClass.OpenDeleteLoanBackStatus(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		LBSClass.OpenDeleteLoanBackStatusTemp(conn);
		LBSClass.OpenInsertLoanBackStatusTemp(conn);
		
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		String sPutOutNo = "",sTranSchannel = ""; 
		// The principal being prepaid, compared with the loan's balances below.
		double dActualAmount3 = 0.0;
		///读取提前还款信息
		Statement stmt = conn.createStatement();
		// The first read has no status filter and only supplies the loan number, the principal and
		// the channel.
		ResultSet rs1 = stmt.executeQuery(" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  "+
				                   " from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ");
		// Only the first row is read; the fields stay empty or 0 when none is found.
		if(rs1.next()){
			sPutOutNo = rs1.getString("PutOutNo");
			dActualAmount3 = rs1.getDouble("ActualOverdueCorp");
			//渠道
			sTranSchannel = rs1.getString("TranSchannel");
		}
		rs1.close();
		stmt.close();
		//读取贷款余额
        LBClass.SetLoanBalance(sPutOutNo,conn);
        //提前还款本金大于正常余额时报错
        if(!"RL20150629000003".equals(LBClass.getLineID()) 
        		&& NumberTools.round(dActualAmount3, 2) > NumberTools.round(LBClass.getNormalBalance() + LBClass.getOverDueBalance(), 2)){
        	// The exception carries a fixed message. Both sides are rounded to 2 decimals first.
        	// Example: prepaying 10000.01 against normal 8000.00 plus overdue 2000.00 is refused,
        	// while 10000.00 passes.
        	throw new Exception("\u501f\u636e\u53f7" + sPutOutNo + "\u63d0\u524d\u8fd8\u6b3e\u672c\u91d1\u5927\u4e8e\u6b63\u5e38\u4f59\u989d\uff0c\u8bf7\u68c0\u67e5\uff01");
        }
        // The old temp copy is cleared and the current plan copied into the temp table before the
        // plan rows from AccDate are deleted. Reversing the order would copy a plan already
        // missing those rows.
        LBSClass.DeleteLoanBackStatusTemp(sPutOutNo,conn);
        // Copies the loan's current plan into the temp table, after the old copy has been removed.
        LBSClass.InsertLoanBackStatusTemp(sPutOutNo, conn);
        // Uses the AccDate parameter, not the bill's own AccDate, to decide which plan rows go.
        LBSClass.DeleteLoanBackStatus(sPutOutNo, AccDate, conn);//删除还款计划
		// The second read requires status '0', so an already posted bill inserts no new plan rows.
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,"
				+ "AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		// These deletes are queued or run before the bill is confirmed pending; when it is not,
		// nothing is inserted afterwards.
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		if(rs.next()){		
			//准备生成流水参数
			sSerialNo = TransCode+BillNo;
			// BillNo is the source number; the serial prefixes the transaction code.
			hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",BillNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs.getInt("STerm"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"Term",rs.getInt("STerm"));
			// BillType stays '21' from the source bill.
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillType",rs.getString("BillType"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",rs.getString("SendDate"));
	        LBClass.setAheadNum(LBClass.getAheadNum() + 1);
            // The raised count becomes the early-repayment number of the new plan rows and the
            // bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",LBClass.getAheadNum());
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
            hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
            // Pay and Actual interest and principal come from the type '21' bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInte",rs.getDouble("PayInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",rs.getDouble("ActualInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmount1",rs.getDouble("PayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());   
            hmInputParaPool = SetInputPara(hmInputParaPool,"Poundage",rs.getDouble("Poundage"));//滞纳金金额
            // PeriodAmount1 repeats the actual fee paid.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
            //渠道
      		hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",sTranSchannel); 
            
            double dRemainFeeInte = 0.0;//利息余额
            // Interest balance from the LAS balance set: top business type 020 under this bank
            // code uses subject 112205004, all others use 112201001. FeeInte is then the actual
            // fee paid minus this balance, e.g. 150.00 - 120.00 = 30.00.
            HashMap hmBalance = LedgerGeneral.getBalance(sPutOutNo,"LAS",conn);
            if("020".equals(LBClass.getTopBusinessType()) 
            		&& "RL20151210000001".equals(LBClass.getBankCodeNo())){
            	dRemainFeeInte = NumberTools.toDouble((Double)hmBalance.get("112205004"));//利息
            }else{
            	dRemainFeeInte = NumberTools.toDouble((Double)hmBalance.get("112201001"));//利息
            }
            //实还费用-利息余额=差异
            hmInputParaPool = SetInputPara(hmInputParaPool,"FeeInte",rs.getDouble("ActualPayAmount1")-dRemainFeeInte);
            double dAverageFeeCorp = 0.00;
            // The average deferred fee from subject 240101001 applies only to this bank code with
            // business type 1010160; everything else passes 0.
            if(LBClass.getBankCodeNo().equals("RL20150105000002") 
            		&& LBClass.getBusinessType().equals("1010160")){
            	// This reads the full balance map, not the "LAS" set used above.
            	dAverageFeeCorp = NumberTools.toDouble((LedgerGeneral.getBalance(LBClass.getPutOutNo(),conn).get("240101001")).doubleValue());
            }
            // AvgFeeAmt is 0 unless the bank code and business type match; AvgInte is always 0
            // here.
            hmInputParaPool = SetInputPara(hmInputParaPool,"AvgFeeAmt",dAverageFeeCorp);
    		hmInputParaPool = SetInputPara(hmInputParaPool,"AvgInte",0.0);
			//叙做提前还款(计算利息)
			CalcAheadPay cpClass = new CalcAheadPay();
			// CalcBackBill, CalcLoanBackStatus and CalcPreLoanBalance all read the same pool, so
			// the pool must be complete here. The new plan rows are inserted rather than updated
			// because the old ones were deleted above.
			cpClass.CalcBackBill(hmInputParaPool,BBClass);
            //修改处罚息类
			cpClass.CalcLoanBackStatus(hmInputParaPool,LBSClass);
			//更新应还
			cpClass.CalcPreLoanBalance(hmInputParaPool,LBClass);
			// The new plan rows are queued as inserts, because the old rows from AccDate were
			// deleted earlier.
			LBSClass.InsertLoanBackStatus();
			// The balance changed by CalcPreLoanBalance is queued.
			LBClass.UpdateLoanBalance();
			// The source bill is rewritten with the figures CalcBackBill placed in BBClass.
			BBClass.UpdateBackBill();
            //调用会计分录
			LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
	        //更新主类
			BBClass.executeBatch();
	        // The plan inserts go out after the bill and before the balance and ledger batches.
	        LBSClass.executeBatch();
	        LBClass.executeBatch();
	        LDClass.executeBatch();
	        LGClass.executeBatch();
            //汇总余额
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
		}
		//释放资源
		BBClass.close();
        // Closed in declaration order after the summary.
        LBSClass.close();
        LBClass.close();
        LDClass.close();
        LGClass.close();
        // The null checks guard the final close calls.
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
	
	/**
	 * 免减金归还
	 */
	public void HandFreePayAmount(String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// Posts a waiver recorded on a type '21' bill as a new bill with a fresh number; no bill
		// status filter is applied. Nothing is committed here.
		PreparedStatement ps = null;
		// Statement and result set for the type '21' bill.
		ResultSet rs = null;
		String sBillNo,sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		///准备生成流水参数
		sBillNo  = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		// The bill helper is opened for update and for insert; only InsertBackBill is called
		// below.
		BBClass.OpenUpdateBackBill(conn);
		BBClass.OpenInsertBackBill(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		// Ledger general is opened with separate update and insert statements rather than the
		// combined mode.
		LGClass.OpenUpdateLedgerGeneral(conn);
		LGClass.OpenInsertLedgerGeneral(conn);

		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		///读取提前还款信息
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"+
				"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"+
				"AccDate,SendDate,PayMoney,ActualPayMoney,"+
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"+
				"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "+
				" FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		// Only the first row is used; a missing bill posts nothing.
		if(rs.next()){			
			//准备生成流水参数
			sSerialNo = TransCode+sBillNo;
			///.设置还款清单
			hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			// AccDate comes from the source bill.
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs.getInt("STerm"));
			// Term and early-repayment number are copied from the source bill.
			hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",rs.getInt("AheadNum")); 
			// Only code 2006 (bill type 16) and code 2005 (bill type 15) set BillType and the
			// waiver amounts; any other code leaves them out of the pool.
			if(TransCode.equals("2006")){
				hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","16");	
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreePayAmount",rs.getDouble("FreePayAmount"));//免减金				
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));//咨询管理费			
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreePayCorp",rs.getDouble("FreePayCorp"));//免减金本金				
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreePayInte",rs.getDouble("FreePayInte"));//免减金利息				
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));//银行减免金本金				
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));//银行减免金利息
			}
			// At most one of the two code tests can match, so the amounts are set once.
			if(TransCode.equals("2005")){
				hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","15");		        
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreePayAmount",rs.getDouble("FreePayAmount"));//免减金
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));//咨询管理费
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreePayCorp",rs.getDouble("FreePayCorp"));//免减金本金
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreePayInte",rs.getDouble("FreePayInte"));//免减金利息
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));//银行减免金本金
				hmInputParaPool = SetInputPara(hmInputParaPool,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));//银行减免金利息
			}	
			//渠道
      		hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",rs.getString("Transchannel")); 
			// PayDate and SendDate are copied unchanged.
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",rs.getString("SendDate"));
			///读取贷款余额
	        LBClass.SetLoanBalance(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
            // The loan attributes come from the balance loaded just above.
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());   
            hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());

			// CalcAheadPay builds the waiver bill from the pool.
			CalcAheadPay cpClass = new CalcAheadPay();
			cpClass.CalcBackBill(hmInputParaPool,BBClass);
			//新增还款清单
			BBClass.InsertBackBill();
            //调用会计分录
			LedgerDeal(LDClass, LGClass, hmInputParaPool, register("BackBill",BBClass).register("LoanBalance",LBClass));
	        //更新主类
			BBClass.executeBatch();
			// The ledger batches are sent after the bill; no balance batch is sent in this method.
			LDClass.executeBatch();
	        LGClass.executeBatch();
            //汇总余额
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
		}
		//释放resource
		BBClass.close();
        // The balance helper is closed here, though it was never opened.
        LBClass.close();
        LDClass.close();
        LGClass.close();
        // The null checks guard the final close calls.
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
	
	/**
	 * 手工缴纳账户开立费 --IRR
	 */
	public void IRRHandPayConFee(String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// Posts a pending account-opening fee bill of an IRR loan as a new bill with a fresh
		// number and DeductType 'B'. Nothing is committed here.
		PreparedStatement ps = null;
		// Statement and result set for the pending fee bill.
		ResultSet rs = null;
		String sBillNo,sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		// The bill helper is opened for insert because the fee is posted as a new row.
		BBClass.OpenInsertBackBill(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		///读取账户开立费信息
		ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "+
								   " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		if(rs.next()){			
			//准备生成流水参数
			sBillNo  = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			sSerialNo = TransCode+sBillNo;
			///.设置还款清单
			hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			// DeductType 'B' here, while the non-IRR fee path uses 'S'.
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","B");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			// BillType is kept from the source bill.
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillType",rs.getString("BillType"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",rs.getString("SendDate"));
			///读取贷款余额
			LBClass.SetLoanBalance(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
            // The loan attributes come from the balance loaded above.
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            // BusinessType is set twice with the same value.
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            // DisDate from the loan is passed to the fee calculation.
            hmInputParaPool = SetInputPara(hmInputParaPool,"DisDate",LBClass.getDisDate());
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());  
            hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            // Both fee figures come from the source bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"ConsultFee",rs.getDouble("ConsultFee"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
            //渠道
	  		hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",rs.getString("transchannel"));
			// CalcLoanPay builds the fee bill from the pool.
			CalcLoanPay cpClass = new CalcLoanPay();
			cpClass.CalcBackBill(hmInputParaPool,BBClass);
			//新增账户开立费还款清单
			BBClass.InsertBackBill();
			// The balance update is queued after the new bill.
			LBClass.UpdateLoanBalance();
            //调用会计分录
			LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
	        //更新主类
			BBClass.executeBatch();
	        // Sent after the bill and before the two ledger batches.
	        LBClass.executeBatch();
	        LDClass.executeBatch();
	        LGClass.executeBatch();
            //汇总余额
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
		}
		//释放resource
		BBClass.close();
        // Closed after the summary.
        LBClass.close();
        LDClass.close();
        LGClass.close();
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
	
	/**
	 * 手工缴纳账户开立费 --非IRR
	 */
	public void HandPayConFee(String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// Updates the pending fee bill in place, after refusing it when the subject named in
		// InteSubjectNo holds less than the actual fee. Nothing is committed here.
		PreparedStatement ps = null;
		// Statement and result set for the pending fee bill.
		ResultSet rs = null;
		String sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		// The bill helper is opened for update because the fee bill keeps its number.
		BBClass.OpenUpdateBackBill(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		///读取账户开立费信息
		ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "+
								   " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		// Bound by the given number; the status must be '0'.
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		if(rs.next()){
			// The subject comes from the bill's own InteSubjectNo column. Example: a balance of
			// 150.00 allows a fee of 150.00, while 150.01 throws.
			if(checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn)){
				// Fixed message; nothing is rolled back here.
				throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
			}
			// Only the serial gets the code prefix; BillNo stays unchanged for UpdateBackBill.
			sSerialNo = TransCode+BillNo;
			///.设置还款清单
			hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",BillNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			// DeductType 'S' marks the non-IRR fee path.
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillType",rs.getString("BillType"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",rs.getString("SendDate"));
			///读取贷款余额
			LBClass.SetLoanBalance(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
            // The loan attributes come from the balance loaded above.
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"DisDate",LBClass.getDisDate());
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());  
            hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            // Both fee figures come from the source bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"ConsultFee",rs.getDouble("ConsultFee"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
            //渠道
	  		hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",rs.getString("transchannel"));
			// CalcLoanPay fills BBClass from the pool.
			CalcLoanPay cpClass = new CalcLoanPay();
			cpClass.CalcBackBill(hmInputParaPool,BBClass);
			//修改账户开立费还款清单
			BBClass.UpdateBackBill();
			LBClass.UpdateLoanBalance();
            //调用会计分录
			LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
	        //更新主类
			BBClass.executeBatch();
	        // The ledger batches are sent after the bill.
	        LDClass.executeBatch();
	        LGClass.executeBatch();
            //汇总余额
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
		}
		//释放resource
		BBClass.close();
        // The ledger helpers are closed after the bill helper.
        LDClass.close();
        LGClass.close();
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
	
	/**
	 * 手工缴纳账户开立费（提前还款生成） BillType='00' --IRR
	 */
	public void IRRHandPrePayConFee(String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// Reads a bill already settled (status '1') and inserts a type '00' bill whose bill number
		// and serial are both TransCode+BillNo. Nothing is committed here.
		PreparedStatement ps = null;
		// Statement and result set for the settled bill.
		ResultSet rs = null;
		String sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		// The bill helper is opened for update and for insert; InsertBackBill is the call used
		// below.
		BBClass.OpenUpdateBackBill(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		BBClass.OpenInsertBackBill(conn);
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		///读取账户开立费信息
		ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "+
								   " FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		if(rs.next()){			
			//准备生成流水参数
			sSerialNo = TransCode+BillNo;
			///.设置还款清单
			hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			// Both BillNo and SerialNo are the prefixed number. Example: code "T2" and bill
			// "000078" give "T2000078".
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sSerialNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			// DeductType 'S' on this IRR early-repayment fee path.
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			// BillType '00' is fixed for the new row.
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","00");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",rs.getString("SendDate"));
			///读取贷款余额
			LBClass.SetLoanBalance(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
            // The loan attributes come from the balance loaded above.
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"DisDate",LBClass.getDisDate());
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());  
            hmInputParaPool = SetInputPara(hmInputParaPool,"ConsultFee",rs.getDouble("ConsultFee"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
            // The fee due and paid are copied for the calculator.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmount1",rs.getDouble("PayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
            //渠道
	  		hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",rs.getString("transchannel")); 
			// CalcLoanPay builds the type '00' bill from the pool.
			CalcLoanPay cpClass = new CalcLoanPay();
			cpClass.CalcBackBill(hmInputParaPool,BBClass);
			//新增账户开立费还款清单
			BBClass.InsertBackBill();
			// The balance update is queued after the new bill.
			LBClass.UpdateLoanBalance();
            //调用会计分录
			LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
	        //更新主类
			BBClass.executeBatch();
	        // The ledger batches are sent after the bill.
	        LDClass.executeBatch();
	        LGClass.executeBatch();
            //汇总余额
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
		}
		//释放resource
		BBClass.close();
        // Ledger helpers are closed after the bill helper.
        LDClass.close();
        LGClass.close();
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
		
	/**
	 * 手工缴纳账户开立费（提前还款生成） --非IRR
	 */
	public void HandPrePayConFee(String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// Updates a pending fee bill from an early repayment, after checking that both fee
		// subjects can cover it. Nothing is committed here.
		PreparedStatement ps = null;
		// Statement and result set for the pending fee bill.
		ResultSet rs = null;
		String sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		// The bill helper is opened for update; the bill keeps its number.
		BBClass.OpenUpdateBackBill(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		///读取账户开立费信息
		ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "+
								   " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		// Bound by the given number; the status must be '0'.
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		if(rs.next()){
			//检查费用科目余额
			LBClass.SetLoanBalance(rs.getString("PutOutNo"),conn);
			//该业务费用科目不同
			if("020".equals(LBClass.getTopBusinessType()) 
            		&& "RL20151210000001".equals(LBClass.getBankCodeNo())){
				// The consult fee is checked against subject 112205006 and the fee amount against
				// 112205005 for this business type and bank code. Example: a balance of 80.00
				// against a consult fee of 100.00 throws.
				if(checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),conn)){
					throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
				}
				if(checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
				}
			}else{
				// Other loans check subjects 112201006 and 112201005 in the same way.
				if(checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),conn)){
					throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
				}
				if(checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),conn)){
		        	throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
				}
			}
			//准备生成流水参数
			sSerialNo = TransCode+BillNo;
			///.设置还款清单
			hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			// BillNo is unchanged, and the serial prefixes the code.
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",BillNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillType",rs.getString("BillType"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",rs.getString("SendDate"));
			///读取贷款余额
			LBClass.SetLoanBalance(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
            // The balance loaded for the check is reloaded just above; these values come from the
            // second load.
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"DisDate",LBClass.getDisDate());
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());  
            // The fee figures are copied from the source bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"ConsultFee",rs.getDouble("ConsultFee"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmount1",rs.getDouble("PayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
            //渠道
	  		hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",rs.getString("transchannel")); 
			// CalcLoanPay fills BBClass from the pool.
			CalcLoanPay cpClass = new CalcLoanPay();
			cpClass.CalcBackBill(hmInputParaPool,BBClass);
			//修改账户开立费还款清单
			BBClass.UpdateBackBill();
			LBClass.UpdateLoanBalance();
            //调用会计分录
			LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
	        //更新主类
			BBClass.executeBatch();
	        // The ledger batches are sent after the bill.
	        LDClass.executeBatch();
	        LGClass.executeBatch();
            //汇总余额
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
		}
		//释放resource
		BBClass.close();
        // Ledger helpers are closed after the bill helper.
        LDClass.close();
        LGClass.close();
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
	
	/**
	 * 获取清算序列号
	 */
	private String getAccountNo(Connection con) throws Exception{
        // Next value of the SEQ_CLEAN sequence.
        return StringTools.getSequence(con,"SEQ_CLEAN");
    }
	
	/**
	 * 手工还款 DC（不记会计分录）
	 */
	public void HandPayAccDC(String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// Same bill, plan and balance updates as a manual repayment, but with no ledger entries;
		// the ledger summary still runs. Nothing is committed here.
		PreparedStatement ps = null;
		// Statement and result set for the pending bill.
		ResultSet rs = null;
		String sSerialNo;
		//声明分户
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		
		// No ledger helpers are opened, because this path writes no ledger entries.
		BBClass.OpenUpdateBackBill(conn);
		LBSClass.OpenUpdateSql(conn);
		LBSClass.OpenInsertLoanBackStatus(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		///读取还款清单
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate," +
													"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"+
													"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
													"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"+
													"AccDate,PayMoney,ActualPayMoney "+
													"FROM Back_Bill " +
													"WHERE BillNo=? AND BillStatus='0'");
		// Bound by the given number; the status must be '0'.
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		if(rs.next()){
			// The same guard as HandPayAcc: the bill must still fit an open plan row.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
			}
			// Only the serial gets the code prefix.
			sSerialNo = TransCode+BillNo;
			///设置入参
            hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",BillNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			// DeductType 'S', as in the manual repayment path.
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs.getInt("STerm"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",rs.getInt("AheadNum"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillType",rs.getString("BillType"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",rs.getString("SendDate"));

			///读取本金利息余额
			LBClass.SetLoanBalance(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
            // The loan attributes come from the balance loaded above.
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());                
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
            hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());
            // The bill's Pay and Actual amounts are copied for the three calculators.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInte",rs.getDouble("PayInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",rs.getDouble("ActualInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInte",rs.getDouble("PayInnerInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInte",rs.getDouble("PayOutInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInte",rs.getDouble("ActualOutInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",rs.getDouble("ActualpayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmount1",rs.getDouble("PayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayMoney",rs.getDouble("PayMoney"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
            
			// CalcBackBill, CalcLoanBackStatus and CalcLoanBalance all read the same pool, in this
			// order.
			CalcLoanPay cpClass = new CalcLoanPay();
			cpClass.CalcBackBill(hmInputParaPool,BBClass);
			cpClass.CalcLoanBackStatus(hmInputParaPool,LBSClass);
			//修改累计欠息
			cpClass.CalcLoanBalance(hmInputParaPool,LBClass);
			//更新应还
			LBSClass.UpdateSql();
			//更新还款清单
			BBClass.UpdateBackBill();
			//更新贷款台账
			LBClass.UpdateLoanBalance();
			// Bill, plan and balance are sent in this order, before the summary.
			BBClass.executeBatch();
	        LBSClass.executeBatch();
	        LBClass.executeBatch();
            //汇总余额
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
		}
		//释放resource
		BBClass.close();
        // Closed after the summary.
        LBSClass.close();
        LBClass.close();
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
	
	/**
	 * 批量扣款回款，默认渠道"10"
	 */
	public void BatchPayAcc(String TransCode,String AccDate,Connection conn) throws Exception{
		// Uses the default return channel "10".
		BatchPayAcc(TransCode,AccDate, "10", conn);
	}
	
	/**
	 * 批量扣款回款 BillType='22'
	 * @param returnChannel 账户回款渠道
	 */
	public void BatchPayAcc(String TransCode,String AccDate,String returnChannel,Connection conn) throws Exception{
		// Posts the day's deductions from Deduct_Data as type '22' bills, deleting each deduction
		// row once read, and commits every 500 posted bills. On any exception it rolls back
		// whatever is not yet committed and rethrows.
		PreparedStatement ps1 = null,ps2 = null;
		// rs1 holds the per-loan balance read, rs2 the deduction rows.
		ResultSet rs1 = null,rs2 = null;
		// The formatted AccDate text is the prefix of every bill number issued in this run.
		String sAccDate = DateTools.getStringDate(AccDate);
		// Highest existing 8-digit sequence under this date prefix. Each posted bill takes the
		// next number, so 41 becomes the prefix followed by 00000042.
		int iMaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate, 8,conn);
		String sBillNo,sSerialNo,sPutOutNo = "";
		// Collects the new bill numbers for batchUpdateInteFine and is cleared after each commit.
		ArrayList BillNoList = new ArrayList();//用于更新批量还款清单中罚息为当前状态罚息
		// Counts posted bills since the last flush.
		int iPostNum = 0;
		//声明会计分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		BackBill      BBClass 	= new BackBill();
		// A second bill helper, opened for update, exists only for batchUpdateInteFine.
		BackBill      BBClass1 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		LoanBalance   LBClass 	= new LoanBalance();
		// DD queues the deletion of each deduction row read.
		DeductData DD 			= new DeductData();//批量扣款表（Deduct_Data）
		BBClass.OpenInsertBackBill(conn);
		BBClass1.OpenUpdateBackBill(conn);
		LBSClass.OpenUpdateSql(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		// Deletions are queued, so a rollback keeps the deduction rows that were not yet
		// committed.
		DD.OpenDeleteDeductData(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		//赋初值
		HashMap hmInputParaPool = null;//入参池
		// Reused for each new loan number met in the loop.
		ps1 = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Only deduction rows with a positive total are read, and only for loans in status 0 or 1
		// without a transfer contract number. The ordering keeps each loan's terms together and in
		// term order.
		ps2 = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ " +
					" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		///读取扣款表
		rs2 = ps2.executeQuery();
		// The rollback in the catch covers the loop, the flushes and the closing calls.
		try{
			while(rs2.next()){
				// The current loan number, compared with sPutOutNo to decide whether to reload.
				String thisPutOutNo = rs2.getString("PutOutNo");
				// The balance is re-read only when the loan number changes. Between reads, LBClass
				// carries the in-memory changes CalcLoanBalance made for the previous term of the
				// same loan, so this relies on the ORDER BY PutOutNo, Sterm in ps2.
				if(sPutOutNo.equals("") || !sPutOutNo.equals(thisPutOutNo)){//同一借据只读取一次余额
					ps1.setString(1, thisPutOutNo);
					rs1 = ps1.executeQuery();
					if(rs1.next()){
						// LBClass takes its values from the selected row.
						LBClass.SetLoanBalance(rs1);
					}
					rs1.close();
					// Remembers the loan so that its following terms reuse LBClass.
					sPutOutNo = thisPutOutNo;
				}
				// A new map per row, so no key carries over from the previous term.
				hmInputParaPool = new HashMap();
                double dPayOverdueCorp = rs2.getDouble("PayOverdueCorp");
                // The Actual columns of the deduction row act as caps in the split below.
                double dActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
                double dPayInte = rs2.getDouble("PayInte");
                double dActualInte = rs2.getDouble("ActualInte");
                double dPayInnerInte = rs2.getDouble("PayInnerInte");
                double dActualInnerInte = rs2.getDouble("ActualInnerInte");
                double dPayOutInte = rs2.getDouble("PayOutInte");
                double dActualOutInte = rs2.getDouble("ActualOutInte");
                double dPayInnerInteFine = rs2.getDouble("PayInnerInteFine");
                double dActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
                double dPayOutInteFine = rs2.getDouble("PayOutInteFine");
                double dActualOutInteFine = rs2.getDouble("ActualOutInteFine");
                double dPayAmount1 = rs2.getDouble("PayAmount1");
                // The fee cap for the first step of the split.
                double dActualPayAmount1 = rs2.getDouble("ActualPayAmount1");
                // ActualAmount1 is the amount actually deducted. Rows where it is 0 post nothing
                // but are still deleted below.
                double dActualAmount1 = rs2.getDouble("ActualAmount1");//实扣金额
                // The debit account, passed on only when a bill is posted.
                String sDeductAccNo = rs2.getString("DeductAccNo");
                hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
                hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());                               
                // The Pay and current-principal figures go into the pool whether or not anything
                // was deducted.
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayCurrentCorp",rs2.getDouble("PayCurrentCorp"),false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayInte",dPayInte);
                hmInputParaPool = SetInputPara(hmInputParaPool,"ActualCurrentCorp",rs2.getDouble("ActualCurrentCorp"),false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayDefaultCorp",rs2.getDouble("PayDefaultCorp"),false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInte",dPayInnerInte,false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"ActualDefaultCorp",rs2.getDouble("ActualDefaultCorp"),false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayOverdueCorp",dPayOverdueCorp,false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInte",dPayOutInte,false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInteFine",dPayInnerInteFine,false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInteFine",dPayOutInteFine,false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID(),false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod(),false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode,false);
			    // BillType '22' for every bill of this run.
			    hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","22",false);
				hmInputParaPool = SetInputPara(hmInputParaPool,"AccountFlag",rs2.getString("AccountFlag"),false);
				hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",AccDate,false);
				hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","B",false);
				// ReturnChannel is the argument, "10" when the three-argument overload is used.
				hmInputParaPool = SetInputPara(hmInputParaPool,"ReturnChannel",returnChannel,false);//渠道
                hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",thisPutOutNo,false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs2.getInt("STerm"),false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",rs2.getInt("AheadNum"),false);
			    hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs2.getString("PayDate"),false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency(),false);
                // The secondary deduction accounts go in as empty text.
                hmInputParaPool = SetInputPara(hmInputParaPool,"DeductAccNo1","",false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"DeductAccNo2","",false);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmount1",dPayAmount1,false);
                if(dActualAmount1 > 0){//存在扣款情况
                	// The counter moves only when a bill is posted, so the numbers stay
                	// consecutive.
                	iMaxNo++;
                	// The prefix is followed by the counter padded to 8 digits with zeros.
                	sBillNo  = sAccDate+NumberTools.lPad(iMaxNo, 8, '0');
    				// The serial is the transaction code followed by the bill number.
    				sSerialNo = TransCode+sBillNo;
    				//按费用、复息、罚息、表外利息、逾期利息、利息、逾期本金的顺序分配实扣金额
    				double dRemain;
                	// The deducted amount goes to the fee first, then out fine, inner fine, out
                	// interest, inner interest, interest and overdue principal, each capped by the
                	// deduction row's own Actual column. Example: 500.00 deducted against caps of
                	// 50, 0, 20, 0, 0, 100 and 400 gives 50, 0, 20, 0, 0, 100 and 330.00. Anything
                	// left beyond overdue principal is not assigned.
                	if(dActualAmount1 > dActualPayAmount1){
                		// Example: 60.00 deducted with a fee cap of 50.00 leaves 10.00 for the
                		// fines and interest.
                		dRemain = dActualAmount1 - dActualPayAmount1;
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",dActualPayAmount1);
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",dActualAmount1);
                		dRemain = 0.0;
                	}
                	if(dRemain > dActualOutInteFine){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInteFine",dActualOutInteFine);
                		dRemain = dRemain - dActualOutInteFine;
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInteFine",dRemain);
                		dRemain = 0.0;
                	}
                	if(dRemain > dActualInnerInteFine){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInteFine",dActualInnerInteFine);
                		dRemain = dRemain - dActualInnerInteFine;
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInteFine",dRemain);
                		dRemain = 0.0;
                	}
                	if(dRemain > dActualOutInte){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInte",dActualOutInte);
                		dRemain = dRemain - dActualOutInte;
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInte",dRemain);
                		dRemain = 0.0;
                	}
                	if(dRemain > dActualInnerInte){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInte",dActualInnerInte);
                		dRemain = dRemain - dActualInnerInte;
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInte",dRemain);
                		dRemain = 0.0;
                	}
                	if(dRemain > dActualInte){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",dActualInte);
                		dRemain = dRemain - dActualInte;
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",dRemain);
                		dRemain = 0.0;
                	}
                	// Overdue principal is the last step; no remainder is carried past it.
                	if(dRemain > dActualOverdueCorp){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",dActualOverdueCorp);
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",dRemain);
                	}
                	// BillNo, SerialNo and DeductAccNo are set only when a bill is posted.
                	hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo,false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo,false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"DeductAccNo",sDeductAccNo,false);
                    // This is the principal balance at this row, after the in-memory changes made
                    // by earlier terms of the same loan.
                    hmInputParaPool = SetInputPara(hmInputParaPool,"LoanBalance",LBClass.getNormalBalance()+LBClass.getOverDueBalance(),false);
                    // OverDueInte is the current unpaid fine on the deduction row.
                    hmInputParaPool = SetInputPara(hmInputParaPool,"OverDueInte",rs2.getDouble("OverDueInte"),false);//当前未还款罚息
                    //计算还款金额
    				CalcLoanPay cpClass = new CalcLoanPay();
    				// CalcBackBill fills BBClass for this row before the plan and balance
    				// calculations.
    				cpClass.CalcBackBill(hmInputParaPool,BBClass);
    				//修改处罚息类
    				cpClass.CalcLoanBackStatus(hmInputParaPool,LBSClass);
    				// CalcLoanBalance changes LBClass in memory, and the next term of the same
    				// loan starts from those changes because LBClass is not reloaded.
    				cpClass.CalcLoanBalance(hmInputParaPool,LBClass);
                    // LedgerDeal runs before the bill is queued and reads BBClass as CalcBackBill
                    // filled it.
                    LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
                    // The bill is queued on the insert helper.
                    BBClass.InsertBackBill();//新增还款清单
                    //修改还款状态
                    LBSClass.UpdateSql();
                    //修改台账余额
            	    LBClass.UpdateLoanBalance();
            	    //加入批量更新队列中(最后批量更新逾期利息)
            	    BillNoList.add(sBillNo);
            	    // Only posted bills count toward the flush.
            	    iPostNum++;
                }
                //删除扣款数据
                DD.DeleteDeductData(thisPutOutNo,
										getIntInputPara(hmInputParaPool,"STerm"),
										getIntInputPara(hmInputParaPool,"AheadNum"),
										rs2.getString("AccountFlag"));
                // Only posted bills count toward the 500. Rows with nothing deducted are deleted
                // from Deduct_Data but never trigger a flush. At 500, every queued batch is sent,
                // the fines of the listed bills are updated and the work is committed, so a later
                // exception rolls back only the rows since the last commit.
                if(iPostNum >= 500){
                	// The counter resets before the flush, so the next 500 posted bills start a
                	// new chunk.
                	iPostNum = 0;
        	        // The new bills are sent before batchUpdateInteFine runs, because that update
        	        // works on the bill numbers collected in BillNoList.
        	        BBClass.executeBatch();
        	        // Plan, balance, deletions and ledger go out in this order after the bills.
        	        LBSClass.executeBatch();
        	        LBClass.executeBatch();
        	        DD.executeBatch();
        	        LDClass.executeBatch();
        	        LGClass.executeBatch();
        	        //批量更新还款清单
        			BBClass1.batchUpdateInteFine(BillNoList,conn);
        			//提交批量数据
        			conn.commit();
        			//清空更新信息
        			BillNoList.clear();
                }
			}
	        // Final flush for the rows after the last multiple of 500, in the same order as inside
	        // the loop.
	        BBClass.executeBatch();
			// The last chunk is sent in the same order as inside the loop.
			LBSClass.executeBatch();
			LBClass.executeBatch();
			DD.executeBatch();
			LDClass.executeBatch();
	        LGClass.executeBatch();
			//批量更新还款清单
			BBClass1.batchUpdateInteFine(BillNoList,conn);
			//清空更新信息
			BillNoList.clear();
			//提交批量数据
			conn.commit();
			//释放资源
			BBClass.close();
			// Both bill helpers are closed after the final commit.
			BBClass1.close();
	        LBSClass.close();
	        LBClass.close();
	        DD.close();
	        LDClass.close();
	        LGClass.close();
			// The result sets and statements are closed after the helpers.
			rs2.close();
	        ps1.close();
	        ps2.close();
		}catch(Exception e){
			// Rolls back everything since the last commit and rethrows the original exception.
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 流贷批量归还 BillType='11'
	 */
	public void BatchPayAccLF(String TransCode,String AccDate,Connection conn) throws Exception{
		// Posts the fee due today on trans mode 2 loans as type '11' bills, committing every 500
		// bills and rolling back the rest on error.
		PreparedStatement ps1 = null,ps2 = null;
		// rs1 holds the balance read, rs2 the plan rows due today.
		ResultSet rs1 = null,rs2 = null;
		String sAccDate = DateTools.getStringDate(AccDate);
		// Numbering continues from the highest existing number under the date prefix.
		int iMaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate, 8,conn);
		String sBillNo,sSerialNo,sPutOutNo = "";
		// Collects the new bill numbers for batchUpdateInteFine.
		ArrayList BillNoList = new ArrayList();//用于更新批量还款清单中罚息为当前状态罚息
		int iPostNum = 0;
		//声明会计分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		BackBill      BBClass 	= new BackBill();
		// A second bill helper, opened for update, is used only for batchUpdateInteFine.
		BackBill      BBClass1 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		LoanBalance   LBClass 	= new LoanBalance();
		BBClass.OpenInsertBackBill(conn);
		BBClass1.OpenUpdateBackBill(conn);
		LBSClass.OpenUpdateSql(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		//赋初值
		HashMap hmInputParaPool = null;//入参池
		// The balance read is limited to trans mode 2, matching the plan query.
		ps1 = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// Plan rows due exactly on AccDate for trans mode 2 loans in status 0, 1 or 10 with no
		// commonflag. The query has no ORDER BY, so rows of one loan need not be adjacent, and a
		// loan seen again later is read again.
		ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		// Only plan rows whose paydate equals AccDate are selected.
		ps2.setString(1,AccDate);
		rs2 = ps2.executeQuery();
		try{
			while(rs2.next()){
				String thisPutOutNo = rs2.getString("PutOutNo");
				// Reloads when the loan number changes from the previous row.
				if(sPutOutNo.equals("") || !sPutOutNo.equals(thisPutOutNo)){//同一借据只读取一次余额
					ps1.setString(1, thisPutOutNo);
					rs1 = ps1.executeQuery();
					if(rs1.next()){
						// LBClass takes its values from the loan row.
						LBClass.SetLoanBalance(rs1);
					}
					rs1.close();
					sPutOutNo = thisPutOutNo;
				}
				// A new map per plan row.
				hmInputParaPool = new HashMap();
                double dPayOverdueCorp = rs2.getDouble("PayOverdueCorp");
                double dActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
                double dPayInte = rs2.getDouble("PayInte");
                double dActualInte = rs2.getDouble("ActualInte");
                double dPayInnerInte = rs2.getDouble("PayInnerInte");
                double dActualInnerInte = rs2.getDouble("ActualInnerInte");
                double dPayOutInte = rs2.getDouble("PayOutInte");
                double dActualOutInte = rs2.getDouble("ActualOutInte");
                double dPayInnerInteFine = rs2.getDouble("PayInnerInteFine");
                double dActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
                double dPayOutInteFine = rs2.getDouble("PayOutInteFine");
                double dActualOutInteFine = rs2.getDouble("ActualOutInteFine");
                double dPayAmount1 = rs2.getDouble("PayAmount1");
                // The plan row's Actual columns act as caps in the split below.
                double dActualPayAmount1 = rs2.getDouble("ActualPayAmount1");
                hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
                hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());                               
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayInte",dPayInte);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInte",dPayInnerInte);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInte",dPayOutInte);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayOverdueCorp",dPayOverdueCorp);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInteFine",dPayInnerInteFine);
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInteFine",dPayOutInteFine);
                hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
                hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
                hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			    // BillType '11' for every bill of this run.
			    hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","11");
				hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",AccDate);
				hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","B");
                hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",thisPutOutNo);
                hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs2.getInt("STerm"));
                hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",rs2.getInt("AheadNum"));
			    hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs2.getString("PayDate"));
                hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
                hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmount1",dPayAmount1);
                hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());   
                hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
                // SendDate is the current date-time text.
                hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",StringFunction.getTodayNow());//系统当前时间
                
                //剩余期数平均递延费
                double dPayDai = 0.00;
                // Average deferred fee is the subject 240101001 balance divided by the remaining
                // terms, for this bank code and business type only. With no remaining terms it
                // stays 0. Example: 1200.00 with 12 terms at term 8 gives 1200 / 4 = 300.00.
                if("RL20150105000002".equals(LBClass.getBankCodeNo()) && "1010160".equals(LBClass.getBusinessType()) ){
                    double dMonyCorpBalance = NumberTools.toDouble((LedgerGeneral.getBalance(LBClass.getPutOutNo(),conn).get("240101001")).doubleValue());
                    // Remaining terms are the loan's term count minus this row's term.
                    int iTerms = LBClass.getCTerm()-rs2.getInt("STerm");//剩余期数
                    // The business type is tested again here, and a zero term count is skipped
                    // before dividing.
                    if(LBClass.getBusinessType().equals("1010160") && iTerms != 0){
                    	dPayDai = dMonyCorpBalance/iTerms;
	                }
                }	
                // AvgFeeAmt is 0 for every other bank code or business type.
                hmInputParaPool = SetInputPara(hmInputParaPool,"AvgFeeAmt",dPayDai);
                // Only rows with a fee due are posted. The fee due is the amount spread over fee,
                // fines, interest and overdue principal below, each capped by the row's own Actual
                // column.
                if(dPayAmount1 > 0){
                	// The counter moves only for posted bills.
                	iMaxNo++;
                	sBillNo  = sAccDate+NumberTools.lPad(iMaxNo, 8, '0');
    				sSerialNo = TransCode+sBillNo;
    				//按费用、复息、罚息、表外利息、逾期利息、利息、逾期本金的顺序分配金额
    				double dRemain;
                	// The fee due is the amount split here. Example: fee due 100.00 with
                	// ActualPayAmount1 60.00 puts 60.00 on the fee and passes 40.00 on to the
                	// fines and interest.
                	if(dPayAmount1 > dActualPayAmount1){
                		dRemain = dPayAmount1 - dActualPayAmount1;
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",dActualPayAmount1);
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",dPayAmount1);
                		dRemain = 0.0;
                	}
                	if(dRemain > dActualOutInteFine){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInteFine",dActualOutInteFine);
                		dRemain = dRemain - dActualOutInteFine;
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInteFine",dRemain);
                		dRemain = 0.0;
                	}
                	if(dRemain > dActualInnerInteFine){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInteFine",dActualInnerInteFine);
                		dRemain = dRemain - dActualInnerInteFine;
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInteFine",dRemain);
                		dRemain = 0.0;
                	}
                	if(dRemain > dActualOutInte){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInte",dActualOutInte);
                		dRemain = dRemain - dActualOutInte;
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInte",dRemain);
                		dRemain = 0.0;
                	}
                	if(dRemain > dActualInnerInte){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInte",dActualInnerInte);
                		dRemain = dRemain - dActualInnerInte;
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInte",dRemain);
                		dRemain = 0.0;
                	}
                	if(dRemain > dActualInte){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",dActualInte);
                		dRemain = dRemain - dActualInte;
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",dRemain);
                		dRemain = 0.0;
                	}
                	// Overdue principal is the last step; any remainder is dropped.
                	if(dRemain > dActualOverdueCorp){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",dActualOverdueCorp);
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",dRemain);
                	}
                	// BillNo and SerialNo are set only for posted bills.
                	hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);           
                	//计算还款金额
    				CalcLoanPay cpClass = new CalcLoanPay();
    				// CalcLoanBackStatus is not called in this method; only the bill and the
    				// balance are calculated.
    				cpClass.CalcBackBill(hmInputParaPool,BBClass);
    				// Updates LBClass in memory; a loan seen again without reloading starts from
    				// these values.
    				cpClass.CalcLoanBalance(hmInputParaPool,LBClass);
                    // LedgerDeal reads the bill as CalcBackBill filled it.
                    LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
                    BBClass.InsertBackBill();//新增还款清单
                    //修改还款状态
                    LBSClass.UpdateSql();
                    //修改台账余额
            	    LBClass.UpdateLoanBalance();
            	    //加入批量更新队列中(最后批量更新逾期利息)
            	    BillNoList.add(sBillNo);
            	    // Only posted bills count toward the flush.
            	    iPostNum++;
                }
                // Sends every batch and commits after each 500 posted bills, as in BatchPayAcc.
                if(iPostNum >= 500){
                	// The counter resets before the flush.
                	iPostNum = 0;
        	        BBClass.executeBatch();
        	        // Plan and balance updates follow the bills, then the ledger batches.
        	        LBSClass.executeBatch();
        	        LBClass.executeBatch();
        	        LDClass.executeBatch();
        	        LGClass.executeBatch();
        	        //批量更新还款清单
        			BBClass1.batchUpdateInteFine(BillNoList,conn);
        			//提交批量数据
        			conn.commit();
        			//清空更新信息
        			BillNoList.clear();
                }
			}
	        BBClass.executeBatch();
			// The last chunk is sent in the same order as inside the loop.
			LBSClass.executeBatch();
			LBClass.executeBatch();
			LDClass.executeBatch();
	        LGClass.executeBatch();
			//批量更新还款清单
			BBClass1.batchUpdateInteFine(BillNoList,conn);
			//清空更新信息
			BillNoList.clear();
			//提交批量数据
			conn.commit();
			//释放资源
			BBClass.close();
			// Both bill helpers are closed after the final commit.
			BBClass1.close();
	        LBSClass.close();
	        LBClass.close();
	        LDClass.close();
	        LGClass.close();
			rs2.close();
	        ps1.close();
	        ps2.close();
		}catch(Exception e){
			// Rolls back everything since the last commit and rethrows.
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 信用证/信用卡批量还款 BillType='11'
	 */
	public void BatchPayAccSZ(String TransCode,String PutOutNO, HashMap<String, String> hmData,String BatchDate,Connection conn) throws Exception{
		// Posts one term of one mode 3 or 4 loan as type '11' bills, one per matching plan row,
		// with amounts from the row's dc columns. Commits every 500 rows and at the end, and rolls
		// back on error.
		PreparedStatement ps1 = null,ps2 = null;
		// rs1 holds the balance read, rs2 the plan rows of the requested term.
		ResultSet rs1 = null,rs2 = null;
		// The three values are read from hmData by their exact keys.
		String Sterm = DataConvert.toString(hmData.get("Sterm"));//取得期次
		String AccDate = DataConvert.toString(hmData.get("ACCDATE"));//取得入账日期
		String channel = DataConvert.toString(hmData.get("TranSchannel"));//渠道
		String sAccDate = DateTools.getStringDate(AccDate);//格式化日期
		// Numbering continues from the highest existing number under the date prefix.
		int iMaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate, 8,conn);
		int iPostNum = 0;
		//声明会计分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		BackBill      BBClass 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		LoanBalance   LBClass 	= new LoanBalance();
		BBClass.OpenInsertBackBill(conn);
		LBSClass.OpenUpdateSql(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		// The balance read is limited to trans modes 3 and 4.
		ps1 = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// Only the requested term of the requested loan is read.
		ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		// Sterm is bound as text.
		ps2.setString(1,Sterm);
		ps2.setString(2,PutOutNO);
		rs2 = ps2.executeQuery();
		try{
			// Each plan row, usually one per term and early-repayment number, becomes one bill.
			while(rs2.next()){
				String thisPutOutNo = rs2.getString("PutOutNo");
					//读取贷款余额
					ps1.setString(1, thisPutOutNo);
					// The balance is read again for every row; nothing is cached between rows.
					rs1 = ps1.executeQuery();
					if(rs1.next()){
						LBClass.SetLoanBalance(rs1);
					}
					rs1.close();
					// Every row read consumes a number.
					iMaxNo++;
				    String sBillNo  = sAccDate+NumberTools.lPad(iMaxNo, 8, '0');
				    String sSerialNo = TransCode+sBillNo;
				    
				    // A new map per row.
				    HashMap hmInputParaPool = new HashMap();//入参池
					// BillNo and SerialNo come first here, before the loan attributes.
					hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
				    hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
				    hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
				    hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());                               
				    hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
				    hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
				    hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
				    // BillType '11' for every bill of this run.
				    hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","11");
					hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",AccDate);
					hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","B");
				    hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",thisPutOutNo);
				    hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs2.getInt("STerm"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",rs2.getInt("AheadNum"));
					hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs2.getString("PayDate"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
				    hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());   
				    hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
				    // SendDate is the current date-time text.
				    hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",StringFunction.getTodayNow());//系统当前时间
				    //信用证/信用卡还款
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayCorp",rs2.getDouble("dcPayCorp"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualCorp",rs2.getDouble("dcActualCorp"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayInte",rs2.getDouble("dcPayInte"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualInte",rs2.getDouble("dcActualInte"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayInnerFine",rs2.getDouble("dcPayInnerFine"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualInnerFine",rs2.getDouble("dcActualInnerFine"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayOutFine",rs2.getDouble("dcPayOutFine"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualOutFine",rs2.getDouble("dcActualOutFine"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayDate",rs2.getString("dcPayDate"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcStatus",rs2.getString("dcStatus"));
				    //渠道
				    hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",channel); 
					//计算还款金额
					new CalcLoanPay().CalcBackBill(hmInputParaPool,BBClass);
                    // LedgerDeal reads the bill that CalcBackBill just filled.
                    LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
                    // The bill, the plan row and the balance are queued for every row.
                    BBClass.InsertBackBill();//新增还款清单
                    LBSClass.UpdateSql();
                    LBClass.UpdateLoanBalance();
                
                // Every row read posts a bill, so each one counts toward the 500.
                if(++iPostNum >= 500){
                	iPostNum = 0;
        	        // Bills, plan, balance and ledger are sent in this order before the commit.
        	        BBClass.executeBatch();
        	        LBSClass.executeBatch();
        	        LBClass.executeBatch();
        	        LDClass.executeBatch();
        	        LGClass.executeBatch();
        			//提交批量数据
        			conn.commit();
                }
			}
	        // The final flush covers the rows after the last multiple of 500.
	        BBClass.executeBatch();
			LBSClass.executeBatch();
			LBClass.executeBatch();
			LDClass.executeBatch();
	        LGClass.executeBatch();
			// The final commit happens even when no row was read.
			conn.commit();
			//释放资源
			BBClass.close();
	        // Closed after the final commit.
	        LBSClass.close();
	        LBClass.close();
	        LDClass.close();
	        LGClass.close();
			rs2.close();
	        ps1.close();
	        ps2.close();
		}catch(Exception e){
			// Rolls back everything since the last commit and rethrows.
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * IRR批量还款 BillType='04'
	 */
	public void IRRBatchPayAccSZ(String TransCode,String PutOutNO, HashMap<String, String> hmData,String BatchDate,Connection conn) throws Exception{
		// Same as BatchPayAccSZ for any trans mode, with bill type '04' and PayCorpInte set to dc
		// principal plus dc interest. It commits conn and rolls it back on error, which ends any
		// transaction the caller had open.
		PreparedStatement ps1 = null,ps2 = null;
		// rs1 holds the balance read, rs2 the plan rows of the requested term.
		ResultSet rs1 = null,rs2 = null;
		// The three values are read from hmData, which execute takes from the pool's deductAmt
		// entry.
		String Sterm = DataConvert.toString(hmData.get("Sterm"));//取得期次
		String AccDate = DataConvert.toString(hmData.get("ACCDATE"));//取得入账日期
		String channel = DataConvert.toString(hmData.get("TranSchannel"));//渠道
		String sAccDate = DateTools.getStringDate(AccDate);//格式化日期
		// Numbering continues from the highest existing number under the date prefix.
		int iMaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate, 8,conn);
		int iPostNum = 0;
		//声明会计分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		BackBill      BBClass 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		LoanBalance   LBClass 	= new LoanBalance();
		BBClass.OpenInsertBackBill(conn);
		LBSClass.OpenUpdateSql(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		// Ledger general rows are opened for update only here, not for the combined
		// update-and-insert used by the other batches.
		LGClass.OpenUpdateLedgerGeneral(conn);
		// No trans-mode filter on the balance read.
		ps1 = conn.prepareStatement("Select * From Loan_Balance Where PutOutNo = ? ");
		// No trans-mode filter on the plan read either; only the loan status and commonflag
		// restrict it.
		ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and ls.sterm=? and ls.putoutno=?  ");
		ps2.setString(1,Sterm);
		ps2.setString(2,PutOutNO);
		rs2 = ps2.executeQuery();
		try{
			while(rs2.next()){
				// The loan number of the current row, used for the balance read.
				String thisPutOutNo = rs2.getString("PutOutNo");
					//读取贷款余额
					ps1.setString(1, thisPutOutNo);
					rs1 = ps1.executeQuery();
					if(rs1.next()){
						LBClass.SetLoanBalance(rs1);
					}
					rs1.close();
					// Every row read consumes a number.
					iMaxNo++;
				    String sBillNo  = sAccDate+NumberTools.lPad(iMaxNo, 8, '0');
				    String sSerialNo = TransCode+sBillNo;
				    
				    // A new map per row.
				    HashMap hmInputParaPool = new HashMap();//入参池
					hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
				    hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
				    hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
				    hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());                               
				    hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
				    hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
				    hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
				    // BillType '04' for every bill of this run.
				    hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","04");
					hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",AccDate);
					hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","B");
				    hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",thisPutOutNo);
				    hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs2.getInt("STerm"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",rs2.getInt("AheadNum"));
					hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs2.getString("PayDate"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
				    hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());   
				    hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
				    // SendDate is the current date-time text.
				    hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",StringFunction.getTodayNow());//系统当前时间
				    // The dc pairs are the bill amounts; PayCorpInte below adds dc principal and
				    // dc interest.
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayCorp",rs2.getDouble("dcPayCorp"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualCorp",rs2.getDouble("dcActualCorp"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayInte",rs2.getDouble("dcPayInte"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualInte",rs2.getDouble("dcActualInte"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayInnerFine",rs2.getDouble("dcPayInnerFine"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualInnerFine",rs2.getDouble("dcActualInnerFine"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayOutFine",rs2.getDouble("dcPayOutFine"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcActualOutFine",rs2.getDouble("dcActualOutFine"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcPayDate",rs2.getString("dcPayDate"));
				    hmInputParaPool = SetInputPara(hmInputParaPool,"dcStatus",rs2.getString("dcStatus"));
				    //渠道
				    hmInputParaPool = SetInputPara(hmInputParaPool,"TranSchannel",channel); 
				    //应收本息
				    hmInputParaPool = SetInputPara(hmInputParaPool,"PayCorpInte",rs2.getDouble("dcPayCorp")+rs2.getDouble("dcPayInte"));
				    
					//计算还款金额
					new CalcLoanPay().CalcBackBill(hmInputParaPool,BBClass);
                    // This loop queues only the bill insert and the ledger entries; no plan or
                    // balance update is made in this method.
                    LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
                    // The bill is queued after the ledger posting has read it.
                    BBClass.InsertBackBill();//新增还款清单
                
                // Example: 1200 rows commit after the 500th and 1000th rows, and the last 200 at
                // the end.
                if(++iPostNum >= 500){
                	iPostNum = 0;
        	        // The plan and balance batches are sent in the same order as in BatchPayAccSZ.
        	        BBClass.executeBatch();
        	        LBSClass.executeBatch();
        	        LBClass.executeBatch();
        	        LDClass.executeBatch();
        	        LGClass.executeBatch();
        			//提交批量数据
        			conn.commit();
                }
			}
	        BBClass.executeBatch();
			LBSClass.executeBatch();
			LBClass.executeBatch();
			LDClass.executeBatch();
	        LGClass.executeBatch();
			// The final commit happens even when no row was read.
			conn.commit();
			//释放资源
			BBClass.close();
	        // Closed after the final commit.
	        LBSClass.close();
	        LBClass.close();
	        LDClass.close();
	        LGClass.close();
			rs2.close();
	        ps1.close();
	        ps2.close();
		}catch(Exception e){
			// Rolls back everything since the last commit and rethrows.
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 平均递延费回款与平均利息回款 BillType='02'
	 */
	public void BatchPayAvgLF(String TransCode,String BatchDate,Connection conn) throws Exception{
		// Posts the next day's deferred-fee and average-interest amounts as type '02' bills, one
		// per plan row, committing every 500 rows.
		PreparedStatement ps2 = null;
		// Only one query statement is kept for the whole run; the earliest-date statement is
		// prepared per row.
		ResultSet rs2 = null;
		// The bills' accounting date is BatchDate itself.
		String AccDate = BatchDate;
		// The formatted BatchDate forms part of every bill number.
		String sBatchDate = DateTools.getStringDate(BatchDate);//格式化日期
		// Plan rows due on the day after BatchDate are processed, while the bills carry BatchDate
		// as their accounting date.
		String dStartDate = DateTools.getRelativeDate(BatchDate, "D", 1);//开始计息日期
		String sBillNo,sSerialNo,sPutOutNo = "";
		// Counts every row read, not only rows that change amounts.
		int iPostNum = 0;
		//声明会计分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		BackBill      BBClass 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		LoanBalance   LBClass 	= new LoanBalance();
		BBClass.OpenInsertBackBill(conn);
		LBSClass.OpenUpdateSql(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		//赋初值
		HashMap hmInputParaPool = null;//入参池
        // Earliest unpaid due date up to the next day. It measures how long the loan has been
        // behind.
        String sqlPayDate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+dStartDate+"' ";
        //当天到期且尚未回款的还款计划
        ps2 = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists "+
				" (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		// The NOT EXISTS leaves out terms that already have a type '02' bill with status '1', so a
		// rerun does not pick them up again.
		ps2.setString(1, dStartDate);
		rs2 = ps2.executeQuery();
		// Supplies each bank's no-interest day count for the test below.
		GetLedgerDetailList gldList = new GetLedgerDetailList();
		try{
			while(rs2.next()){
					// Counted before the work, so the flush test below uses the running total
					// modulo 500.
					iPostNum++;
					String ldPayDate = "";//最小未结清应还日期
					PreparedStatement ldPS1 = null;
					ResultSet ldRS1 = null;
					// The statement is prepared and closed anew for every row.
					ldPS1 = conn.prepareStatement(sqlPayDate);
					ldPS1.setString(1, rs2.getString("putoutno"));
					ldRS1 = ldPS1.executeQuery();
					if(ldRS1.next()){
						// The earliest unpaid due date, read as text.
						ldPayDate = DataConvert.toString(ldRS1.getString("PayDate"));
					}
					//关闭资源
					ldRS1.close();
					ldPS1.close();
					// Falls back to dStartDate, which makes iDays 0.
					if(ldPayDate == ""){
						ldPayDate=dStartDate;
					}
					// Days from that earliest due date to the next day; compared with the bank's
					// no-interest day count below.
					int iDays = DateTools.getDays(ldPayDate, dStartDate);// 获取两天相隔天数
			    	//获取单笔借据余额
			    	LBClass.SetLoanBalance(rs2.getString("putoutno"),conn);
					// The loan number of the row, used in the pool and the bill number.
					sPutOutNo = rs2.getString("putoutno");
					int iSTerm = rs2.getInt("sterm");
					int iAheadNum = rs2.getInt("aheadnum");
					// The period's deferred value, fee interest and confee, taken from the plan
					// row unprorated.
					double dFeeDeferredvalue = rs2.getDouble("feedeferredvalue");
				    double dFeeInte = rs2.getDouble("feeinte");
				    double dConFee = rs2.getDouble("confee");
				    double dPayInte = rs2.getDouble("payinte");
					// Principal and interest due, used only for PayCorpInte.
					double dPayOverdueCorp = rs2.getDouble("payoverduecorp");
					// A new map per plan row.
					hmInputParaPool = new HashMap();
                	hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
		            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());                               
                	hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
                	hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());
		            hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
		            // BillType '02' for every bill of this run.
		            hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","02");
					hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",AccDate);
					hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","B");
					hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",sPutOutNo);
		            hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",iSTerm);
		            hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",iAheadNum);
					// PayDate is the day after BatchDate.
					hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",dStartDate);
		            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
		            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());
                    hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
		            // SendDate is the current date-time text.
		            hmInputParaPool = SetInputPara(hmInputParaPool,"SendDate",StringFunction.getTodayNow());//系统当前时间
                    // The three fee amounts are rounded to 2 decimals but not prorated.
                    hmInputParaPool = SetInputPara(hmInputParaPool,"MonyInte",NumberTools.round(dFeeDeferredvalue, 2));
                    hmInputParaPool = SetInputPara(hmInputParaPool,"PayMonyInte",NumberTools.round(dFeeInte, 2));
                    hmInputParaPool = SetInputPara(hmInputParaPool,"ConFeeInte",NumberTools.round(dConFee, 2));
                    hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
                    // PayCorpInte is due principal plus interest only for trans modes 2, 3 and 4,
                    // and 0 for any other mode.
                    if(!"2".equals(LBClass.getTransModle()) 
                    		&& !"3".equals(LBClass.getTransModle()) 
                			&& !"4".equals(LBClass.getTransModle())){
                		hmInputParaPool = SetInputPara(hmInputParaPool,"PayCorpInte",0);
                	}else{
                		hmInputParaPool = SetInputPara(hmInputParaPool,"PayCorpInte",dPayOverdueCorp+dPayInte);
                	}
                    //流水号生成
                	sBillNo  = TransCode+sBatchDate+LBClass.getPutOutNo();
					// The bill number already starts with the code, and the serial puts the code
					// in front again. Example: code "T3", date text "X" and loan "L7" give bill
					// "T3XL7" and serial "T3T3XL7".
					sSerialNo = TransCode+sBillNo;
					// BillNo and SerialNo go into the pool before CalcBackBill reads it.
					hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo);
		            hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
		            //计算还款金额
					new CalcLoanPay().CalcBackBill(hmInputParaPool,BBClass);
					//超过不计息天数时不收取计提费用
					if(iDays > gldList.getNotCalInte(LBClass.getBankCodeNo(), conn)){
						// These zeros are set after CalcBackBill has run, so they reach
						// LedgerDeal, but they were not in the pool when CalcBackBill read it.
						hmInputParaPool = SetInputPara(hmInputParaPool,"MonyInte",0);
				        hmInputParaPool = SetInputPara(hmInputParaPool,"PayMonyInte",0);
				        hmInputParaPool = SetInputPara(hmInputParaPool,"ConFeeInte",0);
					}

		            // LedgerDeal reads the pool, including any zeros set just above.
		            LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
		            // The bill is queued after the ledger posting.
		            BBClass.InsertBackBill();//新增还款清单
		            //每500条提交一次
		            if(iPostNum % 500 == 0){	
		    	        // Only the bill and the two ledger batches are sent in this method.
		    	        BBClass.executeBatch();
		    	        LDClass.executeBatch();
		    	        LGClass.executeBatch();
		    			conn.commit();
		    			// Prints the running count to standard output.
		    			System.out.println("\u5df2\u5904\u7406"+iPostNum+"\u7b14");
		            }
			}
	        // The final flush covers the rows after the last multiple of 500.
	        BBClass.executeBatch();
	        LDClass.executeBatch();
	        LGClass.executeBatch();
			//提交批量数据
			conn.commit();
			//释放资源
			BBClass.close();
	        // The plan helper is closed although no plan update is queued in this method.
	        LBSClass.close();
	        LBClass.close();
	        LDClass.close();
	        LGClass.close();
			rs2.close();
	        ps2.close();
		}catch(Exception e){
			// Rolls back everything since the last commit and rethrows.
			conn.rollback();
			throw e;
		}
	}
	/**
	 * 指定银行编号的手工还款
	 */
	public void BatchPayAcc2(String BankCodeNo,String TransCode,String BillNo, String AccDate,Connection conn) throws Exception{
		// A manual repayment limited to bills of loans under the given bank code, as in
		// HandPayAcc, but PayMoney and ActualPayMoney both come from the loan balance. Nothing is
		// committed here.
		PreparedStatement ps = null;
		// Statement and result set for the bill read.
		ResultSet rs = null;
		String sSerialNo;
		//声明分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		LoanBalance   LBClass 	= new LoanBalance();
		BackBill      BBClass 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		
		// The bill helper is opened for update; the bill keeps its number.
		BBClass.OpenUpdateBackBill(conn);
		LBSClass.OpenUpdateSql(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		//赋初值
		HashMap hmInputParaPool = new HashMap();//入参池
		///读取还款清单
		ps = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,"+
				                                    "bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,"+
													"bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney "+
													" FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		// The bank code is bound first, then the bill number.
		ps.setString(1, BankCodeNo);
		ps.setString(2, BillNo);
		rs = ps.executeQuery();
		if(rs.next()){
			// The same guard as HandPayAcc before anything is queued.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
			}
			// Only the serial gets the code prefix.
			sSerialNo = TransCode+BillNo;
			///设置入参
            hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode);
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",BillNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo);
			hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",rs.getString("AccDate"));
			// DeductType 'S', as in the manual repayment path.
			hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","S");
			hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",rs.getString("PutOutNo"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs.getInt("STerm"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",rs.getInt("AheadNum"));
			hmInputParaPool = SetInputPara(hmInputParaPool,"BillType",rs.getString("BillType"));
			// No SendDate is set on this path.
			hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs.getString("PayDate"));

			///读取本金利息余额
			LBClass.SetLoanBalance(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);
            // The loan attributes come from the balance loaded above.
            hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency());
            hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID());
            hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());                
            hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod());

            // Interest pairs from the bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInte",rs.getDouble("PayInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",rs.getDouble("ActualInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInte",rs.getDouble("PayInnerInte"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInte",rs.getDouble("ActualInnerInte"));

            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInte",rs.getDouble("PayOutInte"));

            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInte",rs.getDouble("ActualOutInte"));

            // Principal and fine pairs from the bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));

            // The fee due and paid from the bill.
            hmInputParaPool = SetInputPara(hmInputParaPool,"PayAmount1",rs.getDouble("PayAmount1"));
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));

            hmInputParaPool = SetInputPara(hmInputParaPool,"PayMoney",LBClass.getPayMoney());
            hmInputParaPool = SetInputPara(hmInputParaPool,"ActualPayMoney",LBClass.getPayMoney());
            hmInputParaPool = SetInputPara(hmInputParaPool,"TopBusinessType",LBClass.getTopBusinessType());
            hmInputParaPool = SetInputPara(hmInputParaPool,"BankCodeNo",LBClass.getBankCodeNo());
            hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());

			// CalcBackBill, CalcLoanBackStatus and CalcLoanBalance read the same pool, in this
			// order.
			CalcLoanPay cpClass = new CalcLoanPay();
			cpClass.CalcBackBill(hmInputParaPool,BBClass);
			cpClass.CalcLoanBackStatus(hmInputParaPool,LBSClass);
			//修改累计欠息
			cpClass.CalcLoanBalance(hmInputParaPool,LBClass);
			//修改应还
			LBSClass.UpdateSql();
			//更新还款清单
			BBClass.UpdateBackBill();
			// The balance update is queued after the plan and bill updates.
			LBClass.UpdateLoanBalance();
            //调用会计分录
			LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));

	        //更新主类
			BBClass.executeBatch();
	        // The plan batch is sent after the bill and before balance and ledger.
	        LBSClass.executeBatch();
	        LBClass.executeBatch();
	        LDClass.executeBatch();
	        LGClass.executeBatch();
            //汇总余额
	        new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hmInputParaPool,"PutOutNo"),conn);

	        // Only code 2401 runs CalcLoanPay2, and it does so after the ledger summary.
	        if(TransCode.equals("2401")){
	        	new CalcLoanPay2().LoanBackStatus(hmInputParaPool,conn);
	        }
		}
		//释放资源
		BBClass.close();
        // Closed after the summary and the optional CalcLoanPay2 call.
        LBSClass.close();
        LBClass.close();
        LDClass.close();
        LGClass.close();
        // The null checks guard the final close calls.
        if(rs != null)
        	rs.close();
        if(ps != null)
        	ps.close();
	}
	/**
	 * 公积金回款批量冲还 BillType='22'
	 */
	public void BatchRushPayAcc(String TransCode,String BatchDate,Connection conn) throws Exception{
		// Applies the housing-fund repayments received on BatchDate to each matched loan's unpaid
		// terms, oldest first, as type '22' bills with channel '30'; the amount used is added to
		// GJJ_CTOB. Commits every 500 fund rows; on error it rolls back uncommitted work and
		// rethrows.
		PreparedStatement ps1 = null,ps2 = null,ps3=null,ps4=null;
		// rs3 holds the fund rows, rs2 the plan rows, rs1 the balance read.
		ResultSet rs1 = null,rs2 = null,rs3=null;
		String sBatchDate = DateTools.getStringDate(BatchDate);
		// Numbering continues from the highest existing number under the BatchDate prefix.
		int iMaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sBatchDate, 8,conn);
		String sBillNo,sSerialNo,sPutOutNo = "";
		// Collects the new bill numbers for batchUpdateInteFine.
		ArrayList BillNoList = new ArrayList();//用于更新批量还款清单中罚息为当前状态罚息
		int iPostNum = 0;
		//声明会计分户
		LedgerDetail LDClass 	= new LedgerDetail();
		LedgerGeneral LGClass 	= new LedgerGeneral();
		BackBill      BBClass 	= new BackBill();
		// A second bill helper, opened for update, is used only for batchUpdateInteFine.
		BackBill      BBClass1 	= new BackBill();
		LoanBackStatus  LBSClass 	= new LoanBackStatus();
		LoanBalance   LBClass 	= new LoanBalance();
		BBClass.OpenInsertBackBill(conn);
		BBClass1.OpenUpdateBackBill(conn);
		LBSClass.OpenUpdateSql(conn);
		LBClass.OpenUpdateLoanBalance(conn);
		LDClass.OpenInsertLedgerDetail(conn);
		LGClass.OpenUpAndInLedgerGeneral(conn);
		//赋初值
		HashMap hmInputParaPool = null;//入参池
		// Reused for each new loan number.
		ps1 = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// nvl starts an empty useAmt at 0. Example: null plus 300.00 stores 300.00.
		ps4 = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Unpaid terms due on or before the loan's CalcDayInteDate, in term order so the oldest
		// periods absorb the money first.
		ps2 = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp," +
				                     "  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte," +
				                     "  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "+
				                     " from LOANBACK_STATUS ls,LOAN_BALANCE lb" +
				                     "  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? " +
				                     " and ls.PayDate <= lb.CalcDayInteDate "+
						             " order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// Available amount is PayAmt minus what earlier runs have used. A fund row is matched to
		// loans through two mapping functions joined by UNION ALL, so one loan can appear once for
		// each match.
		ps3 = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
											" From GJJ_CTOB GC,LOAN_BALANCE LB "+
											" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "+
											" and GC.InputDate = ? and GC.LoanType in('01','03') "+
											"union all "+
											" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
											" From GJJ_CTOB GC,LOAN_BALANCE LB "+
											" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "+
											" and GC.InputDate = ? and GC.LoanType in('01','03')" );
		// BatchDate is bound to both halves of the UNION ALL.
		ps3.setString(1, BatchDate);
		ps3.setString(2, BatchDate);
		///读取公积金回款
		rs3 = ps3.executeQuery();
		try{
			while(rs3.next()){
				// The loan matched to the current fund row.
				String thisPutOutNo = rs3.getString("PutOutNo");
				if(sPutOutNo.equals("") || !sPutOutNo.equals(thisPutOutNo)){//同一借据只读取一次余额
					ps1.setString(1, thisPutOutNo);
					rs1 = ps1.executeQuery();
					if(rs1.next()){
						// LBClass takes its values from the loan row.
						LBClass.SetLoanBalance(rs1);
					}
					rs1.close();
					// Remembers the loan so that consecutive fund rows for it reuse LBClass.
					sPutOutNo = thisPutOutNo;
				}
				double dPayAmountTemp = rs3.getDouble("PayAmt");//可用回款金额
				// Fund rows with nothing left are skipped before any plan row is read.
				if(dPayAmountTemp <= 0){
					// The loop moves on to the next fund row without queuing anything.
					continue;
				}
				///读取还款计划金额信息
				ps2.setString(1, thisPutOutNo);
				// The plan rows are read again for every fund row.
				rs2 = ps2.executeQuery();
				// The loop stops when the pot is exactly 0.0. The waterfall sets the pot to
				// exactly 0.0 once it runs out, so no later term is touched.
				while(rs2.next() && dPayAmountTemp != 0.0){
                    // Each component's remaining amount is Pay minus Actual on the plan row.
                    double dCurrentAmount = rs2.getDouble("PayCurrentCorp")-rs2.getDouble("ActualCurrentCorp");//正常
                    double dDefaultAmount = rs2.getDouble("PayDefaultCorp")-rs2.getDouble("ActualDefaultCorp");//呆滞
                    double dOverDueAmount = rs2.getDouble("PayOverdueCorp")-rs2.getDouble("ActualOverdueCorp");//逾期
                    double dInteAmount = rs2.getDouble("PayInte")-rs2.getDouble("ActualInte");//利息
                    double dInnerInteAmount = rs2.getDouble("PayInnerInte")-rs2.getDouble("ActualInnerInte");//逾期利息
                    double dOutInteAmount = rs2.getDouble("PayOutInte")-rs2.getDouble("ActualOutInte");//表外利息
                    double dInnerInteFine = rs2.getDouble("PayInnerInteFine")-rs2.getDouble("ActualInnerInteFine");//罚息
                    double dOutInteFine = rs2.getDouble("PayOutInteFine")-rs2.getDouble("ActualOutInteFine");//复息
                    
                    //按复息、罚息、表外利息、逾期利息、利息、逾期本金、呆滞本金、正常本金的顺序分配
                    if(dPayAmountTemp > dOutInteFine){
                    	dPayAmountTemp = dPayAmountTemp - dOutInteFine;
                    }else{
                    	// When the pot runs short, the component takes what is left and the pot is
                    	// set to exactly 0.0, so every later component becomes 0.
                    	dOutInteFine = dPayAmountTemp;
                    	dPayAmountTemp = 0.0;
                    }
                    if(dPayAmountTemp > dInnerInteFine){
                    	dPayAmountTemp = dPayAmountTemp - dInnerInteFine;
                    }else{
                    	dInnerInteFine = dPayAmountTemp;
                    	dPayAmountTemp = 0.0;
                    }
                    if(dPayAmountTemp > dOutInteAmount){
                    	dPayAmountTemp = dPayAmountTemp - dOutInteAmount;
                    }else{
                    	dOutInteAmount = dPayAmountTemp;
                    	dPayAmountTemp = 0.0;
                    }
                    if(dPayAmountTemp > dInnerInteAmount){
                    	dPayAmountTemp = dPayAmountTemp - dInnerInteAmount;
                    }else{
                    	dInnerInteAmount = dPayAmountTemp;
                    	dPayAmountTemp = 0.0;
                    }
                    if(dPayAmountTemp > dInteAmount){
                    	dPayAmountTemp = dPayAmountTemp - dInteAmount;
                    }else{
                    	dInteAmount = dPayAmountTemp;
                    	dPayAmountTemp = 0.0;
                    }
                    if(dPayAmountTemp > dOverDueAmount){
                    	dPayAmountTemp = dPayAmountTemp - dOverDueAmount;
                    }else{
                    	dOverDueAmount = dPayAmountTemp;
                    	dPayAmountTemp = 0.0;
                    }
                    if(dPayAmountTemp > dDefaultAmount){
                    	dPayAmountTemp = dPayAmountTemp - dDefaultAmount;
                    }else{
                    	dDefaultAmount = dPayAmountTemp;
                    	dPayAmountTemp = 0.0;
                    }
                    // The last step; any pot left after current principal stays in dPayAmountTemp.
                    if(dPayAmountTemp > dCurrentAmount){
                    	dPayAmountTemp = dPayAmountTemp - dCurrentAmount;
                    }else{
                    	dCurrentAmount = dPayAmountTemp;
                    	dPayAmountTemp = 0.0;	
                    }
                    
					// A new map per plan row.
					hmInputParaPool = new HashMap();
                    //获取流水号
                    iMaxNo++;
					// Every plan row that is processed consumes a number.
					sBillNo  = sBatchDate+NumberTools.lPad(iMaxNo, 8, '0');
					sSerialNo = TransCode+sBillNo;
                    hmInputParaPool = SetInputPara(hmInputParaPool,"LoanTerm",LBClass.getLoanTerm());
                    hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessType",LBClass.getBusinessType());                                                 
                    hmInputParaPool = SetInputPara(hmInputParaPool,"PayCurrentCorp",rs2.getDouble("PayCurrentCorp"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"PayInte",rs2.getDouble("PayInte"));
                    // The amounts applied are rounded to 2 decimals for the calculators.
                    hmInputParaPool = SetInputPara(hmInputParaPool,"ActualCurrentCorp",NumberTools.round(dCurrentAmount,2),false);//正常
                    hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte",NumberTools.round(dInteAmount,2));//利息
                    hmInputParaPool = SetInputPara(hmInputParaPool,"PayDefaultCorp",rs2.getDouble("PayDefaultCorp"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInte",rs2.getDouble("PayInnerInte"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"ActualDefaultCorp",NumberTools.round(dDefaultAmount,2),false);//呆滞
                    hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInte",NumberTools.round(dInnerInteAmount,2));//逾期利息
                    hmInputParaPool = SetInputPara(hmInputParaPool,"PayOverdueCorp",rs2.getDouble("PayOverdueCorp"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInte",rs2.getDouble("PayOutInte"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",NumberTools.round(dOverDueAmount,2));//逾期
                    hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInte",NumberTools.round(dOutInteAmount,2));//表外利息
                    hmInputParaPool = SetInputPara(hmInputParaPool,"PayInnerInteFine",rs2.getDouble("PayInnerInteFine"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"PayOutInteFine",rs2.getDouble("PayOutInteFine"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInteFine",NumberTools.round(dInnerInteFine,2));//罚息
                    hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInteFine",NumberTools.round(dOutInteFine,2));//复息
                    hmInputParaPool = SetInputPara(hmInputParaPool,"OrgID",LBClass.getOrgID(),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"GracePeriod",LBClass.getGracePeriod(),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"TransNo",TransCode,false);
					hmInputParaPool = SetInputPara(hmInputParaPool,"BillNo",sBillNo,false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"SerialNo",sSerialNo,false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"BillType","22",false);
					// AccountFlag is fixed to "0" for housing-fund bills.
					hmInputParaPool = SetInputPara(hmInputParaPool,"AccountFlag","0",false);
					hmInputParaPool = SetInputPara(hmInputParaPool,"AccDate",BatchDate,false);
					hmInputParaPool = SetInputPara(hmInputParaPool,"DeductType","B",false);
					// ReturnChannel "30" marks housing-fund returns.
					hmInputParaPool = SetInputPara(hmInputParaPool,"ReturnChannel","30",false);//渠道
                    hmInputParaPool = SetInputPara(hmInputParaPool,"PutOutNo",thisPutOutNo,false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"STerm",rs2.getInt("STerm"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"AheadNum",rs2.getInt("AheadNum"),false);
					hmInputParaPool = SetInputPara(hmInputParaPool,"PayDate",rs2.getString("PayDate"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"Currency",LBClass.getCurrency(),false);
                    // The three debit accounts come from the loan row in the plan query.
                    hmInputParaPool = SetInputPara(hmInputParaPool,"DeductAccNo",rs2.getString("DeductAccNo"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"DeductAccNo1",rs2.getString("DeductAccNo1"),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"DeductAccNo2",rs2.getString("DeductAccNo2"),false);
                    // The principal balance before this term's CalcLoanBalance, after the changes
                    // from earlier terms.
                    hmInputParaPool = SetInputPara(hmInputParaPool,"LoanBalance",LBClass.getNormalBalance()+LBClass.getOverDueBalance(),false);
                    hmInputParaPool = SetInputPara(hmInputParaPool,"OverDueInte",rs2.getDouble("OverDueInte"),false);//当前未还款罚息
                    hmInputParaPool = SetInputPara(hmInputParaPool,"BusinessSubType",LBClass.getBusinessSubType());
                    hmInputParaPool = SetInputPara(hmInputParaPool,"CustomerType",LBClass.getCustomerType());
                    //BankFlag：空或PAB对应0，SDB对应1
                    if("".equals(LBClass.getBankFlag()) || LBClass.getBankFlag()==null || "PAB".equals(LBClass.getBankFlag())){
                    	// Blank or "PAB" gives "0" and "SDB" gives "1"; any other value leaves
                    	// BankFlag out of the pool.
                    	hmInputParaPool = SetInputPara(hmInputParaPool,"BankFlag","0");
                    }else if(LBClass.getBankFlag().equals("SDB")){
                    	hmInputParaPool = SetInputPara(hmInputParaPool,"BankFlag","1");
                    }
                    //计算还款金额
    				CalcLoanPay cpClass = new CalcLoanPay();
    				// CalcBackBill, CalcLoanBackStatus and CalcLoanBalance read the pool with the
    				// split amounts.
    				cpClass.CalcBackBill(hmInputParaPool,BBClass);
    				//修改处罚息类
    				cpClass.CalcLoanBackStatus(hmInputParaPool,LBSClass);
    				//更新本金
    				cpClass.CalcLoanBalance(hmInputParaPool,LBClass);
    				//会计分录入参
    				hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOverdueCorp",NumberTools.round(dOverDueAmount, 2));
    				hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInte", NumberTools.round(0.0 - dOverDueAmount, 2));
    				hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInteFine",0.0);
    				hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInteFine",0.0);
    				hmInputParaPool = SetInputPara(hmInputParaPool,"ActualOutInte",0.0);
    				hmInputParaPool = SetInputPara(hmInputParaPool,"ActualInnerInte",0.0);
                    // LedgerDeal reads the rewritten values, not the split figures the calculators
                    // used.
                    LedgerDeal(LDClass, LGClass, hmInputParaPool, register("LoanBalance",LBClass).register("BackBill",BBClass));
                    // The bill is queued with the figures CalcBackBill placed in BBClass.
                    BBClass.InsertBackBill();//新增还款清单
                    //修改还款状态
                    LBSClass.UpdateSql();
                    // Each new bill number is queued for batchUpdateInteFine.
                    BillNoList.add(sBillNo);
				}
				// Closed after each fund row's plan loop.
				rs2.close();
				// The balance update is queued once per fund row, after all of that row's terms.
				LBClass.UpdateLoanBalance();//修改贷款台账
				//累计公积金已用金额
				ps4.setDouble(1,rs3.getDouble("PayAmt")-dPayAmountTemp);
				ps4.setString(2, rs3.getString("LoanNo"));
				// Queued with the other batches and sent at the next flush.
				ps4.addBatch();
                // Counts fund rows, not bills. Every 500 rows all batches, including the GJJ_CTOB
                // update, are sent and committed.
                if(++iPostNum >= 500){
                	iPostNum = 0;
        	        // Bills, plan, balance and ledger go out before the GJJ_CTOB update.
        	        BBClass.executeBatch();
        	        LBSClass.executeBatch();
        	        LBClass.executeBatch();
        	        LDClass.executeBatch();
        	        LGClass.executeBatch();
        	        // The used amounts are sent in the same flush, so they commit together with
        	        // the bills.
        	        ps4.executeBatch();
        	        //批量更新还款清单
        			BBClass1.batchUpdateInteFine(BillNoList,conn);
        			//提交批量数据
        			conn.commit();
        			//清空更新信息
        			BillNoList.clear();
                }
			}
	        // The final flush covers the fund rows after the last multiple of 500.
	        BBClass.executeBatch();
			LBSClass.executeBatch();
			LBClass.executeBatch();
			LDClass.executeBatch();
	        LGClass.executeBatch();
	        // The remaining used amounts are sent before the final commit.
	        ps4.executeBatch();
			//批量更新还款清单
			BBClass1.batchUpdateInteFine(BillNoList,conn);
			//清空更新信息
			BillNoList.clear();
			//提交批量数据
			conn.commit();
			//释放资源
			BBClass.close();
			// Both bill helpers are closed after the final commit.
			BBClass1.close();
	        LBSClass.close();
	        LBClass.close();
	        LDClass.close();
	        LGClass.close();
			// The result set and all four statements are closed after the helpers.
			rs3.close();
	        ps1.close();
	        ps3.close();
	        ps2.close();
	        ps4.close();
		}catch(Exception e){
			// Rolls back everything since the last commit, GJJ_CTOB updates included, and
			// rethrows.
			conn.rollback();
			throw e;
		}
	}
		
}
