/*
 * Returns every row of cl_info_p, ordered by lineid, as JSON: code "00" and a partnerList of maps
 * with lineId and partnerName. Any exception is caught and turned into code "01", with the message
 * text appended to the reply, so callers always get a JSONObject rather than an exception.
 */
package com.velvora.impl.szpab.interfaces.instance;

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

public class QueryPartnerList implements IJSONExecuteUnit {
	@Override
	public JSONObject execute(JSONObject paramJSONObject,
			JSONTransaction paramJSONTransaction, Transaction paramTransaction)
			throws Exception {
		ASResultSet rs = null;
		
		Map map = new HashMap();
		List partnerList = new ArrayList();
		
		try {
			
			String sSql = " select lineid,cltypename from cl_info_p order by lineid  ";
			rs = paramTransaction.getASResultSet(sSql);
			
			// Each row becomes its own map, keeping the order of lineid in the list.
			while(rs.next()) {
				Map subMap = new HashMap();
				String lineId = DataConvert.toString(rs.getString("lineid"));
				String cltypename= DataConvert.toString(rs.getString("cltypename"));
				subMap.put("lineId", lineId);
				subMap.put("partnerName", cltypename);
				partnerList.add(subMap);
			}
			
			rs.close();
			
			map.put("code", "00");
			map.put("msg", "成功");
			map.put("partnerList", partnerList);
			JSONObject json = new JSONObject(map);
			
			return json;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Rows read before the failure stay in partnerList, so an error reply may carry a
			// partial list.
			map.put("partnerList", partnerList);
			map.put("code", "01");
			map.put("msg", "系统异常"+e.getMessage()+"，请稍后尝试！");
			JSONObject json = new JSONObject(map);
			
			return json;
		}
	}
}
