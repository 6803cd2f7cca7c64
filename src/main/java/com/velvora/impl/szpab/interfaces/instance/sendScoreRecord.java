/*
 * Looks up a customer's score records in the decision system by certificate id. execute returns
 * null for a null conMap. Otherwise it sends CHANNEL DSPM and CERTID to DSPS_Q_001 through the
 * inherited ConnectToDSPS. ConnectDSPS returns the reply only when RETCODE is SUC000 and otherwise
 * throws with RETMSG, so callers get either a successful reply or an exception.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.SendToDSPS;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @ClassName: sendScoreRecord  
 * @Description: 查询客户评分记录
 */
public class sendScoreRecord extends ConnectDSPS implements SendToDSPS {

	@Override
	public JSONObject execute(HashMap<String, String> conMap, Transaction Sqlca)
			throws Exception {
		JSONObject InputData = new JSONObject();
		if (conMap != null) {
			//获取信息
			InputData.put("CHANNEL", "DSPM");
			InputData.put("CERTID",DataConvert.toString(conMap.get("CERTID")));
			return ConnectDSPS(InputData,Sqlca); 
		} else {
			return null;
		}
	}

	@Override
	public JSONObject ConnectDSPS(JSONObject InputData, Transaction Sqlca)
			throws Exception {

		JSONObject RetJson = null;
		// 查询评分记录接口
		RetJson = ConnectToDSPS("DSPS_Q_001", InputData);
		if("SUC000".equals(JSONVAL.getString("RETCODE", RetJson))){
			System.out.println("查询评分记录成功");
			System.out.println("response="+RetJson);	
			return RetJson;			
		}else{
			throw new Exception("查询评分记录时出错："+JSONVAL.getString("RETMSG", RetJson));
		}
	}

}
