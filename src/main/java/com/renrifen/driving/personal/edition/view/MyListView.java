/*
 * Measures with an AT_MOST height spec of a very large size, so ListView reports the total height
 * of all its rows. The width spec is kept as given.
 */
package com.renrifen.driving.personal.edition.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：测量时展开全部条目，不再自己滚动。
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST + 极大高度：ListView 会把所有行的高度加起来
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by 2 keeps the size inside the 30 bits MeasureSpec leaves beside the mode
        // bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
