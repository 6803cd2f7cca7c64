/*
 * Settles a loan's account in one of two ways: against an open repayment bill, or directly by loan
 * number. HandPayAcc reads the open bill with the given number and copies its due and paid amounts
 * into a field map. It loads the account, marks it settled with status "10", a zero normal balance
 * and the effective date as finish date, and adds the account's attributes to the map. It lets
 * CalcLoanPay fill the bill, queues the bill and account updates, posts the ledger through
 * LedgerDeal, executes the batches and then calls UpdateLedgerGeneral for the loan. PutOutPayAcc
 * does the same settlement without a bill, using a smaller field map.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalanceOff;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 账务处理（结清分户帐）
 */
public class TransPayOff extends TransProvider {
	
	
	/***
	 * @param TransNo  交易码
	 * @param BillNo   账单号
	 * @param EffectDate  生效日期
	 * @param Conn
	 * @throws Exception   
	 */
	public void HandPayAcc(String TransNo,String BillNo,String EffectDate,Connection Conn) throws Exception
	{
		String sql = ""; 
		LedgerDetail ledgerDetail = new LedgerDetail();				//账务明细信息
		LedgerGeneral ledgerGeneral = new LedgerGeneral();			//台帐总账
		LoanBalanceOff mLoanBalanceOff = new LoanBalanceOff();
		BackBill BackBill = new BackBill();
		//打开连接数据库
		BackBill.OpenUpdateBackBill(Conn);			
		//分户帐余额
		mLoanBalanceOff.OpenUpdateLoanBalanceOff(Conn);
		//账务明细表
		ledgerDetail.OpenInsertLedgerDetail(Conn);
		//台帐总账表
		ledgerGeneral.OpenUpAndInLedgerGeneral(Conn);
		// Only bills with BillStatus '0' match; because the result is read once with if, at most
		// one row is processed, and when none matches nothing is written before the closes.
		sql="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayCurrentCorp,PayInte," +
			"ActualCurrentCorp,ActualInte,PayDefaultCorp,PayInnerInte,ActualDefaultCorp,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp" +
			",ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,AccountFlag"+
			" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement ps = Conn.prepareStatement(sql);
		ps.setString(1, BillNo);
		ResultSet RS = ps.executeQuery();
		//获取相关信息、赋值
		if (RS.next()){
			//构建流水号
			String SerialNo = TransNo+BillNo;			
			// 账务数据准备，用于计算账务表的赋值
			HashMap<String, AttributeField> CalcFieldMap = new HashMap<String, AttributeField>();
			//赋值
			CalcFieldMap = SetInputPara(CalcFieldMap,"TransNo", TransNo);	//交易编码
			//赋值
			CalcFieldMap = SetInputPara(CalcFieldMap,"BillNo", BillNo);
			// The serial number is the transaction code followed by the bill number, for example
			// "T9" and "B1" give "T9B1".
			CalcFieldMap = SetInputPara(CalcFieldMap,"SerialNo", SerialNo);				
			CalcFieldMap = SetInputPara(CalcFieldMap,"AccDate", EffectDate);			
			// Deduct type "S" is passed to the calculators and the ledger step for this path.
			CalcFieldMap = SetInputPara(CalcFieldMap,"DeductType", "S");//扣款
			//借据信息
			CalcFieldMap = SetInputPara(CalcFieldMap,"PutOutNo", RS.getString("PutOutNo"));	//借据编号
			CalcFieldMap = SetInputPara(CalcFieldMap,"STerm", RS.getInt("STerm"));	//分期期次
			CalcFieldMap = SetInputPara(CalcFieldMap,"AheadNum", RS.getInt("AheadNum"));//提前期次数
			CalcFieldMap = SetInputPara(CalcFieldMap,"BillType", RS.getString("BillType"));//账单类型
			CalcFieldMap = SetInputPara(CalcFieldMap,"PayDate", RS.getString("PayDate"));	//还款日期
			CalcFieldMap = SetInputPara(CalcFieldMap,"AccountFlag", RS.getString("AccountFlag"));//账户标志
			//分期应还实还情况
			CalcFieldMap = SetInputPara(CalcFieldMap,"PayCurrentCorp",RS.getDouble("PayCurrentCorp"));//本期应还本金
			CalcFieldMap = SetInputPara(CalcFieldMap,"PayInte",RS.getDouble("PayInte"));//本期应还利息
			CalcFieldMap = SetInputPara(CalcFieldMap,"ActualCurrentCorp",RS.getDouble("ActualCurrentCorp"));//实收本金
			CalcFieldMap = SetInputPara(CalcFieldMap,"ActualInte",RS.getDouble("ActualInte"));//实收利息
			CalcFieldMap = SetInputPara(CalcFieldMap,"PayDefaultCorp",RS.getDouble("PayDefaultCorp"));//应收复利
			CalcFieldMap = SetInputPara(CalcFieldMap,"PayInnerInte",RS.getDouble("PayInnerInte"));//应收表内欠息
			CalcFieldMap = SetInputPara(CalcFieldMap,"ActualDefaultCorp",RS.getDouble("ActualDefaultCorp"));//实收复利
			CalcFieldMap = SetInputPara(CalcFieldMap,"ActualInnerInte",RS.getDouble("ActualInnerInte"));//实收表内欠息
			CalcFieldMap = SetInputPara(CalcFieldMap,"PayOverdueCorp",RS.getDouble("PayOverdueCorp"));//应收罚息
			CalcFieldMap = SetInputPara(CalcFieldMap,"PayOutInte",RS.getDouble("PayOutInte"));//应收表外欠息
			CalcFieldMap = SetInputPara(CalcFieldMap,"ActualOverdueCorp",RS.getDouble("ActualOverdueCorp"));//实收罚息
			CalcFieldMap = SetInputPara(CalcFieldMap,"ActualOutInte",RS.getDouble("ActualOutInte"));//实收表外欠息
			CalcFieldMap = SetInputPara(CalcFieldMap,"PayInnerInteFine",RS.getDouble("PayInnerInteFine"));//表内罚息
			CalcFieldMap = SetInputPara(CalcFieldMap,"PayOutInteFine",RS.getDouble("PayOutInteFine"));//表外罚息
			CalcFieldMap = SetInputPara(CalcFieldMap,"ActualInnerInteFine",RS.getDouble("ActualInnerInteFine"));//实收表内罚息
			CalcFieldMap = SetInputPara(CalcFieldMap,"ActualOutInteFine",RS.getDouble("ActualOutInteFine"));//实收表外罚息
			
			//分户帐信息
			mLoanBalanceOff.setLoanBalanceOff(getStringInputPara(CalcFieldMap,"PutOutNo"),Conn);
			// 置分户帐状态10--结清分户帐
			mLoanBalanceOff.setNORMALBALANCE(0.00);
			// These settlement values are set after the account is loaded and before
			// UpdateLoanBalanceOff, so the queued update carries status "10", a zero normal
			// balance and the finish date.
			mLoanBalanceOff.setLOANSTATUS("10");
			mLoanBalanceOff.setFINISHDATE(EffectDate);
			
			//赋值
			CalcFieldMap = SetInputPara(CalcFieldMap,"Currency",mLoanBalanceOff.getCURRENCY());	//币种
			CalcFieldMap = SetInputPara(CalcFieldMap,"OrgID",mLoanBalanceOff.getORGID());	//机构代码
			CalcFieldMap = SetInputPara(CalcFieldMap,"LoanTerm",mLoanBalanceOff.getLOANTERM());//借据期限
			CalcFieldMap = SetInputPara(CalcFieldMap,"BusinessType", mLoanBalanceOff.getBUSINESSTYPE());//业务品种
		
			CalcFieldMap = SetInputPara(CalcFieldMap,"BusinessSum",mLoanBalanceOff.getBUSINESSSUM());//贷款金额
			CalcFieldMap = SetInputPara(CalcFieldMap,"BusinessSubType", mLoanBalanceOff.getBUSINESSSUBTYPE());
			
			CalcFieldMap = SetInputPara(CalcFieldMap,"CustomerType", mLoanBalanceOff.getCUSTOMERTYPE());//客户类型
			CalcFieldMap = SetInputPara(CalcFieldMap,"BankFlag", mLoanBalanceOff.getBANKFLAG());//正常表内或表外标志

			//计算还款金额信息（主要是还款账单）
			CalcLoanPay clp = new CalcLoanPay();
			// CalcBackBill fills the bill object from the map; UpdateBackBill then queues that
			// state, so the order of these two calls matters.
			clp.CalcBackBill(CalcFieldMap, BackBill);			
			BackBill.UpdateBackBill();	//还款账单
			mLoanBalanceOff.UpdateLoanBalanceOff();	//分户帐余额
			// The account is registered under "LoanBalanceOff" here, while PutOutPayAcc registers
			// it under "LoanBalance" with no bill.
			LedgerDeal(ledgerDetail, ledgerGeneral, CalcFieldMap, register("LoanBalanceOff", mLoanBalanceOff).register("BackBill", BackBill));
			BackBill.executeBatch();
			mLoanBalanceOff.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			BackBill.executeBatch();
			// This runs after the batches have been executed, so it sees the rows just sent over
			// the same connection.
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(CalcFieldMap,"PutOutNo"), Conn);
		}
		//关闭连接
		BackBill.close();
		mLoanBalanceOff.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		// The closes run whether or not a bill was found.
		if(RS!=null) RS.close();
		if(ps!=null) ps.close();	
	}
	
	/***
	 * @param TransNo  交易码
	 * @param PutOutNo   借据编号
	 * @param outDate  出账日期
	 * @param Conn
	 * @throws Exception   
	 */
	public void PutOutPayAcc(String TransNo,String PutOutNo,String outDate,Connection Conn) throws Exception
	{
		String sql = "";
		//账务明细信息
		LedgerDetail ledgerDetail = new LedgerDetail();		
		//台帐总账
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalanceOff mLoanBalanceOff = new LoanBalanceOff();		
		//分户帐余额
		mLoanBalanceOff.OpenUpdateLoanBalanceOff(Conn);
		//账务明细表
		ledgerDetail.OpenInsertLedgerDetail(Conn);
		//台帐总账表
		ledgerGeneral.OpenUpAndInLedgerGeneral(Conn);
		//构建流水号
		String SerialNo = TransNo+PutOutNo;			
		// 账务数据准备，用于计算账务表的赋值
		HashMap<String, AttributeField> CalcFieldMap = new HashMap<String, AttributeField>();		
		// With no bill involved, the account is loaded straight from the loan number given by the
		// caller and then marked settled exactly as in HandPayAcc.
		mLoanBalanceOff.setLoanBalanceOff(PutOutNo, Conn);
		// 置分户帐状态10--结清分户帐
		mLoanBalanceOff.setNORMALBALANCE(0.00);
		mLoanBalanceOff.setLOANSTATUS("10");
		mLoanBalanceOff.setFINISHDATE(outDate);

		//赋值
		CalcFieldMap = SetInputPara(CalcFieldMap,"TransNo", TransNo);	//交易码
		//赋值
		CalcFieldMap = SetInputPara(CalcFieldMap,"SerialNo", SerialNo);
		//赋值
		CalcFieldMap = SetInputPara(CalcFieldMap,"PutOutNo", PutOutNo);
		//赋值
		CalcFieldMap = SetInputPara(CalcFieldMap,"AccDate", outDate);
		//赋值
		CalcFieldMap = SetInputPara(CalcFieldMap,"Currency",mLoanBalanceOff.getCURRENCY());	//币种
		CalcFieldMap = SetInputPara(CalcFieldMap,"OrgID",mLoanBalanceOff.getORGID());	//机构代码
		CalcFieldMap = SetInputPara(CalcFieldMap,"BusinessSum",mLoanBalanceOff.getBUSINESSSUM());	//贷款金额
		// This map has no bill number, term, due and paid amounts or deduct type; LedgerDeal gets
		// only transaction, serial, loan, date, currency, organization, loan amount, subtype and
		// customer type.
		CalcFieldMap = SetInputPara(CalcFieldMap,"BusinessSubType", mLoanBalanceOff.getBUSINESSSUBTYPE());
		CalcFieldMap = SetInputPara(CalcFieldMap,"CustomerType", mLoanBalanceOff.getCUSTOMERTYPE());//客户类型
		//分户帐余额
		mLoanBalanceOff.UpdateLoanBalanceOff();
			
		//账务明细表分户帐余额、台帐账务明细累计金额表和总账表的处理
		LedgerDeal(ledgerDetail,ledgerGeneral, CalcFieldMap, register("LoanBalance", mLoanBalanceOff).register("BackBill", null));
		
		// No bill batch exists on this path, so only the account, ledger detail and general ledger
		// batches are executed.
		mLoanBalanceOff.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		
		// As in HandPayAcc, this call comes after the batches have been executed.
		UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
		updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(CalcFieldMap,"PutOutNo"), Conn);

		//关闭连接
		mLoanBalanceOff.close();
		ledgerDetail.close();
		ledgerGeneral.close();
	}


}
