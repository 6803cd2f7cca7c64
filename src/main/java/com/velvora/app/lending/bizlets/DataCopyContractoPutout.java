/*
 * Returns the PutSerialNo attribute, or an empty string when it is absent, after calling
 * ASUser.getUser with the UserID attribute (empty when absent). No table is read or written.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class DataCopyContractoPutout  extends Bizlet {

	/**
	 * 返回出账流水号
	 * 
	 * @param Sqlca 数据库访问对象
	 * @param  ContractSerialNo    合同表流水号
	 * @param  PutSerialNo    出账流水号
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sContractSerialNo =(String)this.getAttribute("ContractSerialNo");    //合同表流水号
		String sPutSerialNo =(String)this.getAttribute("PutSerialNo");           //出账流水号
		String sUserID =(String)this.getAttribute("UserID");                      // 操作用户					
		
		if(sUserID == null) sUserID ="";
		ASUser.getUser(sUserID,Sqlca);
		if (sContractSerialNo==null) sContractSerialNo="";
		if (sPutSerialNo==null) sPutSerialNo="";
		return sPutSerialNo;
	}

}
