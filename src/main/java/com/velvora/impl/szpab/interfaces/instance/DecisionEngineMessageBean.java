/*
 * Collects a decision engine request from an ESB CompositeData message. init must run first: it
 * reads each field by its message key through ESBInstance.getValue and DataConvert.toString,
 * replacing the defaults. The getters then expose those values. Only SchemeNo and
 * IsNewCustomerFlag have setters, so a caller can override the scheme and new-customer flag the
 * message sent.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.CompositeData;

/**
 * 决策引擎请求报文
 *
 */
public class DecisionEngineMessageBean {
	
	//	请求数据参数
	
	private String CertType = "";
	private String CertID = ""; 
	private String CustomerName = "";
	private String NewCustomerType = "";//	新客户类型多个时的情况还不清楚
	private String BarcodeNO = "";
	private String SaleManager = "";
	private String SaleChannel ="";
	private String InputChannel = "";
	private String CurInputUser ="";
	private String EmployeeType = "";
	private String AutoCalc =  "";
	/**
	 * The 99 default lasts only until init, which overwrites SchemeNo with the SCHEME_TYPE value.
	 */
	private String SchemeNo = "99";
	private String IsNewCustomerFlag = "";
	private String InputUser ="";
	private String BusinessType = "";
	private String SubBusinessType = "";
	private String LoanTerm = "";
	private String OccupationCode = "";
	// 从报文中整理实体类的属性值
	public void init(CompositeData data,Transaction Sqlca) throws Exception{
		// Each value is cast to String, so a non-string value under a key throws
		// ClassCastException before DataConvert sees it.
		CertType = DataConvert.toString((String)ESBInstance.getValue(data , "GLOBAL_TYPE"));
		CertID  = DataConvert.toString((String)ESBInstance.getValue(data , "GLOBAL_ID"));
		CustomerName  = DataConvert.toString((String)ESBInstance.getValue(data ,"CLIENT_NAME"));
		NewCustomerType  = DataConvert.toString((String)ESBInstance.getValue(data , "CLIENT_TYPE"));
		// Several message keys differ from the field names: IMAGE_NO fills BarcodeNO,
		// OPERATOR_CODE fills CurInputUser, TYPE fills EmployeeType and FLAG fills AutoCalc.
		BarcodeNO   = DataConvert.toString((String)ESBInstance.getValue(data ,"IMAGE_NO"));
		SaleManager  = DataConvert.toString((String)ESBInstance.getValue(data , "SALES_PERSON_NO"));
		SaleChannel  = DataConvert.toString((String)ESBInstance.getValue(data , "SALE_CHANNEL_CODE"));
		InputChannel  = DataConvert.toString((String)ESBInstance.getValue(data , "CHANNEL_TYPE"));
		CurInputUser  = DataConvert.toString((String)ESBInstance.getValue(data , "OPERATOR_CODE"));
		EmployeeType  = DataConvert.toString((String)ESBInstance.getValue(data , "TYPE"));
		AutoCalc   = DataConvert.toString((String)ESBInstance.getValue(data , "FLAG"));
		// 决策引擎要跑的场景
		SchemeNo   = DataConvert.toString((String)ESBInstance.getValue(data , "SCHEME_TYPE"));
		// FLAG1 fills IsNewCustomerFlag and RECOMMENDER_NAME fills InputUser.
		IsNewCustomerFlag   = DataConvert.toString((String)ESBInstance.getValue(data , "FLAG1"));
		InputUser    = DataConvert.toString((String)ESBInstance.getValue(data , "RECOMMENDER_NAME"));
		//业务方向
		BusinessType  = DataConvert.toString((String)ESBInstance.getValue(data , "BUSS_TYPE"));
		//子业务
		SubBusinessType = DataConvert.toString((String)ESBInstance.getValue(data , "SUB_BUSS_TYPE"));
		LoanTerm = DataConvert.toString((String)ESBInstance.getValue(data , "LOAN_TERM"));
		OccupationCode  = DataConvert.toString((String)ESBInstance.getValue(data , "OCCUPATION_CODE"));
	}
	
	public String getCertType() {
		return CertType;
	}
	public String getCertID() {
		return CertID;
	}
	public String getCustomerName() {
		return CustomerName;
	}
	public String getNewCustomerType() {
		return NewCustomerType;
	}
	public String getBarcodeNO() {
		return BarcodeNO;
	}
	public String getSaleManager() {
		return SaleManager;
	}
	public String getSaleChannel() {
		return SaleChannel;
	}
	public String getInputChannel() {
		return InputChannel;
	}
	public String getCurInputUser() {
		return CurInputUser;
	}
	public String getEmployeeType() {
		return EmployeeType;
	}
	public String getAutoCalc() {
		return AutoCalc;
	}
	public String getSchemeNo() {
		return SchemeNo;
	}
	/**
	 * Replaces the scheme read by init; a value set before init does not last, because init
	 * overwrites SchemeNo.
	 */
	public void setSchemeNo(String schemeNo) {
		SchemeNo = schemeNo;
	}
	public String getIsNewCustomerFlag() {
		return IsNewCustomerFlag;
	}
	/**
	 * Likewise, a flag set here before init is replaced by the FLAG1 value.
	 */
	public void setIsNewCustomerFlag(String isNewCustomerFlag) {
		IsNewCustomerFlag = isNewCustomerFlag;
	}
	public String getInputUser() {
		return InputUser;
	}
	public String getBusinessType() {
		return BusinessType;
	}
	public String getSubBusinessType() {
		return SubBusinessType;
	}

	public String getLoanTerm() {
		return LoanTerm;
	}

	public String getOccupationCode() {
		return OccupationCode;
	}	
}
