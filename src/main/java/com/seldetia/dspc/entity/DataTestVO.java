/*
 * Serializable holder for one application record: a serial number, customer name, certificate ID
 * and two text flags, isdspc and testflag. Each field is a String that starts as null and is read
 * and written only through its getter and setter, with no checks or defaults.
 */
package com.seldetia.dspc.entity;

import java.io.Serializable;

public class DataTestVO implements Serializable {
	
	private String serialno;                                             //申请流水号
	private String customerName;                                        //集团客户名称
	private String certID;                                        //客户证件号码
	/**
	 * Kept as a String rather than a boolean, so callers compare its text, and it is null until
	 * set.
	 */
	private String isdspc;
	private String testflag;               	//测试组


	public String getSerialno() {
		return serialno;
	}
	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCertID() {
		return certID;
	}
	public void setCertID(String certID) {
		this.certID = certID;
	}
	public String getIsdspc() {
		return isdspc;
	}
	public void setIsdspc(String isdspc) {
		this.isdspc = isdspc;
	}
	public String getTestflag() {
		return testflag;
	}
	public void setTestflag(String testflag) {
		this.testflag = testflag;
	}
	


}
