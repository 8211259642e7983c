/*
 * Lets a pull-to-refresh container give up sideways drags so a child view can handle them. Each
 * gesture records its down point. Once a move goes farther horizontally than vertically and past
 * the touch slop, interception is refused for the rest of that gesture. Every other event goes to
 * the normal SwipeRefreshLayout logic.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 横向滑动时不拦截事件的 SwipeRefreshLayout，横向滑动交给子 view 处理
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downX = 0;
    private float downY = 0;
    //用来记录水平滑动和垂直滑动的状态
    //true代表水平滑动
    //false代表垂直滑动
    private boolean isHorizontalDrag = false;

    /**
     * Distance in pixels a finger must travel before a move counts as a horizontal drag.
     */
    private final int touchSlop;


    public VerticalSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //判断滑动的临界值
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //处理按下 抬起 监听事件
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The flag is cleared on each new down event so that one gesture's decision never
                // carries over to the next.
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isHorizontalDrag) {
                    float moveX = Math.abs(ev.getX() - downX);
                    float moveY = Math.abs(ev.getY() - downY);
                    //判断是否为水平滑动
                    if (moveX > touchSlop && moveX > moveY) {
                        // Example: slop 8, moveX 20, moveY 5 gives a horizontal drag; moveX 6
                        // stays under the slop and the parent still decides.
                        isHorizontalDrag = true;
                        //不拦截事件，让子view处理
                        return false;
                    }
                } else {
                    // Once the gesture is marked horizontal, later moves are never intercepted,
                    // even if the finger turns vertical.
                    return false;
                }
                break;
        }
        //否则交给父类处理
        return super.onInterceptTouchEvent(ev);
    }
}
