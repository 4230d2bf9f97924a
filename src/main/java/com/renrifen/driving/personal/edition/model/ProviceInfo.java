/*
 * Province row with an id and a name, at the top of the region chain that CityInfo and
 * DistrictInfo point to by provinceId.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 省份，存在 ProviceInfo 表里（列名即字段名）。
 */
public class ProviceInfo {
    private int id;//省份id
    private String name;//省份名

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
}
