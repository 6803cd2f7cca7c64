/*
 * Returns "true" only when every "@"-separated item of the otherdatum attribute appears among the
 * "@"-separated items stored in the application's otherdatum column, comparing whole items for
 * exact equality.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验传入的每一项资料是否都包含在申请记录的otherdatum中<br>
 * 返回是或否
 */
public class CheckColumnDatum extends Bizlet
{

	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String flag = "false";
		
		//取传入参数
		String serialno = (String)this.getAttribute("serialno");//申请流水号
		String otherdatum = (String)this.getAttribute("otherdatum");//以@分隔的资料项
		
		if(serialno == null) serialno = "";
		if(otherdatum == null) otherdatum = "";
		String [] otherdatums = otherdatum.split("@");
		
		String sSql = "select ba.otherdatum from business_apply ba where ba.serialno='" + escapeSql(serialno) + "'";
		String sOtherdatum = Sqlca.getString(sSql);
		if(sOtherdatum == null) sOtherdatum = "";
		
		String [] sOtherdatums = sOtherdatum.split("@");
		for(int i = 0; i<otherdatums.length; i++)
		{
			for(int j = 0; j<sOtherdatums.length; j++)
			{
				// A match breaks out with "true"; otherwise the flag ends "false", so the check
				// below rejects the first missing item. For example, passed "A@D" against stored
				// "A@B@C" fails on D.
				if(otherdatums[i].equals(sOtherdatums[j]))
				{
					flag = "true";
					break;
				}
				else
				{
					flag = "false";
				}
			}
			if("false".equals(flag))
			{
				return flag;
			}
		}
		return flag;
	}

}
