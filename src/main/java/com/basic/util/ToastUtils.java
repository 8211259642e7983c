/*
 * Shows short toasts through one shared Toast, so each new message replaces the text of the
 * current one instead of queueing another.
 */
package com.basic.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.basic.app.AppContext;

public class ToastUtils {

    /**
     * Created on first use with the application context and reused afterwards; use it from the
     * main thread.
     */
    private static Toast toast;

    /**
     * 显示短toast
     */
    @SuppressLint("ShowToast")
    public static void showToast(String message) {
        Context context = AppContext.getContext();
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }

        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }

        toast.setText(message);
        toast.show();
    }

}
