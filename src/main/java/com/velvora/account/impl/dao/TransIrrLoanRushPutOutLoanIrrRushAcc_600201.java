/*
 * Posts the irregular-loan rush entry for one bill. It reads the status-'1' Back_Bill row and
 * fills a parameter map from that row and from LoanBalance, then adds the negated manager fees of
 * the related '2004'-prefixed bill. It marks the related bill status '2' and has CalcLoanPay build
 * a new bill of type '05' and a repayment status. It then derives ledger entries from the related
 * bill's ledger details and flushes the four batch writers. The writers opened before the try are
 * closed in the finally block, including after the early return.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.ASValuePool;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class TransIrrLoanRushPutOutLoanIrrRushAcc_600201 extends TransProvider implements TransactionImpl{

	public TransIrrLoanRushPutOutLoanIrrRushAcc_600201(){}
	/**
	 * Currency and billRecord are not passed on; only the batch, bill number, date and connection
	 * reach the posting.
	 */
	public void execute(String TransactionBatch, String BillNo,String Currency, String sDate,ASValuePool billRecord,Connection conn) throws Exception{
		this.PutOutLoanIrrRushAcc(TransactionBatch,BillNo, sDate,conn);
	}
	public void PutOutLoanIrrRushAcc(String TransactionBatch,String BillNo,String accDate,Connection conn) throws Exception{
		//借据变量
		String sPutOutNo = "";//出账流水号
		String sCurrency ="";//币种
		String sRelativeBillNo ="";//关联还款借据号
		LedgerDetail lDetail = null;
		LedgerGeneral lGeneral = null;
		PreparedStatement statement = null;
		PreparedStatement backbillStatement1 = null,backbillStatement2 = null,backbillStatement3 = null,backbillStatement4 = null;
		PreparedStatement updateStatement = null;
		ResultSet resultSet=null,resultSet2=null;
		String s_SerialNumber = "";
		lDetail = new LedgerDetail();lGeneral = new LedgerGeneral();LoanBalance lb=new LoanBalance();BackBill bb=new BackBill();LoanBackStatus lbs=new LoanBackStatus();
		// These four writers are opened before the query so CalcBackBill, CalcLoanIRRBackStatus
		// and LedgerDetailDeal can fill them later; the finally block closes each one.
		lDetail.OpenInsertLedgerDetail(conn);//打开明细信息表
		lGeneral.OpenUpAndInLedgerGeneral(conn);//打开总账信息表
		bb.OpenInsertBackBill(conn);//打开还款表
		lbs.OpenUpdateSql(conn);//打开贷款还款状态表
		HashMap data=new HashMap();
		
		try{
			//1. SQL处理
			statement=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,RelativeBillNo,ActualInte,ActualInnerInte,ActualOverdueCorp,ActualOutInte,ActualInnerInteFine,ActualOutInteFine,Poundage,ActualpayAmount1,ActualPayMoney,dcActualCorp,dcActualInte,dcActualInnerFine,dcActualOutFine,dcPayDate,dcStatus FROM Back_Bill WHERE BillNo=? AND BillStatus='1'");
			statement.setString(1, BillNo);
			resultSet=statement.executeQuery();
			// If no status-'1' row matches, nothing is processed.
			if(resultSet.next()){
				//设置对象基本变量
				sPutOutNo=resultSet.getString("PutOutNo");//出账流水号
				sCurrency=resultSet.getString("Currency");//币种
				sRelativeBillNo=resultSet.getString("RelativeBillNo");
				// The new bill's BillNo comes from DBFunction.getSerialNo on Back_Bill.BillNo,
				// while SerialNo below still uses the incoming BillNo; for example, batch "T1" and
				// bill "A7" give SerialNo "T1A7" and TransNo "T101".
				s_SerialNumber=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
				//设置输入参数lb对象
				 data=SetInputPara(data,"SerialNo",TransactionBatch+BillNo);//流水号=批量编号+借据号
				 data=SetInputPara(data,"TransNo",TransactionBatch+"01");
				 data=SetInputPara(data,"PutOutNo",sPutOutNo);//出账流水号
				 data=SetInputPara(data,"BillNo",s_SerialNumber);//新借据编号
				 data=SetInputPara(data,"AccDate",accDate);//记账日期
				 data=SetInputPara(data,"STerm",resultSet.getInt("STerm"));//期数
				 data=SetInputPara(data,"AheadNum",resultSet.getInt("AheadNum"));//提前期数
				 data=SetInputPara(data,"BillType","05");//借据类型
				 data=SetInputPara(data,"PayDate",resultSet.getString("PayDate"));//支付到期日 
				 data=SetInputPara(data,"Currency",resultSet.getString("Currency"));//贷款币种
				 //2. 根据贷款编号出账编号获取 其他贷款信息 
				 lb.SetLoanBalance(getStringInputPara(data,"PutOutNo"), conn);//结构化为后面使用的lb提供数据

				// OrgID, LoanTerm, BusinessType and BankCodeNo are read from lb, so SetLoanBalance
				// must have loaded it for the PutOutNo first.
				data=SetInputPara(data,"OrgID",lb.getOrgID()); 
				data=SetInputPara(data, "LoanTerm", lb.getLoanTerm());	
				data=SetInputPara(data,"BusinessType",lb.getBusinessType());				
				data=SetInputPara(data,"BankCodeNo",lb.getBankCodeNo());
			}else{
				// With no status-'1' row the method returns here, and the finally block still
				// closes the writers.
				return;
			}
			
			resultSet.close();
			statement.close();
			statement = conn.prepareStatement("select managerfeeinte,managerfeecorp from  back_bill where billno=?");
			// Adding the int 2004 to a String concatenates, so related bill "A7" is looked up as
			// "2004A7"; the ledger lookup below uses the same key.
			statement.setString(1, 2004+sRelativeBillNo);
			resultSet = statement.executeQuery();
			if(resultSet.next()){
				// 冲回关联借据的费用
				data=SetInputPara(data,"ActualFeeCorp",0-resultSet.getDouble("managerfeecorp"));//费用改贷款发放减掉的费用
				data=SetInputPara(data,"ActualPayfeeInte",0-resultSet.getDouble("managerfeeinte"));//费用改贷款发放减掉的息
			}
			
			data=SetInputPara(data,"DeductType","B");//扣款类型:B-直接扣款
			
			data=SetInputPara(data, "SendDate",accDate);
			
			// The related bill is marked status '2' before the new bill is calculated, matched on
			// both PutOutNo and RelativeBillNo.
			updateStatement = conn.prepareStatement(" update Back_Bill set BillStatus='2' where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and BillNo ='"+StringEscapeUtils.escapeSql(sRelativeBillNo)+"' ");
			updateStatement.execute();
			
			CalcLoanPay calcLoanPay=new CalcLoanPay();

			// CalcBackBill fills bb and CalcLoanIRRBackStatus fills lbs from the same map, so
			// every key set above must be in place before these calls.
			calcLoanPay.CalcBackBill(data, bb);//产生还款计划借据
			calcLoanPay.CalcLoanIRRBackStatus(data, lbs);//计算还款状态表
			
			lbs.UpdateSql();//更新还款状态表信息
			bb.InsertBackBill();//插入还款表信息
			
			//取账务数据
			ArrayList detailList = new ArrayList();
			
			GetLedgerDetailList ledgerDetailList = new GetLedgerDetailList();
			// Ledger details are fetched by the related bill's '2004'-prefixed number with code
			// 200401; with an empty list no entries are derived, yet the batches below still run.
			detailList = ledgerDetailList.getLdList(sPutOutNo, 2004+""+sRelativeBillNo,"200401",conn);
			if(detailList.size()>0){
				LedgerDetailDeal(lDetail, lGeneral, data, detailList);//产生账务处理
			}
			
			// The four batches run only after the bill, status and ledger steps have filled them;
			// an exception before this point skips them and goes straight to the finally block.
			lDetail.executeBatch();
			lGeneral.executeBatch();
			bb.executeBatch();
			lbs.executeBatch();//更新还款状态表信息
		}
		finally{
			if(statement!=null)statement.close();if(resultSet!=null)resultSet.close();
			if(backbillStatement1!=null)backbillStatement1.close();
			if(resultSet2!=null) resultSet2.close();
			if(backbillStatement2!=null)backbillStatement2.close();
			if(backbillStatement3!=null)backbillStatement3.close();
			if(backbillStatement4!=null)backbillStatement4.close();
			if(updateStatement!=null)updateStatement.close();
			if(lDetail!=null)lDetail.close();//关闭明细信息对象
			if(lGeneral!=null)lGeneral.close();//关闭总账信息对象
			if(bb!=null)bb.close();//关闭还款表对象
			if(lbs!=null)lbs.close();
		}
	}
}
