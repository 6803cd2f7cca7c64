/*
 * Starts a risk-warning approval by inserting one FLOW_OBJECT row and one matching FLOW_TASK row
 * in phase 0010, "pending submission". ObjectType "RiskType" is handled only together with
 * ApplyType "RiskApply" and uses flow RiskFlow with phase type 010010. ObjectType "RiskFreeType"
 * is handled for any ApplyType and uses RiskFreeFlow with phase type 030010. The requesting user's
 * ID, name, org ID and org name fill both the owner columns and the current-handler columns. Any
 * other combination inserts nothing, and the method returns an empty string in every case.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 风险预警
 */
public class InsertRiskAlarm extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception{
		//对象类型
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		//申请类型
		String sApplyType = DataConvert.toString((String)this.getAttribute("ApplyType"));	
		//对象号码
		String sObjectNo = quoteLiteral(DataConvert.toString((String)this.getAttribute("ObjectNo")));
		//用户ID
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
		//获得当前日期
		String sInputDate = StringFunction.getToday();
		
		// The user record supplies the OrgID, UserName and BelongOrgName written into both
		// workflow tables.
		ASUser user = new ASUser(sUserID,Sqlca);
		String sError = "";
		//获取FLOW_TASK表的流水号
		String sSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		// The FLOW_TASK serial number has already been drawn at this point, so it is consumed even
		// when neither branch inserts a row.
		if("RiskType".equals(sObjectType)){
			// Under RiskType, any ApplyType other than RiskApply leaves both tables untouched.
			if("RiskApply".equals(sApplyType)){
				//插入信息到FLOW_OBJECT
				Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, " +
						" PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) " +
						" values ('"+sObjectType+"','"+sObjectNo+"','010010','"+sApplyType+"','RiskFlow'," +
						" '风险预警审批流程  ','0010','待提交 ','"+user.OrgID+"','"+user.BelongOrgName+"','"+user.UserID+"', " +
						" '"+user.UserName+"','"+sInputDate+"'," +
						" '"+sInputDate+" "+StringFunction.getNow()+"','"+user.UserID+"','"+user.UserName+"','"+user.OrgID+"','"+user.BelongOrgName+"') ");
				//插入信息到FLOW_TASK
				Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, " +
						" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime) " +
						" values ('"+sSerialNo+"','"+sObjectType+"','"+sObjectNo+"','010010','"+sApplyType+"', " +
						" 'RiskFlow','风险预警审批流程','0010','待提交','"+user.OrgID+"','"+user.UserID+"', " +
						" '"+user.UserName+"','"+user.BelongOrgName+"','"+sInputDate+" "+StringFunction.getNow()+"','"+sInputDate+" "+StringFunction.getNow()+"')");
			}
		}else if("RiskFreeType".equals(sObjectType)){
			//插入信息到FLOW_OBJECT
			Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, " +
					" PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) " +
					" values ('"+sObjectType+"','"+sObjectNo+"','030010','"+sApplyType+"','RiskFreeFlow'," +
					" '风险预警审批流程  ','0010','待提交 ','"+user.OrgID+"','"+user.BelongOrgName+"','"+user.UserID+"', " +
					" '"+user.UserName+"','"+sInputDate+"'," +
					" '"+sInputDate+" "+StringFunction.getNow()+"','"+user.UserID+"','"+user.UserName+"','"+user.OrgID+"','"+user.BelongOrgName+"') ");
			//插入信息到FLOW_TASK
			Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, " +
					" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime) " +
					" values ('"+sSerialNo+"','"+sObjectType+"','"+sObjectNo+"','030010','"+sApplyType+"', " +
					" 'RiskFreeFlow','风险预警审批流程','0010','待提交','"+user.OrgID+"','"+user.UserID+"', " +
					" '"+user.UserName+"','"+user.BelongOrgName+"','"+sInputDate+" "+StringFunction.getNow()+"','"+sInputDate+" "+StringFunction.getNow()+"')");
		}
		
		// sError is never reassigned, so callers receive "" whether or not rows were inserted.
		return sError;
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal; here it is applied
	 * to ObjectNo only, and a null input is returned as null.
	 */
	private static String quoteLiteral(String s){
		return s == null ? null : s.replace("'", "''");
	}
}
