/*
 * Data holder for one activity, with plain getters and setters and no logic or validation.
 * Implementing Serializable lets an instance travel whole inside an Intent or Bundle extra. Java
 * serialization writes the nested CityInfo too, so that class must also be Serializable or writing
 * the object fails.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 活动信息（活动列表、活动详情、报名和评价页共用）。
 */
public class ActionInfo implements Serializable {
    private int id;//活动id
    private String title;//活动标题
    private String photoURL;//活动图片
    /**
     * A binary float, so decimal prices are stored only approximately.
     */
    private float amount;//单价
    private String startTime;//开始时间
    private String endTime;//结束时间
    private String activityPlace;//活动地点
    private int count;//评价数量
    /**
     * Serialized together with this object; it is null unless set.
     */
    private CityInfo cityInfo;//活动所在城市

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getActivityPlace() {
        return activityPlace;
    }

    public void setActivityPlace(String activityPlace) {
        this.activityPlace = activityPlace;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public CityInfo getCityInfo() {
        return cityInfo;
    }

    public void setCityInfo(CityInfo cityInfo) {
        this.cityInfo = cityInfo;
    }
}
