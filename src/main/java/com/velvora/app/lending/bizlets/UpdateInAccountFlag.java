/*
 * Sets a caller-chosen flag column to '1' in a caller-chosen table. PAMS_ASSET_INFO rows are
 * matched by SerialNo and every other table by BillNo. Table and column names must match
 * identifier patterns before they are spliced into SQL, and the object number has single quotes
 * doubled.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
* 分别通过对象编号，表名，字段名修改入账标识
* 
* @param  sObjectNo
* @param  sTabName
* @param  sColName
*/		
public class UpdateInAccountFlag extends Bizlet 
{
	/**
	 * @param sObjectNo    业务(网签)编号
	 * @param sTabName     表名
	 * @param sColName     字段名
	 */
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectNo = (String)this.getAttribute("ObjectNo");   	
		String sTabName = (String)this.getAttribute("TabName");  //修改入账表名   	
		String sColName = (String)this.getAttribute("ColName"); //更改入账标志字段名(也有可能是处理状态字段名)   	
		
		if(sTabName == null) sTabName = "";
		if(sColName == null) sColName = "";
		// For example, "PAMS_ASSET_INFO" passes, while "a b" or "" throws. Dots are allowed only
		// in the table name, so schema.table passes but a dotted column does not.
		if(!sTabName.matches("[A-Za-z_][A-Za-z0-9_.]*") || !sColName.matches("[A-Za-z_][A-Za-z0-9_]*"))
			throw new Exception("Invalid table or column name");
		if(sObjectNo != null) sObjectNo = sObjectNo.replace("'", "''");
		
		//根据不同的表名修改入账标志
		if("PAMS_ASSET_INFO".equalsIgnoreCase(sTabName))
		{
			Sqlca.executeSQL("update "+sTabName+" set "+sColName+"='1' where SerialNo = '"+sObjectNo+"'");
		}
		else
			Sqlca.executeSQL("update "+sTabName+" set "+sColName+"='1' where BillNo = '"+sObjectNo+"'");
		
		return "success";
	}
}
