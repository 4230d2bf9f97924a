/*
 * Serializable district row carrying its own id and name plus the id and name of both its city and
 * its province, so one object is enough to show the full region path. Each id and name pair is set
 * separately, and nothing keeps the pairs matched.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 区县，存在 DistrictInfo 表里（列名即字段名）。
 */
public class DistrictInfo implements Serializable {
    private int id;//区县id
    private String name;//区县名
    private int cityId;//所属城市id
    private String cityName;//所属城市名
    /**
     * The province is stored directly rather than reached through cityId.
     */
    private int provinceId;//所属省份id
    private String provinceName;//所属省份名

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

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
