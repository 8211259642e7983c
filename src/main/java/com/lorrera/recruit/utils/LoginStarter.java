/*
 * Gives callers short entry points that all go through LoginHelper.showLogin, with empty extras
 * and a requestCode of -1 unless one is given. A null Activity is ignored before the helper is
 * reached.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;

//调用登陆静态方法(方便灵动）
public class LoginStarter {
    //从某个Activity来的登录请求
    public static void launchFromSource(Activity activity, String source) {
        // Passes true, so LoginHelper's result handling finishes the calling Activity.
        launch(activity, true, "", "", source, -1);
    }

    public static void launchWithKeyValue(Activity activity, String key, String value) {
        launch(activity, false, key, value, "", -1);
    }

    public static void launchLogin(Activity activity, boolean isJumpToMain) {
        launch(activity, isJumpToMain, "", "", "", -1);
    }

    public static void launchLoginForResult(Activity activity, boolean isJumpToMain, int requestCode) {
        launch(activity, isJumpToMain, "", "", "", requestCode);
    }

    public static void launch(Activity activity, boolean isJumpToMain, String key, String value, String source, int requestCode) {
        if (activity == null) {
            return;
        }
        LoginHelper.getInstance().showLogin(activity, isJumpToMain, requestCode, key, value, source);
    }
}
