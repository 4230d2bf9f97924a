/*
 * District name with a checked flag, used as an item in a filter list.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 训练场筛选用的区县项。
 */
public class FilterDistrictInfo {
    private String district;//区县名
    private boolean isChecked;//是否选中

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The flag starts false, so a new item stays unchecked until this is called.
     */
    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }
}
