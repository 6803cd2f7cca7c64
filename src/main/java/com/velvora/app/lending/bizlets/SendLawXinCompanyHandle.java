/*
 * Queries company information for a credit apply through JSONRequest.sendLawXinVagueInfoHandle and
 * returns the JSON as a string. The call is made only when the ThirdPartyData item 1 switch holds
 * "1" and the apply has no flow_task at phase 1000 or 2000. Otherwise the empty object is returned
 * as "{}".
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

public class SendLawXinCompanyHandle extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//申请流水号
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		//企业名称
		String sCompany = DataConvert.toString((String) this.getAttribute("Company"));
		ASResultSet rs = null;
		JSONObject jsonJureFiveCheck =null;
		String sIsInUse = "";
		// Without a switch row, IsInUse stays empty, which counts as off.
		rs = Sqlca.getASResultSet("select IsInUse from code_library where codeno = 'ThirdPartyData' and ItemNo = '1' ");
		if(rs.next()){
			sIsInUse = DataConvert.toString(rs.getString("IsInUse"));
		}
		rs.close();
		// count(*) returns a single row, so sCount holds a number string. Only "0" allows the
		// query, so any task at phase 1000 or 2000 skips it.
		String sCount = selectString(Sqlca, "select count(*) From flow_task where objectno = ? and objecttype = 'CBCreditApply' and (phaseno ='1000' or phaseno = '2000')", sSerialNo);
		System.out.println("count----------->>"+sCount);
		//调用法信接口查询企业信息
		JSONRequest jQuery = new JSONRequest();
		JSONObject jsonCompanyTool = new JSONObject();//未查询时返回空结果
		if("1".equals(sIsInUse)&&"0".equals(sCount)){
			System.out.println("------------------>>"+sCompany);
			jsonCompanyTool = jQuery.sendLawXinVagueInfoHandle(sCompany,sSerialNo);
		}
		// Callers always get JSON text, either the query's result or "{}".
		return jsonCompanyTool.toString();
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
