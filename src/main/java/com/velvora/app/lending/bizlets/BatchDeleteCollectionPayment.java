/*
 * Deletes the COLLECTION_SZS rows whose serial numbers arrive "@"-separated in the SerialNo
 * attribute, using one statement committed at the end.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class BatchDeleteCollectionPayment extends Bizlet {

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
		// The list starts with '' so it is never empty: "a@b" builds "'','a','b'". Any single
		// quote inside a number is doubled so it stays within its literal.
		String serialNos="''";
		for(int i=0;i<tempsno.length;i++){
				String str=tempsno[i].replace("'", "''");//转义单引号
				serialNos=serialNos+",'"+str+"'";
			}

		//删除选中的数据
		 String temp_Sql = "delete from COLLECTION_SZS where serialno in (select SERIALNO from  COLLECTION_SZS where SerialNo in (" + serialNos + "))";//键值
		 Sqlca.executeSQL(temp_Sql);
		 
		Sqlca.conn.commit();
		return "Success";
	}

}
