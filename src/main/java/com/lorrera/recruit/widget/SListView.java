/*
 * Adds a footer-driven load-more to ListView: it listens to its own scroll events, and when
 * scrolling stops at the end it asks OnPullLoadMoreListener for more, tracking the request in
 * loadState until the caller reports back through onLoadComplete. It also enables an attached
 * SwipeRefreshLayout only while the first row sits at the top, and on a touch down it closes any
 * open SwipeMenuLayout item and keeps the rest of that gesture from the list and its parent.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

/**
 * 实现上拉加载更多功能
 */
public class SListView extends ListView implements AbsListView.OnScrollListener {
    private OnPullLoadMoreListener pullLoadMoreListener;
    private OnScrollChangeListener scrollChangeListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    //load状态: 0 - 默认, 1 - loading, 2 - load更多, 3 - 没有更多了, 4 - 加载失败
    private int loadState = 0;
    private LayoutInflater inflater;
    private View footerView;
    private ProgressBar footerProgressBar;
    private TextView footerHint;
    private boolean isContentOverScreen = false;
    //是否滚动到列表末尾,这里没有判断最后一个Item的完整度,也就是
    //ListView的最后一个可见Item不是列表里最后的一个Item,也会返回true
    private boolean isAtEnd = false;
    //是否有Item侧滑菜单拦截点击
    private boolean isSwipeMenuTouched = false;
    //最后加载完成时间
    private long lastLoadTime = 0l;

