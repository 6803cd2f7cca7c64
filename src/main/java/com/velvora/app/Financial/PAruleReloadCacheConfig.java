/*
 * Deletes the rule and cache reload entries from System_Log only while Core_Qrtz_Fired_Triggers is
 * empty, returning "true" when it deleted and "false" otherwise.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class PAruleReloadCacheConfig extends Bizlet {
	
	@Override
	public String run(Transaction Sqlca) throws Exception {
		String sSql = "";
		String sReturn = "false";
		int sCount = 1;
		
		sSql = "Select count(1) From Core_Qrtz_Fired_Triggers";
		// The count arrives as text and DataConvert.toInt turns it into a number. Any non-zero
		// count leaves the log untouched.
		sCount = DataConvert.toInt(Sqlca.getString(sSql));
		
		if (sCount==0){
			//没有正在触发的定时任务时，删除缓存刷新日志
			sSql = "Delete From System_Log Where EventType in('RulereloadCache','reloadCache')";
			Sqlca.executeSQL(sSql);
			sReturn = "true";
		}else{
			sReturn = "false";
		}
		return sReturn;
	}
}
