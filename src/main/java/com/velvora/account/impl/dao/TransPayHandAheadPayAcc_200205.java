/*
 * Posts loan repayments, early repayments, fee accruals, fee waivers and batch deduction results
 * to the loan accounting tables. Most methods follow one path. They read a source row from
 * Back_Bill, LoanBack_Status, Deduct_Data or GJJ_CTOB and load the loan with SetLoanBalance. They
 * copy amounts and loan attributes into a HashMap of named parameters through SetInputPara.
 * CalcLoanPay, CalcAheadPay or a sibling calculator then fills the BackBill, LoanBackStatus and
 * LoanBalance entities, their inserts or updates are queued, and LedgerDeal posts the ledger. Each
 * entity is opened on the connection before use, flushed with executeBatch and closed. Single-bill
 * methods leave commit to the caller, while BatchPayAcc, BatchPayAccLF, BatchPayAccSZ,
 * IRRBatchPayAccSZ, BatchPayAvgLF and BatchRushPayAcc commit in chunks and roll back and rethrow
 * on failure.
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
 * Holds no fields. Every routine works only through its arguments, the Connection it is given and
 * entity objects it creates itself, so separate calls share no state inside this class.
 */
public class TransPayHandAheadPayAcc_200205 extends TransProvider implements TransactionImpl {

	/**
	 * Framework entry point. The bill number arrives as sParm1 and goes to HandAheadPayAcc
	 * together with sTransNo, sToday and the connection; sParm2 and sPrivateData are not passed
	 * on.
	 */
	@Override
	public void execute(String sTransNo, String sParm1, String sParm2, String sToday, ASValuePool sPrivateData,Connection conn) throws Exception {
		HandAheadPayAcc(sTransNo,sParm1,sToday,conn);
	}

	/**
	 * Returns true when the bill's actual amounts cannot be applied to its schedule row, and every
	 * caller then throws the duplicate-bill error. A row qualifies when, for the same loan, term
	 * and AheadNum, each outstanding component (Pay minus Actual) is at least the bill amount
	 * passed for it and PayOffFlag is '0'. It must also be either a regular instalment (AheadNum
	 * 0) due on or before the loan's calcdayintedate, or an early-repayment row (AheadNum 1 or
	 * more) with AccDate on or before the business date.
	 */
	public boolean check(String sPutOutNo, int sPSTerm, int sPAheadNum,
			 double dbPCorpPrincipal,double dbPActualInterest,
			 double dbPCorpPrincipalTb,double dbPActualInterestTb,
			 double dbPRepayForfeit,double dbPRepayForfeitTb,Connection conn) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		boolean flag = true;
		
