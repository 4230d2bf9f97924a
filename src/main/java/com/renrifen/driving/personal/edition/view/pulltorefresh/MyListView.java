/*
 * A plain ListView subclass with only the two standard constructors; PullToRefreshListView creates
 * it as the scrolling view that holds the rows and the pull header.
 */
package com.renrifen.driving.personal.edition.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullToRefreshListView 里真正显示数据的 ListView（可刷新的视图）。
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
