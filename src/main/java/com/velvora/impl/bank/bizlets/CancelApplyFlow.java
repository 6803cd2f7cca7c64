/*
 * Forces an application's workflow back to phase 0020. It reads the flow number from FLOW_OBJECT,
 * that phase's model data from FLOW_MODEL and the applicant from BUSINESS_APPLY. Then, on the
 * caller's transaction, it inserts a new FLOW_TASK row for phase 0020, stamps the previous latest
 * task as ended, moves FLOW_OBJECT to that phase and clears the application's approval fields.
 * Every step reads or writes by ObjectType and ObjectNo, with ObjectNo also serving as the
 * BUSINESS_APPLY serial number, and the method returns "Commit".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 强制撤销任务
 * */
public class CancelApplyFlow extends Bizlet {
	
	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal, and turns null
	 * into an empty string; every value placed in the SQL below goes through it.
	 */
	private static String sqlText(String sValue) {
		return sValue == null ? "" : sValue.replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectType = (String) this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String) this.getAttribute("ObjectNo");//对象编号
		
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		
		String sSql = "";
		
		String sToday = StringFunction.getToday();//获取当前日期
        String sNow = StringFunction.getNow();
        // One timestamp serves as both the new task's BEGINTIME and the previous task's EndTime,
        // so the two rows line up exactly.
        String sNowTime = sToday + " " + sNow;
        String sFlowNo = "";//流程编号
        
        //获取流程编号
        sFlowNo = Sqlca.getString("Select FlowNo from FLOW_OBJECT where ObjectType = '"+sqlText(sObjectType)+"' and ObjectNo = '"+sqlText(sObjectNo)+"'");//当前流程编号  
        // With no FLOW_OBJECT row the flow number stays empty, and the phase lookup then searches
        // for FlowNo ''.
        if(sFlowNo == null) sFlowNo="";
	        
        //加载流程参数
        String sPhaseNo = "0020";//阶段编号
        String sFlowName = "";//流程名称
        String sPhaseType = "";//阶段类型
        String sPhaseName = "";//阶段名称
        String sStandardTime1 = "";//标准时间(天)
        String sStandardTime2 = "";//标准时间(小时)
        String sCostLOB = "";//成本归集业务线
        ASResultSet uPhaseRS = Sqlca.getASResultSet(" Select getFlowName(FlowNo) as FlowName,PhaseType,PhaseName,StandardTime1,StandardTime2,CostLOB From FLOW_MODEL Where FlowNo = '"+sqlText(sFlowNo)+"' and PhaseNo = '"+sqlText(sPhaseNo)+"' ");
        // Only the first matching model row is read; with none, all phase fields stay empty and
        // the task is still inserted.
        if(uPhaseRS.next()){
        	sFlowName = DataConvert.toString(uPhaseRS.getString("FlowName"));
        	sPhaseType = DataConvert.toString(uPhaseRS.getString("PhaseType"));
        	sPhaseName = DataConvert.toString(uPhaseRS.getString("PhaseName"));
        	sStandardTime1 = DataConvert.toString(uPhaseRS.getString("StandardTime1"));
        	sStandardTime2 = DataConvert.toString(uPhaseRS.getString("StandardTime2"));
        	sCostLOB = DataConvert.toString(uPhaseRS.getString("CostLOB"));
        	if(sFlowName == null) sFlowName="";
        	if(sPhaseType == null) sPhaseType="";
        	if(sPhaseName == null) sPhaseName="";
        	if(sStandardTime1 == null) sStandardTime1="";
        	if(sStandardTime2 == null) sStandardTime2="";
        	// A null cost line becomes "0" rather than empty.
        	if(sCostLOB == null) sCostLOB="0";
        }
        // Closes the statement behind the result set before the next query opens its own.
        uPhaseRS.getStatement().close();
        
        String sUserID = "";//用户编号
        String sUserName = "";//用户名称
        String sOrgID = "";//机构编号
        String sOrgName = "";//机构名称
        String ApplyType = "";//申请类型
        
