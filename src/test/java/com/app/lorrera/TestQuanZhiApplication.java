package com.app.lorrera;

import android.provider.Settings;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * QuanZhiApplication as the tests and the start command create it (robolectric.properties). A
 * phone has an Android id and creates the application once per process; Robolectric's device has
 * no id and creates the application anew for every test in one process. So this gives the device
 * an id, lets Glide accept the app's view tag id again and has URLs sent as a device sends them
 * ({@link DeviceUrlHandler}), then runs the app's own setup.
 */
public class TestQuanZhiApplication extends QuanZhiApplication {

    @Override
    public void onCreate() {
        DeviceUrlHandler.install();
        Settings.System.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60");
        try {
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Thread.UncaughtExceptionHandler testHandler = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        // The app's crash handler ends the process; under test a crash fails the test instead.
        Thread.setDefaultUncaughtExceptionHandler(testHandler);
    }
}
