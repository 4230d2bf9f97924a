/*
 * Supplies the base class with a MyListView that carries the pull header as its first,
 * non-selectable header view, and answers isReadyForPull from the list's first row. A scroll
 * listener records in onScroll whether the last row shows and, when scrolling comes to rest, calls
 * the last-item listener. The adapter and click listener go straight to the inner list, and the
 * empty view is laid over the list inside the base class's wrapper.
 */
package com.renrifen.driving.personal.edition.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 下拉刷新列表。刷新头是列表的第一个 header，所以条目点击的 position 比数据下标大 1。
 */
public class PullToRefreshListView extends PullToRefreshBase<MyListView> {

    private View mEmptyView;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    /**
     * Written by onScroll and read when the scroll state turns idle; false until the first
     * onScroll.
     */
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MyListView createRefreshableView(Context context, AttributeSet attrs) {
        // 布局里写在本控件上的列表属性（分割线等）也用到内部列表上
        MyListView listView = new MyListView(context, attrs);
        listView.setId(android.R.id.list);
        // id、可见性、内边距属于外层控件，内部列表不重复
        listView.setVisibility(View.VISIBLE);
        listView.setPadding(0, 0, 0, 0);
        listView.setHeaderDividersEnabled(false);
        // getHeaderLayout marks the header as placed, so the base class does not add it a second
        // time; it is added here, before any adapter is set.
        listView.addHeaderView(getHeaderLayout(), null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires each time scrolling stops with the last row showing, so scrolling again at
                // the bottom triggers it again.
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible
                        && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
            }

            // totalItemCount includes the header, so more than 1 means at least one data row; e.g.
            // a header plus 10 rows gives 11, and a first visible item of 5 with 6 visible reaches
            // 11.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // 最后一条（不算刷新头）露出来了
                mLastItemVisible = totalItemCount > 1
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        // Example with one header: a first visible position of 0 or 1 passes, and the first
        // child's top must not be above the top padding, so a partly scrolled first row blocks the
        // pull.
        MyListView listView = getRefreshableView();
        // With no children, e.g. no adapter or no data, the list counts as being at the top.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // 收起的刷新头高度为 0，列表在顶部时也可能不把它算作可见项，这时第一条数据完整露出就算在顶部
        return listView.getFirstVisiblePosition() <= listView.getHeaderViewsCount()
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /**
     * 空数据提示：叠放在列表上面，显示/隐藏由调用方控制。列表本身保持可见，
     * 所以没有数据时也能下拉刷新。
     */
    public void setEmptyView(View emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        // Passing the same view again keeps it in place; passing null removes the current one and
        // leaves none.
        if (mEmptyView != null && mEmptyView != emptyView) {
            wrapper.removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        // A view that still has another parent is detached first, because a view can be added to
        // only one parent.
        if (emptyView != null && emptyView.getParent() != wrapper) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
