/*
 * Blocks other loan business for listed customers. It returns "false" when no list entry matches
 * the application or when the entry's list type equals the customertype attribute, and "true"
 * otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 白名单，涉及白名单不能办理其他贷款业务
 */
public class CheckColumnOtherLoan extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传输过来的数据转化成 String类型的参数
		String sFlag = "true";//地址可以用的标志
		
		String serialNo= (String) this.getAttribute("serialno"); // 申请流水号
		String certType = (String) this.getAttribute("certType"); // 证件类型
		String certId = (String) this.getAttribute("certId"); // 证件编号
		String customertype = (String) this.getAttribute("customertype");
		
		CheckColumnGetCustomer checkColumnGetCustomer = new CheckColumnGetCustomer();
		String sCustomerTemp = checkColumnGetCustomer.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialNo));
		if (!sCustomerTemp.contains("@")) {
			return "false";
		}
		
		// An entry whose list type is empty never blocks, even when customertype is also empty.
		if(!"".equals(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1)) && CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1).equals(customertype)){
				//关联客户名单类型与已选类型一致，不可选
				sFlag="false";
		}
		return sFlag;
		
	}
}
