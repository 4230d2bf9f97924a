/*
 * A ViewPager whose finger paging can be turned off. With mSlipping false, both touch hooks return
 * false before reaching ViewPager, so touches go to the page content. Pages can still be changed
 * from code.
 */
package com.renrifen.driving.personal.edition.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的 ViewPager：setSlipping(false) 后只能通过 setCurrentItem 换页。
 */
public class CustomViewPager extends ViewPager {

    /** 是否允许手指左右滑动换页 */
    private boolean mSlipping = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlipping(boolean slipping) {
        mSlipping = slipping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不能滑动时不拦截，触摸全部交给页面里的控件
        return mSlipping && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits before super, so ViewPager's drag handling never sees the event while
        // slipping is off.
        return mSlipping && super.onTouchEvent(ev);
    }
}
