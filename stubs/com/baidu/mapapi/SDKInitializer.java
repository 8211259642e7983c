// Stand-in for the Baidu Map SDK's SDKInitializer (the SDK is not served here): there is no map
// engine or key check to start, so it does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
