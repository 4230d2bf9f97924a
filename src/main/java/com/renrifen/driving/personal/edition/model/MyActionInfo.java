/*
 * Serializable order for an activity, with its trade number, status, people count, amount due,
 * amount paid, and the activity itself as a nested ActionInfo. Amounts are float here, while
 * BillInfo and OrderInfo use double, so a value like 0.1 is held as about 0.100000001.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 我的活动订单（列表项）。
 */
public class MyActionInfo implements Serializable {
    private int id;//订单id
    private String tradeNo;//交易号
    private int status;//订单状态
    private int count;//报名人数
    private float amount;//应付金额
    private float payAmount;//实付金额
    /**
     * The nested object is held by reference. Serializing this order also serializes it, which
     * requires ActionInfo to be Serializable.
     */
    private ActionInfo activity;//所报活动

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
    }

    public ActionInfo getActivity() {
        return activity;
    }

    public void setActivity(ActionInfo activity) {
        this.activity = activity;
    }
}