		// The amount parameters map by position. dbPCorpPrincipal is overdue principal,
		// dbPActualInterest is interest, dbPCorpPrincipalTb is inner interest, dbPActualInterestTb
		// is outer interest, and dbPRepayForfeit and dbPRepayForfeitTb are the inner and outer
		// fines. Example: PayInte 100, ActualInte 40 and a bill ActualInte of 60 gives 60 >= 60,
		// so the row matches. Once that bill is applied, ActualInte is 100, 0 >= 60 fails and a
		// second posting is refused.
		String sql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm="+sPSTerm + " and AheadNum=" + 
				sPAheadNum + " and PayOverdueCorp-ActualOverdueCorp>="+dbPCorpPrincipal+
				" and PayInte-ActualInte>=" + dbPActualInterest + //本金、利息比较
				" and PayInnerInte-ActualInnerInte>=" + dbPCorpPrincipalTb + 
				" and PayOutInte-ActualOutInte>=" + dbPActualInterestTb + //本金、利息比较
				" and PayInnerInteFine-ActualInnerInteFine>=" + dbPRepayForfeit + 
				" and PayOutInteFine-ActualOutInteFine>=" + dbPRepayForfeitTb + //违约金比较
				" and PayOffFlag='0'" + 
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ) and aheadnum = 0) or " +
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		// Any matching row means the bill fits, so false is returned; no row leaves the default
		// true.
		if (rs.next()) {
			flag = false;
		}

		rs.close();
		stmt.close();

		return flag;
    }
	
	/**
	 * Returns "0" when the bill settles its schedule row exactly. For the same loan, term and
	 * AheadNum, every outstanding component, including the fee (payamount1 minus
	 * ActualPayAmount1), minus the matching bill amount must equal zero; otherwise the result is
	 * "1". Unlike check, there is no PayOffFlag or date condition. Example: PayOverdueCorp 500,
	 * ActualOverdueCorp 200 and a bill principal of 300 gives 500-200-300=0 for that column.
	 */
	public String checkFinsh(String sPutOutNo, int sPSTerm, int sPAheadNum,
			 double dbPCorpPrincipal,double dbPActualInterest,
			 double dbPCorpPrincipalTb, double dbPActualInterestTb,
			 double dbPRepayForfeit,double dbPRepayForfeitTb,
			 double dbAmount,Connection conn) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		String flag = "1";
		
		// Each test is exact equality on stored values, so a component that leaves even one cent
		// outstanding makes the result "1".
		String sql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm="+sPSTerm + " and AheadNum=" + 
				sPAheadNum + " and PayOverdueCorp-ActualOverdueCorp-"+dbPCorpPrincipal+"=0" +
				" and PayInte-ActualInte-" + dbPActualInterest + "=0"+ //本金、利息比较
				" and PayInnerInte-ActualInnerInte-" + dbPCorpPrincipalTb + "=0" +
				" and PayOutInte-ActualOutInte-" + dbPActualInterestTb + "=0"+ //本金、利息比较
				" and PayInnerInteFine-ActualInnerInteFine-" + dbPRepayForfeit + "=0"+ 
				" and PayOutInteFine-ActualOutInteFine-" + dbPRepayForfeitTb + "=0" + //违约金比较
                " and payamount1-ActualPayAmount1- " + dbAmount + "=0";
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		if (rs.next()) {
			flag = "0";
		}

		rs.close();
		stmt.close();

		return flag;
    }

	/**
	 * Returns "0" when a Back_Bill row for this loan, term and AheadNum has a bill number that
	 * also appears in one of the loan's ledger_detail postings. That posting must have a transid
	 * starting with 7003 and a positive credit to subject 600101010 or 600104003; otherwise the
	 * result is "1". HandirrPayAcc reads "1" as the condition for passing on the deferred fee
	 * amounts.
	 */
	public String checkAGVFee(String sPutOutNo, int sSterm, int sAheadNum, Connection conn) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		String flag = "1";
		
		String sql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%' "+ 
					 " and putoutno='" + StringEscapeUtils.escapeSql(sPutOutNo) + "' and subjectno in ('600101010','600104003') and creditamt>0)"+
					 " and putoutno='" + StringEscapeUtils.escapeSql(sPutOutNo) + "'  "+ 
					 " and sterm=" + sSterm + " and aheadnum= " + sAheadNum;
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		if (rs.next()) {
			flag = "0";
		}
		rs.close();
		stmt.close();

		return flag;
    }

	
	/**
	 * Returns false when the loan's ledger_general row for this subject has debitbalance plus
	 * creditbalance of at least dbAmount. It returns true otherwise, including when the loan has
	 * no row for that subject, and callers throw on true. Example: a combined balance of 50
	 * against an amount of 80 finds no row, returns true and the caller rejects the bill.
	 */
	public boolean checkBalance(String sPutOutNo, String sInteSubjectNo, double dbAmount,Connection conn) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		boolean flag = true;
		
		String sql = "select * from ledger_general where PutOutNo='" + StringEscapeUtils.escapeSql(sPutOutNo)+"'" +
		             " and (debitbalance+creditbalance)>="+dbAmount+
		             " and subjectno='"+StringEscapeUtils.escapeSql(sInteSubjectNo)+"'";
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		if (rs.next()) {
			flag = false;
		}

		rs.close();
		stmt.close();

		return flag;
    }
	
	//计息业务入账(包括正常利息入账)
	public void HandirrPayAcc(String sTransNo, String sBillNo, String sToday,Connection conn) throws Exception
	{
		// Posts an unposted interest bill. It reads the Back_Bill row with BillStatus '0', splits
		// the fee paid into fee interest and fee principal using the schedule row, and adds
		// deferred amounts for the listed bank codes. It then inserts a new BillType "03" bill
		// numbered sTransNo+sBillNo, updates the schedule row and loan balance, and posts the
		// ledger. If the bill is absent or already posted, only the entities and statements are
		// closed.
		String sSerialNo;
		HashMap hmInput;

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance Loan = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();

		// Each entity prepares its statements on conn here, and the later Insert, Update and
		// executeBatch calls depend on them, so these opens must come first.
		backBill.OpenInsertBackBill(conn);
		status.OpenUpdateSql(conn);
		status.OpenInsertLoanBackStatus(conn);
		Loan.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        hmInput = new HashMap();

		PreparedStatement ps = conn.prepareStatement(
			"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+ 
			"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine," +  
			"dcPayDate,dcStatus,batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");

		ps.setString(1,sBillNo);

		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			
			// Copies every amount the calculators may read from hmInput. Map keys match by exact
			// spelling, so a key renamed here must be renamed wherever it is looked up.
			hmInput=SetInputPara(hmInput,"PayInte",rs.getDouble("PayInte"));
			hmInput=SetInputPara(hmInput,"ActualInte",rs.getDouble("ActualInte"));
			hmInput=SetInputPara(hmInput,"PayInnerInte",rs.getDouble("PayInnerInte"));
			hmInput=SetInputPara(hmInput,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			hmInput=SetInputPara(hmInput,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			hmInput=SetInputPara(hmInput,"PayOutInte",rs.getDouble("PayOutInte"));//虚拟利息本期应还
			hmInput=SetInputPara(hmInput,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			hmInput=SetInputPara(hmInput,"ActualOutInte",rs.getDouble("ActualOutInte"));//虚拟利息本期实还
			hmInput=SetInputPara(hmInput,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			hmInput=SetInputPara(hmInput,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			hmInput=SetInputPara(hmInput,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			hmInput=SetInputPara(hmInput,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			hmInput=SetInputPara(hmInput,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			hmInput=SetInputPara(hmInput,"PayAmount1",rs.getDouble("PayAmount1"));
			hmInput=SetInputPara(hmInput,"PayMoney",rs.getDouble("PayMoney"));
			hmInput=SetInputPara(hmInput,"ActualPayMoney",rs.getDouble("ActualPayMoney"));

			//逾期还本处理
			hmInput=SetInputPara(hmInput,"dcPayCorp",rs.getDouble("dcPayCorp"));
	        hmInput=SetInputPara(hmInput,"dcActualCorp",rs.getDouble("dcActualCorp"));
	        hmInput=SetInputPara(hmInput,"dcPayInte",rs.getDouble("dcPayInte"));
	        hmInput=SetInputPara(hmInput,"dcActualInte",rs.getDouble("dcActualInte"));
	        hmInput=SetInputPara(hmInput,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
	        hmInput=SetInputPara(hmInput,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
	        hmInput=SetInputPara(hmInput,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
	        hmInput=SetInputPara(hmInput,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
	        hmInput=SetInputPara(hmInput,"dcPayDate",rs.getString("dcPayDate"));// 取现日期
	        hmInput=SetInputPara(hmInput,"dcStatus",rs.getString("dcStatus"));//取现状态
	        hmInput=SetInputPara(hmInput,"batchserialno",rs.getString("batchserialno"));//批次号
	        hmInput=SetInputPara(hmInput,"TranSchannel",rs.getString("transchannel"));//交易渠道
					
			// Loads the loan row; every Loan getter used below, including the bank code tests,
			// reads the state loaded here.
			Loan.SetLoanBalance(rs.getString("PutOutNo"),conn);

			/*********************************平台费用金额处理------start-------*****************************/
			PreparedStatement ps1 = conn.prepareStatement(
					 "select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			ps1.setInt(1,rs.getInt("STerm"));
			ps1.setString(2, rs.getString("PutOutNo"));
			ps1.setInt(3,rs.getInt("AheadNum"));
			ResultSet rs1 = ps1.executeQuery();
			double payInteFeeValue = 0;  // 未还利息费用
			double payCorpFeeValue = 0; // 未还本金费用
			if(rs1.next()){
				payInteFeeValue = rs1.getDouble("feeinte");
				payCorpFeeValue = rs1.getDouble("feecorp");
				rs1.getDouble("cashflow");
			}
			rs1.close();
			ps1.close();
			
			// When the fee is not fully paid, the paid fee goes to fee interest first and the rest
			// to fee principal. Example: ActualpayAmount1 30 with 10 of unpaid fee interest gives
			// PayFeeInte 10 and PayFeeCorp 20. With ActualpayAmount1 8, all 8 goes to fee interest
			// and fee principal is 0. Pay keys are rounded to 2 places; Actual keys keep the raw
			// difference.
			if(rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")){
				
				if((rs.getDouble("ActualpayAmount1") - payInteFeeValue) > 0){
					if(payInteFeeValue > 0){
						hmInput=SetInputPara(hmInput,"PayFeeInte",com.velvora.account.util.NumberTools.round(payInteFeeValue,2));
						hmInput=SetInputPara(hmInput,"ActualPayfeeInte",payInteFeeValue);
						hmInput=SetInputPara(hmInput,"PayFeeCorp",com.velvora.account.util.NumberTools.round(rs.getDouble("ActualpayAmount1") - payInteFeeValue,2));
						hmInput=SetInputPara(hmInput,"ActualFeeCorp",rs.getDouble("ActualpayAmount1") - payInteFeeValue);
					}else{
						hmInput=SetInputPara(hmInput,"PayFeeInte",0);
						hmInput=SetInputPara(hmInput,"ActualPayfeeInte",0);
						hmInput=SetInputPara(hmInput,"PayFeeCorp",com.velvora.account.util.NumberTools.round(rs.getDouble("ActualpayAmount1") - payInteFeeValue,2));
						hmInput=SetInputPara(hmInput,"ActualFeeCorp",rs.getDouble("ActualpayAmount1") - payInteFeeValue);
					}
					
				}else{
					hmInput=SetInputPara(hmInput,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
					hmInput=SetInputPara(hmInput,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					hmInput=SetInputPara(hmInput,"PayFeeCorp",0);
					hmInput=SetInputPara(hmInput,"ActualFeeCorp",0);

				}

				// For the three listed bank codes, PayCashFlow sums the four dc actual columns.
				// For every other code it sums actual overdue principal and the three actual
				// interest columns.
				if ("RL20160427000001".equals(Loan.getBankCodeNo()) || "RL20160801000001".equals(Loan.getBankCodeNo()) || "RL20160509000001".equals(Loan.getBankCodeNo())) {
					hmInput=SetInputPara(hmInput,"PayCashFlow",rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else {
					hmInput=SetInputPara(hmInput,"PayCashFlow",rs.getDouble("ActualOverdueCorp") + rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
				
			}else{
				hmInput=SetInputPara(hmInput,"PayFeeInte",com.velvora.account.util.NumberTools.round(payInteFeeValue,2));
				hmInput=SetInputPara(hmInput,"ActualPayfeeInte",payInteFeeValue);
				hmInput=SetInputPara(hmInput,"PayFeeCorp",com.velvora.account.util.NumberTools.round(payCorpFeeValue,2));
				hmInput=SetInputPara(hmInput,"ActualFeeCorp", payCorpFeeValue);
				
				if ("RL20160427000001".equals(Loan.getBankCodeNo()) || "RL20160801000001".equals(Loan.getBankCodeNo()) || "RL20160509000001".equals(Loan.getBankCodeNo())) {
					hmInput=SetInputPara(hmInput,"PayCashFlow",rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else {
					hmInput=SetInputPara(hmInput,"PayCashFlow",rs.getDouble("ActualOverdueCorp") + rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			
			/*********************************平台费用金额处理------end-------******************************/
			//滞纳金
			if ("RL20160509000001".equals(Loan.getBankCodeNo()) || "RL20160801000001".equals(Loan.getBankCodeNo())) {
				hmInput=SetInputPara(hmInput,"PayFineAmt",rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
			}else {
				hmInput=SetInputPara(hmInput,"PayFineAmt",rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
			}
			
			//服务费科目明细
		    sSerialNo =sTransNo+sBillNo;
		    // ManagerFeeCorp and ManagerFeeInte copy the split chosen above, so they must be set
		    // after it.
		    hmInput=SetInputPara(hmInput,"ManagerFeeCorp",getDoubleInputPara(hmInput, "ActualFeeCorp"));
		    hmInput=SetInputPara(hmInput,"ManagerFeeInte",getDoubleInputPara(hmInput, "ActualPayfeeInte"));           
           System.out.println("##########################="+getDoubleInputPara(hmInput, "ActualFeeCorp"));	
           System.out.println("##########################="+getDoubleInputPara(hmInput, "ActualPayfeeInte"));
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			// BillNo is sTransNo+sBillNo, the same as SerialNo, so the inserted bill does not
			// reuse the source bill number. BillType is fixed at "03" and DeductType is "B".
			hmInput=SetInputPara(hmInput,"BillNo",sTransNo+sBillNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"AccDate",rs.getString("AccDate"));
			hmInput=SetInputPara(hmInput,"DeductType","B");
			hmInput=SetInputPara(hmInput,"PutOutNo",rs.getString("PutOutNo"));
			hmInput=SetInputPara(hmInput,"STerm",rs.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"AheadNum",rs.getInt("AheadNum"));
			hmInput=SetInputPara(hmInput,"BillType","03");
			hmInput=SetInputPara(hmInput,"PayDate",rs.getString("PayDate"));//应还款日期
			hmInput=SetInputPara(hmInput,"SendDate",rs.getString("SendDate"));
			hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency());
			hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID());
			hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod());
			hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
			hmInput=SetInputPara(hmInput,"BankCodeNo",Loan.getBankCodeNo());
			// The three deferred amounts default to 0 and are replaced only inside the bank-code
			// branches below.
			hmInput=SetInputPara(hmInput,"MonyInte",0);
			hmInput=SetInputPara(hmInput,"PayMonyInte",0);
			hmInput=SetInputPara(hmInput,"ConFeeInte",0);
			
			hmInput=SetInputPara(hmInput,"TopBusinessType",Loan.getTopBusinessType());
			
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"), conn);
			
			// agvFeeFlag is "0" when checkAGVFee finds a matching 7003 posting for this term and
			// "1" otherwise.
			String agvFeeFlag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), conn) ; //判断还款流水是否包含账龄费
			
			// Deferred income, deferred interest and extension fee come from the schedule row for
			// this term. AheadNum is not in the filter, so when several rows share the term, the
			// first row returned is used; all three stay 0 when there is none.
			PreparedStatement ft = conn.prepareStatement(
					"select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			ft.setInt(1,rs.getInt("STerm") );
			ft.setString(2, rs.getString("PutOutNo"));
			ResultSet ftt = ft.executeQuery();
			double feedeferredvalue=0;
			double feeinte = 0 ;
			double confee = 0;
			if(ftt.next()){
				feedeferredvalue = ftt.getDouble("feedeferredvalue");  // 递延收益
				feeinte = ftt.getDouble("feeinte");  // 递延利息
				confee = ftt.getDouble("confee");  // 延期费
			}
			ftt.close();
			ft.close();
			
			String payDate1= "";
	    	// Earliest unsettled due date on or before sToday, with sToday as the fallback when
	    	// there is none.
	    	String agvFeeSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+ StringEscapeUtils.escapeSql(sToday)+"' ";
	    	PreparedStatement ag = null;
	    	ResultSet agg = null ;
		    ag = conn.prepareStatement(agvFeeSql);
		    ag.setString(1,rs.getString("PutOutNo"));
		    agg = ag.executeQuery();
		    if(agg.next()){
		    	payDate1 = DataConvert.toString(agg.getString("PayDate"));
		    } 
		    agg.close();
		    ag.close();
		    if(payDate1==""){
		    	payDate1 =  sToday;
		    }
			
			//结清时处理正常利息费用
			if("1".equals(agvFeeFlag) && (Loan.getBankCodeNo().equals("RL20160427000001")||
					Loan.getBankCodeNo().equals("RL20160509000001")||Loan.getBankCodeNo().equals("RL20160801000001")||
					Loan.getBankCodeNo().equals("RL20160418000001")||Loan.getBankCodeNo().equals("RL20141128000002")||
					Loan.getBankCodeNo().equals("RL20150105000002")||Loan.getBankCodeNo().equals("RL20160413000004")||
					Loan.getBankCodeNo().equals("RL20150331000005")||Loan.getBankCodeNo().equals("RL20160602000001")||
					Loan.getBankCodeNo().equals("RL20151021000002")||Loan.getBankCodeNo().equals("RL20151127000001"))){
				hmInput=SetInputPara(hmInput,"MonyInte", com.velvora.account.util.NumberTools.round(feedeferredvalue,2)); //递延收益
				hmInput=SetInputPara(hmInput,"PayMonyInte", com.velvora.account.util.NumberTools.round(feeinte,2)); // 递延利息
				hmInput=SetInputPara(hmInput,"ConFeeInte", com.velvora.account.util.NumberTools.round(confee,2)); // 延期费用 
			}else if("1".equals(agvFeeFlag) && (Loan.getBankCodeNo().equals("RL20150629000003")||
					Loan.getBankCodeNo().equals("RL20151110000001") || Loan.getBankCodeNo().equals("RL20151214000001"))){
				hmInput=SetInputPara(hmInput,"MonyInte", com.velvora.account.util.NumberTools.round(feedeferredvalue,2)); //递延收益
				hmInput=SetInputPara(hmInput,"PayMonyInte", com.velvora.account.util.NumberTools.round(feeinte,2)); // 递延利息
				hmInput=SetInputPara(hmInput,"ConFeeInte", com.velvora.account.util.NumberTools.round(confee,2)); // 延期费用 
			}else if("1".equals(agvFeeFlag) && (Loan.getBankCodeNo().equals("RL20151210000001"))){
				hmInput=SetInputPara(hmInput,"MonyInte", com.velvora.account.util.NumberTools.round(feedeferredvalue,2)); //递延收益
				hmInput=SetInputPara(hmInput,"PayMonyInte", com.velvora.account.util.NumberTools.round(feeinte,2)); // 递延利息
				hmInput=SetInputPara(hmInput,"ConFeeInte", com.velvora.account.util.NumberTools.round(confee,2)); // 延期费用 
			}
			
			// Order matters. CalcBackBill and CalcLoanIRRBackStatus fill backBill and status from
			// hmInput before their update and insert are queued. LedgerDeal then receives the same
			// hmInput with the loan and bill registered by name, the batches run, and
			// HandLedgerGeneral runs last on the same connection.
			CalcLoanPay loanpay=new CalcLoanPay();
			
			loanpay.CalcBackBill(hmInput,backBill);
			backBill.setBatchSerialNo(getStringInputPara(hmInput, "batchserialno"));
			loanpay.CalcLoanIRRBackStatus(hmInput,status);
			status.UpdateSql();
			backBill.InsertBackBill();
			Loan.UpdateLoanBalance();
			// register returns an object that accepts further register calls. The chained result,
			// holding the loan under "LoanBalance" and the bill under "BackBill", is what
			// LedgerDeal receives.
			LedgerDeal(LedgerDetail,LedgerGeneral,hmInput,this.register("LoanBalance",Loan).
					register("BackBill", backBill));
			backBill.executeBatch();
			status.executeBatch();
			Loan.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			backBill.executeBatch();
			//更新借据信息
			UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
		}
		// Cleanup runs whether or not the bill was found, but not when a step above throws.
		backBill.close();
		status.close();
		Loan.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(rs!=null)rs.close();
		if(ps!=null)ps.close();
	}
	
	//还款入账
	public void HandPayAcc(String sTransNo, String sBillNo, String sToday,Connection conn) throws Exception
	{
		// Posts a repayment bill in place. The Back_Bill row with BillStatus '0' is checked
		// against its schedule row, then updated under its own number with DeductType "S", while
		// the schedule row, loan balance and ledger are updated from the same hmInput. Transaction
		// 2701 also passes PaySum, and 2401 and 2001 finish with CalcLoanPay2.LoanBackStatus.
		String sSerialNo;
		HashMap hmInput;

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance Loan = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();

		backBill.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		status.OpenInsertLoanBackStatus(conn);
		Loan.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        hmInput = new HashMap();
		
		PreparedStatement ps = conn.prepareStatement(
			"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+ 
			"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine," +  
			"dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");

		ps.setString(1,sBillNo);

		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			// A true result means the bill's amounts no longer fit the open schedule row, which is
			// how a bill posted a second time shows up. The posting is refused before anything is
			// queued.
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// BillNo keeps the source number here, unlike HandirrPayAcc, and the bill is updated
			// rather than inserted.
			sSerialNo =sTransNo+sBillNo;
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillNo",sBillNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"AccDate",rs.getString("AccDate"));
			hmInput=SetInputPara(hmInput,"DeductType","S");
			hmInput=SetInputPara(hmInput,"PutOutNo",rs.getString("PutOutNo"));
			hmInput=SetInputPara(hmInput,"STerm",rs.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"AheadNum",rs.getInt("AheadNum"));
			hmInput=SetInputPara(hmInput,"BillType",rs.getString("BillType"));
			hmInput=SetInputPara(hmInput,"PayDate",rs.getString("PayDate"));
			hmInput=SetInputPara(hmInput,"SendDate",rs.getString("SendDate"));

			// The loan must be loaded before its attributes are copied below.
			Loan.SetLoanBalance(getStringInputPara(hmInput,"PutOutNo"),conn);

			hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency());
			hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID());
			hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod());
			hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
			hmInput=SetInputPara(hmInput,"BankCodeNo",Loan.getBankCodeNo());

			hmInput=SetInputPara(hmInput,"PayInte",rs.getDouble("PayInte"));
			hmInput=SetInputPara(hmInput,"ActualInte",rs.getDouble("ActualInte"));
			hmInput=SetInputPara(hmInput,"PayInnerInte",rs.getDouble("PayInnerInte"));
			hmInput=SetInputPara(hmInput,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			hmInput=SetInputPara(hmInput,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			hmInput=SetInputPara(hmInput,"PayOutInte",rs.getDouble("PayOutInte"));//虚拟利息本期应还
			hmInput=SetInputPara(hmInput,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			hmInput=SetInputPara(hmInput,"ActualOutInte",rs.getDouble("ActualOutInte"));//虚拟利息本期实还
			hmInput=SetInputPara(hmInput,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			hmInput=SetInputPara(hmInput,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			hmInput=SetInputPara(hmInput,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			hmInput=SetInputPara(hmInput,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			hmInput=SetInputPara(hmInput,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			hmInput=SetInputPara(hmInput,"PayAmount1",rs.getDouble("PayAmount1"));
			hmInput=SetInputPara(hmInput,"PayMoney",rs.getDouble("PayMoney"));
			hmInput=SetInputPara(hmInput,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			//逾期提前还款处理
			hmInput=SetInputPara(hmInput,"dcPayCorp",rs.getDouble("dcPayCorp"));
	        hmInput=SetInputPara(hmInput,"dcActualCorp",rs.getDouble("dcActualCorp"));
	        hmInput=SetInputPara(hmInput,"dcPayInte",rs.getDouble("dcPayInte"));
	        hmInput=SetInputPara(hmInput,"dcActualInte",rs.getDouble("dcActualInte"));
	        hmInput=SetInputPara(hmInput,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
	        hmInput=SetInputPara(hmInput,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
	        hmInput=SetInputPara(hmInput,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
	        hmInput=SetInputPara(hmInput,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
	        hmInput=SetInputPara(hmInput,"dcPayDate",rs.getString("dcPayDate"));// 取现日期
	        hmInput=SetInputPara(hmInput,"dcStatus",rs.getString("dcStatus"));//取现状态

	        hmInput=SetInputPara(hmInput,"TopBusinessType",Loan.getTopBusinessType());
	        hmInput=SetInputPara(hmInput,"TranSchannel",rs.getString("transchannel"));//交易渠道
			// For 2701, PaySum totals payoverduecorp plus payinte across every type '11' bill of
			// the loan; nvl makes it 0 when there are none. Example: bills of 100+5 and 100+4 give
			// 209.
			if(sTransNo.equals("2701")){//平台增加消费贷计提金额
				PreparedStatement ps2 = conn.prepareStatement(
						"select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? "
						);
				ps2.setString(1, Loan.getPutOutNo());
				ResultSet rs2 = ps2.executeQuery();
				double paySum = 0;
				if(rs2.next()){
					paySum = rs2.getDouble("paySum");
				}
				rs2.close();
				ps2.close();
				hmInput=SetInputPara(hmInput,"PaySum",paySum);
			}
			CalcLoanPay loanpay=new CalcLoanPay();
			loanpay.CalcBackBill(hmInput,backBill);
			// The schedule batch runs at once, before CalcLoanBalanceLoanStatus, which is given
			// the connection, so any schedule rows it reads on that connection already include
			// this repayment.
			loanpay.CalcLoanBackStatus(hmInput, status);
			status.UpdateSql();
			status.executeBatch();
			
			loanpay.CalcLoanBalanceLoanStatus(hmInput,Loan,conn);
			backBill.UpdateBackBill();
			Loan.UpdateLoanBalance();
			LedgerDeal(LedgerDetail,LedgerGeneral,hmInput,this.register("LoanBalance",Loan).
                      register("BackBill", backBill));
			backBill.executeBatch();
			Loan.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();	
			
			// Runs only for 2401 and 2001, and only after the ledger batches have been executed.
			if(sTransNo.equals("2401") || sTransNo.equals("2001")){//处理全额实还和提前还款 清空平台相关费用数据
				new CalcLoanPay2().LoanBackStatus(hmInput,conn);
			}
			
			//更新借据信息
			UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
		}
		backBill.close();
		status.close();
		Loan.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(rs!=null)rs.close();
		if(ps!=null)ps.close();
	}
	
	//过期之后自动冲销每期发生的费用/期供等
	public void AutoPayOff(String sTransNo, String sParm1,String sParm2, String sParm3,
			               Connection conn) throws Exception
	{
		// Posts a BillType "08" bill for loan sParm2 as of date sParm3; sParm1 is the
		// business_putout serial number. The current period's deferred income, deferred interest
		// and fee principal are pro-rated by the days since the last due date. Settlement totals
		// come from business_putout, the ledger balances and the schedule. PayFeeInte and
		// PayFeeCorp on business_putout are rewritten, and one new bill with a freshly drawn
		// number is posted.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance Loan = new LoanBalance();
		BackBill backBill = new BackBill();
		
		Loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		
        HashMap hmInput = new HashMap();

    	String sOccurDate="";
    	String accDate=sParm3;
    	String putOutDate=sParm3;
    	// sOccurDate becomes one day after the latest ledger_detail occurdate with transid 700101
    	// for this loan. It replaces the cut-off date below when Days exceeds the bank's
    	// threshold.
    	PreparedStatement ck = conn.prepareStatement(
				 "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
    	ck.setString(1, sParm2);
    	ResultSet ckt = ck.executeQuery();
    	if(ckt.next()){
    		sOccurDate=ckt.getString("occurdate");
    	}
    	ckt.close();
    	ck.close();
    	sOccurDate=DateTools.getRelativeDate(sOccurDate, "D", 1);
    	
    	String payDate1= "";
    	// Days counts from the earliest unsettled due date on or before sParm3 (or sParm3 itself
    	// when there is none) to sParm3, as DateTools.getDays measures it.
    	String agvFeeSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+ StringEscapeUtils.escapeSql(putOutDate)+"' ";
    	PreparedStatement ag = null;
    	ResultSet agg = null ;
	    ag = conn.prepareStatement(agvFeeSql);
	    ag.setString(1,sParm2);
	    agg = ag.executeQuery();
	    if(agg.next()){
	    	payDate1 = DataConvert.toString(agg.getString("PayDate"));
	    } 
	    agg.close();
	    ag.close();
	    if(payDate1==""){
	    	payDate1 =  putOutDate;
	    }
	    int Days = DateTools.getDays(payDate1,putOutDate);
	    
		Loan.SetLoanBalance(sParm2,conn);
		
		GetLedgerDetailList LedgerDetailList=new GetLedgerDetailList();
		// When Days exceeds the value getNotCalInte returns for the loan's bank code, the cut-off
		// putOutDate moves to sOccurDate. Every later query bound to putOutDate follows the move,
		// while accDate keeps sParm3.
		if(Days > LedgerDetailList.getNotCalInte(Loan.getBankCodeNo(),conn)){
			putOutDate = sOccurDate;
		}

		// Reads the current period, meaning the term after the last one due before the cut-off:
		// its deferred income, deferred interest, fee principal and due date. Example: terms 1 to
		// 3 due before the cut-off select term 4. When that term does not exist, the amounts stay
		// 0 and paydate1 stays empty.
		PreparedStatement fi = conn.prepareStatement(
				 "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=" +
				 "(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
    	fi.setString(1, sParm2);
    	fi.setString(2, putOutDate);
    	fi.setString(3, sParm2);
    	
    	ResultSet fit = fi.executeQuery();
    	
    	int sterm=0;
    	int AheadNum=0;
    	double  feedeferredvalue=0;
    	double  feeinte=0;
    	double  confeeremain=0;
    	double  FeeCorp=0;
    	String payDate="";
    	String paydate1="";
    	if(fit.next()){
    		fit.getInt("putoutday");
    		feedeferredvalue=fit.getDouble("feedeferredvalue");
    		feeinte=fit.getDouble("feeinte");
    		FeeCorp=fit.getDouble("FeeCorp");
    		paydate1=fit.getString("paydate");
    	}
    	fit.close();
    	fi.close();
    	
    	// When the current period falls due exactly on the cut-off and Days is exactly 80, its
    	// three period amounts are zeroed, so nothing is pro-rated from them.
    	if(paydate1.equals(putOutDate) && Days == 80){
    		feedeferredvalue = 0;
    		feeinte = 0;
    		FeeCorp = 0;
    	}

    	// The last term due before the cut-off supplies payDate, the start of the pro-rating
    	// window, and the remaining extension fee confeeremain.
    	PreparedStatement pt = conn.prepareStatement(
				 "select paydate,confeeremain from loanback_status where sterm=" +
				 "(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
    	pt.setString(1, sParm2);
    	pt.setString(2, putOutDate);
    	pt.setString(3, sParm2);
    	
    	ResultSet ptt = pt.executeQuery();
    	if(ptt.next()){
    		payDate=ptt.getString("paydate");
    		confeeremain=ptt.getDouble("confeeremain");
    	}
    	ptt.close();
    	pt.close();
    	
    	double actualoverduecorp=0;
    	double actualinte=0;
    	double actualinnerinte=0;
    	double actualpayfeeinte=0;
    	double dbactualpayfeecorp=0;
    	double limitSum=0;
    	double feeRemainCorp=0;
    	double tolAMT = 0;
    	
    	// From business_putout, OverDueBalance, PayInnerInte, holdbalance, Limitsum and the TolAMT
    	// sum feed the settlement totals. Despite their names, actualinte holds PayOutFine and
    	// actualpayfeeinte holds PayInteFine.
    	PreparedStatement pu = conn.prepareStatement(
				 "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine" +
				 " from business_putout  WHERE serialno=?");
		pu.setString(1, sParm1);
	    ResultSet put = pu.executeQuery();
	    if(put.next()) {	    	
	    	actualoverduecorp=put.getDouble("OverDueBalance");
	    	actualinnerinte=put.getDouble("PayInnerInte");
	    	feeRemainCorp=put.getDouble("holdbalance");
	    	put.getDouble("PayAmount1");
	    	put.getDouble("PayInnerInteFine");
	    	tolAMT = put.getDouble("TolAMT");
	    	limitSum = put.getDouble("Limitsum");
	    	actualinte=put.getDouble("PayOutFine");
	    	actualpayfeeinte= put.getDouble("PayInteFine");
	    }
	    put.close();
	    pu.close();	
	    
	    //未还平台费用
	    double payFeeInte = 0 ; // 未还利息费用
	    double payFeeCorp = 0 ; // 未还本金费用
	    // Unpaid fee principal and fee interest summed over every schedule row due on or before
	    // the cut-off; 0 when there is none.
	    PreparedStatement ps1 = conn.prepareStatement(
				 "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		ps1.setString(1,putOutDate);
		ps1.setString(2, sParm2);
	    ResultSet rs1 = ps1.executeQuery();
	    if(rs1.next()){
	    	payFeeCorp=rs1.getDouble("corp");
	    	payFeeInte=rs1.getDouble("Inte");
	    }
	    rs1.close();
	    ps1.close();
	    
	    // Days is reused: it now counts from payDate, the last due date before the cut-off, to the
	    // cut-off. Every /30*Days below pro-rates a monthly amount on a 30-day basis. Example:
	    // feedeferredvalue 300 and Days 12 give 300/30*12 = 120.00.
	    Days = DateTools.getDays(payDate,putOutDate);
		// The new bill's number comes from the serial generator; STerm and AheadNum stay 0 for
		// this bill.
		String AccountNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		
		String sSerialNo =sTransNo + AccountNo;
		hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
		hmInput=SetInputPara(hmInput,"BillNo",AccountNo);
		hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
		hmInput=SetInputPara(hmInput,"AccDate",accDate);
		hmInput=SetInputPara(hmInput,"DeductType","S");
		hmInput=SetInputPara(hmInput,"PutOutNo",sParm2);
		hmInput=SetInputPara(hmInput,"STerm",sterm);
		hmInput=SetInputPara(hmInput,"AheadNum",AheadNum);
		hmInput=SetInputPara(hmInput,"BillType","08");//每期费用发生
		hmInput=SetInputPara(hmInput,"PayDate",payDate);//应还款日期
		// SendDate joins accDate with characters 11 to 18 of getTodayNow, which is the time part
		// when that string has a date-time layout of at least 19 characters.
		hmInput=SetInputPara(hmInput,"SendDate",accDate + " " + StringFunction.getTodayNow().substring(11,19));

		hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency());
		hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID());
		hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
		hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
		hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod());
		hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
		hmInput=SetInputPara(hmInput,"BankCodeNo",Loan.getBankCodeNo());
		hmInput=SetInputPara(hmInput,"TopBusinessType",Loan.getTopBusinessType());
		
		hmInput=SetInputPara(hmInput,"MonyInte",com.velvora.account.util.NumberTools.round(feedeferredvalue/30*Days,2)); //递延收益
		hmInput=SetInputPara(hmInput,"PayMonyInte",com.velvora.account.util.NumberTools.round(feeinte/30*Days,2)); // 递延利息 
		hmInput=SetInputPara(hmInput,"ConFeeInte", com.velvora.account.util.NumberTools.round(confeeremain,2)); // 延期费用 
		
		double feeDeferredValueAcc=0.00D,feeCorpAcc=0.00D;
    	
		// Ledger balances by subject: 240101002 gives the deferred income balance and 112201009
		// the customer prepayment. With a non-empty map, both keys must be present, because a
		// missing one unboxes null and throws.
		HashMap hmLSBalance = LedgerGeneral.getBalance(Loan.getPutOutNo(), conn);
    	if(hmLSBalance.size()>0){
    		feeDeferredValueAcc = com.velvora.account.util.NumberTools.toDouble((double)hmLSBalance.get("240101002"));    //递延收益
    		feeCorpAcc = com.velvora.account.util.NumberTools.toDouble((double)hmLSBalance.get("112201009"));//客户预付    				
    	}

    	//单独先算出当期还款金额
    	PreparedStatement ps22 = conn.prepareStatement(
				 "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte)" +
				 " as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		ps22.setString(1,sParm2);
		ps22.setString(2, accDate);
	    ResultSet rs22 = ps22.executeQuery();
	    double actualCorpInte = 0.0d;
	    if(rs22.next()) {
	    	actualCorpInte  = rs22.getDouble("CorpInte");
	    	rs22.getDouble("FeeCorp");
	    }
	    ps22.close();
	    rs22.close();
	    // For TransModle 3 or 4, the dc columns replace that figure. It becomes outstanding dc
	    // principal and interest over all the loan's rows with no date limit, and the outstanding
	    // dc fines go into dbactualpayfeecorp.
	    if("3".equals(Loan.getTransModle()) || "4".equals(Loan.getTransModle())){//全员含费逾期
	    	PreparedStatement ps23 = conn.prepareStatement(
					"select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			ps23.setString(1,sParm2);
			ResultSet rs23 = ps23.executeQuery();
			if(rs23.next()) {
				actualCorpInte = rs23.getDouble("CorpInte");
				rs23.getDouble("CorpSum");
				rs23.getDouble("FeeCorp");
				dbactualpayfeecorp = rs23.getDouble("PayOutAmt");
			}
		    ps23.close();
		    rs23.close();
	    }
	    // inteAdvance carries that outstanding amount into the totals for TransModle 2, 3 and 4
	    // and stays 0 for any other mode.
	    double  inteAdvance=0.00D;
	    //提前还款利息把虚拟利息金额计入处理
		if("2".equals(Loan.getTransModle()) || "3".equals(Loan.getTransModle()) || "4".equals(Loan.getTransModle())){
    			inteAdvance=actualCorpInte; 
		}
		// PayDeferFee is the deferred income balance less this period's pro-rated part, e.g. 500 -
		// 120 = 380.00.
		hmInput=SetInputPara(hmInput,"PayDeferFee",com.velvora.account.util.NumberTools.round(feeDeferredValueAcc-(feedeferredvalue/30*Days),2)); //平台服务费待摊
		// Only TransModle "1" uses business_putout's TolAMT for PayDaiAmt and PayAmt; other modes
		// post 0 for both.
		double payDaiAmt = 0.00D;
		//正常
		if("1".equals(Loan.getTransModle())){
			payDaiAmt = tolAMT;
		}
		hmInput=SetInputPara(hmInput,"PayDaiAmt",com.velvora.account.util.NumberTools.round(payDaiAmt,2));
		hmInput=SetInputPara(hmInput,"PayAmt",com.velvora.account.util.NumberTools.round(payDaiAmt,2));	
		// The remaining fee is the prepayment balance less unpaid fee principal less the pro-rated
		// current fee principal, e.g. 900 - 200 - 100/30*12 = 660.00. PayCorpFeeAmt below repeats
		// the same figure.
		hmInput=SetInputPara(hmInput,"PayCorpAmt",com.velvora.account.util.NumberTools.round(feeCorpAcc-payFeeCorp-(FeeCorp/30*Days),2));        //剩余费用1
		hmInput=SetInputPara(hmInput,"PayDeferFeeAmt",com.velvora.account.util.NumberTools.round(feeDeferredValueAcc-(feedeferredvalue/30*Days),2));//剩余费用2，递延收益待摊
		// PayStrange is business_putout PayInnerInte minus holdbalance.
		double PayStrange = actualinnerinte - feeRemainCorp;
    	hmInput=SetInputPara(hmInput,"PayCorpFeeAmt",com.velvora.account.util.NumberTools.round(feeCorpAcc-payFeeCorp-(FeeCorp/30*Days),2)); //剩余费用							
    	hmInput=SetInputPara(hmInput,"PayDaiCorpInteAmt",com.velvora.account.util.NumberTools.round(inteAdvance,2));//提前还款豁免虚拟利息
    	// Modes 3 and 4 total the overdue balance, PayInnerInte, outstanding dc fines, PayOutFine
    	// and PayInteFine, and PayAcountAmt subtracts inteAdvance from that total. Other modes
    	// build the total from Limitsum, PayStrange, inteAdvance and the two fine columns, and
    	// PayAcountAmt leaves inteAdvance out.
    	if("3".equals(Loan.getTransModle()) || "4".equals(Loan.getTransModle())){
			hmInput=SetInputPara(hmInput,"PayDaiChangAmt",actualoverduecorp+actualinnerinte+dbactualpayfeecorp+actualinte+actualpayfeeinte); // 总代偿金额
			hmInput=SetInputPara(hmInput,"PayAcountAmt",com.velvora.account.util.NumberTools.round(actualoverduecorp+actualinnerinte+dbactualpayfeecorp+actualinte+actualpayfeeinte-inteAdvance,2));
	    }else{
	    	hmInput=SetInputPara(hmInput,"PayDaiChangAmt",com.velvora.account.util.NumberTools.round(limitSum+PayStrange+inteAdvance+actualinte+actualpayfeeinte,2)); // 总代偿金额
	    	hmInput=SetInputPara(hmInput,"PayAcountAmt",com.velvora.account.util.NumberTools.round(limitSum+PayStrange+actualinte+actualpayfeeinte,2));
	    }
		// Unrounded. The added and subtracted Limitsum, PayStrange and inteAdvance cancel out.
		// What remains is prepayment balance minus pro-rated fee principal minus deferred income
		// balance minus pro-rated deferred income. Example: 900 - 40 - 500 - 120 = 240.
		hmInput=SetInputPara(hmInput,"PayLossAmt",(limitSum+PayStrange+feeCorpAcc-(FeeCorp/30*Days)+inteAdvance-feeDeferredValueAcc-(feedeferredvalue/30*Days))-(limitSum+PayStrange+inteAdvance)); // 收益
		
		//更新借据中费用手续费
		PreparedStatement uspt=conn.prepareStatement(
			"UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		// Overwrites business_putout PayFeeInte and PayFeeCorp with unpaid fees plus the pro-rated
		// current period, rather than adding to them; IrrRepayLoan later reads and reduces these
		// same columns.
		uspt.setDouble(1,payFeeInte+(feeinte/30*Days));//利息费用
		uspt.setDouble(2,payFeeCorp+(FeeCorp/30*Days));//本金费用
		uspt.setString(3, sParm1);
		uspt.executeUpdate();
		uspt.close();
		
		// CalcAheadPay fills the new bill, which is inserted, and LedgerDeal posts from hmInput.
		// Only the ledger and bill batches run, and this method never commits.
		CalcAheadPay loanpay=new CalcAheadPay();
		loanpay.CalcBackBill(hmInput,backBill);
		backBill.InsertBackBill();
		LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",Loan).
                register("BackBill", backBill));
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();

		if(Loan!=null)Loan.close();
		if(ledgerDetail!=null)ledgerDetail.close();
		if(ledgerGeneral!=null)ledgerGeneral.close();
		if(backBill!=null)backBill.close();
	}
	
	//irr贷款放款
	public void IrrRepayLoan(String sTransNo, String sParm1,double putOutAmt,
			double dbPaySum,double dbactualoutfine,double dbactualinnerfine,
			LoanBalance loan, String sDate,String sParm2,Connection conn) throws Exception
	{
		// Applies an amount putOutAmt to what a loan owes and posts it as a BillType "07" bill.
		// Fee interest and fee principal come from business_putout; the fines and dbPaySum come
		// from the caller. The caller's LoanBalance is used without reloading and is closed here,
		// so the caller must not use it afterwards.
		double feepayinte=0.00d;
		double feepaycorp=0.00d;
		double payDaiAmt=0.00d;
		HashMap hmInput;
		
		LedgerDetail  ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance Loan = loan;
		BackBill backBill = new BackBill();

		Loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		
        hmInput = new HashMap();

		// Fee interest and fee principal still owed, as AutoPayOff writes them, rounded to 2
		// places; both stay 0 when the putout row is missing.
		PreparedStatement put = conn.prepareStatement(
				 "select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		put.setString(1,sParm1);
		
		ResultSet putt = put.executeQuery();
	    if(putt.next()) {
	    	feepayinte=com.velvora.account.util.NumberTools.round(putt.getDouble("payfeeinte"),2);
	    	feepaycorp=com.velvora.account.util.NumberTools.round(putt.getDouble("payfeecorp"),2);
	    }
	    putt.close();
	    put.close();
		
		String AccountNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		
		String sSerialNo = sTransNo + AccountNo;
		
		hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
		hmInput=SetInputPara(hmInput,"BillNo",AccountNo);
		hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
		hmInput=SetInputPara(hmInput,"AccDate",sDate);
		hmInput=SetInputPara(hmInput,"DeductType","S");
		hmInput=SetInputPara(hmInput,"PutOutNo",sParm1);
		hmInput=SetInputPara(hmInput,"STerm",loan.getSTerm());
		hmInput=SetInputPara(hmInput,"AheadNum","0");
		hmInput=SetInputPara(hmInput,"BillType","07");//放款
		hmInput=SetInputPara(hmInput,"PayDate",sDate);//应还款日期
		hmInput=SetInputPara(hmInput,"SendDate",sDate + " " + StringFunction.getTodayNow().substring(11,19));
		
		hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency());
		hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID());
		hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
		hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
		hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod());
		hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
		hmInput=SetInputPara(hmInput,"BankCodeNo",Loan.getBankCodeNo());
		hmInput=SetInputPara(hmInput,"TopBusinessType",Loan.getTopBusinessType());
		
		//支用金额依次冲抵利息费用、本金费用、外部滞纳金、内部滞纳金、代偿金额
		double leftAmt;
		double payFeeInte;
		// Waterfall: each stage takes the smaller of what is left and what it is owed, then passes
		// on any surplus. Example: putOutAmt 1000 with fee interest 50, fee principal 200, outer
		// fine 30, inner fine 20 and dbPaySum 500 leaves 950, 750, 720, 700 and 200, so PayDaiAmt
		// is 200. When an amount equals what is owed, the else branch gives the same result and
		// passes 0 on.
		if(putOutAmt > feepayinte){
			leftAmt = putOutAmt - feepayinte;
			payFeeInte = feepayinte;
		}else{
			payFeeInte = putOutAmt;
			leftAmt = 0;
		}
		double leftAmt2;
		double payFeeCorp;
		if(leftAmt > feepaycorp){
			leftAmt2 = leftAmt - feepaycorp;
			payFeeCorp = feepaycorp;
		}else{
			payFeeCorp = leftAmt;
			leftAmt2 = 0;
		}
		double leftAmt3;
		double outFine;
		if(leftAmt2 > dbactualoutfine){
			leftAmt3 = leftAmt2 - dbactualoutfine;
			outFine = dbactualoutfine;
		}else{
			outFine = leftAmt2;
			leftAmt3 = 0;
		}
		double leftAmt4;
		double innerFine;
		if(leftAmt3 > dbactualinnerfine){
			leftAmt4 = leftAmt3 - dbactualinnerfine;
			innerFine = dbactualinnerfine;
		}else{
			innerFine = leftAmt3;
			leftAmt4 = 0;
		}
		double leftAmt5;
		double payForSum;
		if(leftAmt4 > dbPaySum){
			leftAmt5 = leftAmt4 - dbPaySum;
			payForSum = dbPaySum;
		}else{
			payForSum = leftAmt4;
			leftAmt5 = 0;
		}
		// PayDaiAmt stays 0 unless money remains after dbPaySum.
		if(leftAmt5 > 0){
			payDaiAmt = leftAmt5;
		}
		
		hmInput=SetInputPara(hmInput,"PayFeeCorp",com.velvora.account.util.NumberTools.round(payFeeCorp,2)); //本金平台费用金额
		hmInput=SetInputPara(hmInput,"PayFeeInte",com.velvora.account.util.NumberTools.round(payFeeInte,2)); //利息平台费用金额
		hmInput=SetInputPara(hmInput,"PayDaiAmt",com.velvora.account.util.NumberTools.round(payDaiAmt,2));
		hmInput=SetInputPara(hmInput,"PayForSum",com.velvora.account.util.NumberTools.round(payForSum,2));
		// The keys "ActualOutinteFine" and "ActuaLinnerInteFine" are spelled as they stand and
		// hold the unrounded fine amounts; map lookups match that exact spelling.
		hmInput=SetInputPara(hmInput,"ActualOutinteFine",outFine);
		hmInput=SetInputPara(hmInput,"ActuaLinnerInteFine",innerFine);

		//还款处理手续费
	    PreparedStatement us=conn.prepareStatement(
			"UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
	    // Reduces the stored fees by exactly the amounts applied, so a later call sees only what
	    // is still owed; e.g. 50 owed and 50 applied leaves 0.
	    us.setDouble(1,payFeeInte);
	    us.setDouble(2,payFeeCorp);
	    us.setString(3, sParm1);
	    us.executeUpdate();
	    us.close();
		
		// The bill is inserted and posted. This method neither commits nor touches the schedule
		// rows.
		CalcAheadPay loanpay=new CalcAheadPay();
		loanpay.CalcBackBill(hmInput,backBill);
		backBill.InsertBackBill();
		LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",Loan).
                register("BackBill", backBill));
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();

		if(Loan!=null)Loan.close();
		if(ledgerDetail!=null)ledgerDetail.close();
		if(ledgerGeneral!=null)ledgerGeneral.close();
		if(backBill!=null)backBill.close();
	}
	
	//借据放款后进行费用入账，包括手续费等
	public void AutoIrrPutOut(String sTransNo, String sParm1,String sParm2, Connection conn) throws Exception
	{
		// Posts the platform and service fees for loan sParm1 on date sParm2, then records a
		// zero-amount BillType "01" bill holding the two fee totals. Any failure rolls the
		// connection back and rethrows.
		try {
		
		DateTools.getStringDate(sParm2);
		String AccountNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);	     
	    
		String sSerialNo =sTransNo+AccountNo;
        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        BackBill backBill = new BackBill();
        LoanBalance loan = new LoanBalance();
              
		backBill.OpenInsertBackBill(conn);
		loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		loan.SetLoanBalance(sParm1,conn);

        double feeTolValue=loan.getFeeTolValue(); //总服务费金额
        
		AcctFeeInfo acctFeeInfo= new AcctFeeInfo();
		// The loan's fee list is built before the two fee look-ups, which take the loan as input.
		// Fee code "002" becomes the loan's PayAmount1, and fee type "01" gives feeAmt.
		loan.setFeeList(acctFeeInfo.createAcctFeeInfoList(loan.getPutOutNo(), "Loan", conn));
		loan.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(loan, "002"));  //账管费
        double feeAmt = AcctFeeInfo.getFeeAmtByType(loan, "01"); //服务费
		
        HashMap hmInput = new HashMap();
		
		// PayFeeAmt is the loan's total fee value rounded to 2 places; AccountFee carries the same
		// value unrounded.
		hmInput=SetInputPara(hmInput,"PayFeeAmt",com.velvora.account.util.NumberTools.round(feeTolValue,2)); //平台费金额
		hmInput=SetInputPara(hmInput,"FeeAmt",feeAmt);
		
		hmInput=SetInputPara(hmInput,"LoanTerm",loan.getLoanTerm());
		hmInput=SetInputPara(hmInput,"BusinessType",loan.getBusinessType());
		hmInput=SetInputPara(hmInput,"OrgID",loan.getOrgID());
		hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
		hmInput=SetInputPara(hmInput,"BillType", "01");//放款 
		hmInput=SetInputPara(hmInput,"AccDate",sParm2);
		hmInput=SetInputPara(hmInput,"PayDate",sParm2);//应还款日期
		hmInput=SetInputPara(hmInput,"PutOutNo",sParm1);
		hmInput=SetInputPara(hmInput,"Currency",loan.getCurrency());

		hmInput=SetInputPara(hmInput,"BillNo",AccountNo);
		hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);

		hmInput=SetInputPara(hmInput,"BankCodeNo",loan.getBankCodeNo());
		hmInput=SetInputPara(hmInput,"AccountFee",feeTolValue);//平台费用
		hmInput=SetInputPara(hmInput,"FeeAmt",feeAmt);//服务费金额
		hmInput=SetInputPara(hmInput,"SendDate",StringFunction.getTodayNow());
		
		hmInput=SetInputPara(hmInput,"TopBusinessType",loan.getTopBusinessType());
		// Only the ledger batches run here. The bill row is written by insertBackBillDC, which
		// also closes backBill.
		LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",loan).
                register("BackBill", backBill));
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		
		insertBackBillDC(loan, backBill,
				sParm2, AccountNo, hmInput);
		if(loan!=null)loan.close();
		if(ledgerDetail!=null)ledgerDetail.close();
		if(ledgerGeneral!=null)ledgerGeneral.close();
		acctFeeInfo.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
    /**
     * 分期备份还款流水表 
     * @param loan
     * @param backBill
     * @param sParm2
     * @param AccountNo
     * @param hmInput
     * @throws Exception
     */
	public void insertBackBillDC(LoanBalance loan,
			BackBill backBill, String sParm2, String AccountNo,
			HashMap<String, AttributeField> hmInput) throws Exception {
		// Fills backBill directly rather than through a calculator: BillType "01", term and
		// AheadNum 0, every interest, principal and fine field 0, BillStatus "1", and the fee
		// totals PayFeeAmt and FeeAmt from hmInput. It inserts, executes and closes backBill
		// itself, so the caller must have opened it for insert and must not use it afterwards.
		backBill.setPutOutNo(loan.getPutOutNo());
		backBill.setBillNo(AccountNo);
		backBill.setCurrency(loan.getCurrency());
		backBill.setBillType("01");
		backBill.setSTerm(0);
		backBill.setAheadNum(0);
		backBill.setTerm(0);
		backBill.setPayDate(sParm2);
		backBill.setAccDate(sParm2);
		backBill.setPayInte(0);
		backBill.setActualInte(0);
		backBill.setPayInnerInte(0);
		backBill.setActualInnerInte(0);
		backBill.setPayOutInte(0);
		backBill.setActualOverdueCorp(0);
		backBill.setActualOutInte(0);
		backBill.setPayInnerInteFine(0);
		backBill.setPayOutInteFine(0);
		backBill.setActualInnerInteFine(0);
		backBill.setActualOutInteFine(0);
		backBill.setBillStatus("1");
		backBill.setAccountFee(getDoubleInputPara(hmInput,"PayFeeAmt"));
		backBill.setAccountOpenFee(getDoubleInputPara(hmInput,"FeeAmt"));
		backBill.setSendDate(StringFunction.getTodayNow());
		backBill.InsertBackBill();
		backBill.executeBatch();
		backBill.close();
	}
	
	//结息并入账
	public void HandIRRAheadPayAcc(String sTransNo, String AccountNo, String sToday,Connection conn) throws Exception
	{
		// Settles interest and fees for early-repayment bill AccountNo of type '21'. The current
		// period's deferred income, deferred interest and fee are pro-rated by the days from the
		// last due date to the bill's AccDate. A new BillType "06" bill is inserted under a
		// freshly drawn number, with the loan's AheadNum raised by one in memory.
		String sSerialNo;
		String putOutNo="";
		String billDate="";
		String PayType="";
		double feedeferredvalue=0;
		double feeinte=0;
		double payamount1=0.00d;
		HashMap hmInput;
        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        BackBill backBill = new BackBill();
        LoanBalance loan = new LoanBalance();
        LoanBackStatus status = new LoanBackStatus();
        
		backBill.OpenUpdateBackBill(conn);
		loan.OpenUpdateLoanBalance(conn);
        status.OpenInsertLoanBackStatus(conn);
        status.OpenDeleteLoanBackStatus(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
        backBill.OpenInsertBackBill(conn);
        // The first read of the '21' bill has no status filter. It gives the loan number, its
        // AccDate as billDate and the channel, all of which stay empty strings when the bill is
        // missing.
        String sql=" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "+  
		"  from back_bill bb where bb.billtype='21' and bb.billno='"+ StringEscapeUtils.escapeSql(AccountNo) +"' ";
	    Statement stmt = conn.createStatement();
	    ResultSet rs1 = stmt.executeQuery(sql);
	    if (rs1.next()) {
	    	putOutNo = rs1.getString("PutOutNo");  //借据号
	    	rs1.getDouble("ActualOverdueCorp");
	    	billDate=rs1.getString("AccDate");  
	    	PayType=rs1.getString("TranSchannel");
	    }
	    rs1.close();
	    stmt.close();
		
	    loan.SetLoanBalance(putOutNo,conn);
    	// Reads the current period row, the term after the last one due before billDate; nvl turns
    	// "no earlier row" into term 1. Example: terms 1 and 2 due before billDate select term 3.
    	PreparedStatement fi = conn.prepareStatement(
				 "select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=" +
				 "(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
    	fi.setString(1, putOutNo);
    	fi.setString(2, putOutNo);
    	fi.setString(3, billDate);
    	
    	ResultSet fit = fi.executeQuery();
    	
    	if(fit.next()){
    		fit.getInt("putoutday");
    		feedeferredvalue=fit.getDouble("feedeferredvalue");
    		feeinte=fit.getDouble("feeinte");
    		payamount1=fit.getDouble("payamount1");
    	}
    	fit.close();
    	fi.close();
    	double  confeeremain;
    	double  FeeCorp;
    	String  payDate;
    	
 	    // On the loan's first term, or when no earlier row exists, the window starts at the loan's
 	    // putout date, the extension fee is the fee-type "01" amount and FeeCorp is the total fee
 	    // value. Otherwise all three come from the last row due before billDate.
 	    if(loan.getSTerm()==1){
			loan.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loan.getPutOutNo(), "Loan", conn));
	        confeeremain= AcctFeeInfo.getFeeAmtByType(loan, "01");
	        FeeCorp= loan.getFeeTolValue();
	        payDate=loan.getPutOutDate();
    	}else{
    		PreparedStatement pt = conn.prepareStatement(
    				 "select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=" +
    				 "(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
    	    	pt.setString(1, putOutNo);
    	    	pt.setString(2, putOutNo);
    	    	pt.setString(3, billDate);
    	    	
    	    	ResultSet ptt = pt.executeQuery();
    	    	if(ptt.next()){
    	    		confeeremain=ptt.getDouble("confeeremain");
    	    		FeeCorp=ptt.getDouble("feeremaincorp");
    	    		payDate=ptt.getString("paydate");
    	    	}else{
    				loan.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loan.getPutOutNo(), "Loan", conn));
    		        confeeremain= AcctFeeInfo.getFeeAmtByType(loan, "01");
    		        FeeCorp= loan.getFeeTolValue();			
    			    payDate=loan.getPutOutDate();
    	    	}
    	    	ptt.close();
    	    	pt.close();
    	}
	    
	    // The second read requires BillStatus '0', so a bill that is already posted yields no
	    // posting, only cleanup.
	    PreparedStatement pv = conn.prepareStatement(
				 "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,"+ 
				 "ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");

		pv.setString(1,AccountNo);

		ResultSet rv=pv.executeQuery();
		if(rv.next()){

			String newBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			// SerialNo is built from the source bill number and BillNo from the newly drawn one.
			sSerialNo =sTransNo +	AccountNo;
			hmInput = new HashMap();
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillNo",newBillNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"AccDate",rv.getString("AccDate"));
			hmInput=SetInputPara(hmInput,"DeductType","S");
			hmInput=SetInputPara(hmInput,"PutOutNo",rv.getString("PutOutNo"));
			hmInput=SetInputPara(hmInput,"STerm",rv.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"Term",rv.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"BillType","06");
			hmInput=SetInputPara(hmInput,"PayDate",rv.getString("PayDate"));//应还款日期
			hmInput=SetInputPara(hmInput,"SendDate",rv.getString("SendDate"));

			// AheadNum is incremented on the loaded loan before it is copied, so the new bill
			// carries the next early-repayment number.
			loan.setAheadNum(loan.getAheadNum()+1);

			hmInput=SetInputPara(hmInput,"AheadNum",loan.getAheadNum());

			hmInput=SetInputPara(hmInput,"Currency",loan.getCurrency());
			hmInput=SetInputPara(hmInput,"OrgID",loan.getOrgID());
			hmInput=SetInputPara(hmInput,"LoanTerm",loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"GracePeriod",loan.getGracePeriod());
			hmInput=SetInputPara(hmInput,"TopBusinessType",loan.getTopBusinessType());
			
			hmInput=SetInputPara(hmInput,"PayInte",rv.getDouble("PayInte"));
			hmInput=SetInputPara(hmInput,"ActualInte",rv.getDouble("ActualInte"));
			hmInput=SetInputPara(hmInput,"PayOverdueCorp",rv.getDouble("PayOverdueCorp"));
			hmInput=SetInputPara(hmInput,"ActualOverdueCorp",rv.getDouble("ActualOverdueCorp"));
			hmInput=SetInputPara(hmInput,"PayAmount1",rv.getDouble("PayAmount1"));
			hmInput=SetInputPara(hmInput,"ActualPayAmount1",rv.getDouble("ActualPayAmount1"));
			hmInput=SetInputPara(hmInput,"BankCodeNo", loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"Poundage",rv.getDouble("Poundage"));
			hmInput=SetInputPara(hmInput,"batchserialno",rv.getString("batchserialno"));
			hmInput=SetInputPara(hmInput,"TranSchannel",PayType);
			hmInput=SetInputPara(hmInput,"PeriodAmount1",rv.getDouble("ActualPayAmount1"));//本期应还费用 
			// Days runs from payDate to the bill's AccDate, and each monthly amount is divided by
			// 30 and multiplied by it. Example: feedeferredvalue 90 and Days 10 give MonyInte
			// 30.00. PayMonyInte and PayFeeInte both use feeinte, and PayPauntFeeAmt uses the
			// row's payamount1.
			int Days = DateTools.getDays(payDate,rv.getString("AccDate"));
			double  monyinte = feedeferredvalue/30*Days; //递延收益
			hmInput=SetInputPara(hmInput,"MonyInte",com.velvora.account.util.NumberTools.round(monyinte,2)); //递延收益
			hmInput=SetInputPara(hmInput,"PayMonyInte",com.velvora.account.util.NumberTools.round(feeinte/30*Days,2)); // 递延利息 
			hmInput=SetInputPara(hmInput,"ConFeeInte", com.velvora.account.util.NumberTools.round(confeeremain,2)); // 延期费用 

			double FeeDeferredValueAcc=0.00D;
	    	// The deferred income balance comes from subject 240103002 for TopBusinessType "020"
	    	// with the listed bank code, and from 240101002 otherwise. A missing key unboxes null
	    	// and throws; an empty map leaves 0.
	    	HashMap hmLSBalance = LedgerGeneral.getBalance(loan.getPutOutNo(), conn);
	    	if(hmLSBalance.size()>0){
	    		if("020".equals(loan.getTopBusinessType()) && "RL20151210000001".equals(loan.getBankCodeNo())) {
	    			FeeDeferredValueAcc = (double) hmLSBalance.get("240103002");
	    		}else{
	    			FeeDeferredValueAcc = (double) hmLSBalance.get("240101002");    
	    		}
	    	}
	    	
			// PayDeferFee is the deferred balance left after this period's share, e.g. 500 - 30 =
			// 470.00.
			hmInput=SetInputPara(hmInput,"PayDeferFee",com.velvora.account.util.NumberTools.round(FeeDeferredValueAcc-monyinte,2)); //平台服务待摊
			hmInput=SetInputPara(hmInput,"PayFeeInte",com.velvora.account.util.NumberTools.round(feeinte/30*Days,2));
			hmInput=SetInputPara(hmInput,"PayFeeCorp",com.velvora.account.util.NumberTools.round(FeeCorp,2));
			hmInput=SetInputPara(hmInput,"LateFeeAmt",rv.getDouble("Poundage"));
			// PayFeeCorpInte adds the bill's Poundage, which is also posted alone as LateFeeAmt,
			// to its paid fee ActualPayAmount1.
			hmInput=SetInputPara(hmInput,"PayFeeCorpInte",rv.getDouble("Poundage")+rv.getDouble("ActualPayAmount1"));
			hmInput=SetInputPara(hmInput,"PayPauntFeeAmt",com.velvora.account.util.NumberTools.round(payamount1/30*Days,2));

			CalcAheadPay loanpay=new CalcAheadPay();
			loanpay.CalcBackBill(hmInput,backBill);

			backBill.setBatchSerialNo(getStringInputPara(hmInput, "batchserialno")); //批次号
			
			// The new bill is inserted; this method makes no Update or Insert call on status or
			// loan.
			backBill.InsertBackBill();
			LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",loan).
					register("BackBill", backBill));
			backBill.executeBatch();
			status.executeBatch();
			loan.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//更新借据信息
			UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
		}
		backBill.close();
		status.close();
		loan.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rv!=null)rv.close();
		if(pv!=null)pv.close();
	}
	 /**
	  * 平台费
	  * @throws Exception
	  */
	public void HandAheadPayAcc(String sTransNo, String AccountNo, String sToday,Connection conn) throws Exception
	{
		// Posts an early repayment from bill AccountNo of type '21'; this is the path execute
		// uses. It rejects a principal larger than the loan's balance and replaces the schedule
		// rows from sToday. CalcAheadPay then recomputes the bill, the new schedule rows and the
		// loan balance before the ledger is posted. The source bill is updated under its own
		// number, with AheadNum raised by one.
		String sSerialNo;
		String putOutNo="";
		String TranSchannel="";
		double dbInteValue=0;
		HashMap hmInput;
        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        BackBill backBill = new BackBill();
        LoanBalance loan = new LoanBalance();
        LoanBackStatus status = new LoanBackStatus();
        
		backBill.OpenUpdateBackBill(conn);
		loan.OpenUpdateLoanBalance(conn);
        status.OpenInsertLoanBackStatus(conn);
        status.OpenDeleteLoanBackStatus(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
        status.OpenDeleteLoanBackStatusTemp(conn);
        status.OpenInsertLoanBackStatusTemp(conn);
        
        // The bill's ActualOverdueCorp is the principal being repaid early. All three values keep
        // their defaults when the bill is missing.
        String sql=" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel"+  
		"  from back_bill bb where bb.billtype='21' and bb.billno='"+ StringEscapeUtils.escapeSql(AccountNo) +"' ";
	    Statement stmt = conn.createStatement();
	    ResultSet rs1 = stmt.executeQuery(sql);
	    if (rs1.next()) {
	    	putOutNo = rs1.getString("PutOutNo");  //借据号
	    	dbInteValue = rs1.getDouble("ActualOverdueCorp");  // 提前还款本金
	    	TranSchannel=rs1.getString("TranSchannel");
	    }
	    rs1.close();
	    stmt.close();
	    
	    loan.SetLoanBalance(putOutNo,conn);
	    // Rejects a prepaid principal above normal plus overdue balance, both rounded to 2 places,
	    // except for loans whose LineID is the listed value. Example: 10000.004 and a balance of
	    // 10000.00 both round to 10000.00 and pass.
	    if(!"RL20150629000003".equals(loan.getLineID()) &&  (com.velvora.account.util.NumberTools.round(dbInteValue,2)) > (com.velvora.account.util.NumberTools.round(loan.getNormalBalance()+loan.getOverDueBalance(),2))){
	    	throw new Exception("借据号" + putOutNo + "提前还款本金大于正常余额，请检查！");
	    }
	    
	    
	    // Only a bill still at BillStatus '0' is posted; Freepayamount is read for OrgPayAmount.
	    PreparedStatement pv = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,"+ 
				 "ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,Freepayamount FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");

		pv.setString(1,AccountNo);

		ResultSet rv=pv.executeQuery();
		if(rv.next()){
			// The temp copy is refreshed before DeleteLoanBackStatus removes schedule rows from
			// sToday, so keep this order.
			status.DeleteLoanBackStatusTemp(putOutNo,conn);
			status.InsertLoanBackStatusTemp(putOutNo,conn);
			status.DeleteLoanBackStatus(putOutNo, sToday, conn); // 删除还款状态表里

			// BillNo keeps AccountNo, and the bill is updated rather than inserted.
			sSerialNo =sTransNo + AccountNo;
			hmInput = new HashMap();
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillNo",AccountNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"AccDate",rv.getString("AccDate"));
			hmInput=SetInputPara(hmInput,"DeductType","S");
			hmInput=SetInputPara(hmInput,"PutOutNo",rv.getString("PutOutNo"));
			hmInput=SetInputPara(hmInput,"STerm",rv.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"Term",rv.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"BillType",rv.getString("BillType"));
			hmInput=SetInputPara(hmInput,"PayDate",rv.getString("PayDate"));//应还款日期
			hmInput=SetInputPara(hmInput,"SendDate",rv.getString("SendDate"));

			loan.setAheadNum(loan.getAheadNum()+1);

			hmInput=SetInputPara(hmInput,"AheadNum",loan.getAheadNum());
			hmInput=SetInputPara(hmInput,"Currency",loan.getCurrency());
			hmInput=SetInputPara(hmInput,"OrgID",loan.getOrgID());
			hmInput=SetInputPara(hmInput,"LoanTerm",loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"GracePeriod",loan.getGracePeriod());
			
            hmInput=SetInputPara(hmInput,"TopBusinessType",loan.getTopBusinessType());
			
			hmInput=SetInputPara(hmInput,"PayInte",rv.getDouble("PayInte"));
			hmInput=SetInputPara(hmInput,"ActualInte",rv.getDouble("ActualInte"));
			hmInput=SetInputPara(hmInput,"PayOverdueCorp",rv.getDouble("PayOverdueCorp"));
			hmInput=SetInputPara(hmInput,"ActualOverdueCorp",rv.getDouble("ActualOverdueCorp"));
			hmInput=SetInputPara(hmInput,"PayAmount1",rv.getDouble("PayAmount1"));
			hmInput=SetInputPara(hmInput,"ActualPayAmount1",rv.getDouble("ActualPayAmount1"));
			hmInput=SetInputPara(hmInput,"BankCodeNo", loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"Poundage",rv.getDouble("Poundage"));
			// OrgPayAmount is the paid fee less the waived part, e.g. 120 - 20 = 100.
			double  OrgPayAmount=rv.getDouble("ActualPayAmount1")-rv.getDouble("Freepayamount");
			hmInput=SetInputPara(hmInput,"OrgPayAmount",OrgPayAmount);
			hmInput=SetInputPara(hmInput,"PeriodAmount1",rv.getDouble("ActualPayAmount1")); //本期费用   
			hmInput=SetInputPara(hmInput,"TopBusinessType",loan.getTopBusinessType()); 
			hmInput=SetInputPara(hmInput,"TranSchannel",TranSchannel); //还款渠道
			 
			double avgFeeAmt=0.00D;
			double feeDeferredValueAcc = 0.00d;
			// The customer service fee still owed comes from subject 112205004 for TopBusinessType
			// "020" with the listed bank code, and from 112201001 otherwise, among the balances
			// getBalance returns for "LAS".
			HashMap hmLSBalance = LedgerGeneral.getBalance(putOutNo, "LAS", conn);
			if ("020".equals(loan.getTopBusinessType()) && "RL20151210000001".equals(loan.getBankCodeNo())) {
				feeDeferredValueAcc = NumberTools.toDouble((Double) hmLSBalance.get("112205004")); // 借据剩余待偿客户服务费金额
			} else {
				feeDeferredValueAcc = NumberTools.toDouble((Double) hmLSBalance.get("112201001")); // 借据剩余待偿客户服务费金额
			}
			// FeeInte is the fee paid on this bill less that outstanding balance, e.g. 150 - 120 =
			// 30.
			double feeInte = rv.getDouble("ActualPayAmount1") - feeDeferredValueAcc; // 本期费用迁移已还金额
			hmInput = SetInputPara(hmInput, "FeeInte", feeInte); // 本期费用迁移已还金额
			// 平台费用实际摊销的金额
			if (loan.getBankCodeNo().equals("RL20150105000002") && loan.getBusinessType().equals("1010160")) {
				// Only the listed bank code with business type 1010160 passes the 240101001
				// balance as AvgFeeAmt, and a missing key throws on doubleValue; other loans pass
				// 0.
				avgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(loan.getPutOutNo(), conn).get("240101001")).doubleValue());
			}
			hmInput=SetInputPara(hmInput,"AvgFeeAmt",avgFeeAmt); //平台服务费摊销金额
			hmInput=SetInputPara(hmInput,"AvgInte",0.00d); //平台服务费利息
			
			CalcAheadPay loanpay=new CalcAheadPay();
			loanpay.CalcBackBill(hmInput,backBill);
			// The calculators run before any row is queued. Bill, replacement schedule rows and
			// loan balance are all computed from the same hmInput, then inserted or updated in
			// that order.
			loanpay.CalcXiaoShuLoanBackStatus(hmInput,status);
			loanpay.CalcPreLoanBalance(hmInput, loan);
			
			status.InsertLoanBackStatus();
			loan.UpdateLoanBalance();
			backBill.UpdateBackBill();
			
			LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",loan).
                    register("BackBill", backBill));
			backBill.executeBatch();
			status.executeBatch();
			loan.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			//更新借据信息
			UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
		}
		backBill.close();
		status.close();
		loan.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rv!=null)rv.close();
		if(pv!=null)pv.close();
	}
	
	//全额实还减免相关费用
	public void HandFreePayAmount(String sTransNo, String sParm1,String sParm2, Connection conn) throws Exception
	{
		// Posts a waiver for bill sParm1 of type '21', whatever its status, as a new bill with a
		// freshly drawn number. The loan is only read, not updated.
		String sSerialNo="";
		HashMap hmInput;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loan = new LoanBalance();
		BackBill backBill = new BackBill();
		
		String AccountNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		
		backBill.OpenUpdateBackBill(conn);
		backBill.OpenInsertBackBill(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		// Ledger general is opened separately for update and for insert here, not through
		// OpenUpAndInLedgerGeneral.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement(
			"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+ 
			"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine," +  
			"dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");

		ps.setString(1,sParm1);

		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			
			sSerialNo =sTransNo + AccountNo;			
			hmInput = new HashMap();
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillNo",AccountNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"AccDate",rs.getString("AccDate"));
			hmInput=SetInputPara(hmInput,"DeductType","S");
			hmInput=SetInputPara(hmInput,"PutOutNo",rs.getString("PutOutNo"));
			hmInput=SetInputPara(hmInput,"STerm",rs.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"AheadNum",rs.getInt("AheadNum"));
			// Transaction 2006 gives BillType "16" and 2005 gives "15", each with the six waiver
			// amounts. Any other transaction number sets neither, so BillType and the waiver keys
			// are absent from hmInput.
			if(sTransNo.equals("2006")){//实还减免相关费用
				hmInput=SetInputPara(hmInput,"BillType","16");
				hmInput=SetInputPara(hmInput,"FreePayAmount",rs.getDouble("FreePayAmount"));
				hmInput=SetInputPara(hmInput,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
				hmInput=SetInputPara(hmInput,"FreePayCorp",rs.getDouble("FreePayCorp"));
				hmInput=SetInputPara(hmInput,"FreePayInte",rs.getDouble("FreePayInte"));
				hmInput=SetInputPara(hmInput,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
				hmInput=SetInputPara(hmInput,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			}
			if(sTransNo.equals("2005")){//单独减免服务费
				hmInput=SetInputPara(hmInput,"BillType","15");
				hmInput=SetInputPara(hmInput,"FreePayAmount",rs.getDouble("FreePayAmount"));
				hmInput=SetInputPara(hmInput,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
				hmInput=SetInputPara(hmInput,"FreePayCorp",rs.getDouble("FreePayCorp"));
				hmInput=SetInputPara(hmInput,"FreePayInte",rs.getDouble("FreePayInte"));
				hmInput=SetInputPara(hmInput,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
				hmInput=SetInputPara(hmInput,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			}
			hmInput=SetInputPara(hmInput,"TranSchannel",rs.getString("Transchannel"));
			hmInput=SetInputPara(hmInput,"PayDate",rs.getString("PayDate"));
			hmInput=SetInputPara(hmInput,"SendDate",rs.getString("SendDate"));
						
			loan.SetLoanBalance(getStringInputPara(hmInput, "PutOutNo"),conn);

			hmInput=SetInputPara(hmInput,"Currency",loan.getCurrency());
			hmInput=SetInputPara(hmInput,"OrgID",loan.getOrgID());
			hmInput=SetInputPara(hmInput,"LoanTerm",loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"GracePeriod",loan.getGracePeriod());
			hmInput=SetInputPara(hmInput,"BankCodeNo",loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"TopBusinessType",loan.getTopBusinessType());

			CalcAheadPay loanpay=new CalcAheadPay();
			loanpay.CalcBackBill(hmInput,backBill);
			backBill.InsertBackBill();
			
			LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,
					this.register("BackBill", backBill).register("LoanBalance",loan));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//更新借据信息
			UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
		}
		backBill.close();
		loan.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs!=null)rs.close();
		if(ps!=null)ps.close();
	}
	
	//分期结息收取咨询服务费
	public void IRRHandPayConFee(String sTransNo, String sParm1,String sParm2, Connection conn) throws Exception
	{
		// Collects a consulting fee for bill sParm1 (BillStatus '0') by inserting a new bill under
		// a fresh number, with the source BillType and DeductType "B", then posting the ledger
		// from ConsultFee and ActualConsultFee. The source bill itself is not updated here.
		String sSerialNo;
		HashMap hmInput;
        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        BackBill backBill = new BackBill();
        LoanBalance loan = new LoanBalance();
        
		backBill.OpenInsertBackBill(conn);
		loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement(
			"Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");

		ps.setString(1,sParm1);

		ResultSet rs=ps.executeQuery();
		if(rs.next()){

			String AccountNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);		
			sSerialNo =sTransNo + AccountNo;
			hmInput = new HashMap();
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillNo",AccountNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"AccDate",rs.getString("AccDate"));
			hmInput=SetInputPara(hmInput,"DeductType","B");
			hmInput=SetInputPara(hmInput,"PutOutNo",rs.getString("PutOutNo"));
			hmInput=SetInputPara(hmInput,"BillType",rs.getString("BillType"));
			hmInput=SetInputPara(hmInput,"PayDate",rs.getString("PayDate"));
			hmInput=SetInputPara(hmInput,"SendDate",rs.getString("SendDate"));

			loan.SetLoanBalance(getStringInputPara(hmInput, "PutOutNo"),conn);

			hmInput=SetInputPara(hmInput,"Currency",loan.getCurrency());
			hmInput=SetInputPara(hmInput,"OrgID",loan.getOrgID());
			hmInput=SetInputPara(hmInput,"BusinessType",loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"DisDate",loan.getDisDate());
			hmInput=SetInputPara(hmInput,"GracePeriod",loan.getGracePeriod());
			hmInput=SetInputPara(hmInput,"BankCodeNo",loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"CustomerType",loan.getCustomerType());
			
			hmInput=SetInputPara(hmInput,"BusinessType",loan.getBusinessType());
			
			hmInput=SetInputPara(hmInput,"ConsultFee",rs.getDouble("ConsultFee"));
			hmInput=SetInputPara(hmInput,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			
			hmInput=SetInputPara(hmInput,"TopBusinessType",loan.getTopBusinessType());
			hmInput=SetInputPara(hmInput,"TranSchannel",rs.getString("transchannel"));
			CalcLoanPay loanpay=new CalcLoanPay();
			loanpay.CalcBackBill(hmInput,backBill);
			backBill.InsertBackBill();
			
			loan.UpdateLoanBalance();
			
			LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",loan).
                    register("BackBill", backBill));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//更新借据信息
			UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
		}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs!=null)rs.close();
		if(ps!=null)ps.close();
	}
	
	//收取咨询服务费
	public void HandPayConFee(String sTransNo, String sParm1,String sParm2, Connection conn) throws Exception
	{
		// Posts the consulting fee onto the source bill itself: BillNo stays sParm1, DeductType is
		// "S" and the bill is updated. This happens only after checkBalance confirms that the
		// bill's InteSubjectNo balance covers ActualConsultFee.
		String sSerialNo;
		HashMap hmInput;
        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        BackBill backBill = new BackBill();
        LoanBalance loan = new LoanBalance();
        
		backBill.OpenUpdateBackBill(conn);
		loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement(
			"Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");

		ps.setString(1,sParm1);

		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			// A balance below ActualConsultFee, or no ledger row for that subject, is treated as a
			// bill posted twice and stops the posting before anything is queued.
			if (checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			sSerialNo =sTransNo + sParm1;
			hmInput = new HashMap();
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillNo",sParm1);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"AccDate",rs.getString("AccDate"));
			hmInput=SetInputPara(hmInput,"DeductType","S");
			hmInput=SetInputPara(hmInput,"PutOutNo",rs.getString("PutOutNo"));
			hmInput=SetInputPara(hmInput,"BillType",rs.getString("BillType"));
			hmInput=SetInputPara(hmInput,"PayDate",rs.getString("PayDate"));
			hmInput=SetInputPara(hmInput,"SendDate",rs.getString("SendDate"));

			loan.SetLoanBalance(getStringInputPara(hmInput, "PutOutNo"),conn);

			hmInput=SetInputPara(hmInput,"Currency",loan.getCurrency());
			hmInput=SetInputPara(hmInput,"OrgID",loan.getOrgID());
			hmInput=SetInputPara(hmInput,"BusinessType",loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"DisDate",loan.getDisDate());
			hmInput=SetInputPara(hmInput,"GracePeriod",loan.getGracePeriod());
			hmInput=SetInputPara(hmInput,"BankCodeNo",loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"CustomerType",loan.getCustomerType());
			
			hmInput=SetInputPara(hmInput,"BusinessType",loan.getBusinessType());

			hmInput=SetInputPara(hmInput,"ConsultFee",rs.getDouble("ConsultFee"));
			hmInput=SetInputPara(hmInput,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			
			hmInput=SetInputPara(hmInput,"TopBusinessType",loan.getTopBusinessType());
			hmInput=SetInputPara(hmInput,"TranSchannel",rs.getString("transchannel"));
			CalcLoanPay loanpay=new CalcLoanPay();
			loanpay.CalcBackBill(hmInput,backBill);
			backBill.UpdateBackBill();
			
			loan.UpdateLoanBalance();
			
			LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",loan).
                    register("BackBill", backBill));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//更新借据信息
			UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
		}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs!=null)rs.close();
		if(ps!=null)ps.close();
	}
	
	//收取提前还款咨询服务费
		public void IRRHandPrePayConFee(String sTransNo, String sParm1,String sParm2, Connection conn) throws Exception
		{
			// Records the fee for an already posted bill (BillStatus '1') as a new BillType "00"
			// bill. The new bill carries the consulting fee and the PayAmount1 fee amounts into
			// the ledger.
			String sSerialNo;
			HashMap hmInput;
	        LedgerDetail ledgerDetail = new LedgerDetail();
	        LedgerGeneral ledgerGeneral = new LedgerGeneral();
	        BackBill backBill = new BackBill();
	        LoanBalance loan = new LoanBalance();
	        
			backBill.OpenUpdateBackBill(conn);
			loan.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);
			
			PreparedStatement ps = conn.prepareStatement(
				"Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");

			ps.setString(1,sParm1);

			ResultSet rs=ps.executeQuery();
			if(rs.next()){

				sSerialNo =sTransNo + sParm1;
				hmInput = new HashMap();
				hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
				// BillNo and SerialNo are both sTransNo+sParm1, so the new bill number is derived
				// from the source bill rather than drawn from the serial generator.
				hmInput=SetInputPara(hmInput,"BillNo",sSerialNo);
				hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
				hmInput=SetInputPara(hmInput,"AccDate",rs.getString("AccDate"));
				hmInput=SetInputPara(hmInput,"DeductType","S");
				hmInput=SetInputPara(hmInput,"PutOutNo",rs.getString("PutOutNo"));
				//费用发生
				hmInput=SetInputPara(hmInput,"BillType","00");
				hmInput=SetInputPara(hmInput,"PayDate",rs.getString("PayDate"));
				hmInput=SetInputPara(hmInput,"SendDate",rs.getString("SendDate"));

				loan.SetLoanBalance(getStringInputPara(hmInput, "PutOutNo"),conn);

				hmInput=SetInputPara(hmInput,"Currency",loan.getCurrency());
				hmInput=SetInputPara(hmInput,"OrgID",loan.getOrgID());
				hmInput=SetInputPara(hmInput,"BusinessType",loan.getBusinessType());
				hmInput=SetInputPara(hmInput,"DisDate",loan.getDisDate());
				hmInput=SetInputPara(hmInput,"GracePeriod",loan.getGracePeriod());
				hmInput=SetInputPara(hmInput,"BankCodeNo",loan.getBankCodeNo());
				hmInput=SetInputPara(hmInput,"ConsultFee",rs.getDouble("ConsultFee"));
				hmInput=SetInputPara(hmInput,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				
				hmInput=SetInputPara(hmInput,"PayAmount1",rs.getDouble("PayAmount1"));
				hmInput=SetInputPara(hmInput,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				
				hmInput=SetInputPara(hmInput,"CustomerType",loan.getCustomerType());
				hmInput=SetInputPara(hmInput,"TopBusinessType",loan.getTopBusinessType());
				hmInput=SetInputPara(hmInput,"TranSchannel",rs.getString("transchannel"));
				CalcLoanPay loanpay=new CalcLoanPay();
				loanpay.CalcBackBill(hmInput,backBill);
				backBill.InsertBackBill();
				
				loan.UpdateLoanBalance();
				
				LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",loan).
	                    register("BackBill", backBill));
				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				//更新借据信息
				UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
				UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
			}
			backBill.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			if(rs!=null)rs.close();
			if(ps!=null)ps.close();
		} 
		
		//提前还款收取咨询服务费
			public void HandPrePayConFee(String sTransNo, String sParm1,String sParm2, Connection conn) throws Exception
			{
				// Posts collection of the consulting fee and the PayAmount1 fee onto the unposted
				// source bill sParm1, after checking that two ledger balances cover them.
				String sSerialNo;
				HashMap hmInput;
		        LedgerDetail ledgerDetail = new LedgerDetail();
		        LedgerGeneral ledgerGeneral = new LedgerGeneral();
		        BackBill backBill = new BackBill();
		        LoanBalance loan = new LoanBalance();
		        
				backBill.OpenUpdateBackBill(conn);
				loan.OpenUpdateLoanBalance(conn);
				ledgerDetail.OpenInsertLedgerDetail(conn);
				ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
				
				PreparedStatement ps = conn.prepareStatement(
					"Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");

				ps.setString(1,sParm1);

				ResultSet rs=ps.executeQuery();
				if(rs.next()){
					// The loan is loaded first because the subject pair depends on it.
					// TopBusinessType "020" with the listed bank code uses 112205006 and
					// 112205005; every other loan uses 112201006 and 112201005. The first subject
					// must cover ActualConsultFee and the second ActualPayAmount1, otherwise the
					// posting is refused.
					loan.SetLoanBalance(rs.getString("PutOutNo"),conn);
					//二开科目，特殊处理
					if("020".equals(loan.getTopBusinessType()) && "RL20151210000001".equals(loan.getBankCodeNo())){
						if (checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),conn)) {
							throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
						}
						if (checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),conn)) {
							throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
						}
					}else{
						if (checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),conn)) {
							throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
						}
						if (checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),conn)) {
							throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
						}
					}
					
					sSerialNo =sTransNo + sParm1;
					hmInput = new HashMap();
					hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
					hmInput=SetInputPara(hmInput,"BillNo",sParm1);
					hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
					hmInput=SetInputPara(hmInput,"AccDate",rs.getString("AccDate"));
					hmInput=SetInputPara(hmInput,"DeductType","S");
					hmInput=SetInputPara(hmInput,"PutOutNo",rs.getString("PutOutNo"));
					hmInput=SetInputPara(hmInput,"BillType",rs.getString("BillType"));
					hmInput=SetInputPara(hmInput,"PayDate",rs.getString("PayDate"));
					hmInput=SetInputPara(hmInput,"SendDate",rs.getString("SendDate"));

					loan.SetLoanBalance(getStringInputPara(hmInput, "PutOutNo"),conn);

					hmInput=SetInputPara(hmInput,"Currency",loan.getCurrency());
					hmInput=SetInputPara(hmInput,"OrgID",loan.getOrgID());
					hmInput=SetInputPara(hmInput,"BusinessType",loan.getBusinessType());
					hmInput=SetInputPara(hmInput,"DisDate",loan.getDisDate());
					hmInput=SetInputPara(hmInput,"GracePeriod",loan.getGracePeriod());
					hmInput=SetInputPara(hmInput,"BankCodeNo",loan.getBankCodeNo());
					hmInput=SetInputPara(hmInput,"ConsultFee",rs.getDouble("ConsultFee"));
					hmInput=SetInputPara(hmInput,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
					
					hmInput=SetInputPara(hmInput,"PayAmount1",rs.getDouble("PayAmount1"));
					hmInput=SetInputPara(hmInput,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));

					hmInput=SetInputPara(hmInput,"CustomerType",loan.getCustomerType());
					hmInput=SetInputPara(hmInput,"TopBusinessType",loan.getTopBusinessType());
					hmInput=SetInputPara(hmInput,"TranSchannel",rs.getString("transchannel"));
					
					CalcLoanPay loanpay=new CalcLoanPay();
					loanpay.CalcBackBill(hmInput,backBill);
					backBill.UpdateBackBill();
					
					loan.UpdateLoanBalance();
					
					LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",loan).
                            register("BackBill", backBill));
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					//更新借据信息
					UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
					UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
				}
				backBill.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				if(rs!=null)rs.close();
				if(ps!=null)ps.close();
		} 
	
	   /**
	    * Returns the next value of the database sequence SEQ_CLEAN through
	    * StringTools.getSequence.
	    */
	   private String getAccountNo(Connection conn) throws Exception{
	    	return StringTools.getSequence(conn, "SEQ_CLEAN");
	   }
	
	//逾期还本处理
	public void HandPayAccDC(String sTransNo, String sBillNo, String sToday,Connection conn) throws Exception
	{
		// Applies a repayment bill to the bill, the schedule row and the loan balance, with the
		// same duplicate check as HandPayAcc. No LedgerDeal call is made, so this method posts no
		// ledger entries, yet HandLedgerGeneral still runs after the batches.
		String sSerialNo;
		HashMap hmInput;

		LoanBalance Loan = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();

		backBill.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		status.OpenInsertLoanBackStatus(conn);
		Loan.OpenUpdateLoanBalance(conn);
        hmInput = new HashMap();

		PreparedStatement ps = conn.prepareStatement(
			"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+ 
			"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");

		ps.setString(1,sBillNo);

		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			sSerialNo =sTransNo+sBillNo;

			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillNo",sBillNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"AccDate",rs.getString("AccDate"));
			hmInput=SetInputPara(hmInput,"DeductType","S");
			hmInput=SetInputPara(hmInput,"PutOutNo",rs.getString("PutOutNo"));
			hmInput=SetInputPara(hmInput,"STerm",rs.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"AheadNum",rs.getInt("AheadNum"));
			hmInput=SetInputPara(hmInput,"BillType",rs.getString("BillType"));
			hmInput=SetInputPara(hmInput,"PayDate",rs.getString("PayDate"));
			hmInput=SetInputPara(hmInput,"SendDate",rs.getString("SendDate"));

			Loan.SetLoanBalance(getStringInputPara(hmInput,"PutOutNo"),conn);

			hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency());
			hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID());
			hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod());
			hmInput=SetInputPara(hmInput,"PayInte",rs.getDouble("PayInte"));
			hmInput=SetInputPara(hmInput,"ActualInte",rs.getDouble("ActualInte"));
			hmInput=SetInputPara(hmInput,"PayInnerInte",rs.getDouble("PayInnerInte"));
			hmInput=SetInputPara(hmInput,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			hmInput=SetInputPara(hmInput,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			hmInput=SetInputPara(hmInput,"PayOutInte",rs.getDouble("PayOutInte"));//虚拟利息本期应还
			hmInput=SetInputPara(hmInput,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			hmInput=SetInputPara(hmInput,"ActualOutInte",rs.getDouble("ActualOutInte"));//虚拟利息本期实还
			hmInput=SetInputPara(hmInput,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			hmInput=SetInputPara(hmInput,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			hmInput=SetInputPara(hmInput,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			hmInput=SetInputPara(hmInput,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			hmInput=SetInputPara(hmInput,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			hmInput=SetInputPara(hmInput,"PayAmount1",rs.getDouble("PayAmount1"));
			hmInput=SetInputPara(hmInput,"BankCodeNo",Loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"PayMoney",rs.getDouble("PayMoney"));
			hmInput=SetInputPara(hmInput,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
			
			CalcLoanPay loanpay=new CalcLoanPay();
			loanpay.CalcBackBill(hmInput, backBill);
			loanpay.CalcLoanBackStatus(hmInput,status);
			// CalcLoanBalance is used here rather than the connection-taking
			// CalcLoanBalanceLoanStatus of HandPayAcc, and the schedule batch runs together with
			// the others afterwards.
			loanpay.CalcLoanBalance(hmInput, Loan);
			status.UpdateSql();
			backBill.UpdateBackBill();
			Loan.UpdateLoanBalance();
			backBill.executeBatch();
			status.executeBatch();
			Loan.executeBatch();

			//更新借据信息
			UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
		}
		backBill.close();
		status.close();
		Loan.close();
		if(rs!=null)rs.close();
		if(ps!=null)ps.close();
	}
	
	//批量入账正常偿还本金
	public void BatchPayAcc(String sTransNo, String accountdate,Connection conn) throws Exception
	{
		// Uses return channel "10".
		BatchPayAcc(sTransNo, accountdate, "10", conn);
	}
	
	/**
	 * Posts each Deduct_Data row with a positive actual total, for loans in status '0' or '1'
	 * without a transfer contract. A row with positive ActualAmount1 becomes a new BillType "22"
	 * bill numbered sDate plus an 8-digit sequence. Every row read, posted or not, is then deleted
	 * from Deduct_Data. Batches are executed and committed every 500 posted bills and at the end;
	 * an exception rolls back only the uncommitted part and is rethrown.
	 */
	public void BatchPayAcc(String sTransNo, String accountdate,String returnChannel,Connection conn) throws Exception
	{
		String sDate = DateTools.getStringDate(accountdate);
		
		// maxNo starts at the highest number already used for sDate. Each bill adds 1 and pads to
		// 8 digits, so 41 becomes sDate+"00000042" for the next bill.
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		
		String sputOutNoTemp="";
		ArrayList<String> serialNoAL = new ArrayList();
		
		int num = 0;
		HashMap hmInput;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBill2 = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance Loan = new LoanBalance();
		DeductData deductData = new DeductData();
		
		backBill.OpenInsertBackBill(conn);
		backBill2.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		Loan.OpenUpdateLoanBalance(conn);
		deductData.OpenDeleteDeductData(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement(
				"Select *  From Loan_Balance Where PutOutNo = ? ");
		
		// Ordered by PutOutNo and Sterm so that rows of one loan are adjacent. The Loan object is
		// reloaded only when the loan number changes; between reloads CalcLoanBalance keeps
		// updating it, so each term sees the balance left by the previous one.
		PreparedStatement psLedger = conn.prepareStatement(
		 "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno " +
		 " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+" +
		 "  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') " +
		 " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		
		ResultSet rspsLedger= psLedger.executeQuery();
		
		try {
		
		while(rspsLedger.next()){
			String sputOutNo = rspsLedger.getString("PutOutNo");
			if(sputOutNoTemp.equals("") || !sputOutNoTemp.equals(sputOutNo)){
				ps.setString(1,sputOutNo);
				ResultSet rs = ps.executeQuery();
				if(rs.next()){
					Loan.SetLoanBalance(rs);
				}
				rs.close();
				sputOutNoTemp=sputOutNo;
			}
			
			hmInput = new HashMap();
			
			double dbPayOverdueCorp = rspsLedger.getDouble("PayOverdueCorp");
			double dbActualOverdueCorp = rspsLedger.getDouble("ActualOverdueCorp");
			double dbPayInte = rspsLedger.getDouble("PayInte");
			double dbActualInte = rspsLedger.getDouble("ActualInte");
			double dbPayInnerInte = rspsLedger.getDouble("PayInnerInte");
			double dbActualInnerInte = rspsLedger.getDouble("ActualInnerInte");
			double dbPayOutInte = rspsLedger.getDouble("PayOutInte");
			double dbActualOutInte = rspsLedger.getDouble("ActualOutInte");
			double dbPayInnerInteFine = rspsLedger.getDouble("PayInnerInteFine");
			double dbActualInnerInteFine = rspsLedger.getDouble("ActualInnerInteFine");
			double dbPayOutInteFine = rspsLedger.getDouble("PayOutInteFine");
			double dbActualOutInteFine = rspsLedger.getDouble("ActualOutInteFine");
			double dbPayAmount1 = rspsLedger.getDouble("PayAmount1");
			double dbActualPayAmount1 = rspsLedger.getDouble("ActualPayAmount1");
			double dbActualAmount1 = rspsLedger.getDouble("ActualAmount1");
			rspsLedger.getDouble("ActualAmount2");
			rspsLedger.getDouble("ActualAmount3");
			String deductAccNo = rspsLedger.getString("DeductAccNo");
			rspsLedger.getString("DeductAccNo1");
			rspsLedger.getString("DeductAccNo2");
			
			hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"PayCurrentCorp",rspsLedger.getDouble("PayCurrentCorp"),false);
			hmInput=SetInputPara(hmInput,"PayInte",dbPayInte);
			hmInput=SetInputPara(hmInput,"ActualCurrentCorp",rspsLedger.getDouble("ActualCurrentCorp"),false);
			hmInput=SetInputPara(hmInput,"PayDefaultCorp",rspsLedger.getDouble("PayDefaultCorp"),false);
			hmInput=SetInputPara(hmInput,"PayInnerInte",dbPayInnerInte,false);
			hmInput=SetInputPara(hmInput,"ActualDefaultCorp",rspsLedger.getDouble("ActualDefaultCorp"),false);
			hmInput=SetInputPara(hmInput,"PayOverdueCorp",dbPayOverdueCorp,false);
			hmInput=SetInputPara(hmInput,"PayOutInte",dbPayOutInte,false);
			hmInput=SetInputPara(hmInput,"PayInnerInteFine",dbPayInnerInteFine,false);
			hmInput=SetInputPara(hmInput,"PayOutInteFine",dbPayOutInteFine,false);
			hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID(),false);
			hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod(),false);
			
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo,false);
			hmInput=SetInputPara(hmInput,"BillType","22",false); //扣款回盘
			hmInput=SetInputPara(hmInput,"AccountFlag",rspsLedger.getString("AccountFlag"),false);
			
			hmInput=SetInputPara(hmInput,"AccDate",accountdate,false);
			hmInput=SetInputPara(hmInput,"DeductType","B",false);
			hmInput=SetInputPara(hmInput,"ReturnChannel",returnChannel,false);
			hmInput=SetInputPara(hmInput,"PutOutNo",sputOutNo,false);
			hmInput=SetInputPara(hmInput,"STerm",rspsLedger.getInt("STerm"),false);
			hmInput=SetInputPara(hmInput,"AheadNum",rspsLedger.getInt("AheadNum"),false);
			hmInput=SetInputPara(hmInput,"PayDate",rspsLedger.getString("PayDate"),false);
			hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency(),false);
			hmInput=SetInputPara(hmInput,"DeductAccNo1","",false);
			hmInput=SetInputPara(hmInput,"DeductAccNo2","",false);
			hmInput=SetInputPara(hmInput,"PayAmount1",dbPayAmount1,false);
			
			// Rows with no actual deduction are not posted, but they are still deleted below.
			if(dbActualAmount1>0){				
				maxNo +=1;
				String sBillNo = sDate + NumberTools.lPad(maxNo, 8, '0');
				String sSerialNo = sTransNo + sBillNo;
				//实扣金额依次冲抵费用、罚息、利息、本金
				double dbRemain;
				// Each stage takes the full amount it is owed while more remains, otherwise all
				// that remains, which it then zeroes. The last stage, overdue principal, is capped
				// at ActualOverdueCorp. Example: ActualAmount1 100 against fee 10, outer fine 5,
				// interest 30 and overdue principal 80, with all else 0, gives fee 10, outer fine
				// 5, interest 30 and principal 55.
				if(dbActualAmount1>dbActualPayAmount1){
					dbRemain=dbActualAmount1-dbActualPayAmount1;
					hmInput=SetInputPara(hmInput,"ActualPayAmount1",dbActualPayAmount1);
				}else{
					hmInput=SetInputPara(hmInput,"ActualPayAmount1",dbActualAmount1);
					dbRemain=0d;
				}
				if(dbRemain > dbActualOutInteFine){
					dbRemain -= dbActualOutInteFine;
					hmInput=SetInputPara(hmInput,"ActualOutInteFine",dbActualOutInteFine);
				}else{
					hmInput=SetInputPara(hmInput,"ActualOutInteFine",dbRemain);
					dbRemain=0d;
				}
				if(dbRemain > dbActualInnerInteFine){
					dbRemain -= dbActualInnerInteFine;
					hmInput=SetInputPara(hmInput,"ActualInnerInteFine",dbActualInnerInteFine);
				}else{
					hmInput=SetInputPara(hmInput,"ActualInnerInteFine",dbRemain);
					dbRemain=0d;
				}
				if(dbRemain > dbActualOutInte){
					dbRemain -= dbActualOutInte;
					hmInput=SetInputPara(hmInput,"ActualOutInte",dbActualOutInte);
				}else{
					hmInput=SetInputPara(hmInput,"ActualOutInte",dbRemain);
					dbRemain=0d;
				}
				if(dbRemain > dbActualInnerInte){
					dbRemain -= dbActualInnerInte;
					hmInput=SetInputPara(hmInput,"ActualInnerInte",dbActualInnerInte);
				}else{
					hmInput=SetInputPara(hmInput,"ActualInnerInte",dbRemain);
					dbRemain=0d;
				}
				if(dbRemain > dbActualInte){
					dbRemain -= dbActualInte;
					hmInput=SetInputPara(hmInput,"ActualInte",dbActualInte);
				}else{
					hmInput=SetInputPara(hmInput,"ActualInte",dbRemain);
					dbRemain=0d;
				}
				if(dbRemain > dbActualOverdueCorp){
					hmInput=SetInputPara(hmInput,"ActualOverdueCorp",dbActualOverdueCorp);
				}else{
					hmInput=SetInputPara(hmInput,"ActualOverdueCorp",dbRemain);
				}
				hmInput=SetInputPara(hmInput,"BillNo",sBillNo,false);
				hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo,false);
				hmInput=SetInputPara(hmInput,"DeductAccNo",deductAccNo,false);
				// LoanBalance is the in-memory normal plus overdue balance at this row, after
				// earlier rows of the same loan have been applied.
				hmInput=SetInputPara(hmInput,"LoanBalance",Loan.getNormalBalance()+Loan.getOverDueBalance(),false);
				hmInput=SetInputPara(hmInput,"OverDueInte",rspsLedger.getDouble("OverDueInte"),false);
		
				CalcLoanPay loanpay=new CalcLoanPay();
				loanpay.CalcBackBill(hmInput, backBill);
				loanpay.CalcLoanBackStatus(hmInput,status);
				loanpay.CalcLoanBalance(hmInput, Loan);
				LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",Loan).
						register("BackBill", backBill));
				backBill.InsertBackBill();
				status.UpdateSql();
				Loan.UpdateLoanBalance();
				serialNoAL.add(sBillNo);
				num ++;
			}
			
			// Deletes by loan, term, AheadNum and AccountFlag; the delete is executed with the
			// other batches, so it commits together with the bills.
			deductData.DeleteDeductData(sputOutNo, getIntInputPara(hmInput, "STerm"),
					getIntInputPara(hmInput, "AheadNum"), rspsLedger.getString("AccountFlag"));
			
			// Only posted rows count towards the 500. After each chunk, batchUpdateInteFine
			// updates the bills listed in serialNoAL, the chunk is committed and the list is
			// cleared.
			if(num>=500){
				num=0;
				backBill.executeBatch();
				status.executeBatch();
				Loan.executeBatch();
				deductData.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				//更新错扣状态为入账
				backBill2.batchUpdateInteFine(serialNoAL, conn);
				conn.commit();
				serialNoAL.clear();
			}
		}
			// The final partial chunk is executed and committed the same way, even when no row was
			// read.
			backBill.executeBatch();
			status.executeBatch();
			Loan.executeBatch();
			deductData.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//更新错扣状态为入账
			backBill2.batchUpdateInteFine(serialNoAL, conn);
			serialNoAL.clear();
			conn.commit();
			
			backBill.close();
			backBill2.close();
			status.close();
			Loan.close();
			deductData.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rspsLedger.close();
			ps.close();
			psLedger.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Posts, for TransModle '2' loans in status '0', '1' or '10' with no commonflag, each schedule
	 * row due on accountdate as a BillType "11" bill. The amount spread is based on the row's
	 * scheduled fee PayAmount1 rather than a deduction, and rows with PayAmount1 of 0 or less post
	 * nothing. Chunks of 500 posted bills are committed as in BatchPayAcc.
	 */
	public void BatchPayAccLF(String sTransNo, String accountdate,Connection conn) throws Exception
	{
		String sDate = DateTools.getStringDate(accountdate);
		
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		
		String sputOutNoTemp="";
		ArrayList<String> serialNoAL = new ArrayList();
		
		int num = 0;
		HashMap hmInput;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBill2 = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance Loan = new LoanBalance();
		
		backBill.OpenInsertBackBill(conn);
		backBill2.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		Loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement(
				"Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		
		// The query has no ORDER BY, so the loan cache below skips a reload only when consecutive
		// rows belong to the same loan.
		PreparedStatement psLedger = conn.prepareStatement(
		 "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
		 + "and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");

		psLedger.setString(1, accountdate);
		
		ResultSet rspsLedger= psLedger.executeQuery();
		
		try {
		
		while(rspsLedger.next()){
			String putoutno = rspsLedger.getString("PutOutNo");
			if(sputOutNoTemp.equals("") || !sputOutNoTemp.equals(putoutno)){
				ps.setString(1,putoutno);
				ResultSet rs = ps.executeQuery();
				if(rs.next()){
					Loan.SetLoanBalance(rs);
				}
				rs.close();
				sputOutNoTemp=putoutno;
			}
			
			hmInput = new HashMap();
			
			double dbPayOverdueCorp = rspsLedger.getDouble("PayOverdueCorp");
			double dbActualOverdueCorp = rspsLedger.getDouble("ActualOverdueCorp");
			double dbPayInte = rspsLedger.getDouble("PayInte");
			double dbActualInte = rspsLedger.getDouble("ActualInte");
			double dbPayInnerInte = rspsLedger.getDouble("PayInnerInte");
			double dbActualInnerInte = rspsLedger.getDouble("ActualInnerInte");
			double dbPayOutInte = rspsLedger.getDouble("PayOutInte");
			double dbActualOutInte = rspsLedger.getDouble("ActualOutInte");
			double dbPayInnerInteFine = rspsLedger.getDouble("PayInnerInteFine");
			double dbActualInnerInteFine = rspsLedger.getDouble("ActualInnerInteFine");
			double dbPayOutInteFine = rspsLedger.getDouble("PayOutInteFine");
			double dbActualOutInteFine = rspsLedger.getDouble("ActualOutInteFine");
			double dbPayAmount1 = rspsLedger.getDouble("PayAmount1");
			double dbActualPayAmount1 = rspsLedger.getDouble("ActualPayAmount1");
			
			hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"PayInte",dbPayInte);
			hmInput=SetInputPara(hmInput,"PayInnerInte",dbPayInnerInte);
			hmInput=SetInputPara(hmInput,"PayOutInte",dbPayOutInte);
			hmInput=SetInputPara(hmInput,"PayOverdueCorp",dbPayOverdueCorp);
			hmInput=SetInputPara(hmInput,"PayInnerInteFine",dbPayInnerInteFine);
			hmInput=SetInputPara(hmInput,"PayOutInteFine",dbPayOutInteFine);
			hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID());
			hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod());
			
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillType","11");
			hmInput=SetInputPara(hmInput,"AccDate",accountdate);
			hmInput=SetInputPara(hmInput,"DeductType","B");
			hmInput=SetInputPara(hmInput,"PutOutNo",putoutno);
			hmInput=SetInputPara(hmInput,"STerm",rspsLedger.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"AheadNum",rspsLedger.getInt("AheadNum"));
			hmInput=SetInputPara(hmInput,"PayDate",rspsLedger.getString("PayDate"));
			hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency());
			hmInput=SetInputPara(hmInput,"PayAmount1",dbPayAmount1);
			hmInput=SetInputPara(hmInput,"BankCodeNo",Loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
			hmInput=SetInputPara(hmInput,"SendDate",StringFunction.getTodayNow());
			
			double avgFeeAmt=0.00D;
			// For the listed bank code and business type 1010160, the remaining deferred fee is
			// spread over the remaining terms: 1200 with CTerm 12 at STerm 9 gives 1200/3 = 400.
			// When STerm equals CTerm the amount stays 0 instead of dividing by zero.
			if("RL20150105000002".equals(Loan.getBankCodeNo()) && "1010160".equals(Loan.getBusinessType())){
				//摊销数据（平台费）
				double feeDeferredValue=NumberTools.toDouble((LedgerGeneral.getBalance(Loan.getPutOutNo(),conn).get("240101001")).doubleValue());
				int remainingItems = Loan.getCTerm()-rspsLedger.getInt("STerm");
				if(Loan.getBusinessType().equals("1010160") && remainingItems !=0){
					avgFeeAmt = feeDeferredValue/remainingItems;
				}
			}
			hmInput=SetInputPara(hmInput,"AvgFeeAmt",avgFeeAmt); //平台服务费摊销金额
			
			if(dbPayAmount1>0){				
				maxNo +=1;
				String sBillNo = sDate + NumberTools.lPad(maxNo, 8, '0');
				String sSerialNo = sTransNo + sBillNo;
				double dbRemain;
				// dbRemain is the part of PayAmount1 above ActualPayAmount1; e.g. 50 and 20 leave
				// 30, spread over fines, interest and principal in the same order as BatchPayAcc.
				// When PayAmount1 is not above ActualPayAmount1, all of PayAmount1 is the fee and
				// nothing is spread.
				if(dbPayAmount1>dbActualPayAmount1){
					dbRemain=dbPayAmount1-dbActualPayAmount1;
					hmInput=SetInputPara(hmInput,"ActualPayAmount1",dbActualPayAmount1);
				}else{
					hmInput=SetInputPara(hmInput,"ActualPayAmount1",dbPayAmount1);
					dbRemain=0d;
				}
				if(dbRemain > dbActualOutInteFine){
					dbRemain -= dbActualOutInteFine;
					hmInput=SetInputPara(hmInput,"ActualOutInteFine",dbActualOutInteFine);
				}else{
					hmInput=SetInputPara(hmInput,"ActualOutInteFine",dbRemain);
					dbRemain=0d;
				}
				if(dbRemain > dbActualInnerInteFine){
					dbRemain -= dbActualInnerInteFine;
					hmInput=SetInputPara(hmInput,"ActualInnerInteFine",dbActualInnerInteFine);
				}else{
					hmInput=SetInputPara(hmInput,"ActualInnerInteFine",dbRemain);
					dbRemain=0d;
				}
				if(dbRemain > dbActualOutInte){
					dbRemain -= dbActualOutInte;
					hmInput=SetInputPara(hmInput,"ActualOutInte",dbActualOutInte);
				}else{
					hmInput=SetInputPara(hmInput,"ActualOutInte",dbRemain);
					dbRemain=0d;
				}
				if(dbRemain > dbActualInnerInte){
					dbRemain -= dbActualInnerInte;
					hmInput=SetInputPara(hmInput,"ActualInnerInte",dbActualInnerInte);
				}else{
					hmInput=SetInputPara(hmInput,"ActualInnerInte",dbRemain);
					dbRemain=0d;
				}
				if(dbRemain > dbActualInte){
					dbRemain -= dbActualInte;
					hmInput=SetInputPara(hmInput,"ActualInte",dbActualInte);
				}else{
					hmInput=SetInputPara(hmInput,"ActualInte",dbRemain);
					dbRemain=0d;
				}
				if(dbRemain > dbActualOverdueCorp){
					hmInput=SetInputPara(hmInput,"ActualOverdueCorp",dbActualOverdueCorp);
				}else{
					hmInput=SetInputPara(hmInput,"ActualOverdueCorp",dbRemain);
				}
				hmInput=SetInputPara(hmInput,"BillNo",sBillNo);
				hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
				
				CalcLoanPay loanpay=new CalcLoanPay();
				loanpay.CalcBackBill(hmInput, backBill);
				loanpay.CalcLoanBalance(hmInput, Loan);
				LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",Loan).
						register("BackBill", backBill));
				backBill.InsertBackBill();
				status.UpdateSql();
				Loan.UpdateLoanBalance();
				serialNoAL.add(sBillNo);
				num ++;
			}
			
			if(num>=500){
				num=0;
				backBill.executeBatch();
				status.executeBatch();
				Loan.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				//更新错扣状态为入账
				backBill2.batchUpdateInteFine(serialNoAL, conn);
				conn.commit();
				serialNoAL.clear();
			}
		}
			backBill.executeBatch();
			status.executeBatch();
			Loan.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//更新错扣状态为入账
			backBill2.batchUpdateInteFine(serialNoAL, conn);
			serialNoAL.clear();
			conn.commit();
			
			backBill.close();
			backBill2.close();
			status.close();
			Loan.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rspsLedger.close();
			ps.close();
			psLedger.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	//批量入账-正常偿还本金-全员含费逾期
	public void BatchPayAccSZ(String sTransNo, String putoutNo,HashMap<String,String> paraHashMap,String returnChannel,Connection conn) throws Exception
	{
		// Posts one term of one TransModle '3' or '4' loan, creating a BillType "11" bill that
		// carries the dc columns for each schedule row returned. Term, accounting date and channel
		// come from the paraHashMap keys "Sterm", "ACCDATE" and "TranSchannel".
		String sterm=DataConvert.toString(paraHashMap.get("Sterm"));//当前期次 
		String accountdate=DataConvert.toString(paraHashMap.get("ACCDATE")); //入账日期
		String tranSchannel=DataConvert.toString(paraHashMap.get("TranSchannel"));//交易渠道
		
		String sDate = DateTools.getStringDate(accountdate);
		
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		
		int num = 0;
		HashMap hmInput;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance Loan = new LoanBalance();
		
		backBill.OpenInsertBackBill(conn);
		status.OpenUpdateSql(conn);
		Loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement(
				"Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		PreparedStatement psLedger = conn.prepareStatement(
		 "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
		 + "and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') "
		 + "and ls.sterm=? and ls.putoutno=?  ");

		psLedger.setString(1, sterm);
		psLedger.setString(2, putoutNo);
		
		ResultSet rspsLedger= psLedger.executeQuery();
		
		try {
		
		while(rspsLedger.next()){
			String putoutno = rspsLedger.getString("PutOutNo");
			// The loan is reloaded for every row; there is no cache here.
			ps.setString(1,putoutno);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				Loan.SetLoanBalance(rs);
			}
			rs.close();
			
			// Every returned row gets a bill number, whether or not it has dc amounts.
			maxNo +=1;
			String sBillNo = sDate + NumberTools.lPad(maxNo, 8, '0');
			String sSerialNo = sTransNo + sBillNo;
		
			hmInput = new HashMap();
			hmInput=SetInputPara(hmInput,"BillNo",sBillNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID());
			
			hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod());
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillType","11");
			hmInput=SetInputPara(hmInput,"AccDate",accountdate);
			hmInput=SetInputPara(hmInput,"DeductType","B");
			hmInput=SetInputPara(hmInput,"PutOutNo",putoutno);
			hmInput=SetInputPara(hmInput,"STerm",rspsLedger.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"AheadNum",rspsLedger.getInt("AheadNum"));
			hmInput=SetInputPara(hmInput,"PayDate",rspsLedger.getString("PayDate"));
			hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency());
			hmInput=SetInputPara(hmInput,"BankCodeNo",Loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
			hmInput=SetInputPara(hmInput,"SendDate",StringFunction.getTodayNow());

			hmInput=SetInputPara(hmInput,"dcPayCorp",rspsLedger.getDouble("dcPayCorp")); 
			hmInput=SetInputPara(hmInput,"dcActualCorp",rspsLedger.getDouble("dcActualCorp")); 
			hmInput=SetInputPara(hmInput,"dcPayInte",rspsLedger.getDouble("dcPayInte")); 
			hmInput=SetInputPara(hmInput,"dcActualInte",rspsLedger.getDouble("dcActualInte")); 
			hmInput=SetInputPara(hmInput,"dcPayInnerFine",rspsLedger.getDouble("dcPayInnerFine")); 
			hmInput=SetInputPara(hmInput,"dcActualInnerFine",rspsLedger.getDouble("dcActualInnerFine")); 
			hmInput=SetInputPara(hmInput,"dcPayOutFine",rspsLedger.getDouble("dcPayOutFine")); 
			hmInput=SetInputPara(hmInput,"dcActualOutFine",rspsLedger.getDouble("dcActualOutFine")); 
			hmInput=SetInputPara(hmInput,"dcPayDate",rspsLedger.getString("dcPayDate")); 
			hmInput=SetInputPara(hmInput,"dcStatus",rspsLedger.getString("dcStatus")); 
			hmInput=SetInputPara(hmInput,"TranSchannel",tranSchannel);//入账渠道
			
			CalcLoanPay loanpay=new CalcLoanPay();
			loanpay.CalcBackBill(hmInput, backBill);
			
			LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",Loan).
					register("BackBill", backBill));
			backBill.InsertBackBill();
			status.UpdateSql();
			Loan.UpdateLoanBalance();
			
			num ++;
			
			// Commits every 500 rows and again at the end; an exception rolls back the uncommitted
			// part and is rethrown.
			if(num>=500){
				num=0;
				backBill.executeBatch();
				status.executeBatch();
				Loan.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				conn.commit();
			}
		}
			backBill.executeBatch();
			status.executeBatch();
			Loan.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();
			
			backBill.close();
			status.close();
			Loan.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rspsLedger.close();
			ps.close();
			psLedger.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	//批量入账-irr还款 -全员含费逾期
	public void IRRBatchPayAccSZ(String sTransNo, String putoutNo,HashMap<String,String> paraHashMap,String returnChannel,Connection conn) throws Exception
	{
		// Uses the same selection as BatchPayAccSZ, but each row becomes a BillType "04" bill.
		// Only the bill insert and the ledger posting are queued per row, and ledger general is
		// opened with OpenUpdateLedgerGeneral alone.
		String sterm=DataConvert.toString(paraHashMap.get("Sterm"));//当前期次 
		String accountdate=DataConvert.toString(paraHashMap.get("ACCDATE")); //入账日期
		String tranSchannel=DataConvert.toString(paraHashMap.get("TranSchannel"));//交易渠道
		
		String sDate = DateTools.getStringDate(accountdate);
		
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		
		int num = 0;
		HashMap hmInput;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance Loan = new LoanBalance();
		
		backBill.OpenInsertBackBill(conn);
		status.OpenUpdateSql(conn);
		Loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement(
				"Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		PreparedStatement psLedger = conn.prepareStatement(
		 "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
		 + "and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') "
		 + "and ls.sterm=? and ls.putoutno=?  ");

		psLedger.setString(1, sterm);
		psLedger.setString(2, putoutNo);
		
		ResultSet rspsLedger= psLedger.executeQuery();
		
		try {
		
		while(rspsLedger.next()){
			String putoutno = rspsLedger.getString("PutOutNo");
			ps.setString(1,putoutno);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				Loan.SetLoanBalance(rs);
			}
			rs.close();
			
			maxNo +=1;
			String sBillNo = sDate + NumberTools.lPad(maxNo, 8, '0');
			String sSerialNo = sTransNo + sBillNo;
		
			hmInput = new HashMap();
			hmInput=SetInputPara(hmInput,"BillNo",sBillNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID());
			
			hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod());
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillType","04");//irr
			hmInput=SetInputPara(hmInput,"AccDate",accountdate);
			hmInput=SetInputPara(hmInput,"DeductType","B");
			hmInput=SetInputPara(hmInput,"PutOutNo",putoutno);
			hmInput=SetInputPara(hmInput,"STerm",rspsLedger.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"AheadNum",rspsLedger.getInt("AheadNum"));
			hmInput=SetInputPara(hmInput,"PayDate",rspsLedger.getString("PayDate"));
			hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency());
			hmInput=SetInputPara(hmInput,"BankCodeNo",Loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
			hmInput=SetInputPara(hmInput,"SendDate",StringFunction.getTodayNow());

			hmInput=SetInputPara(hmInput,"dcPayCorp",rspsLedger.getDouble("dcPayCorp")); 
			hmInput=SetInputPara(hmInput,"dcActualCorp",rspsLedger.getDouble("dcActualCorp")); 
			hmInput=SetInputPara(hmInput,"dcPayInte",rspsLedger.getDouble("dcPayInte")); 
			hmInput=SetInputPara(hmInput,"dcActualInte",rspsLedger.getDouble("dcActualInte")); 
			hmInput=SetInputPara(hmInput,"dcPayInnerFine",rspsLedger.getDouble("dcPayInnerFine")); 
			hmInput=SetInputPara(hmInput,"dcActualInnerFine",rspsLedger.getDouble("dcActualInnerFine")); 
			hmInput=SetInputPara(hmInput,"dcPayOutFine",rspsLedger.getDouble("dcPayOutFine")); 
			hmInput=SetInputPara(hmInput,"dcActualOutFine",rspsLedger.getDouble("dcActualOutFine")); 
			hmInput=SetInputPara(hmInput,"dcPayDate",rspsLedger.getString("dcPayDate")); 
			hmInput=SetInputPara(hmInput,"dcStatus",rspsLedger.getString("dcStatus")); 
			hmInput=SetInputPara(hmInput,"TranSchannel",tranSchannel);//入账渠道
			
			// PayCorpInte is dcPayCorp plus dcPayInte, e.g. 800 + 40 = 840.
			hmInput=SetInputPara(hmInput,"PayCorpInte",rspsLedger.getDouble("dcPayCorp")+rspsLedger.getDouble("dcPayInte"));
			
			CalcLoanPay loanpay=new CalcLoanPay();
			loanpay.CalcBackBill(hmInput, backBill);
			
			LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",Loan).
					register("BackBill", backBill));
			backBill.InsertBackBill();
			
			num ++;
			
			if(num>=500){
				num=0;
				backBill.executeBatch();
				status.executeBatch();
				Loan.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				conn.commit();
			}
		}
			backBill.executeBatch();
			status.executeBatch();
			Loan.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();
			
			backBill.close();
			status.close();
			Loan.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rspsLedger.close();
			ps.close();
			psLedger.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	//批量平台费摊销入账
	public void BatchPayAvgLF(String sTransNo, String accountdate,Connection conn) throws Exception
	{
		// Posts deferred-fee amortisation for each schedule row due the day after accountdate. A
		// row qualifies when it is not paid off and has no posted (BillStatus '1') type '02' bill
		// for its term. Each row gets a BillType "02" bill, and the batches are committed every
		// 500 rows read and at the end.
		String sAccDate = accountdate;
		String sDate = DateTools.getStringDate(accountdate);
		// payDate is the day after accountdate. It selects the rows and is also the end of each
		// loan's day count.
		String payDate = DateTools.getRelativeDate(accountdate, "D", 1);
		
		int numTemp = 0;
		HashMap hmInput;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance Loan = new LoanBalance();
		
		backBill.OpenInsertBackBill(conn);
		status.OpenUpdateSql(conn);
		Loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		//借据最小的还款日
    	String agvFeeSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+ StringEscapeUtils.escapeSql(payDate)+"' ";
	
    	PreparedStatement psLedger = conn.prepareStatement(
    		"select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,"
		  + "ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? " 
		  +"and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm " 
		  +" and putoutno=ls.putoutno)   ");
    	
    	psLedger.setString(1, payDate);
		ResultSet rspsLedger= psLedger.executeQuery();
		
		GetLedgerDetailList LedgerDetailList=new GetLedgerDetailList();
		
		try {
		
		while(rspsLedger.next()){
			
			numTemp +=1;
			//获取借据最小还款日 
	    	String payDate1= "";
	    	PreparedStatement ag = conn.prepareStatement(agvFeeSql);
	 	    ag.setString(1,rspsLedger.getString("putoutno"));
	 	    ResultSet agg = ag.executeQuery();
	 	    if(agg.next()){
	 	    	payDate1 = DataConvert.toString(agg.getString("PayDate"));
	 	    } 
	 	    agg.close();
	 	    ag.close();
	 	    if(payDate1==""){
	 	    	payDate1 =  payDate;
	 	    }
	 	   
	 	    // days runs from the loan's earliest unsettled due date on or before payDate (or
	 	    // payDate itself when there is none) to payDate.
	 	    int days = DateTools.getDays(payDate1,payDate);
	 	    
			Loan.SetLoanBalance(rspsLedger.getString("putoutno"),conn);
	 	    
			String putOutNo = rspsLedger.getString("putoutno");
			rspsLedger.getString("bankcodeno");
			rspsLedger.getString("businesstype");
			rspsLedger.getString("orgid");
			
			int sterm = rspsLedger.getInt("sterm");
			int aheadNum =rspsLedger.getInt("aheadnum");
			rspsLedger.getDouble("cashflow");
			double feeDeferredValue=rspsLedger.getDouble("feedeferredvalue");
			double feeInte=rspsLedger.getDouble("feeinte");
			double confee=rspsLedger.getDouble("confee");
			double payInte=rspsLedger.getDouble("payinte");
			double payOverduecorp =rspsLedger.getDouble("payoverduecorp");
	    	 
			hmInput = new HashMap();
			
			hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID());
			hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod());
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillType","02");
			hmInput=SetInputPara(hmInput,"AccDate",sAccDate);
			hmInput=SetInputPara(hmInput,"DeductType","B");
			hmInput=SetInputPara(hmInput,"PutOutNo",putOutNo);
			hmInput=SetInputPara(hmInput,"STerm",sterm);
			hmInput=SetInputPara(hmInput,"AheadNum",aheadNum);
			hmInput=SetInputPara(hmInput,"PayDate",payDate);
			hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency());
			hmInput=SetInputPara(hmInput,"BankCodeNo",Loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
			hmInput=SetInputPara(hmInput,"SendDate",StringFunction.getTodayNow());
			hmInput=SetInputPara(hmInput,"MonyInte",com.velvora.account.util.NumberTools.round(feeDeferredValue,2)); //递延收益
			hmInput=SetInputPara(hmInput,"PayMonyInte",com.velvora.account.util.NumberTools.round(feeInte,2)); //递延利息
			hmInput=SetInputPara(hmInput,"ConFeeInte",com.velvora.account.util.NumberTools.round(confee,2)); // 延期费用 
			hmInput=SetInputPara(hmInput,"TopBusinessType",Loan.getTopBusinessType());
			
			// PayCorpInte is the row's payoverduecorp plus payinte for TransModle 2, 3 and 4, e.g.
			// 900 + 60 = 960, and 0 for any other mode.
			if("2".equals(Loan.getTransModle()) || "3".equals(Loan.getTransModle()) || "4".equals(Loan.getTransModle())){
				hmInput=SetInputPara(hmInput,"PayCorpInte",payOverduecorp+payInte);
	    	}else{
	    		hmInput=SetInputPara(hmInput,"PayCorpInte",0);
	    	}
			
			// The bill number is derived from transaction, date and loan rather than drawn from a
			// sequence; SerialNo prefixes the transaction number once more.
			String sBillNo = sTransNo + sDate + Loan.getPutOutNo();
			String sSerialNo = sTransNo + sBillNo;
			hmInput=SetInputPara(hmInput,"BillNo",sBillNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			
			// CalcBackBill reads hmInput before the threshold test, so the bill keeps the full
			// deferred amounts. Only LedgerDeal sees the zeros when days exceeds the bank's
			// getNotCalInte value.
			new CalcLoanPay().CalcBackBill(hmInput, backBill);
			//超过不计息天数时不摊销递延费用
			if(days > LedgerDetailList.getNotCalInte(Loan.getBankCodeNo(),conn)){
				hmInput=SetInputPara(hmInput,"MonyInte",0);
				hmInput=SetInputPara(hmInput,"PayMonyInte",0);
				hmInput=SetInputPara(hmInput,"ConFeeInte",0);
			}
			LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",Loan).
					register("BackBill", backBill));
			backBill.InsertBackBill();
			
			// numTemp counts every row read, so a commit falls after every 500 rows.
			if(numTemp%500==0){
				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				conn.commit();
				System.out.println("已处理"+numTemp+"笔");
			}
		}
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();
			backBill.close();
			status.close();
			Loan.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rspsLedger.close();
			psLedger.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	//批量偿还剩余金额
	public void BatchPayAcc2(String sBankCodeNo, String sTransNo, String sBillNo,String accountdate,Connection conn) throws Exception
	{
		// Posts one unposted bill sBillNo, of a loan under bank code sBankCodeNo, onto its own
		// bill row, schedule row, loan balance and ledger. It runs the same duplicate check as
		// HandPayAcc first. Transaction 2401 then runs CalcLoanPay2.LoanBackStatus. It neither
		// commits nor rolls back.
		String sSerialNo="";
		
		HashMap hmInput;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance Loan = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		
		backBill.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		Loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// The join on Loan_Balance hides a bill whose loan has another bank code; that case posts
		// nothing.
		PreparedStatement ps = conn.prepareStatement(
		 "Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,"+
		 "bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,"+
		 "bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,"+
		 "bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,"+
		 "bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney"+ 
		 " FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		ps.setString(1,sBankCodeNo);
		ps.setString(2,sBillNo);
		
		ResultSet rspsLedger= ps.executeQuery();
		if(rspsLedger.next()){
			if (check(rspsLedger.getString("PutOutNo"),rspsLedger.getInt("STerm"),rspsLedger.getInt("AheadNum"),
					rspsLedger.getDouble("ActualOverdueCorp"),rspsLedger.getDouble("ActualInte"),
					rspsLedger.getDouble("ActualInnerInte"),rspsLedger.getDouble("ActualOutInte"),
					rspsLedger.getDouble("ActualInnerInteFine"),rspsLedger.getDouble("ActualOutInteFine"),conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			sSerialNo =sTransNo + sBillNo;
			hmInput = new HashMap();
			hmInput=SetInputPara(hmInput,"TransNo",sTransNo);
			hmInput=SetInputPara(hmInput,"BillNo",sBillNo);
			hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo);
			hmInput=SetInputPara(hmInput,"AccDate",rspsLedger.getString("AccDate"));
			hmInput=SetInputPara(hmInput,"DeductType","S");
			hmInput=SetInputPara(hmInput,"PutOutNo",rspsLedger.getString("PutOutNo"));
			hmInput=SetInputPara(hmInput,"STerm",rspsLedger.getInt("STerm"));
			hmInput=SetInputPara(hmInput,"AheadNum",rspsLedger.getInt("AheadNum"));
			hmInput=SetInputPara(hmInput,"BillType",rspsLedger.getString("BillType"));
			hmInput=SetInputPara(hmInput,"PayDate",rspsLedger.getString("PayDate"));
			
			Loan.SetLoanBalance(getStringInputPara(hmInput,"PutOutNo"),conn);
			
			hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency());
			hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID());
			hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
			hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
			hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod());
			
			hmInput=SetInputPara(hmInput,"PayInte",rspsLedger.getDouble("PayInte"));
			hmInput=SetInputPara(hmInput,"ActualInte",rspsLedger.getDouble("ActualInte"));
			hmInput=SetInputPara(hmInput,"PayInnerInte",rspsLedger.getDouble("PayInnerInte"));
			hmInput=SetInputPara(hmInput,"ActualInnerInte",rspsLedger.getDouble("ActualInnerInte"));
			hmInput=SetInputPara(hmInput,"PayOutInte",rspsLedger.getDouble("PayOutInte"));
			hmInput=SetInputPara(hmInput,"ActualOutInte",rspsLedger.getDouble("ActualOutInte"));
			hmInput=SetInputPara(hmInput,"PayOverdueCorp",rspsLedger.getDouble("PayOverdueCorp"));
			hmInput=SetInputPara(hmInput,"ActualOverdueCorp",rspsLedger.getDouble("ActualOverdueCorp"));
			hmInput=SetInputPara(hmInput,"PayInnerInteFine",rspsLedger.getDouble("PayInnerInteFine"));
			hmInput=SetInputPara(hmInput,"ActualInnerInteFine",rspsLedger.getDouble("ActualInnerInteFine"));
			hmInput=SetInputPara(hmInput,"PayOutInteFine",rspsLedger.getDouble("PayOutInteFine"));
			hmInput=SetInputPara(hmInput,"ActualOutInteFine",rspsLedger.getDouble("ActualOutInteFine"));
			hmInput=SetInputPara(hmInput,"PayAmount1",rspsLedger.getDouble("PayAmount1"));
			hmInput=SetInputPara(hmInput,"ActualPayAmount1",rspsLedger.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney both take the loan's PayMoney, not the bill's columns.
			hmInput=SetInputPara(hmInput,"PayMoney",Loan.getPayMoney());
			hmInput=SetInputPara(hmInput,"ActualPayMoney",Loan.getPayMoney());
			hmInput=SetInputPara(hmInput,"TopBusinessType",Loan.getTopBusinessType());
			hmInput=SetInputPara(hmInput,"BankCodeNo",Loan.getBankCodeNo());
			hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
			
			CalcLoanPay loanpay=new CalcLoanPay();
			loanpay.CalcBackBill(hmInput, backBill);
			loanpay.CalcLoanBackStatus(hmInput,status);
			loanpay.CalcLoanBalance(hmInput, Loan);
			status.UpdateSql();
			backBill.UpdateBackBill();
			Loan.UpdateLoanBalance();
			LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",Loan).
                  register("BackBill", backBill));
			backBill.executeBatch();
			status.executeBatch();
			Loan.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//更新借据信息
			UpdateLedgerGeneral UpdateLedgerGeneral=new UpdateLedgerGeneral();
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmInput, "PutOutNo"),conn);
			if(sTransNo.equals("2401")){//处理全额实还 清空平台相关费用数据
				new CalcLoanPay2().LoanBackStatus(hmInput,conn);
			}
		}
        	
		backBill.close();
		status.close();
		Loan.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rspsLedger!=null)rspsLedger.close();
		if(ps!=null)ps.close();
	}
	
	/**
	 * Applies what is left of each GJJ_CTOB payment recorded on accountdate for loan types '01'
	 * and '03'. The money goes to the matched loan's unsettled schedule rows due on or before its
	 * CalcDayInteDate, in term order, with one BillType "22" bill per row touched and
	 * ReturnChannel "30". The amount used is added to the record's useAmt. Batches are executed
	 * and committed every 500 payment records and at the end.
	 */
	public void BatchRushPayAcc(String sTransNo, String accountdate,Connection conn) throws Exception
	{
		String sDate = DateTools.getStringDate(accountdate);
		
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		
		String sputOutNoTemp="";
		
		double dbPayAmount = 0d;
		ArrayList<String> serialNoAL = new ArrayList();
		
		int num = 0;
		HashMap hmInput;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBill2 = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance Loan = new LoanBalance();
		
		backBill.OpenInsertBackBill(conn);
		backBill2.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		Loan.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement(
				"Select *  From Loan_Balance Where PutOutNo = ?");
		// psUpdate adds the applied amount to useAmt, with nvl treating a missing useAmt as 0. The
		// update is batched and executed with the chunk.
		PreparedStatement psUpdate = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		PreparedStatement psLedger = conn.prepareStatement
				(
			"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"+
			"ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,"+
			"ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  "+
			"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,"+
			"lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,"+
			"ls.PayOverDueCorpInte as OverDueInte  "+
			"from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' "+
			"and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum "
				);
		
		// A payment record is matched to a loan through the database functions getLoanNo and
		// getGjjLoanNo in two variants joined by union all, so it appears once per variant that
		// matches. PayAmt here is the remainder, PayAmt minus useAmt.
		PreparedStatement psGJJ = conn.prepareStatement(
					"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  "+
					"From GJJ_CTOB GC,LOAN_BALANCE LB  "+
					"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  "+
					"and GC.InputDate = ? and GC.LoanType in('01','03') "+
					"union all  "+
					"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  "+
					"From GJJ_CTOB GC,LOAN_BALANCE LB  "+
					"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  "+
					"and GC.InputDate = ? and GC.LoanType in('01','03')"
				);

		psGJJ.setString(1,accountdate);
		psGJJ.setString(2,accountdate);
		
		ResultSet rspsGJJ= psGJJ.executeQuery();
		
		try {
		
		while(rspsGJJ.next()){
			
			String sputOutNo = rspsGJJ.getString("PutOutNo");
			if(sputOutNoTemp.equals("") || !sputOutNoTemp.equals(sputOutNo)){
				ps.setString(1,sputOutNo);
				ResultSet rs = ps.executeQuery();
				if(rs.next()){
					Loan.SetLoanBalance(rs);
				}
				rs.close();
				sputOutNoTemp=sputOutNo;
			}
			dbPayAmount = rspsGJJ.getDouble("PayAmt");
			
			// Records with nothing left are skipped, with no bill and no useAmt update.
			if(dbPayAmount<=0){
				continue;
			}
			
			psLedger.setString(1, sputOutNo);
			ResultSet rspsLedger= psLedger.executeQuery();
			
			// Rows are consumed in term order until the payment is used up. next() runs before the
			// amount test, so the loop ends on whichever comes first.
			while(rspsLedger.next()&&dbPayAmount!=0){
					
				double dbCurrentCorp=rspsLedger.getDouble("PayCurrentCorp")-rspsLedger.getDouble("ActualCurrentCorp");
				double dbDefaultCorp=rspsLedger.getDouble("PayDefaultCorp")-rspsLedger.getDouble("ActualDefaultCorp");
				double dbOverDueCorp=rspsLedger.getDouble("PayOverdueCorp")-rspsLedger.getDouble("ActualOverdueCorp");
				double dbInte=rspsLedger.getDouble("PayInte")-rspsLedger.getDouble("ActualInte");
				double dbInnerInte=rspsLedger.getDouble("PayInnerInte")-rspsLedger.getDouble("ActualInnerInte");
				double dbOutInte=rspsLedger.getDouble("PayOutInte")-rspsLedger.getDouble("ActualOutInte");
				double dbInnerInteFine=rspsLedger.getDouble("PayInnerInteFine")-rspsLedger.getDouble("ActualInnerInteFine");
				double dbOutInteFine=rspsLedger.getDouble("PayOutInteFine")-rspsLedger.getDouble("ActualOutInteFine");
				
				// Each outstanding part takes what it is owed while money remains. The first part
				// the money cannot cover takes the rest and sets the payment to 0, so later parts
				// of the row get 0. The order is outer fine, inner fine, outer interest, inner
				// interest, interest, overdue, default and current principal. Example: 100 against
				// outer fine 10, interest 30 and overdue principal 200 applies 10, 30 and 60.
				if(dbPayAmount>dbOutInteFine){
					dbPayAmount-=dbOutInteFine;
				}else{
					dbOutInteFine=dbPayAmount;
					dbPayAmount=0d;
				}
				
				if(dbPayAmount>dbInnerInteFine){
					dbPayAmount-=dbInnerInteFine;
				}else{
					dbInnerInteFine=dbPayAmount;
					dbPayAmount=0d;
				}
				
				if(dbPayAmount>dbOutInte){
					dbPayAmount-=dbOutInte;
				}else{
					dbOutInte=dbPayAmount;
					dbPayAmount=0d;
				}
				
				if(dbPayAmount>dbInnerInte){
					dbPayAmount-=dbInnerInte;
				}else{
					dbInnerInte=dbPayAmount;
					dbPayAmount=0d;
				}
				
				if(dbPayAmount>dbInte){
					dbPayAmount-=dbInte;
				}else{
					dbInte=dbPayAmount;
					dbPayAmount=0d;
				}
				
				if(dbPayAmount>dbOverDueCorp){
					dbPayAmount-=dbOverDueCorp;
				}else{
					dbOverDueCorp=dbPayAmount;
					dbPayAmount=0d;
				}
				
				if(dbPayAmount>dbDefaultCorp){
					dbPayAmount-=dbDefaultCorp;
				}else{
					dbDefaultCorp=dbPayAmount;
					dbPayAmount=0d;
				}
				
				if(dbPayAmount>dbCurrentCorp){
					dbPayAmount-=dbCurrentCorp;
				}else{
					dbCurrentCorp=dbPayAmount;
					dbPayAmount=0d;
				}
								
				hmInput = new HashMap();
				maxNo +=1;
				String sBillNo = sDate + NumberTools.lPad(maxNo, 8, '0');
				String sSerialNo = sTransNo + sBillNo;
						
				hmInput=SetInputPara(hmInput,"LoanTerm",Loan.getLoanTerm());
				hmInput=SetInputPara(hmInput,"BusinessType",Loan.getBusinessType());
				hmInput=SetInputPara(hmInput,"PayCurrentCorp",rspsLedger.getDouble("PayCurrentCorp"),false);
				hmInput=SetInputPara(hmInput,"PayInte",rspsLedger.getDouble("PayInte"));
				hmInput=SetInputPara(hmInput,"ActualCurrentCorp",NumberTools.round(dbCurrentCorp, 2),false);
				hmInput=SetInputPara(hmInput,"ActualInte",NumberTools.round(dbInte, 2));
				hmInput=SetInputPara(hmInput,"PayDefaultCorp",rspsLedger.getDouble("PayDefaultCorp"),false);
				hmInput=SetInputPara(hmInput,"PayInnerInte",rspsLedger.getDouble("PayInnerInte"),false);
				hmInput=SetInputPara(hmInput,"ActualDefaultCorp",NumberTools.round(dbDefaultCorp, 2),false);
				hmInput=SetInputPara(hmInput,"ActualInnerInte",NumberTools.round(dbInnerInte, 2));
				hmInput=SetInputPara(hmInput,"PayOverdueCorp",rspsLedger.getDouble("PayOverdueCorp"),false);
				hmInput=SetInputPara(hmInput,"PayOutInte",rspsLedger.getDouble("PayOutInte"),false);
				hmInput=SetInputPara(hmInput,"ActualOverdueCorp",NumberTools.round(dbOverDueCorp, 2));
				hmInput=SetInputPara(hmInput,"ActualOutInte",NumberTools.round(dbOutInte, 2));
				hmInput=SetInputPara(hmInput,"PayInnerInteFine",rspsLedger.getDouble("PayInnerInteFine"),false);
				hmInput=SetInputPara(hmInput,"PayOutInteFine",rspsLedger.getDouble("PayOutInteFine"),false);
				hmInput=SetInputPara(hmInput,"ActualInnerInteFine",NumberTools.round(dbInnerInteFine, 2));
				hmInput=SetInputPara(hmInput,"ActualOutInteFine",NumberTools.round(dbOutInteFine, 2));
				hmInput=SetInputPara(hmInput,"OrgID",Loan.getOrgID(),false);
				hmInput=SetInputPara(hmInput,"GracePeriod",Loan.getGracePeriod(),false);
				
				hmInput=SetInputPara(hmInput,"TransNo",sTransNo,false);
				hmInput=SetInputPara(hmInput,"BillNo",sBillNo,false);
				hmInput=SetInputPara(hmInput,"SerialNo",sSerialNo,false);
				hmInput=SetInputPara(hmInput,"BillType","22",false);
				hmInput=SetInputPara(hmInput,"AccountFlag","0",false);
				hmInput=SetInputPara(hmInput,"AccDate",accountdate,false);
				hmInput=SetInputPara(hmInput,"DeductType","B",false);
				hmInput=SetInputPara(hmInput,"ReturnChannel","30",false);
				hmInput=SetInputPara(hmInput,"PutOutNo",sputOutNo,false);
				hmInput=SetInputPara(hmInput,"STerm",rspsLedger.getInt("STerm"),false);
				hmInput=SetInputPara(hmInput,"AheadNum",rspsLedger.getInt("AheadNum"),false);
				hmInput=SetInputPara(hmInput,"PayDate",rspsLedger.getString("PayDate"),false);
				hmInput=SetInputPara(hmInput,"Currency",Loan.getCurrency(),false);
				hmInput=SetInputPara(hmInput,"DeductAccNo",rspsLedger.getString("DeductAccNo"),false);
				hmInput=SetInputPara(hmInput,"DeductAccNo1",rspsLedger.getString("DeductAccNo1"),false);
				hmInput=SetInputPara(hmInput,"DeductAccNo2",rspsLedger.getString("DeductAccNo2"),false);
				hmInput=SetInputPara(hmInput,"LoanBalance",Loan.getNormalBalance()+Loan.getOverDueBalance(),false);
				hmInput=SetInputPara(hmInput,"OverDueInte",rspsLedger.getDouble("OverDueInte"),false);
				hmInput=SetInputPara(hmInput,"BusinessSubType",Loan.getBusinessSubType());
				hmInput=SetInputPara(hmInput,"CustomerType",Loan.getCustomerType());
				
				// BankFlag is "0" for an empty, null or "PAB" flag and "1" for "SDB"; any other
				// flag leaves the key unset.
				if("".equals(Loan.getBankFlag()) || Loan.getBankFlag() == null || "PAB".equals(Loan.getBankFlag())){
					hmInput=SetInputPara(hmInput,"BankFlag","0");
				}else if(Loan.getBankFlag().equals("SDB")){
					hmInput=SetInputPara(hmInput,"BankFlag","1");
				}
				
				CalcLoanPay loanpay=new CalcLoanPay();
				loanpay.CalcBackBill(hmInput, backBill);
				loanpay.CalcLoanBackStatus(hmInput,status);
				loanpay.CalcLoanBalance(hmInput, Loan);
				
				//记账只按本金、利息处理
				hmInput=SetInputPara(hmInput,"ActualOverdueCorp",NumberTools.round(dbOverDueCorp, 2));
				hmInput=SetInputPara(hmInput,"ActualInte",NumberTools.round(0-dbOverDueCorp, 2));
				hmInput=SetInputPara(hmInput,"ActualInnerInteFine",0.00d);
				hmInput=SetInputPara(hmInput,"ActualOutInteFine",0.00d);
				hmInput=SetInputPara(hmInput,"ActualOutInte",0.00d);
				hmInput=SetInputPara(hmInput,"ActualInnerInte",0.00d);
				
				LedgerDeal(ledgerDetail,ledgerGeneral,hmInput,this.register("LoanBalance",Loan).
						register("BackBill", backBill));

				backBill.InsertBackBill();
				status.UpdateSql();
				serialNoAL.add(sBillNo);
			}
			rspsLedger.close();
				
			// The loan update is queued once per payment record, after all its rows, so it carries
			// every row's effect on the in-memory loan.
			Loan.UpdateLoanBalance();
			// useAmt grows by the amount actually applied: PayAmt 1000 with 150 left over adds
			// 850.
			psUpdate.setDouble(1, rspsGJJ.getDouble("PayAmt")-dbPayAmount);
			psUpdate.setString(2, rspsGJJ.getString("LoanNo"));
			psUpdate.addBatch();
			
			num ++;
			
			// num counts payment records, not bills, so one chunk can hold more than 500 bills.
			if(num>=500){
				num=0;
				backBill.executeBatch();
				status.executeBatch();
				Loan.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				psUpdate.executeBatch();
				//更新错扣状态为入账
				backBill2.batchUpdateInteFine(serialNoAL, conn);
				conn.commit();
				serialNoAL.clear();
			}
		}
			// The final chunk, including the pending useAmt updates and the batchUpdateInteFine
			// call, is executed and committed even when no record was read.
			backBill.executeBatch();
			status.executeBatch();
			Loan.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			psUpdate.executeBatch();
			//更新错扣状态为入账
			backBill2.batchUpdateInteFine(serialNoAL, conn);
			serialNoAL.clear();
			conn.commit();
			
			backBill.close();
			backBill2.close();
			status.close();
			Loan.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rspsGJJ.close();
			ps.close();
			psGJJ.close();
			psLedger.close();
			psUpdate.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
}
