/*
 * Declares an abstract RecyclerView adapter base whose only member is a grid divider decoration.
 * The decoration reserves space to the right of and below each cell, leaving out the bottom in the
 * last row and the right in the last column, and onDraw then paints the theme's list divider under
 * and to the right of every visible child. Row and column checks depend on the layout manager:
 * grids and vertical staggered grids are handled one way, horizontal staggered grids with rows and
 * columns swapped, and any other manager gets the full offsets.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class BaseVideoInterviewUserAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public static class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;

        /** The divider is the theme's list divider. */
        public DividerGridItemDecoration(Context context) {
            TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = typedArray.getDrawable(0);
            typedArray.recycle();
        }

        /**
         * Draws the strip below each child, widened by the divider width so it also covers the
         * corner where it meets the strip from drawVertical.
         */
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                int left = child.getLeft() - params.leftMargin;
                int right = child.getRight() + params.rightMargin
                        + divider.getIntrinsicWidth();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        /**
         * Draws the strip to the right of each child, spanning its height including vertical
         * margins.
         */
        public void drawVertical(Canvas c, RecyclerView parent) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int top = child.getTop() - params.topMargin;
                final int bottom = child.getBottom() + params.bottomMargin;
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        /**
         * @see RecyclerView.ItemDecoration#getItemOffsets(Rect, int, RecyclerView)
         */
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // The total comes from the adapter, so positions are compared against every item, not
            // just the visible children.
            int spanCount = getSpanCount2(parent);
            int totalCount = parent.getAdapter().getItemCount();
            // The last-row check runs first; a cell that is in both the last row and the last
            // column gets no right offset either.
            if (isLastRow(parent, itemPosition, spanCount, totalCount)) {
                // 如果是最后一行，则不需要绘制底部
                outRect.set(0, 0, isLastColumn(parent, itemPosition, spanCount, totalCount)
                        ? 0 : divider.getIntrinsicWidth(), 0);
            } else if (isLastColumn(parent, itemPosition, spanCount, totalCount)) {
                // 如果是最后一列，则不需要绘制右边
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(),
                        divider.getIntrinsicHeight());
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawHorizontal(c, parent);
            drawVertical(c, parent);
        }

        /**
         * Returns -1 for any other layout manager; the row and column checks never use it then,
         * since they test the manager type first and return false.
         */
        private int getSpanCount2(RecyclerView parent) {
            // 列数
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            int spanCount = -1;
            if (layoutManager instanceof GridLayoutManager) {

                spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

            } else if (layoutManager instanceof StaggeredGridLayoutManager) {

                spanCount = ((StaggeredGridLayoutManager) layoutManager)
                        .getSpanCount();

            }
            return spanCount;
        }

        /**
         * 是否是最后一列
         */
        private boolean isLastColumn(RecyclerView parent, int childViewPosition, int spanCount, int childSize) {
            // Grids and vertical staggered grids fill rows left to right, so with 3 columns
            // positions 2, 5 and 8 end a row. Horizontal staggered grids round the count down to a
            // multiple of the span: 10 items and span 3 give 9, so only position 9 is in the last
            // column, and with 9 items none is.
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {

                if ((childViewPosition + 1) % spanCount == 0) {
                    return true;
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    if ((childViewPosition + 1) % spanCount == 0) {
                        return true;
                    }
                } else {
                    childSize = childSize - childSize % spanCount;
                    if (childViewPosition >= childSize) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * 是否是最后一行
         */
        private boolean isLastRow(RecyclerView parent, int childViewPosition, int spanCount, int childSize) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                // Positions in the final, possibly full, run of span-count items count as the
                // last row. With 10 items and 3 columns, only position 9 does.
                childSize = childSize - ((childSize - 1) % spanCount + 1);
                if (childViewPosition >= childSize)
                    return true;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Vertical staggered grids round the count down to a multiple of the span: with 10
                // items and span 3 only position 9 is in the last row, and with 9 items none is.
                // Horizontal ones use the column formula, so every span-th position counts.
                int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                // StaggeredGridLayoutManager 且纵向滚动
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    childSize = childSize - childSize % spanCount;
                    // 如果是最后一行，则不需要绘制底部
                    if (childViewPosition >= childSize)
                        return true;
                } else {
                    if ((childViewPosition + 1) % spanCount == 0) {
                        return true;
                    }
                }
            }
            return false;
        }

    }
}
