/*
 * Decides whether an application can go to two-person back-to-back approval by testing it against
 * a SQL condition built by GangerCreditResearch.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 调查完成后判断，能否进行双人背对背审批
 * 
**/
public class GetResearchFlag extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectNo = (String) this.getAttribute("SerialNo");
		GangerCreditResearch  gangerCreditResearch = new GangerCreditResearch();
		String result =  gangerCreditResearch.run(Sqlca, 2);
		//是否可以进行双人背对背查询
		String sReturn1 = "select count(*) from business_apply where serialno = '"+escapeSql(sObjectNo)+"' and ("+result+")";
		String flag = Sqlca.getString(sReturn1);
		if("1".equals(flag)){
			return "true";
		}else {
			return "false";
		}
		
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
}
