package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AcctFeeInfo;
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
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TransPayHandFreePayAmount_200601 extends TransProvider implements TransactionImpl{

	/*------------------------------------------
	方法名称:IrrRepayLoan
	功能描述:代偿利息
	输入参数:Connection
	输出参数:void
	 ------------------------------------------*/
	public void IrrRepayLoan(String sDealNo,String sPutOutNo,double dHandPayAmount,double dForSumValue,double ActualOutinteFine,double ActuaLinnerInteFine,LoanBalance aLoan,String sActuDate,String sData,Connection c)throws Exception{
		double dPayAmount4 = 0, dActuaLpayAmount4 = 0;//费用
		LedgerDetail aLedgerD = new LedgerDetail();
		LedgerGeneral aLedgerG = new LedgerGeneral();
		BackBill aBackBill = new BackBill();
		//保存放款金额和提前结清本金入总账
		aLoan.OpenUpdateLoanBalance(c);
		aLedgerD.OpenInsertLedgerDetail(c);
		aLedgerG.OpenUpAndInLedgerGeneral(c); 
		aBackBill.OpenInsertBackBill(c);		//回收表
		HashMap dc = new HashMap();
		double dPayFeeInte = 0,dPayFeeCorp = 0,dPayInte = 0,ActualOverdueCorp=0,dForSum = 0,dPayDaiAmt=0,dOutinteFine=0,dInnerInteFine=0;
		// If there is no putout row, both fee balances stay 0, so the whole hand payment passes
		// straight to the fine and principal steps.
		PreparedStatement ps = c.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		ps.setString(1, sPutOutNo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			dPayFeeInte=NumberTools.round(rs.getDouble("payfeeinte"), 2);
			dPayFeeCorp=NumberTools.round(rs.getDouble("payfeecorp"), 2);
			
		}
		rs.close();
		ps.close();
		
		String CycleDate ="";//--账单日
		String BillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String SerialNo = sDealNo+BillNo;//--顺序号
		dc=SetInputPara(dc, "TransNo",sDealNo);				//交易流水
		dc=SetInputPara(dc, "BillNo",BillNo);
		dc=SetInputPara(dc, "SerialNo",SerialNo);
		dc=SetInputPara(dc, "AccDate",sActuDate);			//入账日期
		dc=SetInputPara(dc, "DeductType","S");				//扣款处理标识
		dc=SetInputPara(dc, "PutOutNo",sPutOutNo);			//借据号
		dc=SetInputPara(dc, "STerm",aLoan.getSTerm());		//期次
		dc=SetInputPara(dc, "AheadNum","0");
		dc=SetInputPara(dc, "BillType","07");				//提前结清类型
		dc=SetInputPara(dc, "PayDate",sActuDate);			//交易日期
		// Characters 11 to 18 of getTodayNow are appended to the entry date as the time of day. A
		// string shorter than 19 characters throws StringIndexOutOfBoundsException.
		dc=SetInputPara(dc, "SendDate",sActuDate+" "+StringFunction.getTodayNow().substring(11,19));		//交易日期	
		dc=SetInputPara(dc, "Currency",aLoan.getCurrency());//币种
		dc=SetInputPara(dc, "OrgID",aLoan.getOrgID());		//机构代码
		dc=SetInputPara(dc, "LoanTerm",aLoan.getLoanTerm());//期限
		dc=SetInputPara(dc, "BusinessType",aLoan.getBusinessType());	//产品小类
		dc=SetInputPara(dc, "GracePeriod",aLoan.getGracePeriod());//宽限期天数
		dc=SetInputPara(dc, "CustomerType",aLoan.getCustomerType());//对公对私标识
		dc=SetInputPara(dc, "BankCodeNo",aLoan.getBankCodeNo());
		dc=SetInputPara(dc, "TopBusinessType",aLoan.getTopBusinessType());
		// The hand payment is applied in a fixed order: fee interest, corp fee, penalty interest,
		// compound interest, then principal, and anything left becomes PayDaiAmt. For example, 100
		// paid against fee interest 30, corp fee 20, no fines and principal 40 gives PayFeeInte
		// 30, PayFeeCorp 20, PayForSum 40 and PayDaiAmt 10.
		if(dHandPayAmount>dPayFeeInte){
			dHandPayAmount=dHandPayAmount-dPayFeeInte;
			dPayInte=dPayFeeInte;
		}else{
			dPayInte=dHandPayAmount;
			dHandPayAmount=0;
		}
		//CorpFee
		if(dHandPayAmount>dPayFeeCorp){
			dHandPayAmount=dHandPayAmount-dPayFeeCorp;
			ActualOverdueCorp=dPayFeeCorp;
		}else{
			ActualOverdueCorp=dHandPayAmount;
			dHandPayAmount=0;
		}
		//利息罚息
		if(dHandPayAmount>ActualOutinteFine){
			dHandPayAmount=dHandPayAmount-ActualOutinteFine;
			dOutinteFine=ActualOutinteFine;
		}else{
			dOutinteFine=ActualOutinteFine;
			dHandPayAmount=0;
		}
		//本金罚息
		if(dHandPayAmount>ActuaLinnerInteFine){
			dHandPayAmount=dHandPayAmount-ActuaLinnerInteFine;
			dInnerInteFine=ActuaLinnerInteFine;

		}else{
			dInnerInteFine=ActuaLinnerInteFine;
			dHandPayAmount=0;
		}
		//本金
		if(dHandPayAmount>dForSumValue){
			dHandPayAmount=dHandPayAmount-dForSumValue; 
			dForSum=dForSumValue;
		}else{
			dForSum=dHandPayAmount;
			dHandPayAmount=0;
		}
		//剩余金额计入代偿金额
		if(dHandPayAmount>0) dPayDaiAmt=dHandPayAmount;
		dc=SetInputPara(dc, "PayFeeCorp", NumberTools.round(ActualOverdueCorp,2));//费用
		dc=SetInputPara(dc, "PayFeeInte", NumberTools.round(dPayInte,2));//费用
		dc=SetInputPara(dc, "PayDaiAmt", NumberTools.round(dPayDaiAmt,2));
		dc=SetInputPara(dc, "PayForSum", NumberTools.round(dForSum,2));
		dc=SetInputPara(dc, "ActualOutinteFine", dOutinteFine);
		dc=SetInputPara(dc, "ActuaLinnerInteFine", dInnerInteFine);		
		//ActualOutinteFine本次实际支付罚息
		//ActuaLinnerInteFine本次实际支付复利
		String sSql ="UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
		ps = c.prepareStatement(sSql);
		ps.setDouble(1,dPayInte);
		ps.setDouble(2,ActualOverdueCorp);
		ps.setString(3, sPutOutNo);
		ps.executeUpdate();
		ps.close();
		
		// The bill must be filled from dc before it is inserted and before LedgerDeal, which
		// receives this same bill through the register.
		new CalcAheadPay().CalcBackBill(dc, aBackBill);
		aBackBill.InsertBackBill();
		LedgerDeal(aLedgerD,aLedgerG,dc,register("LoanBalance",aLoan).register("BackBill",aBackBill));	

		//处理会计批量
		aLedgerD.executeBatch();
		aLedgerG.executeBatch();
		aBackBill.executeBatch();
		aLoan.close();
		aLedgerD.close();
		aLedgerG.close();
		aBackBill.close();
	}
	
	/*------------------------------------------
	方法名称:insertBackBillDC
	功能描述:借据代偿记录生成
	输入参数:Connection
	输出参数:void
	 ------------------------------------------*/
	public void insertBackBillDC(LoanBalance aLoan ,BackBill bb,String sTransCode,String sBillNo,HashMap<String,AttributeField> dc) throws Exception{
		// Writes a type "01" bill with every interest and fine field zeroed. Only the fee amounts
		// come from dc, and sTransCode is used as both the pay date and the account date. bb is
		// executed and closed here, so it cannot be reused by the caller.
		bb.setPutOutNo(aLoan.getPutOutNo());//借据号
		bb.setBillNo(sBillNo);//还款编号
		bb.setCurrency(aLoan.getCurrency());
		bb.setBillType("01");
		bb.setSTerm(0);
		bb.setAheadNum(0);
		bb.setTerm(0);
		bb.setPayDate(sTransCode);
		bb.setAccDate(sTransCode);
		bb.setPayInte(0.0);
		bb.setActualInte(0.0);
		bb.setPayInnerInte(0.0);
		bb.setActualInnerInte(0.0);
		bb.setPayOutInte(0.0);
		bb.setActualOverdueCorp(0.0);
		bb.setActualOutInte(0.0);
		bb.setPayInnerInteFine(0.0);
		bb.setPayOutInteFine(0.0);
		bb.setActualInnerInteFine(0.0);
		bb.setActualOutInteFine(0.0);
		bb.setBillStatus("1");
		bb.setAccountFee(getDoubleInputPara(dc, "PayFeeAmt"));
		bb.setAccountOpenFee(getDoubleInputPara(dc, "FeeAmt"));
		bb.setSendDate(StringFunction.getTodayNow());
		bb.InsertBackBill();
		bb.executeBatch();
		bb.close();
	}
	/*------------------------------------------
	方法名称:AutoIrrPutOut
	功能描述:代偿放款
	输入参数:Connection
	输出参数:void
	------------------------------------------ */
	public void AutoIrrPutOut(String sDealNo,String sPutOutNo,String sActuDate,Connection c) throws Exception {
		// Any failure rolls back the whole connection and rethrows. This also discards the
		// caller's earlier uncommitted work on c.
		try{
			DateTools.getStringDate(sActuDate);
			String BillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String SerialNo = sDealNo+BillNo;//--顺序号
			LedgerDetail aLedgerD = new LedgerDetail();
			LedgerGeneral aLedgerG = new LedgerGeneral();
			BackBill aBackBill = new BackBill();		//回收表			
			LoanBalance aLoan = new LoanBalance();
			aBackBill.OpenInsertBackBill(c);		//回收表			
			aLoan.OpenUpdateLoanBalance(c);
			aLedgerD.OpenInsertLedgerDetail(c);
			aLedgerG.OpenUpAndInLedgerGeneral(c);
			aLoan.SetLoanBalance(sPutOutNo,c);
			double dFee = 0.00,dFeeCb = 0.0;
			dFee = aLoan.getFeeTolValue();
			 //获取费用清单
			 AcctFeeInfo aFee = new AcctFeeInfo();
			 aLoan.setFeeList(aFee.createAcctFeeInfoList(aLoan.getPutOutNo(),"Loan",c));//费用列表
			 aLoan.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(aLoan,"002"));
			 double dAddFee=0.0; 
			 dAddFee = AcctFeeInfo.getFeeAmtByType(aLoan,"01");
			
			HashMap<String,AttributeField> dc = new HashMap<String,AttributeField>();
			// PayFeeAmt is rounded to 2 decimals, while AccountFee below carries the unrounded fee
			// total.
			dc=SetInputPara(dc, "PayFeeAmt",NumberTools.round(dFee,2));
			dc=SetInputPara(dc, "FeeAmt",dAddFee);
			dc=SetInputPara(dc, "LoanTerm",aLoan.getLoanTerm());
			dc=SetInputPara(dc, "BusinessType",aLoan.getBusinessType());
			dc=SetInputPara(dc, "OrgID",aLoan.getOrgID());
			dc=SetInputPara(dc, "TransNo",sDealNo);
			dc=SetInputPara(dc, "BillType","01");
			dc=SetInputPara(dc, "AccDate",sActuDate);	
			dc=SetInputPara(dc, "PayDate",sActuDate);
			dc=SetInputPara(dc, "PutOutNo",sPutOutNo);
			dc=SetInputPara(dc, "Currency",aLoan.getCurrency());					
			dc=SetInputPara(dc, "BillNo",BillNo);
			dc=SetInputPara(dc, "SerialNo",SerialNo);
			dc=SetInputPara(dc, "BankCodeNo", aLoan.getBankCodeNo());
			dc=SetInputPara(dc, "AccountFee",dFee);
			dc=SetInputPara(dc, "FeeAmt", dAddFee);
			dc=SetInputPara(dc, "SendDate", StringFunction.getTodayNow());
			dc=SetInputPara(dc, "TopBusinessType",aLoan.getTopBusinessType());
			LedgerDeal(aLedgerD,aLedgerG,dc,register("LoanBalance",aLoan).register("BackBill",aBackBill));							
			aLedgerD.executeBatch();
			aLedgerG.executeBatch();
			
			// The bill is written only after the ledger batches have run. aBackBill is closed
			// inside insertBackBillDC, which is why it is not closed here.
			insertBackBillDC(aLoan,aBackBill,sActuDate,BillNo, dc);
			aLoan.close(); aLedgerD.close();aLedgerG.close();aFee.close();
		}catch(Exception e){
			c.rollback(); 
			throw e; 
		}
	}
	
	/*------------------------------------------
	方法名称:HandIRRAheadPayAcc
	功能描述:手工提前支付
	输入参数:Connection
	输出参数:void
	 ------------------------------------------*/
	public void HandIRRAheadPayAcc(String sSerialNo,String sBillNo,String sActuDate,Connection c) throws Exception{
		String sPutOutNo = "",sSQL="";
		double dOverdueCorp = 0;
		LedgerDetail aLedgerD = new LedgerDetail();
		LedgerGeneral aLedgerG = new LedgerGeneral();
		LoanBalance aLoan = new LoanBalance();
		BackBill aBackBill = new BackBill();
		LoanBackStatus aStatus = new LoanBackStatus();
		String AccDateStart ="";
		String sChannel="";//渠道
		double PayRateValueReal=0.00;
		double PaymentRateValueReal=0.00;
		double confeeremain=0.00;
		double feeremaincorp=0.00;
		double payamount2=0.00;
		aBackBill.OpenUpdateBackBill(c);
		aLoan.OpenUpdateLoanBalance(c);
		aStatus.OpenInsertLoanBackStatus(c); 
		aStatus.OpenDeleteLoanBackStatus(c);
		aLedgerD.OpenInsertLedgerDetail(c);
		aLedgerG.OpenUpAndInLedgerGeneral(c);
		aBackBill.OpenInsertBackBill(c);
		// Reads the type "21" bill. If none matches, sPutOutNo and AccDateStart stay empty, and
		// the later queries run with those empty values.
		sSQL =" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb "+
		 	  "where bb.billtype='21' and bb.billno=? ";
		PreparedStatement ps = c.prepareStatement(sSQL);
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			sPutOutNo = rs.getString("PutOutNo");
			dOverdueCorp = rs.getDouble("ActualOverdueCorp");
			AccDateStart= rs.getString("AccDate");
			sChannel = rs.getString("TranSchannel");
		}
		rs.close();
		ps.close();
		
		aLoan.SetLoanBalance(sPutOutNo,c);
		// Picks the status row for the term after the last term paid before the bill's account
		// date. nvl makes this term 1 when no earlier term exists.
		sSQL="select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and "
			+"sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)";
		ps = c.prepareStatement(sSQL);
		ps.setString(1, sPutOutNo);
		ps.setString(2, sPutOutNo);
		ps.setString(3, AccDateStart);
		rs=ps.executeQuery();
		if(rs.next()){
			rs.getInt("putoutday");
			PayRateValueReal=rs.getDouble("feedeferredvalue");
			PaymentRateValueReal=rs.getDouble("feeinte");
			payamount2=rs.getDouble("payamount1");
		}
		rs.close();
		ps.close();
			
		
		// On term 1, the remaining fees come from the fee list and accrual starts at the putout
		// date. Later terms take them from the latest status row before the bill date, and fall
		// back to the fee list when there is none.
		if(aLoan.getSTerm()==1){
			//获取费用清单
			 AcctFeeInfo aFee = new AcctFeeInfo();
			 aLoan.setFeeList(aFee.createAcctFeeInfoList(aLoan.getPutOutNo(),"Loan",c));//费用列表
			 confeeremain = AcctFeeInfo.getFeeAmtByType(aLoan,"01");
			 feeremaincorp = aLoan.getFeeTolValue();
			 AccDateStart = aLoan.getPutOutDate();
		}else { 
			sSQL="select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and "
				+"sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)";
			ps = c.prepareStatement(sSQL);
			ps.setString(1, sPutOutNo);
			ps.setString(2, sPutOutNo);
			ps.setString(3, AccDateStart);
			rs = ps.executeQuery();
			if(rs.next()){
				confeeremain=rs.getDouble("confeeremain");
				feeremaincorp=rs.getDouble("feeremaincorp");
				AccDateStart =rs.getString("paydate");
			}else{
				 AcctFeeInfo aFee = new AcctFeeInfo();
				 aLoan.setFeeList(aFee.createAcctFeeInfoList(aLoan.getPutOutNo(),"Loan",c));//费用列表
				 confeeremain = AcctFeeInfo.getFeeAmtByType(aLoan,"01");
				 feeremaincorp = aLoan.getFeeTolValue();
				 AccDateStart = aLoan.getPutOutDate();
			}
			rs.close();
			ps.close();
		}
		//计算提前结清费用
			sSQL="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
			ps=c.prepareStatement(sSQL);
			ps.setString(1, sBillNo);
			rs =ps.executeQuery();		
			if(rs.next()){			
				String BillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
				String SerialNo = sSerialNo+sBillNo;//--顺序号
				//设置输入参数
				HashMap<String,AttributeField> dc = new HashMap<String,AttributeField>();
				dc=SetInputPara(dc, "TransNo",sSerialNo);
				dc=SetInputPara(dc, "BillNo",BillNo);
				dc=SetInputPara(dc, "SerialNo",SerialNo);
				dc=SetInputPara(dc, "AccDate",rs.getString("AccDate"));
				dc=SetInputPara(dc, "DeductType","S");
				dc=SetInputPara(dc, "PutOutNo",rs.getString("PutOutNo"));
				dc=SetInputPara(dc, "STerm",rs.getInt("STerm"));
				dc=SetInputPara(dc, "Term",rs.getInt("STerm"));
				dc=SetInputPara(dc, "BillType","06");			//提前结清
				dc=SetInputPara(dc, "PayDate",rs.getString("PayDate"));
				dc=SetInputPara(dc, "SendDate",rs.getString("SendDate"));
				// AheadNum is incremented before being copied into dc, so the bill carries the new
				// count.
				aLoan.setAheadNum(aLoan.getAheadNum()+1);
				dc=SetInputPara(dc, "AheadNum",aLoan.getAheadNum());
				dc=SetInputPara(dc, "Currency",aLoan.getCurrency());
				dc=SetInputPara(dc, "OrgID",aLoan.getOrgID());
				dc=SetInputPara(dc,"LoanTerm",aLoan.getLoanTerm());
				dc=SetInputPara(dc, "BusinessType",aLoan.getBusinessType());
				dc=SetInputPara(dc, "GracePeriod",aLoan.getGracePeriod());	
				dc=SetInputPara(dc, "TopBusinessType",aLoan.getTopBusinessType());
				dc=SetInputPara(dc,"PayInte",rs.getDouble("PayInte"));
				dc=SetInputPara(dc,"ActualInte",rs.getDouble("ActualInte"));
				dc=SetInputPara(dc,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
				dc=SetInputPara(dc,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				dc=SetInputPara(dc,"PayAmount1",rs.getDouble("PayAmount1"));
				dc=SetInputPara(dc,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				dc=SetInputPara(dc, "BankCodeNo",aLoan.getBankCodeNo());
				dc=SetInputPara(dc, "Poundage",rs.getDouble("Poundage"));
				dc=SetInputPara(dc, "batchserialno",rs.getDouble("batchserialno"));
				dc=SetInputPara(dc,"TranSchannel",sChannel);		
				dc=SetInputPara(dc,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
				// i is the number of days from AccDateStart to the bill's account date. The
				// per-period amounts are prorated over a 30-day month. For example,
				// feedeferredvalue 60 with i = 15 gives MonyInte 30.00.
				int i =DateTools.getDays(AccDateStart, rs.getString("AccDate"));
				double dMonyInte = PayRateValueReal/30*i;
				dc=SetInputPara(dc, "MonyInte", NumberTools.round(dMonyInte,2));//费用
				double dPayMonyInte = PaymentRateValueReal/30*i;
				dc=SetInputPara(dc, "PayMonyInte", NumberTools.round(dPayMonyInte,2));//费用
				dc=SetInputPara(dc, "ConFeeInte", NumberTools.round(confeeremain,2));//费用
				//计算未摊销前置费用。
				double dPayDeferFee=0;
				//LedgerGeneral.getBalance获得总账的当前余额,从中取未摊销前置费用
				HashMap bMap = LedgerGeneral.getBalance(aLoan.getPutOutNo(), c);
				// The general-ledger key depends on the business type and bank code. With an empty
				// map, PayDeferFee becomes -MonyInte. If the map lacks the chosen key, unboxing
				// the null throws NullPointerException.
				if(bMap.size()>0){
					if("020".equals(aLoan.getTopBusinessType()) &&"RL20151210000001".equals(aLoan.getBankCodeNo())){
						dPayDeferFee=(Double)bMap.get("240103002");
					}else{
						dPayDeferFee=(Double)bMap.get("240101002");
					}
				}
				//未摊销前置费用 减去摊销利息，得到这次要入账的
				dc=SetInputPara(dc, "PayDeferFee", NumberTools.round(dPayDeferFee-dMonyInte,2));//费用			
				double PaymentRateValue=PaymentRateValueReal/30*i;
				dc=SetInputPara(dc, "PayFeeInte", NumberTools.round(PaymentRateValue,2));//费用此处用实收手续费利息替换
				dc=SetInputPara(dc, "PayFeeCorp", NumberTools.round(feeremaincorp,2));//费用
				dc=SetInputPara(dc, "LateFeeAmt", rs.getDouble("Poundage"));
				dc=SetInputPara(dc, "PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
				// payamount1 from the status row is prorated the same way. For example, 90 over i
				// = 10 gives 30.00.
				dc=SetInputPara(dc, "PayPauntFeeAmt", NumberTools.round(payamount2/30*i,2));//费用
				(new CalcAheadPay()).CalcBackBill(dc, aBackBill);
				// The batch serial number is taken back out of dc as a string after CalcBackBill,
				// so it is the last value set on the bill.
				aBackBill.setBatchSerialNo(getStringInputPara(dc, "batchserialno"));
				//执行会计前台处理
				aBackBill.InsertBackBill();
				LedgerDeal(aLedgerD,aLedgerG,dc,register("LoanBalance",aLoan).register("BackBill",aBackBill));
			
				//处理会计批量
				aBackBill.executeBatch();
				aStatus.executeBatch();
				aLoan.executeBatch();
				aLedgerD.executeBatch();
				aLedgerG.executeBatch();
				// Runs only after every batch above has been executed on c.
				UpdateLedgerGeneral updategg=new UpdateLedgerGeneral();
				updategg.HandLedgerGeneral(getStringInputPara(dc, "PutOutNo"),c);
			}
		// The objects are closed whether or not a pending bill was found. rs and ps hold the last
		// query, and are closed last.
		aBackBill.close();
		aStatus.close();
		aLoan.close();
		aLedgerD.close();
		aLedgerG.close();
		if (rs != null){
			rs.close(); 
		}
		if(ps!=null){
			ps.close();
		}
	}
	
}
