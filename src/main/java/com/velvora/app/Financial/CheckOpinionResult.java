/*
 * Returns the IcrResult of the ICR_OPINIONINFO row with the highest SerialNo for the given
 * ObjectNo and PhaseNo. It uses two queries: the first finds that MAX(SerialNo), and the second
 * reads the result of that row.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 取联合授信核报中最终审批结果
 */
public class CheckOpinionResult extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		//将空值转化为空字符串
		String ObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String PhaseNo = DataConvert.toString((String)this.getAttribute("PhaseNo"));
		if(ObjectNo == null) ObjectNo = "";
		//初始化相关变量
		String Opinion = "";
		
		//查询本项目流水号中的最后一条记录
		String sMAXSerialNo = Sqlca.getString("select MAX(SerialNo) from ICR_OPINIONINFO where ObjectNo = '"+escapeSql(ObjectNo)+"' and PhaseNo = '"+escapeSql(PhaseNo)+"'");
	
		//取该记录的审批结果
		Opinion = Sqlca.getString("select IcrResult from ICR_OPINIONINFO where SerialNo = '"+escapeSql(sMAXSerialNo)+"'");
		
		// No null-to-empty defaulting is applied to this result, unlike the inputs.
		return Opinion;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
