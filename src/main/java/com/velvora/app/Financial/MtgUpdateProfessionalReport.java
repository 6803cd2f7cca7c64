/*
 * Sets the borrower's flag column to the given Flag value and, for "jianban" only, also deletes
 * that application's professional report rows for the borrower. Both statements run in one
 * transaction, and the method returns "SUCCESS" or "FAILE" instead of throwing.
 */
package com.velvora.app.Financial;

import java.sql.PreparedStatement;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class MtgUpdateProfessionalReport extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo"); //申请流水号
		String sFlag = (String)this.getAttribute("Flag");
		String sBorrowerID = (String)this.getAttribute("BorrowerID");
		
		if (sObjectNo == null) sObjectNo = "";
		if (sFlag == null) sFlag = "";
		if (sBorrowerID == null) sBorrowerID = "";
		
		System.out.println("===========================sObjectNo:"+sObjectNo);
		System.out.println("===========================sFlag:"+sFlag);
		
		String sReturnValue = "SUCCESS";
		ASResultSet rs = null;
		String sSql = "";
		
		// Auto-commit is turned off so the update and the delete commit or roll back together.
		Sqlca.getConnection().setAutoCommit(false); 
		//根据标志执行删除、更新操作
		try {
			// Any other Flag value, including empty, runs no statement but still commits and
			// returns "SUCCESS".
			if ("jianban".equals(sFlag)) {
				sSql = "update rcs_borrower_correlative set flag=? where ID_Borrower_Correl=?";
				executeUpdate(Sqlca, sSql, sFlag, sBorrowerID);
				
				sSql = "delete from MTG_CREDIT_PROFESSIONAL_REPORT where RelativeSerialNo=? and BorrowerID = ?";
				executeUpdate(Sqlca, sSql, sObjectNo, sBorrowerID);
			} else if ("zhuanye".equals(sFlag)){
				sSql = "update rcs_borrower_correlative set flag=? where ID_Borrower_Correl=?";
				executeUpdate(Sqlca, sSql, sFlag, sBorrowerID);
			}
			
			Sqlca.commit();
			Sqlca.getConnection().setAutoCommit(true); 
		} catch (Exception e) {
			Sqlca.rollback();
			Sqlca.getConnection().setAutoCommit(true);
			System.out.println("更新BA表或删除CREDIT_PROFESSIONAL_REPORT的数据出现异常："+e.getMessage());
			sReturnValue = "FAILE";
		}
		
		return sReturnValue;
	}
	
	/**
	 * Binds the parameters in the order given to the placeholders 1..n and closes the statement
	 * even when execution fails.
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
