package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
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
 * Posts loan repayments. BatchPayAcc2 settles one existing bill. BatchRushPayAcc creates bills
 * from the unused part of GJJ_CTOB amounts and commits every 500 records.
 */
public class TransPayHandFreePayAmount_200505 extends TransProvider implements TransactionImpl{

	/**
	 * 签收通用批量转帐处理
	 * @param bankCodeNo	银行代码
	 * @param transNo	交易类型
	 * @param billNo	单据号
	 * @param SerialNo	交易流水号 
	 * @param conn		数据库连接
	 * @exception Exception
	 */
	@SuppressWarnings("unchecked")
	public void BatchPayAcc2(String bankCodeNo,String transNo,String billNo, String SerialNo, Connection conn)throws Exception {
		String putOutNo="";
		LedgerDetail	tLedgerDetail=new LedgerDetail();
		LedgerGeneral	tLedgerGeneral=new LedgerGeneral();
		LoanBalance 	tLoanBalance  =new LoanBalance();
		BackBill		tBackBill  	  =new BackBill();
		LoanBackStatus	tLoanBackStatus=new LoanBackStatus();
		PreparedStatement 	ps1=null;
		ResultSet 			rs1=null;

		// The statements must be opened before the Calc and Update calls add rows to their
		// batches.
		tBackBill.OpenUpdateBackBill(conn);//更新现金回收表
		tLoanBackStatus.OpenUpdateSql(conn);//更新台帐计划表
		tLoanBalance.OpenUpdateLoanBalance(conn);//更新借据余额表
		tLedgerDetail.OpenInsertLedgerDetail(conn); //插入交易表
		tLedgerGeneral.OpenUpAndInLedgerGeneral(conn); //更新总账
		
		// Only unsettled bills (BillStatus '0') whose loan belongs to bankCodeNo qualify. Only the
		// first row is processed.
		ps1=conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,"+
				"bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,"+
				"bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,"+
				"bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,"+
				"bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney "+
				"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		
		ps1.setString(1, bankCodeNo);
		ps1.setString(2, billNo);
		rs1=ps1.executeQuery();

		// If no bill matches, nothing is written, but the handles are still closed.
		if(rs1.next()){
			//还款数据检查，是否存在问题
			if( check(rs1.getString("PutOutNo"),rs1.getInt("STerm"),rs1.getInt("AheadNum"),rs1.getDouble("ActualOverdueCorp"),rs1.getDouble("ActualInte"),rs1.getDouble("ActualInnerInte"),
			rs1.getDouble("ActualOutInte"),rs1.getDouble("ActualInnerInteFine"),rs1.getDouble("ActualOutInteFine"),conn)){
				// Thrown before anything is batched, so no row changes for this bill.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");	
			}
			// Serial number is transNo followed by billNo: "T1" and "B7" give "T1B7".
			String s=transNo+billNo;
			
			HashMap inPara=new HashMap<String,AttributeField>();
			inPara=this.SetInputPara(inPara,"TransNo", transNo);
			inPara=this.SetInputPara(inPara,"BillNo", billNo);
			inPara=this.SetInputPara(inPara,"SerialNo", s);
			inPara=this.SetInputPara(inPara,"AccDate", rs1.getString("AccDate"));
			inPara=this.SetInputPara(inPara,"DeductType", "S");
			inPara=this.SetInputPara(inPara,"PutOutNo", rs1.getString("PutOutNo"));
			inPara=this.SetInputPara(inPara,"STerm", rs1.getInt("STerm"));
			inPara=this.SetInputPara(inPara,"AheadNum", rs1.getInt("AheadNum"));
			inPara=this.SetInputPara(inPara,"BillType", rs1.getString("BillType"));	
			inPara=this.SetInputPara(inPara,"PayDate", rs1.getString("PayDate"));
			// Loads the loan; the fields below and CalcLoanBalance depend on it.
			tLoanBalance.SetLoanBalance(this.getStringInputPara(inPara, "PutOutNo"),conn);
							
			inPara=this.SetInputPara(inPara, "Currency", tLoanBalance.getCurrency());
			inPara=this.SetInputPara(inPara,"OrgID", tLoanBalance.getOrgID());
			inPara=this.SetInputPara(inPara,"LoanTerm", tLoanBalance.getLoanTerm());
			inPara=this.SetInputPara(inPara,"BusinessType", tLoanBalance.getBusinessType());	
			inPara=this.SetInputPara(inPara,"GracePeriod", tLoanBalance.getGracePeriod());	

			inPara=this.SetInputPara(inPara,"PayInte", rs1.getDouble("PayInte"));
			inPara=this.SetInputPara(inPara,"ActualInte", rs1.getDouble("ActualInte"));
			inPara=this.SetInputPara(inPara,"PayInnerInte", rs1.getDouble("PayInnerInte"));
			inPara=this.SetInputPara(inPara,"ActualInnerInte", rs1.getDouble("ActualInnerInte"));
			inPara=this.SetInputPara(inPara,"PayOutInte", rs1.getDouble("PayOutInte"));
			inPara=this.SetInputPara(inPara,"ActualOutInte", rs1.getDouble("ActualOutInte"));
			inPara=this.SetInputPara(inPara,"PayOverdueCorp", rs1.getDouble("PayOverdueCorp"));
			inPara=this.SetInputPara(inPara,"ActualOverdueCorp", rs1.getDouble("ActualOverdueCorp"));

			inPara=this.SetInputPara(inPara,"PayInnerInteFine", rs1.getDouble("PayInnerInteFine"));
			inPara=this.SetInputPara(inPara,"ActualInnerInteFine", rs1.getDouble("ActualInnerInteFine"));
			inPara=this.SetInputPara(inPara,"PayOutInteFine", rs1.getDouble("PayOutInteFine"));
			inPara=this.SetInputPara(inPara,"ActualOutInteFine", rs1.getDouble("ActualOutInteFine"));
			inPara=this.SetInputPara(inPara,"PayAmount1", rs1.getDouble("PayAmount1"));
			inPara=this.SetInputPara(inPara,"ActualPayAmount1", rs1.getDouble("ActualPayAmount1"));
						
			inPara=this.SetInputPara(inPara,"PayMoney", tLoanBalance.getPayMoney());
			inPara=this.SetInputPara(inPara,"ActualPayMoney", tLoanBalance.getPayMoney());
			inPara=this.SetInputPara(inPara,"TopBusinessType", tLoanBalance.getTopBusinessType());
			inPara=this.SetInputPara(inPara,"BankCodeNo", tLoanBalance.getBankCodeNo());
			inPara=this.SetInputPara(inPara,"CustomerType", tLoanBalance.getCustomerType());
			
			CalcLoanPay	tCalcLoanPay=new CalcLoanPay();
			//回收登记
			tCalcLoanPay.CalcBackBill(inPara,tBackBill);
			//还款计划状态
	        tCalcLoanPay.CalcLoanBackStatus(inPara,tLoanBackStatus); 
	        //借据余额
	        tCalcLoanPay.CalcLoanBalance(inPara,tLoanBalance);
	        
			//更新
			tLoanBackStatus.UpdateSql();//更新台帐计划表
			tBackBill.UpdateBackBill();//更新现金处理表
			tLoanBalance.UpdateLoanBalance();//更新借据余额表
			
			
			//处理分录和总账
			LedgerDeal(tLedgerDetail, tLedgerGeneral, inPara,  register("LoanBalance",tLoanBalance)
					.register("BackBill",tBackBill));
			
			// Batches run only after every row and ledger entry is built. This method does not
			// commit.
			tBackBill.executeBatch();
			tLoanBackStatus.executeBatch();
			tLoanBalance.executeBatch();
			tLedgerDetail.executeBatch();
			tLedgerGeneral.executeBatch();		
			
			//更新汇总账				
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inPara,"PutOutNo"),conn);
			
