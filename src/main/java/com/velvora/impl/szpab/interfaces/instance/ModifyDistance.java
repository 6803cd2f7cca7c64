/*
 * Stores a distance for an application by updating survey_report.distance on the row whose
 * serialno equals applyNo. It then commits and returns JSON with a code, a message and an
 * industryList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改调查距离
 *
 */
public class ModifyDistance implements IJSONExecuteUnit {
	@Override
	public JSONObject execute(JSONObject jsonRequest, JSONTransaction jsonTransaction,
			Transaction Sqlca) throws Exception {
		JSONObject jsonObject = null;
		String sql = "";
		List<Object> industryList= new ArrayList<Object>();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		
		try{
			// org.json getString throws JSONException for a missing key. That is caught below and
			// reported as code "01".
			String userId = DataConvert.toString(jsonRequest.getString("userId"));			//用户id
			String applyNo = DataConvert.toString(jsonRequest.getString("applyNo"));			//申请流水号
			String distance = DataConvert.toString(jsonRequest.getString("distance"));			//距离
			if(userId==null)userId="";
			if(applyNo==null)applyNo="";
			if(distance==null)distance="";
			// The distance is bound as text, so any conversion to the column's type is left to the
			// database driver.
			sql = "update survey_report set distance = ? where serialno = ?";
			PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
			try{
				ps.setString(1, distance);
				ps.setString(2, applyNo);
				ps.executeUpdate();
			}finally{
				ps.close();
			}
			
    		// Commits the update on the shared connection before the success answer is built.
    		Sqlca.conn.commit();
			
			returnMap.put("code", "00");
			returnMap.put("msg", "成功");
			// Nothing is ever added to industryList, so a success answer carries it empty. A
			// failure answer has only code and msg.
			returnMap.put("industryList", industryList);
			jsonObject = new JSONObject(returnMap);
		}catch (Exception e) {
			e.printStackTrace();
			returnMap.put("code", "01");
			returnMap.put("msg", "系统异常:"+e.getMessage()+"，请稍后尝试！");
			jsonObject = new JSONObject(returnMap);
		}
		return jsonObject;
	}
}
