/*
 * Checks a certificate number against the customer_xiaoxiao table and returns a JSON reply holding
 * RetCode and RetMsg. handel reads CertID from the request object's keys and runs one query on a
 * Transaction from StringTools.getSqlca. A match gives F00001, no match gives SUC000, and an
 * unexpected error gives F00001 with a fault message.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers whether a certificate number is in customer_xiaoxiao; CustomerName is read but not used
 * in the check.
 */
public class BlackListServlet {
	/**
	 * 
	 * 方法名：handel
	 * 功能描述：根据证件号码判断是否为黑名单客户
	 * 参数：@param request
	 * 参数：@return
	 * 返回值：JSONObject
	 */
	public JSONObject handel(HttpServletRequest request,JSONObject object) {
		String customerName = "";
		String certID = "";
		Iterator iterator = object.keys();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			if(object.get(key)==null){
				continue;
			}
			if("CustomerName".equals(key)){
				customerName = DataConvert.toString(object.getString(key));
			}else if("CertID".equals(key)){
				certID = DataConvert.toString(object.getString(key));
			}
		}

		JSONObject returnObject = new JSONObject();

		Transaction Sqlca = null;
		try {
			Sqlca = StringTools.getSqlca();
			//根据证件号码去黑名单数据表中查询是否存在黑名单客户
			int blackListNum = DataConvert.toInt(Sqlca.getString("select 1 from customer_xiaoxiao cx where upper(cx.certid) = upper('"+certID.replace("'", "''")+"')"));
			// The query selects the constant 1, so any matching row gives 1 and marks the customer
			// blacklisted; upper on both sides makes the match ignore letter case.
			if(blackListNum>0){
				returnObject.put("RetCode", "F00001");
				returnObject.put("RetMsg", "黑名单客户");
			}else {
				returnObject.put("RetCode", "SUC000");
				returnObject.put("RetMsg", "非黑名单客户");
			}
			Sqlca.disConnect();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
			returnObject.put("RetCode", "F00001");
			returnObject.put("RetMsg", "系统出现故障,请稍后再查!");
		}finally{
			// Closes the connection again on every path; an error while closing is only printed
			// and leaves the reply unchanged.
			try {
				Sqlca.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnObject;
	}
}
