/*
 * Checks that the application's main repayment type is "1" when the customer is listed in
 * customer_column under the passed customertype. It reads customer_column directly by the certType
 * and certId attributes rather than through CheckColumnGetCustomer. Its default is "false", so a
 * missing or different customer type fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户类型一致时，校验申请的还款方式是否为1
 */
public class CheckColumnCarLoanReturn extends Bizlet
{

	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal; a null passes
	 * through and then concatenates as the text null.
	 */
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String flag = "false";
		String customertype1 = "";//数据库中内容对应的客户类型
				
		//取传入参数
		String serialno = (String)this.getAttribute("serialno");//申请流水号
		String certtype = (String)this.getAttribute("certType");
		String certid = (String)this.getAttribute("certId");
		String customertype = (String)this.getAttribute("customertype");
		if(serialno == null) serialno = "";
		//通过证件类型和证件号码在customer_column中查找
		String contractserialno = "";
		String sSql = "";//字符串
		sSql = "select cc.contractserialno,customertype from customer_column cc where cc.certtype='" + escapeSql(certtype) + "' and cc.certid='" + escapeSql(certid) + "'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// Every matching row overwrites both values, so with several rows the last one read
		// decides.
		while(rs.next())
		{
			contractserialno = rs.getString("contractserialno");
			customertype1 = rs.getString("customertype");
		}
		if(rs != null) rs.close();
		if(contractserialno == null) contractserialno = "";//数据库中内容对应的合同流水号
		if(customertype1 == null) customertype1 = "";//数据库中内容对应的客户类型 
		//客户类型一致时判断还款方式
		if(!"".equals(customertype1) && customertype1.equals(customertype))
		{
			String mainreturntype = Sqlca.getString("select ba.mainreturntype from business_apply ba where ba.serialno='" + escapeSql(serialno) + "'");
			// A null mainreturntype leaves the result "false".
			if("1".equals(mainreturntype)) flag = "true";
			return flag;
		}
		else
		{
			return flag;
		}	
	}

}
