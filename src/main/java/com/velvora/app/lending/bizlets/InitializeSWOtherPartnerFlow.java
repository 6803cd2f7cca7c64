/*
 * Opens a new other-partner limit application. It reserves a BUSINESS_APPLY serial number and
 * writes the application row, then writes a FLOW_OBJECT row and a first FLOW_TASK row that both
 * point at that serial number. The flow number, phase '0010', phase type '0100' and the flow and
 * phase names are fixed in the SQL. The user and organization come from the UserID attribute.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/**
 * 其他合作方额度申请流程
 * 参数说明：
 * ApplyType：申请类型
 */
public class InitializeSWOtherPartnerFlow extends Bizlet {

	/**
	 * The ApplyType attribute is written only into BUSINESS_APPLY; the two flow rows put the
	 * ObjectType attribute in their ApplyType column. The user must be loaded before the
	 * organization, because ASOrg is built from the user's OrgID.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		//ObjectType：对象类型
		String sObjectType = escapeSql((String)this.getAttribute("ObjectType"));
		//ApplyType：申请类型
		String sApplyType = escapeSql(DataConvert.toString((String)this.getAttribute("ApplyType")));
		//UserID：用户代码
		String sUserID = (String)this.getAttribute("UserID");
		
		//实例化用户对象
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		//实例化机构对象
		ASOrg CurOrg = new ASOrg(CurUser.OrgID,Sqlca);
		
		String sBusinessDate="";
		
		//获得系统日期
		sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
	
		//定义每次获取新的流水号
		String sSerialNo = "";
		// This serial number is both the application key and the ObjectNo of the flow rows below,
		// so it must be taken before any insert runs.
		sSerialNo=DBFunction.getSerialNo("BUSINESS_APPLY","SerialNo",Sqlca);
		
		//插入BUSINESS_APPLY表
		Sqlca.executeSQL(
			" insert into BUSINESS_APPLY (SerialNo,InputOrgID,UpdateDate,InputUserID,ApplyType,InputDate,"+
			"  OccurType,BusinessKind,DesFlag) "+
			"  values "+
			" ('"+sSerialNo+"','"+escapeSql(CurUser.OrgID)+"','"+sBusinessDate+"','"+escapeSql(CurUser.UserID)+"','"+sApplyType+"','"+
			sBusinessDate+"','010','SWPM','0')");
		
		//往FLOW_OBJECT中插入信息
		Sqlca.executeSQL(
				" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,"+
				"  PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)"+
				"  values "+
				" ('"+sObjectType+"','"+sSerialNo+"','0100','"+sObjectType+"','SWOtherPartnerFlow', "+
				" '其他合作方额度申请流程','0010','其他合作方额度申请','"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurOrg.OrgName)+"','"+escapeSql(CurUser.UserID)+"', "+
				" '"+escapeSql(CurUser.UserName)+"','"+StringFunction.getToday()+"',"+
				" '"+StringFunction.getTodayNow()+"','"+escapeSql(CurUser.UserID)+"','"+escapeSql(CurUser.UserName)+"','"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurOrg.OrgName)+"') ");
		
		//获得任务的流水号
		String sTaskSerialNo = "";
		// The task gets its own serial number, separate from the application's.
		sTaskSerialNo=DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);

		//向流程任务表中插入数据
		Sqlca.executeSQL(
				" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
				"  PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
				"  values "+
				" ('"+sTaskSerialNo+"','"+sObjectType+"','"+sSerialNo+"','0100','"+sObjectType+"', "+
				" 'SWOtherPartnerFlow','其他合作方额度申请流程','0010','其他合作方额度申请','"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurUser.UserID)+"', "+
				" '"+escapeSql(CurUser.UserName)+"','"+escapeSql(CurOrg.OrgName)+"','"+StringFunction.getTodayNow()+"' )");
		
		// Both keys are joined with '@'; for example, apply serial A1 and task serial T7 give
		// "A1@T7".
		return sSerialNo + "@" + sTaskSerialNo;
	}

	/**
	 * Doubles each single quote so the value stays inside its SQL literal: a'b becomes a''b, and
	 * null stays null.
	 */
	private static String escapeSql(String sValue) {
		if (sValue == null) return null;
		return sValue.replace("'", "''");
	}

}
