/*
 * A holder for a subject's id, name and price.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 科目及价格。
 */
public class SubjectInfo {
    private int id;//科目id
    private String name;//科目名称
    /**
     * The price is a float, so the setter accepts a fractional price without rounding it.
     */
    private float price;//价格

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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
