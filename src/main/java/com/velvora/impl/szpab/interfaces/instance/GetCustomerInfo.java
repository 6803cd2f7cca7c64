/*
 * Looks up individual customers in ind_info by any mix of customerId, customerName, certId and
 * certType. execute collects those keys, refuses a request with none of them, and builds a select
 * with one equality filter for each non-empty value. The SQL is not executed here. It is passed to
 * trans.getResponseCompositeData under customerInfo_Array, wrapped as #sql#...#, alongside code
 * and msg in trans.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/*
* 获取客户信息接口
*/

public class GetCustomerInfo implements IJSONExecuteUnit
{

	@Override
	public JSONObject execute(JSONObject  JSONReq, JSONTransaction trans,
			Transaction sqlca) throws Exception
	{
		JSONObject item = null;
		
		String customerId="";		//客户编号
		String customerName="";		//客户名称
		String certId="";			//证件号
		String certType="";			//证件类型
		
		Iterator iterator = JSONReq.keys();
		while(iterator.hasNext()) {  
			  
			String key = (iterator.next()).toString().trim();  
		       
			if(JSONReq.get(key)==null){
				continue;
			}else if("customerId".equals(key)){
				customerId = DataConvert.toString(JSONReq.getString("customerId"));
			}else if("customerName".equals(key)){
				customerName = DataConvert.toString(JSONReq.getString("customerName"));
			}else if("certId".equals(key)){
				certId = DataConvert.toString(JSONReq.getString("certId"));
			}else if("certType".equals(key)){
				certType = DataConvert.toString(JSONReq.getString("certType"));
			}
		}
		
		// With no filter given it returns an empty object and sets no code.
		if("".equals(customerId) && "".equals(customerName) && "".equals(certId)&& "".equals(certType)){
			System.out.println("GetCustomerInfo接口传入的参数有误！");
			return new JSONObject();
		}
		
		Map<String,Object> map = new HashMap<String,Object>(); 
		
		try{
		
			//设置SQL语句   
				StringBuilder sb = new StringBuilder(" select ii.customerid as customerId, ");
				sb.append(" ii.fullname as customerName, ");
				sb.append(" getcerttypename(ii.certtype) as certType, ");
				sb.append(" ii.certid as certId, ");
				sb.append(" ii.mobiletelephone as mobilePhone, ");
				sb.append(" ii.emailadd as email ");
				sb.append(" from ind_info ii ");
				// 1 = 1 lets each optional filter be appended with a leading and, whichever of
				// them are present.
				sb.append(" where 1 = 1 ");
				if(!"".equals(certId))
					sb.append(" and ii.certid = '" + escapeSql(certId) +"' ");
				
				if(!"".equals(customerId))
					sb.append(" and ii.customerid = '" + escapeSql(customerId) +"' ");
					
				if(!"".equals(customerName))
					sb.append(" and ii.fullname = '" + escapeSql(customerName) +"' ");
				
				// certType is compared with getcerttypename(ii.certtype), so the request must send
				// the type as that function names it, not the stored code.
				if(!"".equals(certType))
					sb.append(" and getcerttypename(ii.certtype) = '" + escapeSql(certType) +"' ");
					
				String sSql = sb.toString();
				
				map.put("customerInfo_Array", "#sql#" + sSql + "#");
				
				trans.constantsList.put("code", "00");
				trans.constantsList.put("msg", "成功");
				

				item = trans.getResponseCompositeData(map, sqlca.conn);
				

			}catch(Exception e){
				e.printStackTrace();
				trans.constantsList.put("code", "01");
				trans.constantsList.put("msg", "失败"+e.getMessage()+"，请稍后尝试！");
				// The failure reply is the raw map, which holds customerInfo_Array only if the
				// error came after it was added; code 01 and the message go into constantsList.
				item = new JSONObject(map);
			}	
			return item;
		}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		// Doubles single quotes, e.g. a'b becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
