/* Stand-in for the YS payment SDK's message S4101 (com.yspay.msg.bean.S4101). */
package com.yspay.msg.bean;

import com.yspay.msg.base.MsgBase;

public class S4101 extends MsgBase {
	private String orderPayeeUserCode;
	private String orderProtocolNo;
	private String orderBusiCode;
	private String orderBgUrl;
	private String payerBankAccountType;
	private String payerBankName;
	private String payerBankAccountNo;
	private String payerBankAccountName;
	private String payerProvince;
	private String payerCity;
	private String payerBankCode;
	private String payerExtraData;
	private String payerPhoneNum;

	public String getOrderPayeeUserCode() {
		return orderPayeeUserCode;
	}

	public void setOrderPayeeUserCode(String orderPayeeUserCode) {
		this.orderPayeeUserCode = orderPayeeUserCode;
	}

	public String getOrderProtocolNo() {
		return orderProtocolNo;
	}

	public void setOrderProtocolNo(String orderProtocolNo) {
		this.orderProtocolNo = orderProtocolNo;
	}

	public String getOrderBusiCode() {
		return orderBusiCode;
	}

	public void setOrderBusiCode(String orderBusiCode) {
		this.orderBusiCode = orderBusiCode;
	}

	public String getOrderBgUrl() {
		return orderBgUrl;
	}

	public void setOrderBgUrl(String orderBgUrl) {
		this.orderBgUrl = orderBgUrl;
	}

	public String getPayerBankAccountType() {
		return payerBankAccountType;
	}

	public void setPayerBankAccountType(String payerBankAccountType) {
		this.payerBankAccountType = payerBankAccountType;
	}

	public String getPayerBankName() {
		return payerBankName;
	}

	public void setPayerBankName(String payerBankName) {
		this.payerBankName = payerBankName;
	}

	public String getPayerBankAccountNo() {
		return payerBankAccountNo;
	}

	public void setPayerBankAccountNo(String payerBankAccountNo) {
		this.payerBankAccountNo = payerBankAccountNo;
	}

	public String getPayerBankAccountName() {
		return payerBankAccountName;
	}

	public void setPayerBankAccountName(String payerBankAccountName) {
		this.payerBankAccountName = payerBankAccountName;
	}

	public String getPayerProvince() {
		return payerProvince;
	}

	public void setPayerProvince(String payerProvince) {
		this.payerProvince = payerProvince;
	}

	public String getPayerCity() {
		return payerCity;
	}

	public void setPayerCity(String payerCity) {
		this.payerCity = payerCity;
	}

	public String getPayerBankCode() {
		return payerBankCode;
	}

	public void setPayerBankCode(String payerBankCode) {
		this.payerBankCode = payerBankCode;
	}

	public String getPayerExtraData() {
		return payerExtraData;
	}

	public void setPayerExtraData(String payerExtraData) {
		this.payerExtraData = payerExtraData;
	}

	public String getPayerPhoneNum() {
		return payerPhoneNum;
	}

	public void setPayerPhoneNum(String payerPhoneNum) {
		this.payerPhoneNum = payerPhoneNum;
	}

}
