/*
 * Opens a workflow for one object. It reads ObjectNo, ObjectType and UserID from the bizlet
 * attributes and resolves the user and that user's organization. It then writes one FLOW_OBJECT
 * row and one matching FLOW_TASK row, both at flow SWTransLoanOffFlow and phase 0010, and returns
 * the object number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/**
 * 初始化表外贷后交易流程
 */
public class InitializeTransLoanOffFlow extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sUserID = (String) this.getAttribute("UserID");

		ASUser CurrUser = new ASUser(sUserID, Sqlca);
		// The organization is looked up from the user's OrgID, so the user must be resolved first;
		// its OrgName fills the org-name columns of both rows.
		ASOrg  CurrOrg  = new ASOrg(CurrUser.OrgID, Sqlca);
		String sToday = StringFunction.getToday();
		
		// ApplyType is filled with the object type itself. The current time is read once here and
		// again for the task's BegInTime, so the two stamps can differ slightly.
		String sInsertFlowObject = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "
				+ " PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "
				+ " values ('"+sObjectType+"','"+sObjectNo+"','0100','"+sObjectType+"','SWTransLoanOffFlow', "
				+ " '表外贷后交易流程','0010','交易申请','"+CurrUser.OrgID+"','"+CurrOrg.OrgName+"','"+CurrUser.UserID+"', "
				+ " '"+CurrUser.UserName+"','"+sToday+"',"
				+ " '"+StringFunction.getTodayNow()+"','"+CurrUser.UserID+"','"+CurrUser.UserName+"','"+CurrUser.OrgID+"','"+CurrOrg.OrgName+"') ";//流程对象表
		String sSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		String sInsertFlowTask = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "
	                + " PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "
	                + " values ('"+sSerialNo+"','"+sObjectType+"','"+sObjectNo+"','0100','"+sObjectType+"', "
	                + " 'SWTransLoanOffFlow','表外贷后交易流程','0010','交易申请','"+CurrUser.OrgID+"','"+CurrUser.UserID+"', "
	                + " '"+CurrUser.UserName+"','"+CurrOrg.OrgName+"','"+StringFunction.getTodayNow()+"' )";//流程任务表
		
		Sqlca.executeSQL(sInsertFlowObject);
		Sqlca.executeSQL(sInsertFlowTask);

		return sObjectNo;
	}
}
