/*
 * Copies address data from one AHEADWILL_INFO row into ind_info with a MERGE matched on certid.
 * addressid and addressname are copied across, and address, NativePlace and RegistAddress all
 * receive the same address value. Only rows whose source address is not null change. With no WHEN
 * NOT MATCHED clause nothing is inserted, and checked exceptions are rethrown as RuntimeException.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateIndAdd extends Bizlet {
	public Object run(Transaction Sqlca){
		try{
			String sSerialNo = (String)this.getAttribute("SerialNo");
		    String sCustomerID = (String)this.getAttribute("CertID");
		    if(sSerialNo == null) sSerialNo = "";
			if(sCustomerID == null) sCustomerID = "";
		    String sSql = "MERGE INTO ind_info ii " +
         				" USING (SELECT addressid,addressname,address,certid FROM AHEADWILL_INFO  WHERE serialno = '"+sSerialNo+"') aii " +
         				" ON (ii.certid=aii.certid  and  aii.address is not null)" +
         				" WHEN MATCHED THEN UPDATE SET" +
         				" ii.addressid   = aii.addressid," +
         				"ii.addressname = aii.addressname," +
         				" ii.address     = aii.address,"+
         				"  ii.NativePlace  = aii.address,"+
         				"ii.RegistAddress  = aii.address "; 
			System.out.println("sSql===="+sSql);
		    Sqlca.executeSQL(sSql);
		    System.out.println("sSql===="+sSql);
		    }catch(Exception e){
		    	throw new RuntimeException(e);
		    } 
			// The result text is spelled "sucess", and a caller comparing results must use that
			// exact spelling.
			return "sucess";
	}
}
