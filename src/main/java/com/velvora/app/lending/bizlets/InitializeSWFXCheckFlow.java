/*
 * Starts or removes a risk-check approval flow, depending on the Flag attribute. With insert, it
 * writes one FLOW_OBJECT row and one FLOW_TASK row on the fixed FXCheckFlow flow (phase 0010,
 * phase type 010010), filled from the user's org and names, and returns TRUE. With delete, it
 * removes the object's task, flow object, opinions and FXCHECK_INFO row and returns an empty
 * string. Any other flag, including null, changes nothing and returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 风险监测流程：按Flag插入或删除流程信息
 */
public class InitializeSWFXCheckFlow extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectType=DataConvert.toString((String)this.getAttribute("ObjectType"));
		String sApplyType=DataConvert.toString((String)this.getAttribute("ApplyType"));
		String sObjectNo=DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String sUserID=DataConvert.toString((String)this.getAttribute("UserID"));
		String sFlag = (String) this.getAttribute("Flag");
		
		// 默认值定义
		String sToday = StringFunction.getToday();
		ASUser user = new ASUser(sUserID, Sqlca);
		
		String CustomerNo="";
		String CustomerName="";
		
		// The task serial is drawn before the flag is checked, so one is taken even for delete or
		// an unknown flag.
		String sSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		String sResult = "";
		//发起风险监测审批流程
		if("insert".equals(sFlag)){
			
			Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
			 " PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
			 " values ('"+sqlText(sObjectType)+"','"+sqlText(sObjectNo)+"','010010','"+sqlText(sApplyType)+"','FXCheckFlow',"+
			 " '风险监测审批流程  ','0010','待提交 ','"+sqlText(user.OrgID)+"','"+ sqlText(user.BelongOrgName)  +"','"+sqlText(user.UserID)+"', "+ 
			 " '"+sqlText(user.UserName)+"','"+sToday+"',"+
			 " '"+sToday+" "+StringFunction.getNow()+"','"+ sqlText(user.UserID) +"','"+ sqlText(user.UserName)+"','"+ sqlText(user.OrgID)+"','"+  sqlText(user.BelongOrgName) +"') ");
			
			// The task stores its own serial as relativeserialno, and BegInTime and
			// ActualBeginTime both get the current date and time.
			Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,relativeserialno,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
			 " PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime) "+
			 " values ('"+sSerialNo+"','"+sSerialNo+"','"+sqlText(sObjectType)+"','"+sqlText(sObjectNo)+"','010010','"+sqlText(sApplyType)+"', "+
			 " 'FXCheckFlow','风险监测审批流程','0010','待提交','"+sqlText(user.OrgID)+"','"+sqlText(user.UserID)+"', "+
			 " '"+sqlText(user.UserName)+"','"+sqlText(user.BelongOrgName)+"','"+sToday+" "+StringFunction.getNow()+"','"+sToday+" "+StringFunction.getNow()+"')");
			
			sResult = "TRUE";
		}
		
		if("delete".equals(sFlag)){
			// These deletes match the fixed ObjectType FXCheckType, not the passed ObjectType, and
			// FXCHECK_INFO is matched on a SerialNo equal to ObjectNo.
			Sqlca.executeSQL("delete from FLOW_TASK where ObjectNO='"+sqlText(sObjectNo)+"' and ObjectType='FXCheckType'");
			Sqlca.executeSQL("delete from FLOW_OBJECT where ObjectNO='"+sqlText(sObjectNo)+"' and ObjectType='FXCheckType'");
			Sqlca.executeSQL("delete from FLOW_OPINION where ObjectNO='"+sqlText(sObjectNo)+"' and ObjectType='FXCheckType'");
			Sqlca.executeSQL("delete from FXCHECK_INFO where SerialNo='"+sqlText(sObjectNo)+"'");
		}
		
		return sResult;
	}

	private static String sqlText(String sValue) {
		return (sValue == null) ? null : sValue.replace("'", "''");
	}
}
