/*
 * Searches org_info by a partial OrgName and/or an exact OrgID and returns every matching row as
 * OrgInfo with SUC000. The WHERE clause grows from a "1=1" base, so each supplied filter can
 * simply be appended with "and".
 */
package com.seldetia.inteface.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询核心机构信息
 * 按传入的机构名称(模糊匹配)和机构编号从机构表查询数据
 * 名称和编号都为空,提示前端用户输入参数
 * 
 *
 */


public class FindOrgInfo implements IJSONExecuteUnit{
	public JSONObject execute(JSONObject jsonObject,JSONTransaction jsonTransaction, Transaction sqlca) throws Exception{
	// optString yields "" for a missing key, so, unlike getString, an absent parameter just counts
	// as empty.
	String org_name = DataConvert.toString(jsonObject.optString("OrgName"));
	String org_id = DataConvert.toString(jsonObject.optString("OrgID"));
	
	if (org_name==null) org_name="";
	if (org_id==null) org_id="";
	Map map = new HashMap<String,Object>();

	List orgInfo = new ArrayList();
	
	ASResultSet rs=null;
	
	try{
		
		if("".equals(org_name)&&"".equals(org_id))
		{
			map.put("RetCode","F99999");
			map.put("RetMsg","参数异常:查询参数为空，请联系管理员！");
			JSONObject result=new JSONObject(map);
			return result;
		}
		
		String sql = "select OrgID,OrgName,Mainframeexgid from org_info where 1=1 ";
		// 如果传入机构名称
		if(!"".equals(org_name)){
			// The name is wrapped in % on both sides, so "Branch" matches any OrgName containing
			// it; when both filters are given, both must hold.
			sql += "and OrgName like '%" + org_name.replace("'", "''") + "%' ";
		}
		// 如果传入机构编号
		if(!"".equals(org_id)){
			sql += "and OrgID = '" + org_id.replace("'", "''") + "' ";
		}
		rs = sqlca.getASResultSet(sql);
		while (rs.next()) {
			Map resultMap = new HashMap();
			resultMap.put("OrgID", DataConvert.toString(rs.getString("OrgID")));
			resultMap.put("OrgName", DataConvert.toString(rs.getString("OrgName")));
			resultMap.put("Mainframeexgid", DataConvert.toString(rs.getString("Mainframeexgid")));
			orgInfo.add(resultMap);
		}
		rs.close();
		map.put("RetCode","SUC000");
		map.put("RetMsg","查询成功");
		map.put("OrgInfo",orgInfo);
		JSONObject result=new JSONObject(map);
		return result;
	}
	catch(Exception e)
	{
		e.printStackTrace();
		// The error reply uses code and msg keys rather than RetCode and RetMsg, with the
		// exception message placed in msg.
		map.put("code","F99999");
		map.put("msg","系统异常:" + e.getMessage() + "，请稍后尝试！");
		JSONObject result=new JSONObject(map);
		return result;
	}
}
}
