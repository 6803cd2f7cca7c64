/*
 * Gathers the owners of the collateral tied to a loan change and returns one of their fields as a
 * single '/'-joined string, chosen by the Flag attribute. run reads ChangeSerialNo and Flag and
 * runs one query. The query goes from loan_change rows (change type '310', status '2', object type
 * 'GuarantyInfo') to Guaranty_Info rows of type '020010', then on to their Guaranty_Owner rows. It
 * builds one list per owner field and passes each list through FileList.removeOvers before the
 * flag picks one.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectChangeGuarantor extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String serialNo1 = (String)getAttribute("ChangeSerialNo");
		String flag = (String)getAttribute("Flag");
		// A missing serial number becomes empty but is still bound, so it just matches no rows.
		if(serialNo1 == null) serialNo1 = "";
		ResultSet rs1 = null;
		
		if(flag == null) flag = "";
		String ownerName = "";
		String ownerName1 = "";
		String ownerName2 = "";
		String ownerName3 = "";
		String ownerName4 = "";
		String ownerName5 = "";
		String ownerName6 = "";
		String ownerName7 = "";
		StringBuffer sb = new StringBuffer();
		// 查询变更后抵押物(020010)的所有权人信息
		sb.append("select GW.OwnerName,getItemName('CertType',GW.CertType) as CertType,GW.CertID from Guaranty_Owner GW where Exists ")
		  .append(" ( select 1 from Guaranty_Info GI")
		  .append(" where  exists(select 1  from loan_change LC where LC.Relativeserialno = ?")
		  .append(" and LC.Changetype = '310'")
		  .append(" and Status = '2' and ObjectType = 'GuarantyInfo'")
		  .append(" and GI.GuarantyID = LC.ObjectNo ) ")
		  .append("and GuarantyType='020010' ")
		  .append(" and GI.GuarantyID = GW.GuarantyID )");
		PreparedStatement ps1 = Sqlca.conn.prepareStatement(sb.toString());
		ps1.setString(1, serialNo1);
		rs1 = ps1.executeQuery();
		while (rs1.next()) {
			String Name = rs1.getString("OwnerName");
			String Type = rs1.getString("CertType");
			String ID = rs1.getString("CertID");
			if(Name == null) Name = "";
			if(Type == null) Type = "";
			if(ID == null) ID = "";
			// Empty values are skipped rather than joined, so owners A and B with IDs null and X
			// give names 'A/B/' but IDs 'X/', and the lists need not line up by position.
			if(!"".equals(Name)) ownerName1 =ownerName1+Name+"/";
			if(!"".equals(Type)) ownerName2 = ownerName2+Type+"/";
			if(!"".equals(ID)) ownerName3 = ownerName3+ID+"/";
	
		}
		rs1.getStatement().close();
		ownerName4 = FileList.removeOvers(ownerName1,"/");
		ownerName5 = FileList.removeOvers(ownerName2,"/");
		ownerName6 = FileList.removeOvers(ownerName3,"/");

		
		// A recognised flag returns its list when that list is non-empty and seventeen spaces when
		// it is empty; any other flag, including the empty default, also returns seventeen spaces.
		if("GuarantorName".equals(flag) && ownerName4.length() > 0){
			return ownerName4;
		}else if("GuarantorName".equals(flag) && ownerName4.length() == 0){
			return "                 ";
		}
		if("GuarantorCertType".equals(flag) && ownerName5.length() >0){
			return ownerName5;
		}else if("GuarantorCertType".equals(flag) && ownerName5.length() == 0){
			return "                 ";
		}
		if("GuarantorCertID".equals(flag) && ownerName6.length() >0){
			return ownerName6;
		}else if("GuarantorCertID".equals(flag) && ownerName6.length() == 0){
			return "                 ";
		}else return "                 ";
	
	}
}
