/*
 * Records one check entry. It reads the object type, object number, task serial, title, user and
 * content from the bizlet attributes, draws a new CHECKNO and inserts a single Check_DATA row
 * stamped with the current date and time and FROMTYPE '1', then returns "Commit".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class AddCheckTellList extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		String sSerialNo= (String)this.getAttribute("SerialNo");
		String sCheckTitle = (String)this.getAttribute("CheckTitle");//检查标题
		String sUserID = (String)this.getAttribute("UserID");//用户ID
		String sCheckContent = (String)this.getAttribute("CheckContent");//备注
		String sRemark = "";
		String sExOpinionType = "";
		String sInputTime = StringFunction.getToday()+" "+StringFunction.getNow();
		
		// A fresh CHECKNO is drawn on every call, so sending the same inputs twice adds a second
		// row rather than updating the first.
		String		sCheckNo = DBFunction.getSerialNo("Check_DATA","CHECKNO",Sqlca);		
		String sSql = "insert into Check_DATA(CHECKNO,OBJECTTYPE,OBJECTNO,taskno,CheckTitle,INPUTUSER,CHECKCONTENT,INPUTTIME,FROMTYPE) "+
					 " values('"+sCheckNo+"','"+esc(sObjectType)+"','"+esc(sObjectNo)+"','"+esc(sSerialNo)+"','"+esc(sCheckTitle)+"','"+esc(sUserID)+"','"+esc(sCheckContent)+"','"+sInputTime+"','1')";
		Sqlca.executeSQL(sSql);	
		
		return "Commit";
	}

	private static String esc(String s)
	{
		// Doubles each single quote so a value stays inside its SQL literal, e.g. O'Neil becomes
		// O''Neil; null stays null and is concatenated as the text null.
		return s == null ? null : s.replace("'", "''");
	}
}
