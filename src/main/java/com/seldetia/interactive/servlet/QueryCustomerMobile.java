/*
 * Finds a customer's mobile number from the certificate id and the name, trying three tables in
 * turn. The first non-empty number wins and is returned with SUC000. If all three are empty the
 * response is F00001 with an empty CustomPhone. An exception during the lookups gives F00001 with
 * a fault message.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.Iterator;

import org.json.JSONObject;

public class QueryCustomerMobile {
	
	@SuppressWarnings("unchecked")
	public JSONObject handel(JSONObject obj) throws Exception {
		JSONObject json = new JSONObject();
		String customerName = "";//客户名称
		String certID = "";//证件号
		// Only CustomerName and CertID are read, and both default to empty strings.
		for (Iterator<?> it = obj.keys(); it.hasNext();) {
            String key = it.next().toString();
            if (obj.get(key) == null) {
                continue;
            } else if ("CustomerName".equals(key)) {
                customerName = DataConvert.toString(obj.getString(key));
            } else if ("CertID".equals(key)) {
                certID = DataConvert.toString(obj.getString(key));
            }

        }
		
		Transaction Sqlca = null;
		// Opened outside the try, so a failure to connect leaves the method as an exception rather
		// than as an F00001 response.
		Sqlca = StringTools.getSqlca();
		String sSql = "";//存放Sql语句
		String customPhone = "";//客户手机号码
		try {
			//1.在客户信息表(ind_info)中查询客户信息, 返回客户手机号码
			sSql = "select mobiletelephone from ind_info where certid = '"+escapeSql(certID)+"' and fullname = '"+escapeSql(customerName)+"'";
			customPhone = DataConvert.toString(Sqlca.getString(sSql));
			// The fallback order is ind_info, then taskwill_info, then aheadwill_info; ind_info
			// matches on fullname and the other two on customername.
			if("".equals(customPhone)){//客户手机号码为空,判断是否在(taskwill_info)中存在
				sSql = "select mobiletelephone from taskwill_info where certid = '"+escapeSql(certID)+"' and customername = '"+escapeSql(customerName)+"'";
				customPhone = DataConvert.toString(Sqlca.getString(sSql));
				if("".equals(customPhone)){//客户手机号码为空,判断是否在(aheadwill_info)中存在
					sSql = "select mobiletelephone from aheadwill_info where certid = '"+escapeSql(certID)+"' and customername = '"+escapeSql(customerName)+"'";
					customPhone = DataConvert.toString(Sqlca.getString(sSql));
				}
			}
			if(!"".equals(customPhone)){
				//组织进入输出的json结构之中
				json.put("RetCode", "SUC000");
				json.put("RetMsg", "成功");
				json.put("CustomPhone", customPhone);
			}else{
				//组织进入输出的json结构之中
				json.put("RetCode", "F00001");
				json.put("RetMsg", "该客户无手机记录!");
				// CustomPhone is present in both outcomes, so callers can read it without a
				// presence check.
				json.put("CustomPhone", "");
			}
			Sqlca.disConnect();
		}catch (Exception e) {
			Sqlca.disConnect();
			//组织进入输出的json结构之中
			json.put("RetCode", "F00001");
			json.put("RetMsg", "系统出现故障,请稍后再查询!");
			e.printStackTrace();
		}
		
		return json;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
