package com.lorrera.recruit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.lorrera.utils.ApiUrls;

import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** The backend stand-in for the recruiter-side tests, and a wait on the main looper for its answers. */
public final class RecruitBackend {
    public static BackendServer server;

    private RecruitBackend() {
    }

    public static void start() throws IOException {
        server = new BackendServer();
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0));
    }

    public static void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", condition.getAsBoolean());
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    public static Intent awaitStarted(ShadowActivity activity) throws InterruptedException {
        await(() -> activity.peekNextStartedActivity() != null);
        return activity.getNextStartedActivity();
    }
}
