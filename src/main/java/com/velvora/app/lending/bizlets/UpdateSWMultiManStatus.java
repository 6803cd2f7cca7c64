/*
 * Returns a batch of guaranties: every ID in the "@"-separated GuarantyList gets status 04, unload
 * reason 02 and ManStatus 02 in one IN-list update. Then, for each ID, the first related
 * SWContractApply object is looked up and its GuarantyBookingKB44 barcode link is set to status 0.
 * Failures in this second phase are printed and swallowed, so "1" is still returned once the first
 * update succeeds.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 批量录入不落地批量回退.
 */
public class UpdateSWMultiManStatus extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String GuarantyList = (String) this.getAttribute("GuarantyList");
		if (GuarantyList == null)
			GuarantyList = "";
		
		// Splitting never yields an empty array: an empty list gives one empty ID. So the length
		// guards below always pass.
		String aGuaranty[] = GuarantyList.split("@");
		String sObjectNo = null;
		String sSql = null;
		if (aGuaranty.length > 0) {
			StringBuilder sPlaceholders = new StringBuilder();
			// Builds one placeholder per ID, for example "a@b@c" becomes "?,?,?".
			for (int i = 0; i < aGuaranty.length; i++)
				sPlaceholders.append(i == 0 ? "?" : ",?");
			sSql = " update GUARANTY_INFO set Status = '04',UnLoadReason = '02',ManStatus = '02' where GuarantyID in("+sPlaceholders+") ";
			executeUpdate(Sqlca, sSql, aGuaranty);
		}


		try {

			if (aGuaranty.length > 0) {
				for(int i=0;i<aGuaranty.length;i++ ){
					String sGuarantyNo = aGuaranty[i];
					sSql = "SELECT GR.OBJECTNO FROM GUARANTY_RELATIVE GR WHERE GR.GUARANTYID=? AND GR.OBJECTTYPE='SWContractApply' AND ROWNUM=1 ";
					// When a guaranty has no related row this is null, and the barcode update
					// bound to it matches nothing.
					sObjectNo = queryString(Sqlca, sSql, sGuarantyNo);
					
					//解绑条形码关系
					sSql = "UPDATE BARCODE_RELATIVE SET STATUS='0' WHERE OBJECTNO=? AND OBJECTTYPE ='GuarantyBookingKB44' ";
					executeUpdate(Sqlca, sSql, sObjectNo);
				}
			}

		} catch (Exception e) {
			
			// Any failure here stops the remaining barcode updates, but the guaranty status update
			// already done stays.
			e.printStackTrace();
		}
		
		return "1";
		
	}

	/**
	 * Binds each argument as a string in order and returns the affected row count.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		try (PreparedStatement ps = Sqlca.conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query finds nothing.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		try (PreparedStatement ps = Sqlca.conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

}
