/*
 * Shows short messages through one shared Toast built from the context held by AppContextHolder.
 * Reusing it makes a new showToast replace the visible text instead of queuing another toast. Null
 * or empty messages are ignored.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.lorrera.recruit.support.AppContextHolder;

public class ToastUtils {


    private static Toast toast;


    /**
     * 显示Toast
     *
     * @param message 显示消息
     */
    public static void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (toast == null) {
                toast = Toast.makeText(AppContextHolder.getContext(), "", Toast.LENGTH_SHORT);
            }
            toast.setText(message);
            toast.show();
        }

    }

    /**
     * 显示Toast
     * 自定义位置
     *
     * @param message 显示消息
     * @param gravity 位置
     */
    public static void showToastWithGravity(String message, int gravity) {
        if (!TextUtils.isEmpty(message)) {
            if (toast == null) {
                toast = Toast.makeText(AppContextHolder.getContext(), null, Toast.LENGTH_LONG);
            }
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(gravity, 0, 0);
            toast.setText(message);
            toast.show();
            // Dropping the reference means the next call of either method builds a fresh toast, so
            // this gravity and long duration don't carry over.
            toast = null;
        }
    }


}
