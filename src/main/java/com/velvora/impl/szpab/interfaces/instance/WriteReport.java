/*
 * Checks whether the field survey named by applyNo has an open task at phase 0020 of
 * CBFieDsurveyFlow, answering code 00 when that task has a user and 01 otherwise. execute simply
 * delegates to handel. The only database work is reading flow_task and fieldsurvey_info, followed
 * by a commit.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.Iterator;

import org.json.JSONObject;

public class WriteReport implements IJSONExecuteUnit{
	/**
	 * 调查报告更新接口
	 */
	@Override
	public JSONObject execute(JSONObject requestBody, JSONTransaction transObject, Transaction Sqlca) throws Exception {

		return handel(requestBody,Sqlca);
	}
	public JSONObject handel(JSONObject requestBody,Transaction Sqlca) throws Exception {
		String RelativeSerialNo = null;
		String sPhaseNo = null;
		String sSerialNo = null;
		String sUserId = "";
		String sBeginTime = null;
		String sFlowSerialNo ="";
		JSONObject retMap = new JSONObject();
		Iterator it = requestBody.keys();
		// applyNo is read again on every pass over the keys; with an empty request body the loop
		// never runs, sFlowSerialNo stays "" and the reply is code 01.
		while (it.hasNext() == true){
			String key = it.next().toString();
			Object value = requestBody.get(key);
			if (value == null) continue;
			String userId = DataConvert.toString(requestBody.getString("userId")); 
			sFlowSerialNo = DataConvert.toString(requestBody.getString("applyNo"));
			
			String clientType = DataConvert.toString(requestBody.getString("clientType"));
		}
		try {		
			if(!"".equals(sFlowSerialNo)){
				RelativeSerialNo = Sqlca.getString("select RelativeSerialNo from fieldsurvey_info fi where SerialNo='"+sFlowSerialNo.replace("'", "''")+"'");
				ASResultSet rs = Sqlca.getASResultSet("select PhaseNo,SerialNo,UserID,BeginTime from  flow_task where ObjectNo='"+sFlowSerialNo.replace("'", "''")+"' "
						+ "and Flowno='CBFieDsurveyFlow' and endtime  is null and phaseno='0020' ");
				// When several open tasks match, the last row read supplies the values.
				while (rs.next()) {
					sPhaseNo = DataConvert.toString(rs.getString("PhaseNo"));
					sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					sUserId = DataConvert.toString(rs.getString("UserID"));
					sBeginTime = DataConvert.toString(rs.getString("BeginTime"));
				}
				rs.close();
				// The open task's UserID decides the result; an empty or missing user means the
				// survey is not at phase 0020.
				if(!"".equals(sUserId)){
					rs = Sqlca.getASResultSet("select PhaseNo,SerialNo,UserID,BeginTime from  flow_task where ObjectNo='"+sFlowSerialNo.replace("'", "''")+"' "
							+ "and Flowno='CBFieDsurveyFlow' and endtime  is null and phaseno='0020' ");					
					while (rs.next()) {
						sPhaseNo = DataConvert.toString(rs.getString("PhaseNo"));
						sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
						sUserId = DataConvert.toString(rs.getString("UserID"));
						sBeginTime = DataConvert.toString(rs.getString("BeginTime"));
					}
					rs.close();					
					retMap.put("code", "00");
					retMap.put("msg", "成功!");
				}else{
					retMap.put("code", "01");
					retMap.put("msg", "流程阶段有误!");
				}
				Sqlca.conn.commit();
				// Code 00 is written again after the commit with the same values.
				if(!"".equals(sUserId)){
					retMap.put("code", "00");
					retMap.put("msg", "成功");
				}
				
				return retMap;		
			}else{
				retMap.put("code", "01");
				retMap.put("msg", "调查编号为空!");
			}			
		}catch (RuntimeException e) {
			retMap.put("code", "01");
			retMap.put("msg", "系统出现异常,请联系管理人员!");
			e.printStackTrace();
		}
		return retMap;
	} 	
	


}
