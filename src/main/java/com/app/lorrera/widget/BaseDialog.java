/*
 * Base class for the app's dialogs. It stretches the window to the full display width and dims
 * whatever is behind it by a given amount, and subclasses call these helpers from onCreate after
 * setContentView.
 */
package com.app.lorrera.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * dimAmount runs from 0 (no dimming) to 1 (fully dark). FLAG_DIM_BEHIND is added because the
     * amount only takes effect while that flag is set; the width is the default display's width in
     * pixels.
     */
    protected void setFullWidth(float dimAmount) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dm.widthPixels;
        layoutParams.dimAmount = dimAmount;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Same as setFullWidth, then places the window with a Gravity value such as Gravity.BOTTOM.
     */
    protected void setFullWidthWithGravity(float dimAmount, int gravity) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dm.widthPixels;
        layoutParams.dimAmount = dimAmount;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(gravity);
    }
}
