/*
 * Gives RecyclerView items a fixed width and dp-based edge spacing. setItemWidth makes each item
 * the parent width minus (edgeSpacing + itemSpacing) * 2 dp. applyItemOffset pads every item and
 * adds an outer margin only to the first and last, so the row starts and ends inset.
 */
package com.lorrera.recruit.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @className: ItemSpacingHelper
 * @packageName: com.lorrera.recruit.utils
 * @package: com.lorrera.recruit.utils
 * @describe: Item布局工具类
 */

public class ItemSpacingHelper {
    /** 容器边距 */
    private int edgeSpacing = 15;
    /** 内容间距 */
    private int itemSpacing = 15;

    private void setMargins(View view, int left, int top, int right, int bottom) {

        // The cast requires MarginLayoutParams, which RecyclerView.LayoutParams extend.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // setLayoutParams triggers a new layout pass, so it is called only when a margin actually
        // changes.
        if (margins.leftMargin != left || margins.topMargin != top ||
                margins.rightMargin != right || margins.bottomMargin != bottom) {
            margins.setMargins(left, top, right, bottom);
            view.setLayoutParams(margins);
        }
    }

    public void applyItemOffset(View itemView, int position, int itemCount) {
        int edgeSpacingPx = AppUtils.dip2px(edgeSpacing);
        itemView.setPadding(edgeSpacingPx, 0, edgeSpacingPx, 0);
        // With both spacings at 15 dp, position 0 gets a 30 dp left margin and the last position a
        // 30 dp right margin. A one-item list gets both; middle items get none.
        setMargins(itemView,
                position == 0 ? edgeSpacingPx + AppUtils.dip2px(itemSpacing) : 0, 0,
                position == itemCount - 1 ? edgeSpacingPx + AppUtils.dip2px(itemSpacing) : 0, 0);
    }

    public void setItemWidth(ViewGroup parent, View itemView) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.width = parent.getWidth() - AppUtils.dip2px((edgeSpacing + itemSpacing) * 2);
        itemView.setLayoutParams(params);
    }
}
