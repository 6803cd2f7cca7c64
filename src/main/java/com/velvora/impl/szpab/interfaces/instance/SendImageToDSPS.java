/*
 * Builds a DSPS request from a caller-supplied map of mail and report settings, sends it through
 * ConnectToDSPS and reduces the answer to "succeed" or "failure". The request is an instance
 * field, so repeated calls on one instance overwrite the same keys.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.util.CallDSDEUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SendImageToDSPS extends ConnectDSPS {
	private JSONObject request = new JSONObject();
	private JSONObject response = new JSONObject();
	public String execute(HashMap<String,Object> input,Transaction tx) throws Exception {
		String retrievalResult="failure";

		JSONObject sReturnValue = null;
		
		// A null map fails at once, before the request is touched.
		if(input==null){
			return "failure";
		}
				
		try {
			request.put("CHANNEL","DSPM");
			request.put("QUERYORG",  DataConvert.toString((String)input.get("QueryOrgID")));
			
			request.put("EMAIL",DataConvert.toString((String)input.get("Email")));
			request.put("SENDER", DataConvert.toString((String)input.get("Sender")));
			request.put("PASSWORD", DataConvert.toString((String)input.get("PassWord")));
			request.put("IMAGEPATH", DataConvert.toString((String)input.get("ImagePath")));
			request.put("EXCELPATH", DataConvert.toString((String)input.get("ExcelPath")));
			request.put("SUBJECT", DataConvert.toString((String)input.get("Subject")));
			request.put("COPIED", DataConvert.toString((String)input.get("Copied")));
			// ReportList is passed through as given, not converted to a string.
			request.put("REPORTLIST", input.get("ReportList"));
			
				sReturnValue = ConnectDSPS(request,tx);
			
			System.out.println("sReturnValue="+sReturnValue);
			// Only a RETCODE of SUC000 counts as success; any other code, or any exception below,
			// yields "failure".
			if("SUC000".equals(DataConvert.toString(JSONVAL.getString("RETCODE",sReturnValue)))){
				retrievalResult="succeed";
			}
			
		}catch(Exception e) {
			retrievalResult="failure";
		    e.printStackTrace();
		}
		return retrievalResult;
	
	}

    public JSONObject ConnectDSPS(JSONObject request,Transaction Sqlca) throws Exception {
 		JSONObject sReturnValue =null;
     	try{
     		// The switch only selects the endpoint name, api/DSPS_Q_004.do or DSPS_Q_004; the
     		// request body is the same.
     		if(CallDSDEUtils.ficoSwitch()){
     			sReturnValue = ConnectToDSPS("api/DSPS_Q_004.do",request);
     		}else{
     			sReturnValue = ConnectToDSPS("DSPS_Q_004",request);
     		}
 			
 			// A null reply makes this line throw, and the catch below rewraps it.
 			if("SUC000".equals(sReturnValue.getString("RETCODE"))){
 				System.out.println("成功导入征信报告！");
 			}
 			System.out.println("response="+sReturnValue);
 		}catch (Exception e) {
 			e.printStackTrace();
 			// Every failure is rethrown as a plain Exception whose message keeps the original
 			// text.
 			throw new Exception("连接时出错："+e.getMessage());
 		}
 		return sReturnValue;

     }
}
