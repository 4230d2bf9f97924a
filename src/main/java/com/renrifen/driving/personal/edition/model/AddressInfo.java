/*
 * Plain bean pairing a used pickup address text with the id of its district. Neither setter checks
 * or normalizes its value.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 用过的接送地址，存在 AddressInfo 表里（列名即字段名）。
 */
public class AddressInfo {
    private String address;//地址
    private int addressId;//地址所在区县id

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }
}
