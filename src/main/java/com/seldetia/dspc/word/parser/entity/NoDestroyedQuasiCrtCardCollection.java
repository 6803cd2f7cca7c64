/*
 * Holds one set of aggregate figures as eight String fields with plain getter and setter pairs. It
 * shares its first six field names with NoDestroyedCrtCardCollection but ends with surplusAmount
 * and avg6monthOverdraft instead of usedAmount and avg6monthPay. Nothing converts or checks the
 * values, so unset fields read back as null, and any arithmetic on them needs the caller to parse
 * the text first.
 */
package com.seldetia.dspc.word.parser.entity;

public class NoDestroyedQuasiCrtCardCollection {
    private String companys;
    private String organizations;
    private String accounts;
    private String amount;
    private String maxAmount;
    private String leastAmount;
    /**
     * The two collection classes have no common parent type, so code that handles both must treat
     * each one separately.
     */
    private String surplusAmount;
    private String avg6monthOverdraft;

    public String getCompanys() {
        return companys;
    }

    public void setCompanys(String companys) {
        this.companys = companys;
    }

    public String getOrganizations() {
        return organizations;
    }

    public void setOrganizations(String organizations) {
        this.organizations = organizations;
    }

    public String getAccounts() {
        return accounts;
    }

    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getLeastAmount() {
        return leastAmount;
    }

    public void setLeastAmount(String leastAmount) {
        this.leastAmount = leastAmount;
    }

    public String getSurplusAmount() {
        return surplusAmount;
    }

    public void setSurplusAmount(String surplusAmount) {
        this.surplusAmount = surplusAmount;
    }

    public String getAvg6monthOverdraft() {
        return avg6monthOverdraft;
    }

    public void setAvg6monthOverdraft(String avg6monthOverdraft) {
        this.avg6monthOverdraft = avg6monthOverdraft;
    }
}
