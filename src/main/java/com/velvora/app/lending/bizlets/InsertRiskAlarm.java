/*
 * Starts an approval flow for a risk alert by writing a FLOW_OBJECT row and a FLOW_TASK row that
 * share the object number. ObjectType RiskType with ApplyType RiskApply uses flow RiskFlow, phase
 * type 010010. RiskFreeType, with any ApplyType, uses RiskFreeFlow, phase type 030010. Both begin
 * at phase 0010, pending submission, and carry the loaded user's ID, name, org and org name. Any
 * other input writes nothing, and the method always returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 功能：风险预警发起审批流程
 * 作用：按Parameter指定的对象生成流程对象记录及流程任务记录
 */
public class InsertRiskAlarm extends Bizlet{

	/**
	 * 传入ObjectType：RiskType
	 * ApplyType：RiskApply 风险预警审批流程  
	 *   
	 *   
	 *   @input  ObjectType 流程对象类型 
	 *   @input  ApplyType  流程申请类型
	 *   @input  ObjectNo   流程对象编号
	 *   @input  UserID     登陆的用户
	 *   
	 * @return 空字符串
	 * @throws Exception
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));//流程对象类型
		String sApplyType = DataConvert.toString((String)this.getAttribute("ApplyType"));//流程申请类型   
		String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo")).replace("'", "''");//流程对象
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));//用户编号
		// Dates come from StringFunction.getToday, the calendar day, not from the PLOAN_SETUP
		// business date that the other bizlets here read.
		String sBusinessDate = StringFunction.getToday();//当前日期
		// The user loaded from UserID supplies the org, org name, user ID and user name written to
		// both rows.
		ASUser CurUser = ASUser.getUser(sUserID, Sqlca);
		String sSql = "";
		// The task serial number is drawn before the type checks, so one is taken even when no row
		// is written.
		String sSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);//任务流水号
		if ("RiskType".equals(sObjectType)){
			if ("RiskApply".equals(sApplyType)){//风险预警审批流程 （风险预警）
				//生成新的 流程申请信息的记录
				sSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
						" PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "+
						" values ('"+sObjectType+"','"+sObjectNo+"','010010','"+sApplyType+"','RiskFlow',"+ //风险预警第一阶段流程编号
						" '风险预警审批流程  ','0010','待提交 ','"+CurUser.getOrgID()+"','"
						+CurUser.getBelongOrg().getOrgName()+"','"+CurUser.getUserID()+"', "
						+" '"+CurUser.getUserName()+"','"+sBusinessDate+"') ";
				// The flow object is written before its task; both rows use the same object
				// number, with single quotes doubled.
				Sqlca.executeSQL(sSql);//执行SQL
				//生成新的 任务记录
				sSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
						" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime) "+
						" values ('"+sSerialNo+"','"+sObjectType+"','"+sObjectNo+"','010010','"+sApplyType+"', "+
						" 'RiskFlow','风险预警审批流程','0010','待提交','"+CurUser.getOrgID()+"','"+CurUser.getUserID()+"', "+
						" '"+CurUser.getUserName()+"','"+CurUser.getBelongOrg().getOrgName()+"','"+sBusinessDate+" "+StringFunction.getNow()+"','"+sBusinessDate+" "+StringFunction.getNow()+"')";
				Sqlca.executeSQL(sSql);//执行SQL
			}
		}else if ("RiskFreeType".equals(sObjectType)){
			//生成新的 流程申请信息的记录
			sSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
					" PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "+
					" values ('"+sObjectType+"','"+sObjectNo+"','030010','"+sApplyType+"','RiskFreeFlow',"+ //风险预警第一阶段流程编号
					" '风险预警审批流程  ','0010','待提交 ','"+CurUser.getOrgID()+"','"
					+CurUser.getBelongOrg().getOrgName()+"','"+CurUser.getUserID()+"', "
					+" '"+CurUser.getUserName()+"','"+sBusinessDate+"') ";
			Sqlca.executeSQL(sSql);//执行SQL
			//生成新的 任务记录
			sSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
					" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime) "+
					" values ('"+sSerialNo+"','"+sObjectType+"','"+sObjectNo+"','030010','"+sApplyType+"', "+
					" 'RiskFreeFlow','风险预警审批流程','0010','待提交','"+CurUser.getOrgID()+"','"+CurUser.getUserID()+"', "+
					" '"+CurUser.getUserName()+"','"+CurUser.getBelongOrg().getOrgName()+"','"+sBusinessDate+" "+StringFunction.getNow()+"','"+sBusinessDate+" "+StringFunction.getNow()+"')";
			Sqlca.executeSQL(sSql);//执行SQL
		}
		
		return "";
	}

}
