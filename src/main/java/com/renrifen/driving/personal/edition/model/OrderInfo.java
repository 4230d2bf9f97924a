/*
 * Serializable practice-car booking order holding the date and hour range, subject, pickup place
 * and district, training field, price and total, status, trade number, and the coach as a raw JSON
 * string that callers parse themselves. No field is derived from another, so amount is not
 * computed from price and the hours. A caller that changes one of these keeps the others in step
 * itself.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 练车预约订单。coach 是服务器给的教练 JSON 文本。
 */
public class OrderInfo implements Serializable {
    private int id;//订单id
    private int status;//订单状态
    /**
     * Only 0 is given a meaning here; other values pass through unchecked.
     */
    private int type;//订单类型，0 为一对一
    /**
     * The subject id is text while the other ids are int, so compare it with equals, not ==.
     */
    private String subject;//科目id
    private String subjectName;//科目名称
    private String trainDate;//练车日期
    /**
     * Hours are strings, so without parsing, "9" sorts after "10" when compared as text.
     */
    private String startHour;//开始时间
    private String endHour;//结束时间
    private double price;//单价
    /**
     * Set independently of price; for example, price 120.0 and amount 240.0 are stored as given,
     * with no check that they fit together.
     */
    private double amount;//总价
    private String rendezvous;//接送地点
    private int distinctId;//接送区县id
    private int trainingFieldId;//训练场id
    private String coach;//教练信息（JSON 文本）
    /**
     * Null until a trade number is set.
     */
    private String tradeNo;//交易号

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTrainDate() {
        return trainDate;
    }

    public void setTrainDate(String trainDate) {
        this.trainDate = trainDate;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getRendezvous() {
        return rendezvous;
    }

    public void setRendezvous(String rendezvous) {
        this.rendezvous = rendezvous;
    }

    public int getDistinctId() {
        return distinctId;
    }

    public void setDistinctId(int distinctId) {
        this.distinctId = distinctId;
    }

    public int getTrainingFieldId() {
        return trainingFieldId;
    }

    public void setTrainingFieldId(int trainingFieldId) {
        this.trainingFieldId = trainingFieldId;
    }

    public String getCoach() {
        return coach;
    }

    public void setCoach(String coach) {
        this.coach = coach;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
