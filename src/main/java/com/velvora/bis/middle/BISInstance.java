/*
 * Builds a loan-success message for one loan serial number and records the outcome as a status row
 * in tencent_business_apply. setLoanMessage takes a fresh request serial and signs a "|"-joined
 * string of loan fields through MD5WithRSA.sig. The keystore alias, password and path come from a
 * properties file read once in the static block. The Base64 signature goes into the head bean, and
 * the body bean is built from the same loan records. Both beans are turned into maps under
 * MSG_HEAD and MSG_BODY. sendTencentMessage calls setLoanMessage once or twice and commits a
 * status update on the transaction's connection.
 */
package com.velvora.bis.middle;

import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.bis.middle.tencent.LoanSuccessBean;
import com.velvora.bis.middle.tencent.MessageHeadBean;
import com.velvora.impl.szpab.esb.ESBTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import sun.misc.BASE64Encoder;

public class BISInstance {
	
	private static String NASUrl;						//NAS挂载变量
	private static String KEYALIAS;					//密钥的别名
	private static String KEYPASSWORD;					//密钥的密码
	private static String KEYSTOREPATH;				//密钥的存放路径
	private static final String ELENAME = "bibPersonalLoanNotify";	// 接口名称
	private static final String PARINERCODE = "4001";	//合作方编码
	private static final String TRANCODE = "400101";		//交易码

	private static final String REGIONCODE = "000000";		//地区编号
	private static final String TRANCHANNEL = "TER";		//交易渠道
	
