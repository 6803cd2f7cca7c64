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
 * Fee transactions for a loan: fee repayment, spreading fees at issue, and reversing fees actually
 * charged. Every method does all its work on the caller's connection.
 */
public class TransPayHandFreePayAmount_200603 extends TransProvider implements TransactionImpl {

	/**
	 * 费用还款交易
	 */
	public void IrrRepayLoan(String sTransNo, String sPutOutNo,
			double dPayInte, double dPayOverdueCorp, double dPayOutInteFine, double dPayInnerInteFine,
			LoanBalance pLoanBal, String sAccDate, String sBillType,
			Connection conn) throws Exception {
		double dPoundage = 0.0;
		double dPerPoundage = 0.0;
		
		LedgerDetail pLedgerDetail = new LedgerDetail();
		LedgerGeneral pLedgerGen = new LedgerGeneral();
		BackBill pBackBill = new BackBill();
		
		pLoanBal.OpenUpdateLoanBalance(conn);		
		pLedgerDetail.OpenInsertLedgerDetail(conn);
		pLedgerGen.OpenUpAndInLedgerGeneral(conn);
		pBackBill.OpenInsertBackBill(conn);
		
		HashMap map = new HashMap(); 
		
		double dPayFeeInte=0.0,dPayFeeCorp=0.0,dPayDaiAmt=0.0;	
		
		String sSql="select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
		PreparedStatement pStmt = conn.prepareStatement(sSql);
		pStmt.setString(1,sPutOutNo);
		ResultSet rs = pStmt.executeQuery();
		// If no business_putout row exists, both fee amounts stay 0 and the whole payment goes
		// straight to the fines and the current fee.
		if (rs.next()) {
			dPayFeeInte=NumberTools.round(rs.getDouble("payfeeinte"),2);
			dPayFeeCorp=NumberTools.round(rs.getDouble("payfeecorp"),2);
		}
		rs.close();
		pStmt.close();
		
		String sRemark="";
	
		// 获取交易流水号
		String sBillNo =DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sSerialNo = sTransNo + sBillNo;
		
		map=SetInputPara(map, "TransNo", sTransNo);
		map=SetInputPara(map, "BillNo", sBillNo);		
		map=SetInputPara(map, "SerialNo", sSerialNo);
		map=SetInputPara(map, "AccDate", sAccDate);
		map=SetInputPara(map, "DeductType", "S");
		map=SetInputPara(map, "PutOutNo", sPutOutNo);
		map=SetInputPara(map, "STerm", pLoanBal.getSTerm());
		map=SetInputPara(map, "AheadNum", "0");
		map=SetInputPara(map, "BillType", "07");
		map=SetInputPara(map, "PayDate", sAccDate);
		// The send time is the accounting date followed by characters 11 to 18 of the current
		// timestamp.
		map=SetInputPara(map, "SendDate", sAccDate + " " + StringFunction.getTodayNow().substring(11, 19));
		map=SetInputPara(map, "Currency", pLoanBal.getCurrency());
		map=SetInputPara(map, "OrgID", pLoanBal.getOrgID());
		map=SetInputPara(map, "LoanTerm", pLoanBal.getLoanTerm());
		map=SetInputPara(map, "BusinessType",pLoanBal.getBusinessType());
		map=SetInputPara(map, "GracePeriod",pLoanBal.getGracePeriod());
		map=SetInputPara(map, "CustomerType", pLoanBal.getCustomerType());
		map=SetInputPara(map, "BankCodeNo", pLoanBal.getBankCodeNo());
		map=SetInputPara(map, "TopBusinessType", pLoanBal.getTopBusinessType());
		
		// 还款金额依次抵扣费用利息、费用本金、外部逾期利息滞纳金、内部逾期利息滞纳金和当期费用
		double dRemain=dPayInte;
		double dRepayFeeInte=0.0,dRepayFeeCorp=0.0,dPresumFee=0.0;
		double dActualOutinteFine=0.0,dActuaLinnerInteFine=0.0;
		
		// The payment is spent in a fixed order: fee interest, fee principal, outer fine, inner
		// fine, then the current fee (dPayOverdueCorp). Whatever is left becomes PayDaiAmt. For
		// example, paying 100 against fee interest 30, fee principal 50, no fines and a current
		// fee of 10 gives 30, 50, 0, 0 and 10, leaving 10.
		if(dRemain>dPayFeeInte){
			dRemain=dRemain-dPayFeeInte;
			dRepayFeeInte=dPayFeeInte;
		}else{
			dRepayFeeInte=dRemain;
			dRemain=0.0;
		}
		if(dRemain>dPayFeeCorp){
			dRemain=dRemain-dPayFeeCorp;
			dRepayFeeCorp=dPayFeeCorp;
		}else{
			dRepayFeeCorp=dRemain;
			dRemain=0.0;
		}
		if(dRemain>dPayOutInteFine){
			dRemain=dRemain-dPayOutInteFine;
			dActualOutinteFine=dPayOutInteFine;
		}else{
			dActualOutinteFine=dPayOutInteFine;			
			dRemain=0.0;
		}
		if(dRemain>dPayInnerInteFine){
			dRemain=dRemain-dPayInnerInteFine;
			dActuaLinnerInteFine=dPayInnerInteFine;
		}else{
			dActuaLinnerInteFine=dPayInnerInteFine;
			dRemain=0.0;
		}
		if(dRemain>dPayOverdueCorp){
			dRemain=dRemain-dPayOverdueCorp;
			dPresumFee=dPayOverdueCorp;
		}else{
			dPresumFee=dRemain;
			dRemain=0.0;
		}
		if(dRemain>0.0){
			//如果总费用还款金额大于当期需还的费用金额，将多余的金额抵扣剩余未到期本金
			dPayDaiAmt=dRemain;
		}
		
		map=SetInputPara(map, "PayFeeCorp", NumberTools.round(dRepayFeeCorp,2));
		map=SetInputPara(map, "PayFeeInte", NumberTools.round(dRepayFeeInte,2));
		map=SetInputPara(map, "PayDaiAmt", NumberTools.round(dPayDaiAmt,2));
		map=SetInputPara(map, "PayForSum", NumberTools.round(dPresumFee,2));
		map=SetInputPara(map, "ActualOutinteFine", dActualOutinteFine);
		map=SetInputPara(map, "ActuaLinnerInteFine", dActuaLinnerInteFine);
		
		//减少本次费用抵减金额
		
		sSql="UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
		pStmt = conn.prepareStatement(sSql);
		pStmt.setDouble(1, dRepayFeeInte);
		pStmt.setDouble(2, dRepayFeeCorp);
		pStmt.setString(3, sPutOutNo);
		pStmt.executeUpdate();
		// The statement is closed before CalcBackBill runs, so the reduced fee amounts are already
		// in place.
		pStmt.close();
		
		//调用算法计算
		new CalcAheadPay().CalcBackBill(map, pBackBill);
		pBackBill.InsertBackBill(); // 写还款信息表		

		LedgerDeal(pLedgerDetail, pLedgerGen, map,register("LoanBalance", pLoanBal)
				.register("BackBill", pBackBill));

		// Ledger rows are flushed before the bill batch. All four writers are closed only after
		// every batch has run.
		pLedgerDetail.executeBatch();
		pLedgerGen.executeBatch();
		pBackBill.executeBatch();
		
		pLoanBal.close();
		pLedgerDetail.close();
		pLedgerGen.close();
		pBackBill.close();		
	}
	
