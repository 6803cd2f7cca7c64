/*
 * Applies a prepayment adjustment to one bill of type '41' in status '0'. The bill's amounts and
 * the loan data from LoanBalance go into a parameter map, and CalcPrePayAdjust derives the updated
 * bill and repayment status from it. LedgerDeal then posts entries using the registered
 * LoanBalance and BackBill, and five batch writers are flushed. A separate check method tests
 * whether a repayment status row for a term keeps a non-negative overdue principal once a deferred
 * amount is added.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcPrePayAdjust;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 贷款调整账户
 *
 */
public class TransLoanPreAdjustLoanLoanPreAdjust_400101 extends TransProvider implements TransactionImpl{

	public TransLoanPreAdjustLoanLoanPreAdjust_400101(){}
	
	/**
	 * BillType and billRecord are not passed on.
	 */
	public void execute(String TransactionBatch, String BillNo,
			String BillType, String sDate,ASValuePool billRecord,Connection conn) throws Exception{
		LoanLoanPreAdjust(TransactionBatch,BillNo, sDate,conn);
	}
	
	/**
	 * Returns false when any LoanBack_Status row for the PutOutNo, term and ahead number has
	 * PayOverdueCorp - ActualOverdueCorp + PayDeferredCorp >= 0, and true when none does,
	 * including when no row exists; for example, 1000 - 400 + (-700) = -100 excludes that row.
	 */
	public boolean check(String PutOutNo, int STerm, int AheadNum,  double PayDeferredCorp, Connection conn) throws Exception{

		boolean flag = true;
		String sSql = "select * from LoanBack_Status  where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm
		+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp+"+PayDeferredCorp+">=0 ";
		Statement statement=conn.createStatement();
		ResultSet resultSet = statement.executeQuery(sSql);
		if(resultSet.next()){
			flag = false;
		}
		resultSet.close();
		statement.close();

		return flag;
	}
	
	public void LoanLoanPreAdjust(String TransactionBatch, String BillNo,
			String accDate,Connection conn) throws Exception{

		String s_SerialNumber = "";
		LoanBalance lb=new LoanBalance();BackBill bb=new BackBill();LoanBackStatus lbs=new LoanBackStatus();
		LedgerDetail lDetail = new LedgerDetail();LedgerGeneral lGeneral = new LedgerGeneral();
		// The writers are opened before the query so the calculation and ledger steps can fill
		// them; they are closed at the end whether or not a row was found.
		bb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		lDetail.OpenInsertLedgerDetail(conn);//打开明细信息表
		lGeneral.OpenUpAndInLedgerGeneral(conn);//打开总账信息表
		PreparedStatement statement = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,PayCurrentCorp,PayDefaultCorp,PayOverdueCorp,PayInte,Poundage,Payamount1,Actualoverduecorp,Actualinte,Actualpayamount1 FROM Back_Bill WHERE BillNo=? and BillStatus='0' and BillType='41' ");
		statement.setString(1, BillNo);
		ResultSet resultSet = statement.executeQuery();
		
		// Only one row is read; if none matches, nothing is updated and the method goes straight
		// to closing.
		if(resultSet.next())
		{	
			// SerialNo is the batch followed by the bill number, so "T1" and "A7" give "T1A7";
			// TransNo is the batch alone.
			s_SerialNumber=TransactionBatch+BillNo;
			HashMap<String,AttributeField> data=new HashMap<String,AttributeField>();
			data=SetInputPara(data,"TransNo",TransactionBatch);//批次号
			data=SetInputPara(data,"BillNo",BillNo);//借据号
			data=SetInputPara(data,"SerialNo",s_SerialNumber);//流水号 = 批次号+借据号
			data=SetInputPara(data,"AccDate",accDate);
			data=SetInputPara(data,"PutOutNo",resultSet.getString("PutOutNo"));//出账流水号
			data=SetInputPara(data,"STerm",resultSet.getInt("STerm"));//起始期数
			data=SetInputPara(data,"AheadNum",resultSet.getInt("AheadNum"));//提前期数
			data=SetInputPara(data,"BillType",resultSet.getString("BillType"));//借据类型
			data=SetInputPara(data,"PayDate",resultSet.getString("PayDate"));//应还日
			
			//2. 根据贷款编号获取 其他贷款信息
			lb.SetLoanBalance(getStringInputPara(data,"PutOutNo"), conn);//结构化为后面使用的lb提供数据
			
		
			// These values come from lb, so SetLoanBalance must run first; Term repeats LoanTerm
			// under a second key.
			data=SetInputPara(data,"OrgID",lb.getOrgID());//机构号
			data=SetInputPara(data,"LoanTerm",lb.getLoanTerm());
			data=SetInputPara(data,"BusinessType",lb.getBusinessType());
			data=SetInputPara(data,"BankCodeNo",lb.getBankCodeNo());
			data=SetInputPara(data,"Term",lb.getLoanTerm());
			data=SetInputPara(data,"Currency",lb.getCurrency());//币种
			
			data=SetInputPara(data,"PayOverdueCorp",resultSet.getDouble("PayOverdueCorp"));//应收逾期本金		
			data=SetInputPara(data,"ActualOverdueCorp",resultSet.getDouble("ActualOverdueCorp"));//实收逾期本金
			
			data=SetInputPara(data,"PayInte",resultSet.getDouble("PayInte"));//应收利息
			data=SetInputPara(data,"ActualInte",resultSet.getDouble("Actualinte"));//实收利息
			data=SetInputPara(data,"Poundage",resultSet.getDouble("Poundage"));//应收手续费
			
			data=SetInputPara(data,"Payamount1",resultSet.getDouble("Payamount1"));//应收却免金额
			data=SetInputPara(data,"Actualpayamount1",resultSet.getDouble("Actualpayamount1"));
			
			// Actualpayamount1 is stored under three keys, Actualpayamount1, PeriodAmount1 and
			// AdjustFeeInte, so each consumer reads the same amount.
			data=SetInputPara(data,"PeriodAmount1",resultSet.getDouble("Actualpayamount1"));   //期次正常金额
			
			data=SetInputPara(data, "AdjustFeeInte", resultSet.getDouble("Actualpayamount1"));
			CalcPrePayAdjust calcPrePayAdjust =new CalcPrePayAdjust();
			
			calcPrePayAdjust.CalcBackBill(data, bb);//产生还款计划借据
								
			calcPrePayAdjust.CalcLoanBackStatus(data, lbs);//计算还款状态表

			// LedgerDeal runs after both calculations, so the registered bb already holds the
			// computed bill values.
			LedgerDeal(lDetail, lGeneral, data, register("LoanBalance",lb).register("BackBill", bb));//产生账务处理
			
			// The update calls come after the ledger step, and the five batches then run in the
			// order bill, status, balance, detail, general.
			bb.UpdateBackBill();//更新还款表信息
			
			lbs.UpdateSql();//更新还款状态表信息
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			lDetail.executeBatch();
			lGeneral.executeBatch();
		}
		lb.close();bb.close();lbs.close();lDetail.close();lGeneral.close();
		resultSet.close();
		statement.close();

	}
	
}
