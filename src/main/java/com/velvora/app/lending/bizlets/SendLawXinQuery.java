/*
 * Sends JSONRequest lookups for an apply's customer, the customer's spouse and the customer's
 * employer, then returns "sucess". The customer comes from business_apply, and the name, cert,
 * spouse and employment fields come from ind_info. The lookups run only when the ThirdPartyData
 * item 1 switch is "1" and the apply has no flow_task at phase 1000 or 2000. Responses from the
 * lookups are not used here.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SendLawXinQuery extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//申请流水号
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		ASResultSet rs = null;
		String sCustomerID = "";
		String sCustomerName = "";
		String sCertID = "";
		String sSpouseName = "";
		String sSpouseID = "";
		String sIsInUse = "";
		String sEmployeeType ="";
		String sWorkCorp ="";
		String sCount = "";
		// If no apply row exists, the customer ID matches no ind_info row, so every field keeps
		// its empty default.
		sCustomerID = DataConvert.toString(selectString(Sqlca, "select CustomerID from business_apply where SerialNo = ? ", sSerialNo));
		PreparedStatement ps = Sqlca.conn.prepareStatement("select FullName,CertID,SpouseName,SpouseID,EmployeeType,WorkCorp from ind_info where  CustomerID = ? ");
		try {
			ps.setString(1, sCustomerID);
			ResultSet rsInd = ps.executeQuery();
			try {
				// Only the first ind_info row for the customer is read.
				if(rsInd.next()){
					sCustomerName = DataConvert.toString(rsInd.getString("FullName"));
					sCertID = DataConvert.toString(rsInd.getString("CertID"));
					sSpouseName = DataConvert.toString(rsInd.getString("SpouseName"));
					sSpouseID = DataConvert.toString(rsInd.getString("SpouseID"));
					sEmployeeType = DataConvert.toString(rsInd.getString("EmployeeType"));
					sWorkCorp = DataConvert.toString(rsInd.getString("WorkCorp"));
				}
			} finally {
				rsInd.close();
			}
		} finally {
			ps.close();
		}
		System.out.println("---------->>"+sCustomerID);
		System.out.println("---------->>"+sCustomerName+","+sCertID+","+sSpouseName+","+sSpouseID+","+sEmployeeType+","+sWorkCorp);
		rs = Sqlca.getASResultSet("select IsInUse from code_library where codeno = 'ThirdPartyData' and ItemNo = '1' ");
		if(rs.next()){
			sIsInUse = DataConvert.toString(rs.getString("IsInUse"));
		}
		rs.close();
		 // Only a count of "0" allows the lookups, so an apply already at phase 1000 or 2000 sends
		 // nothing.
		 sCount = selectString(Sqlca, "select count(*) From flow_task where objectno = ? and objecttype = 'CBCreditApply' and (phaseno ='1000' or phaseno = '2000')", sSerialNo);
		System.out.println("count----------->>"+sCount);
		JSONRequest jQuery = new JSONRequest();
		if("1".equals(sIsInUse)&&"0".equals(sCount)){
			// Once the gate passes, the customer is always looked up. The spouse is looked up only
			// when a spouse ID is present.
			jQuery.sendLawXinInfo(sCustomerName, sCertID,sSerialNo);
			if(!"".equals(sSpouseID)){
				jQuery.sendLawXinInfo(sSpouseName, sSpouseID, sSerialNo);
			}
			// The employer name goes to the vague lookup only for employee type "060".
			if("060".equals(sEmployeeType)){
				jQuery.sendLawXinVagueInfo(sWorkCorp, sSerialNo);
			}
		}
		// This fixed value is returned whether or not the gate passed, so it says nothing about
		// what was sent.
		return "sucess";
}

	private static String selectString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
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
