/*
 * Switches the account on a SET_CREDIT_FLAG record. It freezes the new account through
 * FCRESBInstance.freezeAndUnfreeze, and only when the ESB RET_STATUS is "S" does it write
 * NEW_ACC_NO, the update time and the user onto the row keyed by the current account. Returns
 * "SUCCESS", a database-failure message, or the ESB RET_MSG.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

/**
 * 变更OPT账号
 */
public class ChangeUnchainAccNo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String result = "FAILED";
		
		String curAccNo = (String) this.getAttribute("CurAccNo");		//当前OPT账号
		String newAccNo = (String) this.getAttribute("NewAccNo");		//新OPT账号
		String userId = (String) this.getAttribute("UserID");			//客户经理，用于更新記錄	
		// Null inputs become empty strings, so the string building below does not fail on them.
		if (curAccNo == null) curAccNo = ""; 
		if (newAccNo == null) newAccNo = ""; 
		if (userId == null) userId = "";
		
		//获取当前日期时间
		String now = StringFunction.getToday() + " " + StringFunction.getNow();
		
		//调用ESB接口冻结新OPT账号
		CompositeData freezeData = new FCRESBInstance().freezeAndUnfreeze(
				"52", "D", newAccNo, "",
				"RMB", "", "", "");
		
		//读取ESB返回信息
		String retStatus = (String)ESBInstance.getValue(freezeData,"RET_STATUS");
		String retMsg = (String)ESBInstance.getValue(freezeData,"RET_MSG");
		
		// The table is changed only after the freeze succeeds, so a failed freeze leaves
		// SET_CREDIT_FLAG untouched.
		if ("S".equals(retStatus)) {	//ESB接口调用成功
			String updateSQL = "UPDATE SET_CREDIT_FLAG " + 
					"SET NEW_ACC_NO = '" + newAccNo.replace("'", "''") + "', UPDATETIME = '" + now + "', UPDATEUSER = '" + userId.replace("'", "''") + "' " +
					"WHERE ACC_NO = '" + curAccNo.replace("'", "''") + "'";
			// A database failure is caught and reported as text; the freeze done above is not
			// undone in this method.
			try {
				Sqlca.executeSQL(updateSQL);
				result = "SUCCESS";
			} catch(Exception ex) {
				result = "Database Update failed!";
				ex.printStackTrace();
			}
		} else {
			// On an ESB failure the ESB's own message is returned as the result.
			result = retMsg;		
		}
		
		return result;
		
	}
}
