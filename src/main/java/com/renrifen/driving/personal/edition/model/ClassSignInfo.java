/*
 * Serializable record of one trainee enrolled in a class type, holding the enrollment id, the
 * trainee's real name and an avatar image address, each with a plain getter and setter.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 班型的报名学员。
 */
public class ClassSignInfo implements Serializable {
    private int id;//报名id
    private String realName;//学员姓名
    private String imageUrl;//学员头像

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
