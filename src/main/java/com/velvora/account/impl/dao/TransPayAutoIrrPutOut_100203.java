/*
 * Posts loan repayment, prepayment, fee, reduction and disbursement transactions. Each public
 * method gathers figures from a source row: a Back_Bill row looked up by bill number, Deduct_Data
 * rows, LoanBack_Status rows due on a date, or GJJ_CTOB deposit rows. It puts them into a HashMap
 * of named parameters through SetInputPara and, in most methods, passes that map to a CalcLoanPay
 * or CalcAheadPay calculator along with BackBill, LoanBackStatus and LoanBalance entities. The
 * entities and the LedgerDetail and LedgerGeneral objects share one Connection and follow one
 * order: open their statements, queue inserts or updates, call LedgerDeal with the entities
 * registered by name, executeBatch, then close. The single-bill methods do not call commit
 * themselves; the loops over many rows commit after every 500 bills and at the end, and roll back
 * on any exception. execute, the TransactionImpl entry point, runs only the disbursement posting.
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
 * SetInputPara, getDoubleInputPara, getStringInputPara, getIntInputPara, LedgerDeal and register
 * are not declared here, so they come from the supertypes. The class has no fields, so every
 * method works only on its arguments and the connection it is given, and an instance carries no
 * state from one call to the next.
 */
public class TransPayAutoIrrPutOut_100203 extends TransProvider implements TransactionImpl {
  @Override
  public void execute(String transNo,String putOutNo,String serialNo,String accDate,ASValuePool parameters,Connection conn) throws Exception
  {
      // Of the arguments, only transNo, putOutNo, accDate and conn reach AutoIrrPutOut; serialNo
      // and parameters are ignored, so every call through this entry point produces the type 01
      // disbursement bill and its ledger entries.
      AutoIrrPutOut(transNo, putOutNo, accDate, conn);
  
  }


	/**
	 * Returns false when some schedule row for this loan, period and ahead number is not paid off,
	 * is already due, and still owes at least each of the given amounts in its category; returns
	 * true otherwise. Callers throw on true, so a bill is accepted only if the schedule can still
	 * absorb every one of its actual amounts.
	 */
	public boolean check(String putOutNo, int sTerm, int aheadNum,double overdueCorp,
			      double inte,double innerInte,double outInte,double innerInteFine,double outInteFine,Connection conn) throws Exception{
	    boolean remark = true;
	    // Each Pay minus Actual difference on the row is what remains owed. Example: PayInte 100
	    // and ActualInte 60 leave 40, so an inte of 50 finds no row and the result is true. The
	    // date test admits a regular period (AheadNum 0) due on or before the loan's
	    // calcdayintedate, or an ahead-payment row whose AccDate is on or before the system
	    // business date.
	    String sql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
	    			" and Sterm="+sTerm+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+overdueCorp+
	    			" and PayInte-ActualInte>="+inte+" and PayInnerInte-ActualInnerInte>="+innerInte+
	    			" and PayOutInte-ActualOutInte>="+outInte+" and PayInnerInteFine-ActualInnerInteFine>="+innerInteFine+
	    			" and PayOutInteFine-ActualOutInteFine>="+outInteFine+" and PayOffFlag='0'"+
	    			" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' ) and aheadnum = 0) or " +
	    			" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))" ;
	    Statement stmt = conn.createStatement();
	    ResultSet rs = stmt.executeQuery(sql);
	    // Any one matching row flips the result; its columns are not read.
	    if(rs.next()) 
	        remark = false;
	    rs.close();
	    stmt.close();
	    return remark;
	}

	/**
	 * Returns "0" when each category's Pay minus Actual minus the given amount is exactly zero,
	 * PayAmount1 included, meaning the amounts would leave nothing owed on the period; otherwise
	 * "1". Unlike check, it applies no PayOffFlag or due-date condition. Example: PayOutInte 30,
	 * ActualOutInte 10 and outInte 20 give 0 for that term.
	 */
	public String checkFinsh(String putOutNo, int sTerm, int aheadNum,double overdueCorp,
		      double inte,double innerInte,double outInte,double innerInteFine,double outInteFine,double payAmount1,Connection conn) throws Exception{
		    String remark = "1";
		    String sql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
		    			" and Sterm="+sTerm+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+overdueCorp+"=0"+
		    			" and PayInte-ActualInte-"+inte+"=0"+" and PayInnerInte-ActualInnerInte-"+innerInte+"=0"+
		    			" and PayOutInte-ActualOutInte-"+outInte+"=0"+" and PayInnerInteFine-ActualInnerInteFine-"+innerInteFine+
		    					"=0"+" and PayOutInteFine-ActualOutInteFine-"+outInteFine+"=0 and payamount1-ActualPayAmount1- "+payAmount1+"=0";
		    Statement stmt = conn.createStatement();
		    ResultSet rs = stmt.executeQuery(sql);
		    if(rs.next()) 
		        remark = "0";
		    rs.close();
		    stmt.close();
		    return remark;
	}

	/**
	 * Returns "0" when a back_bill row of this loan, period and ahead number has a bill number
	 * that appears among the loan's ledger_detail entries with a transid starting 7003 and a
	 * positive credit to either of the two listed subjects; otherwise "1". HandirrPayAcc copies
	 * deferred fee amounts only on "1".
	 */
	public String checkAGVFee(String putOutNo,int sTerm, int aheadNum,Connection conn) throws Exception{
	    String remark = "1";
	    String sql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%' "+
	    				" and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0)"+
	    				" and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"'   and sterm="+sTerm+" and aheadnum= "+aheadNum;
	    Statement stmt = conn.createStatement();
	    ResultSet rs = stmt.executeQuery(sql);
	    if(rs.next()) 
	        remark = "0";
	    rs.close();
	    stmt.close();
	    return remark;
	}

	/**
	 * Returns false when ledger_general holds a row for the loan and subject whose debitbalance
	 * plus creditbalance reaches amt; returns true when the balance is smaller or the subject has
	 * no row. Callers throw on true, so a fee posting cannot exceed the subject's balance.
	 * Example: balance 80 and amt 100 give true.
	 */
	public boolean checkBalance(String putOutNo , String subjectNo , double amt, Connection conn) throws Exception{
	    boolean remark = true;
	    String sql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
	    			" and (debitbalance+creditbalance)>="+amt+" and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";
	    Statement stmt = conn.createStatement();
	    ResultSet rs = stmt.executeQuery(sql);
	    if(rs.next()) 
	        remark = false;
	    rs.close();
	    stmt.close();
	    return remark;
	}

