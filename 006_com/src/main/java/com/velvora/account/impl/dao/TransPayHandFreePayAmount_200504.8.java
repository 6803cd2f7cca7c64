package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts loan repayments. BatchPayAcc2 books one existing repayment bill. BatchRushPayAcc spreads
 * the day's GJJ_CTOB deductions over unpaid periods and creates one bill per period touched.
 */
public class TransPayHandFreePayAmount_200504 extends TransProvider implements TransactionImpl{
	
	/**
	 * Books one pending bill (BillStatus '0') of the given org. If no such bill exists, nothing is
	 * written. The method never commits, so the caller owns the transaction on conn2.
	 */
	public void BatchPayAcc2(String sOrgID,String sTransNo,String sBillNo,String sUserID,Connection conn2) throws Exception{
		String sPutOutNo = "",sSerialNo = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn2);
		loanBackStatus.OpenUpdateSql(conn2);
		loanBalance.OpenUpdateLoanBalance(conn2);
		ledgerDetail.OpenInsertLedgerDetail(conn2);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn2);
		PreparedStatement psCheckback_Bill = conn2.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		psCheckback_Bill.setString(1, sOrgID);
		psCheckback_Bill.setString(2, sBillNo);
		ResultSet rsCheckback_Bill = psCheckback_Bill.executeQuery();
		// Only the first matching row is processed.
		if(rsCheckback_Bill.next()){
			// When check reports a problem, the call throws before any statement is queued, so
			// nothing for this bill is written. The message points to a duplicate bill.
			if(check(rsCheckback_Bill.getString("PutOutNo"),rsCheckback_Bill.getInt("STerm"),rsCheckback_Bill.getInt("AheadNum"),rsCheckback_Bill.getDouble("ActualOverdueCorp"),rsCheckback_Bill.getDouble("ActualInte"),rsCheckback_Bill.getDouble("ActualInnerInte"),rsCheckback_Bill.getDouble("ActualOutInte"),rsCheckback_Bill.getDouble("ActualInnerInteFine"),rsCheckback_Bill.getDouble("ActualOutInteFine"),conn2)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			else{
				// The serial number is the transaction number followed by the bill number, e.g.
				// "2401" and bill B give "2401B".
				sSerialNo = sTransNo + sBillNo;
				HashMap InputParameter=new HashMap();		//定义输入参数
				//传入基本信息参数；
				InputParameter=SetInputPara(InputParameter,"TransNo",sTransNo);
				InputParameter=SetInputPara(InputParameter,"BillNo",sBillNo);
				InputParameter=SetInputPara(InputParameter,"SerialNo",sSerialNo);
				InputParameter=SetInputPara(InputParameter,"AccDate",rsCheckback_Bill.getString("AccDate"));	
				InputParameter=SetInputPara(InputParameter,"DeductType","S");
				InputParameter=SetInputPara(InputParameter,"PutOutNo",rsCheckback_Bill.getString("PutOutNo"));	
				InputParameter=SetInputPara(InputParameter,"STerm",rsCheckback_Bill.getInt("STerm"));
				InputParameter=SetInputPara(InputParameter,"AheadNum",rsCheckback_Bill.getInt("AheadNum"));	
				InputParameter=SetInputPara(InputParameter,"BillType",rsCheckback_Bill.getString("BillType"));	
				InputParameter=SetInputPara(InputParameter,"PayDate",rsCheckback_Bill.getString("PayDate"));	
				
				sPutOutNo = (String) getStringInputPara(InputParameter,"PutOutNo");
				// The loan must be loaded before its currency, org and product fields are read
				// below.
				loanBalance.SetLoanBalance(sPutOutNo, conn2);
				InputParameter=SetInputPara(InputParameter,"Currency",loanBalance.getCurrency());
				InputParameter=SetInputPara(InputParameter,"OrgID",loanBalance.getOrgID());
				InputParameter=SetInputPara(InputParameter,"LoanTerm",loanBalance.getLoanTerm());
				InputParameter=SetInputPara(InputParameter,"BusinessType",loanBalance.getBusinessType());
				InputParameter=SetInputPara(InputParameter,"GracePeriod",loanBalance.getGracePeriod());
				InputParameter=SetInputPara(InputParameter,"PayInte",rsCheckback_Bill.getDouble("PayInte"));
				InputParameter=SetInputPara(InputParameter,"ActualInte",rsCheckback_Bill.getDouble("ActualInte"));
				InputParameter=SetInputPara(InputParameter,"PayInnerInte",rsCheckback_Bill.getDouble("PayInnerInte"));
				InputParameter=SetInputPara(InputParameter,"ActualInnerInte",rsCheckback_Bill.getDouble("ActualInnerInte"));
				InputParameter=SetInputPara(InputParameter,"PayOutInte",rsCheckback_Bill.getDouble("PayOutInte"));
				InputParameter=SetInputPara(InputParameter,"ActualOutInte",rsCheckback_Bill.getDouble("ActualOutInte"));
				InputParameter=SetInputPara(InputParameter,"PayOverdueCorp",rsCheckback_Bill.getDouble("PayOverdueCorp"));
				InputParameter=SetInputPara(InputParameter,"ActualOverdueCorp",rsCheckback_Bill.getDouble("ActualOverdueCorp"));
				InputParameter=SetInputPara(InputParameter,"PayInnerInteFine",rsCheckback_Bill.getDouble("PayInnerInteFine"));
				InputParameter=SetInputPara(InputParameter,"ActualInnerInteFine",rsCheckback_Bill.getDouble("ActualInnerInteFine"));
				InputParameter=SetInputPara(InputParameter,"PayOutInteFine",rsCheckback_Bill.getDouble("PayOutInteFine"));
				InputParameter=SetInputPara(InputParameter,"ActualOutInteFine",rsCheckback_Bill.getDouble("ActualOutInteFine"));
				InputParameter=SetInputPara(InputParameter,"PayAmount1",rsCheckback_Bill.getDouble("PayAmount1"));
				InputParameter=SetInputPara(InputParameter,"ActualPayAmount1",rsCheckback_Bill.getDouble("ActualPayAmount1"));
				InputParameter=SetInputPara(InputParameter,"PayMoney",loanBalance.getPayMoney());
				InputParameter=SetInputPara(InputParameter,"ActualPayMoney",loanBalance.getPayMoney());
				InputParameter=SetInputPara(InputParameter,"TopBusinessType",loanBalance.getTopBusinessType());
				InputParameter=SetInputPara(InputParameter,"BankCodeNo",loanBalance.getBankCodeNo());
				InputParameter=SetInputPara(InputParameter,"CustomerType",loanBalance.getCustomerType());	
				
				// The Calc steps fill the bill, status and balance objects from InputParameter, so
				// they must run before the Update calls and LedgerDeal.
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(InputParameter, backBill);
				calcLoanPay.CalcLoanBackStatus(InputParameter, loanBackStatus);
				calcLoanPay.CalcLoanBalance(InputParameter, loanBalance);
				loanBackStatus.UpdateSql();
				backBill.UpdateBackBill();
				loanBalance.UpdateLoanBalance();
				LedgerDeal(ledgerDetail, ledgerGeneral, InputParameter, register("LoanBalance",loanBalance).register("BackBill",backBill));	
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				// This runs after all batches are executed, so the general-ledger pass on conn2
				// follows the rows written for this bill.
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral((String) getStringInputPara(InputParameter,"PutOutNo"), conn2);	
				// Only transaction "2401" gets the extra back-status step, after the ledger totals
				// are handled.
				if(sTransNo.equals("2401")){
					CalcLoanPay2 loanPay2 = new CalcLoanPay2();
					loanPay2.LoanBackStatus(InputParameter, conn2);
				}
			}
		}	
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rsCheckback_Bill!=null)	rsCheckback_Bill.close();
		if(psCheckback_Bill!=null)	psCheckback_Bill.close();
	}
	
	/**
	 * Allocates each GJJ_CTOB deduction for sAccDate to the loan's unpaid periods. It commits
	 * every 500 deduction rows and again at the end, so cn must have auto-commit off.
	 */
	public void BatchRushPayAcc(String sTransNo,String sAccDate,Connection cn) throws Exception{
		String sCertID = "",sLoanNo = "",sBillNo = "",sCurrentBillNo = "";
		String sPutOutNo = "",sSerialNo = "";
		int iMaxNo = 0;
		double dPayAmt = 0.0;
		
		String sDate = DateTools.getStringDate(sAccDate);
		// New bill numbers are sDate plus an 8-digit zero-padded counter that continues from the
		// current maximum. With iMaxNo 41, the next bill is sDate + "00000042".
		iMaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",sDate,8,cn);
		ArrayList billnolist = new ArrayList();
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		// backBill inserts the new bills, and backBill1 updates fines on those bills after they
		// are written.
		BackBill backBill1 = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(cn);
		backBill1.OpenUpdateBackBill(cn);
		loanBackStatus.OpenUpdateSql(cn);
		loanBalance.OpenUpdateLoanBalance(cn);
		ledgerDetail.OpenInsertLedgerDetail(cn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(cn);
		
		//查询贷款信息
		PreparedStatement psLoanBalance = cn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?"); 
		PreparedStatement psUseAmt = cn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		PreparedStatement psLoanBackStatus = cn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,"
											  +"  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,"
											  +"  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "
											  +" from LOANBACK_STATUS ls,LOAN_BALANCE lb "
											  +" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "
											  +" and ls.PayDate <= lb.CalcDayInteDate "
											  +" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		
		// Each row pairs a deduction with a loan through either of two loan-number forms. PayAmt
		// is what remains after the useAmt recorded by earlier runs.
		PreparedStatement psDeductLoan =  cn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB "
				  									   +" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
				  									   +" and GC.InputDate = ? and GC.LoanType in('01','03') "
				  									   +"union all "
				  									   +" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB "
				  									   +" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
				  									   +" and GC.InputDate = ? and GC.LoanType in('01','03')");
		psDeductLoan.setString(1, sAccDate);
		psDeductLoan.setString(2, sAccDate);
		ResultSet rs = psDeductLoan.executeQuery();
		int num = 0;
		try{
			while(rs.next()){
				sPutOutNo = rs.getString("PutOutNo");
				// sCurrentBillNo holds the last put-out number. The balance is reloaded only when
				// that number changes, so consecutive rows for one loan share the same in-memory
				// balance.
				if(sCurrentBillNo.equals("") || !sCurrentBillNo.equals(sPutOutNo)){
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rs_LoanBalance = psLoanBalance.executeQuery();
					if(rs_LoanBalance.next()){
						loanBalance.SetLoanBalance(rs_LoanBalance);
					}
					rs_LoanBalance.close();
					sCurrentBillNo = sPutOutNo;
				}
				dPayAmt = rs.getDouble("PayAmt");
//				如果dPayAmt-useAmt小于等于零，那么就不做任何操作。
				if(dPayAmt<=0.0){
					// Skipped rows leave useAmt unchanged and do not count toward the 500-row
					// batch.
					continue;
				}
				psLoanBackStatus.setString(1, sPutOutNo);
				ResultSet rsLoanBackStatus = psLoanBackStatus.executeQuery();
				// Periods come oldest first by Sterm and AheadNum, and only those due by
				// CalcDayInteDate. The loop stops once the amount is used up.
				while(rsLoanBackStatus.next() && dPayAmt!=0.0){
					//欠款本金合计
					double setCurrentCorp = rsLoanBackStatus.getDouble("PayCurrentCorp")-rsLoanBackStatus.getDouble("ActualCurrentCorp");	
					//拖欠本金合计
					double setDeCorp = rsLoanBackStatus.getDouble("PayDefaultCorp")-rsLoanBackStatus.getDouble("ActualDefaultCorp");	
					//逾期本金合计
					double setOverDueCorp = rsLoanBackStatus.getDouble("PayOverdueCorp")-rsLoanBackStatus.getDouble("ActualOverdueCorp");	
					//欠款正常利息
					double setCorpInteAggregate = rsLoanBackStatus.getDouble("PayInte")-rsLoanBackStatus.getDouble("ActualInte");	
					//欠款表内欠息
					double setInnerCorp = rsLoanBackStatus.getDouble("PayInnerInte")-rsLoanBackStatus.getDouble("ActualInnerInte");	
					//欠款表外欠息
					double setOutInteCorp = rsLoanBackStatus.getDouble("PayOutInte")-rsLoanBackStatus.getDouble("ActualOutInte");	
					//表内罚息
					double setInnerInte = rsLoanBackStatus.getDouble("PayInnerInteFine")-rsLoanBackStatus.getDouble("ActualInnerInteFine");	
					//表外罚息
					double setOutInte = rsLoanBackStatus.getDouble("PayOutInteFine")-rsLoanBackStatus.getDouble("ActualOutInteFine");	
					// Allocation order is setOutInte, setInnerInte, setOutInteCorp, setInnerCorp,
					// setCorpInteAggregate, setOverDueCorp, setDeCorp, then setCurrentCorp. Each
					// part takes the smaller of the remaining amount and what is owed, and once
					// the amount runs out every later part becomes 0. Example: 100 against fines
					// of 5 and 10, normal interest of 30 and current principal of 200 pays 5, 10,
					// 30 and 55 of principal, leaving 0.
					if(dPayAmt-setOutInte>0){
						dPayAmt = dPayAmt-setOutInte;
					}else{
						setOutInte = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setInnerInte>0){				
						dPayAmt = dPayAmt-setInnerInte;
					}else{
						setInnerInte = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setOutInteCorp>0){
						dPayAmt = dPayAmt-setOutInteCorp;
					}else{
						setOutInteCorp = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setInnerCorp>0){
						dPayAmt = dPayAmt-setInnerCorp;
					}else{
						setInnerCorp = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setCorpInteAggregate>0){
						dPayAmt = dPayAmt-setCorpInteAggregate;
					}else{
						setCorpInteAggregate = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setOverDueCorp>0){
						dPayAmt = dPayAmt-setOverDueCorp;
					}else{
						setOverDueCorp = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setDeCorp>0){
						dPayAmt = dPayAmt-setDeCorp;
					}else{
						setDeCorp = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setCurrentCorp>0){
						dPayAmt = dPayAmt-setCurrentCorp;
					}else{
						setCurrentCorp = dPayAmt;
						dPayAmt = 0;
					}
					
					HashMap InputParameter=new HashMap();
					// The counter advances for every period paid, so each period gets its own bill
					// number.
					iMaxNo += 1;

					sBillNo = sDate+NumberTools.lPad(iMaxNo, 8, '0');
					sSerialNo = sTransNo + sBillNo;
					// 输入参数信息
					InputParameter = SetInputPara(InputParameter,"LoanTerm",loanBalance.getLoanTerm());
					InputParameter = SetInputPara(InputParameter,"BusinessType",loanBalance.getBusinessType());
					InputParameter=SetInputPara(InputParameter,"PayCurrentCorp",rsLoanBackStatus.getDouble("PayCurrentCorp"),false);//正常本金
					InputParameter=SetInputPara(InputParameter,"PayInte",rsLoanBackStatus.getDouble("PayInte"));//正常利息	
					InputParameter=SetInputPara(InputParameter,"ActualCurrentCorp",NumberTools.round(setCurrentCorp,2),false);//还款正常本金
					InputParameter=SetInputPara(InputParameter,"ActualInte",NumberTools.round(setCorpInteAggregate,2));//还款正常利息
					InputParameter=SetInputPara(InputParameter,"PayDefaultCorp",rsLoanBackStatus.getDouble("PayDefaultCorp"),false);
					InputParameter=SetInputPara(InputParameter,"PayInnerInte",rsLoanBackStatus.getDouble("PayInnerInte"),false);//表内应还利息
					InputParameter=SetInputPara(InputParameter,"ActualDefaultCorp",NumberTools.round(setDeCorp,2),false);
					InputParameter=SetInputPara(InputParameter,"ActualInnerInte",NumberTools.round(setInnerCorp,2));//表内实还利息
					InputParameter=SetInputPara(InputParameter,"PayOverdueCorp",rsLoanBackStatus.getDouble("PayOverdueCorp"),false);//逾期本金		
					InputParameter=SetInputPara(InputParameter,"PayOutInte",rsLoanBackStatus.getDouble("PayOutInte"),false);//表外欠息
					InputParameter=SetInputPara(InputParameter,"ActualOverdueCorp",NumberTools.round(setOverDueCorp,2));//实还逾期本金
					InputParameter=SetInputPara(InputParameter,"ActualOutInte",NumberTools.round(setOutInteCorp,2));//实还表外还息
					InputParameter=SetInputPara(InputParameter,"PayInnerInteFine",rsLoanBackStatus.getDouble("PayInnerInteFine"),false);//表内罚息
					InputParameter=SetInputPara(InputParameter,"PayOutInteFine",rsLoanBackStatus.getDouble("PayOutInteFine"),false);//表外罚息
					InputParameter=SetInputPara(InputParameter,"ActualInnerInteFine",NumberTools.round(setInnerInte,2));//实还表内罚息
					InputParameter=SetInputPara(InputParameter,"ActualOutInteFine",NumberTools.round(setOutInte,2));//实还表外罚息
					InputParameter=SetInputPara(InputParameter,"OrgID",loanBalance.getOrgID(),false);
					InputParameter=SetInputPara(InputParameter,"GracePeriod",loanBalance.getGracePeriod(),false);
					InputParameter=SetInputPara(InputParameter,"TransNo",sTransNo,false);
					InputParameter=SetInputPara(InputParameter,"BillNo",sBillNo,false);
					InputParameter=SetInputPara(InputParameter,"SerialNo",sSerialNo,false);
					InputParameter=SetInputPara(InputParameter,"BillType","22",false);
					InputParameter=SetInputPara(InputParameter,"AccountFlag","0",false);
					InputParameter=SetInputPara(InputParameter,"AccDate",sAccDate,false);	
					InputParameter=SetInputPara(InputParameter,"DeductType","B",false);	//扣款类型
					InputParameter=SetInputPara(InputParameter,"ReturnChannel","30",false);	//还款渠道
					InputParameter=SetInputPara(InputParameter,"PutOutNo",sPutOutNo,false);	
					InputParameter=SetInputPara(InputParameter,"STerm",rsLoanBackStatus.getInt("STerm"),false);
					InputParameter=SetInputPara(InputParameter,"AheadNum",rsLoanBackStatus.getInt("AheadNum"),false);	
					InputParameter=SetInputPara(InputParameter,"PayDate",rsLoanBackStatus.getString("PayDate"),false);
					InputParameter=SetInputPara(InputParameter,"Currency",loanBalance.getCurrency(),false);
					InputParameter=SetInputPara(InputParameter,"DeductAccNo",rsLoanBackStatus.getString("DeductAccNo"),false);
					InputParameter=SetInputPara(InputParameter,"DeductAccNo1",rsLoanBackStatus.getString("DeductAccNo1"),false);			
					InputParameter=SetInputPara(InputParameter,"DeductAccNo2",rsLoanBackStatus.getString("DeductAccNo2"),false);
					InputParameter=SetInputPara(InputParameter,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
					InputParameter=SetInputPara(InputParameter,"OverDueInte",rsLoanBackStatus.getDouble("OverDueInte"),false);
					InputParameter=SetInputPara(InputParameter,"BusinessSubType",loanBalance.getBusinessSubType());

					InputParameter=SetInputPara(InputParameter,"CustomerType",loanBalance.getCustomerType());
					// Null, empty or "PAB" map to "0" and "SDB" maps to "1". Any other value
					// leaves BankFlag unset.
					if(loanBalance.getBankFlag()==null || "".equals(loanBalance.getBankFlag()) || "PAB".equals(loanBalance.getBankFlag())){
						InputParameter=SetInputPara(InputParameter,"BankFlag","0");
					}else if(loanBalance.getBankFlag().equals("SDB")){
						InputParameter=SetInputPara(InputParameter,"BankFlag","1");
					}
					//金额确认
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(InputParameter, backBill);
					calcLoanPay.CalcLoanBackStatus(InputParameter, loanBackStatus);
					calcLoanPay.CalcLoanBalance(InputParameter, loanBalance);
					
					// These overrides come after the Calc steps, so only LedgerDeal sees them. The
					// ledger gets ActualInte as the negated overdue principal and zero fines and
					// zero inner and outer interest, not the amounts used for the bill.
					InputParameter = SetInputPara(InputParameter,"ActualOverdueCorp", NumberTools.round(setOverDueCorp,2));	//逾期本金总额
					InputParameter = SetInputPara(InputParameter,"ActualInte", NumberTools.round(0-setOverDueCorp,2));	//欠款利息总额
					InputParameter = SetInputPara(InputParameter,"ActualInnerInteFine", 0.0);	//表内罚息总额
					InputParameter = SetInputPara(InputParameter,"ActualOutInteFine", 0.0);	//表外罚息总额
					InputParameter = SetInputPara(InputParameter,"ActualOutInte", 0.0);	//表外欠息总额
					InputParameter = SetInputPara(InputParameter,"ActualInnerInte", 0.0);	//表内欠息总额
					
					LedgerDeal(ledgerDetail, ledgerGeneral, InputParameter, this.register("LoanBalance", loanBalance).register("BackBill", backBill));	
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					// These are collected so batchUpdateInteFine can revisit the bills inserted in
					// this chunk.
					billnolist.add(sBillNo);
				}
				rsLoanBackStatus.close();
				// This is queued once per deduction row, after all its periods have updated the
				// in-memory balance.
				loanBalance.UpdateLoanBalance();
				//执行更新GJJ_CTOB扣款金额
				psUseAmt.setDouble(1, rs.getDouble("PayAmt")-dPayAmt);
				psUseAmt.setString(2, rs.getString("LoanNo"));
				psUseAmt.addBatch();
//				每加入500笔批量执行一次
				num++;
				// Bills are flushed before batchUpdateInteFine runs on them. billnolist is cleared
				// only after commit, so each chunk's fine update covers just its own bills.
				if(num>=500){
					num = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					psUseAmt.executeBatch();
					backBill1.batchUpdateInteFine(billnolist,cn);
					cn.commit();
					billnolist.clear();
				}
			}
			// Flushes and commits the last chunk of fewer than 500 rows.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			psUseAmt.executeBatch();
			backBill1.batchUpdateInteFine(billnolist,cn);
			billnolist.clear();
			cn.commit();
			backBill.close();
			backBill1.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			rs.close();
			psLoanBalance.close();
			psDeductLoan.close();
			psLoanBackStatus.close();
			psUseAmt.close();
		}catch(Exception ex){
			// This undoes only the work since the last commit; earlier 500-row chunks stay
			// committed.
			cn.rollback();
			throw ex;
		}
		
	}
}
