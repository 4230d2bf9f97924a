/*
 * Builds itself in init: a header whose inner row starts at height 0, then the subclass's view
 * wrapped in a FrameLayout, with the header placed above the wrapper unless the subclass took it
 * through getHeaderLayout. onInterceptTouchEvent claims a gesture once the finger has moved down
 * past the touch slop while isReadyForPull holds, and onTouchEvent then turns further movement
 * into header height through onPull. While dragging, the state moves between pull-to-refresh and
 * release-to-refresh. A release in release-to-refresh calls setRefreshing. While refreshing, both
 * touch handlers return false, so gestures go to the child until onRefreshComplete resets the
 * state.
 */
package com.renrifen.driving.personal.edition.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的基类：竖直 LinearLayout，里面放一个可刷新的视图 T（子类创建）和一个刷新头。
 * 视图在顶部时向下拖动，刷新头随之拉开；拉过刷新头高度后松手即进入刷新状态并回调
 * OnRefreshListener，调用方数据回来后 onRefreshComplete() 收起刷新头。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 下拉刷新回调 */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 滚动到最后一条时的回调（加载下一页） */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** 手指移动距离与刷新头拉开距离之比 */
    private static final float FRICTION = 2.0f;

    /**
     * There are four states: reset (header closed), pulled less than the trigger distance, pulled
     * past it, and refreshing. onPull moves between the middle two, and setRefreshing and
     * onRefreshComplete set the outer ones.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;

    private LinearLayout mHeaderLayout;
    private LinearLayout mHeaderContent;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    /** 刷新头完全拉开的高度，也是触发刷新的距离 */
    private int mHeaderHeight;

    private int mState = STATE_RESET;
    /**
     * The platform distance, in pixels, that a finger must move down before a drag counts as a
     * pull.
     */
    private int mTouchSlop;
    private float mInitialY;
    /**
     * The y at which the pull began; the header height is (current y minus this) divided by
     * FRICTION.
     */
    private float mPullStartY;
    /**
     * True while this layout owns the gesture; either touch handler sets it, and up, cancel and
     * onRefreshComplete clear it.
     */
    private boolean mIsBeingDragged;

    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Set by getHeaderLayout while createRefreshableView runs inside init; init then skips adding
     * the header above the wrapper, since one view cannot be added to two parents.
     */
    private boolean mHeaderInRefreshableView;

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, e.g. 180 at density 3; with FRICTION 2, the finger must travel 360
        // pixels past the pull start to reach release-to-refresh.
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        // Must run before createRefreshableView, because getHeaderLayout hands out the header
        // built here.
        createHeaderLayout(context);

        // Called before the placement check below, so a subclass that calls getHeaderLayout from
        // here decides where the header goes.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 子类没有把刷新头放进可刷新视图时，放在它上面
        if (!mHeaderInRefreshableView) {
            addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Puts the header into its closed state: height 0, spinner gone, pull hint text.
        onRefreshComplete();
    }

    /** 刷新头：转圈 + 提示文字，高度由 setHeaderHeight 控制 */
    private void createHeaderLayout(Context context) {
        mHeaderLayout = new LinearLayout(context);
        mHeaderLayout.setOrientation(LinearLayout.VERTICAL);

        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderContent.setGravity(Gravity.CENTER);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        mHeaderProgress = new ProgressBar(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
        progressParams.rightMargin = size / 2;
        mHeaderContent.addView(mHeaderProgress, progressParams);

        mHeaderText = new TextView(context);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderText.setTextColor(Color.parseColor("#999999"));
        mHeaderContent.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // setHeaderHeight changes only this row's height, starting from 0 here; the outer header
        // layout holds nothing else, so height 0 hides the header.
        mHeaderLayout.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** 子类创建可刷新的视图（如 ListView），attrs 是本控件在布局里的属性 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新的视图是否已在最顶部，可以开始下拉 */
    protected abstract boolean isReadyForPull();

    /** 刷新头，子类可把它放进自己的视图（如 ListView 的 header） */
    protected final View getHeaderLayout() {
        // Setting the flag only matters before init checks it, that is, from within
        // createRefreshableView; the subclass must then give the returned view a parent itself.
        mHeaderInRefreshableView = true;
        return mHeaderLayout;
    }

    /** 包着可刷新视图的 FrameLayout，空数据提示等可以叠在上面 */
    protected final FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** 直接进入刷新状态：拉开刷新头并回调 OnRefreshListener */
    public void setRefreshing() {
        // The state is set before the listener runs, so the touch handlers ignore gestures from
        // now on. The listener is called synchronously, and the state stays refreshing until
        // onRefreshComplete is called.
        mState = STATE_REFRESHING;
        setHeaderHeight(mHeaderHeight);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText("正在刷新...");
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /** 刷新结束（无论是否在刷新都可以调用），收起刷新头 */
    public void onRefreshComplete() {
        mState = STATE_RESET;
        mIsBeingDragged = false;
        setHeaderHeight(0);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderText.setText("下拉刷新");
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Skips setLayoutParams, and so a layout pass, when a move event leaves the height
        // unchanged.
        if (params.height != height) {
            params.height = height;
            mHeaderContent.setLayoutParams(params);
        }
    }

    /** 拖动中：刷新头拉开 pull 像素，过了刷新距离提示松手 */
    private void onPull(int pull) {
        setHeaderHeight(pull);
        // Reaching exactly mHeaderHeight already counts as release-to-refresh; the header text is
        // rewritten only when the state changes.
        if (pull >= mHeaderHeight) {
            if (mState != STATE_RELEASE_TO_REFRESH) {
                mState = STATE_RELEASE_TO_REFRESH;
                mHeaderText.setText("松开刷新");
            }
        } else if (mState != STATE_PULL_TO_REFRESH) {
            mState = STATE_PULL_TO_REFRESH;
            mHeaderText.setText("下拉刷新");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves every event of the gesture to the child view.
        if (mState == STATE_REFRESHING) {
            // 刷新中只让列表自己滚动
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move larger than the slop, made while the view is at its top,
                // claims the gesture. Returning true makes the framework send the child a cancel
                // and route later events to onTouchEvent.
                if (!mIsBeingDragged && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
                    // 在顶部向下拖：接管后续触摸
                    mIsBeingDragged = true;
                    // Measuring from this y rather than from the down y keeps the header at 0
                    // instead of jumping open by the slop distance.
                    mPullStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 子视图没接住按下事件（如列表为空）时从这里开始拖
                if (isReadyForPull()) {
                    mIsBeingDragged = true;
                    mPullStartY = ev.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // Example: 100 pixels below the start gives a 50 pixel header; moving back
                    // above the start clamps to 0, which counts as pull-to-refresh.
                    onPull((int) Math.max(0, (ev.getY() - mPullStartY) / FRICTION));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only a real up in release-to-refresh starts a refresh; a cancel, or an up
                    // before the trigger distance, closes the header.
                    if (mState == STATE_RELEASE_TO_REFRESH
                            && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        setRefreshing();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
