/*
 * Requires certificatesNo and passes it to jt.getResponseCompositeData as a "#certID#...#"
 * parameter under key "ICRReport_List_Array". No code or msg constants are set here.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 人民银行征信报告历史查询
 */
public class GetICRReportList implements IJSONExecuteUnit {
	@Override
	public JSONObject execute(JSONObject jsonrequest, JSONTransaction jt, Transaction tx) throws Exception {
		// 定义变量
		String certificatesNo = "";	
		
		certificatesNo = DataConvert.toString(jsonrequest.getString("certificatesNo"));//身份证号码
		// An empty number raises an exception; an absent key already throws inside getString.
		if("".equals(certificatesNo))  throw new Exception("查询用户证件号码不能为空");
		
		/************************  人民银行征信报告历史查询    **********************************/
		HashMap inputParameter_myList = new HashMap();
		inputParameter_myList.put("ICRReport_List_Array", "#certID#" + certificatesNo + "#");		
		return jt.getResponseCompositeData(inputParameter_myList, tx.conn);
	}
}
