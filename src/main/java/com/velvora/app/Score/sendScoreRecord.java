/*
 * Queries score records by certificate number through service DSPS_Q_001. execute returns null for
 * a null map and otherwise sends only CHANNEL and CERTID. ConnectDSPS returns the reply when
 * RETCODE is SUC000 and throws with RETMSG otherwise.
 */
package com.velvora.app.Score;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.util.HashMap;

import org.json.JSONObject;

public class sendScoreRecord extends ConnectDSPS implements SendToDSPS {

	@Override
	public JSONObject execute(HashMap<String, String> response,Transaction Sqlca)
			throws Exception {
		JSONObject request = new JSONObject();
		if(response!=null){
			request.put("CHANNEL", "DSPM");
			request.put("CERTID", DataConvert.toString(response.get("CERTID")));
			return ConnectDSPS(request,Sqlca);
		}else{
			return null;
		}
	}
	
	@Override
	public JSONObject ConnectDSPS(JSONObject request,Transaction Sqlca) throws Exception {
		JSONObject response = null;
		response = ConnectToDSPS("DSPS_Q_001", request);
		if("SUC000".equals(JSONVAL.getString("RETCODE", response))){ //连接服务平台成功
			System.out.println("查询评分记录成功");
			System.out.println("response="+response);
			return response;
		}else{ 
			//调用查询评分记录接口失败，向上抛出异常
			throw new Exception("查询评分记录时出错："+JSONVAL.getString("RETMSG", response));
		}
	}

}
