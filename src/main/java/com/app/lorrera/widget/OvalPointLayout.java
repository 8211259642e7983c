/*
 * A centred horizontal row of small round dots that serves as a page indicator.
 * setTotalPointNumber replaces all dots and highlights the first. setSelectPoint recolours every
 * dot, giving the dot at the index base_color and the rest color_999999.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

/**
 * 页码圆点：一页一个点，当前页的点用主题色。
 */
public class OvalPointLayout extends LinearLayout {

    public OvalPointLayout(Context context) {
        this(context, null);
    }

    public OvalPointLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setTotalPointNumber(int total) {
        removeAllViews();
        // Each dot is 6 dp square with half of that as its left and right margin, so neighbouring
        // dots sit 6 dp apart.
        int size = CommonUtils.dp2px(6);
        for (int i = 0; i < total; i++) {
            View point = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(point, params);
        }
        setSelectPoint(0);
    }

    public void setSelectPoint(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // A new drawable is built for each dot on every call. An index outside 0..count-1
            // leaves every dot grey.
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            oval.setColor(ContextCompat.getColor(getContext(), i == index ? R.color.base_color : R.color.color_999999));
            getChildAt(i).setBackground(oval);
        }
    }
}
