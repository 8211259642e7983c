/*
 * Performs token-based automatic login through two entry points, each of which reads the last
 * stored login token. If neither that token nor the passed access token is present, it skips the
 * network and reports false. Otherwise requestAutoLogin builds the auto-login parameters and posts
 * them to "loginnew". handleLoginResponse then parses the reply, saving the user and opening the
 * main screen on success or falling back to the login screen. requestLogin also shows a loading
 * dialog around the request and accepts a null callback.
 */
package com.lorrera.recruit.support;

import android.app.Activity;
import android.text.TextUtils;

import com.basic.util.DigestEncoder;

import com.basic.device.DeviceUtils;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.appswitch.LoginResultCallback;
import com.basic.appswitch.ThirdPartyAuthorizer;
import com.basic.notification.NotificationSwitch;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.LoginStarter;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ThirdPartyAuthorizer} 的实现，使用本地或传入的令牌进行自动登录。
 */
public class LoginHelper implements ThirdPartyAuthorizer {

    /**
     * The callback must be non-null here, because it is called directly on the early exit and,
     * through handleLoginResponse, after the request.
     */
    @Override
    public void requestAuthorization(Activity context, String accessToken,
                                     boolean openLogin, LoginResultCallback callback) {
        String localToken = AppPrefs.getLastLoginToken();
        if (isBothEmpty(localToken, accessToken)) {
            redirectToLogin(context, openLogin);
            callback.onResult(false);
            return;
        }
        requestAutoLogin(context, localToken, accessToken, openLogin, callback);
    }

    @Override
    public void requestLogin(Activity context, String accessToken,
                             boolean jump, LoginResultCallback callback) {
        String localToken = AppPrefs.getLastLoginToken();
        if (isBothEmpty(localToken, accessToken)) {
            if (callback != null) callback.onResult(false);
            if (jump) {
                navigateToLogin(context);
            }
            return;
        }
        // The dialog needs a live Activity, so a finishing or destroyed context is replaced before
        // both the dialog and the request use it.
        final Activity safeContext = ensureActivity(context);
        final LoadingDialog loading = new LoadingDialog(safeContext, "");
        loading.show();
        // handleLoginResponse always reports through this wrapper, so the dialog is dismissed on
        // success and failure alike before the caller's callback runs.
        requestAutoLogin(safeContext, localToken, accessToken, jump, result -> {
            loading.dismiss();
            if (callback != null) callback.onResult(result);
        });
    }

    /**
     * True only when both tokens are null or empty, so one non-empty token is enough to attempt
     * auto-login.
     */
    private boolean isBothEmpty(String tokenA, String tokenB) {
        return TextUtils.isEmpty(tokenA) && TextUtils.isEmpty(tokenB);
    }

    /**
     * This navigates only when jump is set, while navigateToLogin below launches unconditionally.
     * Both pass the simple name of AppSwitchHelper as the source.
     */
    private void redirectToLogin(Activity context, boolean jump) {
        if (jump) {
            LoginStarter.launchFromSource(context, AppSwitchHelper.class.getSimpleName());
        }
    }

    private void navigateToLogin(Activity context) {
        LoginStarter.launchFromSource(context, AppSwitchHelper.class.getSimpleName());
    }

    private void requestAutoLogin(Activity context, String localToken, String accessToken,
                                  boolean jump, final LoginResultCallback callback) {
        // With no stored token, autoToken stays empty and only accessToken is sent. Otherwise it
        // is token + "_" + the first 16 characters of encode(token + device id); for example "abc"
        // becomes "abc_" followed by 16 characters. encode's result must have at least 16 characters,
        // or substring throws.
        String autoToken = "";
        if (!TextUtils.isEmpty(localToken)) {
            DigestEncoder md5 = new DigestEncoder();
            autoToken = localToken + "_"
                    + md5.encode(localToken + DeviceUtils.getDeviceId()).substring(0, 16);
        }
        Map<String, String> params = new HashMap<>();
        params.put("auto_login_token", autoToken);
        params.put("auto_login_person_token", accessToken);
        params.put("is_auto_login", "1");
        NetWorkRequestUtils.request(context, "loginnew", params,
                response -> handleLoginResponse(context, jump, callback, response));
    }

    /**
     * success stays false unless the reply parses and its success field is true. The finally block
     * reports that value once, whether the server accepts, refuses, or the JSON is malformed.
     */
    private void handleLoginResponse(Activity context, boolean jump,
                                     LoginResultCallback callback, String response) {
        boolean success = false;
        try {
            JSONObject json = new JSONObject(response);
            // optBoolean reads a missing success key as false, so such replies take the failure
            // path.
            boolean ok = json.optBoolean("success");
            if (ok) {
                JSONObject data = json.optJSONObject("data");
                // Stored login state is cleared before the new user data is saved. data is null
                // when the reply has no data object.
                AppPrefs.clearLoginState();
                LoginPresenter.saveUserAndOpenMain(context, data);
                success = true;
            } else {
                json.optInt("code");
                redirectToLogin(context, jump);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            redirectToLogin(context, jump);
        } finally {
            callback.onResult(success);
        }
    }

    /**
     * Returns the given activity only if it is non-null and neither finishing nor destroyed.
     * Otherwise it returns whatever NotificationSwitch reports as the current activity.
     */
    private static Activity ensureActivity(Activity context) {
        if (context != null
                && !context.isFinishing()
                && !context.isDestroyed()) {
            return context;
        }
        return (Activity) NotificationSwitch.getInstance()
                .getCurrentActivity().get();
    }
}
