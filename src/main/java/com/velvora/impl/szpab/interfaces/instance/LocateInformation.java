/*
 * Records a start or end location for a survey. From the JSON fields applyNo, type, address and
 * latitudeLongitude it updates the matching FieldSurvey_Info row with coordinates, address and the
 * current server time. It then commits and answers with a JSON code and message.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 定位信息
 *
 */
public class LocateInformation implements IJSONExecuteUnit{
	@Override
	public JSONObject execute(JSONObject jsonRequest, JSONTransaction jsonTransaction,
			Transaction Sqlca) throws Exception {
		JSONObject jsonObject = null;
		String sql = "";
		Map<String, Object> returnMap = new HashMap<String, Object>();
		
		try{
			// org.json getString throws JSONException for a missing key. The catch below turns
			// that into code "01".
			String applyNo = DataConvert.toString(jsonRequest.getString("applyNo"));			//申请流水号
			String type = DataConvert.toString(jsonRequest.getString("type"));			//定位类型：0开始 1结束
			String address = DataConvert.toString(jsonRequest.getString("address"));			//定位地址
			String ll = DataConvert.toString(jsonRequest.getString("latitudeLongitude"));			//经纬度
			if(applyNo==null)applyNo="";
			if(type==null)type="";
			
			// The timestamp comes from the server clock as yyyy-MM-dd HH:mm:ss text. It is used
			// for both the start and end variants despite its name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startTime=sdf.format(new Date());
			// Type "0" updates the start columns and "1" the end columns. Both statements take the
			// same four parameters in the same order, so the binding below serves either one.
			if("0".equals(type)){
				sql="update FieldSurvey_Info set " +
					"startlatitudeLongitude = ?," +
					"padstartlocationtime=?," +
					"startaddress=? " +
					"where serialno = ?";
			}
			if("1".equals(type)){
				sql="update FieldSurvey_Info set " +
					"endlatitudeLongitude = ?," +
					"padendlocationtime=?," +
					"endaddress=? " +
					"where serialno = ?";
			}
			System.out.println("====="+sql);
			PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
			try{
				ps.setString(1, ll);
				ps.setString(2, startTime);
				ps.setString(3, address);
				ps.setString(4, applyNo);
				ps.executeUpdate();
			}finally{
				ps.close();
			}
    		// Commits the update on the shared connection before reporting "00".
    		Sqlca.conn.commit();
			returnMap.put("code", "00");
			returnMap.put("msg", "成功");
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