	// 手工IRR还款：生成类型03的摆单、更新还款计划并记账
	public void HandirrPayAcc(String transNo,String billNo,String accDate,Connection conn) throws Exception
	{
	    String remark = "";
	    double fee =0;
	    double fee2 =0;
		 
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		LoanBalance loanBalance   = new LoanBalance();	  //借据余额明细
		BackBill backBill  = new BackBill();	          //摆单明细	
		LoanBackStatus loanBackStatus  = new LoanBackStatus();  //借据还款计划		
		
		// backBill is opened only for insert because this method writes a new type 03 bill and
		// does not update the source bill. The schedule, balance and ledger objects are opened
		// before any row is read, so the writes queued further down have statements ready on conn.
		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	

		
		HashMap input = new HashMap();	
		
		// Only a bill still in status '0' is picked up; when billNo matches nothing, nothing is
		// written and the method only closes its objects.
		PreparedStatement stmt = conn.prepareStatement("Select "+
		"PutOutNo,"+
		"STerm,"+
		"AheadNum,"+
		"BillType,"+
		"PayDate,"+
		"Currency,"+
		"PayInte,"+
		"ActualInte,"+
		"PayInnerInte,"+
		"ActualInnerInte,"+
		"PayOverdueCorp,"+
		"PayOutInte,"+
		"ActualOverdueCorp,"+
		"ActualOutInte,"+
		"PayInnerInteFine,"+
		"PayOutInteFine,"+
		"ActualInnerInteFine,"+
		"ActualOutInteFine,"+
		"PayAmount1,"+
		"ActualpayAmount1,"+
		"AccDate,"+
		"SendDate,"+
		"PayMoney,"+
		"ActualPayMoney, "+
		"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,"+
		"dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"+
		"batchserialno,transchannel "+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");		
		stmt.setString(1,billNo);
		ResultSet rs = stmt.executeQuery();
		if(rs.next() )	  {			
			
			// The source bill's amounts are copied one for one under their column names; the
			// transchannel column goes in under the key TranSchannel.
			input = SetInputPara(input,"PayInte",rs.getDouble("PayInte"));
			input = SetInputPara(input,"ActualInte",rs.getDouble("ActualInte"));
			input = SetInputPara(input,"PayInnerInte",rs.getDouble("PayInnerInte"));
			input = SetInputPara(input,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input,"PayOutInte",rs.getDouble("PayOutInte"));
			input = SetInputPara(input,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input,"ActualOutInte",rs.getDouble("ActualOutInte"));
			input = SetInputPara(input,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input,"PayAmount1",rs.getDouble("PayAmount1"));
			input = SetInputPara(input,"PayMoney",rs.getDouble("PayMoney"));
			input = SetInputPara(input,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			input = SetInputPara(input,"dcPayCorp",rs.getDouble("dcPayCorp"));
			input = SetInputPara(input,"dcActualCorp",rs.getDouble("dcActualCorp"));
			input = SetInputPara(input,"dcPayInte",rs.getDouble("dcPayInte"));
			input = SetInputPara(input,"dcActualInte",rs.getDouble("dcActualInte"));
			input = SetInputPara(input,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			input = SetInputPara(input,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			input = SetInputPara(input,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			input = SetInputPara(input,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			input = SetInputPara(input,"dcPayDate",rs.getString("dcPayDate"));
			input = SetInputPara(input,"dcStatus",rs.getString("dcStatus"));
			input = SetInputPara(input,"batchserialno",rs.getString("batchserialno"));
			input = SetInputPara(input,"TranSchannel",rs.getString("transchannel"));
			
			
			// Loads the loan by the bill's PutOutNo. Its bank code chooses the PayCashFlow source
			// and whether deferred fees are copied, so it must be loaded before those checks.
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"),conn);			
			
			// Reads what is still owed for the same period and ahead number: fee interest as
			// feeinte minus actualpayfeeinte, fee principal as feecorp minus actualfeecorp. When
			// no row matches, fee and fee2 stay 0.
			PreparedStatement stmt2 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, "+
			"(feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "+
			" and putoutno=?  and  aheadnum=?");
			
			stmt2.setInt(1,rs.getInt("STerm"));
			stmt2.setString(2,rs.getString("PutOutNo"));
			stmt2.setInt(3,rs.getInt("AheadNum"));
			ResultSet rs2 = stmt2.executeQuery();
			if (rs2.next() ) {
			  fee = rs2.getDouble("feeinte");
			  fee2 = rs2.getDouble("feecorp");
			  double cashFlow = rs2.getDouble("cashflow");
			  
			}
			rs2.close();
			stmt2.close();
		
			
			// When PayAmount1 is not yet fully paid, the amount paid so far (ActualpayAmount1) is
			// split: fee interest first, up to fee, and the rest to fee principal. Example: 150
			// paid with fee 40 gives PayFeeInte 40 and PayFeeCorp 110; 30 paid with fee 40 gives
			// 30 and 0. When it is fully paid, the outstanding fee and fee2 from the schedule are
			// used as they are. Pay keys get values rounded to 2 decimals, Actual keys the raw
			// values.
			if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")) {
				if (rs.getDouble("ActualpayAmount1")-fee > 0) {
					// A fee of zero or less puts nothing into fee interest, and fee principal
					// takes ActualpayAmount1 minus fee; 150 paid with fee 0 gives 150.
					if (fee > 0) {
						input = SetInputPara(input,"PayFeeInte",NumberTools.round(fee,2));
						input = SetInputPara(input,"ActualPayfeeInte",fee);
						input = SetInputPara(input,"PayFeeCorp",NumberTools.round((rs.getDouble("ActualpayAmount1")-fee),2));
						input = SetInputPara(input,"ActualFeeCorp",(rs.getDouble("ActualpayAmount1")-fee));
						
					} else {
						input = SetInputPara(input,"PayFeeInte",0);
						input = SetInputPara(input,"ActualPayfeeInte",0);
						input = SetInputPara(input,"PayFeeCorp",NumberTools.round((rs.getDouble("ActualpayAmount1")-fee),2));
						input = SetInputPara(input,"ActualFeeCorp",(rs.getDouble("ActualpayAmount1")-fee));
					}
				} else {
					input = SetInputPara(input,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
					input = SetInputPara(input,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));	
					input = SetInputPara(input,"PayFeeCorp",0);
					input = SetInputPara(input,"ActualFeeCorp",0);
				}
				// For these three bank codes, PayCashFlow sums the dc actual columns (principal,
				// interest, inner and outer fine). For every other bank code it sums actual
				// overdue principal, interest, inner interest and outer interest. The fully-paid
				// branch below repeats the same choice.
				if("RL20160427000001".equals(loanBalance.getBankCodeNo()) || "RL20160801000001".equals(loanBalance.getBankCodeNo()) || "RL20160509000001".equals(loanBalance.getBankCodeNo())){
					input = SetInputPara(input,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					input = SetInputPara(input,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			} else {
				input = SetInputPara(input,"PayFeeInte",NumberTools.round(fee,2));
				input = SetInputPara(input,"ActualPayfeeInte",fee);
				input = SetInputPara(input,"PayFeeCorp",NumberTools.round(fee2,2));
				input = SetInputPara(input,"ActualFeeCorp",fee2);
				if("RL20160427000001".equals(loanBalance.getBankCodeNo()) || "RL20160801000001".equals(loanBalance.getBankCodeNo()) || "RL20160509000001".equals(loanBalance.getBankCodeNo())){
					input = SetInputPara(input,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					input = SetInputPara(input,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			// PayFineAmt is the sum of actual inner and outer fines under either branch; fines of
			// 5 and 7 give 12 whatever the bank code.
			if("RL20160509000001".equals(loanBalance.getBankCodeNo()) || "RL20160801000001".equals(loanBalance.getBankCodeNo())){
				input = SetInputPara(input,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}else{
				input = SetInputPara(input,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
	
			//获取流水号
			String serialNo = transNo+billNo;			
			
			// The fee split chosen above is also passed as ManagerFeeCorp and ManagerFeeInte, read
			// back from the ActualFeeCorp and ActualPayfeeInte keys.
			input = SetInputPara(input,"ManagerFeeCorp",getDoubleInputPara(input,"ActualFeeCorp"));
			input = SetInputPara(input,"ManagerFeeInte",getDoubleInputPara(input,"ActualPayfeeInte"));
			// Prints both values to standard output on every call.
			System.out.println("##########################="+getDoubleInputPara(input,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(input,"ActualPayfeeInte"));
			
			input = SetInputPara(input,"TransNo",transNo);
			// The new bill's number is transNo followed by the source bill number, the same string
			// as the serial number. With transNo T and billNo B both are TB, so the number differs
			// from the source bill's whenever transNo is not empty.
			input = SetInputPara(input,"BillNo",transNo+billNo);
			input = SetInputPara(input,"SerialNo",serialNo);	
			input = SetInputPara(input,"AccDate",rs.getString("AccDate"));
			input = SetInputPara(input,"DeductType","B");	
			
			input = SetInputPara(input,"PutOutNo",rs.getString("PutOutNo"));
			input = SetInputPara(input,"STerm",rs.getInt("STerm"));
			input = SetInputPara(input,"AheadNum",rs.getInt("AheadNum"));			
			// The bill type is fixed to 03, whatever type the source bill has.
			input = SetInputPara(input,"BillType","03");//摆单类型
			input = SetInputPara(input,"PayDate",rs.getString("PayDate"));
			input = SetInputPara(input,"SendDate",rs.getString("SendDate"));
			
			input = SetInputPara(input,"Currency",loanBalance.getCurrency());
			input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
			input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
			input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());
			input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod());
			input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
			input = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());
			// The three deferred-fee keys start at 0 and are overwritten below only when the
			// checkFee and bank-code conditions hold.
			input = SetInputPara(input,"MonyInte",0);
			input = SetInputPara(input,"PayMonyInte",0);
			input = SetInputPara(input,"ConFeeInte",0);
			input = SetInputPara(input, "TopBusinessType", loanBalance.getTopBusinessType());
			
			
			
			// flag receives "0" when the bill's actual amounts exactly clear the period's
			// remainders, as computed by checkFinsh.
			String flag = checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn); 	
			// checkFee is "1" when no 7003 credit to the two fee subjects is tied to a bill of
			// this period.
			String checkFee = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
			//递延
			PreparedStatement rs3 = conn.prepareStatement("select feedeferredvalue, "+
					"feeinte,confee from loanback_status where sterm=? and putoutno=?");
			rs3.setInt(1,rs.getInt("STerm"));
			rs3.setString(2,rs.getString("PutOutNo"));
			ResultSet rs4 = rs3.executeQuery();
			double va = 0;
			double va1 =0 ;
			double va2 =0 ;
			if (rs4.next()) {
				va = rs4.getDouble("feedeferredvalue");
				va1 = rs4.getDouble("feeinte");
				va2 = rs4.getDouble("confee");
			}
			rs4.close();
			rs3.close();
			//还款日期
			String date3 = "";
			// Looks up the earliest unpaid due date on or before accDate for the loan, with
			// accDate as the fallback.
			String sql = "select min(ls.paydate) as PayDate from loanback_status ls" +
					" where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(accDate)+"' ";
			String sql2 = null;
			PreparedStatement rs5 = conn.prepareStatement(sql);
			rs5.setString(1, rs.getString("PutOutNo"));
			ResultSet rs6 = rs5.executeQuery();
			if (rs6.next()) 
	        	date3 = DataConvert.toString(rs6.getString("PayDate"));	
			rs6.close();
			rs5.close();
			if(date3 == "")
				date3 = accDate;
			// The three branches assign the same rounded values, so together they apply one rule:
			// when checkFee is "1" and the bank code is one of the fifteen listed across them,
			// MonyInte, PayMonyInte and ConFeeInte take va, va1 and va2 rounded to 2 decimals.
			// Otherwise all three stay 0.
			if("1".equals(checkFee) && (loanBalance.getBankCodeNo().equals("RL20160427000001") || loanBalance.getBankCodeNo().equals("RL20160509000001") || loanBalance.getBankCodeNo().equals("RL20160801000001") || loanBalance.getBankCodeNo().equals("RL20160418000001") || loanBalance.getBankCodeNo().equals("RL20141128000002") || loanBalance.getBankCodeNo().equals("RL20150105000002") || loanBalance.getBankCodeNo().equals("RL20160413000004") || loanBalance.getBankCodeNo().equals("RL20150331000005") || loanBalance.getBankCodeNo().equals("RL20160602000001") || loanBalance.getBankCodeNo().equals("RL20151021000002") || loanBalance.getBankCodeNo().equals("RL20151127000001"))){

				input = SetInputPara(input,"MonyInte",NumberTools.round(va,2));
				input = SetInputPara(input,"PayMonyInte",NumberTools.round(va1,2));
				input = SetInputPara(input,"ConFeeInte",NumberTools.round(va2,2));
			} else if("1".equals(checkFee) && (loanBalance.getBankCodeNo().equals("RL20150629000003") || loanBalance.getBankCodeNo().equals("RL20151110000001") || loanBalance.getBankCodeNo().equals("RL20151214000001"))) {
				input = SetInputPara(input,"MonyInte",NumberTools.round(va,2));
				input = SetInputPara(input,"PayMonyInte",NumberTools.round(va1,2));
				input = SetInputPara(input,"ConFeeInte",NumberTools.round(va2,2));
			} else if("1".equals(checkFee) && (loanBalance.getBankCodeNo().equals("RL20151210000001"))) {
				input = SetInputPara(input,"MonyInte",NumberTools.round(va,2));
				input = SetInputPara(input,"PayMonyInte",NumberTools.round(va1,2));
				input = SetInputPara(input,"ConFeeInte",NumberTools.round(va2,2));
			}
			
			//初始化计算贷款摆单类
			 CalcLoanPay backCal = new CalcLoanPay();			
			
			//摆单明信息
			backCal.CalcBackBill(input,backBill);			
			// The input goes first to CalcBackBill for the new bill and then to
			// CalcLoanIRRBackStatus for the schedule row. The batch serial number is set after
			// CalcBackBill, so the source bill's value is the one the new bill keeps. The schedule
			// update, bill insert and loan balance update are then queued in that order.
			backBill.setBatchSerialNo(getStringInputPara(input,"batchserialno"));
			//还款计划表信息
			backCal.CalcLoanIRRBackStatus(input,loanBackStatus);
			//还款计划表更新（update）
			loanBackStatus.UpdateSql();			
			//欠款人摆单
			backBill.InsertBackBill();
			
			//借据余额
			loanBalance.UpdateLoanBalance();
			
			// LedgerDeal receives the input map and the two entities, registered as LoanBalance
			// and BackBill, after their fields are filled and their writes queued.
			LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance).register("BackBill",backBill));	
			
			// The queued writes are sent in this order: bill, schedule, loan balance, ledger
			// detail, ledger general.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();	
			backBill.executeBatch();	
			// HandLedgerGeneral gets the loan number and the same connection only after every
			// batch has been sent, so it runs against the rows written above.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input,"PutOutNo"),conn);
		}
		
		
		
		// The entities, result set and statement are closed on every normal return, whether or not
		// the bill was found.
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();	
		if(rs!=null){
			rs.close();
		}

		if(stmt!=null){
			stmt.close();
		}		
	}	
	
	
	// 手工还款：按原摆单更新摆单、还款计划、借据余额并记账
	public void HandPayAcc(String transNo,String billNo,String accDate,Connection conn) throws Exception
	{
	    String remark = "";
		 
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		LoanBalance loanBalance   = new LoanBalance();	  //借据余额明细
		BackBill backBill  = new BackBill();	          //摆单明细	
		LoanBackStatus loanBackStatus  = new LoanBackStatus();  //借据还款计划		
		
		// backBill is opened for update because this method rewrites the source bill itself,
		// keeping billNo as BillNo, instead of inserting a new one as HandirrPayAcc does.
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	

		
		HashMap input = new HashMap();	
		
		PreparedStatement stmt = conn.prepareStatement("Select "+
		"PutOutNo,"+
		"STerm,"+
		"AheadNum,"+
		"BillType,"+
		"PayDate,"+
		"Currency,"+
		"PayInte,"+
		"ActualInte,"+
		"PayInnerInte,"+
		"ActualInnerInte,"+
		"PayOverdueCorp,"+
		"PayOutInte,"+
		"ActualOverdueCorp,"+
		"ActualOutInte,"+
		"PayInnerInteFine,"+
		"PayOutInteFine,"+
		"ActualInnerInteFine,"+
		"ActualOutInteFine,"+
		"PayAmount1,"+
		"ActualpayAmount1,"+
		"AccDate,"+
		"SendDate,"+
		"PayMoney,"+
		"ActualPayMoney,"+
		"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,"+
		"dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"+
		"transchannel "+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");		
		stmt.setString(1,billNo);
		ResultSet rs = stmt.executeQuery();
		if(rs.next() )	  {								
			//收利息逾期判断
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)) {
				// check returns true when no due, unpaid schedule row for the bill's period still
				// owes at least each of its actual amounts. Throwing here stops the method before
				// anything is queued. For example, a row with 100 interest owed and 100 already
				// received cannot take a bill with ActualInte 100 again.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
				
			// The serial number is transNo followed by billNo, the same convention as the other
			// single-bill methods.
			String serialNo = transNo+billNo;
			input = SetInputPara(input,"TransNo",transNo);
			input = SetInputPara(input,"BillNo",billNo);
			input = SetInputPara(input,"SerialNo",serialNo);	
			input = SetInputPara(input,"AccDate",rs.getString("AccDate"));
			input = SetInputPara(input,"DeductType","S");	
			
			input = SetInputPara(input,"PutOutNo",rs.getString("PutOutNo"));
			input = SetInputPara(input,"STerm",rs.getInt("STerm"));
			input = SetInputPara(input,"AheadNum",rs.getInt("AheadNum"));			
			// Unlike HandirrPayAcc, the bill keeps its own type, and DeductType is S.
			input = SetInputPara(input,"BillType",rs.getString("BillType"));//摆单类型
			input = SetInputPara(input,"PayDate",rs.getString("PayDate"));
			input = SetInputPara(input,"SendDate",rs.getString("SendDate"));
			
			// The loan is loaded after the period keys are in the map and before the loan-derived
			// keys that follow.
			loanBalance.SetLoanBalance(getStringInputPara(input,"PutOutNo"),conn);
			
			input = SetInputPara(input,"Currency",loanBalance.getCurrency());
			input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
			input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
			input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());	
			input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod());
			input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
			input = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());
			
			input = SetInputPara(input,"PayInte",rs.getDouble("PayInte"));
			input = SetInputPara(input,"ActualInte",rs.getDouble("ActualInte"));
			input = SetInputPara(input,"PayInnerInte",rs.getDouble("PayInnerInte"));
			input = SetInputPara(input,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input,"PayOutInte",rs.getDouble("PayOutInte"));
			input = SetInputPara(input,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input,"ActualOutInte",rs.getDouble("ActualOutInte"));
			input = SetInputPara(input,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input,"PayAmount1",rs.getDouble("PayAmount1"));
			input = SetInputPara(input,"PayMoney",rs.getDouble("PayMoney"));
			input = SetInputPara(input,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			input = SetInputPara(input,"dcPayCorp",rs.getDouble("dcPayCorp"));
			input = SetInputPara(input,"dcActualCorp",rs.getDouble("dcActualCorp"));
			input = SetInputPara(input,"dcPayInte",rs.getDouble("dcPayInte"));
			input = SetInputPara(input,"dcActualInte",rs.getDouble("dcActualInte"));
			input = SetInputPara(input,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			input = SetInputPara(input,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			input = SetInputPara(input,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			input = SetInputPara(input,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			input = SetInputPara(input,"dcPayDate",rs.getString("dcPayDate"));
			input = SetInputPara(input,"dcStatus",rs.getString("dcStatus"));	
			input = SetInputPara(input, "TopBusinessType", loanBalance.getTopBusinessType());
			input = SetInputPara(input,"TranSchannel", rs.getString("transchannel"));
			
			// Only transaction 2701 adds PaySum: overdue principal plus interest summed over all
			// type 11 bills of the loan. Because of the nvl, PaySum is 0 when there are none.
			if(transNo.equals("2701"))
			{
				PreparedStatement stmt2 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum"+
					" from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				stmt2.setString(1,loanBalance.getPutOutNo());
				ResultSet rs2 = stmt2.executeQuery();
				double paySum = 0;
				if (rs2.next() ) 
				{
				  paySum = rs2.getDouble("paySum");
				}
				rs2.close();
				
				input = SetInputPara(input,"PaySum",paySum);
			}
				
			//初始化计算贷款摆单类
			 CalcLoanPay backCal = new CalcLoanPay();			
			
			//摆单明信息
			backCal.CalcBackBill(input,backBill);
			//还款计划表信息
			backCal.CalcLoanBackStatus(input,loanBackStatus);
			//还款计划表更新（update）
			loanBackStatus.UpdateSql();
			// The schedule batch is sent right away, before CalcLoanBalanceLoanStatus is called
			// with conn, so the updated schedule is already in the database during that call. The
			// remaining batches go out after LedgerDeal.
			loanBackStatus.executeBatch();
			//借据余额表信息
			backCal.CalcLoanBalanceLoanStatus(input,loanBalance,conn);
			
			//欠款人摆单
			backBill.UpdateBackBill();
			
			//借据余额
			loanBalance.UpdateLoanBalance();
			
			LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance).register("BackBill",backBill));	
			
			backBill.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();	
			// For transactions 2401 and 2001, CalcLoanPay2.LoanBackStatus runs with the same input
			// and connection after the bill, balance and ledger batches have been sent.
			if(transNo.equals("2401") || transNo.equals("2001")){
				CalcLoanPay2 xx = new CalcLoanPay2();
				
				xx.LoanBackStatus(input,conn);
			}
			// HandLedgerGeneral runs last, after every other step for the loan.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input,"PutOutNo"),conn);
		}
		
		
		
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();	
		if(rs!=null){
			rs.close();
		}

		if(stmt!=null){
			stmt.close();
		}		
	}	
	
	/*
	 * 到期提前还款
	 * 
	 */
	public void AutoPayOff(String transNo,String businessSerialNo,String putOutNo,String accDate,Connection conn) throws Exception {
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		// Only the loan balance, the ledger objects and a bill opened for insert take writes here;
		// the schedule is read through plain queries.
		LoanBalance loanBalance   = new LoanBalance();	
		BackBill backBill = new BackBill();                     // 摆单
		loanBalance.OpenUpdateLoanBalance(conn); 
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	
		backBill.OpenInsertBackBill(conn);
		
		HashMap input = new HashMap();  
		
		String occurDate = "";
		// accDate may be replaced below by a computed date for the period and fee queries.
		// accDate2 keeps the caller's date for AccDate, SendDate and the outstanding principal
		// query.
		String accDate2 = accDate;
		
		// Finds the loan's latest posting date under transaction id 700101.
		PreparedStatement stmt3 = conn.prepareStatement("select max(ld.occurdate) as occurdate" +
				" from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		stmt3.setString(1, putOutNo);
		ResultSet rs3 = stmt3.executeQuery();
		if (rs3.next()) {
		  occurDate = rs3.getString("occurdate");
		}
		rs3.close();
		stmt3.close();
		
		// Moves to the day after that posting: a posting on day D gives D+1.
		occurDate = DateTools.getRelativeDate(occurDate,"D", 1);
		
		//还款日期
		String date3 = "";
		// Finds the earliest unpaid due date on or before accDate, falling back to accDate. days
		// then measures the gap from that date to accDate, which is how long the oldest open
		// period has been overdue.
		String sql = "select min(ls.paydate) as PayDate from loanback_status ls" +
				" where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(accDate)+"' ";
		String sql2 = null;
		PreparedStatement rs5 = conn.prepareStatement(sql);
		rs5.setString(1, putOutNo);
		ResultSet rs6 = rs5.executeQuery();
		if (rs6.next()) 
        	date3 = DataConvert.toString(rs6.getString("PayDate"));	
		rs6.close();
		rs5.close();
		if(date3 == "")
			date3 = accDate;
		int days =0;
		days = DateTools.getDays(date3,accDate);
		loanBalance.SetLoanBalance(putOutNo,conn);	
		// When that gap exceeds the bank-specific limit returned by getNotCalInte, the working
		// accDate becomes the day after the last 700101 posting. The period lookups and fee sums
		// below are then measured to that day rather than to the caller's date. With a limit of
		// 90, a gap of 95 switches the date and a gap of 90 does not.
		if (days > new GetLedgerDetailList().getNotCalInte(loanBalance.getBankCodeNo(), conn)) {
			accDate = occurDate;
		}
		
		// Reads the period running on the working date: its sterm is one more than the highest
		// sterm due before that date. When no period is due before it, max gives null, no row
		// matches, the fee values stay 0 and date1 stays empty.
		PreparedStatement stmt4 = conn.prepareStatement("select paydate,FeeCorp, "+
				" putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) "+
				" from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		stmt4.setString(1,putOutNo);
		stmt4.setString(2,accDate);
		stmt4.setString(3,putOutNo);
		ResultSet rs4 = stmt4.executeQuery();
		double feedeferredvalue = 0;
		double feeinte = 0;
		double CorpFee = 0;
		int putoutDay =0;
		String date21 = "";
		String date1 = "";

		if (rs4.next()) {
		  putoutDay = rs4.getInt("putoutday");
		  feedeferredvalue = rs4.getDouble("feedeferredvalue");
		  feeinte = rs4.getDouble("feeinte");
		  CorpFee = rs4.getDouble("FeeCorp");
		  date1 = rs4.getString("paydate");
		}
		rs4.close();
		stmt4.close();
		
		// When the running period falls due exactly on the working date and the overdue gap
		// computed above is exactly 80 days, the three period fees are set to 0.
		if (date1.equals(accDate) && days == 80) {
			feedeferredvalue = 0;
			feeinte = 0;
			CorpFee = 0;
		}

		// Reads the last period due before the working date. Its due date becomes date21, the
		// start of the accrual, and confeeremain becomes the service fee still to take. With no
		// such period, date21 stays empty.
		PreparedStatement stmt2 = conn.prepareStatement("select paydate,confeeremain from loanback_status "+
				"where sterm=(select max(sterm) from loanback_status "+
				"where putoutno=? and paydate<?) and putoutno=?");
		stmt2.setString(1,putOutNo);
		stmt2.setString(2,accDate);
		stmt2.setString(3,putOutNo);
		ResultSet rs2 = stmt2.executeQuery();
		double	confee1 =0;
		
		if (rs2.next() ) {
			date21 = rs2.getString("paydate");
			confee1 = rs2.getDouble("confeeremain");
		}
		rs2.close();
		stmt2.close();

		double OverDueBalance = 0;
		double PayInnerInte = 0;
		double HoldBalance = 0;
		double PayAmount1 = 0;
		double PayInnerInteFine = 0;
		double TolAMT = 0;
		double Limitsum = 0;
		double PayOutFine = 0;
		double PayInteFine = 0;
		double import3 = 0;
		double PayOutAmt = 0;
		// Loads the disbursement record by businessSerialNo. TolAMT is computed in SQL as overdue
		// balance plus inner interest plus inner and outer fines. All values stay 0 when there is
		// no row.
		PreparedStatement stmt6 = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,"+
				"holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte"+
				"+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		stmt6.setString(1, businessSerialNo);
		ResultSet rs7s = stmt6.executeQuery();
		if (rs7s.next()) {
			OverDueBalance = rs7s.getDouble("OverDueBalance");
			PayInnerInte = rs7s.getDouble("PayInnerInte");
			HoldBalance = rs7s.getDouble("holdbalance");
			PayAmount1 = rs7s.getDouble("PayAmount1");
			PayInnerInteFine = rs7s.getDouble("PayInnerInteFine");
			TolAMT = rs7s.getDouble("TolAMT");
			Limitsum = rs7s.getDouble("Limitsum");
			PayOutFine = rs7s.getDouble("PayOutFine");
			PayInteFine = rs7s.getDouble("PayInteFine");
		}
		rs7s.close();
		stmt6.close();
		
		double CorpFeeInte = 0;
		double CorpFeeInte2 = 0;
		// Sums the fee principal and fee interest still owed over every period due on or before
		// the working date. A SUM over no rows is SQL NULL, which getDouble reads as 0.
		PreparedStatement stmt7 = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp," +
				"sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		stmt7.setString(1, accDate);
		stmt7.setString(2, putOutNo);
		ResultSet rs7 = stmt7.executeQuery();
		if (rs7.next()) {
			CorpFeeInte = rs7.getDouble("corp");
			CorpFeeInte2 = rs7.getDouble("Inte");
		}
		rs7.close();
		stmt7.close();
		
		// days is recomputed as the span from the last due date date21 to the working date, and
		// every pro-rata figure below uses it as amount/30*days. Example: a deferred value of 300
		// over 12 days gives 300/30*12 = 120.
		days = DateTools.getDays(date21,accDate);
		String maxNumStr ="";	
		
		// Takes a fresh bill number from DBFunction.getSerialNo; the serial number puts transNo in
		// front of it.
		maxNumStr = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
		String serialNo = transNo+maxNumStr;	
		
		input = SetInputPara(input,"TransNo",transNo);
		input = SetInputPara(input,"BillNo",maxNumStr);
		input = SetInputPara(input,"SerialNo",serialNo);	
		// AccDate and SendDate use the caller's date and PayDate the last due date; sterm and
		// aheadnum are 0 for this type 08 bill.
		input = SetInputPara(input,"AccDate",accDate2);
		input = SetInputPara(input,"DeductType","S");			
		input = SetInputPara(input,"PutOutNo",putOutNo);
		input = SetInputPara(input,"STerm",0);
		input = SetInputPara(input,"AheadNum",0);			
		input = SetInputPara(input,"BillType","08");//摆单类型
		input = SetInputPara(input,"PayDate",date21);
		// SendDate is the caller's date, a space, and characters 11 through 18 of getTodayNow().
		input = SetInputPara(input,"SendDate",accDate2+" "+StringFunction.getTodayNow().substring(11,19));
		
		input = SetInputPara(input,"Currency",loanBalance.getCurrency());
		input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
		input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
		input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());	
		input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod());
		input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
		input = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());					
		input = SetInputPara(input,"TopBusinessType", loanBalance.getTopBusinessType());
		// MonyInte and PayMonyInte are the running period's deferred value and fee interest
		// prorated as /30*days; ConFeeInte is the previous period's remaining service fee.
		input = SetInputPara(input,"MonyInte",NumberTools.round(feedeferredvalue/30*days,2));
		input = SetInputPara(input,"PayMonyInte",NumberTools.round(feeinte/30*days,2));
		input = SetInputPara(input,"ConFeeInte",NumberTools.round(confee1,2));

		double feecorp = 0;
		double payfee1 = 0;
		double PayAmount = 0;
		double CorpInteAmt = 0;
		 // Ledger balances of the loan, keyed by subject. When the map has any entry, both
		 // subjects read below must be present, because a missing key would be unboxed from null.
		 // feecorp and payfee1 stay 0 for an empty map.
		 HashMap hatTable = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);
		 

		if(hatTable.size() > 0){
			feecorp = NumberTools.toDouble(((Double)hatTable.get("240101002")).doubleValue());   //  当天剩余管理费
			payfee1 = NumberTools.toDouble(((Double)hatTable.get("112201009")).doubleValue());    //   当天实际收回管理费
		}
		// import3 is the principal and interest still owed (overdue principal, interest, inner and
		// outer interest) on periods due by the caller's date accDate2.
		PreparedStatement stmt9 = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte," +
		"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls" +
		" where ls.putoutno=? and ls.paydate<=?");
		stmt9.setString(1,putOutNo);
		stmt9.setString(2,accDate2);
		ResultSet rs9 = stmt9.executeQuery();
		if (rs9.next()) {
			import3 = rs9.getDouble("CorpInte");
			rs9.getDouble("FeeCorp");
		}
		stmt9.close();
		rs9.close();
		
		// For transfer modes 3 and 4, import3 is replaced by the dc remainders (principal,
		// interest, outer and inner fine) over every period of the loan, with no date limit, and
		// PayOutAmt takes the dc fine remainders.
		if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle()) ){
			PreparedStatement stmt10 = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte," +
					"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"+
					"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls" +
					" where ls.putoutno=? ");
			stmt10.setString(1,putOutNo);
			ResultSet rs10 = stmt10.executeQuery();
			if (rs10.next()) {
				import3 = rs10.getDouble("CorpInte");
				rs10.getDouble("CorpSum");
				rs10.getDouble("FeeCorp");
				PayOutAmt=rs10.getDouble("PayOutAmt");				
			}
			stmt10.close();
			rs10.close();
		}  
		
		// CorpInteAmt carries import3 only for modes 2, 3 and 4; mode 1 and any other value leave
		// it at 0.
		if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle()) ||"4".equals(loanBalance.getTransModle()) ){
			CorpInteAmt = import3;
		}

		
		// PayDeferFee is the remaining fee balance feecorp less the prorated deferred value,
		// rounded to 2 decimals; 500 less 120 gives 380.
		input = SetInputPara(input,"PayDeferFee",NumberTools.round(feecorp-feedeferredvalue/30*days,2));
		
		// Only mode 1 sets PayAmount, to TolAMT; every other mode sends 0 as PayDaiAmt and PayAmt.
		if("1".equals(loanBalance.getTransModle()))
			PayAmount = TolAMT;
		
		input = SetInputPara(input,"PayDaiAmt",NumberTools.round(PayAmount,2));
		input = SetInputPara(input,"PayAmt",NumberTools.round(PayAmount,2));
				
		// PayCorpAmt and PayCorpFeeAmt get the same figure: fee collected so far (payfee1), less
		// fee principal still owed, less the running period's fee principal prorated. Example: 200
		// - 50 - 90/30*12 (36) = 114.
		input = SetInputPara(input,"PayCorpAmt",NumberTools.round(payfee1-CorpFeeInte-CorpFee/30*days,2));
		input = SetInputPara(input,"PayDeferFeeAmt",NumberTools.round((feecorp-feedeferredvalue/30*days),2));
		// import5 is the disbursement record's inner interest less its hold balance.
		double import5 = PayInnerInte-HoldBalance;
		input = SetInputPara(input,"PayCorpFeeAmt",NumberTools.round(payfee1-CorpFeeInte-CorpFee/30*days,2));
		input = SetInputPara(input,"PayDaiCorpInteAmt",NumberTools.round(CorpInteAmt,2));
		// For modes 3 and 4, PayDaiChangAmt is overdue balance + inner interest + dc fines +
		// PayOutFine + PayInteFine, unrounded. For other modes it is Limitsum + import5 +
		// CorpInteAmt + the two fines, rounded to 2 decimals.
		if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle()) )			
			input = SetInputPara(input,"PayDaiChangAmt",OverDueBalance+PayInnerInte+PayOutAmt+PayOutFine+PayInteFine);
		else
			input = SetInputPara(input,"PayDaiChangAmt",NumberTools.round(Limitsum + import5+ CorpInteAmt+PayOutFine+PayInteFine,2));
		
