/*
 * Force-commits a workflow task by cloning it to a new handler. A fresh FLOW_TASK serial number is
 * drawn, and the old task's row is copied under that number with the given user and organisation.
 * Then the old task is closed with the operator recorded, and the other tasks in its group are
 * flagged. The method always returns "Commit".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 强制发起提交
 */
public class ForceDistribute extends Bizlet
{
	private static String sqlText(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception
	{
		//获取变量值
		String sSerialNoOld = (String) this.getAttribute("SerialNo");
		String sUserIDOld = (String) this.getAttribute("UserID");
		String sUserNameOld = (String) this.getAttribute("UserName");
		String sOrgIDOld = (String) this.getAttribute("OrgID");
		String sOrgNameOld = (String) this.getAttribute("OrgName");
		String sOpeUserIDOld = (String) this.getAttribute("OpeUserID");
		
		String sNewSerialNo = "";

		// DBFunction.getSerialNo supplies the new task key before any insert uses it.
		sNewSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);	
		String sToday = StringFunction.getToday() ;	
		String sNow = StringFunction.getNow() ;
		// Date and time joined by a space form both the new task's BeginTime and the old task's
		// EndTime, so the two share one timestamp.
		String sNowTime = sToday+" "+sNow;
		
		//复制一条纪录进去
		Sqlca.executeSQL("insert into FLOW_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,RELATIVESERIALNO,FLOWNO,FLOWNAME,PHASENO,PHASENAME,PHASETYPE,APPLYTYPE,USERID,USERNAME,ORGID,ORGNAME,BEGINTIME,ENDTIME,PHASECHOICE,PHASEACTION,PHASEOPINION,PHASEOPINION1,PHASEOPINION2,PHASEOPINION3,PHASEOPINION4,CHECKLISTRESULT,AUTODECISION,RISKSCANRESULT,STANDARDTIME1,STANDARDTIME2,COSTLOB) "+
						" select '"+sqlText(sNewSerialNo)+"',OBJECTNO,OBJECTTYPE,'"+sqlText(sSerialNoOld)+"',FLOWNO,FLOWNAME,PHASENO,PHASENAME,PHASETYPE,APPLYTYPE,'"+sqlText(sUserIDOld)+"','"+sqlText(sUserNameOld)+"','"+sqlText(sOrgIDOld)+"','"+sqlText(sOrgNameOld)+"','"+sNowTime+"',null,null,null,null,null,null,null,null,null,null,null,STANDARDTIME1,STANDARDTIME2,COSTLOB"+
						" from FLOW_TASK where SerialNo='"+sqlText(sSerialNoOld)+"'");
		
		//结束原任务并记录强制提交人
		Sqlca.executeSQL(" update FLOW_TASK set EndTime='"+sNowTime+"',PhaseAction='Force Commit By "+sqlText(sOpeUserIDOld)+"' "+
				" where SerialNo='"+sqlText(sSerialNoOld)+"'");
		
		//标记同一关联流水下的其他任务，表示已经强制提交
		Sqlca.executeSQL(" update FLOW_TASK set PhaseOpinion4='N'  where RelativeSerialNo = (select RelativeSerialNo from FLOW_TASK where SerialNo='"+sqlText(sSerialNoOld)+"') "+
				" and SerialNo <> '"+sqlText(sSerialNoOld)+"'");
		
		return "Commit";
	}
}
