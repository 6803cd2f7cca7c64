/*
 * Bizlet that stores a base rate on one xyd_rate_config row and sets its excuterate to that rate
 * plus a customer_column_rate remark, times twelve, then returns excuterate as read back from the
 * table.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 重新计算执行利率
 */

public class CalculateCustomerRate extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
			String sRelativeSerialNo = escapeQuote((String)this.getAttribute("RelativeSerialNo"));
			String sSerialno = escapeQuote((String)this.getAttribute("Serialno"));
			double dRate  = DataConvert.toDouble((String)this.getAttribute("Rate"));//基础利率
			String sRate = "";
			
			//更新执行利率
			Sqlca.executeSQL("update xyd_rate_config xrc set xrc.excuterate = ("+dRate+" + (select ccr.remark from customer_column_rate ccr where ccr.serialno = '"+sRelativeSerialNo+"')) * 12," +
					"xrc.rate='"+dRate+"' where xrc.serialno = '"+sSerialno+"'");

			// For example, a base of 0.5 with a remark of 0.1 stores (0.5 + 0.1) * 12 = 7.2, and
			// the value is returned as a string.
			sRate = Sqlca.getString("select excuterate from xyd_rate_config xrc where xrc.serialno = '"+sSerialno+"'");//执行利率
		return sRate;
	}

	/**
	 * Doubles single quotes so the value fits inside a quoted SQL literal; null stays null.
	 */
	private static String escapeQuote(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
