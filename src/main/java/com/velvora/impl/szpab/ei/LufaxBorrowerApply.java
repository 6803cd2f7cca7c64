/*
 * Collects borrower details for one application serial number into a map with fixed keys. The
 * details come from a join of business_apply and ind_info on customerid, plus three Lufax settings
 * from code_library. requestDeal returns an empty string.
 */
package com.velvora.impl.szpab.ei;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.HashMap;

public class LufaxBorrowerApply extends LufaxBorrowerInterface{
	/**
	 * The caller supplies the transaction and keeps ownership of it. Every query in this class
	 * runs on it.
	 */
	private Transaction Sqlca = null;
	
	public LufaxBorrowerApply(Transaction tran){
		this.Sqlca = tran;
	}
	
	public String requestDeal(String serialNo) throws Exception {
		return "";
	}
	
	public HashMap<String,Object> setHashMap(String serialNo) throws Exception {
		String sBusinessType = "";
		String sCustomerID = "";
		String sFullname = "";
		String sCertType = "";
		String sCertID = "";
		String sMobileTelephone = "";
		String sBarCodeNo = "";
		String sLufaxBorrowerUsername = "";
		HashMap<String,Object> rs = new HashMap<String,Object>();
		// 转义单引号，避免拼接SQL时被注入
		String sSafeSerialNo = serialNo == null ? null : serialNo.replace("'", "''");
		// A null serialNo is concatenated as the text null, so the query then looks for
		// serialno='null'.
		ASResultSet ars = this.Sqlca
				.getASResultSet("select ba.businesstype,ii.lufax_borrower_username,ba.bar_code_no,ba.customerid,ii.fullname,ii.certtype,ii.certid,ii.mobiletelephone"
						+ " from business_apply ba,ind_info ii where ba.customerid=ii.customerid and ba.serialno='"
						+ sSafeSerialNo + "'");
		// Only the first matching row is read. If no row matches, the map values stay empty
		// strings.
		if (ars.next()) {
			sBusinessType = ars.getString("businesstype");
			sLufaxBorrowerUsername = ars.getString("lufax_borrower_username");
			sBarCodeNo = ars.getString("bar_code_no");
			sCustomerID = ars.getString("customerid");
			sFullname = ars.getString("fullname");
			sCertType = ars.getString("certtype");
			sCertID = ars.getString("certid");
			sMobileTelephone = ars.getString("mobiletelephone");
		}
		ars.close();
		rs.put("TYPE", this.Sqlca.getString("select itemname from code_library where codeno='Lufax' and itemno='TYPE'"));
		rs.put("SALES_CHANNEL", this.Sqlca.getString("select itemname from code_library where codeno='Lufax' and itemno='SALES_CHANNEL'"));
		// PRODUCT_TYPE comes from the code_library item BUSINESSTYPE, not from the application
		// row.
		rs.put("PRODUCT_TYPE", this.Sqlca.getString("select itemname from code_library where codeno='Lufax' and itemno='BUSINESSTYPE'"));
		rs.put("LUFAX_BORROWER_USERNAME", sLufaxBorrowerUsername);
		rs.put("IDENTITYCARD_TYPE", sCertType);
		rs.put("IDENTITYCARD_NO", sCertID);
		rs.put("MOBILE_NO", sMobileTelephone);
		rs.put("FULLNAME", sFullname);
		rs.put("CREDIT_BARCODE", sBarCodeNo);
		// The map stores the serial number as passed in, before any quote escaping.
		rs.put("SERIALNO", serialNo);
		return rs;
	}
}