	/**
	 * 分摊费用记账，并将分摊费用写入还款表
	 * @param sTransNo  交易流水号
	 * @param sPutOutNo  借据编号
	 * @param sAccDate   会计日期
	 * @param conn   数据库连接
	 */
	public void AutoIrrPutOut(String sTransNo, String sPutOutNo,
			String sAccDate, Connection conn) throws Exception {
		// On any failure the whole connection is rolled back, including earlier work on it, and
		// the exception is rethrown.
		try {
			LoanBalance pLoanBalance = null;

			// 初始化 业务日期
			DateTools.getStringDate(sAccDate);

			// 生成流水号
			String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",
					null);
			String sSerialNo = sTransNo + sBillNo;

			LedgerDetail pLedgerDetail = new LedgerDetail(); // 明细账
			LedgerGeneral pLedgerGen = new LedgerGeneral(); // 总账
			BackBill pBackBill = new BackBill(); // 还款计划
			pLoanBalance = new LoanBalance();
			
			pBackBill.OpenInsertBackBill(conn);
			pLoanBalance.OpenUpdateLoanBalance(conn);
			pLedgerDetail.OpenInsertLedgerDetail(conn);
			pLedgerGen.OpenUpAndInLedgerGeneral(conn);
			pLoanBalance.SetLoanBalance(sPutOutNo, conn);

			// 入账金额
			double dTotalFeeAmt = pLoanBalance.getFeeTolValue();           //费用递延池金额			
			AcctFeeInfo pAcctFeeInfo = new AcctFeeInfo();
			pLoanBalance.setFeeList(pAcctFeeInfo.createAcctFeeInfoList(pLoanBalance.getPutOutNo(), "Loan", conn));			
			// PayAmount1 must be set from fee code 002 before LedgerDeal reads the loan balance.
			pLoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(pLoanBalance, "002"));
			
