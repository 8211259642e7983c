/*
 * Helpers that report a failed check to the user with a log line and a short toast, plus lenient
 * number parsing that falls back to a default instead of throwing.
 */
package com.basic.util;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.basic.app.AppContext;

public class ErrorUtils {
    private static final String TAG = "a";

    /**
     * Returns the condition itself, so a caller can write if (showErrorIf(...)) return; in one
     * step.
     */
    public static boolean showErrorIf(boolean condition, String errorMsg) {
        return showErrorIfWithCallback(condition, errorMsg, null);
    }

    public static boolean showErrorIfWithCallback(boolean condition, String errorMsg,
                                                  @Nullable ErrorCallback errorCallback) {
        if (condition) {
            showError(errorMsg, errorCallback);
        }
        return condition;
    }

    /**
     * Returns true when obj is null, after the message has been shown.
     */
    public static boolean showErrorIfNull(Object obj, String errorMsg) {
        boolean condition = obj == null;
        showErrorIf(condition, errorMsg);
        return condition;
    }

    public static int parseInt(String str) {
        return parseIntOrDefault(str, 0);
    }

    public static int parseIntOrDefault(String str, int defaultValue) {
        String strValue = String.valueOf(defaultValue);
        // Only non-empty, all-digit strings are parsed. For example "-5", " 5" and "5.0" all give
        // the default value, as do values outside the int range.
        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
            strValue = str;
        }
        try {
            return Integer.valueOf(strValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String str) {
        return parseLongOrDefault(str, 0);
    }

    /**
     * Uses the same digit-only filter as parseIntOrDefault but has no catch. A digit string beyond
     * the long range, such as twenty nines, makes Long.valueOf throw NumberFormatException to the
     * caller.
     */
    public static long parseLongOrDefault(String str, long defaultValue) {
        String strValue = String.valueOf(defaultValue);
        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
            strValue = str;
        }
        return Long.valueOf(strValue);
    }

    /**
     * Logs first, then toasts through the application context, then runs the optional callback.
     * Toast needs a thread with a Looper, normally the main thread.
     */
    private static void showError(String errorMsg, @Nullable ErrorCallback errorCallback) {
        Log.e(TAG, "error: " + errorMsg);
        Toast.makeText(AppContext.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        if (errorCallback != null) {
            errorCallback.onError();
        }
    }

    public interface ErrorCallback {
        void onError();
    }

}
