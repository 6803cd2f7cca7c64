/*
 * Holds twelve String figures laid out as three parallel groups of four, one group under each of
 * the loan, crdCard and qcCard prefixes, and every field has a plain getter and setter. In each
 * group the last three fields end in Month, MaxAmount and MaxMonths, while the first field is
 * loanNum for the loan group but ends in Accounts for the other two. No method reads another field
 * or converts text, so values come back exactly as set and unset ones come back as null.
 */
package com.seldetia.dspc.word.parser.entity;

public class OverDueInfoCollection {
    /**
     * The groups are parallel by name only, with no shared type for one group, so code that walks
     * all three must map each prefix to its four accessors by hand.
     */
    private String loanNum;
    private String loanMonth;
    private String loanMaxAmount;
    private String loanMaxMonths;
    private String crdCardAccounts;
    private String crdCardMonth;
    private String crdCardMaxAmount;
    private String crdCardMaxMonths;
    /**
     * The qcCard fields are set independently of the crdCard ones; nothing here ties the groups
     * together or sums across them.
     */
    private String qcCardAccounts;
    private String qcCardMonth;
    private String qcCardMaxAmount;
    private String qcCardMaxMonths;

    public String getLoanNum() {
        return loanNum;
    }

    public void setLoanNum(String loanNum) {
        this.loanNum = loanNum;
    }

    public String getLoanMonth() {
        return loanMonth;
    }

    public void setLoanMonth(String loanMonth) {
        this.loanMonth = loanMonth;
    }

    public String getLoanMaxAmount() {
        return loanMaxAmount;
    }

    public void setLoanMaxAmount(String loanMaxAmount) {
        this.loanMaxAmount = loanMaxAmount;
    }

    public String getLoanMaxMonths() {
        return loanMaxMonths;
    }

    public void setLoanMaxMonths(String loanMaxMonths) {
        this.loanMaxMonths = loanMaxMonths;
    }

    public String getCrdCardAccounts() {
        return crdCardAccounts;
    }

    public void setCrdCardAccounts(String crdCardAccounts) {
        this.crdCardAccounts = crdCardAccounts;
    }

    public String getCrdCardMonth() {
        return crdCardMonth;
    }

    public void setCrdCardMonth(String crdCardMonth) {
        this.crdCardMonth = crdCardMonth;
    }

    public String getCrdCardMaxAmount() {
        return crdCardMaxAmount;
    }

    public void setCrdCardMaxAmount(String crdCardMaxAmount) {
        this.crdCardMaxAmount = crdCardMaxAmount;
    }

    public String getCrdCardMaxMonths() {
        return crdCardMaxMonths;
    }

    public void setCrdCardMaxMonths(String crdCardMaxMonths) {
        this.crdCardMaxMonths = crdCardMaxMonths;
    }

    public String getQcCardAccounts() {
        return qcCardAccounts;
    }

    public void setQcCardAccounts(String qcCardAccounts) {
        this.qcCardAccounts = qcCardAccounts;
    }

    public String getQcCardMonth() {
        return qcCardMonth;
    }

    public void setQcCardMonth(String qcCardMonth) {
        this.qcCardMonth = qcCardMonth;
    }

    public String getQcCardMaxAmount() {
        return qcCardMaxAmount;
    }

    public void setQcCardMaxAmount(String qcCardMaxAmount) {
        this.qcCardMaxAmount = qcCardMaxAmount;
    }

    public String getQcCardMaxMonths() {
        return qcCardMaxMonths;
    }

    public void setQcCardMaxMonths(String qcCardMaxMonths) {
        this.qcCardMaxMonths = qcCardMaxMonths;
    }
}
