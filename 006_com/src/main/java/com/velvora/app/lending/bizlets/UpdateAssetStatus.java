/*
 * Copies one electronic bill status into both the asset row and its transaction row, which are
 * matched by the same bill number, and always returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

//同步更新电票资产状态及交易状态
public class UpdateAssetStatus extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");	//票据号码
		String sAssetStatus = (String)this.getAttribute("AssetStatus");	//电票状态
		
		if(sSerialNo==null) sSerialNo ="";
		// AssetStatus is not defaulted. Java string concatenation turns a null attribute into the
		// text null inside the quotes.
		Sqlca.executeSQL("update PAMS_Asset_info set AssetStatus='"+sAssetStatus+"' where SerialNo = '"+sSerialNo+"'");
		Sqlca.executeSQL("update loan_transaction set status='"+sAssetStatus+"' where ObjectNo = '"+sSerialNo+"'");//更新交易状态
		return "true";
	}

}
