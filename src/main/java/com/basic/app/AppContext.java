package com.basic.app;

import android.content.Context;

/**
 * Application context of the basic library; BasicSdkInitializer sets it, it is null before that.
 */
public class AppContext {
    private static Context context;

    public static void init(Context application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }
}
