/*
 * District as the server sends it, linked upward only by cityId. Unlike DistrictInfo, it holds no
 * city or province names and is not Serializable.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 服务器下发的区县（入库前）。
 */
public class DistrictTempInfo {
    private int id;//区县id
    private String name;//区县名
    private int cityId;//所属城市id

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

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
}
