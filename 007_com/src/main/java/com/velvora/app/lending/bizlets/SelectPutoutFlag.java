/*
 * Reads the in-account flag, out-account flag and serial number stored in PUTOUT_ACCOUNT for the
 * given ObjectNo and returns them joined by "@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectPutoutFlag extends Bizlet{
	/**
	 * 根据出账信息判断入账，出账
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if(sObjectNo == null) sObjectNo = "";
		
		ASResultSet rs = null;
		String ACCOUNTINFLAG = "";
		String ACCOUNTOUTFLAG = "";
		String serialNo = "";
		String sSql = "select ACCOUNTINFLAG,ACCOUNTOUTFLAG,SerialNo from PUTOUT_ACCOUNT where ObjectNo = '"+sObjectNo.replace("'", "''")+"'";
		rs = Sqlca.getResultSet(sSql);
            // When several rows match, each one overwrites the previous values, so the last row
            // read wins; with no match the result is "@@".
            while (rs.next()) 
            {
            	ACCOUNTINFLAG = rs.getString("ACCOUNTINFLAG");
            	ACCOUNTOUTFLAG = rs.getString("ACCOUNTOUTFLAG");
            	serialNo = rs.getString("SerialNo");
            }
            rs.getStatement().close();
			return ACCOUNTINFLAG+"@"+ACCOUNTOUTFLAG+"@"+serialNo;
	}

}
