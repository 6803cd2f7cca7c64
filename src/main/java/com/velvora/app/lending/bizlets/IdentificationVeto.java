/*
 * Sends an applicant's identity and payout-account details to a configured URL. It reads one
 * aheadwill_info row by serial number and puts its fields into a map under fixed keys. It then
 * serializes that map as JSON under the single form key "info" and posts it to the URL stored as
 * ElectronicsUrl under CBBusinessManageUrl in code_library. It always returns an empty string, and
 * the post's result is not used.
 */
package com.velvora.app.lending.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.dspc.util.HttpClientGet;

import java.util.HashMap;
import java.util.Map;

public class IdentificationVeto extends Bizlet{
    public Object run(Transaction Sqlca) throws Exception
    {
        String sSerialNo = (String)this.getAttribute("SerialNo");
        String sCustomerName = "";
        String sCertType = "";
        String sCertNO = "";
        String sPhone = "";
        String sAccount = "";
        String sBank = "";

        // Sent as empty strings with every request.
        String filedStr1="";
        String filedStr2="";
        
		ASResultSet rs = Sqlca.getASResultSet(" select SERIALNO,CUSTOMERNAME,CERTTYPE,CERTID,MOBILETELEPHONE,GATHERINGCARDID,ACCOUNTINBANK from aheadwill_info where serialno = '"+(sSerialNo == null ? null : sSerialNo.replace("'", "''"))+"'  ");
		Map<String , String> returnMap = new HashMap<String,String>();
		Map<String , String> resultMap = new HashMap<String,String>();
		// With no matching row the map stays empty and "info" carries "{}".
		if(rs.next()){
				
				String sSERIALNO = rs.getString("SERIALNO");
				String sCUSTOMERNAME = rs.getString("CUSTOMERNAME");
				String sCERTTYPE= rs.getString("CERTTYPE");
				String sCERTID = rs.getString("CERTID");
				String sMOBILETELEPHONE = rs.getString("MOBILETELEPHONE");
				String sGATHERINGCARDID = rs.getString("GATHERINGCARDID");
				String sACCOUNTINBANK = rs.getString("ACCOUNTINBANK");

				returnMap.put("applyNo" , sSERIALNO);
				returnMap.put("customerName" , sCUSTOMERNAME);
				returnMap.put("customerCertType" , sCERTTYPE);
				returnMap.put("customerCertID" , sCERTID);
				returnMap.put("customerPhone" , sMOBILETELEPHONE);
				returnMap.put("accountCardNo" , sGATHERINGCARDID);
				returnMap.put("accountBank" , sACCOUNTINBANK);
				returnMap.put("filedStr1" , filedStr1);
				returnMap.put("filedStr2" , filedStr2);
				
		}
        rs.close();
        
		resultMap.put("info",JSONObject.toJSON(returnMap).toString());
		System.out.println("参数：applyNo"+returnMap.get("applyNo"));

        String sURLid = DataConvert.toString(Sqlca.getString("select ITEMDESCRIBE from code_library where codeno='CBBusinessManageUrl'  and  ITEMNO='ElectronicsUrl'"));
		// The post happens even when no applicant row was found.
		HttpClientGet.doPost(sURLid,resultMap);

        
        return "";
    }
}
