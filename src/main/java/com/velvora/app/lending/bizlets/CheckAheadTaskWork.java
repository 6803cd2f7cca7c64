/*
 * Passes the CertID attribute, with null turned into an empty string, to
 * UserInfoService.checkCustomerTransit along with the current transaction, and returns that
 * service's string result unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.dspc.service.UserInfoService;

public class CheckAheadTaskWork extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		// *--------------------------获取传入参数值----------------------------*//
		String certID = (String) this.getAttribute("CertID");//客户证件号
		
		if (certID == null) certID = "";
		
		UserInfoService userInfoService = new UserInfoService();
		String value = userInfoService.checkCustomerTransit(certID, Sqlca);
		
		return value;
	}
	
}
