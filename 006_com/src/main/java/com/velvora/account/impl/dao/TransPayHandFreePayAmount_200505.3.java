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

/**
 * Posts IRR loan deductions. It writes back_bill rows, ledger detail and general entries, and
 * putout fee balances on the caller's connection.
 */
public class TransPayHandFreePayAmount_200505 extends TransProvider implements TransactionImpl{
	
	/**
	 * @Title: IrrRepayLoan
	 * @Description: IRR业务手动代扣实际担保公司应收贷款金额
	 * @param sTransNo
	 * @param sPutOutNo
	 * @param dbPayForSum    代偿款项
	 * @param dbPayCorp      本金罚息  
	 * @param dbActualOurIntFinePayForSum	欠款利息罚息
	 * @param dbActualInnerIntFinePayForSum	欠息罚息
	 * @param oLB
	 * @param sAccDate       会计日期
	 * @param sOutType
	 * @param connection
	 */
	public void IrrRepayLoan(String sTransNo , String sPutOutNo , double dbPayForSum ,double dbPayCorp , double dbActualOurIntFinePayForSum , double dbActualInnerIntFinePayForSum, LoanBalance oLB , String sAccDate, String sOutType, Connection connection)throws Exception{
		double dbDaiFeeAmt = 0 ; //代扣金额
		
		double feeDeferredValue = 0; //递延账户每日递延的费用总金额
		double feeInte = 0; //利息账户每日暂挂的费用总金额
		LedgerDetail oLD = new LedgerDetail();
		LedgerGeneral oLG = new LedgerGeneral();
		BackBill oBB = new BackBill();
		oLB.OpenUpdateLoanBalance(connection);
		oLD.OpenInsertLedgerDetail(connection);
		oLG.OpenUpAndInLedgerGeneral(connection);
		oBB.OpenInsertBackBill(connection);

		HashMap<String , AttributeField> hmData = new HashMap<String , AttributeField>();
		double dbPayFeeInte = 0;	//利息布控费 (应收)
		double dbPayFeeCorp = 0;	//本金布控费	（应收）
		double dbPayAmount1	= 0;	//手续费 
		double dbPoundage = 0;		//手续费(不存)*****
		
		// With no matching putout row, both fees stay 0 and the whole sum flows to fines and
		// principal.
		PreparedStatement pstmtFee = connection.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		pstmtFee.setString(1,sPutOutNo);
		ResultSet rsFee = pstmtFee.executeQuery();
		if(rsFee.next()){
			dbPayFeeInte = NumberTools.round(rsFee.getDouble("payfeeinte"),2);	//未收的利息布控费（应收）
			dbPayFeeCorp = NumberTools.round(rsFee.getDouble("payfeecorp"),2);	//未收的本金布控费（应收）
		}
		rsFee.close();
		pstmtFee.close();
		String sBillType = "";	//还款类型
		String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
		String sBillNo = sTransNo + sSerialNo;
		
		hmData = SetInputPara(hmData,"TransNo",sTransNo);//交易编号
		hmData = SetInputPara(hmData,"BillNo",sSerialNo);//还款批次号
		hmData = SetInputPara(hmData,"SerialNo",sBillNo);//账务交易信息表SerialNo
		hmData = SetInputPara(hmData,"AccDate",sAccDate);//会计日期
		hmData = SetInputPara(hmData,"DeductType","S");//扣款方式
		hmData = SetInputPara(hmData,"PutOutNo",sPutOutNo);//借据号
		hmData = SetInputPara(hmData,"STerm",oLB.getSTerm());//分期还款次数
		hmData = SetInputPara(hmData,"AheadNum","0");//提前代扣次数
		hmData = SetInputPara(hmData,"BillType","07");//付款类型(按期付款正常还款)
		hmData = SetInputPara(hmData,"PayDate",sAccDate );	//还款日期
		// Joins the accounting date to characters 11–18 of the current timestamp. The timestamp
		// must be at least 19 characters long or substring throws.
		hmData = SetInputPara(hmData,"SendDate", sAccDate + " " + StringFunction.getTodayNow().substring(11, 19)  );	//工作日期-时间:SendDate
		hmData = SetInputPara(hmData,"Currency",oLB.getCurrency());//币种
		hmData = SetInputPara(hmData,"OrgID",oLB.getOrgID());//机构编号
		hmData = SetInputPara(hmData,"LoanTerm",oLB.getLoanTerm());//贷款期限
		hmData = SetInputPara(hmData,"BusinessType",oLB.getBusinessType());//业务品种
		hmData = SetInputPara(hmData,"GracePeriod",oLB.getGracePeriod());//宽限罚息天数
		hmData = SetInputPara(hmData,"CustomerType",oLB.getCustomerType());//客户类型
		hmData = SetInputPara(hmData,"BankCodeNo",oLB.getBankCodeNo());//银行代码编号
		hmData = SetInputPara(hmData,"TopBusinessType",oLB.getTopBusinessType());//最顶层的业务品种
		// The payment is applied as a waterfall: interest control fee, principal control fee, the
		// two fines, then principal. Any remainder becomes PayDaiAmt. For example, a sum of 100
		// against fees of 30 and 20, fines of 10 and 5 and principal of 25 leaves 10 as PayDaiAmt.
		if(dbPayForSum>dbPayFeeInte){
			dbPayForSum = dbPayForSum - dbPayFeeInte;
			dbPayFeeInte = dbPayFeeInte;
		}else{
			dbPayFeeInte = dbPayForSum;
			dbPayForSum = 0;
		}
		if(dbPayForSum>dbPayFeeCorp){
			dbPayForSum = dbPayForSum - dbPayFeeCorp;
			dbPayFeeCorp = dbPayFeeCorp;
		}else{
			dbPayFeeCorp = dbPayForSum;
			dbPayForSum = 0;
		}
		// 罚息金额保持原值，只扣减剩余的代偿款项
		if(dbPayForSum> dbActualOurIntFinePayForSum){
			dbPayForSum = dbPayForSum - dbActualOurIntFinePayForSum;
			dbActualOurIntFinePayForSum = dbActualOurIntFinePayForSum ;
		}else{
			dbPayForSum = 0;
		}
		
		if(dbPayForSum> dbActualInnerIntFinePayForSum){
			dbPayForSum = dbPayForSum - dbActualInnerIntFinePayForSum;
			dbActualInnerIntFinePayForSum = dbActualInnerIntFinePayForSum ;
		}else{
			dbPayForSum = 0;
		}
		
		// Principal is paid last, so it only receives what the fees and fines leave over.
		if(dbPayForSum> dbPayCorp){
			dbPayForSum = dbPayForSum - dbPayCorp;
			dbPayCorp = dbPayCorp;
		}else{
			dbPayCorp = dbPayForSum;
			dbPayForSum = 0;
		}
		// Only a positive remainder is recorded; otherwise PayDaiAmt stays 0.
		if(dbPayForSum >0){
			dbDaiFeeAmt = dbPayForSum;
		}
		
		hmData = SetInputPara(hmData,"PayFeeCorp",NumberTools.round(dbPayFeeCorp,2));////本金布控费
		hmData = SetInputPara(hmData,"PayFeeInte",NumberTools.round(dbPayFeeInte,2) );////利息布控费
		hmData = SetInputPara(hmData,"PayDaiAmt",NumberTools.round(dbDaiFeeAmt,2) );////其它的代扣
		hmData = SetInputPara(hmData,"PayForSum",NumberTools.round(dbPayCorp,2) );////代偿本金
		hmData = SetInputPara(hmData,"ActualOutinteFine",dbActualOurIntFinePayForSum );	//欠款利息罚息
		hmData = SetInputPara(hmData,"ActuaLinnerInteFine",dbActualInnerIntFinePayForSum );	//欠息罚息
		
		//代扣手续费
		PreparedStatement pfFee = connection.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		pfFee.setDouble(1, dbPayFeeInte);
		pfFee.setDouble(2, dbPayFeeCorp);
		pfFee.setString(3, sPutOutNo);
		pfFee.executeUpdate();
		pfFee.close();
		//代扣手续费结束
		new CalcAheadPay().CalcBackBill(hmData, oBB);
		oBB.InsertBackBill();	//插入BackBill表
		LedgerDeal(oLD,oLG,hmData,register("LoanBalance",oLB).register("BackBill", oBB));
		// Ledger and bill batches are only queued until here. Nothing in this method commits, so
		// the caller's connection owns the transaction.
		oLD.executeBatch();
		oLG.executeBatch();
		oBB.executeBatch();
		
		oLB.close();
		oLD.close();
		oLG.close();
		oBB.close();
	}
	
