/*
 * A ViewPager that pages itself on a timer. startAutoScroll posts mScrollTask; each tick turns one
 * page through scrollOnce unless a finger is down, then reposts itself after mInterval ms.
 * scrollOnce picks the neighbour in mDirection and wraps at either end when cycling. It stretches
 * the animation through a DurationScroller swapped in by reflection for ViewPager's private
 * mScroller. dispatchTouchEvent tracks fingers to pause paging, and detaching and reattaching the
 * window removes and reposts the task.
 */
package com.renrifen.driving.personal.edition.view.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的 ViewPager（首页广告）：startAutoScroll 后每隔 interval 毫秒翻一页，
 * 到最后一页后回到第一页（cycle）。手指按住时暂停，离开窗口时停止。
 */
public class AutoLoopViewPager extends ViewPager {

    /** 方向：向前（上一页）翻 */
    private static final int LEFT = 0;
    /** 方向：向后（下一页）翻 */
    private static final int RIGHT = 1;

    private static final long DEFAULT_INTERVAL = 3000;

    private long mInterval = DEFAULT_INTERVAL;
    private int mDirection = RIGHT;
    private boolean mCycle = true;
    private boolean mBorderAnimation = true;
    private boolean mBoundaryCaching;
    private double mAutoScrollFactor = 1.0;

    private boolean mAutoScroll;
    private boolean mTouching;
    private DurationScroller mScroller;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // Once mAutoScroll is false the task stops reposting itself.
            if (!mAutoScroll) {
                return;
            }
            // While touched, this tick turns no page, but the task still reposts, so paging
            // resumes on a later tick after release.
            if (!mTouching) {
                scrollOnce();
            }
            postDelayed(this, mInterval);
        }
    };

    public AutoLoopViewPager(Context context) {
        super(context);
        initScroller();
    }

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /** 换成可调时长的 Scroller（ViewPager 的私有字段 mScroller） */
    private void initScroller() {
        try {
            // Depends on ViewPager's private field names mScroller and sInterpolator. If a lookup
            // fails, the exception is printed and mScroller stays null. scrollOnce then skips the
            // factor changes and pages at normal speed.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            mScroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            field.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 只把自动翻页的动画时长乘以 factor，手指滑动不变 */
    private static class DurationScroller extends Scroller {
        double factor = 1.0;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 600 ms scroll with factor 2.5 runs for 1500 ms. The factor differs from
            // 1.0 only inside scrollOnce.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    /** 0 向前翻（上一页），1 向后翻（下一页） */
    public void setDirection(int direction) {
        mDirection = direction;
    }

    /** 到头后是否回到另一端继续轮播 */
    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    /** 从最后一页回到第一页（或反过来）时是否滑动过去，false 则直接跳过去 */
    public void setBorderAnimation(boolean borderAnimation) {
        mBorderAnimation = borderAnimation;
    }

    /** 自动翻页动画时长的倍数，越大翻得越慢 */
    public void setAutoScrollDurationFactor(double factor) {
        mAutoScrollFactor = factor;
    }

    /** 保留两端页面不销毁：所有页面都留在内存里，首尾来回时不用重新创建 */
    public void setBoundaryCaching(boolean boundaryCaching) {
        mBoundaryCaching = boundaryCaching;
        applyBoundaryCaching();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        applyBoundaryCaching();
    }

    private void applyBoundaryCaching() {
        PagerAdapter adapter = getAdapter();
        // With more than 2 pages, the offscreen limit becomes count - 1, so every page stays
        // built; 5 pages give a limit of 4. setAdapter reruns this because the count comes from
        // the adapter.
        if (mBoundaryCaching && adapter != null && adapter.getCount() > 2) {
            setOffscreenPageLimit(adapter.getCount() - 1);
        }
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first stops repeated calls from stacking several timers.
        removeCallbacks(mScrollTask);
        postDelayed(mScrollTask, mInterval);
    }

    /** 按方向翻一页，到头时按 cycle 回到另一端 */
    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        if (count <= 1) {
            return;
        }
        // Example: with 4 pages, direction RIGHT and current page 3, next is 4. When cycling, that
        // wraps to 0 and is animated only if mBorderAnimation is set. Without cycling the pager
        // stays on page 3.
        int next = getCurrentItem() + (mDirection == LEFT ? -1 : 1);
        boolean smooth = true;
        if (next < 0 || next >= count) {
            if (!mCycle) {
                return;
            }
            next = next < 0 ? count - 1 : 0;
            smooth = mBorderAnimation;
        }
        if (mScroller != null) {
            // The factor is raised only around this setCurrentItem call and reset to 1.0 after it,
            // so finger swipes keep their normal duration.
            mScroller.factor = mAutoScrollFactor;
        }
        setCurrentItem(next, smooth);
        if (mScroller != null) {
            mScroller.factor = 1.0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按住时不自动翻页
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Masking strips the pointer index bits. Only the first finger down and the final up or
        // cancel change mTouching.
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            // On reattach, a started auto-scroll restarts with a full interval.
            removeCallbacks(mScrollTask);
            postDelayed(mScrollTask, mInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口时停掉定时任务，重新显示时由 onAttachedToWindow 接着轮播
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
