/*
 * Forwards a report query to DSPS. execute puts CHANNEL=DSPM and the REPORTNO, CERTID and
 * CUSTOMERNAME map values into JSON, and ConnectDSPS sends that JSON with code DSPS_Q_005. The
 * reply is returned only when RETCODE is SUC000; any other reply throws an exception carrying
 * RETMSG.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.SendToDSPS;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 *         funcDesc: 查询分析记录
 */
public class QueryAnalyRecord extends ConnectDSPS implements SendToDSPS {
	@Override
	public JSONObject execute(HashMap<String, String> dspsmap, Transaction Sqlca) throws Exception {
		JSONObject json = new JSONObject();
		// A null map returns null without contacting DSPS.
		if (dspsmap != null) {
			json.put("CHANNEL", "DSPM");
			json.put("REPORTNO", DataConvert.toString(dspsmap.get("REPORTNO")));//报告号
			json.put("CERTID", DataConvert.toString(dspsmap.get("CERTID")));//证件号码
			json.put("CUSTOMERNAME", DataConvert.toString(dspsmap.get("CUSTOMERNAME")));//客户姓名
			return ConnectDSPS(json, Sqlca);
		} else {
			return null;
		}
	}

	@Override
	public JSONObject ConnectDSPS(JSONObject json, Transaction Sqlca) throws Exception {
		JSONObject esbjson = null;
		esbjson = ConnectToDSPS("DSPS_Q_005", json);
		if(("SUC000").equals(JSONVAL.getString("RETCODE",esbjson))){
			System.out.println("查询记录成功");
			System.out.println("response="+esbjson);
			return esbjson;
		}else{
			throw new Exception("查询记录时出错：" + JSONVAL.getString("RETMSG",esbjson));
		}
	}

}
