/*
 * Compares the address in GUARANTY_INFO with the one in GUARANTY_CUSTODY for one ObjectNo, and
 * returns "Y" when they are equal or "N" otherwise.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class Demo1 extends Bizlet
{
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取页面传过来的凭证编号
		String ObjectNo = DataConvert.toString((String)getAttribute("ObjectNo"));
		if (ObjectNo == null) ObjectNo = "";
		//返回值变量
		String sReturn = "Y";
		//获取登记机构
		String GUARANTYADDR ="";
		//获取保管机构
		String CUSTODYADDR="";
		
		
		GUARANTYADDR =Sqlca.getString("select GUARANTYADDR from GUARANTY_INFO where objectno = '"+ObjectNo.replace("'", "''")+"'");
		CUSTODYADDR = Sqlca.getString("select CUSTODYADDR  from GUARANTY_CUSTODY where objectno = '"+ObjectNo.replace("'", "''")+"'");
		
		// A null result is treated as "", so two null lookups compare equal and give "Y".
		if(CUSTODYADDR==null)CUSTODYADDR=""; //保管机构为空的时候付默认值""	
		if(GUARANTYADDR==null)GUARANTYADDR=""; //登记机构为空的时候付默认值""	
		//比较是否相等，相等返回Y，否则返回N
		
		if(!GUARANTYADDR.equals(CUSTODYADDR))
			sReturn="N";

		return sReturn;
	}
}
