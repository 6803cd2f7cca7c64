/*
 * Groups three OverdueSum objects: one for loans, one for loan cards and one for standard loan
 * cards. Each plain setter stores its argument and each getter returns that same reference.
 */
package com.velvora.app.crqs2.i.bean.three;

import com.velvora.app.crqs2.i.bean.four.OverdueSum;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@Setter
@Getter
public class OverdueSummary {
    /**
     * These fields have no access modifier, so classes in this package can read or replace them
     * without going through the accessors.
     */
    OverdueSum loanSum;
    OverdueSum loancardSum;
    OverdueSum standardLoancardSum;

    public OverdueSum getLoanSum() {
        return loanSum;
    }

    public void setLoanSum(OverdueSum loanSum) {
        this.loanSum = loanSum;
    }

    public OverdueSum getLoancardSum() {
        return loancardSum;
    }

    public void setLoancardSum(OverdueSum loancardSum) {
        this.loancardSum = loancardSum;
    }

    public OverdueSum getStandardLoancardSum() {
        return standardLoancardSum;
    }

    public void setStandardLoancardSum(OverdueSum standardLoancardSum) {
        this.standardLoancardSum = standardLoancardSum;
    }

}
