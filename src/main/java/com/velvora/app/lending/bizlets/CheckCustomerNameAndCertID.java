/*
 * Looks up the FullName stored for the given cert id in Ind_info and returns "fail" if it differs
 * from the supplied customer name, otherwise "success".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 *  通过客户证件号在个人客户基本信息中，校验客户姓名与原个人客户基本信息客户姓名是否一致
 */

public class CheckCustomerNameAndCertID extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//定义变量
		String sReturn = "";
		String sNewCertID = (String)this.getAttribute("CertID");
		String sNewCustomerName = (String)this.getAttribute("CustomerName");
		if(sNewCertID == null) sNewCertID = "";
		if(sNewCustomerName == null) sNewCustomerName = "";
		sReturn = "success";
		//查询该证件号之前的客户姓名
		String sOldFullName = DataConvert.toString(Sqlca.getString("select FullName from Ind_info where certID = '"+sNewCertID.replace("'", "''")+"'"));
		//判断原客户姓名与现在的客户姓名是否一致
		if(!"".equals(sOldFullName)){
			// The comparison is exact, so any difference in case or spacing returns "fail".
			if(!sOldFullName.equals(sNewCustomerName)){
				sReturn = "fail";
			}
		}
		//返回结果
		return sReturn;
	}

}
