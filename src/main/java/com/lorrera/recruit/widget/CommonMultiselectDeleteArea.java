/*
 * Lays out selection chips left to right, starting a new row when the running width passes the
 * area's width, and sets its height from the row count. The activity supplies the chip size and
 * margins through the setters before measuring.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**存放已选择数据标签*/
public class CommonMultiselectDeleteArea extends ViewGroup {
    /**
     * Set by the activity from the last measured chip; cellHeight plus cellMarginTop is each row's
     * height in onMeasure.
     */
    private int cellHeight;
    private int cellWidth;

    private int cellMarginLeft;
    private int cellMarginTop;

    public CommonMultiselectDeleteArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = getChildCount();

        // cLeft is the offset summed over all rows, cRight the offset within the current row,
        // itemsCount the index that opened it. Example: width 300, chips 120 wide: chip 0 ends at
        // 120, chip 1 spans 120 to 240, chip 2 brings cLeft to 360 > 300, so it opens row 2 at the
        // left margin, one chip height lower.
        int cLeft = 0;
        int cRight = 0;
        int itemsCount = 0;
        int rowCount = 1;
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();

            cLeft += cWidth ;
            cRight += cWidth ;
            // A new row starts once the running offset passes rowCount times the area width.
            int rowEnd = rowCount * (r - l);
            if ( rowEnd < cLeft ){
                rowCount += 1;
                // cLeft keeps the running offset across all rows
                cLeft = rowEnd + cWidth;
                cRight = cWidth;
                itemsCount = i;
            }

            if (i-itemsCount==0) {
                childView.layout( cellMarginLeft, (rowCount-1)*cHeight, cWidth+cellMarginLeft, cHeight*rowCount);
            }  else {
                childView.layout( cellMarginLeft+cRight - cWidth, (rowCount-1)*cHeight, cRight + cellMarginLeft, cHeight*rowCount);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cWidth = cellWidth;
        int cHeight = cellHeight;
        int cWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cWidth, MeasureSpec.UNSPECIFIED);
        int cHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cHeight, MeasureSpec.UNSPECIFIED);
        int count = getChildCount();
        int lines=1;
        // With an exact width spec this is the parent's width; otherwise it depends on cellWidth.
        int areaWidth = resolveSize(cellWidth, widthMeasureSpec);
        int rowWidth = 0;
        // Row count for the height follows the wrapping in onLayout: a chip that passes the area
        // width starts a new row. Example: three rows, cellHeight 40 and cellMarginTop 10 give (40+10)*3 = 150.
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            childView.measure(cWidthMeasureSpec, cHeightMeasureSpec);
            rowWidth += childView.getMeasuredWidth();
            if (rowWidth > areaWidth) {
                lines += 1;
                rowWidth = childView.getMeasuredWidth();
            }
        }

        int height = 0;
        // An empty area measures zero height.
        if (count != 0) {
            height = resolveSize((cHeight+cellMarginTop)*lines, heightMeasureSpec);
        }

        setMeasuredDimension(resolveSize(cellWidth, widthMeasureSpec), height);
    }

    /**
     * The size setters request a new layout; the margin setters do not, so margins take effect on
     * the next pass.
     */
    public void setmCellHeight(int mCellHeight) {
        this.cellHeight = mCellHeight;
        requestLayout();
    }
    public void setmCellMarginLeft(int mCellMarginLeft) {
        this.cellMarginLeft = mCellMarginLeft;
    }
    public void setmCellMarginTop(int mCellMarginTop) {
        this.cellMarginTop = mCellMarginTop;
    }

    public void setmCellWindowWidth(int mCellWindowWidth) {
    }

    public void setmCellWidth(int mCellWidth) {
        this.cellWidth = mCellWidth;
        requestLayout();
    }
}