	static{
		//获取NAS挂载的路径
        InputStream in=BaseSAO.class.getResourceAsStream("/SZPAB_EI_ENV.properties");
	    Properties pro=new Properties();
        try {
			// The properties file is looked up at the classpath root through BaseSAO's class. An
			// IOException is only printed, which leaves the key fields null.
			pro.load(in);
			NASUrl=pro.getProperty("NASUrl");
			KEYALIAS=pro.getProperty("KeyAlias");
			KEYPASSWORD=pro.getProperty("KeyPassword");
			
			// This is plain concatenation, so the KeyStorePath value must supply its own separator
			// after NASUrl.
			KEYSTOREPATH=NASUrl+pro.getProperty("KeyStorePath");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 给腾讯发送放款成功信息
	 * @param LoansucceSerialNo 放款流水号
	 * @param Sqlca Transaction 数据库链接
	 * @return String 状态编号（MsgID）
	 * @throws Exception 
	 */
	public String setLoanMessage(String LoansucceSerialNo,Transaction Sqlca) throws Exception{
//--------------------------------------------------------------------------------------------------------//
		//整合请求信息
		Map<String,Object> tencentMessage = new HashMap<String,Object>();
		Map<String,Object> tmpMapOne = new HashMap<String,Object>();
		Map<String,Object> tmpMapTwo = new HashMap<String,Object>();
		
		// A new serial is drawn on every call, so a retry from sendTencentMessage carries a
		// different request serial.
		String sReqSerialNo = ESBTransaction.getBZSerialNo(Sqlca.conn); 		//定义流水号
		// The signature is computed before the body bean. encryptCharacterString and
		// setMessageTencent each load the put-out and balance records separately from the same
		// connection.
		MessageHeadBean messageHead = setMessagehend(
															sReqSerialNo,
															Sqlca,
															TRANCODE,
															PARINERCODE,
															REGIONCODE,
															TRANCHANNEL,
															new BASE64Encoder().encode(encryptCharacterString(LoansucceSerialNo, Sqlca))); 
		//head信息
		tmpMapOne = (Map<String,Object>)HandleXMLUtil.convertBean2Map(messageHead, "UPPER");
		//body信息
		LoanSuccessBean loanSuccess = setMessageTencent(LoansucceSerialNo,Sqlca);
		tmpMapTwo = HandleXMLUtil.convertBean2Map(loanSuccess, "UPPER");
		
		//消息通讯实体整合
		tencentMessage.put("MSG_HEAD", tmpMapOne);
		tencentMessage.put("MSG_BODY", tmpMapTwo);
//---------------------------------------------------------------------------------//
		String tmpString = "";	//响应报文
		BaseSAO baseSAO = new BaseSAO();//初始化SAO对象
		
		//写响应
		BisUtil.writeFile("RESPONSE:" + tmpString, "TencentApplyLog", "BISServlet.FilePath");
		
		String strMsgID="";			//解析出的msgid
		String strMsg="";			//解析出的msg
//--------------------------------------------------------------------------------------------------------//
		if(tmpString.indexOf("PA_RSLT_MESG")>=0||tmpString.indexOf("soapenv:Body")>=0){
			//获取返回信息
			HashMap<String, String> rspMap = new HashMap<String, String>();
			// The SOAP element name passed here is ELENAME plus "Response", that is
			// "bibPersonalLoanNotifyResponse".
			rspMap = HandleXMLUtil.getHeadAndBodyMessage(HandleXMLUtil.soapTrade(tmpString, ELENAME+"Response"));
			strMsgID = rspMap.get("MSGID");
			strMsg = rspMap.get("MSG");
			System.out.println("状态编号（MSGID）:"+strMsgID+"         "+"状态内容（MSG）:"+strMsg);
			// The caller treats only "0" as success. A null MSGID from the map counts as failure
			// there.
			return strMsgID;
		}else{
			strMsgID = "FAILE";
			return strMsgID;
		}
	}
	
	/**
	 * 发送腾讯失败后重新发送一次
	 * @param sLoanSerialNo 放款流水号
	 * @param sTencentSerialNo 腾讯流水号
	 * @param transaction Transaction 数据库链接
	 * @throws Exception 
	 */
	public void sendTencentMessage(String sLoanSerialNo,String sTencentSerialNo,Transaction transaction) throws Exception{
		String fileFlag = "";
		String strMsg = "";// 响应信息
		String sAgainMark = "";	// 是否重传标志
		
		System.out.println("***********************"+"给腾讯发送放款成功信息开始"+"***********************");
		// Any result other than "0" triggers exactly one retry, including "FAILE" and null.
		if(!"0".equals(strMsg = setLoanMessage(sLoanSerialNo,transaction))){// 第一次发送
			System.out.println("*********"+"第一次发送失败，重新发送一次开始"+"*********");
			if("0".equals(sAgainMark = setLoanMessage(sLoanSerialNo,transaction))){
				System.out.println("重新发送成功，成功ID："+sAgainMark);
				// escapeSql doubles single quotes because the serial is pasted into the SQL
				// literal.
				transaction.executeSQL(" update tencent_business_apply set status = '040' where TencentSerialNo = '"+escapeSql(sTencentSerialNo)+"'");
			}else{
				System.out.println("重新发送失败，失败ID："+sAgainMark);
				transaction.executeSQL(" update tencent_business_apply set status = '050' where TencentSerialNo = '"+escapeSql(sTencentSerialNo)+"'");
			}
			// Both the success and failure updates commit here. Without the commit, the status
			// change would stay in the open transaction.
			transaction.conn.commit();
			System.out.println("*********"+"第一次发送失败，重新发送一次结束"+"*********");
		}else{
			transaction.executeSQL(" update tencent_business_apply set status = '040' where TencentSerialNo = '"+escapeSql(sTencentSerialNo)+"'");
			transaction.conn.commit();
		}
		System.out.println("***********************"+"给腾讯发送放款成功信息结束"+"***********************");
	}
	
	/**
	 * 整合发送给腾讯的报文信息中的头文件信息
	 * 头文件信息：MessageHead
	 * @param sReqSerialNo 请求流水号
	 * @return MessageHeadBean
	 * @throws Exception 
	 */
	public MessageHeadBean setMessagehend(String sReqSerialNo ,
												Transaction Sqlca,
												String tranCode,
												String parinerCode,
												String regionCode,
												String tranChannel,
												String sign) throws Exception{
		
		MessageHeadBean messageHead = new MessageHeadBean();
		messageHead.setTRAN_CODE(tranCode);						//交易码
		messageHead.setPARTNER_CODE(parinerCode);				//合作方编码
		messageHead.setREGION_CODE(regionCode);					//地区代码
		messageHead.setTRAN_CHANNEL(tranChannel);				//渠道
		// Slashes are removed from the business date, so a slash-separated date becomes digits
		// only.
		messageHead.setREQUEST_DATE(SystemConfig.getBusinessDate(Sqlca.conn).replaceAll("/",""));//请求日期
		messageHead.setREQUEST_TIME(StringFunction.getNow());	//请求时间
		messageHead.setREQUEST_SERIAL(sReqSerialNo);			//请求流水号
		messageHead.setSIGN(sign);								//签名字符串
		
		return messageHead;
	}
	
	/**
	 * 整合发送给腾讯的报文信息中的正文文件信息
	 * 正文文件信息：MsgBody
	 * @param sLoanSerialNo 放款流水号
	 * @return LoanSuccessBean
	 * @throws Exception 
	 */
	public LoanSuccessBean setMessageTencent(String sLoanSerialNo,Transaction Sqlca) throws Exception{
		
		//调用账务系统对外提供的方法，提供如下参数
		BusinessPutOut businessPutOut = BusinessPutOut.createBusinessPutOut(sLoanSerialNo,Sqlca.conn);
		LoanBalance toLoan = new LoanBalance();
		toLoan.SetLoanBalance(businessPutOut.getSerialNo(), Sqlca.conn);
		
		LoanSuccessBean loanSuccess = new LoanSuccessBean();
		// The pattern gives two fixed decimals: 1500 becomes "1500.00" and 12.5 becomes "12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		
		loanSuccess.setSerialno(businessPutOut.getTencentSerialno());  //腾讯流水号
		loanSuccess.setTencentaccount(businessPutOut.getTencentAccount()); //腾讯支付账号
		loanSuccess.setCurrency(businessPutOut.getCurrency()); 	    //币种
		loanSuccess.setBusinesssum(df.format(toLoan.getBusinessSum())); 	//放款总金额   格式为0.00
		// Put-out and maturity dates are stripped of slashes, but the begin date below is passed
		// exactly as LoanBalance returns it.
		loanSuccess.setPutoutdate(toLoan.getPutOutDate().replaceAll("/", "")); 		//放款日期
		loanSuccess.setMaturitydate(toLoan.getMaturityDate().replaceAll("/", "")); 	//贷款到期日
		loanSuccess.setBegindate(toLoan.getBeginDate()); 		//贷款起始日
		loanSuccess.setBusinesssumtencent(df.format(businessPutOut.getBusinessSumTencent())); //腾讯借款本金
		loanSuccess.setMonthpay(df.format(toLoan.getMonthPay())); 			//月还款额
		
		return loanSuccess;
	}
	
	
	/**
	 * 签名字符串
	 * @param sLoanSerialNo 放款流水号
	 * @return byte[] 签名后字符串
	 * @throws Exception 
	 */
	public byte[] encryptCharacterString(String sLoanSerialNo,Transaction Sqlca)throws Exception{
		
		
		//调用账务系统对外提供的方法，提供如下参数
		BusinessPutOut businessPutOut = BusinessPutOut.createBusinessPutOut(sLoanSerialNo,Sqlca.conn);
		LoanBalance toLoan = new LoanBalance();
		toLoan.SetLoanBalance(businessPutOut.getSerialNo(), Sqlca.conn);
		
		DecimalFormat df = new DecimalFormat("0.00");
		
		String sTmpOne = businessPutOut.getTencentSerialno();		//腾讯流水号 字符串类型
		String sTmpSencond = businessPutOut.getTencentAccount();	//腾讯支付账号  字符串类型
		String sTmpThird = df.format(toLoan.getBusinessSum());					//放款总金额   格式为0.00  字符串类型
		String sTmpFourth = df.format(businessPutOut.getBusinessSumTencent());	//腾讯借款本金  字符串类型
		String sTmpFifth = toLoan.getMaturityDate().replaceAll("/", "");					//贷款到期日    字符串类型
		
		// The signed bytes depend on the field order and the "|" separator, for example
		// "S|A|1500.00|1000.00|D". getBytes() uses the platform default charset. The amounts use
		// the same "0.00" format as the body, so signed and sent values match.
		byte[] sSignedString = MD5WithRSA.sig((
				sTmpOne+"|"+sTmpSencond+"|"+sTmpThird+"|"+sTmpFourth+"|"+sTmpFifth)
				.getBytes(), KEYALIAS, KEYPASSWORD, KEYSTOREPATH);
        
		return sSignedString;  //签名后的字符串
		
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value 原始值
	 * @return 转义后的值
	 */
	private static String escapeSql(String value){
		// Doubling turns a'b into a''b. Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
