/*
 * Starts the put-out review flow CBPutOutFlow for the put-out serial number given in the SerialNo
 * attribute. It writes one FLOW_OBJECT row and one FLOW_TASK row, both at phase 0010 with phase
 * type 0100, stamped with the acting user's ID, name and organisation. Those user details are
 * looked up from the UserID attribute through ASUser and ASOrg. The put-out serial number is
 * returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class InitializeCBPutOutFlow extends Bizlet {

	/**
	 * 新建出账复核流程
	 * 1、将出账申请插入到FLOW_OBJECT表中
	 * 2、将出账申请插入到FLOW_TASK表中
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)getAttribute("ObjectType");
		String sContractSerialNo = (String)getAttribute("ObjectNo");
		String sPutSerialNo = (String)getAttribute("SerialNo");
		String sUserID = (String)getAttribute("UserID");
		
		ASUser CurUser = ASUser.getUser(sUserID, Sqlca);
		// The organisation is loaded from the user's own OrgID, so OrgID and OrgName in both rows
		// always describe the same organisation.
		ASOrg CurOrg = new ASOrg(CurUser.getOrgID(),Sqlca);
		
		String sSql1 = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "
			+ " PhaseName,OrgID,OrgName,UserID,UserName,InputDate)  values ('CBPutOutApply','"+escapeSql(sPutSerialNo)+"','0100','CBPutOutApply','CBPutOutFlow', "
			+ " '出账复核流程','0010','待提交出账申请','"+escapeSql(CurUser.getOrgID())+"','"+escapeSql(CurOrg.getOrgName())+"','"+escapeSql(CurUser.getUserID())+"', "
			+ " '"+escapeSql(CurUser.getUserName())+"','"+StringFunction.getToday()+"') ";
		
		//新增流程任务
		String sTaskNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		String sSql2 = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "
			+" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+escapeSql(sTaskNo)+"','CBPutOutApply','"+escapeSql(sPutSerialNo)+"','0100','CBPutOutApply', "
			+" 'CBPutOutFlow','出账复核流程','0010','待提交出账申请','"+escapeSql(CurUser.getOrgID())+"','"+escapeSql(CurUser.getUserID())+"', "
			+" '"+escapeSql(CurUser.getUserName())+"','"+escapeSql(CurOrg.getOrgName())+"','"+StringFunction.getTodayNow()+"' )";
			
		// Both inserts run on the same Transaction after the task serial has been drawn, with the
		// flow object row written before its task row.
		Sqlca.executeSQL(sSql1);
		Sqlca.executeSQL(sSql2);
		return sPutSerialNo;
	}

	/**
	 * Doubles each single quote so a value stays inside its quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null is returned unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
