/*
 * Records one asset disposition: the institution, when it was received, the amount disposed, the
 * latest repayment date and the remaining balance. All are strings stored through plain accessors.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

 /**
 * 资产处置信息
 */

@Setter
@Getter
@SuppressWarnings("serial")
public class AssetDisposition{
	
	private String Organname;	//机构名称
	private String ReceiveTime;	//接收时间
	/**
	 * Money and Balance are independent text values, and nothing here derives the balance from the
	 * amount or checks either as a number.
	 */
	private String Money;		//处置金额
	private String LatestRepayDate;	//最近还款日期
	private String Balance;		//余额

	public String getOrganname() {
		return Organname;
	}
	public void setOrganname(String organname) {
		Organname = organname;
	}
	public String getMoney() {
		return Money;
	}
	public void setMoney(String money) {
		Money = money;
	}
	public String getLatestRepayDate() {
		return LatestRepayDate;
	}
	public void setLatestRepayDate(String latestRepayDate) {
		LatestRepayDate = latestRepayDate;
	}
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
	public String getReceiveTime() {
		return ReceiveTime;
	}
	public void setReceiveTime(String receiveTime) {
		ReceiveTime = receiveTime;
	}
}
