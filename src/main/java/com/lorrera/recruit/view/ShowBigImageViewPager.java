/*
 * ViewPager that tolerates exceptions thrown while intercepting touches.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ShowBigImageViewPager extends ViewPager {

    public ShowBigImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * If the base ViewPager throws IllegalArgumentException or ArrayIndexOutOfBoundsException
     * here, false is returned, so the event is not intercepted and goes on to the child view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ie) {
            return false;
        }
    }
}
