/*
 * A WheelView that takes its item count and item texts from a NumericWheelAdapter once one is set.
 * Until then each override falls through to WheelView. setAdapter calls onDataChanged so the wheel
 * picks up the new data.
 */
package com.renrifen.driving.personal.edition.view.datewheel;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.renrifen.driving.personal.edition.view.wheel.widget.WheelView;

/**
 * 时间滚轮：用 NumericWheelAdapter 的数字作为各项，滚动、绘制、循环与 WheelView 相同。
 */
public class StrArrayWheelView extends WheelView {

    private NumericWheelAdapter mNumericAdapter;

    public StrArrayWheelView(Context context) {
        super(context);
    }

    public StrArrayWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        mNumericAdapter = adapter;
        onDataChanged();
    }

    @Override
    protected int getItemsCount() {
        return mNumericAdapter != null ? mNumericAdapter.getItemsCount() : super.getItemsCount();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return mNumericAdapter != null ? mNumericAdapter.getItem(index) : super.getItemText(index);
    }

    @Override
    protected float getMaxTextWidth(Paint paint) {
        float width = super.getMaxTextWidth(paint);
        if (mNumericAdapter != null) {
            // Reserves getMaximumLength widths of the digit "0" and keeps whichever is larger,
            // that or WheelView's own width. For example, maxLength 4 reserves four digit widths.
            width = Math.max(width, paint.measureText("0") * mNumericAdapter.getMaximumLength());
        }
        return width;
    }
}
