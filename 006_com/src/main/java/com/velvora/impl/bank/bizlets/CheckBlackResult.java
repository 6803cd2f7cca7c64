/*
 * Builds a reason text for customer_xiaoxiao matches. For each active type-'2' row that matches by
 * certificate or by employer-name prefix, it translates DenyReason and adds a same-employer note
 * when the name matches. Each row's text is cut to 30 characters and all rows are joined, giving
 * an empty string when nothing matches.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 查找黑名单理由
 * @input  证件类型；证件号码；单位名称 		
 * @Output	黑名单理由			
 */
public class CheckBlackResult extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{		
		String sCertType = (String)this.getAttribute("CertType"); //证件类型
		String sCertID = (String)this.getAttribute("CertID"); //证件号码
		String sWorkCorpName = (String)this.getAttribute("WorkCorpName"); //单位名称
			
		String sSql = "";
		String sReturnInfo="";
		ASResultSet rs = null ;
		
		// A null or empty employer name becomes the condition 1=0, which turns off both the name
		// match in the WHERE clause and the note in the CASE expression.
		String sNameCond = (sWorkCorpName == null || sWorkCorpName.length() == 0) ? "1=0" :
				"customername like '%'||substr('"+sWorkCorpName.replace("'", "''")+"',0,10)||'%'";
		sSql = 	" select substr(getmoreselect(DenyReason,'SelectRejectResion')||(case when ("+sNameCond+") then '单位名称相同' else '' end),0,30)  as InListReason "+
				" from customer_xiaoxiao  "+
				" where ((CertType = '"+String.valueOf(sCertType).replace("'", "''")+"' and CertID ='"+String.valueOf(sCertID).replace("'", "''")+"') or ("+sNameCond+"))"+
				" and customertype='2' and status1='1'";

		rs = Sqlca.getASResultSet(sSql);
		// Reasons are joined with no separator, in the order the database returns the rows.
		while(rs.next())
			sReturnInfo += DataConvert.toString(rs.getString("InListReason"));
		rs.getStatement().close();
		
		return sReturnInfo;
	}
}
