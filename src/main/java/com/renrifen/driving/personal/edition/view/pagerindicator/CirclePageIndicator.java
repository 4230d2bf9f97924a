/*
 * Draws one dot per page of the bound ViewPager, with a FILL_COLOR dot laid over them at the
 * current position. As the pager's page-change listener, it stores position and offset from
 * onPageScrolled, so the filled dot slides between dots during a swipe. onPageSelected covers
 * jumps made while idle. onPageScrollStateChanged resyncs to the pager's current item when
 * scrolling stops. The page count is read from the adapter on each measure and draw.
 */
package com.renrifen.driving.personal.edition.view.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：绑定一个 ViewPager，每页一个圆点，当前页的圆点实心高亮并随滑动移动。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int PAGE_COLOR = 0xFFE0E0E0;
    private static final int FILL_COLOR = 0xFF1AAD6E;

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mGap;

    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mPageOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mGap = 8 * density;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(PAGE_COLOR);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(FILL_COLOR);
    }

    /** 绑定 ViewPager（需已设置 adapter），之后翻页时圆点跟着变 */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // setOnPageChangeListener keeps a single listener, so any listener set earlier on this
        // pager is replaced.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        mPageOffset = 0;
        // A relayout is needed because the measured width depends on the page count.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Example: 3 pages at density 2 (radius 8, gap 16) give 48 + 32 = 80 px, plus padding and
        // 1.
        int width = (int) Math.ceil(count * 2 * mRadius + Math.max(0, count - 1) * mGap)
                + getPaddingLeft() + getPaddingRight() + 1;
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 2 * mRadius + mGap;
        float total = count * 2 * mRadius + (count - 1) * mGap;
        // 圆点整体居中
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Dot centres are step (one diameter plus one gap) apart, starting one radius in from
            // the centred left edge.
            canvas.drawCircle(left + mRadius + i * step, cy, mRadius, mPagePaint);
        }
        int page = Math.min(mCurrentPage, count - 1);
        // The filled dot sits page + offset steps along; page 1 at offset 0.5 lies halfway between
        // dots 1 and 2.
        canvas.drawCircle(left + mRadius + (page + mPageOffset) * step, cy, mRadius, mFillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, position is the page on the left and positionOffset is the fraction 0..1
        // toward the next page; onDraw interpolates over these.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // 滑动中由 onPageScrolled 更新位置；直接跳页时在这里更新
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            // Reading the pager when scrolling stops drops any leftover fractional offset from the
            // last onPageScrolled.
            mCurrentPage = mViewPager.getCurrentItem();
            mPageOffset = 0;
            invalidate();
        }
    }
}
