/*
 * Carries a loan card's repayment and usage figures as ten strings, amounts and dates alike, so
 * nothing here parses, rounds or checks them. Each setter stores its argument and each getter
 * returns it, and a field left unset reads as null. The hand-written accessors carry the names
 * Lombok would generate, so Lombok adds none of its own for these fields.
 */
package com.velvora.app.crqs2.i.bean.three;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@Setter
@Getter
public class RepayInfoParent {
    /**
     * The statement end is kept twice, once as a date and once as a month. The two are set
     * separately and nothing here keeps them in step.
     */
    private String StateEndDate;
    private String StateEndMonth;
    /**
     * The shared limit and the used limit are separate strings with no relation enforced here, so
     * this class does not stop a used value from exceeding the shared one.
     */
    private String ShareCreditLimitAmount;
    private String UsedCreditLimitAmount;
    private String Latest6MonthUsedAvgAmount;
    private String UsedHighestAmount;
    /**
     * The scheduled and actual payment amounts are independent strings, so comparing them, for
     * example to spot a shortfall, means parsing both first.
     */
    private String ScheduledPaymentDate;
    private String ScheduledPaymentAmount;
    private String ActualPaymentAmount;
    private String RecentPayDate;

    public String getStateEndDate() {
        return StateEndDate;
    }

    public void setStateEndDate(String stateEndDate) {
        StateEndDate = stateEndDate;
    }

    public String getStateEndMonth() {
        return StateEndMonth;
    }

    public void setStateEndMonth(String stateEndMonth) {
        StateEndMonth = stateEndMonth;
    }

    public String getShareCreditLimitAmount() {
        return ShareCreditLimitAmount;
    }

    public void setShareCreditLimitAmount(String shareCreditLimitAmount) {
        ShareCreditLimitAmount = shareCreditLimitAmount;
    }

    public String getUsedCreditLimitAmount() {
        return UsedCreditLimitAmount;
    }

    public void setUsedCreditLimitAmount(String usedCreditLimitAmount) {
        UsedCreditLimitAmount = usedCreditLimitAmount;
    }

    public String getLatest6MonthUsedAvgAmount() {
        return Latest6MonthUsedAvgAmount;
    }

    public void setLatest6MonthUsedAvgAmount(String latest6MonthUsedAvgAmount) {
        Latest6MonthUsedAvgAmount = latest6MonthUsedAvgAmount;
    }

    public String getUsedHighestAmount() {
        return UsedHighestAmount;
    }

    public void setUsedHighestAmount(String usedHighestAmount) {
        UsedHighestAmount = usedHighestAmount;
    }

    public String getScheduledPaymentDate() {
        return ScheduledPaymentDate;
    }

    public void setScheduledPaymentDate(String scheduledPaymentDate) {
        ScheduledPaymentDate = scheduledPaymentDate;
    }

    public String getScheduledPaymentAmount() {
        return ScheduledPaymentAmount;
    }

    public void setScheduledPaymentAmount(String scheduledPaymentAmount) {
        ScheduledPaymentAmount = scheduledPaymentAmount;
    }

    public String getActualPaymentAmount() {
        return ActualPaymentAmount;
    }

    public void setActualPaymentAmount(String actualPaymentAmount) {
        ActualPaymentAmount = actualPaymentAmount;
    }

    public String getRecentPayDate() {
        return RecentPayDate;
    }

    public void setRecentPayDate(String recentPayDate) {
        RecentPayDate = recentPayDate;
    }
}
