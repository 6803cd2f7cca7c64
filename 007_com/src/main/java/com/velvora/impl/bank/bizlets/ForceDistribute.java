/*
 * Force-commits a workflow task. It copies the task named by SerialNo into a new FLOW_TASK row for
 * the given user and organisation, marks the original task as ended by the operating user, and
 * sets PhaseOpinion4 = 'N' on the other tasks that share the original's RelativeSerialNo. All
 * three statements run on the same Transaction, and the method returns the text Commit.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 强制提交类，提交当前任务并生成后续任务，将同批次的其他任务作废
 */
public class ForceDistribute extends Bizlet {
		
	public Object run(Transaction Sqlca) throws Exception{
		String sSerialNo = quoteEscape((String) this.getAttribute("SerialNo"));//流水号
		String sUserID = quoteEscape((String) this.getAttribute("UserID"));//后续节点处理人
		String sUserName = quoteEscape((String) this.getAttribute("UserName"));
		String sOrgID = quoteEscape((String) this.getAttribute("OrgID"));
		String sOrgName = quoteEscape((String) this.getAttribute("OrgName"));
		String sOpeUserID = quoteEscape((String) this.getAttribute("OpeUserID"));//操作用户
		String sSql = "";
		
		// The new row's key is drawn from the FLOW_TASK SerialNo sequence before any write, so the
		// insert below can embed it as a literal.
		String sNewTasNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		String sToday = StringFunction.getToday();
		String sNow = StringFunction.getNow();
		// One timestamp is used for both statements, so the new task's BeginTime equals the old
		// task's EndTime.
		String sTime = sToday+" "+sNow;
		//后续的模拟节点		
		sSql = "insert into FLOW_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,RELATIVESERIALNO,FLOWNO,FLOWNAME,PHASENO,PHASENAME,PHASETYPE,APPLYTYPE,"
			+ "USERID,USERNAME,ORGID,ORGNAME,BEGINTIME,ENDTIME,PHASECHOICE,PHASEACTION,PHASEOPINION,PHASEOPINION1,"
			+ "PHASEOPINION2,PHASEOPINION3,PHASEOPINION4,CHECKLISTRESULT,AUTODECISION,RISKSCANRESULT,STANDARDTIME1,STANDARDTIME2,COSTLOB) "
			+ " select '"+sNewTasNo+"',OBJECTNO,OBJECTTYPE,'"+sSerialNo+"',FLOWNO,FLOWNAME,PHASENO,PHASENAME,PHASETYPE,APPLYTYPE,"
			+ "'"+sUserID+"','"+sUserName+"','"+sOrgID+"','"+sOrgName+"','"+sTime+"',null,null,null,null,null,"
			+ "null,null,null,null,null,null,STANDARDTIME1,STANDARDTIME2,COSTLOB from FLOW_TASK where SerialNo='"+sSerialNo+"'";
		Sqlca.executeSQL(sSql);
		
		sSql = " update FLOW_TASK set EndTime='"+sTime+"',PhaseAction='Force Commit By "+sOpeUserID+"' "
			 + " where SerialNo='"+sSerialNo+"'";
		Sqlca.executeSQL(sSql);
		
		// The subquery takes the current task's RelativeSerialNo. The new task points at the
		// current SerialNo instead, so it is flagged only when those two values are equal.
		sSql = " update FLOW_TASK set PhaseOpinion4='N'  where RelativeSerialNo = (select RelativeSerialNo from FLOW_TASK where SerialNo='"+sSerialNo+"') "
			 + " and SerialNo <> '"+sSerialNo+"'";
		Sqlca.executeSQL(sSql);		
		
		return "Commit";
	}

	/**
	 * Doubles single quotes so a value fits inside a quoted SQL literal, for example a'b becomes
	 * a''b; null is returned as null.
	 */
	private static String quoteEscape(String s) {
		return s == null ? null : s.replace("'", "''");
	}
		
}
