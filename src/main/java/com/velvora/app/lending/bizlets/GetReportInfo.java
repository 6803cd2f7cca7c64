/*
 * Loads the customer name, certificate type, certificate number and line id for a pre-inquiry
 * approval serial from aheadwill_info. It packs them into a map and hands the map, together with
 * the transaction, to AutoSendReport.execute. The result of that call is logged and returned
 * unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.interfaces.instance.AutoSendReport;

import java.util.HashMap;

public class GetReportInfo extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		
		HashMap map=new HashMap();	
		String sCustomerName="";
		String sCertType="";
		String sCertID="";
		String sLineID="";
		
		String sSerialNo = (String)this.getAttribute("SerialNo"); //问询单批复流水号

		//根据批复书流水号查询信息
		ASResultSet rs=Sqlca.getASResultSet("select customername,certtype,certid,lineid from aheadwill_info "
				+ " where serialno='"+escapeSql(sSerialNo)+"'");
		// Only the first matching row is read. With no row, all four values stay empty strings,
		// but the report is still sent.
		if(rs.next()){
			sCustomerName = DataConvert.toString(rs.getString("customername"));
			sCertID = DataConvert.toString(rs.getString("certid"));
			sLineID = DataConvert.toString(rs.getString("lineid"));
			sCertType = DataConvert.toString(rs.getString("certtype"));
		}
		
		map.put("customername",sCustomerName);//客户名称
		map.put("certtype",sCertType);//证件类型
		map.put("certid",sCertID);//证件号码
		map.put("lineid",sLineID);
		// DSPM is stored with its own name as its value, next to the four customer fields.
		map.put("DSPM","DSPM");

		rs.close();
		//发送接口
		AutoSendReport autoSendReport = new AutoSendReport();
		String sReportResult = autoSendReport.execute(map,Sqlca);
		System.out.println("=========="+sReportResult);
		return sReportResult;
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
