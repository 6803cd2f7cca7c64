/*
 * Deletes the territorial_sms rows listed "@"-separated in the SerialNo attribute, along with the
 * customerpay_message rows they point to, and commits both deletes together.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class BatchDeleteTerritorialSms extends Bizlet {

	//主方法
	public Object run(Transaction Sqlca) throws Exception
	{
		//业务参数
		String serialno = (String)this.getAttribute("SerialNo");
		if(serialno == null) serialno = "";
		String tempsno[]=(String[])null;
		tempsno = serialno.split("@");
		//加入事务
		Sqlca.conn.setAutoCommit(false);
		// The same quoting applies here: "a@b" becomes "'','a','b'", with embedded single quotes
		// doubled.
		String serialNos="''";
		for(int i=0;i<tempsno.length;i++){
				String str=tempsno[i].replace("'", "''");//转义单引号
				serialNos=serialNos+",'"+str+"'";
			}

		//删除数据值，同时删除对应的外键表
		 String temp_Sql = "delete from customerpay_message where serialno in (select sms_serialno from  territorial_sms where SerialNo in (" + serialNos + "))";//键值
		 // The messages must go first, because their lookup reads sms_serialno from the
		 // territorial_sms rows that the next statement removes.
		 Sqlca.executeSQL(temp_Sql);
		 String temp_Sql_2 = "delete  from  territorial_sms  where  SerialNo in (" + serialNos + ")";
		 Sqlca.executeSQL(temp_Sql_2);

		Sqlca.conn.commit();
		return "Success";
	}

}
