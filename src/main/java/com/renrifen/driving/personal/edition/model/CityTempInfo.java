/*
 * City as received from the server. Unlike CityInfo, it carries the province id only, with no
 * province name and no serialization support.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 服务器下发的城市（入库前）。
 */
public class CityTempInfo {
    private int id;//城市id
    private String name;//城市名
    private int provinceId;//所属省份id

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
}
