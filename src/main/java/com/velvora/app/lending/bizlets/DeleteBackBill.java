/*
 * Deletes the back_bill rows that match the PutOutNo and BillNo attributes through one prepared
 * statement.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class DeleteBackBill extends Bizlet
{
	/**
	 * 指定现金还款删除操作
	 * @param Sqlca
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		//传入参数 和初始化数据
		String sPutOutNo = (String)this.getAttribute("PutOutNo");
		String sBillNo = (String)this.getAttribute("BillNo");
		
		// Null attributes are replaced before binding, so the statement always gets two string
		// values.
		if(sPutOutNo ==null) sPutOutNo="";
		if(sBillNo == null) sBillNo="";
        //删除指定记录
	    String sSql = " delete from back_bill where PutOutNo = ? and BillNo = ? ";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sPutOutNo);
		pstmt.setString(2, sBillNo);
		pstmt.execute();
		pstmt.close();
		
		// Returned even when no row matched, because the update count is never read.
		return "true";
	}
}
