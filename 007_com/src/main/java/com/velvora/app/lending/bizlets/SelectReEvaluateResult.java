/*
 * Returns the ApproveResult of the CREDIT_REEVALUATE record with the given SerialNo, or an empty
 * string when no row matches or the column is null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectReEvaluateResult extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");		
		if(sSerialNo == null) sSerialNo = "";
		
		String sReturn = "";
		String sSql = "";
		ASResultSet rs = null;
		sSql = " select ApproveResult from CREDIT_REEVALUATE "+
		" where SerialNo ='"+sSerialNo.replace("'", "''")+"'";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first matching row is read.
		if(rs.next()){
			sReturn = rs.getString("ApproveResult");
		}
		if(sReturn == null) sReturn = "";
		rs.getStatement().close();
		return sReturn;
	}
}
