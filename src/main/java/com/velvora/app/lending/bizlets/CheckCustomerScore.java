/*
 * Reads the score ranges configured in xyd_rate_config for the given RelativeSerialNo and returns
 * them as one "@"-joined string for the caller to split into min/max pairs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckCustomerScore  extends Bizlet {
	/**
	 * 根据相关信息检查客户的评分范围
	 */
	public Object run(Transaction Sqlca) throws Exception{
		
		String sRelativeSerialNo=(String)this.getAttribute("RelativeSerialNo");
		String sResult = "";
		String sSql  = "select xrc.sorce_min,xrc.sorce_max from xyd_rate_config xrc where xrc.relativeserialno=:RelativeSerialNo";
		ASResultSet rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("RelativeSerialNo", sRelativeSerialNo));
		// Each config row adds "min@max@". No rows gives an empty string.
		while(rs.next()){
			// Example: config rows with ranges 300–600 and 601–900 give "300@600@601@900@".
			sResult+=DataConvert.toString(rs.getString("sorce_min"))+"@"+DataConvert.toString(rs.getString("sorce_max"))+"@";
		}
		rs.close();
		return sResult;
	}

}