			// dLdPayFeeAmount is not read afterward. The fee amount passed on is dPayFeeAmt.
			double dLdPayFeeAmount = 0.0;
			double dPayFeeAmt = AcctFeeInfo.getFeeAmtByType(pLoanBalance, "01");

			// 准备输入参数
			HashMap hmInputPara = new HashMap();
			hmInputPara = SetInputPara(hmInputPara, "PayFeeAmt", NumberTools.round(dTotalFeeAmt,2));
			hmInputPara = SetInputPara(hmInputPara, "FeeAmt", dPayFeeAmt);
			hmInputPara = SetInputPara(hmInputPara, "LoanTerm", pLoanBalance.getLoanTerm());
			hmInputPara = SetInputPara(hmInputPara, "BusinessType", pLoanBalance.getBusinessType());
			hmInputPara = SetInputPara(hmInputPara, "OrgID", pLoanBalance.getOrgID());

			hmInputPara = SetInputPara(hmInputPara, "TransNo", sTransNo);
			hmInputPara = SetInputPara(hmInputPara, "BillType", "01");//发放
			hmInputPara = SetInputPara(hmInputPara, "AccDate", sAccDate);
			hmInputPara = SetInputPara(hmInputPara, "PayDate", sAccDate);
			hmInputPara = SetInputPara(hmInputPara, "PutOutNo", sPutOutNo);
			hmInputPara = SetInputPara(hmInputPara, "Currency", pLoanBalance.getCurrency());
			hmInputPara = SetInputPara(hmInputPara, "BillNo", sBillNo);
			hmInputPara = SetInputPara(hmInputPara, "SerialNo", sSerialNo);
			hmInputPara = SetInputPara(hmInputPara, "BankCodeNo", pLoanBalance.getBankCodeNo()); 
			hmInputPara = SetInputPara(hmInputPara, "AccountFee", dTotalFeeAmt);
			hmInputPara = SetInputPara(hmInputPara, "FeeAmt", dPayFeeAmt);
			hmInputPara = SetInputPara(hmInputPara, "SendDate",
					StringFunction.getTodayNow());
			hmInputPara = SetInputPara(hmInputPara, "TopBusinessType", pLoanBalance.getTopBusinessType());
			
			LedgerDeal(pLedgerDetail, pLedgerGen, hmInputPara, register(
					"LoanBalance", pLoanBalance)
					.register("BackBill", pBackBill));

			// The ledger batches are flushed before the issue bill is written. insertBackBillDC
			// executes and closes pBackBill itself.
			pLedgerDetail.executeBatch();
			pLedgerGen.executeBatch();
						
			//将分摊费用插入到还款表中
			insertBackBillDC(pLoanBalance, pBackBill,
					sAccDate, sBillNo, hmInputPara);
			
			pLoanBalance.close();
			pLedgerDetail.close();
			pLedgerGen.close();
			pAcctFeeInfo.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 将分摊费用写入还款表
	 * */
	public void insertBackBillDC(LoanBalance pLoanBalance, BackBill pBackBill,
				   String sAccDate,String sBillNo,HashMap<String, AttributeField> pHashMap)
	   throws Exception {
    
		pBackBill.setPutOutNo(pLoanBalance.getPutOutNo());//借据编号
		pBackBill.setBillNo(sBillNo);//账单编号
		pBackBill.setCurrency(pLoanBalance.getCurrency());//币种
		pBackBill.setBillType("01");//还款类型：发放
		pBackBill.setSTerm(0);//期次
		pBackBill.setAheadNum(0);//提前还款次数
		pBackBill.setTerm(0);//期次
		pBackBill.setPayDate(sAccDate);//归还日期
		pBackBill.setAccDate(sAccDate);//会计日期

		pBackBill.setPayInte(0.0);
		pBackBill.setActualInte(0.0);
		pBackBill.setPayInnerInte(0.0);
		pBackBill.setActualInnerInte(0.0);
		pBackBill.setPayOutInte(0.0);
		pBackBill.setActualOverdueCorp(0.0);
		pBackBill.setActualOutInte(0.0);
		pBackBill.setPayInnerInteFine(0.0);
		pBackBill.setPayOutInteFine(0.0);
		pBackBill.setActualInnerInteFine(0.0);
		pBackBill.setActualOutInteFine(0.0);
		
		pBackBill.setBillStatus("1");
		// AccountFee takes the rounded fee-pool total and AccountOpenFee takes the type 01 fee
		// amount, both read from the input map.
		pBackBill.setAccountFee(getDoubleInputPara(pHashMap, "PayFeeAmt"));
		pBackBill.setAccountOpenFee(getDoubleInputPara(pHashMap, "FeeAmt"));
		pBackBill.setSendDate(StringFunction.getTodayNow());
		pBackBill.InsertBackBill();
		pBackBill.executeBatch();
		pBackBill.close();
	}


