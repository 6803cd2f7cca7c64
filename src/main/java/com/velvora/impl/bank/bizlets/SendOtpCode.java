/*
 * Sends an SMS verification code for one electronic-credit record through the external HTTP
 * service and returns "Success" or "Fail". Only when the service answers with code 0000 is the
 * record updated to status '3' with the current date and time.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.interactive.servlet.ElectronicCreditHttpServer;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 描述：发送电子征信短信验证码，发送成功后更新短信验证时间。
 */
public class SendOtpCode extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String serialNo = (String) this.getAttribute("SerialNo");
		String sPhone = (String) this.getAttribute("ElectronicCreditMobilePhone");
		//参数有效性校验
		if(serialNo == null) serialNo = "";
		if(sPhone == null) sPhone = "";
		//转义单引号，防止SQL注入
		String serialNoSql = serialNo.replace("'", "''");

		//定义变量：返回结果、SQL语句
		String sReturn = null;
		String sSql = "";

		//获取认证码
		sSql = "select AuthenticationCode  from    ElectronicCredit   where   SerialNo='"+serialNoSql+"'";
		String AuthenticationCode = DataConvert.toString(Sqlca.getString(sSql));
		//组装要传送的参数
		Map params = new HashMap();
		// The service's serialNo parameter carries the record's stored AuthenticationCode, not the
		// local SerialNo.
		params.put("serialNo", AuthenticationCode);
		params.put("custBindPhoneNo", sPhone);

		//调用短信验证码发送接口
		Map resultMap = ElectronicCreditHttpServer.HttpPost("sendOtpCode.do",params).toMap();
		
		//组装返回结果
		if(("0000").equals(resultMap.get("code"))){
			//更新短信验证时间
			sSql = "UPDATE  ElectronicCredit   SET STATUS='3',SMSVerificationTime='"+StringFunction.getToday()+" "+StringFunction.getNow()+"'   WHERE    SERIALNO='"+serialNoSql+"'";
			Sqlca.executeSQL(sSql);
			sReturn = "Success";
		}else{
			sReturn = "Fail";
		}

		return sReturn;
	}

}