    //允许一屏内容及以下的也能上拉加载更多
    private boolean loadMoreWithinOneScreen = false;

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        setOnScrollListener(this);
    }

    /**
     * 设置上拉加载更多监听
     */
    public void setUpPullLoadMoreListener(OnPullLoadMoreListener onLoadListener) {
        if (onLoadListener != null) {
            pullLoadMoreListener = onLoadListener;
            // The footer is inflated once; a later listener replaces the old one without adding a
            // second footer.
            if (footerView == null) {
                addFooter();
            }
        }
    }

    /**
     * 加载更多数据完成之后回调，判断是否加载成功以及是否还有更多数据
     */
    public void onLoadComplete(boolean isLoadOk, boolean hasMore) {
        // Success with more data sets state 2, which updateFooter has no case for, so the footer
        // is not refreshed on that path.
        if (isLoadOk) {//加载成功
            if (!hasMore) {
                loadState = 3;
                updateFooter();
            } else {
                loadState = 2;
            }
        } else {//加载失败
            loadState = 4;
            updateFooter();
        }
    }

    private void updateFooter() {
        if (pullLoadMoreListener == null || footerView == null) {
            return;
        }
        // States 0 and 2 match no case and leave the footer unchanged.
        switch (loadState) {
            case 1://正在加载更多，不允许手动触发
                footerProgressBar.setVisibility(View.VISIBLE);
                footerHint.setText("\u52a0\u8f7d\u4e2d...");
                // Clearing the time makes the next entry into state 3 start a new five-minute
                // window.
                lastLoadTime = 0l;
                break;
            case 4://加载失败，允许手动触发加载更多
                footerProgressBar.setVisibility(View.GONE);
                footerHint.setText("\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a");
                lastLoadTime = 0l;
                break;
            case 3://没有更多，5分钟后允许重新加载
                footerProgressBar.setVisibility(View.GONE);
                footerHint.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
                // Only the first entry into state 3 records the time; repeated no-more results
                // keep the earlier stamp, so the window is not extended.
                if (lastLoadTime <= 0l) {
                    lastLoadTime = System.currentTimeMillis();
                }
                break;
        }
    }

    private boolean isLoadTimeout() {
        // 5 * 60 * 1000 = 300000 ms since the no-more result was recorded.
        return System.currentTimeMillis() - lastLoadTime > 5 * 60 * 1000;
    }

    private void addFooter() {
        footerView = inflater.inflate(R.layout.enp_item_up_pull_refresh_footer, null);
        footerProgressBar = footerView.findViewById(R.id.pb_footerProgressBar);
        footerHint = footerView.findViewById(R.id.tv_footerHint);
        footerView.setVisibility(View.GONE);//默认隐藏
        // A tap forces a load, and after a failure (state 4) forcing is the only way to trigger
        // another load.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(true);
            }
        });
        addFooterView(footerView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE://停止滚动，包括惯性滚动
                // isAtEnd comes from the most recent onScroll call.
                if (isAtEnd) {//是否滚动到底部
                    loadMore(false);
                }
                break;
        }
    }

    /**
     * 触发上拉加载更多
     *
     * @param force 是否强制加载(true-手动触发加载更多,false-自动(内部)触发加载更多)
     */
    private void loadMore(boolean force) {
        // A running load (state 1) blocks every trigger, and the content must be taller than the
        // screen unless loadMoreWithinOneScreen is set.
        if (pullLoadMoreListener != null
                && loadState != 1
                && (isContentOverScreen || loadMoreWithinOneScreen)) {//内容超过一屏，或设置了一屏内容下也允许自动上拉加载更多
            // The network check runs before the state checks, so even a no-more state inside its
            // window moves to state 4 and shows the failure footer when offline.
            if (!AppUtils.isNetworkAvailable()) {
                ToastUtils.showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b,\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
                loadState = 4;
                updateFooter();
                return;
            }
            // With no-more recorded at time t, a trigger at t + 2 min returns here and one at t +
            // 6 min loads again.
            if (loadState == 3 && !isLoadTimeout()) {
                return;
            }
            // Scroll-triggered loads skip a failed state; only a footer tap passes force = true.
            if (loadState == 4 && !force) {
                return;
            }
            loadState = 1;
            updateFooter();
            pullLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        isContentOverScreen = (totalItemCount > visibleItemCount);
        // With first 10, 5 visible and 15 total, 10 + 5 == 15 marks the end even if the last row
        // is only partly shown.
        isAtEnd = firstVisibleItem + visibleItemCount == totalItemCount;
        //内容超过一屏或允许一屏内加载时显示底部加载更多
        if (pullLoadMoreListener != null && footerView != null) {
            footerView.setVisibility(isContentOverScreen || loadMoreWithinOneScreen ? View.VISIBLE : View.GONE);
        }
        if (swipeRefreshLayout != null && getChildCount() > 0) {
            // Pull-to-refresh is allowed only when the first row is fully at the top, so pulling
            // down mid-list scrolls the list instead.
            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && getChildAt(0).getTop() == 0);
        }
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrolled(firstVisibleItem);
        }
    }

    public void setLoadMoreWithinOneScreen(boolean loadMoreWithinOneScreen) {
        this.loadMoreWithinOneScreen = loadMoreWithinOneScreen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //当侧滑某一item，在点击其他地方需要将打开的侧滑item关闭掉，
                //判断是否有View被打开，用来拦截
                isSwipeMenuTouched = SwipeMenuLayout.getViewCache() != null;
                if (isSwipeMenuTouched) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(false);
                    }
                    requestDisallowInterceptTouchEvent(true);//阻止父控件拦截
                    // While isSwipeMenuTouched is true, onTouchEvent returns without calling
                    // super, so the tap that closes the menu does not also click or scroll a row.
                    SwipeMenuLayout.getViewCache().smoothClose();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isSwipeMenuTouched = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeRefreshLayout != null) {
                    if (swipeRefreshLayout.isEnabled()) {
                        //只要侧滑item就不允许下拉刷新
                        swipeRefreshLayout.setEnabled(!isSwipeMenuTouched);
                    }
                }
                //侧滑状态下请求父类View不要拦截
                requestDisallowInterceptTouchEvent(isSwipeMenuTouched);
                break;
            case MotionEvent.ACTION_UP:
                isSwipeMenuTouched = false;
                break;
        }
        // Consumes the gesture without ListView handling while a swipe menu was open at touch
        // down.
        return isSwipeMenuTouched || super.onTouchEvent(ev);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4e74d9"));
        }
    }

    public void setIOnScrollChangeListener(OnScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    public void setDownPullRefreshListener(OnDownPullRefreshListener downPullRefreshListener) {
    }

    public interface OnPullLoadMoreListener {
        /**
         * 加载更多回调
         */
        void onLoadMore();
    }

    public interface OnDownPullRefreshListener {
    }

    public interface OnScrollChangeListener {

        /**
         * 滑动回调
         */
        void onScrolled(int firstVisibleItem);
    }
}
