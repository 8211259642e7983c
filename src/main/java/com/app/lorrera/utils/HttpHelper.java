package com.app.lorrera.utils;

import android.os.Looper;

/**
 * Readies a worker thread for blocking HTTP calls whose error path shows a toast.
 */
public class HttpHelper {

    /**
     * Gives the calling thread a Looper when it has none, so a toast raised on it can be shown.
     */
    public static void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
