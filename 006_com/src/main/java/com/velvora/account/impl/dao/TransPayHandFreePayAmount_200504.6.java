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
 * Posts repayments in batches. Each qualifying row is split over fee, fines, interest and overdue
 * principal, in that order. The split is written as a repayment bill with ledger entries, and the
 * loan balance and repayment status are updated.
 */
public class TransPayHandFreePayAmount_200504 extends TransProvider implements TransactionImpl{

	
	/**
	 * Turns deducted amounts in Deduct_Data into type 22 bills dated stimedate and removes the
	 * source rows. It commits every 500 bills and once more at the end.
	 */
	public void BatchPayAcc(String tRunNo,String stimedate,String tReturnChannel,Connection connection) throws Exception {
		String stimeyeardate=DateTools.getStringDate(stimedate);
		int maxmumbillno=NumberTools.getMaxNo("Back_Bill","BillNo",stimeyeardate,8,connection);
		String billno="";
		String SerialNo="";
		String LoanTerm="";
		String ContractNo="";
		String BillType="";
		String putoutno_old="";
		double PayInte=0.00;
		double ActualInte=0.00;
		double PayInnerInte=0.00;
		double ActualInnerInte=0.00;
		double PayOutInte=0.00;
		double ActualOutInte=0.00;
		double PayOverdueCorp=0.00;
		double ActualOverdueCorp=0.00;
		double PayInnerInteFine=0.00;
		double ActualInnerInteFine=0.00;
		double PayOutInteFine=0.00;
		double ActualOutInteFine=0.00;
		double PayAmount1=0.00;
		double ActualAmount1=0.00;
		double ActualAmount2=0.00;
	    double ActualAmount3=0.00;
	    double ActualPayAmount1=0.00;
		
		double dPayAmount1 = 0.0D;
		double dPayInnerInteFine = 0.0D;
		double dPayOutInteFine = 0.0D;
		double dActualOutInteFine = 0.0D;
		double dActualInnerInteFine = 0.0D;
		double dActualOutInte = 0.0D;
		double dActualInnerInte = 0.0D;
		double dActualInte = 0.0D;
		double dActualOverdueCorp = 0.0D;
		double dPayAmount1Tmp = 0.0D;
		String DeductAccNo = "";
		String DeductAccNo1 = "";
		String DeductAccNo2 = "";
		String PutOutNo = "";
		ArrayList<String> sBillNos = new ArrayList<String>();
		int iCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill updateBackBill = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();		
		LoanBalance loanBalance = new LoanBalance();
		DeductData deductData = new DeductData();
		backBill.OpenInsertBackBill(connection);
		updateBackBill.OpenUpdateBackBill(connection);
		lbs.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		deductData.OpenDeleteDeductData(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		PreparedStatement lbselect = connection.prepareStatement("Select * " +
											" From Loan_Balance Where PutOutNo = ? ");
		// Only rows with some actual amount are picked, and only on loans in status 0 or 1 with no
		// TransferContractNo. ORDER BY PutOutNo, STerm keeps each loan's terms together and in
		// term order, which the balance reuse below relies on.
		PreparedStatement psal = connection.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet sal = psal.executeQuery();
		try {			
			while(sal.next()){
				String tPutOutNo = sal.getString("PutOutNo");
				// Rows arrive ordered by PutOutNo, so a loan's balance is loaded once and then
				// carried in memory across its terms. Later terms therefore see the changes
				// CalcLoanBalance made for earlier terms, which so far sit only in the batch and
				// not in the table.
				if(PutOutNo.equals("")||!PutOutNo.equals(tPutOutNo)){	
					lbselect.setString(1,tPutOutNo);
					ResultSet lbs1 = lbselect.executeQuery();
					if(lbs1.next()){
						loanBalance.SetLoanBalance(lbs1);
					}
					lbs1.close();
					PutOutNo = tPutOutNo;
				}
				HashMap<String,Object> params = new HashMap<String,Object>();

	            PayOverdueCorp = sal.getDouble("PayOverdueCorp");
	            ActualOverdueCorp = sal.getDouble("ActualOverdueCorp");
	            PayInte = sal.getDouble("PayInte");
	            ActualInte = sal.getDouble("ActualInte");
	            PayInnerInte = sal.getDouble("PayInnerInte");
	            ActualInnerInte = sal.getDouble("ActualInnerInte");
	            PayOutInte = sal.getDouble("PayOutInte");
	            ActualOutInte = sal.getDouble("ActualOutInte");
	            PayInnerInteFine = sal.getDouble("PayInnerInteFine");
	            ActualInnerInteFine = sal.getDouble("ActualInnerInteFine");
	            PayOutInteFine = sal.getDouble("PayOutInteFine");
	            ActualOutInteFine = sal.getDouble("ActualOutInteFine");
	            PayAmount1 = sal.getDouble("PayAmount1");
	            ActualPayAmount1 = sal.getDouble("ActualPayAmount1");
	            ActualAmount1 = sal.getDouble("ActualAmount1");
	            ActualAmount2 = sal.getDouble("ActualAmount2");
	            ActualAmount3 = sal.getDouble("ActualAmount3");
	            DeductAccNo =  sal.getString("DeductAccNo");
	            DeductAccNo1 =  sal.getString("DeductAccNo1");
	            DeductAccNo2 = sal.getString("DeductAccNo2");
	            
	            dActualOutInteFine = ActualOutInteFine;
	            dActualInnerInteFine = ActualInnerInteFine;
	            dActualOutInte = ActualOutInte;
	            dActualInnerInte = ActualInnerInte;
	            dActualInte = ActualInte;
	            dActualOverdueCorp = ActualOverdueCorp;
				
				params = SetInputPara(params,"LoanTerm",loanBalance.getLoanTerm());
				params = SetInputPara(params,"BusinessType",loanBalance.getBusinessType());				
				params = SetInputPara(params,"PayCurrentCorp",sal.getDouble("PayCurrentCorp"),false);
				params = SetInputPara(params,"PayInte",PayInte);
				params = SetInputPara(params,"ActualCurrentCorp",sal.getDouble("ActualCurrentCorp"),false);
				params = SetInputPara(params,"PayDefaultCorp",sal.getDouble("PayDefaultCorp"),false);
				params = SetInputPara(params,"PayInnerInte",PayInnerInte,false);
				params = SetInputPara(params,"ActualDefaultCorp",sal.getDouble("ActualDefaultCorp"),false);
				params = SetInputPara(params,"PayOverdueCorp",PayOverdueCorp,false);
				params = SetInputPara(params,"PayOutInte",PayOutInte,false);
				params = SetInputPara(params,"PayInnerInteFine",PayInnerInteFine,false);
				params = SetInputPara(params,"PayOutInteFine",PayOutInteFine,false);
				params = SetInputPara(params,"OrgID",loanBalance.getOrgID(),false);
				params = SetInputPara(params,"GracePeriod",loanBalance.getGracePeriod(),false);
				params = SetInputPara(params,"TransNo", tRunNo,false);
				params = SetInputPara(params,"BillType","22",false);
				params = SetInputPara(params,"AccountFlag",sal.getString("AccountFlag"),false);
				params = SetInputPara(params,"AccDate",stimedate,false);
				params = SetInputPara(params,"DeductType","B",false);
				params = SetInputPara(params,"ReturnChannel",tReturnChannel,false);
				params = SetInputPara(params,"PutOutNo",PutOutNo,false);
				params = SetInputPara(params,"STerm",sal.getInt("STerm"),false);
				params = SetInputPara(params,"AheadNum",sal.getInt("AheadNum"),false);
				params = SetInputPara(params,"PayDate",sal.getString("PayDate"),false);
				params = SetInputPara(params,"Currency",loanBalance.getCurrency(),false);
				params = SetInputPara(params,"DeductAccNo1","",false);
				params = SetInputPara(params,"DeductAccNo2","",false);
				params = SetInputPara(params,"PayAmount1",PayAmount1,false);
				if (ActualAmount1>0){
					dPayAmount1Tmp = ActualAmount1;
					maxmumbillno++;
					// A bill number is the date string plus the counter padded to 8 digits. If
					// getMaxNo returned 41, the first bill here ends in 00000042. The counter
					// moves only for rows that produce a bill.
					billno = stimeyeardate + NumberTools.lPad(maxmumbillno,8,'0');
					SerialNo = tRunNo + billno;	
					// spread the deducted amount over fee, fines, interest and overdue principal in turn
					if(dPayAmount1Tmp>ActualPayAmount1){
						dPayAmount1Tmp = dPayAmount1Tmp - ActualPayAmount1;
						params = SetInputPara(params,"ActualPayAmount1",ActualPayAmount1);
						ActualPayAmount1 = 0.0;
					}else{
						params = SetInputPara(params,"ActualPayAmount1",dPayAmount1Tmp);
						ActualPayAmount1 = ActualPayAmount1 - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					if (dPayAmount1Tmp>dActualOutInteFine){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualOutInteFine;
						params = SetInputPara(params,"ActualOutInteFine",dActualOutInteFine);
						dActualOutInteFine = 0.0;
					}else{
						params = SetInputPara(params,"ActualOutInteFine",dPayAmount1Tmp);
						dActualOutInteFine = dActualOutInteFine - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInnerInteFine){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInnerInteFine;
						params = SetInputPara(params,"ActualInnerInteFine",dActualInnerInteFine);
						dActualInnerInteFine = 0.0;
					}else{
						params = SetInputPara(params,"ActualInnerInteFine",dPayAmount1Tmp);
						dActualInnerInteFine = dActualInnerInteFine - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualOutInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualOutInte;
						params = SetInputPara(params,"ActualOutInte",dActualOutInte);
						dActualOutInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualOutInte",dPayAmount1Tmp);
						dActualOutInte = dActualOutInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInnerInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInnerInte;
						params = SetInputPara(params,"ActualInnerInte",dActualInnerInte);
						dActualInnerInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualInnerInte",dPayAmount1Tmp);
						dActualInnerInte = dActualInnerInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInte;
						params = SetInputPara(params,"ActualInte",dActualInte);
						dActualInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualInte",dPayAmount1Tmp);
						dActualInte = dActualInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualOverdueCorp){
						dPayAmount1Tmp = dPayAmount1Tmp - dActualOverdueCorp;
						params = SetInputPara(params,"ActualOverdueCorp",dActualOverdueCorp);
						dActualOverdueCorp = 0.0;
					}else{
						params = SetInputPara(params,"ActualOverdueCorp",dPayAmount1Tmp);
						dActualOverdueCorp = dActualOverdueCorp - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}	
					// Anything still in dPayAmount1Tmp after overdue principal is not put into
					// params and reaches no bucket.
					params = SetInputPara(params,"BillNo",billno,false);
					params = SetInputPara(params,"SerialNo",SerialNo,false);
					params = SetInputPara(params,"DeductAccNo",DeductAccNo,false);					
					// This passes normal plus overdue balance as they stand before CalcLoanBalance
					// applies this payment.
					params = SetInputPara(params,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false); 
					params = SetInputPara(params,"OverDueInte",sal.getDouble("OverDueInte"),false);
			
					CalcLoanPay calc = new CalcLoanPay();
					calc.CalcBackBill(params,backBill);
					calc.CalcLoanBackStatus(params,lbs);
					calc.CalcLoanBalance(params,loanBalance);
					LedgerDeal(ledgerDetail,ledgerGeneral,params,register("LoanBalance",loanBalance).register("BackBill",backBill));
					backBill.InsertBackBill();			
					lbs.UpdateSql();
					loanBalance.UpdateLoanBalance();
					sBillNos.add(billno);
					iCount++;
				}
				// The row is deleted whether or not it produced a bill, keyed by the STerm and
				// AheadNum put into params above.
				deductData.DeleteDeductData(PutOutNo,getIntInputPara(params,"STerm"),getIntInputPara(params,"AheadNum"),sal.getString("AccountFlag"));
				// iCount counts only rows that produced a bill. Deletes for rows without a bill
				// wait for the next flush of 500 bills or for the final flush.
				if(iCount>=500){
					iCount=0;
					backBill.executeBatch();			
					lbs.executeBatch();
					loanBalance.executeBatch();
					deductData.executeBatch();
					ledgerDetail.executeBatch();	
					ledgerGeneral.executeBatch();			 
					// This runs after the bill insert batch, so the listed bill numbers are
					// already written in this transaction. The list is cleared only once the block
					// is committed.
					updateBackBill.batchUpdateInteFine(sBillNos,connection);
					connection.commit();
					sBillNos.clear();	
				}				
			}
			
			backBill.executeBatch();
			lbs.executeBatch();
			loanBalance.executeBatch();
			deductData.executeBatch();
			ledgerDetail.executeBatch();	
			ledgerGeneral.executeBatch();			 
			updateBackBill.batchUpdateInteFine(sBillNos,connection);
			sBillNos.clear();
			connection.commit();
			backBill.close();
			updateBackBill.close();
			lbs.close();
			loanBalance.close();
			deductData.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			sal.close();
			lbselect.close();
			psal.close();
			  
		} catch (Exception ex) {
			// Rollback undoes only work since the last commit. Blocks of 500 bills committed
			// earlier stay posted.
			connection.rollback();
			throw ex;
		}		
	}
	
	/**
	 * Builds type 11 bills for Transmodle 2 loans whose repayment status has PayDate equal to
	 * tPaydate. It splits PayAmount1 in the same order as BatchPayAcc but deletes no source rows.
	 */
	public void BatchPayAccLF(String tRunNo,String tPaydate,Connection connection) throws Exception {
		String stime=DateTools.getStringDate(tPaydate);
		int maxmumbillno=NumberTools.getMaxNo("Back_Bill","BillNo",stime,8,connection);
		String billno="";
		String SerialNo="";
		String LoanTerm="";
		String ContractNo="";
		String BillType="";
		String putoutno_old="";
		double PayInte=0.00;
		double ActualInte=0.00;
		double PayInnerInte=0.00;
		double ActualInnerInte=0.00;
		double PayOutInte=0.00;
		double ActualOutInte=0.00;
		double PayOverdueCorp=0.00;
		double ActualOverdueCorp=0.00;
		double PayInnerInteFine=0.00;
		double ActualInnerInteFine=0.00;
		double PayOutInteFine=0.00;
		double ActualOutInteFine=0.00;
		double PayAmount1=0.00;
		double ActualAmount1=0.00;
		double ActualPayAmount1=0.00;
		
		
		double dPayAmount1 = 0.0D;
		double dPayInnerInteFine = 0.0D;
		double dPayOutInteFine = 0.0D;
		double dActualPayAmount1 = 0.0D;
		double dActualOutInteFine = 0.0D;
		double dActualInnerInteFine = 0.0D;
		double dActualOutInte = 0.0D;
		double dActualInnerInte = 0.0D;
		double dActualInte = 0.0D;
		double dActualOverdueCorp = 0.0D;
		double dPayAmount1Tmp = 0.0D;
		String PutOutNo = "";
		ArrayList<String> sBillNos = new ArrayList<String>();
		int iCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill updateBackBill = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();		
		LoanBalance loanBalance = new LoanBalance();
		
		backBill.OpenInsertBackBill(connection);
		updateBackBill.OpenUpdateBackBill(connection);
		lbs.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		PreparedStatement lbselect = connection.prepareStatement("Select * " +
											"From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		PreparedStatement psal = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		psal.setString(1, tPaydate);
		ResultSet sal = psal.executeQuery();
		try {			
			while(sal.next()){
				String tPutOutNo = sal.getString("PutOutNo");
				// Each time PutOutNo differs from the previous row's, the balance is reloaded from
				// the table. For an unchanged PutOutNo, the in-memory balance updated by the
				// previous bill is reused.
				if(PutOutNo.equals("")||!PutOutNo.equals(tPutOutNo)){	
					lbselect.setString(1,tPutOutNo);
					ResultSet lbs1 = lbselect.executeQuery();
					if(lbs1.next()){
						loanBalance.SetLoanBalance(lbs1);
					}
					lbs1.close();
					PutOutNo = tPutOutNo;
				}
				HashMap<String,Object> params = new HashMap<String,Object>();

	            PayOverdueCorp = sal.getDouble("PayOverdueCorp");
	            ActualOverdueCorp = sal.getDouble("ActualOverdueCorp");
	            PayInte = sal.getDouble("PayInte");
	            ActualInte = sal.getDouble("ActualInte");
	            PayInnerInte = sal.getDouble("PayInnerInte");
	            ActualInnerInte = sal.getDouble("ActualInnerInte");
	            PayOutInte = sal.getDouble("PayOutInte");
	            ActualOutInte = sal.getDouble("ActualOutInte");
	            PayInnerInteFine = sal.getDouble("PayInnerInteFine");
	            ActualInnerInteFine = sal.getDouble("ActualInnerInteFine");
	            PayOutInteFine = sal.getDouble("PayOutInteFine");
	            ActualOutInteFine = sal.getDouble("ActualOutInteFine");
	            PayAmount1 = sal.getDouble("PayAmount1");
	            ActualPayAmount1 = sal.getDouble("ActualPayAmount1");

	            
	            dActualOutInteFine = ActualOutInteFine;
	            dActualInnerInteFine = ActualInnerInteFine;
	            dActualOutInte = ActualOutInte;
	            dActualInnerInte = ActualInnerInte;
	            dActualInte = ActualInte;
	            dActualOverdueCorp = ActualOverdueCorp;
				
				params = SetInputPara(params,"LoanTerm",loanBalance.getLoanTerm());
				params = SetInputPara(params,"BusinessType",loanBalance.getBusinessType());
				params = SetInputPara(params,"PayInte",PayInte);
				params = SetInputPara(params,"PayInnerInte",PayInnerInte);
				params = SetInputPara(params,"PayOutInte",PayOutInte);
				params = SetInputPara(params,"PayOverdueCorp",PayOverdueCorp);
				params = SetInputPara(params,"PayInnerInteFine",PayInnerInteFine);
				params = SetInputPara(params,"PayOutInteFine",PayOutInteFine);
				params = SetInputPara(params,"OrgID",loanBalance.getOrgID());
				params = SetInputPara(params,"GracePeriod",loanBalance.getGracePeriod());
				params = SetInputPara(params,"TransNo", tRunNo);
				params = SetInputPara(params,"BillType","11");

				// The bill is booked on the pay date passed in, which is also the PayDate the rows
				// were selected by.
				params = SetInputPara(params,"AccDate",tPaydate);
				params = SetInputPara(params,"DeductType","B");
				params = SetInputPara(params,"PutOutNo",PutOutNo);
				params = SetInputPara(params,"STerm",sal.getInt("STerm"));
				params = SetInputPara(params,"AheadNum",sal.getInt("AheadNum"));
				params = SetInputPara(params,"PayDate",sal.getString("PayDate"));
				params = SetInputPara(params,"Currency",loanBalance.getCurrency());
				params = SetInputPara(params,"PayAmount1",PayAmount1);				

				params = SetInputPara(params,"BankCodeNo",loanBalance.getBankCodeNo());
				params = SetInputPara(params,"CustomerType",loanBalance.getCustomerType());
				// This is stamped with the current time for each row, not with tPaydate.
				params = SetInputPara(params,"SendDate",StringFunction.getTodayNow());
				double dAvgFeeAmt = 0.0D;
				// fee balance spread evenly over the remaining terms
				if("RL20150105000002".equals(loanBalance.getBankCodeNo())&&"1010160".equals(loanBalance.getBusinessType())){
					// The ledger balance must hold key 240101001. A missing key unboxes null,
					// throws and rolls back the uncommitted block.
					double dSumFeeAmt = NumberTools.toDouble(((Double)LedgerGeneral.getBalance(loanBalance.getPutOutNo(), connection).get("240101001")).doubleValue());
					// Example: a fee balance of 1200 with CTerm 12 and STerm 8 leaves 4 terms, so
					// the average is 300. When STerm equals CTerm the average stays 0 instead of
					// dividing by zero.
					int dCalTerm = loanBalance.getCTerm()-sal.getInt("STerm");
					if(loanBalance.getBusinessType().equals("1010160")&&dCalTerm!=0){
						dAvgFeeAmt = dSumFeeAmt/dCalTerm;
					}
				}
				// This is set for every row and stays 0 unless both the bank code and the business
				// type above match.
				params = SetInputPara(params,"AvgFeeAmt",dAvgFeeAmt);
				// Here the payable PayAmount1, not an amount actually deducted, is what gets split
				// into the Actual buckets.
				if (PayAmount1>0){
					dPayAmount1Tmp = PayAmount1;
					maxmumbillno++;
					billno = stime + NumberTools.lPad(maxmumbillno,8,'0');
					SerialNo = tRunNo + billno;	
					// spread the payable amount over fee, fines, interest and overdue principal in turn
					if(dPayAmount1Tmp>ActualPayAmount1){
						dPayAmount1Tmp = dPayAmount1Tmp - ActualPayAmount1;
						params = SetInputPara(params,"ActualPayAmount1",ActualPayAmount1);
						ActualPayAmount1 = 0.0;
					}else{
						params = SetInputPara(params,"ActualPayAmount1",dPayAmount1Tmp);
						ActualPayAmount1 = ActualPayAmount1 - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					if (dPayAmount1Tmp>dActualOutInteFine){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualOutInteFine;
						params = SetInputPara(params,"ActualOutInteFine",dActualOutInteFine);
						dActualOutInteFine = 0.0;
					}else{
						params = SetInputPara(params,"ActualOutInteFine",dPayAmount1Tmp);
						dActualOutInteFine = dActualOutInteFine - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInnerInteFine){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInnerInteFine;
						params = SetInputPara(params,"ActualInnerInteFine",dActualInnerInteFine);
						dActualInnerInteFine = 0.0;
					}else{
						params = SetInputPara(params,"ActualInnerInteFine",dPayAmount1Tmp);
						dActualInnerInteFine = dActualInnerInteFine - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualOutInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualOutInte;
						params = SetInputPara(params,"ActualOutInte",dActualOutInte);
						dActualOutInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualOutInte",dPayAmount1Tmp);
						dActualOutInte = dActualOutInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInnerInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInnerInte;
						params = SetInputPara(params,"ActualInnerInte",dActualInnerInte);
						dActualInnerInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualInnerInte",dPayAmount1Tmp);
						dActualInnerInte = dActualInnerInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInte;
						params = SetInputPara(params,"ActualInte",dActualInte);
						dActualInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualInte",dPayAmount1Tmp);
						dActualInte = dActualInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualOverdueCorp){
						dPayAmount1Tmp = dPayAmount1Tmp - dActualOverdueCorp;
						params = SetInputPara(params,"ActualOverdueCorp",dActualOverdueCorp);
						dActualOverdueCorp = 0.0;
					}else{
						params = SetInputPara(params,"ActualOverdueCorp",dPayAmount1Tmp);
						dActualOverdueCorp = dActualOverdueCorp - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}	
					params = SetInputPara(params,"BillNo",billno);
					params = SetInputPara(params,"SerialNo",SerialNo);
					
					CalcLoanPay calc = new CalcLoanPay();
					calc.CalcBackBill(params,backBill);
					calc.CalcLoanBalance(params,loanBalance);					
					LedgerDeal(ledgerDetail,ledgerGeneral,params,register("LoanBalance",loanBalance).register("BackBill",backBill));
					backBill.InsertBackBill();			
					lbs.UpdateSql();
					loanBalance.UpdateLoanBalance();
					sBillNos.add(billno);
					iCount++;
				}
				// Commits every 500 bills. Rows with PayAmount1 of 0 write no bill and are not
				// counted.
				if(iCount>=500){
					iCount=0;
					backBill.executeBatch();			
					lbs.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();	
					ledgerGeneral.executeBatch();			 
					updateBackBill.batchUpdateInteFine(sBillNos,connection);
					connection.commit();
					sBillNos.clear();	
				}				
			}
			
			backBill.executeBatch();
			lbs.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();	
			ledgerGeneral.executeBatch();			 
			// The final flush also covers fewer than 500 bills, including none. The list is
			// cleared before the last commit.
			updateBackBill.batchUpdateInteFine(sBillNos,connection);
			sBillNos.clear();
			connection.commit();
			backBill.close();
			updateBackBill.close();
			lbs.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			sal.close();
			lbselect.close();
			psal.close();
			  
		} catch (Exception ex) {
			// Only the block since the last commit is undone. Earlier blocks of 500 bills stay
			// posted.
			connection.rollback();
			throw ex;
		}		
	}
}
