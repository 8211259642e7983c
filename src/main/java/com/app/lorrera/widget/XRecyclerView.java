/*
 * A RecyclerView that asks for more data when scrolling stops with the last item visible. Scroll
 * callbacks recompute whether the content overflows and whether the last item shows. A stop in
 * scrolling then calls loadMore(false), and a click on the footer calls loadMore(true). loadState
 * moves through idle, loading, has-more, no-more and failed. The caller reports each result
 * through setLoadResult. The no-more state blocks further loads for 300 s before a retry is
 * allowed.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;
import com.app.lorrera.net.AppContextHolder;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;

/**
 * 支持滑动到底部加载更多的RecyclerView
 */
public class XRecyclerView extends RecyclerView {

    /**
     * 上拉加载监听器
     * 加载更多的回调
     */
    public interface PullRefreshListener {
        //上拉时触发
        void onLoadMore();
    }

    /**
     * Adds a callback that runs each time scrolling comes to rest, before the load-more check.
     */
    public interface PullRefreshScrollListener extends PullRefreshListener{
        void onScrollIdle(RecyclerView recyclerView);
    }

    /**
     * 屏幕高度
     */
    private int screenHeight = 0;
    /**
     * 屏幕宽度
     */
    private int screenWidth = 0;
    /**
     * 加载更多的监听器
     */
    private PullRefreshListener pullRefreshListener;

    private PullRefreshScrollListener pullRefreshScrollListener;
    /**
     * 0 初始状态
     * 1 加载更多过程中
     * 2 加载成功，还有更多
     * 3 已经没有更多了
     * 4 加载失败，点击加载更多
     */
    private int loadState = 0;

    private BaseRecyclerViewAdapter.LoadMoreViewHolder loadMoreViewHolder;

    /**
     * Time when the no-more state was first shown; 0 means it is not set.
     */
    private long emptyStartTime = 0;

    private boolean contentOverflows = false;
    private boolean isLastItemVisible = false;

    /**
     * Allows the footer and loading even when the items do not fill the view.
     */
    private boolean loadMoreWithinOneScreen = false;

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 300 * 1000 ms is five minutes. Example: no-more shown at time t permits a new load only
     * after t + 300000.
     */
    private boolean isNoMoreExpired() {
        long endTime = System.currentTimeMillis();
        return (endTime - emptyStartTime) > 300 * 1000L;
    }

    private void updateLoadMoreView() {
        if (loadMoreViewHolder == null) return;
        // With no load-more listener the footer is always hidden.
        if (pullRefreshListener == null) {
            loadMoreViewHolder.footerLayout.setVisibility(GONE);
            return;
        }
        // The footer only shows when the content is taller than the view or
        // loadMoreWithinOneScreen is set.
        loadMoreViewHolder.footerLayout.setVisibility(contentOverflows || loadMoreWithinOneScreen ? VISIBLE : GONE);
        //更新显示状态
        switch (loadState) {
            // States 0 and 2 leave the spinner and text as they are.
            case 0:
                break;
            case 1:
                loadMoreViewHolder.progressBar.setVisibility(VISIBLE);
                loadMoreViewHolder.hintText.setText("加载中...");
                emptyStartTime = 0;
                break;
            case 2:

                break;
            case 3:
                loadMoreViewHolder.progressBar.setVisibility(GONE);
                loadMoreViewHolder.hintText.setText("没有更多了");
                // Only the first entry into no-more stamps the time, so repeated results do not
                // push the expiry back.
                if (emptyStartTime <= 0) {
                    emptyStartTime = System.currentTimeMillis();
                }
                break;
            case 4:
                loadMoreViewHolder.progressBar.setVisibility(GONE);
                loadMoreViewHolder.hintText.setText("点击加载更多");
                emptyStartTime = 0;
                break;
        }
    }

