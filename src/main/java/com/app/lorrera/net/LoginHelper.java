/*
 * Restores a session from the last stored login token. login picks a live activity, shows a
 * loading dialog and runs autoLogin, while checkLoginState calls autoLogin directly with the
 * login-page fallback switched on. autoLogin sends the token with a device-bound signature to
 * "loginnew". handleLoginResponse then either saves the returned data and restarts into
 * MainActivity, or opens the login screen when allowed. The outcome reaches the caller as a
 * boolean through the callback.
 */
package com.app.lorrera.net;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.LoadingDialog;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.appswitch.LoginProvider;
import com.basic.appswitch.LoginResultCallback;
import com.basic.notification.NotificationSwitch;
import com.basic.device.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import com.basic.util.DigestEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs automatic login with the locally stored login token
 */
public class LoginHelper implements LoginProvider {

    /**
     * Falls back to the activity NotificationSwitch reports as current when the given one is null,
     * finishing or destroyed, so the dialog and intents use a live window.
     */
    private static Activity resolveActivity(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return (Activity) NotificationSwitch.getInstance().getCurrentActivity().get();
        }
        return activity;
    }

    /**
     * Any reply that is not success:true, or that fails to parse, counts as failure; the finally
     * block makes the callback fire once whichever branch ran.
     */
    private void handleLoginResponse(Activity activity, boolean launchLoginPage, LoginResultCallback callback, String response) {
        boolean loginSuccess = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // The local cache is cleared before the new login data is saved.
                CommonUtils.clearLocalCache();
                LoginActivity.saveLoginData(dataObject);
                Intent mainIntent = new Intent(activity, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task so MainActivity becomes its only
                // activity; the calling activity is finished too.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(mainIntent);
                activity.finish();
                loginSuccess = true;
            } else {
                jsonObject.optInt("code");
                loginSuccess = false;
                goToLogin(activity, true, launchLoginPage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            goToLogin(activity, true, launchLoginPage);
            loginSuccess = false;
        } finally {
            callback.onResult(loginSuccess);
        }
    }

    /**
     * clearTask is forwarded to the login screen. When launchLoginPage is false nothing is shown,
     * and only the callback reports the failure.
     */
    private void goToLogin(Activity activity, boolean clearTask, boolean launchLoginPage) {
        if (launchLoginPage) {
            startLoginActivity(activity, clearTask);
        }
    }

    private void autoLogin(Activity activity, boolean launchLoginPage, LoginResultCallback callback) {
        // The token is read again here because checkLoginState reaches this method without the
        // check done in login.
        String token = UserPreferences.getLastLoginToken();
        if (TextUtils.isEmpty(token)) {
            goToLogin(activity, true, launchLoginPage);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        // token followed by a signature bound to this device
        String tokenWithSign = token + "_" + new DigestEncoder().encode(token + DeviceUtils.getDeviceId()).substring(0, 16);
        // The value sent has the form token_sig, where sig is the first 16 characters of
        // DigestEncoder's output over the token plus the device id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("auto_login_token", tokenWithSign);
        params.put("is_auto_login", "1");
        // The reply is handed to handleLoginResponse with the same activity, flag and callback
        // captured from this call.
        NetWorkRequest.request(activity, "loginnew", params, response -> {
            handleLoginResponse(activity, launchLoginPage, callback, response);
        });
    }

    @Override
    public void login(Activity activity, boolean launchLoginPage, LoginResultCallback callback) {
        // Resolved once, so the dialog and the later navigation use the same activity.
        Activity finalActivity = resolveActivity(activity);

        // Without a stored token no dialog is shown and no request is made; failure is reported at
        // once.
        if (TextUtils.isEmpty(UserPreferences.getLastLoginToken())) {
            goToLogin(finalActivity, true, launchLoginPage);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        // The dialog is dismissed in the wrapped callback, which handleLoginResponse calls from
        // its finally block. It therefore closes on success, server failure and parse failure
        // alike once a reply arrives.
        LoadingDialog dialog = new LoadingDialog(finalActivity, "");
        dialog.show();
        autoLogin(finalActivity, launchLoginPage, success -> {
            dialog.dismiss();
            if(callback != null) {
                callback.onResult(success);
            }
        });
    }

    @Override
    public void checkLoginState(Activity activity, LoginResultCallback callback) {
        // Here launchLoginPage is always true, so a failed check opens the login screen; no
        // loading dialog or activity fallback is applied.
        autoLogin(activity, true, callback);
    }

    public void startLoginActivity(Activity activity, boolean clearTask) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // The extra carries AppSwitchHelper's simple class name, the value LoginPresenter compares
        // fromActivity against to go straight to MainActivity.
        intent.putExtra("comeFromThatActivity", AppSwitchHelper.class.getSimpleName());
        LoginActivity.launchWithCallback(activity, intent, 0, clearTask, null);
    }
}
