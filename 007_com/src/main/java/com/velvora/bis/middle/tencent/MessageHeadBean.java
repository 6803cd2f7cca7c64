/*
 * Holds the header of a request message as mutable string fields, each with a plain getter and
 * setter and no validation, so every value stays null until it is set. Each setter's parameter
 * differs from its field only in the case of the first letter.
 */
package com.velvora.bis.middle.tencent;

public class MessageHeadBean {
	
	private String TRAN_CODE;//接口交易代码
	private String PARTNER_CODE;//合作方代码
	private String TRAN_CHANNEL;//请求交易发起渠道
	private String REQUEST_DATE;//请求方系统日期
	private String REQUEST_TIME;//请求方系统时间
	private String REQUEST_SERIAL;//请求方生成的唯一流水号
	private String REGION_CODE;
	private String ORIGINAL_REQUEST_SERIAL;//如果是反向交易，则填写被冲正的那条交易的流水号
	private String BUSINESS_NO;
	
	//签名
	private String SIGN;
	public String getSIGN() {
		return SIGN;
	}
	public void setSIGN(String sIGN) {
		// The parameter name differs from SIGN only in its first letter's case, so this bare
		// assignment reaches the field; naming the parameter SIGN would shadow the field and turn
		// this into a self-assignment, and the same holds for every setter below.
		SIGN = sIGN;
	}
	
	
	
	
	public String getTRAN_CODE() {
		return TRAN_CODE;
	}
	public void setTRAN_CODE(String tRAN_CODE) {
		TRAN_CODE = tRAN_CODE;
	}
	
	public String getPARTNER_CODE() {
		return PARTNER_CODE;
	}
	public void setPARTNER_CODE(String pARTNER_CODE) {
		PARTNER_CODE = pARTNER_CODE;
	}
	public String getTRAN_CHANNEL() {
		return TRAN_CHANNEL;
	}
	public void setTRAN_CHANNEL(String tRAN_CHANNEL) {
		TRAN_CHANNEL = tRAN_CHANNEL;
	}
	public String getREQUEST_DATE() {
		return REQUEST_DATE;
	}
	public void setREQUEST_DATE(String rEQUEST_DATE) {
		REQUEST_DATE = rEQUEST_DATE;
	}
	public String getREQUEST_TIME() {
		return REQUEST_TIME;
	}
	public void setREQUEST_TIME(String rEQUEST_TIME) {
		REQUEST_TIME = rEQUEST_TIME;
	}
	public String getREQUEST_SERIAL() {
		return REQUEST_SERIAL;
	}
	public void setREQUEST_SERIAL(String rEQUEST_SERIAL) {
		REQUEST_SERIAL = rEQUEST_SERIAL;
	}
	public String getORIGINAL_REQUEST_SERIAL() {
		return ORIGINAL_REQUEST_SERIAL;
	}
	public void setORIGINAL_REQUEST_SERIAL(String oRIGINAL_REQUEST_SERIAL) {
		ORIGINAL_REQUEST_SERIAL = oRIGINAL_REQUEST_SERIAL;
	}
	public String getREGION_CODE() {
		return REGION_CODE;
	}
	public void setREGION_CODE(String rEGION_CODE) {
		REGION_CODE = rEGION_CODE;
	}
	public String getBUSINESS_NO() {
		return BUSINESS_NO;
	}
	public void setBUSINESS_NO(String bUSINESS_NO) {
		BUSINESS_NO = bUSINESS_NO;
	}
	
}
