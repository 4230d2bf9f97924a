/*
 * Serializable contact entered for an activity sign-up: a name, a phone, a three-level region
 * given as province, city and district ids, and a free-text address. The three ids are independent
 * ints, so nothing here checks that the city lies in the province or that the district lies in the
 * city.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 活动报名的联系人。
 */
public class ContactInfo implements Serializable {
    private String contactName;//联系人
    /**
     * The phone is text with no format check, so leading zeros or a plus sign are kept as entered.
     */
    private String contactTel;//联系电话
    private int contactProvice;//省份id
    private int contactCity;//城市id
    private int contactDistrict;//区县id
    private String contactPlace;//详细地址

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public int getContactProvice() {
        return contactProvice;
    }

    public void setContactProvice(int contactProvice) {
        this.contactProvice = contactProvice;
    }

    public int getContactCity() {
        return contactCity;
    }

    public void setContactCity(int contactCity) {
        this.contactCity = contactCity;
    }

    public int getContactDistrict() {
        return contactDistrict;
    }

    public void setContactDistrict(int contactDistrict) {
        this.contactDistrict = contactDistrict;
    }

    public String getContactPlace() {
        return contactPlace;
    }

    public void setContactPlace(String contactPlace) {
        this.contactPlace = contactPlace;
    }
}