    private void init(Context context) {
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) context;
        screenHeight = CommonUtils.getDisplayMetrics(activity).heightPixels;
        screenWidth = CommonUtils.getScreenWidth(activity);
        addOnScrollListener(new InnerScrollListener());
    }

    public void updateOverflowState() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Only a LinearLayoutManager updates the flags. With another manager they keep their old
        // values.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int visibleChildMaxPosition = linearLayoutManager.findLastVisibleItemPosition();
            int count = linearLayoutManager.getItemCount();
            // Example: 30 items with position 29 visible gives true.
            isLastItemVisible = visibleChildMaxPosition == count - 1;
            // The content overflows when its total scroll range is taller than the view.
            this.contentOverflows = computeVerticalScrollRange() > getHeight();
            if (pullRefreshListener != null && loadMoreViewHolder != null) {
                boolean isVisible = loadMoreViewHolder.footerLayout.getVisibility() == VISIBLE;
                boolean shouldShow = this.contentOverflows || loadMoreWithinOneScreen;
                // setVisibility is skipped when the visibility already matches the wanted state.
                if (isVisible != shouldShow) {
                    loadMoreViewHolder.footerLayout.setVisibility(shouldShow ? VISIBLE : GONE);
                }
            }
        }
    }

    public void setLoadResult(boolean isSuccess, boolean hasMore) {
        //设置加载的结果
        if (isSuccess) {
            //没有更多
            if (!hasMore) {
                // States 3 and 2 mean success, and 4 means failure. Each call then redraws the
                // footer.
                loadState = 3;
            } else {
                loadState = 2;
            }
        } else {
            //显示失败
            loadState = 4;
        }
        //更新加载状态
        updateLoadMoreView();
    }

    /**
     * manual is true for footer clicks. A failed state is retried only by a click, and no-more is
     * retried only after it expires. With no network the state becomes failed, before the no-more
     * check runs.
     */
    public void loadMore(boolean manual) {
        //超过一屏或允许不满一屏时加载更多，且有设置监听器
        if(contentOverflows || loadMoreWithinOneScreen)
            //最后一个可见
            if (isLastItemVisible)
                if (pullRefreshListener != null)
                    //当前不在加载中
                    if (loadState != 1) {
                        if (!CommonUtils.isNetworkAvailable()) {
                            ToastUtil.showToast("网络不给力,请检查后重试");
                            loadState = 4;
                            updateLoadMoreView();
                            return;
                        }
                        //没有更多时，过期后才允许再次加载
                        if (loadState == 3) {
                            if (!isNoMoreExpired()) {
                                return;
                            }
                        }
                        if (loadState == 4 && !manual) return;
                        // Loading is set before the callback runs, so repeated idle events cannot
                        // start a second load.
                        loadState = 1;
                        updateLoadMoreView();
                        //触发加载更多
                        pullRefreshListener.onLoadMore();
                    }
    }

    public void setLoadMoreWithinOneScreen(boolean loadMoreWithinOneScreen) {
        this.loadMoreWithinOneScreen = loadMoreWithinOneScreen;
    }

    /**
     * Wires the footer click to a manual load. A null holder skips the footer update and the
     * listener.
     */
    public void setLoadMoreViewHolder(BaseRecyclerViewAdapter.LoadMoreViewHolder loadMoreViewHolder) {
        this.loadMoreViewHolder = loadMoreViewHolder;
        updateLoadMoreView();
        if (loadMoreViewHolder != null) {
            loadMoreViewHolder.footerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore(true);
                }
            });
        }
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            // Only sets the refresh spinner colour. No refresh callback is attached here.
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(AppContextHolder.getContext(), R.color.base_color));
        }
    }

    /**
     * Clears any earlier idle callback, so only the load-more callback remains.
     */
    public void setUpPullRefreshListener(PullRefreshListener pullRefreshHandle) {
        this.pullRefreshListener = pullRefreshHandle;
        this.pullRefreshScrollListener = null;
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Chosen when the argument's static type is PullRefreshScrollListener. It sets both the
     * load-more and the idle callbacks.
     */
    public void setUpPullRefreshListener(PullRefreshScrollListener pullRefreshHandle) {
        this.pullRefreshListener = pullRefreshHandle;
        this.pullRefreshScrollListener = pullRefreshHandle;
    }

    private class InnerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (pullRefreshScrollListener != null) {
                    pullRefreshScrollListener.onScrollIdle(recyclerView);
                }
                // Every stop in scrolling attempts an automatic load.
                loadMore(false);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The flags change only on scroll events or a direct call to updateOverflowState, for
            // example after new data has been set.
            updateOverflowState();
        }
    }
}
