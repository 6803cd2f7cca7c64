/*
 * Releases a customer's queue number through an external JSON service. run takes the newest
 * aheadwill_info record for the certificate ID (the highest serialno) and reads the email and name
 * of that record's chargelotuserid from user_info. It passes these, with the center, user and flag
 * attributes, to JSONRequest.releaseQueueNo. A "0000" code is logged as success and anything else
 * as failure, but the service's JSON is returned as a string either way.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.impl.szpab.esb.JSONVAL;

import org.json.JSONObject;

/**
 * 释放排队号
 */
public class ReleaseQueueNo extends Bizlet {


	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 参数定义
		String sCenterId = DataConvert.toString((String) this.getAttribute("CenterId"));
		String sCertID= DataConvert.toString((String) this.getAttribute("CertID"));
		String sUserId= DataConvert.toString((String) this.getAttribute("UserId"));
		String sFlag = DataConvert.toString((String) this.getAttribute("Flag"));

		JSONObject returnObj = null;
		String sSerialNo = "";
		String sChargeLotUserid = "";
		String sEmail = "";
		String sUserName = "";

		ASResultSet rs = Sqlca.getASResultSet("select serialno,chargelotuserid from aheadwill_info where serialno in(select max(serialno) from aheadwill_info where certid = '"+escapeSql(sCertID)+"')");
		// Without a record for the certificate, the serial number and charge user stay empty
		// strings, and those are what the user lookup and the request receive.
		if(rs.next()){
			sSerialNo = DataConvert.toString(rs.getString("serialno"));
			sChargeLotUserid = DataConvert.toString(rs.getString("chargelotuserid"));
		}
		rs.close();

		ASResultSet rs1 = Sqlca.getASResultSet("select email,username from user_info where userid = '"+sChargeLotUserid+"'");
		if(rs1.next()){
			sEmail = DataConvert.toString(rs1.getString("email"));
			sUserName = DataConvert.toString(rs1.getString("username"));
		}
		rs1.close();

		JSONRequest testObj = new JSONRequest();
		returnObj = testObj.releaseQueueNo(sCenterId,sCertID,sUserId,sSerialNo,sEmail,sUserName,sFlag);
		String sRetCode = JSONVAL.getString("code",returnObj);

		if("0000".equals(sRetCode)){
			System.out.println("ReleaseQueueNo---------->>success");
		}else{
			System.out.println("ReleaseQueueNo---------->>false");
		}

		return returnObj.toString();
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String sValue){
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
