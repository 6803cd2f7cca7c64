/*
 * Returns the certificate number (field 4) of the applicant's unique customer_column record from
 * CheckColumnGetCustomer, or "false" when that lookup fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 返回客户在客户分布表中的证件号码，查不到则返回false
 */
public class CheckColumnCertID extends Bizlet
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
		
		//通过CheckColumnGetCustomer在customer_column表中找出客户类型为申请中customercolumntype的客户信息，
		//拼接返回；如果没有，返回false
		CheckColumnGetCustomer cc = new CheckColumnGetCustomer();
		String columns = cc.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialno));
		// A found record contains "@" because its eight fields are joined with "#@", while the
		// failure text "false" has none.
		if(!columns.contains("@"))
		{
			return "false";
		}
		else
		{
			//取证件号码
			return cc.replaceStr(columns, 4);
		}
	}

}
