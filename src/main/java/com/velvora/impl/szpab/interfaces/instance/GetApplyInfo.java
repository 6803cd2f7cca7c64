/*
 * Looks up business-application records using any of the request filters serialNo, customerID,
 * customerName and contractID. execute collects the recognised keys and rejects a request that has
 * none of them. It then builds an Oracle-style select joining aheadwill_info, ind_info,
 * business_apply and business_contract, with one equality filter for each non-empty value. The
 * query text is not run here: it goes into a map under applyInfo_Array, wrapped as #sql#...#.
 * trans.getResponseCompositeData then builds the reply from that map, the connection, and the
 * ReturnCode and ReturnMessage placed in trans.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/*
*获取业务申请信息
*/

public class GetApplyInfo implements IJSONExecuteUnit
{

	@Override
	public JSONObject execute(JSONObject  JSONReq, JSONTransaction trans,
			Transaction sqlca) throws Exception
	{
		JSONObject item = null;
		
		String sSerialNo="";		//业务申请流水号
		String sCustomerID="";		//客户编号
		String sCustomerName="";		//客户名称
		String sContractID="";		//合同编号
		
		// Only keys present in the request are visited, and unrecognised keys fall through, so
		// each filter stays "" unless its key is sent.
		Iterator iterator = JSONReq.keys();
		while(iterator.hasNext()) {  
			  
			String key = (iterator.next()).toString().trim();  
		       
			if(JSONReq.get(key)==null){
				continue;
			}else if("serialNo".equals(key)){
				sSerialNo = DataConvert.toString((JSONVAL.getString("serialNo", JSONReq)));
				// A value whose text is exactly null counts as not given, so it adds no filter.
				sSerialNo = "null".equals(sSerialNo)?"":sSerialNo;
			}else if("customerID".equals(key)){
				sCustomerID = DataConvert.toString(JSONVAL.getString("customerID", JSONReq));
				sCustomerID = "null".equals(sCustomerID)?"":sCustomerID;
			}else if("customerName".equals(key)){
				sCustomerName = DataConvert.toString(JSONVAL.getString("customerName", JSONReq));
				sCustomerName = "null".equals(sCustomerName)?"":sCustomerName;
			}else if("contractID".equals(key)){
				sContractID = DataConvert.toString(JSONVAL.getString("contractID", JSONReq));
				sContractID = "null".equals(sContractID)?"":sContractID;
			}
			
		}
		
		// With no filter at all the method returns an empty object and sets no ReturnCode, instead
		// of querying every record.
		if("".equals(sSerialNo) && "".equals(sCustomerID) && "".equals(sCustomerName) && "".equals(sContractID)){
			System.out.println("GetApplyInfo接口传入的参数有误！");
			return new JSONObject();
		}
		
		Map<String,Object> map = new HashMap<String,Object>(); 
		
		try
		{
		
			//设置SQL语句   
			StringBuilder sb = new StringBuilder(" select ai.serialno as SerialNo, ");
			sb.append(" ii.customerid as CustomerID, ");
			sb.append(" ai.customername as CustomerName, ");
			sb.append(" ai.lineid as LineID, ");
			sb.append(" ba.businesstype  as BusinessType, ");
			sb.append(" bc.serialno as ContractID, ");
			sb.append(" getOrgName(bc.OPERATEORGID) as OrgID, ");
			sb.append(" ba.currency as Currency, ");
			sb.append(" ba.businesssum as BusinessSum ");
			sb.append(" from aheadwill_info ai, ind_info ii, business_apply ba, business_contract bc ");
			sb.append(" where ii.customerid = ba.customerid ");
			// The (+) marks business_apply and business_contract as the optional side of Oracle
			// outer joins keyed on ai.serialno.
			sb.append(" and  ai.serialno = ba.serialno(+) ");
			sb.append(" and ai.serialno = bc.relativeserialno(+) ");
			
			if(!"".equals(sSerialNo))
				sb.append("  and ai.serialno = '"+escapeSql(sSerialNo)+"'");
			if(!"".equals(sCustomerID))
				sb.append(" and ii.customerid ='"+escapeSql(sCustomerID)+"'");
			if(!"".equals(sContractID))
				sb.append(" and bc.serialno = '"+escapeSql(sContractID)+"'");
			if(!"".equals(sCustomerName))
				sb.append(" and ai.customername = '"+escapeSql(sCustomerName)+"'");
				
			String sSql = sb.toString();
			
			map.put("applyInfo_Array", "#sql#" + sSql + "#");
			
			// The success code is set before the response is built, so it is already in
			// constantsList when getResponseCompositeData runs.
			trans.constantsList.put("ReturnCode", "00");
			trans.constantsList.put("ReturnMessage", "成功");
			

			item = trans.getResponseCompositeData(map, sqlca.conn);
			

		}catch(Exception e){
			e.printStackTrace();
			// On failure the code is 01 and the message carries the exception text. The returned
			// object is the raw map, which holds the applyInfo_Array entry only if the failure
			// came after it was added.
			trans.constantsList.put("ReturnCode", "01");
			trans.constantsList.put("ReturnMessage", "失败"+e.getMessage()+"，请稍后尝试！");
			item = new JSONObject(map);
		}	
		return item;
	
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		// Doubles each single quote so the value reads as one SQL string literal, e.g. a'b becomes
		// a''b; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
}
