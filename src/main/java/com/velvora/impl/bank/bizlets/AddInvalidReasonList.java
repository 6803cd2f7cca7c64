/*
 * Records an invalidation note. It reads the object type, object number, task serial, user,
 * content and invalid reason from the attributes, draws a new CHECKNO and inserts one Check_DATA
 * row stamped with the current date and time, FROMTYPE '0' and the reason, then returns "Commit".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class AddInvalidReasonList extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		String sSerialNo= (String)this.getAttribute("SerialNo");
		String sCheckTitle = (String)this.getAttribute("CheckTitle");//检查标题
		String sUserID = (String)this.getAttribute("UserID");//用户ID
		String sCheckContent = (String)this.getAttribute("CheckContent");//备注
		String sInvalidReason = (String)this.getAttribute("InvalidReason");
		String sRemark = "";
		String sExOpinionType = "";
		String sInputTime = StringFunction.getToday()+" "+StringFunction.getNow();
		
		// A fresh CHECKNO is drawn on each call, so the same inputs sent twice produce two rows.
		String		sCheckNo = DBFunction.getSerialNo("Check_DATA","CHECKNO",Sqlca);		
		String sSql = "insert into Check_DATA(CHECKNO,OBJECTTYPE,OBJECTNO,taskno,INPUTUSER,CHECKCONTENT,INPUTTIME,FROMTYPE,InvalidReason) "+
					 " values('"+sCheckNo+"','"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sSerialNo)+"','"+escapeSql(sUserID)+"','"+escapeSql(sCheckContent)+"','"+sInputTime+"','0','"+escapeSql(sInvalidReason)+"')";
		Sqlca.executeSQL(sSql);	
		
		return "Commit";
	}

	private static String escapeSql(String sValue)
	{
		// Doubling single quotes keeps a value such as a'b inside its literal as a''b; null stays
		// null and is concatenated as the text null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
