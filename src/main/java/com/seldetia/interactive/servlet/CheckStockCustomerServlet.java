/*
 * Decides whether a customer, found by certificate number, still has a loan application under
 * approval, and returns RetCode and RetMsg in JSON. Both queries run on one Transaction. The first
 * maps CertID to a customerId in customer_info, and the second looks in business_apply for that
 * customer's rows with a null approveresult. A hit gives F00001, no hit gives SUC000, and an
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
 * Reports F00001 when the customer found by certificate number still has an application in
 * business_apply with no approve result.
 */
public class CheckStockCustomerServlet{
	/**
	 * 
	 * 方法名：handel
	 * 功能描述：通过证件号码查询该客户下是否存在审批中的xd贷款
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
			//根据证件号码查询出客户号
			String customerID = DataConvert.toString(Sqlca.getString("select customerId from customer_info ci where ci.certid = '"+certID.replace("'", "''")+"'"));
			//根据客户号去信贷业务表中查询是否有审批中的贷款
			int ctsNum = DataConvert.toInt(Sqlca.getString("select 1 from business_apply where customerid = '"+customerID+"' and approveresult is null"));
			// The query selects the constant 1, so ctsNum is 1 as soon as one pending application
			// exists for that customer.
			if(ctsNum>0){
				returnObject.put("RetCode", "F00001");
				returnObject.put("RetMsg", "存量客户,存在审批途中的贷款!");
			}else {
				// On the SUC000 path the connection is closed here and again in finally; the
				// F00001 path relies on finally alone.
				Sqlca.disConnect();
				returnObject.put("RetCode", "SUC000");
				returnObject.put("RetMsg", "非存量客户");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
			returnObject.put("RetCode", "F00001");
			returnObject.put("RetMsg", "系统出现故障,请稍后再查!");
		}finally{
			try {
				// An error while closing is only printed and does not change the reply.
				Sqlca.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnObject;
	}
}
