/*
 * Registers an early-repayment request for a disbursement, using the bill number as the object
 * number. It opens a PrepayFlow workflow with one FLOW_OBJECT and one FLOW_TASK row at phase 0010.
 * It then writes a back_bill notice for the loan's current term and a Prepayment row carrying the
 * expected settlement and application dates. Returns "Success" after the four inserts.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class InsertAheadPay extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception
	{
		
	    //从入参中获取PutOut流水号
		String billNo = DataConvert.toString((String)this.getAttribute("BillNo"));
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sUserId = DataConvert.toString((String)this.getAttribute("User"));
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		String sRepayDate = DataConvert.toString((String)this.getAttribute("RepayDate"));
		String sAheadRepayApplyDate = DataConvert.toString((String)this.getAttribute("AheadRepayApplyDate"));
		System.out.println("****************"+billNo+"*****"+sSerialNo+"***************");
		String sSql = "";
		String sOperateOrgID = "";
		
		ASUser objUser = new ASUser(sUserId, Sqlca);
		//生成FlowTask的流水号
		String sFlowTaskSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		
		//查询当前扣款日期
		String sCurDeductDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
		//查询信贷交易机构
		sOperateOrgID = Sqlca.getString("select bp.operateorgid from business_putout bp where bp.serialno = '"+quote(sSerialNo)+"'");
		// Start times use the current deduct date from PLOAN_SETUP rather than the calendar date,
		// followed by the clock time.
		String sCurBeginTime = sCurDeductDate+" "+StringFunction.getNow();
		//插入到流程对象表
		sSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,"+
				"PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  "+
				"values ('"+quote(sObjectType)+"','"+quote(billNo)+"','0100','PayApply','PrepayFlow','提前还款流程','0010','处理岗',"+
				"'"+objUser.OrgID+"','','"+objUser.UserID+"','"+objUser.UserName+"','"+sCurDeductDate+"',"+
				" '"+sCurBeginTime+"','"+objUser.UserID+"','"+objUser.UserName+"','"+sOperateOrgID+"','') ";
		// The flow object records the user's organization as OrgID but the disbursement's
		// operating organization as the current organization; both org names are left empty.
		Sqlca.executeSQL(sSql); 
		//插入到流程任务表
		sSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  "+
				"values ('"+sFlowTaskSerialNo+"','"+quote(sObjectType)+"','"+quote(billNo)+"','0100','PayApply','PrepayFlow','提前还款流程','0010','处理岗','"+
				sOperateOrgID+"','"+objUser.UserID+"','"+objUser.UserName+"','','"+sCurBeginTime+"' )";
		Sqlca.executeSQL(sSql);
		// The term must be read before the back_bill insert, because this query excludes
		// disbursements that already have a bill with status 0. The new bill below has that
		// status, so a second call for the same disbursement finds no term.
		String sTerm = Sqlca.getString("select lb.sterm from loan_balance lb where lb.loanstatus in ('0', '1') and lb.commonflag is null and lb.putoutno not in (select putoutno from loan_balance where commonflag = '1') and lb.putoutno not in (select putoutno from back_bill where billstatus = '0') and lb.putoutno = '"+quote(sSerialNo)+"'");
		//插入到通知单表
		sSql = " insert into back_bill(putoutno,billno,sterm,billtype,BillStatus)  values ('"+quote(sSerialNo)+"','"+quote(billNo)+"','"+sTerm+"','21','0')";
		Sqlca.executeSQL(sSql);
		//插入到提前还款申请表
		sSql = " insert into Prepayment(billno,putoutno,AheadRepayExpectedSettleDate,AheadRepayApplyDate)  values ('"+quote(billNo)+"','"+quote(sSerialNo)+"','"+quote(sRepayDate)+"','"+quote(sAheadRepayApplyDate)+"')";
		Sqlca.executeSQL(sSql);

		return "Success";
	}

	/**
	 * Doubles single quotes so a value stays inside a SQL string literal; null passes through
	 * unchanged.
	 */
	private static String quote(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}
}
