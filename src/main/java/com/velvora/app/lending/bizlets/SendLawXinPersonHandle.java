/*
 * Queries a person's information by name and cert ID through JSONRequest.sendLawXinInfoHandle for
 * a credit apply and returns the result as a JSON string. Two checks gate the call: the
 * ThirdPartyData item 1 switch must hold "1", and the apply must have no flow_task at phase 1000
 * or 2000. Otherwise the empty object is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;

import org.json.JSONObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SendLawXinPersonHandle extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//申请流水号
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		//客户名称
		String sCustomerName = DataConvert.toString((String) this.getAttribute("Name"));
		//证件号码
		String sCustomerID = DataConvert.toString((String) this.getAttribute("CertID"));
		ASResultSet rs = null;
		String sIsInUse = "";
		// A missing switch row leaves IsInUse empty, so the query is skipped.
		rs = Sqlca.getASResultSet("select IsInUse from code_library where codeno = 'ThirdPartyData' and ItemNo = '1' ");
		if(rs.next()){
			sIsInUse = DataConvert.toString(rs.getString("IsInUse"));
		}
		rs.close();
		// count(*) gives one row, so only an apply with zero tasks at phase 1000 or 2000 yields
		// "0" and reaches the query.
		String sCount = selectString(Sqlca, "select count(*) From flow_task where objectno = ? and objecttype = 'CBCreditApply' and (phaseno ='1000' or phaseno = '2000')", sSerialNo);
		System.out.println("count----------->>"+sCount);
		JSONRequest jQuery = new JSONRequest();
		//未查询时返回空结果
		JSONObject jsonJureFiveCheck = new JSONObject();
		if("1".equals(sIsInUse)&&"0".equals(sCount)){
			jsonJureFiveCheck = jQuery.sendLawXinInfoHandle(sCustomerName, sCustomerID,sSerialNo);	
		}
		// When the call is skipped, the empty object serializes as "{}", so the caller receives
		// JSON text either way.
		return jsonJureFiveCheck.toString();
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
