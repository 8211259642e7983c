/*
 * Shows a small bubble with the given text and a close button over an Activity. It takes no focus
 * and ignores touches outside it. Tapping close sets a flag before dismissing, and the overridden
 * showAtLocation checks that flag, so this instance is never shown again once closed. Showing is
 * also skipped while the Activity is finishing or destroyed.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;

/**
 * 活跃沟通
 */
public class ActiveChatPopup extends PopupWindow {
    private Activity activity;
    private boolean dismissed = false;

    public ActiveChatPopup(final Activity activity, final String content) {
        this.activity = activity;
        View popupView = LayoutInflater.from(activity).inflate(R.layout.enp_popup_resume_detail_active_chat, null);
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);// 不获取焦点
        setOutsideTouchable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.color_00000000)));
        setAnimationStyle(R.style.enp_Alert_Dialog);
        TextView chatTV = (TextView) popupView.findViewById(R.id.tv_chat);
        View closeView = popupView.findViewById(R.id.tv_close);
        chatTV.setText(content);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so that any later showAtLocation call on this instance
                // returns without showing.
                dismissed = true;
                dismiss();
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Only the close button sets this flag; a dismiss() from other code leaves it false, so
        // the popup can still be shown again.
        if (dismissed)return;
        //判断页面是否在销毁中/页面是否销毁
        if (activity.isFinishing() || activity.isDestroyed())return;
        super.showAtLocation(parent, gravity, x, y);
    }
}
