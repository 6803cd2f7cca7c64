/* Stand-in for the YS payment SDK's result file head (com.yspay.msg.bean.File5005Head). */
package com.yspay.msg.bean;

public class File5005Head {
	private String busiState;
	private String code;
	private String note;
	private String state;
	private String msgCode;
	private String batchId;
	private String srcUserCode;
	private String payeeUserCode;
	private String payeeName;
	private String busiCode;
	private int totalNum;
	private double totalAmount;
	private int sucessNum;
	private double sucessAmount;

	public String getBusiState() {
		return busiState;
	}

	public void setBusiState(String busiState) {
		this.busiState = busiState;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getSrcUserCode() {
		return srcUserCode;
	}

	public void setSrcUserCode(String srcUserCode) {
		this.srcUserCode = srcUserCode;
	}

	public String getPayeeUserCode() {
		return payeeUserCode;
	}

	public void setPayeeUserCode(String payeeUserCode) {
		this.payeeUserCode = payeeUserCode;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getBusiCode() {
		return busiCode;
	}

	public void setBusiCode(String busiCode) {
		this.busiCode = busiCode;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public int getSucessNum() {
		return sucessNum;
	}

	public void setSucessNum(int sucessNum) {
		this.sucessNum = sucessNum;
	}

	public double getSucessAmount() {
		return sucessAmount;
	}

	public void setSucessAmount(double sucessAmount) {
		this.sucessAmount = sucessAmount;
	}

	public String toString() {
		return com.alibaba.fastjson.JSON.toJSONString(this);
	}
}
