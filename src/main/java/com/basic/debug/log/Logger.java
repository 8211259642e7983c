/*
 * Thin static wrappers over android.util.Log. The string methods log at debug or error level under
 * the given tag. Every Throwable overload ends in logException, which logs at error level with the
 * stack trace. The Throwable overloads without a tag use "Basic".
 */
package com.basic.debug.log;

import android.util.Log;

/**
 * Log output of the basic library and the app; messages and exceptions go to logcat under the
 * caller's tag (default "Basic").
 */
public class Logger {
    private static final String TAG = "Basic";

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logException(String tag, Throwable e) {
        // The message is the throwable's toString. Passing the throwable as the third argument
        // adds its stack trace.
        Log.e(tag, String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        logException(TAG, e);
    }

    public static void log(Throwable e) {
        logException(TAG, e);
    }

    public static void error(Throwable e) {
        logException(TAG, e);
    }

    public static void error(String tag, Throwable e) {
        logException(tag, e);
    }

    public static void logError(Throwable e) {
        logException(TAG, e);
    }

    public static void logError(String tag, Throwable e) {
        logException(tag, e);
    }

    public static void logErrorWithTag(String tag, Throwable e) {
        logException(tag, e);
    }

    public static void printStackTrace(Throwable e) {
        logException(TAG, e);
    }
}
