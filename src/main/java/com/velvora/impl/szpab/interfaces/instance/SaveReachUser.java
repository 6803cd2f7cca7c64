/*
 * Records an identity-card reading sent as JSON. It reads eight fields and asks CheckReachUser
 * whether the CertID has already been recorded. It then either rejects the request or inserts one
 * ReachUserInfo row stamped with the current OS date and time. Every outcome, failures included,
 * is returned as a JSONObject holding RetCode and RetMsg rather than thrown.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.CheckReachUser;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SaveReachUser implements IJSONExecuteUnit{

	@Override
	public JSONObject execute(JSONObject jsondata, JSONTransaction jsonTransaction, Transaction transaction) throws Exception {
		JSONObject responseBody = null;
		Map responseMessage = new HashMap();
		String userName = "";
		String sex = "";
		String birthday = "";
		String address = "";
		String certID = "";
		String nationality = "";
		String validDate = "";
		String phone = "";
		try {
			// org.json getString throws when a key is absent, so a request missing any of these
			// eight fields ends in the catch block with RetCode F99999 and no row written.
			userName = DataConvert.toString(jsondata.getString("UserName"));
			sex = DataConvert.toString(jsondata.getString("Gender"));
			birthday = DataConvert.toString(jsondata.getString("Birthday"));
			address = DataConvert.toString(jsondata.getString("Address"));
			certID = DataConvert.toString(jsondata.getString("CertID"));
			nationality = DataConvert.toString(jsondata.getString("NativeAdd"));
			validDate = DataConvert.toString(jsondata.getString("ValidDate"));
			phone = DataConvert.toString(jsondata.getString("Phone"));
			CheckReachUser checkUser = new CheckReachUser();
			checkUser.setAttribute("CertID", certID);
			// Only the string "true" marks the card as already read; any other result, including
			// null, lets the request through.
			String isExistCustID = (String)checkUser.run(transaction);
			if("true".equals(isExistCustID)){
				responseMessage.put("RetCode",	 "F00001");
				responseMessage.put("RetMsg", "该客户当日已刷身份证,无效操作！");
				responseBody = new JSONObject(responseMessage);
			}else{
				// With an empty CertID nothing is inserted, yet the reply below still reports
				// SUC001.
				if(!"".equals(certID)){
					String sSql =   "insert into ReachUserInfo(SerialNo,UserName,Gender,Birthday,Address,CertID,NativeAdd,ValidDate,Phone,InputDate,InputDateTime) values(?,?,?,?,?,?,?,?,?,?,?)";
					PreparedStatement ps = transaction.conn.prepareStatement(sSql);
					// The serial number is drawn on the same transaction as the insert; parameter
					// positions 1 to 11 follow the column list in sSql.
					ps.setString(1,DBFunction.getSerialNo("ReachUserInfo", "SerialNo", transaction));
					ps.setString(2,userName);
					ps.setString(3,sex);
					ps.setString(4,birthday);
					ps.setString(5,address);
					ps.setString(6,certID);
					ps.setString(7,nationality);
					ps.setString(8,validDate);
					ps.setString(9,phone);
					ps.setString(10,DateTools.getCurrentOSDay());
					ps.setString(11,DateTools.getCurrentOSTime());
					ps.execute();
			        ps.close();
				}
				responseMessage.put("RetCode",	 "SUC001");
				responseMessage.put("RetMsg", "");
				responseBody = new JSONObject(responseMessage);
			}
		} catch (Exception e) {		
			e.printStackTrace();
			// The exception message is embedded in RetMsg, so the caller sees the cause text.
			responseMessage.put("RetCode",	 "F99999");
			responseMessage.put("RetMsg", "系统异常:" + e.getMessage() + "，请稍后尝试！");
			responseBody = new JSONObject(responseMessage);
		}
		return responseBody;
	}
	
	
}
