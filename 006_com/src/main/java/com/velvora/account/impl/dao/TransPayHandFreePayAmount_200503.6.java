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
 * Turns pending deduction records into repayment bills, loan status and balance updates and ledger
 * postings. JDBC batches are flushed and committed every 500 bills.
 */
public class TransPayHandFreePayAmount_200503 extends TransProvider implements
		TransactionImpl {
	/**
	 * 批量付款：按扣款数据生成还款流水
	 */
	@SuppressWarnings({ "unchecked", "static-access", "rawtypes" })
	public void BatchPayAcc(String transNo, String accDate, String returnChannel, Connection conn)
			throws Exception {
		// Each bill number is sDate plus an 8-digit zero-padded counter that continues from the
		// highest existing number for that date. With the counter at 41, the next bill gets sDate
		// followed by 00000042.
		String sDate = DateTools.getStringDate(accDate);
		int BillNoNum = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		String sPutOutNo = "", strPutOutNoTmp = "";
		double rEInteFine = 0d ,rEOutInteFine = 0d,rEInnerInteFine = 0d,rEOutInte = 0d,rEInnerInte = 0d,rEInte = 0d,rEOverdueCorp = 0d;
		double rEDefaultAmount = 0d,rEDefaultCorp = 0d,rECurrentCorp = 0d,rEOverDueInte = 0d,rEYEPayAmount = 0d,rActualPayAmount1 = 0d;
		double rActualInteFine = 0d ,rActualOutInteFine = 0d,rActualInnerInteFine = 0d,rActualOutInte = 0d,rActualInnerInte = 0d,rActualInte = 0d,rActualOverdueCorp = 0d,rActualOverdueCorpTmp=0d;
		ArrayList lBillNos = new ArrayList();
		int batchSum = 0;
		LedgerDetail boLedgerDetail = new LedgerDetail();
		LedgerGeneral boLedgerGeneral = new LedgerGeneral();
		BackBill boBackBill = new BackBill();
		BackBill boBackBillTmp = new BackBill();
		LoanBackStatus boLoanBackStatus = new LoanBackStatus();
		LoanBalance boLoanBalance = new LoanBalance();
		DeductData boDeductData1 = new DeductData();
		boBackBill.OpenInsertBackBill(conn);
		boBackBillTmp.OpenUpdateBackBill(conn);
		boLoanBackStatus.OpenUpdateSql(conn);
		boLoanBalance.OpenUpdateLoanBalance(conn);
		boDeductData1.OpenDeleteDeductData(conn);
		boLedgerDetail.OpenInsertLedgerDetail(conn);
		boLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
     	PreparedStatement psLoanBalance = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Only deduction rows with a positive total of actual amounts are processed, and only on
		// loans with status 0 or 1 and no transfer contract. The order by PutOutNo keeps all terms
		// of one loan together, which the loan balance cache below depends on.
		PreparedStatement psDeductData = conn
				.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+"
						+ "  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet rsDeductData = psDeductData.executeQuery();
		try {
			while (rsDeductData.next()) {
				sPutOutNo = rsDeductData.getString("PutOutNo");
				// The loan is reloaded only when PutOutNo changes, so later terms of the same loan
				// see the balance already updated in memory by CalcLoanBalance for earlier terms.
				// A reload would read the table without the batched updates that have not been
				// executed yet. If no loan row is found, boLoanBalance keeps the previous loan's
				// values.
				if (strPutOutNoTmp.equals("") || !strPutOutNoTmp.equals(sPutOutNo)) {
					//因为结果集是根据放款表流水号排序的，所以只有当放款表流水号发生改变时才获取
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rsLoanBalance = psLoanBalance.executeQuery();
					if(rsLoanBalance.next()){
						boLoanBalance.SetLoanBalance(rsLoanBalance);
					}
					rsLoanBalance.close();			
					strPutOutNoTmp = sPutOutNo;
				}
				double rOverdueCorp = rsDeductData.getDouble("PayOverdueCorp") ;
				rActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp") ;
				double rInte = rsDeductData.getDouble("PayInte") ;
				rActualInte = rsDeductData.getDouble("ActualInte") ;
				double rInnerInte = rsDeductData.getDouble("PayInnerInte") ;
				rActualInnerInte = rsDeductData.getDouble("ActualInnerInte") ;
				double rOutInte = rsDeductData.getDouble("PayOutInte") ;
				rActualOutInte = rsDeductData.getDouble("ActualOutInte") ;
				double rInnerInteFine = rsDeductData.getDouble("PayInnerInteFine") ;
				rActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine") ;
				double rOutInteFine = rsDeductData.getDouble("PayOutInteFine") ;
				rActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine") ;
				double rPayAmount1 = rsDeductData.getDouble("PayAmount1") ;
				rActualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1") ;
				
				double ActualAmount1 = rsDeductData.getDouble("ActualAmount1") ;
				double ActualAmount2 = rsDeductData.getDouble("ActualAmount2") ;
				double ActualAmount3 = rsDeductData.getDouble("ActualAmount3") ;
				
				String DeductAccNo = rsDeductData.getString("DeductAccNo") ;
				//以下账号暂未使用
				String DeductAccNo1 = rsDeductData.getString("DeductAccNo1") ;
				String DeductAccNo2 = rsDeductData.getString("DeductAccNo2") ;
				// These are reset for every row. The allocation block below assigns every rE value
				// it sends, so amounts from an earlier row never reach a later bill.
				rEDefaultAmount = 0d;
				rEYEPayAmount = 0d;
				rEInteFine = 0d ;
				rEOverdueCorp = 0d;
				rEOutInteFine = rActualOutInteFine;
				rEInnerInteFine = rActualInnerInteFine;
				rEOutInte = rActualOutInte;
				rEInnerInte = rActualInnerInte;
				rEInte = rActualInte;
				rEOverdueCorp= rActualOverdueCorp;
				rECurrentCorp = 0d;
				rEDefaultCorp = 0d;
				rEOverDueInte = 0d;
				HashMap inPara = new HashMap();
				inPara = SetInputPara(inPara, "LoanTerm", boLoanBalance.getLoanTerm()) ;
				inPara = SetInputPara(inPara, "BusinessType", boLoanBalance.getBusinessType()) ;
				inPara = SetInputPara(inPara, "PayCurrentCorp", rsDeductData.getDouble("PayCurrentCorp"), false) ;
				inPara = SetInputPara(inPara, "PayInte", rInte) ;
				inPara = SetInputPara(inPara, "ActualCurrentCorp", rsDeductData.getDouble("ActualCurrentCorp"), false) ;
				inPara = SetInputPara(inPara, "PayDefaultCorp", rsDeductData.getDouble("PayDefaultCorp"), false) ;
				inPara = SetInputPara(inPara, "PayInnerInte", rInnerInte, false) ;
				inPara = SetInputPara(inPara, "ActualDefaultCorp", rsDeductData.getDouble("ActualDefaultCorp"), false) ;
				inPara = SetInputPara(inPara, "PayOverdueCorp", rOverdueCorp, false) ;
				inPara = SetInputPara(inPara, "PayOutInte", rOutInte, false) ;
				inPara = SetInputPara(inPara, "PayInnerInteFine", rInnerInteFine, false) ;
				inPara = SetInputPara(inPara, "PayOutInteFine", rOutInteFine, false) ;
				inPara = SetInputPara(inPara, "OrgID", boLoanBalance.getOrgID(), false) ;
				inPara = SetInputPara(inPara, "GracePeriod", boLoanBalance.getGracePeriod(), false) ;
				inPara = SetInputPara(inPara, "TransNo", transNo, false) ;
				inPara = SetInputPara(inPara, "BillType", "22", false) ;
				inPara = SetInputPara(inPara, "AccountFlag", rsDeductData.getString("AccountFlag"), false) ;
				inPara = SetInputPara(inPara, "AccDate", accDate, false) ;
				inPara = SetInputPara(inPara, "DeductType", "B", false) ;
				inPara = SetInputPara(inPara, "ReturnChannel", returnChannel, false) ;
				inPara = SetInputPara(inPara, "PutOutNo", sPutOutNo, false) ;
				inPara = SetInputPara(inPara, "STerm", rsDeductData.getInt("STerm"), false) ;
				inPara = SetInputPara(inPara, "AheadNum", rsDeductData.getInt("AheadNum"), false) ;
				inPara = SetInputPara(inPara, "PayDate", rsDeductData.getString("PayDate"), false) ;
				inPara = SetInputPara(inPara, "Currency", boLoanBalance.getCurrency(), false) ;
				inPara = SetInputPara(inPara, "DeductAccNo1", "", false) ;
				inPara = SetInputPara(inPara, "DeductAccNo2", "", false) ;
				inPara = SetInputPara(inPara, "PayAmount1", rPayAmount1, false) ;
				
				//按实际金额进行分配
				if(ActualAmount1 > 0){
					// ActualAmount1 first covers ActualPayAmount1, and only the excess is spread
					// over the other components. When it does not exceed ActualPayAmount1, the
					// excess is zero and every component below is sent as zero.
					if(ActualAmount1 > rActualPayAmount1){
						rEDefaultAmount=ActualAmount1-rActualPayAmount1;
						inPara = SetInputPara(inPara, "ActualPayAmount1", rActualPayAmount1) ;
						rActualPayAmount1=0d;
					}else{
						rEDefaultAmount=0d;
						inPara = SetInputPara(inPara, "ActualPayAmount1", ActualAmount1) ;
						rActualPayAmount1=rActualPayAmount1-ActualAmount1;
					}
					//---------2、按扣款要求计算扣款顺序，按扣款顺序计算扣款金额，生成流水，插入明细，更新状态，。
			        if(rEDefaultAmount>rActualOutInteFine){
						rEDefaultAmount=rEDefaultAmount-rActualOutInteFine;
						rEOutInteFine=rActualOutInteFine;
						rActualOutInteFine=0d;
					}else{
						rEOutInteFine=rEDefaultAmount;
						rActualOutInteFine=rActualOutInteFine-rEOutInteFine;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOutInteFine", rEOutInteFine) ;
					if(rEDefaultAmount>rActualInnerInteFine){
						rEDefaultAmount=rEDefaultAmount-rActualInnerInteFine;
						rEInnerInteFine=rActualInnerInteFine;
						rActualInnerInteFine=0d;
					}else{
						rEInnerInteFine=rEDefaultAmount;
						rActualInnerInteFine=rActualInnerInteFine-rEInnerInteFine;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInnerInteFine", rEInnerInteFine) ;
					if(rEDefaultAmount>rActualOutInte){
						rEDefaultAmount=rEDefaultAmount-rActualOutInte;
						rEOutInte=rActualOutInte;
						rActualOutInte=0d;
					}else{
						rEOutInte=rEDefaultAmount;
						rActualOutInte=rActualOutInte-rEOutInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOutInte", rEOutInte) ;
					if(rEDefaultAmount>rActualInnerInte){
						rEDefaultAmount=rEDefaultAmount-rActualInnerInte;
						rEInnerInte=rActualInnerInte;
						rActualInnerInte=0d;
					}else{
						rEInnerInte=rEDefaultAmount;
						rActualInnerInte=rActualInnerInte-rEInnerInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInnerInte", rEInnerInte) ;
					if(rEDefaultAmount>rActualInte){
						rEDefaultAmount=rEDefaultAmount-rActualInte;
						rEInte=rActualInte;
						rActualInte=0d;
					}else{
						rEInte=rEDefaultAmount;
						rActualInte=rActualInte-rEInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInte", rEInte) ;
					// rActualOverdueCorpTmp stays zero in this method, so the sum is just
					// rActualOverdueCorp. Any excess left after this step is not sent anywhere.
					if(rEDefaultAmount>rActualOverdueCorpTmp+rActualOverdueCorp){
						rEDefaultAmount=rEDefaultAmount-(rActualOverdueCorpTmp+rActualOverdueCorp);
						rEOverdueCorp=rActualOverdueCorpTmp+rActualOverdueCorp;
						rActualOverdueCorpTmp=0d;
						rActualOverdueCorp=0d;
					}else{
						rEOverdueCorp=rEDefaultAmount;
						rActualOverdueCorp=(rActualOverdueCorpTmp+rActualOverdueCorp)-rEOverdueCorp;
						rActualOverdueCorpTmp=0d;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOverdueCorp", rEOverdueCorp) ;
					// The counter advances only when a bill is produced, so bill numbers stay
					// consecutive within one run.
					String BillNo = sDate + NumberTools.lPad(++BillNoNum, 8, '0');
					inPara = SetInputPara(inPara, "BillNo", BillNo, false) ;
					String SerialNo = transNo + BillNo;
					inPara = SetInputPara(inPara, "SerialNo", SerialNo, false) ;
					inPara = SetInputPara(inPara, "DeductAccNo", DeductAccNo, false) ;
					inPara = SetInputPara(inPara, "LoanBalance", boLoanBalance.getNormalBalance() + boLoanBalance.getOverDueBalance(), false) ;
					inPara = SetInputPara(inPara, "OverDueInte", rsDeductData.getDouble("OverDueInte"), false) ;

					// The Calc calls fill the shared row objects from inPara. LedgerDeal runs
					// after them so the registered LoanBalance and BackBill already hold this
					// bill's values.
					CalcLoanPay  boCalcLoanPay = new CalcLoanPay();
					boCalcLoanPay.CalcBackBill(inPara, boBackBill);
					boCalcLoanPay.CalcLoanBackStatus(inPara, boLoanBackStatus);
					boCalcLoanPay.CalcLoanBalance(inPara, boLoanBalance);
					LedgerDeal(boLedgerDetail, boLedgerGeneral, inPara, this.register("LoanBalance", boLoanBalance).register("BackBill", boBackBill));
					boBackBill.InsertBackBill();
					boLoanBackStatus.UpdateSql() ;
					boLoanBalance.UpdateLoanBalance();
					lBillNos.add(BillNo);
					batchSum++;
				}
				// STerm and AheadNum are taken from inPara, which holds this row's values whether
				// or not a bill was made.
				boDeductData1.DeleteDeductData(sPutOutNo, getIntInputPara(inPara, "STerm"), getIntInputPara(inPara, "AheadNum"), rsDeductData.getString("AccountFlag"));
				// batchSum counts bills, not rows, so deletions for rows without a bill are only
				// flushed with the next chunk of 500 bills or at the end.
				if(batchSum >= 500){
					batchSum = 0;
					boBackBill.executeBatch();
					boLoanBackStatus.executeBatch();
					boLoanBalance.executeBatch();
					boDeductData1.executeBatch();
					boLedgerDetail.executeBatch();
					boLedgerGeneral.executeBatch();
					// lBillNos holds only the bills of the current chunk. The insert batch is
					// executed first, so these bills exist when the fine update runs.
					boBackBillTmp.batchUpdateInteFine(lBillNos, conn);
					// Each 500-bill chunk is committed on its own, so a later failure rolls back
					// only the uncommitted chunk.
					conn.commit();
					lBillNos.clear();
				}
			}
			boBackBill.executeBatch();
			boLoanBackStatus.executeBatch();
			boLoanBalance.executeBatch();
			boDeductData1.executeBatch();
			boLedgerDetail.executeBatch();
			boLedgerGeneral.executeBatch();
			boBackBillTmp.batchUpdateInteFine(lBillNos, conn);
			lBillNos.clear();
			conn.commit();
			boBackBill.close();
			boBackBillTmp.close();
			boLoanBackStatus.close();
			boLoanBalance.close();
			boDeductData1.close();
			boLedgerDetail.close();
			boLedgerGeneral.close();
			rsDeductData.close();
			psLoanBalance.close();
			psDeductData.close();
		} catch (Exception ex) {
			// Work committed in earlier chunks stays committed. The statements opened above are
			// not closed on this path.
			conn.rollback();
			throw ex;
		}
	}

	/**
	 * 按还款日批量付款（Transmodle='2'）
	 */
	@SuppressWarnings({ "unchecked", "static-access", "rawtypes" })
	public void BatchPayAccLF(String transNo, String accDate, Connection conn)
			throws Exception {
				
		// Same flow as BatchPayAcc, but driven by repayment status rows due on accDate for loans
		// with Transmodle 2. It uses PayAmount1 instead of ActualAmount1 and bill type 11.
		String sDate = DateTools.getStringDate(accDate);
		int BillNoNum = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		String sPutOutNo = "", strPutOutNoTmp = "";
		double rEInteFine = 0d ,rEOutInteFine = 0d,rEInnerInteFine = 0d,rEOutInte = 0d,rEInnerInte = 0d,rEInte = 0d,rEOverdueCorp = 0d;
		double rEDefaultAmount = 0d,rEDefaultCorp = 0d,rECurrentCorp = 0d,rEOverDueInte = 0d,rActualPayAmount1 = 0d;
		double rActualInteFine = 0d ,rActualOutInteFine = 0d,rActualInnerInteFine = 0d,rActualOutInte = 0d,rActualInnerInte = 0d,rActualInte = 0d,rActualOverdueCorp = 0d,rActualOverdueCorpTmp=0d;
		ArrayList lBillNos = new ArrayList();
		int batchSum = 0;
		LedgerDetail boLedgerDetail = new LedgerDetail();
		LedgerGeneral boLedgerGeneral = new LedgerGeneral();
		BackBill boBackBill = new BackBill();
		BackBill boBackBillTmp = new BackBill();
		LoanBackStatus boLoanBackStatus = new LoanBackStatus();
		LoanBalance boLoanBalance = new LoanBalance();
		boBackBill.OpenInsertBackBill(conn);
		boBackBillTmp.OpenUpdateBackBill(conn);
		boLoanBackStatus.OpenUpdateSql(conn);
		boLoanBalance.OpenUpdateLoanBalance(conn);
		boLedgerDetail.OpenInsertLedgerDetail(conn);
		boLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
     	// Only loans with Transmodle 2 are loaded. A loan without a matching row leaves
     	// boLoanBalance at the previous loan's values.
     	PreparedStatement psLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		PreparedStatement psDeductData = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		psDeductData.setString(1,accDate);
		ResultSet rsDeductData = psDeductData.executeQuery();
		try {
			while (rsDeductData.next()) {
				sPutOutNo = rsDeductData.getString("PutOutNo");
				if (strPutOutNoTmp.equals("") || !strPutOutNoTmp.equals(sPutOutNo)) {
					//只有当放款表流水号发生改变时才获取
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rsLoanBalance = psLoanBalance.executeQuery();
					if(rsLoanBalance.next()){
						boLoanBalance.SetLoanBalance(rsLoanBalance);
					}
					rsLoanBalance.close();			
					strPutOutNoTmp = sPutOutNo;
				}
				double rOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
				rActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
				double rInte = rsDeductData.getDouble("PayInte");
				rActualInte = rsDeductData.getDouble("ActualInte");
				double rInnerInte = rsDeductData.getDouble("PayInnerInte");
				rActualInnerInte = rsDeductData.getDouble("ActualInnerInte");
				double rOutInte = rsDeductData.getDouble("PayOutInte");
				rActualOutInte = rsDeductData.getDouble("ActualOutInte");
				double rInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
				rActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
				double rOutInteFine = rsDeductData.getDouble("PayOutInteFine");
				rActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
				double rPayAmount1 = rsDeductData.getDouble("PayAmount1") ;
				rActualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1") ;
				rEDefaultAmount = 0d;
				rEInteFine = 0d ;
				rEOverdueCorp = 0d;
				rEOutInteFine = rActualOutInteFine;
				rEInnerInteFine = rActualInnerInteFine;
				rEOutInte = rActualOutInte;
				rEInnerInte = rActualInnerInte;
				rEInte = rActualInte;
				rEOverdueCorp= rActualOverdueCorp;
				rECurrentCorp = 0d;
				rEDefaultCorp = 0d;
				rEOverDueInte = 0d;
				HashMap inPara = new HashMap();
				inPara = SetInputPara(inPara, "LoanTerm", boLoanBalance.getLoanTerm()) ;
				inPara = SetInputPara(inPara, "BusinessType", boLoanBalance.getBusinessType()) ;
				inPara = SetInputPara(inPara, "PayInte", rInte) ;
				inPara = SetInputPara(inPara, "PayInnerInte", rInnerInte) ;
				inPara = SetInputPara(inPara, "PayOutInte", rOutInte) ;
				inPara = SetInputPara(inPara, "PayOverdueCorp", rOverdueCorp) ;
				inPara = SetInputPara(inPara, "PayInnerInteFine", rInnerInteFine) ;
				inPara = SetInputPara(inPara, "PayOutInteFine", rOutInteFine) ;
				inPara = SetInputPara(inPara, "OrgID", boLoanBalance.getOrgID()) ;
				inPara = SetInputPara(inPara, "GracePeriod", boLoanBalance.getGracePeriod()) ;
				inPara = SetInputPara(inPara, "TransNo", transNo) ;
				inPara = SetInputPara(inPara, "BillType", "11") ;
				inPara = SetInputPara(inPara, "AccDate", accDate) ;
				inPara = SetInputPara(inPara, "DeductType", "B") ;
				inPara = SetInputPara(inPara, "PutOutNo", sPutOutNo) ;
				inPara = SetInputPara(inPara, "STerm", rsDeductData.getInt("STerm")) ;
				inPara = SetInputPara(inPara, "AheadNum", rsDeductData.getInt("AheadNum")) ;
				inPara = SetInputPara(inPara, "PayDate", rsDeductData.getString("PayDate")) ;
				inPara = SetInputPara(inPara, "Currency", boLoanBalance.getCurrency()) ;
				inPara = SetInputPara(inPara, "PayAmount1", rPayAmount1) ;
				
			    inPara = SetInputPara(inPara, "BankCodeNo", boLoanBalance.getBankCodeNo()) ;
			    inPara = SetInputPara(inPara, "CustomerType", boLoanBalance.getCustomerType()) ;
			    inPara = SetInputPara(inPara, "SendDate", StringFunction.getTodayNow()) ;
			    // 当月费用分摊金额计算
			    double avgFeeAmt = 0;
			    // The monthly fee share applies only to this bank code and business type. It is
			    // the fee balance divided by the remaining terms, CTerm minus STerm. With 120
			    // left, CTerm 12 and STerm 6, it is 20. With no remaining term the division is
			    // skipped and 0 is sent.
			    if ("RL20150105000002".equals(boLoanBalance.getBankCodeNo()) && "1010160".equals(boLoanBalance.getBusinessType())) {
			    	double interFeeAmt = NumberTools.toDouble(((Double)LedgerGeneral.getBalance(boLoanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());	//	手续费（扣款金额=待摊费用金额/剩余期次）
			    	int RTerm = boLoanBalance.getCTerm() - rsDeductData.getInt("STerm");
			    	if(boLoanBalance.getBusinessType().equals("1010160") && RTerm != 0){
			    		avgFeeAmt = interFeeAmt / RTerm;
			    	}
			    }
			    inPara = SetInputPara(inPara, "AvgFeeAmt", avgFeeAmt);
				
				// A bill is made only when PayAmount1 is positive. The part of it not covered by
				// ActualPayAmount1 goes through the same allocation order as in BatchPayAcc.
				if(rPayAmount1>0){
					String BillNo = sDate + NumberTools.lPad(++BillNoNum, 8, '0');
					inPara = SetInputPara(inPara, "BillNo", BillNo) ;
					String SerialNo = transNo + BillNo;
					inPara = SetInputPara(inPara, "SerialNo", SerialNo) ;
					// For example, PayAmount1 100 and ActualPayAmount1 30 send 30 and leave 70 to
					// allocate. If ActualPayAmount1 is 100 or more, PayAmount1 is sent in full and
					// nothing is allocated.
					if(rPayAmount1>rActualPayAmount1){
						rEDefaultAmount=rPayAmount1-rActualPayAmount1;
						inPara = SetInputPara(inPara, "ActualPayAmount1", rActualPayAmount1) ;
						rActualPayAmount1=0d;
					}else{
						rEDefaultAmount=0d;
						inPara = SetInputPara(inPara, "ActualPayAmount1", rPayAmount1) ;
						rActualPayAmount1=rActualPayAmount1-rPayAmount1;
					}
					//按实际金额进行分配
					//---------2、按扣款要求计算扣款顺序，按扣款顺序计算扣款金额，生成流水，插入明细，更新状态，。
			        if(rEDefaultAmount>rActualOutInteFine){
						rEDefaultAmount=rEDefaultAmount-rActualOutInteFine;
						rEOutInteFine=rActualOutInteFine;
						rActualOutInteFine=0d;
					}else{
						rEOutInteFine=rEDefaultAmount;
						rActualOutInteFine=rActualOutInteFine-rEOutInteFine;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOutInteFine", rEOutInteFine) ;
					if(rEDefaultAmount>rActualInnerInteFine){
						rEDefaultAmount=rEDefaultAmount-rActualInnerInteFine;
						rEInnerInteFine=rActualInnerInteFine;
						rActualInnerInteFine=0d;
					}else{
						rEInnerInteFine=rEDefaultAmount;
						rActualInnerInteFine=rActualInnerInteFine-rEInnerInteFine;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInnerInteFine", rEInnerInteFine) ;
					if(rEDefaultAmount>rActualOutInte){
						rEDefaultAmount=rEDefaultAmount-rActualOutInte;
						rEOutInte=rActualOutInte;
						rActualOutInte=0d;
					}else{
						rEOutInte=rEDefaultAmount;
						rActualOutInte=rActualOutInte-rEOutInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOutInte", rEOutInte) ;
					if(rEDefaultAmount>rActualInnerInte){
						rEDefaultAmount=rEDefaultAmount-rActualInnerInte;
						rEInnerInte=rActualInnerInte;
						rActualInnerInte=0d;
					}else{
						rEInnerInte=rEDefaultAmount;
						rActualInnerInte=rActualInnerInte-rEInnerInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInnerInte", rEInnerInte) ;
					if(rEDefaultAmount>rActualInte){
						rEDefaultAmount=rEDefaultAmount-rActualInte;
						rEInte=rActualInte;
						rActualInte=0d;
					}else{
						rEInte=rEDefaultAmount;
						rActualInte=rActualInte-rEInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInte", rEInte) ;
					if(rEDefaultAmount>rActualOverdueCorpTmp+rActualOverdueCorp){
						rEDefaultAmount=rEDefaultAmount-(rActualOverdueCorpTmp+rActualOverdueCorp);
						rEOverdueCorp=rActualOverdueCorpTmp+rActualOverdueCorp;
						rActualOverdueCorpTmp=0d;
						rActualOverdueCorp=0d;
					}else{
						rEOverdueCorp=rEDefaultAmount;
						rActualOverdueCorp=(rActualOverdueCorpTmp+rActualOverdueCorp)-rEOverdueCorp;
						rActualOverdueCorpTmp=0d;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOverdueCorp", rEOverdueCorp) ;
					CalcLoanPay  boCalcLoanPay = new CalcLoanPay();
					boCalcLoanPay.CalcBackBill(inPara, boBackBill);
					boCalcLoanPay.CalcLoanBalance(inPara, boLoanBalance);
					LedgerDeal(boLedgerDetail, boLedgerGeneral, inPara, this.register("LoanBalance", boLoanBalance).register("BackBill", boBackBill));
					boBackBill.InsertBackBill();
					boLoanBackStatus.UpdateSql() ;
					boLoanBalance.UpdateLoanBalance();
					lBillNos.add(BillNo);
					batchSum++;
				}
				// As in BatchPayAcc, each 500-bill chunk is flushed and committed separately. This
				// method deletes no deduction records.
				if(batchSum >= 500){
					batchSum = 0;
					boBackBill.executeBatch();
					boLoanBackStatus.executeBatch();
					boLoanBalance.executeBatch();
					boLedgerDetail.executeBatch();
					boLedgerGeneral.executeBatch();
					boBackBillTmp.batchUpdateInteFine(lBillNos, conn);
					conn.commit();
					lBillNos.clear();
				}
			}
			boBackBill.executeBatch();
			boLoanBackStatus.executeBatch();
			boLoanBalance.executeBatch();
			boLedgerDetail.executeBatch();
			boLedgerGeneral.executeBatch();
			boBackBillTmp.batchUpdateInteFine(lBillNos, conn);
			lBillNos.clear();
			conn.commit();
			boBackBill.close();
			boBackBillTmp.close();
			boLoanBackStatus.close();
			boLoanBalance.close();
			boLedgerDetail.close();
			boLedgerGeneral.close();
			rsDeductData.close();
			psLoanBalance.close();
			psDeductData.close();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		}
	}

}
