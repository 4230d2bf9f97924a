/*
 * Serializable bean for one released training entry; all its fields are Strings or ints, so the
 * whole object serializes. Accessors pass values through unchanged.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

public class ReleasedTrainingListInfo implements Serializable {

    private String coachImageUrl;//教练的头像
    private int id;//训练的id
    /**
     * A preformatted string; no Date parsing happens here.
     */
    private String dateStr;//发布的训练时间
    private String trainingFieldName;//教练场名字
    private int trainingFieldNumber;//接单的数量
    private String serveTime;//从什么时间开始服务

    /**
     * An int with no constants defined here; callers have to agree on its values.
     */
    private int status;//订单的状态
    public String getCoachImageUrl() {
        return coachImageUrl;
    }

    public void setCoachImageUrl(String coachImageUrl) {
        this.coachImageUrl = coachImageUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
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

    public String getServeTime() {
        return serveTime;
    }

    public void setServeTime(String serveTime) {
        this.serveTime = serveTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
