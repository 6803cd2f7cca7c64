/*
 * Reads the contract, put-out and user identifiers from the bizlet attributes, builds an ASUser
 * for the user, and hands back the put-out serial number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class DataCopyContractoPutout extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取页面参数
		//合同流水号
		String sContractSerialNo = (String)this.getAttribute("ContractSerialNo");
		//出账流水号
		String sPutSerialNo = (String)this.getAttribute("PutSerialNo");
		//操作用户编号
		String sUserID = (String) this.getAttribute("UserID");
		if (sUserID == null) sUserID = "";
		ASUser CurUser=new ASUser(sUserID,Sqlca);
		
		if (sContractSerialNo == null) sContractSerialNo = "";
		if (sPutSerialNo == null) sPutSerialNo = "";
		
		// A missing PutSerialNo attribute yields an empty string here, never null.
		return sPutSerialNo;
	}
	
}
