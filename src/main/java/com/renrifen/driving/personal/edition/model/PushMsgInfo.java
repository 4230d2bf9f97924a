/*
 * A received push message stored as a local table row, with the message type, a related id,
 * display texts, the time it arrived, the owner's phone and a read flag. The related id can mean
 * an order, a plan or an enrollment, so code reading it needs the type to know which one it is.
 * All values are plain fields with no logic.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 推送消息，存在 PushMsgInfo 表里（列名即字段名，_id 为主键）。
 */
public class PushMsgInfo {
    private int _id;//主键
    private int type;//消息类型
    private int reservationId;//关联的订单、计划或报名id
    private String msg;//消息内容
    private String subname;//科目名称
    private String time;//时间
    private String name;//名称
    /**
     * The fee is kept as text, so it shows as sent and needs parsing before any sum.
     */
    private String amount;//费用
    private String noticeTime;//收到的时间
    private String userTel;//所属用户电话
    /**
     * Defaults to false, so a new message is unread until setRead(true) is called.
     */
    private boolean isRead;//是否已读

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReservationId() {
        return reservationId;
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
