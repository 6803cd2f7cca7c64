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

public class TransPayHandFreePayAmount_200601 extends TransProvider implements TransactionImpl {

	/**
	 * Posts repayments held in Deduct_Data for loans in status 0 or 1 that have no transfer
	 * contract number. Each row with a positive ActualAmount1 becomes one bill of type 22, and the
	 * row is then deleted.
	 */
	public void BatchPayAcc(String transNo,String accountMonth,String returnChannel,Connection conn) throws Exception{
		String sDate = DateTools.getStringDate(accountMonth);
		int iNo = NumberTools.getMaxNo("Back_Bill","BillNo",sDate,8,conn);
		//变量定义
		String BillNo_1 = "",BillNo_2 = "",BillNo_3 = "";
		String sLastPutOutNo = "";
		double dLoanBalance = 0.0,dNormalBalance = 0.0,dOverDueBalance = 0,dOverDueInte = 0;
		double dPayDefaultCorpSum = 0.0,dActualDefaultCorpSum = 0.0,dPayInnerInteSum = 0.0,dActualInnerInteSum = 0.0;
		double dPayCurrentCorpSum = 0.0,dActualCurrentCorpSum = 0.0,dPayAmount1Sum = 0.0,dActualAmount1Sum = 0.0;
		double dPayInteSum = 0.0,dActualInteSum = 0.0;
		double dPayOverdueCorpSum = 0.0,dActualOverdueCorpSum = 0.0;
		String sgetBillNo = "";
		double dPayInnerInteFineSum = 0.0;
		double dPayOutInteFineSum = 0.0;
		double actualOutInteFine =0.0;
		ArrayList<String> vBillNo= new ArrayList<String>();
		int i=0;
		
		//保存数据对象 begin
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill Back_Bill = new BackBill();
		BackBill BackBillUP = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		DeductData DeductData = new DeductData();
		
		Back_Bill.OpenInsertBackBill(conn);
		BackBillUP.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		DeductData.OpenDeleteDeductData(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		//获取贷款余额数据
		String sql = "Select *  From Loan_Balance Where PutOutNo = ? ";
		PreparedStatement psLoan_Balance = conn.prepareStatement(sql);
		
		//还款信息
		sql = "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and " +
				"dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+" +
				"  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 " +
				"and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')" +
				" order by dd.PutOutNo,dd.Sterm";
		
		PreparedStatement psDeduct = conn.prepareStatement(sql);
		ResultSet rs2 = psDeduct.executeQuery();
		try{
			while(rs2.next()){
				String sPutOutNo = rs2.getString("PutOutNo");
				// Loan_Balance is reloaded only when PutOutNo changes. The query orders by
				// PutOutNo and Sterm, so every term of one loan runs against the same LoanBalance
				// object. CalcLoanBalance changes that object, so later terms see the earlier
				// terms' effects.
				if(sLastPutOutNo.equals("") || !sLastPutOutNo.equals(sPutOutNo)){
					psLoan_Balance.setString(1,sPutOutNo);
					ResultSet rs = psLoan_Balance.executeQuery();
					if(rs.next()) LoanBalance.SetLoanBalance(rs);
					rs.close();
					sLastPutOutNo = sPutOutNo;
					
				}
				// A fresh map per row keeps keys from the previous row out of this row's
				// calculation.
				HashMap inputPara = new HashMap();
				double dPayOverdueCorp = rs2.getDouble("PayOverdueCorp");
				double dActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
				double dPayInte=rs2.getDouble("PayInte");
				double dActualInte=rs2.getDouble("ActualInte");
				double dPayInnerInte = rs2.getDouble("PayInnerInte");
				double dActualInnerInte = rs2.getDouble("ActualInnerInte");
				double dPayOutInte = rs2.getDouble("PayOutInte");
				double dActualOutInte = rs2.getDouble("ActualOutInte");
				
				double dPayInnerInteFine = rs2.getDouble("PayInnerInteFine");
				double dActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
				double dPayOutInteFine = rs2.getDouble("PayOutInteFine");
				double dActualOutInteFine = rs2.getDouble("ActualOutInteFine");
				
				double dPayAmount1 = rs2.getDouble("PayAmount1");
				double dActualPayAmount1 = rs2.getDouble("ActualPayAmount1");
				double dActualAmount1 = rs2.getDouble("ActualAmount1");
				double dActualAmount2 = rs2.getDouble("ActualAmount2");
				double dActualAmount3 = rs2.getDouble("ActualAmount3");
				
				String deductAccNo=rs2.getString("DeductAccNo");
				String deductAccNo1=rs2.getString("DeductAccNo1");
				String deductAccNo2=rs2.getString("DeductAccNo2");
				
				// Each remaining amount starts at the actual amount paid for that item and caps
				// how much of the excess that item can take.
				double dLeftPayOutInteFine = dActualOutInteFine;//剩余代扣罚息
				double dLeftPayInnerInteFine = dActualInnerInteFine;//剩余罚息
				double dLeftPayOutInte = dActualOutInte;
				double dLeftPayInnerInte = dActualInnerInte;
				double dLeftPayInte = dActualInte;
				double dLeftPayOverDueBalance = dActualOverdueCorp;
				
				//设置参数
				inputPara = SetInputPara(inputPara,"LoanTerm",LoanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara,"BusinessType",LoanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara,"PayCurrentCorp",rs2.getDouble("PayCurrentCorp"),false);
				inputPara = SetInputPara(inputPara,"PayInte",dPayInte);
				inputPara = SetInputPara(inputPara,"ActualCurrentCorp",rs2.getDouble("ActualCurrentCorp"),false);
				inputPara = SetInputPara(inputPara,"PayDefaultCorp",rs2.getDouble("PayDefaultCorp"),false);
				inputPara = SetInputPara(inputPara,"PayInnerInte",dPayInnerInte,false);
				inputPara = SetInputPara(inputPara,"ActualDefaultCorp",rs2.getDouble("ActualDefaultCorp"),false);
				inputPara = SetInputPara(inputPara,"PayOverdueCorp",dPayOverdueCorp,false);
				inputPara = SetInputPara(inputPara,"PayOutInte",dPayOutInte,false);
				inputPara = SetInputPara(inputPara,"PayInnerInteFine",dPayInnerInteFine,false);
				inputPara = SetInputPara(inputPara,"PayOutInteFine",dPayOutInteFine,false);
				inputPara = SetInputPara(inputPara,"OrgID",LoanBalance.getOrgID(),false);
				inputPara = SetInputPara(inputPara,"GracePeriod",LoanBalance.getGracePeriod(),false);
				inputPara = SetInputPara(inputPara,"TransNo",transNo,false);
				inputPara = SetInputPara(inputPara,"BillType","22",false);
				inputPara = SetInputPara(inputPara,"AccountFlag",rs2.getString("AccountFlag"),false); 
				inputPara = SetInputPara(inputPara,"AccDate",accountMonth,false);
				inputPara = SetInputPara(inputPara,"DeductType","B",false);
				inputPara = SetInputPara(inputPara,"ReturnChannel",returnChannel,false);
				inputPara = SetInputPara(inputPara,"PutOutNo",sPutOutNo,false);
				inputPara = SetInputPara(inputPara,"STerm",rs2.getInt("STerm"),false);
				inputPara = SetInputPara(inputPara,"AheadNum",rs2.getInt("AheadNum"),false);
				inputPara = SetInputPara(inputPara,"PayDate",rs2.getString("PayDate"),false);
				inputPara = SetInputPara(inputPara,"Currency", LoanBalance.getCurrency(),false);
				inputPara = SetInputPara(inputPara,"DeductAccNo1","",false);
				inputPara = SetInputPara(inputPara,"DeductAccNo2", "",false);
				inputPara = SetInputPara(inputPara,"PayAmount1", dPayAmount1,false);
				
				// A bill is made only when ActualAmount1 is positive. The query admits any row
				// whose actual amounts sum above 0, so some rows pass the query but make no bill.
				if(dActualAmount1>0){
					iNo++;
					// The bill number is sDate followed by the counter padded to 8 digits. If
					// getMaxNo returned 41, the first bill here ends in 00000042, and its serial
					// number is transNo followed by that bill number.
					sgetBillNo =  sDate+NumberTools.lPad(iNo,8,'0');
					String sSerialNo = transNo + sgetBillNo;
					//超出实付部分依次冲抵罚息、利息和逾期本金
					double dManagementAmount;
					// Whatever ActualAmount1 holds beyond ActualPayAmount1 is spread in a fixed
					// order: out fine, inner fine, out interest, inner interest, interest, then
					// overdue principal. Each step is capped by what Deduct_Data recorded as
					// actually paid for that item. Example: ActualAmount1 100 and ActualPayAmount1
					// 60 leave 40. With out fine 10, inner fine 5, out and inner interest 0, and
					// interest 30, the amounts are 10, 5, 0, 0, 25, and overdue principal gets 0.
					if(dActualAmount1>dActualPayAmount1){
						dManagementAmount = dActualAmount1 - dActualPayAmount1;
						inputPara = SetInputPara(inputPara,"ActualPayAmount1",dActualPayAmount1);
					}else{
						dManagementAmount = 0.0;
						inputPara = SetInputPara(inputPara,"ActualPayAmount1",dActualAmount1);
					}
					// Once the excess is used up it becomes 0. Every later item is still set, to
					// 0, so CalcLoanPay always receives all six actual amounts.
					if(dManagementAmount>dLeftPayOutInteFine){
						dManagementAmount = dManagementAmount - dLeftPayOutInteFine;
						inputPara = SetInputPara(inputPara,"ActualOutInteFine",dLeftPayOutInteFine);
						dLeftPayOutInteFine = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOutInteFine",dManagementAmount);
						dLeftPayOutInteFine = dLeftPayOutInteFine - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInnerInteFine){
						dManagementAmount = dManagementAmount - dLeftPayInnerInteFine;
						inputPara = SetInputPara(inputPara,"ActualInnerInteFine",dLeftPayInnerInteFine);
						dLeftPayInnerInteFine = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInnerInteFine",dManagementAmount);
						dLeftPayInnerInteFine = dLeftPayInnerInteFine - dManagementAmount;
						dManagementAmount = 0.0;
					}
					
					if(dManagementAmount>dLeftPayOutInte){
						dManagementAmount = dManagementAmount - dLeftPayOutInte;
						inputPara = SetInputPara(inputPara,"ActualOutInte",dLeftPayOutInte);
						dLeftPayOutInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOutInte",dManagementAmount);
						dLeftPayOutInte = dLeftPayOutInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInnerInte){
						dManagementAmount = dManagementAmount - dLeftPayInnerInte;
						inputPara = SetInputPara(inputPara,"ActualInnerInte",dLeftPayInnerInte);
						dLeftPayInnerInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInnerInte",dManagementAmount);
						dLeftPayInnerInte = dLeftPayInnerInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInte){
						dManagementAmount = dManagementAmount - dLeftPayInte;
						inputPara = SetInputPara(inputPara,"ActualInte",dLeftPayInte);
						dLeftPayInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInte",dManagementAmount);
						dLeftPayInte = dLeftPayInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayOverDueBalance){
						dManagementAmount = dManagementAmount - dLeftPayOverDueBalance;
						inputPara = SetInputPara(inputPara,"ActualOverdueCorp",dLeftPayOverDueBalance);
						dLeftPayOverDueBalance = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOverdueCorp",dManagementAmount);
						dLeftPayOverDueBalance = dLeftPayOverDueBalance - dManagementAmount;
						dManagementAmount = 0.0;
					}
					
					inputPara = SetInputPara(inputPara,"BillNo",sgetBillNo,false);
					inputPara = SetInputPara(inputPara,"SerialNo",sSerialNo,false);
					inputPara = SetInputPara(inputPara,"DeductAccNo",deductAccNo,false);
					// This is normal plus overdue balance of the loaded loan. For a second term of
					// the same loan, it already reflects the first term's CalcLoanBalance.
					inputPara = SetInputPara(inputPara,"LoanBalance",LoanBalance.getNormalBalance()+LoanBalance.getOverDueBalance(),false);
					inputPara = SetInputPara(inputPara,"OverDueInte",rs2.getDouble("OverDueInte"),false);
					
					CalcLoanPay CalcLoanPay = new CalcLoanPay();
					CalcLoanPay.CalcBackBill(inputPara,Back_Bill);	//设置BackBill
					CalcLoanPay.CalcLoanBackStatus(inputPara,LoanBackStatus);
					CalcLoanPay.CalcLoanBalance(inputPara,LoanBalance);
					
					// Ledger entries are built after the Calc calls, so the registered LoanBalance
					// and BackBill objects carry this bill's values.
					LedgerDeal(LedgerDetail,LedgerGeneral,inputPara,register("LoanBalance", LoanBalance).register("BackBill", Back_Bill));
					Back_Bill.InsertBackBill();
					LoanBackStatus.UpdateSql();
					LoanBalance.UpdateLoanBalance();
					
					vBillNo.add(sgetBillNo);
					i++;
				}
				//删除Deduct_Data的数据
				DeductData.DeleteDeductData(sPutOutNo,getIntInputPara(inputPara,"STerm"),getIntInputPara(inputPara,"AheadNum"),rs2.getString("AccountFlag"));		
				
				// Flush and commit every 500 bills. i counts bills, not fetched rows, so rows that
				// made no bill add only their Deduct_Data deletes to the current batch. The bill
				// numbers are cleared only after the commit, so each bill is passed to
				// batchUpdateInteFine once.
				if(i >= 500){
					i = 0;
					Back_Bill.executeBatch();
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch();
					DeductData.executeBatch();
					LedgerDetail.executeBatch();
					LedgerGeneral.executeBatch();
					// This runs after Back_Bill.executeBatch, so the bills listed in vBillNo have
					// already been written in this transaction when the update uses them.
					BackBillUP.batchUpdateInteFine(vBillNo,conn);
					conn.commit();
					vBillNo.clear();
				}
			}
			// Final flush for the last group of fewer than 500 bills. It also runs when no row was
			// fetched.
			Back_Bill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			DeductData.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			BackBillUP.batchUpdateInteFine(vBillNo,conn);
			vBillNo.clear();
						
			conn.commit();
			
			Back_Bill.close();
			BackBillUP.close();
			LoanBackStatus.close();
			LoanBalance.close();
			DeductData.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs2.close();
			psLoan_Balance.close();
			psDeduct.close();

		}catch(Exception e){
			// Only work since the last commit is undone. Groups of 500 that were already committed
			// stay, and their Deduct_Data rows are already deleted, so a rerun does not post them
			// again.
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Posts repayment bills of type 11 from loanback_status rows due on payDate. Only loans with
	 * Transmodle 2, status 0, 1 or 10 and a null commonflag are included. No source rows are
	 * deleted here.
	 */
	public void BatchPayAccLF(String transNo,String payDate,Connection conn) throws Exception{
		int i =0;
		String sDate = DateTools.getStringDate(payDate);
		int iNo = NumberTools.getMaxNo("Back_Bill","BillNo",sDate,8,conn);
		//变量定义
		String BillNo_1 = "",BillNo_2 = "",BillNo_3 = "";
		String sLastPutOutNo = "";
		double dLoanBalance = 0.0,dNormalBalance = 0.0,dOverDueBalance = 0.0;
		double dPayDefaultCorpSum = 0.0,dActualDefaultCorpSum = 0.0,dPayInnerInteSum = 0.0,dActualInnerInteSum = 0.0;
		double dPayCurrentCorpSum = 0.0,dActualCurrentCorpSum = 0.0,dPayAmount1Sum = 0.0,dActualAmount1Sum = 0.0;
		double dPayInteSum = 0.0,dActualInteSum = 0.0;
		double dPayOverdueCorpSum = 0.0,dActualOverdueCorpSum = 0.0;
		double dPayInnerInteFineSum = 0.0;
		double dPayOutInteFineSum = 0.0;
		double actualOutInteFine =0.0;
		ArrayList<String> vBillNo= new ArrayList<String>();
		
		//保存数据对象 begin
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill Back_Bill = new BackBill();
		BackBill BackBillUP = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		
		Back_Bill.OpenInsertBackBill(conn);
		BackBillUP.OpenUpdateBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		//获取贷款余额数据
		String sql = "Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ";
		PreparedStatement psLoan_Balance = conn.prepareStatement(sql);
		
		//还款信息
		sql = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') " +
			"and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
		PreparedStatement psDeduct = conn.prepareStatement(sql);
		psDeduct.setString(1,payDate);
		ResultSet rs2 = psDeduct.executeQuery();
		try{
			while(rs2.next()){		
				String sPutOutNo = rs2.getString("PutOutNo");
				if(sLastPutOutNo.equals("") || !sLastPutOutNo.equals(sPutOutNo)){
					psLoan_Balance.setString(1,sPutOutNo);
					ResultSet rs = psLoan_Balance.executeQuery();
					if(rs.next()) LoanBalance.SetLoanBalance(rs);
					
					rs.close();
					sLastPutOutNo = sPutOutNo;
				}
				HashMap inputPara = new HashMap();
				double dPayOverdueCorp = rs2.getDouble("PayOverdueCorp");
				double dActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
				double dPayInte=rs2.getDouble("PayInte");
				double dActualInte=rs2.getDouble("ActualInte");
				double dPayInnerInte = rs2.getDouble("PayInnerInte");
				double dActualInnerInte = rs2.getDouble("ActualInnerInte");
				double dPayOutInte = rs2.getDouble("PayOutInte");
				double dActualOutInte = rs2.getDouble("ActualOutInte");
				
				double dPayInnerInteFine = rs2.getDouble("PayInnerInteFine");
				double dActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
				double dPayOutInteFine = rs2.getDouble("PayOutInteFine");
				double dActualOutInteFine = rs2.getDouble("ActualOutInteFine");
				
				double dPayAmount1 = rs2.getDouble("PayAmount1");
				double dActualAmount1 = rs2.getDouble("ActualPayAmount1");
				double dLeftPayOutInteFine = dActualOutInteFine;//剩余代扣罚息
				double dLeftPayInnerInteFine = dActualInnerInteFine;//剩余罚息
				double dLeftPayOutInte = dActualOutInte;
				double dLeftPayInnerInte = dActualInnerInte;
				double dLeftPayInte = dActualInte;
				double dLeftPayOverDueBalance = dActualOverdueCorp;
				//设置参数
				inputPara = SetInputPara(inputPara,"LoanTerm",LoanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara,"BusinessType",LoanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara,"PayInte",dPayInte);
				inputPara = SetInputPara(inputPara,"PayInnerInte",dPayInnerInte);
				inputPara = SetInputPara(inputPara,"PayOutInte",dPayOutInte);
				inputPara = SetInputPara(inputPara,"PayOverdueCorp",dPayOverdueCorp);
				inputPara = SetInputPara(inputPara,"PayInnerInteFine",dPayInnerInteFine);
				inputPara = SetInputPara(inputPara,"PayOutInteFine",dPayOutInteFine);
				inputPara = SetInputPara(inputPara,"OrgID",LoanBalance.getOrgID());
				inputPara = SetInputPara(inputPara,"GracePeriod",LoanBalance.getGracePeriod());
				inputPara = SetInputPara(inputPara,"TransNo",transNo);
				inputPara = SetInputPara(inputPara,"BillType","11");
				inputPara = SetInputPara(inputPara,"AccDate",payDate);
				inputPara = SetInputPara(inputPara,"DeductType","B");
				inputPara = SetInputPara(inputPara,"PutOutNo",sPutOutNo);
				inputPara = SetInputPara(inputPara,"STerm",rs2.getInt("STerm"));
				inputPara = SetInputPara(inputPara,"AheadNum",rs2.getInt("AheadNum"));
				inputPara = SetInputPara(inputPara,"PayDate",rs2.getString("PayDate"));
				inputPara = SetInputPara(inputPara,"Currency", LoanBalance.getCurrency());
				inputPara = SetInputPara(inputPara,"PayAmount1", dPayAmount1);
				inputPara = SetInputPara(inputPara,"BankCodeNo", LoanBalance.getBankCodeNo());
				inputPara = SetInputPara(inputPara,"CustomerType", LoanBalance.getCustomerType());
				inputPara = SetInputPara(inputPara,"SendDate", StringFunction.getTodayNow());	

				double avgFeeAmt = 0.00;
				// 手续费按剩余期数平均分摊
				if ("RL20150105000002".equals(LoanBalance.getBankCodeNo()) && "1010160".equals(LoanBalance.getBusinessType())) {
					double dOnUnitFeeAmt = NumberTools.toDouble(((Double)LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());	// 手续费台账余额
					int nCTerm = LoanBalance.getCTerm() - rs2.getInt("STerm");// 剩余期数
					if(LoanBalance.getBusinessType().equals("1010160") && nCTerm != 0){
						avgFeeAmt = dOnUnitFeeAmt/(nCTerm);	// 平均每期应该记收手续费
					}
				}
				// AvgFeeAmt is always passed, and it is 0 for every loan outside the branch above.
				inputPara = SetInputPara(inputPara,"AvgFeeAmt", avgFeeAmt);

				// A bill is made only when PayAmount1 is positive. Rows that make no bill still
				// count toward nothing and change nothing.
				if(dPayAmount1>0){
					iNo++;

					String sgetBillNo =  sDate+NumberTools.lPad(iNo,8,'0');
					String sSerialNo = transNo + sgetBillNo;
					//超出实付部分依次冲抵罚息、利息和逾期本金
					double dManagementAmount;
					// Here the excess is the due PayAmount1 beyond the ActualPayAmount1 column,
					// which is held in dActualAmount1. It is spread in the same order as in
					// BatchPayAcc: out fine, inner fine, out interest, inner interest, interest,
					// overdue principal.
					if(dPayAmount1>dActualAmount1){
						dManagementAmount = dPayAmount1 - dActualAmount1;
						inputPara = SetInputPara(inputPara,"ActualPayAmount1",dActualAmount1);
					}else{
						dManagementAmount = 0.0;
						inputPara = SetInputPara(inputPara,"ActualPayAmount1",dPayAmount1);
					}
					if(dManagementAmount>dLeftPayOutInteFine){
						dManagementAmount = dManagementAmount - dLeftPayOutInteFine;
						inputPara = SetInputPara(inputPara,"ActualOutInteFine",dLeftPayOutInteFine);
						dLeftPayOutInteFine = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOutInteFine",dManagementAmount);
						dLeftPayOutInteFine = dLeftPayOutInteFine - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInnerInteFine){
						dManagementAmount = dManagementAmount - dLeftPayInnerInteFine;
						inputPara = SetInputPara(inputPara,"ActualInnerInteFine",dLeftPayInnerInteFine);
						dLeftPayInnerInteFine = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInnerInteFine",dManagementAmount);
						dLeftPayInnerInteFine = dLeftPayInnerInteFine - dManagementAmount;
						dManagementAmount = 0.0;
					}
					
					if(dManagementAmount>dLeftPayOutInte){
						dManagementAmount = dManagementAmount - dLeftPayOutInte;
						inputPara = SetInputPara(inputPara,"ActualOutInte",dLeftPayOutInte);
						dLeftPayOutInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOutInte",dManagementAmount);
						dLeftPayOutInte = dLeftPayOutInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInnerInte){
						dManagementAmount = dManagementAmount - dLeftPayInnerInte;
						inputPara = SetInputPara(inputPara,"ActualInnerInte",dLeftPayInnerInte);
						dLeftPayInnerInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInnerInte",dManagementAmount);
						dLeftPayInnerInte = dLeftPayInnerInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayInte){
						dManagementAmount = dManagementAmount - dLeftPayInte;
						inputPara = SetInputPara(inputPara,"ActualInte",dLeftPayInte);
						dLeftPayInte = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualInte",dManagementAmount);
						dLeftPayInte = dLeftPayInte - dManagementAmount;
						dManagementAmount = 0.0;
					}
					if(dManagementAmount>dLeftPayOverDueBalance){
						dManagementAmount = dManagementAmount - dLeftPayOverDueBalance;
						inputPara = SetInputPara(inputPara,"ActualOverdueCorp",dLeftPayOverDueBalance);
						dLeftPayOverDueBalance = 0.0;
					}else{
						inputPara = SetInputPara(inputPara,"ActualOverdueCorp",dManagementAmount);
						dLeftPayOverDueBalance = dLeftPayOverDueBalance - dManagementAmount;
						dManagementAmount = 0.0;
					}
					
					inputPara = SetInputPara(inputPara,"BillNo",sgetBillNo);
					inputPara = SetInputPara(inputPara,"SerialNo",sSerialNo);
					CalcLoanPay CalcLoanPay = new CalcLoanPay();
					CalcLoanPay.CalcBackBill(inputPara,Back_Bill);	//设置BackBill
					CalcLoanPay.CalcLoanBalance(inputPara,LoanBalance);
					
					LedgerDeal(LedgerDetail,LedgerGeneral,inputPara,register("LoanBalance", LoanBalance).register("BackBill", Back_Bill));
					Back_Bill.InsertBackBill();
					LoanBackStatus.UpdateSql();
					LoanBalance.UpdateLoanBalance();
					
					vBillNo.add(sgetBillNo);
					i++;
				}
				
				// Commit every 500 bills. Unlike BatchPayAcc, there are no deletes here, so a
				// rollback after a commit leaves the committed bills in place.
				if(i >= 500){
					i = 0;
					Back_Bill.executeBatch();
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch();
					LedgerDetail.executeBatch();
					LedgerGeneral.executeBatch();
					BackBillUP.batchUpdateInteFine(vBillNo,conn);
					conn.commit();
					vBillNo.clear();
				}
			}
			Back_Bill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			BackBillUP.batchUpdateInteFine(vBillNo,conn);
			vBillNo.clear();
			
			conn.commit();
			
			Back_Bill.close();
			BackBillUP.close();
			LoanBackStatus.close();
			LoanBalance.close();
			LedgerDetail.close();
			LedgerGeneral.close();
			rs2.close();
			psLoan_Balance.close();
			psDeduct.close();

		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}
}
