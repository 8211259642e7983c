/*
 * Static holder for one application Context; getContext returns null until setContext has been
 * called.
 */
package com.lorrera.recruit.support;

import android.content.Context;

/**
 * 应用级全局 Context 持有器，由 RecruitApplication 在启动时设置。
 */
public class AppContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
