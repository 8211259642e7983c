/*
 * Base class for the app's dialogs, adding two helpers that stretch the window to the full screen
 * width and dim whatever lies behind it; the subclasses shown here call one of them after
 * setContentView.
 */
package com.lorrera.recruit.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 横向塞满
     */
    protected void applyFullWidth() {
        // The width comes from the default display's metrics, so the dialog spans the full screen
        // width in pixels whatever width its layout declares.
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕尺寸相关信息
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取对话框窗口属性
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //设置横向塞满整个屏幕
        params.width = dm.widthPixels;
        //设置背景阴影0.7浓度
        params.dimAmount = 0.7f;
        window.setAttributes(params);
        // Without FLAG_DIM_BEHIND the dimAmount set above would have no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 横向塞满，自定义阴影浓度和对齐方式。
     *
     * @param dimAmout 阴影背景浓度
     */
    protected void applyDimAndGravity(float dimAmout, int verticalGravity) {
        // Works like applyFullWidth, but the caller chooses the dim amount and the gravity.
        // verticalGravity goes straight to Window.setGravity, so any Gravity value is accepted,
        // for example Gravity.CENTER as PositionNotShownDialog passes.
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕尺寸相关信息
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取对话框窗口属性
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //设置横向塞满整个屏幕
        params.width = dm.widthPixels;
        //设置背景阴影浓度
        params.dimAmount = dimAmout;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(verticalGravity);
    }
}
