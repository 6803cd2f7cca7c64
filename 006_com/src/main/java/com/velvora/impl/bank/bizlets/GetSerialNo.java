/*
 * Produces the next serial number for a given table and column through DBFunction.getSerialNo,
 * choosing among three overloads by which optional attributes were supplied; missing format and
 * prefix are treated as empty strings.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获得流水号，允许前缀
 */

public class GetSerialNo extends Bizlet{

	/**
	 * 返回自动生成的流水号
	 * 属性 TableName 对应SERIALNO列所在的表名
	 * 属性 ColumnName 对应SERIALNO列所在的列名
	 * 属性 SerialNoFormate 自生生成SERIALNO的格式
	 * 属性 Prefix 生成SERIALNO的前缀
	 * @param Sqlca 数据库的连接参数
	 */

	public Object run(Transaction Sqlca) throws Exception{
		
		String sTableName = (String)this.getAttribute("TableName");
		String sColumnName = (String)this.getAttribute("ColumnName");
		String sSerialNoFormate = (String)this.getAttribute("SerialNoFormate");
		String sPrefix =  (String)this.getAttribute("Prefix");
		if(sSerialNoFormate == null) sSerialNoFormate ="";
		if (sPrefix ==null) sPrefix = "";
		String sReturn = "";
		// A non-empty SerialNoFormate takes priority and Prefix is then ignored; Prefix is used
		// only when no format is given, and with neither the plain table-and-column overload is
		// called.
		if(sSerialNoFormate.equals("")) {
			if(sPrefix.equals("")){
				sReturn = DBFunction.getSerialNo(sTableName,sColumnName,Sqlca);
			}else{
				sReturn = DBFunction.getSerialNo(sTableName,sColumnName,sPrefix,Sqlca);
			}
		}else{
			sReturn = DBFunction.getSerialNo(sTableName,sColumnName,sSerialNoFormate,Sqlca);
		}
		return sReturn;
	}
}
