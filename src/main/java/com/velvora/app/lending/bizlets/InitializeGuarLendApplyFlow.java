/*
 * Starts the collateral lending application flow for an object number. The flow number depends on
 * the object type: SWLendApplyFlow for SWLendApply, otherwise CBLendApplyFlow. It writes one
 * FLOW_OBJECT row and one FLOW_TASK row at phase 0010 with phase type 0100, using the acting user
 * and organisation found from UserID. The object number is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class InitializeGuarLendApplyFlow  extends Bizlet {

	/**
	 * 新建押品出借申请流程
	 * 1、将申请插入到FLOW_OBJECT表中
	 * 2、将申请插入到FLOW_TASK表中
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectType = (String)getAttribute("ObjectType");//对象类型
		String sObjectNo = (String)getAttribute("ObjectNo");//对象编号
		String sUserID = (String)getAttribute("UserID");
		
		ASUser CurUser = ASUser.getUser(sUserID, Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.getOrgID(),Sqlca);
		
		String sFlowno = "";
		// The object type must not be null, since equals is called on it. Any other value,
		// including an empty string, selects CBLendApplyFlow.
		if(sObjectType.equals("SWLendApply"))
			sFlowno ="SWLendApplyFlow";
		else
			sFlowno = "CBLendApplyFlow";
		// FlowName and PhaseName are the same fixed texts whichever flow number was chosen.
		String sSql1 = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "
			+ " PhaseName,OrgID,OrgName,UserID,UserName,InputDate)  values ('"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','0100','"+escapeSql(sObjectType)+"','"+sFlowno+"', "
			+ " '押品出借流程','0010','押品借出申请中','"+escapeSql(CurUser.getOrgID())+"','"+escapeSql(CurOrg.getOrgName())+"','"+escapeSql(CurUser.getUserID())+"', "
			+ " '"+escapeSql(CurUser.getUserName())+"','"+StringFunction.getToday()+"') ";
		
		//新增流程任务
		String sTaskNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		String sSql2 = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "
			+" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+escapeSql(sTaskNo)+"','"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','0100','"+escapeSql(sObjectType)+"', "
			+" '"+sFlowno+"','押品出借流程','0010','押品借出申请中','"+escapeSql(CurUser.getOrgID())+"','"+escapeSql(CurUser.getUserID())+"', "
			+" '"+escapeSql(CurUser.getUserName())+"','"+escapeSql(CurOrg.getOrgName())+"','"+StringFunction.getTodayNow()+"' )";
			
		Sqlca.executeSQL(sSql1);
		Sqlca.executeSQL(sSql2);
		return sObjectNo;
	}

	/**
	 * Doubles each single quote so a value stays inside its quoted SQL literal; null is returned
	 * unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
