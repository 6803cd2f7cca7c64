/*
 * Writes the request's distance into survey_report for the row whose serialno equals applyNo and
 * commits it, returning code 00, or code 01 with the exception message when the update or commit
 * fails.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateDistance implements IJSONExecuteUnit{
	/**
	 * 更新调查距离
	 */
	@Override
	public JSONObject execute(JSONObject requestBody, JSONTransaction transObject, Transaction Sqlca) throws Exception {
		String sUserId = "";
		Map retMap = new HashMap();
		sUserId = DataConvert.toString(requestBody.getString("applyNo")) ;   //调查报告编号
		String distance = DataConvert.toString(requestBody.getString("distance")) ;  //调查距离
		// An empty applyNo throws instead of returning code 01, so it reaches the caller as an
		// exception.
		if("".equals(sUserId)){
			throw new Exception("调查报告编号不能为空");
		}
		try {
			Sqlca.executeSQL("update survey_report set distance = '"+distance.replace("'", "''")+"' where serialno = '"+sUserId.replace("'", "''")+"'");
			Sqlca.conn.commit();
			retMap.put("code", "00");
			retMap.put("msg", "成功");
			return new JSONObject(retMap);
		}catch (Exception e) {
			e.printStackTrace();
			retMap.put("code", "01");
			retMap.put("msg", "系统异常:"+e.getMessage()+"，请稍后尝试！");
			return new JSONObject(retMap);
		}
	}

}
