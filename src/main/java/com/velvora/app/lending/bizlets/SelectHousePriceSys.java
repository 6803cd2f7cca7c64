/*
 * Asks the same big-data endpoint for an automated house-price query by POSTing method_flag
 * 100001. The request carries the serial number, district, address, floor area and a fixed
 * type_code of 0, with each missing attribute sent as an empty string. The reply's data object
 * adds a CaseID, the same key that SelectHousePriceMan sends for its manual query. Any missing
 * response key throws JSONException.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.util.CallMicroServiceUtils;

import org.json.JSONObject;

public class SelectHousePriceSys extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		
		System.out.println("============调用大数据平台系统查询接口");
		//流水号
		String sSerialNo = (String)this.getAttribute("SerialNo");
		//房屋所在城区
		String sHouseAddress = (String)this.getAttribute("HouseAddress");
		//房屋地址
		String sHouseAddressDetail = (String)this.getAttribute("HouseAddressDetail");
		//房屋面积
		String sHouseAcreage = (String)this.getAttribute("HouseAcreage");
		
		if(sSerialNo == null)
			sSerialNo = "";
		if(sHouseAddress == null)
			sHouseAddress = "";
		if(sHouseAddressDetail == null)
			sHouseAddressDetail = "";
		if(sHouseAcreage == null)
			sHouseAcreage = "";
		
		JSONObject jsonResult = null;
		//调用大数据平台系统查询接口
		JSONObject bigDataIn = new JSONObject();//请求参数
		bigDataIn.put("method_flag","100001");//接口标识
		bigDataIn.put("order_number",sSerialNo);//流水号
		bigDataIn.put("area_id",sHouseAddress);//房屋所在城区
		bigDataIn.put("address",sHouseAddressDetail);//房屋地址
		bigDataIn.put("build_area",sHouseAcreage);//房屋面积
		bigDataIn.put("type_code","0");
	    jsonResult = CallMicroServiceUtils.doPost(bigDataIn,"/worlduniondataaccess/api/WorldUnionService/search.do");
	    
		System.out.println("====输出返回值"+jsonResult.toString());
        String is_success = jsonResult.get("is_success").toString();
        String mess = jsonResult.get("message").toString();
	    JSONObject jsonResult2 = null;
    	jsonResult2 = jsonResult.getJSONObject("data");
    	String CaseID = jsonResult2.get("CaseID").toString();
		String UnitPrice = jsonResult2.get("UnitPrice").toString();//房屋单价
        String ReturnCode = jsonResult2.get("ReturnCode").toString();//状态码
        System.out.println("====查询是否成功"+is_success+"====提示信息"+mess);
		// The field order differs from the manual query: CaseID sits fourth and the message moves
		// to fifth. Code that splits either result on '@' must use the right positions.
		return is_success+"@"+UnitPrice+"@"+ReturnCode+"@"+CaseID+"@"+mess;
	}
}
