/*
 * Returns "false" when the customer still has outstanding contract balance under other
 * applications. The balance is the sum of business_contract balances joined to loan_balance and
 * business_apply, excluding the current application and the passed business types. Applications
 * whose customer column type is "40" skip the query and pass.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验客户在其他申请（排除指定业务品种）下是否还有贷款余额，有则返回false
 */
public class CheckColumnBalance1 extends Bizlet
{

	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String flag = "true";
		double balance = 0d;//贷款余额
		
		//取传入参数
		String customerid = (String)this.getAttribute("customerid");//客户代码
		String serialno = (String)this.getAttribute("serialno");//申请流水号
		String businesstype = (String)this.getAttribute("businesstype");//以@分隔的需排除的业务品种
	
		if(serialno == null) serialno = "";
		
		String sSql = "";//字符串
		// Turns "A@B" into A','B, which the query's surrounding quotes make into ('A','B'); a null
		// businesstype throws here because replace is called on escapeSql's null result.
		businesstype = escapeSql(businesstype).replace("@", "','");
		//通过serialno获取customercolumntype
		String sCustomerColumnType = Sqlca.getString("select CUSTOMERCOLUMNTYPE " + "from business_apply ba where ba.serialno='" + escapeSql(serialno) + "'");
		sCustomerColumnType = DataConvert.toString(sCustomerColumnType);
		if(!"40".equals(sCustomerColumnType)) {
			//查询该客户其他申请下的合同余额
			sSql = "select sum(bc.balance) from business_contract bc, loan_balance lb, business_apply ba " +
					" where ba.serialno = bc.relativeserialno and bc.serialno = lb.contractserialno and bc.customerid = '" + escapeSql(customerid) + "'" +
					" and ba.serialno <> '" + escapeSql(serialno) + "'" +
					" and ba.businesstype not in ('" + businesstype + "')";
			balance = DataConvert.toDouble(Sqlca.getString(sSql));
		}
		//有余额则返回false
		if(balance > 0)	
			flag = "false";
		return flag;
	}

}