	/**
	 * 实际发生费用冲正交易
	 */
	public void HandIRRAheadPayAcc(String sTransNo,
			String sBillNo,
			String reserved,Connection conn) throws Exception {
		
		String sAccDate = "";
		String sPutOutNo = "";
		String sPayDate = "";
		String sSendDate = "";
		String sTranSchannel="";
		int iPutOutDay=0;
		double dActualOverdueCorp = 0,dMonyInte=0.0;
		double dDeferredValue=0.0,dFeeInte=0.0,dPayAmount1=0.0;
		double dFeeAmt=0.0,dFeeTolValue=0.0;
		String sPutOutDate="";

		LedgerDetail pLedgerDetail = new LedgerDetail(); // 明细账 
		LedgerGeneral pLedgerGen = new LedgerGeneral(); // 总账
		LoanBalance pLoanBal = new LoanBalance(); // 余额表 
		BackBill pBackBill = new BackBill();
		LoanBackStatus pLoanBackStat = new LoanBackStatus();
		
		pBackBill.OpenUpdateBackBill(conn);
		pLoanBal.OpenUpdateLoanBalance(conn);
		pLoanBackStat.OpenInsertLoanBackStatus(conn);
		pLoanBackStat.OpenDeleteLoanBackStatus(conn);
		pLedgerDetail.OpenInsertLedgerDetail(conn);
		pLedgerGen.OpenUpAndInLedgerGeneral(conn);
		pBackBill.OpenInsertBackBill(conn);
		
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp," +
				"AccDate,bb.TranSchannel   "+
				" from back_bill bb where bb.billtype='21' and bb.billno=? ";
		
		PreparedStatement pStmt=conn.prepareStatement(sSql);
		pStmt.setString(1, sBillNo);
		ResultSet rs = pStmt.executeQuery();		
		if(rs.next()){
			sPutOutNo=rs.getString("PutOutNo");
			dActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
			sAccDate=rs.getString("AccDate");
			sTranSchannel=rs.getString("TranSchannel");
		}
		rs.close();
		pStmt.close();
		
		pLoanBal.SetLoanBalance(sPutOutNo, conn);
			
		sSql="select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status"+
		" where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status "+
		" where putoutno=? and paydate<?)";
		pStmt = conn.prepareStatement(sSql);
		pStmt.setString(1,sPutOutNo);
		pStmt.setString(2,sPutOutNo);
		pStmt.setString(3,sAccDate);
		rs = pStmt.executeQuery();
		if (rs.next()) {
			iPutOutDay=rs.getInt("putoutday");	
			dDeferredValue=rs.getDouble("feedeferredvalue");
			dFeeInte=rs.getDouble("feeinte");
			dPayAmount1=rs.getDouble("payamount1");
		}
		rs.close();
		pStmt.close();	
		
		//查询还款表中最新期次的费用金额
		if(pLoanBal.getSTerm()==1){
			//获取第一期计息费用金额			
			AcctFeeInfo pAcctFeeInfo = new AcctFeeInfo();		
			pLoanBal.setFeeList(pAcctFeeInfo.createAcctFeeInfoList(pLoanBal.getPutOutNo(), "Loan", conn));
			//返费金额，当期扣费用的金额
			dFeeAmt=AcctFeeInfo.getFeeAmtByType(pLoanBal, "01");
			//授信写入后，总收费款
			dFeeTolValue=pLoanBal.getFeeTolValue();
			//发放日期
			sPutOutDate=pLoanBal.getPutOutDate();
		
		}else{		
			sSql="select paydate, confeeremain,feeremaincorp from loanback_status" +
					" where putoutno=? and sterm=(select max(sterm) from loanback_status "+
					" where putoutno=? and paydate<?)";
			pStmt = conn.prepareStatement(sSql);
			pStmt.setString(1, sPutOutNo);
			pStmt.setString(2, sPutOutNo);
			pStmt.setString(3, sAccDate);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				dFeeAmt=rs.getDouble("confeeremain");
				dFeeTolValue=rs.getDouble("feeremaincorp");
				sPutOutDate=rs.getString("paydate");
			}else{				
				//获取第一期计息费用金额			
				AcctFeeInfo pAcctFeeInfo = new AcctFeeInfo();		
				pLoanBal.setFeeList(pAcctFeeInfo.createAcctFeeInfoList(pLoanBal.getPutOutNo(), "Loan", conn));
				//返费金额，当期扣费用的金额
				dFeeAmt=AcctFeeInfo.getFeeAmtByType(pLoanBal, "01");
				//授信写入后，总收费款
				dFeeTolValue=pLoanBal.getFeeTolValue();
				//发放日期
				sPutOutDate=pLoanBal.getPutOutDate();
			}
			rs.close();
			pStmt.close();
		}
		
