/*
 * Resizes the activity's first content child so it fits above the soft keyboard. A global layout
 * listener records the child's full height on the first layout and, whenever the visible window
 * height changes, sets the child's layout height to the visible area or restores the full height.
 */
package com.basic.tools.web;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软件盘弹起后所占高度
 */

public class KeyboardHeightFixer {
    private int fullHeight, statusBarHeight;
    private int lastVisibleHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;

    private KeyboardHeightFixer(Activity activity) {

        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    fullHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * Field initializers run before the constructor body, so this is true before the listener can
     * fire.
     */
    private boolean firstLayout = true;

    public static void attach(Activity activity) {
        new KeyboardHeightFixer(activity);
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return (rect.bottom - rect.top);
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        // lastVisibleHeight starts at 0, so the first layout always applies a height, and later
        // layouts with an unchanged visible height skip the relayout.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = (rootViewHeight - visibleHeight);
            // A gap over a quarter of the root height counts as an open keyboard: root 2000 px and
            // visible 1200 px give a gap of 800, above 500, so the height becomes 1200 plus the
            // status bar height on KitKat and later.
            if (heightDifference > (rootViewHeight / 4)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentParams.height = rootViewHeight - heightDifference + statusBarHeight;
                } else {
                    contentParams.height = rootViewHeight - heightDifference;
                }
            } else {
                contentParams.height = fullHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
