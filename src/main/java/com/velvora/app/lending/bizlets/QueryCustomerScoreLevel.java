/*
 * Looks up the certificate ID on the aheadwill_info row with the given serial number, then returns
 * as a string the JSON that JSONRequest.checkReportLevel gives for that ID.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * @description:按流水号查询客户证件号，并查询其预评分等级
 */

public class QueryCustomerScoreLevel extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String serialNo = (String)this.getAttribute("SerialNo");	//流水号
		if(serialNo == null){
			serialNo = "";
		}
		String sql = "select CertID from   aheadwill_info  where   serialno=?";
		String sCertID = null;
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, serialNo);
			ResultSet rs = ps.executeQuery();
			try {
				if (rs.next()) {
					sCertID = rs.getString(1);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		
		// A missing serial number or row still leads to the level check, made with an empty
		// certificate ID.
		if(sCertID == null){
			sCertID = "";
		}
		
		JSONRequest request = new JSONRequest();
		JSONObject jsonResponse = request.checkReportLevel(sCertID);
		
		System.out.println("jsonResponse="+jsonResponse.toString());
		
		return jsonResponse.toString();
	}
}
