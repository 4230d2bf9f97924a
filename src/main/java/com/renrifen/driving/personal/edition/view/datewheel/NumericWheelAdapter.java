/*
 * Maps an index to the decimal text of minValue + index over a closed integer range. The count is
 * clamped at 0, so a max below the min gives an empty adapter.
 */
package com.renrifen.driving.personal.edition.view.datewheel;

/**
 * 连续整数的滚轮适配器：minValue..maxValue（含两端），第 i 项是 minValue + i。
 */
public class NumericWheelAdapter {

    private int mMinValue;
    private int mMaxValue;
    private int mMaxLength;

    /**
     * @param maxLength 每项文字最多的字符数，滚轮按它留出宽度
     */
    public NumericWheelAdapter(int minValue, int maxValue, int maxLength) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mMaxLength = maxLength;
    }

    public int getItemsCount() {
        return Math.max(0, mMaxValue - mMinValue + 1);
    }

    /** 下标越界时返回 null */
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Example: the range 1..12 has 12 items; getItem(0) is "1" and getItem(11) is "12".
        return String.valueOf(mMinValue + index);
    }

    public int getMaximumLength() {
        return mMaxLength;
    }
}
