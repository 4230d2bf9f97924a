/*
 * A Scroller that ignores any requested duration: both startScroll overloads call the
 * five-argument super method with DURATION, 300 ms.
 */
package com.renrifen.driving.personal.edition.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller。通过反射替换 ViewPager 的私有字段 mScroller 后，
 * setCurrentItem 的翻页动画不论跨几页都用同一时长。
 */
public class FixedSpeedScroller extends Scroller {

    /** 翻页动画时长，毫秒 */
    private static final int DURATION = 300;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is discarded here, so near and far page changes take
        // equally long.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
