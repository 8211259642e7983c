/*
 * Turns the ViewPager's swiping off while scrollable is false: intercept and touch handling then
 * return false without calling super, so drags pass on, while page changes made from code are not
 * blocked.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean scrollable = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return scrollable && super.onInterceptTouchEvent(ev);

    }

    /**
     * 是否可以滑动
     */
    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return this.scrollable && super.onTouchEvent(ev);

    }

}
