/*
 * Writes a non-empty message to the Android error log under a fixed tag, and ignores null or empty
 * input.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;
import android.util.Log;

public class ExceptionLogger {
    public static void logException(String ex) {
        if (!TextUtils.isEmpty(ex)) {
            Log.e("HUIBOEXPECTION:", ex);
        }
    }
}
