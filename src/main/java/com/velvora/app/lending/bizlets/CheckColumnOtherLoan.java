/*
 * Inverts the customer type check: the result is "false" when the applicant's unique
 * customer_column record from CheckColumnGetCustomer has the passed customertype, and "true" when
 * it has another type.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户分布表中的客户类型与传入的customertype一致时返回false，否则返回true
 */
public class CheckColumnOtherLoan extends Bizlet
{

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String flag = "true";//true-是,false-否
				
		//取传入参数
		String serialno = (String)this.getAttribute("serialno");//申请流水号
		String certtype = (String)this.getAttribute("certType");//客户优先证件类型
		String certid = (String)this.getAttribute("certId");//客户优先证件号码
		String customertype = (String)this.getAttribute("customertype");//客户类型
		
		CheckColumnGetCustomer cc = new CheckColumnGetCustomer();
		//获取客户分布表中的客户信息
		String columns = cc.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialno));
		// A failed lookup also gives "false", so "true" means a record exists with a different
		// customer type.
		if(!columns.contains("@"))
		{
			return "false";
		}
		else
		{
			//客户类型一致则返回false
			if(!"".equals(cc.replaceStr(columns, 1)) && cc.replaceStr(columns, 1).equals(customertype))
			{
				return "false";
			}
			else
			{
				return flag;
			}
		}
	}

}
