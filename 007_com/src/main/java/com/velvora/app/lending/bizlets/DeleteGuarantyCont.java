/*
 * Removes a guaranty contract and its link to the owning object as one transaction on the shared
 * connection. The link table is looked up by object type in the catalog. The link row is then
 * deleted, followed by the contract row, both with bound parameters. The caller's auto-commit
 * setting is saved before the work and restored on both the success and the failure path. The
 * result is the text true or false rather than a thrown exception.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteGuarantyCont extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号 
		String sSerialNo =(String) this.getAttribute("SerialNo");//担保合同编号
		
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sSerialNo == null) sSerialNo = "";

		ASResultSet rs = null;
		String sSql = "";
		String sReturnFlag = "";
		
		// The table name comes from the catalog row for this object type; queryString returns null
		// when no row matches.
		String sRelativeTable = queryString(Sqlca, "SELECT relativetable FROM objecttype_catalog where objecttype = ?", sObjectType);
		
		// Saved so it can be restored after commit or rollback, which leaves the connection as the
		// caller had it.
		boolean sFlag = Sqlca.getConnection().getAutoCommit();
		try{
			Sqlca.getConnection().setAutoCommit(false);
 
			String sGCType = "GuarantyContract";
			// Joint credit applications are linked under their own type name instead of
			// GuarantyContract.
			if("JointCreditApply".equals(sObjectType)){
				sGCType="JointCreditApply";
			}

			//删除合同与申请、借据或合同的关系 
			sSql = " delete from "+sRelativeTable+" where SerialNo = ? and ObjectType = ? and ObjectNo = ? ";
			// The bound order puts the object number in SerialNo and the contract serial in
			// ObjectNo, matching the column order in the statement.
			executeUpdate(Sqlca, sSql, sObjectNo, sGCType, sSerialNo);

			//删除本合同信息
			sSql = " delete from GUARANTY_CONTRACT where SerialNo = ? ";
			executeUpdate(Sqlca, sSql, sSerialNo);

			Sqlca.commit();
			Sqlca.getConnection().setAutoCommit(sFlag);
			sReturnFlag = "true";
		}catch(Exception ex){
			// A failure in either delete undoes both; for example, if the contract delete fails
			// after the link delete succeeded, the link row comes back.
			Sqlca.rollback();
			Sqlca.getConnection().setAutoCommit(sFlag);
			sReturnFlag = "false";
		}
		return sReturnFlag;
	}

	/**
	 * Binds each parameter as a string at positions 1..n in the given order, and closes the
	 * statement even when the update throws, so the exception still reaches run's catch.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			for(int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query finds nothing.
	 */
	private static String queryString(Transaction Sqlca, String sql, String param) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet r = ps.executeQuery();
			try {
				return r.next() ? r.getString(1) : null;
			} finally {
				r.close();
			}
		} finally {
			ps.close();
		}
	}
}