		//查询冲正表 中的信息
		sSql="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,"+
		"ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno"+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		pStmt=conn.prepareStatement(sSql);
		pStmt.setString(1, sBillNo);
	    rs = pStmt.executeQuery();
	    
	    if(rs.next()){
	    	// 获取交易流水号（插入本交易发生的一条还款信息）
		    String sTmpBillNo =DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		    String sSerialNo = sTransNo + sBillNo;
		    HashMap hmInputPara = new HashMap();
		
		    hmInputPara =SetInputPara(hmInputPara, "TransNo", sTransNo);
		    hmInputPara =SetInputPara(hmInputPara, "BillNo", sTmpBillNo); // 还款交易序列号
		    hmInputPara =SetInputPara(hmInputPara, "SerialNo", sSerialNo); // 交易流水号
		    hmInputPara =SetInputPara(hmInputPara, "AccDate", rs.getString("AccDate")); // 会计日期
		    hmInputPara =SetInputPara(hmInputPara, "DeductType", "S"); // 从本帐户扣款
		    hmInputPara =SetInputPara(hmInputPara, "PutOutNo", rs.getString("PutOutNo")); // 借据号
		    hmInputPara =SetInputPara(hmInputPara, "STerm", rs.getInt("STerm")); // 期次
		    hmInputPara =SetInputPara(hmInputPara, "Term", rs.getInt("STerm")); 	// 期次
		    hmInputPara =SetInputPara(hmInputPara, "BillType", "06");// 收回冲减掉的收费款
		    hmInputPara =SetInputPara(hmInputPara, "PayDate", rs.getString("PayDate")); // 还款日期
		    hmInputPara =SetInputPara(hmInputPara, "SendDate", rs.getString("SendDate")); 
		    // The loan's AheadNum is raised first, so the new bill carries the incremented count.
		    pLoanBal.setAheadNum(pLoanBal.getAheadNum()+1);
		    hmInputPara =SetInputPara(hmInputPara, "AheadNum", pLoanBal.getAheadNum());
		
		    hmInputPara =SetInputPara(hmInputPara, "Currency", pLoanBal.getCurrency());
		    hmInputPara =SetInputPara(hmInputPara, "OrgID", pLoanBal.getOrgID());
		    hmInputPara =SetInputPara(hmInputPara, "LoanTerm", pLoanBal.getLoanTerm());
		    hmInputPara =SetInputPara(hmInputPara, "BusinessType",pLoanBal.getBusinessType());
		    hmInputPara =SetInputPara(hmInputPara, "GracePeriod",pLoanBal.getGracePeriod());
		    hmInputPara =SetInputPara(hmInputPara, "TopBusinessType",pLoanBal.getTopBusinessType());
		
		    hmInputPara =SetInputPara(hmInputPara, "PayInte", rs.getDouble("PayInte")); // 应还日息
		    hmInputPara =SetInputPara(hmInputPara, "ActualInte", rs.getDouble("ActualInte")); // 实还日息
		    hmInputPara =SetInputPara(hmInputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp")); // 应还逾期日息
		    hmInputPara =SetInputPara(hmInputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")); // 实还逾期日息
		    hmInputPara =SetInputPara(hmInputPara, "PayAmount1", rs.getDouble("PayAmount1")); // 还费
		    hmInputPara =SetInputPara(hmInputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1")); // 实还费
		    hmInputPara =SetInputPara(hmInputPara, "BankCodeNo", pLoanBal.getBankCodeNo());
		    hmInputPara =SetInputPara(hmInputPara, "Poundage", rs.getDouble("Poundage")); // 还手续费
		    hmInputPara =SetInputPara(hmInputPara, "batchserialno", rs.getDouble("batchserialno")); // 批量序列号
		    hmInputPara =SetInputPara(hmInputPara, "TranSchannel", sTranSchannel); // 交易渠道号
		    hmInputPara =SetInputPara(hmInputPara, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));    
		      
		    //计算计息天数
		    int iDay=DateTools.getDays(sPutOutDate, rs.getString("AccDate"));
		    //费用递延利息	
		    dMonyInte=dDeferredValue/30.0*iDay;	    
		    hmInputPara =SetInputPara(hmInputPara, "MonyInte", NumberTools.round(dMonyInte,2));
		    //计算分期付款的手续费的利息
		    hmInputPara =SetInputPara(hmInputPara, "PayMonyInte", NumberTools.round(dFeeInte/30.0*iDay,2));		    
		    hmInputPara =SetInputPara(hmInputPara, "ConFeeInte", NumberTools.round(dFeeAmt,2));

		    double dPayDeferFee=0.0;
		    HashMap map=LedgerGeneral.getBalance(pLoanBal.getPutOutNo(), conn);
		    if(map.size()>0){
		    	// Which ledger balance key is read depends on both the top business type and the
		    	// bank code.
		    	if("020".equals(pLoanBal.getTopBusinessType())&&"RL20151210000001".equals(pLoanBal.getBankCodeNo())){
		    		// If the balance map has entries but not this key, unboxing the null throws a
		    		// NullPointerException.
		    		dPayDeferFee=(Double)map.get("240103002");	
		    	}else{
		    		dPayDeferFee=(Double)map.get("240101002");
		    	}
		    	    	
		    }
		    // When the loan has no ledger balances, dPayDeferFee stays 0 and this value is
		    // negative dMonyInte.
		    hmInputPara =SetInputPara(hmInputPara, "PayDeferFee", NumberTools.round(dPayDeferFee-dMonyInte,2));
		    hmInputPara =SetInputPara(hmInputPara, "PayFeeInte", NumberTools.round(dFeeInte/30.0*iDay,2));
		    
		    
		    
		    hmInputPara =SetInputPara(hmInputPara, "PayFeeCorp", NumberTools.round(dFeeTolValue,2));
		    hmInputPara =SetInputPara(hmInputPara, "LateFeeAmt", rs.getDouble("Poundage"));
		    
			//累计应还费金额
		    double dPeriodAmount1=rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1");
			hmInputPara =SetInputPara(hmInputPara, "PayFeeCorpInte",dPeriodAmount1);
			//申请时总计的服务费利息	
			hmInputPara =SetInputPara(hmInputPara, "PayPauntFeeAmt", NumberTools.round(dPayAmount1/30.0*iDay,2));
		    
		    
		    // 调用算法，计算还款分配(输出项：实还利息)
		    new CalcAheadPay().CalcBackBill(hmInputPara, pBackBill);

		    pBackBill.setBatchSerialNo(getStringInputPara(hmInputPara,"batchserialno"));
		    pBackBill.InsertBackBill(); // 写还款信息表

			LedgerDeal(pLedgerDetail, pLedgerGen, hmInputPara,
					register("LoanBalance", pLoanBal).register("BackBill",
					pBackBill));
			
			// All batches are flushed before HandLedgerGeneral runs, so it works on the rows just
			// written.
			pBackBill.executeBatch();
			pLoanBackStat.executeBatch();
			pLoanBal.executeBatch();
			pLedgerDetail.executeBatch();
			pLedgerGen.executeBatch();
			
			// This runs on the same connection after the ledger batches have executed.
			UpdateLedgerGeneral pUpdateLedgerGeneral =new UpdateLedgerGeneral();
			
			pUpdateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(hmInputPara, "PutOutNo"), conn);
	    }

		pBackBill.close();
		pLoanBackStat.close();
		pLoanBal.close();
		pLedgerDetail.close();
		pLedgerGen .close();
		if(rs!=null){
			rs.close();
		}
		if(pStmt!=null){
			pStmt.close();
		}
	}

}
