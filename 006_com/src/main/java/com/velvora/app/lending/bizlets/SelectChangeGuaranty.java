/*
 * Returns, joined by '/', the locations of collateral records of type '020010' tied to a loan
 * change. The query follows loan_change rows with change type '310', status '2' and object type
 * 'GuarantyInfo' to Guaranty_Info by GuarantyID. The joined text goes through FileList.removeOvers
 * before the Flag attribute decides whether it is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectChangeGuaranty extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String serialNo = (String)getAttribute("ChangeSerialNo");
		String flag = (String)getAttribute("Flag");
		if(serialNo == null) serialNo = "";
		ResultSet rs3=null;
		
		if(flag == null) flag = "";
		String guaranLocation = "";
		String guaranLocation1 = "";
		String guaranLocation2 = "";
		StringBuffer sb2 = new StringBuffer();
		sb2.append(" select Location from Guaranty_Info GI ")
		   .append("where exists (select 1 ").append("from loan_change LC where  ")
		   .append("LC.Relativeserialno = ?").append("  and LC.Changetype = '310' ") 
		   .append(" and Status = '2' ").append(" and ObjectType = 'GuarantyInfo' ")
		   .append("and GI.GuarantyID = LC.ObjectNo) and GuarantyType = '020010'");
		   
		PreparedStatement ps3 = Sqlca.conn.prepareStatement(sb2.toString());
		ps3.setString(1, serialNo);
		rs3 = ps3.executeQuery();
		while (rs3.next()) {
			String Location = rs3.getString("Location");
			if(Location == null) Location = "";
			// Null and empty locations are skipped, so rows 'X', null, 'Y' build 'X/Y/'.
			if(!"".equals(Location)) guaranLocation1 =guaranLocation1+Location+"/";
		}
		rs3.getStatement().close();
		guaranLocation2 = FileList.removeOvers(guaranLocation1,"/");	
		//抵押物坐落地点;
		if("GuarantyLoction".equals(flag) && guaranLocation2.length() > 0){
			return guaranLocation2;
		}else if("GuarantyLoction".equals(flag) && guaranLocation2.length() == 0){
			return "                 ";
		}
			else return "                 ";
	
	}

}
