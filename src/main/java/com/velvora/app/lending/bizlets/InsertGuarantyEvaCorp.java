/*
 * Creates or soft-deletes valuation records for a collateral item in RCS_EVALUATION_INFO. Type
 * "01" inserts a row with a generated ID_Evaluation, Evaluate_Type '02', the user as both creator
 * and updater, and IS_Deleted 'N'. Type "02" sets IS_Deleted to 'Y' on the row named by
 * ID_Evaluation.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
* 新增删除企业担保品评估信息
* @param GuarantyID 担保品编号
* @param UserID 用户ID
* @param Type 01--新增 02--删除
* @param ID_Evaluation 评估信息流水号（删除时用）
*/

public class InsertGuarantyEvaCorp extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception 
	{   
		String sReturnValue = "";
		String sGuarantyID = (String) this.getAttribute("GuarantyID");
		String sUserID = (String) this.getAttribute("UserID");
		String sType = (String) this.getAttribute("Type");
		String sID_Evaluation = (String) this.getAttribute("ID_Evaluation");
		if(sGuarantyID==null) sGuarantyID="";
		if(sUserID==null) sUserID="";
		if(sType==null) sType="";
		if(sID_Evaluation==null) sID_Evaluation="";
		// Type is not escaped because it is only compared, never written into SQL.
		sGuarantyID = escapeSql(sGuarantyID);
		sUserID = escapeSql(sUserID);
		sID_Evaluation = escapeSql(sID_Evaluation);
		
		// The two checks are independent. Any other Type, including a missing one, runs no SQL and
		// returns an empty string.
		if("01".equals(sType)){
			Sqlca.executeSQL("INSERT INTO RCS_EVALUATION_INFO(ID_Evaluation,GuarantyID,Evaluate_Type,"
				+ "Created_By,Created_Date,UPDATED_BY,Updated_Date,IS_Deleted) "
				+" VALUES('"+DBKeyHelp.getSerialNo("RCS_EVALUATION_INFO", "ID_Evaluation", Sqlca)+"'"
				+",'"+sGuarantyID+"','02'"
				+",'"+sUserID+"',CONVERTODATE('"+StringFunction.getTodayNow()+"')"
				+",'"+sUserID+"',CONVERTODATE('"+StringFunction.getTodayNow()+"'),'N')");
			sReturnValue="NEW_SUCCESS";
		}
		
		if("02".equals(sType)){
			// The update does not check that a row matched, so an unknown or empty ID_Evaluation
			// still returns DELETE_SUCCESS.
			Sqlca.executeSQL("update RCS_EVALUATION_INFO set IS_Deleted='Y' where ID_Evaluation ='"+sID_Evaluation+"'");
			sReturnValue="DELETE_SUCCESS";
		}
		
		return sReturnValue;
	}

	//单引号转义，防止拼接SQL时被截断或注入
	private static String escapeSql(String value) {
		// Doubles each single quote so it stays literal inside a quoted SQL string, e.g. O'Neil
		// becomes O''Neil. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
