/*
 * Holds one loan entry as mutable text fields plus two nested parts: a list of SpecialBusiness
 * entries and one OverdueRecordSummary. Every scalar field is a String, so amounts, dates, rates
 * and counts are stored exactly as given, and nothing here parses, checks or converts them; a
 * caller that needs numbers must parse the text itself. Callers fill an instance through its
 * setters and read it back through its getters, and no method depends on another or on the order
 * of calls. Any field that was never set reads back as null, except the list, which starts empty.
 */
package com.seldetia.dspc.word.parser.entity;

import java.util.LinkedList;

public class Loan {
    /**
     * Like every String field below, this keeps the raw text it was given: blanks, placeholders
     * and null all pass through unchanged because no setter validates anything.
     */
    private  String serialNo;
    private String category;
    private String balance;
    private String surplusPaymentNum;
    private String scheduledPayment;
    private String scheduledPayAt;
    private String currPayed;
    private String lastPayedAt;
    private String currOverduePeriods;
    private String currOverdue;
    /**
     * These four fields are independent strings; nothing here keeps them consistent with
     * currOverdue or with each other, so any total across them must be computed by the caller.
     */
    private String overdue31Tp60;
    private String overdue61Tp90;
    private String overdue91Tp180;
    private String overdue180;
    private String organization;
    private String businessNo;
    private String currency;
    private String startAt;
    private String endAt;
    private String amount;
    private String guarantee;
    private String rate;
    private String periods;
    private String status;
    private String finAt;
    private String last24Status;
    private String type;
    private String startRt;
    private String endRt;

    /**
     * Starts as an empty list so a caller can add entries through getSpeBusinesses() without
     * creating a list first. After setSpeBusinesses(null) the getter returns null, and that add
     * pattern then fails with a NullPointerException.
     */
    private LinkedList<SpecialBusiness> speBusinesses = new LinkedList<SpecialBusiness>();
    /**
     * Has no initial value, so it stays null until setOverdueRecordSummary is called; readers must
     * allow for a missing summary.
     */
    private OverdueRecordSummary overdueRecordSummary;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getSurplusPaymentNum() {
        return surplusPaymentNum;
    }

    public void setSurplusPaymentNum(String surplusPaymentNum) {
        this.surplusPaymentNum = surplusPaymentNum;
    }

    public String getScheduledPayment() {
        return scheduledPayment;
    }

    public void setScheduledPayment(String scheduledPayment) {
        this.scheduledPayment = scheduledPayment;
    }

    public String getScheduledPayAt() {
        return scheduledPayAt;
    }

    public void setScheduledPayAt(String scheduledPayAt) {
        this.scheduledPayAt = scheduledPayAt;
    }

    public String getCurrPayed() {
        return currPayed;
    }

    public void setCurrPayed(String currPayed) {
        this.currPayed = currPayed;
    }

    public String getLastPayedAt() {
        return lastPayedAt;
    }

    public void setLastPayedAt(String lastPayedAt) {
        this.lastPayedAt = lastPayedAt;
    }

    public String getCurrOverduePeriods() {
        return currOverduePeriods;
    }

    public void setCurrOverduePeriods(String currOverduePeriods) {
        this.currOverduePeriods = currOverduePeriods;
    }

    public String getCurrOverdue() {
        return currOverdue;
    }

    public void setCurrOverdue(String currOverdue) {
        this.currOverdue = currOverdue;
    }

    public String getOverdue31Tp60() {
        return overdue31Tp60;
    }

    public void setOverdue31Tp60(String overdue31Tp60) {
        this.overdue31Tp60 = overdue31Tp60;
    }

    public String getOverdue61Tp90() {
        return overdue61Tp90;
    }

    public void setOverdue61Tp90(String overdue61Tp90) {
        this.overdue61Tp90 = overdue61Tp90;
    }

    public String getOverdue91Tp180() {
        return overdue91Tp180;
    }

    public void setOverdue91Tp180(String overdue91Tp180) {
        this.overdue91Tp180 = overdue91Tp180;
    }

    public String getOverdue180() {
        return overdue180;
    }

    public void setOverdue180(String overdue180) {
        this.overdue180 = overdue180;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getEndAt() {
        return endAt;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGuarantee() {
        return guarantee;
    }

    public void setGuarantee(String guarantee) {
        this.guarantee = guarantee;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getPeriods() {
        return periods;
    }

    public void setPeriods(String periods) {
        this.periods = periods;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFinAt() {
        return finAt;
    }

    public void setFinAt(String finAt) {
        this.finAt = finAt;
    }

    public String getLast24Status() {
        return last24Status;
    }

    public void setLast24Status(String last24Status) {
        this.last24Status = last24Status;
    }

    /**
     * Returns the list object itself, not a copy, so adding to or removing from the result changes
     * this Loan's contents directly.
     */
    public LinkedList<SpecialBusiness> getSpeBusinesses() {
        return speBusinesses;
    }

    /**
     * Replaces the held list with the caller's object, so later changes the caller makes to that
     * list show up here. Passing null removes the empty default.
     */
    public void setSpeBusinesses(LinkedList<SpecialBusiness> speBusinesses) {
        this.speBusinesses = speBusinesses;
    }

    public OverdueRecordSummary getOverdueRecordSummary() {
        return overdueRecordSummary;
    }

    /**
     * Stores the reference as given, so the summary object is shared with the caller rather than
     * owned by this Loan alone.
     */
    public void setOverdueRecordSummary(OverdueRecordSummary overdueRecordSummary) {
        this.overdueRecordSummary = overdueRecordSummary;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartRt() {
        return startRt;
    }

    public void setStartRt(String startRt) {
        this.startRt = startRt;
    }

    public String getEndRt() {
        return endRt;
    }

    public void setEndRt(String endRt) {
        this.endRt = endRt;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
