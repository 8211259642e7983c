package com.basic.component.push;

/**
 * Log tag and message prefix of the push component.
 */
public class PushConstants {
    public static final String TAG = "BasicPush";
    public static final String LOG_PREFIX = "[push] ";
}
