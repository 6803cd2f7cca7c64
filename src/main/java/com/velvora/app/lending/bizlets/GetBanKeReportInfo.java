/*
 * Reads the customer name, certificate type, certificate number and line ID of the appointment
 * with the given relative serial number. It puts them in a map with a fixed DSPM entry and passes
 * the map to AutoSendReport.execute, returning that result unchanged. The request and the result
 * are printed to standard output.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.interfaces.instance.AutoSendReport;

import java.util.HashMap;

/**
 *根据预约信息查询25天内的征信报告
 */
public class GetBanKeReportInfo extends Bizlet {

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
		
		HashMap hm = new HashMap();
		String cusName = "";//客户名称
		String certType = "";//证件类型
		String certId = "";//证件号
		String cusType = "";//产品ID
		// 半刻编号
		String sDspcRelativeSerialNo = (String) this.getAttribute("dspcRelativeSerialno");
		// 检索预约信息
		String sSql = "select bai.customername,bai.certtype,bai.certid,bai.lineid from banke_appointment_info bai where bai.dspcrelativeserialno='" + escapeSql(sDspcRelativeSerialNo) + "'";
		ASResultSet asr = Sqlca.getASResultSet(sSql);
		// 提取客户基本信息
		if (asr.next()) {
			cusName = DataConvert.toString(asr.getString("customername"));
			certId = DataConvert.toString(asr.getString("certid"));
			cusType = DataConvert.toString(asr.getString("lineid"));
			certType =  DataConvert.toString(asr.getString("certtype"));
		}
		
		// 客户名称
		hm.put("customername", cusName);
		// 证件类型
		hm.put("certtype", certType);
		// 证件号
		hm.put("certid", certId);
		// 产品ID
		hm.put("lineid", cusType);
		// 产品类型
		hm.put("DSPM","DSPM");
		asr.close();
		AutoSendReport autoSendReport = new AutoSendReport();
		//查询25天内征信报告
		System.out.println(">>>>>>>>>>>>>>"+"半刻编号："+sDspcRelativeSerialNo+"查询25天内征信报告请求报文："+hm.toString());
		// Runs on the caller's Transaction, so any database work done by the report call shares
		// it.
		String result = autoSendReport.execute(hm,Sqlca);
		System.out.println("======"+"半刻编号："+sDspcRelativeSerialNo+"25天征信报告返回结果："+"========"+result);
		return result;
	}
}
