/*
 * Counts started activities through application lifecycle callbacks and keeps a weak reference to
 * the latest active one. The count drives NIM client notifications: they are off while any
 * activity is started. When the last one stops they are turned on, unconditionally if
 * AppSwitchHelper reports the company app running, otherwise per the default switch.
 */
package com.basic.notification;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.basic.appswitch.AppSwitchHelper;
import com.netease.nimlib.sdk.NIMClient;

import java.lang.ref.WeakReference;

public class NotificationSwitch {
    private boolean defaultSwitch = true; //默认的通知开关控制
    private int startedCount = 0;
    public boolean wasBackground = false;
    /**
     * Weak, so a finished activity can still be garbage collected; readers must check get() for
     * null.
     */
    private WeakReference<? extends Activity> currentActivity = null;

    public static NotificationSwitch getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static NotificationSwitch instance = new NotificationSwitch();
    }

    private NotificationSwitch() {

    }
    /**
     * 更新当前前台Activity
     */
    private void updateCurrentActivity(Activity activity) {
        if (activity != null) {
            // Only replaced when a different activity arrives, so repeat events for the same one
            // keep the reference.
            if (currentActivity == null || activity != currentActivity.get()) {
                currentActivity = new WeakReference<Activity>(activity);
            }
        } else {
            currentActivity = null;
        }
    }

    public WeakReference<? extends Activity> getCurrentActivity() {
        return currentActivity;
    }

    public void register(Application application){
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                updateCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                if (wasBackground) {
                    wasBackground = false;
                }
                // The count was just incremented, so this is false unless stops outnumbered
                // starts. For example, 0 becomes 1 and notifications turn off.
                boolean notification = startedCount <= 0;
                NIMClient.toggleNotification(notification); //前后台通知消息状态控制
                updateCurrentActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                updateCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // Example: with two started activities, one stop gives 1 and nothing changes; the
                // other stop gives 0 and marks the app as background.
                if (0 == startedCount) {
                    wasBackground = true;
                    if (AppSwitchHelper.getInstance().isCompanyAppRunning()){
                        NIMClient.toggleNotification(true);
                    }else {
                        NIMClient.toggleNotification(defaultSwitch);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is the tracked one, so destroying a
                // background activity keeps the current reference.
                if (currentActivity != null && currentActivity.get() == activity) {
                    updateCurrentActivity(null);
                }
            }
        });
    }

    /**
     * Takes effect the next time the started count falls to zero.
     */
    public void setDefaultSwitch(boolean defaultSwitch) {
        this.defaultSwitch = defaultSwitch;
    }
}
