/*
 * Maps an object serial to its credit application serial through apply_relative, and falls back to
 * the input itself.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 1.获取最终的贷款申请的流水号   
 * 参数：ObjectNo 
 */
public class GetRelativeBASerialno extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectNo =DataConvert.toString((String)this.getAttribute("ObjectNo"));//流水号
		String  sApplySerialNo="";
		sApplySerialNo=DataConvert.toString(Sqlca.getString("select objectno from apply_relative where serialno = '"+escapeSql(sObjectNo)+"' and objecttype = 'CBCreditApply'"));
		// When no CBCreditApply link is found, the input serial is returned unchanged, so callers
		// get a serial to work with either way.
		if("".equals(sApplySerialNo))
			return sObjectNo;

		return sApplySerialNo;
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
