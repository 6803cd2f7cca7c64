/*
 * Carries the fields of one P2P transaction request as package-private fields with plain getters
 * and setters and no validation. DrawDownTransaction receives it as a run argument and reads only
 * detailList from it, turning each InvestorDetail into an investor record for the new loan.
 */
package com.velvora.web.service.imp.reqresheadobject;

import com.velvora.web.service.imp.transclass.transformobject.InvestorDetail;

import java.util.List;

public class P2PRequstObject {
	
	String Occurdate;//交易日
	String LoanSerialNo;//借款ID
	String ContractSerialNo;//合同号
	String TransID;//交易ID
	/**
	 * Kept as a double; DrawDownTransaction takes the amount as its own separate double argument
	 * rather than reading it from here.
	 */
	double Amt;//交易金额
	String P2PTransactionSerialNo;//P2P交易流水
	String UserID;//P2P登陆账号
	String  City;//注册地
	String RealName;//个人姓名/机构名称
	String Title;//借款标题
	String PhoneNo;//注册电话号码
	/**
	 * Investor allocations for the loan; if this is null or empty, DrawDownTransaction only logs
	 * it, writes no investor records and still completes the drawdown.
	 */
	List<InvestorDetail> detailList;
	public List<InvestorDetail> getDetailList() {
		return detailList;
	}
	public void setDetailList(List<InvestorDetail> detailList) {
		this.detailList = detailList;
	}
	public String getOccurdate() {
		return Occurdate;
	}
	public void setOccurdate(String occurdate) {
		Occurdate = occurdate;
	}
	public String getLoanSerialNo() {
		return LoanSerialNo;
	}
	public void setLoanSerialNo(String loanSerialNo) {
		LoanSerialNo = loanSerialNo;
	}
	public String getContractSerialNo() {
		return ContractSerialNo;
	}
	public void setContractSerialNo(String contractSerialNo) {
		ContractSerialNo = contractSerialNo;
	}
	public String getTransID() {
		return TransID;
	}
	public void setTransID(String transID) {
		TransID = transID;
	}
	public String getP2PTransactionSerialNo() {
		return P2PTransactionSerialNo;
	}
	public void setP2PTransactionSerialNo(String p2pTransactionSerialNo) {
		P2PTransactionSerialNo = p2pTransactionSerialNo;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public double getAmt() {
		return Amt;
	}
	public void setAmt(double amt) {
		Amt = amt;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getRealName() {
		return RealName;
	}
	public void setRealName(String realName) {
		RealName = realName;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getPhoneNo() {
		return PhoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}
	
	
}
