/*
 * Uploads a credit-report file reference to the decision system. execute builds a request with
 * CHANNEL DSPM plus the org id, file path and file name from conMap. ConnectDSPS sends that
 * request to DSPS/DSPS_R_001 through the inherited ConnectToDSPS. execute ignores the reply and
 * returns null.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.interfaces.SendToDSPS;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @ClassName: sendReportToDSPS  
 * @Description: 将征信记录上传到决策系统 
 */
public class sendReportToDSPS extends ConnectDSPS implements SendToDSPS {

	@Override
	public JSONObject execute(HashMap<String, String> conMap,
			Transaction Sqlca) throws Exception {
		JSONObject InputData = new JSONObject();
		InputData.put("CHANNEL", "DSPM");
		InputData.put("INPUTUSERID", DataConvert.toString(conMap.get("OrgID")));
		InputData.put("FILEPATH",DataConvert.toString(conMap.get("FilePath")));
		InputData.put("FILENAME", DataConvert.toString(conMap.get("FileName")));
		
		ConnectDSPS(InputData,Sqlca);
		return null;
	}

	@Override
	public JSONObject ConnectDSPS(JSONObject InputData, Transaction Sqlca) throws Exception {
		JSONObject RetJson;
		try {
			// 发送到决策系统数据上传的接口DSPS_R_001；
			RetJson = ConnectToDSPS("DSPS/DSPS_R_001", InputData);
			// A non-SUC000 reply is only printed, not raised. Any exception is rethrown with the
			// original message.
			if("SUC000".equals(RetJson.getString("RETCODE"))){
				System.out.println("上传征信文件成功");
			}
		    System.out.println("response="+RetJson);
			return RetJson;
		} catch (Exception e) {
			e.printStackTrace(); 
			throw new Exception("连接时出错："+e.getMessage());
		}
	}
}
