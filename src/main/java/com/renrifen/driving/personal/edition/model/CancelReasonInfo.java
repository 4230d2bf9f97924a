/*
 * Cancel reason with an id and its text.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 取消预约的原因。
 */
public class CancelReasonInfo {
    private int id;//原因id
    private String value;//原因内容

    public CancelReasonInfo() {
    }

    /**
     * Sets only the text and leaves id at its default 0, so reasons built this way cannot be told
     * apart by id.
     */
    public CancelReasonInfo(String value) {
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
