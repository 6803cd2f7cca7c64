/*
 * Checks whether a certificate or an employer name appears among active type-'2' rows of
 * customer_xiaoxiao, returning "MATCH_ID" on any hit and "MATCH_NONE" otherwise.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户是否在黑名单中
 * @input  证件类型；证件号码；单位名称 		
 * @Output	是否在黑名单中			
 */
public class CheckBlackList extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{		
		String sCertType = (String)this.getAttribute("CertType"); //证件类型
		String sCertID = (String)this.getAttribute("CertID"); //证件号码
		String sWorkCorpName = (String)this.getAttribute("WorkCorpName"); //单位名称
			
		String sSql = "";
		String sReturnInfo="MATCH_NONE";
		ASResultSet rs = null ;
		
		int Count=0;
		// A row must have customertype '2' and status1 '1', and must match either the same cert
		// type and ID or a customername containing the first ten characters of the employer name;
		// the name clause is dropped only when WorkCorpName is exactly the empty string.
		sSql = 	" select CertType,CertID,WorkCorpName "+
				" from  customer_xiaoxiao  "+
				" where ((CertType = '"+String.valueOf(sCertType).replace("'", "''")+"' and CertID= '"+String.valueOf(sCertID).replace("'", "''")+"')"+
				("".equals(sWorkCorpName) ? "" : "  or  (customername like '%'||substr('"+String.valueOf(sWorkCorpName).replace("'", "''")+"',0,10)||'%')")+")"+
				" and customertype='2' and status1='1'";

		rs = Sqlca.getASResultSet(sSql);
		// Only whether a row exists counts, so Count is at most 1.
		if (rs.next()) Count++;		
		rs.getStatement().close();
							
		if(Count!=0)
			sReturnInfo = "MATCH_ID";
		else	
			sReturnInfo = "MATCH_NONE";	
		
		return sReturnInfo;
	}
}
