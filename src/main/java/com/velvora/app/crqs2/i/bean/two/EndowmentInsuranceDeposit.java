/*
 * Holds one pension insurance deposit record: area, registration month, duration, work start,
 * payment state, contribution base and amount, institution, pause reason and a time field. All are
 * strings stored and returned as given. Two of them start as empty strings while the rest start as
 * null, so a field that was never set reads differently depending on which one it is.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

 /**
 * 养老保险金	<code>EndowmentInsuranceDeposit</code>
 */

@Setter
@Getter
@SuppressWarnings("serial")
public class EndowmentInsuranceDeposit{
	
	private String Area;	//地区
	private String RegisterDate;	// 登记年月
	private String MonthDuration;// 月
	private String WorkDate;//参加工作时间
	private String State;//缴费状态
	private String OwnBasicMoney;//个人最近月缴存基数
	private String Money;//个人缴存金额
	private String Organname;//机构名称
	
	/**
	 * PauseReason and GetTime default to "" rather than null, so reading them without setting them
	 * gives an empty string. Calling the setter with null still replaces that default with null.
	 */
	private String PauseReason = "";//停缴原因
	private String GetTime = "";
	

	public String getArea() {
		return Area;
	}
	public void setArea(String area) {
		Area = area;
	}

	public String getRegisterDate() {
		return RegisterDate;
	}
	public void setRegisterDate(String registerDate) {
		RegisterDate = registerDate;
	}

	public String getWorkDate() {
		return WorkDate;
	}
	public void setWorkDate(String workDate) {
		WorkDate = workDate;
	}


	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}

	public String getOrganname() {
		return Organname;
	}
	public void setOrganname(String organname) {
		Organname = organname;
	}

	public String getPauseReason() {
		return PauseReason;
	}
	public void setPauseReason(String pauseReason) {
		PauseReason = pauseReason;
	}

	public String getGetTime() {
		return GetTime;
	}
	public void setGetTime(String getTime) {
		GetTime = getTime;
	}
	public String getMonthDuration() {
		return MonthDuration;
	}
	public void setMonthDuration(String monthDuration) {
		MonthDuration = monthDuration;
	}
	public String getOwnBasicMoney() {
		return OwnBasicMoney;
	}
	public void setOwnBasicMoney(String ownBasicMoney) {
		OwnBasicMoney = ownBasicMoney;
	}
	public String getMoney() {
		return Money;
	}
	public void setMoney(String money) {
		Money = money;
	}
	
}
