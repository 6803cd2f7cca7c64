/*
 * Returns the ApproveResult stored in CREDIT_REEVALUATE for the SerialNo attribute, or an empty
 * string when no row matches or the column is null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectReEvaluateResult  extends Bizlet{
	/**
	 * 查询重新评估结果。
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");// 流水号。
		if(sSerialNo == null) sSerialNo = "";
		String sReturn = "";
		String sApproveDesc = "";
		ASResultSet rs = null;
		String sql = " select ApproveResult from CREDIT_REEVALUATE where SerialNo ='"+sSerialNo.replace("'", "''")+"'";
		rs = Sqlca.getASResultSet(sql);
		if(rs.next()){
			sApproveDesc = rs.getString("ApproveResult");
		}
		// Covers both a missing row and a null column, so the returned value is never null.
		if(sApproveDesc == null ) sApproveDesc = "";
		rs.getStatement().close();
		sReturn = sApproveDesc;
		return sReturn;
	}

}
