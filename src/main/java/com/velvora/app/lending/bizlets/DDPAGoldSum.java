/*
 * Decides whether a customer holds a qualifying existing business, returning "S" if so and "F"
 * otherwise. It reads the certificate type, certificate number and MFCustomerID from Customer_Info
 * by the CustomerID attribute and sends them through SWESBInstance.selectBusinessCount. When the
 * reply's RET_STATUS is "S", it scans the INFO_ARRAY entries. The first entry with BUSS_TYPE
 * 1140130 and an APPROVE_AMT above zero sets the result to "S" and ends the scan. Any other
 * status, or a null or empty array, keeps "F".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.SWESBInstance;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DDPAGoldSum extends Bizlet{

	@SuppressWarnings("unused")
	public Object run(Transaction Sqlca) throws Exception {
		
		// This is the default result, returned when no entry qualifies or the remote call does not
		// succeed.
		String flag = "F";
		String cardId = "";
		String cardNumber = "";
		String MFCustomerID = "";
		Double cnt_min =0.0;
		Double cnt_amt =0.0;
		Double cnt_aam =0.0;
		
		// look up the applicant's certificate data
		String CustomerId = DataConvert.toString((String)this.getAttribute("CustomerID"));
		System.out.println("\u5f00\u59cb\u67e5\u8be2\u5ba2\u6237\u4fe1\u606f");
		PreparedStatement psCheck = Sqlca.conn.prepareStatement("select MFCustomerID,CertType,CertId,CustomerName from Customer_Info where customerId = ?");
		psCheck.setString(1, CustomerId);
		ResultSet rsCheck = psCheck.executeQuery();
	    // Only the first matching row is read; with no row, the three lookup values stay empty
	    // strings and are still sent in the request.
	    if(rsCheck.next()){
	    	cardId = DataConvert.toRealString(rsCheck.getString("CertType"));
	    	cardNumber = DataConvert.toRealString(rsCheck.getString("CertId"));
	    	MFCustomerID = DataConvert.toRealString(rsCheck.getString("MFCustomerID"));
	    	CustomerId= DataConvert.toRealString(rsCheck.getString("CustomerName"));
	    }
	    rsCheck.close();
	    psCheck.close();
	    System.out.println("\u5f00\u59cb\u8fde\u63a5\u5c0f\u5fae\u73af\u5883");
	    CompositeData resultData = new SWESBInstance().selectBusinessCount(MFCustomerID, cardId, cardNumber);
	    
	    String ret_status = DataConvert.toString((String)ESBInstance.getValue(resultData, "RET_STATUS"));
		String ret_msg = DataConvert.toString((String)ESBInstance.getValue(resultData, "RET_MSG"));
		System.out.println("\u8fde\u63a5\u7ed3\u675f");
		if("S".equals(ret_status)){
			Array infoArray = (Array)ESBInstance.getValue(resultData, "INFO_ARRAY");
			if(infoArray != null){
				if(infoArray.size()!=0){
					String sDDPAGoldSum=  DataConvert.toString(Sqlca.getString("SELECT ITEMDESCRIBE FROM CODE_LIBRARY WHERE CODENO='\u529f\u80fd\u5f00\u5173' AND ITEMNO='LoanShowBusinessType'"));
					String sCustomerName="";
					for(int i = 0; i< infoArray.size(); i++){
						System.out.println("\u8fdb\u5165\u5faa\u73af");
						CompositeData oneMP = infoArray.getStruct(i);
						String flag_val =DataConvert.toString((String)ESBInstance.getValue(oneMP, "BUSS_TYPE"));
						// Entries whose BUSS_TYPE converts to an empty string are skipped before
						// any amount is read.
						if(!"".equals(flag_val)){
							String  sType = DataConvert.toString((String)ESBInstance.getValue(oneMP, "BUSS_NAME"));
							// A missing amount counts as 0.0; a present amount is cast to Double,
							// so a value of any other type throws ClassCastException and ends run.
							if(ESBInstance.getValue(oneMP, "APPROVE_AMT")==null){
								cnt_amt=0.0;
							}else{
								cnt_amt = ((Double)ESBInstance.getValue(oneMP, "APPROVE_AMT")).doubleValue();
							}
							if(ESBInstance.getValue(oneMP, "DUEBILL_AMT")==null){
								cnt_aam=0.0;
							}else{
								cnt_aam = ((Double)ESBInstance.getValue(oneMP, "DUEBILL_AMT")).doubleValue();
							}
							if(ESBInstance.getValue(oneMP, "LEND_CREDIT_BALANCE")==null){
								cnt_min=0.0;
							}else{
								cnt_min = ((Double)ESBInstance.getValue(oneMP, "LEND_CREDIT_BALANCE")).doubleValue();
							}
							// business type 1140130 with a positive approved amount
							if ("1140130".equals(flag_val) &&  cnt_amt>0){
								flag = "S";
								break;
							}
						}
					}
				}
			}
		}
		System.out.println("DDPAFlag="+flag);
		return flag;
	}
}
