/*
 * Sets the launcher badge number with a vendor-specific method chosen from PushConfig.channel.
 * Huawei uses a launcher provider call, vivo a broadcast and oppo a badge provider, while meizu
 * and other channels get nothing. The static supported flag turns off every later call once any
 * method throws or the channel is xiaomi.
 */
package com.basic.badge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.basic.app.AppContext;
import com.basic.component.push.PushConfig;

/**
 * @description 应用角标控制类
 */
public class BadgeHelper{

    /**
     * Once false it stays false for the process, because nothing sets it back to true.
     */
    private static boolean supported = true;

    private static void setHuaweiBadge(int num) {
        try {
            final Context context = AppContext.getContext();
            Bundle extra = new Bundle();
            extra.putString("package", context.getApplicationContext().getPackageName());
            // The launcher activity's class is read from the launch intent; if there is none, the
            // resulting exception is caught and badges are disabled.
            extra.putString("class", context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName()).getComponent()
                    .getClassName());
            extra.putInt("badgenumber", num);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Throwable e) {
            e.printStackTrace();
            supported = false;
        }
    }

    private static void setProviderBadge(int num) {
        Context context = AppContext.getContext().getApplicationContext();
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("app_badge_count", num);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
            supported = false;
        }
    }

    /**
     * Any channel not listed falls through with no effect and leaves supported unchanged.
     */
    public static void setBadgeCount(int num){
        if (!supported){
            return;
        }
        switch (PushConfig.channel){
            case "huawei":
                setHuaweiBadge(num);
                break;
            case "vivo":
                setBroadcastBadge(num);
                break;
            case "oppo":
                setProviderBadge(num);
                break;
            case "xiaomi":
                // Xiaomi gets no badge call; support is switched off so later calls return at
                // once.
                supported = false;
                break;
            case "meizu":
                break;
        }
    }

    private static void setBroadcastBadge(int num){
        try {
            Context context = AppContext.getContext().getApplicationContext();
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
            intent.putExtra("notificationNum", num);
            context.sendBroadcast(intent);
        }catch (Throwable e){
            e.printStackTrace();
            supported = false;
        }
    }
}
