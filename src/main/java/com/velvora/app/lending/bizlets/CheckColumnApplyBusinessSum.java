/*
 * Fetches the customer's column contract string through CheckColumnGetCustomer and returns its
 * replaceStr position 5. When the string holds no '@', it returns "false" instead.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * @Description : 取得客户关联合同最大额度提示
 */
public class CheckColumnApplyBusinessSum extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sCustomerID = (String) this.getAttribute("serialno");
		String sCertType = (String) this.getAttribute("certType");
		String sCertID = (String) this.getAttribute("certId");
		if(sCustomerID==null)sCustomerID="";
		CheckColumnGetCustomer getCustomer = new CheckColumnGetCustomer();
		String contractserialno = getCustomer.getCustomerColumnContractserialno(Sqlca,DataConvert.toString(sCustomerID));
		if(!contractserialno.contains("@")){
			return "false";
		}
		// CheckColumnAccount uses the same lookup but reads position 0.
		return CheckColumnGetCustomer.replaceStr(contractserialno,5);
	}

}
