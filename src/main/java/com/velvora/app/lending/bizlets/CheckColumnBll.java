/*
 * Returns the customer type (field 1) of the applicant's unique customer_column record from
 * CheckColumnGetCustomer, or "false" when that lookup fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 返回客户在客户分布表中的客户类型，查不到则返回false
 */
public class CheckColumnBll extends Bizlet
{

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//取传入参数
		String serialno = (String)this.getAttribute("serialno");//申请流水号
		
		CheckColumnGetCustomer cc = new CheckColumnGetCustomer();
		//获取客户分布表中的客户信息，取其中的customertype
		String columns = cc.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialno));
		if(!columns.contains("@"))
		{
			return "false";
		}
		else
		{	
			// Field 1 of the "#@"-joined record, with its "#" marks stripped.
			return cc.replaceStr(columns, 1);
		}
	}

}
