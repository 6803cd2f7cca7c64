/*
 * Opens a classification request for one object. It loads the user and that user's org, then
 * creates an APPLY_INFO row of type ClassifyRecord that links a new apply serial to ObjectNo. It
 * also starts the SWClassifyFlow flow on that apply serial, with one FLOW_OBJECT row and one
 * first-phase FLOW_TASK row. The three SQL statements are built first and executed together at the
 * end, and the new apply serial is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class InitializeSWClassifyFlow extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		
		//获取传入参数 项目类型 项目流水号 登记人用戶ID
		String sObjectType =(String)this.getAttribute("ObjectType");
		String sObjectNo=(String)this.getAttribute("ObjectNo");
		String sUserID=(String)this.getAttribute("UserID");
		
		//获取用户,用户机构
		ASUser user = new ASUser(sUserID,Sqlca);
		ASOrg  org=new ASOrg(user.OrgID,Sqlca);
		
		//生成申请项目表流水号
		String sApplySerialNo = DBFunction.getSerialNo("APPLY_INFO","SerialNo","",Sqlca);
		// The APPLY_INFO row keeps the caller's ObjectNo, while both flow rows use the new apply
		// serial as their ObjectNo.
		String sSql = "insert into apply_info (SerialNo,ObjectNo,ObjectType) values('"+sApplySerialNo+"','"+sqlText(sObjectNo)+"','ClassifyRecord')";						
		
		//为新的流程生成流程对象数据
		String sFlowObjectSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
   		" PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
   		" values ('"+sqlText(sObjectType)+"','"+sApplySerialNo+"','0100','"+sqlText(sObjectType)+"','SWClassifyFlow', "+
   		" '五级分类流程','0010','人工认定申请','"+sqlText(user.OrgID)+"','"+sqlText(org.OrgName)+"','"+sqlText(user.UserID)+"', "+
   		" '"+sqlText(user.UserName)+"','"+StringFunction.getToday()+"',"+
   		" '"+StringFunction.getTodayNow()+"','"+sqlText(user.UserID)+"','"+sqlText(user.UserName)+"','"+sqlText(user.OrgID)+"','"+ sqlText(org.OrgName) + "') ";
   		
		//为新的流程生成任务数据
   		String sSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
   		// Flow number, phase 0010 and phase type 0100 are fixed literals here rather than read
   		// from FLOW_CATALOG or FLOW_MODEL, and the passed ObjectType is also used as ApplyType.
   		String sFlowTaskSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
   		" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
   		" values ('"+sSerialNo+"','"+sqlText(sObjectType)+"','"+sApplySerialNo+"','0100','"+sqlText(sObjectType)+"', "+ 
   		" 'SWClassifyFlow','五级分类流程','0010','人工认定申请','"+sqlText(user.OrgID)+"','"+sqlText(user.UserID)+"', "+
   		" '"+sqlText(user.UserName)+"','" + sqlText(org.OrgName) + "','"+StringFunction.getTodayNow()+"' )";
   		
   		// No earlier rows are deleted, so each call adds a new apply record and a new flow under
   		// fresh serials.
   		Sqlca.executeSQL(sFlowObjectSql);
		Sqlca.executeSQL(sFlowTaskSql);
		Sqlca.executeSQL(sSql);
		return sApplySerialNo;
	}

	private static String sqlText(String sValue) {
		return (sValue == null) ? null : sValue.replace("'", "''");
	}
}
