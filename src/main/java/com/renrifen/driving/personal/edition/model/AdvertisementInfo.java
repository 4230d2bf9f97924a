/*
 * Mutable bean for one home-page advertisement: its id, display name, image address and a status
 * string, each read and written through a plain getter and setter pair.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 首页广告，status 为 "H" 的不显示。
 */
public class AdvertisementInfo {
    private int id;//广告id
    private String name;//广告名称
    private String photoURL;//广告图片
    /**
     * The status is stored as a String rather than a flag, so no setter limits which codes can
     * appear.
     */
    private String status;//状态

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
