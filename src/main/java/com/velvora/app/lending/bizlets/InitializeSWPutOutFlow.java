/*
 * Starts the put-out review flow for one put-out application. It writes a FLOW_OBJECT row and a
 * first FLOW_TASK row keyed by the SerialNo attribute, with flow SWPutOutFlow, phase '0010' and
 * phase type '0100' fixed in the SQL. Both rows take their object type and apply type from the
 * class constant, not from the ObjectType attribute. The user and organization come from UserID.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/**
 * 出账复核流程
 * 1.将出账申请的信息插入FLOW_OBJECT表中
 * 2.生成任务流水号，写入FLOW_TASK表中
 *
 */
public class InitializeSWPutOutFlow extends Bizlet{

	//出账申请的对象类型
	private static String OBJECTTYPE_PUTOUT = "SWPutOutApply";

	/**
	 * Both statements are built first and then run, flow object before task. The task serial
	 * number is reserved before either statement executes.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		//合同对象类型
		String sObjectType = (String)this.getAttribute("ObjectType");
		//合同编号
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		//出账申请流水号
		String sSerialNo = (String)this.getAttribute("SerialNo");
		//用户代码
		String sUserID = (String)this.getAttribute("UserID");
		
		//实例化对象用户
		ASUser CUser = new ASUser(sUserID,Sqlca);
		//实例化用户所在机构
		ASOrg COrg = new ASOrg(CUser.OrgID, Sqlca);

		//往FLOW_OBJECT中插入信息
		String sFlowObjectSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,"+
								" PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)"+
								" values "+
								" ('"+OBJECTTYPE_PUTOUT+"','"+escapeSql(sSerialNo)+"','0100','"+OBJECTTYPE_PUTOUT+"','SWPutOutFlow', "+
								" '出账复核流程','0010','待提交出账申请','"+escapeSql(CUser.OrgID)+"','"+escapeSql(COrg.OrgName)+"','"+escapeSql(CUser.UserID)+"', "+
								" '"+escapeSql(CUser.UserName)+"','"+StringFunction.getToday()+"',"+
								" '"+StringFunction.getTodayNow()+"','"+escapeSql(CUser.UserID)+"','"+escapeSql(CUser.UserName)+"','"+escapeSql(CUser.OrgID)+"','"+escapeSql(COrg.OrgName)+"') ";

		//获得任务的流水号
		String sTaskSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);

		//向流程任务表中插入数据
		String sFlowTaskSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
							  " PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
							  " values "+
							  " ('"+sTaskSerialNo+"','"+OBJECTTYPE_PUTOUT+"','"+escapeSql(sSerialNo)+"','0100','"+OBJECTTYPE_PUTOUT+"', "+
							  " 'SWPutOutFlow','出账复核流程','0010','待提交出账申请','"+escapeSql(CUser.OrgID)+"','"+escapeSql(CUser.UserID)+"', "+
							  " '"+escapeSql(CUser.UserName)+"','"+escapeSql(COrg.OrgName)+"','"+StringFunction.getTodayNow()+"' )";
								
		//插入到流程主表
		Sqlca.executeSQL(sFlowObjectSql);
		//向流程任务表中插入数据
		Sqlca.executeSQL(sFlowTaskSql);
		// The raw SerialNo attribute is returned, not its quote-doubled form, so a value like a'b
		// comes back as a'b.
		return sSerialNo;
		}

	/**
	 * Doubles each single quote for use inside a SQL literal, so a'b becomes a''b; null stays
	 * null.
	 */
	private static String escapeSql(String sValue) {
		if (sValue == null) return null;
		return sValue.replace("'", "''");
	}
	
}
