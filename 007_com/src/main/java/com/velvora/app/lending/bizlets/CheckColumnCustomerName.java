/*
 * Returns the customer name (field 2) of the applicant's unique customer_column record from
 * CheckColumnGetCustomer, or "false" when that lookup fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 返回客户在客户分布表中的客户名称，查不到则返回false
 */
public class CheckColumnCustomerName extends Bizlet
{

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//取传入参数
		String serialno = (String)this.getAttribute("serialno");//申请流水号
		String certtype = (String)this.getAttribute("certType");//客户优先证件类型
		String certid = (String)this.getAttribute("certId");//客户优先证件号码
		if(serialno == null) serialno = "";
		String sSql = "";//字符串
		
		CheckColumnGetCustomer cc = new CheckColumnGetCustomer();
		//获取客户分布表中的客户信息，取其中的customername
		String columns = cc.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialno));
		// A failed lookup returns the plain text "false", which holds no "@", while a found record
		// is joined with "#@", so the "@" test tells the two apart.
		if(!columns.contains("@"))
		{
			return "false";
		}
		else
		{
				return cc.replaceStr(columns,2);
		}
	}

}
