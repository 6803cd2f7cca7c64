/*
 * Sets a caller-chosen column to '1' in a caller-chosen table and returns "success". For
 * PAMS_ASSET_INFO the row is found by SerialNo; for any other table it is found by BillNo.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateInAccountFlag extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sTabName = (String)this.getAttribute("TabName");
		String sColName = (String)this.getAttribute("ColName");
		if(sTabName==null)	sTabName="";
		if(sColName==null)	sColName="";
		// Table and column names go into the SQL text unquoted, so they may hold only word
		// characters, with one optional prefix such as "X.Y". A missing name becomes "" and fails
		// this check.
		if(!sTabName.matches("\\w+(\\.\\w+)?") || !sColName.matches("\\w+"))
			throw new Exception("Invalid table or column name");
		// String.valueOf turns a null ObjectNo into the text "null". Doubling quotes keeps the key
		// inside its literal.
		String sKey = String.valueOf(sObjectNo).replace("'", "''");
		if("PAMS_ASSET_INFO".equalsIgnoreCase(sTabName))
			Sqlca.executeSQL("update "+sTabName+" set "+sColName+"='1' where SerialNo = '"+sKey+"'");
		else
			Sqlca.executeSQL("update "+sTabName+" set "+sColName+"='1' where BillNo = '"+sKey+"'");
		return "success";
	}

}
