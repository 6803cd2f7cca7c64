/*
 * Sets every passed ("Y") cklst_data item for the given ObjectType and ObjectNo back to "N",
 * treating missing attributes as empty strings, and returns "SUCCESS". Rows already "N" or
 * otherwise valued are left unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckDataListiDentical extends Bizlet{
	/**
	 *将资料清单中已检查通过的项重置为未通过
	*/
	public Object run(Transaction Sqlca) throws Exception{
		
		String sObjectType=(String)this.getAttribute("ObjectType");
		String sObjectNo=(String)this.getAttribute("ObjectNo");
		if(sObjectType==null) sObjectType="";
		if(sObjectNo==null) sObjectNo="";
		
		Sqlca.executeSQL(new SqlObject("update cklst_data set CheckResult='N' where CheckResult='Y' and ObjectType=:ObjectType " 
				+ " and ObjectNo=:ObjectNo")
				.setParameter("ObjectType", sObjectType).setParameter("ObjectNo", sObjectNo));
		
		return "SUCCESS";
	}
}
