/*
 * Looks up loan applications joined with their putout records by application serial number,
 * customer ID or customer name, and returns the matches as a JSON list. execute reads the three
 * request fields and answers F99999 at once when all are empty. Otherwise it builds one OR query,
 * turns each row into a camelCase map and returns the list under BusinessApplyList with code
 * SUC000. Any exception in the try becomes an F99999 response that carries the exception message.
 */
package com.seldetia.inteface.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryApplyInfo implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject params, JSONTransaction aJT, Transaction Sqlca) throws Exception {
		// Missing keys default to an empty string, and the null guards below turn any null into an
		// empty string, so the emptiness check and the SQL text only ever see strings.
		String applyid = DataConvert.toString(params.optString("SerialNo", ""));
		String customerId = DataConvert.toString(params.optString("CustomerID", ""));
		String customerName = DataConvert.toString(params.optString("CustomerName", ""));
		if(applyid == null){applyid = "";}
		if(customerId == null){customerId = "";}
		if(customerName == null){customerName = "";}
		System.out.println("-----\u9422\u5ba0\ue1ec\u6dc7\u2103\u4f05\u93cc\u30e8\ue1d7\u93ba\u30e5\u5f5b---\u9422\u5ba0\ue1ec\u7f02\u6827\u5f7f--------="+applyid);
		System.out.println("-----\u9422\u5ba0\ue1ec\u6dc7\u2103\u4f05\u93cc\u30e8\ue1d7\u93ba\u30e5\u5f5b---\u7039\u3221\u57db\u7f02\u6827\u5f7f--------="+customerId);
		System.out.println("-----\u9422\u5ba0\ue1ec\u6dc7\u2103\u4f05\u93cc\u30e8\ue1d7\u93ba\u30e5\u5f5b---\u7039\u3221\u57db\u6fee\u64b3\u6095--------="+customerName);
		String sql = "";
		//定义变量
		ASResultSet rs = null;
		//返回参数
		List<Object> apqryArray = new ArrayList<Object>();
		Map<String, Object> map_result = new HashMap<String, Object>();
		try{
			// The early return happens only when all three are empty. If just some are empty, they
			// still enter the OR as comparisons with an empty string: SerialNo "A1" with no ID or
			// name becomes SerialNo='A1' or CustomerID='' or CustomerName=''.
			if("".equals(applyid) && "".equals(customerId) && "".equals(customerName)){
				map_result.put("code", "F99999");
				map_result.put("msg","\u6fb6\u52ed\u608a\u6fb6\u8fab\u89e6");
				JSONObject response = new JSONObject(map_result);
				return response;
			}
			// The inner join on BP.ApplySerialNo=BA.SerialNo drops applications that have no
			// putout row, and repeats an application once for each of its putouts. Every value
			// passes through escapeSql before it is placed between quotes.
			sql = " select BA.SerialNo as SerialNo,BA.CustomerID as CustomerID,BA.CustomerName as CustomerName,BA.LineID as LineID,BA.BusinessType as BusinessType,BP.ContractSerialNo as ContractSerialNo,BP.OperateOrgId as OperateOrgId,BA.Currency as Currency,BA.BusinessSum as BusinessSum from BUSINESS_APPLY BA,BUSINESS_PUTOUT BP " +
					" where  BP.ApplySerialNo=BA.SerialNo" +
					" and (BA.SerialNo='"+escapeSql(applyid)+"'"+"or" +
					" BA.CustomerID="+"'"+escapeSql(customerId)+"'"+" or" +
					" BA.CustomerName="+"'"+escapeSql(customerName)+"')";
			rs=Sqlca.getASResultSet(sql);
			while(rs.next()){
				// Each row gets its own map, and the keys are the lower-camel forms of the
				// selected column aliases.
				Map<String, Object> retArrayMap = new HashMap<String, Object>();
				retArrayMap.put("serialNo", DataConvert.toString(rs.getString("SerialNo")));
				retArrayMap.put("customerID", DataConvert.toString(rs.getString("CustomerID")));
				retArrayMap.put("customerName", DataConvert.toString(rs.getString("CustomerName")));
				retArrayMap.put("lineID", DataConvert.toString(rs.getString("LineID")));
				retArrayMap.put("businessType", DataConvert.toString(rs.getString("BusinessType")));
				retArrayMap.put("contractSerialNo", DataConvert.toString(rs.getString("ContractSerialNo")));
				retArrayMap.put("operateOrgId", DataConvert.toString(rs.getString("OperateOrgId")));
				retArrayMap.put("currency", DataConvert.toString(rs.getString("Currency")));
				retArrayMap.put("businessSum", DataConvert.toString(rs.getString("BusinessSum")));
				apqryArray.add(retArrayMap);
			}
			rs.close();
			map_result.put("code", "SUC000");
			map_result.put("msg","\u6fb6\u52ed\u608a\u93b4\u612c\u59db");
			map_result.put("BusinessApplyList", apqryArray);
			JSONObject response = new JSONObject(map_result);
			return response;
		}catch (Exception e) {
			e.printStackTrace();
			map_result.put("code", "F99999");
			map_result.put("msg","\u7eef\u8364\u7cba\u5bee\u509a\u7236:"+e.getMessage()+"\u7487\u98ce\u25e2\u935a\u5ea8\u5678\u7487\u66ea\u7d12");
			JSONObject response = new JSONObject(map_result);
			return response;
		}
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// A null value comes back as null. Otherwise every single quote is doubled, so "O'Neil"
		// becomes "O''Neil" and stays one SQL string literal.
		if(value == null){return null;}
		return value.replace("'", "''");
	}
}
