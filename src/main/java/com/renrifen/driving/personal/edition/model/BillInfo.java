/*
 * Serializable bill record whose fields are set and read only through getters and setters, with no
 * logic of its own. Two fields hold raw JSON strings rather than parsed objects, so any reader
 * must parse paymethod and reservation2 itself before use. The amount is a double, so sums of
 * amounts can carry binary rounding.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 账单信息。paymethod 和 reservation2 是服务器给的 JSON 文本。
 */
public class BillInfo implements Serializable {
    private int id;//账单对应的订单id
    private int billType;//账单类型
    private int reservationType;//预约类型
    private double amount;//金额
    private String payTime;//支付时间
    /**
     * Parsing is left to the caller, and a null or malformed string is stored exactly as given.
     */
    private String paymethod;//支付方式（JSON 文本）
    private String reservation2;//预约信息（JSON 文本）
    private String name;//科目名称

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public int getReservationType() {
        return reservationType;
    }

    public void setReservationType(int reservationType) {
        this.reservationType = reservationType;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public String getReservation2() {
        return reservation2;
    }

    public void setReservation2(String reservation2) {
        this.reservation2 = reservation2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
