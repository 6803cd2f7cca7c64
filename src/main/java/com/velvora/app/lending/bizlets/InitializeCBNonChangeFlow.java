/*
 * Starts the CBNonChangeFlow flow for one object. It looks up the acting user's name and home
 * organization, then writes a FLOW_OBJECT row and a first FLOW_TASK row, both at phase 0010 with
 * phase type 1010. Both rows carry the same user, organization and start time, read once at the
 * top, and the method returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class InitializeCBNonChangeFlow extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");  //contractNo
		String sUserID = (String)this.getAttribute("UserID");
		
		// Read once so that CurBeginTime of the flow object and BegInTime of the task hold the
		// same timestamp.
		String sNowDate = StringFunction.getTodayNow();
		System.out.print(sNowDate);
		
		
		// 得到用户名及所属机构
		String sUserName = "";
		String sOrgID = "";
		String sOrgName = "";
		// If no USER_INFO row matches, or a column is null, the name and organization stay empty
		// strings and are still written into both inserts.
		String sSql = "select UserName,BelongOrg,getOrgName(BelongOrg) as BelongOrgName from USER_INFO where UserID = '"+escapeSql(sUserID)+"'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		if(rs.next()) {
			sUserName = rs.getString("UserName");
			sOrgID = rs.getString("BelongOrg");
			sOrgName = rs.getString("BelongOrgName");
			if(sUserName == null) sUserName = "";
			if(sOrgID == null) sOrgID = "";
			if(sOrgName == null) sOrgName = "";
		}
		// The lookup statement is closed before the inserts run on the same transaction.
		rs.getStatement().close();
		
		String sApplyType = "CBNonChangeApply";
		
				
		// 1.流程对象
		String sFlowNo = "CBNonChangeFlow";
		String sInsertSql = " Insert into FLOW_OBJECT (ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,"+
							" FlowName,PhaseNo,PhaseName,OrgID,OrgName,"+
							" UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,"+
							"CurOrgID,CurOrgName)  values "+
							" ('"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','1010','"+sApplyType+"','"+sFlowNo+"', "+
							" '非交易类变更流程','0010','支行申请','"+escapeSql(sOrgID)+"','"+escapeSql(sOrgName)+"',"+
							" '"+escapeSql(sUserID)+"','"+escapeSql(sUserName)+"','"+StringFunction.getToday()+"',"+
							" '"+sNowDate+"','"+escapeSql(sUserID)+"','"+escapeSql(sUserName)+"','"+escapeSql(sOrgID)+"','"+escapeSql(sOrgName)+"') ";
		// 2.任务流
		//生成流水号
		String sSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		String sTaskSql = " insert into FLOW_TASK (SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,"+
						  " FlowNo,FlowName,PhaseNo,PhaseName,OrgID,"+
						  " UserID,UserName,OrgName,BegInTime)  values "+
						  " ('"+sSerialNo+"','"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','1010','"+sApplyType+"', "+
						  " '"+sFlowNo+"','非交易类变更流程','0010','支行申请','"+escapeSql(sOrgID)+"',"+
						  " '"+escapeSql(sUserID)+"','"+escapeSql(sUserName)+"','"+escapeSql(sOrgName)+"','"+sNowDate+"' )";
		// The flow object is written before its task, and both statements run only after the task
		// serial number has been drawn.
		Sqlca.executeSQL(sInsertSql);
		Sqlca.executeSQL(sTaskSql);
		return "";
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String sValue) {
		// Doubles each single quote, so O'Neil becomes O''Neil inside a quoted SQL literal; null
		// is returned as null, and string concatenation then writes it as the text null.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
