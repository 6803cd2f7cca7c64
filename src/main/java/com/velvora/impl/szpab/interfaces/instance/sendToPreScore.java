/*
 * Sends a pre-screening request to the decision system. execute rejects a null conMap and copies
 * applicant, report, product and org fields into a request with CHANNEL DSPM. ConnectDSPS sends
 * the request through the inherited ConnectToDSPS. When RETCODE is SUC000, it stores the reply
 * with the inherited insertDB before returning it.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.interfaces.SendToDSPS;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @ClassName: sendToPreScore  
 * @Description: 向决策系统发送预筛选接口
 */
public class sendToPreScore extends ConnectDSPS implements SendToDSPS {

	/**
	 * @Title: execute
	 * @Description: 组装预筛选请求数据并发送
	 * @throws Exception
	 */
	@Override
	public JSONObject execute(HashMap<String, String> conMap, Transaction Sqlca)
			throws Exception {
		if (conMap==null) {
			throw new Exception("数据初始化有无，请检查当前数据");
		} else {
			JSONObject InputData = new JSONObject();
			InputData.put("CHANNEL", "DSPM");
			InputData.put("CUSTOMERNAME",DataConvert.toString(conMap.get("CustomerName")));
			InputData.put("APPLYID", DataConvert.toString(conMap.get("ApplySerialNo")));
			InputData.put("CERTID", DataConvert.toString(conMap.get("CertID")));
			InputData.put("REPORTNO",DataConvert.toString(conMap.get("ReportNo")));
			InputData.put("PRODUCTID",DataConvert.toString(conMap.get("ProductID")));
			InputData.put("CUSTOMERTYPE",DataConvert.toString(conMap.get("CustomerType")));
			InputData.put("ORGID",DataConvert.toString(conMap.get("OrgID")));
			InputData.put("TYPEID",DataConvert.toString(conMap.get("Type")));
			// STAGE is always 0 for pre-screening, whatever conMap holds.
			InputData.put("STAGE","0");		
			return ConnectDSPS(InputData,Sqlca);
		}
	}

	/**
	 * @Title: ConnectDSPS
	 * @Description: 连接到决策系统
	 * @throws Exception
	 */
	@Override
	public JSONObject ConnectDSPS(JSONObject InputData, Transaction Sqlca)
			throws Exception {
		JSONObject RetJson = null;
		try {
			// The path argument is empty here, unlike in the other senders. Any failure, including
			// one from insertDB, is rethrown as an Exception that keeps the original message.
			RetJson = ConnectToDSPS("", InputData);
			if("SUC000".equals(RetJson.getString("RETCODE"))){
				insertDB(RetJson,Sqlca);	
			}
			System.out.println("response="+RetJson);
			return RetJson;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("连接时出错："+e.getMessage());
		}
	}
}
