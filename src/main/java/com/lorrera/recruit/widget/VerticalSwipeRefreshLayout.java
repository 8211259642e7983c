/*
 * Keeps SwipeRefreshLayout from taking gestures that start out horizontal, so horizontally
 * scrolling children keep them. From the down point, the first move whose horizontal distance
 * exceeds both the touch slop and the vertical distance marks the gesture horizontal, and every
 * later move returns false until the next down.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * The system touch slop in pixels, already scaled to the screen density.
     */
    private final int touchSlop;
    private float downX = 0f, downY = 0f;
    private boolean isHorizontalSwipe = false;

    public VerticalSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the origin for the direction check; the horizontal flag is
                // reset here as well as on UP or CANCEL.
                downX = ev.getX();
                downY = ev.getY();
                isHorizontalSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe) {
                    return false;
                }
                float xDiff = Math.abs(ev.getX() - downX);
                float yDiff = Math.abs(ev.getY() - downY);
                // With a slop of 16, a move of dx 20 and dy 10 marks the gesture horizontal; dx 20
                // and dy 25, or dx 10, goes to super.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isHorizontalSwipe = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isHorizontalSwipe = false;
                break;
            case MotionEvent.ACTION_UP:
                isHorizontalSwipe = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
