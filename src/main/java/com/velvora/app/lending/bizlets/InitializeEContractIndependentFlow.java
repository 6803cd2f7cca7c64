/*
 * Starts the electronic contract flow EContractFlow for an application number. It reads the flow's
 * initial phase from FLOW_CATALOG, then that phase's name and type from FLOW_MODEL. User,
 * organisation and flow names come from USER_INFO, ORG_INFO and FLOW_CATALOG. Lookups that find
 * nothing are turned into empty strings, and the values are written into one FLOW_OBJECT row and
 * one FLOW_TASK row. The method returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InitializeEContractIndependentFlow extends Bizlet {

	@Override
	public Object run(Transaction transaction) throws Exception {
		String sObjectType	=	(String)this.getAttribute("ObjectType");//对象类型
		String sObjectNo	=	(String)this.getAttribute("ObjectNo");//申请流水号
		String sApplyType	=	(String)this.getAttribute("ApplyType");//申请类型
		String sFlowNo="EContractFlow";//流程编号
		String sPhaseNo="";
		String sUserID	=	(String)this.getAttribute("UserID");//操作人
		String sOrgID	=	(String)this.getAttribute("OrgID");//机构
		String sUserName="";
		String sOrgName	="";
		String sFlowName="";
		String sPhaseName	="";
		String sPhaseType	="";
		String sBegInTime="";
		String sTaskNo="";
		String sSql="";
		ASResultSet rs=null;
		String sObjectSql="";
		String sTaskSql="";
		String sBusinessType="";
		String sCustomerType="";
		
		if(sObjectType==null) sObjectType="";
		String sCustomerID="";
		// When no BUSINESS_APPLY row matches, the customer ID stays empty and the CUSTOMER_INFO
		// lookup below runs with an empty key.
		sSql="select BusinessType,CustomerID from BUSINESS_APPLY where SerialNo='"+escapeSql(sObjectNo)+"'";
		rs	=	transaction.getASResultSet(sSql);
		if(rs.next()){
			sBusinessType=rs.getString("BusinessType");
			sCustomerID=rs.getString("CustomerID");
			if(sBusinessType==null) sBusinessType="";
			if(sCustomerID==null) sCustomerID="";
		}
		// The statement is closed before rs is reassigned to the FLOW_MODEL query.
		rs.getStatement().close();
		sSql="select CustomerType from CUSTOMER_INFO where CustomerID='"+escapeSql(sCustomerID)+"'";
		sCustomerType=transaction.getString(sSql);//取得客户类型
		if(sCustomerType==null) sCustomerType="";

		//取得流程的起始阶段
		sSql="select InitPhase from FLOW_CATALOG where FlowNo = '"+sFlowNo+"' ";
		sPhaseNo=transaction.getString(sSql);
		if(sPhaseNo==null) sPhaseNo="";
		System.out.println("-----------------------s3:"+sFlowNo);
		//取得用户、机构及流程等相关信息
		sSql=" select UserName from USER_INFO where UserID = '"+escapeSql(sUserID)+"' ";
		// The organisation name comes from the OrgID attribute passed in, not from the user's
		// record, so the user and organisation in the rows are independent inputs.
		sUserName=transaction.getString(sSql);
		sSql=" select OrgName from ORG_INFO where OrgID = '"+escapeSql(sOrgID)+"' ";
		sOrgName=transaction.getString(sSql);
		sSql =" select FlowName from FLOW_CATALOG where FlowNo = '"+sFlowNo+"' ";
		sFlowName=transaction.getString(sSql);
		sSql=" select PhaseName,PhaseType from FLOW_MODEL where FlowNo = '"+sFlowNo+"' and PhaseNo = '"+escapeSql(sPhaseNo)+"' ";
		rs=transaction.getASResultSet(sSql);
		if(rs.next()){
			sPhaseName=rs.getString("PhaseName");
			sPhaseType=rs.getString("PhaseType");// 取得阶段类型
			if(sPhaseName==null) sPhaseName="";
			if(sPhaseType==null) sPhaseType="";
		}
		rs.getStatement().close();
		// BegInTime is the date and current time joined by a single space, while
		// FLOW_OBJECT.InputDate gets the date alone.
		sBegInTime=StringFunction.getToday()+" "+StringFunction.getNow();
		
		//为了防止下面sql语句中犯错，所以对那些需要插入null值的变量赋予初始值“”
		if(sObjectType==null) sObjectType="";
		if(sObjectNo==null) sObjectNo="";
		if(sPhaseType==null) sPhaseType="";
		if(sApplyType==null) sApplyType="";
		if(sFlowNo==null) sFlowNo="";
		if(sFlowName==null) sFlowName="";
		if(sPhaseNo==null) sPhaseNo="";
		if(sPhaseName==null) sFlowName="";
		if(sUserID==null) sUserID="";
		if(sUserName==null) sUserName="";
		if(sOrgID==null) sOrgID="";
		if(sOrgName==null) sOrgName="";
		//新增流程对象
		sObjectSql=" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "
			+ " PhaseName,OrgID,OrgName,UserID,UserName,InputDate)  values ('"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sPhaseType)+"','"+escapeSql(sApplyType)+"','"+escapeSql(sFlowNo)+"', "
			+ " '"+escapeSql(sFlowName)+"','"+escapeSql(sPhaseNo)+"','"+escapeSql(sPhaseName)+"','"+escapeSql(sOrgID)+"','"+escapeSql(sOrgName)+"','"+escapeSql(sUserID)+"', "
			+ " '"+escapeSql(sUserName)+"','"+StringFunction.getToday()+"') ";
		//新增流程任务
		sTaskNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SerialNo", transaction);
		// The task row repeats the flow, phase, user and organisation values of the object row,
		// keyed by the newly drawn task serial.
		sTaskSql=" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "
			+" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+escapeSql(sTaskNo)+"','"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sPhaseType)+"','"+escapeSql(sApplyType)+"', "
			+" '"+escapeSql(sFlowNo)+"','"+escapeSql(sFlowName)+"','"+escapeSql(sPhaseNo)+"','"+escapeSql(sPhaseName)+"','"+escapeSql(sOrgID)+"','"+escapeSql(sUserID)+"', "
			+" '"+escapeSql(sUserName)+"','"+escapeSql(sOrgName)+"','"+sBegInTime+"' )";
		
		// The flow object is inserted before its task, both on the caller's transaction.
		transaction.executeSQL(sObjectSql);
		transaction.executeSQL(sTaskSql);
		
		
		
		return "1";
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL literal; null is returned as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
