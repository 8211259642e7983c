/*
 * Shows short toasts through one shared Toast instance, so each new message replaces the text of
 * the current toast instead of stacking a new one. showToastIfChanged records its message in
 * lastMessage before delegating to showToast, which clears it after every toast it shows.
 */
package com.app.lorrera.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.lorrera.net.AppContextHolder;

public class ToastUtil {
    private static Toast toast;
    private static String lastMessage = "";

    public static void showToastIfChanged(String message) {
        if (!TextUtils.isEmpty(message) && !lastMessage.equals(message)) {
            lastMessage = message;
            showToast(message);
        }
    }

    public static void showToast(String message) {
        Context context = AppContextHolder.getContext();
        if (context != null && !TextUtils.isEmpty(message)) {
            // The Toast is created lazily from the application context the first time a message is
            // shown, then reused.
            if (toast == null) {
                toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            }

            toast.setText(message);
            toast.show();
            lastMessage = "";
        }
    }
}
