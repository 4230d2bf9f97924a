/*
 * Keeps the array it is given, not a copy, and serves WheelView its length and each element's
 * toString() text; a null array counts as empty.
 */
package com.renrifen.driving.personal.edition.view.wheel.widget.adapters;

import android.content.Context;

/**
 * 数组数据的滚轮适配器，每项显示 toString() 的文字。
 */
public class ArrayWheelAdapter<T> {

    private T[] mItems;

    public ArrayWheelAdapter(T[] items) {
        mItems = items;
    }

    /** 文字由 WheelView 自己画，context 不需要保存 */
    public ArrayWheelAdapter(Context context, T[] items) {
        this(items);
    }

    public int getItemsCount() {
        return mItems != null ? mItems.length : 0;
    }

    /** 下标越界或该项为 null 时返回 null */
    public CharSequence getItemText(int index) {
        // Out-of-range indexes and null elements give null, which WheelView skips.
        if (index < 0 || index >= getItemsCount() || mItems[index] == null) {
            return null;
        }
        return mItems[index].toString();
    }
}
