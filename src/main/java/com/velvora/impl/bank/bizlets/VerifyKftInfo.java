/*
 * Sends an applicant's bank card details to the remote verifyKftInfo.do service. On a success code
 * it saves those details on the ElectronicCredit row together with the value the service returns
 * in data. That saved AUTHENTICATIONCODE is what ValidOtpCode later sends as serialNo, and STATUS
 * becomes 2 here before ValidOtpCode sets 4.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.interactive.servlet.ElectronicCreditHttpServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyKftInfo extends Bizlet
{
	 public Object run(Transaction Sqlca) throws Exception
	 {
                 // 初始化变量
		 String serialNo = (String) this.getAttribute("SerialNo"); //客户申请信息编号
		 String bankId = (String) getAttribute("ElectronicCreditBankID");
		 String comCustomer = (String) getAttribute("Comcustomer");
		 String certId = (String) getAttribute("CertID");
		 String bankAccount = (String) getAttribute("ElectronicCreditBankAccount");
		 String mobilePhone = (String) getAttribute("ElectronicCreditMobilePhone");
	   	 // Null attributes become empty strings, so every request parameter is present even when
	   	 // the page left it out.
	   	 if(serialNo==null)serialNo="";
	   	 if(bankId==null)bankId="";
	   	 if(comCustomer==null)comCustomer="";
	   	 if(certId==null)certId="";
	   	 if(bankAccount==null)bankAccount="";
	   	 if(mobilePhone==null)mobilePhone="";

                 ASResultSet rs=null;
		 String bankMobileTelephone = "";        	
                 String authenticationCode= "";
		 String reRetun = "";
                 String urlPostfix = "verifyKftInfo.do";
                 Map<String, String> paramMap = new HashMap<String, String>();
                 // The application number goes out as applySerialNo; the service's reply, not this
                 // number, becomes the code used for the OTP step.
                 paramMap.put("applySerialNo", serialNo);
                 paramMap.put("bankNo", bankId);
                 paramMap.put("custName", comCustomer);
                 paramMap.put("custID", certId);
                 paramMap.put("custBankAccountNo", bankAccount);
                 paramMap.put("custBindPhoneNo", mobilePhone);
                  JSONObject jsonObject = ElectronicCreditHttpServer.HttpPost(urlPostfix, paramMap);
                 // Success needs the code field to equal the string 0000. Anything else returns
                 // Fail and writes nothing.
                 if("0000".equals(jsonObject.get("code"))){
                     // The data field may be any JSON value; escapeSql turns it into text with
                     // String.valueOf before it is stored.
                     Sqlca.executeSQL("UPDATE  ElectronicCredit "+
					"  SET BANKMOBILETELEPHONE='"+escapeSql(mobilePhone)+"', BANKACCOUNT='"+escapeSql(bankAccount)+"', BANKCODE='"+escapeSql(bankId)+"',AUTHENTICATIONCODE='"+escapeSql(jsonObject.get("data"))+"',STATUS='2',AUTHENTICATIONTIME='"+StringFunction.getToday()+" "+StringFunction.getNow()+"'"+
				  "   WHERE    SERIALNO='"+escapeSql(serialNo)+"'");
                     reRetun = "Success";
                }else{
                     reRetun = "Fail";
                }
		 return reRetun;
	 }

	 // 转义SQL字符串常量中的单引号
	 private static String escapeSql(Object value)
	 {
		 return String.valueOf(value).replace("'", "''");
	 }
}
