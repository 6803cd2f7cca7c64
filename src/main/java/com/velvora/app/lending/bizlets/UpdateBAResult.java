/*
 * Sets APPROVESUM on one business application from the given amount and returns the application
 * serial number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 申请主表的金额更新
 *
 */
public class UpdateBAResult extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");//申请流水号
		if(sObjectNo==null)sObjectNo="";
		String sBusinessSum = (String)this.getAttribute("BusinessSum");//金额
		if(sBusinessSum==null)sBusinessSum="";
		// A missing or empty amount skips the update, yet the serial number is still returned.
		if(!"".equals(sBusinessSum)){
			String sSql = " update business_apply set APPROVESUM = '"+sBusinessSum.replace("'", "''")+"' where SerialNo = '"+sObjectNo.replace("'", "''")+"'";
			Sqlca.executeSQL(sSql);
		}
		// The value returned is the serial as received, before its quotes are doubled.
		return sObjectNo; //申请流水号
	}

}
