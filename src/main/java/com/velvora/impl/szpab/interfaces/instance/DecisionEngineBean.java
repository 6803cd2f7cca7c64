/*
 * Carries the decision engine's reply: scheme code and name, loan amount bounds, the amount, rate,
 * term, a new-customer flag, an extra message and a customer type. Every field is a String that
 * starts empty, so an unset getter returns an empty string rather than null. Setters store
 * whatever they are given, with no parsing or checks.
 */
package com.velvora.impl.szpab.interfaces.instance;

/**
 * 决策引擎返回报文
 *
 */
public class DecisionEngineBean {
	
	//	返回数据参数
	
	private String SCHEME_CODE = "";
	/**
	 * Amounts, rate and term are kept as text, so any numeric use needs conversion by whoever
	 * reads them.
	 */
	private String SCHEME_NAME = "";
	private String MAX_LOAN_AMT = "";
	private String MIN_LOAN_AMT = "";
	private String LOAN_AMT = "";
	private String INT_RATE = "";
	private String LOAN_TERM = "";

//	是否新客标志

	private String FLAG1 = "";
//	附加信息
	private String ADD_MSG = "";

//	决策返回客户类型

	private String CustomerColumnType = "";
			
	public String getSCHEME_CODE() {
		return SCHEME_CODE;
	}
	public void setSCHEME_CODE(String sCHEME_CODE) {
		SCHEME_CODE = sCHEME_CODE;
	}
	public String getSCHEME_NAME() {
		return SCHEME_NAME;
	}
	public void setSCHEME_NAME(String sCHEME_NAME) {
		SCHEME_NAME = sCHEME_NAME;
	}
	public String getMAX_LOAN_AMT() {
		return MAX_LOAN_AMT;
	}
	public void setMAX_LOAN_AMT(String mAX_LOAN_AMT) {
		MAX_LOAN_AMT = mAX_LOAN_AMT;
	}
	public String getMIN_LOAN_AMT() {
		return MIN_LOAN_AMT;
	}
	public void setMIN_LOAN_AMT(String mIN_LOAN_AMT) {
		MIN_LOAN_AMT = mIN_LOAN_AMT;
	}
	public String getLOAN_AMT() {
		return LOAN_AMT;
	}
	public void setLOAN_AMT(String lOAN_AMT) {
		LOAN_AMT = lOAN_AMT;
	}
	public String getINT_RATE() {
		return INT_RATE;
	}
	public void setINT_RATE(String iNT_RATE) {
		INT_RATE = iNT_RATE;
	}
	public String getLOAN_TERM() {
		return LOAN_TERM;
	}
	public void setLOAN_TERM(String lOAN_TERM) {
		LOAN_TERM = lOAN_TERM;
	}
	public String getFLAG1() {
		return FLAG1;
	}
	public void setFLAG1(String fLAG1) {
		FLAG1 = fLAG1;
	}
	public String getADD_MSG() {
		return ADD_MSG;
	}
	public void setADD_MSG(String aDD_MSG) {
		ADD_MSG = aDD_MSG;
	}
	public String getCustomerColumnType() {
		return CustomerColumnType;
	}
	public void setCustomerColumnType(String customerColumnType) {
		CustomerColumnType = customerColumnType;
	}
}
