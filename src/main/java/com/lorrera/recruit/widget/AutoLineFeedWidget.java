/*
 * Flow layout that places children left to right and wraps to a new row when the running width
 * reaches the width inside the padding. onMeasure measures each child unconstrained, recounts rows
 * into lines, reports the final count to the listener and sizes the height from rows up to
 * maxShowLines. onLayout repeats the same wrapping walk to position children. Row offsets use the
 * current child's height, so rows line up only when children share a height.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.utils.AppUtils;

public class AutoLineFeedWidget extends ViewGroup {
    private int lineSpacing = 0;// 行间距
    private int columnSpacing = 0;// 列间距

    /**
     * Zero or less means no row limit on the measured height.
     */
    private int maxShowLines = 0;
    // 总行数
    private int lines = 0;
    // 行数监听
    private OnLinesCountListener linesCountListener = null;

    public AutoLineFeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Values are in dp and stored as pixels; no relayout is requested, so they take effect on the
     * next measure pass.
     */
    public void setSpacing(int lineSpacing, int columnSpacing) {
        this.lineSpacing = AppUtils.dip2px(lineSpacing);
        this.columnSpacing = AppUtils.dip2px(columnSpacing);
    }

    public int getLines() {
        return lines;
    }

    public int getMaxShowLines() {
        return maxShowLines;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 显示区宽度
        int showAreaWidth = r - l - getPaddingLeft() - getPaddingRight();
        int childCount = getChildCount();
        // 位置
        int x = 0, y = 0;
        int lineIndex = 1;// 控件排列起始行
        for (int i = 0; i < childCount; i++) {
            boolean isNewLine = false;
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x is the running right edge including trailing spacing: width 300, 100-wide children
            // and spacing 10 give 110, 220, then 330, so the third child wraps and x resets to
            // 110.
            x += childWidth + columnSpacing;
            if (i == 0) {
                isNewLine = true;// 第一个必定换行
            }

            // Layout wraps against the width inside the padding, as onMeasure does.
            if (x >= showAreaWidth) {
                lineIndex += 1;
                isNewLine = true;// 下一行
                x = childWidth + columnSpacing;
            }

            if (lineIndex == 1) {
                y = childHeight * lineIndex + getPaddingTop();
            } else {
                // y is the row's bottom edge: childHeight 40, lineSpacing 8 on row 2 gives 80 + 8
                // + paddingTop.
                y = childHeight * lineIndex + (lineIndex - 1) * lineSpacing + getPaddingTop();
            }

            int left, top, right, bottom;
            if (isNewLine) {
                // 以前一行的开始坐标为准进行布局
                left = getPaddingLeft();
                top = y - childHeight;
                right = childWidth + getPaddingLeft();
                bottom = y;
            } else {
                // 以前一个控件的结束坐标为准进行布局
                right = x - columnSpacing + getPaddingLeft();
                left = right - childWidth;
                top = y - childHeight;
                bottom = y;
            }
            child.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = 0;
        // 控件排列开始宽度（测量中使用）
        int width = 0;
        // 控件排列行
        int lineIndex = 1;
        lines = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // 测量前先将所有控件的约束条件清空
            child.measure(0, 0);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            width += childWidth + columnSpacing;
            if (width >= widthSize) {
                lineIndex++;
                // lines is recounted on every measure and is 0 when there are no children.
                width = childWidth + columnSpacing;
            }
            lines = lineIndex;

            // The listener fires once per measure pass, after the last child, and never when there
            // are no children.
            if (i == childCount - 1) {
                if (linesCountListener != null) {
                    linesCountListener.onLinesCounted(lineIndex);
                }
            }

            // Height stops growing past maxShowLines: with a limit of 2 and three rows, it stays
            // at the row 2 value.
            if (maxShowLines <= 0 || lineIndex <= maxShowLines) {
                heightSize = lineIndex == 1 ? childHeight * lineIndex : childHeight * lineIndex + (lineIndex - 1) * lineSpacing;
            }
        }

        // Width always takes the spec's size, whatever its mode.
        setMeasuredDimension(widthSize + getPaddingLeft() + getPaddingRight(), heightSize + getPaddingTop() + getPaddingBottom());

    }

    /**
     * Does not request a relayout by itself.
     */
    public void setMaxShowLines(int maxShowLines) {
        this.maxShowLines = maxShowLines;
    }

    public void setiGetLines(OnLinesCountListener listener) {
        this.linesCountListener = listener;
    }

    public interface OnLinesCountListener {
        void onLinesCounted(int lines);
    }


}
