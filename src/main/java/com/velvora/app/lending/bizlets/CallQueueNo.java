/*
 * Asks JSONRequest.callQueueNo for a queue number using the center, certificate, user and seat. It
 * logs whether the response code is "0000" and returns the raw JSON text in either case.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.impl.szpab.esb.JSONVAL;

import org.json.JSONObject;

public class CallQueueNo extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// Each attribute is run through DataConvert.toString before the request.
		String sCenterId = DataConvert.toString((String)this.getAttribute("CenterId"));// 中心ID
		String sUserId = DataConvert.toString((String)this.getAttribute("UserId"));//用户ID
		String sSeatNo = DataConvert.toString((String)this.getAttribute("SeatNo"));//坐席号
		String sCertID = DataConvert.toString((String)this.getAttribute("CertID"));//证件号码
		
		JSONObject callJson = null;
		JSONRequest jsonrequest = new JSONRequest();	
		callJson = jsonrequest.callQueueNo(sCenterId, sCertID, sUserId, sSeatNo);
		
		if("0000".equals(JSONVAL.getString("code", callJson))){
			System.out.println("CallQueueNo---------->>success");	
		}else{
			System.out.println("CallQueueNo---------->>false");
		}
		// The code is not turned into a result, so callers must read it from the returned JSON.
		return callJson.toString();
	}

}
