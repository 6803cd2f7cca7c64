/*
 * Finds the organisation a login user belongs to and asks esUtil to build the sign-center response
 * for it. A user with no belongorg gets a fixed reply with an empty SignCenters array.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;

import org.json.JSONObject;

public class GetSignCenters implements IJSONExecuteUnit{
	
	@Override
	public JSONObject execute(JSONObject paramObject,JSONTransaction esUtil,Transaction Sqlca) throws Exception {

		String userId = "";
		String orgId  = "";
		
		//用户登录号
		userId = DataConvert.toString(paramObject.getString("userId"));
		if(userId == null) userId = "";
		// Not caught here; the exception goes to the caller.
		if("".equals(userId))  throw new Exception("用户登录号不能为空!");
		
		//获取该柜员可用的签约中心（单引号转义，防止SQL注入）
		orgId = DataConvert.toString(Sqlca.getString("select belongorg from user_info  where  userid='"+userId.replace("'", "''")+"'"));
		if(orgId == null) orgId = "";
		//无签约中心，则直接返回空
		if("".equals(orgId)) return new JSONObject("{\"RetMsg\":\"\",\"userId\":\"\",\"RetCode\":\"\",\"SignCenters\":[]}");
		
		
		HashMap map = new HashMap();
		// The organisation id is wrapped between "#Orgid#" and "#" before it is handed to esUtil.
		map.put("SignCenters", "#Orgid#"+orgId+"#");
		return esUtil.getResponseCompositeData(map,Sqlca.conn);

	}
	
	
}
