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
		
		sSql = "SELECT " + sColName + " FROM " + sTableName + " WHERE " + sColName + " = '" + sCondition + "'";
		System.out.println("------------" + sSql);
		
		sColName = Sqlca.getString(sSql);
		if(sColName == null) sColName = "";
		return sColName;
	}
}
