package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 公用的信贷流程方法，插入流程主表、流程任务表
 * 参数说明：<br>
 *   ObjectType：流程对象类型
 *   ObjectNo：流程对象号码<br>
 *   ApplyType：申请类型
 *   FlowNo：流程编号<br>
 *   PhaseNo：阶段编号<br>
 *   UserID：用户编号<br>
 *   OrgID：机构编号<br>
 */
public class InitializeSWFlow extends Bizlet {

	/**
	 * Sets up the workflow record for one object. It creates the FLOW_OBJECT row, or moves an
	 * existing row to the given phase. It then adds a starting FLOW_TASK unless that phase already
	 * has two or more tasks. A failure is thrown on, so the caller's transaction is rolled back
	 * with no half-initialized flow left.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		try {
			// 定义变量
			String sObjectType = escapeSql(DataConvert.toString((String)this.getAttribute("ObjectType")));//--对象类型
			String sObjectNo   = escapeSql(DataConvert.toString((String)this.getAttribute("ObjectNo")));//--对象编号
			String sApplyType  = escapeSql(DataConvert.toString((String)this.getAttribute("ApplyType")));//--申请类型
			String sFlowNo     = escapeSql(DataConvert.toString((String)this.getAttribute("FlowNo")));//--流程编号
			String sPhaseNo    = escapeSql(DataConvert.toString((String)this.getAttribute("PhaseNo")));//--阶段编号
			String sUserID     = escapeSql(DataConvert.toString((String)this.getAttribute("UserID")));//--用户代码
			String sOrgID      = escapeSql(DataConvert.toString((String)this.getAttribute("OrgID")));//--机构代码

			String sUserName      = "";//--用户名称
			String sOrgName       = "";//--机构名称
			String sFlowName      = "";//--流程名称
			String sPhaseName     = "";//--阶段名称
			String sPhaseType     = "";//--阶段类型
			String sSerialNo = ""; //流水号
			String sSql = "";//字符串：SQL
			ASResultSet rs = null;
			//获得用户名称
			sSql =" select UserName from USER_INFO where UserID = '"+sUserID+"' ";
			// Values read back from the database are escaped again because they are spliced as
			// quoted literals into the INSERT statements below.
			sUserName = escapeSql(DataConvert.toString(Sqlca.getString(sSql)));
			//获得机构名称
			sSql =" select OrgName from ORG_INFO where OrgID = '"+sOrgID+"' ";
			sOrgName = escapeSql(DataConvert.toString(Sqlca.getString(sSql)));
			//获得流程名称
			sSql =" select FlowName from FLOW_CATALOG where FlowNo = '"+sFlowNo+"' ";
			sFlowName = escapeSql(DataConvert.toString(Sqlca.getString(sSql)));
			
			sSql =" select PhaseName,PhaseType from FLOW_MODEL where FlowNo = '"+sFlowNo+"' and PhaseNo = '"+sPhaseNo+"' ";
			rs=Sqlca.getASResultSet(sSql);
			// If no FLOW_MODEL row matches the flow and phase, the phase name and type stay empty
			// and are written as empty strings.
			if(rs.next()){
				sPhaseName = escapeSql(DataConvert.toString(rs.getString("PhaseName")));
				sPhaseType = escapeSql(DataConvert.toString(rs.getString("PhaseType")));
			}
			rs.getStatement().close();
			
			String sToday = "",sNow="";
			//获得系统日期
			sToday = com.velvora.account.sysconfig.SystemConfig.getBusinessDate(Sqlca.conn);
			sNow= sToday + " " + com.velvora.are.util.StringFunction.getNow();

			sSql = "select 1 from flow_object where ObjectNo='"+sObjectNo+"' and ObjectType='"+sObjectType+"'";
			rs = Sqlca.getASResultSet(sSql);
			// A new row is inserted only when none exists for this ObjectNo and ObjectType. An
			// existing row gets only PhaseNo and PhaseType changed, and its originator and
			// current-handler columns keep their values.
			if(!rs.next()){
				sSql =
					" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,"+
					"  PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)"+
					"  values "+
					"('"+sObjectType+"','"+sObjectNo+"','"+sPhaseType+"','"+sApplyType+"','"+sFlowNo+"', "+
					" '"+sFlowName+"','"+sPhaseNo+"','"+sPhaseName+"','"+sOrgID+"','"+sOrgName+"','"+sUserID+"', "+
					" '"+sUserName+"','"+sToday+"',"+
					" '"+sNow+"','"+sUserID+"','"+sUserName+"','"+sOrgID+"','"+sOrgName+"') ";
			}else{
				sSql ="Update Flow_Object set PhaseNo='"+sPhaseNo+"',PhaseType='"+sPhaseType+"' where ObjectNo='"+sObjectNo+"' and ObjectType='"+sObjectType+"'";
			}
			rs.close();
			Sqlca.executeSQL(sSql);

			//同一阶段已有两条及以上任务记录时，不再产生初始化任务记录
			sSql = "select count(1) from flow_task where ObjectNo='"+sObjectNo+"' and ObjectType='"+sObjectType+"' and PhaseNo='"+sPhaseNo+"'";
			// Worked example: a count of 0 or 1 adds one task, so after the second call the phase
			// holds 2. From then on no more tasks are added.
			if(Integer.parseInt(Sqlca.getString(sSql))<2){
				sSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);

				sSql =
					" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
					"  PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
					"  values "+
					" ('"+sSerialNo+"','"+sObjectType+"','"+sObjectNo+"','"+sPhaseType+"','"+sApplyType+"', "+
					" '"+sFlowNo+"','"+sFlowName+"','"+sPhaseNo+"','"+sPhaseName+"','"+sOrgID+"','"+sUserID+"', "+
					" '"+sUserName+"','"+sOrgName+"','"+sNow+"') ";
				Sqlca.executeSQL(sSql);
			}
			return "初始化流程成功！";
		} catch (Exception e) {
			// Statements that ran before the failure are not undone in this method; the caller
			// rolls them back on the thrown exception.
			e.printStackTrace();
			throw new Exception("初始化流程失败！"+e.getMessage());
		}
	}

	/**
	 * Doubles each single quote so the value stays inside one quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil. A null value is passed through as null.
	 */
	private static String escapeSql(String sValue) {
		if (sValue == null) return null;
		return sValue.replace("'", "''");
	}
}
