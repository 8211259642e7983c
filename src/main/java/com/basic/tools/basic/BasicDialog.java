/*
 * Dialog base that stretches its window to the full display width once it is created, dims what
 * lies behind it and positions it by gravity. Subclasses look up views with bindView, which can
 * also send their clicks to this dialog's onClick.
 */
package com.basic.tools.basic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.lorrera.basic.R;

public class BasicDialog extends Dialog implements View.OnClickListener {

    /**
     * Private defaults read by applyWindowLayout: the dialog is centred and the content behind it
     * is dimmed to 70%.
     */
    private int gravity = Gravity.CENTER;
    private float dimAmount = 0.7f;

    public BasicDialog(@NonNull Context context) {
        super(context, R.style.basic_Alert_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the window exists when its attributes are changed.
        applyWindowLayout();
    }

    private void applyWindowLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        Window window = getWindow();
        // With no window the layout is left as the theme sets it.
        if (null == window) return;

        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is given in raw pixels, e.g. 1080 on a display 1080 pixels wide.
        params.width = metrics.widthPixels;
        params.dimAmount = dimAmount;
        window.setAttributes(params);
        // dimAmount only takes effect while FLAG_DIM_BEHIND is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(gravity);
    }

    public <T extends View> T bindView(@IdRes int viewId, boolean isClick) {
        View view = findViewById(viewId);
        // A listener is attached only when the view exists and isClick is true; a missing id still
        // returns null to the caller.
        if (null != view && isClick) {
            view.setOnClickListener(this);
        }
        return findViewById(viewId);
    }

    @Override
    public void onClick(View view) { }
}
