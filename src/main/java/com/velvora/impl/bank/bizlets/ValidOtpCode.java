/*
 * Checks a one-time SMS code for an ElectronicCredit application with a remote service. When the
 * service accepts the code, the code is recorded and the application's status moves to 4. The
 * serial sent to the service is not the application number but the AuthenticationCode that
 * VerifyKftInfo stored on the same ElectronicCredit row.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.interactive.servlet.ElectronicCreditHttpServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValidOtpCode extends Bizlet
{
	 public Object run(Transaction Sqlca) throws Exception
	 {
                 // 初始化变量
		 String serialNo = (String) this.getAttribute("SerialNo"); //客户申请信息编号
		 String smsCode = (String) getAttribute("ElectronicCreditSMSCode");
		 String mobilePhone = (String) getAttribute("ElectronicCreditMobilePhone");
	   	 // Missing attributes become empty strings, so the query and the request below never see
	   	 // null.
	   	 if(serialNo==null)serialNo="";
	   	 if(smsCode==null)smsCode="";
	   	 if(mobilePhone==null)mobilePhone="";
		 
                 ASResultSet rs=null;
		 String bankMobileTelephone = "";
		 String bankAccount="";
		 String bankCode="";
                 String authenticationCode= "";


                authenticationCode =DataConvert.toString(Sqlca.getString("select AuthenticationCode "+
				         " from    ElectronicCredit "+
		        		 "  where   SerialNo='"+escapeSql(serialNo)+"'"));

                String reRetun = "";
                String urlPostfix = "validOtpCode.do";
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("serialNo", authenticationCode);
                paramMap.put("otpCode", smsCode);
                paramMap.put("custBindPhoneNo", mobilePhone);
                JSONObject jsonObject = ElectronicCreditHttpServer.HttpPost(urlPostfix, paramMap);
                // Only the string 0000 counts as success. A numeric 0 or any other code leaves the
                // row untouched and returns Fail.
                if("0000".equals(jsonObject.get("code"))){
                   // SMSendTime is the server's current date and time joined by a space.
                   Sqlca.executeSQL("UPDATE  ElectronicCredit "+
					"  SET SMSCode='"+escapeSql(smsCode)+"',STATUS='4',SMSendTime='"+StringFunction.getToday()+" "+StringFunction.getNow()+"' "+
				  "  WHERE    SERIALNO='"+escapeSql(serialNo)+"'");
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
