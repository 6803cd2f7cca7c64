/*
 * Inserts one QUESTION_RECORD row for an object. The SerialNo comes from DBKeyHelp and the other
 * columns from the request attributes. Unlike the other fields, the serial number is never taken
 * from the caller. The method returns "true" once executeSQL completes.
 */
package com.velvora.app.Financial;

import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertQuestionRecord extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		//加载将要插入的数据
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sInputUserID = (String) this.getAttribute("InputUserID");
		String sInputOrgID = (String) this.getAttribute("InputOrgID");
		String sInputDate = (String) this.getAttribute("InputDate");
		String sUpdateUserID = (String) this.getAttribute("UpdateUserID");
		String sUpdateDate = (String) this.getAttribute("UpdateDate");
		String sOperatepoint = (String) this.getAttribute("Operatepoint");
		// A new key is drawn on every call, so calling twice for the same object adds two records.
		String sSerialNo = DBKeyHelp.getSerialNo("Question_Record","SerialNo",Sqlca);
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sInputUserID == null) sInputUserID = "";
		if(sInputOrgID == null) sInputOrgID = "";
		if(sInputDate == null) sInputDate = "";
		if(sUpdateUserID == null) sUpdateUserID = "";
		if(sSerialNo == null) sSerialNo = "";
		if(sUpdateDate == null) sUpdateDate = "";
		if(sOperatepoint == null) sOperatepoint = "";
		// The result is fixed before the insert. Only an exception from executeSQL keeps "true"
		// from being returned.
		String sReturn = "true";
		String sSql = null;
		sSql= " insert into QUESTION_RECORD (SerialNo,ObjectType,ObjectNo,InputUserID,InputOrgID,InputDate,UpdateUserID,UpdateDate,Operatepoint)" +
			  " values ('"+escapeQuotes(sSerialNo)+"','"+escapeQuotes(sObjectType)+"','"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(sInputUserID)+"','"+escapeQuotes(sInputOrgID)+"','"+escapeQuotes(sInputDate)+"','"+escapeQuotes(sUpdateUserID)+"','"+escapeQuotes(sUpdateDate)+"',"+
			  "'"+escapeQuotes(sOperatepoint)+"')";
        Sqlca.executeSQL(sSql);
        return sReturn;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
