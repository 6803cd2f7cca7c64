/*
 * Turns a contract's RateFloat into text: a direction word followed by the size of the float.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 方法作用：根据合同的利率浮动值RATEFLOAT获取该接口所需的利率浮动方式值
 * 参 数：SerialNo 合同流水号
 * 返 回：无需指定，直接由界面接收返回值
 */
public class GetRateFloatMode extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取参数，合同流水号
		String sSerialNo = (String) this.getAttribute("SerialNo");
		if(sSerialNo == null) sSerialNo = "";
		
		double dRateFloat = 0.000000d;//利率浮动
		
		ASResultSet rs = null;
		//获取合同浮动利率
		String sSql = " SELECT RateFloat FROM BUSINESS_CONTRACT WHERE SERIALNO = '"+ escapeSql(sSerialNo) +"'";
		rs = Sqlca.getResultSet(sSql);
		// With no matching contract the float stays 0, and the result takes the non-negative form
		// below.
		if(rs.next())
		{
			dRateFloat = rs.getDouble("RateFloat");
		}
		rs.getStatement().close();
		
		//浮动利率小于0时，利率浮动方式即为下浮
		if(dRateFloat < 0)
		{
			// Per the comment above, this is the downward prefix. Math.abs drops the sign, so
			// -10.5 becomes the prefix followed by 10.5.
			return "\u4e0b\u6d6e"+ Math.abs(dRateFloat); 
		}
		else 
		{
			return "\u4e0a\u6d6e"+ dRateFloat; 
		}
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
