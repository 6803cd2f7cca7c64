/*
 * Builds a text of blacklist reasons for a certificate and work unit name from active
 * customer_xiaoxiao records of customertype '2'. Each matching row contributes the first 30
 * characters of its DenyReason mapped through getmoreselect, plus a same-unit-name note when the
 * name condition holds. The row texts are concatenated, and no match gives an empty string.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取黑名单内容
 *
 */
public class CheckBlackResult extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{		
		//获取参数
		String sCertType = (String)this.getAttribute("CertType");		//证件类型
		String sCertID = (String)this.getAttribute("CertID");			//证件号
		String sWorkCorpName = (String)this.getAttribute("WorkCorpName");			//单位名称


		
		//定义变量
		String sSql = "";
		ASResultSet rs = null;
		String sInListReason = "";

		//查询此证件号码的黑名单类型
		String sNameCond = (sWorkCorpName == null || sWorkCorpName.length() == 0) ? "1=0" :
			"customername like '%'||substr('"+escapeSql(sWorkCorpName)+"',0,10)||'%'";
		sSql = "select substr(getmoreselect(DenyReason,'SelectRejectResion')||(case when ("+sNameCond+") then '单位名称相同' else '' end),0,30)  as InListReason " +
			   "from customer_xiaoxiao  " +
			   "where ((CertType = '"+escapeSql(sCertType)+"' and CertID ='"+ escapeSql(sCertID)+"') or ("+sNameCond+"))" +
			   "and customertype='2' and status1='1'";
		rs = Sqlca.getASResultSet(sSql);	
		while(rs.next())
		{
			sInListReason += DataConvert.toString(rs.getString("InListReason"));
		}
		rs.getStatement().close();
    
		
		
		return sInListReason;
	}

	private static String escapeSql(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
		
	}

}
