/*
 * Opens a general repayment flow (CBPayFlow, phase 0010, finance post) for the contract given by
 * SerialNo. It inserts one FLOW_OBJECT row and one FLOW_TASK row, both owned by the user named in
 * the User attribute.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 
 * @执行类：	插入一般还款流程
 */
public class InsertRePay extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sContractNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sUserID = DataConvert.toString((String)this.getAttribute("User"));
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		
		String sSerialNo = "";
		String sAssetClass = "";
		String sSql = "";
		ASUser user = new ASUser(sUserID,Sqlca);
		sSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		//分别实例化流程对象
		//获取当前代扣日期
		String sDeductDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
		// Dates come from PLOAN_SETUP's current deduction date, not the calendar date. For
		// example, deduction date D and clock time T give start time "D T", while InputDate holds
		// D alone.
		String sDeductDatetime = sDeductDate+" "+StringFunction.getNow();
		
		// Both OrgName columns are written empty here, unlike in the debt-settlement asset flow.
		sSql =  " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
		   		" values ('"+ sObjectType+"','"+sContractNo +"','0100','PayApply','CBPayFlow','一般还款流程','0010','财务岗','"+ user.OrgID +"','','"+ user.UserID +"','"+ user.UserName + "','" + sDeductDate + "',"
		   		+" '" + sDeductDatetime  + "','" + user.UserID 	 + "','" +  user.UserName 	 + "','" +user.OrgID 		 +"','') ";
		Sqlca.executeSQL(sSql);
		
		sSql =  " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
				" values ('"+sSerialNo+"','"+sObjectType+"','"+sContractNo+"','0100','PayApply','CBPayFlow','一般还款流程','0010','财务岗','"+user.OrgID+"','"+user.UserID+"',"
				+"'"+user.UserName+"','','"+sDeductDatetime+"' )";
		Sqlca.executeSQL(sSql);
		     
		return "Success";
	}
}
