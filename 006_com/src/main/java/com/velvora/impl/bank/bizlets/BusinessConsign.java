/*
 * Reassigns a set of flow tasks to one user. The @-separated Serialno list becomes an SQL IN list,
 * and each listed task gets the new userid and the name from getUserName. The change is committed
 * before returning "".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class BusinessConsign extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		  String sSerialno = (String)this.getAttribute("Serialno");
		  String sUserID = (String)this.getAttribute("UserID");
		  
		  String sSql = "";
		  // The list starts with '' so the IN clause is never empty. For example, "A@B" becomes
		  // '','A','B'.
		  String sSerialNos = "''";
		  if(sSerialno == null) sSerialno = "";
		  if(sUserID == null) sUserID = "";
		  sUserID = sUserID.replace("'", "''");
		  
		  String[] str = sSerialno.split("@");
		  for(int i = 0; i < str.length; i++)
		  {
			  sSerialNos += ",'" + str[i].replace("'", "''") + "'" ;
		  }
		  sSql = "update flow_task set userid='" + sUserID + "',username=getUserName('" + sUserID + "') "+
		   		  "where serialno in (" + sSerialNos +")";
		  Sqlca.executeSQL(sSql);			
		 // The commit goes straight to the connection, so the reassignment is already committed
		 // when run returns.
		 Sqlca.conn.commit();
		  
		return "";
	}

}
