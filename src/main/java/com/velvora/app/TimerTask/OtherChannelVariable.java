/*
 * Groups a set of string-to-string maps, one per channel figure, in a plain holder with public
 * fields and matching getters and setters. Every field starts as null, so readers must check for
 * null or make sure a setter ran first. Getters return the stored map itself and setters keep the
 * reference they are given, so a change to a map through any holder is seen by all holders.
 * Because the fields are public, code can also read or replace them without the accessors.
 */
package com.velvora.app.TimerTask;

import java.util.HashMap;

public class OtherChannelVariable {
	// 近3个月差异明细定义
	public HashMap<String,String> map_NChnlVisaL3M = null;
	public HashMap<String,String> map_NChnlVisaRejectL3M = null;
	public HashMap<String,String> map_NChnlApprL3M = null;
	public HashMap<String,String> map_NChnlApprRejectL3M = null;
	public HashMap<String,String> map_NChnlInvestL3M = null;
	public HashMap<String,String> map_NChnlInvestRejectL3M = null;
	// 累计情况变量定义
	public HashMap<String,String> map_NChnlVisa = null;
	public HashMap<String,String> map_NChnlVisaReject = null;
	public HashMap<String,String> map_NChnlAppr = null;
	public HashMap<String,String> map_NChnlApprReject = null;
	public HashMap<String,String> map_NChnlInvest = null;
	public HashMap<String,String> map_NChnlInvestReject = null;
	/**
	 * Has the NChnl prefix, while the field below starts with Chnl; names are used as they stand.
	 */
	public HashMap<String,String> map_NChnlLoanCnt = null;
	public HashMap<String,String> map_ChnlLoanMob = null;
	public HashMap<String,String> map_NChnlApp = null;
	/**
	 * The RChnl fields come as Cnt and Amt pairs, one pair for 3M and one for 6M.
	 */
	public HashMap<String,String> map_RChnlMob3M2Cnt = null;
	public HashMap<String,String> map_RChnlMob3M2Amt = null;
	public HashMap<String,String> map_RChnlMob6M2Cnt = null;
	public HashMap<String,String> map_RChnlMob6M2Amt= null;
	
