/*
 * Returns the ispaymentmode of the business-circle contract with the given ProjectNo, as text.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 1.根据传入的项目编号获取商圈合同的ispaymentmode，为空时返回0 参数：ProjectNo
 */
public class GetProjectPaymentMode extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sProjectNo = (String)this.getAttribute("ProjectNo");//商圈合同编号
		
		String sReturnInfo = "0";
		//查询商圈合同的ispaymentmode
		String sSql = "SELECT ispaymentmode FROM project_contract WHERE projectno='" +escapeSql(sProjectNo)+"'";
		sReturnInfo = DataConvert.toString(Sqlca.getString(sSql));
		// A blank lookup result is reported as "0" instead of an empty string, so callers get a
		// usable default mode.
		if(sReturnInfo.equals("")){
			sReturnInfo = "0";
		}
		return sReturnInfo;
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
}
