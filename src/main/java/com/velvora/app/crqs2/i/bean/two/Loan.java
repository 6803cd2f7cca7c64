/*
 * Models one loan entry as a tree. A cue and a state string sit beside nested objects for the
 * contract, current account, current overdue, 24-month payment state and 5-year overdue record,
 * plus lists of special trades, bank notices, dissents and announcements. Setters store the given
 * reference and getters return it, so a caller who changes a returned list or nested object
 * changes this loan too. Nothing is created by default, so every object and list field reads null
 * until set, and consumers should check before walking into it.
 */
package com.velvora.app.crqs2.i.bean.two;

import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.BankIlluminateParent;
import com.velvora.app.crqs2.i.bean.three.ContractInfo;
import com.velvora.app.crqs2.i.bean.three.CurrAccountInfo;
import com.velvora.app.crqs2.i.bean.three.CurrOverdueParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;
import com.velvora.app.crqs2.i.bean.three.Latest5YearOverdueRecordParent;
import com.velvora.app.crqs2.i.bean.three.PaymentStateParent;
import com.velvora.app.crqs2.i.bean.three.SpecialTradeParent;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@Setter
@Getter
public class Loan {
    private String Cue;							//1	提示
    /**
     * Fields without private, such as this one, are open to code in the same package and can be
     * assigned directly, bypassing the setters.
     */
    ContractInfo ContractInfo;					//2	合同信息
    private String State;						//3	状态
    CurrAccountInfo CurrAccountInfo;			//4	当前账户信息
    CurrOverdueParent CurrOverdue; 				//5	当前逾期
    /**
     * The 24-month payment state and the 5-year overdue record are single objects, not lists. How
     * the entries inside them are held is decided by their own types.
     */
    PaymentStateParent Latest24MonthPaymentState;		//6	最近24个月还款状态
    Latest5YearOverdueRecordParent Latest5YearOverdueRecord;	//7	最近5年内的逾期记录
    /**
     * Any of the four lists may be null or empty. Their element types are the same ones Loancard
     * uses for its matching lists.
     */
    List<SpecialTradeParent> SpecialTrade;		//8	特殊交易
    List<BankIlluminateParent> BankIlluminate;	//9	银行告知
    List<Dissent> DissentInfo;					//10	异议信息
    List<AnnounceParent> AnnounceInfo;		//11	声明

    public String getCue() {
        return Cue;
    }
    public void setCue(String cue) {
        Cue = cue;
    }
    public ContractInfo getContractInfo() {
        return ContractInfo;
    }
    public void setContractInfo(ContractInfo contractInfo) {
        ContractInfo = contractInfo;
    }
    public String getState() {
        return State;
    }
    public void setState(String state) {
        State = state;
    }
    public CurrAccountInfo getCurrAccountInfo() {
        return CurrAccountInfo;
    }
    public void setCurrAccountInfo(CurrAccountInfo currAccountInfo) {
        CurrAccountInfo = currAccountInfo;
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
