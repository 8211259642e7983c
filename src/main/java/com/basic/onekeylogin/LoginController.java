/*
 * Opens and closes the one-key-login authorization page by delegating to OneKeyLoginSdk. An
 * enabled switch, which can be changed at any time, decides whether openAuthPage asks the
 * AuthPageFactory for a fresh config and opens the page, or returns at once.
 */
package com.basic.onekeylogin;

import android.app.Activity;

import com.chuanglan.shanyan_sdk.f.f_2;
import com.chuanglan.shanyan_sdk.f.g_2;
import com.chuanglan.shanyan_sdk.g.b_2;

public class LoginController {
    private boolean enabled;

    public LoginController(boolean enabled, AuthPageFactory authPageFactory) {
        this.enabled = enabled;
        factory = authPageFactory;
    }

    private AuthPageFactory factory;

    public void finishAuthPage() {
        OneKeyLoginSdk.finishAuthPage();
    }

    /**
     * Builds one page config per open call, from the activity passed in.
     */
    public interface AuthPageFactory {
        b_2 createAuthPageConfig(Activity activity, boolean isPortrait, int lastPartAreaY);
    }

    /**
     * 开启授权页，未启用时直接以 -9999 回调
     *
     * @param activity       app主Activity
     * @param isPortrait     是否是竖屏
     * @param openCallback   授权页回调
     * @param resultCallback 登录结果回调
     */
    public void openAuthPage(final Activity activity, boolean isPortrait, int lastPartAreaY, final g_2 openCallback, final f_2 resultCallback) {
        if (!this.enabled) {
            if (openCallback != null) {
                // Only the open callback learns about the disabled case; resultCallback is never
                // called here.
                openCallback.a(-9999, "");
            }
            return;
        }

        // A new config is built on every call and never cached.
        b_2 config = factory.createAuthPageConfig(activity, isPortrait, lastPartAreaY);

        OneKeyLoginSdk.openAuthPage(config, openCallback, resultCallback);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDebugMode(boolean enable) {
        OneKeyLoginSdk.setDebugMode(enable);
    }
}
