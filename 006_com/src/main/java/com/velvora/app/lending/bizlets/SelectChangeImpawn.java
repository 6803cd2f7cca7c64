/*
 * Gathers the owners of the collateral records of type '030010' tied to a loan change and returns
 * one owner field as a '/'-joined string picked by the Flag attribute. run binds ChangeSerialNo
 * into one query. The query goes from loan_change rows (change type '310', status '2', object type
 * 'GuarantyInfo') through Guaranty_Info by GuarantyID to Guaranty_Owner. It fills three lists
 * (names, certificate type names from getItemName, certificate IDs), passes each through
 * FileList.removeOvers, and lets the flag pick one.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectChangeImpawn extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String serialNo2 = (String)getAttribute("ChangeSerialNo");
		String flag = (String)getAttribute("Flag");
		// Null attributes become empty strings: an empty serial number matches no change rows, and
		// an empty flag ends at the blank return.
		if(serialNo2 == null) serialNo2 = "";
		ResultSet rs2 = null;
		
		if(flag == null) flag = "";
		String change_ownerName = "";
		String change_ownerName1 = "";
		String change_ownerName2 = "";
		String change_ownerName3 = "";
		String change_ownerName4 = "";
		String change_ownerName5 = "";
		String change_ownerName6 = "";
		String change_ownerName7 = "";
		StringBuffer sb2 = new StringBuffer();
		// 查询变更后质押物(030010)的所有权人信息
		sb2.append("select GW.OwnerName,getItemName('CertType',GW.CertType) as CertType,GW.CertID from Guaranty_Owner GW where Exists ")
		  .append(" ( select 1 from Guaranty_Info GI")
		  .append(" where  exists(select 1  from loan_change LC where LC.Relativeserialno = ?")
		  .append(" and LC.Changetype = '310'")
		  .append(" and Status = '2' and ObjectType = 'GuarantyInfo'")
		  .append(" and GI.GuarantyID = LC.ObjectNo ) ")
		  .append("and GuarantyType='030010' ")
		  .append(" and GI.GuarantyID = GW.GuarantyID )");
		PreparedStatement ps2 = Sqlca.conn.prepareStatement(sb2.toString());
		ps2.setString(1, serialNo2);
		rs2 = ps2.executeQuery();
		while (rs2.next()) {
			String Name = rs2.getString("OwnerName");
			String Type = rs2.getString("CertType");
			String ID = rs2.getString("CertID");
						
			if(Name == null) Name = "";
			if(Type == null) Type = "";
			if(ID == null) ID = "";
			
			// Each list gets only non-empty values plus a trailing '/', so owners with names A and
			// B where only B has a CertID give names 'A/B/' but IDs holding only B's entry.
			if(!"".equals(Name)) change_ownerName1 =change_ownerName1+Name+"/";
			if(!"".equals(Type)) change_ownerName2 = change_ownerName2+Type+"/";
			if(!"".equals(ID)) change_ownerName3 = change_ownerName3+ID+"/";
	
		}
		rs2.getStatement().close();
		change_ownerName4 = FileList.removeOvers(change_ownerName1,"/");
		change_ownerName5 = FileList.removeOvers(change_ownerName2,"/");
		change_ownerName6 = FileList.removeOvers(change_ownerName3,"/");

		
		// GuarantorName, GuarantorCertType and GuarantorCertID each return their list when
		// non-empty and seventeen spaces when empty; any other flag also returns seventeen spaces.
		if("GuarantorName".equals(flag) && change_ownerName4.length() > 0){
			return change_ownerName4;
		}else if("GuarantorName".equals(flag) && change_ownerName4.length() == 0){
			return "                 ";
		}
		if("GuarantorCertType".equals(flag) && change_ownerName5.length() >0){
			return change_ownerName5;
		}else if("GuarantorCertType".equals(flag) && change_ownerName5.length() == 0){
			return "                 ";
		}
		if("GuarantorCertID".equals(flag) && change_ownerName6.length() >0){
			return change_ownerName6;
		}else if("GuarantorCertID".equals(flag) && change_ownerName6.length() == 0){
			return "                 ";
		}else return"                 ";
		
	}

}
