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
 * Batch repayment accounting. Turns repayment data into repayment bills, loan status and balance
 * updates, and ledger entries, committing in chunks of 500 bills.
 */
public class TransPayHandFreePayAmount_200505 extends TransProvider implements TransactionImpl{

    /**
     * 还款记账流程
     */
    public void BatchPayAcc(String TransNo, //交易号
                            String AccDate, 
                            String ReturnChannel,
                            Connection connection) throws Exception{

        // Processes every Deduct_Data row whose actual amounts sum above zero, for loans in status
        // 0 or 1 with no transfer contract.
        String nowDate = DateTools.getStringDate(AccDate);
        // New bill numbers continue from maxNo. It is incremented before each use, so the first
        // bill gets maxNo + 1.
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", nowDate, 8, connection);
        String PutOutNo = "";
        String lastPutOutNo = "";

        double PayOverdueCorp = 0d,ActualOverdueCorp = 0d;
        double PayInte = 0d,ActualInte = 0d;
        double PayInnerInte = 0d,ActualInnerInte = 0d;
        double PayOutInte = 0d,ActualOutInte = 0d;
        double PayInnerInteFine = 0d,ActualInnerInteFine = 0d;
        double PayOutInteFine = 0d,ActualOutInteFine = 0d;
        double PayAmount1 = 0d,ActualPayAmount1 = 0d,ActualAmount1 = 0d;
        String DeductAccNo = "",DeductAccNo1 = "",DeductAccNo2="";
        ArrayList<String> Bills = new ArrayList<String>();
        int i = 0;

        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        
        BackBill iInsertBackBill = new BackBill();
        BackBill iBackBillUpdate = new BackBill();
        LoanBackStatus iBackStatusUpdate = new LoanBackStatus();
        LoanBalance iBalanceUpdate = new LoanBalance();
        DeductData iDeductDataUpdate = new DeductData();
        
        // All writers are opened on the same connection, so one commit or rollback covers bills,
        // status, balances, deletions and ledger together. The method commits by itself, so the
        // connection must have auto-commit turned off.
        iInsertBackBill.OpenInsertBackBill(connection);
        iBackBillUpdate.OpenUpdateBackBill(connection);
        iBackStatusUpdate.OpenUpdateSql(connection);
        iBalanceUpdate.OpenUpdateLoanBalance(connection);
        iDeductDataUpdate.OpenDeleteDeductData(connection);
        
        ledgerDetail.OpenInsertLedgerDetail(connection);
        ledgerGeneral.OpenUpAndInLedgerGeneral(connection);

        PreparedStatement psPutOUtBalance = connection.prepareStatement(
                                                                "Select *  From Loan_Balance Where PutOutNo = ? ");

        // The ORDER BY PutOutNo, Sterm keeps all terms of one loan adjacent and in term order,
        // which the per-loan balance loading below depends on.
        PreparedStatement psDeductData = connection.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "
                                                             +" where dd.putoutno=lb.putoutno "
                                                             +" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
                                                             +" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0"
                                                             +" and lb.loanstatus in ('0','1') "+
                                                             " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')"+
                                                             " order by dd.PutOutNo,dd.Sterm");
        
