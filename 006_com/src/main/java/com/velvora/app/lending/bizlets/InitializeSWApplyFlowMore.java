/*
 * Starts the fixed SW0010 approval flow for one object. It looks up the requesting user's and
 * org's names, reads the flow's name and initial phase from FLOW_CATALOG, and reads that phase's
 * name and type from FLOW_MODEL. It then replaces any FLOW_OBJECT and FLOW_TASK rows for the
 * object with one fresh row in each. Finally it tags the Business_Apply row whose SerialNo equals
 * ObjectNo with a bank flag chosen by customer type and with the business kind SWPM. All SQL runs
 * through the Transaction passed to run, and the method returns the serial number of the new
 * FLOW_TASK row.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 初始化申请流程，插入流程对象和流程任务信息
 *
 */
public class InitializeSWApplyFlowMore  extends Bizlet {
    @Override
    public Object run(Transaction Sqlca) throws Exception {

    	// 获取参数值
    	String sObjectType = (String) this.getAttribute("ObjectType");
    	String sObjectNo = (String) this.getAttribute("ObjectNo");
    	String sApplyType = (String) this.getAttribute("ApplyType");
    	String sBusinessType = (String) this.getAttribute("BusinessType");
    	
    	// 发起类型和相关ID
    	String sOccurType = (String) this.getAttribute("OccurType");
    	String sRelativeSerialNo = (String) this.getAttribute("RelativeSerialNo");
    	
    	String sUserID = (String) this.getAttribute("UserID");
    	String sOrgID = (String) this.getAttribute("OrgID");
    	
    	// 默认值定义
    	String sFlowNo = "SW0010";
    	String sFlowName = "";
    	String sPhaseNo = "";
    	String sPhaseName = "";
    	String sPhaseType = "";
    	String sUserName = "";
    	String sOrgName = "";
    	String sCurBeginTime = "";
    	
    	// 生成流水号
    	String sSerialNo = null;
    	
    	// 业务实体
    	ASResultSet rs  = null;
    	
    
    	// 获取用户名称
    	sUserName = Sqlca.getString(" select UserName from USER_INFO where UserID = '"+sqlText(sUserID) +"' ");
    	// 获取组织名称 
    	sOrgName = Sqlca.getString(" select OrgName from ORG_INFO where OrgID = '"+sqlText(sOrgID) +"' ");
    	// 获取流程名称和初始阶段类型
    	rs  = Sqlca.getASResultSet(" select FlowName,InitPhase from FLOW_CATALOG where FlowNo = '"+sFlowNo +"' ");
    	// If FLOW_CATALOG has no row for the flow, the flow name and phase stay empty strings, so
    	// the FLOW_MODEL lookup below runs with PhaseNo '' and both inserts carry blank flow
    	// fields.
    	if(rs.next()){
    		sFlowName = rs.getString("FlowName");
    		sPhaseNo  = rs.getString("InitPhase");
    	}
    	rs.getStatement().close();
    	// 获取阶段名称和阶段类型 
    	rs  = Sqlca.getASResultSet(" select PhaseName,PhaseType from FLOW_MODEL where FlowNo = '"+sFlowNo+"' and PhaseNo = '"+sqlText(sPhaseNo) +"' ");
    	if(rs.next()){
    		sPhaseName = rs.getString("PhaseName");
    		sPhaseType = rs.getString("PhaseType");
    		
    		sPhaseName = (sPhaseName == null) ? "" : sPhaseName;
    		sPhaseType = (sPhaseType == null) ? "" : sPhaseType;
    	}
    	rs.getStatement().close();
    	// 获取当前时间 
    	sCurBeginTime = "" + StringFunction.getToday() + " " + StringFunction.getNow();
    	
    
    	// Attributes may be absent, so nulls become empty strings here; otherwise sqlText would
    	// return null and string concatenation would write the text null into the quoted SQL
    	// values.
    	sObjectType = (sObjectType == null) ? "" : sObjectType;
    	sObjectNo = (sObjectNo == null) ? "" : sObjectNo;
    	sPhaseType = (sPhaseType == null) ? "" : sPhaseType;
    	sApplyType = (sApplyType == null) ? "" : sApplyType;
    	sFlowNo = (sFlowNo == null) ? "" : sFlowNo;
    	sFlowName = (sFlowName == null) ? "" : sFlowName;
    	sPhaseNo = (sPhaseNo == null) ? "" : sPhaseNo;
    	sFlowName = (sPhaseName == null) ? "" : sFlowName;
    	sUserID = (sUserID == null) ? "" : sUserID;
    	sUserName = (sUserName == null) ? "" : sUserName;
    	sOrgID = (sOrgID == null) ? "" : sOrgID;
    	sOrgName = (sOrgName == null) ? "" : sOrgName;
    	
    	// 删除原有流程和任务数据
    	Sqlca.executeSQL("DELETE FROM FLOW_OBJECT WHERE ObjectType = '"+sqlText(sObjectType)+"' and ObjectNo = '"+sqlText(sObjectNo)+"'");
    	Sqlca.executeSQL("DELETE FROM FLOW_TASK WHERE ObjectType = '"+sqlText(sObjectType)+"' and ObjectNo = '"+sqlText(sObjectNo)+"'");
    	
    	//将数据插入到FLOW_OBJECT，生成新的数据
    	String sSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
    	 " PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
    	 " values ('"+sqlText(sObjectType)+"','"+sqlText(sObjectNo)+"','"+sqlText(sPhaseType)+"','"+sqlText(sApplyType)+"','"+sqlText(sFlowNo)+"', "+
    	 " '"+sqlText(sFlowName)+"','"+sqlText(sPhaseNo)+"','"+sqlText(sPhaseName)+"','"+sqlText(sOrgID)+"','"+sqlText(sOrgName)+"','"+sqlText(sUserID)+"', "+
    	 " '"+sqlText(sUserName)+"','"+StringFunction.getToday()+"',"+
    	 " '"+sCurBeginTime+"','"+sqlText(sUserID)+"','"+sqlText(sUserName)+"','"+sqlText(sOrgID)+"','"+sqlText(sOrgName)+"') ";
    	Sqlca.executeSQL(sSql);
    	
    	//为新的流程生成任务数据
    	// 产生流水号
    	sSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
    	// 生成流程任务
    	sSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
    	 " PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
    	 " values ('"+sSerialNo+"','"+sqlText(sObjectType)+"','"+sqlText(sObjectNo)+"','"+sqlText(sPhaseType)+"','"+sqlText(sApplyType)+"', "+ 
    	 " '"+sqlText(sFlowNo)+"','"+sqlText(sFlowName)+"','"+sqlText(sPhaseNo)+"','"+sqlText(sPhaseName)+"','"+sqlText(sOrgID)+"','"+sqlText(sUserID)+"', "+ 
    	 " '"+sqlText(sUserName)+"','"+sqlText(sOrgName)+"','"+sCurBeginTime+"' )";
    	// The task opens in the same initial phase as the flow object, and its BegInTime equals
    	// the object's CurBeginTime, so both rows share one start stamp.
    	Sqlca.executeSQL(sSql);
    	
    	// CustomerType is read from the Business_Apply row keyed by ObjectNo; if no row exists the
    	// value is null and neither bank-flag branch matches.
    	String sCustomerType=Sqlca.getString("Select CustomerType from Business_Apply Where SerialNo='"+sqlText(sObjectNo)+"'");
    	// Example: customer type 03 or 04 sets bankflag PAB, 05 sets SDB, and any other value,
    	// including null, leaves bankflag as it was.
    	if("03".equals(sCustomerType)||"04".equals(sCustomerType)){
    		sSql = "update Business_Apply set bankflag = 'PAB' where serialno = '"+sqlText(sObjectNo)+"'";
    		Sqlca.executeSQL(sSql);
    	}else if("05".equals(sCustomerType)){
    		sSql = "update Business_Apply set bankflag = 'SDB' where serialno = '"+sqlText(sObjectNo)+"'";
			Sqlca.executeSQL(sSql);
    	}
    	//将业务品种类别入库
    	sSql = "update Business_Apply set businessKind = 'SWPM' where serialno = '"+sqlText(sObjectNo)+"'";
		// businessKind is set to SWPM on every call, whichever bank-flag branch ran.
		Sqlca.executeSQL(sSql);
    	return sSerialNo;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
     * becomes O''Neil; null is returned as null.
     */
    private static String sqlText(String sValue) {
    	return (sValue == null) ? null : sValue.replace("'", "''");
    }
}
