/*
 * Holds one entry as three String fields, overdueMonth, overdueMonthsNum and amount, each with a
 * plain getter and setter and no conversion, so values return exactly as stored and unset ones
 * return as null.
 */
package com.seldetia.dspc.word.parser.entity;

public class OverdueRecord {
    private String overdueMonth;
    private String overdueMonthsNum;
    private String amount;

    public String getOverdueMonth() {
        return overdueMonth;
    }

    public void setOverdueMonth(String overdueMonth) {
        this.overdueMonth = overdueMonth;
    }

    public String getOverdueMonthsNum() {
        return overdueMonthsNum;
    }

    public void setOverdueMonthsNum(String overdueMonthsNum) {
        this.overdueMonthsNum = overdueMonthsNum;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
