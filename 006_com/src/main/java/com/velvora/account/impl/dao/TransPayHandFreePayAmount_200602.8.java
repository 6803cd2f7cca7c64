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

public class TransPayHandFreePayAmount_200602 extends TransProvider implements TransactionImpl{

	/**
	 * 按凭证号处理一笔未记账的还款凭证
	 * @param _BankCodeNo 银行代码
	 * @param _TransNo 交易码
	 * @param _BillNo 凭证号
	 * @param _Remark 未使用
	 * @param _Connection 数据库连接
	 * @throws Exception
	 */
	public void BatchPayAcc2(String _BankCodeNo,String _TransNo,String _BillNo,String _Remark,Connection _Connection) throws Exception{
		String snType = "";
		
		LedgerDetail iLedgerDetail = new LedgerDetail();
		LedgerGeneral iLedgerGeneral = new LedgerGeneral();
		LoanBalance  lLoanBalance  = new LoanBalance();
		BackBill lBackBill = new BackBill();
		LoanBackStatus lLoanBackStatus = new LoanBackStatus();
		lBackBill.OpenUpdateBackBill(_Connection);						//还款凭证表
		lLoanBackStatus.OpenUpdateSql(_Connection);						//还款表
		lLoanBalance.OpenUpdateLoanBalance(_Connection);	         //修改借据余额信息余额表
		iLedgerDetail.OpenInsertLedgerDetail(_Connection);
		iLedgerGeneral.OpenUpAndInLedgerGeneral(_Connection);	 //修改贷款分户账信息余额表
		PreparedStatement ls_select 
		=  _Connection.prepareStatement(
				"Select bb.PutOutNo,bb.STerm,bb.AheadNum,"+
				"bb.BillType,bb.PayDate,bb.Currency,"+
				"bb.PayCurrentCorp,bb.PayInte,"+
				"bb.ActualCurrentCorp,bb.ActualInte,"+
				"bb.PayDefaultCorp,bb.PayInnerInte,"+
				"bb.ActualDefaultCorp,bb.ActualInnerInte,"+
				"bb.PayOverdueCorp,bb.PayOutInte,"+
				"bb.ActualOverdueCorp,bb.ActualOutInte,"+
				"bb.PayInnerInteFine,bb.PayOutInteFine,"+
				"bb.ActualInnerInteFine,bb.ActualOutInteFine,"+
				"bb.AccountFlag,bb.BankFlag,"+
				"bb.PayAmount1,bb.ActualpayAmount1,"+
				"bb.AccDate,bb.PayMoney,"+
				"bb.ActualPayMoney "+
				"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");		    
				
		ls_select.setString(1, _BankCodeNo);
		ls_select.setString(2, _BillNo);
			ResultSet rs = ls_select.executeQuery();

			// With no pending bill of status '0' for this bank, nothing is queued or written.
			if(rs.next()){	//有未处理的还款凭证
	            // A true result aborts before anything is queued, so this bill leaves no writes.
	            if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), _Connection))
	            {
	    			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
	            }
				
			    // For example, trans no 2401 with bill B gives serial 2401B.
			    String SerialNo   = _TransNo+_BillNo;    
				// The innermost SetInputPara runs first, and each call returns the map for the
				// next call.
				HashMap sample = 
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(),
										   "TransNo",_TransNo),
										   "BillNo",_BillNo),
										   "SerialNo",SerialNo),
										   "AccDate",  rs.getString("AccDate")),
                                           "DeductType","S"),
	 							           "PutOutNo", rs.getString("PutOutNo")),
	 							           "STerm",    rs.getInt("STerm")),
	 							           "AheadNum", rs.getInt("AheadNum")),
	 		                               "BillType",     rs.getString("BillType")),
	 		                               "PayDate",  rs.getString("PayDate"));

				// The loan balance must be loaded here because the next block reads its currency,
				// org and other fields into sample.
				lLoanBalance.SetLoanBalance(getStringInputPara(sample, "PutOutNo"),_Connection);
				sample = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(sample,
	 				                   "Currency",	    
	 		                           lLoanBalance.getCurrency()),
	 		                           "OrgID",		    
	 		                           lLoanBalance.getOrgID()), 
	 		                           "LoanTerm",	   		    
	 		                           lLoanBalance.getLoanTerm()),
	 		                           "BusinessType",	   		    
	 		                           lLoanBalance.getBusinessType()),
	 		                           "GracePeriod",   		    
	 		                           lLoanBalance.getGracePeriod()), 
	 		                           "PayInte",   		    
	 		                           rs.getDouble("PayInte")),
	 		                           "ActualInte",    		    
	 		                           rs.getDouble("ActualInte")),		
	 		                           "PayInnerInte",  	    
	 		                           rs.getDouble("PayInnerInte")),		
	 		                           "ActualInnerInte",		    
	 		                           rs.getDouble("ActualInnerInte")),           
	 		                           "PayOutInte",	    
	 		                           rs.getDouble("PayOutInte")),			    
	 		                           "ActualOutInte",    		    
	 		                           rs.getDouble("ActualOutInte")),		    
	 		                           "PayOverdueCorp",   		    
	 		                           rs.getDouble("PayOverdueCorp")),							    
	 		                           "ActualOverdueCorp",    		    
	 		                           rs.getDouble("ActualOverdueCorp")),		    
	 		                           "PayInnerInteFine",   		    
	 		                           rs.getDouble("PayInnerInteFine")),		    
	 		                           "ActualInnerInteFine",    		    
	 		                           rs.getDouble("ActualInnerInteFine")),			    
	 		                           "PayOutInteFine",   		    
	 		                           rs.getDouble("PayOutInteFine")),		    
	 		                           "ActualOutInteFine",    		    
	 		                           rs.getDouble("ActualOutInteFine")),		    
	 		                           "PayAmount1",   		    
	 		                           rs.getDouble("PayAmount1")),		    
	 		                           "ActualPayAmount1",   		    
	 		                           rs.getDouble("ActualPayAmount1")),		   
	 		                           "PayMoney"  , 
	 		                           lLoanBalance.getPayMoney()),
	 		                           "ActualPayMoney"  , 
	 		                           lLoanBalance.getPayMoney()),
	 		                           "TopBusinessType"  , 
	 		                           lLoanBalance.getTopBusinessType()),
	 		                           "BankCodeNo"  , 
	 		                           lLoanBalance.getBankCodeNo()),
	 		                           "CustomerType" , 
	 		                           lLoanBalance.getCustomerType());
	 		    CalcLoanPay iCalcLoanPay = new CalcLoanPay();
	 		                                          							          
	 		    iCalcLoanPay.CalcBackBill(sample, lBackBill);
	 		    iCalcLoanPay.CalcLoanBackStatus(sample,lLoanBackStatus);
	 		    iCalcLoanPay.CalcLoanBalance(sample,lLoanBalance);
	 	    
	 		    lLoanBackStatus.UpdateSql();								    
	 		    lBackBill.UpdateBackBill();								    
	 		    lLoanBalance.UpdateLoanBalance();								    
	 		                                                                                       
	 		    LedgerDeal(iLedgerDetail,
	 		               iLedgerGeneral,
	 		               sample,
	 		               register("LoanBalance",lLoanBalance).register("BackBill",lBackBill));

	 		    lBackBill.executeBatch();
	 		    lLoanBackStatus.executeBatch();
	 		    lLoanBalance.executeBatch();
	 		    iLedgerDetail.executeBatch();
	 		    iLedgerGeneral.executeBatch();	
	 		    // Runs after the batches, so it works on rows already written on this connection.
	 		    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(sample,"PutOutNo"),_Connection);
	    
	 		    if(_TransNo.equals("2401")){
	 		    	CalcLoanPay2 iCalcLoanPay2 = new CalcLoanPay2();
	 		    	iCalcLoanPay2.LoanBackStatus(sample, _Connection);
	 		    }
			}		 		                                 
           		
		// This method never commits; the transaction belongs to the caller's connection.
		lBackBill.close();
		lLoanBackStatus.close();
		lLoanBalance.close();	
		iLedgerDetail.close();
		iLedgerGeneral.close();
		if(rs !=null) rs.close();
		if(ls_select !=null) ls_select.close();
	}
		
	/**
	 * 批量交易(还款批量交易)
	 * @param _TransNo 交易码
	 * @param _AccDate 账务日期
	 * @param _Connection 数据库连接
	 * @throws Exception
	 */
	public void BatchRushPayAcc(String _TransNo,String _AccDate,Connection _Connection) throws Exception
	{
		/***变量定义***/
		String snType = "";
		String ls_PutOutNo = "",ls_RushOut = "";
		LedgerDetail iLedgerDetail = new LedgerDetail();
		LedgerGeneral iLedgerGeneral = new LedgerGeneral();
		
		//数据对象定义
		BackBill lBackBill = new BackBill();
		// An update-mode voucher object, used only for batchUpdateInteFine; lBackBill is opened
		// for inserts.
		BackBill lBackBill2 = new BackBill();
		LoanBackStatus lLoanBackStatus = new LoanBackStatus();
       	LoanBalance  lLoanBalance  = new LoanBalance();
       	String BusinessType = "";
       	int ll_count = 0;

       	// New bill numbers are the date string from _AccDate followed by an 8-digit zero-padded
       	// sequence. They continue from the current maximum in Back_Bill, and maxNo is incremented
       	// before use. For example, a max of 41 gives the next bill <date>00000042.
       	String ls_MaxNo=DateTools.getStringDate(_AccDate);//按账务日期生成凭证号
       	int maxNo=NumberTools.getMaxNo("Back_Bill", "BillNo", ls_MaxNo,8, _Connection); 
       	
       	// The amount still available from the current deduction row; it is reduced as schedule
       	// rows are paid.
       	double ld_LoanBalance = 0.0; //可扣金额
       	
       	/**********建立资源***********/
  		lBackBill.OpenInsertBackBill(_Connection);		
  		lBackBill2.OpenUpdateBackBill(_Connection);			
		lLoanBackStatus.OpenUpdateSql(_Connection);	
		lLoanBalance.OpenUpdateLoanBalance(_Connection);    
		iLedgerDetail.OpenInsertLedgerDetail(_Connection); 
		iLedgerGeneral.OpenUpAndInLedgerGeneral(_Connection);
       	
		
		/************建立SQL语句***********/
		PreparedStatement ls_select
    	=  _Connection.prepareStatement(
    	"Select *  From Loan_Balance Where PutOutNo = ?");
		
		PreparedStatement gjj_ctob_update
		= _Connection.prepareStatement(
		"update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");

		/**
		 * 未结清的还款计划
		 */
		PreparedStatement ls_select2
		= _Connection.prepareStatement(
		"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,"+
		"ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  "+
		"ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  "+
		"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  "+
		"from LOANBACK_STATUS ls,LOAN_BALANCE lb  "+
		"where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  "+
		"and ls.PayDate <= lb.CalcDayInteDate "+
		" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		
		/**
		 * 委托扣划金额
		 */
		PreparedStatement ls_select1
		= _Connection.prepareStatement(
		"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  "+
		"From GJJ_CTOB GC,LOAN_BALANCE LB  "+
		"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  "+
		"and GC.InputDate = ? and GC.LoanType in('01','03') "+
		"union all "+
		"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  "+
		"From GJJ_CTOB GC,LOAN_BALANCE LB  "+
		"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  "+
		"and GC.InputDate = ? and GC.LoanType in('01','03')");
		ls_select1.setString(1,_AccDate);
		ls_select1.setString(2,_AccDate);
		ResultSet ls_Tran1 = ls_select1.executeQuery();
		ArrayList Input_list = new ArrayList();
		/**
		 * 委托还款
		 */
		try
		{
			
			while(ls_Tran1.next()){
				String PutOut_No = ls_Tran1.getString("PutOutNo");
				// The loan balance is reloaded only when PutOutNo differs from the previous
				// deduction row, so consecutive rows for one loan share the loaded balance.
				if(ls_RushOut.equals("") || !ls_RushOut.equals(PutOut_No)){
					ls_select.setString(1,PutOut_No);
					ResultSet rs = ls_select.executeQuery();
					if (rs.next()){
						lLoanBalance.SetLoanBalance(rs);
					}
					rs.close();
					ls_RushOut = PutOut_No;
				}
				// A non-positive remaining amount is skipped. No useAmt update is queued for it,
				// and it does not count toward the 500-row commit.
				ld_LoanBalance = ls_Tran1.getDouble("PayAmt");
				if(ld_LoanBalance<=0)
					continue;
				
				// These are the unpaid terms due on or before CalcDayInteDate, oldest term first,
				// so earlier terms are paid before later ones.
				ls_select2.setString(1,PutOut_No);
				ResultSet ls_Tran = ls_select2.executeQuery();
								
				/*****执行扣款*******/
				while(ls_Tran.next()){
					if(ld_LoanBalance  == 0.0) 
						 break;
					
					// The outstanding amount of each component is what is due minus what has
					// already been paid.
					double PayCurrentCorp =ls_Tran.getDouble("PayCurrentCorp") - ls_Tran.getDouble("ActualCurrentCorp");
					double PayDefaultCorp =ls_Tran.getDouble("PayDefaultCorp") - ls_Tran.getDouble("ActualDefaultCorp");
					double PayOverDueCorp =ls_Tran.getDouble("PayOverDueCorp") - ls_Tran.getDouble("ActualOverDueCorp");
					
					double PayInte = ls_Tran.getDouble("PayInte") - ls_Tran.getDouble("ActualInte");
					double PayInnerInte = ls_Tran.getDouble("PayInnerInte") - ls_Tran.getDouble("ActualInnerInte");
					double PayOutInte = ls_Tran.getDouble("PayOutInte") - ls_Tran.getDouble("ActualOutInte");
					double PayInnerInteFine = ls_Tran.getDouble("PayInnerInteFine") - ls_Tran.getDouble("ActualInnerInteFine");
					double PayOutInteFine = ls_Tran.getDouble("PayOutInteFine") - ls_Tran.getDouble("ActualOutInteFine");
					
					//按表外罚息、表内罚息、表外利息、表内利息、正常利息、逾期本金、呆滞本金、正常本金的顺序冲抵可扣金额
					double PayOutInteFine_Ode = 0.0;
					double PayInnerInteFine_Ode = 0.0;
					double PayOutInte_Ode= 0.0;
					double PayInnerInte_Ode = 0.0;
					double PayInte_Ode = 0.0;
					double PayOverDueCorp_Ode = 0.0;
					double PayDefaultCorp_Ode = 0.0;
					// Apply the deductible amount in a fixed order: off-book fine, on-book fine,
					// off-book interest, on-book interest, normal interest, overdue principal,
					// default principal, then current principal. Each component is cut down to
					// what was actually taken, and the remainder carries to the next. For example,
					// 100 available against fines 10+5, interest 30, overdue principal 40 and
					// current principal 50 takes 15, 30 and 40, leaves 15 for current principal,
					// and ends with 0.
					if(ld_LoanBalance>PayOutInteFine){
						PayOutInteFine_Ode = ld_LoanBalance - PayOutInteFine;
					}else{
						PayOutInteFine = ld_LoanBalance;
						PayOutInteFine_Ode = 0.0;
					}
					
					if(PayOutInteFine_Ode>PayInnerInteFine){
						PayInnerInteFine_Ode = PayOutInteFine_Ode - PayInnerInteFine;
					}else{
						PayInnerInteFine = PayOutInteFine_Ode;
						PayInnerInteFine_Ode = 0.0;
					}
					
					if(PayInnerInteFine_Ode>PayOutInte){
						PayOutInte_Ode = PayInnerInteFine_Ode - PayOutInte;
					}else{
						PayOutInte = PayInnerInteFine_Ode;
						PayOutInte_Ode = 0.0;
					}
					
					if(PayOutInte_Ode>PayInnerInte){
						PayInnerInte_Ode = PayOutInte_Ode - PayInnerInte;
					}else{
						PayInnerInte = PayOutInte_Ode;
						PayInnerInte_Ode = 0.0;
					}
					
					if(PayInnerInte_Ode>PayInte){
						PayInte_Ode = PayInnerInte_Ode - PayInte;
					}else{
						PayInte = PayInnerInte_Ode;	
						PayInte_Ode = 0.0;
					}
					
					if(PayInte_Ode>PayOverDueCorp){
						PayOverDueCorp_Ode = PayInte_Ode - PayOverDueCorp;
					}else{
						PayOverDueCorp = PayInte_Ode;
						PayOverDueCorp_Ode = 0.0;
					}
					
					if(PayOverDueCorp_Ode>PayDefaultCorp){
						PayDefaultCorp_Ode = PayOverDueCorp_Ode - PayDefaultCorp;
					}else{
						PayDefaultCorp = PayOverDueCorp_Ode;
						PayDefaultCorp_Ode = 0.0;
					}
					
					if(PayDefaultCorp_Ode>PayCurrentCorp){
						ld_LoanBalance = PayDefaultCorp_Ode - PayCurrentCorp;
					}else{
						PayCurrentCorp = PayDefaultCorp_Ode;
						ld_LoanBalance = 0.0;
					}
					
					
					HashMap sample = new HashMap();
			   	    maxNo=maxNo+1;
					String BillNo=ls_MaxNo+NumberTools.lPad(maxNo,8,'0');
					String SerialNo=_TransNo+BillNo;	
					
					
					// Pay* keys carry the original due amounts from the schedule. Actual* keys
					// carry the amounts taken this time, rounded to 2 decimals. LoanBalance is the
					// normal plus overdue balance.
					sample = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							 sample,
							 "LoanTerm", lLoanBalance.getLoanTerm()),
							 "BusinessType", lLoanBalance.getBusinessType()),
							 "PayCurrentCorp", ls_Tran.getDouble("PayCurrentCorp"),false),
							 "PayInte", ls_Tran.getDouble("PayInte")),
							 "ActualCurrentCorp",NumberTools.round(PayCurrentCorp,2) ,false),
							 "ActualInte", NumberTools.round(PayInte,2)),
							 "PayDefaultCorp",ls_Tran.getDouble("PayDefaultCorp"),false),  
							 "PayInnerInte",ls_Tran.getDouble("PayInnerInte") ,false),
							 "ActualDefaultCorp",NumberTools.round(PayDefaultCorp, 2),false),
							 "ActualInnerInte",NumberTools.round(PayInnerInte,2)),
							 "PayOverdueCorp",ls_Tran.getDouble("PayOverdueCorp"), false),			    
							 "PayOutInte",   	ls_Tran.getDouble("PayOutInte"),false),	
							 "ActualOverdueCorp",NumberTools.round(PayOverDueCorp, 2)),
							 "ActualOutInte",    	NumberTools.round(PayOutInte,2)),		    
							 "PayInnerInteFine",   ls_Tran.getDouble("PayInnerInteFine"),false),						    
							 "PayOutInteFine",   	 ls_Tran.getDouble("PayOutInteFine"),false),
							 "ActualInnerInteFine",   	 NumberTools.round(PayInnerInteFine, 2)),
							 "ActualOutInteFine",    	 NumberTools.round(PayOutInteFine,2)),
							 "OrgID",			 lLoanBalance.getOrgID(),false),
							 "GracePeriod", 		 lLoanBalance.getGracePeriod(),false),	 		                       		                             
							 "TransNo", 			 _TransNo,false),  
							 "BillNo", 				BillNo,false),
							 "SerialNo", 			SerialNo,false),    
							 "BillType", "22",false),    
							 "AccountFlag", "0",false),
							 "AccDate", _AccDate,false),
							 "DeductType", "B",false),
							 "ReturnChannel", "30",false),
							 "PutOutNo", PutOut_No, false),
							 "STerm", ls_Tran.getInt("STerm"), false),
							 "AheadNum", ls_Tran.getInt("AheadNum"), false),
							 "PayDate",ls_Tran.getString("PayDate"),false),
							 "Currency",lLoanBalance.getCurrency(),false),
							 "DeductAccNo",ls_Tran.getString("DeductAccNo"),false),
							 "DeductAccNo1",ls_Tran.getString("DeductAccNo1"),false),
							 "DeductAccNo2",ls_Tran.getString("DeductAccNo2"),false),
							 "LoanBalance",lLoanBalance.getNormalBalance()+lLoanBalance.getOverDueBalance(),false),
							 "OverDueInte", ls_Tran.getDouble("OverDueInte"),false),
							 "BusinessSubType", lLoanBalance.getBusinessSubType()),
							 "CustomerType",	 lLoanBalance.getCustomerType());		
						
								//BankFlag为空或PAB时置0，为SDB时置1
								if(lLoanBalance.getBankFlag() == null || "".equals(lLoanBalance.getBankFlag()) || "PAB".equals(lLoanBalance.getBankFlag())){
									sample = SetInputPara(sample,"BankFlag","0");
								}else if(lLoanBalance.getBankFlag().equals("SDB")){
									// Any other BankFlag value leaves BankFlag unset in sample.
									sample = SetInputPara(sample,"BankFlag","1");
								}
								
								
								CalcLoanPay iCalcLoanPay = new CalcLoanPay();
								iCalcLoanPay.CalcBackBill(sample, lBackBill);
		                   		iCalcLoanPay.CalcLoanBackStatus(sample,lLoanBackStatus);
		                   		iCalcLoanPay.CalcLoanBalance(sample,lLoanBalance);
		                   					                   		
		                   		// These overrides are made after the three Calc calls, so they
		                   		// reach only LedgerDeal. The ledger then sees overdue principal
		                   		// with ActualInte as its negative and the other interest and fines
		                   		// as zero. For example, overdue principal 40 gives
		                   		// ActualOverdueCorp 40 and ActualInte -40.
		                   		sample = SetInputPara(sample,"ActualOverdueCorp",NumberTools.round(PayOverDueCorp, 2));
		                   		sample = SetInputPara(sample,"ActualInte",NumberTools.round(0.0-PayOverDueCorp, 2));
		                   		sample = SetInputPara(sample,"ActualInnerInteFine",0.0);
		                   		sample = SetInputPara(sample,"ActualOutInteFine",0.0);
		                   		sample = SetInputPara(sample,"ActualOutInte",0.0);
		                   		sample = SetInputPara(sample,"ActualInnerInte",0.0);
		                   		
		                   		LedgerDeal(iLedgerDetail,
	   	                                   iLedgerGeneral,
	   	                                   sample,
	                                      register("LoanBalance",lLoanBalance).register("BackBill",lBackBill));
			                   		
					            // Each schedule row paid here gets its own voucher. Its bill
					            // number is kept for batchUpdateInteFine.
					            lBackBill.InsertBackBill();
					            lLoanBackStatus.UpdateSql();	
					            
					            Input_list.add(BillNo);
                
				}
				ls_Tran.close();
				
				// One loan-balance update is queued per deduction row, after all of its schedule
				// rows.
				lLoanBalance.UpdateLoanBalance();
				
				// useAmt grows by the amount taken from this row: the starting PayAmt minus what
				// is left. For example, PayAmt 120 with 20 left adds 100, so the next run of the
				// select sees only 20 remaining.
				gjj_ctob_update.setDouble(1, ls_Tran1.getDouble("PayAmt")-ld_LoanBalance);
				gjj_ctob_update.setString(2, ls_Tran1.getString("LoanNo"));
				gjj_ctob_update.addBatch();
				
				ll_count++;
				// Every 500 deduction rows, run all queued batches, then batchUpdateInteFine on
				// the collected bill numbers, then commit. batchUpdateInteFine runs after the
				// voucher inserts have executed. A later failure rolls back only work done since
				// the last commit.
				if(ll_count>=500){
					ll_count = 0;
					lBackBill.executeBatch();
		   		    lLoanBackStatus.executeBatch();
			   		lLoanBalance.executeBatch();
			   		iLedgerDetail.executeBatch();
			   		iLedgerGeneral.executeBatch();
			   		gjj_ctob_update.executeBatch();
			   		
			   		lBackBill2.batchUpdateInteFine(Input_list,_Connection);
			   		_Connection.commit();
		            Input_list.clear();
			   		
				}

			}
			
			lBackBill.executeBatch();
	   		lLoanBackStatus.executeBatch();
	   		lLoanBalance.executeBatch();
	   		iLedgerDetail.executeBatch();
	   		iLedgerGeneral.executeBatch();
	   		gjj_ctob_update.executeBatch();
	   		
	   		lBackBill2.batchUpdateInteFine(Input_list,_Connection);
	   		
	        Input_list.clear();
	   		// Flushes and commits the last group of fewer than 500 rows.
	   		_Connection.commit();
			
			lBackBill.close();
			lBackBill2.close();
			lLoanBackStatus.close();
			lLoanBalance.close();	
			iLedgerDetail.close();
			iLedgerGeneral.close();
			ls_Tran1.close();
			ls_select.close();
			ls_select1.close();
			ls_select2.close();
			gjj_ctob_update.close();
			
		}catch(Exception e){
			_Connection.rollback();
			throw e;
		}
	}
	
}
