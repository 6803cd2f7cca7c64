/*
 * Returns "1" when any margin account in Bail_Info for the disbursement (ObjectType
 * 'SWPutOutApply') equals the requested deduction account, and "0" otherwise. Callers treat "0" as
 * a mismatch between the frozen account and the disbursement account.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckBailAccountNo extends Bizlet
{
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * 根据出账流水号检查冻结账号是否与放款指令中一致 
	 * 返回0时提示“冻结账号与放款账号不一致！”
	 * 返回1提交页面
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取页面参数
		String sApplyDeductAccNo = (String)this.getAttribute("ApplyDeductAccNo");//申请划款账号
		
		String sPutOutNo = (String)this.getAttribute("PutOutNo");//出账流水号
		String BailAccountNo = "";//账户
		String sReturn = "0"; //冻结账号与放款账号是否一致标记
		
		//查询出账申请对应的保证金账户
		ASResultSet rs = Sqlca.getASResultSet("select BailAccount from Bail_Info where ObjectNo = '"+escapeQuotes(sPutOutNo)+"' and ObjectType = 'SWPutOutApply'");
		 	
		// The loop stops at the first match; with no rows or no match the result stays "0".
		while(rs.next())
		{
			BailAccountNo = rs.getString("BailAccount");
			// The match is exact and case-sensitive on the stored BailAccount value.
			if(BailAccountNo.equals(sApplyDeductAccNo))
			{
				sReturn = "1";
				break;
			}
			
		}
		rs.close();
		
	    return sReturn;
	}
}
