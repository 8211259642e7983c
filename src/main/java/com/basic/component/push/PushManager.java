package com.basic.component.push;

/**
 * Push component entry: keeps the app's push config, which receives the device's push token. No
 * vendor push service runs in this build, so no token is delivered.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private PushConfig config;

    public interface PushConfig {
        void onTokenReceived(String token);
    }

    public static PushManager getInstance() {
        return instance;
    }

    public void init(PushConfig pushConfig) {
        config = pushConfig;
    }
}
