/*
 * Builds a two-level industry tree from Code_Library. Each active PrimaryIndustry item is read in
 * ItemNo order, and one further query per item collects active SecondIndustry items whose ItemNo
 * starts with that item's ItemNo. The result is returned as a JSON map with code, msg and
 * industryList. Any exception, including a missing request key, is caught and returned as code
 * "01" rather than thrown.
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

/**
 * 获取一级二级行业分类信息
 */
public class GetIndustryList implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject jsonrequest, JSONTransaction jt,Transaction tx) throws Exception {
		ASResultSet as = null;
		ASResultSet as1 = null;
		String sSql = "";
		String firstIndustry = "";
		
		List firstIndustryList = new ArrayList();
		Map tempMap = new HashMap();
		
		try {
			// 获取请求参数
			String userId = DataConvert.toString(jsonrequest.getString("userId"));
			String applyNo = DataConvert.toString(jsonrequest.getString("applyNo"));
			String clientType = DataConvert.toString(jsonrequest.getString("clientType")); // 客户信息类型
			
			if(userId == null) {
				userId = "";
			}
			if(applyNo == null) {
				applyNo = "";
			}
			if(clientType == null) {
				clientType = "";
			}
		   
			sSql = "select ItemNo,ItemName from "
					+ "   Code_Library  where   codeno='PrimaryIndustry' "
					+ "  and  isinuse='1'  order by ItemNo";
			as =  tx.getASResultSet(sSql);
			while(as.next()){
				// Each first-level entry holds serialno, firstIndustry and its own
				// secondIndustryList.
				Map tempMap1 = new HashMap();
				List secondIndustryList = new ArrayList();
				firstIndustry = DataConvert.toString(as.getString("ItemNo"));
				
				tempMap1.put("serialno" , DataConvert.toString(as.getString("ItemNo")));
				tempMap1.put("firstIndustry" , DataConvert.toString(as.getString("ItemName")));
				
				// Prefix match: a first-level ItemNo "A" would pick up second-level items "A01"
				// and "A02".
				String sSql1 = "select ItemNo,ItemName from  Code_Library  "
						+"where   codeno='SecondIndustry' and ItemNo like '"
						+firstIndustry+"%'  and  isinuse='1'  order by ItemNo";
				as1 = tx.getASResultSet(sSql1);
				while(as1.next()){
					HashMap secondIndustryMap = new HashMap();
					secondIndustryMap.put("serialno", DataConvert.toString(as1.getString("ItemNo")));
					secondIndustryMap.put("secondIndustry", DataConvert.toString(as1.getString("ItemName")));
					secondIndustryList.add(secondIndustryMap);
				}
				// The inner result set is closed on every pass, before the next first-level row
				// opens a new one.
				as1.close();
				as1 = null;
				tempMap1.put("secondIndustryList", secondIndustryList);
				firstIndustryList.add(tempMap1);
			}
			as.close();
			as = null;
		    
			tempMap.put("code", "00");
			tempMap.put("msg", "成功");
			// industryList is added only after both loops finish, so a failure part way returns no
			// partial tree.
			tempMap.put("industryList", firstIndustryList);
			// The nested lists and maps are turned into JSON arrays and objects by the
			// JSONObject(Map) constructor.
			JSONObject tempJson = new JSONObject(tempMap);
		    return tempJson; 
		} catch (Exception e) {
			e.printStackTrace();
			tempMap.put("code", "01");
			tempMap.put("msg", "系统异常:"+e.getMessage()+"，请稍后尝试！");
			JSONObject tempJson = new JSONObject(tempMap);
		    return tempJson;
		}
	}

}
