package com.velvora.account.Deal;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * 处还款交易类
 */

public class TransPay extends TransProvider {
	/**
	 * Applies the GJJ_CTOB repayments entered on accDate to each matching loan's unpaid
	 * instalments. It creates one bill per instalment touched, updates status, balance and ledger,
	 * and commits in chunks.
	 */
	public void BatchRushPayAcc(String transNo,String accDate,Connection conn) 
	throws Exception {
		String curDate = DateTools.getStringDate(accDate);
		int seqNo = com.velvora.account.util.NumberTools.getMaxNo
							("Back_Bill", "BillNo", curDate, 8, conn);

		LedgerDetail lDetail = null;
		LedgerGeneral lGeneral = null;
		BackBill backBill = null;
		BackBill Bill = null;
		LoanBackStatus backStatus = null;
		LoanBalance loanBalance = null;
		
		double payAmount = 0d, payCorp = 0d, payDefaultCorp = 0d,
			  payInte = 0d,payInnerInte = 0d,payOuterInte = 0d,
			  payOverdueCorp = 0d,payInnerInteFine = 0d,
			  payOuterInetFine = 0d;

		PreparedStatement getLoanBalance;
		PreparedStatement updateCtob;
		PreparedStatement getLoanBack;
		PreparedStatement getGjjCtob;
		ResultSet RSgetGjjCtob;
		ResultSet rs;
		String curPuttOutNo="",thisPutOutNo="";
		
		ArrayList<String> billNoList =new ArrayList<String>();//本批次生成的单据号
		int i = 0;
		
		lDetail = new LedgerDetail();
		lGeneral = new LedgerGeneral();

		backBill = new BackBill();
		Bill= new BackBill();
		backStatus = new LoanBackStatus();
		loanBalance = new LoanBalance();
		
		backBill.OpenInsertBackBill(conn);
		Bill.OpenUpdateBackBill(conn);
		backStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		lDetail.OpenInsertLedgerDetail(conn);
		lGeneral.OpenUpAndInLedgerGeneral(conn);
		
		getLoanBalance=conn.prepareStatement(
				"Select *  From Loan_Balance Where PutOutNo = ?");
		
		updateCtob=conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? "
								+ "where LoanNo = ? ");
		
		// This reads only unpaid terms (PayOffFlag '0') due on or before the loan's
		// CalcDayInteDate.
		getLoanBack = conn.prepareStatement(
				"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"
				+ "ls.PayDefaultCorp,ls.ActualDefaultCorp, "
				+ " ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,"
				+ "ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "
				+ " ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,"
				+ "lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "
				+ " from LOANBACK_STATUS ls,LOAN_BALANCE lb "
				+ " where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "
				+ " and ls.PayDate <= lb.CalcDayInteDate "
				+ " order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
				
		getGjjCtob = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
				+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
				+ " and GC.InputDate = ? and GC.LoanType in('01','03') "
				+ "union all "
				+ " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
				+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
				+ " and GC.InputDate = ? and GC.LoanType in('01','03')");
		// The same accounting date is bound into both branches of the union.
		getGjjCtob.setString(1,accDate);
		getGjjCtob.setString(2,accDate);

		RSgetGjjCtob = getGjjCtob.executeQuery();
		
