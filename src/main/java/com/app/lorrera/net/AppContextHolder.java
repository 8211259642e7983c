/*
 * Static holder for an application Context; getContext returns null until setContext has been
 * called.
 */
package com.app.lorrera.net;

import android.content.Context;

public class AppContextHolder {
    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static void setContext(Context context) {
        appContext = context;
    }
}
