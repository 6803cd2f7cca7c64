/*
 * Data holder for one semi-credit card account's details, mixing two plain strings with section
 * objects and lists from the bean.three package. Nothing is validated or derived: each setter
 * stores the reference it receives and each getter hands back that same object, so a caller that
 * mutates a returned list changes this bean's state. All fields start as null.
 */
package com.velvora.app.crqs2.i.bean.two;

import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.AwardCreditInfoParent;
import com.velvora.app.crqs2.i.bean.three.BankIlluminateParent;
import com.velvora.app.crqs2.i.bean.three.CurrOverdueParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;
import com.velvora.app.crqs2.i.bean.three.Latest5YearOverdueRecordParent;
import com.velvora.app.crqs2.i.bean.three.PaymentStateParent;
import com.velvora.app.crqs2.i.bean.three.RepayInfoParent;
import com.velvora.app.crqs2.i.bean.three.SpecialTradeParent;

import java.util.List;

/**
 * 准贷记卡明细
 *
 */
public class StandardLoancard {	
	/**
	 * 信息概要->>提示信息
	 */
	private String Cue;
	/**
	 * 准贷记卡-->>授信总额信息
	 */
	AwardCreditInfoParent awardCreditInfo;
	/**
	 * 信息概要->>账户状态
	 */
	private String State;
	/**
	 * 准贷记卡-->>还款信息
	 */
	RepayInfoParent RepayInfo;
	/**
	 * 信息概要->>当前逾期
	 */
	CurrOverdueParent CurrOverdue;
	/**
	 * 准贷记卡-->>最近24个月还款状态
	 */
	PaymentStateParent Latest24MonthPaymentState;
	/**
	 * 准贷记卡-->>最近5年内的逾期/违约记录
	 */
	Latest5YearOverdueRecordParent Latest5YearOverdueRecord;
	/**
	 * 准贷记卡-->>特殊交易
	 */
	List<SpecialTradeParent> SpecialTrade;
	/**
	 * 准贷记卡-->>银行说明
	 */
	List<BankIlluminateParent> BankIlluminate;
	/**
	 * 准贷记卡-->>异议标注
	 */
	List<Dissent> DissentInfo;
	/**
	 * 准贷记卡-->>本人声明
	 */
	List<AnnounceParent> AnnounceInfo;
	
	
	/**
	 * Cue and State are kept as raw strings exactly as supplied; no trimming, code lookup or
	 * empty-to-null conversion happens here, so any interpretation of their values belongs to the
	 * caller.
	 */
	public String getCue() {
		return Cue;
	}
	public void setCue(String cue) {
		Cue = cue;
	}
	/**
	 * Unlike Cue and State, this and the other section fields are package-private, so code in the
	 * same package can bypass the accessors.
	 */
	public AwardCreditInfoParent getAwardCreditInfo() {
		return awardCreditInfo;
	}
	public void setAwardCreditInfo(AwardCreditInfoParent awardCreditInfo) {
		this.awardCreditInfo = awardCreditInfo;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public RepayInfoParent getRepayInfo() {
		return RepayInfo;
	}
	public void setRepayInfo(RepayInfoParent repayInfo) {
		RepayInfo = repayInfo;
	}
	public CurrOverdueParent getCurrOverdue() {
		return CurrOverdue;
	}
	public void setCurrOverdue(CurrOverdueParent currOverdue) {
		CurrOverdue = currOverdue;
	}
	public PaymentStateParent getLatest24MonthPaymentState() {
		return Latest24MonthPaymentState;
	}
	public void setLatest24MonthPaymentState(
			PaymentStateParent latest24MonthPaymentState) {
		Latest24MonthPaymentState = latest24MonthPaymentState;
	}
	public Latest5YearOverdueRecordParent getLatest5YearOverdueRecord() {
		return Latest5YearOverdueRecord;
	}
	public void setLatest5YearOverdueRecord(
			Latest5YearOverdueRecordParent latest5YearOverdueRecord) {
		Latest5YearOverdueRecord = latest5YearOverdueRecord;
	}
	/**
	 * The four list-valued fields (special trades, bank notes, dissent marks, statements)
	 * distinguish null, meaning never set, from an empty list, so callers iterating them should
	 * check for null first.
	 */
	public List<SpecialTradeParent> getSpecialTrade() {
		return SpecialTrade;
	}
	public void setSpecialTrade(List<SpecialTradeParent> specialTrade) {
		SpecialTrade = specialTrade;
	}
	public List<BankIlluminateParent> getBankIlluminate() {
		return BankIlluminate;
	}
	public void setBankIlluminate(List<BankIlluminateParent> bankIlluminate) {
		BankIlluminate = bankIlluminate;
	}
	public List<Dissent> getDissentInfo() {
		return DissentInfo;
	}
	public void setDissentInfo(List<Dissent> dissentInfo) {
		DissentInfo = dissentInfo;
	}
	public List<AnnounceParent> getAnnounceInfo() {
		return AnnounceInfo;
	}
	public void setAnnounceInfo(List<AnnounceParent> announceInfo) {
		AnnounceInfo = announceInfo;
	}

}
