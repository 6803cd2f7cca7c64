/*
 * Looks up an org_info row by orgId, orgName or both, and returns ORGID, ORGNAME and
 * MAINFRAMEEXGID through jt.constantsList. When both inputs are given, both filters must match.
 * Request keys are read by iterating the object, so absent keys leave "" instead of throwing.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 按机构编号或机构名称查询机构信息
 */
public class GetOrgInfo implements IJSONExecuteUnit {
    
	@Override
	public JSONObject execute(JSONObject jsonrequest, JSONTransaction jt,Transaction tx) throws Exception {
		
		//定义变量
	    ASResultSet as = null;
	    String sql = "";
	    String orgId = "";
	    String orgName = "";
	    String mainframeExgId = "";
	    Iterator it = jsonrequest.keys(); 
		// Only orgId and orgName are read; any other key is ignored.
		while (it.hasNext()) {
			String Nodekey = it.next().toString().trim();
			if (jsonrequest.get(Nodekey) == null) {
				continue;
				}
			if ("orgId".equals(Nodekey)) {
				orgId = DataConvert.toString(jsonrequest.getString("orgId"));//机构编号	
			} else if ("orgName".equals(Nodekey)) {
			    orgName = DataConvert.toString(jsonrequest.getString("orgName"));//机构名称
			}	
	    }
		
		
		/**
	 	 * 接口所传参数要保持每个字段都要传入
	 	 * 如果某个参数必须传入：根据实际情况添加判断即可
	 	 */
		if("".equals(orgId) && "".equals(orgName)){
			System.out.println("GetOrgInfo接口传入的参数有误！");
			return new JSONObject();
		}
		
		HashMap inputParameter_myList = new HashMap();
		try {
			//获取基础信息
		    sql = " select ORGID, "
		    		+ " ORGNAME, "
		    		+ " MAINFRAMEEXGID "
		    		+ " from org_info "
		    		+ "where 1 = 1 ";
		    
		    // 转义单引号，防止SQL注入
		    if(!"".equals(orgId)) {
		        sql += " and  ORGID = '"+ orgId.replace("'", "''") +"' ";
		    }
		    if(!"".equals(orgName)) {
		        sql += " and  ORGNAME = '"+ orgName.replace("'", "''") +"' ";
		    }
		    
		    as = tx.getASResultSet(sql);
		    
		    // Only the first row is used, and its values replace the inputs. With no match, the
		    // inputs are echoed back with an empty mainframeExgId and code "00".
		    if(as.next()) {
		    	orgId = as.getString("ORGID");
		        orgName = as.getString("OrgName");
		        mainframeExgId = as.getString("Mainframeexgid");
		    }
		  
		    as.close();
		    as = null;
		    
		    jt.constantsList.put("code", "00");
		    jt.constantsList.put("message", "成功");
		    jt.constantsList.put("orgId", orgId);
		    jt.constantsList.put("orgName", orgName);
			jt.constantsList.put("mainframeexgId", mainframeExgId);
			return jt.getResponseCompositeData(inputParameter_myList, tx.conn);
			
		}catch(Exception e) {
			e.printStackTrace();
			jt.constantsList.put("code", "01");
			jt.constantsList.put("message", "失败"+e.getMessage()+"，请稍后尝试！");
			// On failure the caller gets an empty JSON object; the error code is only placed in
			// jt.constantsList.
			return new JSONObject(inputParameter_myList);
		}
	}   
	 
}
