/*
 * Returns the trading areas available to a field survey. It finds the survey's InPutOrg in
 * FieldSurvey_Info, then lists every TradingArea_Info row with that OrgID as
 * SerialNo/TradingAreaName pairs. Every failure path answers with code 01 and a message in the
 * returned JSON instead of throwing.
 */
package com.velvora.impl.szpab.interfaces.instance;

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
 * 功  能:查询商圈
 */
@SuppressWarnings("unchecked")
public class GetTradingAreaList implements IJSONExecuteUnit{
	@Override
	public JSONObject execute(JSONObject jSONObject, JSONTransaction jsonTransaction,Transaction transaction) throws Exception{
			ASResultSet rs = null;
			String USERID = ""; 								//用户ID
			String APPLYNO = ""; 								//调查流水号
			List tadingArealist = new ArrayList(); 				//商圈列表
			Map map = new HashMap();							//返回信息	

			try {
				USERID = DataConvert.toString(jSONObject.getString("userId")); // 用户ID
				APPLYNO = DataConvert.toString(jSONObject.getString("applyNo"));// 调查流水号
				String CLIENTTYPE = DataConvert.toString(jSONObject.getString("clientType"));// 客户端类型	
				if(USERID == null) USERID = "";
				if(APPLYNO == null) APPLYNO = "";
				if(CLIENTTYPE == null) CLIENTTYPE = "";
				System.out.println("--------调查流水号--------="+APPLYNO);
				// An empty applyNo returns code 01 at once, before any query runs.
				if ("".equals(APPLYNO)) {
					map.put("code", "01");
					map.put("msg", "参数异常:调查流水号为空，请联系管理员！");
					return new JSONObject(map);
				}
				
				// InPutOrg is the only link between applyNo and the trading areas, and quotes are
				// doubled before each value is pasted into SQL.
				String InPutOrg = DataConvert.toString(transaction.getString("select InPutOrg from  FieldSurvey_Info  where SerialNo='"+APPLYNO.replace("'", "''")+"'"));

				rs=transaction.getASResultSet("select SerialNo,TradingAreaName from TradingArea_Info  where 1=1 AND  OrgID='"+InPutOrg.replace("'", "''")+"'");
				// Each row becomes its own map, so tadingAreaList serializes as an array of
				// objects. An org with no areas still gives code 00 with an empty list.
				while(rs.next()){
					 Map maptadingArea= new HashMap();
					 maptadingArea.put("SerialNo",DataConvert.toString(rs.getString("SerialNo")));
					 maptadingArea.put("TradingAreaName",DataConvert.toString(rs.getString("TradingAreaName")));
					 tadingArealist.add(maptadingArea);
				}
				rs.close();
		            map.put("code", "00");
					map.put("msg", "成功");
					map.put("tadingAreaList", tadingArealist);
					return new JSONObject(map);
				} catch (Exception e) {
					e.printStackTrace();
					map.put("code", "01");
					map.put("msg", "系统异常:" + e.getMessage() + "，请稍后尝试！");
					return new JSONObject(map);
				}
			
	}
	
}
