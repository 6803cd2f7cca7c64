/*
 * Adds a fixed quality-check step to an object's workflow. It finds the object's latest FLOW_TASK
 * row, skipping phase 1000, and copies its flow, phase type, apply type, user and organisation
 * into a new row. The new row gets a fresh serial number and fixed phase 0085. Its phase name and
 * action text are also fixed, and it is linked to the earlier task.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class test extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String SerialNo = (String)getAttribute("SerialNo");
		String ObjectType = (String)getAttribute("ObjectType");
		String ObjectNo = (String)getAttribute("ObjectNo");
		
		if(SerialNo == null) SerialNo = "";
		if(ObjectNo == null) ObjectNo = "";
		if(ObjectType == null) ObjectType = "";
		
		System.out.println("*************SerialNo*********************"+SerialNo);
		System.out.println("**************ObjectType***********************"+ObjectType);
		System.out.println("****************ObjectNo*********************"+ObjectNo);
		
		
		String sFlowNo = "";
		String sFlowName = "";
		String sPhaseNo = "";
		String sPhaseName = "";
		String sPhaseType = "";
		String sApplyType = "";
		String sUserid = "";
		String sUserName = "";
		String sOrgid = "";
		String sOrgName = "";
		
		
		String sSql = "";
		ASResultSet rs = null;
		
		// The latest task is the largest serialno, compared by the database's ordering for that
		// column, among this object's rows whose phase is not 1000.
		String MaxSerialNo = Sqlca.getString("select max(serialno) from flow_task where objectno = '"+escapeLiteral(ObjectNo)+"' and objecttype = '"+escapeLiteral(ObjectType)+"' and phaseno !='1000'");
		sSql = "select * from flow_task where serialno = '"+escapeLiteral(MaxSerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		// If several rows match, the last one read supplies the values. If none match, every
		// copied field stays an empty string.
		while(rs.next()){
			sFlowNo = rs.getString("FlowNo");
			sFlowName = rs.getString("FlowName");
			sPhaseNo = rs.getString("PhaseNo");
			sPhaseName = rs.getString("PhaseName");
			sPhaseType = rs.getString("PhaseType");
			sApplyType = rs.getString("ApplyType");
			sUserid = rs.getString("Userid");
			sUserName = rs.getString("UserName");
			sOrgid = rs.getString("Orgid");
			sOrgName = rs.getString("OrgName");
		}
		rs.getStatement().close();
		
		// The new row's key comes from DBKeyHelp for the FLOW_TASK SerialNo column, using the same
		// transaction.
		String sSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		String TodayNow = StringFunction.getTodayNow();
		    
		// RelativeSerialNo holds the earlier task's serial number. BeginTime and EndTime both get
		// the same current time, so the step is recorded as already finished.
		sSql =  "INSERT INTO FLOW_TASK (SerialNo,RelativeSerialNo,ObjectType,ObjectNo,FlowNo,"+
		        " FlowName,PhaseNo,PhaseName,PhaseType,ApplyType,"+
			    " BeginTime,EndTime,PhaseAction,UserID,UserName,OrgID,"+
			    " OrgName,PhaseChoice,PhaseOpinion,PhaseOpinion1,PhaseOpinion2,PhaseOpinion3)"+
			    " VALUES ( '"+escapeLiteral(sSerialNo)+"','"+escapeLiteral(MaxSerialNo)+"','"+escapeLiteral(ObjectType)+"','"+escapeLiteral(ObjectNo)+"','"+escapeLiteral(sFlowNo)+"',"+
			    " '"+escapeLiteral(sFlowName)+"','0085','电话签约质检','"+escapeLiteral(sPhaseType)+"','"+escapeLiteral(sApplyType)+"',"+
			    " '"+escapeLiteral(TodayNow)+"','"+escapeLiteral(TodayNow)+"','同意','"+escapeLiteral(sUserid)+"','"+escapeLiteral(sUserName)+"','"+escapeLiteral(sOrgid)+"',"+
			    " '"+escapeLiteral(sOrgName)+"',null,null,null,null,null)";
		Sqlca.executeSQL(sSql);
		
		return "Success";
	}

	/**
	 * Doubles each single quote so the value stays inside its SQL literal, for example O'Neil
	 * becomes O''Neil. Null is passed through as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
