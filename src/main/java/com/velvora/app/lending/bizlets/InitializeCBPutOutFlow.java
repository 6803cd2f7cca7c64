/*
 * Starts the put-out review flow for a loan application. It loads the acting user and that user's
 * organization, then reads the business type of the contract given as ObjectNo. The business type
 * is used only to choose the flow number: type 1140130 gets CBPutOutFlow2, and every other type,
 * including a contract that is not found, gets CBPutOutFlow. It then writes one FLOW_OBJECT row
 * and one FLOW_TASK row keyed by the application number at phase 0010, and returns that
 * application number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class InitializeCBPutOutFlow extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");  //contractNo
		String sApplyNo = (String)this.getAttribute("SerialNo");  //applyNo
		String sUserID = (String)this.getAttribute("UserID");
		//根据用户信息获取所有的机构
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		// The organization is resolved from the user's OrgID, so CurOrg.OrgName is the name
		// written beside CurUser.OrgID in both rows.
		ASOrg CurOrg = new ASOrg(CurUser.OrgID,Sqlca);
		
		//参数检验
		String flowNo ="1140130";
		String sBusinessType = Sqlca.getString("select businesstype from business_contract bc where bc.serialno ='"+escapeSql(sObjectNo)+"'");
		// A contract with no business type falls through to the else branch and the default flow.
		if(sBusinessType == null) sBusinessType = "";
		
		String sInsertSql = "",sTaskSql = "";
		String sNextUser ="";
		String sNextOrg="";
		
		//生成流水号
		String sSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		
		// For example, business type 1140130 produces rows with FlowNo CBPutOutFlow2, while
		// 1140120 produces CBPutOutFlow. The two branches differ only in this flow number, and
		// both use the task serial drawn above.
		if(sBusinessType.equals(flowNo)){
    		//初始化信息用来提交                                                                                                                       
    		sInsertSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
 				 " PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values"+  
 				 " ('CBPutOutApply','"+escapeSql(sApplyNo)+"','0100','CBPutOutApply','CBPutOutFlow2', "+
 				 " '出账复核流程','0010','待提交出账申请','"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurOrg.OrgName)+"','"+escapeSql(CurUser.UserID)+"', "+
 				 " '"+escapeSql(CurUser.UserName)+"','"+StringFunction.getToday()+"',"+
 				 " '"+StringFunction.getTodayNow()+"','"+escapeSql(CurUser.UserID)+"','"+escapeSql(CurUser.UserName)+"','"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurOrg.OrgName)+"') ";

    		// ObjectType and ApplyType are both fixed at CBPutOutApply, and ObjectNo is the
    		// application number rather than the contract number, so the task points at the same
    		// object as the FLOW_OBJECT row.
    		sTaskSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
 				 " PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values"+
 				 " ('"+sSerialNo+"','CBPutOutApply','"+escapeSql(sApplyNo)+"','0100','CBPutOutApply', "+
 				 " 'CBPutOutFlow2','出账复核流程','0010','待提交出账申请','"+escapeSql(CurUser.OrgID)+"','"+
 				 escapeSql(CurUser.UserID)+"', "+
 				 " '"+escapeSql(CurUser.UserName)+"','"+escapeSql(CurOrg.OrgName)+"','"+StringFunction.getTodayNow()+"' )";
		}
		else{
		      //初始化信息用来提交
    		sInsertSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
 				 " PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values"+
 				 " ('CBPutOutApply','"+escapeSql(sApplyNo)+"','0100','CBPutOutApply','CBPutOutFlow', "+
 				 " '出账复核流程','0010','待提交出账申请','"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurOrg.OrgName)+"','"+escapeSql(CurUser.UserID)+"', "+
 				 " '"+escapeSql(CurUser.UserName)+"','"+StringFunction.getToday()+"',"+
 				 " '"+StringFunction.getTodayNow()+"','"+escapeSql(CurUser.UserID)+"','"+escapeSql(CurUser.UserName)+"','"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurOrg.OrgName)+"') ";

    		sTaskSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
 				 " PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values"+
 				 " ('"+sSerialNo+"','CBPutOutApply','"+escapeSql(sApplyNo)+"','0100','CBPutOutApply', "+
 				 " 'CBPutOutFlow','出账复核流程','0010','待提交出账申请','"+escapeSql(CurUser.OrgID)+"','"+
 				 escapeSql(CurUser.UserID)+"', "+
 				 " '"+escapeSql(CurUser.UserName)+"','"+escapeSql(CurOrg.OrgName)+"','"+StringFunction.getTodayNow()+"' )";
		}
		
		//执行操作
		Sqlca.executeSQL(sInsertSql);
		Sqlca.executeSQL(sTaskSql);
		// Returns the application number passed in as SerialNo, unchanged.
		return sApplyNo;
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String sValue) {
		// Each ' becomes '' so the value stays inside its quoted literal; null is returned as
		// null.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
