/*
 * Closes the anti-fraud review for an application. Each finished task (TASKENDTIME set) still in
 * status '0' or '1', and the info rows linked to those tasks, move to status '2'. Each also gets
 * the final user and a timestamp made of today's date and the current time.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 反欺诈任务结果更新
 *
 */
public class UpdateAntiFraudResult extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectno = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sUserID = (String)this.getAttribute("UserID");
		// A missing object type defaults to "CBCreditApply".
		if(sObjectType==null) sObjectType="CBCreditApply";
		if(sUserID==null) sUserID="";
		sObjectno = escapeSql(sObjectno);
		sObjectType = escapeSql(sObjectType);
		sUserID = escapeSql(sUserID);
		String sSql="UPDATE  ANTIFRAUD_TASK AT  SET AT.STATUS = '2',AT.FINALTIME = '"+StringFunction.getToday()+" "+StringFunction.getNow()
				+"',AT.FINALUSERID ='"+sUserID+"' WHERE AT.ObjectType ='"+sObjectType+"' AND AT.ObjectNo ='"+sObjectno+"'" +
						" AND AT.Status in ('1','0') " +
						" AND AT.TASKENDTIME IS NOT NULL";
		String sSql2="UPDATE  ANTIFRAUD_INFO AI   SET AI.STATUS = '2',AI.FINALTIME = '"+StringFunction.getToday()+" "+StringFunction.getNow()
				+"',AI.FINALUSERID ='"+sUserID+"' where AI.RELATASKNO IN (SELECT SERIALNO FROM ANTIFRAUD_TASK AT WHERE AT.ObjectType ='"+sObjectType+"' AND AT.ObjectNo ='"+sObjectno+"' " +
						" AND AT.Status in ('1','0') " +
						" AND AT.TASKENDTIME IS NOT NULL)";
		// The info update must run first: its subquery selects tasks still in status '0' or '1',
		// which the task update below moves to '2', so swapping the order would leave the info
		// rows unchanged.
		Sqlca.executeSQL(sSql2);
		Sqlca.executeSQL(sSql);
		// "1" is returned whether or not any rows matched.
		return "1";
	}

	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
