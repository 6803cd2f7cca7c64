/*
 * Registers a new electronic-signing application with the remote electronic credit service and,
 * when that succeeds, records it locally. Request attributes default to empty, and the teller's
 * name and ID number are looked up in user_info. Everything is then posted to insertApplyInfo.do,
 * and only a response code of 0000 leads to an ElectronicCredit row with status 1.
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

public class InsertApplyInfo extends Bizlet {
	/**
	 * 新增电子签约(向电子签约系统插入申请信息)
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
        //获得输入参数
		String sSerialNo = (String)this.getAttribute("SerialNo");//申请流水号
        String sUserID = (String)this.getAttribute("UserID");//柜员号
        String sComcustomer = (String)this.getAttribute("Comcustomer");//客户名称
        String sCertID = (String)this.getAttribute("CertID");//证件号码
        String sOrgID = (String)this.getAttribute("OrgID");//所属机构
        String sCustomerMobileTelePhone = (String)this.getAttribute("CustomerMobileTelePhone");//客户手机号
        
        if(sSerialNo == null) sSerialNo = "";
        if(sUserID == null) sUserID = "";
        if(sComcustomer == null) sComcustomer = "";
        if(sCertID == null) sCertID = "";
        if(sOrgID == null) sOrgID = "";
        if(sCustomerMobileTelePhone == null) sCustomerMobileTelePhone = "";
        
        byte[] reqBody = null;
		ASResultSet rs = null;
		String mycertID = "";//证件号码
        String result = "";
        //根据柜员ID查找登录柜员姓名和身份证号
        rs = Sqlca.getASResultSet("select UserName,CertID from   user_info  where  userid='"+escapeSql(sUserID)+"'");
        while(rs.next()){
        	result = DataConvert.toString(rs.getString("UserName"));//柜员姓名
        	mycertID = DataConvert.toString(rs.getString("CertID"));//身份证号
        }
        rs.close();
        
        // Keys are the field names sent to the remote service; the teller's user ID goes as
        // counterNo and the organisation as regionCode.
        Map hm = new HashMap();
    	hm.put("applySerialNo",sSerialNo);
    	hm.put("counterNo",sUserID);
    	hm.put("counterName",result);
    	hm.put("counterID",mycertID);
    	hm.put("custName",sComcustomer);
    	hm.put("custID",sCertID);
    	hm.put("regionCode",sOrgID);
    	hm.put("phoneNo",sCustomerMobileTelePhone);
    	
		Map param = ElectronicCreditHttpServer.HttpPost("insertApplyInfo.do", hm).toMap();
		// Any other code, or no code at all, returns Fail and writes no local row.
		if("0000".equals(param.get("code"))){
			// Bank, SMS, POS and timing columns start empty, and InsertPosPayInfo later fills the
			// POS fields and sets status 5. RECORDTIME is today's date and the current time joined
			// by a space.
			Sqlca.executeSQL("insert into ElectronicCredit (SERIALNO, USERID, CUSTOMERNAME, CERTID, CUSTOMERMOBILETELEPHONE, BANKCODE, BANKACCOUNT, BANKMOBILETELEPHONE, AUTHENTICATIONCODE, SMSCODE, POSCODE, CARDAMOUNT, STATUS, RECORDTIME, AUTHENTICATIONTIME, SMSENDTIME, SMSVERIFICATIONTIME, POSTIME) values ('"+escapeSql(sSerialNo)+"', '"+escapeSql(sUserID)+"', '"+escapeSql(sComcustomer)+"', '"+escapeSql(sCertID)+"', '"+escapeSql(sCustomerMobileTelePhone)+"', '', '', '', '', '', '', '', '1', '"+StringFunction.getToday()+" "+StringFunction.getNow()+"', '', '', '', '')");
			return "Success";
		}else{
			return "Fail";
		}
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles single quotes for use inside a quoted SQL literal; null passes through
		// unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
