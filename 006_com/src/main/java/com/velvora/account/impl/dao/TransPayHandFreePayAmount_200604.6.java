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
import java.util.Map;

/**
 * Posts repayments in bulk: each qualifying row becomes a repayment bill, a ledger posting and
 * updates to the loan and its schedule, committed in chunks of up to 500 bills.
 */
public class TransPayHandFreePayAmount_200604 extends TransProvider implements TransactionImpl
{
	/**
	 * 批量处理扣款数据Deduct_Data中的实收金额
	 * @param TransNo 扣款账务流水号
	 * @param AccDate 还款日期
	 * @param ReturnChannel 还款渠道
	 * @param conn 数据库连接
	 */
 	public void BatchPayAcc(String TransNo,String AccDate,String ReturnChannel,Connection conn) throws Exception
 	{
 		// Runs on the caller's connection and calls commit and rollback itself, so the connection
 		// is expected to have auto-commit off.
 		String StringDate = DateTools.getStringDate(AccDate);
 		// Seeded once per run and raised only when a bill is written, so the bill numbers written
 		// in one run follow each other without gaps.
 		int MaxNo_Int = NumberTools.getMaxNo("Back_Bill", "BillNo", StringDate, 8, conn); //借据明细中使用的最大流水号,用于自增使用
 		
 		String PutoutNo_old = "";
		LedgerDetail myBook = new LedgerDetail();	
 	 	LedgerGeneral accBook = new LedgerGeneral();
 	 	
		BackBill backbill = new BackBill();  //给扣款描述存储还款流水
		BackBill backbill2 = new BackBill();
 		LoanBackStatus loanbackStatus = new LoanBackStatus(); //还款计划
 		LoanBalance loanbalance = new LoanBalance();
 		DeductData deductdata = new DeductData();
 		
 	 	//Batch Begin
 	 	int MaxRecord = 500;//最大处理数量
 	 	int i_index = 0;
 	 	ArrayList Billno_List = new ArrayList();
 			
 		backbill.OpenInsertBackBill(conn);// 准备使用预处理方式插入内容(还款流水)
 		backbill2.OpenUpdateBackBill(conn);
		loanbackStatus.OpenUpdateSql(conn);
		loanbalance.OpenUpdateLoanBalance(conn);
 		deductdata.OpenDeleteDeductData(conn);// 准备使用预处理方式修改内容
 		myBook.OpenInsertLedgerDetail(conn);
		accBook.OpenUpAndInLedgerGeneral(conn);
		
	 	// Runs once per loan rather than once per row, which works only because cStmt2 orders rows
	 	// by PutOutNo and then Sterm.
	 	PreparedStatement cStmt1=conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
	 	// Only rows with some actual amount above zero, on loans with status 0 or 1 and no
	 	// transfer contract number, are picked up.
	 	PreparedStatement cStmt2=conn.prepareStatement(
		"Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno " +
		" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+" +
		"  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0" +
		" and lb.loanstatus in ('0','1') " +
		" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
	 	
 	 	ResultSet rs = cStmt2.executeQuery();
 		try {
 		// 进行循环处理－－－－－－－－－－－－－－－－－－循环开始   
 		while(rs.next())
 		{
 			String PutoutNo = rs.getString("PutOutNo");
 			// If no Loan_Balance row is found, loanbalance keeps whatever it held before.
 			if(PutoutNo_old.equals("") || !PutoutNo_old.equals(PutoutNo))
 			{
 				cStmt1.setString(1,PutoutNo);
 				ResultSet rs1= cStmt1.executeQuery();
 				if(rs1.next())
 				{
 					// The same loanbalance object carries over to later terms of the same loan, so
 					// the Sterm order decides the order in which they are applied.
 					loanbalance.SetLoanBalance(rs1);
 				}
 	 	 		rs1.close();
 	 	 		PutoutNo_old = PutoutNo;
 			}
 			HashMap InputParamMap = new HashMap();
 			double PayOverdueCorp=rs.getDouble("PayOverdueCorp");
 			double ActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
 			double PayInte = rs.getDouble("PayInte");
 			double ActualInte = rs.getDouble("ActualInte");
 			double PayInnerInte = rs.getDouble("PayInnerInte");
 			double ActualInnerInte = rs.getDouble("ActualInnerInte");
 			double PayOutInte = rs.getDouble("PayOutInte");
 			double ActualOutInte = rs.getDouble("ActualOutInte");
 			double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
 			double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
 			double PayOutInteFine = rs.getDouble("PayOutInteFine");
 			double ActualOutInteFine = rs.getDouble("ActualOutInteFine");
 			double PayAmount1 = rs.getDouble("PayAmount1");
 			double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");
 			double ActualAmount1 = rs.getDouble("ActualAmount1");
 			rs.getDouble("ActualAmount2");
 			rs.getDouble("ActualAmount3");
 			String DeductAccNo = rs.getString("DeductAccNo");
 			rs.getString("DeductAccNo1");
 			rs.getString("DeductAccNo2");
 			InputParamMap = this.SetInputPara(InputParamMap,"LoanTerm",loanbalance.getLoanTerm());
 			InputParamMap = this.SetInputPara(InputParamMap,"BusinessType",loanbalance.getBusinessType());
 			InputParamMap = this.SetInputPara(InputParamMap,"PayCurrentCorp",rs.getDouble("PayCurrentCorp"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInte",PayInte);
 			InputParamMap = this.SetInputPara(InputParamMap,"ActualCurrentCorp",rs.getDouble("ActualCurrentCorp"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayDefaultCorp",rs.getDouble("PayDefaultCorp"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInnerInte",PayInnerInte,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"ActualDefaultCorp",rs.getDouble("ActualDefaultCorp"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOverdueCorp",PayOverdueCorp,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOutInte",PayOutInte,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInnerInteFine",PayInnerInteFine,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOutInteFine",PayOutInteFine,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"OrgID",loanbalance.getOrgID(),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"GracePeriod",loanbalance.getGracePeriod(),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"TransNo",TransNo,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"BillType","22",false);
 			InputParamMap = this.SetInputPara(InputParamMap,"AccountFlag",rs.getString("AccountFlag"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"AccDate",AccDate,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"DeductType","B",false);
 			InputParamMap = this.SetInputPara(InputParamMap,"ReturnChannel",ReturnChannel,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PutOutNo",PutoutNo,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"STerm",rs.getInt("STerm"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"AheadNum",rs.getInt("AheadNum"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayDate",rs.getString("PayDate"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"Currency",loanbalance.getCurrency(),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"DeductAccNo1","",false);
 			InputParamMap = this.SetInputPara(InputParamMap,"DeductAccNo2","",false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayAmount1",PayAmount1,false);
 			// A bill is written only for a positive ActualAmount1, but the Deduct_Data row is
 			// deleted in either case.
 			if(ActualAmount1>0)
 			{
 				MaxNo_Int = MaxNo_Int+1;
 				// The first eight characters are the date string, followed by the counter padded
 				// to 8 digits; for example, counter 57 gives the date followed by "00000057".
 				String BillNo = StringDate+NumberTools.lPad(MaxNo_Int, 8, '0');//流水号分为两部分，流水的前八位为日期
 				String SerialNo = TransNo+BillNo;//步骤流水号
				double payamount2 = 0.0;
				double payamount3 = 0.0;
				double b_ActualPayAmount1 = ActualPayAmount1;
				double b_ActualOutInteFine = ActualOutInteFine;
				double b_ActualInnerInteFine = ActualInnerInteFine;
				double b_ActualOutInte = ActualOutInte;
				double b_ActualInnerInte = ActualInnerInte;
				double b_ActualInte = ActualInte;
				double b_ActualOverdueCorp = ActualOverdueCorp;
				
				//超出实收资金占用费的部分依次分摊到罚息、利息、逾期本金
				if(ActualAmount1 > b_ActualPayAmount1){
					payamount2 = ActualAmount1-b_ActualPayAmount1;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualPayAmount1",b_ActualPayAmount1);
					b_ActualPayAmount1 = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualPayAmount1",ActualAmount1);
					b_ActualPayAmount1 = b_ActualPayAmount1-ActualAmount1;
					payamount2 = 0;
				}
				if(payamount2>b_ActualOutInteFine){
					payamount3 = payamount2-b_ActualOutInteFine;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInteFine",b_ActualOutInteFine);
					b_ActualOutInteFine = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInteFine",payamount2);
					b_ActualOutInteFine = b_ActualOutInteFine-payamount2;
					payamount3 = 0;
				}
				if(payamount3>b_ActualInnerInteFine){
					payamount2 = payamount3-b_ActualInnerInteFine;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInteFine",b_ActualInnerInteFine);
					b_ActualInnerInteFine = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInteFine",payamount3);
					b_ActualInnerInteFine = b_ActualInnerInteFine-payamount3;
					payamount2 = 0;
				}
				if(payamount2>b_ActualOutInte){
					payamount3 = payamount2-b_ActualOutInte;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInte",b_ActualOutInte);
					b_ActualOutInte = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInte",payamount2);
					b_ActualOutInte = b_ActualOutInte-payamount2;
					payamount3 = 0;
				}
				if(payamount3>b_ActualInnerInte){
					payamount2 = payamount3-b_ActualInnerInte;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInte",b_ActualInnerInte);
					b_ActualInnerInte = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInte",payamount3);
					b_ActualInnerInte = b_ActualInnerInte-payamount3;
					payamount2 = 0;
				}
				if(payamount2>b_ActualInte){
					payamount3 = payamount2-b_ActualInte;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInte",b_ActualInte);
					b_ActualInte = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInte",payamount2);
					b_ActualInte = b_ActualInte-payamount2;
					payamount3 = 0;
				}
				if(payamount3>b_ActualOverdueCorp){
					payamount2 = payamount3-b_ActualOverdueCorp;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOverdueCorp",b_ActualOverdueCorp);
					b_ActualOverdueCorp = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOverdueCorp",payamount3);
					b_ActualOverdueCorp = b_ActualOverdueCorp-payamount3;
					payamount2 = 0;
				}

 				InputParamMap = this.SetInputPara(InputParamMap,"BillNo",BillNo,false);
 				InputParamMap = this.SetInputPara(InputParamMap,"SerialNo",SerialNo,false);
 				InputParamMap = this.SetInputPara(InputParamMap,"DeductAccNo",DeductAccNo,false);
 				// The balance passed in is the normal balance plus the overdue balance.
 				InputParamMap = this.SetInputPara(InputParamMap,"LoanBalance",loanbalance.getNormalBalance()+loanbalance.getOverDueBalance(),false);
 				InputParamMap = this.SetInputPara(InputParamMap,"OverDueInte",rs.getDouble("OverDueInte"),false);
 				CalcLoanPay calcloanpay = new CalcLoanPay();
 				// The Calc calls fill the shared objects from the map. The ledger posting and the
 				// queued writes below read those objects, so the Calc calls have to come first.
 				calcloanpay.CalcBackBill(InputParamMap,backbill);
				calcloanpay.CalcLoanBackStatus(InputParamMap,loanbackStatus);
				calcloanpay.CalcLoanBalance(InputParamMap,loanbalance);								//更新合同主信息			
				
		    	//进行资金往帐的冲记
				LedgerDeal(myBook,accBook,InputParamMap,register("LoanBalance",loanbalance).register("BackBill",backbill));	        
		        // These calls add to the prepared batches; nothing reaches the database until
		        // executeBatch.
		        backbill.InsertBackBill();
		        loanbackStatus.UpdateSql();
		        loanbalance.UpdateLoanBalance();

	 			// Holds the bills written since the last flush, so the fine update afterwards
	 			// touches only the current chunk.
	 			Billno_List.add(BillNo);
			    
	 			i_index += 1;
 			}
 			// STerm and AheadNum are read back from the map, so they match the values the bill was
 			// built with.
 			deductdata.DeleteDeductData(PutoutNo,getIntInputPara(InputParamMap,"STerm"),getIntInputPara(InputParamMap,"AheadNum"),rs.getString("AccountFlag")); 
 			// i_index counts written bills only, so rows that were only deleted do not move a
 			// chunk toward the 500 limit.
 			if(i_index >= MaxRecord){
 				i_index = 0; 	
 				backbill.executeBatch();
 				loanbackStatus.executeBatch();
 				loanbalance.executeBatch();
 				deductdata.executeBatch();
    		    myBook.executeBatch();          
    			accBook.executeBatch();
    			
 				// Runs after the insert batch has executed, so the listed bills are already in
 				// Back_Bill.
 				backbill2.batchUpdateInteFine(Billno_List, conn);
				    			    
			    // Each commit is final: a later exception rolls back only the work done since this
			    // point.
			    conn.commit();
			    Billno_List.clear();
			   
 			  }
  		// 进行循环处理－－－－－－－－－－－－－－－－－－循环结束
 		}
  	    // Flushes the last partial chunk. It also runs when the query returned no rows, and then
  	    // commits nothing new.
  	    backbill.executeBatch();
  	    loanbackStatus.executeBatch();
		loanbalance.executeBatch();
	    deductdata.executeBatch();
	    myBook.executeBatch();          
		accBook.executeBatch();
		
		backbill2.batchUpdateInteFine(Billno_List, conn);
	    Billno_List.clear();	
	    conn.commit();
	    backbill.close();
	    backbill2.close();
	    loanbackStatus.close();
	    loanbalance.close();
	    deductdata.close();
	    myBook.close();
	    accBook.close();
		rs.close();
 	    cStmt1.close();
		cStmt2.close();
 		} catch (Exception E) {
            // Undoes only the work since the last commit before rethrowing; chunks committed
            // earlier stay in place.
            conn.rollback();
            throw(E);
        }
	}
	
	/**
	 * 批量代扣还款，处理还款日为AccDate的还款计划
	 * @param TransNo 扣款账务流水号
	 * @param AccDate 还款日期
	 * @param conn 数据库连接
	 */ 
	public void BatchPayAccLF(String TransNo,String AccDate,Connection conn) throws Exception 
	{	
		// Same chunked flow as BatchPayAcc, but driven by schedule rows due on AccDate for loans
		// with Transmodle '2'. The bill amount comes from PayAmount1, and no Deduct_Data rows are
		// deleted here.
		String StringDate = DateTools.getStringDate(AccDate);
		int MaxNo_Int = NumberTools.getMaxNo("Back_Bill", "BillNo", StringDate, 8, conn); //借据明细中使用的最大流水号,用于自增使用
		
		String PutoutNo_old = "";
		LedgerDetail myBook = new LedgerDetail();	
	 	LedgerGeneral accBook = new LedgerGeneral();
	 	
		BackBill backbill = new BackBill();  //给扣款描述存储还款流水
		BackBill backbill2 = new BackBill();
 		LoanBackStatus loanbackStatus = new LoanBackStatus(); //还款计划
 		LoanBalance loanbalance = new LoanBalance();
 		
 	 	//Batch Begin
 	 	int MaxRecord = 500;//最大处理数量
 	 	int i_index = 0;
 	 	ArrayList Billno_List = new ArrayList();

 		backbill.OpenInsertBackBill(conn);// 准备使用预处理方式插入内容(还款流水)
 		backbill2.OpenUpdateBackBill(conn);
		loanbackStatus.OpenUpdateSql(conn);
		loanbalance.OpenUpdateLoanBalance(conn);
 		myBook.OpenInsertLedgerDetail(conn);
		accBook.OpenUpAndInLedgerGeneral(conn);
		
	 	PreparedStatement cStmt1=conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
	 	// Picks up loans with status 0, 1 or 10 and a null commonflag, whose schedule row has
	 	// paydate equal to AccDate.
	 	PreparedStatement cStmt2=conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno"+
	 												   " and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
	 	cStmt2.setString(1, AccDate);
	 	ResultSet rs = cStmt2.executeQuery();
 		try {
 		// 进行循环处理－－－－－－－－－－－－－－－－－－循环开始   
 		while(rs.next())
 		{
 			String PutoutNo = rs.getString("PutOutNo");
 			// As in BatchPayAcc, caching the loan per PutOutNo means the rows must arrive grouped
 			// by loan; this query has no ORDER BY to guarantee that.
 			if(PutoutNo_old.equals("") || !PutoutNo_old.equals(PutoutNo))
 			{
 				cStmt1.setString(1,PutoutNo);
 				ResultSet rs1= cStmt1.executeQuery();
 				if(rs1.next())
 				{
 					loanbalance.SetLoanBalance(rs1);
 				}
 	 	 		rs1.close();
 	 	 		PutoutNo_old = PutoutNo;
 			}
 			HashMap InputParamMap = new HashMap();
 			double PayOverdueCorp=rs.getDouble("PayOverdueCorp");
 			double ActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
 			double PayInte = rs.getDouble("PayInte");
 			double ActualInte = rs.getDouble("ActualInte");
 			double PayInnerInte = rs.getDouble("PayInnerInte");
 			double ActualInnerInte = rs.getDouble("ActualInnerInte");
 			double PayOutInte = rs.getDouble("PayOutInte");
 			double ActualOutInte = rs.getDouble("ActualOutInte");
 			double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
 			double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
 			double PayOutInteFine = rs.getDouble("PayOutInteFine");
 			double ActualOutInteFine = rs.getDouble("ActualOutInteFine");
 			double PayAmount1 = rs.getDouble("PayAmount1");
 			double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");

 			InputParamMap = this.SetInputPara(InputParamMap,"LoanTerm",loanbalance.getLoanTerm());
 			InputParamMap = this.SetInputPara(InputParamMap,"BusinessType",loanbalance.getBusinessType());
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInte",PayInte);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInnerInte",PayInnerInte);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOutInte",PayOutInte);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOverdueCorp",PayOverdueCorp);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInnerInteFine",PayInnerInteFine);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOutInteFine",PayOutInteFine);
 			InputParamMap = this.SetInputPara(InputParamMap,"OrgID",loanbalance.getOrgID());
 			InputParamMap = this.SetInputPara(InputParamMap,"GracePeriod",loanbalance.getGracePeriod());
 			InputParamMap = this.SetInputPara(InputParamMap,"TransNo",TransNo);
 			InputParamMap = this.SetInputPara(InputParamMap,"BillType","11");
 			InputParamMap = this.SetInputPara(InputParamMap,"AccDate",AccDate);
 			InputParamMap = this.SetInputPara(InputParamMap,"DeductType","B");
 			InputParamMap = this.SetInputPara(InputParamMap,"PutOutNo",PutoutNo);
 			InputParamMap = this.SetInputPara(InputParamMap,"STerm",rs.getInt("STerm"));
 			InputParamMap = this.SetInputPara(InputParamMap,"AheadNum",rs.getInt("AheadNum"));
 			InputParamMap = this.SetInputPara(InputParamMap,"PayDate",rs.getString("PayDate"));
 			InputParamMap = this.SetInputPara(InputParamMap,"Currency",loanbalance.getCurrency());
 			InputParamMap = this.SetInputPara(InputParamMap,"PayAmount1",PayAmount1);
 			InputParamMap = this.SetInputPara(InputParamMap,"BankCodeNo",loanbalance.getBankCodeNo());
 			InputParamMap = this.SetInputPara(InputParamMap,"CustomerType",loanbalance.getCustomerType());//客户类型
 			InputParamMap = this.SetInputPara(InputParamMap,"SendDate",StringFunction.getTodayNow());//发送日期
 			
 			//计算融E联剩余期次的保理服务费
 			double avgFeeAmt = 0d;
 			// The fee is spread only for this exact BankCodeNo and BusinessType pair; every other
 			// loan gets AvgFeeAmt 0.
 			if("RL20150105000002".equals(loanbalance.getBankCodeNo())&&"1010160".equals(loanbalance.getBusinessType()))
 			{
 				Map _balance = LedgerGeneral.getBalance(loanbalance.getPutOutNo(), conn);//获取借据当前余额
 				// A missing "240101001" entry in the balance map makes this cast throw, which
 				// rolls back the uncommitted chunk.
 				double FeeAmt =NumberTools.toDouble(((Double)_balance.get("240101001")).doubleValue());
 				
 				// Remaining terms run from the current STerm to CTerm; for example, a fee balance
 				// of 1200 with CTerm 12 and STerm 9 gives 1200 / 3 = 400 per term.
 				int ynumT = loanbalance.getCTerm()-rs.getInt("STerm");//剩余期次
 				// The zero check avoids dividing by zero on the last term, where AvgFeeAmt then
 				// stays 0.
 				if(loanbalance.getBusinessType().equals("1010160")&&ynumT!=0)
 				{
 					avgFeeAmt = FeeAmt/ynumT;
 				}
 			}
 			InputParamMap = this.SetInputPara(InputParamMap,"AvgFeeAmt",avgFeeAmt);
 			
 			// Here the bill depends on PayAmount1, the amount due, instead of the actual amount
 			// used in BatchPayAcc.
 			if(PayAmount1 > 0)
 			{
 				MaxNo_Int = MaxNo_Int+1;
 				String BillNo = StringDate+NumberTools.lPad(MaxNo_Int, 8, '0');//流水号分为两部分，流水的前八位为日期
 				String SerialNo = TransNo+BillNo;//步骤流水号
				double payamount2 = 0.0;
				double payamount3 = 0.0;
				double b_ActualPayAmount1 = ActualPayAmount1;
				double b_ActualOutInteFine = ActualOutInteFine;
				double b_ActualInnerInteFine = ActualInnerInteFine;
				double b_ActualOutInte = ActualOutInte;
				double b_ActualInnerInte = ActualInnerInte;
				double b_ActualInte = ActualInte;
				double b_ActualOverdueCorp = ActualOverdueCorp;
								
				//超出实收资金占用费的部分依次分摊到罚息、利息、逾期本金
											if(PayAmount1 > b_ActualPayAmount1){//应收大于实收
												payamount2 = PayAmount1-b_ActualPayAmount1;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualPayAmount1",b_ActualPayAmount1);				
												b_ActualPayAmount1 = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualPayAmount1",PayAmount1);
												b_ActualPayAmount1 = b_ActualPayAmount1-PayAmount1;
												payamount2 = 0;
											}
											if(payamount2>b_ActualOutInteFine){
												payamount3 = payamount2-b_ActualOutInteFine;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInteFine",b_ActualOutInteFine);				
												b_ActualOutInteFine = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInteFine",payamount2);
												b_ActualOutInteFine = b_ActualOutInteFine-payamount2;
												payamount3 = 0;
											}			
											if(payamount3>b_ActualInnerInteFine){
												payamount2 = payamount3-b_ActualInnerInteFine;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInteFine",b_ActualInnerInteFine);				
												b_ActualInnerInteFine = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInteFine",payamount3);
												b_ActualInnerInteFine = b_ActualInnerInteFine-payamount3;
												payamount2 = 0;
											}
											if(payamount2>b_ActualOutInte){
												payamount3 = payamount2-b_ActualOutInte;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInte",b_ActualOutInte);				
												b_ActualOutInte = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInte",payamount2);
												b_ActualOutInte = b_ActualOutInte-payamount2;
												payamount3 = 0;
											}
											if(payamount3>b_ActualInnerInte){
												payamount2 = payamount3-b_ActualInnerInte;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInte",b_ActualInnerInte);				
												b_ActualInnerInte = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInte",payamount3);
												b_ActualInnerInte = b_ActualInnerInte-payamount3;
												payamount2 = 0;
											}
											if(payamount2>b_ActualInte){
												payamount3 = payamount2-b_ActualInte;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInte",b_ActualInte);				
												b_ActualInte = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInte",payamount2);
												b_ActualInte = b_ActualInte-payamount2;
												payamount3 = 0;
											}
											if(payamount3>b_ActualOverdueCorp){
												payamount2 = payamount3-b_ActualOverdueCorp;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOverdueCorp",b_ActualOverdueCorp);				
												b_ActualOverdueCorp = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOverdueCorp",payamount3);
												b_ActualOverdueCorp = b_ActualOverdueCorp-payamount3;
												payamount2 = 0;
											}	
 				InputParamMap = this.SetInputPara(InputParamMap,"BillNo",BillNo);
 				InputParamMap = this.SetInputPara(InputParamMap,"SerialNo",SerialNo);
				CalcLoanPay calcloanpay = new CalcLoanPay();
				calcloanpay.CalcBackBill(InputParamMap,backbill);
				calcloanpay.CalcLoanBalance(InputParamMap,loanbalance);								//更新合同主信息

		    	//进行资金往帐的冲记
				LedgerDeal(myBook,accBook,InputParamMap,register("LoanBalance",loanbalance).register("BackBill",backbill));	        
		        backbill.InsertBackBill();
		        loanbackStatus.UpdateSql(); 		        												// 更新分期计划
		        loanbalance.UpdateLoanBalance();												// 更新合同信息
		        Billno_List.add(BillNo);
			    
		 		i_index += 1;
			}
	        
 			// As in BatchPayAcc, a chunk is counted in written bills and committed once 500 have
 			// been reached.
 			if(i_index >= MaxRecord){
 				i_index = 0; 	
 				backbill.executeBatch();
 				loanbackStatus.executeBatch();
	    		loanbalance.executeBatch();
    		    myBook.executeBatch();          
    			accBook.executeBatch();
    			
 				backbill2.batchUpdateInteFine(Billno_List, conn);
				    			    
			    conn.commit();
			    Billno_List.clear();
  			  }
  		// 进行循环处理－－－－－－－－－－－－－－－－－－循环结束
 		}
  	    // Flushes and commits the last chunk, which holds fewer than 500 bills, or none at all.
  	    backbill.executeBatch();
  	    loanbackStatus.executeBatch();
		loanbalance.executeBatch();
	    myBook.executeBatch();          
		accBook.executeBatch();
		backbill2.batchUpdateInteFine(Billno_List, conn);
	    Billno_List.clear();	
	    conn.commit();
	    backbill.close();
	    backbill2.close();
	    loanbackStatus.close();
	    loanbalance.close();
	    myBook.close();
	    accBook.close();
		rs.close();
 	    cStmt1.close();
		cStmt2.close();
 		} catch (Exception E) {
            conn.rollback();
            throw(E);
        }
	}
}
