/*
 * Checks the guarantors of the customer's recorded contract. Once the unique customer_column
 * record from CheckColumnGetCustomer matches the customertype attribute, every business_applicant
 * row of applicant type 020 or 030 on that contract (field 0, object type CBContractApply) must
 * have relationship 0301 or 0304. A different customer type, or no such rows, gives "true"; a
 * failed lookup gives "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户类型一致时，校验关联合同中申请人类型为020、030的关系是否均为0301或0304
 */
public class CheckColumnGuarantyVouch extends Bizlet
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
		String certtype = (String)this.getAttribute("certType");//客户优先证件类型
		String certid = (String)this.getAttribute("certId");//客户优先证件号码
		String customertype = (String)this.getAttribute("customertype");//客户类型
		String serialno = (String)this.getAttribute("serialno");//申请流水号
		String contractserialno = "";
		String sSql = "";
		//通过CheckColumnGetCustomer在customer_column表中找出客户类型为申请中customercolumntype的客户信息，
		//拼接返回；如果没有，返回false
		CheckColumnGetCustomer cc = new CheckColumnGetCustomer();
		String columns = cc.getCustomerColumnContractserialno(Sqlca, serialno);
		if(!columns.contains("@"))
		{
			return "false";
		}
		else
		{
			if(!"".equals(cc.replaceStr(columns, 1)) && cc.replaceStr(columns, 1).equals(customertype))
			{
				sSql = "select bap.RELATIONSHIP from business_applicant bap where bap.objecttype='CBContractApply' and bap.applicanttype in('020','030') and bap.objectno='" + escapeSql(cc.replaceStr(columns, 0)) + "'";
				ASResultSet rs1 = Sqlca.getASResultSet(sSql);
				while(rs1.next())
				{
					String relationship = rs1.getString("RELATIONSHIP");
					// The first other relationship, including a null one, sets "false" and stops
					// the scan.
					if(!"0301".equals(relationship) && !"0304".equals(relationship))
					{
						flag = "false";
						break;
					}
				}
				rs1.close();
				return flag;
			}			
		}
		return flag;
	}

}
