/*
 * Checks that none of the ';'-separated organization ids in ORGID is already used by another
 * OFFICE_MAIL_LIST record. It returns "TRUE@..." or "FALSE@..." naming the first clashing
 * organization. Each id is counted on its own, and the loop stops at the first hit.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckBusinessExists extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{

		//sret:TRUE@校验成功
		//  	   FALSE@此【机构名】已存在，不能重复设置！
		
		String sOrgId  = (String)this.getAttribute("ORGID");
		String sSerialNo  = (String)this.getAttribute("SERIALNO");
		String sTemp = "";
		String sResult = "";
		 // ORGID must be non-null here; empty segments, as from "A;;B", are skipped below.
		 String[] sOrgIDs = sOrgId.split(";");
		 
		 String sOrgName = "";
		for(int i=0;i<sOrgIDs.length;i++){
			if( !"".equals(sOrgIDs[i]) && sOrgIDs[i] != null){
				
				StringBuilder sSql = new StringBuilder();
				
				sSql.append("SELECT COUNT(1)")
					.append(" FROM OFFICE_MAIL_LIST OML")
					.append(" WHERE OML.SERIALNO <> ?")
					.append(" AND ';' || OML.ORGID || ';' LIKE ?");
		 
			// LIKE on the ";"-wrapped ORGID matches any row whose ORGID list holds the whole id. The
			// record's own SERIALNO is left out.
			int IsExist = DataConvert.toInt(queryString(Sqlca, sSql.toString(), String.valueOf(sSerialNo), "%;"+sOrgIDs[i]+";%"));
			
			if(IsExist > 0){
				
				// The message shows whatever the database function getorgname returns for the
				// clashing id.
				sOrgName = queryString(Sqlca, "select getorgname(?) from dual", sOrgIDs[i]);
				sResult = "FALSE@此【"+sOrgName+"】已存在，不能重复设置！";
				sTemp = "N";
				break; 
				}
			
			}
			
		}
		// sTemp is the found flag; without a clash the success text is returned.
		if(!"N".equals(sTemp)){
	    	sResult = "TRUE@校验成功";
		}
		 
		return sResult;	
	}

	/**
	 * Binds every argument as a string in order and returns column one of the first row, or null
	 * when there are no rows.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

}
