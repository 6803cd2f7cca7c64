/*
 * Counts the rows in a named table whose column equals a given value and logs when there are none.
 * It always returns "true", so callers get no signal about whether the value exists.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.pingan.bfts.bftscore.client.log.Log;

/**
 * Title:  验证信息是否存在。根据表名（TableName）、字段名（ColName）和字段值（ColValues）查询。
 * 不存在时记录日志；不做任何业务逻辑操作，始终返回true
 */
public class TableValuesIsExists extends Bizlet
{
	public String run(Transaction Sqlca) throws Exception {
		String sTableName = (String)this.getAttribute("TableName");
		String sColName = (String)this.getAttribute("ColName");
		String sColValues = (String)this.getAttribute("ColValues");
		if(!isIdentifier(sTableName) || !isIdentifier(sColName)){
			throw new Exception("TableName or ColName is invalid");
		}
		// A null value is not escaped and is concatenated as the text null, so the query compares
		// against 'null'.
		if(sColValues != null){
			sColValues = sColValues.replace("'", "''");
		}
		String sSql = "select count(*) as cnt from "+sTableName+" where "+sColName+" = '"+sColValues+"' ";
		double cnt = Sqlca.getDouble(sSql);
		if(cnt == 0){//数据不存在
			Log.info("信息不存在! 查询语句："+sSql);
		}
		return "true";
	}

	/**
	 * Accepts a letter or underscore followed by letters, digits, _, $ or #, with one optional
	 * dotted qualifier, e.g. CL.CL_INFO passes while "a b" fails.
	 */
	private static boolean isIdentifier(String sName) {
		return sName != null && sName.matches("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?");
	}
	
}
