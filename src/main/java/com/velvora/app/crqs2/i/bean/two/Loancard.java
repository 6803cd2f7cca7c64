/*
 * Models one loan card entry as a tree: cue and state strings, a credit-award object, a
 * RepayInfoParent with statement and payment figures, objects for current overdue, 24-month
 * payment state and 5-year overdue record, and lists of special trades, bank notices, dissents and
 * announcements. Accessors store and return references as given, so changes made to a returned
 * list or object show up here. No field is initialised, so each reads null until set.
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

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@Setter
@Getter
public class Loancard {
    /**
     * Cue and State are private, but the nested fields below have no modifier, so code in the same
     * package can set them directly.
     */
    private String Cue;				//1	提示
    /**
     * AwardCreditInfo and RepayInfo take the places that ContractInfo and CurrAccountInfo hold in
     * Loan. The remaining nested types are the same ones Loan uses, so code written for those
     * types can read either entry.
     */
    AwardCreditInfoParent AwardCreditInfo;	//2	授信信息
    private String State;				//3	状态
    /**
     * RepayInfo holds amounts and dates as strings, so any sums or comparisons over a card's usage
     * need parsing in the caller.
     */
    RepayInfoParent RepayInfo;	//4	账户信息
    CurrOverdueParent CurrOverdue;				//5	当前逾期
    PaymentStateParent Latest24MonthPaymentState;	//6	最近24个月还款状态
    Latest5YearOverdueRecordParent Latest5YearOverdueRecord;	//7	最近5年内的逾期记录
    /**
     * The four lists are kept by reference and may be null, so check for null before iterating.
     */
    List<SpecialTradeParent> SpecialTrade;	//8	特殊交易
    List<BankIlluminateParent> BankIlluminate;	//9	银行告知(格式)
    List<Dissent> DissentInfo;		//10	异议信息
    List<AnnounceParent> AnnounceInfo;	//11	声明

    public String getCue() {
        return Cue;
    }
    public void setCue(String cue) {
        Cue = cue;
    }
    public AwardCreditInfoParent getAwardCreditInfo() {
        return AwardCreditInfo;
    }
    public void setAwardCreditInfo(AwardCreditInfoParent awardCreditInfo) {
        AwardCreditInfo = awardCreditInfo;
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
    public void setLatest24MonthPaymentState(PaymentStateParent latest24MonthPaymentState) {
        Latest24MonthPaymentState = latest24MonthPaymentState;
    }
    public Latest5YearOverdueRecordParent getLatest5YearOverdueRecord() {
        return Latest5YearOverdueRecord;
    }
    public void setLatest5YearOverdueRecord(
            Latest5YearOverdueRecordParent latest5YearOverdueRecord) {
        Latest5YearOverdueRecord = latest5YearOverdueRecord;
    }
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
