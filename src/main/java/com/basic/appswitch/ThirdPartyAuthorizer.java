package com.basic.appswitch;

import android.app.Activity;

/**
 * Company-side contract held by AppSwitchHelper; outcomes arrive through LoginResultCallback, not
 * a return value.
 */
public interface ThirdPartyAuthorizer {
    /**
     * 授权
     * @param activity 调用该方法的android activity
     * @param loginResultCallback 回调，登录结果
     */
    void requestAuthorization(Activity activity, final String innerAppId, final boolean isAuth, LoginResultCallback loginResultCallback);

    /**
     * 登录
     * @param activity 调用该方法的android activity
     * @param loginResultCallback 回调，登录结果
     */
    void requestLogin(Activity activity, final String innerAppId, final boolean isAuth, LoginResultCallback loginResultCallback);
}
