/*
 * Checks the collateral of the customer's recorded contract. CheckColumnGetCustomer supplies the
 * unique customer_column record, and when its type matches the customertype attribute, its
 * contract number (field 0) is looked up in loan_balance with status 0, 1, 4 or 5. Only if such a
 * loan exists must the collateral linked to that contract as CBContractApply have subtype "10".
 * Otherwise the result is "true", and it is "false" when the lookup fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户类型一致且关联合同有贷款余额时，校验其担保物子类型是否为10<br>
 * 返回是或否
 */
public class CheckColumnGuarantyHouse extends Bizlet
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
		String contractserialno = "";
		String sSql = "";
		//通过CheckColumnGetCustomer在customer_column表中找出客户类型为申请中customercolumntype的客户信息，
		//拼接返回；如果没有，返回false
		CheckColumnGetCustomer cc = new CheckColumnGetCustomer();
		// serialno is passed as given here, so a null becomes the text null in the lookup's SQL.
		String columns = cc.getCustomerColumnContractserialno(Sqlca, serialno);
		if(!columns.contains("@"))
		{
			return "false";
		}
		else
		{
			if(!"".equals(cc.replaceStr(columns, 1)) && cc.replaceStr(columns, 1).equals(customertype))
			{
				//获取贷款余额ContractSerialno
				sSql = "select lb.contractserialno from loan_balance lb where lb.contractserialno='" + escapeSql(cc.replaceStr(columns, 0)) + "' and loanstatus in('0','1','4','5')";
				contractserialno = DataConvert.toString(Sqlca.getString(sSql));
				if(!"".equals(contractserialno))
				{
					sSql = "select GuarantySubType from GUARANTY_INFO gi,guaranty_relative gr where gi.guarantyid=gr.guarantyid and gr.objectno='" + escapeSql(cc.replaceStr(columns, 0)) + "' and gr.objecttype='CBContractApply'";
					// A null subtype also fails this comparison and gives "false".
					if(!"10".equals(Sqlca.getString(sSql)))
					{
						flag = "false";
						return flag;
					}
				}
				
			}
		}
		return flag;
	}

}
