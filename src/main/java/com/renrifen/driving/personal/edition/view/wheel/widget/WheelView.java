/*
 * The wheel's state is mCurrentItem plus mOffset, the pixel shift of the content from the centered
 * current item; onDraw places item current + i at centerY + i * itemHeight - mOffset. Drag deltas
 * and fling deltas both go through doScroll, which turns each half-row of offset into a change of
 * the current item, leaving the offset within half a row. One Scroller serves both the fling and
 * the settle animation, told apart by mFlinging in computeScroll; a fling ends by calling settle,
 * which animates the remaining offset to 0. Listeners are called only from changeCurrentItem.
 */
package com.renrifen.driving.personal.edition.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.renrifen.driving.personal.edition.view.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列显示若干项文字，中间一项为当前项（高亮并夹在两条线之间）。
 * 上下拖动或快速滑动换项，松手后停在最近的一项；当前项每次改变都通知 OnWheelChangedListener。
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int TEXT_SIZE_SP = 16;
    private static final int CURRENT_TEXT_SIZE_SP = 18;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int CURRENT_TEXT_COLOR = 0xFF333333;
    private static final int LINE_COLOR = 0xFFE0E0E0;
    /** 松手后对齐到整项的动画时长，毫秒 */
    private static final int SETTLE_DURATION = 200;

    private ArrayWheelAdapter<?> mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mCyclic;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private TextPaint mTextPaint;
    private Paint mLinePaint;
    private float mTextSize;
    private float mCurrentTextSize;
    private int mDefaultItemHeight;
    private int mTextPadding;

    /** 当前项偏离中心的像素，正数表示内容已向上移（后面的项靠近中心） */
    private int mOffset;
    /**
     * Shared by fling and settle; its y starts at 0 for each run, and only the change since
     * mLastScrollerY is applied.
     */
    private Scroller mScroller;
    /** true: 滚动器在惯性滑动（会换项）；false: 在对齐动画 */
    private boolean mFlinging;
    private int mLastScrollerY;
    private VelocityTracker mVelocityTracker;
    /**
     * The touch y already turned into scrolling; it keeps fractions of a pixel for the next move.
     */
    private float mLastTouchY;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        mCurrentTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, CURRENT_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // 40 dp, e.g. 120 pixels at density 3; used for the measured height and until the view has
        // a height.
        mDefaultItemHeight = (int) (ITEM_HEIGHT_DP * density);
        mTextPadding = (int) (8 * density);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStrokeWidth(Math.max(1, density));

        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /* ---------------- 数据 ---------------- */

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        onDataChanged();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        setViewAdapter(adapter);
    }

    /** 项数，子类换数据来源时覆盖 */
    protected int getItemsCount() {
        return mAdapter != null ? mAdapter.getItemsCount() : 0;
    }

    /** 第 index 项的文字，子类换数据来源时覆盖 */
    protected CharSequence getItemText(int index) {
        return mAdapter != null ? mAdapter.getItemText(index) : null;
    }

    /** 换了数据：停止滚动，当前项收进新的范围（不通知），重新测量 */
    protected void onDataChanged() {
        // Example: a current item of 7 with a new count of 5 gives 4, and a count of 0 gives 0; no
        // listener is told of this change.
        mScroller.forceFinished(true);
        mFlinging = false;
        mOffset = 0;
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        // Values below 1 become 1, which also keeps getItemHeight from dividing by zero.
        mVisibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 设置当前项并通知监听（值变化时）。循环滚轮下标取模，否则收进范围。
     * animated 为 true 时从原来的项滑动过去。
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            // Example with 12 items: index -1 becomes 11, and index 13 becomes 1.
            index %= count;
            if (index < 0) {
                index += count;
            }
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        mScroller.forceFinished(true);
        mFlinging = false;
        if (animated) {
            int distance = index - mCurrentItem;
            if (mCyclic) {
                // 循环时走近的方向
                if (distance > count / 2) {
                    distance -= count;
                } else if (distance < -count / 2) {
                    distance += count;
                }
            }
            // 画面先保持原位，再对齐到新项；太远时最多滑过一屏的项
            distance = Math.max(-mVisibleItems, Math.min(mVisibleItems, distance));
            // Example with 100 pixel rows, from 2 to 4: the offset drops by 200, so with 4 as
            // current, the old row 2 is still drawn at the center; settle then animates the offset
            // back to 0.
            mOffset -= distance * getItemHeight();
        } else {
            mOffset = 0;
        }
        // Listeners run at once, before the slide is shown, and getCurrentItem already returns the
        // new index.
        changeCurrentItem(index);
        if (mOffset != 0) {
            settle();
        }
        invalidate();
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItem;
        if (index != old) {
            mCurrentItem = index;
            // Iterating over a copy lets a listener add listeners during the call without breaking
            // the loop.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /* ---------------- 测量与绘制 ---------------- */

    private int getItemHeight() {
        // Rows split the padded height evenly, e.g. 500 pixels for 5 rows gives 100; before layout
        // the height is 0, so the default is used.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height > 0) {
            return Math.max(1, height / mVisibleItems);
        }
        return mDefaultItemHeight;
    }

    /** 最宽一项文字的宽度，用于 wrap_content 时的宽度 */
    protected float getMaxTextWidth(Paint paint) {
        float max = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            CharSequence text = getItemText(i);
            if (text != null) {
                max = Math.max(max, paint.measureText(text.toString()));
            }
        }
        return max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured at the larger current-item size, so the widest text fits when it is
        // highlighted.
        mTextPaint.setTextSize(mCurrentTextSize);
        int width = (int) Math.ceil(getMaxTextWidth(mTextPaint)) + 2 * mTextPadding
                + getPaddingLeft() + getPaddingRight();
        width = Math.max(width, getSuggestedMinimumWidth());
        int height = mDefaultItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int itemHeight = getItemHeight();
        float centerX = (left + right) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // 当前项上下两条线
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, mLinePaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, mLinePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float available = right - left - 2 * mTextPadding;
        // Draws one extra row on each side so rows scrolled partly in at the edges appear; e.g. 5
        // visible rows give half 3 and draw i from -3 to 3.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index %= count;
                if (index < 0) {
                    index += count;
                }
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = getItemText(index);
            if (text == null) {
                continue;
            }
            String s = text.toString();
            float y = centerY + i * itemHeight - mOffset;
            float distance = Math.abs(y - centerY) / itemHeight;
            boolean isCurrent = distance < 0.5f;
            float size = isCurrent ? mCurrentTextSize : mTextSize;
            mTextPaint.setTextSize(size);
            // 太长的文字缩小到放得下
            float textWidth = mTextPaint.measureText(s);
            if (available > 0 && textWidth > available) {
                // Shrinks in proportion, e.g. 300 pixels of text in 200 available pixels is drawn
                // at two thirds of the size.
                mTextPaint.setTextSize(size * available / textWidth);
            }
            mTextPaint.setColor(isCurrent ? CURRENT_TEXT_COLOR : TEXT_COLOR);
            // 离中心越远越淡
            float alpha = 1f - distance / (half + 0.5f);
            mTextPaint.setAlpha((int) (255 * Math.max(0.15f, Math.min(1f, alpha))));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // ascent is negative and descent positive, so subtracting their mean puts the glyphs'
            // vertical middle on y.
            canvas.drawText(s, centerX, y - (fm.ascent + fm.descent) / 2f, mTextPaint);
        }
    }

    /* ---------------- 滚动 ---------------- */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mFlinging = false;
                mLastTouchY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    // 在 ScrollView 等里面时不让父控件抢走拖动
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive delta, moving the content up. The cast
                // truncates, and taking only whole pixels from mLastTouchY keeps the fraction: a
                // last y of 100.0 and a y of 97.6 give delta 2 and a last y of 98.0.
                int delta = (int) (mLastTouchY - event.getY());
                if (delta != 0) {
                    mLastTouchY -= delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = mVelocityTracker.getYVelocity();
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    // Negated because a finger moving up has a negative y velocity, while content
                    // moving up is a positive delta.
                    fling((int) -velocity);
                } else {
                    settle();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    /** 内容移动 delta 像素（正数向上），越过半项就换当前项；不循环时停在两端 */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            mOffset = 0;
            return;
        }
        int itemHeight = getItemHeight();
        mOffset += delta;
        // Division truncates toward zero, so steps and rest share the offset's sign, and a rest
        // over half a row adds one step. Example with 100 pixel rows: 160 gives 2 steps and offset
        // -40, 140 gives 1 step and offset 40, and -160 gives -2 steps and offset 40.
        int steps = mOffset / itemHeight;
        int rest = mOffset % itemHeight;
        if (Math.abs(rest) > itemHeight / 2) {
            steps += rest > 0 ? 1 : -1;
        }
        if (steps != 0) {
            int newItem = mCurrentItem + steps;
            if (mCyclic) {
                newItem %= count;
                if (newItem < 0) {
                    newItem += count;
                }
            } else if (newItem < 0) {
                // At an end, the steps are cut so that only the rows up to the end come off the
                // offset; the check below then drops the rest.
                steps = -mCurrentItem;
                newItem = 0;
            } else if (newItem >= count) {
                newItem = count - 1;
                steps = newItem - mCurrentItem;
            }
            mOffset -= steps * itemHeight;
            changeCurrentItem(newItem);
        }
        // Without cycling, the wheel cannot pull past its first or last row: the excess offset is
        // dropped and a running fling ends, after which computeScroll settles.
        if (!mCyclic && ((mCurrentItem == 0 && mOffset < 0) || (mCurrentItem == count - 1 && mOffset > 0))) {
            mOffset = 0;
            mScroller.forceFinished(true);
        }
        invalidate();
    }

    private void fling(int velocity) {
        mFlinging = true;
        mLastScrollerY = 0;
        // Starts at 0 with bounds of half the int range, so the bounds hardly limit the fling and
        // later deltas do not overflow.
        mScroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
        invalidate();
    }

    /** 对齐：把剩下的偏移滑回 0，当前项正好在中间 */
    private void settle() {
        mFlinging = false;
        if (mOffset != 0) {
            mLastScrollerY = 0;
            // Animates from 0 to -mOffset over 200 ms; computeScroll adds each change, so the
            // offset arrives at exactly 0.
            mScroller.startScroll(0, 0, 0, -mOffset, SETTLE_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollerY;
            mLastScrollerY = y;
            if (mFlinging) {
                doScroll(delta);
            } else {
                // Settling only removes offset, so no item change is wanted and the deltas are
                // added straight.
                mOffset += delta;
            }
            invalidate();
        } else if (mFlinging) {
            // A fling that has ended, on its own or by hitting an end, hands over to settle;
            // settle clears mFlinging, so this branch runs once.
            settle();
        }
    }
}
