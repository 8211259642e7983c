package com.basic.appswitch;

import android.app.Activity;

/**
 * Job-seeker side held by AppSwitchHelper; set only through its init.
 */
public interface LoginProvider {
    /**
     * 登录接口
     * @param activity 当前登录环境
     * @param loginResultCallback 回调，登录结果
     */
    void login(Activity activity, boolean needUserInfo, LoginResultCallback loginResultCallback);

    void checkLoginState(Activity activity, LoginResultCallback loginResultCallback);

}
