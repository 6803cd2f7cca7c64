/*
 * Applies one batch of loan updates on the caller's transaction and then commits it, or rolls it
 * all back on any exception. The request carries a required LoanBalance object, optional
 * LoanBackList and BackBill arrays and an optional BuyBackInfo object. Each is parsed with
 * fastjson into maps and passed, in a fixed order, to the shared SubCommon instance.
 */
package com.seldetia.inteface.service;

import com.alibaba.fastjson.JSONArray;
import com.velvora.account.util.Decision;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 *         核销放款还款信息
 */
public class UpdateDspmAccount implements IJSONExecuteUnit{

	@SuppressWarnings({ "unchecked", "static-access", "rawtypes" })
	@Override
	public JSONObject execute(JSONObject jsonMsgHeader, JSONTransaction jsonTX, Transaction tx) throws Exception {
		JSONObject json = new JSONObject();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			Map<String,Object> lbInfo = null;
			List<Map<String, Object>> bbInfos = new ArrayList<Map<String, Object>>();
			List<Map<String,Object>> lsInfos = new ArrayList<Map<String,Object>>();
			Map<String,Object> bbisInfo = new HashMap<String, Object>();
			// LoanBalance is required: a missing key throws here and the request ends in rollback.
			lbInfo = com.alibaba.fastjson.JSONObject.parseObject(jsonMsgHeader.get("LoanBalance").toString());
			if(Decision.isNotEmpty(jsonMsgHeader.opt("LoanBackList"))){
				lsInfos = (List) JSONArray.parseArray(jsonMsgHeader.get("LoanBackList").toString());
			}
			if(Decision.isNotEmpty(jsonMsgHeader.opt("BackBill"))){
				bbInfos = (List) JSONArray.parseArray(jsonMsgHeader.get("BackBill").toString());
			}
			// BuyBackInfo is checked only for presence, and is skipped later if it parses to an
			// empty object.
			if(jsonMsgHeader.opt("BuyBackInfo") != null){
				bbisInfo = com.alibaba.fastjson.JSONObject.parseObject(jsonMsgHeader.get("BuyBackInfo").toString());
			}
			SubCommon common = SubCommon.getInstance();
			common.updatelb(lbInfo, tx);
			for(Map<String,Object> lsInfo:lsInfos){
				common.updatels(lsInfo, tx);
			}
			for(Map<String,Object> bbInfo:bbInfos){
				common.updatebb(bbInfo, tx);
			}
			if(!bbisInfo.isEmpty()){
				common.insertbbi(bbisInfo, tx);
			}
			json.put("RetCode", "000000");
			json.put("RetMsg", "处理成功");
			// Commit comes after the reply fields are set; if commit itself fails, the catch
			// replaces the reply with F00000 and rolls back.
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
