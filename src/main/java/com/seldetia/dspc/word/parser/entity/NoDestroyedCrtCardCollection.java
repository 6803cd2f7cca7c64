/*
 * Holds one set of aggregate figures as eight String fields, each exposed through a plain getter
 * and setter pair with no validation, parsing or defaulting. Values are stored exactly as
 * supplied, so an unset field reads back as null, and numeric-looking text such as amounts or
 * averages must be parsed by whoever reads it.
 */
package com.seldetia.dspc.word.parser.entity;

public class NoDestroyedCrtCardCollection {
    private String companys;
    private String organizations;
    private String accounts;
    /**
     * The amount fields are independent; nothing here checks that usedAmount, leastAmount and
     * maxAmount relate to amount in any way.
     */
    private String amount;
    private String maxAmount;
    private String leastAmount;
    private String usedAmount;
    private String avg6monthPay;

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

    public String getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(String usedAmount) {
        this.usedAmount = usedAmount;
    }

    public String getAvg6monthPay() {
        return avg6monthPay;
    }

    public void setAvg6monthPay(String avg6monthPay) {
        this.avg6monthPay = avg6monthPay;
    }
}
