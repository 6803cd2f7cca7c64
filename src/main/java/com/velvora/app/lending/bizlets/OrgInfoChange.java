/*
 * Sends an organisation change to a remote service. OrgID and OrgName go into a one-element list
 * under the key list, and Operation goes under its own key. The JSON reply is posted through
 * CallMicroServiceUtils.doPost, logged to standard output and returned as a string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.util.CallMicroServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrgInfoChange extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		//OrgID:机构号；OrgName:机构名称;
		String sOrgID =  (String)this.getAttribute("OrgID");
		String sOrgName =  (String)this.getAttribute("OrgName");
		String sOperation =  (String)this.getAttribute("Operation"); //Operation:操作方式
		
		// Missing attributes are sent as empty strings rather than being left out of the JSON.
		if(sOrgID == null) sOrgID = "";
		if(sOrgName == null) sOrgName = "";
		if(sOperation == null) sOperation = "";
		
		JSONObject jsonResult = null;
		
	    JSONObject param = new JSONObject();
	    List list =new ArrayList();
		Map map=new HashMap();
		map.put("OrgID", sOrgID);
		map.put("OrgName", sOrgName);
		list.add(map);
		/* 
		 * param的key字段[list]维护名值数据[OrgID,OrgName]
		 * param的key字段[Operation]标明操作方式
		 */
	    param.put("list", list);
	    param.put("Operation", sOperation);
		jsonResult = CallMicroServiceUtils.doPost(param, "/PrintPlatform/api/updateOrgMode.do");
	    System.out.println("机构信息变更通知接口返回信息：" + jsonResult.toString());  
		
		return jsonResult.toString();
	}
}
