/*
 * Generates the next SALE_MANAGER serial number for an org by taking the highest nine-character
 * serial that starts with the org ID and adding one. It returns the org ID followed by a six-digit
 * zero-padded counter, or "error" if anything fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

public class GetsaleManageSerialNo extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sOrgID = (String)this.getAttribute("OrgID");
		if(sOrgID==null) sOrgID="";
		String sReturn="";
		int sReturnInt=0;
		
		// six-digit, zero-padded sequence number
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(0);
		nf.setMinimumIntegerDigits(6);
		
		try{
			String sMaxSerialNo = Sqlca.getString("select max(SerialNo) as cnt from SALE_MANAGER where SerialNo like '"+sOrgID.replace("'", "''")+"%' and length(SerialNo)= 9");
			if(sMaxSerialNo==null)
				sReturn = sOrgID+"000001";
			else{
				// Takes the last six characters, assuming a three-character prefix. For example,
				// "ABC000045" gives "000045"; 45 + 1 = 46 is formatted as "000,046" in a grouping
				// locale, and the commas are stripped to give "ABC000046".
				String sTemp = sMaxSerialNo.substring(3,sMaxSerialNo.length());
				sReturnInt= Integer.parseInt(sTemp)+1;
				String sTempReturn = nf.format(sReturnInt);
				sReturn = sOrgID+sTempReturn;
				sReturn=sReturn.replaceAll(",","");
			}
			return sReturn;

		}catch (Exception e){
			return "error";
		}
	}
}
