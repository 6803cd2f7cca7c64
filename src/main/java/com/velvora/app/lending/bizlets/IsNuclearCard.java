/*
 * Verifies a customer's bank card with an external HTTP verification service and records the
 * outcome. The bank number is first mapped to a card identifier through bank_info, then posted
 * with the customer name, account, ID and bound phone. The response code and message are inserted
 * into NuclearCard_info under a new serial number, with the account stored as paying or receiving
 * card depending on the sign attribute, and the method returns "Success" only for code "0000".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.interactive.servlet.NuclearCardHttpServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 核卡：校验客户银行卡信息并登记核卡结果
 *
 */
public class IsNuclearCard extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		System.out.println("====到了run方法");
        //获取申请流水号
        String applySerialNo = (String) this.getAttribute("applySerialNo");
        String bankNo = (String) this.getAttribute("bankNo");
        String custName = (String) this.getAttribute("custName");
        String custBankAccountNo = (String) this.getAttribute("custBankAccountNo");
        String custID = (String) this.getAttribute("custID");
        String custBindPhoneNo = (String) this.getAttribute("custBindPhoneNo");
        String FKOrSK = (String)this.getAttribute("sign");

        
        // Each request attribute falls back to an empty string, so the map entries and insert
        // parameters built from them are never null.
        if(applySerialNo == null) applySerialNo = "";
        //上送数据非空判断
        if(bankNo == null) bankNo = "";
        if(custName == null) custName = "";
        if(custBankAccountNo == null) custBankAccountNo = "";
        if(custID == null) custID = "";
        if(custBindPhoneNo == null) custBindPhoneNo = "";
        if(FKOrSK == null) FKOrSK = "";
        
        //定义变量
        String bankCardId = "";
        String sResult = "";
        String nucleSql = "";
        //从银行基本信息表中，查询出银行卡编号
        bankCardId = null;
        PreparedStatement bankPs = Sqlca.conn.prepareStatement("select bankcardno from bank_info where bankno=?");
        bankPs.setString(1, bankNo);
        ResultSet bankRs = bankPs.executeQuery();
        if(bankRs.next()){
        	bankCardId = bankRs.getString(1);
        }
        bankRs.close();
        bankPs.close();
        bankCardId = DataConvert.toString(bankCardId);
        if(bankCardId != null){
        	//生成请求报文
        	Map param = new HashMap();
    		param.put("applySerialNo", applySerialNo);
    		// The service receives the card identifier read from bank_info under the key bankNo,
    		// not the bank number that was passed in.
    		param.put("bankNo", bankCardId);
    		param.put("custName", custName);
    		param.put("custBankAccountNo", custBankAccountNo);
    		param.put("custID", custID);
    		param.put("custBindPhoneNo", custBindPhoneNo);
    		
			// 向核卡服务发送请求
    		JSONObject resultJSON = NuclearCardHttpServer.HttpPost("/iv-bankidentityverification/api/verifyKftInfo.do", param);
    		System.out.println("====输出返回值"+resultJSON.toString());
    		// With org.json, get throws JSONException when the key is absent, so a response
    		// lacking code or msg aborts before anything is recorded.
    		String kCode = resultJSON.get("code").toString();
    		String kMsg = resultJSON.get("msg").toString();
    		
    		//调用获取流水号
    		String TypeNo = DBFunction.getSerialNo("NuclearCard_info", "SerialNo", Sqlca);
    		String nModDate = StringFunction.getTodayNow();
    		String gatheringCardID = "";
    		String payMentCardID = "";
    		//还款
    		if("H".equals(FKOrSK)){
    			System.out.println("===还款SQL这里===");
				nucleSql="insert into NuclearCard_info (SERIALNO, APPLYSERIALNO, DATATIME, CODE, MSG, GatheringCardID, PayMentCardID)  values " +
        				"(?, ?, ?, ?, ?, ?, ?)";
				payMentCardID = custBankAccountNo;
			}else if("S".equals(FKOrSK)){
				System.out.println("===收款SQL这里===");
				nucleSql="insert into NuclearCard_info (SERIALNO, APPLYSERIALNO, DATATIME, CODE, MSG, GatheringCardID, PayMentCardID)  values " +
        				"(?, ?, ?, ?, ?, ?, ?)";
				gatheringCardID = custBankAccountNo;
			}
        		// The row is written whatever the code was, so failed checks are logged as well as
        		// successful ones.
        		PreparedStatement insertPs = Sqlca.conn.prepareStatement(nucleSql);
        		insertPs.setString(1, TypeNo);
        		insertPs.setString(2, applySerialNo);
        		insertPs.setString(3, nModDate);
        		insertPs.setString(4, kCode);
        		insertPs.setString(5, kMsg);
        		insertPs.setString(6, gatheringCardID);
        		insertPs.setString(7, payMentCardID);
        		insertPs.executeUpdate();
        		insertPs.close();
        	
        		// Only the exact code "0000" counts as success; any other code returns "Fail"
        		// after being recorded.
        		if("0000".equals(kCode)){
    			System.out.println("---------到了if条件里了");
    			sResult = "Success";
    		}else{
    			sResult = "Fail";
    		}		
        }
        return sResult;
	}
}
