/*
 * Asks the remote big-data service for a manual house-price query on an existing CaseID by POSTing
 * method_flag 100002. It returns is_success, UnitPrice, ReturnCode and message joined by '@'. Each
 * key is read with org.json get, so a missing key or a missing data object throws JSONException.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.util.CallMicroServiceUtils;

import org.json.JSONObject;

public class SelectHousePriceMan extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		
		System.out.println("============调用大数据平台人工查询接口");
		String sCaseID = (String)this.getAttribute("CaseID");
		if(sCaseID == null)
			sCaseID = "";
		JSONObject jsonResult = null;
		//调用大数据平台人工查询接口
		JSONObject bigDataIn = new JSONObject();//请求参数
		bigDataIn.put("method_flag","100002");//方法名
	    bigDataIn.put("CaseID", sCaseID);
	    jsonResult = CallMicroServiceUtils.doPost(bigDataIn,"/worlduniondataaccess/api/WorldUnionService/search.do");
	    
		System.out.println("====输出返回值"+jsonResult.toString());
        String is_success = jsonResult.get("is_success").toString();
        String mess = jsonResult.get("message").toString();
	    JSONObject jsonResult2 = null;
	    
    	jsonResult2 = jsonResult.getJSONObject("data");
		String UnitPrice = jsonResult2.get("UnitPrice").toString();//房屋单价
        String ReturnCode = jsonResult2.get("ReturnCode").toString();//状态码		
        System.out.println("====查询是否成功"+is_success+"====提示信息"+mess);
		// Callers split on '@', so a message that itself contains '@' would add extra fields at
		// the end.
		return is_success+"@"+UnitPrice+"@"+ReturnCode+"@"+mess;
	}
}
