/*
 * Links a paid installment to a MortgageInfo by its id.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 报名已缴的分期费用。
 */
public class PaidFeeInfo {
    private int feeId;//对应的分期id

    public int getFeeId() {
        return feeId;
    }

    public void setFeeId(int feeId) {
        this.feeId = feeId;
    }
}
