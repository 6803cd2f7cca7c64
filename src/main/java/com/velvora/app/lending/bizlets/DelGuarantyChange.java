/*
 * Callback for a guaranty change approval flow: Type sets the change log's status. "Apply" sets
 * 20, "Cancle" deletes the log row, "ApprovePass" sets 30 and copies the changed values into
 * GUARANTY_INFO, and "ApproveFail" sets 40. Everything runs in one transaction committed at the
 * end. Any other Type changes nothing but still returns "S".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 担保变更审批回调
 * @param Type-Cancle/Apply/ApprovePass/ApproveFail
 * @param SerialNo-GUARANTY_CHANGE_LOG.SerialNo
 * @param Guaranty.GuarantyID
 */

public class DelGuarantyChange extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo = escapeSql(DataConvert.toString((String)this.getAttribute("SerialNo")));
		// Type only takes part in equality checks and is never placed in SQL, so it is not
		// escaped.
		String sType  = DataConvert.toString((String)this.getAttribute("Type"));
		String sGuarantyID = escapeSql(DataConvert.toString((String)this.getAttribute("GuarantyID")));

		Sqlca.conn.setAutoCommit(false);
		//成功发起担保变更流程
		if("Apply".equals(sType)){
			Sqlca.executeSQL("update GUARANTY_CHANGE_LOG set ChangeStatus = '20' where serialno = '"+sSerialNo+"'");
		}
		//撤销担保变更流程
		if("Cancle".equals(sType)){
			Sqlca.executeSQL("delete from GUARANTY_CHANGE_LOG where serialno = '"+sSerialNo+"'");
		}
		//担保变更申请流程通过
		if("ApprovePass".equals(sType)){
			Sqlca.executeSQL("update GUARANTY_CHANGE_LOG set ChangeStatus = '30' where serialno = '"+sSerialNo+"'");
			
			//更新担保
			String sWhereCase = " where serialno = '"+sSerialNo+"' ";
			String sGuarantyCase = " where GuarantyID = '"+sGuarantyID+"'";
			//拼写
			Sqlca.executeSQL(formatUpdate(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'GCL_GI' and IsInUse = '1'"), "GUARANTY_CHANGE_LOG", "GUARANTY_INFO", sWhereCase, sGuarantyCase));
			
		}
		//担保变更流程失败
		if("ApproveFail".equals(sType)){
			Sqlca.executeSQL("update GUARANTY_CHANGE_LOG set ChangeStatus = '40' where serialno = '"+sSerialNo+"'");
		}
		
		// Commits whichever branch ran. Auto-commit is not switched back on here.
		Sqlca.conn.commit();
		return "S";
	}
	
	private static String escapeSql(String s){
		return s == null ? s : s.replace("'", "''");
	}
	
	/**
	 * 拼写 
	 * @param groupInfo
	 * @param sTableName
	 * @param sTarget
	 * @param sCase
	 * @param sTargetCase
	 * @return
	 */
	private static  String  formatUpdate(String[][] groupInfo,String sTableName,String sTarget,String sCase,String sTargetCase){
		String sql = "";
		String sqlTarget = "";
		String sqlSource = "";
		// Column 0 of each pair is a target column and column 1 is a source column, kept in the
		// same order.
		for(int i=0;i<groupInfo.length;i++){
			sqlTarget += ","+groupInfo[i][0];
			sqlSource += ","+groupInfo[i][1];
		}
		// Removes the leading comma. For pairs (A,X),(B,Y) the result is "update GUARANTY_INFO set
		// (A,B)=( select X,Y from GUARANTY_CHANGE_LOG where ...) where GuarantyID = ..."; with no
		// pairs both lists stay empty.
		if(sqlTarget.length()>1) sqlTarget = sqlTarget.substring(1);
		if(sqlSource.length()>1) sqlSource = sqlSource.substring(1);
		sql = "update "+sTarget+" set ("+sqlTarget+")=( select "+
					sqlSource+" from "+sTableName+" "+sCase+") "+sTargetCase;
		return sql;
	}
}
