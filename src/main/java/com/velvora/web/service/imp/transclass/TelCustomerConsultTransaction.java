/*
 * Sends a customer's name, city, title and phone number from the request object to a
 * TelmarketWebsiteComment client and turns the outcome into a string code. check does no work and
 * returns null. run fills a parameter map and calls connect, init and send on one client, in that
 * order, before asking issucess. Success returns the four input values, and any failure returns a
 * code starting with "0042" or "0044".
 */
package com.velvora.web.service.imp.transclass;

import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.proj.itaiping.webservice.client.telmarket.TelmarketWebsiteComment;
import com.velvora.web.service.imp.HandlerClass;
import com.velvora.web.service.imp.reqresheadobject.P2PRequstObject;

import java.sql.Connection;
import java.util.HashMap;

public class TelCustomerConsultTransaction implements HandlerClass{

	@Override
	public Object check(String sMethod, String sRequestStr,
			ObjectManager manager, Connection conn) throws Exception {
		// No validation happens here, so any caller that relies on check always gets null.
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object run(String sMethod, String sLoanSerialno,String occurdate, String ContractSerialNo,
			String UserID, double amt,String P2PTransactionSerialNo, String JSONObject,
			P2PRequstObject p2pobject, ObjectManager manager,Connection conn) throws Exception {
		
		// The map is a raw HashMap, which is why run carries the unchecked suppression, and the
		// gender entry is filled from getTitle rather than from a gender field.
		HashMap destParam = new HashMap();
		destParam.put("customername", p2pobject.getRealName());
		destParam.put("cityid", p2pobject.getCity());
		destParam.put("gender", p2pobject.getTitle());
		destParam.put("mobile", p2pobject.getPhoneNo());
		
		try {
			TelmarketWebsiteComment tkwc = new TelmarketWebsiteComment();
			
			// init receives both the map and the caller's connection, so it runs only after
			// connect and must run before send.
			tkwc.connect();
			tkwc.init(destParam, conn);
			tkwc.send();
			
			if(tkwc.issucess()){
				// The labels are joined with no separators, so values x, y, z and n give
				// "RealName:xCity:yTitle:zPhoneNo:n".
				return "RealName:"+p2pobject.getRealName()+"City:"+p2pobject.getCity()+"Title:"+p2pobject.getTitle()+"PhoneNo:"+p2pobject.getPhoneNo();
			}else{
				try{
					// getResponse is first called only as a probe: if it throws, the bare "0042"
					// comes back. Otherwise it is called again and its result is appended after
					// "@".
					tkwc.getResponse();
				}catch(Exception e){
					return "0042";
				}
				return "0042"+"@"+tkwc.getResponse();
			}
			
		} catch (Exception ex) {
			// This catch also covers the second getResponse call, so a failure there yields
			// "0044", not "0042".
			return "0044";
		}
	}

	
}