		try {
			while(RSgetGjjCtob.next()) {


				thisPutOutNo = RSgetGjjCtob.getString("PutOutNo");

				//获取贷款信息
				if(curPuttOutNo.equals("") || !curPuttOutNo.equals(thisPutOutNo)) {

					getLoanBalance.setString(1,thisPutOutNo);
					rs = getLoanBalance.executeQuery();
					if(rs.next()) {
						loanBalance.SetLoanBalance(rs);
					}
					rs.close();
							
					curPuttOutNo = thisPutOutNo;
				}
				
				payAmount = RSgetGjjCtob.getDouble("PayAmt");//还款金额
				// Rows whose remaining amount is zero or negative are skipped and do not raise
				// useAmt.
				if(payAmount<=0){
					continue;
				}
				getLoanBack.setString(1,thisPutOutNo);
									
				rs = getLoanBack.executeQuery();
										
				// Terms are consumed oldest first, as the query orders them; once the amount
				// reaches zero, later terms of this loan get no bill.
				while(rs.next() && payAmount != 0) {
					payCorp = rs.getDouble("PayCurrentCorp") - rs.getDouble("ActualCurrentCorp");
					payDefaultCorp = rs.getDouble("PayDefaultCorp") - rs.getDouble("ActualDefaultCorp");
					payOverdueCorp = rs.getDouble("PayOverdueCorp") - rs.getDouble("ActualOverdueCorp");
					payInte = rs.getDouble("PayInte") - rs.getDouble("ActualInte");
					payInnerInte = rs.getDouble("PayInnerInte") - rs.getDouble("ActualInnerInte");
					payOuterInte = rs.getDouble("PayOutInte") - rs.getDouble("ActualOutInte");
					payInnerInteFine = rs.getDouble("PayInnerInteFine") - rs.getDouble("ActualInnerInteFine");
					payOuterInetFine = rs.getDouble("PayOutInteFine") - rs.getDouble("ActualOutInteFine");

					//还款金额依次冲抵表外罚息、表内罚息、表外利息、表内利息、利息、逾期本金、拖欠本金、本金
					if(payAmount > payOuterInetFine) {
						// Once the amount runs out, the component that exhausts it takes the
						// remainder and every later component becomes 0. Example: amount 100,
						// outer fine 30, inner fine 20, interest 0, principal 80 gives fines 30
						// and 20, principal 50, leftover 0.
						payAmount = payAmount - payOuterInetFine;
					} else {
						payOuterInetFine = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payInnerInteFine) {
						payAmount = payAmount - payInnerInteFine;
					} else {
						payInnerInteFine = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payOuterInte) {
						payAmount = payAmount - payOuterInte;
					} else {
						payOuterInte = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payInnerInte) {
						payAmount = payAmount - payInnerInte;
					} else {
						payInnerInte = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payInte) {
						payAmount = payAmount - payInte;
					} else {
						payInte = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payOverdueCorp) {
						payAmount = payAmount - payOverdueCorp;
					} else {
						payOverdueCorp = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payDefaultCorp) {
						payAmount = payAmount - payDefaultCorp;
					} else {
						payDefaultCorp = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payCorp) {
						payAmount = payAmount - payCorp;
					} else {
						payCorp = payAmount;
						payAmount = 0d;
					}
					//更新状态表
					HashMap map = new HashMap();
					// The bill number is curDate followed by an 8-digit sequence. For example,
					// seqNo 41 becomes curDate + "00000042".
					String billNo = curDate + NumberTools.lPad(++seqNo, 8, '0');
					String serialNo = transNo + billNo;
					
					map = SetInputPara(map,"LoanTerm",loanBalance.getLoanTerm());
					map = SetInputPara(map,"BusinessType",loanBalance.getBusinessType());
					
		            map = SetInputPara(map,"PayCurrentCorp",rs.getDouble("PayCurrentCorp"),false);
		            map = SetInputPara(map,"PayInte",rs.getDouble("PayInte"));
		            map = SetInputPara(map,"ActualCurrentCorp",com.velvora.account.util.NumberTools.round((payCorp),2),false);   //实际还款本金
		            map = SetInputPara(map,"ActualInte",com.velvora.account.util.NumberTools.round((payInte),2));           //实际还款利息
		            map = SetInputPara(map,"PayDefaultCorp",rs.getDouble("PayDefaultCorp"),false);
		            map = SetInputPara(map,"PayInnerInte",rs.getDouble("PayInnerInte"),false);
		            map = SetInputPara(map,"ActualDefaultCorp",com.velvora.account.util.NumberTools.round((payDefaultCorp),2),false);                                       //实际还款逾期本金
		            map = SetInputPara(map,"ActualInnerInte",com.velvora.account.util.NumberTools.round((payInnerInte),2)); //实际还款表内利息
		            map = SetInputPara(map,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"),false);
		            map = SetInputPara(map,"PayOutInte",rs.getDouble("PayOutInte"),false);
		            map = SetInputPara(map,"ActualOverdueCorp",com.velvora.account.util.NumberTools.round(payOverdueCorp,2));	            //实际还款表外逾期本金
		            map = SetInputPara(map,"ActualOutInte",com.velvora.account.util.NumberTools.round(payOuterInte,2));		    //实际还款表外利息
		            map = SetInputPara(map,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"),false);	        //表内罚息
		            map = SetInputPara(map,"PayOutInteFine",rs.getDouble("PayOutInteFine"),false);             //表外罚息
		            map = SetInputPara(map,"ActualInnerInteFine",com.velvora.account.util.NumberTools.round(payInnerInteFine,2)); //实际还款表内罚息
		            map = SetInputPara(map,"ActualOutInteFine",com.velvora.account.util.NumberTools.round(payOuterInetFine,2));  //实际还款表外罚息				
					//自动取单据的其他信息
					map = SetInputPara(map,"OrgID",loanBalance.getOrgID(),false);
					map = SetInputPara(map,"GracePeriod",loanBalance.getGracePeriod(),false);
								
					map = SetInputPara(map,"TransNo",transNo,false);
					map = SetInputPara(map,"BillNo",billNo,false);
					map = SetInputPara(map,"SerialNo",serialNo,false);
							
					map = SetInputPara(map,"BillType","22",false);
					map = SetInputPara(map,"AccountFlag","0",false);
					map = SetInputPara(map,"AccDate",accDate,false);
					map = SetInputPara(map,"DeductType","B",false);
					map = SetInputPara(map,"ReturnChannel","30",false);
					
					map = SetInputPara(map,"PutOutNo",thisPutOutNo,false);					
					map = SetInputPara(map,"STerm",rs.getInt("STerm"),false);
					map = SetInputPara(map,"AheadNum",rs.getInt("AheadNum"),false);
				
					map = SetInputPara(map,"PayDate",rs.getString("PayDate"),false);
					map = SetInputPara(map,"Currency",loanBalance.getCurrency(),false);
					map = SetInputPara(map,"DeductAccNo",rs.getString("DeductAccNo"),false);
				
					map = SetInputPara(map,"DeductAccNo1",rs.getString("DeductAccNo1"),false);
					map = SetInputPara(map,"DeductAccNo2",rs.getString("DeductAccNo2"),false);
					map = SetInputPara(map,"LoanBalance",
					loanBalance.getNormalBalance() + loanBalance.getOverDueBalance(),false);

				
					map = SetInputPara(map,"OverDueInte",rs.getDouble("OverDueInte"),false);
					map = SetInputPara(map,"BusinessSubType",loanBalance.getBusinessSubType());	
					map = SetInputPara(map,"CustomerType",loanBalance.getCustomerType());
					
					// An SDB flag gives "1", a null, empty or PAB flag gives "0", and any other
					// flag leaves BankFlag unset.
					if(!("".equals(loanBalance.getBankFlag())||loanBalance.getBankFlag() == null) 
							&& !"PAB".equals(loanBalance.getBankFlag())){
						if(loanBalance.getBankFlag().equals("SDB")){
							map = SetInputPara(map,"BankFlag","1");
						}
					}else{
						map = SetInputPara(map,"BankFlag","0");
					}		
					
					CalcLoanPay calculator = new CalcLoanPay();
					calculator.CalcBackBill(map, backBill);
					calculator.CalcLoanBackStatus(map, backStatus);			
					calculator.CalcLoanBalance(map, loanBalance);
			
					// These overrides come after the three Calc calls, so the bill, status and
					// balance use the allocated figures and only the ledger posting sees them.
					// Moving them above the Calc calls changes the stored records.
					map = SetInputPara(map,"ActualOverdueCorp",com.velvora.account.util.NumberTools.round((payOverdueCorp),2));	           
					//实际还款表外逾期本金
					map = SetInputPara(map,"ActualInte",com.velvora.account.util.NumberTools.round((0d - payOverdueCorp),2)); 
	
					map = SetInputPara(map,"ActualInnerInteFine",0d); //实际还款表内罚息
					map = SetInputPara(map,"ActualOutInteFine",0d);  //实际还款表外罚息
					
					map = SetInputPara(map,"ActualOutInte",0d);		    //实际还款表外利息
					map = SetInputPara(map,"ActualInnerInte",0d);
									
					// The ledger is posted before the bill insert is queued. Both read the
					// backBill filled by CalcBackBill.
					LedgerDeal(lDetail,lGeneral,map,
							register("LoanBalance", loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill(); 
				
					backStatus.UpdateSql();	

					billNoList.add(billNo);	
					
				
				}
				rs.close();
				

				loanBalance.UpdateLoanBalance();
		
				// useAmt grows by the amount actually applied, which is the row's PayAmt less any
				// leftover. A rerun for the same accDate then only offers PayAmt minus useAmt.
				updateCtob.setDouble(1, RSgetGjjCtob.getDouble("PayAmt")-payAmount);
				updateCtob.setString(2,RSgetGjjCtob.getString("LoanNo"));
				updateCtob.addBatch();
				// Every 500 GJJ rows, all batches are flushed and committed. Bill rows are flushed
				// before batchUpdateInteFine, and billNoList is cleared only after the commit, so
				// each call covers just this chunk's bills.
				if(++i>=500){
					i=0;
					backBill.executeBatch();
					backStatus.executeBatch();			
					loanBalance.executeBatch();
					lDetail.executeBatch();
					lGeneral.executeBatch();										
					updateCtob.executeBatch();	
					Bill.batchUpdateInteFine(billNoList, conn);
					conn.commit();
					billNoList.clear();
				}
			}
			// This flushes the final chunk, which holds fewer than 500 rows, or nothing if the
			// batch size divided evenly.
			backBill.executeBatch();
			backStatus.executeBatch();			
			loanBalance.executeBatch();
			lDetail.executeBatch();
			lGeneral.executeBatch();
			
			updateCtob.executeBatch();	
			Bill.batchUpdateInteFine(billNoList, conn);
			billNoList.clear();
			conn.commit();			
		
			backBill.close();
			Bill.close();
			backStatus.close();
			loanBalance.close();
			lDetail.close();
			lGeneral.close();
			
			RSgetGjjCtob.close();
			
			getLoanBalance.close();
			getGjjCtob.close();
			getLoanBack.close();
			updateCtob.close();
		}catch (Exception ex) {
			// Rollback reaches back only to the last 500-row commit. Earlier chunks stay
			// committed, with their useAmt already raised.
			conn.rollback();
			throw ex;
		}
	}
}
