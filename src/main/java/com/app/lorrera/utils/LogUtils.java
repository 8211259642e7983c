/*
 * Logs a non-empty message at error level under a fixed tag; null or empty messages are dropped.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    public static void logError(String msg) {
        if (!TextUtils.isEmpty(msg)){
            Log.e("HUIBOEXPECTION:", msg);
        }
    }
}
