/*
 * Lays out children left to right and wraps to a new row when the used width reaches the inner
 * width. onMeasure measures each child at its natural size, counts the rows into lines, reports
 * the total to the listener and sizes the height from the rows up to maxShowLines. onLayout
 * repeats the same wrap walk to place each child. Each row's position is computed from the current
 * child's height times its row number, so rows line up only when children share one height.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.utils.CommonUtils;

/**
 * 自动换行布局
 */

public class AutoLineFeedWidget extends ViewGroup {

    /**
     * 行间距
     */
    private int verticalSpacing = 0;
    /**
     * 列间距
     */
    private int horizontalSpacing = 0;
    /**
     * 最大现实行数,0 不限制
     */
    private int maxShowLines = 0;

    /**
     * 实际行数
     */
    private int lines = 0;

    /**
     * Told the total row count once per measure pass.
     */
    private OnLinesCountListener linesListener = null;

    public AutoLineFeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 自定义布局参数
     *
     * @param verticalSpacing   行间距
     * @param horizontalSpacing 列间距
     */
    public void setSpacing(int verticalSpacing, int horizontalSpacing) {
        // Values are in dp and converted to pixels; no new layout is requested, so call before
        // layout.
        this.verticalSpacing = CommonUtils.dp2px(verticalSpacing);
        this.horizontalSpacing = CommonUtils.dp2px(horizontalSpacing);
    }

    /**
     * 获取实际行数
     */
    public int getLines() {
        return lines;
    }

    /**
     * 获取最大显示行数
     */
    public int getMaxShowLines() {
        return maxShowLines;
    }

    /**
     * 重写onLayout方法实现自定义布局
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // The width inside the padding, as onMeasure uses.
        int myWidth = r - l - getPaddingLeft() - getPaddingRight();//容器宽度
        int currentWidth = 0;//当前行已用宽度
        int totalRows = 1;// 行
        //遍历每一个子view，分别为它们排布摆放
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            //子view宽度
            int childWidth = childView.getMeasuredWidth();
            //子view高度
            int childHeight = childView.getMeasuredHeight();
            // Each child adds its width plus the spacing, trailing spacing included. With an inner
            // width of 300, 100 px children and spacing 10, the sums are 110, 220 and 330, so the
            // third child starts row 2.
            currentWidth += childWidth + horizontalSpacing;
            boolean startNewLine = false;
            //第一个元素换行处理
            if (i == 0) {
                // The first child always goes at the left edge of row 1.
                startNewLine = true;
            }

            //如果已用宽度大于容器宽度，则切换到下一行
            if (currentWidth >= myWidth) {
                //换行
                totalRows++;
                //重置当前行已用宽度
                currentWidth = childWidth + horizontalSpacing;
                startNewLine = true;
            }
            // A row's bottom is rows × childHeight + (rows − 1) × verticalSpacing + top padding.
            // With height 40 and spacing 8, row 2 ends at 88 plus the top padding.
            int currentBottom = childHeight * totalRows + (totalRows == 1 ? getPaddingTop() : ((totalRows - 1) * verticalSpacing + getPaddingTop()));
            if (startNewLine) {
                childView.layout(getPaddingLeft(), currentBottom - childHeight, childWidth + getPaddingLeft(), currentBottom);
            } else {
                // The child's left edge is the used width minus its own width and spacing,
                // measured from the left padding.
                childView.layout(getPaddingLeft() + currentWidth - (childWidth + horizontalSpacing), currentBottom - childHeight, currentWidth - horizontalSpacing + getPaddingLeft(), currentBottom);
            }
        }
    }

    /**
     * 重写onMeasure方法布局宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取它的父容器为它设置的测量模式和大小
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        // 需要计算的值
        int currentWidth = 0;//已用宽度
        // Counting starts at one row, so with any children lines is at least 1.
        int totalRow = 1;// 行总数
        // Reset each pass; it stays 0 when there are no children.
        lines = 0;
        int childCount = getChildCount();
        //行高
        int currentColumnHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            /**
             * 测量 child
             */
            childView.measure(0, 0);
            int childMeasuredWidth1 = childView.getMeasuredWidth();
            int childMeasuredHeight1 = childView.getMeasuredHeight();
            currentWidth += childMeasuredWidth1 + horizontalSpacing;
            // Same wrap rule as onLayout, so both passes agree on each child's row.
            if (currentWidth >= measureWidth) {
                // 折行显示
                totalRow++;
                currentWidth = childMeasuredWidth1 + horizontalSpacing;
            }
            lines = totalRow;
            // The listener fires once, after the last child, and not at all with no children.
            if (i == childCount - 1) {
                if (linesListener != null)
                    linesListener.onLinesCounted(totalRow);
            }
            // Rows past the limit add no height, but counting goes on, so lines still holds the
            // full total.
            if (maxShowLines > 0 && totalRow > maxShowLines) {
                continue;
            }
            // Height comes from the last counted child's height, not the tallest one.
            currentColumnHeight = childMeasuredHeight1 * totalRow;
            currentColumnHeight += totalRow == 1 ? 0 : (totalRow - 1) * verticalSpacing;
        }
        // Width fills the size given by the parent; height is the rows' height plus padding, or
        // padding alone with no children.
        setMeasuredDimension(measureWidth + getPaddingLeft() + getPaddingRight(), currentColumnHeight + getPaddingTop() + getPaddingBottom());
    }

    /**
     * 设置最大显示行数
     *
     * @param maxShowLines 最大显示行数
     */
    public void setMaxShowLines(int maxShowLines) {
        this.maxShowLines = maxShowLines;
    }

    /**
     * Sets the listener told the row count in onMeasure.
     */
    public void setiGetLines(OnLinesCountListener linesListener) {
        this.linesListener = linesListener;
    }

    public interface OnLinesCountListener {
        void onLinesCounted(int lines);//当前行数
    }
}
