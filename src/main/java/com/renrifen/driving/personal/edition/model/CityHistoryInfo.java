/*
 * Bean for one previously chosen city, keeping its id and name. Equal ids are not merged here, so
 * duplicates depend on the callers.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 选择过的城市，存在 CityHistoryInfo 表里。
 */
public class CityHistoryInfo {
    private int id;//城市id
    private String name;//城市名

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
