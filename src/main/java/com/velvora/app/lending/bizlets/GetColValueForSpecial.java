/*
 * Returns the value of ColName from TableName in a row where that column equals Condition, or an
 * empty string when no row is found. Table and column names may contain only letters, digits,
 * underscore and dot; otherwise an Exception is thrown before any query runs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetColValueForSpecial extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception{
		// 参数列表
		String sTableName = (String) this.getAttribute("TableName");
		String sColName = (String) this.getAttribute("ColName");
		String sCondition = (String) this.getAttribute("Condition");
		String sSql = null;
		if(sTableName == null || !sTableName.matches("[A-Za-z0-9_.]+")
			|| sColName == null || !sColName.matches("[A-Za-z0-9_.]+"))
			throw new Exception("Invalid table or column name");
		// A null Condition stays null and is concatenated as the text null, so the query compares
		// the column against 'null'.
		if(sCondition != null) sCondition = sCondition.replace("'", "''");
		
		sSql = "SELECT " + sColName + " FROM " + sTableName + " WHERE " + sColName + " = '" + sCondition + "'";
		System.out.println("------------" + sSql);
		
		sColName = Sqlca.getString(sSql);
		if(sColName == null) sColName = "";
		return sColName;
	}
}
