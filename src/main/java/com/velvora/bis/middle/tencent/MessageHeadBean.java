package com.velvora.bis.middle.tencent;

public class MessageHeadBean {

	private String TRAN_CODE;
	private String PARTNER_CODE;
	private String TRAN_CHANNEL;
	private String REQUEST_DATE;
	private String REQUEST_TIME;
	private String REQUEST_SERIAL;
	private String REGION_CODE;
	private String ORIGINAL_REQUEST_SERIAL;
	private String BUSINESS_NO;
	
	private String SIGN;
	/**
	 * @return the sIGN
	 */
	public String getSIGN() {
		return SIGN;
	}
	/**
	 * @param sIGN the sIGN to set
	 */
	public void setSIGN(String sIGN) {
		SIGN = sIGN;
	}
	
	/**
	 * @return the tRAN_CODE
	 */
	public String getTRAN_CODE() {
		return TRAN_CODE;
	}
	/**
	 * @param tRAN_CODE the tRAN_CODE to set
	 */
	public void setTRAN_CODE(String tRAN_CODE) {
		TRAN_CODE = tRAN_CODE;
	}
	/**
	 * @return the pARTNER_CODE
	 */
	public String getPARTNER_CODE() {
		return PARTNER_CODE;
	}
	/**
	 * @param pARTNER_CODE the pARTNER_CODE to set
	 */
	public void setPARTNER_CODE(String pARTNER_CODE) {
		PARTNER_CODE = pARTNER_CODE;
	}
	/**
	 * @return the tRAN_CHANNEL
	 */
	public String getTRAN_CHANNEL() {
		return TRAN_CHANNEL;
	}
	/**
	 * @param tRAN_CHANNEL the tRAN_CHANNEL to set
	 */
	public void setTRAN_CHANNEL(String tRAN_CHANNEL) {
		TRAN_CHANNEL = tRAN_CHANNEL;
	}
	/**
	 * @return the rEQUEST_DATE
	 */
	public String getREQUEST_DATE() {
		return REQUEST_DATE;
	}
	/**
	 * @param rEQUEST_DATE the rEQUEST_DATE to set
	 */
	public void setREQUEST_DATE(String rEQUEST_DATE) {
		REQUEST_DATE = rEQUEST_DATE;
	}
	/**
	 * @return the rEQUEST_TIME
	 */
	public String getREQUEST_TIME() {
		return REQUEST_TIME;
	}
	/**
	 * @param rEQUEST_TIME the rEQUEST_TIME to set
	 */
	public void setREQUEST_TIME(String rEQUEST_TIME) {
		REQUEST_TIME = rEQUEST_TIME;
	}
	/**
	 * @return the rEQUEST_SERIAL
	 */
	public String getREQUEST_SERIAL() {
		return REQUEST_SERIAL;
	}
	/**
	 * @param rEQUEST_SERIAL the rEQUEST_SERIAL to set
	 */
	public void setREQUEST_SERIAL(String rEQUEST_SERIAL) {
		REQUEST_SERIAL = rEQUEST_SERIAL;
	}
	/**
	 * @return the oRIGINAL_REQUEST_SERIAL
	 */
	public String getORIGINAL_REQUEST_SERIAL() {
		return ORIGINAL_REQUEST_SERIAL;
	}
	/**
	 * @param oRIGINAL_REQUEST_SERIAL the oRIGINAL_REQUEST_SERIAL to set
	 */
	public void setORIGINAL_REQUEST_SERIAL(String oRIGINAL_REQUEST_SERIAL) {
		ORIGINAL_REQUEST_SERIAL = oRIGINAL_REQUEST_SERIAL;
	}
	/**
	 * @return the rEGION_CODE
	 */
	public String getREGION_CODE() {
		return REGION_CODE;
	}
	/**
	 * @param rEGION_CODE the rEGION_CODE to set
	 */
	public void setREGION_CODE(String rEGION_CODE) {
		REGION_CODE = rEGION_CODE;
	}
	/**
	 * @return the bUSINESS_NO
	 */
	public String getBUSINESS_NO() {
		return BUSINESS_NO;
	}
	/**
	 * @param bUSINESS_NO the bUSINESS_NO to set
	 */
	public void setBUSINESS_NO(String bUSINESS_NO) {
		BUSINESS_NO = bUSINESS_NO;
	}

	
	
}
