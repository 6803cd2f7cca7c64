/*
 * Checks a car loan application against the applicant's customer_column record, which
 * CheckColumnGetCustomer supplies. Only when that record's customer type (field 1) equals the
 * customertype attribute is the application's stored businesssum compared with the passed
 * businesssumapply. The result is "false" when no unique record is found or the stored sum is
 * larger, and "true" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户类型一致时，校验申请金额不大于传入的businesssumapply，否则返回false
 */
public class CheckColumnCarLoan extends Bizlet
{

	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String flag = "true";//true-是,false-否
				
		//取传入参数
		String serialno = (String)this.getAttribute("serialno");//申请流水号
		String certtype = (String)this.getAttribute("certType");
		String certid = (String)this.getAttribute("certId");
		String customertype = (String)this.getAttribute("customertype");
		String businesssumApply = (String)this.getAttribute("businesssumapply");
		double businesssum = 0d;
		CheckColumnGetCustomer cc = new CheckColumnGetCustomer();
		//获取客户分布表中的客户信息
		String columns = cc.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialno));
		if(!columns.contains("@"))
		{
			return "false";
		}
		else
		{
			//客户类型一致时比较申请金额
			if(!"".equals(cc.replaceStr(columns, 1)) && cc.replaceStr(columns, 1).equals(customertype))
			{
				businesssum = Sqlca.getDouble("select businesssum from business_apply ba where ba.serialno='" + escapeSql(serialno) + "'");
				// Equal sums pass: a stored 150000 against a passed 150000 gives "true", while a
				// stored 200000 gives "false"; a null or non-numeric businesssumapply makes
				// parseDouble throw.
				if(businesssum > Double.parseDouble(businesssumApply)) flag = "false";
				return flag;
			}
			else
			{
				return flag;
			}	
		}
	}

}
