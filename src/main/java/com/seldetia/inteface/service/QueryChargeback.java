/*
 * Returns every code_library entry whose codeno is TransChannel as a list of itemno/itemname pairs
 * under QueryChargebackList. The reply carries RetCode SUC000, or F00000 and an empty string if
 * the query fails; the request arguments are never read.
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

public class QueryChargeback implements IJSONExecuteUnit {

	public JSONObject execute(JSONObject args, JSONTransaction jt,	Transaction Sqlca) throws Exception {
		ASResultSet rs =null;
		
		List QueryChargebackList = new ArrayList();
		Map data = new HashMap();
		
		
		// The query is fixed text with no request input and no ORDER BY, so each call returns the
		// same rows in whatever order the database yields them.
		String sql = "select itemno,itemname  from code_library  where codeno = 'TransChannel'";
		
		try{
			rs = Sqlca.getASResultSet(sql);
			
			while(rs.next()){
				Map TempMap = new HashMap();
			    TempMap.put("itemno", DataConvert.toString(rs.getString("itemno")));
			    TempMap.put("itemname", DataConvert.toString(rs.getString("itemname")));
			    QueryChargebackList.add(TempMap);
			}
			data.put("RetCode", "SUC000");
			data.put("RetMsg", "successed");
			data.put("QueryChargebackList", QueryChargebackList);
		} catch (Exception e) {
			data.put("RetCode", "F00000");
			data.put("RetMsg", "failed");
			data.put("QueryChargebackList", "");
		}finally{
			if(rs!=null)rs.close();
		}
		return new JSONObject(data);
	}

}
