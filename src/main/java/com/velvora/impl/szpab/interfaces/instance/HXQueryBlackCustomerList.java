/*
 * Looks up a person in the CUSTOMER_XIAOXIAO deny list by name, certificate type and certificate
 * id, and returns DenyNature as returnMsg inside a ROOT/RspSvcHeader JSON reply. A static per-day
 * counter, shared by all calls, caps lookups at 30 per calendar day; once the cap is reached, a
 * fixed refusal is returned without querying. Errors are caught and reported as returnCode 0002
 * together with the exception text.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.XmlTransaction;
import com.velvora.impl.szpab.interfaces.IXmlExecuteUnit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 黑名单客户查询，每日查询不超过30笔
 */
public class HXQueryBlackCustomerList implements IXmlExecuteUnit {
	
	/**
	 * Static, so the count and its date persist across requests; queryMap stores the current day
	 * under "date" and the count under "msg".
	 */
	public static int queryCount = 0;
	public static Map<String,Object> queryMap=new HashMap<>();
	
	@Override
	public JSONObject execute(JSONObject param, XmlTransaction paramXmlTransaction, Transaction paramTransaction)
			throws Exception {
		ASResultSet rs = null;
		Map<String,Object> responseMap=new HashMap<>();
		Map<String,Object> rootMap=new HashMap<>();
		Map<String,Object> headMap=new HashMap<>();
		try {
			JSONObject Rootjson = param.getJSONObject("ROOT");
			String sCertName =  DataConvert.toString(Rootjson.get("FullName").toString());//姓名
			String sCertType =  DataConvert.toString(Rootjson.get("CertType").toString());// 证件类型
			String sCertId = DataConvert.toString(Rootjson.get("CertID").toString());// 证件号
			String  sstime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());//获取当前操作日期  格式
			
			//判断是否超过30笔
			if(!queryMap.containsKey("date") || !sstime.equals(queryMap.get("date"))){
				// On the first call or a new day, the count restarts and this call is counted as
				// 1.
				queryCount = 0;
				queryMap.put("date", sstime);
				queryMap.put("msg", ++queryCount);
				
			}else{
				// Trace: calls 2 to 30 raise msg to 30, and call 31 sees 30 and is refused, so 30
				// lookups pass per day.
				if(Integer.parseInt(queryMap.get("msg").toString())>=30){
					// The refusal uses returnCode 0000, distinct from 0001 for a completed lookup
					// and 0002 for an error.
					headMap.put("returnCode", "0000");
					headMap.put("returnMsg", "每日可查询笔数不超过30笔！");
					rootMap.put("RspSvcHeader", headMap);
					rootMap.put("SCORE", "");
					rootMap.put("SERIALNO", "");
					responseMap.put("ROOT", rootMap);
					JSONObject resultJsonObject = new JSONObject(responseMap);
					return resultJsonObject;
				}else{
					queryMap.put("msg", ++queryCount);
				}
			}
			
			String sql="select SerialNo,CustomerName,CertType,CertID,DenyNature,ApplySum,DenyReason,FraudType,WorkCorpName,"
					+ "WorkTelAreaCode,WorkTelNo,HomeAreaCode,HomeTelNo,WorkTelAreaCode||WorkTelNo as WorkTel,HomeAreaCode||HomeTelNo as HomeTel,MobilePhone,WorkCorpAdd,"
					+ "HomeAdd,BeginDate,RelativeSerialNo,Resources,CancelReason,EndDate,Remark,Status1,InputUserID from "
					+ "CUSTOMER_XIAOXIAO where customertype='2'and Status1='1'  and CustomerName='"+escapeSql(sCertName)+"'";
			
				sql+=" and CertType='"+escapeSql(sCertType)+"'";
				sql+=" and CertID='"+escapeSql(sCertId)+"'";
			
			rs = paramTransaction.getASResultSet(sql);
			
			String resultMsg="";
			// With several matching rows, returnMsg ends up as the last row's DenyNature.
			while(rs.next()){
				resultMsg=DataConvert.toString(rs.getString("DenyNature"));
				headMap.put("returnMsg", resultMsg);
			}
			rs.close();
			
			// No match, or an empty DenyNature on the last row, yields the number 0 as returnMsg.
			if("".equals(resultMsg)){
				headMap.put("returnMsg", 0);
			}
			
			headMap.put("returnCode", "0001");
			rootMap.put("RspSvcHeader", headMap);
			rootMap.put("SCORE", "");
			rootMap.put("SERIALNO", "");
			responseMap.put("ROOT", rootMap);
			JSONObject resultJsonObject = new JSONObject(responseMap);
			return resultJsonObject;

		}catch(Exception e){
			e.printStackTrace();
			headMap.put("returnCode", "0002");
			headMap.put("returnMsg", "系统异常"+e.getMessage()+"，请稍后尝试！");
			rootMap.put("RspSvcHeader", headMap);
			rootMap.put("SCORE", "");
			rootMap.put("SERIALNO", "");
			responseMap.put("ROOT", rootMap);
			JSONObject resultJsonObject = new JSONObject(responseMap);
			return resultJsonObject;
			
		}
	}

	//SQL字符串字面量中的单引号转义
	private static String escapeSql(String s){
		// Doubles each single quote so the value stays inside its quoted SQL literal; null stays
		// null.
		return s == null ? null : s.replace("'", "''");
	}

}
