/*
 * Starts the fee-collection application flow for one object by inserting a FLOW_OBJECT row and a
 * FLOW_TASK row. Both rows use flow SWFeeApplyFlow, phase type '0100', phase '0010', and the
 * object type as apply type. The applicant and the current handler are both the user named by
 * UserID, together with that user's organization. The object number is returned unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/**
 * 创建申请流程、任务
 */
public class InsertFeeApplyFlow extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sUserID = (String)this.getAttribute("UserID");

		ASUser CurUser = new ASUser(sUserID, Sqlca);
		// The organization is loaded from the user's OrgID so its OrgName can be written into both
		// rows.
		ASOrg CurOrg = new ASOrg(CurUser.OrgID, Sqlca);
		
		//固定值
		String sFlowNo = "SWFeeApplyFlow";//费用收取申请流程号
		
		String sInsert1="";//插入对象表语句
		String sInsert2="";//插入任务表语句
		
		sInsert1=" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
				" PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
				" values ('"+quote(sObjectType)+"','"+quote(sObjectNo)+"','0100','"+quote(sObjectType)+"','"+sFlowNo+"', "+
				" '费用收取流程','0010','费用收取申请','"+CurUser.OrgID+"','"+CurOrg.OrgName+"','"+CurUser.UserID+"', "+
				" '"+CurUser.UserName+"','"+StringFunction.getToday()+"',"+
				" '"+StringFunction.getTodayNow()+"','"+CurUser.UserID+"','"+CurUser.UserName+"','"+CurUser.OrgID+"','"+CurOrg.OrgName+"') ";	
		
		// The task serial number is taken from DBFunction before the task insert is built, because
		// FLOW_TASK.SerialNo is written explicitly.
		String sTaskSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		
		sInsert2=" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+ 
				" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+ 
				" values ('"+sTaskSerialNo+"','"+quote(sObjectType)+"','"+quote(sObjectNo)+"','0100','"+quote(sObjectType)+"', "+ 
				" '"+sFlowNo+"','费用收取流程','0010','费用收取申请','"+CurUser.OrgID+"','"+CurUser.UserID+"', "+
				" '"+CurUser.UserName+"','"+CurOrg.OrgName+"','"+StringFunction.getTodayNow()+"' )";			
		
		// The object row is written before the task row, and both run on the same Transaction.
		// InputDate takes getToday, while CurBeginTime and BegInTime take getTodayNow.
		Sqlca.executeSQL(sInsert1);
		Sqlca.executeSQL(sInsert2);
		return sObjectNo;
	}

	private static String quote(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
