/*
 * Extends ListView with load-more-at-the-bottom paging, a status footer, nested-scrolling support
 * and a touch rule that closes an open swipe menu. onScroll records whether the rows overflow the
 * screen and whether the last row is visible. When scrolling settles at the bottom,
 * onScrollStateChanged calls upPullRefresh, which checks the network and the current status, then
 * marks loading and calls the load-more listener. The caller reports the result through
 * setLoadStatus, which updates refreshStatus and the footer. The footer exists only after
 * setUpPullRefreshListener is given a listener, and tapping it retries a failed load.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

public class SListView extends ListView implements AbsListView.OnScrollListener, NestedScrollingChild {
    /**
     * True when the last item counted by the adapter is on screen; set on every onScroll.
     */
    private boolean atBottom = false;
    private OnScrollCallback scrollCallback;
    /**
     * True only when there are more items than fit on screen, so a short list never triggers load
     * more or shows the footer.
     */
    private boolean canScroll = false;
    private OnLoadMoreListener upPullRefreshListener;
    private OnScrollStateListener scrollStateListener;
    private LayoutInflater inflater;
    private View footerView;
    private ProgressBar footerProgressBar;
    private TextView footerHint;
    private NestedScrollingChildHelper scrollingChildHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays false until the first scroll-state change, so scrollCallback ignores onScroll calls
     * that come before any real scrolling.
     */
    private boolean isScroller = false;
    /**
     * True from an ACTION_DOWN that found an open swipe menu until the gesture ends; while true,
     * onTouchEvent consumes every event.
     */
    private boolean swipeFlag = false;
    // 0 idle, 1 loading, 2 has more, 3 no more, 4 failed
    private int refreshStatus = 0;
    /**
     * Time the no-more state was first shown, or 0 when unset; isNoMoreExpired measures from here.
     */
    private long noMoreTime = 0L;

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // after "no more" was shown, loading is allowed again once five minutes have passed
    private boolean isNoMoreExpired() {
        // 1000 * 60 * 5 = 300,000 ms; with noMoreTime = 1,000,000 a new load is allowed once the
        // clock passes 1,300,000.
        return System.currentTimeMillis() - noMoreTime > 1000 * 60 * 5;
    }

    /**
     * The footer is inflated without a parent and kept hidden until onScroll finds that the list
     * overflows. A click passes clickLoad = true, so it can retry after a failure, where an
     * automatic load cannot.
     */
    private void initFooterView() {
        footerView = inflater.inflate(R.layout.item_up_pull_refresh_footer, null);
        footerProgressBar = footerView.findViewById(R.id.pb_footerProgressBar);
        footerHint = footerView.findViewById(R.id.tv_footerHint);
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upPullRefresh(true);
            }
        });
        addFooterView(footerView);
    }

    private void initView(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(true);
        }
        inflater = LayoutInflater.from(context);
        setOnScrollListener(this);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Checks run in order. With no listener, a load in progress or a list that does not overflow,
     * nothing happens. With no network the status becomes failed (4), even over no-more. No-more
     * (3) blocks loads until five minutes pass, and failed (4) blocks everything except a footer
     * click. Only then does the status become 1 and onLoadMore run; the caller must later call
     * setLoadStatus, or status 1 blocks every later load.
     */
    private void upPullRefresh(boolean clickLoad) {
        if (upPullRefreshListener == null || refreshStatus == 1 || !canScroll) return;
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.showToast("网络不给力,请检查后重试");
            refreshStatus = 4;
            refreshFooterState();
            return;
        }
        if (refreshStatus == 3 && !isNoMoreExpired()) return;
        if (refreshStatus == 4 && !clickLoad) return;
        refreshStatus = 1;
        refreshFooterState();
        upPullRefreshListener.onLoadMore();
    }

    public interface OnDownPullRefreshListener {

    }

    /**
     * Statuses 0 and 2 leave the footer as it is. Loading and failure clear noMoreTime, while
     * no-more sets it only when unset, so repeated no-more reports do not restart the five-minute
     * wait.
     */
    private void refreshFooterState() {
        if (upPullRefreshListener == null || footerView == null) return;
        switch (refreshStatus) {
            case 1://正在加载
                footerProgressBar.setVisibility(View.VISIBLE);
                footerHint.setText("加载中...");
                noMoreTime = 0;
                break;
            case 3://没有更多数据了
                footerProgressBar.setVisibility(View.GONE);
                footerHint.setText("没有更多了");
                if (noMoreTime <= 0)
                    noMoreTime = System.currentTimeMillis();
                break;
            case 4://加载更多失败
                footerProgressBar.setVisibility(View.GONE);
                footerHint.setText("点击加载更多");
                noMoreTime = 0;
                break;
        }
    }

    /**
     * Created lazily so that the first call, including setNestedScrollingEnabled from initView
     * during construction, finds a helper.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (this.scrollingChildHelper == null) {
            this.scrollingChildHelper = new NestedScrollingChildHelper(this);
        }
        return this.scrollingChildHelper;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * load = false means the request failed (4). load = true with have means more pages exist (2),
     * which does not redraw the footer. load = true without have means the end was reached (3).
     */
    public void setLoadStatus(boolean load, boolean have) {
        if (load) {
            if (have) {
                refreshStatus = 2;

            } else {
                refreshStatus = 3;
                refreshFooterState();

            }
        } else {
            refreshStatus = 4;
            refreshFooterState();
        }
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    public interface OnScrollStateListener {
        void onStateChanged(int state);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 20 items, 8 visible, first visible 12 gives 12 + 8 = 20, so atBottom is true,
        // and canScroll is true because 20 > 8.
        canScroll = totalItemCount > visibleItemCount;
        atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
        if (upPullRefreshListener != null) {
            // The footer shows only when the list overflows and a load-more listener is set.
            if (footerView != null)
                footerView.setVisibility(canScroll ? View.VISIBLE : View.GONE);
        }
        if (scrollCallback != null && isScroller)
            scrollCallback.onScrolled();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        isScroller = true;
        if (scrollStateListener != null) {
            scrollStateListener.onStateChanged(scrollState);
        }
        // A load starts only when scrolling comes to rest at the bottom, not while a fling is
        // still moving.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atBottom) {
            upPullRefresh(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A non-null cached SwipeMenuLayout means a row's menu is open. The down event
                // closes it, disables pull-to-refresh and asks parents not to intercept. The whole
                // gesture is then swallowed at the check below, so the touch does not also act on
                // a row.
                swipeFlag = SwipeMenuLayout.getViewCache() != null;
                if (swipeFlag) {
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setEnabled(false);
                    SwipeMenuLayout.getViewCache().smoothClose();
                }
                requestDisallowInterceptTouchEvent(swipeFlag);
                break;
            case MotionEvent.ACTION_MOVE:
                // Pull-to-refresh is re-enabled on a move only when the gesture did not start with
                // an open menu; it stays disabled until such a move.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setEnabled(!swipeFlag);
                requestDisallowInterceptTouchEvent(swipeFlag);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cleared at the end of a gesture so the next one is handled normally.
                swipeFlag = false;
                break;
            case MotionEvent.ACTION_UP:
                swipeFlag = false;
        }
        // While a menu-closing gesture is in progress, super never sees the events, so the list
        // neither scrolls nor clicks.
        if (swipeFlag) return true;
        return super.onTouchEvent(event);
    }

    public void setIScrollListener(OnScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        // The refresh spinner color is set only when a layout is given; passing null just detaches
        // it.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0ddfce"));
    }

    /**
     * A null listener is ignored and keeps any earlier one; the footer is created only once.
     */
    public void setUpPullRefreshListener(OnLoadMoreListener loadMore) {
        if (loadMore != null) {
            upPullRefreshListener = loadMore;
            if (footerView == null)
                initFooterView();
        }
    }

    public void setDownPullRefreshListener(OnDownPullRefreshListener refreshListener) {
    }

    public void setiOnScrollListener(OnScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    public interface OnScrollCallback {
        void onScrolled();
    }
}
