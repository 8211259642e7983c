package com.basic.app;

/**
 * Build environment of the app: a debug build talks to the beta servers.
 */
public class EnvironmentUtils {
    private static boolean debug;

    public static void init(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isBeta() {
        return debug;
    }
}
