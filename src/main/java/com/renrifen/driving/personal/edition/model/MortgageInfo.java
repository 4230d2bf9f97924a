/*
 * Serializable installment of a class type's fee, holding its id, its position in the schedule and
 * its amount. ClassInfo keeps a list of these, and PaidFeeInfo refers to them by id.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 班型的分期费用。
 */
public class MortgageInfo implements Serializable {
    private int id;//分期id
    private int order;//第几期
    private double amount;//本期金额

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
