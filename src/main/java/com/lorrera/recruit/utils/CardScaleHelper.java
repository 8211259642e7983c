/*
 * Scales RecyclerView cards vertically as the list scrolls horizontally. A scroll listener adds up
 * the horizontal offset, derives the current page from it, and shrinks the current card while
 * growing its neighbours between minScale and 1. Page width is measured once after layout as the
 * RecyclerView width minus (startSpacing + endSpacing) * 2 dp, the same formula
 * ItemSpacingHelper.setItemWidth uses, so one page equals one card. A CardLinearSnapHelper is
 * attached after the listener, and its disableSnap flag is toggled at the first and last page.
 */
package com.lorrera.recruit.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @className: CardScaleHelper
 * @packageName: com.lorrera.recruit.utils
 * @package: com.lorrera.recruit.utils
 * @describe: RecyclerView布局缩放帮助类
 */
public class CardScaleHelper {

    /** 两边视图scale */
    private float minScale = 0.9f;

    /** 左右两边视图距边距距离 */
    private int startSpacing = 15;
    private int endSpacing = 15;

    /** 累计的横向滚动偏移 */
    private int scrollOffset;
    /** 当前的位置 */
    private int currentPosition;
    /**
     * 每页宽度
     */
    private int pageWidth;
    /**
     * 卡片宽度
     */
    private int itemWidth;
    /**
     * recyclerView宽度
     */
    private int recyclerWidth;

    private CardLinearSnapHelper snapHelper;
    private RecyclerView recyclerView;

    public CardScaleHelper() {
        snapHelper = new CardLinearSnapHelper();
    }

    private void correctPosition() {
        if (pageWidth <= 0) {
            return;
        }
        // The position is recomputed only once the offset has drifted a full page or more.
        // Example: pageWidth 900, position 0 and offset 950 give |950 - 0| >= 900, so position
        // becomes 950 / 900 = 1 by integer division.
        boolean isCorrecting = Math.abs(scrollOffset - currentPosition * pageWidth) >= pageWidth;
        if (isCorrecting) {
            currentPosition = scrollOffset / pageWidth;
        }
    }

    private int getOffsetForPosition(int position) {
        return position * pageWidth;
    }

    private void initLayout() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // 初始化宽度
                recyclerWidth = recyclerView.getWidth();
                // Example: a list 1080 px wide, at a density where 60 dp is 180 px, gives cards
                // and pages of 900 px.
                itemWidth = recyclerWidth - (AppUtils.dip2px((startSpacing + endSpacing) * 2));
                pageWidth = itemWidth;
                // Scrolls to whatever currentPosition holds when this posted runnable runs, so a
                // page to restore must be set through setCurrentPosition before then.
                recyclerView.smoothScrollToPosition(currentPosition);
                updateScale();
            }
        });
    }

    private void updateScale() {
        // scale is the fraction of a page moved away from currentPosition, kept at least 0.0001.
        // With minScale 0.9 the current card gets 1 - 0.1 * scale and each neighbour 0.9 + 0.1 *
        // scale. At half a page all three are 0.95; at rest the current card is about 1 and its
        // neighbours about 0.9.
        float scale = (float) Math.max(Math.abs(scrollOffset - currentPosition * pageWidth) * 1.0D / pageWidth, 0.0001D);
        View leftView = null;
        if (currentPosition > 0) {
            leftView = recyclerView.getLayoutManager().findViewByPosition(currentPosition - 1);
        }

        View currentView = recyclerView.getLayoutManager().findViewByPosition(currentPosition);
        View rightView = null;
        // Neighbours are looked up only inside the adapter range; findViewByPosition returns null
        // for items not laid out, which the checks below tolerate.
        if (currentPosition < recyclerView.getAdapter().getItemCount() - 1) {
            rightView = recyclerView.getLayoutManager().findViewByPosition(currentPosition + 1);
        }

        if (rightView != null) {
            rightView.setScaleY((1 - minScale) * scale + minScale);
        }
        if (currentView != null) {
            currentView.setScaleY((minScale - 1) * scale + 1);
        }
        if (leftView != null) {
            leftView.setScaleY((1 - minScale) * scale + minScale);
        }
    }

    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // 设置回调
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Snapping is disabled only while idle exactly at offset 0 or at the last
                    // item's page offset; any other scroll state re-enables it.
                    snapHelper.disableSnap = scrollOffset == 0
                            || scrollOffset == (getOffsetForPosition(recyclerView.getAdapter().getItemCount() - 1));
                } else {
                    snapHelper.disableSnap = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll events with no horizontal movement leave the offset and the scales
                // unchanged.
                if (dx != 0) {
                    scrollOffset += dx;
                    correctPosition();
                    updateScale();
                }
            }
        });
        // 初始化layout
        initLayout();
        // 加入Snap
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Call before attachTo's deferred layout runs so the initial scroll targets this page.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
