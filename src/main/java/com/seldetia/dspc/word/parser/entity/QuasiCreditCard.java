/*
 * Holds one account entry as String fields plus an OverdraftRecordSummary, filled and read through
 * getters and setters. Most accessors just store and return text, but getAmountType and
 * getSharedAmountType derive their labels from accountCategory on each call: they overwrite the
 * stored field and then return it. As a result those two setters have no lasting effect on what
 * the getters return, and the labels depend on accountCategory having been set first. No field is
 * parsed or validated.
 */
package com.seldetia.dspc.word.parser.entity;

public class QuasiCreditCard {
    private String organization;
    private String businessNo;
    private String startAt;
    private String finAt;
    private String guarantee;
    private String amount;
    /**
     * Not a real input: getAmountType rewrites this field before returning it, so a value passed
     * to setAmountType is only visible until the next get.
     */
    private String amountType;
    private String sharedAmountType;
    private String sharedAmount;
    private String accountCategory;
    private String status;
    private String surplusOverdraft;
    private String avgSurOver6Months;
    private String maxSurplusOverdraft;
    private String payAt;
    private String payed;
    private String lastPayedAt;
    private String noPayedOver180;
    private String last24Status;
    private String startRt;
    private String endRt;
    private String balance;

    /**
     * Starts null until setOverdraftRecordSummary is called, and the object passed in is stored by
     * reference, not copied.
     */
    private OverdraftRecordSummary overdraftRecordSummary;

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

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getFinAt() {
        return finAt;
    }

    public void setFinAt(String finAt) {
        this.finAt = finAt;
    }

    public String getGuarantee() {
        return guarantee;
    }

    public void setGuarantee(String guarantee) {
        this.guarantee = guarantee;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSharedAmount() {
        return sharedAmount;
    }

    public void setSharedAmount(String sharedAmount) {
        this.sharedAmount = sharedAmount;
    }

    public String getAccountCategory() {
        return accountCategory;
    }

    /**
     * Changing this changes what getAmountType and getSharedAmountType return next, since both
     * re-derive their labels from it on every call.
     */
    public void setAccountCategory(String accountCategory) {
        this.accountCategory = accountCategory;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSurplusOverdraft() {
        return surplusOverdraft;
    }

    public void setSurplusOverdraft(String surplusOverdraft) {
        this.surplusOverdraft = surplusOverdraft;
    }

    public String getAvgSurOver6Months() {
        return avgSurOver6Months;
    }

    public void setAvgSurOver6Months(String avgSurOver6Months) {
        this.avgSurOver6Months = avgSurOver6Months;
    }

    public String getMaxSurplusOverdraft() {
        return maxSurplusOverdraft;
    }

    public void setMaxSurplusOverdraft(String maxSurplusOverdraft) {
        this.maxSurplusOverdraft = maxSurplusOverdraft;
    }

    public String getPayAt() {
        return payAt;
    }

    public void setPayAt(String payAt) {
        this.payAt = payAt;
    }

    public String getPayed() {
        return payed;
    }

    public void setPayed(String payed) {
        this.payed = payed;
    }

    public String getLastPayedAt() {
        return lastPayedAt;
    }

    public void setLastPayedAt(String lastPayedAt) {
        this.lastPayedAt = lastPayedAt;
    }

    public String getNoPayedOver180() {
        return noPayedOver180;
    }

    public void setNoPayedOver180(String noPayedOver180) {
        this.noPayedOver180 = noPayedOver180;
    }

    public String getLast24Status() {
        return last24Status;
    }

    public void setLast24Status(String last24Status) {
        this.last24Status = last24Status;
    }

    public OverdraftRecordSummary getOverdraftRecordSummary() {
        return overdraftRecordSummary;
    }

    public void setOverdraftRecordSummary(OverdraftRecordSummary overdraftRecordSummary) {
        this.overdraftRecordSummary = overdraftRecordSummary;
    }

    /**
     * Calls equals on the literal, so a null accountCategory does not throw and falls to the else
     * branch. Example: accountCategory "人民币账户" gives "授信额度", while null, "" or any other text
     * gives "授信额度折合人民币". The match is exact, so surrounding spaces also lead to the else branch.
     */
    public String getAmountType() {
        if("人民币账户".equals(getAccountCategory())){
            setAmountType("授信额度");
        }else{
            setAmountType("授信额度折合人民币");
        }
        return amountType;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    /**
     * Uses the same test as getAmountType on the same literal, so for a given accountCategory both
     * labels always take the same branch.
     */
    public String getSharedAmountType() {
        if("人民币账户".equals(getAccountCategory())){
            setSharedAmountType("共享授信额度");
        }else{
            setSharedAmountType("共享授信额度折合人民币");
        }
        return sharedAmountType;
    }

    /**
     * Like setAmountType, whatever is set here is overwritten by the next getSharedAmountType
     * call.
     */
    public void setSharedAmountType(String sharedAmountType) {
        this.sharedAmountType = sharedAmountType;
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

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
