/*
 * Summarises shared credit and debt in nine string fields: institution counts, account count,
 * credit limits, balance and usage. Values are stored exactly as set, so counts and amounts arrive
 * as text and must be parsed before any arithmetic, and an unset field reads as null. The
 * accessors are written out by hand with the names Lombok would produce, so Lombok generates none
 * for these fields.
 */
package com.velvora.app.crqs2.i.bean.three;

import lombok.Getter;
import lombok.Setter;

/**
 * 共享信息与负债概要信息 - 汇总
 */
@SuppressWarnings("serial")
@Setter
@Getter
public class ShareAndDebtSum {

    /**
     * The two institution counts are stored separately and nothing here ties one to the other.
     */
    private String FinanceCorpCount;		//有未结清/未销户信息的金融机构数
    private String FinanceOrgCount;			//有未结清/未销户信息的金融机构总家数
    private String AccountCount;			//账户数
    private String CreditLimit;				//授信总额
    /**
     * The per-institution maximum and minimum limits are not checked against each other or against
     * the total in CreditLimit. A caller parsing them should not assume the minimum is at most the
     * maximum.
     */
    private String MaxCreditLimitPerOrg; 	//单家机构最高授信额度
    private String MinCreditLimitPerOrg; 	//单家机构最低授信额度
    private String Balance;					//余额
    private String UsedCreditLimit;			//已用额度
    private String Latest6MonthUsedAvgAmount;		//最近6个月平均使用额度

    public String getFinanceCorpCount() {
        return FinanceCorpCount;
    }

    public void setFinanceCorpCount(String financeCorpCount) {
        FinanceCorpCount = financeCorpCount;
    }

    public String getFinanceOrgCount() {
        return FinanceOrgCount;
    }

    public void setFinanceOrgCount(String financeOrgCount) {
        FinanceOrgCount = financeOrgCount;
    }

    public String getAccountCount() {
        return AccountCount;
    }

    public void setAccountCount(String accountCount) {
        AccountCount = accountCount;
    }

    public String getCreditLimit() {
        return CreditLimit;
    }

    public void setCreditLimit(String creditLimit) {
        CreditLimit = creditLimit;
    }

    public String getMaxCreditLimitPerOrg() {
        return MaxCreditLimitPerOrg;
    }

    public void setMaxCreditLimitPerOrg(String maxCreditLimitPerOrg) {
        MaxCreditLimitPerOrg = maxCreditLimitPerOrg;
    }

    public String getMinCreditLimitPerOrg() {
        return MinCreditLimitPerOrg;
    }

    public void setMinCreditLimitPerOrg(String minCreditLimitPerOrg) {
        MinCreditLimitPerOrg = minCreditLimitPerOrg;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getUsedCreditLimit() {
        return UsedCreditLimit;
    }

    public void setUsedCreditLimit(String usedCreditLimit) {
        UsedCreditLimit = usedCreditLimit;
    }

    public String getLatest6MonthUsedAvgAmount() {
        return Latest6MonthUsedAvgAmount;
    }

    public void setLatest6MonthUsedAvgAmount(String latest6MonthUsedAvgAmount) {
        Latest6MonthUsedAvgAmount = latest6MonthUsedAvgAmount;
    }
}