	/**
	 * 自动代扣下列出款业务
	 * 生成代扣表数据
	 */
	public void AutoIrrPutOut(String sTransNo,String sPutOutNo,String sDate,Connection connection )throws Exception{
		try{
			String sAccDate = DateTools.getStringDate(sDate);	//会计日期
			String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			String sBillNo = sTransNo + sSerialNo;
			LedgerDetail oLD = new LedgerDetail();
			LedgerGeneral oLG = new LedgerGeneral();
			BackBill oBB = new BackBill();
			LoanBalance oLB = new LoanBalance();
			
			oBB.OpenInsertBackBill(connection);
			oLB.OpenUpdateLoanBalance(connection);
			oLD.OpenInsertLedgerDetail(connection);
			oLG.OpenUpAndInLedgerGeneral(connection);
			
			oLB.SetLoanBalance(sPutOutNo,connection);
			double accountOpenFee = oLB.getFeeTolValue();
			
			AcctFeeInfo oAFI = new AcctFeeInfo();
			oLB.setFeeList(oAFI.createAcctFeeInfoList(oLB.getPutOutNo(), "Loan", connection));
			oLB.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(oLB, "002"));
			double useSum = 0;
			double accountFee = AcctFeeInfo.getFeeAmtByType(oLB, "01");	
			HashMap<String,AttributeField> hmData = new HashMap<String,AttributeField>();
			hmData = SetInputPara(hmData,"PayFeeAmt",NumberTools.round(accountOpenFee, 2)); //开户费+管理费代扣金额***
			hmData = SetInputPara(hmData,"FeeAmt",accountFee);	//管理费***
			hmData = SetInputPara(hmData,"LoanTerm",oLB.getLoanTerm());	//贷款期限
			hmData = SetInputPara(hmData,"BusinessType",oLB.getBusinessType());	//业务品种
			hmData = SetInputPara(hmData,"OrgID",oLB.getOrgID());	//机构编号
			hmData = SetInputPara(hmData,"TransNo",sTransNo);		//交易编号
			hmData = SetInputPara(hmData,"BillType","01");	//开户费账户
			hmData = SetInputPara(hmData,"AccDate",sDate);	//账务日期
			hmData = SetInputPara(hmData,"PayDate",sDate);	//还款日期
			hmData = SetInputPara(hmData,"PutOutNo",sPutOutNo);
			hmData = SetInputPara(hmData,"Currency",oLB.getCurrency());
			hmData = SetInputPara(hmData,"BillNo",sSerialNo);
			hmData = SetInputPara(hmData,"SerialNo",sBillNo);
			hmData = SetInputPara(hmData,"BankCodeNo",oLB.getBankCodeNo());
			hmData = SetInputPara(hmData,"AccountFee",accountOpenFee);
			hmData = SetInputPara(hmData,"FeeAmt",accountFee);
			hmData = SetInputPara(hmData,"SendDate",StringFunction.getTodayNow());
			hmData = SetInputPara(hmData,"TopBusinessType",oLB.getTopBusinessType());
			
			this.LedgerDeal(oLD,oLG,hmData,register("LoanBalance",oLB).register("BackBill", oBB));
			oLD.executeBatch();
			oLG.executeBatch();
			// insertBackBillDC executes and closes oBB itself, so oBB is not closed here.
			this.insertBackBillDC(oLB, oBB, sDate, sSerialNo,hmData);
			oLB.close();
			oLD.close();
			oLG.close();
			oAFI.close();
		}catch(Exception e){
			// Rolls back the caller's connection on any failure, then rethrows so the caller still
			// sees the error.
			connection.rollback();
			throw e;
		}
	}
	
	
	/**
	 * Writes a type "01" bill with term counters and all interest and fine fields at 0, and status
	 * "1". It executes and closes oBackBill, so the caller must not reuse it.
	 */
	public void insertBackBillDC(LoanBalance oLoanBalance, BackBill oBackBill,String sAccDate,String sBillNo,HashMap<String,AttributeField> hmData)throws Exception{
		oBackBill.setPutOutNo(oLoanBalance.getPutOutNo());
		oBackBill.setBillNo(sBillNo);
		oBackBill.setCurrency(oLoanBalance.getCurrency());
		oBackBill.setBillType("01");
		oBackBill.setSTerm(0);
		oBackBill.setAheadNum(0);
		oBackBill.setTerm(0);
		oBackBill.setPayDate(sAccDate);
		oBackBill.setAccDate(sAccDate);
		oBackBill.setPayInte(0);
		oBackBill.setActualInte(0);
		oBackBill.setPayInnerInte(0);
		oBackBill.setActualInnerInte(0);
		oBackBill.setPayOutInte(0);
		oBackBill.setActualOverdueCorp(0);
		oBackBill.setActualOutInte(0);
		oBackBill.setPayInnerInteFine(0);
		oBackBill.setPayOutInteFine(0);
		oBackBill.setActualInnerInteFine(0);
		oBackBill.setActualOutInteFine(0);
		oBackBill.setBillStatus("1");
		// AccountFee takes the opening plus management total from PayFeeAmt. AccountOpenFee takes
		// the management fee from FeeAmt.
		oBackBill.setAccountFee(getDoubleInputPara(hmData, "PayFeeAmt"));
		oBackBill.setAccountOpenFee(getDoubleInputPara(hmData,"FeeAmt"));
		oBackBill.setSendDate(StringFunction.getTodayNow());
		oBackBill.InsertBackBill();
		oBackBill.executeBatch();
		oBackBill.close();
	}
	
	/**
	 * Description: 通过billno的方式，处理IRR业务的提起消费后的处理
	 * @param sTransNo
	 * @param sBillNo
	 * @param sDate
	 * @param connection
	 * @throws Exception
	 */
	public void HandIRRAheadPayAcc(String sTransNo,String sBillNo,String sDate,Connection connection)throws Exception{
		String sPutOutNo = "";
		
		String sPayDate = "";	//就是 payDate
		String sAccDate = "";
		String sTranSchannel = "";
		double sActualOverdueCorp = 0; //本金手续费
		double feeDeferredValue = 0; //递延账户每日递延的费用总金额
		double feeInte = 0; //利息账户每日暂挂的费用总金额
		double accountCanDeduct = 0;// 可代扣金额
		LedgerDetail oLD = new LedgerDetail();
		LedgerGeneral oLG = new LedgerGeneral();
		LoanBalance oLB = new LoanBalance();
		BackBill oBB = new BackBill();
		LoanBackStatus oLBS = new LoanBackStatus();
		oBB.OpenUpdateBackBill(connection);
		oLB.OpenUpdateLoanBalance(connection);
		oLBS.OpenInsertLoanBackStatus(connection);
		oLBS.OpenDeleteLoanBackStatus(connection);
		oLD.OpenInsertLedgerDetail(connection);
		oLG.OpenUpAndInLedgerGeneral(connection);
		oBB.OpenInsertBackBill(connection);
		//首先得到sPutOutNo，sAccDate，sTranSchannel
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel  " +
					  " from back_bill bb where bb.billtype='21' and bb.billno=? ";
		
		PreparedStatement stmt = connection.prepareStatement(sSql);
		stmt.setString(1, sBillNo);
		ResultSet rs = stmt.executeQuery();
		if(rs.next()){
			sPutOutNo = rs.getString("PutOutNo");
			sActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			sAccDate = rs.getString("AccDate"); //借据代扣日期
			sTranSchannel = rs.getString("TranSchannel");
		}
		
		rs.close();
		stmt.close();
		
		oLB.SetLoanBalance(sPutOutNo,connection);
		
		// Reads the period after the last one paid before the deduction date. When no earlier
		// period exists, nvl makes the target period 1. If no row matches, the three daily amounts
		// stay 0.
		PreparedStatement pstm1 = connection.prepareStatement("select paydate, putoutday," +
				"feedeferredvalue,feeinte,payamount1" +
				" from loanback_status where putoutno=?" +
				" and sterm=(select (nvl(max(sterm),0)+1) from loanback_status " +
				" where putoutno=? and paydate<?)");
		pstm1.setString(1, sPutOutNo);
		pstm1.setString(2, sPutOutNo);
		pstm1.setString(3, sAccDate); //使用代扣日期作为本次的起时点
		ResultSet rs1 = pstm1.executeQuery();
		if(rs1.next()){
			rs1.getInt("putoutday");  //已出款天数
			feeDeferredValue = rs1.getDouble("feedeferredvalue");// 递延账户 每日递延的费用总金额 
			feeInte = rs1.getDouble("feeinte"); // 利息账户 每日暂挂的费用 
			accountCanDeduct = rs1.getDouble("payamount1"); // 可代扣金额
		}
		rs1.close();
		pstm1.close();
		
		double dbConFeeInte = 0;
		String dbStartADate = "";
		
		// The first period takes its fee, principal fee and start date from the fee list and loan.
		// Later periods carry forward the remainders stored on the previous status row.
		if(oLB.getSTerm() == 1){ //第一期的时候
			// 管理费 
			AcctFeeInfo oAFI = new AcctFeeInfo();
			oLB.setFeeList(oAFI.createAcctFeeInfoList(oLB.getPutOutNo(), "Loan", connection));
			dbConFeeInte = AcctFeeInfo.getFeeAmtByType(oLB, "01");
			// 本金手续费
			sActualOverdueCorp = oLB.getFeeTolValue();//取值TOL
			// 起始日期 
			dbStartADate = oLB.getPutOutDate(); //起始日期
		}else{ //非首期的时候
			//通过loanbackstatus
			PreparedStatement pstm2 = connection.prepareStatement("select paydate, confeeremain,feeremaincorp" +
					" from loanback_status where putoutno=?" +
					" and sterm=(select max(sterm) from loanback_status " +
					" where putoutno=? and paydate<?)");
			pstm2.setString(1, sPutOutNo);
			pstm2.setString(2, sPutOutNo);
			pstm2.setString(3, sAccDate);//使用代扣日期作为本次的起时点
			ResultSet rs2 = pstm2.executeQuery();
			if(rs2.next()){
				// 管理费
				dbConFeeInte = rs2.getDouble("confeeremain");
				// 本金手续费
				sActualOverdueCorp = rs2.getDouble("feeremaincorp");//取值TOL
				// 起始日期
				dbStartADate = rs2.getString("paydate");
			}else{ //没有上一期的记录时按首期处理
				AcctFeeInfo oAFI = new AcctFeeInfo();
				oLB.setFeeList(oAFI.createAcctFeeInfoList(oLB.getPutOutNo(), "Loan", connection));
				// 管理费
				dbConFeeInte = AcctFeeInfo.getFeeAmtByType(oLB, "01");
				// 本金手续费
				sActualOverdueCorp = oLB.getFeeTolValue();//取值TOL
				// 起始日期 
				dbStartADate = oLB.getPutOutDate(); //起始日期
			}
			rs2.close();
			pstm2.close();
		}

		//生成本次的财务交易数据
		PreparedStatement pstmBillM = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp," +
				"PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno" +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");	
		pstmBillM.setString(1, sBillNo);
		ResultSet rsBillM = pstmBillM.executeQuery();
		
		// Only a pending bill (status '0', type '21') produces postings. Otherwise nothing is
		// written, and the objects are still closed.
		if(rsBillM.next()){
			//取出 BackBill的数据
			String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			// SerialNo here is built from the incoming bill number, while BillNo gets the newly
			// generated serial.
			String sBillNo2 = sTransNo + sBillNo;
			HashMap<String,AttributeField> hmData2 = new HashMap<String,AttributeField>();
			hmData2 = SetInputPara(hmData2,"TransNo",sTransNo);//交易批次号
			hmData2 = SetInputPara(hmData2,"BillNo",sSerialNo);//还款批次号
			hmData2 = SetInputPara(hmData2,"SerialNo",sBillNo2);//还款批次号
			hmData2 = SetInputPara(hmData2,"AccDate",rsBillM.getString("AccDate"));//会计日期回退
			hmData2 = SetInputPara(hmData2,"DeductType","S");//扣款方式：自动扣款或者手动
			hmData2 = SetInputPara(hmData2,"PutOutNo",rsBillM.getString("PutOutNo"));//借据号
			hmData2 = SetInputPara(hmData2,"STerm",rsBillM.getInt("STerm"));//分期还款账务期数:STerm
			hmData2 = SetInputPara(hmData2,"Term",rsBillM.getInt("STerm"));//分期还款账务期数:Term
			hmData2 = SetInputPara(hmData2,"BillType","06");//还款类型（简化）
			hmData2 = SetInputPara(hmData2,"PayDate",rsBillM.getString("PayDate"));//还款日期回退
			hmData2 = SetInputPara(hmData2,"SendDate",rsBillM.getString("SendDate"));//时间戳回退
	
			// Incremented before it goes into the input map, so the new bill carries the next
			// ahead-payment count.
			oLB.setAheadNum(oLB.getAheadNum() + 1);//提前代扣次数
			
			
			//生成本次财务交易数据
			HashMap<String,AttributeField> hmData3 = new HashMap<String,AttributeField>();
			// Builds on hmData2's entries, so the bill fields set above reach the ledger call
			// together with the loan fields.
			hmData3 = SetInputPara(hmData2,"AheadNum",oLB.getAheadNum());//提前代扣次数+1
			hmData3 = SetInputPara(hmData3,"Currency",oLB.getCurrency());
			hmData3 = SetInputPara(hmData3,"OrgID",oLB.getOrgID());
			hmData3 = SetInputPara(hmData3,"LoanTerm",oLB.getLoanTerm());
			hmData3 = SetInputPara(hmData3,"BusinessType",oLB.getBusinessType());
			hmData3 = SetInputPara(hmData3,"GracePeriod",oLB.getGracePeriod());
			hmData3 = SetInputPara(hmData3,"TopBusinessType",oLB.getTopBusinessType());
			hmData3 = SetInputPara(hmData3,"PayInte",rsBillM.getDouble("PayInte"));//应收利息
			hmData3 = SetInputPara(hmData3,"ActualInte",rsBillM.getDouble("ActualInte"));//已收利息
			hmData3 = SetInputPara(hmData3,"PayOverdueCorp",rsBillM.getDouble("PayOverdueCorp"));//应收逾期本金
			hmData3 = SetInputPara(hmData3,"ActualOverdueCorp",rsBillM.getDouble("ActualOverdueCorp"));//已收逾期本金
			hmData3 = SetInputPara(hmData3,"PayAmount1",rsBillM.getDouble("PayAmount1"));// 应收手续费
			hmData3 = SetInputPara(hmData3,"ActualPayAmount1",rsBillM.getDouble("ActualPayAmount1"));// 已收手续费，不准
			hmData3 = SetInputPara(hmData3,"BankCodeNo",oLB.getBankCodeNo());	// 银行编号
			
			hmData3 = SetInputPara(hmData3,"Poundage",rsBillM.getDouble("Poundage"));//手续控费
			
			hmData3 = SetInputPara(hmData3,"batchserialno",rsBillM.getDouble("batchserialno"));//批次号
			
			hmData3 = SetInputPara(hmData3,"TranSchannel",sTranSchannel);//业务来源
			hmData3 = SetInputPara(hmData3,"PeriodAmount1",rsBillM.getDouble("ActualPayAmount1"));// 上笔的已收手续费
			//计算应收利息
			int putOutDay = DateTools.getDays(dbStartADate, rsBillM.getString("AccDate"));  //当前的出款天数-上一期的出款天数 => 当前和上一期相隔的出款天数
			// The deferral amount accrues at one thirtieth of the stored value per day. For
			// example, 90 over 10 days gives 30. The value is a double, so this is not integer
			// division.
			double dbMonyInte = feeDeferredValue/30*  //递延账户
								putOutDay; //本次提前代扣间隔的出款天数
			HashMap<String,AttributeField> hmData4 = new HashMap<String,AttributeField>();
			hmData4 = SetInputPara(hmData3,"MonyInte",NumberTools.round(dbMonyInte, 2));//递延账户
			hmData4 = SetInputPara(hmData4,"PayMonyInte", NumberTools.round(feeInte/30*putOutDay, 2));//利息账户
			hmData4 = SetInputPara(hmData4,"ConFeeInte", NumberTools.round(dbConFeeInte, 2));//管理控费 已收
			double dbTempAmtFeeInte = 0;
			// The balance key is chosen by business type and bank code. When the map is non-empty,
			// the chosen key must be present, because the cast result is unboxed into a double.
			HashMap hmBal = LedgerGeneral.getBalance(oLB.getPutOutNo(),connection);
			if(hmBal.size()>0){
				if("020".equals(oLB.getTopBusinessType())&&"RL20151210000001".equals(oLB.getBankCodeNo())){
					//小微赔偿金
					dbTempAmtFeeInte = (Double) hmBal.get("240103002");
				}else{
					dbTempAmtFeeInte = (Double) hmBal.get("240101002");
				}
			}	
			// PayDeferFee is the stored balance minus the amount accrued for this interval. For
			// example, 100 - 30 = 70. With an empty balance map the result is the negative of the
			// accrual.
			hmData4 = SetInputPara(hmData4,"PayDeferFee", NumberTools.round(dbTempAmtFeeInte - dbMonyInte, 2));//递延账户差额
			hmData4 = SetInputPara(hmData4, "PayFeeInte", NumberTools.round(feeInte/30*putOutDay, 2));//利息账户差额
			hmData4 = SetInputPara(hmData4, "PayFeeCorp", NumberTools.round(sActualOverdueCorp, 2));//本金账户
			hmData4 = SetInputPara(hmData4, "LateFeeAmt", rsBillM.getDouble("Poundage"));//滞纳金账户
			// Combines the poundage with the fee already collected on the source bill.
			hmData4 = SetInputPara(hmData4, "PayFeeCorpInte", rsBillM.getDouble("Poundage")+rsBillM.getDouble("ActualPayAmount1"));
			hmData4 = SetInputPara(hmData4, "PayPauntFeeAmt", NumberTools.round(accountCanDeduct/30*putOutDay, 2));//应收手续费
			
			new CalcAheadPay().CalcBackBill(hmData4, oBB);
			oBB.setBatchSerialNo(getStringInputPara(hmData4, "batchserialno"));
			oBB.InsertBackBill();	//插入BackBill表
			LedgerDeal(oLD,oLG,hmData4,register("LoanBalance",oLB).register("BackBill", oBB));
			// All batches must be flushed before the merge below reads the ledger rows just
			// written.
			oBB.executeBatch();
			oLBS.executeBatch();
			oLB.executeBatch();
			oLD.executeBatch();
			oLG.executeBatch();
			//再进行一次LedgerGeneral的合并操作
			String sPutOutNo2 = getStringInputPara(hmData4,"PutOutNo");
			// The merge runs after posting so that general ledger rows for this putout are
			// consolidated with the new entries.
			new UpdateLedgerGeneral().HandLedgerGeneral(sPutOutNo2, connection);
			
		}
		oBB.close();
		oLBS.close();
		oLB.close();
		oLD.close();
		oLG.close();
		
		if(rsBillM != null){
			rsBillM.close();
		}
		if(pstmBillM != null){
			pstmBillM.close();
		}
		
	}

}
