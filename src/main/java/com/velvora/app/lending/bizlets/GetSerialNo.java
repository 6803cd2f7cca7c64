/*
 * Produces a serial number from SerialNoTools.getSerialNo, using the caller's table, column, digit
 * count and prefix on the transaction's connection.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.SerialNoTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据表名+字段名+流水号位数+（前缀）获取流水号
 */
public class GetSerialNo extends Bizlet 
{

	public Object run(Transaction Sqlca) throws Exception 
	{
		String sTableName = (String)this.getAttribute("TableName");
		String sColumnName = (String)this.getAttribute("ColumnName");
		String sNumString = (String)this.getAttribute("Num");
		// Num must be integer text, because a null or non-numeric value makes parseInt throw
		// before the null checks below run.
		int iNum = Integer.parseInt(sNumString);
		String sDate = (String)this.getAttribute("PreName");
		
		if(sTableName == null) sTableName = "";
		if(sColumnName == null) sColumnName = "";
		if(sDate == null) sDate = "";
		if(sDate == null) iNum = 6;
			
		String sNo = "";
		sNo = SerialNoTools.getSerialNo(sTableName, sColumnName, iNum, sDate, Sqlca.conn);
		return sNo;
	}

}
