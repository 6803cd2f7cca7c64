/*
 * Dispatches on the DoNum attribute to one of four actions: a personal credit check, a card type
 * check, a four-element card check, or sending a verification SMS. Each check method reads its
 * inputs from attributes, calls JSONRequest, and joins the reply's message, data and code with
 * "@", so a reply of message "m", data "d" and code "c" returns "m@d@c". The SMS branch builds its
 * text around the CreateCode attribute and hands it to SenderMasage. Any exception thrown in a
 * branch is caught in run, which then returns "exception".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.impl.szpab.esb.JSONVAL;

import org.json.JSONObject;

/**
 * 银行卡要素核验及核卡短信发送
 *
 */

public class BankCardElementCommon extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) {
		// Declared outside the try so the catch block can still log which action failed.
		String sDoNum = "";
		try{
			sDoNum = DataConvert.toString((String) this.getAttribute("DoNum"));  //操作类型

			System.out.println("sDoNum===========================" + sDoNum);
			// The constant comes first in each equals call, so a null sDoNum falls through to
			// "failed" instead of throwing.
			if ("checkPersonMsg".equals(sDoNum)) {
				return doCheckPersonMsg(Sqlca);//验证人行信息
			}else if ("checkCardType".equals(sDoNum)) {
				return doCheckCardType(Sqlca);	//银行卡类型的判断
			}else if ("checkBankCard".equals(sDoNum)) {
				return doCheckBankCard(Sqlca);	//四要素核验
			}else if ("sendMassage".equals(sDoNum)) {
				// doSendMassage returns nothing, so the success string is fixed here and a failure
				// can only show up as an exception caught below.
				doSendMassage(Sqlca);
				return "sendMassageSuccess";//短信发送成功
			}else{
				return "failed";
			}
		}catch(Exception e){
			System.out.println("sDoNum===========发生异常================" + sDoNum);
			e.printStackTrace();
			// Callers can tell "exception" apart from "failed" (unknown action) and "novalue"
			// (missing input).
			return "exception";
		}
	}
	
	/**
	 * 短信发送调用实现类
	 * @param Sqlca
	 * @throws Exception 
	 */
	private void doSendMassage(Transaction Sqlca) throws Exception {
		//数据获取
		String sCreateCode = DataConvert.toString((String)this.getAttribute("CreateCode"));  //获取短信验证码
		String sPhoneCall = DataConvert.toString((String)this.getAttribute("PhoneCall"));  //获取手机号码
		String sBankCardName = DataConvert.toString((String)this.getAttribute("BankCardName"));  //获取银行卡名
		//组装短信内容
		String sMessage = "尊敬的用户，您的验证码为："+sCreateCode+",请在60秒有效时间内完成处理，谢谢";
		
		System.out.println("---------------核卡短信发送----开始----------------------");
		//短信发送调用实现类
		SenderMasage senderMasage=new SenderMasage();
		// The phone number, message text, card name and the caller's Transaction are passed along
		// unchanged.
		senderMasage.sendMassage(sPhoneCall, sMessage,sBankCardName,Sqlca);
		System.out.println("---------------核卡短信发送----结束----------------------");
	}


	
	/**
	 * 四要素校验实现方法
	 * @param Sqlca
	 * @throws Exception 
	 */
	private Object doCheckBankCard(Transaction Sqlca) throws Exception {
		//4要素数据获取
		String sCertID = DataConvert.toString((String)this.getAttribute("CertID")); //证件号码
		String sPhoneCall = DataConvert.toString((String)this.getAttribute("PhoneCall")); //手机号码
		String sBankCardID = DataConvert.toString((String)this.getAttribute("BankCardID"));  //银行卡卡号
		String sCustomerName = DataConvert.toString((String)this.getAttribute("CustomerName"));//客户名称
		String sSerialno = DataConvert.toString((String)this.getAttribute("Serialno"));//申请流水号
		// The stat value is forwarded as the last argument without being checked.
		String sStat = DataConvert.toString((String)this.getAttribute("stat"));
				
		JSONRequest jsonRequest = new JSONRequest();
		
				//四要素核验接口调用
				JSONObject jsonObject = jsonRequest.getCheckBankCard(sSerialno,sCustomerName,sBankCardID,sPhoneCall,sCertID,sStat);
				System.out.println("四要素核验功能>>>>>>>>>>>>>>>"+jsonObject.toString());
				
				//返回消息、数据和校验结果
				String msg = jsonObject.getString("message")+"@"+
						jsonObject.getString("data")+"@"+
						jsonObject.getString("code");
				return msg;
	}
		
	
	/**
	 * 银行卡类型判断实现方法
	 * @param Sqlca
	 * @throws Exception 
	 */
	private Object doCheckCardType(Transaction Sqlca) throws Exception {
		//银行卡类型判断数据获取
		String sBankCardID = DataConvert.toString((String)this.getAttribute("BankCardID"));  //银行卡卡号
		// Only the last four digits are logged, so "6222001234" logs as "****1234"; a number of
		// four or fewer digits logs as "****".
		System.out.println("判断借记卡>>>>>>>>>>>>>>>>>>>>>>>>>"+(sBankCardID.length()>4?"****"+sBankCardID.substring(sBankCardID.length()-4):"****"));
		//数据判断
		if("".equals(sBankCardID)){
			return "novalue";
		}
		
		JSONRequest jsonRequest = new JSONRequest();
				
				/**
				 * 银行卡借贷款类型校验接口调用
				 * @param bankCardId 银行卡卡号
				 * @return json
				 */
				JSONObject jsonObject = jsonRequest.getCheckCardType(sBankCardID);
				
				String msg = jsonObject.getString("message")+"@"+
						jsonObject.getString("data")+"@"+
						jsonObject.getString("code");
				return msg;
			
	}
	
	/**
	 * 征信校验实现方法
	 * @param Sqlca
	 * @throws Exception 
	 */
	private Object doCheckPersonMsg(Transaction Sqlca) throws Exception {
		
		//征信校验数据获取
		String sCustomerName = DataConvert.toString((String)this.getAttribute("CustomerName"));  //客户名称
		String sCertID = DataConvert.toString((String)this.getAttribute("CertID"));  //证件号码
		//数据判断
		if("".equals(sCustomerName)||"".equals(sCertID)){
			return "novalue";
		}
		
		JSONRequest jsonRequest = new JSONRequest();
				/**
				 * 征信校验接口调用实现
				 * @param customerName 客户名称
				 * @param certId 证件号码
				 * @return json
				 */
				JSONObject jsonObject = jsonRequest.getCheckPersonMsg(sCustomerName,sCertID);
				System.out.println("-----------doCheckPersonMsg---------------"+jsonObject.toString());
				System.out.println("doCheckPersonMsg>>>>>>>>>>>"+JSONVAL.getString("code", jsonObject));
				
				String msg = jsonObject.getString("message")+"@"+
						jsonObject.getString("data")+"@"+
						jsonObject.getString("code");
				return msg;
				
	}
	
	
	}
