/*
 * Serializable coach profile used both in memory and as a row of a local table whose columns match
 * the field names. Everything is plain getter and setter access with no checks or derived values,
 * so renaming a field changes the matching column name too.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 教练信息，也存在 CoachInfo 表里（列名即字段名）。
 */
public class CoachInfo implements Serializable {
    private int id;//教练id
    private String username;//用户名
    private String realName;//教练姓名
    private String tel;//电话
    private String imageUrl;//头像
    private String promotionCode;//推广码
    private int experienceYears;//驾龄
    /**
     * Price is text here, while other models keep money as double, so any arithmetic needs a parse
     * first, and that parse fails on non-numeric text.
     */
    private String price;//价格
    private float ranking;//评分
    /**
     * Held as a String, unlike the int id fields, so comparing it with an int district id needs a
     * conversion.
     */
    private String workDistrict;//工作区县id
    private int trainingFieldId;//训练场id
    /**
     * A text address with no district id beside it, unlike OrderInfo, which pairs rendezvous with
     * distinctId.
     */
    private String homeAddress;//接送地址

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public int getExperienceYears() {
        return experienceYears;
    }

    public void setExperienceYears(int experienceYears) {
        this.experienceYears = experienceYears;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public float getRanking() {
        return ranking;
    }

    public void setRanking(float ranking) {
        this.ranking = ranking;
    }

    public String getWorkDistrict() {
        return workDistrict;
    }

    public void setWorkDistrict(String workDistrict) {
        this.workDistrict = workDistrict;
    }

    public int getTrainingFieldId() {
        return trainingFieldId;
    }

    public void setTrainingFieldId(int trainingFieldId) {
        this.trainingFieldId = trainingFieldId;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }
}
