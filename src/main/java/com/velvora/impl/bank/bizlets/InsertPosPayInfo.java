/*
 * Sends a POS card-payment record for an electronic-signing application to the remote service's
 * insertPosPayInfo.do. When the service answers 0000, it stamps the local ElectronicCredit row
 * with the POS number, amount, current time and status 5.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.interactive.servlet.ElectronicCreditHttpServer;

import java.util.HashMap;
import java.util.Map;

public class InsertPosPayInfo extends Bizlet {
	/**
	 * 点击"POS单号录入完毕"按钮
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
        //获得输入参数
		String sSerialNo = (String)this.getAttribute("SerialNo");//申请流水号
        String sBankId = (String)this.getAttribute("ElectronicCreditBankID");//银行ID
        String sCustomerName = (String)this.getAttribute("CustomerName");//客户名称
        String sBankAccount = (String)this.getAttribute("ElectronicCreditBankAccount");//银行卡号
        String sPosCode = (String)this.getAttribute("ElectronicCreditPOSCode");//POS单号
        String sCardAmount = (String)this.getAttribute("ElectronicCreditCardAmount");//刷卡金额
        
        if(sSerialNo == null) sSerialNo = "";
        if(sBankId == null) sBankId = "";
        if(sCustomerName == null) sCustomerName = "";
        if(sBankAccount == null) sBankAccount = "";
        if(sPosCode == null) sPosCode = "";
        if(sCardAmount == null) sCardAmount = "";
        
        byte[] reqBody = null;
		String result = "";
		
		Map hm = new HashMap();
		// Bank ID, customer name and card account go only to the remote service, and the local
		// update keeps just the POS number and amount; the amount is sent under the key amont as
		// written.
		hm.put("applySerialNo",sSerialNo);
		hm.put("bankNo",sBankId);
		hm.put("custName",sCustomerName);
		hm.put("custBankAccountNo",sBankAccount);
		hm.put("posSerialNo",sPosCode);
		hm.put("amont",sCardAmount);
		
		Map param = ElectronicCreditHttpServer.HttpPost("insertPosPayInfo.do", hm).toMap();
		// The update matches on serial number, so it changes nothing unless InsertApplyInfo
		// already created that row; any other reply leaves the row untouched and yields Fail.
		if("0000".equals(param.get("code"))){
			//更新记录
			Sqlca.executeSQL("UPDATE  ElectronicCredit   SET POSTime='"+StringFunction.getToday()+" "+StringFunction.getNow()+"',STATUS='5',CardAmount='"+escapeSql(sCardAmount)+"',POSCode='"+escapeSql(sPosCode)+"'   WHERE    SERIALNO='"+escapeSql(sSerialNo)+"'");	
			result = "Success";
		}else{
			result = "Fail";
		}
		return result;
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles single quotes so the value can sit in a quoted SQL literal.
		return value == null ? null : value.replace("'", "''");
	}

}
