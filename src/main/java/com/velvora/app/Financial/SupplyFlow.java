/*
 * Moves a flow to the fixed phase '0095'. It adds a FLOW_TASK row, closes the current task and
 * points FLOW_OBJECT at that phase. The current task, found by SerialNo, supplies the object, flow
 * and type fields. The new task copies them, links to the object's highest existing task serial
 * number, starts now and is assigned user 'OPS'. The current task gets an end time, a submit
 * action and the caller's Userid in PhaseOpinion1. The Flag attribute is read but its value is not
 * used.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 生成流程
*/
public class SupplyFlow extends Bizlet {
    
	public Object run(Transaction Sqlca) throws Exception
    {
    	String SerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
    	String Userid = DataConvert.toString((String)this.getAttribute("Userid"));
    	DataConvert.toString((String)this.getAttribute("Flag"));

    	if(SerialNo == null) SerialNo = "";
    	if(Userid == null) Userid = "";
    	
		String sSql = "";
		ASResultSet rs=null;
		
		String sObjectNo = "";
		String sObjectType = "";
		String sFlowName = "";
		String sFlowNo = "";
		String sPhaseType = "";
		String sApplyType = "";
		String sToday = StringFunction.getTodayNow();
		
		// The key is drawn before any lookup, so it is used up even if a later statement fails.
		String FTSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SerialNo",Sqlca);
		
		sSql = "Select * from flow_task where SerialNo = '"+SerialNo.replace("'", "''")+"'";	
		rs = Sqlca.getASResultSet(sSql);
		// With several matching rows the last one's values win; with none, the fields stay empty
		// strings and the statements below run with them.
		while(rs.next())
		{
			sObjectNo = rs.getString("ObjectNo");
			sObjectType = rs.getString("ObjectType");
			sFlowNo = rs.getString("FlowNo");
			sFlowName = rs.getString("FlowName");
			sPhaseType = rs.getString("PhaseType");
			sApplyType = rs.getString("ApplyType");
		}   
		rs.getStatement().close();
		
		
		// This is computed before the insert, so RelativeSerialNo refers to the latest task that
		// already existed.
		String MaxSerialNo = Sqlca.getString("SELECT MAX(SERIALNO) FROM FLOW_TASK WHERE OBJECTNO = '"+sObjectNo+"'");
		//新增一条放款复核环节的FLOW_TASK数据
		sSql = "INSERT INTO FLOW_TASK(SerialNo,RelativeSerialNo,ObjectType,ObjectNo,FlowNo,FlowName,"
				+ "PhaseNo,PhaseName,PhaseType,ApplyType,BeginTime,EndTime,UserID,UserName,OrgID,OrgName,PhaseChoice,"
				+ "PhaseOpinion,PhaseOpinion1,PhaseOpinion2,PhaseOpinion3,PhaseAction,dealFlag) VALUES ( "
				+ "'"+FTSerialNo+"','"+MaxSerialNo+"','"+sObjectType+"','"+sObjectNo+"','"+sFlowNo+"','"+sFlowName+"',"
				+ "'0095','放款复核','"+sPhaseType+"','"+sApplyType+"','"+sToday+"',"
				+ "null,'OPS','null','null','null',null,null,null,null,null,null,null)";
		Sqlca.executeSQL(sSql);
		
		//结束上一环节
		sSql = "Update Flow_Task Set EndTime = '"+sToday+"',PhaseAction = '提交任务',PhaseOpinion1 = '"+Userid.replace("'", "''")+"'  Where Serialno = '"+SerialNo.replace("'", "''")+"'";
		Sqlca.executeSQL(sSql);

		sSql = "Update FLOW_OBJECT Set PHASENO = '0095',PHASENAME = '放款复核'  Where OBJECTNO = '"+sObjectNo+"'";
		Sqlca.executeSQL(sSql);
		
     	return "Success";
	}
}
