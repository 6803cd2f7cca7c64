package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts loan repayments in batches from deduct data or from the day's due repayment status. It
 * writes bills, repayment status, loan balances and ledger entries over one connection that the
 * caller controls for commits.
 */
public class TransPayHandFreePayAmount_200602 extends TransProvider implements TransactionImpl {
	// 按扣款数据批量回收入账，每500笔分段提交
	public void BatchPayAcc(String payType, String businessDate, String bankCode, Connection cn) throws Exception {
		String sql = "";
		String sStatementNo = DateTools.getStringDate(businessDate);
		// Bill numbers continue from the highest existing BillNo under this statement prefix. Each
		// posted bill increments the counter first and appends it padded to 8 digits, so counter
		// 42 gives prefix + "00000042". The serial number is payType in front of the bill number.
		int iBillNo = NumberTools.getMaxNo("Back_Bill","BillNo",sStatementNo,8,cn); 
		int iCommit = 0;
		String sSerialNo = "", sOldSerialNo = "";
		String sBillNo = "";
		String sDeductAccNo = "";
		String sPutOutNo = "";
		String sOldPutOutNo = "";
		String sAccountFlag = "";
		String sDeductAccNo1 = "";
		String sDeductAccNo2 = "";
		double dPayBalance = 0.0;
		double dPayAmount1 = 0;
		double dPayInte = 0;
		double dPayInnerInte = 0;
		double dPayOutInte = 0;
		double dPayOverdueCorp = 0;
		double dPayInnerInteFine = 0;
		double dPayOutInteFine = 0;
		double dPayInteFine = 0.0;
		double dPayTIA = 0;
		double dPayTFA = 0;
				
		double dOutInteFineSurplus = 0;
		double dInnerInteFineSurplus = 0;
		double dOutInteSurplus = 0;
		double dInnerInteSurplus = 0;
		double dInteSurplus = 0;
		double dOverdueCorpSurplus = 0;
		
		String sDeductType="";
		ArrayList arr = new ArrayList();

		//贷款台账表
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
				
		//回笼流水
		BackBill bbill = new BackBill();
		BackBill bbillUpd = new BackBill();	
		
		LoanBackStatus lback = new LoanBackStatus();
		LoanBalance ln_balance = new LoanBalance();
		//扣款数据表
		DeductData dData = new DeductData();
		
		bbill.OpenInsertBackBill(cn);
		bbillUpd.OpenUpdateBackBill(cn);
		lback.OpenUpdateSql(cn);
		ln_balance.OpenUpdateLoanBalance(cn);
		dData.OpenDeleteDeductData(cn);
		
		ledgerDetail.OpenInsertLedgerDetail(cn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(cn);
		
		sql = "Select *  From Loan_Balance Where PutOutNo = ? ";
		PreparedStatement psLnBalance = cn.prepareStatement(sql);
		
		// Only rows with some positive actual amount are read. The loan must have status '0' or
		// '1' and no transfer contract number, whether null or blank.
		sql = "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and "+
			  "dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "+
			  " dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0" +
			  " and lb.loanstatus in ('0','1') " +
			  " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm";
		PreparedStatement psDeductData = cn.prepareStatement(sql);
		ResultSet rsDeductData = psDeductData.executeQuery();
		
		try{
			while(rsDeductData.next()){
				sPutOutNo = rsDeductData.getString("PutOutNo");
					
				// Rows come sorted by PutOutNo, then Sterm, so the loan balance is read only once
				// per loan. Later terms of the same loan then build on the in-memory ln_balance
				// that CalcLoanBalance has already changed. Re-reading it would return the
				// database state, which does not yet include the batched updates.
				if(sOldPutOutNo.equals("") || !sOldPutOutNo.equals(sPutOutNo)){
					psLnBalance.setString(1, sPutOutNo);
					ResultSet rsLnBalance = psLnBalance.executeQuery();
					if(rsLnBalance.next()){
						ln_balance.SetLoanBalance(rsLnBalance);
					}
					rsLnBalance.close();													
					sOldPutOutNo = sPutOutNo;
				}
				
				HashMap inputMap = new HashMap();
				dPayOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
				double dActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
				dPayInte = rsDeductData.getDouble("PayInte");
				double dActualInte = rsDeductData.getDouble("ActualInte");
				dPayInnerInte = rsDeductData.getDouble("PayInnerInte");
				double dActualInnerInte = rsDeductData.getDouble("ActualInnerInte");
				dPayOutInte = rsDeductData.getDouble("PayOutInte");
				double dActualOutInte = rsDeductData.getDouble("ActualOutInte");
				dPayInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
				double dActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
				dPayOutInteFine = rsDeductData.getDouble("PayOutInteFine");
				double dActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
				dPayAmount1 = rsDeductData.getDouble("PayAmount1");
				double dActualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1");
				double dActualAmount1 = rsDeductData.getDouble("ActualAmount1");
				double dActualAmount2 = rsDeductData.getDouble("ActualAmount2");
				double dActualAmount3 = rsDeductData.getDouble("ActualAmount3");
				sDeductAccNo = rsDeductData.getString("DeductAccNo");			
				sDeductAccNo1 = rsDeductData.getString("DeductAccNo1");
				sDeductAccNo2 = rsDeductData.getString("DeductAccNo2");
				
				// The caps are reset from each row's own actual amounts, so nothing left over from
				// one term carries into the next.
				dOutInteFineSurplus = dActualOutInteFine;
				dInnerInteFineSurplus = dActualInnerInteFine;
				dOutInteSurplus = dActualOutInte;
				dInnerInteSurplus = dActualInnerInte;
				dInteSurplus = dActualInte;
				dOverdueCorpSurplus = dActualOverdueCorp;
				
				inputMap=SetInputPara(inputMap,"LoanTerm",ln_balance.getLoanTerm());
				inputMap=SetInputPara(inputMap,"BusinessType",ln_balance.getBusinessType());
				inputMap=SetInputPara(inputMap,"PayCurrentCorp",rsDeductData.getDouble("PayCurrentCorp"),false);
				inputMap=SetInputPara(inputMap,"PayInte",dPayInte);
				inputMap=SetInputPara(inputMap,"ActualCurrentCorp",rsDeductData.getDouble("ActualCurrentCorp"),false);
				inputMap=SetInputPara(inputMap,"PayDefaultCorp",rsDeductData.getDouble("PayDefaultCorp"),false);
				inputMap=SetInputPara(inputMap,"PayInnerInte",dPayInnerInte,false);
				inputMap=SetInputPara(inputMap,"ActualDefaultCorp",rsDeductData.getDouble("ActualDefaultCorp"),false);
				inputMap=SetInputPara(inputMap,"PayOverdueCorp",dPayOverdueCorp,false);
				inputMap=SetInputPara(inputMap,"PayOutInte",dPayOutInte,false);
				inputMap=SetInputPara(inputMap,"PayInnerInteFine",dPayInnerInteFine,false);
				inputMap=SetInputPara(inputMap,"PayOutInteFine",dPayOutInteFine,false);
				inputMap=SetInputPara(inputMap,"OrgID",ln_balance.getOrgID(),false);
				inputMap=SetInputPara(inputMap,"GracePeriod",ln_balance.getGracePeriod(),false);
				inputMap=SetInputPara(inputMap,"TransNo",payType,false);
				inputMap=SetInputPara(inputMap,"BillType","22",false);
				inputMap=SetInputPara(inputMap,"AccountFlag",rsDeductData.getString("AccountFlag"),false);
				inputMap=SetInputPara(inputMap,"AccDate", businessDate,false);
				inputMap=SetInputPara(inputMap,"DeductType", "B",false);
				inputMap=SetInputPara(inputMap,"ReturnChannel",bankCode,false);
				inputMap=SetInputPara(inputMap,"PutOutNo",sPutOutNo,false);
				inputMap=SetInputPara(inputMap,"STerm",rsDeductData.getInt("STerm"),false);
				inputMap=SetInputPara(inputMap,"AheadNum",rsDeductData.getInt("AheadNum"),false);
				inputMap=SetInputPara(inputMap,"PayDate",rsDeductData.getString("PayDate"),false);
				inputMap=SetInputPara(inputMap,"Currency",ln_balance.getCurrency(),false);
				inputMap=SetInputPara(inputMap,"DeductAccNo1", "",false);
				inputMap=SetInputPara(inputMap,"DeductAccNo2", "",false);
				inputMap=SetInputPara(inputMap,"PayAmount1",dPayAmount1,false);
				
				if(dActualAmount1 > 0){
					iBillNo++;
					sBillNo = sStatementNo+NumberTools.lPad(iBillNo,8,'0');
					sSerialNo = payType+sBillNo;
					
					double dActuaFreePayAmount1= 0.0;
					// ActualPayAmount1 is posted as the smaller of ActualAmount1 and the row's
					// ActualPayAmount1. Only the part of ActualAmount1 above ActualPayAmount1 goes
					// on to the categories below, so an ActualAmount1 at or under ActualPayAmount1
					// leaves nothing to spread.
					if(dActualAmount1 > dActualPayAmount1){
						dActuaFreePayAmount1= dActualAmount1- dActualPayAmount1;
						inputMap=SetInputPara(inputMap,"ActualPayAmount1",dActualPayAmount1);
					}else{
						inputMap=SetInputPara(inputMap,"ActualPayAmount1",dActualAmount1);
						dActuaFreePayAmount1 = dActualPayAmount1 -dActualAmount1;
						dActuaFreePayAmount1 = 0.0;
					}
					
					double dSurplusAmount = 0.0;
					
					// The excess fills categories in a fixed order: outer interest fine, inner
					// interest fine, outer interest, inner interest, interest, then overdue
					// principal. Each is capped at that row's actual amount. For example, excess
					// 40 against caps of 10, 5, 0, 20, 3 and 50 posts 10, 5, 0, 20, 3 and 2.
					if(dActuaFreePayAmount1> dOutInteFineSurplus){
						dSurplusAmount= dActuaFreePayAmount1- dOutInteFineSurplus;
						inputMap=SetInputPara(inputMap,"ActualOutInteFine",dOutInteFineSurplus);
						dOutInteFineSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOutInteFine", dActuaFreePayAmount1);
						dOutInteFineSurplus = dOutInteFineSurplus - dActuaFreePayAmount1;
						dSurplusAmount = 0.0;
						
					}
					
					// The remainder alternates between dSurplusAmount and dActuaFreePayAmount1
					// from step to step. Each step must read the variable the previous step wrote,
					// or later categories receive zero.
					if(dSurplusAmount>dInnerInteFineSurplus){
						dActuaFreePayAmount1= dSurplusAmount- dInnerInteFineSurplus;
						inputMap=SetInputPara(inputMap,"ActualInnerInteFine",dInnerInteFineSurplus);
						dInnerInteFineSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInnerInteFine", dSurplusAmount);
						dInnerInteFineSurplus = dInnerInteFineSurplus - dSurplusAmount;
						dActuaFreePayAmount1 = 0.0;
					}
					
					if(dActuaFreePayAmount1>dOutInteSurplus){
						dSurplusAmount= dActuaFreePayAmount1- dOutInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualOutInte",dOutInteSurplus);
						dOutInteSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOutInte",dActuaFreePayAmount1);
						dOutInteSurplus = dOutInteSurplus - dActuaFreePayAmount1;
						dSurplusAmount = 0.0;
					}
					
					if(dSurplusAmount>dInnerInteSurplus){
						dSurplusAmount= dSurplusAmount- dInnerInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualInnerInte",dInnerInteSurplus);
						dInnerInteSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInnerInte",dSurplusAmount);
						dInnerInteSurplus = dInnerInteSurplus - dSurplusAmount;
						dSurplusAmount=0.0;
					}
					
					if(dSurplusAmount>dInteSurplus){
						dSurplusAmount= dSurplusAmount- dInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualInte",dInteSurplus);
						dInteSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInte",dSurplusAmount);
						dInteSurplus = dInteSurplus - dSurplusAmount;
						dSurplusAmount = 0.0;
					}
					
					if(dSurplusAmount > dOverdueCorpSurplus){
						dSurplusAmount= dSurplusAmount - dOverdueCorpSurplus;
						inputMap=SetInputPara(inputMap,"ActualOverdueCorp",dOverdueCorpSurplus);
						dOverdueCorpSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOverdueCorp",dSurplusAmount);
						dOverdueCorpSurplus = dOverdueCorpSurplus -dSurplusAmount;
						dSurplusAmount=0.0;
					}
					inputMap=SetInputPara(inputMap,"BillNo",sBillNo,false);
					inputMap=SetInputPara(inputMap,"SerialNo",sSerialNo,false);
					inputMap=SetInputPara(inputMap,"DeductAccNo",sDeductAccNo,false);
					
					// The loan balance passed on is normal plus overdue balance, taken from
					// ln_balance as it stands before this row's CalcLoanBalance.
					inputMap=SetInputPara(inputMap,"LoanBalance",ln_balance.getNormalBalance()+ln_balance.getOverDueBalance(),false);
					inputMap=SetInputPara(inputMap,"OverDueInte",rsDeductData.getDouble("OverDueInte"),false);
					
					CalcLoanPay calPay = new CalcLoanPay();
					// CalcBackBill, CalcLoanBackStatus and CalcLoanBalance fill the entity objects
					// in place from inputMap. LedgerDeal reads ln_balance and bbill after those
					// calls, so this order must be kept.
					calPay.CalcBackBill(inputMap, bbill);
					calPay.CalcLoanBackStatus(inputMap, lback);		
					calPay.CalcLoanBalance(inputMap, ln_balance);
					LedgerDeal(ledgerDetail,ledgerGeneral,inputMap,register("LoanBalance", ln_balance).register("BackBill", bbill));
					
					// These calls queue statements. They reach the database only at executeBatch.
					bbill.InsertBackBill();			
					lback.UpdateSql();
					ln_balance.UpdateLoanBalance();	
					
					arr.add(sBillNo);
					iCommit++;
				}

				// The deduct row is queued for deletion whether or not a bill was posted. That is
				// why STerm and AheadNum go into inputMap before the ActualAmount1 check.
				dData.DeleteDeductData(sPutOutNo,
						getIntInputPara(inputMap, "STerm"),
						getIntInputPara(inputMap, "AheadNum"),
						rsDeductData.getString("AccountFlag"));
				// iCommit counts posted bills only, so rows without a bill never trigger a flush.
				// The batches are executed before batchUpdateInteFine so the bills it updates are
				// already inserted. arr is cleared only after the commit.
				if(iCommit >= 500){
					iCommit = 0;
					bbill.executeBatch();
					lback.executeBatch();
					ln_balance.executeBatch();
					dData.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					bbillUpd.batchUpdateInteFine(arr,cn);
					cn.commit();
					arr.clear();
				}
			}
			
			bbill.executeBatch();
			lback.executeBatch();
			ln_balance.executeBatch();
			dData.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			bbillUpd.batchUpdateInteFine(arr,cn);
			arr.clear();
			cn.commit();
			bbill.close();
			bbillUpd.close();
			lback.close();
			ln_balance.close();
			dData.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			rsDeductData.close();
			psLnBalance.close();
			psDeductData.close();		
		}catch(Exception e){
			// Only the uncommitted segment is rolled back. Segments of 500 bills committed earlier
			// stay in place.
			cn.rollback();
			throw e;
		}
	}
	
	// 按当日应还的还款状态记录批量入账，每500笔分段提交
	public void BatchPayAccLF(String payType, String curDate, Connection cn)
			throws Exception {
		String sql = "";
		String sStatementNo = DateTools.getStringDate(curDate);
		int iBillNo = NumberTools.getMaxNo("Back_Bill","BillNo",sStatementNo,8,cn); 
		int iCommit = 0;
		String sSerialNo = "", sOldSerialNo = "";
		String sBillNo = "";
		String sDeductAccNo = "";
		String sPutOutNo = "";
		String sOldPutOutNo = "";
		double dPayBalance = 0.0;
		double dPayAmount1 = 0;
		double dPayInte = 0;
		double dPayInnerInte = 0;
		double dPayOutInte = 0;
		double dPayOverdueCorp = 0;
		double dPayInnerInteFine = 0;
		double dPayOutInteFine = 0;
		double dPayInteFine = 0.0;
				
		double dOutInteFineSurplus = 0;
		double dInnerInteFineSurplus = 0;
		double dOutInteSurplus = 0;
		double dInnerInteSurplus = 0;
		double dInteSurplus = 0;
		double dOverdueCorpSurplus = 0;
		
		ArrayList arr = new ArrayList();

		//贷款台账表
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
				
		//回笼流水
		BackBill bbill = new BackBill();
		BackBill bbillUpd = new BackBill();	
		
		LoanBackStatus lback = new LoanBackStatus();
		LoanBalance ln_balance = new LoanBalance();
		
		bbill.OpenInsertBackBill(cn);
		bbillUpd.OpenUpdateBackBill(cn);
		lback.OpenUpdateSql(cn);
		ln_balance.OpenUpdateLoanBalance(cn);
		
		ledgerDetail.OpenInsertLedgerDetail(cn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(cn);
		
		sql = "Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ";
		PreparedStatement psLnBalance = cn.prepareStatement(sql);
		// Repayment status rows due on curDate are read for loans with status '0', '1' or '10', no
		// common flag and Transmodle '2'. The balance lookup below uses the same Transmodle
		// filter.
		sql = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
		PreparedStatement psDeductData = cn.prepareStatement(sql);
		psDeductData.setString(1, curDate);
		ResultSet rsDeductData = psDeductData.executeQuery();
		try{
			while(rsDeductData.next()){
				sPutOutNo = rsDeductData.getString("PutOutNo");
				if(sOldPutOutNo.equals("") || !sOldPutOutNo.equals(sPutOutNo)){
					psLnBalance.setString(1, sPutOutNo);
					ResultSet rsLnBalance = psLnBalance.executeQuery();
					if(rsLnBalance.next()){
						ln_balance.SetLoanBalance(rsLnBalance);
					}
					rsLnBalance.close();													
					sOldPutOutNo = sPutOutNo;
				}
				
				HashMap inputMap = new HashMap();
				dPayOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
				double dActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
				dPayInte = rsDeductData.getDouble("PayInte");
				double dActualInte = rsDeductData.getDouble("ActualInte");
				dPayInnerInte = rsDeductData.getDouble("PayInnerInte");
				double dActualInnerInte = rsDeductData.getDouble("ActualInnerInte");
				dPayOutInte = rsDeductData.getDouble("PayOutInte");
				double dActualOutInte = rsDeductData.getDouble("ActualOutInte");
				dPayInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
				double dActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
				dPayOutInteFine = rsDeductData.getDouble("PayOutInteFine");
				double dActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
				dPayAmount1 = rsDeductData.getDouble("PayAmount1");
				double dActualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1");
				
				dOutInteFineSurplus = dActualOutInteFine;
				dInnerInteFineSurplus = dActualInnerInteFine;
				dOutInteSurplus = dActualOutInte;
				dInnerInteSurplus = dActualInnerInte;
				dInteSurplus = dActualInte;
				dOverdueCorpSurplus = dActualOverdueCorp;
				
				inputMap=SetInputPara(inputMap,"LoanTerm",ln_balance.getLoanTerm());
				inputMap=SetInputPara(inputMap,"BusinessType",ln_balance.getBusinessType());
				inputMap=SetInputPara(inputMap,"PayInte",dPayInte);
				inputMap=SetInputPara(inputMap,"PayInnerInte",dPayInnerInte);
				inputMap=SetInputPara(inputMap,"PayOutInte",dPayOutInte);
				inputMap=SetInputPara(inputMap,"PayOverdueCorp",dPayOverdueCorp);
				inputMap=SetInputPara(inputMap,"PayInnerInteFine",dPayInnerInteFine);
				inputMap=SetInputPara(inputMap,"PayOutInteFine",dPayOutInteFine);
				inputMap=SetInputPara(inputMap,"OrgID",ln_balance.getOrgID());
				inputMap=SetInputPara(inputMap,"GracePeriod",ln_balance.getGracePeriod());
				inputMap=SetInputPara(inputMap,"TransNo",payType);
				inputMap=SetInputPara(inputMap,"BillType","11");
				inputMap=SetInputPara(inputMap,"AccDate", curDate);
				inputMap=SetInputPara(inputMap,"DeductType", "B");
				inputMap=SetInputPara(inputMap,"PutOutNo",sPutOutNo);
				inputMap=SetInputPara(inputMap,"STerm",rsDeductData.getInt("STerm"));
				inputMap=SetInputPara(inputMap,"AheadNum",rsDeductData.getInt("AheadNum"));
				inputMap=SetInputPara(inputMap,"PayDate",rsDeductData.getString("PayDate"));
				inputMap=SetInputPara(inputMap,"Currency",ln_balance.getCurrency());
				inputMap=SetInputPara(inputMap,"PayAmount1",dPayAmount1);
				inputMap=SetInputPara(inputMap,"BankCodeNo",ln_balance.getBankCodeNo());
				inputMap=SetInputPara(inputMap,"CustomerType",ln_balance.getCustomerType());
				inputMap=SetInputPara(inputMap,"SendDate", StringFunction.getTodayNow());
				
				double dAvgFeeAmt=0d;//平均费用
				//指定银行编号和业务品种下，按剩余期次平摊初始费用
				if("RL20150105000002".equals(ln_balance.getBankCodeNo())&&"1010160".equals(ln_balance.getBusinessType())){
					// The ledger balance map must hold an entry under this key for the loan. A
					// missing entry throws on unboxing and rolls back the current segment.
					double dInitialFeeAmt =  NumberTools.toDouble(((Double) LedgerGeneral.getBalance(ln_balance.getPutOutNo(), cn).get("240101001")).doubleValue());//初始费用发放金额
					int iResidueCycle = ln_balance.getCTerm()-rsDeductData.getInt("STerm");//剩余期次
					//防止除数为0
					if(ln_balance.getBusinessType().equals("1010160")){
						// When STerm equals CTerm no terms remain, so the average is set to 0
						// rather than dividing by zero.
						if(iResidueCycle == 0){
							dAvgFeeAmt = 0;
						}else{
							dAvgFeeAmt = dInitialFeeAmt/iResidueCycle;
						}
					}
				}
				inputMap=SetInputPara(inputMap,"AvgFeeAmt",dAvgFeeAmt);
				
				// Here a bill is posted only when the scheduled PayAmount1 is positive.
				// ActualPayAmount1 becomes the smaller of PayAmount1 and the recorded
				// ActualPayAmount1. Any excess is spread in the same category order as in
				// BatchPayAcc.
				if(dPayAmount1 > 0){
					iBillNo++;
					sBillNo = sStatementNo+NumberTools.lPad(iBillNo,8,'0');
					sSerialNo = payType+sBillNo;
					
					double dActuaFreePayAmount1= 0;
					if(dPayAmount1 > dActualPayAmount1){
						dActuaFreePayAmount1= dPayAmount1- dActualPayAmount1;
						inputMap=SetInputPara(inputMap,"ActualPayAmount1",dActualPayAmount1);
					}else{
						inputMap=SetInputPara(inputMap,"ActualPayAmount1",dPayAmount1);
						dActuaFreePayAmount1 = dActualPayAmount1 -dPayAmount1;
						dActuaFreePayAmount1 = 0;
					}
					
					double dSurplusAmount = 0;
					
					if(dActuaFreePayAmount1> dOutInteFineSurplus){
						dSurplusAmount= dActuaFreePayAmount1- dOutInteFineSurplus;
						inputMap=SetInputPara(inputMap,"ActualOutInteFine",dOutInteFineSurplus);
						dOutInteFineSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOutInteFine", dActuaFreePayAmount1);
						dOutInteFineSurplus = dOutInteFineSurplus - dActuaFreePayAmount1;
						dSurplusAmount = 0;
						
					}
					
					if(dSurplusAmount>dInnerInteFineSurplus){
						dActuaFreePayAmount1= dSurplusAmount- dInnerInteFineSurplus;
						inputMap=SetInputPara(inputMap,"ActualInnerInteFine",dInnerInteFineSurplus);
						dInnerInteFineSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInnerInteFine", dSurplusAmount);
						dInnerInteFineSurplus = dInnerInteFineSurplus - dSurplusAmount;
						dActuaFreePayAmount1 = 0;
					}
					
					if(dActuaFreePayAmount1>dOutInteSurplus){
						dSurplusAmount= dActuaFreePayAmount1- dOutInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualOutInte",dOutInteSurplus);
						dOutInteSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOutInte",dActuaFreePayAmount1);
						dOutInteSurplus = dOutInteSurplus - dActuaFreePayAmount1;
						dSurplusAmount = 0;
					}
					
					if(dSurplusAmount>dInnerInteSurplus){
						dSurplusAmount= dSurplusAmount- dInnerInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualInnerInte",dInnerInteSurplus);
						dInnerInteSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInnerInte",dSurplusAmount);
						dInnerInteSurplus = dInnerInteSurplus - dSurplusAmount;
						dSurplusAmount=0;
					}
					
					if(dSurplusAmount>dInteSurplus){
						dSurplusAmount= dSurplusAmount- dInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualInte",dInteSurplus);
						dInteSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInte",dSurplusAmount);
						dInteSurplus = dInteSurplus - dSurplusAmount;
						dSurplusAmount = 0;
					}
					
					if(dSurplusAmount > dOverdueCorpSurplus){
						dSurplusAmount= dSurplusAmount - dOverdueCorpSurplus;
						inputMap=SetInputPara(inputMap,"ActualOverdueCorp",dOverdueCorpSurplus);
						dOverdueCorpSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOverdueCorp",dSurplusAmount);
						dOverdueCorpSurplus = dOverdueCorpSurplus -dSurplusAmount;
						dSurplusAmount=0;
					}
					inputMap=SetInputPara(inputMap,"BillNo",sBillNo);
					inputMap=SetInputPara(inputMap,"SerialNo",sSerialNo);
					
					
					CalcLoanPay calPay = new CalcLoanPay();
					calPay.CalcBackBill(inputMap, bbill);
					calPay.CalcLoanBalance(inputMap, ln_balance);
					LedgerDeal(ledgerDetail,ledgerGeneral,inputMap,register("LoanBalance", ln_balance).register("BackBill", bbill));
					
					bbill.InsertBackBill();			
					lback.UpdateSql();
					ln_balance.UpdateLoanBalance();	
					
					arr.add(sBillNo);
					iCommit++;
				}

				// Same 500-bill segmenting as BatchPayAcc. This method has no deduct data to
				// delete, so there is no dData batch.
				if(iCommit >= 500){
					iCommit = 0;
					bbill.executeBatch();
					lback.executeBatch();
					ln_balance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					bbillUpd.batchUpdateInteFine(arr,cn);
					cn.commit();
					arr.clear();
				}
			}
			
			bbill.executeBatch();
			lback.executeBatch();
			ln_balance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			bbillUpd.batchUpdateInteFine(arr,cn);
			arr.clear();
			cn.commit();
			bbill.close();
			bbillUpd.close();
			lback.close();
			ln_balance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			rsDeductData.close();
			psLnBalance.close();
			psDeductData.close();		
		}catch(Exception e){
			cn.rollback();
			throw e;
		}		
	}
	
}
