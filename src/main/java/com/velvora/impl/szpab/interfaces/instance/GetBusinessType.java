/*
 * Returns the name and sort number of one product type from BUSINESS_TYPE. execute requires
 * productNo, optionally narrows the match by sortNo, and reads only the first matching row. It
 * puts the result, with a code and message, into trans.constantsList. It then builds the reply
 * through trans.getResponseCompositeData with an empty map, so everything returned comes from
 * those constants.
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

/*
* 查询业务产品类型
*/
public class GetBusinessType implements IJSONExecuteUnit
{

	@Override
	public JSONObject execute(JSONObject JSONReq, JSONTransaction trans, Transaction tran) throws Exception {
		JSONObject item = null;
		
		String productNo = "";
		String sortNo = "";
		String productType = "";
		
		Iterator iterator = JSONReq.keys();
		while(iterator.hasNext()) {  
			  
			String key = (iterator.next()).toString().trim();  
			        
			if(JSONReq.get(key)==null){
				continue;
			}else if("productNo".equals(key)){
				productNo = DataConvert.toString(JSONReq.getString("productNo"));
			}else if("sortNo".equals(key)){
				sortNo= DataConvert.toString(JSONReq.getString("sortNo"));
			}
		}
		
		// Without productNo it returns an empty object and sets no code.
		if("".equals(productNo)){
			System.out.println("GetBusinessType接口传入的参数有误！");
			return new JSONObject();
		}
		
		HashMap<String,Object> map = new HashMap<String,Object>(); 
		try
		{ 
			//设置SQL语句   
			StringBuilder sb = new StringBuilder(" select TYPENO as productNo, ");
			sb.append(" SortNo as SortNo , ");
			sb.append(" TypeName as productName, ");
			// productType is a constant empty-literal column; no table column feeds it.
			sb.append(" '' as productType ");
			sb.append(" from  BUSINESS_TYPE  ");
			sb.append(" where TYPENO='"+escapeSql(productNo)+"' ");
			if(!"".equals(sortNo))
				sb.append(" and  SortNo = '"+escapeSql(sortNo)+"' ");
			
			String sSql = sb.toString();
			
			ASResultSet rs = tran.getASResultSet(sSql); 
			String productName="";
			// Only the first row is read. If none matches, productName stays "", productType stays
			// "" and sortNo keeps the value from the request.
			if(rs.next()){
				productName = rs.getString("productName");
				sortNo = rs.getString("SortNo");
				productType = rs.getString("productType"); //产品类型
			}
			rs.close();
			trans.constantsList.put("code", "00");
			trans.constantsList.put("message", "成功");
			trans.constantsList.put("productNo", productNo);
			trans.constantsList.put("sortNo", sortNo);
			trans.constantsList.put("productName", productName);
			trans.constantsList.put("productType", productType);
			
			item = trans.getResponseCompositeData(map, tran.conn);

		}catch(Exception e){
			e.printStackTrace();
			trans.constantsList.put("code", "01");
			trans.constantsList.put("message", "失败"+e.getMessage()+"，请稍后尝试！");
			// The map is never filled, so the failure reply is an empty object; code 01 and the
			// message go only into constantsList.
			item = new JSONObject(map);
		}	
		return item;
	
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		// Doubles single quotes, e.g. a'b becomes a''b, before the value is quoted into the SQL.
		return value == null ? null : value.replace("'", "''");
	}
		
}
