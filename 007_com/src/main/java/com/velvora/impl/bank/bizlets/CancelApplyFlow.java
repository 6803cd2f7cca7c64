/*
 * Forces a flow object back to phase 0020 and clears its approval data. It finds the object's flow
 * in FLOW_OBJECT, reads that phase's name, type and timing standards from FLOW_MODEL, and reads
 * the applicant user and org from BUSINESS_APPLY under the same serial number. It then opens a new
 * FLOW_TASK row for phase 0020 assigned to that applicant and marks the latest earlier task as
 * ended with action 'Force Cancel Flow'. Finally it moves FLOW_OBJECT to the phase and nulls the
 * approval fields. All writes use the caller's Transaction, and the method returns "Commit".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CancelApplyFlow extends Bizlet //强制撤销申请流程，退回到0020阶段并清空审批信息
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取流程对象类型，流程对象编号
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo   = (String)this.getAttribute("ObjectNo");
		if(sObjectType == null) sObjectType = "";	
		if(sObjectNo == null) sObjectNo = "";
		//定义变量
		ASResultSet rs = null;//结果集
		String sSql = "";//SQL语句
		//获取当前日期，时间，日期时间型
		String sToday = StringFunction.getToday();
		String sNow = StringFunction.getNow();
		// sTime joins the date and time with a space. It is used as both the new task's BeginTime
		// and the old task's EndTime, so the two rows share one timestamp.
		String sTime = sToday+" "+sNow;
		
		//获取流程编号
		sSql = "Select FlowNo from FLOW_OBJECT where ObjectType = '"+escapeSql(sObjectType)+"' and ObjectNo = '"+escapeSql(sObjectNo)+"'";
		String sFlowNo = Sqlca.getString(sSql);//当前流程编号
		// If no FLOW_OBJECT row exists, the flow number is empty, the FLOW_MODEL lookup finds no
		// row, and the phase fields keep their empty defaults.
		if(sFlowNo == null) sFlowNo = "";
		
		String sPhaseNo = "0020";//更新为重新初审
		String sFlowName = "";//流程名称
		String sPhaseType = "";//阶段类型
		String sPhaseName = "";//阶段名称
		String sStandardTime1 = "";//天计时标准
		String sStandardTime2 = "";//小时计时标准
		String sCostLOB = "";//是否计成本
		
		//从流程模型表获取流程阶段等信息
		sSql = " Select getFlowName(FlowNo) as FlowName,PhaseType,PhaseName,StandardTime1,StandardTime2,CostLOB From FLOW_MODEL Where FlowNo = '"+escapeSql(sFlowNo)+"' and PhaseNo = '"+sPhaseNo+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sFlowName = DataConvert.toString(rs.getString("FlowName"));
			sPhaseType = DataConvert.toString(rs.getString("PhaseType"));
			sPhaseName = DataConvert.toString(rs.getString("PhaseName"));
			sStandardTime1 = DataConvert.toString(rs.getString("StandardTime1"));
			sStandardTime2 = DataConvert.toString(rs.getString("StandardTime2"));
			sCostLOB = DataConvert.toString(rs.getString("CostLOB"));
			
			if(sFlowName == null) sFlowName = "";
			if(sPhaseType == null) sPhaseType = "";
			if(sPhaseName == null) sPhaseName = "";
			if(sStandardTime1 == null) sStandardTime1 = "";
			if(sStandardTime2 == null) sStandardTime2 = "";
			// CostLOB alone falls back to "0" rather than to an empty string.
			if(sCostLOB == null) sCostLOB = "0";
		}
		rs.getStatement().close();
		
		String sUserID = "";
		String sUserName = "";
		String sOrgID = "";
		String sOrgName = "";
		String sApplyType = "";
		// The new task goes to the application's input user and org, so the reset case returns to
		// whoever entered it.
		sSql = " Select InputUserID, getUserName(InputUserID), InputOrgID, getOrgName(InputOrgID), ApplyType From BUSINESS_APPLY Where SerialNo = '"+escapeSql(sObjectNo)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sUserID = DataConvert.toString(rs.getString(1));
			sUserName = DataConvert.toString(rs.getString(2));
			sOrgID = DataConvert.toString(rs.getString(3));
			sOrgName = DataConvert.toString(rs.getString(4));
			sApplyType = DataConvert.toString(rs.getString(5));
			if(sUserID == null) sUserID = "";
			if(sUserName == null) sUserName = "";
			if(sOrgID == null) sOrgID = "";
			if(sOrgName == null) sOrgName = "";
			if(sApplyType == null) sApplyType = "";
		}
		rs.getStatement().close();

		sSql = "Select max(SerialNo) from FLOW_TASK where ObjectType = '"+escapeSql(sObjectType)+"' and ObjectNo = '"+escapeSql(sObjectNo)+"'";
		// This is read before the insert, so it names a task that existed before this call. It
		// becomes the new row's RELATIVESERIALNO and the target of the EndTime update below. When
		// the object has no tasks, max returns null and both use an empty string.
		String sMaxSerialNo = Sqlca.getString(sSql);//获取最大的流水号作为该任务的“前一流水号”
		if(sMaxSerialNo == null) sMaxSerialNo = "";
		String sNewSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		sSql = " insert into FLOW_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,RELATIVESERIALNO,FLOWNO,FLOWNAME,PHASENO,PHASENAME,PHASETYPE,APPLYTYPE,USERID,USERNAME,ORGID,ORGNAME,BEGINTIME,STANDARDTIME1,STANDARDTIME2,COSTLOB) "+ 
			   " select '"+escapeSql(sNewSerialNo)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sObjectType)+"','"+escapeSql(sMaxSerialNo)+"','"+escapeSql(sFlowNo)+"','"+escapeSql(sFlowName)+"','"+sPhaseNo+"','"+escapeSql(sPhaseName)+"','"+escapeSql(sPhaseType)+"','"+escapeSql(sApplyType)+"','"+escapeSql(sUserID)+"','"+escapeSql(sUserName)+"','"+escapeSql(sOrgID)+"','"+escapeSql(sOrgName)+"','"+sTime+"','"+escapeSql(sStandardTime1)+"','"+escapeSql(sStandardTime2)+"','"+escapeSql(sCostLOB)+"' from DUAL";
		Sqlca.executeSQL(sSql);
		
		sSql = " update FLOW_TASK set EndTime='"+sTime+"',PhaseAction='Force Cancel Flow' where SerialNo='"+escapeSql(sMaxSerialNo)+"'";
		Sqlca.executeSQL(sSql);
		
		sSql = " update FLOW_OBJECT set PhaseType='"+escapeSql(sPhaseType)+"',PhaseNo='"+sPhaseNo+"', PhaseName='"+escapeSql(sPhaseName)+"' where ObjectType='"+escapeSql(sObjectType)+"' and ObjectNo='"+escapeSql(sObjectNo)+"'";
		Sqlca.executeSQL(sSql);
		
		// Nulling these fields means no earlier approval date, result, amount, reason or phase
		// stays attached to the application while it sits in phase 0020.
		sSql = " update BUSINESS_APPLY set "+ 
			   " ApproveDate=null, "+
			   " ApproveResult=null, "+ 
               " ApproveUserID=null, "+ 
               " ApprovePhaseChoice=null, "+ 
               " ApproveBusinessSum=null, "+ 
               " ApproveReasonCode=null, "+ 
               " ApprovePhaseNo=null, "+ 
               " FinishOrg=null"+
               " where SerialNo = '"+escapeSql(sObjectNo)+"' ";
		Sqlca.executeSQL(sSql);
		return "Commit";
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal; null is returned
	 * as null.
	 */
	private static String escapeSql(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
