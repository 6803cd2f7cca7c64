/*
 * Finds a taskwill_info record for a certificate ID and returns eleven of its fields, some turned
 * into display names by database functions, joined with "@" in select order.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * @description:查询客户对应的审批件信息
 */

public class QueryTaskwillByCertID extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		ResultSet rs = null;
		
		String sCertID = DataConvert.toString((String) this.getAttribute("CertID"));		//证件号码
		
		String sSerialNo = "", sCustomerName = "", sBusinessTypeName = "", sNewCustomerTypeName = "", sPayMentCardID = "";
		String sSignAddress = "", sBusinessType = "", sNewCustomerType = "", sLineID = "", sPartnerName = "", sPrimaryProduct = "";
		// Only records with a relative serial number and ExecreSult '7' qualify; there is no ORDER
		// BY, so if several match, whichever row comes back first is used.
		PreparedStatement ps = Sqlca.conn.prepareStatement("select SerialNo,CustomerName,getBusinessName(BusinessType) as BusinessTypeName,getItemName('NewCustomerType',NewCustomerType) as NewCustomerTypeName,"
				+"PayMentCardID,SignAddress,BusinessType,NewCustomerType,LineId,getpartnername(lineid) as PartnerName,PrimaryProduct  from taskwill_info where  "
				+"relativeserialno is not null and ExecreSult = '7' and certid =  ? ");
		ps.setString(1, sCertID);
		rs = ps.executeQuery();
		if (rs.next()) { 
			sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
			sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
			sBusinessTypeName = DataConvert.toString(rs.getString("BusinessTypeName"));
			sNewCustomerTypeName = DataConvert.toString(rs.getString("NewCustomerTypeName"));
			sPayMentCardID = DataConvert.toString(rs.getString("PayMentCardID"));
			sSignAddress = DataConvert.toString(rs.getString("SignAddress"));
			sBusinessType = DataConvert.toString(rs.getString("BusinessType"));
			sNewCustomerType = DataConvert.toString(rs.getString("NewCustomerType"));
			sLineID = DataConvert.toString(rs.getString("LineId"));
			sPartnerName = DataConvert.toString(rs.getString("PartnerName"));
			sPrimaryProduct = DataConvert.toString(rs.getString("PrimaryProduct"));
		}
		rs.close();
		ps.close();
		
		// Positions are fixed: serial number, customer name, business type name, customer type
		// name, payment card, sign address, business type, customer type, line ID, partner name,
		// primary product. With no match every field stays empty, giving ten "@" and nothing else.
		return sSerialNo + "@" + sCustomerName+ "@" + sBusinessTypeName + "@" + sNewCustomerTypeName + "@" + sPayMentCardID
		+ "@" +sSignAddress + "@" + sBusinessType + "@" + sNewCustomerType + "@" + sLineID + "@" + sPartnerName + "@" +sPrimaryProduct;
	}
}
