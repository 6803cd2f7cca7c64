/*
 * Searches customer_xiaoxiao for active records of customertype '2' that match the certificate
 * type and number, or whose customername contains the first ten characters of the work unit name.
 * It returns "MATCH_ID" for any hit, name hits included, and "MATCH_NONE" otherwise.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * 按证件或单位名称检查是否命中黑名单
 */
public class CheckBlackList extends Bizlet
{
	private static String escapeSql(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}
		
	public Object run(Transaction Sqlca) throws Exception
	{
		
		//获取参数
		String sCertType = (String)this.getAttribute("CertType");		//证件类型
		String sCertID = (String)this.getAttribute("CertID");			//证件号
		String sWorkCorpName = (String)this.getAttribute("WorkCorpName");			//单位名称
		//定义变量
		String sSql = "";
		ASResultSet rs = null;
		boolean blRequire = false;

		sSql = "select CertType,CertID,WorkCorpName "+
			" from customer_xiaoxiao"+
			" where ((CertType = '"+escapeSql(sCertType)+"' and CertID= '"+escapeSql(sCertID)+"') " +
			("".equals(sWorkCorpName) ? ")" : " or  (customername like '%'||substr('"+escapeSql(sWorkCorpName)+"',0,10)||'%'))")+
			"and customertype='2' and status1='1'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			blRequire = true;
		}
		rs.getStatement().close();
		
		if(blRequire)
			return "MATCH_ID";
		else
			return "MATCH_NONE";
		
	}

}
