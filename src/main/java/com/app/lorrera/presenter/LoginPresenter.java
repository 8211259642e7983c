/*
 * Drives credential and flash-token logins for an activity. login shows a loading dialog and posts
 * the parameter map to "loginnew". LoginResponseHandler parses the reply and calls back into
 * completeLogin, dismissLoading or showErrorDialog. navigateAfterLogin picks the destination from
 * the values setFromInfo stored, so setFromInfo must be called beforehand. Dialogs attach to the
 * activity NotificationSwitch reports as current, which can differ from the presenter's own
 * activity.
 */
package com.app.lorrera.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.TempPersonResumeInfoActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.LoadingDialog;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.notification.NotificationSwitch;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginPresenter extends ActivityPresenter {

    /**
     * Simple class name of the screen that asked for login, or the marker "X5WebView-Login"; null
     * when setFromInfo was not called.
     */
    private String fromActivity;
    /**
     * Page X5WebView opens after login when fromActivity is "X5WebView-Login".
     */
    private String redirectUrl;
    /**
     * Shared across retries and reset to null on dismiss, so the next showLoading builds a fresh
     * dialog for the then-current activity.
     */
    private LoadingDialog loadingDialog = null;

    public LoginPresenter(Activity activity) {
        super(activity);
    }

    private Activity getCurrentActivity() {
        return (Activity) NotificationSwitch.getInstance().getCurrentActivity().get();
    }

    /**
     * On the login screen the branches are tried in order: web redirect, then AppSwitchHelper
     * origin, then a re-login by the stored user, otherwise MainActivity. The login activity is
     * finished after any of them. Elsewhere a given callback replaces navigation. LoginManager's
     * login is cancelled at the end in every case.
     */
    private void navigateAfterLogin(String username, LoginCallback callback) {
        if (activity instanceof LoginActivity) {
            if (!TextUtils.isEmpty(fromActivity) && fromActivity.equals("X5WebView-Login")) {
                CommonUtils.startActivity(activity, X5WebView.class, "url", redirectUrl);
            } else if (TextUtils.equals(fromActivity, AppSwitchHelper.class.getSimpleName())) {
                goToMain();
                activity.finish();
            } else if (UserPreferences.getUsername().equals(username)
                    && !TextUtils.equals(TempPersonResumeInfoActivity.class.getSimpleName(), fromActivity)) {
                // UserPreferences still holds the previous user name here, because
                // LoginResponseHandler updates it only after completeLogin returns. For the same
                // user, RESULT_OK goes to the caller; without a callback, MainActivity is started
                // only if none is alive.
                activity.setResult(Activity.RESULT_OK);
                if (callback != null) {
                    callback.onSuccess();
                } else {
                    goToMainIfNeeded();
                }
            } else {
                // A different user, or a login coming from the temporary resume screen, gets a
                // fresh MainActivity task.
                goToMain();
            }
            activity.finish();
        } else {
            if (callback != null) {
                callback.onSuccess();
            } else {
                goToMain();
                activity.finish();
            }
        }
        LoginManager.getInstance().cancelLogin();
    }

    /**
     * Called by LoginResponseHandler after the login data has been saved; navigation depends only
     * on username, callback and the stored origin.
     */
    final void completeLogin(boolean isRegister, String thirdType, String username, LoginCallback callback) {
        navigateAfterLogin(username, callback);
    }

    private void goToMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so MainActivity becomes the
        // only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The confirm dialog cannot be closed by touching outside it; with no tracked activity the
     * message is shown as a toast instead.
     */
    public void showErrorDialog(String msg) {
        if (getCurrentActivity() != null) {
            Dialog dialog = new ConfirmDialog(getCurrentActivity(), msg, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            ToastUtil.showToast(msg);
        }
    }

    /**
     * info is a JSON string whose "token" becomes flash_token, sent with thirdtype "4". A parse
     * error is only logged, and the callback is not called in that case.
     */
    public void loginByFlashToken(String info, LoginCallback callback) {
        try {
            String token = new JSONObject(info).optString("token");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("flash_token", token);
            hashMap.put("thirdtype", "4");
            login(hashMap, callback);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * The response handler keeps this map instance, so a name-check retry can add fields to it and
     * send it again.
     */
    public void login(HashMap<String, String> hashMap, LoginCallback callback) {
        showLoading("登录中...");
        NetWorkRequest.request(activity, "loginnew", hashMap, new LoginResponseHandler(this, hashMap, callback));
    }

    public void setFromInfo(String fromActivity, String redirectUrl) {
        this.fromActivity = fromActivity;
        this.redirectUrl = redirectUrl;
    }

    /**
     * The dialog is shown only when the current activity is a LoginActivity; elsewhere login
     * proceeds without one. An existing dialog is shown again rather than created twice, and
     * exceptions while showing are swallowed.
     */
    public void showLoading(String message) {
        try {
            if (getCurrentActivity() != null && (getCurrentActivity() instanceof LoginActivity)) {
                Dialog dialog = loadingDialog;
                if (dialog == null) {
                    loadingDialog = new LoadingDialog(getCurrentActivity(), message);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();
                } else {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MainActivity.instance is a static reference; a new MainActivity is started only when it is
     * null, finishing or destroyed.
     */
    public void goToMainIfNeeded() {
        if (MainActivity.instance == null || MainActivity.instance.isFinishing() || MainActivity.instance.isDestroyed()) {
            goToMain();
        }
    }

    /**
     * onFailure receives the server's code and msg, or "" with a fixed text when the reply cannot
     * be handled.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailure(String code, String msg);
    }
}
