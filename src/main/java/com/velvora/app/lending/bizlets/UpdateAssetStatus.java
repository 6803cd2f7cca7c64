/*
 * Sets one status on an asset record and on the loan transactions whose ObjectNo equals that
 * serial number. The serial may be an asset number or an operation number, and both updates always
 * run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**  
 * 更新资产信息表，资产操作信息表资产状态
 * 
 *
 */
public class UpdateAssetStatus extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");//资产编号或操作编号
		String sAssetStatus = (String)this.getAttribute("AssetStatus"); //资产状态
		if(sSerialNo == null) sSerialNo = "";
		Sqlca.executeSQL("update PAMS_Asset_info set AssetStatus='"+quote(sAssetStatus)+"' where SerialNo = '"+quote(sSerialNo)+"'");
		Sqlca.executeSQL("update loan_transaction set status='"+quote(sAssetStatus)+"' where ObjectNo = '"+quote(sSerialNo)+"'");
		return "true";
	}

	/**
	 * Doubles single quotes for use in SQL literals; null passes through unchanged.
	 */
	private static String quote(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
