/*
 * Returns the list type held on the list entry matched to the application's serial number, or
 * "false" when getCustomerColumnContractserialno finds no entry.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 白名单，返回关联的客户名单类型
 */
public class CheckColumnBll extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception{ 
		String serialNo;
		serialNo = (String)this.getAttribute("serialno");
		CheckColumnGetCustomer checkColumnGetCustomer = new CheckColumnGetCustomer();
		String sCustomerTemp = checkColumnGetCustomer.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialNo));
		// The lookup signals failure with "false", which has no "@". Field 1 of a found entry is
		// the list type.
		if (!sCustomerTemp.contains("@")) {
			return "false";
		}else {
			return CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1);
		}
	} 
}
