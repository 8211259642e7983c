/*
 * Only touch interception differs from a plain ViewPager, and the two-argument constructor lets
 * this view be declared in XML layouts.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that swallows the IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown while intercepting touch events.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException x) {
            // Returning false leaves the gesture to the child views instead of letting the
            // exception propagate.
            return false;
        }
    }
}