        ResultSet deductSet = psDeductData.executeQuery();
        try{
	        while (deductSet.next()) {
	            PutOutNo = deductSet.getString("PutOutNo");
	
	            // Loan_Balance is read only when PutOutNo changes. Later terms of the same loan
	            // work on the iBalanceUpdate that CalcLoanBalance already changed in memory for
	            // the earlier term, since those updates are only queued until the next flush.
	            if (lastPutOutNo.equals("") || !lastPutOutNo.equals(PutOutNo)) {
	                psPutOUtBalance.setString(1, PutOutNo);
	                ResultSet putOutSet = psPutOUtBalance.executeQuery();
	                if (putOutSet.next()) {
	                    iBalanceUpdate.SetLoanBalance(putOutSet);
	                }
	                putOutSet.close();
	
	                lastPutOutNo = PutOutNo;
	            }
	            
	            HashMap data = new HashMap();
	
	            //本、息、罚息等本次应扣金额
	            PayOverdueCorp = deductSet.getDouble("PayOverdueCorp");
	            ActualOverdueCorp = deductSet.getDouble("ActualOverdueCorp");
	            PayInte = deductSet.getDouble("PayInte");
	            ActualInte = deductSet.getDouble("ActualInte");
	            PayInnerInte = deductSet.getDouble("PayInnerInte");
	            ActualInnerInte = deductSet.getDouble("ActualInnerInte");
	            PayOutInte = deductSet.getDouble("PayOutInte");
	            ActualOutInte = deductSet.getDouble("ActualOutInte");
	            PayInnerInteFine = deductSet.getDouble("PayInnerInteFine");
	            ActualInnerInteFine = deductSet.getDouble("ActualInnerInteFine");
	            PayOutInteFine = deductSet.getDouble("PayOutInteFine");
	            ActualOutInteFine = deductSet.getDouble("ActualOutInteFine");
	
	            //代扣费用
	            PayAmount1 = deductSet.getDouble("PayAmount1");
	            ActualPayAmount1 = deductSet.getDouble("ActualPayAmount1");
	            ActualAmount1 = deductSet.getDouble("ActualAmount1");
	            deductSet.getDouble("ActualAmount2");
	            deductSet.getDouble("ActualAmount3");
	
	            DeductAccNo = deductSet.getString("DeductAccNo");
	            DeductAccNo1 = deductSet.getString("DeductAccNo1");
                DeductAccNo2 = deductSet.getString("DeductAccNo2");
	
	            //剩余金额 需要逐级抵扣
	            double LeaveOutInteFine = ActualOutInteFine;
	            double LeaveInnerInteFine = ActualInnerInteFine;
	            
	            double LeaveOutInte = ActualOutInte;
	            double LeaveInnerInte = ActualInnerInte;
	            double LeaveInte = ActualInte;
	            double LeaveOverDueCorp = ActualOverdueCorp;
	
	            data = SetInputPara(data, "LoanTerm", iBalanceUpdate.getLoanTerm());
	            data = SetInputPara(data, "BusinessType", iBalanceUpdate.getBusinessType());
	            data = SetInputPara(data, "PayCurrentCorp", deductSet.getDouble("PayCurrentCorp"), false);
	            data = SetInputPara(data, "PayInte", PayInte);
	            // Current and default principal are passed as read from Deduct_Data. They are not
	            // part of the deduction chain below.
	            data = SetInputPara(data, "ActualCurrentCorp", deductSet.getDouble("ActualCurrentCorp"), false);
	            data = SetInputPara(data, "PayDefaultCorp", deductSet.getDouble("PayDefaultCorp"), false);
	            data = SetInputPara(data, "PayInnerInte", PayInnerInte, false);
	            data = SetInputPara(data, "ActualDefaultCorp", deductSet.getDouble("ActualDefaultCorp"), false);
	            data = SetInputPara(data, "PayOverdueCorp", PayOverdueCorp, false);
	            data = SetInputPara(data, "PayOutInte", PayOutInte, false);
	            data = SetInputPara(data, "PayInnerInteFine", PayInnerInteFine, false);
	            data = SetInputPara(data, "PayOutInteFine", PayOutInteFine, false);
	
	            data = SetInputPara(data, "OrgID", iBalanceUpdate.getOrgID(), false);
	            data = SetInputPara(data, "GracePeriod", iBalanceUpdate.getGracePeriod(), false);
	            data = SetInputPara(data, "TransNo", TransNo, false);
	            data = SetInputPara(data, "BillType", "22", false);
	            data = SetInputPara(data, "AccountFlag", deductSet.getString("AccountFlag"), false);
	            data = SetInputPara(data, "AccDate", AccDate, false);
	            data = SetInputPara(data, "DeductType", "B", false);
	            data = SetInputPara(data, "ReturnChannel", ReturnChannel, false);
	            data = SetInputPara(data, "PutOutNo", PutOutNo, false);
	            data = SetInputPara(data, "STerm", deductSet.getInt("STerm"), false);
	            data = SetInputPara(data, "AheadNum", deductSet.getInt("AheadNum"), false);
	            data = SetInputPara(data, "PayDate", deductSet.getString("PayDate"), false);
	            data = SetInputPara(data, "Currency", iBalanceUpdate.getCurrency(), false);
                data = SetInputPara(data, "DeductAccNo1","", false);
                data = SetInputPara(data, "DeductAccNo2","", false);
                data = SetInputPara(data, "PayAmount1", PayAmount1, false);
	
	            if (ActualAmount1 > 0) {
	                
	                maxNo++;
	                // The bill number is the date plus an 8-digit zero-padded sequence, e.g. maxNo
	                // 42 gives nowDate + "00000042". SerialNo puts TransNo in front of it.
	                String BillNo = nowDate + NumberTools.lPad(maxNo, 8, '0');
	                String SerialNo = TransNo + BillNo;
	                //代扣费用抵扣			  
	                if (ActualAmount1 > ActualPayAmount1) {
	                    data = SetInputPara(data, "ActualPayAmount1", ActualPayAmount1);
	                    PayAmount1 = ActualAmount1 - ActualPayAmount1;
	                    ActualPayAmount1 = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualPayAmount1", ActualAmount1); //ActualAmount1
	                    ActualPayAmount1 = ActualPayAmount1 - ActualAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //逾期罚息
	                if (PayAmount1 > LeaveOutInteFine) {
	                    data = SetInputPara(data, "ActualOutInteFine", LeaveOutInteFine);
	                    PayAmount1 = PayAmount1 - LeaveOutInteFine;
	                    LeaveOutInteFine = 0;
	
	                }
	                else {
	                    data = SetInputPara(data, "ActualOutInteFine", PayAmount1);
	                    LeaveOutInteFine = LeaveOutInteFine - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //内部逾期罚息  表内
	                if (PayAmount1 > LeaveInnerInteFine) {
	                    data = SetInputPara(data, "ActualInnerInteFine", LeaveInnerInteFine);
	                    PayAmount1 = PayAmount1 - LeaveInnerInteFine;
	                    LeaveInnerInteFine = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualInnerInteFine", PayAmount1);
	                    LeaveInnerInteFine = LeaveInnerInteFine - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //逾期利息
	                if (PayAmount1 > LeaveOutInte) {
	                    data = SetInputPara(data, "ActualOutInte", LeaveOutInte);
	                    PayAmount1 = PayAmount1 - LeaveOutInte;
	                    LeaveOutInte = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualOutInte", PayAmount1);
	                    LeaveOutInte = LeaveOutInte - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //内部利息  表内
	                if (PayAmount1 > LeaveInnerInte) {
	                    data = SetInputPara(data, "ActualInnerInte", LeaveInnerInte);
	                    PayAmount1 = PayAmount1 - LeaveInnerInte;
	                    LeaveInnerInte = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualInnerInte", PayAmount1);
	                    LeaveInnerInte = LeaveInnerInte - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //利息
	                if (PayAmount1 > LeaveInte) {
	                    data = SetInputPara(data, "ActualInte", LeaveInte);
	                    PayAmount1 = PayAmount1 - LeaveInte;
	                    LeaveInte = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualInte", PayAmount1);
	                    LeaveInte = LeaveInte - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //逾期本金
	                if (PayAmount1 > LeaveOverDueCorp) {
	                    data = SetInputPara(data, "ActualOverdueCorp", LeaveOverDueCorp);
	                    PayAmount1 = PayAmount1 - LeaveOverDueCorp;
	                    LeaveOverDueCorp = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualOverdueCorp", PayAmount1);
	                    LeaveOverDueCorp = LeaveOverDueCorp - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                data=SetInputPara(data,"BillNo", BillNo, false);
	                data=SetInputPara(data,"SerialNo", SerialNo, false);
	                data=SetInputPara(data,"DeductAccNo", DeductAccNo, false);
	                // This value is taken before CalcLoanBalance runs for this row, so it is the
	                // normal plus overdue balance before this repayment is applied.
	                data=SetInputPara(data, "LoanBalance", iBalanceUpdate.getNormalBalance()+iBalanceUpdate.getOverDueBalance(), false);
	                
	                data=SetInputPara(data, "OverDueInte",deductSet.getDouble("OverDueInte"), false);
	                
	                CalcLoanPay calcLoanPay = new CalcLoanPay();
	                calcLoanPay.CalcBackBill(data,iInsertBackBill);
	                calcLoanPay.CalcLoanBackStatus(data, iBackStatusUpdate);
	                calcLoanPay.CalcLoanBalance(data, iBalanceUpdate);
	                
	                // This runs after the Calc calls so the ledger sees the bill and balance
	                // already computed for this row, and before the calls below that record them.
	                LedgerDeal(ledgerDetail, ledgerGeneral, data,register("LoanBalance",iBalanceUpdate).register("BackBill", iInsertBackBill));
	
                    iInsertBackBill.InsertBackBill();
                    iBackStatusUpdate.UpdateSql();
                    iBalanceUpdate.UpdateLoanBalance();
	                
	
	                Bills.add(BillNo);
	
	                i++;
	            }
	
	            // This runs for every fetched row, including rows with no positive ActualAmount1
	            // and no bill, so each processed Deduct_Data row is queued for deletion.
	            iDeductDataUpdate.DeleteDeductData(PutOutNo, getIntInputPara(data, "STerm"), getIntInputPara(data, "AheadNum"),deductSet.getString("AccountFlag"));
	            
	            //触发批量提交
	            if (i >= 500) {
	                i = 0;
	                iInsertBackBill.executeBatch();
	                iBackStatusUpdate.executeBatch();
	                iBalanceUpdate.executeBatch();
	                iDeductDataUpdate.executeBatch();
	                
	                ledgerDetail.executeBatch();
		            ledgerGeneral.executeBatch();
	                
	                iBackBillUpdate.batchUpdateInteFine(Bills,connection);
	                // Each commit makes the work so far permanent. A later failure rolls back only
	                // what comes after the last commit.
	                connection.commit();
	                Bills.clear();
	            }
	        }
	        
	        // Flushes and commits the last partial chunk of fewer than 500 bills. This also runs
	        // when no row was read.
	        iInsertBackBill.executeBatch();
            iBackStatusUpdate.executeBatch();
            iBalanceUpdate.executeBatch();
            iDeductDataUpdate.executeBatch();
            
            ledgerDetail.executeBatch();
            ledgerGeneral.executeBatch();
            
            iBackBillUpdate.batchUpdateInteFine(Bills,connection);
            Bills.clear();
	        connection.commit();
	        
	        iInsertBackBill.close();
	        iBackBillUpdate.close();
	        iBackStatusUpdate.close();
	        iBalanceUpdate.close();
	        iDeductDataUpdate.close();
	        ledgerDetail.close();
	        ledgerGeneral.close();
	
	        deductSet.close();
	        psPutOUtBalance.close();
	        psDeductData.close();
        }
        catch(Exception e)
        {
        	// Rolls back everything since the last commit, including executed but uncommitted
        	// batches, then rethrows the original exception.
        	connection.rollback();
        	throw e;
        }
    }
    
    /** 按还款日对Transmodle为2的借据做还款记账 */
    public void BatchPayAccLF(String TransNo, //交易号
            String AccDate, 
            Connection connection) throws Exception{
    	// Processes loanback_status rows whose PayDate equals AccDate, for Transmodle 2 loans in
    	// status 0, 1 or 10 with no commonflag. Unlike BatchPayAcc it deletes no Deduct_Data and
    	// books bill type "11".
    	String nowDate = DateTools.getStringDate(AccDate);
    	int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", nowDate, 8, connection);
    	String PutOutNo = "";
    	String lastPutOutNo = "";
    	
    	double PayOverdueCorp = 0d,ActualOverdueCorp = 0d;
    	double PayInte = 0d,ActualInte = 0d;
    	double PayInnerInte = 0d,ActualInnerInte = 0d;
    	double PayOutInte = 0d,ActualOutInte = 0d;
    	double PayInnerInteFine = 0d,ActualInnerInteFine = 0d;
    	double PayOutInteFine = 0d,ActualOutInteFine = 0d;
    	double PayAmount1 = 0d,ActualPayAmount1 = 0d;
    	ArrayList<String> Bills = new ArrayList<String>();
    	int i = 0;
    	
    	LedgerDetail ledgerDetail = new LedgerDetail();
    	LedgerGeneral ledgerGeneral = new LedgerGeneral();
    	
    	BackBill iInsertBackBill = new BackBill();
    	BackBill iBackBillUpdate = new BackBill();
    	LoanBackStatus iBackStatusUpdate = new LoanBackStatus();
    	LoanBalance iBalanceUpdate = new LoanBalance();
    	
    	iInsertBackBill.OpenInsertBackBill(connection);
    	iBackBillUpdate.OpenUpdateBackBill(connection);
    	iBackStatusUpdate.OpenUpdateSql(connection);
    	iBalanceUpdate.OpenUpdateLoanBalance(connection);
    	
    	ledgerDetail.OpenInsertLedgerDetail(connection);
    	ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
    	
    	PreparedStatement psPutOUtBalance = connection.prepareStatement("Select * From Loan_Balance Where Transmodle='2' "
    			+ " and PutOutNo = ? ");
    	
    	// This query has no ORDER BY, so rows of one loan need not be adjacent. Loan_Balance is
    	// reloaded whenever PutOutNo differs from the previous row.
    	PreparedStatement psDeductData = connection.prepareStatement("select * from loanback_status ls,loan_balance lb"
				+" where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2'"
				+" and ls.paydate=? ");  
    	psDeductData.setString(1, AccDate);
    	
    	ResultSet deductSet = psDeductData.executeQuery();
    	try{
	    	while (deductSet.next()) {
	    		PutOutNo = deductSet.getString("PutOutNo");
	    		
	    		if (lastPutOutNo.equals("") || !lastPutOutNo.equals(PutOutNo)) {
	    			psPutOUtBalance.setString(1, PutOutNo);
	    			ResultSet putOutSet = psPutOUtBalance.executeQuery();
	    			if (putOutSet.next()) {
	    				iBalanceUpdate.SetLoanBalance(putOutSet);
	    			}
	    			putOutSet.close();
	    			
	    			lastPutOutNo = PutOutNo;
	    		}
	    		
	    		HashMap data = new HashMap();
	    		
	    		//本、息、罚息等本次应扣金额
	    		PayOverdueCorp = deductSet.getDouble("PayOverdueCorp");
	    		ActualOverdueCorp = deductSet.getDouble("ActualOverdueCorp");
	    		PayInte = deductSet.getDouble("PayInte");
	    		ActualInte = deductSet.getDouble("ActualInte");
	    		PayInnerInte = deductSet.getDouble("PayInnerInte");
	    		ActualInnerInte = deductSet.getDouble("ActualInnerInte");
	    		PayOutInte = deductSet.getDouble("PayOutInte");
	    		ActualOutInte = deductSet.getDouble("ActualOutInte");
	    		PayInnerInteFine = deductSet.getDouble("PayInnerInteFine");
	    		ActualInnerInteFine = deductSet.getDouble("ActualInnerInteFine");
	    		PayOutInteFine = deductSet.getDouble("PayOutInteFine");
	    		ActualOutInteFine = deductSet.getDouble("ActualOutInteFine");
	    		
	    		//代扣费用
	    		PayAmount1 = deductSet.getDouble("PayAmount1");
	    		ActualPayAmount1 = deductSet.getDouble("ActualPayAmount1");
	    		
	    		//剩余金额 需要逐级抵扣
	    		double LeaveOutInteFine = ActualOutInteFine;
	    		double LeaveInnerInteFine = ActualInnerInteFine;
	    		
	    		double LeaveOutInte = ActualOutInte;
	    		double LeaveInnerInte = ActualInnerInte;
	    		double LeaveInte = ActualInte;
	    		double LeaveOverDueCorp = ActualOverdueCorp;
	    		
	    		data = SetInputPara(data, "LoanTerm", iBalanceUpdate.getLoanTerm());
	    		data = SetInputPara(data, "BusinessType", iBalanceUpdate.getBusinessType());
	    		data = SetInputPara(data, "PayInte", PayInte);
	    		data = SetInputPara(data, "PayInnerInte", PayInnerInte);
	    		data = SetInputPara(data, "PayOverdueCorp", PayOverdueCorp);
	    		data = SetInputPara(data, "PayOutInte", PayOutInte);
	    		data = SetInputPara(data, "PayInnerInteFine", PayInnerInteFine);
	    		data = SetInputPara(data, "PayOutInteFine", PayOutInteFine);
	    		
	    		data = SetInputPara(data, "OrgID", iBalanceUpdate.getOrgID());
	    		data = SetInputPara(data, "GracePeriod", iBalanceUpdate.getGracePeriod());
	    		data = SetInputPara(data, "TransNo", TransNo);
	    		data = SetInputPara(data, "BillType", "11");
	    		data = SetInputPara(data, "AccDate", AccDate);
	    		data = SetInputPara(data, "DeductType", "B");
	    		data = SetInputPara(data, "PutOutNo", PutOutNo);
	    		data = SetInputPara(data, "STerm", deductSet.getInt("STerm"));
	    		data = SetInputPara(data, "AheadNum", deductSet.getInt("AheadNum"));
	    		data = SetInputPara(data, "PayDate", deductSet.getString("PayDate"));
	    		data = SetInputPara(data, "Currency", iBalanceUpdate.getCurrency());
	    		data = SetInputPara(data, "PayAmount1",PayAmount1);
	    		
	    		data = SetInputPara(data, "BankCodeNo", iBalanceUpdate.getBankCodeNo());
				data = SetInputPara(data, "CustomerType", iBalanceUpdate.getCustomerType());
	    		// SendDate is the clock time of the run, not AccDate.
	    		data = SetInputPara(data, "SendDate", StringFunction.getTodayNow());
	    		
	    		// 按剩余期数分摊科目240101001的余额
				double AvgFeeAmt = 0.00;
				// Only for this bank code and business type. Spreads the balance of ledger subject
				// 240101001 evenly over the remaining terms CTerm minus STerm, e.g. 1200 with
				// CTerm 12 and STerm 6 gives 200. When no terms remain, AvgFeeAmt stays 0 instead
				// of dividing by zero. Every other loan passes 0.
				if("RL20150105000002".equals(iBalanceUpdate.getBankCodeNo()) && "1010160".equals(iBalanceUpdate.getBusinessType()))
				{
					double FeeBalance = NumberTools.toDouble(((Double) LedgerGeneral.getBalance(iBalanceUpdate.getPutOutNo(), connection).get("240101001")).doubleValue());
					int lastTerm = (iBalanceUpdate.getCTerm()-deductSet.getInt("STerm"));
					if(iBalanceUpdate.getBusinessType().equals("1010160") && lastTerm != 0){
						AvgFeeAmt = FeeBalance/lastTerm;
					}
				}
				data = SetInputPara(data, "AvgFeeAmt", AvgFeeAmt);
	    		
	    		//如果需要还款  则处理流程
	    		if (PayAmount1 > 0) {
	    			
	    			maxNo++;
	    			String BillNo = nowDate + NumberTools.lPad(maxNo, 8, '0');
	    			String SerialNo = TransNo + BillNo;
	    			//代扣费用
	    			//如果应该还款大于实际有的还款余额
	    			if (PayAmount1 > ActualPayAmount1) {
	    				data = SetInputPara(data, "ActualPayAmount1", ActualPayAmount1);
	    				PayAmount1 = PayAmount1 - ActualPayAmount1;
	    				ActualPayAmount1 = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualPayAmount1", PayAmount1);
	    				ActualPayAmount1 = ActualPayAmount1 - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//逾期罚息
	    			if (PayAmount1 > LeaveOutInteFine) {
	    				data = SetInputPara(data, "ActualOutInteFine", LeaveOutInteFine);
	    				PayAmount1 = PayAmount1 - LeaveOutInteFine;
	    				LeaveOutInteFine = 0;
	    				
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualOutInteFine", PayAmount1);
	    				LeaveOutInteFine = LeaveOutInteFine - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//内部逾期罚息  表内
	    			if (PayAmount1 > LeaveInnerInteFine) {
	    				data = SetInputPara(data, "ActualInnerInteFine", LeaveInnerInteFine);
	    				PayAmount1 = PayAmount1 - LeaveInnerInteFine;
	    				LeaveInnerInteFine = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualInnerInteFine", PayAmount1);
	    				LeaveInnerInteFine = LeaveInnerInteFine - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//逾期利息
	    			if (PayAmount1 > LeaveOutInte) {
	    				data = SetInputPara(data, "ActualOutInte", LeaveOutInte);
	    				PayAmount1 = PayAmount1 - LeaveOutInte;
	    				LeaveOutInte = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualOutInte", PayAmount1);
	    				LeaveOutInte = LeaveOutInte - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//内部利息  表内
	    			if (PayAmount1 > LeaveInnerInte) {
	    				data = SetInputPara(data, "ActualInnerInte", LeaveInnerInte);
	    				PayAmount1 = PayAmount1 - LeaveInnerInte;
	    				LeaveInnerInte = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualInnerInte", PayAmount1);
	    				LeaveInnerInte = LeaveInnerInte - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//利息
	    			if (PayAmount1 > LeaveInte) {
	    				data = SetInputPara(data, "ActualInte", LeaveInte);
	    				PayAmount1 = PayAmount1 - LeaveInte;
	    				LeaveInte = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualInte", PayAmount1);
	    				LeaveInte = LeaveInte - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//逾期本金
	    			if (PayAmount1 > LeaveOverDueCorp) {
	    				data = SetInputPara(data, "ActualOverdueCorp", LeaveOverDueCorp);
	    				PayAmount1 = PayAmount1 - LeaveOverDueCorp;
	    				LeaveOverDueCorp = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualOverdueCorp", PayAmount1);
	    				LeaveOverDueCorp = LeaveOverDueCorp - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			data=SetInputPara(data,"BillNo", BillNo);
	    			data=SetInputPara(data,"SerialNo", SerialNo);
	    			
	    			CalcLoanPay calcLoanPay = new CalcLoanPay();
	    			calcLoanPay.CalcBackBill(data,iInsertBackBill);
	    			calcLoanPay.CalcLoanBalance(data, iBalanceUpdate);
	    			
	    			LedgerDeal(ledgerDetail, ledgerGeneral, data,register("LoanBalance",iBalanceUpdate).register("BackBill", iInsertBackBill));
	    			
	    			iInsertBackBill.InsertBackBill();
	    			iBackStatusUpdate.UpdateSql();
	    			iBalanceUpdate.UpdateLoanBalance();
	    			
	    			Bills.add(BillNo);
	    			
	    			i++;
	    		}
	    		
	    		//触发批量提交
	    		if (i >= 500) {
	    			i = 0;
	    			iInsertBackBill.executeBatch();
	    			iBackStatusUpdate.executeBatch();
	    			iBalanceUpdate.executeBatch();
	    			
	    			ledgerDetail.executeBatch();
	    			ledgerGeneral.executeBatch();
	    			
	    			iBackBillUpdate.batchUpdateInteFine(Bills,connection);
	    			connection.commit();
	    			Bills.clear();
	    		}
	    	}
	    	
	    	iInsertBackBill.executeBatch();
	    	iBackStatusUpdate.executeBatch();
	    	iBalanceUpdate.executeBatch();
	    	
	    	ledgerDetail.executeBatch();
	    	ledgerGeneral.executeBatch();
	    	
	    	iBackBillUpdate.batchUpdateInteFine(Bills,connection);
	    	Bills.clear();
	    	// Commits the remaining partial chunk, even when nothing was written.
	    	connection.commit();
	    	
	    	iInsertBackBill.close();
	    	iBackBillUpdate.close();
	    	iBackStatusUpdate.close();
	    	iBalanceUpdate.close();
	    	
	    	ledgerDetail.close();
	    	ledgerGeneral.close();
	    	
	    	deductSet.close();
	    	psPutOUtBalance.close();
	    	psDeductData.close();
    	}
    	catch(Exception e)
    	{
    		// Undoes everything after the last commit, then rethrows.
    		connection.rollback();
    		throw e;
    	}
    }

}
