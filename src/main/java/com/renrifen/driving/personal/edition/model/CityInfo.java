/*
 * Serializable city row holding its own id and name plus both the id and the name of its province,
 * so a city can be shown with its province without a second lookup.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 城市，存在 CityInfo 表里（列名即字段名）。
 */
public class CityInfo implements Serializable {
    private int id;//城市id
    private String name;//城市名
    private int provinceId;//所属省份id
    /**
     * Stored beside provinceId with nothing keeping the two in step, so setting one does not
     * update the other.
     */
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
