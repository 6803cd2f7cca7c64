/*
 * Posts repayment, fee, prepayment, settlement and batch-deduction transactions for loans. Most
 * handlers read a source row, load a LoanBalance, fill a HashMap through SetInputPara, and let a
 * CalcLoanPay, CalcLoanPay2 or CalcAheadPay bean fill the bill, schedule and balance objects. They
 * then post ledger entries through LedgerDeal, flush the queued batches and refresh the general
 * ledger. The entity objects are opened on the caller's connection before use and closed at the
 * end. Small query helpers test the schedule or ledger balance so that handlers throw before
 * writing. Single-bill handlers never commit, while the batch loops commit every 500 items and
 * roll back on failure.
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
 * 还款手续费用记账处理
 */
public class TransPayHandPayConFee_250201 extends TransProvider implements TransactionImpl{
	/**
	 * Dispatches to HandPayConFee and passes channel in that method's payMode position. Whatever
	 * HandPayConFee writes stays uncommitted on conn for the caller to commit or roll back.
	 */
	public void execute(String transNo, String billNo, String transSubType,String channel, ASValuePool la,Connection conn) throws Exception {
		HandPayConFee(transNo, billNo, channel, conn); 
	}
	//(从制单表还款)检查期次是否已经还款
	public boolean check(String putoutno,int sterm,int aheadNum,double payoverduecorp,double payinte,double payinnerinte,double payoutinte,double payinnerintefine,double payoutintefine,Connection conn) throws Exception {
		// Returns false when an unsettled schedule row for this term and prepayment count still
		// has at least the paid amount outstanding in every component. Callers throw on true as a
		// likely duplicate. Example: PayInte 100, ActualInte 40, paying 60 passes.
		boolean flag = true;
		//还款数据
		String sql = "select * from LoanBack_Status where PutOutNo='"+
		             StringEscapeUtils.escapeSql(putoutno)+"' and Sterm="+sterm+" and AheadNum="+aheadNum+
		             " and PayOverdueCorp-ActualOverdueCorp>="+payoverduecorp+" and PayInte-ActualInte>="+payinte+
		             " and PayInnerInte-ActualInnerInte>="+payinnerinte+" and PayOutInte-ActualOutInte>="+payoutinte+
		             " and PayInnerInteFine-ActualInnerInteFine>="+payinnerintefine+" and PayOutInteFine-ActualOutInteFine>="+payoutintefine+
		             " and PayOffFlag='0' and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+
		             StringEscapeUtils.escapeSql(putoutno)+"' ) and aheadnum = 0) or  (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))"
		             ; 
		// Rows with AheadNum 0 qualify only when their PayDate is on or before the loan's
		// calcdayintedate in loan_balance. Rows with AheadNum 1 or more qualify when their AccDate
		// is on or before SystemConfig's business date. The doubles are appended in Java's string
		// form, so 60 appears in the SQL as 60.0.
		Statement smt = conn.createStatement();
		ResultSet rs = smt.executeQuery(sql);
		// One matching row is enough to clear the flag, and the number of matching rows makes no
		// difference.
		if(rs.next()){
			flag = false;
		}
		rs.close();
		smt.close();
		return flag;
	}
	public String checkFinsh(String putoutno,int sterm,int aheadNum,double payoverduecorp,double payinte,double payinnerinte,double payoutinte,double payinnerintefine,double payoutintefine,double payamount1,Connection conn) throws Exception {
		// Returns "0" only when the paid amounts, fee included, leave every component of that
		// schedule row at exactly 0. Example: PayInte 100, ActualInte 40, paying 60 gives
		// 100-40-60 = 0.
		String flag = "1";
		//还款数据
		String sql = "select * from LoanBack_Status where PutOutNo='"+
		             StringEscapeUtils.escapeSql(putoutno)+"' and Sterm="+sterm+" and AheadNum="+aheadNum+
		             " and PayOverdueCorp-ActualOverdueCorp-"+payoverduecorp+"=0 and PayInte-ActualInte-"+payinte+"=0"+
		             " and PayInnerInte-ActualInnerInte-"+payinnerinte+"=0 and PayOutInte-ActualOutInte-"+payoutinte+"=0"+
		             " and PayInnerInteFine-ActualInnerInteFine-"+payinnerintefine+"=0"+
		             " and PayOutInteFine-ActualOutInteFine-"+payoutintefine+"=0 and payamount1-ActualPayAmount1- "+payamount1+"=0"
		             ; 
		// Unlike check, this query also compares the fee column, PayAmount1 minus
		// ActualPayAmount1, with payamount1. It uses equality rather than >=, so a payment that
		// leaves even a small remainder on any component does not count as finished.
		Statement smt = conn.createStatement();
		ResultSet rs = smt.executeQuery(sql);
		// Any matching row is enough to return "0". The query adds no PayOffFlag or date
		// condition, so a row counts here even if it would not count in check.
		if(rs.next()){
			flag = "0";
		}
		rs.close();
		smt.close();
		// In this file the result is requested only by HandirrPayAcc, and it stores the result in
		// transFinish.
		return flag;
	}
	//该期已有服务费或管理费入账记录时返回0，否则返回1
	public String checkAGVFee(String putoutno,int sterm,int aheadNum,Connection conn) throws Exception {
		// "1" is the default and means no fee entry was found, so HandirrPayAcc may still carry
		// the deferred amount, fee interest and consult fee for the term.
		String flag = "1";
		// The hit is on any bill of the same term and prepayment count whose ledger detail, with a
		// transid starting 7003, credited either listed subject.
		String sql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putoutno)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(putoutno)+"'   and sterm="+sterm+" and aheadnum= "+aheadNum;
		
