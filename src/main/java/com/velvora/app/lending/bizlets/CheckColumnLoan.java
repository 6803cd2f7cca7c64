package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户类型一致时，校验客户没有其他贷款或其贷款中包含本申请的关联合同<br>
 * 返回是或否
 */
public class CheckColumnLoan extends Bizlet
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
		String customerid = (String)this.getAttribute("customerid");
		String certtype = (String)this.getAttribute("certType");//客户优先证件类型
		String certid = (String)this.getAttribute("certId");//客户优先证件号码
		String serialno = (String)this.getAttribute("serialno");//申请流水号
		String customertype = (String)this.getAttribute("customertype");//客户类型
		String nrelativecontractserialno = "";
		String sSql = "";
		String contractserialno = "";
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
			//判断客户类型是否一致
			if(!"".equals(cc.replaceStr(columns, 1)) && cc.replaceStr(columns, 1).equals(customertype))
			{
				//获取关联合同流水号
				sSql = "select NRELATIVECONTRACTNO from business_apply ba where ba.serialno='" + escapeSql(serialno) + "'";
				// An empty related contract number fails below while active loans exist.
				nrelativecontractserialno = DataConvert.toString(Sqlca.getString(sSql));
				//获取贷款余额ContractSerialno
				sSql = "select lb.contractserialno from loan_balance lb where lb.customerid='" + escapeSql(customerid) + "' and loanstatus in('0','1','4','5')";
				ASResultSet rs = Sqlca.getASResultSet(sSql);
				while(rs.next())
				{
					// Joins the active contract serials as "C1@C2@".
					contractserialno += rs.getString("contractserialno") + "@";
				}
				if(rs!=null) rs.close();
				sSql = "select count(1) from loan_balance lb where lb.customerid='" + escapeSql(customerid) + "' and loanstatus in('0','1','4','5')";
				int count = DataConvert.toInt(Sqlca.getString(sSql));
				// This is a substring test: with "C1@C2@", related contract C2 passes. Any active
				// loan list without it gives "false", as does an empty related contract number, and no
				// active loans keeps "true".
				if(count>0 && ("".equals(nrelativecontractserialno) || !contractserialno.contains(nrelativecontractserialno))) flag ="false"; 	
			}
		}
		return flag;
	}

}
