/*
 * Closes the anti-fraud review for an application. It sets to status '2' every finished task that
 * is still at status '0' or '1', and every detail row that belongs to those tasks, stamping each
 * with the final time and user. It always returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateAntiFraudResult extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sObjectNo = (String)this.getAttribute("ObjectNo");//申请流水号
		String sObjectType = (String)this.getAttribute("ObjectType");//流程类别
		String sUserID = (String)this.getAttribute("UserID");
		//处理参数为空的情况
		if(sObjectType==null) sObjectType="CBCreditApply";
		if(sUserID==null) sUserID="";
		sObjectNo = escapeSql(sObjectNo);
		sObjectType = escapeSql(sObjectType);
		sUserID = escapeSql(sUserID);
		
		String sSql1 = "UPDATE  ANTIFRAUD_TASK AT "+
					" SET AT.STATUS = '2',"+
					"AT.FINALTIME = '"+StringFunction.getToday()+ " " +StringFunction.getNow()+"',"+
					"AT.FINALUSERID ='"+sUserID+"'"+
					" WHERE AT.ObjectType ='"+sObjectType+"'"+
					" AND AT.ObjectNo ='"+sObjectNo+"'"+
					" AND AT.Status in ('1','0')"+
					" AND AT.TASKENDTIME IS NOT NULL";
		
		// The detail rows are selected through a subquery on the task table, which uses the same
		// status filter as the task update.
		String sSql2 = "UPDATE  ANTIFRAUD_INFO AI "+
					"  SET AI.STATUS = '2',"+
					"AI.FINALTIME = '"+StringFunction.getToday()+ " " +StringFunction.getNow()+"',"+
					"AI.FINALUSERID ='"+sUserID+"'"+
					" where AI.RELATASKNO IN (SELECT SERIALNO FROM ANTIFRAUD_TASK AT"+
					" WHERE AT.ObjectType ='"+sObjectType+"'"+
					" AND AT.ObjectNo ='"+sObjectNo+"'"+
					" AND AT.Status in ('1','0')"+
					" AND AT.TASKENDTIME IS NOT NULL)";
		
		
		//完成主任务时处理反欺诈任务表和反欺诈详情表
		Sqlca.executeSQL(sSql2);
		// This runs after the detail update. Running it first would move the tasks to '2', and the
		// subquery's Status in ('1','0') test would then match no detail rows.
		Sqlca.executeSQL(sSql1);
		return "1";
	}

	private static String escapeSql(String sValue) {
		if(sValue==null) return null;
		return sValue.replace("'", "''");
	}

}
