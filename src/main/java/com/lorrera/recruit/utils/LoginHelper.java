/*
 * Drives the company-side login flow on top of the shared LoginManager and falls back to
 * LoginActivity when that flow does not succeed. The singleton registers itself with LoginManager
 * for click, layout and result callbacks. showLogin stores the pending key, value and source,
 * shows a loading dialog and starts the auth page in company mode. Each callback returns early
 * unless the manager is in company mode. A success result sends the returned token through
 * LoginPresenter; other results open LoginActivity with the pending extras or show the server's
 * error text.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.basic.appswitch.AppSwitchHelper;
import com.basic.device.PreferenceUtils;
import com.lorrera.component.R;
import com.lorrera.component.login.LoginManager;
import com.lorrera.component.login.LoginPageView;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper implements LoginManager.ClickInterceptor, LoginManager.LayoutChangeListener, LoginManager.ResultListener, LoginManager.MainThreadResultListener{
    private static volatile LoginHelper instance;
    /**
     * Extras for the fallback LoginActivity. showLogin sets them, and they are reset to empty
     * strings at the end of handleLoginResult, so a later fallback does not carry an old key.
     */
    private String pendingKey = "";
    private String pendingValue = "";
    private String pendingSource = "";
    private final LoginManager loginManager;
    /**
     * Holds only the latest dialog, which dismissLoading and onMainThreadResult close.
     */
    private LoadingDialog loadingDialog;
    /**
     * Registers for all four callback kinds in the constructor; since the helper is a singleton,
     * this happens once per process.
     */
    private LoginHelper() { loginManager = LoginManager.getInstance();
        loginManager.addClickInterceptor(this);
        loginManager.addLayoutChangeListener(this);
        loginManager.addMainThreadResultListener(this);
        loginManager.addResultListener(this);
    }
    /**
     * Double-checked locking; the volatile field makes the fully built helper visible to other
     * threads.
     */
    public static LoginHelper getInstance() { if (instance == null) { synchronized (LoginHelper.class) { if (instance == null) { instance = new LoginHelper(); } } } return instance; }
    public void showLogin(Activity activity, boolean finishOnResult, int requestCode, String key, String value, String source) {
        if (activity == null) {
            return;
        }
        pendingKey = key;
        pendingValue = value;
        pendingSource = source;

        AppSwitchHelper.getInstance().setCompanyAppRunning(true);
        // No dialog is shown for a destroyed or finishing Activity, where a window cannot be
        // attached, or for the welcome screen.
        if (!activity.isDestroyed() && !activity.isFinishing() && !TextUtils.equals(activity.getClass().getSimpleName(), "WelcomeActivity")) {
            loadingDialog = new LoadingDialog(activity, "加载中"); loadingDialog.show();
        }
        loginManager.start(activity, finishOnResult, requestCode); loginManager.getPageView().switchToCompanyMode(activity);
    }
    public void clearLoginState() { loginManager.finishAuthPage(); }
    /**
     * In company mode, hides the page's back button on every state change.
     */
    @Override public void onPageStateChanged(Context context, LoginPageView pageView, boolean isBlocking) { if (!loginManager.isCompanyMode()) { return; } pageView.backButton.setVisibility(View.GONE); }
    /**
     * Closes the loading dialog and, for any code other than success (1000), opens the fallback
     * LoginActivity; a cancel (1031) also closes the auth page.
     */
    @Override public void onMainThreadResult(Activity activity, int errorCode, String response, boolean finishOnResult, int requestCode) {
        if (!loginManager.isCompanyMode()) { return; }
        Log.d(TAG, "dbg code " + errorCode);
        AppSwitchHelper.getInstance().setCompanyAppRunning(true);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (ResultCodes.LOGIN_SUCCESS != errorCode) { startLoginActivity(activity, finishOnResult, pendingKey, pendingValue, pendingSource, requestCode); }
        if (ResultCodes.LOGIN_CANCEL == errorCode) { clearLoginState(); }
    }
    @Override public void onResult(Activity activity, int errorCode, String response, boolean finishOnResult, int requestCode) {
        if (!loginManager.isCompanyMode()) { return; } handleLoginResult(activity, errorCode, response, finishOnResult, requestCode);
    }
    /**
     * Returns true for any click while in company mode, including view ids not listed below, and
     * false otherwise.
     */
    @Override public boolean onViewClick(Activity activity, View view, final boolean finishOnResult, final int requestCode) {
        if (!loginManager.isCompanyMode()) { return false; } int id = view.getId();
        // The phone switch opens LoginActivity with login type 2 and the login-type switch with
        // type 1; both close the auth page.
        if (id == R.id.tv_switchPhone) { dismissLoading(); openLoginActivity(activity, 2, requestCode, finishOnResult); }
        else if (id == R.id.tv_switchAppLogin) { AppSwitchHelper.getInstance().getJobSeekerApp().login(activity, false, success -> { handleAppLoginSwitch(activity, success); }); }
        else if (id == R.id.tv_switchLoginType) { dismissLoading(); openLoginActivity(activity, 1, requestCode, finishOnResult); }
        else if (id == R.id.tv_registerCompany) { startRegister(activity); } return true;
    }
    /**
     * If the job-seeker app login fails, the page switches to job-seeker mode; if it succeeds, the
     * auth page is closed.
     */
    private void handleAppLoginSwitch(Activity activity, boolean isSuccess) {
        if (!isSuccess) { loginManager.getPageView().switchToJobSeekerMode(activity); } else { clearLoginState(); }
    }
    private void dismissLoading() { if (loadingDialog != null) { loadingDialog.dismiss(); } }
    private void handleLoginResult(Activity activity, int errorCode, String response, boolean finishOnResult, int requestCode) {
        Log.d(TAG, "dbg code " + errorCode);
        AppSwitchHelper.getInstance().setCompanyAppRunning(true);
        // Example: code 1000 parses the response for its token and logs in with it; 1011 reopens
        // LoginActivity with the pending extras; any other code, such as 1031, shows the innerDesc
        // text from the response JSON.
        if (errorCode == ResultCodes.LOGIN_SUCCESS) { loginWithFlashToken(activity, finishOnResult, response); }
        else if (errorCode == ResultCodes.KEY_ALTERED) { startLoginActivity(activity, finishOnResult, pendingKey, pendingValue, pendingSource, requestCode); }
        else { LoginHelper.getInstance().setLoginFlag(false); try { ToastUtils.showToast(new JSONObject(response).optString("innerDesc")); } catch (JSONException e) { e.printStackTrace(); } }
        pendingKey = ""; pendingValue = ""; pendingSource = "";
    }
    /**
     * Logs in with type "3" and a single flash_token parameter. Only onData finishes the caller
     * (when finishOnResult is set) and closes the auth page; onSuccess and onFailure just reset
     * the flag.
     */
    private static void loginWithFlashToken(Activity activity, boolean finishOnResult, String response) {
        try { JSONObject json = new JSONObject(response); Map<String, String> params = new HashMap<>();
            params.put("flash_token", json.optString("token")); LoginPresenter.LoginCallback callback = new LoginPresenter.LoginCallback() {
                @Override public void onSuccess(JSONObject json) { getInstance().setLoginFlag(false); }
                @Override public void onFailure(Exception ex) { getInstance().setLoginFlag(false); }
                @Override public void onData(JSONObject json) { getInstance().setLoginFlag(false); if (finishOnResult) { activity.finish(); } getInstance().clearLoginState(); } };
            LoginPresenter.login(activity, "3", params, callback); } catch (JSONException ex) { ex.printStackTrace(); getInstance().setLoginFlag(false); }
    }
    private static void startRegister(Activity activity) {
        // The stored job-seeker phone is added to the register URL only when a job-seeker token
        // exists; otherwise p_phone is empty.
        String phone = TextUtils.isEmpty(PreferenceUtils.getJobSeekerToken()) ? "" : PreferenceUtils.getJobSeekerPhone(); String url = UrlConfig.buildAppcomUrl() + "register&p_phone=" + phone; AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", url);
    }
    private static void openLoginActivity(Activity context, int loginMode, int requestCode, boolean finishOnResult) {
        Intent intent = new Intent(context, LoginActivity.class); intent.putExtra("intent_key_login_type", loginMode); context.startActivityForResult(intent, requestCode); getInstance().clearLoginState();
        if (finishOnResult) { context.finish(); }
    }
    /**
     * A requestCode of 0 or below, such as the -1 used by LoginStarter, starts LoginActivity
     * without waiting for a result. The key extra is added only when key is non-empty, while the
     * source extra is always set.
     */
    private static void startLoginActivity(Activity context, boolean finishOnResult, String key, String value, String source, int requestCode) {
        AppSwitchHelper.getInstance().setCompanyAppRunning(true); Intent intent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(key)) { intent.putExtra(key, value); }
        intent.putExtra("intent_key_which_come_from", source);
        if (requestCode > 0) { context.startActivityForResult(intent, requestCode); }
        else { context.startActivity(intent); } if (finishOnResult) { context.finish(); } getInstance().clearLoginState();
    }
    /**
     * Passes the flag straight to LoginManager.setDebugMode; every call in this class passes
     * false.
     */
    public void setLoginFlag(boolean enable) { loginManager.setDebugMode(enable); }
    private static class ResultCodes {private static final int LOGIN_CANCEL = 1031;private static final int LOGIN_SUCCESS = 1000;private static final int KEY_ALTERED = 1011;}
    private static final String TAG = LoginHelper.class.getSimpleName();
}
