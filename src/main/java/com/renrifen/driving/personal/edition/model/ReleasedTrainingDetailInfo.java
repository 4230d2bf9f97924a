/*
 * A data holder for a published practice booking: date and time strings, the field name and count,
 * a total, and the coaches who were notified.
 */
package com.renrifen.driving.personal.edition.model;

import java.util.List;

/**
 * 发布的练车详情。
 */
public class ReleasedTrainingDetailInfo {
    /**
     * Both the date and the service time are kept as text; nothing here parses them or checks that
     * they agree.
     */
    private String dateStr;//练车日期
    private String serveTime;//服务时间
    private String trainingFieldName;//训练场名字
    private int trainingFieldNumber;//场地数量
    /**
     * The total is a double and is stored as given; nothing here derives it from the field count.
     */
    private double orderAmount;//合计金额
    private List<CoachInfo> coachList;//通知的教练

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getServeTime() {
        return serveTime;
    }

    public void setServeTime(String serveTime) {
        this.serveTime = serveTime;
    }

    public String getTrainingFieldName() {
        return trainingFieldName;
    }

    public void setTrainingFieldName(String trainingFieldName) {
        this.trainingFieldName = trainingFieldName;
    }

    public int getTrainingFieldNumber() {
        return trainingFieldNumber;
    }

    public void setTrainingFieldNumber(int trainingFieldNumber) {
        this.trainingFieldNumber = trainingFieldNumber;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public List<CoachInfo> getCoachList() {
        return coachList;
    }

    /**
     * The list reference itself is stored, so any later change the caller makes to that list shows
     * through this object.
     */
    public void setCoachList(List<CoachInfo> coachList) {
        this.coachList = coachList;
    }
}
