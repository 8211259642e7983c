package com.app.lorrera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.lorrera.utils.ApiUrls;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * The backend stand-in for the tests of the start path, and waits that run the main looper while
 * the app's network and timer threads work.
 */
public final class TestBackend {
    private static BackendServer server;
    private static int port;

    private TestBackend() {
    }

    /** Starts the server once and points the app at it. */
    public static synchronized BackendServer start() throws IOException {
        if (server == null) {
            server = new BackendServer();
            port = server.start(0);
        }
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        return server;
    }

    /** The records the stand-in keeps in the collection (for those no route reads back). */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> stored(String collection) throws Exception {
        java.lang.reflect.Field field = BackendServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(start());
        java.lang.reflect.Method list = store.getClass().getDeclaredMethod("list", String.class);
        list.setAccessible(true);
        return (List<JSONObject>) list.invoke(store, collection);
    }

    /** Runs the main looper and its clock until the condition holds, for at most 30 s (a loaded machine is slow). */
    public static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * The next of the app's own activities it starts, waiting for it; null when none comes. System
     * screens it asks for (such as the permission prompt) are passed over.
     */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0] != null && next[0].getComponent() != null ? next[0] : null;
    }

    /** The class name of the next activity the app starts, or "" when none comes. */
    public static String nextStartedClass() {
        Intent next = nextStarted();
        return next == null || next.getComponent() == null ? "" : next.getComponent().getClassName();
    }

    /** Sends one seeker request through the app's NetWorkRequest and returns the answer. */
    public static JSONObject request(String apiName, String... pairs) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        AtomicReference<String> result = new AtomicReference<>();
        NetWorkRequest.request(null, apiName, params, result::set);
        waitFor(() -> result.get() != null);
        return new JSONObject(result.get());
    }

    /** Logs the phone in with the SMS code the server sent to it and returns the login data. */
    public static JSONObject seekerLogin(String phone) throws Exception {
        request("getvcode", "mobile", phone);
        return request("loginnew", "username", phone, "vcode", server.smsCode(phone)).getJSONObject("data");
    }
}
