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
 * Posts loan repayments. A single pending repayment bill can be posted by bill number, or batch
 * deductions can be made from the day's deduction letters in GJJ_CTOB.
 */
public class TransPayHandFreePayAmount_200603 extends TransProvider implements TransactionImpl{
	/**
	 * Posts one pending bill (BillStatus '0') that belongs to the given bank. If no row matches,
	 * nothing is written. This method never commits, so the caller's transaction decides the
	 * outcome.
	 */
	public void BatchPayAcc2(String sBankCodeNo, String sTransNo, String sBillNo, String sAccDate, Connection con) throws Exception{
		//初始化入账信息
		String sAccountFlag = "";  //入账标志

		//定义部分
		HashMap mapTransInput = null;
		PreparedStatement psSql = null;
		ResultSet rs = null;
		
		//记录分户帐对象
		LedgerDetail objLedgerDetail = new LedgerDetail();
		LedgerGeneral objLedgerGeneral = new LedgerGeneral();
		
		//定义操作表的对象
		LoanBalance objLoanBalance = new LoanBalance();
		BackBill obj = new BackBill();
		LoanBackStatus objLS = new LoanBackStatus();
		
		obj.OpenUpdateBackBill(con);
		objLS.OpenUpdateSql(con);      //更新LoanBackStatus表
		objLoanBalance.OpenUpdateLoanBalance(con);
		objLedgerDetail.OpenInsertLedgerDetail(con);
		objLedgerGeneral.OpenUpAndInLedgerGeneral(con);
		
		//查询待处理的还款单
		psSql=con.prepareStatement("Select "+
				"bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,"+
				"bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,"+
				"bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,"+
				"bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,"+
				"bb.BankFlag,"+
				"bb.PayAmount1,bb.ActualpayAmount1,"+
				"bb.AccDate,bb.PayMoney,bb.ActualPayMoney"+
				" FROM Back_Bill bb,Loan_Balance lb"+
				" WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		psSql.setString(1,sBankCodeNo);
		psSql.setString(2,sBillNo);
		rs = psSql.executeQuery();
		// check() rejects bills whose repayment figures conflict with existing data, such as a
		// bill entered twice. In that case the method throws before anything is posted.
		if(rs.next()){
			// 校验还款数据，有问题则报错
    		if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
    				rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),
    				rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),con))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			
    		//设置还款交易输入参数
    		String sMarkNo=sTransNo+ sBillNo;
    		mapTransInput = new HashMap<String, AttributeField>();
    		//系统编号
    		mapTransInput = SetInputPara(mapTransInput,"TransNo",sTransNo);
    		//支付交易流水号	
    		mapTransInput = SetInputPara(mapTransInput,"BillNo",sBillNo);
    		//客户系统流水编号
    		mapTransInput = SetInputPara(mapTransInput,"SerialNo",sMarkNo);
    		//处理系统日期
    		mapTransInput = SetInputPara(mapTransInput,"AccDate",rs.getString("AccDate"));
    		//核销标志：S：正常核销，B：批量扣款
    		mapTransInput = SetInputPara(mapTransInput,"DeductType","S");
    		//借据号
    		mapTransInput = SetInputPara(mapTransInput,"PutOutNo",rs.getString("PutOutNo"));
    		
    		//总期次
    		mapTransInput = SetInputPara(mapTransInput,"STerm",rs.getInt("STerm"));
    		//提前还款期数
    		mapTransInput = SetInputPara(mapTransInput,"AheadNum",rs.getInt("AheadNum"));
    		//制单类型
    		mapTransInput = SetInputPara(mapTransInput,"BillType",rs.getString("BillType"));
    		//还款日期
    		mapTransInput = SetInputPara(mapTransInput,"PayDate",rs.getString("PayDate"));
    		
    		//========================================================================
    		objLoanBalance.SetLoanBalance(getStringInputPara(mapTransInput,"PutOutNo"),con);
    		
    		// These fields come from Loan_Balance, loaded just above for the bill's PutOutNo,
    		// rather than from the bill row.
    		mapTransInput = SetInputPara(mapTransInput,"Currency",objLoanBalance.getCurrency()); 			//币种
    		mapTransInput = SetInputPara(mapTransInput,"OrgID",objLoanBalance.getOrgID()); 					//机构
    		mapTransInput = SetInputPara(mapTransInput,"LoanTerm",objLoanBalance.getLoanTerm()); 			//贷款期限
    		mapTransInput = SetInputPara(mapTransInput,"BusinessType",objLoanBalance.getBusinessType()); 	//业务类型
    		mapTransInput = SetInputPara(mapTransInput,"GracePeriod",objLoanBalance.getGracePeriod()); 		//宽限期
    		
    		//期供信息
    		mapTransInput = SetInputPara(mapTransInput,"PayInte",rs.getDouble("PayInte")); 							//应收表内利息	
    		mapTransInput = SetInputPara(mapTransInput,"ActualInte",rs.getDouble("ActualInte")); 						//实收表内利息	
    		mapTransInput = SetInputPara(mapTransInput,"PayInnerInte",rs.getDouble("PayInnerInte"));
    		mapTransInput = SetInputPara(mapTransInput,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
    		mapTransInput = SetInputPara(mapTransInput,"PayOutInte",rs.getDouble("PayOutInte"));
    		mapTransInput = SetInputPara(mapTransInput,"ActualOutInte",rs.getDouble("ActualOutInte"));
    		mapTransInput = SetInputPara(mapTransInput,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));

    		mapTransInput = SetInputPara(mapTransInput,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));

    		mapTransInput = SetInputPara(mapTransInput,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
    		mapTransInput = SetInputPara(mapTransInput,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
    		
    		mapTransInput = SetInputPara(mapTransInput,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
    		mapTransInput = SetInputPara(mapTransInput,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
    		mapTransInput = SetInputPara(mapTransInput,"PayAmount1",rs.getDouble("PayAmount1"));
    		mapTransInput = SetInputPara(mapTransInput,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
    		//=======================================================================
    		
    		mapTransInput = SetInputPara(mapTransInput,"PayMoney",objLoanBalance.getPayMoney()); //应收金额	
    		mapTransInput = SetInputPara(mapTransInput,"ActualPayMoney",objLoanBalance.getPayMoney()); 
    		
    		mapTransInput = SetInputPara(mapTransInput,"TopBusinessType",objLoanBalance.getTopBusinessType()); 
    		mapTransInput = SetInputPara(mapTransInput,"BankCodeNo",objLoanBalance.getBankCodeNo()); 
    		mapTransInput = SetInputPara(mapTransInput,"CustomerType",objLoanBalance.getCustomerType()); 
    		
    		//调用核销处理
    		CalcLoanPay obj1 = new CalcLoanPay();   //执行还款处理
    		obj1.CalcBackBill(mapTransInput,obj);
    		obj1.CalcLoanBackStatus(mapTransInput, objLS);
    		obj1.CalcLoanBalance(mapTransInput,objLoanBalance);
    		
    		objLS.UpdateSql();
    		obj.UpdateBackBill();
    		objLoanBalance.UpdateLoanBalance(); 
    		
    		//分户帐处理
    		LedgerDeal(objLedgerDetail,objLedgerGeneral,mapTransInput,
    				register("LoanBalance", objLoanBalance).register("BackBill", obj));
    		
    		// Statements are queued by the Update and Ledger calls above and only sent to the
    		// database here. The general ledger update below therefore sees these rows.
    		obj.executeBatch();
    		objLS.executeBatch();
    		objLoanBalance.executeBatch();
    		objLedgerDetail.executeBatch();
    		objLedgerGeneral.executeBatch();
    		
    		//更新总账
    		UpdateLedgerGeneral obj6 = new UpdateLedgerGeneral();
    		obj6.HandLedgerGeneral(getStringInputPara(mapTransInput,"PutOutNo"),con);
    		
    		// Only transaction 2401 runs the extra LoanBackStatus step.
    		if (sTransNo.equals("2401")){
    			CalcLoanPay2 oblBLS = new CalcLoanPay2();
    			oblBLS.LoanBackStatus(mapTransInput,con);
    		}
		}
		obj.close();
		objLS.close();
		objLoanBalance.close();
		objLedgerDetail.close();
		objLedgerGeneral.close();
		if(rs != null)rs.close();
		if(psSql != null)psSql.close();
	}
	
	
	/**
	 * Spends each deduction letter dated sAccDate on the loan's due periods. Each period touched
	 * gets one new back bill of type 22 with deduct type B. Any exception rolls back the
	 * uncommitted work and is rethrown.
	 */
	public void BatchRushPayAcc(String sTransNo, String sAccDate, Connection con) throws Exception
	{
		//还款日期
		
		String sAccDateTemp = DateTools.getStringDate(sAccDate);
		//生成交易流水号
		int billCount = NumberTools.getMaxNo("Back_Bill","BillNo",sAccDateTemp,8,con);
		String sPutOutNo = "",sLastPutOutNo = "";
		String sOrgID = "",billNo = "";
		ArrayList<String> list=new ArrayList<String>();
		int i = 0;
		//分户账和总账类
		LedgerDetail objLedgerDetail = new LedgerDetail();
		LedgerGeneral objLedgerGeneral = new LedgerGeneral();
		//操作借据表和还款计划表的对象
		BackBill obj = new BackBill();
		BackBill obj1 = new BackBill();
		LoanBackStatus objLS = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		obj.OpenInsertBackBill(con);
		obj1.OpenUpdateBackBill(con);  //更新back_bill表
		objLS.OpenUpdateSql(con);      //更新LoanBackStatus表
		loanBalance.OpenUpdateLoanBalance(con); //更新LoanBalance表
		objLedgerDetail.OpenInsertLedgerDetail(con);//批量日常账记录新增
		objLedgerGeneral.OpenUpAndInLedgerGeneral(con);//批量总账记录新增或更新
		
		//查询借据记录
		PreparedStatement psLoanBalance = con.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		//记录支付记录
		PreparedStatement psCTOB = con.prepareStatement(
				"update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		//还款计划查找
		PreparedStatement psBS = con.prepareStatement(
				"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,"  +
				"  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,"  +
				"  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "  +
				" from LOANBACK_STATUS ls,LOAN_BALANCE lb "  +
				" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "  +
				" and ls.PayDate <= lb.CalcDayInteDate "  +
				" order by ls.PutOutNo,ls.Sterm,ls.AheadNum "
				);
		
		//查询可支付借据(根据扣款通知书)
		PreparedStatement psDeductLetter = con.prepareStatement(
				"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt " +
				" From GJJ_CTOB GC,LOAN_BALANCE LB " +
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') " +
				" and GC.InputDate = ? and GC.LoanType in('01','03') " +
				"union all " +
				" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt " +
				" From GJJ_CTOB GC,LOAN_BALANCE LB " +
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') " +
				" and GC.InputDate = ? and GC.LoanType in('01','03')");
		// Both branches of the union filter on the same accounting date. They match the loan
		// number in two ways, via getGjjLoanNo with '1' and '2'.
		psDeductLetter.setString(1,sAccDate);
		psDeductLetter.setString(2,sAccDate);

		ResultSet rsLoanBalance = null;
		ResultSet rsDeductLetter = psDeductLetter.executeQuery();
		ResultSet rsBS = null;
		try{
			while(rsDeductLetter.next()){
			    sPutOutNo = rsDeductLetter.getString("PutOutNo");
			    
    			// Loan_Balance is reloaded only when PutOutNo changes. Consecutive letters for the
    			// same loan share one loanBalance object, which keeps the updates accumulated by
    			// CalcLoanBalance.
    			if(sLastPutOutNo.equals("") || !sLastPutOutNo.equals(sPutOutNo)){
    				psLoanBalance.setString(1,sPutOutNo);
    				rsLoanBalance = psLoanBalance.executeQuery();
    				
    				if(rsLoanBalance.next()) loanBalance.SetLoanBalance(rsLoanBalance);
    				rsLoanBalance.close();
    				
    				sLastPutOutNo = sPutOutNo;
    			}
    			
    			//存在剩余金额，则进行扣款处理，否则不扣款
    			double balanceMoney = rsDeductLetter.getDouble("PayAmt");
    			// A letter whose remaining amount is zero or negative creates no bills. It adds
    			// nothing to the CTOB batch and does not count toward the 500-letter commit.
    			if(balanceMoney <= 0) continue;
    			//取对应的账单记录
                psBS.setString(1, sPutOutNo);
                // Only unpaid periods due on or before CalcDayInteDate are returned. They are
                // ordered by STerm and AheadNum, so the oldest period is paid first.
                rsBS = psBS.executeQuery();
                
                double 	 currentCorp,defaultCorp,overDueCorp,inte,innerInte,
                		outInte,innerInteFine,outInteFine;
                
    			while(rsBS.next()){
    				// Stops once the letter's money is used up. The remaining unpaid periods
    				// create no bill for this run.
    				if (balanceMoney==0.0) break; 
                    
    				currentCorp = rsBS.getDouble("PayCurrentCorp")-rsBS.getDouble("ActualCurrentCorp");
    				defaultCorp = rsBS.getDouble("PayDefaultCorp")-rsBS.getDouble("ActualDefaultCorp");
    				overDueCorp = rsBS.getDouble("PayOverdueCorp")-rsBS.getDouble("ActualOverdueCorp");
    				inte = rsBS.getDouble("PayInte") - rsBS.getDouble("ActualInte");
    				innerInte = rsBS.getDouble("PayInnerInte") - rsBS.getDouble("ActualInnerInte");
    				outInte = rsBS.getDouble("PayOutInte") - rsBS.getDouble("ActualOutInte");
    				innerInteFine = rsBS.getDouble("PayInnerInteFine") - rsBS.getDouble("ActualInnerInteFine");
    				outInteFine = rsBS.getDouble("PayOutInteFine") - rsBS.getDouble("ActualOutInteFine");
    				
    				//明细扣帐
                    if (balanceMoney > outInteFine) {
                        balanceMoney = balanceMoney-outInteFine;
                    } else {
                    	outInteFine = balanceMoney;
                        balanceMoney = 0.0;
                    }

                    if (balanceMoney > innerInteFine) {
                        balanceMoney = balanceMoney-innerInteFine;
                    } else {
                    	innerInteFine = balanceMoney;
                        balanceMoney = 0.0;
                    }
                    
                    if (balanceMoney > outInte) {
                        balanceMoney = balanceMoney-outInte;
                    } else {
                    	outInte = balanceMoney;
                        balanceMoney = 0.0;
                    }

                    if (balanceMoney > innerInte) {
                        balanceMoney =balanceMoney-innerInte;
                    } else {
                    	innerInte = balanceMoney;
                        balanceMoney = 0.0;
                    }
                    
                    if (balanceMoney > inte) {
                        balanceMoney =balanceMoney-inte;
                    } else {
                    	inte = balanceMoney;
                        balanceMoney =0.0;
                    }

                    if (balanceMoney > overDueCorp) {
                        balanceMoney = balanceMoney-overDueCorp;
                    } else {
                    	overDueCorp = balanceMoney;
                        balanceMoney = 0.0;
                    }

                    if (balanceMoney > defaultCorp) {
                        balanceMoney = balanceMoney-defaultCorp;
                    } else {
                    	defaultCorp = balanceMoney;
                        balanceMoney = 0.0;
                    }
                    
                    if (balanceMoney > currentCorp) {
                        balanceMoney = balanceMoney-currentCorp;
                    } else {
                    	currentCorp = balanceMoney;
                        balanceMoney = 0.0;
                    }

        			HashMap map = new HashMap();
        			//借据扣款
        			
        			billCount++;
        			billNo = sAccDateTemp + NumberTools.lPad(billCount,8,'0');
        			String MarkNo= sTransNo+ billNo;
        			
                    map = SetInputPara(map,"LoanTerm",loanBalance.getLoanTerm());
                    map = SetInputPara(map,"BusinessType",loanBalance.getBusinessType());
                    
                    map = SetInputPara(map,"PayCurrentCorp",rsBS.getDouble("PayCurrentCorp"),false);
                    map = SetInputPara(map,"PayInte",rsBS.getDouble("PayInte"));
                    map = SetInputPara(map,"ActualCurrentCorp",NumberTools.round(currentCorp,2),false);
                    map = SetInputPara(map,"ActualInte",NumberTools.round(inte,2));
                    
                    map = SetInputPara(map,"PayDefaultCorp",rsBS.getDouble("PayDefaultCorp"),false);
                    map = SetInputPara(map,"PayInnerInte",rsBS.getDouble("PayInnerInte"),false);
                    map = SetInputPara(map,"ActualDefaultCorp",NumberTools.round(defaultCorp,2),false);
                    map = SetInputPara(map,"ActualInnerInte",NumberTools.round(innerInte,2));
                    
                    map = SetInputPara(map,"PayOverdueCorp",rsBS.getDouble("PayOverdueCorp"),false);
                    map = SetInputPara(map,"PayOutInte",rsBS.getDouble("PayOutInte"),false);
                    map = SetInputPara(map,"ActualOverdueCorp",NumberTools.round(overDueCorp,2));
                    map = SetInputPara(map,"ActualOutInte",NumberTools.round(outInte,2));
                    
                    map = SetInputPara(map,"PayInnerInteFine",rsBS.getDouble("PayInnerInteFine"),false);
                    map = SetInputPara(map,"PayOutInteFine",rsBS.getDouble("PayOutInteFine"),false);
                    map = SetInputPara(map,"ActualInnerInteFine",NumberTools.round(innerInteFine,2));
                    map = SetInputPara(map,"ActualOutInteFine",NumberTools.round(outInteFine,2));
                    map = SetInputPara(map,"OrgID",loanBalance.getOrgID(),false);
                    map = SetInputPara(map,"GracePeriod",loanBalance.getGracePeriod(),false);
                    map = SetInputPara(map,"TransNo", sTransNo,false);
                    map = SetInputPara(map,"BillNo", billNo,false);
                    map = SetInputPara(map,"SerialNo", MarkNo,false);
                    // Marks the bill as a batch deduction, unlike the 'S' manual write-off used in
                    // BatchPayAcc2.
                    map = SetInputPara(map,"BillType", "22",false);
                    map = SetInputPara(map,"AccountFlag", "0",false);
                    map = SetInputPara(map,"AccDate", sAccDate,false);
                    map = SetInputPara(map,"DeductType","B",false); //B--批量扣款S--正常核销
                    
                    map = SetInputPara(map,"ReturnChannel","30",false);
                    map = SetInputPara(map,"PutOutNo",sPutOutNo,false);
                    map = SetInputPara(map,"STerm",rsBS.getInt("STerm"),false);
                    map = SetInputPara(map,"AheadNum",rsBS.getInt("AheadNum"),false);
                    map = SetInputPara(map,"PayDate",rsBS.getString("PayDate"),false);
                    map = SetInputPara(map,"Currency",loanBalance.getCurrency(),false);
                    
                    map = SetInputPara(map,"DeductAccNo",rsBS.getString("DeductAccNo"),false);
                    map = SetInputPara(map,"DeductAccNo1",rsBS.getString("DeductAccNo1"),false);
                    map = SetInputPara(map,"DeductAccNo2",rsBS.getString("DeductAccNo2"),false);
                    // The loan balance passed on is normal plus overdue balance, taken from the
                    // loan as it stood before this period's CalcLoanBalance.
                    map = SetInputPara(map,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
                    map = SetInputPara(map,"OverDueInte",rsBS.getDouble("OverDueInte"),false);  //逾期欠息
                    
                    map = SetInputPara(map,"BusinessSubType",loanBalance.getBusinessSubType());
                    map = SetInputPara(map,"CustomerType",loanBalance.getCustomerType());
                    
                    // Empty, null or "PAB" map to "0", and "SDB" maps to "1". Any other value
                    // leaves BankFlag unset. The null test must come before the equals call on the
                    // next line.
                    if("".equals(loanBalance.getBankFlag())||loanBalance.getBankFlag()==null||"PAB".equals(loanBalance.getBankFlag()))
                    	map = SetInputPara(map,"BankFlag","0");
                    else if(loanBalance.getBankFlag().equals("SDB"))
                    	map = SetInputPara(map,"BankFlag","1");
                    
        			//调用核销处理
    				  CalcLoanPay objCalc = new CalcLoanPay();   //执行还款处理
    				  objCalc.CalcBackBill(map,obj);
    				  objCalc.CalcLoanBackStatus(map, objLS);    			
    				  objCalc.CalcLoanBalance(map,loanBalance);    				
    				//分户帐处理前重设实还金额
    				double actualOverDueCorp = NumberTools.round(overDueCorp,2);
    				double actualInte = NumberTools.round(0-overDueCorp,2);
    				  
    				map = SetInputPara(map,"ActualOverdueCorp",actualOverDueCorp);
    				map = SetInputPara(map,"ActualInte",actualInte);
    				
    				map = SetInputPara(map,"ActualInnerInteFine",0.00);
    				map = SetInputPara(map,"ActualOutInteFine",0.00);
    				map = SetInputPara(map,"ActualOutInte",0.00);
    				map = SetInputPara(map,"ActualInnerInte",0.00);
    				
    				  //分户帐处理
    				  LedgerDeal(objLedgerDetail,objLedgerGeneral,map,
    						  register("LoanBalance", loanBalance).register("BackBill", obj));
    				  // The bill is inserted after the ledger posting, so the ledger sees the
    				  // BackBill object as registered above.
    				  obj.InsertBackBill();
    				  objLS.UpdateSql();
    				  
    				  list.add(billNo);
    			}
    			rsBS.close();
    			
    			// Written once per letter, after all its periods, so it carries the combined
    			// result of every CalcLoanBalance call above.
    			loanBalance.UpdateLoanBalance(); //更新借据已还的金额
    			
    			//记录本次已使用的扣款金额
    			psCTOB.setDouble(1,rsDeductLetter.getDouble("PayAmt")-balanceMoney);
            	psCTOB.setString(2,rsDeductLetter.getString("LoanNo"));
            	
            	psCTOB.addBatch();
    			i++;
    			
    			// Every 500 deduction letters, all pending batches are flushed and committed, so
    			// work is saved in chunks. A later failure rolls back only to the last commit. The
    			// list is cleared after batchUpdateInteFine so each bill is passed to it once.
    			if(i >= 500){
    				i = 0;
    				obj.executeBatch();
        			objLS.executeBatch();
        			loanBalance.executeBatch();
        			objLedgerDetail.executeBatch();
        			objLedgerGeneral.executeBatch();
        			
        			psCTOB.executeBatch();
        			// batchUpdateInteFine runs on its own BackBill object because obj is open for
        			// inserts only.
        			obj1.batchUpdateInteFine(list, con);
        			
        			con.commit();
        			list.clear();
    			}
			}
			
			// Flushes the last partial group of fewer than 500 letters, then commits.
			obj.executeBatch();
			objLS.executeBatch();
			loanBalance.executeBatch();
			objLedgerDetail.executeBatch();
			objLedgerGeneral.executeBatch();
			
			psCTOB.executeBatch();
			obj1.batchUpdateInteFine(list, con);
			list.clear();
			
			con.commit();
			
			//关闭资源
			obj.close();
			obj1.close();
			objLS.close();
			loanBalance.close();
			objLedgerDetail.close();
			objLedgerGeneral.close();
			rsDeductLetter.close();
			psLoanBalance.close();
			psDeductLetter.close();
			psBS.close();
			psCTOB.close();
		}catch(Exception e){
			con.rollback();
			throw e;
		}
	}
}
