/*
 * Static helpers that report a failed check: the check methods log the message under TAG, show it
 * as a toast and optionally run a callback, while finishIfEmpty only logs and closes the given
 * activity.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

public class ErrorChecker {

    private static final String TAG = "e0";

    /**
     * 字符串为空时记录错误并关闭页面
     */
    public static void finishIfEmpty(Activity activity,String str, String errorMsg) {
        if (TextUtils.isEmpty(str)) {
            finishWithError(activity, errorMsg);
        }
    }

    /**
     * 检查条件并记录错误
     */
    public static boolean checkCondition(boolean condition, String errorMsg) {
        return checkConditionWithCallback(condition, errorMsg, null);
    }

    /**
     * 检查条件并记录错误，并调用回调
     */
    public static boolean checkConditionWithCallback(boolean condition, String errorMsg, @Nullable ErrorCallback callback) {
        // A true condition means the error case, and the same value is returned so callers can
        // write if (checkCondition(...)) return;.
        if (condition) {
            showErrorWithCallback(errorMsg, callback);
        }
        return condition;
    }

    /**
     * 空指针检查
     */
    public static boolean checkNull(Object obj, String errorMsg) {
        boolean isNull = obj == null;
        checkCondition(isNull, errorMsg);
        return isNull;
    }


    /**
     * Logs without a toast and then finishes the activity, so activity must not be null.
     */
    private static void finishWithError(Activity activity, String errorMsg){
        Log.e(TAG, "error: " + errorMsg);
        activity.finish();
    }


    private static void showErrorWithCallback(String errorMsg, @Nullable ErrorCallback callback) {
        Log.e(TAG, "error: " + errorMsg);
        ToastUtil.showToast(errorMsg);
        if (callback != null) {
            callback.onError();
        }
    }

    public interface ErrorCallback {
        void onError();
    }
}
