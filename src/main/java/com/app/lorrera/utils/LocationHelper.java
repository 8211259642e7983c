/*
 * Registers a ContentObserver on the external image store between resume and pause. Each change
 * makes it read the newest image and, when that image qualifies as a screenshot, hand its content
 * Uri to the callback once. The observer's Handler uses the main looper, so the query and the
 * callback run on the main thread. The observing flag makes repeated resume or pause calls do
 * nothing.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the image store while its screen is in front (resume to pause) and reports the location
 * (content Uri) of each new screenshot: an image named like a screenshot, added in the last 10
 * seconds.
 */
public class LocationHelper {
    private static final long RECENT_SECONDS = 10;
    private final Activity activity;
    private final ContentObserver observer;
    private Callback callback;
    private boolean observing;
    /**
     * Id of the last reported image; onChange can fire several times for one insert, and this
     * keeps the callback to one call per image.
     */
    private long lastId = -1;

    public interface Callback {
        void onScreenshotTaken(Uri uri);
    }

    public LocationHelper(Activity activity) {
        this.activity = activity;
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                checkLatestImage();
            }
        };
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void resume() {
        if (!observing) {
            // Passing true also reports changes to single items below the images Uri.
            activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            observing = true;
        }
    }

    public void pause() {
        if (observing) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observing = false;
        }
    }

    private void checkLatestImage() {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            long added = cursor.getLong(2);
            // DATE_ADDED is in seconds, so the clock is divided by 1000: added 1000 and now
            // 1008000 ms gives 8, which counts as recent.
            boolean recent = System.currentTimeMillis() / 1000 - added <= RECENT_SECONDS;
            if (id != lastId && recent && isScreenshotName(name) && callback != null) {
                lastId = id;
                callback.onScreenshotTaken(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
            }
        } catch (RuntimeException e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private static boolean isScreenshotName(String name) {
        if (name == null) {
            return false;
        }
        // Lower-casing with Locale.ROOT lets "Screenshot_" match on any device locale; the Chinese
        // terms are unaffected.
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.contains("screenshot") || lower.contains("screen_shot") || lower.contains("截屏") || lower.contains("截图");
    }
}