        //获取申请人、申请机构
        ASResultSet ABRS = Sqlca.getASResultSet(" Select InputUserID, getUserName(InputUserID), InputOrgID, getOrgName(InputOrgID), ApplyType From BUSINESS_APPLY Where SerialNo = '"+sqlText(sObjectNo)+"' ");
        if(ABRS.next()){
        	sUserID = DataConvert.toString(ABRS.getString(1));
        	sUserName = DataConvert.toString(ABRS.getString(2));
         	sOrgID = DataConvert.toString(ABRS.getString(3));
         	sOrgName = DataConvert.toString(ABRS.getString(4));
         	ApplyType = DataConvert.toString(ABRS.getString(5));
         	if(sUserID == null) sUserID="";
          	if(sUserName == null) sUserName="";
          	if(sOrgID == null) sOrgID="";
          	if(sOrgName == null) sOrgName="";
          	if(ApplyType == null) ApplyType="";
        }
        ABRS.getStatement().close();
        
        String sMaxSerialNo = "";//流水号
        //获取当前最新任务流水号
        sMaxSerialNo = Sqlca.getString("Select max(SerialNo) from FLOW_TASK where ObjectType = '"+sqlText(sObjectType)+"' and ObjectNo = '"+sqlText(sObjectNo)+"'");
        // With no earlier task this is empty, and the update that ends the previous task then
        // matches SerialNo ''.
        if(sMaxSerialNo == null) sMaxSerialNo = "";
        
        String sSerialNo = "";//流水号
        //获取流水号
        sSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
	        
        //插入一条新的任务信息
        sSql = 	" insert into FLOW_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,RELATIVESERIALNO,FLOWNO,FLOWNAME,PHASENO,PHASENAME,PHASETYPE,APPLYTYPE,USERID,USERNAME,ORGID,ORGNAME,BEGINTIME,STANDARDTIME1,STANDARDTIME2,COSTLOB) " +
        		" select '"+sqlText(sSerialNo)+"','"+sqlText(sObjectNo)+"','"+sqlText(sObjectType)+"','"+sqlText(sMaxSerialNo)+"','"+sqlText(sFlowNo)+"','"+sqlText(sFlowName)+"','"+sqlText(sPhaseNo)+"','"+sqlText(sPhaseName)+"','"+sqlText(sPhaseType)+"','"+sqlText(ApplyType)+"','"+sqlText(sUserID)+"','"+sqlText(sUserName)+"','"+sqlText(sOrgID)+"','"+sqlText(sOrgName)+"','"+sqlText(sNowTime)+"','"+sqlText(sStandardTime1)+"','"+sqlText(sStandardTime2)+"','"+sqlText(sCostLOB)+"' from DUAL";
        
        Sqlca.executeSQL(sSql);
        
        //更新之前一条工作流任务
        sSql =  " update FLOW_TASK set EndTime='"+sqlText(sNowTime)+"',PhaseAction='Force Cancel Flow'"+
        		" where SerialNo='"+sqlText(sMaxSerialNo)+"'";
        
        Sqlca.executeSQL(sSql);
        
        //同时更新FLOW_OBJECT里的阶段信息
        sSql = " update FLOW_OBJECT set PhaseType='"+sqlText(sPhaseType)+"',PhaseNo='"+sqlText(sPhaseNo)+"', PhaseName='"+sqlText(sPhaseName)+"'"+
    		   " where ObjectType='"+sqlText(sObjectType)+"' and ObjectNo='"+sqlText(sObjectNo)+"'";
        
        Sqlca.executeSQL(sSql);
        
        //同时更新申请表
        sSql = " update BUSINESS_APPLY set"+
        	   "  ApproveDate=null,  ApproveResult=null,  ApproveUserID=null,  ApprovePhaseChoice=null,"+
        	   "  ApproveBusinessSum=null,  ApproveReasonCode=null,  ApprovePhaseNo=null,  FinishOrg=null"+
    		   " where SerialNo = '"+sqlText(sObjectNo)+"' ";
        
        Sqlca.executeSQL(sSql);
		
		return "Commit";

	}
	

}
