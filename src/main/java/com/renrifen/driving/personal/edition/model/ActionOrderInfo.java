/*
 * Data holder for one activity order: the order's identifiers, status, amounts and contact fields,
 * the ActionInfo it belongs to and its list of ActionBillInfo records. There is no logic. Getters
 * return the stored references themselves, so changing a returned list or ActionInfo changes this
 * order. Serializing the order also serializes the nested ActionInfo, every bill in the list and
 * the list object itself, so all of them must be Serializable or writing the order fails.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;
import java.util.List;

/**
 * 活动订单详情。
 */
public class ActionOrderInfo implements Serializable {
    /**
     * The numeric id of the order; orderNo holds a separate string order number.
     */
    private int id;//订单id
    private String orderNo;//订单号
    private String tradeNo;//交易号
    private int status;//订单状态，8 为未付款
    private String createdTime;//报名时间
    private int count;//报名人数
    /**
     * The amount due and the amount paid are separate fields, and nothing here keeps them
     * consistent or checks that payAmount is at most amount.
     */
    private float amount;//应付总额
    /**
     * A float, so values such as 0.1 are only approximate; round when comparing or displaying.
     */
    private float payAmount;//实付金额
    private String contactName;//联系人
    private String contactTel;//联系电话
    /**
     * The field and its accessors share this spelling, so any code that maps data onto fields by
     * name has to use it as written.
     */
    private String contactProviceName;//联系人省份
    private String contactCityName;//联系人城市
    private String contactDistrictName;//联系人区县
    private String contactPlace;//详细地址
    private String remark;//备注
    /**
     * The nested activity; it is null unless set.
     */
    private ActionInfo activity;//所报活动
    /**
     * Null unless set; code that reads it should allow for null as well as an empty list.
     */
    private List<ActionBillInfo> billList;//支付记录

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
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

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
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

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getContactProviceName() {
        return contactProviceName;
    }

    public void setContactProviceName(String contactProviceName) {
        this.contactProviceName = contactProviceName;
    }

    public String getContactCityName() {
        return contactCityName;
    }

    public void setContactCityName(String contactCityName) {
        this.contactCityName = contactCityName;
    }

    public String getContactDistrictName() {
        return contactDistrictName;
    }

    public void setContactDistrictName(String contactDistrictName) {
        this.contactDistrictName = contactDistrictName;
    }

    public String getContactPlace() {
        return contactPlace;
    }

    public void setContactPlace(String contactPlace) {
        this.contactPlace = contactPlace;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ActionInfo getActivity() {
        return activity;
    }

    public void setActivity(ActionInfo activity) {
        this.activity = activity;
    }

    /**
     * Returns the stored list, not a copy, so a caller's changes show up in this order.
     */
    public List<ActionBillInfo> getBillList() {
        return billList;
    }

    public void setBillList(List<ActionBillInfo> billList) {
        this.billList = billList;
    }
}
