/*
 * For Ecif "MF" or "CO", updates the comcustomer row given by SerialNo: SaveEcifId becomes ID, and
 * CoCustomerName becomes the database function getcustomername applied to UpdateCustomerid.
 * Returns "Suc" only when both updates hit a row; every other case returns "fail".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 改变贷款账号后保存ecif客户号
 * Ecif为MF或CO时更新comcustomer表
 *
 */
public class UpdateSaveEcif extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		String serialNo = (String) this.getAttribute("SerialNo");
		String ecif = (String) this.getAttribute("Ecif");
		String id = (String) this.getAttribute("ID");
		String updateCustomerid = (String) this.getAttribute("UpdateCustomerid");
		
		if(serialNo == null)
			serialNo = "";
		if(ecif == null)
			ecif = "";
		if(id == null)
			id = "";
		if(updateCustomerid == null)
			updateCustomerid = "";
			
		String sMiNo = "";
		String sCoNo = "";
		// After the defaults above, ecif is never null, so only the empty test matters. For
		// example "" returns fail, "MF" updates, and "XX" reaches the final fail.
		if(ecif.equals("") || ecif == null || ecif.length() == 0){
			return "fail";
		}else if(ecif.equals("MF") || ecif.equals("CO")){
			// Auto-commit is off so the two updates can be rolled back together when either
			// throws.
			Sqlca.conn.setAutoCommit(false);
			try{
				String sSql = "update comcustomer set SaveEcifId = ? where SerialNo = ?";
				String sSql1 = " update comcustomer set CoCustomerName = getcustomername(?) where SerialNo = ?";
				
				int sReturn = executeUpdate(Sqlca, sSql, id, serialNo);
				int sReturn1 = executeUpdate(Sqlca, sSql1, updateCustomerid, serialNo);
				// A serial number with no row makes both counts 0, so the result is "fail".
				if(sReturn > 0 && sReturn1 > 0)
					return "Suc";
				return "fail";
			}catch(Exception e){
				e.printStackTrace();
				// On a database error both updates are undone and "fail" is returned below.
				Sqlca.conn.rollback();
			}
			return "fail";
		}else{
			return "fail";
		}
	}

	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		try (PreparedStatement ps = Sqlca.conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		}
	}
}
