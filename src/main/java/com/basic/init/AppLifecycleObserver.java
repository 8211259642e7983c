/*
 * Tracks the app's activities and whether the app is in the foreground, using the activity
 * lifecycle events it receives once register has attached it to the Application. Each created
 * activity is held through a weak reference, so the list never keeps a screen alive, and is
 * removed again when it is destroyed. A counter of started activities decides foreground or
 * background, and every switch is pushed to the registered listeners.
 */
package com.basic.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 监听APP运行状态的监听器
 */
public class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    /**
     * Null until register runs; getInstance returns whatever the most recent register created.
     */
    private static AppLifecycleObserver INSTANCE;
    private List<WeakReference<Activity>> activityRefs = new ArrayList<>();
    private List<ForegroundListener> foregroundListeners = new ArrayList<>();
    /**
     * Number of activities currently between onStart and onStop.
     */
    private int startedCount = 0;
    /**
     * Starts false, so the first activity start after launch sends no notification.
     */
    private boolean inBackground = false;

    public static AppLifecycleObserver getInstance() {
        return INSTANCE;
    }

    public static void register(Application application) {
        INSTANCE = new AppLifecycleObserver();
        application.registerActivityLifecycleCallbacks(INSTANCE);
    }

    private void notifyBackgroundChanged() {
        if (foregroundListeners == null || foregroundListeners.size() == 0) {
            return;
        }

        for (ForegroundListener foregroundListener : foregroundListeners) {
            foregroundListener.onBackgroundChanged(inBackground);
        }
    }

    private void removeActivity(Activity activity) {
        if (activity == null || activityRefs == null) {
            return;
        }
        WeakReference<Activity> removeRef = null;
        // Matches by identity against each live referent; references whose activity was already
        // collected never match and stay in the list.
        for (WeakReference<Activity> ref : activityRefs) {
            if (activity == ref.get()) {
                removeRef = ref;
                break;
            }
        }
        if (removeRef != null) {
            activityRefs.remove(removeRef);
        }
    }

    /**
     * 关闭所有Activity
     */
    public void finishAllActivities() {
        for (WeakReference<Activity> activityReference : activityRefs) {
            // Skips references whose activity is gone, and does not call finish again on screens
            // already finishing.
            if (activityReference != null && activityReference.get() != null && !activityReference.get().isFinishing()) {
                activityReference.get().finish();
            }
        }
    }


    public void addListener(ForegroundListener listener) {
        if (listener != null) foregroundListeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        foregroundListeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityRefs.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (inBackground) {
            inBackground = false;
            notifyBackgroundChanged();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // A configuration change stops and restarts the activity, so the count briefly reaching
        // zero then is not treated as going to the background. For example, a single rotating
        // activity takes the count 1→0→1 and sends no notification.
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
            notifyBackgroundChanged();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

    public interface ForegroundListener {
        void onBackgroundChanged(boolean inBackground);
    }
}
