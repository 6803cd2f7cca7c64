/*
 * Checks that the application's main repayment type equals the returntype attribute when the
 * unique customer_column record from CheckColumnGetCustomer has the passed customertype. A
 * different type passes with "true", and a failed lookup gives "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户类型一致时，校验申请的还款方式与传入的returntype一致
 */
public class CheckColumnReturn extends Bizlet
{

	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String flag = "true";
		
		//取传入参数
		String serialno = (String)this.getAttribute("serialno");//申请流水号
		String certtype = (String)this.getAttribute("certType");//客户优先证件类型
		String certid = (String)this.getAttribute("certId");//客户优先证件号码
		String customertype = (String)this.getAttribute("customertype");//客户类型
		String returntype = (String)this.getAttribute("returntype");//还款方式
		
		//通过CheckColumnGetCustomer在customer_column表中找出客户类型为申请中customercolumntype的客户信息，
		//拼接返回；如果没有，返回false
		CheckColumnGetCustomer cc = new CheckColumnGetCustomer();
		String columns = cc.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialno));
		if(!columns.contains("@"))
		{
			return "false";
		}
		else
		{
			//客户类型一致时比较还款方式
			if(!"".equals(cc.replaceStr(columns, 1)) && cc.replaceStr(columns, 1).equals(customertype))
			{
				String mainreturntype = Sqlca.getString("select ba.mainreturntype from business_apply ba where ba.serialno='" + escapeSql(serialno) + "'");
				// returntype must not be null, since equals is called on it. A null stored type
				// against "1" gives "false", as does a stored "2" against a passed "1".
				if(!returntype.equals(mainreturntype)) flag = "false";
				return flag;
			}
			else
			{
				return flag;
			}	
		}
	}

}