		// A plain Statement runs the assembled text. Both PutOutNo occurrences are passed through
		// escapeSql, while sterm and aheadNum are appended as numbers.
		Statement smt = conn.createStatement();
		ResultSet rs = smt.executeQuery(sql);
		if(rs.next()){
			flag = "0";
		}
		rs.close();
		smt.close();
		return flag;
	}
	public boolean checkBalance(String putoutno,String SubjectNo, double ActualConsultFee,Connection conn) throws Exception {
		// Returns false when the loan's ledger_general row for the subject has a debit plus credit
		// balance at least equal to the fee. A missing row or a short balance returns true, and
		// callers throw on true.
		boolean flag = true;
		//分户余额
		String sql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putoutno)+"'" +" and (debitbalance+creditbalance)>="+ActualConsultFee+" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'"; 
		// Example: debit 0, credit 150 and fee 120 gives 150 >= 120, so a row is found and false
		// is returned. A fee of 200 finds no row and returns true, and the handler throws.
		Statement smt = conn.createStatement();
		ResultSet rs = smt.executeQuery(sql);
		if(rs.next()){
			flag = false;
		}
		rs.close();
		smt.close();
		return flag;
	}

	/**
	 * 制单还款记账（含管理费及延递金额处理）
	 */
	public void HandirrPayAcc(String TransNO,String BillNo,String accDate,Connection conn) throws Exception
	{
		// TransSerialNo is declared but the serial used below is built directly as SerialNo from
		// TransNO and BillNo.
		String TransSerialNo="";
		// feeInte, feeCorp and cashFlow hold what the schedule row of the bill's term still owes
		// in fee interest and fee principal, and that row's cashflow. They stay 0 when no schedule
		// row matches.
		double feeInte=0;
		double feeCorp=0;
		double cashFlow = 0;
		//初始化
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账

		BackBill bb1 = new BackBill(); //制单表
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表
	
		// This variant inserts a new Back_Bill row of type '03' and only reads the source bill.
		// Its number is TransNO followed by the source BillNo.
		bb1.OpenInsertBackBill(conn);
		lbs1.OpenUpdateSql(conn);
		lbs1.OpenInsertLoanBackStatus(conn);
		lb1.OpenUpdateLoanBalance(conn) ; //贷款台账更新
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
				
		// hm is the parameter map that the Calc bean and LedgerDeal read. SetInputPara returns the
		// map, which is why every call reassigns hm.
		HashMap hm = new HashMap();
		
		// The dc-prefixed columns are read together with the ordinary amounts because the
		// cash-flow rule below sums the dc actual columns for the listed bank codes. batchserialno
		// is read here so the new bill can carry it.
		PreparedStatement PSAddAccount = conn.prepareStatement(
			    "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp," +
			              "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1," +
			              "ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine," +
			              "dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		PSAddAccount.setString(1, BillNo);
		ResultSet rsAddAccount = PSAddAccount.executeQuery();
		// Only a bill in status '0' is posted. With no match, nothing is written, and the
		// statements are still closed below.
		if(rsAddAccount.next())
		{
			// The bill's due and paid amounts go into hm under the same keys, so the bill and
			// schedule calculations see the source bill's figures unchanged.
			hm=SetInputPara(hm, "PayInte", rsAddAccount.getDouble("PayInte"));
			hm=SetInputPara(hm, "ActualInte", rsAddAccount.getDouble("ActualInte"));
			hm=SetInputPara(hm, "PayInnerInte", rsAddAccount.getDouble("PayInnerInte"));
			hm=SetInputPara(hm, "ActualInnerInte", rsAddAccount.getDouble("ActualInnerInte"));
			hm=SetInputPara(hm, "PayOverdueCorp", rsAddAccount.getDouble("PayOverdueCorp"));
			hm=SetInputPara(hm, "PayOutInte", rsAddAccount.getDouble("PayOutInte"));
			hm=SetInputPara(hm, "ActualOverdueCorp", rsAddAccount.getDouble("ActualOverdueCorp"));
			hm=SetInputPara(hm, "ActualOutInte", rsAddAccount.getDouble("ActualOutInte"));
			hm=SetInputPara(hm, "PayInnerInteFine", rsAddAccount.getDouble("PayInnerInteFine"));
			hm=SetInputPara(hm, "PayOutInteFine", rsAddAccount.getDouble("PayOutInteFine"));
			hm=SetInputPara(hm, "ActualInnerInteFine", rsAddAccount.getDouble("ActualInnerInteFine"));
			hm=SetInputPara(hm, "ActualOutInteFine", rsAddAccount.getDouble("ActualOutInteFine"));
			hm=SetInputPara(hm, "ActualPayAmount1", rsAddAccount.getDouble("ActualPayAmount1"));
			hm=SetInputPara(hm, "PayAmount1", rsAddAccount.getDouble("PayAmount1"));
			hm=SetInputPara(hm, "PayMoney", rsAddAccount.getDouble("PayMoney"));
			hm=SetInputPara(hm, "ActualPayMoney", rsAddAccount.getDouble("ActualPayMoney"));
			hm=SetInputPara(hm, "dcPayCorp", rsAddAccount.getDouble("dcPayCorp"));
			hm=SetInputPara(hm, "dcActualCorp", rsAddAccount.getDouble("dcActualCorp"));
			hm=SetInputPara(hm, "dcPayInte", rsAddAccount.getDouble("dcPayInte"));
			hm=SetInputPara(hm, "dcActualInte", rsAddAccount.getDouble("dcActualInte"));
			hm=SetInputPara(hm, "dcPayInnerFine", rsAddAccount.getDouble("dcPayInnerFine"));
			hm=SetInputPara(hm, "dcActualInnerFine", rsAddAccount.getDouble("dcActualInnerFine"));
            hm=SetInputPara(hm, "dcPayOutFine", rsAddAccount.getDouble("dcPayOutFine"));
            hm=SetInputPara(hm, "dcActualOutFine", rsAddAccount.getDouble("dcActualOutFine"));
            hm=SetInputPara(hm, "dcPayDate", rsAddAccount.getString("dcPayDate"));
            hm=SetInputPara(hm, "dcStatus", rsAddAccount.getString("dcStatus"));
            hm=SetInputPara(hm, "batchserialno",rsAddAccount.getString("batchserialno"));   
            hm=SetInputPara(hm, "TranSchannel",rsAddAccount.getString("transchannel"));       
			// The loan balance is loaded before the fee split because the bank-code tests that
			// choose the cash-flow and fine rules read lb1.getBankCodeNo().
			lb1.SetLoanBalance(rsAddAccount.getString("PutOutNo"),conn); //贷款台账数据set
            // This reads what the schedule row for the same term and prepayment count still owes.
            // Fee interest and fee principal are each reduced by the amounts already paid, and
            // cashflow is returned as stored.
            PreparedStatement PSAddAccount2 = conn.prepareStatement(
                   "select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
            PSAddAccount2.setInt(1, rsAddAccount.getInt("STerm"));
            PSAddAccount2.setString(2, rsAddAccount.getString("PutOutNo"));
            PSAddAccount2.setInt(3, rsAddAccount.getInt("AheadNum"));
            ResultSet rsAddAccount2 = PSAddAccount2.executeQuery();
            // With no matching schedule row, feeInte and feeCorp stay 0, so a full payment books
            // zero fee interest and zero fee principal.
            if(rsAddAccount2.next())
            {
            	feeInte=rsAddAccount2.getDouble("feeinte");
            	feeCorp=rsAddAccount2.getDouble("feecorp");
            	cashFlow=rsAddAccount2.getDouble("cashflow");
            }
            // The inner result set and statement are closed before the outer bill row is used
            // again, so only one extra cursor is open at a time.
            rsAddAccount2.close();
            PSAddAccount2.close();
            
            // Partial fee payment: the amount paid covers the remaining fee interest first and fee
            // principal after that. Example: paid 120 with interest 30 gives PayFeeInte 30 and
            // PayFeeCorp 90. Paid 20 gives interest 20 and principal 0.
            if(rsAddAccount.getDouble("PayAmount1")>rsAddAccount.getDouble("ActualpayAmount1"))
			{
				
				// ActualpayAmount1 is the amount paid on the bill. When it exactly equals the
				// remaining fee interest, feefinish is 0 and the else branch books the whole
				// amount as interest.
				double feefinish = rsAddAccount.getDouble("ActualpayAmount1")-feeInte;
				// A positive feefinish means the payment got past the remaining interest, so the
				// surplus becomes fee principal. Example: paid 100 with interest 0 gives
				// PayFeeInte 0 and PayFeeCorp 100.
				if(feefinish>0)
				 {
					// When no fee interest remains, the whole paid amount is booked as fee
					// principal.
					if(feeInte>0)
					{
						hm=SetInputPara(hm, "PayFeeInte", NumberTools.round(feeInte,2));
						hm=SetInputPara(hm, "ActualPayfeeInte", feeInte) ;
						hm=SetInputPara(hm, "PayFeeCorp", NumberTools.round(feefinish,2));
						hm=SetInputPara(hm, "ActualFeeCorp", feefinish) ;
					}else
					{
						hm=SetInputPara(hm, "PayFeeInte", 0); //利息部分为0
						hm=SetInputPara(hm, "ActualPayfeeInte", 0) ;
						hm=SetInputPara(hm, "PayFeeCorp", NumberTools.round(feefinish,2));
						hm=SetInputPara(hm, "ActualFeeCorp", feefinish) ;
		
					}
				 }else
				 {
					// The whole paid amount is stored unrounded as both PayFeeInte and
					// ActualPayfeeInte, unlike the positive branch, which rounds the Pay values.
					hm=SetInputPara(hm, "PayFeeInte", rsAddAccount.getDouble("ActualpayAmount1"));
					hm=SetInputPara(hm, "ActualPayfeeInte",rsAddAccount.getDouble("ActualpayAmount1")) ;
					hm=SetInputPara(hm, "PayFeeCorp",0) ;
					hm=SetInputPara(hm, "ActualFeeCorp",0) ;
				}
				// For the listed bank codes, the cash flow is the sum of the dc actual columns.
				// For all others it is overdue principal plus the three actual interest amounts.
				if("RL20160427000001".equals(lb1.getBankCodeNo())||"RL20160801000001".equals(lb1.getBankCodeNo())||"RL20160509000001".equals(lb1.getBankCodeNo()))
		            hm=SetInputPara(hm, "PayCashFlow",rsAddAccount.getDouble("dcActualCorp")+rsAddAccount.getDouble("dcActualInte")+rsAddAccount.getDouble("dcActualInnerFine")+rsAddAccount.getDouble("dcActualOutFine"));
	            else
	                hm=SetInputPara(hm, "PayCashFlow",rsAddAccount.getDouble("ActualOverdueCorp")+rsAddAccount.getDouble("ActualInte")+rsAddAccount.getDouble("ActualInnerInte")+rsAddAccount.getDouble("ActualOutInte"));

			}else 
			{
				// Full payment: the remaining fee interest and principal come from the schedule
				// rather than from the amount paid. The Pay values are rounded to 2 places and the
				// Actual values are not.
				hm=SetInputPara(hm, "PayFeeInte", NumberTools.round(feeInte,2));
				hm=SetInputPara(hm, "ActualPayfeeInte", feeInte) ;
				hm=SetInputPara(hm, "PayFeeCorp", NumberTools.round(feeCorp,2));
				hm=SetInputPara(hm, "ActualFeeCorp", feeCorp) ;
				 if("RL20160427000001".equals(lb1.getBankCodeNo())||"RL20160801000001".equals(lb1.getBankCodeNo())||"RL20160509000001".equals(lb1.getBankCodeNo()))
					hm=SetInputPara(hm, "PayCashFlow",rsAddAccount.getDouble("dcActualCorp")+rsAddAccount.getDouble("dcActualInte")+rsAddAccount.getDouble("dcActualInnerFine")+rsAddAccount.getDouble("dcActualOutFine"));
		          else
		        	hm=SetInputPara(hm, "PayCashFlow",rsAddAccount.getDouble("ActualOverdueCorp")+rsAddAccount.getDouble("ActualInte")+rsAddAccount.getDouble("ActualInnerInte")+rsAddAccount.getDouble("ActualOutInte"));
			}
			// PayFineAmt is the sum of the actual inner and outer fines under either branch of the
			// bank-code test. Example: inner 12 and outer 3 give 15.
			if("RL20160509000001".equals(lb1.getBankCodeNo())||"RL20160801000001".equals(lb1.getBankCodeNo())){
				 hm=SetInputPara(hm, "PayFineAmt",rsAddAccount.getDouble("ActualInnerInteFine")+rsAddAccount.getDouble("ActualOutInteFine"));
			}else{
			   hm=SetInputPara(hm, "PayFineAmt",rsAddAccount.getDouble("ActualInnerInteFine")+rsAddAccount.getDouble("ActualOutInteFine"));
			}
			
			// SerialNo and the new bill's BillNo key are the same string: TransNO followed by the
			// source BillNo. Posting the same source bill twice under one TransNO therefore
			// produces the same key.
			String SerialNo=TransNO+BillNo;
									
			//添加紧凑型费用对应值
			hm=SetInputPara(hm, "ManagerFeeCorp", getDoubleInputPara(hm, "ActualFeeCorp")) ;
			hm=SetInputPara(hm, "ManagerFeeInte", getDoubleInputPara(hm, "ActualPayfeeInte")) ;
			System.out.println("##########################="+getDoubleInputPara(hm, "ActualFeeCorp")) ;
			System.out.println("##########################="+getDoubleInputPara(hm, "ActualPayfeeInte")) ;
            hm=SetInputPara(hm, "TransNo", TransNO);
			hm=SetInputPara(hm, "BillNo", TransNO+BillNo) ;
			hm=SetInputPara(hm, "SerialNo", SerialNo) ;
			hm=SetInputPara(hm, "AccDate", rsAddAccount.getString("AccDate"));
			// DeductType is "B" for this inserted bill, while HandPayAcc posts its in-place update
			// with "S".
			hm=SetInputPara(hm, "DeductType", "B");
		   
			hm=SetInputPara(hm, "PutOutNo", rsAddAccount.getString("PutOutNo"));
			hm=SetInputPara(hm, "STerm", rsAddAccount.getInt("STerm")) ;
			hm=SetInputPara(hm, "AheadNum", rsAddAccount.getInt("AheadNum")) ;
			hm=SetInputPara(hm, "BillType", "03") ;
			hm=SetInputPara(hm, "PayDate", rsAddAccount.getString("PayDate")) ;
			hm=SetInputPara(hm, "SendDate", rsAddAccount.getString("SendDate")) ;			
			// Currency, org, term, business type, grace period, customer type and bank code come
			// from the loan balance, not from the bill's own Currency column.
			hm=SetInputPara(hm, "Currency", lb1.getCurrency());
			hm=SetInputPara(hm, "OrgID", lb1.getOrgID());
			hm=SetInputPara(hm, "LoanTerm", lb1.getLoanTerm());
			hm=SetInputPara(hm, "BusinessType", lb1.getBusinessType());
			hm=SetInputPara(hm, "GracePeriod", lb1.getGracePeriod());
			hm=SetInputPara(hm, "CustomerType", lb1.getCustomerType());

			hm=SetInputPara(hm, "BankCodeNo", lb1.getBankCodeNo());
			
			// These default to 0 so the keys exist when the fee conditions below are not met.
			hm=SetInputPara(hm, "MonyInte", 0);
			hm=SetInputPara(hm, "PayMonyInte", 0);
			hm=SetInputPara(hm, "ConFeeInte", 0);

			// TopBusinessType is read from the loan balance like the other loan attributes and
			// goes into the map for the ledger posting.
			hm=SetInputPara(hm, "TopBusinessType", lb1.getTopBusinessType());

			// checkFinsh receives the bill's actual amounts, so it tests whether this payment
			// exactly clears the schedule row of the term.
			String transFinish = checkFinsh(rsAddAccount.getString("PutOutNo"),rsAddAccount.getInt("STerm"),rsAddAccount.getInt("AheadNum"),rsAddAccount.getDouble("ActualOverdueCorp"),rsAddAccount.getDouble("ActualInte"),rsAddAccount.getDouble("ActualInnerInte"),rsAddAccount.getDouble("ActualOutInte"),rsAddAccount.getDouble("ActualInnerInteFine"),rsAddAccount.getDouble("ActualOutInteFine"),rsAddAccount.getDouble("ActualPayAmount1"),conn);
			
			// agvflag "1" means no fee ledger entry exists yet for the term. It is the
			// precondition for all three bank-code groups below.
			String agvflag = checkAGVFee(rsAddAccount.getString("PutOutNo"),rsAddAccount.getInt("STerm"),rsAddAccount.getInt("AheadNum"),conn);
			//查询该期的延递金额、管理费利息和咨询费
			PreparedStatement PSAddAccount5 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			PSAddAccount5.setInt(1, rsAddAccount.getInt("STerm"));
			PSAddAccount5.setString(2, rsAddAccount.getString("PutOutNo"));
			ResultSet rs5 = PSAddAccount5.executeQuery();
			double monyinte=0.0;//延递金额
			double payinte=0.0;//管理费利息
			double conFee=0.0;//咨询费
			if(rs5.next())
			{
			   monyinte = rs5.getDouble("feedeferredvalue");
			   payinte = rs5.getDouble("feeinte");
			   conFee = rs5.getDouble("confee");
			}
			rs5.close();
			PSAddAccount5.close();
            //查询未结清的最早应还日期
    		String minPayDate1 = "";
    		// The bound date is accDate, the method's third argument, not the bill's own AccDate
    		// that was stored in hm.
    		String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? " ;
    		PreparedStatement PSAdd22 = null;
    		PSAdd22 = conn.prepareStatement(sql);
    		PSAdd22.setString(1, rsAddAccount.getString("PutOutNo"));
    		PSAdd22.setString(2, accDate);
    		ResultSet rsAdd22 = PSAdd22.executeQuery();
    		if(rsAdd22.next()){
    			minPayDate1 = DataConvert.toString(rsAdd22.getString("PayDate"));
    		}
    		rsAdd22.close();
    		PSAdd22.close();
    		// When no unsettled due date is found, accDate stands in for it.
    		if(minPayDate1 == ""){
    			minPayDate1 = accDate;
    		}
			// The deferred amount, fee interest and consult fee are carried only when no fee entry
			// exists for the term and the bank code is in one of these lists. Otherwise they keep
			// the zeros set earlier.
			if("1".equals(agvflag) &&
					(lb1.getBankCodeNo().equals("RL20160427000001")||
					 lb1.getBankCodeNo().equals("RL20160509000001")||
					 lb1.getBankCodeNo().equals("RL20160801000001")||					
					 lb1.getBankCodeNo().equals("RL20160418000001")||
					 lb1.getBankCodeNo().equals("RL20141128000002")||
					 lb1.getBankCodeNo().equals("RL20150105000002")||
					 lb1.getBankCodeNo().equals("RL20160413000004")||
					 lb1.getBankCodeNo().equals("RL20150331000005")||
					 lb1.getBankCodeNo().equals("RL20160602000001")||
					 lb1.getBankCodeNo().equals("RL20151021000002")||
					 lb1.getBankCodeNo().equals("RL20151127000001")
					 )
			)
			{
				// The three amounts are rounded to 2 places and replace the zeros that were set
				// before the lookup.
				hm=SetInputPara(hm, "MonyInte",NumberTools.round(monyinte,2)) ;
				hm=SetInputPara(hm, "PayMonyInte",NumberTools.round(payinte,2)) ;
				hm=SetInputPara(hm, "ConFeeInte",NumberTools.round(conFee,2)) ;
			}
			else if(
					"1".equals(agvflag) &&
					(lb1.getBankCodeNo().equals("RL20150629000003")||
					 lb1.getBankCodeNo().equals("RL20151110000001")||
					 lb1.getBankCodeNo().equals("RL20151214000001"))
			)
			{
				// This group sets the same three keys the same way as the first group. Only the
				// list of bank codes differs.
				hm=SetInputPara(hm, "MonyInte",NumberTools.round(monyinte,2)) ;
				hm=SetInputPara(hm, "PayMonyInte",NumberTools.round(payinte,2)) ;
				hm=SetInputPara(hm, "ConFeeInte",NumberTools.round(conFee,2)) ;
			}
			else if(
					"1".equals(agvflag) &&
					(lb1.getBankCodeNo().equals("RL20151210000001"))
			)
			{
				// This group holds a single bank code and sets the same three rounded keys.
				hm=SetInputPara(hm, "MonyInte",NumberTools.round(monyinte,2)) ;
				hm=SetInputPara(hm, "PayMonyInte",NumberTools.round(payinte,2)) ;
				hm=SetInputPara(hm, "ConFeeInte",NumberTools.round(conFee,2)) ;
			}
			
			
			// CalcBackBill fills bb1 and CalcLoanIRRBackStatus fills lbs1, both from hm. They must
			// run before UpdateSql and InsertBackBill queue those objects.
			CalcLoanPay bean =  new CalcLoanPay();	
			bean.CalcBackBill(hm,bb1); // 计算制单表数据
			// batchserialno is set on bb1 directly rather than passed through the calculation.
			bb1.setBatchSerialNo(getStringInputPara(hm,"batchserialno"));
			bean.CalcLoanIRRBackStatus(hm, lbs1);  //计算还款计划表 loanbackstatus
			// UpdateSql, InsertBackBill and UpdateLoanBalance queue rows. Nothing is written until
			// the executeBatch calls after LedgerDeal.
			lbs1.UpdateSql();
			bb1.InsertBackBill();
			lb1.UpdateLoanBalance(); //贷款台账更新
			
			//分户总帐更新
			LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
			
			// This method neither commits nor rolls back. Every flushed batch stays in the
			// caller's transaction on conn.
			bb1.executeBatch();
			// The schedule, balance, ledger-detail and general-ledger batches run in this order
			// after the first bill batch.
			lbs1.executeBatch();
			lb1.executeBatch();
			ld1.executeBatch();
			lg1.executeBatch();
			bb1.executeBatch();
			//更新总帐
	        UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
			// This is called after every batch has run, so queries it makes on this connection see
			// this posting.
			bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);
		}
        // The statements opened at the top are closed whether or not a status '0' bill was found.
        bb1.close();
        lbs1.close();
        lb1.close();
        ld1.close();
        lg1.close();

		// The bill query's result set and statement are released after the entity objects.
		if(rsAddAccount!=null) rsAddAccount.close(); rsAddAccount = null;
		if(PSAddAccount!=null) PSAddAccount.close(); PSAddAccount = null;
	}

	/**
	 * 制单还款记账
	 */
	public void HandPayAcc(String TransNO,String BillNo,String PayMode,Connection conn) throws Exception
	{
		// TransSerialNo is set to TransNO followed by the source BillNo only after the duplicate
		// check passes.
		String TransSerialNo="";
		//初始化
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账

		BackBill bb1 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表	
		
		// Unlike HandirrPayAcc, the source bill is updated in place rather than inserted as a new
		// row.
		bb1.OpenUpdateBackBill(conn);	
		lbs1.OpenUpdateSql(conn);
		lbs1.OpenInsertLoanBackStatus(conn);	
	
		// The loan balance update statement is opened before SetLoanBalance loads the row, which
		// happens only after the check.
		lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
				
		HashMap hm = new HashMap();
		
		// This reads the same bill columns as HandirrPayAcc except batchserialno.
		PreparedStatement PSAddAccount = conn.prepareStatement(
			    "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp," +
			              "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1," +
			              "ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine," +
			              "dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		PSAddAccount.setString(1, BillNo);
		ResultSet rsAddAccount = PSAddAccount.executeQuery();
		if(rsAddAccount.next())
		{
		   // true means no unsettled schedule row can absorb these amounts. Posting stops before
		   // anything is written.
		   if(check(rsAddAccount.getString("PutOutNo"),rsAddAccount.getInt("STerm"),rsAddAccount.getInt("AheadNum"),rsAddAccount.getDouble("ActualOverdueCorp"),rsAddAccount.getDouble("ActualInte"),rsAddAccount.getDouble("ActualInnerInte"),rsAddAccount.getDouble("ActualOutInte"),rsAddAccount.getDouble("ActualInnerInteFine"),rsAddAccount.getDouble("ActualOutInteFine"),conn))
		   //检查数据是否存在
		   {
			  throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");   
		   }else
		   {
		       // The BillNo key keeps the source number, so UpdateBackBill rewrites the existing
		       // Back_Bill row. SerialNo is TransNO followed by that number.
		       TransSerialNo=TransNO+BillNo;
		    
			    hm=SetInputPara(hm, "TransNo", TransNO);
				hm=SetInputPara(hm, "BillNo", BillNo) ;
				hm=SetInputPara(hm, "SerialNo", TransSerialNo) ;
				hm=SetInputPara(hm, "AccDate", rsAddAccount.getString("AccDate"));
				// DeductType "S" marks this in-place posting, in contrast to the "B" used by the
				// insert variants.
				hm=SetInputPara(hm, "DeductType", "S");
				hm=SetInputPara(hm, "PutOutNo", rsAddAccount.getString("PutOutNo"));
				
				
				hm=SetInputPara(hm, "STerm", rsAddAccount.getInt("STerm")) ;
				hm=SetInputPara(hm, "AheadNum", rsAddAccount.getInt("AheadNum")) ;
				// BillType is copied from the source bill, unlike HandirrPayAcc, which forces
				// '03'.
				hm=SetInputPara(hm, "BillType", rsAddAccount.getString("BillType")) ;
				hm=SetInputPara(hm, "PayDate", rsAddAccount.getString("PayDate")) ;
				hm=SetInputPara(hm, "SendDate", rsAddAccount.getString("SendDate")) ;
	
				
				// The loan balance is loaded from the PutOutNo just stored. Currency, org, term,
				// bank code and customer type come from it, not from the bill.
				lb1.SetLoanBalance(getStringInputPara(hm,"PutOutNo"),conn); //贷款台账数据set
				
				hm=SetInputPara(hm, "Currency", lb1.getCurrency());
				hm=SetInputPara(hm, "OrgID", lb1.getOrgID());
				hm=SetInputPara(hm, "LoanTerm", lb1.getLoanTerm());
				hm=SetInputPara(hm, "BusinessType", lb1.getBusinessType());
				hm=SetInputPara(hm, "GracePeriod", lb1.getGracePeriod());

				
			    hm=SetInputPara(hm, "PayInte", rsAddAccount.getDouble("PayInte"));
				hm=SetInputPara(hm, "ActualInte", rsAddAccount.getDouble("ActualInte"));
				hm=SetInputPara(hm, "PayInnerInte", rsAddAccount.getDouble("PayInnerInte"));
				hm=SetInputPara(hm, "ActualInnerInte", rsAddAccount.getDouble("ActualInnerInte"));
				hm=SetInputPara(hm, "PayOverdueCorp", rsAddAccount.getDouble("PayOverdueCorp"));
				hm=SetInputPara(hm, "PayOutInte", rsAddAccount.getDouble("PayOutInte"));
				hm=SetInputPara(hm, "ActualOverdueCorp", rsAddAccount.getDouble("ActualOverdueCorp"));
				hm=SetInputPara(hm, "ActualOutInte", rsAddAccount.getDouble("ActualOutInte"));
				hm=SetInputPara(hm, "PayInnerInteFine", rsAddAccount.getDouble("PayInnerInteFine"));
				hm=SetInputPara(hm, "PayOutInteFine", rsAddAccount.getDouble("PayOutInteFine"));
				hm=SetInputPara(hm, "ActualInnerInteFine", rsAddAccount.getDouble("ActualInnerInteFine"));
				hm=SetInputPara(hm, "ActualOutInteFine", rsAddAccount.getDouble("ActualOutInteFine"));
				hm=SetInputPara(hm, "ActualPayAmount1", rsAddAccount.getDouble("ActualPayAmount1"));
				hm=SetInputPara(hm, "PayAmount1", rsAddAccount.getDouble("PayAmount1"));
				// BankCodeNo and CustomerType come from the loan balance loaded above.
				hm=SetInputPara(hm, "BankCodeNo", lb1.getBankCodeNo());
				hm=SetInputPara(hm, "PayMoney", rsAddAccount.getDouble("PayMoney"));
				hm=SetInputPara(hm, "ActualPayMoney", rsAddAccount.getDouble("ActualPayMoney"));
				hm=SetInputPara(hm, "CustomerType", lb1.getCustomerType());
                hm=SetInputPara(hm, "dcPayCorp", rsAddAccount.getDouble("dcPayCorp"));
                hm=SetInputPara(hm, "dcActualCorp", rsAddAccount.getDouble("dcActualCorp"));
                hm=SetInputPara(hm, "dcPayInte", rsAddAccount.getDouble("dcPayInte"));
                hm=SetInputPara(hm, "dcActualInte", rsAddAccount.getDouble("dcActualInte"));
                hm=SetInputPara(hm, "dcPayInnerFine", rsAddAccount.getDouble("dcPayInnerFine"));
                hm=SetInputPara(hm, "dcActualInnerFine", rsAddAccount.getDouble("dcActualInnerFine"));
                hm=SetInputPara(hm, "dcPayOutFine", rsAddAccount.getDouble("dcPayOutFine"));
                hm=SetInputPara(hm, "dcActualOutFine", rsAddAccount.getDouble("dcActualOutFine"));
                hm=SetInputPara(hm, "dcPayDate", rsAddAccount.getString("dcPayDate"));
                hm=SetInputPara(hm, "dcStatus", rsAddAccount.getString("dcStatus"));
           		hm=SetInputPara(hm, "TopBusinessType", lb1.getTopBusinessType());
           		hm=SetInputPara(hm, "TranSchannel",rsAddAccount.getString("transchannel"));
           		//输入调整
           		if(TransNO.equals("2701"))
           		{
           			// For TransNO 2701, PaySum is the total overdue principal plus interest due on
           			// all of the loan's type '11' bills. nvl makes it 0 when there are none.
           			// Example: bills of 100+5 and 100+4 give 209.
           			PreparedStatement SQL=conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
           			SQL.setString(1, lb1.getPutOutNo());
           			ResultSet RS=SQL.executeQuery();
           			double paySum=0.0d;
           			if(RS.next())
           			{
           				paySum=RS.getDouble("paySum");
           			}
           			RS.close();
           			hm=SetInputPara(hm, "PaySum", paySum);
           		}
			
				// At this point hm holds the bill amounts, the loan attributes and, for 2701,
				// PaySum. The bill and schedule calculations both read it.
				CalcLoanPay bean =  new CalcLoanPay();	
				bean.CalcBackBill(hm,bb1); // 计算制单表数据
				bean.CalcLoanBackStatus(hm, lbs1);  //计算还款计划表 loanbackstatus
				// The schedule batch is flushed before CalcLoanBalanceLoanStatus, which is given
				// the connection. Anything it reads from the schedule already reflects this
				// payment.
				lbs1.UpdateSql();
				// This flush must stay ahead of the loan status calculation. The other batches are
				// flushed only after LedgerDeal.
				lbs1.executeBatch();
				// CalcLoanBalanceLoanStatus fills lb1, so it must run before lb1.UpdateLoanBalance
				// queues the balance row.
				bean.CalcLoanBalanceLoanStatus(hm ,lb1,conn); //计算贷款台账
				bb1.UpdateBackBill(); //更新制单信息也放到批处理
				lb1.UpdateLoanBalance(); //贷款台账更新也放到批处理
				
			//分户总帐更新
				LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
				
				
				// The bill, balance, ledger-detail and general-ledger batches run in this order.
				// The schedule batch has already been flushed.
				bb1.executeBatch();
				lb1.executeBatch();
				ld1.executeBatch();
				lg1.executeBatch();
				
				// Only 2401 and 2001 rebuild the schedule with CalcLoanPay2, after the ledger
				// batches have been flushed.
				if(TransNO.equals("2401")||TransNO.equals("2001"))
				{
					CalcLoanPay2 loanpay = new CalcLoanPay2();
				    loanpay.LoanBackStatus(hm,conn);
				}
	            // The general-ledger refresh runs after the CalcLoanPay2 rebuild, so for 2401 and
	            // 2001 it follows the rebuilt schedule.
	            UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
				bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);
		   }
		}
        // The closes run whether or not a status '0' bill was found.
        bb1.close();
        lbs1.close();
        lb1.close();
        ld1.close();
        lg1.close();

		if(rsAddAccount!=null) rsAddAccount.close(); rsAddAccount = null;
		if(PSAddAccount!=null) PSAddAccount.close(); PSAddAccount = null;
	}
	
	/**
	 * 自动结清还款记账
	 */
	public void AutoPayOff(String TransNO,String PutOutNo,String PutOutNo1,String accDate,Connection conn) throws Exception
	{
		//初始化
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		// PutOutNo is the business_putout serial number. PutOutNo1 is the loan number used in the
		// schedule, ledger and balance tables.
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账

		BackBill bb1 = new BackBill(); 
		
		// No schedule statements are opened. This settlement inserts a new Back_Bill row and
		// changes business_putout directly.
		lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
		ld1.OpenInsertLedgerDetail(conn); 
		lg1.OpenUpAndInLedgerGeneral(conn); 
		bb1.OpenInsertBackBill(conn);
				
		HashMap hm = new HashMap();
		// serverAccDate becomes null when the loan has no 700101 entry, because max() still
		// returns one row whose value is null.
		String serverAccDate = "";
		// curAccDate keeps the date the caller passed in, because accDate may be replaced above.
		// The bill's AccDate and SendDate and the CorpInte query use curAccDate.
		String curAccDate = accDate;
		
		//最近一次700101交易的发生日期
        PreparedStatement psAccDate = conn.prepareStatement(
               "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		psAccDate.setString(1, PutOutNo1);
		ResultSet rsAccDate = psAccDate.executeQuery();
        if(rsAccDate.next())
        {
          serverAccDate = rsAccDate.getString("occurdate");
        }
        rsAccDate.close();
        psAccDate.close();
		// The date after the last 700101 entry is computed before the overdue test so that it can
		// replace accDate below.
		String nextAccDate = DateTools.getRelativeDate(serverAccDate, "D", 1);
		
		String minPayDate1 = "";
		
		//从还款计划表中获取未结清的最早应还日期
		String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? " ;
		PreparedStatement PSAdd2 = null;
		PSAdd2 = conn.prepareStatement(sql);
		PSAdd2.setString(1, PutOutNo1);
		PSAdd2.setString(2, accDate);
		ResultSet rsAdd2 = PSAdd2.executeQuery();
		if(rsAdd2.next()){
			minPayDate1 = DataConvert.toString(rsAdd2.getString("PayDate"));
		}
		rsAdd2.close();
		PSAdd2.close();
		if(minPayDate1 == ""){
			minPayDate1 = accDate;
		}
		// days counts from the earliest unsettled due date up to accDate. When no unsettled date
		// exists, it falls back to accDate itself.
		int days = DateTools.getDays(minPayDate1,accDate);
		
		//超过不计息天数时按最近交易日次日计算
		int minPayDate = 0;
	 	// The loan balance is loaded here because getNotCalInte needs its bank code, and the bill
	 	// later takes currency and org from it.
	 	lb1.SetLoanBalance(PutOutNo1,conn); //贷款台账数据set
	 	GetLedgerDetailList obj= new GetLedgerDetailList();
	 	// getNotCalInte returns the day count compared with days. It is queried through
	 	// GetLedgerDetailList for the loan's bank code.
	 	minPayDate = obj.getNotCalInte(lb1.getBankCodeNo(), conn);
		// When the loan is overdue longer than the bank's no-interest days from getNotCalInte,
		// accDate moves to the day after the last 700101 entry. The term queries below then use
		// that date.
		if (days > minPayDate) {
			accDate = nextAccDate;
		}
		// This picks the term after the last one due before accDate. If no term is due earlier,
		// max() is null, no row matches, and all four fee values stay 0.
		PreparedStatement PSAddAccount1 = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		PSAddAccount1.setString(1, PutOutNo1);
		PSAddAccount1.setString(2, accDate);
		PSAddAccount1.setString(3, PutOutNo1);
		ResultSet rsAddAccount1 = PSAddAccount1.executeQuery();
		int	STerm =0;
		int AheadNum =0;
		double feedeferredvalue=0.0;//延递金额
		double feeinte=0.0;//管理费利息
		double corpFee = 0.0;//管理费本金
		double feeRemain=0.0;//剩余咨询费
		String paydate = "";
		String paydate1 = "";
		if(rsAddAccount1.next())
		{
			rsAddAccount1.getInt("putoutday");
			// These are the next term's full monthly amounts. They are prorated further down by
			// the days elapsed since the previous due date.
			feedeferredvalue=rsAddAccount1.getDouble("feedeferredvalue");
			feeinte=rsAddAccount1.getDouble("feeinte");
		    corpFee= rsAddAccount1.getDouble("FeeCorp");
		    paydate1 = rsAddAccount1.getString("paydate");
		}
		rsAddAccount1.close();
		PSAddAccount1.close();
		// When that term falls due exactly on accDate and days is 80, the deferred amount, fee
		// interest and fee principal are all dropped to 0.
		if(paydate1.equals(accDate) && days==80){	 
			 feedeferredvalue=0;
			 feeinte=0;
			 corpFee = 0;
		}
		
		//上一期的应还日期和剩余咨询费
		PreparedStatement PSAddAccount2 = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		PSAddAccount2.setString(1, PutOutNo1);
		PSAddAccount2.setString(2, accDate);
		PSAddAccount2.setString(3, PutOutNo1);
		ResultSet rsAddAccount2 = PSAddAccount2.executeQuery();
		if(rsAddAccount2.next())
		{
		    paydate=rsAddAccount2.getString("paydate");
		    feeRemain=rsAddAccount2.getDouble("confeeremain");
		}
		rsAddAccount2.close();
		PSAddAccount2.close();
		// With no earlier term, proration starts from the loan's putout date, so the first period
		// runs from disbursement.
		if(paydate == null || "".equals(paydate)){
			paydate = lb1.getPutOutDate();
		}
		
		double ur2=0.0;		//逾期余额
		double oi1=0.0;		//表内利息
		double oi2=0.0;		//挂账余额
		double amt = 0.0; 
		double amt1 = 0.0; 
		double amt5 = 0.0; 
		double amt6 = 0.0;
		double amt7 = 0.0;
		double amt8 = 0.0;
		double amt9 = 0.0;
		double daiAmt =0;
		double outAmt = 0.0;
		double deferFee = 0.0;
		double payinte = 0.0;
		// This reads business_putout by the putout serial PutOutNo, not by PutOutNo1. TolAMT is
		// the overdue balance plus inner interest plus both fine columns. Example: 1000 + 20 + 5 +
		// 3 = 1028.
		PreparedStatement PSAddAccount = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		PSAddAccount.setString(1, PutOutNo);
		ResultSet rsAddAccount = PSAddAccount.executeQuery();
		if(rsAddAccount.next())
		{		
			ur2 = rsAddAccount.getDouble("OverDueBalance");
			oi1=rsAddAccount.getDouble("PayInnerInte");
			oi2=rsAddAccount.getDouble("holdbalance");
			rsAddAccount.getDouble("PayAmount1");
			rsAddAccount.getDouble("PayInnerInteFine");
			// amt holds TolAMT, amt8 Limitsum, and amt6 and amt7 the two fine columns. They feed
			// the change, account and loss amounts below.
			amt=rsAddAccount.getDouble("TolAMT");
			amt8=rsAddAccount.getDouble("Limitsum");
			amt6=rsAddAccount.getDouble("PayOutFine");
			amt7=rsAddAccount.getDouble("PayInteFine");
		}
		rsAddAccount.close();
		PSAddAccount.close();
		
		//未还管理费本金和利息
		double ur2_tmp=0.0;
		double oi2_tmp=0.0;
		// This sums the unpaid fee principal and fee interest over terms due on or before the
		// possibly shifted accDate. With no rows, the sums are SQL NULL, which getDouble reads as
		// 0.
		PSAddAccount = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		PSAddAccount.setString(1, accDate);
		PSAddAccount.setString(2, PutOutNo1);
		rsAddAccount = PSAddAccount.executeQuery();
		if(rsAddAccount.next())
		{
			ur2_tmp = rsAddAccount.getDouble("corp");
			oi2_tmp = rsAddAccount.getDouble("Inte");
		}
		rsAddAccount.close();
		PSAddAccount.close();
		
		// Monthly fee amounts are prorated by elapsed days over a 30-day month. Example: feeinte
		// 90 over a period of 10 days gives 90/30*10 = 30.
		int period = DateTools.getDays(paydate, accDate);
		// A fresh Back_Bill number is drawn, and SerialNo is TransNO followed by it.
		String BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String TransSerialNo = TransNO + BillNo;
		hm=SetInputPara(hm, "TransNo", TransNO);
		hm=SetInputPara(hm, "BillNo", BillNo);
		hm=SetInputPara(hm, "SerialNo", TransSerialNo) ;
		hm=SetInputPara(hm, "AccDate", curAccDate);
		hm=SetInputPara(hm, "DeductType", "S");  
		hm = SetInputPara(hm,"PutOutNo",PutOutNo1);
		// This bill is type '08' and keeps STerm and AheadNum at 0.
		hm = SetInputPara(hm,"STerm",STerm);
		hm = SetInputPara(hm,"AheadNum",AheadNum);
		hm = SetInputPara(hm,"BillType","08");
		hm = SetInputPara(hm,"PayDate",paydate);
		// SendDate is the accounting date followed by the 8 characters from index 11 of
		// getTodayNow. This relies on the time part sitting at that position.
		hm = SetInputPara(hm,"SendDate",curAccDate+" "+ StringFunction.getTodayNow().substring(11,19));
		hm = SetInputPara(hm,"Currency",lb1.getCurrency());
		hm = SetInputPara(hm,"OrgID",lb1.getOrgID());
		hm = SetInputPara(hm,"LoanTerm",lb1.getLoanTerm());
		hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());
		hm = SetInputPara(hm,"GracePeriod",lb1.getGracePeriod());
		hm = SetInputPara(hm,"CustomerType",lb1.getCustomerType());	
		hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
		hm = SetInputPara(hm,"TopBusinessType", lb1.getTopBusinessType());
		// MonyInte and PayMonyInte prorate the next term's deferred amount and fee interest over
		// period days. ConFeeInte is the previous term's remaining consult fee, rounded but not
		// prorated.
		hm = SetInputPara(hm,"MonyInte",NumberTools.round(feedeferredvalue/30*period,2));
		hm = SetInputPara(hm,"PayMonyInte",NumberTools.round(feeinte/30*period,2));
		hm = SetInputPara(hm,"ConFeeInte",NumberTools.round(feeRemain,2));
		
		// If the balance map is non-empty, it must contain both subjects. A missing key throws a
		// NullPointerException when the Double is unboxed.
		HashMap metalMap = LedgerGeneral.getBalance(lb1.getPutOutNo(), conn);
		if(metalMap.size()>0){
			deferFee = NumberTools.toDouble(((Double)metalMap.get("240101002")).doubleValue());
			payinte = NumberTools.toDouble(((Double)metalMap.get("112201009")).doubleValue());
		}
		
		// CorpInte sums the unpaid overdue principal and the three interest kinds for terms due by
		// curAccDate, the unshifted date.
		PreparedStatement PSAddAccount8 = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		PSAddAccount8.setString(1, PutOutNo1);
		PSAddAccount8.setString(2, curAccDate);
		ResultSet rsAddAccount8 = PSAddAccount8.executeQuery();
		if(rsAddAccount8.next()){
			amt1 = rsAddAccount8.getDouble("CorpInte");
			rsAddAccount8.getDouble("FeeCorp");
		}
		// The statement is closed before its result set. The values have already been read into
		// amt1.
		PSAddAccount8.close();
		rsAddAccount8.close();
		// Modes 3 and 4 replace amt1 with dc-column totals over every term of the loan, with no
		// date filter. They also take the unpaid dc fines as outAmt.
		if ("3".equals(lb1.getTransModle())||"4".equals(lb1.getTransModle())) {
			PreparedStatement PSAddAccount100 = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt " +  
					"   from loanback_status ls where ls.putoutno=? ");
			PSAddAccount100.setString(1, PutOutNo1);
			ResultSet rsAddAccount100 = PSAddAccount100.executeQuery();
			if(rsAddAccount100.next()){
				amt1 = rsAddAccount100.getDouble("CorpInte");
				rsAddAccount100.getDouble("CorpSum");
				rsAddAccount100.getDouble("FeeCorp");
				// outAmt is the unpaid dc outer fine plus the unpaid dc inner fine across all
				// terms.
				outAmt = rsAddAccount100.getDouble("PayOutAmt");
			}
			PSAddAccount100.close();
			rsAddAccount100.close();
		}
		// amt5 carries the outstanding principal and interest only for modes 2, 3 and 4. Mode 1
		// instead books TolAMT as daiAmt.
		if ("2".equals(lb1.getTransModle())||"3".equals(lb1.getTransModle())||"4".equals(lb1.getTransModle())) {
			amt5 = amt1;
		}
		
		// PayDeferFee is the deferred-fee ledger balance minus the prorated deferred amount.
		// Example: 500 - 60/30*15 = 470.
		hm = SetInputPara(hm, "PayDeferFee", NumberTools.round(deferFee-(feedeferredvalue/30*period),2));
		if ("1".equals(lb1.getTransModle())) {
			daiAmt=amt;
		}
		// PayDaiAmt and PayAmt carry the same rounded value. Outside mode 1 both are 0.
		hm = SetInputPara(hm, "PayDaiAmt",NumberTools.round(daiAmt,2));
		hm = SetInputPara(hm, "PayAmt",NumberTools.round(daiAmt,2));
		// Here payinte holds the 112201009 ledger balance, not a schedule interest. PayCorpAmt
		// subtracts the unpaid fee principal and the prorated next-term fee principal. Example:
		// 900 - 300 - 60/30*15 = 570.
		hm = SetInputPara(hm, "PayCorpAmt",NumberTools.round(payinte-ur2_tmp-corpFee/30*period,2));
		hm = SetInputPara(hm, "PayDeferFeeAmt",NumberTools.round(deferFee-(feedeferredvalue/30*period),2));
		// amt9 is inner interest minus holdbalance. It enters only the change and account amounts
		// of modes other than 3 and 4.
		amt9=oi1-oi2;
		// PayCorpFeeAmt uses the same formula as PayCorpAmt, and PayDeferFeeAmt uses the same
		// formula as PayDeferFee.
		hm = SetInputPara(hm, "PayCorpFeeAmt",NumberTools.round(payinte-ur2_tmp-corpFee/30*period,2));
		// PayDaiCorpInteAmt is the rounded amt5, so it is 0 in mode 1.
		hm = SetInputPara(hm, "PayDaiCorpInteAmt",NumberTools.round(amt5,2));

		// Modes 3 and 4 build the change amount from the business_putout balances plus outAmt. The
		// other modes use Limitsum and the inner-interest difference.
		if ("3".equals(lb1.getTransModle())||"4".equals(lb1.getTransModle())) {
			// PayDaiChangAmt is stored unrounded. PayAcountAmt is the same sum minus amt5,
			// rounded. Example: ur2 1000, oi1 20, outAmt 5, amt6 3, amt7 2 and amt5 1020 give 1030
			// and 10.
			hm = SetInputPara(hm, "PayDaiChangAmt",ur2+oi1+outAmt+amt6+amt7);
			hm = SetInputPara(hm, "PayAcountAmt",NumberTools.round(ur2+oi1+outAmt+amt6+amt7-amt5,2));
		}else{
			// Example: amt8 5000, amt9 10, amt6 3 and amt7 2 give 5015 for both values when amt5
			// is 0. With amt5 100 the change becomes 5115 while the account stays 5015.
			hm = SetInputPara(hm, "PayDaiChangAmt",NumberTools.round(amt8+amt9+amt5+amt6+amt7,2));
			hm = SetInputPara(hm, "PayAcountAmt",NumberTools.round(amt8+amt9+amt6+amt7,2));
		}
		// The amt8, amt9 and amt5 terms cancel, so this equals payinte minus the prorated fee
		// principal, minus deferFee, minus the prorated deferred amount. It is not rounded.
		hm = SetInputPara(hm, "PayLossAmt",amt8+amt9+payinte-corpFee/30*period+amt5-deferFee-feedeferredvalue/30*period-(amt8+amt9+amt5));

		// This stores on business_putout the fee interest and fee principal owed as of this
		// settlement: unpaid amounts plus the share for elapsed days. IrrRepayLoan reads these two
		// columns back and subtracts what it applies.
		PreparedStatement pstmt2 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		pstmt2.setDouble(1, oi2_tmp+feeinte/30*period);
		pstmt2.setDouble(2, ur2_tmp+corpFee/30*period);
		pstmt2.setString(3, PutOutNo);
		// executeUpdate writes immediately rather than through a batch, so the stored fee amounts
		// are in place before the bill is calculated.
		pstmt2.executeUpdate();
		pstmt2.close();
		
		// CalcAheadPay builds the type '08' bill from hm into bb1. The loan balance object is
		// passed to LedgerDeal but is not recalculated here.
		CalcAheadPay bean =  new CalcAheadPay();
		bean.CalcBackBill(hm,bb1); // 计算应还款数据
		
		bb1.InsertBackBill();
		LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
		
		// The ledger batches run before the bill batch here, which is the reverse of the
		// single-bill repayment handlers.
		ld1.executeBatch();
		lg1.executeBatch();
		bb1.executeBatch();

        lb1.close();
        ld1.close();
        lg1.close();
        bb1.close();
	}
	/**
	 * Description:利率互换预付自动还款
	 */
	public void IrrRepayLoan(String TransNO,String PutOutNo1,double feeinte,double feecorp,double payinte,double payinnerinte,LoanBalance lb1,String accDate,String BankFlag,Connection conn) throws Exception
	{
		//初始化
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		BackBill bb1 = new BackBill(); 
		
		// lb1 comes from the caller already loaded. This method opens its update statement and
		// closes it at the end.
		lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
		ld1.OpenInsertLedgerDetail(conn); 
		lg1.OpenUpAndInLedgerGeneral(conn); 
		bb1.OpenInsertBackBill(conn);
		HashMap hm = new HashMap();
		// When the putout row is missing, paidFeeInte and paidFeeCorp stay 0 and the whole feeinte
		// passes on to the later steps of the sequence.
		double paidFeeInte = 0.0;
		double paidFeeCorp = 0.0;
		double daiAmt = 0.0;
		
		// These are the amounts AutoPayOff stored on business_putout, rounded to 2 places.
		PreparedStatement PSAddAccount = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		PSAddAccount.setString(1, PutOutNo1);
		ResultSet rsAddAccount = PSAddAccount.executeQuery();
		if(rsAddAccount.next())
		{		
			paidFeeInte = NumberTools.round(rsAddAccount.getDouble("payfeeinte"),2);
			paidFeeCorp = NumberTools.round(rsAddAccount.getDouble("payfeecorp"),2);
		}
		rsAddAccount.close();
		PSAddAccount.close();
		// A fresh bill number is drawn for the type '07' bill, and SerialNo is TransNO followed by
		// it.
		String BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String TransSerialNo = TransNO + BillNo;
		hm = SetInputPara(hm,"TransNo",TransNO);
		hm = SetInputPara(hm,"BillNo",BillNo);
		hm = SetInputPara(hm,"SerialNo",TransSerialNo);
		hm = SetInputPara(hm,"AccDate",accDate);
		hm = SetInputPara(hm,"DeductType","S");
		hm = SetInputPara(hm,"PutOutNo",PutOutNo1);
		// STerm comes from the loan balance and AheadNum goes in as the string "0". PayDate is
		// accDate itself.
		hm = SetInputPara(hm,"STerm",lb1.getSTerm());
		hm = SetInputPara(hm,"AheadNum", "0");
		hm = SetInputPara(hm,"BillType","07");
		hm = SetInputPara(hm,"PayDate",accDate);
		hm = SetInputPara(hm,"SendDate",accDate+" "+ StringFunction.getTodayNow().substring(11,19));
		hm = SetInputPara(hm,"Currency",lb1.getCurrency());
		hm = SetInputPara(hm,"OrgID",lb1.getOrgID());
		hm = SetInputPara(hm,"LoanTerm",lb1.getLoanTerm());
		hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());
		hm = SetInputPara(hm,"GracePeriod",lb1.getGracePeriod());
		hm = SetInputPara(hm,"CustomerType",lb1.getCustomerType());	
		hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
		hm = SetInputPara(hm,"TopBusinessType", lb1.getTopBusinessType());
		//依次冲抵各项金额
		double rest1;
		// Each amount first covers the stored fee interest, and the rest goes to the stored fee
		// principal. Example: feeinte 100, paidFeeInte 30, paidFeeCorp 50 gives amt 30, rest1 70,
		// amt3 50, rest2 20. Whatever is left after feecorp becomes PayDaiAmt.
		double amt;
		if(feeinte>paidFeeInte){
			rest1 = feeinte-paidFeeInte;
			amt = paidFeeInte;
		}else {
			amt = feeinte;
			rest1 = 0;
		}
		double rest2;
		double amt3;
		if(rest1>paidFeeCorp){
			rest2 = rest1-paidFeeCorp;
			amt3 = paidFeeCorp;
		}else {
			amt3 = rest1;
			rest2 = 0;
		}
		double rest3;
		double amt7;
		// After the two stored fee amounts, the remainder covers payinte, booked as
		// ActualOutinteFine. It then covers payinnerinte as ActualInnerInteFine, then feecorp as
		// PayForSum.
		if(rest2>payinte){
			rest3 = rest2-payinte;
			amt7 = payinte;
		}else {
			amt7 = rest2;
			rest3 = 0;
		}
		double rest4;
		double amt8;
		if(rest3>payinnerinte){
			rest4 = rest3-payinnerinte;
			amt8 = payinnerinte;
		}else {
			amt8 = rest3;
			rest4 = 0;
		}
		double rest5;
		double amt6;
		if(rest4>feecorp){
			rest5 = rest4-feecorp;
			amt6 = feecorp;
		}else {
			amt6 = rest4;
			rest5 = 0;
		}
		// Example: feeinte 500 with stored 30 and 50, payinte 100, payinnerinte 20 and feecorp 200
		// leaves 500-30-50-100-20-200 = 100 as daiAmt. Any shortfall along the way leaves daiAmt
		// at 0.
		if(rest5>0){
			daiAmt = rest5;
		}
		
		hm = SetInputPara(hm,"PayFeeCorp",NumberTools.round(amt3,2));
		hm = SetInputPara(hm,"PayFeeInte",NumberTools.round(amt,2));
		hm = SetInputPara(hm,"PayDaiAmt",NumberTools.round(daiAmt,2));
		hm = SetInputPara(hm,"PayForSum",NumberTools.round(amt6,2));
		// The two fine amounts go into hm unrounded, unlike the four keys above.
		hm = SetInputPara(hm,"ActualOutinteFine",amt7);
		hm = SetInputPara(hm,"ActuaLinnerInteFine",amt8);
		
		// The stored fee interest and principal are reduced by the unrounded amounts applied
		// above. The bill itself carries the values rounded to 2 places.
		PreparedStatement pstmt2 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		pstmt2.setDouble(1, amt);
		pstmt2.setDouble(2, amt3);
		pstmt2.setString(3, PutOutNo1);
		pstmt2.executeUpdate();
		pstmt2.close();
		
		// CalcAheadPay fills bb1 from hm, and the bill is queued before LedgerDeal posts against
		// it.
		CalcAheadPay bean =  new CalcAheadPay();
		bean.CalcBackBill(hm,bb1); // 计算应还款数据
		bb1.InsertBackBill();
		

		//更新总帐	
		LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
		// Ledger detail and general ledger are flushed before the bill, as in AutoPayOff.
		ld1.executeBatch();
		lg1.executeBatch();
		bb1.executeBatch();
		
        lb1.close();
        ld1.close();
        lg1.close();
        bb1.close();
	}
	/**
	 * 放款时的费用记账
	 */
	public void AutoIrrPutOut(String transNO, String putOutNo,String accDate, Connection conn) throws Exception{
		// On any failure the whole connection is rolled back before rethrowing, which also
		// discards the caller's uncommitted work on conn.
		try{
			DateTools.getStringDate(accDate);
			// The bill number is drawn before any entity statement is opened. SerialNo is transNO
			// followed by it.
			String BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String TransSerialNo = transNO + BillNo;
			//初始化
			LedgerDetail ld1=new LedgerDetail();	//分户帐
			LedgerGeneral lg1=new LedgerGeneral(); //总帐
			BackBill bb1 = new BackBill(); 
			LoanBalance lb1 = new LoanBalance(); //贷款台账
			
			bb1.OpenInsertBackBill(conn);
			
			lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
			ld1.OpenInsertLedgerDetail(conn); 
			lg1.OpenUpAndInLedgerGeneral(conn); 
			
			lb1.SetLoanBalance(putOutNo,conn);
			// corp is the loan's total fee value. It becomes PayFeeAmt rounded and AccountFee
			// unrounded.
			double corp = lb1.getFeeTolValue();
			
			AcctFeeInfo info = new AcctFeeInfo();
			// The fee list must be set on lb1 before the two AcctFeeInfo lookups, which read the
			// list from lb1.
			lb1.setFeeList(info.createAcctFeeInfoList(lb1.getPutOutNo(), "Loan", conn));
			// PayAmount1 is the fee with code "002", while FeeAmt sums the fees of type "01".
			lb1.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(lb1, "002"));
			double fee = AcctFeeInfo.getFeeAmtByType(lb1, "01");
			HashMap hm = new HashMap();
			hm = SetInputPara(hm, "PayFeeAmt", NumberTools.round(corp,2));
			hm = SetInputPara(hm, "FeeAmt",fee);
			hm = SetInputPara(hm, "LoanTerm",lb1.getLoanTerm());	
			hm = SetInputPara(hm, "BusinessType",lb1.getBusinessType());	
			hm = SetInputPara(hm, "OrgID",lb1.getOrgID());	
			hm = SetInputPara(hm, "TransNo", transNO);
			hm = SetInputPara(hm, "BillType","01");	
			hm = SetInputPara(hm, "AccDate",accDate);	
			hm = SetInputPara(hm, "PayDate",accDate);	
			hm = SetInputPara(hm, "PutOutNo",putOutNo);
			hm = SetInputPara(hm, "Currency",lb1.getCurrency());	
			hm = SetInputPara(hm, "BillNo",BillNo);
			hm = SetInputPara(hm, "SerialNo",TransSerialNo);
			hm = SetInputPara(hm, "BankCodeNo",lb1.getBankCodeNo());	
			hm = SetInputPara(hm, "AccountFee",corp);	
			hm = SetInputPara(hm, "FeeAmt",fee);	
			// SendDate here is the full current timestamp string, not the accounting date with a
			// time appended as in AutoPayOff.
			hm = SetInputPara(hm, "SendDate", StringFunction.getTodayNow());
            hm = SetInputPara(hm, "TopBusinessType", lb1.getTopBusinessType());

			// LedgerDeal runs before insertBackBillDC sets any bill field, so the ledger entries
			// come from hm and lb1 rather than from a calculated bill.
			LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
			ld1.executeBatch();
			lg1.executeBatch();
			// The bill is written after the ledger batches have run. insertBackBillDC executes and
			// closes bb1.
			insertBackBillDC(lb1,bb1,accDate,BillNo,hm);
			lb1.close();
			ld1.close();
			lg1.close();
			info.close();
		}catch(Exception ex){
			//连接回滚
			conn.rollback();
			// The original exception is rethrown after the rollback, so callers still see its
			// cause.
			throw ex;
		}
	}
	//插入制单信息
	public void insertBackBillDC(LoanBalance LoanBalance,BackBill backBill,String payDate,String BillNo,HashMap<String, AttributeField> hm) throws Exception {
		// This builds a settled type '01' bill at term 0 with every interest and fine at zero.
		// PayDate and AccDate are both payDate. backBill is closed before returning, so callers
		// must not reuse it.
		backBill.setPutOutNo(LoanBalance.getPutOutNo());
		backBill.setBillNo(BillNo);
		backBill.setCurrency(LoanBalance.getCurrency());
		backBill.setBillType("01");
		backBill.setSTerm(0);
		backBill.setAheadNum(0);
		backBill.setTerm(0);
		backBill.setPayDate(payDate);
		backBill.setAccDate(payDate);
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
		// BillStatus '1' marks the bill as settled when it is written, so handlers that select
		// status '0' bills do not pick it up.
		backBill.setBillStatus("1");
		// AccountFee takes the rounded PayFeeAmt, and AccountOpenFee takes FeeAmt, the total of
		// the type '01' fees.
		backBill.setAccountFee(getDoubleInputPara(hm,"PayFeeAmt"));
		backBill.setAccountOpenFee(getDoubleInputPara(hm,"FeeAmt"));
		backBill.setSendDate(StringFunction.getTodayNow());
		backBill.InsertBackBill();
		backBill.executeBatch();
		backBill.close();
	}
	/**
	 * 利率互换提前还款处理
	 */
	public void HandIRRAheadPayAcc(String TransNO,String BillNo,String payMode,Connection conn) throws Exception{
		
		String TransSerialNo = "";
		//初始化
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		BackBill bb1 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表
		
		// The source type '21' bill is only read. A new type '06' bill is inserted under a fresh
		// number.
		bb1.OpenUpdateBackBill(conn);			
		lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
		lbs1.OpenInsertLoanBackStatus(conn);
    	lbs1.OpenDeleteLoanBackStatus(conn);
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
				
		bb1.OpenInsertBackBill(conn);
		String AccNo = "";
		String PutOutNo1 = "";
		String TransChannel="";
		double ActualOverdueCorp = 0.0;
		// Besides the loan number, this reads the bill's AccDate into AccNo, which dates the term
		// lookups, and its channel.
		String tmpSQL = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
		Statement ps1 = conn.createStatement();
		ResultSet rs1 = ps1.executeQuery(tmpSQL);
		if(rs1.next()){
			PutOutNo1  = rs1.getString("PutOutNo");
			ActualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
			AccNo = rs1.getString("AccDate");
			TransChannel=rs1.getString("TranSchannel");
		}
		rs1.close();
		ps1.close();
		// The loan balance must be loaded before the term lookups because the term-1 test and the
		// fee-list fallback read it.
		lb1.SetLoanBalance(PutOutNo1,conn); //贷款台账数据set
		double bkServiceFee;
	 	//查询当前期的延递金额、管理费利息和费用
		PreparedStatement PSAddAccount11 = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		PSAddAccount11.setString(1, PutOutNo1);
		PSAddAccount11.setString(2, PutOutNo1);
		PSAddAccount11.setString(3, AccNo);
		ResultSet rsAddAccount11 = PSAddAccount11.executeQuery();
		String paydate;
		double feeInte=0.0;
		double corp;
		double feedeferredvalue =0.0;
		double payAmount1=0.0;
		if(rsAddAccount11.next())
		{
			rsAddAccount11.getInt("putoutday");
			feedeferredvalue = rsAddAccount11.getDouble("feedeferredvalue");
			feeInte = rsAddAccount11.getDouble("feeinte");
			// payAmount1 is the current term's fee amount. It is prorated into PayPauntFeeAmt
			// below.
			payAmount1=rsAddAccount11.getDouble("payamount1");
		}
		rsAddAccount11.close();
		PSAddAccount11.close();
		// For term 1, the fees and the period start come from the fee list and the putout date.
		// Otherwise they come from the previous term, falling back to the fee list when there is
		// none.
		if(lb1.getSTerm() == 1){
			AcctFeeInfo info = new AcctFeeInfo();
			lb1.setFeeList(info.createAcctFeeInfoList(lb1.getPutOutNo(), "Loan", conn));
		 	bkServiceFee = AcctFeeInfo.getFeeAmtByType(lb1, "01");
			corp = lb1.getFeeTolValue();
			paydate = lb1.getPutOutDate();
		}else{

			//查询上一期的剩余费用
			PreparedStatement PSAddAccount122 = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			PSAddAccount122.setString(1, PutOutNo1);
			PSAddAccount122.setString(2, PutOutNo1);
			PSAddAccount122.setString(3, AccNo);
			ResultSet rsAddAccount122 = PSAddAccount122.executeQuery();
			if(rsAddAccount122.next())
			{
				// bkServiceFee becomes ConFeeInte, corp becomes PayFeeCorp (both rounded), and
				// paydate starts the proration period.
				bkServiceFee=rsAddAccount122.getDouble("confeeremain");
				corp=rsAddAccount122.getDouble("feeremaincorp");
				paydate=rsAddAccount122.getString("paydate");
			}else{
				AcctFeeInfo info = new AcctFeeInfo();
				lb1.setFeeList(info.createAcctFeeInfoList(lb1.getPutOutNo(), "Loan", conn));
			 	bkServiceFee = AcctFeeInfo.getFeeAmtByType(lb1, "01");
				corp = lb1.getFeeTolValue();
				paydate = lb1.getPutOutDate();
			}
			rsAddAccount122.close();
			PSAddAccount122.close();
		}

        PreparedStatement psAdd = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp," +
		                 "ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		psAdd.setString(1, BillNo);
		ResultSet rsAdd = psAdd.executeQuery();
		if(rsAdd.next())
		{
			// The new bill gets a fresh number, but SerialNo is built from the source BillNo.
			String tempBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String TransSerialNo1 = TransNO+BillNo;
			HashMap hm = new HashMap();
			hm = SetInputPara(hm, "TransNo", TransNO);
			hm = SetInputPara(hm, "BillNo", tempBillNo);
			hm = SetInputPara(hm, "SerialNo", TransSerialNo1);			
			hm = SetInputPara(hm, "AccDate", rsAdd.getString("AccDate"));			
			hm = SetInputPara(hm, "DeductType", "S");  
			hm = SetInputPara(hm, "PutOutNo", rsAdd.getString("PutOutNo"));
			hm = SetInputPara(hm, "STerm", rsAdd.getInt("STerm")) ;
			// Term repeats STerm for the prepayment bill calculation.
			hm = SetInputPara(hm, "Term", rsAdd.getInt("STerm")) ;
			hm = SetInputPara(hm, "BillType", "06") ;
            hm = SetInputPara(hm, "PayDate", rsAdd.getString("PayDate")) ;
			hm = SetInputPara(hm, "SendDate", rsAdd.getString("SendDate")) ;
			
			// The raised count goes into hm for the new bill and the ledger posting.
			lb1.setAheadNum(lb1.getAheadNum()+1);
			hm = SetInputPara(hm, "AheadNum", lb1.getAheadNum());
			hm = SetInputPara(hm,"Currency",lb1.getCurrency());
			hm = SetInputPara(hm,"OrgID",lb1.getOrgID());
			hm = SetInputPara(hm,"LoanTerm",lb1.getLoanTerm());
			hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());
			hm = SetInputPara(hm,"GracePeriod",lb1.getGracePeriod());
			hm = SetInputPara(hm,"TopBusinessType", lb1.getTopBusinessType());
			

			hm = SetInputPara(hm, "PayInte", rsAdd.getDouble("PayInte")) ;
			hm = SetInputPara(hm, "ActualInte", rsAdd.getDouble("ActualInte")) ;
			hm = SetInputPara(hm, "PayOverdueCorp", rsAdd.getDouble("PayOverdueCorp")) ;
			hm = SetInputPara(hm, "ActualOverdueCorp", rsAdd.getDouble("ActualOverdueCorp")) ;
			hm = SetInputPara(hm, "PayAmount1", rsAdd.getDouble("PayAmount1")) ;
			hm = SetInputPara(hm, "ActualPayAmount1", rsAdd.getDouble("ActualPayAmount1")) ;
			hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
			hm = SetInputPara(hm, "Poundage", rsAdd.getDouble("Poundage"));
			hm = SetInputPara(hm, "batchserialno", rsAdd.getString("batchserialno"));
            hm = SetInputPara(hm, "TranSchannel",TransChannel);
            // PeriodAmount1 carries the fee actually paid, the same value as ActualPayAmount1.
            hm = SetInputPara(hm, "PeriodAmount1",rsAdd.getDouble("ActualPayAmount1"));
            
			// Monthly amounts are prorated by days since the period start. Example:
			// feedeferredvalue 60 over 12 days gives 24.
			int i = DateTools.getDays(paydate,rsAdd.getString("AccDate"));
			double monyInte = feedeferredvalue/30*i;
                            hm = SetInputPara(hm,"MonyInte",NumberTools.round(monyInte,2));
        					hm = SetInputPara(hm,"PayMonyInte",NumberTools.round(feeInte/30*i,2));
        					hm = SetInputPara(hm,"ConFeeInte",NumberTools.round(bkServiceFee,2));
		 double feeInte2 = 0.0;
		 HashMap metalMap = LedgerGeneral.getBalance(lb1.getPutOutNo(), conn);
		 if(metalMap.size()>0){
			 // Top business type 020 with this bank code reads subject 240103002, and every other
			 // case reads 240101002. A non-empty map without that key fails on unboxing.
			 if ("020".equals(lb1.getTopBusinessType())&&"RL20151210000001".equals(lb1.getBankCodeNo())){
				 feeInte2 = (Double)metalMap.get("240103002");	
			 }else{
				 feeInte2 = (Double)metalMap.get("240101002");
			 }
		 }
		 // PayDeferFee is the deferred-fee ledger balance minus the prorated deferred amount. With
		 // an empty balance map, feeInte2 stays 0 and the result is negative. Example: 0 - 24 =
		 // -24.
		 hm = SetInputPara(hm, "PayDeferFee",NumberTools.round(feeInte2-monyInte,2));
		 // PayFeeInte equals PayMonyInte, since both prorate the current term's fee interest over
		 // i days.
		 hm = SetInputPara(hm, "PayFeeInte",NumberTools.round((feeInte/30*i),2));
		 hm = SetInputPara(hm, "PayFeeCorp",NumberTools.round(corp,2));
		 hm = SetInputPara(hm, "LateFeeAmt", rsAdd.getDouble("Poundage"));
		 // PayFeeCorpInte is the poundage plus the fee actually paid.
		 hm = SetInputPara(hm, "PayFeeCorpInte",  rsAdd.getDouble("Poundage")+rsAdd.getDouble("ActualPayAmount1"));
		 // PayPauntFeeAmt prorates the current term's payamount1. Example: 90 over 12 days gives
		 // 36.
		 hm = SetInputPara(hm, "PayPauntFeeAmt",NumberTools.round((payAmount1/30*i),2));
			CalcAheadPay bean =  new CalcAheadPay();
			bean.CalcBackBill(hm,bb1);
			// batchserialno from the source bill is set on the new bill directly.
			bb1.setBatchSerialNo(getStringInputPara(hm,"batchserialno"));
			bb1.InsertBackBill();
			LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
			// The bill, schedule, balance, ledger-detail and general-ledger batches run in this
			// order before the general-ledger refresh.
			bb1.executeBatch();
			lbs1.executeBatch();
			lb1.executeBatch();
			ld1.executeBatch();
			lg1.executeBatch();
			UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
			//更新总帐
			bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);
		}		
        bb1.close();
        lbs1.close();
        lb1.close();
        ld1.close();
        lg1.close();
		if(rsAdd!=null) rsAdd.close(); rsAdd = null;
		if(psAdd!=null) psAdd.close(); psAdd = null;
	}
	
	public void HandAheadPayAcc(String TransNO,String BillNo,String payMode,Connection conn) throws Exception{
		
		String TransSerialNo = "";
		//初始化
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		BackBill bb1 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表
		
		bb1.OpenUpdateBackBill(conn);			
		lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
		lbs1.OpenInsertLoanBackStatus(conn);
		
		lbs1.OpenDeleteLoanBackStatus(conn);
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
				
		lbs1.OpenDeleteLoanBackStatusTemp(conn);
		lbs1.OpenInsertLoanBackStatusTemp(conn);
		
		String PutOutNo1 = "";
		String TransChannel="";
		double ActualOverdueCorp = 0.0;
		// The prepaid principal is read from the type '21' bill because the balance check below
		// compares it with the loan's balances.
		String tmpSQL = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
		Statement ps1 = conn.createStatement();
		ResultSet rs1 = ps1.executeQuery(tmpSQL);
		if(rs1.next()){
			PutOutNo1  = rs1.getString("PutOutNo");
			ActualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
			TransChannel=rs1.getString("TranSchannel");
		}
		rs1.close();
		ps1.close();
		// lb1 must be loaded before the line-ID test and the balance check, which both read it.
		lb1.SetLoanBalance(PutOutNo1,conn); //贷款台账数据set
		// Loans on this line ID skip the check that the rounded prepaid principal must not exceed
		// the normal plus overdue balance. Example: 800 + 200 with 1000.01 prepaid throws.
		if(!"RL20150629000003".equals(lb1.getLineID())){
		if(NumberTools.round(ActualOverdueCorp,2) > NumberTools.round(lb1.getNormalBalance()+lb1.getOverDueBalance(),2)){ 
			//判断本金不大于正常余额
			throw new Exception("借据号"+PutOutNo1+"提前还款本金大于正常余额，请检查！");
		}
		}
		// The current schedule must be copied to the temp table before rows are deleted by
		// payMode. Reversing these two calls loses that snapshot.
		lbs1.DeleteLoanBackStatusTemp(PutOutNo1,conn);
	   	lbs1.InsertLoanBackStatusTemp(PutOutNo1,conn);		
		// DeleteLoanBackStatus removes the schedule rows that payMode selects. The rows built by
		// CalcLoanBackStatus further down are inserted after this call.
		lbs1.DeleteLoanBackStatus(PutOutNo1,payMode,conn);
		PreparedStatement ps2 = null;
		ResultSet rs2  = null;	
		ps2 = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp," +
                                "ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps2.setString(1, BillNo);
		rs2 = ps2.executeQuery();
		if(rs2.next())
		{
			// The source type '21' bill keeps its number, is updated in place through
			// UpdateBackBill, and keeps BillType '21'.
			String TransSerialNo1 = TransNO+BillNo;
			HashMap hm = new HashMap();
			hm = SetInputPara(hm, "TransNo", TransNO);
			hm = SetInputPara(hm, "BillNo", BillNo);
			hm = SetInputPara(hm, "SerialNo", TransSerialNo1);			
			hm = SetInputPara(hm, "AccDate", rs2.getString("AccDate"));			
			hm = SetInputPara(hm, "DeductType", "S");  
			hm = SetInputPara(hm, "PutOutNo", rs2.getString("PutOutNo"));
			hm = SetInputPara(hm, "STerm", rs2.getInt("STerm")) ;
			hm = SetInputPara(hm, "Term", rs2.getInt("STerm")) ;
			hm = SetInputPara(hm, "BillType", rs2.getString("BillType")) ;
            hm = SetInputPara(hm, "PayDate", rs2.getString("PayDate")) ;
			hm = SetInputPara(hm, "SendDate", rs2.getString("SendDate")) ;
    		
			
			// The prepayment count is raised by one, and the new count is stored on the bill and
			// the new schedule rows.
			lb1.setAheadNum(lb1.getAheadNum()+1);
			hm = SetInputPara(hm, "AheadNum", lb1.getAheadNum());
			hm = SetInputPara(hm,"Currency",lb1.getCurrency());
			hm = SetInputPara(hm,"OrgID",lb1.getOrgID());
			hm = SetInputPara(hm,"LoanTerm",lb1.getLoanTerm());
			hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());
			hm = SetInputPara(hm,"GracePeriod",lb1.getGracePeriod());
			hm = SetInputPara(hm,"TopBusinessType", lb1.getTopBusinessType());
			

			hm = SetInputPara(hm, "PayInte", rs2.getDouble("PayInte")) ;
			hm = SetInputPara(hm, "ActualInte", rs2.getDouble("ActualInte")) ;
			hm = SetInputPara(hm, "PayOverdueCorp", rs2.getDouble("PayOverdueCorp")) ;
			hm = SetInputPara(hm, "ActualOverdueCorp", rs2.getDouble("ActualOverdueCorp")) ;
			hm = SetInputPara(hm, "PayAmount1", rs2.getDouble("PayAmount1")) ;
			hm = SetInputPara(hm, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1")) ;
			hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
			hm = SetInputPara(hm, "Poundage", rs2.getDouble("Poundage"));
            hm = SetInputPara(hm, "PeriodAmount1",rs2.getDouble("ActualPayAmount1"));
            hm = SetInputPara(hm, "TopBusinessType", lb1.getTopBusinessType());
			hm = SetInputPara(hm, "TranSchannel",TransChannel);
			double avgInte = 0;
			// The "LAS" balances give avgInte. The subject read depends on top business type 020
			// combined with the listed bank code.
			HashMap metalMap = LedgerGeneral.getBalance(PutOutNo1, "LAS", conn);
			if ("020".equals(lb1.getTopBusinessType())&&"RL20151210000001".equals(lb1.getBankCodeNo())){
				avgInte = NumberTools.toDouble((Double)metalMap.get("112205004"));
			}else{
				avgInte = NumberTools.toDouble((Double)metalMap.get("112201001"));
			}

		 // FeeInte is the fee paid minus the LAS balance of the selected subject. Example: 300
		 // paid against a balance of 120 gives 180.
		 hm = SetInputPara(hm, "FeeInte",rs2.getDouble("ActualPayAmount1")-avgInte);
		 double avgFeeAmt = 0;
		 // AvgFeeAmt takes the full 240101001 balance only for this bank code with business type
		 // 1010160. AvgInte is always 0 here.
		 if(lb1.getBankCodeNo().equals("RL20150105000002")&&lb1.getBusinessType().equals("1010160"))
         {
			 // This second getBalance call omits the "LAS" argument used above and reads the
			 // 240101001 subject.
			 avgFeeAmt = (NumberTools.toDouble((LedgerGeneral.getBalance(lb1.getPutOutNo(), conn).get("240101001")).doubleValue()));
         }
		 hm = SetInputPara(hm, "AvgFeeAmt",avgFeeAmt);
		 hm = SetInputPara(hm, "AvgInte", 0.0);
			
            
			// CalcBackBill, CalcLoanBackStatus and CalcPreLoanBalance fill the bill, the new
			// schedule rows and the balance from the same hm. The queuing calls that follow depend
			// on all three.
			CalcAheadPay bean =  new CalcAheadPay();
			bean.CalcBackBill(hm,bb1);
			bean.CalcLoanBackStatus(hm, lbs1);
			bean.CalcPreLoanBalance(hm, lb1);
			lbs1.InsertLoanBackStatus();
			lb1.UpdateLoanBalance();
			bb1.UpdateBackBill();
			LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
			// The batches run in the order bill, schedule, balance, ledger detail, general ledger,
			// and the general ledger is then refreshed.
			bb1.executeBatch();
			lbs1.executeBatch();
			lb1.executeBatch();
			ld1.executeBatch();
			lg1.executeBatch();
			UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
			//更新总帐
			bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);
			
		}		
        bb1.close();
        lbs1.close();
        lb1.close();
        ld1.close();
        lg1.close();
		if(rs2!=null) rs2.close(); rs2 = null;
		if(ps2!=null) ps2.close(); ps2 = null;
	}
	
	public void HandFreePayAmount(String TransNO,String BillNo,String payMode,Connection conn) throws Exception{
		
		String TransSerialNo = "";
		//初始化
	
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		BackBill bb1 = new BackBill(); 
		
		// The new bill number is drawn first. SerialNo below is TransNO followed by this new
		// number, not the source BillNo.
		String tempBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		bb1.OpenUpdateBackBill(conn);
		bb1.OpenInsertBackBill(conn);
		ld1.OpenInsertLedgerDetail(conn);
		// The general ledger is opened with separate update and insert statements instead of the
		// combined one used elsewhere.
		lg1.OpenUpdateLedgerGeneral(conn);
		lg1.OpenInsertLedgerGeneral(conn);
		
		PreparedStatement ps2 = null;
		ResultSet rs2  = null;	
		// The source bill is selected by type '21' and number with no BillStatus condition.
		ps2 = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp," +
                "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1," +
                "ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine," +
                "dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp," +
                "FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		ps2.setString(1, BillNo);
		rs2 = ps2.executeQuery();
		if(rs2.next())
		{
			TransSerialNo = TransNO+tempBillNo;		
			HashMap hm = new HashMap();
			hm = SetInputPara(hm, "TransNo", TransNO);
			hm = SetInputPara(hm, "BillNo", tempBillNo);
			hm = SetInputPara(hm, "SerialNo", TransSerialNo);			
			hm = SetInputPara(hm, "AccDate", rs2.getString("AccDate"));			
			hm = SetInputPara(hm, "DeductType", "S");  
			hm = SetInputPara(hm, "PutOutNo", rs2.getString("PutOutNo"));
			hm = SetInputPara(hm, "STerm", rs2.getInt("STerm")) ;
			// AheadNum is taken from the source bill unchanged.
			hm = SetInputPara(hm, "AheadNum", rs2.getInt("AheadNum")) ;
			// 2006 posts type '16' and 2005 posts type '15'. Any other TransNO leaves BillType and
			// the Free amounts unset.
			if(TransNO.equals("2006")){
				hm = SetInputPara(hm, "BillType", "16") ;
				hm = SetInputPara(hm,"FreePayAmount",rs2.getDouble("FreePayAmount"));
				hm = SetInputPara(hm,"FreeConsultAmount",rs2.getDouble("FreeConsultAmount"));
				hm = SetInputPara(hm,"FreePayCorp",rs2.getDouble("FreePayCorp"));
				hm = SetInputPara(hm,"FreePayInte",rs2.getDouble("FreePayInte"));
				hm = SetInputPara(hm,"FreeBankPayCorp",rs2.getDouble("FreeBankPayCorp"));
				hm = SetInputPara(hm,"FreeBankPayInte",rs2.getDouble("FreeBankPayInte"));
			}
			if(TransNO.equals("2005")){
				hm = SetInputPara(hm, "BillType", "15") ;
				hm = SetInputPara(hm,"FreePayAmount",rs2.getDouble("FreePayAmount"));
				hm = SetInputPara(hm,"FreeConsultAmount",rs2.getDouble("FreeConsultAmount"));
				hm = SetInputPara(hm,"FreePayCorp",rs2.getDouble("FreePayCorp"));
				hm = SetInputPara(hm,"FreePayInte",rs2.getDouble("FreePayInte"));
				hm = SetInputPara(hm,"FreeBankPayCorp",rs2.getDouble("FreeBankPayCorp"));
				hm = SetInputPara(hm,"FreeBankPayInte",rs2.getDouble("FreeBankPayInte"));

			}
			
			hm = SetInputPara(hm,"TranSchannel",rs2.getString("Transchannel"));  
            hm = SetInputPara(hm, "PayDate", rs2.getString("PayDate")) ;
			hm = SetInputPara(hm, "SendDate", rs2.getString("SendDate")) ;

		    // The loan balance is loaded after the map holds PutOutNo, and the loan attributes are
		    // copied from it.
		    lb1.SetLoanBalance(getStringInputPara(hm,"PutOutNo"),conn); //贷款台账数据set
			
			hm = SetInputPara(hm,"Currency",lb1.getCurrency());
			hm = SetInputPara(hm,"OrgID",lb1.getOrgID());
			hm = SetInputPara(hm,"LoanTerm",lb1.getLoanTerm());
			hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());
			hm = SetInputPara(hm,"GracePeriod",lb1.getGracePeriod());
			hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
	 		hm = SetInputPara(hm, "TopBusinessType", lb1.getTopBusinessType());
            
			CalcAheadPay bean =  new CalcAheadPay();
			bean.CalcBackBill(hm,bb1);
			bb1.InsertBackBill();
		
			// The bill is registered before the loan balance here, the reverse of the other
			// handlers.
			LedgerDeal(ld1,lg1,hm,register("BackBill", bb1).register("LoanBalance",lb1));
            bb1.executeBatch();
			ld1.executeBatch();
			lg1.executeBatch();
			UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
			//更新总帐
			bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);
			
		}		
        bb1.close();
        lb1.close();
        ld1.close();
        lg1.close();
		if(rs2!=null) rs2.close(); rs2 = null;
		if(ps2!=null) ps2.close(); ps2 = null;
	}
	/**
	 * 利率互换还款账户记账信息
	 */
	public void IRRHandPayConFee(String TransNO,String BillNo,String payMode,Connection conn) throws Exception{
		
		String TransSerialNo = "";
		//初始化
		
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		BackBill bb1 = new BackBill(); 
		
		// A new bill is inserted under a fresh number with DeductType "B". The source bill is only
		// read.
		bb1.OpenInsertBackBill(conn);			
		// The loan balance update is queued, and no schedule row is touched in this variant.
		lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
		
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps2 = null;
		ResultSet rs2  = null;	
		// The query reads InteSubjectNo, but this variant calls no balance check before posting.
		ps2 = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate," +
	            "ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps2.setString(1, BillNo);
		rs2 = ps2.executeQuery();
		if(rs2.next())
		{
				// The source bill keeps its number and stays in status '0'. SerialNo is TransNO
				// followed by the fresh number.
				String tempBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
				String TransSerialNo1 = TransNO+tempBillNo;			
				HashMap hm = new HashMap();
				hm = SetInputPara(hm, "TransNo", TransNO);
				hm = SetInputPara(hm, "BillNo", tempBillNo);		
				hm = SetInputPara(hm, "SerialNo", TransSerialNo1);			
				hm = SetInputPara(hm, "AccDate", rs2.getString("AccDate"));			
				hm = SetInputPara(hm, "DeductType", "B"); 
				hm = SetInputPara(hm, "PutOutNo", rs2.getString("PutOutNo"));
				hm = SetInputPara(hm, "BillType", rs2.getString("BillType")) ;
				hm = SetInputPara(hm, "PayDate", rs2.getString("PayDate")) ;
				hm = SetInputPara(hm, "SendDate", rs2.getString("SendDate")) ;

			    lb1.SetLoanBalance(getStringInputPara(hm,"PutOutNo"),conn); //贷款台账数据set
				
				hm = SetInputPara(hm,"Currency",lb1.getCurrency());
				hm = SetInputPara(hm,"OrgID",lb1.getOrgID());
				hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());
				// DisDate from the loan balance is added to the map for the consult-fee posting.
				hm = SetInputPara(hm,"DisDate",lb1.getDisDate());
				hm = SetInputPara(hm,"GracePeriod",lb1.getGracePeriod());
				hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
				
				hm = SetInputPara(hm,"CustomerType",lb1.getCustomerType());	
				hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());	
			
				// ConsultFee and ActualConsultFee from the source bill are the amounts the
				// calculation turns into the new bill.
				hm = SetInputPara(hm,"ConsultFee",rs2.getDouble("ConsultFee"));			
				hm = SetInputPara(hm,"ActualConsultFee",rs2.getDouble("ActualConsultFee"));
				hm = SetInputPara(hm,"TopBusinessType",lb1.getTopBusinessType());
				hm = SetInputPara(hm,"TranSchannel", rs2.getString("transchannel"));
	            
				CalcLoanPay bean =  new CalcLoanPay();
				bean.CalcBackBill(hm,bb1);
				bb1.InsertBackBill();
				lb1.UpdateLoanBalance(); //贷款台账更新
			
				LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));

				bb1.executeBatch();
				ld1.executeBatch();
				lg1.executeBatch();
				UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
				//更新总帐
				bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);
		}
		
        bb1.close();
        ld1.close();
        lg1.close();

		if(rs2!=null) rs2.close(); rs2 = null;
		if(ps2!=null) ps2.close(); ps2 = null;
	}
	/**
	 * 还款账户记账信息
	 */
	public void HandPayConFee(String TransNO,String BillNo,String payMode,Connection conn) throws Exception{
		
		String TransSerialNo = "";
		//初始化
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		BackBill bb1 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表
		
		// This handler is the one execute reaches. It updates the source bill in place, the loan
		// balance and the schedule's consult-fee columns.
		bb1.OpenUpdateBackBill(conn);			
		lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
		// A dedicated schedule statement for consult-fee updates is opened and filled by
		// CalcLoanBackStatusConsultFee.
		lbs1.OpenUpdateLoanBackStatusConsultFee(conn);
		PreparedStatement ps2 = null;
		ResultSet rs2  = null;	
		ps2 = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate," +
                   "ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps2.setString(1, BillNo);
		rs2 = ps2.executeQuery();
		if(rs2.next())
		{
			// true means the InteSubjectNo balance cannot cover the actual consult fee, and
			// posting stops before any write.
			if(checkBalance(rs2.getString("PutOutNo"),rs2.getString("InteSubjectNo"),rs2.getDouble("ActualConsultFee"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");  
			}else{
				// TransSerialNo is TransNO followed by the source BillNo, and the BillNo key stays
				// the source number for the update.
				TransSerialNo = TransNO+BillNo;
				HashMap hm = new HashMap();
				hm = SetInputPara(hm, "TransNo", TransNO);
				hm = SetInputPara(hm, "BillNo", BillNo);		
				hm = SetInputPara(hm, "SerialNo", TransSerialNo);			
				hm = SetInputPara(hm, "AccDate", rs2.getString("AccDate"));			
				hm = SetInputPara(hm, "DeductType", "S");  
				hm = SetInputPara(hm, "PutOutNo", rs2.getString("PutOutNo"));
				hm = SetInputPara(hm, "BillType", rs2.getString("BillType")) ;
				hm = SetInputPara(hm, "PayDate", rs2.getString("PayDate")) ;
				hm = SetInputPara(hm, "SendDate", rs2.getString("SendDate")) ;

			    lb1.SetLoanBalance(getStringInputPara(hm,"PutOutNo"),conn); //贷款台账数据set
				
				hm = SetInputPara(hm,"Currency",lb1.getCurrency());
				hm = SetInputPara(hm,"OrgID",lb1.getOrgID());
				hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());
				hm = SetInputPara(hm,"DisDate",lb1.getDisDate());
				hm = SetInputPara(hm,"GracePeriod",lb1.getGracePeriod());
				hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
				
				hm = SetInputPara(hm,"CustomerType",lb1.getCustomerType());	
				hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());	
			
				hm = SetInputPara(hm,"ConsultFee",rs2.getDouble("ConsultFee"));			
				hm = SetInputPara(hm,"ActualConsultFee",rs2.getDouble("ActualConsultFee"));
				hm = SetInputPara(hm,"TopBusinessType",lb1.getTopBusinessType());
				hm = SetInputPara(hm,"TranSchannel",rs2.getString("transchannel"));
				hm = SetInputPara(hm,"AheadNum",lb1.getAheadNum());
				// STerm is fixed at 999 for this posting, and AheadNum comes from the loan
				// balance.
				hm = SetInputPara(hm,"STerm",999);
	            
				CalcLoanPay bean =  new CalcLoanPay();
				bean.CalcBackBill(hm,bb1);
				bean.CalcLoanBackStatusConsultFee(hm, lbs1);
				bb1.UpdateBackBill();
				lb1.UpdateLoanBalance();
				lbs1.UpdateLoanBackStatusConsultFee();
				//分户总帐更新
				LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
				// The schedule consult-fee batch is flushed last, after the bill and both ledger
				// batches.
				bb1.executeBatch();
				ld1.executeBatch();
				lg1.executeBatch();
				lbs1.executeBatch();
				//更新总帐
	            UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
				bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);
			}
		}
 
        bb1.close();
        ld1.close();
        lg1.close();

		if(rs2!=null) rs2.close(); rs2 = null;
		if(ps2!=null) ps2.close(); ps2 = null;
	}
	
	/**
	 * 预收还款账户记账信息
	 */
	public void IRRHandPrePayConFee(String TransNO,String BillNo,String payMode,Connection conn) throws Exception{
		
		String TransSerialNo = "";
		//初始化
		
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		BackBill bb1 = new BackBill(); 
		
		bb1.OpenUpdateBackBill(conn);			
		lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
		
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
		bb1.OpenInsertBackBill(conn);
		
		PreparedStatement ps2 = null;
		ResultSet rs2  = null;	
		ps2 = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate," +
	            "ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps2.setString(1, BillNo);
		rs2 = ps2.executeQuery();
		if(rs2.next())
		{
				TransSerialNo = TransNO+BillNo;			
				HashMap hm = new HashMap();
				hm = SetInputPara(hm, "TransNo", TransNO);
				// BillNo and SerialNo are both TransNO followed by the source BillNo, so the
				// inserted bill differs from the source. BillType is forced to '00'.
				hm = SetInputPara(hm, "BillNo", TransSerialNo);
				hm = SetInputPara(hm, "SerialNo", TransSerialNo);			
				hm = SetInputPara(hm, "AccDate", rs2.getString("AccDate"));			
				hm = SetInputPara(hm, "DeductType", "S");  
				hm = SetInputPara(hm, "PutOutNo", rs2.getString("PutOutNo"));
				hm = SetInputPara(hm, "BillType", "00") ;
		        hm = SetInputPara(hm, "PayDate", rs2.getString("PayDate")) ;
				hm = SetInputPara(hm, "SendDate", rs2.getString("SendDate")) ;

			    lb1.SetLoanBalance(getStringInputPara(hm,"PutOutNo"),conn); //贷款台账数据set
				
				hm = SetInputPara(hm,"Currency",lb1.getCurrency());
				hm = SetInputPara(hm,"OrgID",lb1.getOrgID());
				hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());
				hm = SetInputPara(hm,"DisDate",lb1.getDisDate());
				hm = SetInputPara(hm,"GracePeriod",lb1.getGracePeriod());
				hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
				
				hm = SetInputPara(hm,"ConsultFee",rs2.getDouble("ConsultFee"));			
				hm = SetInputPara(hm,"ActualConsultFee",rs2.getDouble("ActualConsultFee"));
				//费用通过 PayAmount1 进行输入
				hm = SetInputPara(hm,"PayAmount1",rs2.getDouble("PayAmount1"));			
				hm = SetInputPara(hm,"ActualPayAmount1",rs2.getDouble("ActualPayAmount1"));
				hm = SetInputPara(hm,"CustomerType",lb1.getCustomerType());
				hm = SetInputPara(hm,"TopBusinessType",lb1.getTopBusinessType());
				hm = SetInputPara(hm,"TranSchannel",rs2.getString("transchannel"));
            
				CalcLoanPay bean =  new CalcLoanPay();
				bean.CalcBackBill(hm,bb1);
				bb1.InsertBackBill();
				lb1.UpdateLoanBalance(); //贷款台账更新
			
				LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
	
				bb1.executeBatch();
				ld1.executeBatch();
				lg1.executeBatch();
				UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
				//更新总帐
				bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);

		}
		
        bb1.close();
        ld1.close();
        lg1.close();
 		if(rs2!=null) rs2.close(); rs2 = null;
		if(ps2!=null) ps2.close(); ps2 = null;
	}
	/**
	 * 预收还款账户记账信息
	 */
	public void HandPrePayConFee(String TransNO,String BillNo,String payMode,Connection conn) throws Exception{
		
		String TransSerialNo = "";
		//初始化
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		BackBill bb1 = new BackBill(); 
		
		bb1.OpenUpdateBackBill(conn);			
		lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
		
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps2 = null;
		ResultSet rs2  = null;	
		ps2 = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate," +
                  	"ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps2.setString(1, BillNo);
		rs2 = ps2.executeQuery();
		if(rs2.next())
		{		
			// The loan balance is loaded first so the subject choice below can read top business
			// type and bank code. It is loaded again after the map is started.
			lb1.SetLoanBalance(rs2.getString("PutOutNo"),conn);
			
			// Both the consult fee and the fee in PayAmount1 must be covered by their subject
			// balances. Top business type 020 with this bank code checks the 112205 subjects, and
			// all others check the 112201 subjects.
			if("020".equals(lb1.getTopBusinessType())&&"RL20151210000001".equals(lb1.getBankCodeNo())){
				// Example: a 112205006 balance of 50 against an actual consult fee of 80 makes
				// checkBalance return true and posting throws. A balance of 80 or more passes.
				if(checkBalance(rs2.getString("PutOutNo"),"112205006", rs2.getDouble("ActualConsultFee"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");  
				}
				if(checkBalance(rs2.getString("PutOutNo"),"112205005", rs2.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");  
				}
			 }else{
				if(checkBalance(rs2.getString("PutOutNo"),"112201006",rs2.getDouble("ActualConsultFee"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");  
				}
				if(checkBalance(rs2.getString("PutOutNo"),"112201005", rs2.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");  
				}
			 }
				// The source bill keeps its number and BillType and is updated in place after both
				// balance checks pass.
				TransSerialNo = TransNO+BillNo;			
				HashMap hm = new HashMap();
				hm = SetInputPara(hm, "TransNo", TransNO);
				hm = SetInputPara(hm, "BillNo", BillNo);		
				hm = SetInputPara(hm, "SerialNo", TransSerialNo);			
				hm = SetInputPara(hm, "AccDate", rs2.getString("AccDate"));			
				hm = SetInputPara(hm, "DeductType", "S");  
				hm = SetInputPara(hm, "PutOutNo", rs2.getString("PutOutNo"));
				hm = SetInputPara(hm, "BillType", rs2.getString("BillType")) ;
		        hm = SetInputPara(hm, "PayDate", rs2.getString("PayDate")) ;
				hm = SetInputPara(hm, "SendDate", rs2.getString("SendDate")) ;

			    lb1.SetLoanBalance(getStringInputPara(hm,"PutOutNo"),conn); //贷款台账数据set
				
				hm = SetInputPara(hm,"Currency",lb1.getCurrency());
				hm = SetInputPara(hm,"OrgID",lb1.getOrgID());
				hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());
				hm = SetInputPara(hm,"DisDate",lb1.getDisDate());
				hm = SetInputPara(hm,"GracePeriod",lb1.getGracePeriod());
				hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
				
				hm = SetInputPara(hm,"ConsultFee",rs2.getDouble("ConsultFee"));			
				hm = SetInputPara(hm,"ActualConsultFee",rs2.getDouble("ActualConsultFee"));
				//费用通过 PayAmount1 进行输入
				hm = SetInputPara(hm,"PayAmount1",rs2.getDouble("PayAmount1"));			
				hm = SetInputPara(hm,"ActualPayAmount1",rs2.getDouble("ActualPayAmount1"));
				hm = SetInputPara(hm,"CustomerType",lb1.getCustomerType());
				hm = SetInputPara(hm,"TopBusinessType",lb1.getTopBusinessType());
				hm = SetInputPara(hm,"TranSchannel",rs2.getString("transchannel"));
				
				CalcLoanPay bean =  new CalcLoanPay();
				bean.CalcBackBill(hm,bb1);
				bb1.UpdateBackBill();
				lb1.UpdateLoanBalance(); //贷款台账更新
			
				LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
				bb1.executeBatch();
				ld1.executeBatch();
				lg1.executeBatch();
				UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
				//更新总帐
				bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);

		}
		
        bb1.close();
        ld1.close();
        lg1.close();
 		if(rs2!=null) rs2.close(); rs2 = null;
		if(ps2!=null) ps2.close(); ps2 = null;
	}


	private String getAccountNo(Connection conn) throws Exception 
	{
		// Returns the next value of sequence SEQ_CLEAN.
		return StringTools.getSequence(conn, "SEQ_CLEAN"); 
	}

	/**
	 * 制单还款记账（不处理分户帐）
	 */
	public void HandPayAccDC(String TransNO,String BillNo,String PayMode,Connection conn) throws Exception
	{
		String TransSerialNo="";
		//初始化
		LoanBalance lb1 = new LoanBalance(); //贷款台账

		BackBill bb1 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表	
		
		bb1.OpenUpdateBackBill(conn);	
		lbs1.OpenUpdateSql(conn);
		lbs1.OpenInsertLoanBackStatus(conn);	
		lb1.OpenUpdateLoanBalance(conn) ; //贷款台账更新
		
		HashMap hm = new HashMap();
		
		// This reads the same amounts as HandPayAcc, without the dc columns or the channel.
		PreparedStatement PSAddAccount = conn.prepareStatement(
			    "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp," +
			              "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1," +
			              "ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		PSAddAccount.setString(1, BillNo);
		ResultSet rsAddAccount = PSAddAccount.executeQuery();
		if(rsAddAccount.next())
		{
		   // The same duplicate check as HandPayAcc guards this variant before any map value is
		   // set.
		   if(check(rsAddAccount.getString("PutOutNo"),rsAddAccount.getInt("STerm"),rsAddAccount.getInt("AheadNum"),rsAddAccount.getDouble("ActualOverdueCorp"),rsAddAccount.getDouble("ActualInte"),rsAddAccount.getDouble("ActualInnerInte"),rsAddAccount.getDouble("ActualOutInte"),rsAddAccount.getDouble("ActualInnerInteFine"),rsAddAccount.getDouble("ActualOutInteFine"),conn))
		   //检查数据是否存在
		   {
			  throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");   
		   }else
		   {
		       TransSerialNo=TransNO+BillNo;
  
			   
			   hm=SetInputPara(hm, "TransNo", TransNO);
			   hm=SetInputPara(hm, "BillNo", BillNo);
			   hm=SetInputPara(hm, "SerialNo", TransSerialNo) ;
			   hm=SetInputPara(hm, "AccDate", rsAddAccount.getString("AccDate"));
			   hm=SetInputPara(hm, "DeductType", "S");
			   hm=SetInputPara(hm, "PutOutNo", rsAddAccount.getString("PutOutNo"));
			   hm=SetInputPara(hm, "STerm", rsAddAccount.getInt("STerm")) ;
			   hm=SetInputPara(hm, "AheadNum", rsAddAccount.getInt("AheadNum")) ;
			   hm=SetInputPara(hm, "BillType", rsAddAccount.getString("BillType")) ;
			   hm=SetInputPara(hm, "PayDate", rsAddAccount.getString("PayDate")) ;
			   hm=SetInputPara(hm, "SendDate", rsAddAccount.getString("SendDate")) ;
	            
			   lb1.SetLoanBalance(getStringInputPara(hm,"PutOutNo"),conn); //贷款台账数据set
			
			   hm=SetInputPara(hm, "Currency", lb1.getCurrency());
			   hm=SetInputPara(hm, "OrgID", lb1.getOrgID());
			   hm=SetInputPara(hm, "LoanTerm", lb1.getLoanTerm());
			   hm=SetInputPara(hm, "BusinessType", lb1.getBusinessType());
			   hm=SetInputPara(hm, "GracePeriod", lb1.getGracePeriod());
			   //还款数据部分
			   hm=SetInputPara(hm, "PayInte", rsAddAccount.getDouble("PayInte"));
			   hm=SetInputPara(hm, "ActualInte", rsAddAccount.getDouble("ActualInte"));
			   hm=SetInputPara(hm, "PayInnerInte", rsAddAccount.getDouble("PayInnerInte"));
			   hm=SetInputPara(hm, "ActualInnerInte", rsAddAccount.getDouble("ActualInnerInte"));
			   hm=SetInputPara(hm, "PayOverdueCorp", rsAddAccount.getDouble("PayOverdueCorp"));
			   hm=SetInputPara(hm, "PayOutInte", rsAddAccount.getDouble("PayOutInte"));
			   hm=SetInputPara(hm, "ActualOverdueCorp", rsAddAccount.getDouble("ActualOverdueCorp"));
			   hm=SetInputPara(hm, "ActualOutInte", rsAddAccount.getDouble("ActualOutInte"));
			   hm=SetInputPara(hm, "PayInnerInteFine", rsAddAccount.getDouble("PayInnerInteFine"));
			   hm=SetInputPara(hm, "PayOutInteFine", rsAddAccount.getDouble("PayOutInteFine"));
			   hm=SetInputPara(hm, "ActualInnerInteFine", rsAddAccount.getDouble("ActualInnerInteFine"));
			   hm=SetInputPara(hm, "ActualOutInteFine", rsAddAccount.getDouble("ActualOutInteFine"));
			   hm=SetInputPara(hm, "ActualPayAmount1", rsAddAccount.getDouble("ActualPayAmount1"));
			   hm=SetInputPara(hm, "PayAmount1", rsAddAccount.getDouble("PayAmount1"));
			   hm=SetInputPara(hm, "BankCodeNo", lb1.getBankCodeNo());
			   hm=SetInputPara(hm, "PayMoney", rsAddAccount.getDouble("PayMoney"));
			   hm=SetInputPara(hm, "ActualPayMoney", rsAddAccount.getDouble("ActualPayMoney"));
			   hm=SetInputPara(hm, "CustomerType", lb1.getCustomerType());
				
				// Here the balance comes from CalcLoanBalance, which gets no connection. The
				// schedule batch is flushed only after all three rows are queued.
				CalcLoanPay bean =  new CalcLoanPay();
				bean.CalcBackBill(hm,bb1); // 计算制单表数据
				bean.CalcLoanBackStatus(hm, lbs1);  //计算还款计划表 loanbackstatus
				// This variant writes no ledger detail but still refreshes the general ledger
				// below.
				bean.CalcLoanBalance(hm ,lb1);
				lbs1.UpdateSql();
				bb1.UpdateBackBill();
				lb1.UpdateLoanBalance(); //贷款台账更新	
				
			
				// The bill, schedule and balance batches run, and no ledger-detail batch exists in
				// this variant.
				bb1.executeBatch();
				lbs1.executeBatch();
				lb1.executeBatch();
				
				UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
				bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);
				
		   }
		}
        bb1.close();
        lbs1.close();
        lb1.close();

		if(rsAddAccount!=null) rsAddAccount.close(); rsAddAccount = null;
		if(PSAddAccount!=null) PSAddAccount.close(); PSAddAccount = null;
	}

	/**
	 * Description:批量还款账务处理
	 */
	public void BatchPayAcc(String TransNO,String paydate,Connection conn) throws Exception{
		// The default return channel is "10".
		BatchPayAcc(TransNO ,paydate ,"10" ,conn);
	}
	public void BatchPayAcc(String TransNO,String paydate,String returnChannel,Connection conn) throws Exception
	{
		// dateStr prefixes every bill number made in this run.
		String dateStr = DateTools.getStringDate(paydate);
		// Bill numbers continue from getMaxNo for the date. Example: 41 makes the first bill
		// dateStr followed by "00000042".
		int SerialNoNum = NumberTools.getMaxNo("Back_Bill","BillNo",dateStr,8,conn);
		String ZhuType = "";
		String SerialNo="";
		String PutOutNo="";
		ArrayList al = new ArrayList();
				
		int BatchSize = 0;
		//初始化
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		BackBill bb1 = new BackBill(); 
		// bb2 is a second BackBill opened for update. It is used only for batchUpdateInteFine over
		// the bill numbers collected in al.
		BackBill bb2 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表	
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		// dd1 queues the deletion of each processed Deduct_Data row.
		DeductData dd1 = new DeductData();

		bb1.OpenInsertBackBill(conn); //制单信息进行insert
		bb2.OpenUpdateBackBill(conn); //制单信息进行update
		lbs1.OpenUpdateSql(conn);
		lb1.OpenUpdateLoanBalance(conn);
		dd1.OpenDeleteDeductData(conn) ; //扣款信息
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
				
		PreparedStatement PSBatchPayAcc = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Rows are ordered by loan and term, so lb1 is reloaded only when the loan changes and
		// carries each term's update forward.
		String sql = "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno " +
				      " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte" +
				      "+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') " +
				      " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm";
		// The query keeps deduct rows whose actual amounts sum above 0, on loans in status 0 or 1
		// that have no TransferContractNo.
		PreparedStatement ps2 = conn.prepareStatement(sql);
		ResultSet rs2 = ps2.executeQuery();
	    try
	    {
		  while(rs2.next())
		  {
			String curPutOutNo = rs2.getString("PutOutNo");
    		// The loan balance is read again only for a new loan, so terms of the same loan build
    		// on the in-memory lb1.
    		if(PutOutNo.equals("") || !PutOutNo.equals(curPutOutNo)) //贷款累计信息
    		{
    		   PSBatchPayAcc.setString(1, curPutOutNo);
    		   ResultSet rsBatchPayAcc = PSBatchPayAcc.executeQuery();
    		   if(rsBatchPayAcc.next())
    		   {
    			  lb1.SetLoanBalance(rsBatchPayAcc); //贷款台账数据set
    		    }
  			    rsBatchPayAcc.close();
   			    PutOutNo=curPutOutNo;
 			}
	       

    		 HashMap hm = new HashMap();
		     // The Pay columns are the amounts due. The Actual columns cap each step of the
		     // sequence that applies the deducted amount.
		     double ur2 = rs2.getDouble("PayOverdueCorp");
             double ur3 = rs2.getDouble("ActualOverdueCorp");
             double oi1 = rs2.getDouble("PayInte");
             double oi2 = rs2.getDouble("ActualInte");
             double oi3 = rs2.getDouble("PayInnerInte");
             double oi4 = rs2.getDouble("ActualInnerInte");
             double oi5 = rs2.getDouble("PayOutInte");
             double oi6 = rs2.getDouble("ActualOutInte");
             double fp1 = rs2.getDouble("PayInnerInteFine");
             double fp2 = rs2.getDouble("ActualInnerInteFine");
             double fp3 = rs2.getDouble("PayOutInteFine");
             double fp4 = rs2.getDouble("ActualOutInteFine");
             double pa1 = rs2.getDouble("PayAmount1");
             double pa2 = rs2.getDouble("ActualPayAmount1");
             //实扣金额
             double AmountReal = rs2.getDouble("ActualAmount1");
             rs2.getDouble("ActualAmount2");
             rs2.getDouble("ActualAmount3");
             String DeductAccNo = rs2.getString("DeductAccNo");
             rs2.getString("DeductAccNo1");
             rs2.getString("DeductAccNo2");
            	
             hm=SetInputPara(hm, "LoanTerm", lb1.getLoanTerm());
             hm=SetInputPara(hm, "BusinessType", lb1.getBusinessType());
             hm=SetInputPara(hm, "PayCurrentCorp", rs2.getDouble("PayCurrentCorp"), false);
             hm=SetInputPara(hm, "PayInte", oi1);
             hm=SetInputPara(hm, "ActualCurrentCorp", rs2.getDouble("ActualCurrentCorp"), false);
             hm=SetInputPara(hm, "PayDefaultCorp", rs2.getDouble("PayDefaultCorp"), false);
             hm=SetInputPara(hm, "PayInnerInte", oi3, false);
             hm=SetInputPara(hm, "ActualDefaultCorp", rs2.getDouble("ActualDefaultCorp"), false);
             hm=SetInputPara(hm, "PayOverdueCorp", ur2, false);
             hm=SetInputPara(hm, "PayOutInte", oi5, false);
             hm=SetInputPara(hm, "PayInnerInteFine", fp1, false);
             hm=SetInputPara(hm, "PayOutInteFine", fp3, false);
             hm=SetInputPara(hm, "OrgID", lb1.getOrgID(),false);   
             hm=SetInputPara(hm, "GracePeriod", lb1.getGracePeriod(),false);
            
			 hm=SetInputPara(hm, "TransNo", TransNO, false);
		     // BillType '22', DeductType "B" and AccDate paydate are the same for every bill of
		     // the run.
		     hm=SetInputPara(hm, "BillType","22", false);
			 hm=SetInputPara(hm, "AccountFlag", rs2.getString("AccountFlag"), false);
		     hm=SetInputPara(hm, "AccDate", paydate, false);
		     hm=SetInputPara(hm, "DeductType", "B", false);
		     // ReturnChannel is the caller's value, which is "10" through the shorter overload.
		     hm=SetInputPara(hm, "ReturnChannel", returnChannel, false);
		     hm=SetInputPara(hm, "PutOutNo", curPutOutNo, false);
		     hm=SetInputPara(hm, "STerm", rs2.getInt("STerm"), false) ;
		     hm=SetInputPara(hm, "AheadNum", rs2.getInt("AheadNum"), false) ;
		     hm=SetInputPara(hm, "PayDate", rs2.getString("PayDate"), false) ;
		     hm=SetInputPara(hm, "Currency", lb1.getCurrency(), false);
		     // DeductAccNo1 and DeductAccNo2 are blanked, and only DeductAccNo from the row
		     // reaches the bill.
		     hm=SetInputPara(hm, "DeductAccNo1", "", false);
		     hm=SetInputPara(hm, "DeductAccNo2", "", false);
		     hm=SetInputPara(hm, "PayAmount1", pa1, false);
		        		
	         // The actual amount deducted is applied in this order: fee, outer fine, inner fine,
	         // outer interest, inner interest, interest, overdue principal. Each step is capped at
	         // the row's Actual column. Example: 150 against fee 20, fine 10, interest 100,
	         // principal 50 gives 20, 10, 100 and then 20 of principal.
	         if(AmountReal>0)
		     {
			    // SerialNoNum advances only for rows that post a bill, so skipped rows leave no
			    // gap in the numbering.
			    SerialNoNum=SerialNoNum+1; //流水号递增
			    // Example: dateStr followed by lPad(42, 8, '0') ends in 00000042.
			    ZhuType = dateStr+NumberTools.lPad(SerialNoNum,8,'0');   //制单号
	        	SerialNo=TransNO+ZhuType; //制单表主键
		        
	            //按费用、罚息、利息、本金顺序冲抵实扣金额
		        if(AmountReal > pa2)
		        {
		        	// Example: 150 against an ActualPayAmount1 of 30 books 30 and leaves 120 for
		        	// the fines.
		        	hm=SetInputPara(hm, "ActualPayAmount1", pa2);
		        	AmountReal = AmountReal-pa2;
		        }else{
		        	hm=SetInputPara(hm, "ActualPayAmount1", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > fp4)
		        {
		        	hm=SetInputPara(hm, "ActualOutInteFine", fp4);
		        	AmountReal = AmountReal-fp4;
		        }else{
		        	hm=SetInputPara(hm, "ActualOutInteFine", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > fp2)
		        {
		        	hm=SetInputPara(hm, "ActualInnerInteFine", fp2);
		        	AmountReal = AmountReal-fp2;
		        }else{
		        	hm=SetInputPara(hm, "ActualInnerInteFine", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > oi6)
		        {
		        	hm=SetInputPara(hm, "ActualOutInte", oi6);
		        	AmountReal = AmountReal-oi6;
		        }else{
		        	hm=SetInputPara(hm, "ActualOutInte", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > oi4)
		        {
		        	hm=SetInputPara(hm, "ActualInnerInte", oi4);
		        	AmountReal = AmountReal-oi4;
		        }else{
		        	hm=SetInputPara(hm, "ActualInnerInte", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > oi2)
		        {
		        	hm=SetInputPara(hm, "ActualInte", oi2);
		        	AmountReal = AmountReal-oi2;
		        }else{
		        	hm=SetInputPara(hm, "ActualInte", AmountReal);
		        	AmountReal = 0;
		        }
		        // The last step does not reduce AmountReal. Anything beyond the overdue principal
		        // cap is not booked on this bill.
		        if(AmountReal > ur3)
		        {
		        	hm=SetInputPara(hm, "ActualOverdueCorp", ur3);
		        }else{
		        	hm=SetInputPara(hm, "ActualOverdueCorp", AmountReal);
		        }
				hm=SetInputPara(hm, "BillNo", ZhuType, false); 
		        hm=SetInputPara(hm, "SerialNo", SerialNo, false);
		        hm=SetInputPara(hm, "DeductAccNo", DeductAccNo, false);
		        // LoanBalance is the normal plus overdue balance held in lb1 before this row's
		        // CalcLoanBalance updates it.
		        hm=SetInputPara(hm, "LoanBalance", lb1.getNormalBalance()+lb1.getOverDueBalance(), false);
		        hm=SetInputPara(hm, "OverDueInte", rs2.getDouble("OverDueInte"), false);
		    
				CalcLoanPay bean =  new CalcLoanPay();
				bean.CalcBackBill(hm,bb1); // 计算应还款数据
				bean.CalcLoanBackStatus(hm, lbs1);
				bean.CalcLoanBalance(hm ,lb1);
				
				LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
				// The bill is queued after LedgerDeal here, while the single-bill handlers queue
				// it before.
				bb1.InsertBackBill(); 
				lbs1.UpdateSql();
				lb1.UpdateLoanBalance(); //贷款台账更新
				
				// al collects the new bill numbers so that batchUpdateInteFine can process them
				// once their inserts are flushed.
				al.add(ZhuType);
				BatchSize = BatchSize+1;				
			}
		    // The deduct row is deleted whether or not a bill was posted, so rows with no
		    // ActualAmount1 are removed too. STerm and AheadNum are read back from hm, which was
		    // filled from this same row.
		    dd1.DeleteDeductData(curPutOutNo,getIntInputPara(hm,"STerm"),getIntInputPara(hm,"AheadNum"), rs2.getString("AccountFlag"));
		    // Every 500 posted bills, all open batches are flushed and the connection is
		    // committed. A later failure rolls back only the work done since the last commit, so
		    // chunks that were already committed stay posted.
		    if(BatchSize>=500)
		    {
		    	BatchSize=0;
		        bb1.executeBatch();
		        lbs1.executeBatch();
		        lb1.executeBatch();
		        dd1.executeBatch();
		        ld1.executeBatch();
		        lg1.executeBatch();
				// batchUpdateInteFine runs after bb1's inserts are flushed, so the listed bills
				// exist. al is cleared only after the commit.
				bb2.batchUpdateInteFine(al,conn);
				conn.commit();
				al.clear();
		    }
		  }
		  // The last partial chunk is flushed, processed and committed after the loop.
		  bb1.executeBatch();
		  lbs1.executeBatch();
		  lb1.executeBatch();
		  dd1.executeBatch();
		  ld1.executeBatch();
		  lg1.executeBatch();
		  bb2.batchUpdateInteFine(al,conn);
		  al.clear();
		  conn.commit();
		  bb1.close();
		  bb2.close();
		  lbs1.close();
		  lb1.close();
		  dd1.close();
		  ld1.close();
		  lg1.close();
		  rs2.close();
		  PSBatchPayAcc.close();
		  ps2.close();
		}
		catch(Exception e)
		{
		    //出错回滚
			conn.rollback();
			// The exception is rethrown after the rollback so that the caller sees it.
			throw e;
		}
	}
	
	/**
	 * Description:批量还款账务处理（过渡模式2）
	 */
	public void BatchPayAccLF(String TransNO,String paydate,Connection conn) throws Exception
	{
		String dateStr = DateTools.getStringDate(paydate);
		// Numbering continues from the highest bill number already stored for the date.
		int SerialNoNum = NumberTools.getMaxNo("Back_Bill","BillNo",dateStr,8,conn);
		String ZhuType = "";
		String SerialNo="";
		String PutOutNo="";
				
		ArrayList al = new ArrayList();
		int BatchSize = 0;
		//初始化
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		BackBill bb1 = new BackBill(); 
		BackBill bb2 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表	
		LoanBalance lb1 = new LoanBalance(); //贷款台账

		bb1.OpenInsertBackBill(conn); //制单信息进行insert
		bb2.OpenUpdateBackBill(conn); //制单信息进行update
		lbs1.OpenUpdateSql(conn);
		lb1.OpenUpdateLoanBalance(conn);
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
				
	    PreparedStatement PSBatchPayAccLF = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// This selects mode '2' schedule rows due on paydate for loans in status 0, 1 or 10 whose
		// commonflag is null.
		String sql1="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
        // Schedule rows are read straight from loanback_status, and no Deduct_Data is involved.
        PreparedStatement ps2 = conn.prepareStatement(sql1);
        ps2.setString(1,paydate);
        ResultSet rs2 = ps2.executeQuery();
	    try
	    {
		  while(rs2.next())
		  {
			String curPutOutNo = rs2.getString("PutOutNo");
    		if(PutOutNo.equals("") || !PutOutNo.equals(curPutOutNo)) //贷款累计信息
    		{
    		   PSBatchPayAccLF.setString(1, curPutOutNo);
    		   ResultSet rsBatchPayAcc = PSBatchPayAccLF.executeQuery();
    		   if(rsBatchPayAcc.next())
    		   {
    			  lb1.SetLoanBalance(rsBatchPayAcc); //贷款台账数据set
    		    }
  			    rsBatchPayAcc.close();
   			    PutOutNo=curPutOutNo;
 			}
	       

    		 HashMap hm = new HashMap();
		     double ur2 = rs2.getDouble("PayOverdueCorp");
             double ur3 = rs2.getDouble("ActualOverdueCorp");
             double oi1 = rs2.getDouble("PayInte");
             double oi2 = rs2.getDouble("ActualInte");
             double oi3 = rs2.getDouble("PayInnerInte");
             double oi4 = rs2.getDouble("ActualInnerInte");
             double oi5 = rs2.getDouble("PayOutInte");
             double oi6 = rs2.getDouble("ActualOutInte");
             double fp1 = rs2.getDouble("PayInnerInteFine");
             double fp2 = rs2.getDouble("ActualInnerInteFine");
             double fp3 = rs2.getDouble("PayOutInteFine");
             double fp4 = rs2.getDouble("ActualOutInteFine");
             double pa1 = rs2.getDouble("PayAmount1");
             double pa2 = rs2.getDouble("ActualPayAmount1");
            	
             hm=SetInputPara(hm, "LoanTerm", lb1.getLoanTerm());
             hm=SetInputPara(hm, "BusinessType", lb1.getBusinessType());
             hm=SetInputPara(hm, "PayInte", oi1);
             hm=SetInputPara(hm, "PayInnerInte", oi3);
             hm=SetInputPara(hm, "PayOutInte", oi5);
             hm=SetInputPara(hm, "PayOverdueCorp", ur2);
             hm=SetInputPara(hm, "PayInnerInteFine", fp1);
             hm=SetInputPara(hm, "PayOutInteFine", fp3);
             hm=SetInputPara(hm, "OrgID", lb1.getOrgID());   
             hm=SetInputPara(hm, "GracePeriod", lb1.getGracePeriod());
			 hm=SetInputPara(hm, "TransNo", TransNO);
		     // Bills in this run are type '11', with DeductType "B" and AccDate paydate.
		     hm=SetInputPara(hm, "BillType","11");
		     hm=SetInputPara(hm, "AccDate", paydate);
		     hm=SetInputPara(hm, "DeductType", "B");
		     hm=SetInputPara(hm, "PutOutNo", curPutOutNo);
		     hm=SetInputPara(hm, "STerm", rs2.getInt("STerm")) ;
		     hm=SetInputPara(hm, "AheadNum", rs2.getInt("AheadNum")) ;
		     hm=SetInputPara(hm, "PayDate", rs2.getString("PayDate")) ;
		     hm=SetInputPara(hm, "Currency", lb1.getCurrency());
		     hm=SetInputPara(hm, "PayAmount1", pa1);
             hm=SetInputPara(hm, "BankCodeNo", lb1.getBankCodeNo());
             hm=SetInputPara(hm, "CustomerType", lb1.getCustomerType());
             // SendDate is the current timestamp string.
             hm=SetInputPara(hm, "SendDate", StringFunction.getTodayNow());
             //按剩余期数平均摊销费用
             double avgFeeAmt = 0;
             // The 240101001 balance is spread over the remaining terms. Example: 1200 with CTerm
             // 12 and STerm 8 gives 300. No remaining terms gives 0.
             if("RL20150105000002".equals(lb1.getBankCodeNo())&&"1010160".equals(lb1.getBusinessType())){
            	 double FeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(lb1.getPutOutNo(), conn).get("240101001")).doubleValue());
	             int period = lb1.getCTerm() - rs2.getInt("STerm");
	             if(lb1.getBusinessType().equals("1010160") && period!=0){
	            	 avgFeeAmt = FeeAmt / period;
	             }
             }
             // AvgFeeAmt is 0 unless the bank-code and business-type condition above holds.
             hm=SetInputPara(hm, "AvgFeeAmt", avgFeeAmt);
			
	         // Rows with no fee due produce no bill and take no bill number.
	         if(pa1>0)
		     {
			    SerialNoNum=SerialNoNum+1; //流水号递增
			    ZhuType = dateStr+NumberTools.lPad(SerialNoNum,8,'0');   //制单号
	        	SerialNo=TransNO+ZhuType; //制单表主键
		        
	            // The waterfall starts from the fee due, PayAmount1, with each step capped at the
	            // schedule row's Actual column.
	            double AmountReal = pa1;
		        if(AmountReal > pa2)
		        {
		        	hm=SetInputPara(hm, "ActualPayAmount1", pa2);
		        	AmountReal = AmountReal-pa2;
		        }else{
		        	hm=SetInputPara(hm, "ActualPayAmount1", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > fp4)
		        {
		        	hm=SetInputPara(hm, "ActualOutInteFine", fp4);
		        	AmountReal = AmountReal-fp4;
		        }else{
		        	hm=SetInputPara(hm, "ActualOutInteFine", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > fp2)
		        {
		        	hm=SetInputPara(hm, "ActualInnerInteFine", fp2);
		        	AmountReal = AmountReal-fp2;
		        }else{
		        	hm=SetInputPara(hm, "ActualInnerInteFine", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > oi6)
		        {
		        	hm=SetInputPara(hm, "ActualOutInte", oi6);
		        	AmountReal = AmountReal-oi6;
		        }else{
		        	hm=SetInputPara(hm, "ActualOutInte", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > oi4)
		        {
		        	hm=SetInputPara(hm, "ActualInnerInte", oi4);
		        	AmountReal = AmountReal-oi4;
		        }else{
		        	hm=SetInputPara(hm, "ActualInnerInte", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > oi2)
		        {
		        	hm=SetInputPara(hm, "ActualInte", oi2);
		        	AmountReal = AmountReal-oi2;
		        }else{
		        	hm=SetInputPara(hm, "ActualInte", AmountReal);
		        	AmountReal = 0;
		        }
		        if(AmountReal > ur3)
		        {
		        	hm=SetInputPara(hm, "ActualOverdueCorp", ur3);
		        }else{
		        	hm=SetInputPara(hm, "ActualOverdueCorp", AmountReal);
		        }
				// BillNo and SerialNo are set after the sequence, and SerialNo is TransNO followed
				// by the bill number.
				hm=SetInputPara(hm, "BillNo", ZhuType); 
		        hm=SetInputPara(hm, "SerialNo", SerialNo);
		    
				CalcLoanPay bean =  new CalcLoanPay();
				bean.CalcBackBill(hm,bb1); // 计算应还款数据
				bean.CalcLoanBalance(hm ,lb1);
				
				LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
				bb1.InsertBackBill(); 
				lbs1.UpdateSql();
				lb1.UpdateLoanBalance(); //贷款台账更新
				
				al.add(ZhuType);
				BatchSize = BatchSize+1;				
			}
		    // BatchSize counts posted bills, so rows without a fee due do not bring the next
		    // commit closer.
		    if(BatchSize>=500)
		    {
		    	BatchSize=0;
		        bb1.executeBatch();
		        lbs1.executeBatch();
		        lb1.executeBatch();
		        ld1.executeBatch();
		        lg1.executeBatch();
				bb2.batchUpdateInteFine(al,conn);
				conn.commit();
				al.clear();
		    }
		  }
		  bb1.executeBatch();
		  lbs1.executeBatch();
		  lb1.executeBatch();
		  ld1.executeBatch();
		  lg1.executeBatch();
		  bb2.batchUpdateInteFine(al,conn);
		  al.clear();
		  conn.commit();
		  bb1.close();
		  bb2.close();
		  lbs1.close();
		  lb1.close();
		  ld1.close();
		  lg1.close();
		  rs2.close();
		  PSBatchPayAccLF.close();
		  ps2.close();
		}
		catch(Exception e)
		{
		    //出错回滚
			conn.rollback();
			throw e;
		}
	}
	
		/**
		 * Description:费用代扣账务处理
		 */
	public void BatchPayAccSZ(String TransNO,String putoutno,HashMap<String, String> QYMap,String paydate,Connection conn) throws Exception
	{
		// QYMap supplies the term as a string, the accounting date and the channel under the keys
		// Sterm, ACCDATE and TranSchannel.
		String Sterm = DataConvert.toString(QYMap.get("Sterm"));
		String accDate = DataConvert.toString(QYMap.get("ACCDATE"));
		String TransChannel = DataConvert.toString(QYMap.get("TranSchannel"));
		
		
		// Bill numbers here are prefixed with the string form of accDate from QYMap.
		String dateStr = DateTools.getStringDate(accDate);
		int SerialNoNum = NumberTools.getMaxNo("Back_Bill","BillNo",dateStr,8,conn);
		String ZhuType = "";
			
		int BatchSize = 0;
		//初始化
		
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		BackBill bb1 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表	
		LoanBalance lb1 = new LoanBalance(); //贷款台账

		bb1.OpenInsertBackBill(conn); //制单信息进行insert
		lbs1.OpenUpdateSql(conn);
		lb1.OpenUpdateLoanBalance(conn);	
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
	    PreparedStatement PSBatchPayAcc = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// This handles one loan and one term in modes 3 or 4. A bill number is taken for every row
		// returned.
		String sql1="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
        PreparedStatement ps2 = conn.prepareStatement(sql1);
        ps2.setString(1,Sterm);
        ps2.setString(2,putoutno);
        ResultSet rs2 = ps2.executeQuery();
	    try
	    {
		  while(rs2.next())
		  {
			String curPutOutNo = rs2.getString("PutOutNo");
    		// The loan balance is reloaded for every row, with no change test like the one in
    		// BatchPayAcc.
    		PSBatchPayAcc.setString(1, curPutOutNo);
    		ResultSet rsBatchPayAcc = PSBatchPayAcc.executeQuery();
    		if(rsBatchPayAcc.next())
    		{
    		   lb1.SetLoanBalance(rsBatchPayAcc); //贷款台账数据set
    		}
  			rsBatchPayAcc.close();
            // A bill number is taken for each row before any amount is read, since no amount test
            // skips rows here.
            SerialNoNum=SerialNoNum+1;  //流水号递增
            ZhuType = dateStr+NumberTools.lPad(SerialNoNum,8,'0');  //制单号
            String	SerialNo=TransNO+ZhuType;		 //制单表主键	
    		HashMap hm = new HashMap();
		    hm=SetInputPara(hm, "BillNo", ZhuType); 
            hm=SetInputPara(hm, "SerialNo", SerialNo);
            hm=SetInputPara(hm, "LoanTerm", lb1.getLoanTerm());
		    hm=SetInputPara(hm, "BusinessType", lb1.getBusinessType());
		    hm=SetInputPara(hm, "OrgID", lb1.getOrgID());   
            hm=SetInputPara(hm, "GracePeriod", lb1.getGracePeriod());
			hm=SetInputPara(hm, "TransNo", TransNO);
		    // Bills are type '11', with DeductType "B" and AccDate from QYMap.
		    hm=SetInputPara(hm, "BillType","11");
		    hm=SetInputPara(hm, "AccDate", accDate);
		    hm=SetInputPara(hm, "DeductType", "B");	    
		    hm=SetInputPara(hm, "PutOutNo", curPutOutNo);
		    hm=SetInputPara(hm, "STerm", rs2.getInt("STerm")) ;
            hm=SetInputPara(hm, "AheadNum", rs2.getInt("AheadNum")) ;
            hm=SetInputPara(hm, "PayDate", rs2.getString("PayDate")) ;
            hm=SetInputPara(hm, "Currency", lb1.getCurrency());
            hm=SetInputPara(hm, "BankCodeNo", lb1.getBankCodeNo());
            hm=SetInputPara(hm, "CustomerType", lb1.getCustomerType());
            hm=SetInputPara(hm, "SendDate", StringFunction.getTodayNow());
    		
            // The dc due and paid amounts of the schedule row are copied unchanged for the bill
            // calculation.
            hm=SetInputPara(hm, "dcPayCorp", rs2.getDouble("dcPayCorp")) ;
            hm=SetInputPara(hm, "dcActualCorp", rs2.getDouble("dcActualCorp")) ;
            hm=SetInputPara(hm, "dcPayInte", rs2.getDouble("dcPayInte")) ;
            hm=SetInputPara(hm, "dcActualInte", rs2.getDouble("dcActualInte")) ;
            hm=SetInputPara(hm, "dcPayInnerFine", rs2.getDouble("dcPayInnerFine")) ;
            hm=SetInputPara(hm, "dcActualInnerFine", rs2.getDouble("dcActualInnerFine")) ;
            hm=SetInputPara(hm, "dcPayOutFine", rs2.getDouble("dcPayOutFine")) ;
            hm=SetInputPara(hm, "dcActualOutFine", rs2.getDouble("dcActualOutFine")) ;
            hm=SetInputPara(hm, "dcPayDate", rs2.getString("dcPayDate")) ;
            hm=SetInputPara(hm, "dcStatus", rs2.getString("dcStatus"));
	        hm=SetInputPara(hm, "TranSchannel", TransChannel);
			CalcLoanPay bean =  new CalcLoanPay();
			
			bean.CalcBackBill(hm,bb1); //计算应还款数据

			LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
			bb1.InsertBackBill(); 		
			lbs1.UpdateSql();	
			lb1.UpdateLoanBalance(); //贷款台账更新
			// BatchSize counts every row read, and every row produces a bill.
			BatchSize = BatchSize+1;				
			
		    if(BatchSize>=500)
		    {
		    	BatchSize=0;
		        bb1.executeBatch();
		        lbs1.executeBatch();
		        lb1.executeBatch();
		        ld1.executeBatch();
		        lg1.executeBatch();
				// The commit covers everything done on conn, including work done before this call.
				conn.commit();
		    }
		  }
		  bb1.executeBatch();
		  lbs1.executeBatch();
		  lb1.executeBatch();
		  ld1.executeBatch();
		  lg1.executeBatch();
		  // The final commit covers the last partial chunk and anything else pending on conn.
		  conn.commit();
		  bb1.close();
		  lbs1.close();
		  lb1.close();
		  ld1.close();
		  lg1.close();
		  rs2.close();
		  PSBatchPayAcc.close();
		  ps2.close();
		}
		catch(Exception e)
		{
		    //出错回滚
			conn.rollback();
			throw e;
		}
	}
	/**
	 * Description:利率互换代扣账务处理
	 */
	public void IRRBatchPayAccSZ(String TransNO,String putoutno,HashMap<String, String> QYMap,String paydate,Connection conn) throws Exception
	{
		String Sterm = DataConvert.toString(QYMap.get("Sterm"));
		String accDate = DataConvert.toString(QYMap.get("ACCDATE"));
		String TransChannel = DataConvert.toString(QYMap.get("TranSchannel"));
		
		
		String dateStr = DateTools.getStringDate(accDate);
		int SerialNoNum = NumberTools.getMaxNo("Back_Bill","BillNo",dateStr,8,conn);
		String ZhuType = "";
			
		int BatchSize = 0;
		//初始化
		
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		BackBill bb1 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表	
		LoanBalance lb1 = new LoanBalance(); //贷款台账

		bb1.OpenInsertBackBill(conn); //制单信息进行insert
		lbs1.OpenUpdateSql(conn);
		lb1.OpenUpdateLoanBalance(conn);	
		ld1.OpenInsertLedgerDetail(conn);
		// The general ledger is opened for update only, not the update-and-insert statement the
		// other handlers use.
		lg1.OpenUpdateLedgerGeneral(conn);
	    PreparedStatement PSBatchPayAcc = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		String sql1="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
        PreparedStatement ps2 = conn.prepareStatement(sql1);
        ps2.setString(1,Sterm);
        ps2.setString(2,putoutno);
        ResultSet rs2 = ps2.executeQuery();
	    try
	    {
		  while(rs2.next())
		  {
			String curPutOutNo = rs2.getString("PutOutNo");
    		PSBatchPayAcc.setString(1, curPutOutNo);
    		ResultSet rsBatchPayAcc = PSBatchPayAcc.executeQuery();
    		if(rsBatchPayAcc.next())
    		{
    		   lb1.SetLoanBalance(rsBatchPayAcc); //贷款台账数据set
    		}
  			rsBatchPayAcc.close();
            SerialNoNum=SerialNoNum+1;  //流水号递增
            ZhuType = dateStr+NumberTools.lPad(SerialNoNum,8,'0');  //制单号
            String	SerialNo=TransNO+ZhuType;		 //制单表主键	
    		HashMap hm = new HashMap();
		    hm=SetInputPara(hm, "BillNo", ZhuType); 
            hm=SetInputPara(hm, "SerialNo", SerialNo);
            hm=SetInputPara(hm, "LoanTerm", lb1.getLoanTerm());
		    hm=SetInputPara(hm, "BusinessType", lb1.getBusinessType());
		    hm=SetInputPara(hm, "OrgID", lb1.getOrgID());   
            hm=SetInputPara(hm, "GracePeriod", lb1.getGracePeriod());
			hm=SetInputPara(hm, "TransNo", TransNO);
		    // Bills in this variant are type '04'. Otherwise the map matches BatchPayAccSZ.
		    hm=SetInputPara(hm, "BillType","04");
		    hm=SetInputPara(hm, "AccDate", accDate);
		    hm=SetInputPara(hm, "DeductType", "B");	    
		    hm=SetInputPara(hm, "PutOutNo", curPutOutNo);
		    hm=SetInputPara(hm, "STerm", rs2.getInt("STerm")) ;
            hm=SetInputPara(hm, "AheadNum", rs2.getInt("AheadNum")) ;
            hm=SetInputPara(hm, "PayDate", rs2.getString("PayDate")) ;
            hm=SetInputPara(hm, "Currency", lb1.getCurrency());
            hm=SetInputPara(hm, "BankCodeNo", lb1.getBankCodeNo());
            hm=SetInputPara(hm, "CustomerType", lb1.getCustomerType());
            hm=SetInputPara(hm, "SendDate", StringFunction.getTodayNow());
    		
            hm=SetInputPara(hm, "dcPayCorp", rs2.getDouble("dcPayCorp")) ;
            hm=SetInputPara(hm, "dcActualCorp", rs2.getDouble("dcActualCorp")) ;
            hm=SetInputPara(hm, "dcPayInte", rs2.getDouble("dcPayInte")) ;
            hm=SetInputPara(hm, "dcActualInte", rs2.getDouble("dcActualInte")) ;
            hm=SetInputPara(hm, "dcPayInnerFine", rs2.getDouble("dcPayInnerFine")) ;
            hm=SetInputPara(hm, "dcActualInnerFine", rs2.getDouble("dcActualInnerFine")) ;
            hm=SetInputPara(hm, "dcPayOutFine", rs2.getDouble("dcPayOutFine")) ;
            hm=SetInputPara(hm, "dcActualOutFine", rs2.getDouble("dcActualOutFine")) ;
            hm=SetInputPara(hm, "dcPayDate", rs2.getString("dcPayDate")) ;
            hm=SetInputPara(hm, "dcStatus", rs2.getString("dcStatus"));
	        hm=SetInputPara(hm, "TranSchannel", TransChannel);
	        // PayCorpInte is the dc principal plus dc interest due.
	        hm=SetInputPara(hm, "PayCorpInte", rs2.getDouble("dcPayCorp") + rs2.getDouble("dcPayInte"));  
			CalcLoanPay bean =  new CalcLoanPay();
			
			bean.CalcBackBill(hm,bb1); //计算应还款数据

			LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
			bb1.InsertBackBill(); 		
			// Only the bill is queued for each row. The flushes below still run every open batch
			// before committing.
			BatchSize = BatchSize+1;				
			
		    if(BatchSize>=500)
		    {
		    	BatchSize=0;
		        bb1.executeBatch();
		        lbs1.executeBatch();
		        lb1.executeBatch();
		        ld1.executeBatch();
		        lg1.executeBatch();
				conn.commit();
		    }
		  }
		  bb1.executeBatch();
		  lbs1.executeBatch();
		  lb1.executeBatch();
		  ld1.executeBatch();
		  lg1.executeBatch();
		  conn.commit();
		  bb1.close();
		  lbs1.close();
		  lb1.close();
		  ld1.close();
		  lg1.close();
		  rs2.close();
		  PSBatchPayAcc.close();
		  ps2.close();
		}
		catch(Exception e)
		{
		    //出错回滚
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 计费批量
	 */
	public void BatchPayAvgLF(String transNo, String accDate, Connection conn) throws Exception{
		// sysDate keeps the accounting date for the bill's AccDate.
		String sysDate = accDate;
        // dateStr goes into the bill number together with transNo and the loan number.
        String dateStr = DateTools.getStringDate(accDate);
        // Charges are for schedule rows due the day after accDate, while the bill's AccDate stays
        // accDate.
        String chargeDate = DateTools.getRelativeDate(accDate, "D",1);
    	String minPayDate = "";
        String BillNo = "";
        String SerialNo = "";
        String sql = "";
        
        int chargeNumber = 0;//计费笔数
         
        //初始化
        LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		BackBill bb1 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表	
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		
		bb1.OpenInsertBackBill(conn); //制单信息进行insert
		lbs1.OpenUpdateSql(conn);
		lb1.OpenUpdateLoanBalance(conn);	
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
		
        sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? " ;
		// This selects terms due on the charge date that are not paid off and that have no settled
		// type '02' bill for the same term. A term is therefore not charged again once its type
		// '02' bill is in status '1'.
		PreparedStatement psmtn = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno " +
				"and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		// The charge date is bound as the due date, so only terms due the day after accDate are
		// charged.
		psmtn.setString(1, chargeDate);//计费日期
        ResultSet rsmtn = psmtn.executeQuery();
        GetLedgerDetailList obj= new GetLedgerDetailList();
		try{
	        while(rsmtn.next()){
	        	chargeNumber = chargeNumber+1; //计费笔数+1
	        	//查询未结清的最早应还日期
	    		minPayDate = "";
	    		// A statement is prepared for every charged row and closed right after its single
	    		// read.
	    		PreparedStatement PSAdd2 = conn.prepareStatement(sql);
	    		PSAdd2.setString(1, rsmtn.getString("putoutno"));
	    		PSAdd2.setString(2, chargeDate);
	    		ResultSet rsAdd2 = PSAdd2.executeQuery();
	    		if(rsAdd2.next()){
	    			minPayDate = DataConvert.toString(rsAdd2.getString("PayDate"));
	    		}
	    		rsAdd2.close();
	    		PSAdd2.close();
	    		if(minPayDate == ""){
	    			minPayDate = chargeDate;
	    		}
					
				// days runs from the earliest unsettled due date up to the charge date.
				int days = DateTools.getDays(minPayDate,chargeDate);
										
				// The loan balance is loaded for every row, and the bill's currency, bank code and
				// mode come from it.
				lb1.SetLoanBalance(rsmtn.getString("putoutno"),conn);

				String putoutno = rsmtn.getString("putoutno");//借据号
				rsmtn.getString("bankcodeno");
				rsmtn.getString("businesstype");
				rsmtn.getString("orgid");
				int sterm = rsmtn.getInt("sterm");//第几期
				int aheadNum = rsmtn.getInt("aheadnum");//第几次提前还款
				rsmtn.getDouble("cashflow");
				double monyInte = rsmtn.getDouble("feedeferredvalue");//延递金额
				double monyFeeInte = rsmtn.getDouble("feeinte");
				double confee = rsmtn.getDouble("confee");
				// interest and capital are the term's interest and overdue principal due. They
				// feed PayCorpInte in modes 2 to 4.
				double interest=rsmtn.getDouble("payinte");
				double capital=rsmtn.getDouble("payoverduecorp");
							
			HashMap hm = new HashMap();
			hm = SetInputPara(hm,"LoanTerm",lb1.getLoanTerm());
			hm = SetInputPara(hm,"BusinessType",lb1.getBusinessType());
			hm = SetInputPara(hm,"OrgID",lb1.getOrgID());   
		    hm = SetInputPara(hm,"GracePeriod",lb1.getGracePeriod());
			hm = SetInputPara(hm,"TransNo",transNo);
		    hm = SetInputPara(hm,"BillType","02");
		    hm = SetInputPara(hm,"AccDate",sysDate);
		    hm = SetInputPara(hm,"DeductType","B");
		    hm = SetInputPara(hm,"PutOutNo",putoutno);
		    hm = SetInputPara(hm,"STerm",sterm) ;
            hm = SetInputPara(hm,"AheadNum",aheadNum) ;
            hm = SetInputPara(hm,"PayDate",chargeDate) ;
            hm = SetInputPara(hm,"Currency",lb1.getCurrency());
            hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
            hm = SetInputPara(hm,"CustomerType",lb1.getCustomerType());
            hm = SetInputPara(hm,"SendDate",StringFunction.getTodayNow());
            hm = SetInputPara(hm,"MonyInte",NumberTools.round(monyInte,2));
            hm = SetInputPara(hm,"PayMonyInte",NumberTools.round(monyFeeInte,2));
            hm = SetInputPara(hm,"ConFeeInte",NumberTools.round(confee,2));
            hm = SetInputPara(hm,"TopBusinessType", lb1.getTopBusinessType());
       		// Example: capital 500 and interest 40 give PayCorpInte 540 in mode 3 and 0 in mode 1.
       		if("2".equals(lb1.getTransModle())||"3".equals(lb1.getTransModle())||"4".equals(lb1.getTransModle())) {
    			hm = SetInputPara(hm,"PayCorpInte",capital+interest);
    		}else{
    			hm = SetInputPara(hm,"PayCorpInte",0);
    		}
		    // The bill number is built from transNo, the date and the loan number. The same loan
		    // on the same accounting date always gets the same BillNo and SerialNo.
		    BillNo = transNo+dateStr+lb1.getPutOutNo();
    		SerialNo = transNo+BillNo;
    		
    		hm = SetInputPara(hm,"BillNo",BillNo);
    		hm = SetInputPara(hm,"SerialNo",SerialNo);
			
			CalcLoanPay bean =  new CalcLoanPay();
			// bb1 is computed from hm before the zeroing below, so only LedgerDeal sees the zeroed
			// keys.
			bean.CalcBackBill(hm,bb1);
			
				//超过不计息天数时不收取延递金额及管理费
				if(days>obj.getNotCalInte(lb1.getBankCodeNo(), conn)){
					hm = SetInputPara(hm,"MonyInte",0);
					hm = SetInputPara(hm,"PayMonyInte",0);
					hm = SetInputPara(hm,"ConFeeInte",0);
				}

		    LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));	
			bb1.InsertBackBill(); 
			
		    // Every 500 rows read, the batches are flushed and committed. chargeNumber counts
		    // every row read.
		    if(chargeNumber % 500 == 0)
		    {
		        bb1.executeBatch();
		        ld1.executeBatch();
		        lg1.executeBatch();
				conn.commit();
				System.out.println("已处理"+chargeNumber+"笔");
		    }
		  
	       }
		  // The last partial chunk of bills and ledger rows is flushed and committed after the
		  // loop.
		  bb1.executeBatch();
		  ld1.executeBatch();
		  lg1.executeBatch();
		  conn.commit();
		  
		  bb1.close();
		  lbs1.close();
		  lb1.close();
		  ld1.close();
		  lg1.close();
	      rsmtn.close();
		  psmtn.close();
	   }
		catch(Exception e)
		{
		    //出错回滚
			conn.rollback();
			throw e;
		}	
	}
	
	/**
	 * Description:自动扣款账务处理
	 */
	public void BatchPayAcc2(String BankCodeNo, String TransNO, String BillNo, String PayMode,Connection conn) throws Exception
	{
		String TransSerialNo="";//初始化

		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		BackBill bb1 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表
	
		bb1.OpenUpdateBackBill(conn);			
		lbs1.OpenUpdateSql(conn);
		lb1.OpenUpdateLoanBalance(conn); //贷款台账更新
		ld1.OpenInsertLedgerDetail(conn);
		lg1.OpenUpAndInLedgerGeneral(conn);
				
		HashMap hm = new HashMap();
		
		PreparedStatement ps = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte," +
		              "bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine," +
		              "bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney," +
		              "bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		// The bill is posted only if its loan carries this bank code. Otherwise nothing is
		// written.
		ps.setString(1, BankCodeNo);
		ps.setString(2, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
		   // The same duplicate check as HandPayAcc runs before any map value is set.
		   if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn))
		   //检查数据是否存在
		   {
			  throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");   
		   }else
		   {
		       TransSerialNo=TransNO+BillNo;
				
				hm=SetInputPara(hm, "TransNo", TransNO);
				hm=SetInputPara(hm, "BillNo", BillNo) ;
				hm=SetInputPara(hm, "SerialNo", TransSerialNo);			
				hm=SetInputPara(hm, "AccDate", rs.getString("AccDate"));			
				hm=SetInputPara(hm, "DeductType", "S");
				hm=SetInputPara(hm, "PutOutNo", rs.getString("PutOutNo"));
				hm=SetInputPara(hm, "STerm", rs.getInt("STerm"));
				hm=SetInputPara(hm, "AheadNum", rs.getInt("AheadNum"));
				hm=SetInputPara(hm, "BillType", rs.getString("BillType"));
				hm=SetInputPara(hm, "PayDate", rs.getString("PayDate"));
	            
				lb1.SetLoanBalance(getStringInputPara(hm,"PutOutNo"),conn);
			
				hm=SetInputPara(hm, "Currency", lb1.getCurrency());
				hm=SetInputPara(hm, "OrgID", lb1.getOrgID());
				hm=SetInputPara(hm, "LoanTerm", lb1.getLoanTerm());
				hm=SetInputPara(hm, "BusinessType", lb1.getBusinessType());
				hm=SetInputPara(hm, "GracePeriod", lb1.getGracePeriod());
				
			    hm=SetInputPara(hm, "PayInte", rs.getDouble("PayInte"));
				hm=SetInputPara(hm, "ActualInte", rs.getDouble("ActualInte"));
				hm=SetInputPara(hm, "PayInnerInte", rs.getDouble("PayInnerInte"));
				hm=SetInputPara(hm, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
				hm=SetInputPara(hm, "PayOutInte", rs.getDouble("PayOutInte"));
				hm=SetInputPara(hm, "ActualOutInte", rs.getDouble("ActualOutInte"));
				hm=SetInputPara(hm, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
				hm=SetInputPara(hm, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
				hm=SetInputPara(hm, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
				hm=SetInputPara(hm, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
				hm=SetInputPara(hm, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
				hm=SetInputPara(hm, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
				hm=SetInputPara(hm, "PayAmount1", rs.getDouble("PayAmount1"));
				hm=SetInputPara(hm, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
				// PayMoney and ActualPayMoney both take the loan balance's PayMoney, not the
				// bill's.
				hm=SetInputPara(hm, "PayMoney", lb1.getPayMoney());
				hm=SetInputPara(hm, "ActualPayMoney", lb1.getPayMoney());
				hm = SetInputPara(hm,"TopBusinessType",lb1.getTopBusinessType());
				hm = SetInputPara(hm,"BankCodeNo",lb1.getBankCodeNo());
				hm = SetInputPara(hm,"CustomerType",lb1.getCustomerType());

			    CalcLoanPay bean =  new CalcLoanPay();
				bean.CalcBackBill(hm,bb1); //计算应还款数据
				bean.CalcLoanBackStatus(hm, lbs1);
				// CalcLoanBalance fills lb1 from hm without a connection, and the schedule batch
				// is not flushed before it.
				bean.CalcLoanBalance(hm ,lb1);
				lbs1.UpdateSql();
				bb1.UpdateBackBill(); //更新制单信息			
				lb1.UpdateLoanBalance(); //贷款台账更新
			
				LedgerDeal(ld1,lg1,hm,register("LoanBalance",lb1).register("BackBill", bb1));
				
				bb1.executeBatch();
				lbs1.executeBatch();
				lb1.executeBatch();
				ld1.executeBatch();
				lg1.executeBatch();

	            UpdateLedgerGeneral bean1 = new UpdateLedgerGeneral();
				bean1.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn);
				// Only 2401 rebuilds the schedule here, after the general-ledger refresh.
				// HandPayAcc also accepts 2001 and rebuilds before the refresh.
				if(TransNO.equals("2401")){       
					CalcLoanPay2 loanpay = new CalcLoanPay2();
					loanpay.LoanBackStatus(hm,conn);
				}	
		   }
		}
        bb1.close();
        lbs1.close();
        lb1.close();
        ld1.close();
        lg1.close();
		if(rs!=null) rs.close(); rs = null;
		if(ps!=null) ps.close(); ps = null;
	}
	
	//公积金冲还贷还款记账
	public void BatchRushPayAcc(String TransNO,String paydate,Connection conn) throws Exception
	{
		String dateStr = DateTools.getStringDate(paydate);
		int SerialNoNum = NumberTools.getMaxNo("Back_Bill","BillNo",dateStr,8,conn);
		String ZhuType = "";
		String PutOutNo="";
		// al collects the bill numbers for batchUpdateInteFine at each flush.
		ArrayList al = new ArrayList();
		int BatchSize = 0;
		LedgerDetail ld1=new LedgerDetail();	//分户帐
		LedgerGeneral lg1=new LedgerGeneral(); //总帐
		BackBill bb1 = new BackBill(); 
		BackBill bb2 = new BackBill(); 
		LoanBackStatus lbs1 = new LoanBackStatus(); //还款计划表	
		LoanBalance lb1 = new LoanBalance(); //贷款台账
		
		bb1.OpenInsertBackBill(conn); //制单信息进行insert
		bb2.OpenUpdateBackBill(conn); //制单信息进行update
		lbs1.OpenUpdateSql(conn);
		lb1.OpenUpdateLoanBalance(conn);	
		ld1.OpenInsertLedgerDetail(conn);
		
		lg1.OpenUpAndInLedgerGeneral(conn);
				
		PreparedStatement PSBatchRushPayAcc = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// PSupdate adds the amount used to GJJ_CTOB.useAmt, and nvl treats a null useAmt as 0.
		PreparedStatement PSupdate = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		
		// This selects the unsettled terms of one loan due on or before its CalcDayInteDate, in
		// term and prepayment order, so the oldest term is paid first.
		PreparedStatement ps2 = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, " +
				" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, " +
				" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2," +
				"ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls,LOAN_BALANCE lb " +
				" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? " +
				" and ls.PayDate <= lb.CalcDayInteDate " +
				" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		
		// This selects fund records of loan type 01 or 03 for paydate, matched to loans in two
		// ways. PayAmt is what remains unused.
		PreparedStatement PSBatchRushPayAccing = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB" +
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') " +
				" and GC.InputDate = ? and GC.LoanType in('01','03') union all " +
				" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB" +
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') " +
				" and GC.InputDate = ? and GC.LoanType in('01','03')");

		// Both halves of the union use the same input date, so both placeholders take paydate.
		PSBatchRushPayAccing.setString(1, paydate);
		PSBatchRushPayAccing.setString(2, paydate);
		ResultSet rsBatchRushPayAcc = PSBatchRushPayAccing.executeQuery();
	    try
	    {
		  while(rsBatchRushPayAcc.next())
		  {
			String curPutOutNo = rsBatchRushPayAcc.getString("PutOutNo");
    		if(PutOutNo.equals("") || !PutOutNo.equals(curPutOutNo)) //贷款累计信息
    		{
    		   PSBatchRushPayAcc.setString(1, curPutOutNo);
    		   ResultSet rsBatchPayAcc = PSBatchRushPayAcc.executeQuery();
    		   if(rsBatchPayAcc.next())
    		   {
    			  lb1.SetLoanBalance(rsBatchPayAcc);
    		    }
  			    rsBatchPayAcc.close();
   			    PutOutNo=curPutOutNo;
 			}		    	   
    		double ba2 = rsBatchRushPayAcc.getDouble("PayAmt");
    		// Records with nothing left to use are skipped without a bill or a useAmt update.
    		if(ba2<=0){
    			continue;
    		}
    		// The schedule query is rerun for each fund record, and its result set is closed after
    		// the term loop.
    		ps2.setString(1, curPutOutNo);
	        ResultSet rs2 = ps2.executeQuery();
	        
	        //按罚金、罚息、利息、本金顺序冲抵可用金额
	        while (rs2.next() && ba2!=0)
		    {
	        	  // Each component is what remains unpaid, Pay minus Actual, and is then replaced
	        	  // by the share this fund record covers.
	        	  double ur1 = rs2.getDouble("PayCurrentCorp")-rs2.getDouble("ActualCurrentCorp"); //当期本金
	        	  double ur2 = rs2.getDouble("PayDefaultCorp")-rs2.getDouble("ActualDefaultCorp"); //欠本本金
	        	  double ur3 = rs2.getDouble("PayOverdueCorp")-rs2.getDouble("ActualOverdueCorp"); //逾期本金

	        	  double oi1 = rs2.getDouble("PayInte")-rs2.getDouble("ActualInte"); //当期利息
	              double oi2 = rs2.getDouble("PayInnerInte")-rs2.getDouble("ActualInnerInte"); //表内利息
	              double oi3 = rs2.getDouble("PayOutInte")-rs2.getDouble("ActualOutInte"); //表外利息
	              double fp1 = rs2.getDouble("PayInnerInteFine")-rs2.getDouble("ActualInnerInteFine"); //表内罚金
	              double fp2 = rs2.getDouble("PayOutInteFine")-rs2.getDouble("ActualOutInteFine"); //表外罚金
	              	
	              // The available amount is applied in this order: outer fine, inner fine, outer
	              // interest, inner interest, current interest, overdue principal, defaulted
	              // principal, current principal. Example with 100 available, fp2 10, oi1 60 and
	              // ur3 50: fp2 10, oi1 60, ur3 30, ba2 0, and ur2 and ur1 become 0.
	              if(ba2>fp2){
	            	  // When ba2 exceeds a component, that component is paid in full and keeps its
	            	  // value. Otherwise the component is cut to ba2 and ba2 drops to 0.
	            	  ba2=ba2-fp2;
	              }else{
	            	  fp2 = ba2;
	            	  ba2=0;
	              }
	              if(ba2>fp1){
	            	  ba2=ba2-fp1;
	              }else{
	            	  fp1 = ba2;
	            	  ba2=0;
	              }
	              if(ba2>oi3){
	            	  ba2=ba2-oi3;
	              }else{
	            	  oi3 = ba2;
	            	  ba2=0;
	              }
	              if(ba2>oi2){
	            	  ba2=ba2-oi2;
	              }else{
	            	  oi2 = ba2;
	            	  ba2=0;
	              }
	              if(ba2>oi1){
	            	  ba2=ba2-oi1;
	              }else{
	            	  oi1 = ba2;
	            	  ba2=0;
	              }
	              if(ba2>ur3){
	            	  ba2=ba2-ur3;
	              }else{
	            	  ur3 = ba2;
	            	  ba2=0;
	              }
	              if(ba2>ur2){
	            	  ba2=ba2-ur2;
	              }else{
	            	  ur2 = ba2;
	            	  ba2=0;
	              }
	              if(ba2>ur1){
	            	  ba2=ba2-ur1;
	              }else{
	            	  ur1 = ba2;
	            	  ba2=0;
	              }
	        	 HashMap hm = new HashMap();
				 
				 // Each term the loop reaches takes the next bill number in the date sequence.
				 SerialNoNum=SerialNoNum+1;
	             ZhuType = dateStr+NumberTools.lPad(SerialNoNum,8,'0');
	             String SerialNo = TransNO+ZhuType;
				 
	             hm=SetInputPara(hm, "LoanTerm", lb1.getLoanTerm());
	             hm=SetInputPara(hm, "BusinessType", lb1.getBusinessType());
				 hm=SetInputPara(hm, "PayCurrentCorp", rs2.getDouble("PayCurrentCorp"), false);
				 hm=SetInputPara(hm, "PayInte", rs2.getDouble("PayInte")); 
				 hm=SetInputPara(hm, "ActualCurrentCorp", NumberTools.round(ur1,2), false);
				 hm=SetInputPara(hm, "ActualInte", NumberTools.round(oi1,2));
				 hm=SetInputPara(hm, "PayDefaultCorp", rs2.getDouble("PayDefaultCorp"), false);
				 hm=SetInputPara(hm, "PayInnerInte", rs2.getDouble("PayInnerInte"), false); 
				 hm=SetInputPara(hm, "ActualDefaultCorp", NumberTools.round(ur2,2), false);
				 hm=SetInputPara(hm, "ActualInnerInte", NumberTools.round(oi2,2));
				 hm=SetInputPara(hm, "PayOverdueCorp", rs2.getDouble("PayOverdueCorp"), false);
				 hm=SetInputPara(hm, "PayOutInte", rs2.getDouble("PayOutInte"), false); 
				 hm=SetInputPara(hm, "ActualOverdueCorp", NumberTools.round(ur3,2));
				 hm=SetInputPara(hm, "ActualOutInte", NumberTools.round(oi3,2));
				 hm=SetInputPara(hm, "PayInnerInteFine", rs2.getDouble("PayInnerInteFine"), false); 
				 hm=SetInputPara(hm, "PayOutInteFine", rs2.getDouble("PayOutInteFine"), false); 
				 hm=SetInputPara(hm, "ActualInnerInteFine", NumberTools.round(fp1,2));
				 hm=SetInputPara(hm, "ActualOutInteFine", NumberTools.round(fp2,2));
				 hm=SetInputPara(hm, "OrgID", lb1.getOrgID(),false);
	             hm=SetInputPara(hm, "GracePeriod", lb1.getGracePeriod(),false);
				 hm=SetInputPara(hm, "TransNo", TransNO, false);
				 hm=SetInputPara(hm, "BillNo", ZhuType, false);
				 hm=SetInputPara(hm, "SerialNo", SerialNo, false);
				 hm=SetInputPara(hm, "BillType","22", false);
				 // AccountFlag "0", ReturnChannel "30" and BillType '22' are the same for every
				 // bill of this run.
				 hm=SetInputPara(hm, "AccountFlag","0", false);
			     hm=SetInputPara(hm, "AccDate", paydate, false);
			     hm=SetInputPara(hm, "DeductType", "B", false);
			     hm=SetInputPara(hm, "ReturnChannel", "30", false);
			     hm=SetInputPara(hm, "PutOutNo", curPutOutNo, false);
			     hm=SetInputPara(hm, "STerm", rs2.getInt("STerm"), false) ;
			     hm=SetInputPara(hm, "AheadNum", rs2.getInt("AheadNum"), false) ;
			     hm=SetInputPara(hm, "PayDate", rs2.getString("PayDate"), false) ;
			     hm=SetInputPara(hm, "Currency", lb1.getCurrency(), false);
			     hm=SetInputPara(hm, "DeductAccNo", rs2.getString("DeductAccNo"), false);
			     hm=SetInputPara(hm, "DeductAccNo1", rs2.getString("DeductAccNo1"), false);
			     hm=SetInputPara(hm, "DeductAccNo2", rs2.getString("DeductAccNo2"), false);
			     hm=SetInputPara(hm, "LoanBalance", lb1.getNormalBalance()+lb1.getOverDueBalance(), false);
			     hm=SetInputPara(hm, "OverDueInte", rs2.getDouble("OverDueInte"), false);
			     // BusinessSubType and CustomerType from the loan balance go into the map with the
			     // deduct account numbers from the schedule query.
			     hm=SetInputPara(hm, "BusinessSubType", lb1.getBusinessSubType());
			     hm=SetInputPara(hm, "CustomerType", lb1.getCustomerType());
			     // An empty, null or first-listed flag maps to "0", and the second maps to "1".
			     // Any other flag leaves BankFlag unset.
			     if("".equals(lb1.getBankFlag()) || lb1.getBankFlag() == null||"PAB".equals(lb1.getBankFlag())){
			    	hm=SetInputPara(hm, "BankFlag", "0");
			     }else if(lb1.getBankFlag().equals("SDB")){
			        hm=SetInputPara(hm, "BankFlag", "1");
			     }
			     
			     CalcLoanPay bean =  new CalcLoanPay();
				 bean.CalcBackBill(hm,bb1);
				 bean.CalcLoanBackStatus(hm, lbs1);
				 bean.CalcLoanBalance(hm ,lb1);
				 
				 // The ledger call gets the map with ActualOverdueCorp set to the rounded overdue
				 // principal, ActualInte set to its negative, and the fine and other interest
				 // amounts set to 0. These values are set after CalcBackBill, CalcLoanBackStatus
				 // and CalcLoanBalance have run on the amounts above. Moving this call earlier
				 // would feed the altered amounts into those calculations.
				 LedgerDeal(ld1,lg1,SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(hm,"ActualOverdueCorp",NumberTools.round(ur3,2)),"ActualInte",NumberTools.round(0.0-ur3,2)),"ActualInnerInteFine",0.0),"ActualOutInteFine",0.0),"ActualOutInte",0.0),"ActualInnerInte",0.0),register("LoanBalance",lb1).register("BackBill", bb1));
				 // The bill and schedule rows are queued after LedgerDeal, and the bill number is
				 // added to al.
				 bb1.InsertBackBill(); 
				 lbs1.UpdateSql();
				 al.add(ZhuType);
		    }
		    // rs2 is closed for each fund record, while ps2 stays prepared for the next one.
		    rs2.close();
		    // The loan balance update is queued once per fund record, after all of its terms.
		    lb1.UpdateLoanBalance();
		    // The amount used is the fund record's starting PayAmt minus whatever was left over,
		    // and it is added to GJJ_CTOB.useAmt. Example: PayAmt 1000 with 200 left gives useAmt
		    // +800. The next run then sees only 200 as available.
		    double useAmt = rsBatchRushPayAcc.getDouble("PayAmt") - ba2;
		    PSupdate.setDouble(1, useAmt);
		    PSupdate.setString(2, rsBatchRushPayAcc.getString("LoanNo"));
			PSupdate.addBatch();
		    
			BatchSize = BatchSize+1;
		    // BatchSize counts fund records, not bills, before each flush and commit.
		    if(BatchSize>=500)
		    {
		    	BatchSize=0;
		    	bb1.executeBatch();
		        lbs1.executeBatch();
		        lb1.executeBatch();
		        ld1.executeBatch();
		        lg1.executeBatch();
		        // PSupdate's batch is flushed with the others, so the useAmt increase commits
		        // together with the bills it paid for.
		        PSupdate.executeBatch();
				bb2.batchUpdateInteFine(al,conn);
				conn.commit();
				al.clear();
		    }
		  }
		  bb1.executeBatch();
		  lbs1.executeBatch();
		  lb1.executeBatch();
		  ld1.executeBatch();
		  lg1.executeBatch();
		  PSupdate.executeBatch();
		  bb2.batchUpdateInteFine(al,conn);
		  al.clear();
		  conn.commit();
		  bb1.close();
		  bb2.close();
		  lbs1.close();
		  lb1.close();
		  ld1.close();
		  lg1.close();
		  rsBatchRushPayAcc.close();
		  PSBatchRushPayAcc.close();
		  PSBatchRushPayAccing.close();
		  ps2.close();
		  PSupdate.close();
		}
		catch(Exception e)
		{
		    //出错回滚
			conn.rollback();
			// The exception is rethrown after the rollback so that the caller sees it.
			throw e;
		}
	}

}
