/*
 * Reports soft-keyboard show and hide events for an activity by watching the height of its
 * window's visible display frame on every global layout pass. The first pass only records the
 * starting height. After that, a shrink or a growth of more than 200 pixels is reported to the
 * listener with the size of the change as the keyboard height, and becomes the new reference
 * height.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 简单的键盘显示监听
 */
public class KeyboardVisibilityHelper {
    /**
     * Zero means no height has been measured yet.
     */
    int lastHeight;
    private View decorView;
    private KeyboardListener listener;

    public KeyboardVisibilityHelper(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        // The listener is attached in the constructor and never removed, so it runs for as long as
        // the decor view's tree observer lives.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int height = visibleFrame.height();
                // The first measurement sets the baseline; nothing is reported for it.
                if (lastHeight == 0) {
                    lastHeight = height;
                    return;
                }
                if (lastHeight == height) {
                    return;
                }
                // 可见高度变化超过200视为键盘状态改变
                if (lastHeight - height > 200) {
                    // 显示出键盘
                    if (listener != null) {
                        listener.onKeyboardChanged(true, lastHeight - height);
                    }
                    lastHeight = height;
                    return;
                }
                // Growth beyond the threshold means the keyboard went away. For example, going
                // from 1100 back to 1920 reports false with a height of 820.
                if (height - lastHeight > 200) {
                    // 隐藏键盘
                    if (listener != null) {
                        listener.onKeyboardChanged(false, height - lastHeight);
                    }
                    // Changes of 200 or less leave lastHeight as it is, so several small steps add
                    // up against the old baseline until together they pass the threshold.
                    lastHeight = height;
                }
            }
        });
    }

    private void assignListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * May be set after construction; changes seen while no listener is set still update
     * lastHeight, so they are not reported later.
     */
    public void setKeyboardListener(KeyboardListener listener) {
        assignListener(listener);
    }


    public interface KeyboardListener {
        void onKeyboardChanged(boolean isVisible, int keyboardHeight);
    }
}
