/*
 * A RecyclerView that passes its scroll state changes to an optional OnScrollStateListener through
 * the AbsListView-style callback, with a null list view. It also keeps a more-items flag from the
 * AbsListView onScroll callback and can set the colour of a SwipeRefreshLayout.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomRecycleView extends RecyclerView implements AbsListView.OnScrollListener {
    private OnScrollStateListener scrollStateListener;
    private ScrollCallback scrollCallback;
    /**
     * True when the total item count is greater than the visible count.
     */
    private boolean hasMoreItems;
    private View scrollHintView;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        hasMoreItems = totalItemCount > visibleItemCount;

        int latestItem = firstVisibleItem + visibleItemCount;
        // The hint view is shown or hidden only when both a scroll callback and a hint view are
        // set.
        if (scrollCallback != null && scrollHintView != null) {
            scrollHintView.setVisibility(hasMoreItems ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollStateListener != null) {
            scrollStateListener.onScrollState(scrollState);
        }
    }

    protected CustomRecycleView() {
        super(null);
    }

    public CustomRecycleView(Context context) {
        super(context);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The superclass is told first, then the RecyclerView state is passed on to the listener
        // with a null list view.
        super.onScrollStateChanged(state);
        onScrollStateChanged(null, state);
    }

    public void setDownPullRefreshListener(PullRefreshListener refreshListener) {

    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        // A null layout is allowed and ignored; otherwise a single progress colour is set.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0ddfce"));
    }

    public interface PullRefreshListener {

    }

    public void setiOnScrollListener(OnScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    public interface ScrollCallback {

    }

    /**
     * Here the states are RecyclerView's SCROLL_STATE values: idle 0, dragging 1 and settling 2.
     */
    public interface OnScrollStateListener {
        /**
         * 在滑动状态改变的时候被调用。状态有三种：
         * 停止滚动，开始触动滚动，正在滚动。
         */
        void onScrollState(int scrollState);
    }
}