			//交易类型为2401时，另行处理还款计划状态
			if (transNo.equals("2401")) {
			    // Runs after the batches are executed, so it reads the updated rows.
			    new CalcLoanPay2().LoanBackStatus(inPara,conn);
			}
		}
		tBackBill.close();
		tLoanBackStatus.close();
		tLoanBalance.close();
		tLedgerDetail.close();
		tLedgerGeneral.close();
		if(rs1!=null)rs1.close();
		if(ps1!=null)ps1.close();

	}
	
	
	
	/**
	 * 实时批量收账
	 * @param transNo 交易类型
	 * @param accDate 帐务日期
	 * @param conn 数据库连接
	 */
	@SuppressWarnings("unchecked")
	public void BatchRushPayAcc(String transNo,String accDate,Connection conn) throws Exception{		
		String sDate =  DateTools.getStringDate(accDate);
		// Starts from the highest bill number for the date. Each generated bill takes the next
		// one, padded to 8 digits: 37 becomes sDate + "00000037".
		int BillNo = NumberTools.getMaxNo("Back_Bill","BillNo", sDate, 8,conn);
		String billNo="";
		String putOutNo="",lastPutOutNo="";
		double PayMoney=0.0;
		
		ArrayList<String> BillNoArray = new ArrayList<String>();
		int n = 0;

		LedgerDetail	tLedgerDetail		=new LedgerDetail();
		LedgerGeneral	tLedgerGeneral		=new LedgerGeneral();
		BackBill		tBackBill			=new BackBill();
		BackBill		tBackBillForUpdate	=new BackBill();
		LoanBackStatus	tLoanBackStatus		=new LoanBackStatus();
		LoanBalance 	tLoanBalance		=new LoanBalance();

		tBackBill.OpenInsertBackBill(conn); //插入现金回收表
		tBackBillForUpdate.OpenUpdateBackBill(conn);
		tLoanBackStatus.OpenUpdateSql(conn); //更新台帐计划表
		tLoanBalance.OpenUpdateLoanBalance(conn);  //更新借据余额表
		tLedgerDetail.OpenInsertLedgerDetail(conn); //插入交易表
		tLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement pSQL1=conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		PreparedStatement pSQL9=conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		PreparedStatement pSQL2 = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"+
									 "ls.PayDefaultCorp,ls.ActualDefaultCorp ,ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,"+
									 "ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,"+
									 "ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,"+
									 "ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo"+
									 " and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// Remaining amount per GJJ_CTOB record is PayAmt minus useAmt. A loan is matched through
		// either getGjjLoanNo variant. Only records for accDate with LoanType 01 or 03 are read.
		PreparedStatement pGJJ = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
				"  From GJJ_CTOB GC,LOAN_BALANCE LB "+
				"  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')"+
				"  and GC.InputDate = ? and GC.LoanType in('01','03')"+
				" union all"+
				" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt"+
				" From GJJ_CTOB GC,LOAN_BALANCE LB"+
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')"+
				" and GC.InputDate = ? and GC.LoanType in('01','03')");
		
		pGJJ.setString(1,accDate);
		pGJJ.setString(2,accDate);
		
		ResultSet rGJJ = pGJJ.executeQuery();
		try{
			while(rGJJ.next()){
				putOutNo = rGJJ.getString("PutOutNo");
				// Reloads the loan only when PutOutNo changes from the previous row. Consecutive
				// rows for the same loan share one balance object, so their updates build on each
				// other.
				if(lastPutOutNo.equals("") || !lastPutOutNo.equals(putOutNo)){
					pSQL1.setString(1, putOutNo);
					ResultSet rs=pSQL1.executeQuery();
					if(rs.next()){
						tLoanBalance.SetLoanBalance(rs);
					}
					rs.close();
					lastPutOutNo = putOutNo;
				}
				PayMoney = rGJJ.getDouble("PayAmt");
				// Records with nothing left are skipped, so useAmt is not touched for them.
				if(PayMoney <= 0.0) continue;
				pSQL2.setString(1,putOutNo);
				ResultSet r2 = pSQL2.executeQuery();
				// Walks the unpaid terms due by CalcDayInteDate in term order and stops once the
				// money is used up. Money left after the last term stays in PayMoney.
				while(r2.next() && PayMoney != 0.0){
					double ActualNormal = r2.getDouble("PayCurrentCorp")-r2.getDouble("ActualCurrentCorp");
					double ActualOD = r2.getDouble("PayDefaultCorp")-r2.getDouble("ActualDefaultCorp");
					double ActualOverDueCorp = r2.getDouble("payOverDueCorp") - r2.getDouble("actualOverDuecorp");
					double ActualNormalInte = r2.getDouble("PayInte") - r2.getDouble("ActualInte");
					double ActualODInte = r2.getDouble("PayInnerInte") - r2.getDouble("ActualInnerInte");
					double ActualOverDueInte = r2.getDouble("PayOutInte") - r2.getDouble("ActualOutInte");
					double ActualODFineInte = r2.getDouble("PayInnerInteFine") - r2.getDouble("ActualInnerInteFine");
					double ActualOverDueFineInte =  r2.getDouble("PayOutInteFine") - r2.getDouble("ActualOutInteFine");
					
					// Waterfall, in fixed order: overdue fine interest, default fine interest,
					// overdue interest, default interest, normal interest, overdue principal,
					// default principal, normal principal. Each Actual* goes in holding what is
					// still due and comes out holding what was applied. Example: 100 available,
					// dues 30, 0, 50, 40 gives 30, 0, 50, 20; every later item gets 0.
					if(PayMoney > ActualOverDueFineInte){
						PayMoney -= ActualOverDueFineInte;
					}else{
						ActualOverDueFineInte = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualODFineInte){
						PayMoney -= ActualODFineInte;
					}else{
						ActualODFineInte = PayMoney;
						PayMoney = 0.0;
					}			
					if(PayMoney > ActualOverDueInte){
						PayMoney -= ActualOverDueInte;
					}else{
						ActualOverDueInte = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualODInte){
						PayMoney -= ActualODInte;
					}else{
						ActualODInte = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualNormalInte){
						PayMoney -= ActualNormalInte;
					}else{
						ActualNormalInte = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualOverDueCorp){
						PayMoney -= ActualOverDueCorp;
					}else{
						ActualOverDueCorp = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualOD){
						PayMoney -= ActualOD;
					}else{
						ActualOD = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualNormal){
						PayMoney = PayMoney -ActualNormal;
					}else{
						ActualNormal = PayMoney;
						PayMoney = 0.0;
					}					
					HashMap inPara = new HashMap();
					// One new bill per installment touched.
					BillNo++;
					billNo = sDate + NumberTools.lPad(BillNo,8,'0');
					String s = transNo + billNo;
					inPara=this.SetInputPara(inPara,"LoanTerm", tLoanBalance.getLoanTerm());
					inPara=this.SetInputPara(inPara,"BusinessType", tLoanBalance.getBusinessType());
					inPara=this.SetInputPara(inPara,"PayCurrentCorp",r2.getDouble("PayCurrentCorp"),false);
					inPara=this.SetInputPara(inPara,"PayInte",r2.getDouble("PayInte"));
					// Applied amounts are rounded to 2 decimals before they reach the
					// calculations.
					inPara=this.SetInputPara(inPara,"ActualCurrentCorp",NumberTools.round(ActualNormal, 2),false);
					inPara=this.SetInputPara(inPara,"ActualInte",NumberTools.round(ActualNormalInte, 2));
					inPara=this.SetInputPara(inPara,"PayDefaultCorp",r2.getDouble("PayDefaultCorp"),false);
					inPara=this.SetInputPara(inPara,"PayInnerInte",r2.getDouble("PayInnerInte"),false);
					inPara=this.SetInputPara(inPara,"ActualDefaultCorp",NumberTools.round(ActualOD, 2),false);
					inPara=this.SetInputPara(inPara,"ActualInnerInte",NumberTools.round(ActualODInte, 2));
					inPara=this.SetInputPara(inPara,"PayOverdueCorp",r2.getDouble("PayOverdueCorp"),false);
					inPara=this.SetInputPara(inPara,"PayOutInte",r2.getDouble("PayOutInte"),false);
					inPara=this.SetInputPara(inPara,"ActualOverdueCorp",NumberTools.round(ActualOverDueCorp, 2));
					inPara=this.SetInputPara(inPara,"ActualOutInte",NumberTools.round(ActualOverDueInte, 2));
					inPara=this.SetInputPara(inPara,"PayInnerInteFine",r2.getDouble("PayInnerInteFine"),false);
					inPara=this.SetInputPara(inPara,"PayOutInteFine",r2.getDouble("PayOutInteFine"),false);					
					inPara=this.SetInputPara(inPara,"ActualInnerInteFine",NumberTools.round(ActualODFineInte, 2));
					inPara=this.SetInputPara(inPara,"ActualOutInteFine",NumberTools.round(ActualOverDueFineInte, 2));
					inPara=this.SetInputPara(inPara,"OrgID", tLoanBalance.getOrgID(),false);
					inPara=this.SetInputPara(inPara,"GracePeriod", tLoanBalance.getGracePeriod(),false);
					inPara=this.SetInputPara(inPara,"TransNo", transNo,false);
					inPara=this.SetInputPara(inPara,"BillNo", billNo,false);
					inPara=this.SetInputPara(inPara,"SerialNo", s,false);
					inPara=this.SetInputPara(inPara,"BillType", "22",false);
					inPara=this.SetInputPara(inPara,"AccountFlag", "0",false);
					inPara=this.SetInputPara(inPara,"AccDate", accDate,false);
					inPara=this.SetInputPara(inPara,"DeductType", "B",false);
					inPara=this.SetInputPara(inPara,"ReturnChannel", "30",false);
					inPara=this.SetInputPara(inPara,"PutOutNo", putOutNo,false);
					inPara=this.SetInputPara(inPara,"STerm", r2.getInt("STerm"),false);
					inPara=this.SetInputPara(inPara,"AheadNum",r2.getInt("AheadNum"),false);
					inPara=this.SetInputPara(inPara,"PayDate", r2.getString("PayDate"),false);
					inPara=this.SetInputPara(inPara,"Currency", tLoanBalance.getCurrency(),false);
					inPara=this.SetInputPara(inPara,"DeductAccNo", r2.getString("DeductAccNo"),false);
					inPara=this.SetInputPara(inPara,"DeductAccNo1", r2.getString("DeductAccNo1"),false);
					inPara=this.SetInputPara(inPara,"DeductAccNo2", r2.getString("DeductAccNo2"),false);
					inPara=this.SetInputPara(inPara,"LoanBalance", tLoanBalance.getNormalBalance()+tLoanBalance.getOverDueBalance(),false);
					inPara=this.SetInputPara(inPara,"OverDueInte", r2.getDouble("OverDueInte"),false);	
					inPara=this.SetInputPara(inPara,"BusinessSubType",tLoanBalance.getBusinessSubType());
					inPara=this.SetInputPara(inPara,"CustomerType",tLoanBalance.getCustomerType());
					// BankFlag null, empty or "PAB" maps to "0", and "SDB" maps to "1". Any other
					// value leaves BankFlag unset.
					if(tLoanBalance.getBankFlag()==null || tLoanBalance.getBankFlag().equals("") || tLoanBalance.getBankFlag().equals("PAB")){
						inPara=this.SetInputPara(inPara,"BankFlag","0");
					}else if(tLoanBalance.getBankFlag().equals("SDB")){
						inPara=this.SetInputPara(inPara,"BankFlag","1");
					}
					CalcLoanPay	tCalcLoanPay=new CalcLoanPay();
					tCalcLoanPay.CalcBackBill(inPara, tBackBill);
					tCalcLoanPay.CalcLoanBackStatus(inPara, tLoanBackStatus);
					tCalcLoanPay.CalcLoanBalance(inPara, tLoanBalance);
					// Runs after the three Calc calls, so bill, status and balance use the real
					// split. LedgerDeal sees ActualInte as the negated overdue principal and the
					// other interest and fine fields as 0. Example: overdue principal 12.5 gives
					// ActualInte -12.5.
					inPara=this.SetInputPara(inPara,"ActualOverdueCorp",NumberTools.round(ActualOverDueCorp, 2));					
					inPara=this.SetInputPara(inPara,"ActualInte",NumberTools.round(0-ActualOverDueCorp, 2));
					inPara=this.SetInputPara(inPara,"ActualInnerInteFine",0.0);
					inPara=this.SetInputPara(inPara,"ActualOutInteFine",0.0);										
					inPara=this.SetInputPara(inPara,"ActualOutInte",0.0);
					inPara=this.SetInputPara(inPara,"ActualInnerInte",0.0);
					LedgerDeal(tLedgerDetail,tLedgerGeneral, inPara,register("LoanBalance",tLoanBalance).register("BackBill",tBackBill));
					tBackBill.InsertBackBill();
					tLoanBackStatus.UpdateSql();
					// Collected so batchUpdateInteFine can update these bills after they are
					// inserted.
					BillNoArray.add(billNo);
				}
				r2.close();
				// Balance is written once per GJJ record, after all its installments.
				tLoanBalance.UpdateLoanBalance();
				// Adds the amount actually applied to useAmt: PayAmt minus what is left. Example:
				// PayAmt 100 with 20 unplaced (no unpaid terms remain) adds 80.
				pSQL9.setDouble(1, rGJJ.getDouble("PayAmt") - PayMoney);
				pSQL9.setString(2, rGJJ.getString("LoanNo"));
				pSQL9.addBatch();				
				n++;
				// Every 500 GJJ records, all batches are flushed and committed. Chunks already
				// committed stay in place if a later record fails.
				if(n>=500){
					n=0;
					tBackBill.executeBatch();
					tLoanBackStatus.executeBatch();
					tLoanBalance.executeBatch();
					tLedgerDetail.executeBatch();
					tLedgerGeneral.executeBatch();
					pSQL9.executeBatch();
					// Must follow tBackBill.executeBatch so the bills inserted in this chunk exist
					// when they are updated.
					tBackBillForUpdate.batchUpdateInteFine(BillNoArray, conn);
					conn.commit();
					BillNoArray.clear();
				}
			}
			// Flushes the final chunk of fewer than 500 records.
			tBackBill.executeBatch();
			tLoanBackStatus.executeBatch();
			tLoanBalance.executeBatch();
			tLedgerDetail.executeBatch();
			tLedgerGeneral.executeBatch();
			pSQL9.executeBatch();
			tBackBillForUpdate.batchUpdateInteFine(BillNoArray, conn);
			BillNoArray.clear();
			conn.commit();
			
			tBackBill.close();
			tBackBillForUpdate.close();
			tLoanBackStatus.close();
			tLoanBalance.close();
			tLedgerDetail.close();
			tLedgerGeneral.close();
			
			rGJJ.close();
			
			pSQL1.close();
			pGJJ.close();
			pSQL2.close();
			pSQL9.close();
		}catch(Exception ex){
			// Undoes only the work since the last 500-record commit.
			conn.rollback();
			throw ex;
		}
		
	}
	
}