	/**
	 * Returns the live map, or null if nothing has been set.
	 */
	public HashMap<String, String> getMap_NChnlVisaL3M() {
		return map_NChnlVisaL3M;
	}
	/**
	 * Stores the given reference; passing null clears the field.
	 */
	public void setMap_NChnlVisaL3M(HashMap<String, String> map_NChnlVisaL3M) {
		this.map_NChnlVisaL3M = map_NChnlVisaL3M;
	}
	public HashMap<String, String> getMap_NChnlVisaRejectL3M() {
		return map_NChnlVisaRejectL3M;
	}
	public void setMap_NChnlVisaRejectL3M(
			HashMap<String, String> map_NChnlVisaRejectL3M) {
		this.map_NChnlVisaRejectL3M = map_NChnlVisaRejectL3M;
	}
	public HashMap<String, String> getMap_NChnlApprL3M() {
		return map_NChnlApprL3M;
	}
	public void setMap_NChnlApprL3M(HashMap<String, String> map_NChnlApprL3M) {
		this.map_NChnlApprL3M = map_NChnlApprL3M;
	}
	public HashMap<String, String> getMap_NChnlApprRejectL3M() {
		return map_NChnlApprRejectL3M;
	}
	public void setMap_NChnlApprRejectL3M(
			HashMap<String, String> map_NChnlApprRejectL3M) {
		this.map_NChnlApprRejectL3M = map_NChnlApprRejectL3M;
	}
	public HashMap<String, String> getMap_NChnlInvestL3M() {
		return map_NChnlInvestL3M;
	}
	public void setMap_NChnlInvestL3M(HashMap<String, String> map_NChnlInvestL3M) {
		this.map_NChnlInvestL3M = map_NChnlInvestL3M;
	}
	public HashMap<String, String> getMap_NChnlInvestRejectL3M() {
		return map_NChnlInvestRejectL3M;
	}
	public void setMap_NChnlInvestRejectL3M(
			HashMap<String, String> map_NChnlInvestRejectL3M) {
		this.map_NChnlInvestRejectL3M = map_NChnlInvestRejectL3M;
	}
	public HashMap<String, String> getMap_NChnlVisa() {
		return map_NChnlVisa;
	}
	public void setMap_NChnlVisa(HashMap<String, String> map_NChnlVisa) {
		this.map_NChnlVisa = map_NChnlVisa;
	}
	public HashMap<String, String> getMap_NChnlVisaReject() {
		return map_NChnlVisaReject;
	}
	public void setMap_NChnlVisaReject(HashMap<String, String> map_NChnlVisaReject) {
		this.map_NChnlVisaReject = map_NChnlVisaReject;
	}
	public HashMap<String, String> getMap_NChnlAppr() {
		return map_NChnlAppr;
	}
	public void setMap_NChnlAppr(HashMap<String, String> map_NChnlAppr) {
		this.map_NChnlAppr = map_NChnlAppr;
	}
	public HashMap<String, String> getMap_NChnlApprReject() {
		return map_NChnlApprReject;
	}
	public void setMap_NChnlApprReject(HashMap<String, String> map_NChnlApprReject) {
		this.map_NChnlApprReject = map_NChnlApprReject;
	}
	public HashMap<String, String> getMap_NChnlInvest() {
		return map_NChnlInvest;
	}
	public void setMap_NChnlInvest(HashMap<String, String> map_NChnlInvest) {
		this.map_NChnlInvest = map_NChnlInvest;
	}
	public HashMap<String, String> getMap_NChnlInvestReject() {
		return map_NChnlInvestReject;
	}
	public void setMap_NChnlInvestReject(
			HashMap<String, String> map_NChnlInvestReject) {
		this.map_NChnlInvestReject = map_NChnlInvestReject;
	}
	public HashMap<String, String> getMap_NChnlLoanCnt() {
		return map_NChnlLoanCnt;
	}
	public void setMap_NChnlLoanCnt(HashMap<String, String> map_NChnlLoanCnt) {
		this.map_NChnlLoanCnt = map_NChnlLoanCnt;
	}
	public HashMap<String, String> getMap_ChnlLoanMob() {
		return map_ChnlLoanMob;
	}
	public void setMap_ChnlLoanMob(HashMap<String, String> map_ChnlLoanMob) {
		this.map_ChnlLoanMob = map_ChnlLoanMob;
	}
	public HashMap<String, String> getMap_NChnlApp() {
		return map_NChnlApp;
	}
	public void setMap_NChnlApp(HashMap<String, String> map_NChnlApp) {
		this.map_NChnlApp = map_NChnlApp;
	}
	/**
	 * Cnt and Amt are separate maps, so each one must be filled on its own.
	 */
	public HashMap<String, String> getMap_RChnlMob3M2Cnt() {
		return map_RChnlMob3M2Cnt;
	}
	public void setMap_RChnlMob3M2Cnt(HashMap<String, String> map_RChnlMob3M2Cnt) {
		this.map_RChnlMob3M2Cnt = map_RChnlMob3M2Cnt;
	}
	public HashMap<String, String> getMap_RChnlMob3M2Amt() {
		return map_RChnlMob3M2Amt;
	}
	public void setMap_RChnlMob3M2Amt(HashMap<String, String> map_RChnlMob3M2Amt) {
		this.map_RChnlMob3M2Amt = map_RChnlMob3M2Amt;
	}
	public HashMap<String, String> getMap_RChnlMob6M2Cnt() {
		return map_RChnlMob6M2Cnt;
	}
	public void setMap_RChnlMob6M2Cnt(HashMap<String, String> map_RChnlMob6M2Cnt) {
		this.map_RChnlMob6M2Cnt = map_RChnlMob6M2Cnt;
	}
	public HashMap<String, String> getMap_RChnlMob6M2Amt() {
		return map_RChnlMob6M2Amt;
	}
	/**
	 * Like every setter here, this replaces the whole map rather than merging into the existing
	 * one.
	 */
	public void setMap_RChnlMob6M2Amt(HashMap<String, String> map_RChnlMob6M2Amt) {
		this.map_RChnlMob6M2Amt = map_RChnlMob6M2Amt;
	}

	
}
