/*
 * Queries a customer record through an FCRESBInstance call using the customer ID, certificate type
 * and number and org. It reports "S@查询成功" when RET_STATUS is "S", or "F@" followed by RET_MSG
 * otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

public class CheckMfCustomerID extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String CertType = DataConvert.toString((String) this.getAttribute("CertType"));
		String CertID = DataConvert.toString((String) this.getAttribute("CertID"));
		String MfCustomerID = DataConvert.toString((String) this.getAttribute("MfCustomerID"));
		String OrgID = DataConvert.toString((String) this.getAttribute("OrgID"));
		
		String sRetStatus = "";   //返回状态
		String sRetMsg = "";      //返回信息
		String sResult = "";      //返回结果
		
		try{
			FCRESBInstance bImpl = new FCRESBInstance();
			CompositeData returnCD =  bImpl.queryCustomerFromECIF(MfCustomerID, CertType, CertID, OrgID,"1");
			sRetStatus = (String) ESBInstance.getValue(returnCD, "RET_STATUS");  //状态
		    sRetMsg = (String) ESBInstance.getValue(returnCD, "RET_MSG");        //信息
			if("S".equals(sRetStatus)) {
				sResult = "S@查询成功";
			}else {
				sResult = "F@" + sRetMsg;
			}
			
		}catch (Exception e) {
			// Any failure of the call or of reading its result becomes a fixed failure message
			// instead of an exception.
			e.printStackTrace();
			sResult = "F@查询实时接口失败！";
		}
		
		return sResult;
	}
	
}
