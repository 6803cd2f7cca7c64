/*
 * Writes penalty and compound-interest amounts onto loanback_status rows, one update per element
 * of the JSON array in the data field, each keyed by putOutNo and sterm. All updates share the
 * caller's transaction and are committed together, or rolled back together on any failure.
 */
package com.seldetia.inteface.service;

import com.alibaba.fastjson.JSONArray;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 *         更新放款计划还款流水罚息信息
 */
public class UpdateLSBankFine implements IJSONExecuteUnit{

	/**
	 * Renders a value as a plain SQL number: null becomes the literal null and 1.5E+2 becomes 150,
	 * while non-numeric text throws and fails the whole batch.
	 */
	private static String toNumber(Object value) {
		if (value == null) {
			return "null";
		}
		return new BigDecimal(String.valueOf(value).trim()).toPlainString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public JSONObject execute(JSONObject jsonMsgHeader, JSONTransaction jsonTX, Transaction tx) throws Exception {
		JSONObject json = null;
		Map<String,Object> map = new HashMap<String, Object>();
		try {
			String data = DataConvert.toString(jsonMsgHeader.get("data").toString());
			List<Map<String,Object>> list = (List) JSONArray.parseArray(data);
			String sql = "";
			for(Map<String,Object> fine:list){
				// Fields map crosswise onto columns: payInnerInteFine goes to spayintepenalty,
				// actualInnerInteFine to payintepenalty, payOutInteFine to spaycompoundinte and
				// actualOutInteFine to paycompoundinte.
				sql = "update loanback_status ls  set ls.spayintepenalty="+toNumber(fine.get("payInnerInteFine"))+","
						+ "ls.payintepenalty="+toNumber(fine.get("actualInnerInteFine"))+","
						+ "ls.spaycompoundinte="+toNumber(fine.get("payOutInteFine"))+","
						+ "ls.paycompoundinte="+toNumber(fine.get("actualOutInteFine"))+""
						+ "  where putoutno='"+String.valueOf(fine.get("putOutNo")).replace("'", "''")
						+ "'  and sterm='"+String.valueOf(fine.get("sterm")).replace("'", "''")+"'";
				tx.executeSQL(sql);
			}			
			map.put("RetCode", "000000");
			map.put("RetMsg", "处理成功！");
			json = new JSONObject(map);
			tx.conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			map.put("RetCode", "F00000");
			map.put("RetMsg", "处理失败！");
			json = new JSONObject(map);
			tx.conn.rollback();
		}
		return json;
	}

}