		// PayAcountAmt is the same sum without CorpInteAmt, rounded, in both cases; 1000 that
		// includes 150 of CorpInteAmt gives 850.
		if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle()) )
			input = SetInputPara(input,"PayAcountAmt",NumberTools.round((OverDueBalance+PayInnerInte+PayOutAmt+PayOutFine+PayInteFine)-CorpInteAmt,2));
		else
			input = SetInputPara(input,"PayAcountAmt",NumberTools.round(Limitsum + import5+PayOutFine+PayInteFine,2));
		// The Limitsum, import5 and CorpInteAmt terms cancel, so PayLossAmt is payfee1 -
		// CorpFee/30*days - feecorp - feedeferredvalue/30*days, unrounded. Example: 200 - 36 - 500
		// - 120 = -456.
		input = SetInputPara(input,"PayLossAmt",Limitsum + import5 + payfee1 - CorpFee/30*days + CorpInteAmt - feecorp - feedeferredvalue/30*days - (Limitsum + import5 + CorpInteAmt));
	
		// Stores on the disbursement record the fee interest and fee principal due at this payoff.
		// Fee interest is the outstanding fee interest plus the running period's fee interest
		// prorated; fee principal is the outstanding fee principal plus the period's fee principal
		// prorated. The update runs at once, not batched. IrrRepayLoan later reads these two
		// columns and subtracts what it applies.
		PreparedStatement stmt5 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		double PayFeeInte = CorpFeeInte2+feeinte/30*days;
		stmt5.setDouble(1, PayFeeInte);
		stmt5.setDouble(2, CorpFeeInte+CorpFee/30*days);
		stmt5.setString(3, businessSerialNo);
		stmt5.executeUpdate();
		stmt5.close();	
		//初始化计算贷款摆单类
		CalcAheadPay backCal = new CalcAheadPay();
		//摆单明信息
		backCal.CalcBackBill(input,backBill);	
		// The type 08 bill is queued once CalcAheadPay has filled it, then LedgerDeal runs with
		// the bill registered. The ledger batches are sent before the bill batch.
		backBill.InsertBackBill();
		
		LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance).register("BackBill",backBill));	

		ledgerDetail.executeBatch();		
		ledgerGeneral.executeBatch();	
		backBill.executeBatch();	

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}
	
	
	
	// 按应付管理费利息、管理费本金、罚息、代偿金额顺序分配还款金额并生成类型07摆单
	public void IrrRepayLoan(String transNo,String putOutNo,double repayAmt,double forSum,double outInteFine,double innerInteFine, LoanBalance loanBalance, String accDate,String customerID,Connection conn) throws Exception
	{
		double OverdueCorp = 0;
		double InteAmt = 0;
		
		 
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		BackBill backBill  = new BackBill();	          //摆单明细
		
		// loanBalance comes from the caller and must already hold the loan's data, because STerm,
		// currency and the other loan keys are read from it. It is opened for update here and
		// closed at the end, so the caller cannot keep using it.
		loanBalance.OpenUpdateLoanBalance(conn); 
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	
		backBill.OpenInsertBackBill(conn);
		
		HashMap input = new HashMap();
		double payFeeInte = 0;
		double payFeeCorp = 0;
		double OverdueInte = 0.0;
		
		// The fee interest and fee principal still to collect are read from business_putout, with
		// putOutNo matched against its serialno, and rounded to 2 decimals. Both stay 0 when there
		// is no row.
		PreparedStatement stmt = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		stmt.setString(1,putOutNo);
		ResultSet rs = stmt.executeQuery();
		if(rs.next() )	  {
			payFeeInte = NumberTools.round(rs.getDouble("payfeeinte"),2);
			payFeeCorp = NumberTools.round(rs.getDouble("payfeecorp"),2);
		}
		
		rs.close();
		stmt.close();
			
		String maxNumStr ="";	
		
		// Takes a fresh bill number; the serial number puts transNo in front of it.
		maxNumStr = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
		String serialNo = transNo+maxNumStr;	
		
		input = SetInputPara(input,"TransNo",transNo);
		input = SetInputPara(input,"BillNo",maxNumStr);
		input = SetInputPara(input,"SerialNo",serialNo);	
		input = SetInputPara(input,"AccDate",accDate);
		input = SetInputPara(input,"DeductType","S");			
		input = SetInputPara(input,"PutOutNo",putOutNo);
		input = SetInputPara(input,"STerm",loanBalance.getSTerm());
		// AheadNum goes in as the String "0", while STerm comes from the loan.
		input = SetInputPara(input,"AheadNum","0");			
		input = SetInputPara(input,"BillType","07");//摆单类型
		input = SetInputPara(input,"PayDate",accDate);
		input = SetInputPara(input,"SendDate",accDate+" "+StringFunction.getTodayNow().substring(11,19));
		
		input = SetInputPara(input,"Currency",loanBalance.getCurrency());
		input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
		input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
		input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());	
		input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod());
		input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
		input = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());		

		input = SetInputPara(input,"TopBusinessType", loanBalance.getTopBusinessType());
		double leftAmt;
		double feeInte;
		// The repayment is applied in a fixed order, each step taking at most what is owed: fee
		// interest, fee principal, outer fine, inner fine, forSum; whatever is left becomes
		// OverdueInte. Example: 1000 against 100, 300, 50, 20 and 400 books all five in full and
		// leaves 130. A repayment of 250 books 100 to fee interest, 150 to fee principal and
		// nothing further.
		if(repayAmt>payFeeInte) {
			leftAmt = repayAmt-payFeeInte;
			feeInte = payFeeInte;
		} else {
			feeInte = repayAmt;
			leftAmt = 0.0;
		}
		double feeCorp;
		// An amount exactly equal to what is owed takes the else branch, which assigns the whole
		// remainder and gives the same split.
		if(leftAmt>payFeeCorp) {
			leftAmt = leftAmt-payFeeCorp;
			feeCorp = payFeeCorp;
		} else {
			feeCorp = leftAmt;
			leftAmt = 0.0;
		}
		
		double actualOutInteFine;
		if(leftAmt>outInteFine) {
			leftAmt = leftAmt-outInteFine;
			actualOutInteFine = outInteFine;
		} else {
			actualOutInteFine = leftAmt;
			leftAmt = 0.0;
		}
		
		double actualInnerInteFine;
		if(leftAmt>innerInteFine) {
			leftAmt = leftAmt-innerInteFine;
			actualInnerInteFine = innerInteFine;
		} else {
			actualInnerInteFine = leftAmt;
			leftAmt = 0.0;
		}
		
		double payForSum;
		if(leftAmt>forSum) {
			leftAmt = leftAmt-forSum;
			payForSum = forSum;
		} else {
			payForSum = leftAmt;
			leftAmt = 0.0;
		}
		
		// Only a positive remainder after forSum is booked, as PayDaiAmt.
		if(leftAmt>0.0) {
			OverdueInte = leftAmt;
		}
		
		// The four amounts booked through the bill are rounded to 2 decimals. The two fines go in
		// unrounded under the keys ActualOutinteFine and ActuaLinnerInteFine; HashMap keys are
		// case-sensitive, so readers must use these exact spellings.
		input = SetInputPara(input,"PayFeeCorp",NumberTools.round(feeCorp,2));
		input = SetInputPara(input,"PayFeeInte",NumberTools.round(feeInte,2));
		input = SetInputPara(input,"PayDaiAmt",NumberTools.round(OverdueInte,2));
		input = SetInputPara(input,"PayForSum",NumberTools.round(payForSum,2));
		input = SetInputPara(input,"ActualOutinteFine",actualOutInteFine);
		input = SetInputPara(input,"ActuaLinnerInteFine",actualInnerInteFine);
		
		// Reduces the business_putout figures by the fee interest and fee principal just applied,
		// unrounded, so a later call starts from what remains; 100 owed and 100 applied leaves 0.
		// The update runs at once.
		String balSql = "UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
		PreparedStatement balPre = conn.prepareStatement(balSql);
		balPre.setDouble(1, feeInte);
		balPre.setDouble(2, feeCorp);
		balPre.setString(3, putOutNo);
		balPre.executeUpdate();
		balPre.close();
		
		
		//初始化计算贷款摆单类
		CalcAheadPay backCal = new CalcAheadPay();
		//摆单明信息
		backCal.CalcBackBill(input,backBill);	
		// The type 07 bill is queued, LedgerDeal posts it, and the ledger batches are sent before
		// the bill batch.
		backBill.InsertBackBill();
		
		LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance).register("BackBill",backBill));	

		ledgerDetail.executeBatch();		
		ledgerGeneral.executeBatch();	
		backBill.executeBatch();	

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}
	
	/*
	 * 放款记账并插入放款摆单
	 * 
	 */
	public void AutoIrrPutOut(String transNo,String putOutNo,String InputDate,Connection conn) throws Exception {
		// Any exception rolls back the connection and is rethrown; a successful run does not
		// commit, so the caller must.
		try{
			DateTools.getStringDate(InputDate);
			String maxNumStr ="";
			
			// Takes a fresh bill number; the serial number puts transNo in front of it.
			maxNumStr = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			String serialNo = transNo+maxNumStr;	
			double PayAmt = 0;
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			
			BackBill backBill = new BackBill();
			LoanBalance loanBalance = new LoanBalance();
			
			backBill.OpenInsertBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
			//读取借据信息
			loanBalance.SetLoanBalance(putOutNo,conn);
			// PayAmt is the loan's total fee value, read before the fee list is attached.
			PayAmt = loanBalance.getFeeTolValue();
			
			AcctFeeInfo acctFee = new AcctFeeInfo();
			// The fee list must be set on loanBalance before the AcctFeeInfo lookups below, which
			// are given loanBalance together with fee code 002 or fee type 01.
			loanBalance.setFeeList(acctFee.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			
			loanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(loanBalance,"002"));

			double PD = 0.0;
			double FeeAmt =  AcctFeeInfo.getFeeAmtByType(loanBalance,"01");
			HashMap AutoPutOut = new HashMap();
			// PayFeeAmt carries PayAmt rounded to 2 decimals and AccountFee the unrounded PayAmt;
			// FeeAmt is put twice with the same value.
			AutoPutOut = SetInputPara(AutoPutOut,"PayFeeAmt",NumberTools.round(PayAmt,2));
			AutoPutOut = SetInputPara(AutoPutOut,"FeeAmt",FeeAmt);
			AutoPutOut = SetInputPara(AutoPutOut,"LoanTerm",loanBalance.getLoanTerm());
			AutoPutOut = SetInputPara(AutoPutOut,"BusinessType",loanBalance.getBusinessType());
			AutoPutOut = SetInputPara(AutoPutOut,"OrgID",loanBalance.getOrgID());
			AutoPutOut = SetInputPara(AutoPutOut,"TransNo",transNo);
			AutoPutOut = SetInputPara(AutoPutOut,"BillType","01");
			AutoPutOut = SetInputPara(AutoPutOut,"AccDate",InputDate);
			AutoPutOut = SetInputPara(AutoPutOut,"PayDate",InputDate);
			AutoPutOut = SetInputPara(AutoPutOut,"PutOutNo",putOutNo);
			AutoPutOut = SetInputPara(AutoPutOut,"Currency",loanBalance.getCurrency());
			AutoPutOut = SetInputPara(AutoPutOut,"BillNo",maxNumStr);
			AutoPutOut = SetInputPara(AutoPutOut,"SerialNo",serialNo);
			AutoPutOut = SetInputPara(AutoPutOut,"BankCodeNo",loanBalance.getBankCodeNo());
			AutoPutOut = SetInputPara(AutoPutOut,"AccountFee",PayAmt);
			AutoPutOut = SetInputPara(AutoPutOut,"FeeAmt",FeeAmt);
			AutoPutOut = SetInputPara(AutoPutOut,"SendDate",StringFunction.getTodayNow());
			AutoPutOut = SetInputPara(AutoPutOut,"TopBusinessType", loanBalance.getTopBusinessType());
			
			//生成出帐信息的会计分录
			LedgerDeal(ledgerDetail,ledgerGeneral,AutoPutOut,register("LoanBalance",loanBalance).register("BackBill",backBill));			
			
			// LedgerDeal has already run with backBill registered before insertBackBillDC sets its
			// fields. The ledger batches are sent here, and only then is the bill built and
			// inserted.
			ledgerDetail.executeBatch();			
			ledgerGeneral.executeBatch();
			// insertBackBillDC sends and closes the bill batch itself, so backBill is not closed
			// again here.
			insertBackBillDC(loanBalance, backBill, InputDate, maxNumStr, AutoPutOut);
			
			//资源释放
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();	
			acctFee.close();		
		}catch(Exception e) {			
			// Undoes every write this call made on the connection before rethrowing.
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Fills backBill as a type 01 disbursement bill for the loan: period, ahead number and term 0,
	 * the given date as both due and accounting date, and every interest, fine and actual
	 * principal field 0. It sets status '1', the account fee from PayFeeAmt and the opening fee
	 * from FeeAmt in buildTable. It then inserts, sends and closes the bill, so backBill cannot be
	 * reused after the call. Status '1' keeps the bill out of the methods here that select bills
	 * in status '0'.
	 */
	public void insertBackBillDC(LoanBalance loanBalance, BackBill backBill,String accDate,String billNo, HashMap<String, AttributeField> buildTable) throws Exception {
		backBill.setPutOutNo(loanBalance.getPutOutNo());
		backBill.setBillNo(billNo);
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
		backBill.setAccountFee(getDoubleInputPara(buildTable,"PayFeeAmt"));
		backBill.setAccountOpenFee(getDoubleInputPara(buildTable,"FeeAmt"));
		backBill.setSendDate(StringFunction.getTodayNow());
		backBill.InsertBackBill();
		backBill.executeBatch();
		backBill.close();
	}
	
	// IRR提前还款：按类型21的摆单生成类型06摆单并记账
		public void HandIRRAheadPayAcc(String transNo,String billNo,String accDate,Connection conn) throws Exception
		{
		    String remark = "";
		    double deferFee = 0;    // 递延利息值
		    double PayFeeInte = 0; //服务费
		    double PayAmount1 = 0; // 附加费费用
		    LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			
			LoanBalance loanBalance   = new LoanBalance();	  //借据余额明细
			BackBill backBill  = new BackBill();	          //摆单明细	
			LoanBackStatus loanBackStatus  = new LoanBackStatus();  //借据还款计划
			

			// backBill is opened both for update and for insert; what follows is an insert of the
			// new type 06 bill.
			backBill.OpenUpdateBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			loanBackStatus.OpenInsertLoanBackStatus(conn);
			loanBackStatus.OpenDeleteLoanBackStatus(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);
			
			HashMap input = new HashMap();			
			
			
			String putOutNo = "";
			String AccDate = "";
			String tran = "";
			// Reads the loan number, accounting date and channel of the type 21 bill. When no such
			// bill exists, putOutNo stays empty and is still passed to SetLoanBalance.
			String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "+
			   "  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(billNo)+"' ";
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			if (rs.next()) {
				putOutNo = rs.getString("PutOutNo");
				double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
				AccDate = rs.getString("AccDate");
				tran = rs.getString("TranSchannel");
			}
			rs.close();
			stmt.close();
			loanBalance.SetLoanBalance(putOutNo,conn);
			// Picks the period running on the bill's accounting date: one more than the highest
			// sterm due before that date, or period 1 when none is due yet because of the nvl. The
			// deferred value, fee interest and PayAmount1 used for proration come from that
			// period.
			PreparedStatement stmt2 = conn.prepareStatement("select paydate, "+
					"putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status "+
					"where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status "+
					" where putoutno=? and paydate<?)");
			stmt2.setString(1,putOutNo);
			stmt2.setString(2,putOutNo);
			stmt2.setString(3,AccDate);
			ResultSet rs2 = stmt2.executeQuery();
			String date2 = "";
			int putoutDay =0;
			int days = 0;
			double MonyInte = 0;
			if (rs2.next() ) {
			  putoutDay = rs2.getInt("putoutday");
			  deferFee = rs2.getDouble("feedeferredvalue");
			  PayFeeInte = rs2.getDouble("feeinte");
			  PayAmount1 = rs2.getDouble("payamount1");
			}
			rs2.close();
			stmt2.close();
			double conFee = 0;
			double feeCorpRemain = 0;
			
			// Sets the accrual start and the remaining fees. For a loan at period 1, or when no
			// period is due before the accounting date, they are the disbursement date, the type
			// 01 fee amount and the loan's total fee value. Otherwise they are the last past
			// period's due date, confeeremain and feeremaincorp.
			if (loanBalance.getSTerm() == 1) {
				AcctFeeInfo acctFee = new AcctFeeInfo();
				loanBalance.setFeeList(acctFee.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
				conFee = AcctFeeInfo.getFeeAmtByType(loanBalance,"01");
				feeCorpRemain = loanBalance.getFeeTolValue();
				date2 = loanBalance.getPutOutDate();
			} else {
				PreparedStatement stmt3 = conn.prepareStatement("select paydate, "+
				"confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=" +
				"(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
				stmt3.setString(1,putOutNo);
				stmt3.setString(2,putOutNo);
				stmt3.setString(3,AccDate);
				
				ResultSet rs3 = stmt3.executeQuery();
				if (rs3.next() ) {
					conFee = rs3.getDouble("confeeremain");
					feeCorpRemain = rs3.getDouble("feeremaincorp");
					date2 = rs3.getString("paydate");
				} else {
					AcctFeeInfo acctFee = new AcctFeeInfo();
					loanBalance.setFeeList(acctFee.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
					conFee = AcctFeeInfo.getFeeAmtByType(loanBalance,"01");
					feeCorpRemain = loanBalance.getFeeTolValue();
					date2 = loanBalance.getPutOutDate();
				}
				rs3.close();
				stmt3.close();
			}
			
			// The bill is read again, this time requiring status '0'; if it is already processed,
			// nothing is queued.
			String sql2 = "Select "+
			"PutOutNo,"+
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
			"PoundAge,"+
			"batchserialno"+
			" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
			
			PreparedStatement stmt4 = conn.prepareStatement(sql2);
			stmt4.setString(1,billNo);
			ResultSet rs4 = stmt4.executeQuery();
			if(rs4.next() ) {				
				String maxNumStr ="";
				
				// The type 06 bill gets a fresh number, while the serial number still joins
				// transNo with the source bill number.
				maxNumStr = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
				String serialNo = transNo+billNo;					
	            
				input = SetInputPara(input,"TransNo",transNo);
				input = SetInputPara(input,"BillNo",maxNumStr);
				input = SetInputPara(input,"SerialNo",serialNo);	
				input = SetInputPara(input,"AccDate",rs4.getString("AccDate"));
				input = SetInputPara(input,"DeductType","S");	
				
				input = SetInputPara(input,"PutOutNo",rs4.getString("PutOutNo"));
				input = SetInputPara(input,"STerm",rs4.getInt("STerm"));
				input = SetInputPara(input,"Term",rs4.getInt("STerm"));
				input = SetInputPara(input,"BillType","06");//摆单类型
				input = SetInputPara(input,"PayDate",rs4.getString("PayDate"));
				input = SetInputPara(input,"SendDate",rs4.getString("SendDate"));
				
				// The loan's ahead-payment count is raised by one in memory, and the new value
				// goes into the map as AheadNum.
				loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);
				HashMap cinput = SetInputPara(input,"AheadNum",loanBalance.getAheadNum());
				cinput = SetInputPara(cinput,"Currency",loanBalance.getCurrency());
				cinput = SetInputPara(cinput,"OrgID",loanBalance.getOrgID());
				cinput = SetInputPara(cinput,"LoanTerm",loanBalance.getLoanTerm());
				cinput = SetInputPara(cinput,"BusinessType",loanBalance.getBusinessType());	
				cinput = SetInputPara(cinput,"GracePeriod",loanBalance.getGracePeriod());

				cinput = SetInputPara(cinput,"TopBusinessType", loanBalance.getTopBusinessType());
				
				//日息		
				cinput = SetInputPara(cinput,"PayInte",rs4.getDouble("PayInte"));
				cinput = SetInputPara(cinput,"ActualInte",rs4.getDouble("ActualInte"));
				
				cinput = SetInputPara(cinput,"PayOverdueCorp",rs4.getDouble("PayOverdueCorp"));
				cinput = SetInputPara(cinput,"ActualOverdueCorp",rs4.getDouble("ActualOverdueCorp"));
				
				cinput = SetInputPara(cinput,"PayAmount1",rs4.getDouble("PayAmount1"));
				cinput = SetInputPara(cinput,"ActualPayAmount1",rs4.getDouble("ActualPayAmount1"));
				cinput = SetInputPara(cinput,"BankCodeNo",loanBalance.getBankCodeNo());
				cinput = SetInputPara(cinput,"Poundage",rs4.getDouble("Poundage"));
				
				cinput = SetInputPara(cinput,"batchserialno",rs4.getString("batchserialno"));
				
				cinput = SetInputPara(cinput,"TranSchannel",tran);
				cinput = SetInputPara(cinput,"PeriodAmount1",rs4.getDouble("ActualPayAmount1"));
				
				//递延利息计算
				days = DateTools.getDays(date2,rs4.getString("AccDate"));
				
				// The days from the accrual start to the bill's accounting date prorate the
				// monthly amounts as amount/30*days; a deferred value of 90 over 10 days gives
				// MonyInte 30. PayMonyInte and PayFeeInte get the fee interest prorated the same
				// way.
				MonyInte = (deferFee/30)*days;
				cinput = SetInputPara(cinput,"MonyInte",NumberTools.round(MonyInte,2));
				cinput = SetInputPara(cinput,"PayMonyInte",NumberTools.round((PayFeeInte/30)*days,2));
				
				cinput = SetInputPara(cinput,"ConFeeInte",NumberTools.round(conFee,2));
				
				double feecorp = 0;
				 // feecorp is the ledger balance of subject 240103002 for business type 020 with
				 // bank RL20151210000001, otherwise of 240101002, and stays 0 when the loan has no
				 // balances. PayDeferFee is that balance less MonyInte; 500 less 30 gives 470.
				 HashMap hatTable = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);
				if(hatTable.size() > 0){	
					if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
						feecorp = ((Double)hatTable.get("240103002")).doubleValue();
					}else{
						feecorp = ((Double)hatTable.get("240101002")).doubleValue();
					}
				}

				cinput = SetInputPara(cinput,"PayDeferFee",NumberTools.round(feecorp-MonyInte,2));
				
				cinput = SetInputPara(cinput,"PayFeeInte",NumberTools.round((PayFeeInte/30)*days,2));
				// PayFeeCorp is the remaining fee principal. The source bill's Poundage goes in as
				// LateFeeAmt and, added to its ActualPayAmount1, as PayFeeCorpInte; 20 + 300 gives
				// 320.
				cinput = SetInputPara(cinput,"PayFeeCorp",NumberTools.round(feeCorpRemain,2));
				cinput = SetInputPara(cinput,"LateFeeAmt",rs4.getDouble("Poundage"));
				cinput = SetInputPara(cinput,"PayFeeCorpInte",rs4.getDouble("Poundage")+rs4.getDouble("ActualPayAmount1"));
				
				//附加费
				cinput = SetInputPara(cinput,"PayPauntFeeAmt",NumberTools.round((PayAmount1/30)*days,2));
				
				//初始化计算贷款摆单类
				 CalcAheadPay backCal = new CalcAheadPay();			
				
				//摆单明信息
				backCal.CalcBackBill(cinput,backBill);
				// Set after CalcBackBill, so the source bill's batch serial number is what the new
				// bill keeps.
				backBill.setBatchSerialNo(getStringInputPara(cinput,"batchserialno"));
				//欠款人摆单
				backBill.InsertBackBill();
				
				// LedgerDeal posts with the queued bill registered; the batches are sent next, and
				// HandLedgerGeneral runs last on the loan.
				LedgerDeal(ledgerDetail,ledgerGeneral,cinput,register("LoanBalance",loanBalance).register("BackBill",backBill));	

				
				backBill.executeBatch();			
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();	
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(cinput,"PutOutNo"),conn);
				
			}			
			
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();	
			if(rs4!=null){
				rs4.close();
			}

			if(stmt4!=null){
				stmt4.close();
			}	
			
		}
	
	
	
	// 提前还款：备份并重建还款计划，按类型21的摆单记账
		public void HandAheadPayAcc(String transNo,String billNo,String accDate,Connection conn) throws Exception
		{
		    String remark = "";
		    LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			
			LoanBalance loanBalance   = new LoanBalance();	  //借据余额明细
			BackBill backBill  = new BackBill();	          //摆单明细	
			LoanBackStatus loanBackStatus  = new LoanBackStatus();  //借据还款计划
			

			backBill.OpenUpdateBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			loanBackStatus.OpenInsertLoanBackStatus(conn);
			loanBackStatus.OpenDeleteLoanBackStatus(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
			//备份表
			loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
			// The statements for the schedule backup table are opened next to those for the live
			// schedule.
			loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
			
			HashMap input = new HashMap();			
			
			
			String putOutNo = "";
			String tran = "";
			double ActualOverdueCorp = 0;
			// Reads the loan, the principal being prepaid (ActualOverdueCorp) and the channel from
			// the type 21 bill.
			String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "+
			   " from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(billNo)+"' ";
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			if (rs.next()) {
				putOutNo = rs.getString("PutOutNo");
				ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
				tran = rs.getString("TranSchannel");
				
			}
			rs.close();
			stmt.close();
			loanBalance.SetLoanBalance(putOutNo,conn);
			
			// 限制贷款提前还款的金额需不大于正常余额加逾期余额
			if(!"RL20150629000003".equals(loanBalance.getLineID()) && NumberTools.round(ActualOverdueCorp,2) > NumberTools.round(loanBalance.getNormalBalance() + loanBalance.getOverDueBalance(),2)) {
				// Thrown before anything is changed when the prepaid principal, rounded to 2
				// decimals, exceeds normal plus overdue balance, such as 5000 against 4800. Loans
				// with line ID RL20150629000003 skip this test.
				throw new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
			}
			
			// The old backup is cleared and the current schedule copied into it before schedule
			// rows are deleted from accDate on. This way the schedule as it stood before the
			// prepayment survives the rebuild that the calculators and InsertLoanBackStatus
			// perform below.
			loanBackStatus.DeleteLoanBackStatusTemp(putOutNo,conn);
			loanBackStatus.InsertLoanBackStatusTemp(putOutNo,conn);
			// 全部新建还款计划
			loanBackStatus.DeleteLoanBackStatus(putOutNo,accDate,conn);
			
			String sql2 = "Select "+
			"PutOutNo,"+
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
			" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
			
			// Only a type 21 bill still in status '0' drives the rebuild and posting.
			PreparedStatement stmt4 = conn.prepareStatement(sql2);
			stmt4.setString(1,billNo);
			ResultSet rs4 = stmt4.executeQuery();
			if(rs4.next() ) {				
	            
				String serialNo = transNo+billNo;					
	            
				input = SetInputPara(input,"TransNo",transNo);
				input = SetInputPara(input,"BillNo",billNo);
				input = SetInputPara(input,"SerialNo",serialNo);	
				input = SetInputPara(input,"AccDate",rs4.getString("AccDate"));
				input = SetInputPara(input,"DeductType","S");	
				
				input = SetInputPara(input,"PutOutNo",rs4.getString("PutOutNo"));
				input = SetInputPara(input,"STerm",rs4.getInt("STerm"));
				input = SetInputPara(input,"Term",rs4.getInt("STerm"));
				input = SetInputPara(input,"BillType",rs4.getString("BillType"));//摆单类型
				input = SetInputPara(input,"PayDate",rs4.getString("PayDate"));
				input = SetInputPara(input,"SendDate",rs4.getString("SendDate"));
				
				// The loan's ahead-payment count is raised by one in memory, and the new value
				// goes into the map as AheadNum.
				loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);
				HashMap cinput = SetInputPara(input,"AheadNum",loanBalance.getAheadNum());
				cinput = SetInputPara(cinput,"Currency",loanBalance.getCurrency());
				cinput = SetInputPara(cinput,"OrgID",loanBalance.getOrgID());
				cinput = SetInputPara(cinput,"LoanTerm",loanBalance.getLoanTerm());
				cinput = SetInputPara(cinput,"BusinessType",loanBalance.getBusinessType());	
				cinput = SetInputPara(cinput,"GracePeriod",loanBalance.getGracePeriod());

				cinput = SetInputPara(cinput,"TopBusinessType", loanBalance.getTopBusinessType());
				
				//日息		
				cinput = SetInputPara(cinput,"PayInte",rs4.getDouble("PayInte"));
				cinput = SetInputPara(cinput,"ActualInte",rs4.getDouble("ActualInte"));
				
				cinput = SetInputPara(cinput,"PayOverdueCorp",rs4.getDouble("PayOverdueCorp"));
				cinput = SetInputPara(cinput,"ActualOverdueCorp",rs4.getDouble("ActualOverdueCorp"));
				
				cinput = SetInputPara(cinput,"PayAmount1",rs4.getDouble("PayAmount1"));
				cinput = SetInputPara(cinput,"ActualPayAmount1",rs4.getDouble("ActualPayAmount1"));
				cinput = SetInputPara(cinput,"BankCodeNo",loanBalance.getBankCodeNo());
				cinput = SetInputPara(cinput,"Poundage",rs4.getDouble("Poundage"));
				
				cinput = SetInputPara(cinput,"PeriodAmount1",rs4.getDouble("ActualPayAmount1"));

				cinput = SetInputPara(cinput,"TopBusinessType", loanBalance.getTopBusinessType());
				
				cinput = SetInputPara(cinput,"TranSchannel",tran);
				
				double feecorp = 0;
				 HashMap hatTable = LedgerGeneral.getBalance(putOutNo,"LAS",conn);
				if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
					feecorp = NumberTools.toDouble((Double)hatTable.get("112205004"));
				}else{
					feecorp = NumberTools.toDouble((Double)hatTable.get("112201001"));
				}
				
				cinput = SetInputPara(cinput,"FeeInte",rs4.getDouble("ActualPayAmount1")- feecorp);
				
				double avgFeeAmt = 0.0d;
				// AvgFeeAmt is the balance of subject 240101001 only for bank RL20150105000002
				// with business type 1010160; every other loan passes 0, and AvgInte is always 0.
				if (loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")) {
					avgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn)
							.get("240101001")).doubleValue());
				}
				
				cinput = SetInputPara(cinput,"AvgFeeAmt",avgFeeAmt);
				cinput = SetInputPara(cinput,"AvgInte",0d);
				
				//初始化计算贷款摆单类
				 CalcAheadPay backCal = new CalcAheadPay();			
				
				//摆单明信息
				backCal.CalcBackBill(cinput,backBill);
				
				//还款计划表信息
				backCal.CalcLoanBackStatus(cinput,loanBackStatus);
				
				//借据余额表信息
				backCal.CalcPreLoanBalance(cinput,loanBalance);
				//还款计划表
				loanBackStatus.InsertLoanBackStatus();
				//借据余额表
				loanBalance.UpdateLoanBalance();
				//欠款人摆单
				backBill.UpdateBackBill();
				
				// The bill, schedule and balance calculators have run and the new schedule rows,
				// loan balance update and source bill update are queued. LedgerDeal then posts
				// with both entities registered, and all batches are sent afterwards.
				LedgerDeal(ledgerDetail,ledgerGeneral,cinput,register("LoanBalance",loanBalance).register("BackBill",backBill));	

				
				backBill.executeBatch();			
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();	
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(cinput,"PutOutNo"),conn);
				
			}			
			
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();	
			if(rs4!=null){
				rs4.close();
			}

			if(stmt4!=null){
				stmt4.close();
			}	

		}

	
	
	// 按类型21的摆单生成减免摆单（2006：类型16，2005：类型15）并记账
		public void HandFreePayAmount(String transNo,String billNo,String accDate,Connection conn) throws Exception
		{
		    String remark = "";
	
		    LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			
			LoanBalance loanBalance   = new LoanBalance();	  //借据余额明细
			
			BackBill backBill  = new BackBill();	          //摆单明细	
			
			String maxNumStr ="";
			
			// The new bill number is drawn before the source bill is read.
			maxNumStr = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			

			backBill.OpenUpdateBackBill(conn);
			//摆单表插入
			backBill.OpenInsertBackBill(conn);
			//分录
			ledgerDetail.OpenInsertLedgerDetail(conn);
			// Ledger general gets separate update and insert statements here instead of the
			// combined OpenUpAndInLedgerGeneral.
			ledgerGeneral.OpenUpdateLedgerGeneral(conn);
			ledgerGeneral.OpenInsertLedgerGeneral(conn);
			
			HashMap input = new HashMap();			
			
			// Reads the type 21 source bill with its Free amounts; there is no status filter, so a
			// bill in any status qualifies.
			String sql2 = "Select "+
			"PutOutNo,"+
			"STerm,"+
			"AheadNum,"+
			"BillType,"+
			"PayDate,"+
			"Currency,"+
			"PayInte,"+
			"ActualInte,"+
			"PayInnerInte,"+
			"ActualInnerInte,"+
			"PayOverdueCorp,"+
			"PayOutInte,"+
			"ActualOverdueCorp,"+
			"ActualOutInte,"+
			"PayInnerInteFine,"+
			"PayOutInteFine,"+
			"ActualInnerInteFine,"+
			"ActualOutInteFine,"+
			"PayAmount1,"+
			"ActualpayAmount1,"+
			"AccDate,"+
			"SendDate,"+
			"PayMoney,"+
			"ActualPayMoney,"+
			"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,"+
			"dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus," +
			"FreePayAmount," +
			"FreeConsultAmount," +
			"FreePayCorp," +
			"FreePayInte," +
			"FreeBankPayCorp," +
			"FreeBankPayInte," +
			"Transchannel "+
			" FROM Back_Bill WHERE BillType='21' and BillNo=?  ";
			
			PreparedStatement stmt4 = conn.prepareStatement(sql2);
			stmt4.setString(1,billNo);
			ResultSet rs4 = stmt4.executeQuery();
			if(rs4.next() ) {				
	            
				String serialNo = transNo+maxNumStr;					
	            
				input = SetInputPara(input,"TransNo",transNo);
				input = SetInputPara(input,"BillNo",maxNumStr);
				input = SetInputPara(input,"SerialNo",serialNo);	
				input = SetInputPara(input,"AccDate",rs4.getString("AccDate"));
				input = SetInputPara(input,"DeductType","S");	
				
				input = SetInputPara(input,"PutOutNo",rs4.getString("PutOutNo"));
				input = SetInputPara(input,"STerm",rs4.getInt("STerm"));
				input = SetInputPara(input,"AheadNum",rs4.getInt("AheadNum"));			
				// Transaction 2006 makes a type 16 bill and 2005 a type 15 bill, each copying the
				// six Free amounts; any other transNo leaves BillType and the Free keys out of the
				// map.
				if (transNo.equals("2006")) {
					input = SetInputPara(input,"BillType","16");//摆单类型
					input = SetInputPara(input,"FreePayAmount",rs4.getDouble("FreePayAmount"));
					input = SetInputPara(input,"FreeConsultAmount",rs4.getDouble("FreeConsultAmount"));
					input = SetInputPara(input,"FreePayCorp",rs4.getDouble("FreePayCorp"));
					input = SetInputPara(input,"FreePayInte",rs4.getDouble("FreePayInte"));
					input = SetInputPara(input,"FreeBankPayCorp",rs4.getDouble("FreeBankPayCorp"));
					input = SetInputPara(input,"FreeBankPayInte",rs4.getDouble("FreeBankPayInte"));
				} 
				if (transNo.equals("2005")) {
					input = SetInputPara(input,"BillType","15");//摆单类型
					input = SetInputPara(input,"FreePayAmount",rs4.getDouble("FreePayAmount"));
					input = SetInputPara(input,"FreeConsultAmount",rs4.getDouble("FreeConsultAmount"));
					input = SetInputPara(input,"FreePayCorp",rs4.getDouble("FreePayCorp"));
					input = SetInputPara(input,"FreePayInte",rs4.getDouble("FreePayInte"));
					input = SetInputPara(input,"FreeBankPayCorp",rs4.getDouble("FreeBankPayCorp"));
					input = SetInputPara(input,"FreeBankPayInte",rs4.getDouble("FreeBankPayInte"));
				}
				input = SetInputPara(input,"TranSchannel",rs4.getString("Transchannel"));
				input = SetInputPara(input,"PayDate",rs4.getString("PayDate"));
				input = SetInputPara(input,"SendDate",rs4.getString("SendDate"));
				//借据信息
				loanBalance.SetLoanBalance(getStringInputPara(input,"PutOutNo"),conn);
				
				input = SetInputPara(input,"Currency",loanBalance.getCurrency());
				input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
				input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
				input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());	
				input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod());

				input = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());
				input = SetInputPara(input,"TopBusinessType", loanBalance.getTopBusinessType());
				
				CalcAheadPay backCal = new CalcAheadPay();
				
				//摆单明信息
				backCal.CalcBackBill(input,backBill);
				//摆单明细
				backBill.InsertBackBill();
				
				// BackBill is registered before LoanBalance here. loanBalance only supplies the
				// loan keys and gets no update queued.
				LedgerDeal(ledgerDetail,ledgerGeneral,input,register("BackBill",backBill).register("LoanBalance",loanBalance));	
	
				backBill.executeBatch();	
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input,"PutOutNo"),conn);
			}			
			
			backBill.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();	
			if(rs4!=null){
				rs4.close();
			}

			if(stmt4!=null){
				stmt4.close();
			}	
			
		}
	
	
	// 服务费还款：生成新摆单并记账
		public void IRRHandPayConFee(String transNo,String billNo,String accDate,Connection conn) throws Exception
		{
		    String remark = "";
	
		    LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			
			LoanBalance loanBalance   = new LoanBalance();	  //借据余额明细
			BackBill backBill  = new BackBill();	          //摆单明细	
			

			backBill.OpenInsertBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	
			
			HashMap input = new HashMap();			
			
			
			
			// Reads a service-fee bill still in status '0': its fee due, fee paid and subject
			// number.
			String sql2 = "Select "+
			"PutOutNo,"+
			"BillType,"+
			"PayDate,"+
			"AccDate,"+
			"SendDate,"+
			"ConsultFee,"+
			"ActualConsultFee,"+
			"InteSubjectNo,"+
			"transchannel "+					
			" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
			
			PreparedStatement stmt4 = conn.prepareStatement(sql2);
			stmt4.setString(1,billNo);
			ResultSet rs4 = stmt4.executeQuery();
			if(rs4.next() ) {				
	            
	            String maxNumStr ="";
				
				// A new bill is written under a fresh number, keeping the source bill's type, with
				// DeductType B; the source bill is not updated.
				maxNumStr = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
				String serialNo = transNo+maxNumStr;
	            
	            input = SetInputPara(input,"TransNo",transNo);
				input = SetInputPara(input,"BillNo",maxNumStr);
				input = SetInputPara(input,"SerialNo",serialNo);	
				input = SetInputPara(input,"AccDate",rs4.getString("AccDate"));
				input = SetInputPara(input,"DeductType","B");	
				
				input = SetInputPara(input,"PutOutNo",rs4.getString("PutOutNo"));
				input = SetInputPara(input,"BillType",rs4.getString("BillType"));
				input = SetInputPara(input,"PayDate",rs4.getString("PayDate"));
				input = SetInputPara(input,"SendDate",rs4.getString("SendDate"));
				
				loanBalance.SetLoanBalance(getStringInputPara(input,"PutOutNo"),conn);
				
			    HashMap cinput = SetInputPara(input,"Currency",loanBalance.getCurrency());
				cinput = SetInputPara(cinput,"OrgID",loanBalance.getOrgID());
				cinput = SetInputPara(cinput,"BusinessType",loanBalance.getBusinessType());
				
				cinput = SetInputPara(cinput,"DisDate",loanBalance.getDisDate());
				cinput = SetInputPara(cinput,"GracePeriod",loanBalance.getGracePeriod());

				cinput = SetInputPara(cinput,"BankCodeNo",loanBalance.getBankCodeNo());
				
				cinput = SetInputPara(cinput,"CustomerType",loanBalance.getCustomerType());
				cinput = SetInputPara(cinput,"BusinessType",loanBalance.getBusinessType());
				
				cinput = SetInputPara(cinput,"ConsultFee",rs4.getDouble("ConsultFee"));
				
				cinput = SetInputPara(cinput,"ActualConsultFee",rs4.getDouble("ActualConsultFee"));

				cinput = SetInputPara(cinput, "TopBusinessType", loanBalance.getTopBusinessType());
				cinput = SetInputPara(cinput,"TranSchannel",rs4.getString("transchannel"));
				
				//初始化计算贷款摆单类
				 CalcLoanPay backCal = new CalcLoanPay();			
				
				//摆单明信息
				backCal.CalcBackBill(cinput,backBill);
				
				//欠款人摆单
				backBill.InsertBackBill();
				
				//借据余额
				loanBalance.UpdateLoanBalance();
				
				// After the bill insert and loan balance update are queued, LedgerDeal posts; the
				// bill and ledger batches are sent here.
				LedgerDeal(ledgerDetail,ledgerGeneral,cinput,register("LoanBalance",loanBalance).register("BackBill",backBill));	
				
				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();	
					
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(cinput,"PutOutNo"),conn);
			}			
			
			backBill.close();
			ledgerDetail.close();
			ledgerGeneral.close();	
			if(rs4!=null){
				rs4.close();
			}

			if(stmt4!=null){
				stmt4.close();
			}
		}
	
		
	
	// 服务费还款：更新原摆单并记账
		public void HandPayConFee(String transNo,String billNo,String accDate,Connection conn) throws Exception
		{
		    String remark = "";
	
		    LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			
			LoanBalance loanBalance   = new LoanBalance();	  //借据余额明细
			BackBill backBill  = new BackBill();	          //摆单明细	
			

			backBill.OpenUpdateBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	
			
			HashMap input = new HashMap();			
			
			
			
			String sql2 = "Select "+
			"PutOutNo,"+
			"BillType,"+
			"PayDate,"+
			"AccDate,"+
			"SendDate,"+
			"ConsultFee,"+
			"ActualConsultFee,"+
			"InteSubjectNo,"+
			"transchannel "+					
			" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
			
			PreparedStatement stmt4 = conn.prepareStatement(sql2);
			stmt4.setString(1,billNo);
			ResultSet rs4 = stmt4.executeQuery();
			if(rs4.next() ) {				
	            
				// checkBalance returns true when the bill's subject holds less than
				// ActualConsultFee, such as a balance of 80 against a fee of 100; the method then
				// throws before anything is queued.
				if(checkBalance(rs4.getString("PutOutNo"),rs4.getString("InteSubjectNo"),rs4.getDouble("ActualConsultFee"),conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
	            // The source bill is updated in place under its own number, with DeductType S.
	            String serialNo = transNo+billNo;
	            
	            input = SetInputPara(input,"TransNo",transNo);
				input = SetInputPara(input,"BillNo",billNo);
				input = SetInputPara(input,"SerialNo",serialNo);	
				input = SetInputPara(input,"AccDate",rs4.getString("AccDate"));
				input = SetInputPara(input,"DeductType","S");	
				
				input = SetInputPara(input,"PutOutNo",rs4.getString("PutOutNo"));
				input = SetInputPara(input,"BillType",rs4.getString("BillType"));
				input = SetInputPara(input,"PayDate",rs4.getString("PayDate"));
				input = SetInputPara(input,"SendDate",rs4.getString("SendDate"));
				
				loanBalance.SetLoanBalance(getStringInputPara(input,"PutOutNo"),conn);
				
			    HashMap cinput = SetInputPara(input,"Currency",loanBalance.getCurrency());
				cinput = SetInputPara(cinput,"OrgID",loanBalance.getOrgID());
				cinput = SetInputPara(cinput,"BusinessType",loanBalance.getBusinessType());
				
				cinput = SetInputPara(cinput,"DisDate",loanBalance.getDisDate());
				cinput = SetInputPara(cinput,"GracePeriod",loanBalance.getGracePeriod());

				cinput = SetInputPara(cinput,"BankCodeNo",loanBalance.getBankCodeNo());
				
				cinput = SetInputPara(cinput,"CustomerType",loanBalance.getCustomerType());
				cinput = SetInputPara(cinput,"BusinessType",loanBalance.getBusinessType());
				
				cinput = SetInputPara(cinput,"ConsultFee",rs4.getDouble("ConsultFee"));
				
				cinput = SetInputPara(cinput,"ActualConsultFee",rs4.getDouble("ActualConsultFee"));

				cinput = SetInputPara(cinput, "TopBusinessType", loanBalance.getTopBusinessType());
				cinput = SetInputPara(cinput,"TranSchannel",rs4.getString("transchannel"));
				
				//初始化计算贷款摆单类
				 CalcLoanPay backCal = new CalcLoanPay();			
				
				//摆单明信息
				backCal.CalcBackBill(cinput,backBill);
				
				//欠款人摆单
				backBill.UpdateBackBill();
				
				//借据余额
				loanBalance.UpdateLoanBalance();
				
				LedgerDeal(ledgerDetail,ledgerGeneral,cinput,register("LoanBalance",loanBalance).register("BackBill",backBill));	
				
				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();	
					
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(cinput,"PutOutNo"),conn);
			}			
			
			backBill.close();
			ledgerDetail.close();
			ledgerGeneral.close();	
			if(rs4!=null){
				rs4.close();
			}

			if(stmt4!=null){
				stmt4.close();
			}
		}
	
		
	
	// 服务费提前还款：按已处理摆单生成类型00摆单并记账
		public void IRRHandPrePayConFee(String transNo,String billNo,String accDate,Connection conn) throws Exception
		{
		    String remark = "";
	
		    LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			
			LoanBalance loanBalance   = new LoanBalance();	  //借据余额明细
			BackBill backBill  = new BackBill();	          //摆单明细	
			

			backBill.OpenUpdateBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	
			backBill.OpenInsertBackBill(conn);
			
			HashMap input = new HashMap();			
			
			
			
			// Only a bill already in status '1' is used here.
			String sql2 = "Select "+
			"PutOutNo,"+
			"BillType,"+
			"PayDate,"+
			"AccDate,"+
			"SendDate,"+
			"ConsultFee,"+
			"ActualConsultFee,"+
			"PayAmount1,"+
			"ActualPayAmount1,"+
			"transchannel "+					
			" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ";
			
			PreparedStatement stmt4 = conn.prepareStatement(sql2);
			stmt4.setString(1,billNo);
			ResultSet rs4 = stmt4.executeQuery();
			if(rs4.next() ) {				
	            
	            // transNo followed by billNo serves as both the serial number and the number of
	            // the new type 00 bill, so the same bill and transaction always give the same new
	            // number.
	            String serialNo = transNo+billNo;
	            
	            input = SetInputPara(input,"TransNo",transNo);
				input = SetInputPara(input,"BillNo",serialNo);
				input = SetInputPara(input,"SerialNo",serialNo);	
				input = SetInputPara(input,"AccDate",rs4.getString("AccDate"));
				input = SetInputPara(input,"DeductType","S");	
				
				input = SetInputPara(input,"PutOutNo",rs4.getString("PutOutNo"));
				input = SetInputPara(input,"BillType","00");
				input = SetInputPara(input,"PayDate",rs4.getString("PayDate"));
				input = SetInputPara(input,"SendDate",rs4.getString("SendDate"));
				
				loanBalance.SetLoanBalance(getStringInputPara(input,"PutOutNo"),conn);
				
			    HashMap cinput = SetInputPara(input,"Currency",loanBalance.getCurrency());
				cinput = SetInputPara(cinput,"OrgID",loanBalance.getOrgID());
				cinput = SetInputPara(cinput,"BusinessType",loanBalance.getBusinessType());
				
				cinput = SetInputPara(cinput,"DisDate",loanBalance.getDisDate());
				cinput = SetInputPara(cinput,"GracePeriod",loanBalance.getGracePeriod());

				cinput = SetInputPara(cinput,"BankCodeNo",loanBalance.getBankCodeNo());
				
				cinput = SetInputPara(cinput,"ConsultFee",rs4.getDouble("ConsultFee"));
				
				cinput = SetInputPara(cinput,"ActualConsultFee",rs4.getDouble("ActualConsultFee"));
				cinput = SetInputPara(cinput,"PayAmount1",rs4.getDouble("PayAmount1"));
				cinput = SetInputPara(cinput,"ActualPayAmount1",rs4.getDouble("ActualPayAmount1"));

				cinput = SetInputPara(cinput,"CustomerType",loanBalance.getCustomerType());
				cinput = SetInputPara(cinput, "TopBusinessType", loanBalance.getTopBusinessType());
				cinput = SetInputPara(cinput,"TranSchannel",rs4.getString("transchannel"));
				
				//初始化计算贷款摆单类
				 CalcLoanPay backCal = new CalcLoanPay();			
				
				//摆单明信息
				backCal.CalcBackBill(cinput,backBill);
				
				//欠款人摆单
				backBill.InsertBackBill();
				
				//借据余额
				loanBalance.UpdateLoanBalance();
				
				LedgerDeal(ledgerDetail,ledgerGeneral,cinput,register("LoanBalance",loanBalance).register("BackBill",backBill));	
				
				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();	
					
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(cinput,"PutOutNo"),conn);
			}			
			
			backBill.close();
			ledgerDetail.close();
			ledgerGeneral.close();	
			if(rs4!=null){
				rs4.close();
			}

			if(stmt4!=null){
				stmt4.close();
			}
		}
	
	
	
	// 服务费提前还款：校验科目余额后更新原摆单并记账
		public void HandPrePayConFee(String transNo,String billNo,String accDate,Connection conn) throws Exception
		{
		    String remark = "";
	
		    LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			
			LoanBalance loanBalance   = new LoanBalance();	  //借据余额明细
			BackBill backBill  = new BackBill();	          //摆单明细	
			

			backBill.OpenUpdateBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	
			
			HashMap input = new HashMap();			
			
			
			
			String sql2 = "Select "+
			"PutOutNo,"+
			"BillType,"+
			"PayDate,"+
			"AccDate,"+
			"SendDate,"+
			"ConsultFee,"+
			"ActualConsultFee,"+
			"PayAmount1,"+
			"ActualPayAmount1,"+
			"transchannel "+					
			" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
			
			PreparedStatement stmt4 = conn.prepareStatement(sql2);
			stmt4.setString(1,billNo);
			ResultSet rs4 = stmt4.executeQuery();
			if(rs4.next() ) {				
	            // The loan is loaded first because its business type and bank code choose which
	            // pair of subjects the guards check.
	            loanBalance.SetLoanBalance(rs4.getString("PutOutNo"),conn);
				// For business type 020 with bank RL20151210000001, the fee and PayAmount1 are
				// checked against 112205006 and 112205005; otherwise against 112201006 and
				// 112201005. Either shortfall throws before anything is queued.
				if ("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())) {
					if(checkBalance(rs4.getString("PutOutNo"),"112205006",rs4.getDouble("ActualConsultFee"),conn))
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					if(checkBalance(rs4.getString("PutOutNo"),"112205005",rs4.getDouble("ActualPayAmount1"),conn))
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}else{
					if(checkBalance(rs4.getString("PutOutNo"),"112201006",rs4.getDouble("ActualConsultFee"),conn))
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					if(checkBalance(rs4.getString("PutOutNo"),"112201005",rs4.getDouble("ActualPayAmount1"),conn))
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
	            
	            String serialNo = transNo+billNo;
	            
	            input = SetInputPara(input,"TransNo",transNo);
				input = SetInputPara(input,"BillNo",billNo);
				input = SetInputPara(input,"SerialNo",serialNo);	
				input = SetInputPara(input,"AccDate",rs4.getString("AccDate"));
				input = SetInputPara(input,"DeductType","S");	
				
				input = SetInputPara(input,"PutOutNo",rs4.getString("PutOutNo"));
				input = SetInputPara(input,"BillType",rs4.getString("BillType"));
				input = SetInputPara(input,"PayDate",rs4.getString("PayDate"));
				input = SetInputPara(input,"SendDate",rs4.getString("SendDate"));
				
				// The loan is loaded a second time, by the same loan number, before the map is
				// filled.
				loanBalance.SetLoanBalance(getStringInputPara(input,"PutOutNo"),conn);
				
			    HashMap cinput = SetInputPara(input,"Currency",loanBalance.getCurrency());
				cinput = SetInputPara(cinput,"OrgID",loanBalance.getOrgID());
				cinput = SetInputPara(cinput,"BusinessType",loanBalance.getBusinessType());
				
				cinput = SetInputPara(cinput,"DisDate",loanBalance.getDisDate());
				cinput = SetInputPara(cinput,"GracePeriod",loanBalance.getGracePeriod());

				cinput = SetInputPara(cinput,"BankCodeNo",loanBalance.getBankCodeNo());
				
				cinput = SetInputPara(cinput,"ConsultFee",rs4.getDouble("ConsultFee"));
				
				cinput = SetInputPara(cinput,"ActualConsultFee",rs4.getDouble("ActualConsultFee"));
				cinput = SetInputPara(cinput,"PayAmount1",rs4.getDouble("PayAmount1"));
				cinput = SetInputPara(cinput,"ActualPayAmount1",rs4.getDouble("ActualPayAmount1"));

				cinput = SetInputPara(cinput,"CustomerType",loanBalance.getCustomerType());
				cinput = SetInputPara(cinput, "TopBusinessType", loanBalance.getTopBusinessType());
				cinput = SetInputPara(cinput,"TranSchannel",rs4.getString("transchannel"));
				
				//初始化计算贷款摆单类
				 CalcLoanPay backCal = new CalcLoanPay();			
				
				//摆单明信息
				backCal.CalcBackBill(cinput,backBill);
				
				//欠款人摆单
				backBill.UpdateBackBill();
				
				//借据余额
				loanBalance.UpdateLoanBalance();
				
				LedgerDeal(ledgerDetail,ledgerGeneral,cinput,register("LoanBalance",loanBalance).register("BackBill",backBill));	
				
				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();	
					
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(cinput,"PutOutNo"),conn);
			}			
			
			backBill.close();
			ledgerDetail.close();
			ledgerGeneral.close();	
			if(rs4!=null){
				rs4.close();
			}

			if(stmt4!=null){
				stmt4.close();
			}
		}
	
	/**
     * 获取流水号 
     * @param con
     * @return 流水号
     */
    private String getAccountNo(Connection con) throws Exception
    {
        // Returns the value StringTools.getSequence gives for the sequence name SEQ_CLEAN on the
        // given connection.
        return StringTools.getSequence(con, "SEQ_CLEAN");
    }


	// 手工还款（不生成会计分录）：更新摆单、还款计划与借据余额
	public void HandPayAccDC(String transNo,String billNo,String accDate,Connection conn) throws Exception
	{
	    String remark = "";
				
		LoanBalance loanBalance   = new LoanBalance();	  //借据余额明细
		BackBill backBill  = new BackBill();	          //摆单明细	
		LoanBackStatus loanBackStatus  = new LoanBackStatus();  //借据还款计划		
		
		// Follows the same flow as HandPayAcc but has no ledger objects: the bill, schedule and
		// loan balance are updated and no LedgerDeal posting is made.
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);	

		
		HashMap input = new HashMap();	
		
		PreparedStatement stmt = conn.prepareStatement("Select "+
		"PutOutNo,"+
		"STerm,"+
		"AheadNum,"+
		"BillType,"+
		"PayDate,"+
		"Currency,"+
		"SendDate,"+
		"PayInte,"+
		"ActualInte,"+
		"PayInnerInte,"+
		"ActualInnerInte,"+
		"PayOverdueCorp,"+
		"PayOutInte,"+
		"ActualOverdueCorp,"+
		"ActualOutInte,"+
		"PayInnerInteFine,"+
		"PayOutInteFine,"+
		"ActualInnerInteFine,"+
		"ActualOutInteFine,"+
		"PayAmount1,"+
		"ActualpayAmount1,"+
		"AccDate,"+
		"PayMoney,"+
		"ActualPayMoney"+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");		
		stmt.setString(1,billNo);
		ResultSet rs = stmt.executeQuery();
		if(rs.next() )	  {								
			//收利息逾期判断
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)) {
				// Rejects the bill when the due, unpaid schedule row cannot absorb each of its
				// actual amounts, before anything is queued.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
				
			String serialNo = transNo+billNo;
			input = SetInputPara(input,"TransNo",transNo);
			input = SetInputPara(input,"BillNo",billNo);
			input = SetInputPara(input,"SerialNo",serialNo);	
			input = SetInputPara(input,"AccDate",rs.getString("AccDate"));
			input = SetInputPara(input,"DeductType","S");	
			
			input = SetInputPara(input,"PutOutNo",rs.getString("PutOutNo"));
			input = SetInputPara(input,"STerm",rs.getInt("STerm"));
			input = SetInputPara(input,"AheadNum",rs.getInt("AheadNum"));			
			input = SetInputPara(input,"BillType",rs.getString("BillType"));//摆单类型
			input = SetInputPara(input,"PayDate",rs.getString("PayDate"));
			input = SetInputPara(input,"SendDate",rs.getString("SendDate"));
			
			loanBalance.SetLoanBalance(getStringInputPara(input,"PutOutNo"),conn);
			
			input = SetInputPara(input,"Currency",loanBalance.getCurrency());
			input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
			input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
			input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());	
			input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod());
			
			input = SetInputPara(input,"PayInte",rs.getDouble("PayInte"));
			input = SetInputPara(input,"ActualInte",rs.getDouble("ActualInte"));
			input = SetInputPara(input,"PayInnerInte",rs.getDouble("PayInnerInte"));
			input = SetInputPara(input,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input,"PayOutInte",rs.getDouble("PayOutInte"));
			input = SetInputPara(input,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input,"ActualOutInte",rs.getDouble("ActualOutInte"));
			input = SetInputPara(input,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input,"PayAmount1",rs.getDouble("PayAmount1"));
			input = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());
			input = SetInputPara(input,"PayMoney",rs.getDouble("PayMoney"));
			input = SetInputPara(input,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			// CalcLoanBalance is used here instead of CalcLoanBalanceLoanStatus, and there are no
			// transNo-specific steps.
			input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
			
			
			//初始化计算贷款摆单类
			 CalcLoanPay backCal = new CalcLoanPay();			
			
			//摆单明信息
			backCal.CalcBackBill(input,backBill);
			//还款计划表信息
			backCal.CalcLoanBackStatus(input,loanBackStatus);
			//借据余额表信息
			backCal.CalcLoanBalance(input,loanBalance);
			
			//还款计划表更新（update）
			loanBackStatus.UpdateSql();			
			
			//欠款人摆单
			backBill.UpdateBackBill();
			
			//借据余额
			loanBalance.UpdateLoanBalance();
			
	
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();

			// HandLedgerGeneral still runs on the loan after the three batches are sent, although
			// no ledger entries were written here.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input,"PutOutNo"),conn);
		}		
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();	
		if(rs!=null){
			rs.close();
		}

		if(stmt!=null){
			stmt.close();
		}		
	}	
	
	
	
	// 批量处理扣款数据，默认还款渠道为10
	public void BatchPayAcc(String transNo,String accDate,Connection conn) throws Exception {
		// Uses return channel 10.
		BatchPayAcc(transNo, accDate, "10", conn);
	}
	
	// 批量处理扣款数据：按实际扣款金额依次冲抵各项欠款并生成类型22摆单
	public void BatchPayAcc(String transNo,String accDate,String returnchannel, Connection conn) throws Exception{
		String date = DateTools.getStringDate(accDate);
		// Bill numbers are the date string followed by an 8-digit counter that continues after the
		// highest one getMaxNo finds for that date. With a maximum of 41, the first bill ends in
		// 00000042.
		int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", date, 8, conn);
	    String maxNumStr ="";
	    String serialNo ="";
	    double PayOverDueCorp =0.00;
	    double PayInte =0.00;
	    double PayInnerInte =0.00;
	    double PayOutInte =0.00;
	    double PayInnerInteFine =0.00;
	    double PayOutInteFine =0.00;
	    double PayAmount1 =0.00;
	    double ActualOverDueCorp =0.00;
	    double ActualInte =0.00;
	    double ActualInnerInte =0.00;
	    double ActualOutInte =0.00;
	    double ActualInnerInteFine =0.00;
	    double ActualOutInteFine =0.00;
	    double ActualPayAmount1 =0.00;
	    double ActualAmount1 =0.00;
		String deductAccNo="";
		
		ArrayList billNoList = new ArrayList();
		
	    HashMap input = new HashMap();		
		String lastPutOutNo = "";

		int count = 0;		

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		BackBill backBill  = new BackBill();	         
		BackBill bkBill    = new BackBill();
		LoanBackStatus loanBackStatus  = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		DeductData data = new DeductData();
		
	
		backBill.OpenInsertBackBill(conn);
		bkBill.OpenUpdateBackBill(conn);
		
		
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);	
		data.OpenDeleteDeductData(conn);
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);		
		
		PreparedStatement packStat = conn.prepareStatement("Select " +
				"*  From Loan_Balance Where PutOutNo = ? ");			
		
		// Selects every deduction row with any positive actual amount whose loan has status 0 or 1
		// and no transfer contract. Rows are ordered by loan and period, so each loan's rows come
		// together.
		PreparedStatement dataStat = 
			conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "+
					" where dd.putoutno=lb.putoutno  and "+
					"dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+" +
					"dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+" +
					"dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')" +
					"  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')" +
					" order by dd.PutOutNo,dd.Sterm");
			
		ResultSet dataSet = dataStat.executeQuery();				

		try{
			while(dataSet.next()){
				String tempPutOutNo = dataSet.getString("PutOutNo");
				
				// The loan is reloaded only when the loan number changes, which relies on that
				// ordering. If Loan_Balance has no row, loanBalance keeps the previous loan's
				// data.
				if(lastPutOutNo.equals("") || !lastPutOutNo.equals(tempPutOutNo)) {
		     		packStat.setString(1,tempPutOutNo);
		    	 	ResultSet packSet =  packStat.executeQuery();
		     		
		     		if(packSet.next()){
		     			//借据信息
		     			loanBalance.SetLoanBalance(packSet);
		     		}		     	
		     		
		     		packSet.close();		     		
		     		lastPutOutNo = tempPutOutNo;     		
		     	}
				
		     	// A new map for each deduction row, so no keys carry over from the previous row.
		     	input=new HashMap();
		     	PayOverDueCorp = dataSet.getDouble("PayOverdueCorp");
		     	ActualOverDueCorp = dataSet.getDouble("ActualOverdueCorp");
		     	PayInte = dataSet.getDouble("PayInte");
		     	ActualInte = dataSet.getDouble("ActualInte");
		     	PayInnerInte = dataSet.getDouble("PayInnerInte"); 
		     	ActualInnerInte = dataSet.getDouble("ActualInnerInte"); 
		     	PayOutInte = dataSet.getDouble("PayOutInte");
		     	ActualOutInte = dataSet.getDouble("ActualOutInte");
		     	PayInnerInteFine = dataSet.getDouble("PayInnerInteFine"); 
		     	ActualInnerInteFine = dataSet.getDouble("ActualInnerInteFine"); 
		     	PayOutInteFine = dataSet.getDouble("PayOutInteFine");		     	
		     	ActualOutInteFine = dataSet.getDouble("ActualOutInteFine");
		     	PayAmount1 = dataSet.getDouble("PayAmount1");
		     	ActualPayAmount1 = dataSet.getDouble("ActualPayAmount1");
		     	// ActualAmount1 is the deducted amount to distribute; the row's other Actual
		     	// columns act as caps for each category below.
		     	ActualAmount1 = dataSet.getDouble("ActualAmount1");
		     	dataSet.getDouble("ActualAmount2");
		     	dataSet.getDouble("ActualAmount3");
		     	deductAccNo = dataSet.getString("DeductAccNo");
		     	dataSet.getString("DeductAccNo1");
		     	dataSet.getString("DeductAccNo2");
		     	
		     	input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
		     	input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());
		     	input = SetInputPara(input,"PayCurrentCorp",dataSet.getDouble("PayCurrentCorp"),false);
		     	input = SetInputPara(input,"PayInte",PayInte);
		     	input = SetInputPara(input,"ActualCurrentCorp",dataSet.getDouble("ActualCurrentCorp"),false);
		     	input = SetInputPara(input,"PayDefaultCorp",dataSet.getDouble("PayDefaultCorp"),false);
		     	input = SetInputPara(input,"PayInnerInte",PayInnerInte,false);
		     	input = SetInputPara(input,"ActualDefaultCorp",dataSet.getDouble("ActualDefaultCorp"),false);
		     	input = SetInputPara(input,"PayOverdueCorp",PayOverDueCorp,false);
		     	input = SetInputPara(input,"PayOutInte",PayOutInte,false);
		     	input = SetInputPara(input,"PayInnerInteFine",PayInnerInteFine,false);
		     	input = SetInputPara(input,"PayOutInteFine",PayOutInteFine,false);
		    	input = SetInputPara(input,"OrgID",loanBalance.getOrgID(),false);
		    	input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod(),false);
		    	input = SetInputPara(input,"TransNo",transNo,false);
		    	input = SetInputPara(input,"BillType","22",false);//摆单类型
		    	input = SetInputPara(input,"AccountFlag",dataSet.getString("AccountFlag"),false);
		    	input = SetInputPara(input,"AccDate",accDate,false);
		    	input = SetInputPara(input,"DeductType","B",false);
		    	input = SetInputPara(input,"ReturnChannel",returnchannel,false);
		    	input = SetInputPara(input,"PutOutNo",tempPutOutNo,false);
		    	input = SetInputPara(input,"STerm",dataSet.getInt("STerm"),false);
		    	input = SetInputPara(input,"AheadNum",dataSet.getInt("AheadNum"),false);
		    	input = SetInputPara(input,"PayDate",dataSet.getString("PayDate"),false);		    		
		    	input = SetInputPara(input,"Currency",loanBalance.getCurrency(),false);		    		
		    	input = SetInputPara(input,"DeductAccNo1","",false);
		    	input = SetInputPara(input,"DeductAccNo2","",false);
		    	input = SetInputPara(input,"PayAmount1",PayAmount1,false);
		    	
		    	// A row with nothing deducted gets no bill number, bill or posting, but is still
		    	// deleted below.
		    	if(ActualAmount1 > 0){
					maxSerialNo++;
					maxNumStr = date + NumberTools.lPad(maxSerialNo, 8, '0');
					
					serialNo = transNo+maxNumStr;
					
					// 实际扣款金额依次冲抵附加费、罚息、利息、逾期本金
					double remainAmt;
					// Example of the distribution: 500 deducted, with caps of 50 for PayAmount1,
					// 20 outer fine, 10 inner fine, 0 outer and inner interest, 120 interest and
					// 400 overdue principal, books 50, 20, 10, 0, 0, 120 and 300. Any amount above
					// the overdue principal cap is not booked anywhere.
					if(ActualAmount1 > ActualPayAmount1) {
						remainAmt = ActualAmount1 - ActualPayAmount1;
		    			input = SetInputPara(input,"ActualPayAmount1",ActualPayAmount1);
		    		} else{
		    			input = SetInputPara(input,"ActualPayAmount1",ActualAmount1);
		    			remainAmt = 0;
		    		}
		
		    		if(remainAmt > ActualOutInteFine) {
		    			remainAmt -= ActualOutInteFine;
		    			input = SetInputPara(input,"ActualOutInteFine",ActualOutInteFine);
		    		}else{
		    			input = SetInputPara(input,"ActualOutInteFine",remainAmt);
		    			remainAmt = 0;    			
		    		}
		    		
		    		if(remainAmt > ActualInnerInteFine) {
		    			remainAmt -= ActualInnerInteFine;
		    			input = SetInputPara(input,"ActualInnerInteFine",ActualInnerInteFine);
		    		}else{
		    			input = SetInputPara(input,"ActualInnerInteFine",remainAmt);
		    			remainAmt = 0;	    			
		    		}
		    		
		    		if(remainAmt > ActualOutInte) {
		    			remainAmt -= ActualOutInte;
		    			input = SetInputPara(input,"ActualOutInte",ActualOutInte);
		    		}else{
		    			input = SetInputPara(input,"ActualOutInte",remainAmt);
		    			remainAmt = 0;	    			
		    		}
		    		
		    		if(remainAmt > ActualInnerInte) {
		    			remainAmt -= ActualInnerInte;
		    			input = SetInputPara(input,"ActualInnerInte",ActualInnerInte);
		    		}else{
		    			input = SetInputPara(input,"ActualInnerInte",remainAmt);
		    			remainAmt = 0;
		    		}
		    		
		    		if(remainAmt > ActualInte) {
		    			remainAmt -= ActualInte;
		    			input = SetInputPara(input,"ActualInte",ActualInte);
		    		}else{
		    			input = SetInputPara(input,"ActualInte",remainAmt);
		    			remainAmt = 0;	    			
		    		}
		    		
		    		if(remainAmt > ActualOverDueCorp) {
		    			remainAmt -= ActualOverDueCorp;
		    			input = SetInputPara(input,"ActualOverdueCorp",ActualOverDueCorp);
		    		}else{
		    			input = SetInputPara(input,"ActualOverdueCorp",remainAmt);
		    			remainAmt = 0;    	
		    		}
		    		
		    		
		    		input = SetInputPara(input,"BillNo",maxNumStr,false);
		    		input = SetInputPara(input,"SerialNo",serialNo,false);    
		    		input = SetInputPara(input,"DeductAccNo",deductAccNo,false);
		    		// LoanBalance is normal plus overdue balance as loaded, before this row's
		    		// CalcLoanBalance.
		    		input = SetInputPara(input,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);		    	
		    		//欠息
		    		input = SetInputPara(input,"OverDueInte",dataSet.getDouble("OverDueInte"),false);                
				    
				    CalcLoanPay backCal = new CalcLoanPay();
				   
					//摆单明信息
					backCal.CalcBackBill(input,backBill);
					
					//还款计划表信息
					backCal.CalcLoanBackStatus(input,loanBackStatus);
					
					//借据余额表信息
					backCal.CalcLoanBalance(input,loanBalance);				
					
					// LedgerDeal runs after the three calculators and before the bill insert and
					// the schedule and balance updates are queued.
					LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance).register("BackBill",backBill));
			    	
					// 插入摆单数据
					backBill.InsertBackBill();					
		    			
					// 更新还款计划
					loanBackStatus.UpdateSql();					

					// 更新贷款余额
					loanBalance.UpdateLoanBalance();
				
					// The number is kept so batchUpdateInteFine can process these bills after
					// their inserts are sent.
					billNoList.add(maxNumStr);
						
					count++;
		    	}	     
		
				//删除已经使用过的扣款信息
				data.DeleteDeductData(tempPutOutNo,getIntInputPara(input,"STerm"),getIntInputPara(input,"AheadNum"),dataSet.getString("AccountFlag"));
					
				//批量执行500条摆单
				if(count >= 500){
					// Every 500 bills, all queued writes are sent, batchUpdateInteFine runs on the
					// bills since the last commit, and the work is committed. A later failure
					// rolls back only to that commit. Rows that produce no bill do not raise
					// count.
					count = 0;					
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					data.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					bkBill.batchUpdateInteFine(billNoList,conn);
					conn.commit();
					billNoList.clear();	
					
				}				
			}		
			
			// Final flush, fine update and commit for the rows left after the last 500.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			data.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			bkBill.batchUpdateInteFine(billNoList,conn);
			//重置billNolist
			billNoList.clear();	
			//统一提交
			conn.commit();
			
			backBill.close();
			bkBill.close();
			loanBackStatus.close();
			loanBalance.close();
			data.close();	
			ledgerDetail.close();
			ledgerGeneral.close();	
			
			dataSet.close();		
					
			//收尾工作
			if (packStat != null) {
				packStat.close();
			}		
			
			//收尾工作
			if (dataStat != null) {
				dataStat.close();
			}		
			
		}catch(Exception ex)
		{
			// On any exception, work since the last commit is rolled back and the exception is
			// rethrown.
			conn.rollback();
			throw ex;
			
		}
	}
	
	
	// 按还款日批量处理还款计划（Transmodle为2），生成类型11摆单
	public void BatchPayAccLF(String transNo,String accDate,Connection conn) throws Exception
	{
		String date = DateTools.getStringDate(accDate);
		int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", date, 8, conn);
	    String maxNumStr ="";
	    String serialNo ="";
		
		ArrayList billNoList = new ArrayList();
		
	    HashMap input = new HashMap();		
		String lastPutOutNo = "";

		int count = 0;		

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		BackBill backBill  = new BackBill();	         
		BackBill bkBill    = new BackBill();
		LoanBackStatus loanBackStatus  = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();			
		
		backBill.OpenInsertBackBill(conn);
		bkBill.OpenUpdateBackBill(conn);
		
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);	
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);		
		
		// The loan lookup is restricted to transfer mode 2.
		PreparedStatement packStat = conn.prepareStatement("Select " +
				"* From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");		
		
		// Schedule rows due on accDate for mode 2 loans with status 0, 1 or 10 and no commonflag.
		// The rows are not ordered, so the loan cache below only saves a reload when consecutive
		// rows share a loan.
		PreparedStatement statusStat = conn.prepareStatement("select * from loanback_status ls,loan_balance lb"+
				" where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null"+
				" and Transmodle='2' and ls.paydate=? ");
		statusStat.setString(1, accDate);
		ResultSet statusSet = statusStat.executeQuery();	
		
		try{
			while(statusSet.next()){
				String tempPutOutNo = statusSet.getString("PutOutNo");//借据编号
				
				if(lastPutOutNo.equals("") || !lastPutOutNo.equals(tempPutOutNo)) {
		     		packStat.setString(1,tempPutOutNo);
		    	 	ResultSet packSet =  packStat.executeQuery();
		     		
		     		if(packSet.next()){
		     			//借据信息
		     			loanBalance.SetLoanBalance(packSet);
		     		}		     	
		     		
		     		packSet.close();		     		
		     		lastPutOutNo = tempPutOutNo;     		
		     	}
				
				input=new HashMap();
				double PayOverDueCorp = statusSet.getDouble("PayOverdueCorp");
				double ActualOverDueCorp = statusSet.getDouble("ActualOverdueCorp");
				double PayInte = statusSet.getDouble("PayInte");
				double ActualInte = statusSet.getDouble("ActualInte");
				double PayInnerInte = statusSet.getDouble("PayInnerInte");
				double ActualInnerInte = statusSet.getDouble("ActualInnerInte");
				double PayOutInte = statusSet.getDouble("PayOutInte");
				double ActualOutInte = statusSet.getDouble("ActualOutInte");
				double PayInnerInteFine = statusSet.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = statusSet.getDouble("ActualInnerInteFine");
				double PayOutInteFine = statusSet.getDouble("PayOutInteFine");
				double ActualOutInteFine = statusSet.getDouble("ActualOutInteFine");
				double PayAmount1 = statusSet.getDouble("PayAmount1");
				double ActualPayAmount1 = statusSet.getDouble("ActualPayAmount1");
				
				input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
				input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());
				input = SetInputPara(input,"PayInte",PayInte);
				input = SetInputPara(input,"PayInnerInte",PayInnerInte);
				input = SetInputPara(input,"PayOutInte",PayOutInte);
				input = SetInputPara(input,"PayOverdueCorp",PayOverDueCorp);
				input = SetInputPara(input,"PayInnerInteFine",PayInnerInteFine);
				input = SetInputPara(input,"PayOutInteFine",PayOutInteFine);
				input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
				input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod());
				input = SetInputPara(input,"TransNo",transNo);
				input = SetInputPara(input,"BillType","11");//摆单类型
				input = SetInputPara(input,"AccDate",accDate);
				input = SetInputPara(input,"DeductType","B");
				input = SetInputPara(input,"PutOutNo",tempPutOutNo);
				input = SetInputPara(input,"STerm",statusSet.getInt("STerm"));
				input = SetInputPara(input,"AheadNum",statusSet.getInt("AheadNum"));
				input = SetInputPara(input,"PayDate",statusSet.getString("PayDate"));		    		
				input = SetInputPara(input,"Currency",loanBalance.getCurrency());		    		
				input = SetInputPara(input,"PayAmount1",PayAmount1);
				input = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());
				input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
				input = SetInputPara(input,"SendDate",StringFunction.getTodayNow());
				
				// 剩余管理费按剩余期数平摊
				double avgFeeAmt = 0;
				// For bank RL20150105000002 with business type 1010160, the 240101001 balance is
				// spread over the periods left after this one: 600 with CTerm 12 at STerm 9 gives
				// 600/3 = 200. At the last period the count is 0 and AvgFeeAmt stays 0.
				if ("RL20150105000002".equals(loanBalance.getBankCodeNo()) && "1010160".equals(loanBalance.getBusinessType())) {
					double feecorp = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn)
							.get("240101001")).doubleValue());
					int remainAheadNum = loanBalance.getCTerm() - statusSet.getInt("STerm");
					
					if(loanBalance.getBusinessType().equals("1010160") && remainAheadNum != 0) {
						avgFeeAmt = feecorp / remainAheadNum;
					}
				}
				input = SetInputPara(input,"AvgFeeAmt",avgFeeAmt);
				
				// Here the amount distributed is the period's PayAmount1, capped by the schedule's
				// Actual columns in the same order as BatchPayAcc. With PayAmount1 80 and
				// ActualPayAmount1 30, 30 is booked to PayAmount1 and 50 passes on to the fines,
				// interest and overdue principal. A period with PayAmount1 of 0 or less produces
				// no bill.
				if(PayAmount1 > 0){
					maxSerialNo++;
					maxNumStr = date + NumberTools.lPad(maxSerialNo, 8, '0');
					
					serialNo = transNo+maxNumStr;
					
					double remainAmt;
					if(PayAmount1 > ActualPayAmount1) {
						remainAmt = PayAmount1 - ActualPayAmount1;
		    			input = SetInputPara(input,"ActualPayAmount1",ActualPayAmount1);
		    		} else{
		    			input = SetInputPara(input,"ActualPayAmount1",PayAmount1);
		    			remainAmt = 0;
		    		}
		
		    		if(remainAmt > ActualOutInteFine) {
		    			remainAmt -= ActualOutInteFine;
		    			input = SetInputPara(input,"ActualOutInteFine",ActualOutInteFine);
		    		}else{
		    			input = SetInputPara(input,"ActualOutInteFine",remainAmt);
		    			remainAmt = 0;    			
		    		}
		    		
		    		if(remainAmt > ActualInnerInteFine) {
		    			remainAmt -= ActualInnerInteFine;
		    			input = SetInputPara(input,"ActualInnerInteFine",ActualInnerInteFine);
		    		}else{
		    			input = SetInputPara(input,"ActualInnerInteFine",remainAmt);
		    			remainAmt = 0;	    			
		    		}
		    		
		    		if(remainAmt > ActualOutInte) {
		    			remainAmt -= ActualOutInte;
		    			input = SetInputPara(input,"ActualOutInte",ActualOutInte);
		    		}else{
		    			input = SetInputPara(input,"ActualOutInte",remainAmt);
		    			remainAmt = 0;	    			
		    		}
		    		
		    		if(remainAmt > ActualInnerInte) {
		    			remainAmt -= ActualInnerInte;
		    			input = SetInputPara(input,"ActualInnerInte",ActualInnerInte);
		    		}else{
		    			input = SetInputPara(input,"ActualInnerInte",remainAmt);
		    			remainAmt = 0;
		    		}
		    		
		    		if(remainAmt > ActualInte) {
		    			remainAmt -= ActualInte;
		    			input = SetInputPara(input,"ActualInte",ActualInte);
		    		}else{
		    			input = SetInputPara(input,"ActualInte",remainAmt);
		    			remainAmt = 0;	    			
		    		}
		    		
		    		if(remainAmt > ActualOverDueCorp) {
		    			remainAmt -= ActualOverDueCorp;
		    			input = SetInputPara(input,"ActualOverdueCorp",ActualOverDueCorp);
		    		}else{
		    			input = SetInputPara(input,"ActualOverdueCorp",remainAmt);
		    			remainAmt = 0;    	
		    		}
		    		
		    		input = SetInputPara(input,"BillNo",maxNumStr);
		    		input = SetInputPara(input,"SerialNo",serialNo);
		    		
				    CalcLoanPay backCal = new CalcLoanPay();
					//摆单明信息
					backCal.CalcBackBill(input,backBill);
					//借据余额表信息
					backCal.CalcLoanBalance(input,loanBalance);
					
					// LedgerDeal runs after CalcBackBill and CalcLoanBalance; the bill insert and
					// the schedule and balance updates are queued after it.
					LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance).register("BackBill",backBill));
					
					backBill.InsertBackBill();					
					
					// 更新计划
					loanBackStatus.UpdateSql();	

					// 更新贷款余额
					loanBalance.UpdateLoanBalance();
					
					billNoList.add(maxNumStr);
					
					count++;
				}
				
				//提交事务
				if(count >= 500){
					// Every 500 bills, the batches are sent, batchUpdateInteFine runs on the
					// listed bills, and the work is committed.
					count = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					bkBill.batchUpdateInteFine(billNoList,conn);
					conn.commit();
					billNoList.clear();	
				}
			}		
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			bkBill.batchUpdateInteFine(billNoList,conn);
			//重置billNolist
			billNoList.clear();	
			//统一提交
			conn.commit();	
			backBill.close();
			bkBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			statusSet.close();		
			packStat.close();
			statusStat.close();
			
		}catch(Exception ex)
		{
			conn.rollback();
			throw ex;
		}		
			
	}	
	
	// 按指定期次批量生成类型11摆单（Transmodle为3或4）
	public void BatchPayAccSZ(String transNo,String putOutNo,HashMap<String, String> sysPrmValue,String accDate,Connection conn) throws Exception
	{
		// The period, payment date and channel come from sysPrmValue under Sterm, ACCDATE and
		// TranSchannel. The payment date, not accDate, sets the bill number prefix and AccDate.
		String sterm = DataConvert.toString(sysPrmValue.get("Sterm"));//还款期次	
		String payAccDate = DataConvert.toString(sysPrmValue.get("ACCDATE"));//还款日期
		String tranSchannel = DataConvert.toString(sysPrmValue.get("TranSchannel"));//主动还款渠道
		String date = DateTools.getStringDate(payAccDate);

		int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", date, 8, conn);
	    String maxNumStr ="";
	    String serialNo ="";
		int count = 0;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		BackBill backBill  = new BackBill();	         
		LoanBackStatus loanBackStatus  = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		
		backBill.OpenInsertBackBill(conn);
		
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);	
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);		
		
		PreparedStatement packStat = conn.prepareStatement("Select " +
				"* From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");		
	    
		// Schedule rows for this one loan and period, restricted to loans in mode 3 or 4 with
		// status 0 or 1 and no commonflag.
		String transSQL = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "+
		"and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		
		PreparedStatement rs1 = conn.prepareStatement(transSQL);
		rs1.setString(1, sterm);
		rs1.setString(2,putOutNo);
		
		ResultSet rs = rs1.executeQuery();
		
		try{
			while(rs.next()){
				String tempPutOutNo = rs.getString("PutOutNo");//借据编号
				// The loan is reloaded for every row, with no caching.
				packStat.setString(1,tempPutOutNo);
			    ResultSet packSet =  packStat.executeQuery();
		     		
			     if(packSet.next()){
			     	//借据信息
			     	loanBalance.SetLoanBalance(packSet);
			     }
			     
			     packSet.close();    
				
				// Each row takes the next 8-digit counter after the date prefix, and transNo in
				// front gives the serial number.
				maxSerialNo++;
				maxNumStr = date + NumberTools.lPad(maxSerialNo, 8, '0');
				serialNo = transNo + maxNumStr;
		     	
		     	HashMap input=new HashMap();
		     	input = SetInputPara(input,"BillNo",maxNumStr);
		     	input = SetInputPara(input,"SerialNo",serialNo);
		     	input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
		     	input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());
		     	input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
		     	input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod());
		     	input = SetInputPara(input,"TransNo",transNo);
		     	input = SetInputPara(input,"BillType","11");//摆单类型
		     	input = SetInputPara(input,"AccDate",payAccDate);
		     	input = SetInputPara(input,"DeductType","B");
		     	input = SetInputPara(input,"PutOutNo",tempPutOutNo);
		     	input = SetInputPara(input,"STerm",rs.getInt("STerm"));
		     	input = SetInputPara(input,"AheadNum",rs.getInt("AheadNum"));
		     	input = SetInputPara(input,"PayDate",rs.getString("PayDate"));
		     	input = SetInputPara(input,"Currency",loanBalance.getCurrency());
		     	input = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());
		     	input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
		     	input = SetInputPara(input,"SendDate",StringFunction.getTodayNow());
		     	// The period's dc pay and actual amounts are copied for the type 11 bill.
		     	input = SetInputPara(input,"dcPayCorp",rs.getDouble("dcPayCorp"));
		     	input = SetInputPara(input,"dcActualCorp",rs.getDouble("dcActualCorp"));
		     	input = SetInputPara(input,"dcPayInte",rs.getDouble("dcPayInte"));
		     	input = SetInputPara(input,"dcActualInte",rs.getDouble("dcActualInte"));
		     	input = SetInputPara(input,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
		     	input = SetInputPara(input,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
		     	input = SetInputPara(input,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
		     	input = SetInputPara(input,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
		     	input = SetInputPara(input,"dcPayDate",rs.getString("dcPayDate"));
		     	input = SetInputPara(input,"dcStatus",rs.getString("dcStatus"));
		     	input = SetInputPara(input,"TranSchannel",tranSchannel);
		     	
		     	// CalcBackBill and LedgerDeal run first; the bill insert, schedule update and loan
		     	// balance update are queued after them.
		     	new CalcLoanPay().CalcBackBill(input,backBill);
		     	LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance).register("BackBill",backBill));
			     	
				// 插入摆单数据
				backBill.InsertBackBill();					
	    			
				// 更新计划
				loanBackStatus.UpdateSql();	

				// 更新贷款余额
				loanBalance.UpdateLoanBalance();
				
				//提交事务
				if(++count >= 500){
					// count is raised before the test, so the 500th row triggers the flush and
					// commit.
					count = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
				}
			}

			backBill.executeBatch();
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
			packStat.close();
			rs1.close();
		}catch(Exception ex)
		{
			conn.rollback();
			throw ex;
		}
	}	
	
	// 按指定期次批量生成类型04摆单（Transmodle为3或4），只插入摆单
	public void IRRBatchPayAccSZ(String transNo,String putOutNo,HashMap<String, String> sysPrmValue,String accDate,Connection conn) throws Exception
	{
		String sterm = DataConvert.toString(sysPrmValue.get("Sterm"));//还款期次	
		String payAccDate = DataConvert.toString(sysPrmValue.get("ACCDATE"));//还款日期
		String tranSchannel = DataConvert.toString(sysPrmValue.get("TranSchannel"));//主动还款渠道
		String date = DateTools.getStringDate(payAccDate);

		int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", date, 8, conn);
	    String maxNumStr ="";
	    String serialNo ="";
		int count = 0;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		BackBill backBill  = new BackBill();	         
		LoanBackStatus loanBackStatus  = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		
		backBill.OpenInsertBackBill(conn);
		
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);	
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		// Ledger general is opened for update only here.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);		
		
		PreparedStatement packStat = conn.prepareStatement("Select " +
				"* From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");		
	    
		String transSQL = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "+
		"and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		
		PreparedStatement rs1 = conn.prepareStatement(transSQL);
		rs1.setString(1, sterm);
		rs1.setString(2,putOutNo);
		
		ResultSet rs = rs1.executeQuery();
		
		try{
			while(rs.next()){
				String tempPutOutNo = rs.getString("PutOutNo");//借据编号
				packStat.setString(1,tempPutOutNo);
			    ResultSet packSet =  packStat.executeQuery();
		     		
			     if(packSet.next()){
			     	//借据信息
			     	loanBalance.SetLoanBalance(packSet);
			     }
			     
			     packSet.close();    
				
				maxSerialNo++;
				maxNumStr = date + NumberTools.lPad(maxSerialNo, 8, '0');
				serialNo = transNo + maxNumStr;
		     	
		     	HashMap input=new HashMap();
		     	input = SetInputPara(input,"BillNo",maxNumStr);
		     	input = SetInputPara(input,"SerialNo",serialNo);
		     	input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
		     	input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());
		     	input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
		     	input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod());
		     	input = SetInputPara(input,"TransNo",transNo);
		     	// Type 04 bill for the period.
		     	input = SetInputPara(input,"BillType","04");
		     	input = SetInputPara(input,"AccDate",payAccDate);
		     	input = SetInputPara(input,"DeductType","B");
		     	input = SetInputPara(input,"PutOutNo",tempPutOutNo);
		     	input = SetInputPara(input,"STerm",rs.getInt("STerm"));
		     	input = SetInputPara(input,"AheadNum",rs.getInt("AheadNum"));
		     	input = SetInputPara(input,"PayDate",rs.getString("PayDate"));
		     	input = SetInputPara(input,"Currency",loanBalance.getCurrency());
		     	input = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());
		     	input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
		     	input = SetInputPara(input,"SendDate",StringFunction.getTodayNow());
		     	input = SetInputPara(input,"dcPayCorp",rs.getDouble("dcPayCorp"));
		     	input = SetInputPara(input,"dcActualCorp",rs.getDouble("dcActualCorp"));
		     	input = SetInputPara(input,"dcPayInte",rs.getDouble("dcPayInte"));
		     	input = SetInputPara(input,"dcActualInte",rs.getDouble("dcActualInte"));
		     	input = SetInputPara(input,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
		     	input = SetInputPara(input,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
		     	input = SetInputPara(input,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
		     	input = SetInputPara(input,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
		     	input = SetInputPara(input,"dcPayDate",rs.getString("dcPayDate"));
		     	input = SetInputPara(input,"dcStatus",rs.getString("dcStatus"));
		     	input = SetInputPara(input,"TranSchannel",tranSchannel);
		     	// PayCorpInte is the period's dc principal plus dc interest; 1000 + 80 gives 1080.
		     	input = SetInputPara(input,"PayCorpInte",rs.getDouble("dcPayCorp") + rs.getDouble("dcPayInte"));
		     	
		     	new CalcLoanPay().CalcBackBill(input,backBill);
		     	// This method queues only the bill insert after LedgerDeal.
		     	LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance).register("BackBill",backBill));
			     	
				// 插入摆单数据
				backBill.InsertBackBill();					
    			
				//提交事务
				if(++count >= 500){
					count = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
				}
			}

			backBill.executeBatch();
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
			packStat.close();
			rs1.close();
		}catch(Exception ex)
		{
			conn.rollback();
			throw ex;
		}
	}	
	
	
	// 对次日到期的还款计划批量生成类型02摆单并记账
	public void BatchPayAvgLF(String transNo,String accDate,Connection conn) throws Exception
	{
		  	String int_date=accDate;
	    	String date = DateTools.getStringDate(accDate);
		    // date2 is the day after accDate, and schedules due on that day are billed. The bills'
		    // AccDate and the bill number prefix use accDate.
		    String date2 = DateTools.getRelativeDate(accDate, "D", 1);
			int count = 0;
	    	
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			BackBill backBill = new BackBill();                     // 摆单
			LoanBackStatus loanBackStatus  = new LoanBackStatus();           // 还款计划表
			LoanBalance loanBalance = new LoanBalance();        // 借据余额信息表
			
			backBill.OpenInsertBackBill(conn);
			loanBackStatus.OpenUpdateSql(conn);	
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	
			
			// Earliest unpaid due date up to date2 for a loan, used to measure how long the loan
			// has been overdue.
			String sql = "select min(ls.paydate) as PayDate from loanback_status ls" +
					" where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+date2+"' ";
			
			// Rows due on date2 that are not paid off and have no processed (status 1) type 02
			// bill for the same loan and period, so a rerun skips periods already billed.
			String transSQL = "select lb.putoutno,lb.bankcodeno,lb.businesstype,"+
			"lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,"+
			"ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,"+
			"loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'"+
			"  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm "+
		    " and putoutno=ls.putoutno)   ";
		PreparedStatement rs1 = conn.prepareStatement(transSQL);
		rs1.setString(1,date2);
		ResultSet rs = rs1.executeQuery();
		GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
		
		try{
			while(rs.next()){
				// count rises for every row, so a commit follows every 500 rows.
				count += 1;

				String date3 = "";
				String sql2 = null;
		    	PreparedStatement stmt3 = conn.prepareStatement(sql);
		    	stmt3.setString(1, rs.getString("putoutno"));
		    	ResultSet rs3 = stmt3.executeQuery();
		    	if (rs3.next()) 
		        	date3 = DataConvert.toString(rs3.getString("PayDate"));	
		    	rs3.close();
		    	stmt3.close();
				if(date3 == "")
					date3 = date2;
	
				// days runs from the oldest unpaid due date to date2.
				int days = DateTools.getDays(date3,date2);
			    loanBalance.SetLoanBalance(rs.getString("putoutno"),conn);
				
				String putOutNo = rs.getString("putoutno");
				rs.getString("bankcodeno");
				rs.getString("businesstype");
				rs.getString("orgid");
				int sterm = rs.getInt("sterm");
				int aheadNum = rs.getInt("aheadnum");
				rs.getDouble("cashflow");
				double feedeferredvalue = rs.getDouble("feedeferredvalue");
				double feeInte = rs.getDouble("feeinte");
				double confee = rs.getDouble("confee");				
				double payinte = rs.getDouble("payinte");
				double payoverduecorp = rs.getDouble("payoverduecorp");
				
				HashMap input = new HashMap();
				input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
				input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());
				input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
				input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod());
				input = SetInputPara(input,"TransNo",transNo);
				input = SetInputPara(input,"BillType","02");//摆单类型
				input = SetInputPara(input,"AccDate",int_date);
				input = SetInputPara(input,"DeductType","B");
				input = SetInputPara(input,"PutOutNo",putOutNo);
				input = SetInputPara(input,"STerm",sterm);
				input = SetInputPara(input,"AheadNum",aheadNum);
				input = SetInputPara(input,"PayDate",date2);
				input = SetInputPara(input,"Currency",loanBalance.getCurrency());
				input = SetInputPara(input,"BankCodeNo",loanBalance.getBankCodeNo());
				input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
				input = SetInputPara(input,"SendDate",StringFunction.getTodayNow());
				input = SetInputPara(input,"MonyInte",NumberTools.round(feedeferredvalue,2));
				input = SetInputPara(input,"PayMonyInte",NumberTools.round(feeInte,2));
				input = SetInputPara(input,"ConFeeInte",NumberTools.round(confee,2));
				input = SetInputPara(input,"TopBusinessType",loanBalance.getTopBusinessType());
				
				// PayCorpInte is overdue principal plus interest due for modes 2, 3 and 4, and 0
				// for every other mode.
				if(!"2".equals(loanBalance.getTransModle()) && !"3".equals(loanBalance.getTransModle())
						&& !"4".equals(loanBalance.getTransModle())) {
					input = SetInputPara(input,"PayCorpInte",0);
				} else {
					input = SetInputPara(input,"PayCorpInte",payoverduecorp + payinte);
				}
				
				// The bill number is built from transNo, the date and the loan number, so a loan
				// gets the same number for a given day and transaction. The serial number adds
				// transNo again: T, D and P give bill TDP and serial TTDP.
				String maxNumStr = transNo + date + loanBalance.getPutOutNo();
				String serialNo = transNo + maxNumStr;
				input = SetInputPara(input,"BillNo",maxNumStr);
				input = SetInputPara(input,"SerialNo",serialNo);
				
				// CalcBackBill sees the deferred and service fee values before the check below;
				// the zeroing only changes what LedgerDeal receives when the overdue span exceeds
				// the bank's getNotCalInte limit.
				new CalcLoanPay().CalcBackBill(input,backBill);
				
				if (days > getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(), conn)) {
					input = SetInputPara(input,"MonyInte",0);
					input = SetInputPara(input,"PayMonyInte",0);
					input = SetInputPara(input,"ConFeeInte",0);
				}
				
				LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance).register("BackBill",backBill));
				backBill.InsertBackBill();
				
				//提交事务
				if(count % 500 == 0){
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理"+count+"笔");
				}					
			
			}
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//统一提交
			conn.commit();
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			rs1.close();

		}catch(Exception ex)
		{
			conn.rollback();
			throw ex;
			
		}
			
	} 
	
	/**
	 * Works like HandPayAccDC with ledger posting added. It reads the status 0 bill only if its
	 * loan carries the given bank code and rejects it through check. It then updates bill,
	 * schedule and loan balance, posts through LedgerDeal and runs HandLedgerGeneral. PayMoney and
	 * ActualPayMoney both take the loan's PayMoney instead of the bill's columns. For transaction
	 * 2401, CalcLoanPay2.LoanBackStatus runs last. It does not commit.
	 */
	public void BatchPayAcc2(String bankCodeNo,String transNo,String billNo,String accDate,Connection conn) throws Exception {
		String remark = "";

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();

		LoanBalance loanBalance = new LoanBalance(); // 借据余额明细
		BackBill backBill = new BackBill(); // 摆单明细
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 借据还款计划		

		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		HashMap input = new HashMap();

		PreparedStatement stmt = conn.prepareStatement("Select " + 
		"bb.PutOutNo," + 
		"bb.STerm," + 
		"bb.AheadNum," + 
		"bb.BillType," + 
		"bb.PayDate," + 
		"bb.Currency," + 
		"bb.PayCurrentCorp," + 
		"bb.PayInte," + 
		"bb.ActualCurrentCorp," + 
		"bb.ActualInte," + 
		"bb.PayDefaultCorp," + 
		"bb.PayInnerInte," + 
		"bb.ActualDefaultCorp," + 
		"bb.ActualInnerInte," + 
		"bb.PayOverdueCorp," + 
		"bb.PayOutInte," + 
		"bb.ActualOverdueCorp," + 
		"bb.ActualOutInte," + 
		"bb.PayInnerInteFine," + 
		"bb.PayOutInteFine," + 
		"bb.ActualInnerInteFine," + 
		"bb.ActualOutInteFine," + 
		"bb.AccountFlag," + 
		"bb.BankFlag," + 
		"bb.PayAmount1," + 
		"bb.ActualpayAmount1," + 
		"bb.AccDate," + 
		"bb.PayMoney," + 
		"bb.ActualPayMoney" + 
		" FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		stmt.setString(1, bankCodeNo);
		stmt.setString(2, billNo);
		ResultSet rs = stmt.executeQuery();
		if (rs.next()) {
			// 收利息逾期判断
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"), rs
							.getDouble("ActualOverdueCorp"), rs
							.getDouble("ActualInte"), rs
							.getDouble("ActualInnerInte"), rs
							.getDouble("ActualOutInte"), rs
							.getDouble("ActualInnerInteFine"), rs
							.getDouble("ActualOutInteFine"), conn)) {
				// Thrown before anything is queued when the due schedule row cannot absorb the
				// bill's actual amounts.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			String serialNo = transNo + billNo;

			input = SetInputPara(input, "TransNo", transNo);
			input = SetInputPara(input, "BillNo", billNo);
			input = SetInputPara(input, "SerialNo", serialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");

			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum", rs.getInt("AheadNum"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));// 摆单类型
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));

			loanBalance.SetLoanBalance(getStringInputPara(input, "PutOutNo"),conn);

			input = SetInputPara(input, "Currency", loanBalance.getCurrency());
			input = SetInputPara(input, "OrgID", loanBalance.getOrgID());
			input = SetInputPara(input, "LoanTerm", loanBalance.getLoanTerm());
			input = SetInputPara(input, "BusinessType",
					loanBalance.getBusinessType());
			input = SetInputPara(input, "GracePeriod", loanBalance
					.getGracePeriod());

			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = SetInputPara(input, "ActualInte", rs.getDouble("ActualInte"));
			input = SetInputPara(input, "PayInnerInte", rs.getDouble("PayInnerInte"));
			input = SetInputPara(input, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input, "PayOutInte", rs.getDouble("PayOutInte"));
			input = SetInputPara(input, "ActualOutInte", rs.getDouble("ActualOutInte"));
			input = SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input, "PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "PayMoney", loanBalance.getPayMoney());
			input = SetInputPara(input, "ActualPayMoney", loanBalance.getPayMoney());
			input = SetInputPara(input, "TopBusinessType", loanBalance.getTopBusinessType());
			input = SetInputPara(input, "BankCodeNo", loanBalance.getBankCodeNo());
			input = SetInputPara(input, "CustomerType", loanBalance.getCustomerType());

			// 初始化计算贷款摆单类
			CalcLoanPay backCal = new CalcLoanPay();

			// 摆单明信息
			backCal.CalcBackBill(input, backBill);
			// 还款计划表信息
			backCal.CalcLoanBackStatus(input, loanBackStatus);
			// 借据余额表信息
			backCal.CalcLoanBalance(input, loanBalance);

			// 还款计划表更新（update）
			loanBackStatus.UpdateSql();

			// 欠款人摆单
			backBill.UpdateBackBill();

			// 借据余额
			loanBalance.UpdateLoanBalance();

			LedgerDeal(ledgerDetail, ledgerGeneral, input, register("LoanBalance", loanBalance).register("BackBill", backBill));

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input,"PutOutNo"),conn);
			
			if (transNo.equals("2401"))
			{
				CalcLoanPay2 xx = new CalcLoanPay2();
				
				xx.LoanBackStatus(input,conn);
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

		if (stmt != null) {
			stmt.close();
		}
	}
	
	
	// 按当日GJJ_CTOB到账金额依次冲抵借据欠款，生成类型22摆单并回写已用金额
	public void BatchRushPayAcc(String transNo,String accDate,Connection conn) throws Exception
	{
		String date = DateTools.getStringDate(accDate);
		int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", date, 8, conn);
	    String maxNumStr ="";
	    String serialNo ="";
		
		ArrayList billNoList = new ArrayList();
		
		String lastPutOutNo = "";

		int count = 0;		

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		BackBill backBill  = new BackBill();
		BackBill bkBill    = new BackBill();
		LoanBackStatus loanBackStatus  = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		
	
		backBill.OpenInsertBackBill(conn);
		bkBill.OpenUpdateBackBill(conn);
		
		
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);	
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);		
		
		PreparedStatement packStat = conn.prepareStatement("Select " +
				"*  From Loan_Balance Where PutOutNo = ?");			
		
		// Adds the amount used from a deposit to its useAmt, treating a null useAmt as 0; the
		// update is batched and sent together with the others.
		PreparedStatement useAmtStat = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		
		// Open periods of one loan due by its CalcDayInteDate, oldest first by period and ahead
		// number, so a deposit pays the oldest debt first.
		PreparedStatement statusStat = conn.prepareStatement(
				"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"+ 
				"ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,"+
				"ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  "+
				"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,"+
				"lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,"+
				"ls.PayOverDueCorpInte as OverDueInte  "+
				"from LOANBACK_STATUS ls,LOAN_BALANCE lb  "+
				"where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' "+
				"and lb.PutOutNo = ?  "+ 
				"and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		
		// Deposits entered on accDate with loan type 01 or 03, matched to loans through getLoanNo
		// and getGjjLoanNo in two modes joined by union all. PayAmt is the part not yet used.
		PreparedStatement dataStat = 
			conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  "+
					"From GJJ_CTOB GC,LOAN_BALANCE LB  "+
					"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  "+
					"and GC.InputDate = ? and GC.LoanType in('01','03') union all  "+
					"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  "+
					"From GJJ_CTOB GC,LOAN_BALANCE LB  "+
					"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  "+
					"and GC.InputDate = ? and GC.LoanType in('01','03')");	
		dataStat.setString(1,accDate);
		dataStat.setString(2,accDate);
			
		ResultSet dataSet = dataStat.executeQuery();
		
		try{
			while(dataSet.next()){				
				String tempPutOutNo = dataSet.getString("PutOutNo");	
				
				if(lastPutOutNo.equals("") || !lastPutOutNo.equals(tempPutOutNo)) {
		     		packStat.setString(1,tempPutOutNo);
		    	 	ResultSet packSet =  packStat.executeQuery();
		     		
		     		if(packSet.next()){
		     			//借据信息
		     			loanBalance.SetLoanBalance(packSet);
		     		}		     	
		     		
		     		packSet.close();		     		
		     		lastPutOutNo = tempPutOutNo;     		
		     	}
				
				double payAmt = dataSet.getDouble("PayAmt");
				// A deposit already used up is skipped, after its loan has been loaded.
				if (payAmt <= 0) continue;
				
				statusStat.setString(1,tempPutOutNo);
				ResultSet statusSet = statusStat.executeQuery();
		     		
		     	// Periods are worked through while the deposit has money left. Within a period the
		     	// amount goes to outer fine, inner fine, outer interest, inner interest, interest,
		     	// overdue, default and current principal in that order, each paid fully or with
		     	// what remains. The surplus becomes payAmt for the next period. Example: 300
		     	// against interest 50, overdue 100 and current 200 books 50, 100 and 150 and
		     	// leaves 0; 400 would book 200 current and carry 200.
		     	while(statusSet.next() && payAmt != 0) {
		     		double CurrentCorp = statusSet.getDouble("PayCurrentCorp") - statusSet.getDouble("ActualCurrentCorp");
		     		double DefaultCorp = statusSet.getDouble("PayDefaultCorp") - statusSet.getDouble("ActualDefaultCorp");
		     		double OverdueCorp = statusSet.getDouble("PayOverdueCorp") - statusSet.getDouble("ActualOverdueCorp");
		     		double Inte = statusSet.getDouble("PayInte") - statusSet.getDouble("ActualInte");
		     		double InnerInte = statusSet.getDouble("PayInnerInte") - statusSet.getDouble("ActualInnerInte");
		     		double OutInte = statusSet.getDouble("PayOutInte") - statusSet.getDouble("ActualOutInte");
		     		double InnerInteFine = statusSet.getDouble("PayInnerInteFine") - statusSet.getDouble("ActualInnerInteFine");
		     		double OutInteFine = statusSet.getDouble("PayOutInteFine") - statusSet.getDouble("ActualOutInteFine");
		     		
		     		// 到账金额依次冲抵罚息、利息、本金，剩余部分留给下一期
		     		double remainAmt;
		     		if(payAmt > OutInteFine) {
		     			remainAmt = payAmt - OutInteFine;
		     		} else {
		     			OutInteFine = payAmt;
		     			remainAmt = 0;
		     		}
		     		if(remainAmt > InnerInteFine) {
		     			remainAmt = remainAmt - InnerInteFine;
		     		} else {
		     			InnerInteFine = remainAmt;
		     			remainAmt = 0;
		     		}
		     		if(remainAmt > OutInte) {
		     			remainAmt = remainAmt - OutInte;
		     		} else {
		     			OutInte = remainAmt;
		     			remainAmt = 0;
		     		}
		     		if(remainAmt > InnerInte) {
		     			remainAmt = remainAmt - InnerInte;
		     		} else {
		     			InnerInte = remainAmt;
		     			remainAmt = 0;
		     		}
		     		if(remainAmt > Inte) {
		     			remainAmt = remainAmt - Inte;
		     		} else {
		     			Inte = remainAmt;
		     			remainAmt = 0;
		     		}
		     		if(remainAmt > OverdueCorp) {
		     			remainAmt = remainAmt - OverdueCorp;
		     		} else {
		     			OverdueCorp = remainAmt;
		     			remainAmt = 0;
		     		}
		     		if(remainAmt > DefaultCorp) {
		     			remainAmt = remainAmt - DefaultCorp;
		     		} else {
		     			DefaultCorp = remainAmt;
		     			remainAmt = 0;
		     		}
		     		if(remainAmt > CurrentCorp) {
		     			payAmt = remainAmt - CurrentCorp;
		     		} else {
		     			CurrentCorp = remainAmt;
		     			payAmt = 0;
		     		}
		     		
		     		HashMap input=new HashMap();
		     		maxSerialNo++;
		     		maxNumStr = date + NumberTools.lPad(maxSerialNo, 8, '0');
		     		serialNo = transNo+maxNumStr;
		     		
		    		// Pay columns are copied unrounded and applied amounts rounded to 2 decimals.
		    		input = SetInputPara(input,"LoanTerm",loanBalance.getLoanTerm());
		    		input = SetInputPara(input,"BusinessType",loanBalance.getBusinessType());
		    		input = SetInputPara(input,"PayCurrentCorp",statusSet.getDouble("PayCurrentCorp"),false);
		    		input = SetInputPara(input,"PayInte",statusSet.getDouble("PayInte"));
		    		input = SetInputPara(input,"ActualCurrentCorp",NumberTools.round(CurrentCorp,2),false);
		    		input = SetInputPara(input,"ActualInte",NumberTools.round(Inte,2));
		    		input = SetInputPara(input,"PayDefaultCorp",statusSet.getDouble("PayDefaultCorp"),false);
		    		input = SetInputPara(input,"PayInnerInte",statusSet.getDouble("PayInnerInte"),false);
		    		input = SetInputPara(input,"ActualDefaultCorp",NumberTools.round(DefaultCorp,2),false);
		    		input = SetInputPara(input,"ActualInnerInte",NumberTools.round(InnerInte,2));
		    		input = SetInputPara(input,"PayOverdueCorp",statusSet.getDouble("PayOverdueCorp"),false);
		    		input = SetInputPara(input,"PayOutInte",statusSet.getDouble("PayOutInte"),false);
		    		input = SetInputPara(input,"ActualOverdueCorp",NumberTools.round(OverdueCorp,2));
		    		input = SetInputPara(input,"ActualOutInte",NumberTools.round(OutInte,2));
		    		input = SetInputPara(input,"PayInnerInteFine",statusSet.getDouble("PayInnerInteFine"),false);
		    		input = SetInputPara(input,"PayOutInteFine",statusSet.getDouble("PayOutInteFine"),false);
		    		input = SetInputPara(input,"ActualInnerInteFine",NumberTools.round(InnerInteFine,2));
		    		input = SetInputPara(input,"ActualOutInteFine",NumberTools.round(OutInteFine,2));
		    		input = SetInputPara(input,"OrgID",loanBalance.getOrgID(),false);
			    	input = SetInputPara(input,"GracePeriod",loanBalance.getGracePeriod(),false);
			    	input = SetInputPara(input,"TransNo",transNo,false);
			    	input = SetInputPara(input,"BillNo",maxNumStr,false);
			    	input = SetInputPara(input,"SerialNo",serialNo,false);
			    	input = SetInputPara(input,"BillType","22",false);//摆单类型
			    	input = SetInputPara(input,"AccountFlag","0",false);
			    	input = SetInputPara(input,"AccDate",accDate,false);
			    	input = SetInputPara(input,"DeductType","B",false);
			    	input = SetInputPara(input,"ReturnChannel","30",false);
			    	input = SetInputPara(input,"PutOutNo",tempPutOutNo,false);
			    	input = SetInputPara(input,"STerm",statusSet.getInt("STerm"),false);
			    	input = SetInputPara(input,"AheadNum",statusSet.getInt("AheadNum"),false);
			    	input = SetInputPara(input,"PayDate",statusSet.getString("PayDate"),false);		    		
			    	input = SetInputPara(input,"Currency",loanBalance.getCurrency(),false);
			    	input = SetInputPara(input,"DeductAccNo",statusSet.getString("DeductAccNo"),false);
				    input = SetInputPara(input,"DeductAccNo1",statusSet.getString("DeductAccNo1"),false);
				    input = SetInputPara(input,"DeductAccNo2",statusSet.getString("DeductAccNo2"),false);
			    	//借据余额
			    	input = SetInputPara(input,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
					//欠息
		    		input = SetInputPara(input,"OverDueInte",statusSet.getDouble("OverDueInte"),false);
		    		input = SetInputPara(input,"BusinessSubType",loanBalance.getBusinessSubType());
			    	input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
			    	
			    	// BankFlag is 1 for SDB and 0 when the loan's bank flag is empty, null or PAB;
			    	// any other value leaves it unset.
			    	if(!"".equals(loanBalance.getBankFlag()) && loanBalance.getBankFlag() != null && !"PAB".equals(loanBalance.getBankFlag())) {
			    		if(loanBalance.getBankFlag().equals("SDB"))
			    			input = SetInputPara(input,"BankFlag","1");
			    	} else {
			    		input = SetInputPara(input,"BankFlag","0");
			    	}
					
					//初始化计算贷款摆单类
					CalcLoanPay backCal = new CalcLoanPay();					
					//摆单明信息
					backCal.CalcBackBill(input,backBill);
					//还款计划表信息
					backCal.CalcLoanBackStatus(input,loanBackStatus);
					//借据余额表信息
					backCal.CalcLoanBalance(input,loanBalance);
					
					// The map handed to LedgerDeal books the applied overdue principal as
					// ActualOverdueCorp and the same amount negated as ActualInte (100 gives
					// -100), with zero fines and zero inner and outer interest. The three
					// calculators have already been called with the full applied amounts.
					HashMap ledgerInput = SetInputPara(input,"ActualOverdueCorp",NumberTools.round(OverdueCorp,2));
					ledgerInput = SetInputPara(ledgerInput,"ActualInte",NumberTools.round(0.0 - OverdueCorp,2));
					ledgerInput = SetInputPara(ledgerInput,"ActualInnerInteFine",0.0);
					ledgerInput = SetInputPara(ledgerInput,"ActualOutInteFine",0.0);
					ledgerInput = SetInputPara(ledgerInput,"ActualOutInte",0.0);
					ledgerInput = SetInputPara(ledgerInput,"ActualInnerInte",0.0);
					LedgerDeal(ledgerDetail,ledgerGeneral,ledgerInput,register("LoanBalance",loanBalance).register("BackBill",backBill));
					
					// 插入摆单数据
					backBill.InsertBackBill();
			    	//还款计划表保存
			    	loanBackStatus.UpdateSql();
					
					billNoList.add(maxNumStr);
		     	}
		     	// The loan balance update is queued once per deposit, after all its periods.
		     	statusSet.close();
		     	
				// 更新贷款余额
				loanBalance.UpdateLoanBalance();
				
				// 回写已使用金额
				useAmtStat.setDouble(1, dataSet.getDouble("PayAmt") - payAmt);
				// The used amount is the unused amount at the start less what is left, such as 400
				// - 200 = 200, added to useAmt for the deposit's LoanNo.
				useAmtStat.setString(2, dataSet.getString("LoanNo"));
				useAmtStat.addBatch();
						
				//批量执行500条
				if(++count >= 500){
					// count rises once per deposit. Every 500 deposits, all batches are sent
					// (useAmt included), batchUpdateInteFine runs on the listed bills, and the
					// work is committed.
					count = 0;					
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					useAmtStat.executeBatch();
					bkBill.batchUpdateInteFine(billNoList,conn);
					conn.commit();
					billNoList.clear();
				}				
			}		
			
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			useAmtStat.executeBatch();
			bkBill.batchUpdateInteFine(billNoList,conn);
			billNoList.clear();
			//统一提交
			conn.commit();
			
			backBill.close();
			bkBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();	
			
			dataSet.close();		
			packStat.close();
			dataStat.close();
			statusStat.close();
			useAmtStat.close();
			
		}catch(Exception ex)
		{
			// On any exception, work since the last commit is rolled back and the exception is
			// rethrown.
			conn.rollback();
			throw ex;
			
		}
		
	}
}
