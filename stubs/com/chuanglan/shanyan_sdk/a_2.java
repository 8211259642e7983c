// Stand-in for the Shanyan one-key login SDK, under the names the code calls it by
// (com.chuanglan.shanyan_sdk.a_2, the login manager): there is no SIM card here, so after init
// (which succeeds, code 1022) the phone number can't be fetched and the auth page does not open:
// both report code 1023 to their listeners, and the app falls back to SMS login. Results come on
// the main thread, as the SDK's would.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.f.c_2;
import com.chuanglan.shanyan_sdk.f.d_2;
import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.chuanglan.shanyan_sdk.g.b_2;

public class a_2 {
    public static final int CODE_INIT_SUCCESS = 1022;
    public static final int CODE_NO_SIM = 1023;

    private static final a_2 instance = new a_2();

    private b_2 config;
    private boolean debug;

    /** getInstance */
    public static a_2 b() {
        return instance;
    }

    /** init */
    public void d(Context context, String appId, d_2 listener) {
        post(() -> listener.a(CODE_INIT_SUCCESS, "{\"appId\":\"" + appId + "\"}"));
    }

    /** getPhoneInfo */
    public void c(c_2 listener) {
        post(() -> listener.a(CODE_NO_SIM, "no SIM card"));
    }

    /** setAuthThemeConfig */
    public void f(b_2 config) {
        this.config = config;
    }

    /** openLoginAuth: the page can't open without a SIM, so only the open listener hears. */
    public void e(boolean autoFinish, g_2 openListener, f_2 resultListener) {
        if (openListener != null) {
            post(() -> openListener.a(CODE_NO_SIM, "no SIM card"));
        }
    }

    /** finishAuthActivity: no auth page is ever open. */
    public void a() {
    }

    /** setDebug */
    public void g(boolean debug) {
        this.debug = debug;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
