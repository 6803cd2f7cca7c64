/*
 * Sets ManStatus, UpdateDate and UpdateUserID on every ARCHIVES_RELATIVE row whose SerialNo is in
 * an @-separated list. UpdateDate is the business date read through SystemConfig. run then returns
 * "1" without committing.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 批量更新档案关联记录的管理状态
 */
public class UpdateContractPigeonhole extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNoList = escapeSql((String)this.getAttribute("SerialNoList"));		
		String sFlag = escapeSql((String)this.getAttribute("Flag"));
		String sUserID = escapeSql((String)this.getAttribute("UpdateUserID"));                //更新人编号
		
		if(sSerialNoList == null) sSerialNoList = "";
		if(sFlag == null) sFlag = "";
	
		String sToday = SystemConfig.getBusinessDate(Sqlca.conn);
		String so = null;
		// 流水号列表以@分隔
		sSerialNoList = sSerialNoList.replaceAll("@", "','");
		so = " update ARCHIVES_RELATIVE set ManStatus = '"+sFlag+"',UpdateDate = '"+sToday+"',UpdateUserID='"+sUserID+"' "+
						   " where SerialNo in('"+sSerialNoList+"') ";
		Sqlca.executeSQL(so);
		return "1";
	}

	// 转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
